/*
 * Lists up to ten saved trips from the local database, favorites first and then newest, and lets
 * the user re-run a trip or star it. onCreate finds the list view and then calls showData, which
 * queries through ORMLite and binds the rows with a FunDapter built from
 * buildTripHistoryDictionary. The adapter and the row-click handler share mTripList, so the list
 * stays in the order the screen shows. Tapping a row sends analytics and opens SearchResults for
 * that trip. Tapping the star flips the favorite flag, saves it, re-sorts the list and redraws it.
 */
package com.cylevik.israeltrain.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.fennolio.fundapter.BindDictionary;
import com.fennolio.fundapter.FunDapter;
import com.fennolio.fundapter.extractors.StringExtractor;
import com.fennolio.fundapter.interfaces.ItemClickListener;
import com.fennolio.fundapter.interfaces.StaticImageLoader;
import com.appsflyer.AppsFlyerLib;
import com.j256.ormlite.stmt.QueryBuilder;
import com.cylevik.israeltrain.R;
import com.cylevik.israeltrain.app.TrainApp;
import com.cylevik.israeltrain.managers.TrainManager;
import com.cylevik.israeltrain.models.TripHistoryNew;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TripHistoryActivity extends TrainBaseActivity {
    private FunDapter<TripHistoryNew> mAdapter;
    private ListView mListView;

    private ArrayList<TripHistoryNew> mTripList;

    /**
     * Row limit for the query in showData; it is applied after ordering, so it drops the oldest
     * non-favorites first.
     */
    private static final long MAX_ITEMS = 10;

    @Override
    protected void initiateViews() {
        mListView = (ListView) findViewById(R.id.historyList);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initiateViews must run before showData, because showData sets the adapter on mListView.
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.TripHistoryActivity_screen));
        initiateViews();
        showData();
        trackScreenHit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppsFlyerLib.getInstance().trackEvent(TrainApp.getContext(), "View_History_Favorites_Screen", null);
    }

    private void showData() {
        try {
            final BindDictionary<TripHistoryNew> dict = buildTripHistoryDictionary();

            QueryBuilder queryBuilder = TrainApp.sDatabaseHelper.getGenericDao(TripHistoryNew.class).queryBuilder();
            // Descending on the boolean puts favorites first, and the timestamp order then puts
            // the newest first within each group; with 12 favorites, only the 10 newest favorites
            // would be shown.
            queryBuilder.orderBy("isFavorite", false);
            queryBuilder.orderBy("timeStamp", false);
            queryBuilder.limit(MAX_ITEMS);
            List<TripHistoryNew> temp = queryBuilder.query();

            // A mutable copy is needed because the star handler sorts this list in place, and the
            // adapter is given this same instance.
            mTripList = new ArrayList<>(temp);
            // With no stored trips, the dialog is shown instead of an adapter, and closing it ends
            // the screen.
            if (mTripList.size() > 0) {
                mAdapter = new FunDapter<>(this, mTripList, R.layout.history_item, dict);
                mListView.setAdapter(mAdapter);
                mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View v, final int position, long id) {
                        // The position indexes mTripList, the list the adapter displays, so it
                        // still picks the tapped trip after a star re-sort.
                        searchRoute(mTripList.get(position));
                    }
                });
            } else
                showEmptyHistoryDBDialog();
        } catch (SQLException exc) {
        }
    }

    private void trackScreenHit() {
        // Only HEBREW and ENGLISH send a screen hit; any other language sends nothing.
        switch (TrainApp.getLanguage()) {
            case HEBREW:
                mApp.sendScreen("heb history and favorites screen");
                break;
            case ENGLISH:
                mApp.sendScreen("eng history and favorites screen");
                break;
        }
    }

    private void showEmptyHistoryDBDialog() {
        try {
            // The OK handler calls finish, so dismissing the dialog leaves the screen instead of
            // showing an empty list.
            TrainManager.showErrorDialog(getString(R.string.no_history_data), this, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
        } catch (Exception e) {
        }
    }

    private void searchRoute(TripHistoryNew trip) {
        reportSearchRoute(trip.isFavorite);
        // The event name depends on whether the tapped trip is currently a favorite.
        AppsFlyerLib.getInstance().trackEvent(TrainApp.getContext(), trip.isFavorite ? "Favorite_Route" : "History_Route", null);
        Intent intent = new Intent(getApplicationContext(), SearchResults.class);
        intent.putExtra("sourceStationId", trip.sourceStationId);
        intent.putExtra("destinationStationId", trip.destStationId);
        intent.putExtra("departure", trip.isDeparture);
        intent.putExtra("departureBack", trip.isDepartureBack);
        intent.putExtra("history", true);

        TrainManager trainManagerInstance = TrainApp.getTrainManagerInstance();
        // Clears the stored result row positions for both directions to -1 before the new search
        // screen opens.
        trainManagerInstance.setSearchResultRowPosition(-1);
        trainManagerInstance.setSearchResultRowPositionBack(-1);
        startActivity(intent);
    }

    private void reportSearchRoute(boolean isFavorite) {
        switch (TrainApp.getLanguage()) {
            case HEBREW:
                mApp.sendEvent("HebHistoryFavorites", "Press", isFavorite ? "HebFavoriteRoute" : "HebHistoryRoute");
                break;
            case ENGLISH:
                mApp.sendEvent("EngHistoryFavorites", "Press", isFavorite ? "EngFavoriteRoute" : "EngHistoryRoute");
                break;
        }
    }

    private BindDictionary<TripHistoryNew> buildTripHistoryDictionary() {
        BindDictionary<TripHistoryNew> dict = new BindDictionary<>();

        StringExtractor<TripHistoryNew> textExtractor = new StringExtractor<TripHistoryNew>() {
            @Override
            public String getStringValue(TripHistoryNew item, int position) {
                // Row text is "source - destination", using the localized station names.
                return String.format("%s - %s", item.getLocalizedSourceStationName(),
                        item.getLocalizedDestinationStationName());
            }
        };

        dict.addStringField(android.R.id.text1, textExtractor);

        dict.addStaticImageField(R.id.favoriteCheck,
                new StaticImageLoader<TripHistoryNew>() {
                    @Override
                    public void loadImage(TripHistoryNew item, ImageView imageView, int position) {

                        // The spoken description starts with one of two strings chosen by the
                        // favorite flag, followed by both station names.
                        imageView.setContentDescription((item.isFavorite ? getString(R.string.set_fav_not_selected) : getString(R.string.set_fav)) + ", " + item.getLocalizedSourceStationName() + item.getLocalizedDestinationStationName());
                        // A filled star marks a favorite and an empty star marks a non-favorite.
                        imageView.setImageResource(
                                item.isFavorite ? R.drawable.ratingbar_full_filled_holo_light
                                        : R.drawable.ratingbar_full_empty_holo_light);
                    }
                }).onClick(new ItemClickListener<TripHistoryNew>() {
            @Override
            public void onClick(TripHistoryNew item, int position, final View view) {
                // The flag is flipped in memory before saving, so if the update throws, the row
                // still shows the new state.
                item.isFavorite = !item.isFavorite;
                try {
                    TrainApp.sDatabaseHelper.getGenericDao(TripHistoryNew.class).update(item);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                reportStarButtonClick(item.isFavorite);
                // Collections.sort is stable and the comparator only separates favorites from
                // non-favorites, so each group keeps its newest-first order. For example, starring
                // C in [A★, B, C] gives [A★, C★, B].
                Collections.sort(mTripList, new FavoriteComparator());
                mAdapter.notifyDataSetChanged();
            }
        });

        return dict;
    }

    private void reportStarButtonClick(boolean isUpdateFavorite) {
        switch (TrainApp.getLanguage()) {
            case HEBREW:
                mApp.sendEvent("HebHistoryFavorites", "SetFavorite", isUpdateFavorite ? "HebSetFavorite" : "HebCancelFavorite");
                break;
            case ENGLISH:
                mApp.sendEvent("EngHistoryFavorites", "SetFavorite", isUpdateFavorite ? "EngSetFavorite" : "EngCancelFavorite");
                break;
        }
    }

    /**
     * Orders starred trips before unstarred ones and treats two trips with the same flag as equal.
     */
    private class FavoriteComparator implements Comparator<TripHistoryNew> {
        @Override
        public int compare(TripHistoryNew lhs, TripHistoryNew rhs) {
            if (lhs.isFavorite && !rhs.isFavorite)
                return -1;
            if (!lhs.isFavorite && rhs.isFavorite)
                return +1;
            return 0;
        }
    }

    @Override
    protected int getLayoutToInflate() {
        return R.layout.activity_history;
    }

    @Override
    protected int getPageTitle() {
        return R.string.history;
    }
}
