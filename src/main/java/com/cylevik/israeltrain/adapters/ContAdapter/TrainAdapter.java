/*
 * Shows each train leg of a planned route as a card in a RecyclerView, with a nested list of the
 * train's stations. onCreateViewHolder inflates the card and caches the Context and row height
 * that every later method relies on. onBindViewHolder then does several things in turn: it cuts
 * the train's station list at its destination, finds where the live train is, and wires the alarm,
 * reminder and directions buttons. It also sizes the nested list with a ValueAnimator, and the
 * plus button toggles it between stops only and all stations. The fields sizeOfArray and adapter
 * are shared by all rows and overwritten on each bind or click.
 */
package com.cylevik.israeltrain.adapters.ContAdapter;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.CheckedTextView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylevik.israeltrain.R;
import com.cylevik.israeltrain.activities.TrainBaseActivity;
import com.cylevik.israeltrain.adapters.TrainExpandableListAdapter;
import com.cylevik.israeltrain.app.TrainApp;
import com.cylevik.israeltrain.listeners.AlarmClickListener;
import com.cylevik.israeltrain.managers.TrainManager;
import com.cylevik.israeltrain.models.Station;
import com.cylevik.israeltrain.models.TpsModel;
import com.cylevik.israeltrain.models.Train;
import com.cylevik.israeltrain.models.TsdStation;
import com.cylevik.israeltrain.utils.AlarmHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class TrainAdapter extends RecyclerView.Adapter<MyTrainViewHolder> {
    private static final String TAG = "TrainAdapter";
    boolean isAccessibilityEnabled;
    boolean isExploreByTouchEnabled;
    private List<Train> mDataList;
    private AlarmClickListener alarmClickListener;
    private TrainExpandableListAdapter.AddReminderListener addReminderListener;
    /**
     * Target pixel height for the nested station list; a single field reused by every row, written
     * just before each animator is built from it.
     */
    int sizeOfArray = 0;
    int ANIMATION_DURATION = 500;
    int NO_ANIMATION_DURATION = 10;
    /**
     * Row height in dp; convertDpToPixel turns it into pixels, e.g. 110 dp at densityDpi 480 gives
     * 110 * 480 / 160 = 330 px.
     */
    int SIZE_OF_ROW = 110;
    Activity activity;
    /**
     * Inner adapter of whichever row was bound last; the delayed runnable in OnAnimationUpdated
     * reads this field when it runs, not the adapter of its own row.
     */
    TrainStationsAdapter adapter;
    /**
     * Holds the last alarm toggle clicked in any row.
     */
    public CheckedTextView PubAlarm;
    Typeface font;
    /**
     * Shared static parser for the slash-separated timestamps used by
     * calculateWaitingTimeInMinutes.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.ENGLISH);
    public TrainAdapter(@NonNull List<Train> mDataList, Activity activity) {
        this.mDataList = mDataList;
        this.activity = activity;
    }

    public void setAlarmClickListener(AlarmClickListener alarmClickListener) {
        this.alarmClickListener = alarmClickListener;
    }

    /**
     * Needs ctx, which is only set in onCreateViewHolder, so this must not be called before the
     * first holder is created.
     */
    public float getHeigtOfRow() {
        return convertDpToPixel(SIZE_OF_ROW, ctx);
    }

    public void setAddReminderListener(TrainExpandableListAdapter.AddReminderListener addReminderListener) {
        this.addReminderListener = addReminderListener;
    }


    @Override
    public MyTrainViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Caches the parent's Context in a field; onBindViewHolder, the animation code and the
        // click handlers all read ctx rather than taking a Context argument.
        ctx = parent.getContext();
        // The typeface is loaded from assets again each time a holder is created.
        font = Typeface.createFromAsset(ctx.getAssets(), "nartamb.TTF");
        View itemView;
        if (inflater != null) {
            itemView = inflater.inflate(R.layout.train_row_test, parent, false);
        } else {
            throw new IllegalStateException("Failed to get inflater");
        }
        // Row height in pixels is cached once per holder creation; the bind-time size calculations
        // multiply station counts by it.
        ROWHEIGTH = getHeigtOfRow();
        return new MyTrainViewHolder(itemView);
    }


    Context ctx;
    float ROWHEIGTH;


    @Override
    public void onBindViewHolder(final MyTrainViewHolder holder, final int position) {
        // Accessibility state is read again on every bind, so turning touch exploration on or off
        // takes effect the next time a row is bound.
        AccessibilityManager am = (AccessibilityManager) ctx.getSystemService(Context.ACCESSIBILITY_SERVICE);

        isAccessibilityEnabled = am.isEnabled();
        isExploreByTouchEnabled = am.isTouchExplorationEnabled();
        final Train item = getListItem(position);
        // Stores the row's reminder icon view on the model so code holding the Train can reach the
        // view.
        item.setIv_reminder_icon(holder.iv_reminder_icon);

        holder.relativeOfMoovit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moovit directions from the origin station
                    String dateSt = item.getDepartureTime();
                    dateSt = dateSt.replace('-', '/');
                    SimpleDateFormat formatter2 = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.ENGLISH);
                    Date dt2 = new Date();
                    try {

                        dt2 = formatter2.parse(dateSt);
                    } catch (ParseException e) {
                    }

                    boolean flag = false;
                    // Passes the origin station in the first three (dest) arguments with
                    // searchFrom false, so openURL builds a link whose destination is the origin
                    // station.
                    callToMoovit("" + item.getOriginStation().getLatiitude(), "" + item.getOriginStation().getLongitude(), "" + item.getOriginStation().getStationNameLocalized(), "0", "0", "", dt2.getTime(), flag);
            }
        });

        holder.relativeOfMoovitBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moovit directions from the destination station
                    String dateSt = item.getArraivalTime();
                    dateSt = dateSt.replace('-', '/');
                    SimpleDateFormat formatter2 = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.ENGLISH);
                    Date dt2 = new Date();
                    try {

                        dt2 = formatter2.parse(dateSt);
                    } catch (ParseException e) {
                    }

                    boolean flag = true;
                    // Passes the destination station in the from arguments with searchFrom true,
                    // so openURL builds a link that starts at the destination station.
                    callToMoovit("0", "0", "", "" + item.getDestinationStation().getLatiitude(), "" + item.getDestinationStation().getLongitude(), "" + item.getDestinationStation().getStationNameLocalized(), dt2.getTime(), flag);
            }
        });


        holder.iv_reminder_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (addReminderListener != null) {
                    addReminderListener.onAddReminderClick(position);
                }
                senEdvent("calenderButton");
            }
        });


        // Keeps the stations up to and including the destination (see setTsdTempArray) before the
        // train position is searched.
        ArrayList currentArr = setTsdTempArray(item);

        setTrainPosition(item);

        // Replaces the model's station list with the trimmed copy; mDataList.get(position) is the
        // same object as item, so later binds of this row trim an already trimmed list and get the
        // same result.
        mDataList.get(position).getFinalTsdArray().setStationArr(currentArr);
        // Both values are final so the click listener below reports the state as it was at bind
        // time, not as it is when clicked.
        final boolean isCurrentStationWithAlarmSet = checkAlarmSet(position);
        final Station updatedAlarmStation = updateAlarmStation(position);

        holder.alarmBtn.setChecked(isCurrentStationWithAlarmSet);
        if (isCurrentStationWithAlarmSet) {
            // The manager's alarm icon is applied only to the checked case; the unchecked state
            // relies on setChecked(false) alone.
            TrainManager.getInstance(ctx).setAlarmIcon(holder.alarmBtn);
        }
        holder.alarmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PubAlarm = (CheckedTextView) v;
                if (alarmClickListener != null)
                    alarmClickListener.alarmClicked(isCurrentStationWithAlarmSet, holder.alarmBtn, position, updatedAlarmStation);
            }
        });

        setRelativeLayoutOfPlaceOfSwitchVisibility(position, holder.RLofSwitch, holder.timeOfSwitchToChange, item, holder.placeOfSwitch);


        // Rebuilds the stop subset: for each stop, every station in the trimmed list with a
        // matching number is added. The result follows stop order and can hold duplicates if
        // several stations share a number.
        item.resetMyTsdStations();
        for (int i = 0; i < item.getStopStations().size(); i++) {
            for (int j = 0; j < item.getFinalTsdArray().getStationArr().size(); j++) {
                if (item.getStopStations().get(i).getStation().getStationId().equals(item.getFinalTsdArray().getStationArr().get(j).getNum()))
                    item.getMyTsdStations().add(item.getFinalTsdArray().getStationArr().get(j));
            }
        }

        // The plus button is shown only when the first station in the list is not the origin. An
        // empty list throws IndexOutOfBounds, which is caught and hides the button.
        boolean test = true;
        try {
            if (item.getOriginStation().getStationId().equals(item.getFinalTsdArray().getStationArr().get(0).getStation().getStationId()))
                test = false;


            if (!test) {
                holder.plus.setVisibility(View.INVISIBLE);
                holder.plus.setClickable(false);
            }else {
                holder.plus.setVisibility(View.VISIBLE);
            }
        }catch (Exception e){
            e.printStackTrace();
            holder.plus.setVisibility(View.INVISIBLE);
            holder.plus.setClickable(false);
        }






        holder.trainNumber.setText("" + item.getTrainNumber());

        // The inner list ignores focus and nested scrolling, and the touch listener that returns
        // true consumes every touch, so it moves only through the programmatic scroll calls below.
        holder.list.setFocusableInTouchMode(false);
        holder.list.setLayoutManager(new LinearLayoutManager(ctx, LinearLayoutManager.VERTICAL, false));
        holder.list.setNestedScrollingEnabled(false);
        holder.list.setOnTouchListener(
                new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                }
        );

        // Without touch exploration, an open row snaps in 10 ms to the full list. A closed row
        // animates for 500 ms to the stops plus one extra row: e.g. 3 stops at 330 px gives (3 +
        // 1) * 330 = 1320 px.
        int duration = NO_ANIMATION_DURATION;

        if (!isExploreByTouchEnabled) {
            if (item.isOpen()) {
                holder.plus.setText(ctx.getString(R.string.minus_train_details));

                sizeOfArray = (int) (mDataList.get(position).getFinalTsdArray().getStationArr().size() * ROWHEIGTH);
            } else {
                duration = ANIMATION_DURATION;
                holder.plus.setText(ctx.getString(R.string.plus_train_details));

                sizeOfArray = (int) ((item.getMyTsdStations().size() + 1) * ROWHEIGTH);

            }
        } else {
            // With touch exploration the full list is always shown and the plus button becomes a
            // spoken summary of the train's current station instead of a toggle.
            duration = ANIMATION_DURATION;
            holder.plus.setText(ctx.getString(R.string.train_adapter_info_current_station));

            sizeOfArray = (int) (mDataList.get(position).getFinalTsdArray().getStationArr().size() * ROWHEIGTH);

            if (item.getTrainPosition() >= 0) {
                holder.plus.setVisibility(View.VISIBLE);
                // trainPosition was set by setTrainPosition during this bind, so a value of 0 or
                // more is a valid index into the trimmed list.
                TsdStation accessibilityStation = item.getFinalTsdArray().getStationArr().get(item.getTrainPosition());
                TpsModel model = item.getTpsModel();

                String trainstatus = "";
                try {
                    // The next-station value is compared with a fixed literal to choose between
                    // the in-station and out-of-station text. In the second case the next station
                    // is read at trainPosition + 1. If that index or the model is missing, the
                    // exception keeps whatever text was appended before it.
                    if (model.getNextStation().equals("0000")) {
                        trainstatus = ctx.getString(R.string.train_adapter_train_inside_station);
                    } else {
                        trainstatus = ctx.getString(R.string.train_adapter_train_out_of_station);

                        trainstatus += ctx.getString(R.string.train_adapter_next_station);
                        trainstatus += item.getFinalTsdArray().getStationArr().get(item.getTrainPosition() + 1).getStation().getStationNameLocalized();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                holder.plus.setFocusable(true);
                holder.plus.setEnabled(true);
                ((TrainBaseActivity) ctx).MakeImportant(holder.plus);
                holder.plus.setContentDescription(ctx.getString(R.string.train_adapter_current_station)
                        + ctx.getString(R.string.train_adapter_station) + accessibilityStation.getStation().getStationNameLocalized() + ","
                        + ctx.getString(R.string.train_adapter_floor) + accessibilityStation.getPlatform("") + ", "
                        + ctx.getString(R.string.train_adapter_time) + accessibilityStation.getTime() + trainstatus);
            } else {
                holder.plus.setVisibility(View.GONE);
                holder.plus.setContentDescription(ctx.getString(R.string.train_adapter_train_not_exist));
            }
        }

        // Three getParent calls assume the card sits three levels below the outer RecyclerView;
        // any other layout throws, and the exception is only logged.
        try {
            ((RecyclerView) holder.list.getParent().getParent().getParent()).smoothScrollBy(0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        holder.list.smoothScrollToPosition(25);

        // The animation starts from the list's current measured height, which is 0 for a view not
        // yet measured, and OnAnimationUpdated applies each frame's value as the list height.
        ValueAnimator va = ValueAnimator.ofInt(holder.list.getMeasuredHeight(), sizeOfArray);

        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(final ValueAnimator animation) {
                OnAnimationUpdated(animation, holder.list, item, position, false);

            }

        });
        va.setDuration(duration);
        va.start();


        if (!isExploreByTouchEnabled) {

            holder.plus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    holder.alarmBtn.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);

                    // Opening uses 500 ms only when trainPosition is 0 or less and otherwise snaps
                    // in 10 ms; closing always animates for 500 ms.
                    int duration = NO_ANIMATION_DURATION;

                    if (!item.isOpen()) {
                        if (item.getTrainPosition() <= 0)
                            duration = ANIMATION_DURATION;
                        holder.plus.setText(ctx.getString(R.string.minus_train_details));

                        sizeOfArray = (int) (mDataList.get(position).getFinalTsdArray().getStationArr().size() * ROWHEIGTH);
                        senEdvent("FullTrainDetailsButton");
                    } else {
                        duration = ANIMATION_DURATION;

                        holder.plus.setText(ctx.getString(R.string.plus_train_details));
                        sizeOfArray = (int) ((item.getMyTsdStations().size() + 1) * ROWHEIGTH);

                        senEdvent("HalfTrainDetailsButton");
                    }

                    // The open flag is flipped only after the target size was chosen from the old
                    // state, so the frame callbacks below see the new state.
                    item.setOpen(!item.isOpen());


                    ValueAnimator va = ValueAnimator.ofInt(holder.list.getMeasuredHeight(), sizeOfArray);
                    final int finalDuration = duration;
                    va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        public void onAnimationUpdate(final ValueAnimator animation) {
                            OnAnimationUpdated(animation, holder.list, item, position, true);
                            // Called on every animation frame, so one visibility pass is posted
                            // per frame, each delayed by the duration plus 10 ms.
                            setTextViewToHideVisibiliyy(item, position, finalDuration);


                        }


                    });

                    va.setDuration(duration);
                    va.start();
                }
            });

        }


        // Last index whose station number equals the live train's last station, or -1 with no live
        // model or no match; it is passed to the inner adapter separately from trainPosition.
        int placeOfTheTrain = -1;
        if (item.getTpsModel() != null) {
            for (int i = 0; i < item.getFinalTsdArray().getStationArr().size(); i++) {
                if (item.getTpsModel().getCurLastStation().toString().equals(item.getFinalTsdArray().getStationArr().get(i).getNum())) {
                    placeOfTheTrain = i;
                }
            }
        }
        // The first and last cards of the route are flagged so the inner adapter can treat the
        // route's start and end differently.
        boolean trainAtOriginAndOpen = position == 0;
        boolean trainAtDestinatonAndOpen = position == mDataList.size() - 1;


        adapter = new TrainStationsAdapter(item.getFinalTsdArray().getStationArr(), item.getTpsModel(), placeOfTheTrain, (mDataList.get(position).getStopStations().size()), item, trainAtOriginAndOpen, trainAtDestinatonAndOpen);
        holder.list.setAdapter(adapter);


    }

    /**
     * After the animation delay, sets each station's hideable text. A closed train makes flagged
     * stations INVISIBLE and the rest VISIBLE; an open train hides only the first station (GONE)
     * and shows all others.
     */
    private void setTextViewToHideVisibiliyy(final Train item, final int position, final int duration) {
        final Handler mHandler2 = new Handler();
        mHandler2.postDelayed(new Runnable() {
            public void run() {

                for (int j = 0; j < mDataList.get(position).getFinalTsdArray().getStationArr().size(); j++) {
                    TsdStation tsdStation = mDataList.get(position).getFinalTsdArray().getStationArr().get(j);
                    if (!item.isOpen()) {

                        if (tsdStation.getTextViewToHide() != null)
                            if (tsdStation.isHide()) {
                                tsdStation.getTextViewToHide().setVisibility(View.INVISIBLE);
                            } else {
                                tsdStation.getTextViewToHide().setVisibility(View.VISIBLE);
                            }

                    } else {
                        if (tsdStation.getTextViewToHide() != null) {
                            if (j > 0)
                                tsdStation.getTextViewToHide().setVisibility(View.VISIBLE);
                            else
                                tsdStation.getTextViewToHide().setVisibility(View.GONE);
                        }

                    }


                }
            }


        }, duration + NO_ANIMATION_DURATION);
    }


    /**
     * The first leg has no transfer, so its switch box is hidden. Later legs name this leg's
     * origin as the transfer station and show the wait since the previous leg arrived. A language
     * value not covered by the switch leaves placeOfSwitch with its old text.
     */
    private void setRelativeLayoutOfPlaceOfSwitchVisibility(int position, RelativeLayout switchContainer, TextView timeOfSwitchToChange, Train item, TextView placeOfSwitch) {
        if (position == 0) {
            // Hides place of switch
            switchContainer.setVisibility(View.GONE);
        } else {
            switchContainer.setVisibility(View.VISIBLE);
            switch (TrainApp.getLanguage()) {
                case HEBREW:
                    placeOfSwitch.setText(ctx.getResources().getString(R.string.switches_at) + item.getOriginStation().getStationNameLocalized());
                    break;
                case ENGLISH:
                    placeOfSwitch.setText(ctx.getResources().getString(R.string.switches_at) + " " + item.getOriginStation().getStationNameLocalized());
                    break;
                case ARABIC:
                    placeOfSwitch.setText(ctx.getResources().getString(R.string.switches_at) + " " + item.getOriginStation().getStationNameLocalized());
                    break;
            }
            // An unparsable time yields an empty count, so the label shows only the space and the
            // minutes word.
            timeOfSwitchToChange.setText(calculateWaitingTimeInMinutes(getListItem(position), getListItem(position - 1)) + " " + ctx.getString(R.string.minutes));
        }
    }


    private Station updateAlarmStation(int position) {
        // Returns the leg's destination, which the alarm listener receives as the station to set;
        // null if the list, item or destination is null.
        return mDataList != null && mDataList.get(position) != null && mDataList.get(position).getDestinationStation() != null ? mDataList.get(position).getDestinationStation() : null;
    }


    private boolean checkAlarmSet(int position) {
        // True only when an alarm station is set, both ids are non-empty, and the alarm id equals
        // this leg's destination id.
        if (AlarmHelper.isAlarmStationSet()
                && mDataList != null && mDataList.get(position) != null && mDataList.get(position).getDestinationStation() != null
                && !TextUtils.isEmpty(mDataList.get(position).getDestinationStation().getStationId())
                && !TextUtils.isEmpty(AlarmHelper.getAlarmStationId())
                && mDataList.get(position).getDestinationStation().getStationId().equals(AlarmHelper.getAlarmStationId())) {
            return true;
        }
        return false;
    }


    @Override
    public int getItemCount() {
        // A null list is treated as a setup error rather than an empty adapter.
        if (mDataList == null) {
            throw new IllegalStateException("Data list not initialized");
        }

        return mDataList.size();
    }

    public Train getListItem(int position) {
        return mDataList.get(position);
    }

    /**
     * Minutes between the previous leg's arrival and this leg's departure, truncated toward zero:
     * arrival 10:10:00 and departure 10:25:00 give 900000 ms / 60000 = "15". Unlike the click
     * handlers, no dashes are replaced, so dashed timestamps give "".
     */
    private String calculateWaitingTimeInMinutes(Train curTrain, Train prevTrain) {
        Calendar curTrainTimeCal = Calendar.getInstance();
        Calendar prevTrainTimeCal = Calendar.getInstance();
        Date curTrainTimeDate = null;
        Date prevTrainTimeDate = null;
        try {
            curTrainTimeDate = dateFormat.parse(curTrain.getDepartureTime());
            prevTrainTimeDate = dateFormat.parse(prevTrain.getArraivalTime());
        } catch (ParseException e) {
        }
        if (curTrainTimeDate != null && prevTrainTimeDate != null) {
            curTrainTimeCal.setTime(curTrainTimeDate);
            prevTrainTimeCal.setTime(prevTrainTimeDate);
            long timeDiff = curTrainTimeCal.getTimeInMillis() - prevTrainTimeCal.getTimeInMillis();
            return String.valueOf(timeDiff / (TimeUnit.MINUTES.toMillis(1)));
        } else {
            return "";
        }
    }


    private static SimpleDateFormat dateFormatForMoovit = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH);


    public static float convertDpToPixel(float dp, Context context) {
        // DENSITY_DEFAULT is 160, so the factor is 1 on a medium-density screen and 3 at
        // densityDpi 480.
        return (dp * ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * Sends one analytics event per known key, labelled by the app language; unknown keys or
     * languages send nothing.
     */
    public void senEdvent(String keyName) {
        if (keyName.equals("calenderButton")) {


            switch (TrainApp.getLanguage()) {
                case HEBREW:

                    ((TrainApp) ctx.getApplicationContext()).sendEvent("HebRoutePlannerRouteDetails", "Press", "HebCalendarButton");
                    break;
                case ENGLISH:
                    ((TrainApp) ctx.getApplicationContext()).sendEvent("EngRoutePlannerRouteDetail", "Press", "EngPCalendarButton");
                    break;
                case ARABIC:
                    ((TrainApp) ctx.getApplicationContext()).sendEvent("ArbRoutePlannerRouteDetail", "Press", "ArbCalendarButton");
                    break;

            }


        }

        if (keyName.equals("FullTrainDetailsButton")) {


            switch (TrainApp.getLanguage()) {
                case HEBREW:

                    ((TrainApp) ctx.getApplicationContext()).sendEvent("HebRoutePlannerRouteDetails", "Press", "HebFullTrainDetailsButton");
                    break;
                case ENGLISH:
                    ((TrainApp) ctx.getApplicationContext()).sendEvent("EngRoutePlannerRouteDetails", "Press", "EngFullTrainDetailsButton");
                    break;
                case ARABIC:
                    ((TrainApp) ctx.getApplicationContext()).sendEvent("ArbRoutePlannerRouteDetails", "Press", "ArbFullTrainDetailsButton");
                    break;

            }


        }
        if (keyName.equals("HalfTrainDetailsButton")) {


            switch (TrainApp.getLanguage()) {
                case HEBREW:

                    ((TrainApp) ctx.getApplicationContext()).sendEvent("HebRoutePlannerRouteDetails", "Press", "HebShortTrainDetailsButton");
                    break;
                case ENGLISH:
                    ((TrainApp) ctx.getApplicationContext()).sendEvent("EngRoutePlannerRouteDetails", "Press", "EngShortTrainDetailsButton");
                    break;
                case ARABIC:
                    ((TrainApp) ctx.getApplicationContext()).sendEvent("ArbRoutePlannerRouteDetails", "Press", "ArbShortTrainDetailsButton");
                    break;

            }


        }

    }

    /**
     * Resets the position to -1, then keeps the last station whose id equals the live train's last
     * station and whose index is below LastPositionStations(). An exception stops the scan and
     * keeps the value set so far.
     */
    public void setTrainPosition(@NonNull final Train item) {

        try {
            item.setTrainPosition(-1);
            if (item.getTpsModel() != null && item.getTpsModel().getCurLastStation() != null)

                for (int j = 0; j < item.getFinalTsdArray().getStationArr().size(); j++) {

                    if (item.getTpsModel().getCurLastStation().equals(item.getFinalTsdArray().getStationArr().get(j).getStation().getStationId())) {
                        if (j < item.LastPositionStations())
                            item.setTrainPosition(j);
                    }
                }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Copies stations in order until one whose id matches the destination, including that station,
     * and drops the rest; with no match the whole list is copied. Stations A, B, C, D with
     * destination C gives A, B, C.
     */
    private ArrayList setTsdTempArray(@NonNull final Train item) {
        ArrayList arrayList = new ArrayList();
        boolean flag = false;
        for (final TsdStation tsdStation : item.getFinalTsdArray().getStationArr()) {
            if (!flag) {
                arrayList.add(tsdStation);
            }
            if (tsdStation.getStation().getStationId().equals(item.getDestinationStation().getStationId())) {
                flag = true;
            }
        }
        return arrayList;
    }

    /**
     * Runs on each animator frame. It sets the list height to the animated value, then scrolls the
     * outer list either at once (click) or after 500 ms (bind).
     */
    public void OnAnimationUpdated(final ValueAnimator animation, final RecyclerView list, final Train item, final int position, boolean click) {

        int sizeInPixels = (int) animation.getAnimatedValue();


        ViewGroup.LayoutParams layoutParams = list.getLayoutParams();
        layoutParams.height = sizeInPixels;
        list.setLayoutParams(layoutParams);

        // Uses NO_ANIMATION_DURATION as a dp value: at density factor 3, trainPosition 2 gives 2 *
        // 30 + 2 * 330 = 720 px.
        int myY = (int) (item.getTrainPosition() * convertDpToPixel(NO_ANIMATION_DURATION, ctx)) + (int) (item.getTrainPosition() * getHeigtOfRow());

        if (click) {

            // A closed row scrolls the outer list by zero; an open row with the train past the
            // first station scrolls down by myY.
            if (!item.isOpen()) {
                ((RecyclerView) list.getParent().getParent().getParent()).smoothScrollBy(0, 0);
                list.smoothScrollToPosition(25);
            } else if (item.getTrainPosition() > 0) {

                ((RecyclerView) list.getParent().getParent().getParent()).smoothScrollBy(0, myY);
                list.smoothScrollToPosition(25);
            }

        } else {



            final Handler mHandler2 = new Handler();
            mHandler2.postDelayed(new Runnable() {
                public void run() {

                    if (!item.isOpen()) {

                        try {
                            ((RecyclerView) list.getParent().getParent().getParent()).smoothScrollBy(0, 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        list.smoothScrollToPosition(25);
                    } else if (item.getTrainPosition() > 0) {

                        // Scroll offset for the bind path: trainPosition 2, 8 stations and 3 stops
                        // at factor 3 give 2 * 30 + (8 - 3) * 330 = 1710 px.
                        int plus = (int) (item.getTrainPosition() * convertDpToPixel(NO_ANIMATION_DURATION, ctx));
                        int minus = (int) ((item.getFinalTsdArray().getStationArr().size() - item.getStopStations().size()) * getHeigtOfRow());
                        int myY = plus + minus;

                        try {
                            ((RecyclerView) list.getParent().getParent().getParent()).smoothScrollBy(0, myY);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Skipped when the inner adapter shows exactly the stops plus one row; closed
                    // rows use GONE here but INVISIBLE in setTextViewToHideVisibiliyy.
                    if (adapter.getItemCount() != mDataList.get(position).getStopStations().size() + 1) {
                        for (int j = 0; j < mDataList.get(position).getFinalTsdArray().getStationArr().size(); j++) {
                            TsdStation tsdStation = mDataList.get(position).getFinalTsdArray().getStationArr().get(j);
                            if (!item.isOpen()) {

                                if (tsdStation.getTextViewToHide() != null)
                                    if (tsdStation.isHide()) {
                                        tsdStation.getTextViewToHide().setVisibility(View.GONE);
                                    } else {
                                        tsdStation.getTextViewToHide().setVisibility(View.VISIBLE);
                                    }

                            } else {
                                if (tsdStation.getTextViewToHide() != null) {
                                    if (j > 0)
                                        tsdStation.getTextViewToHide().setVisibility(View.VISIBLE);
                                    else
                                        tsdStation.getTextViewToHide().setVisibility(View.GONE);

                                }
                            }
                        }
                    }
                }
            }, ANIMATION_DURATION);

        }


    }


    /**
     * Builds a directions deep link. With searchFrom true only the start point is set; otherwise
     * the destination is set and, when a location permission is granted and the network provider
     * has a last location, that location is the start. Values are joined into the URI as given.
     */
    public void openURL(String destLat, String destLon, String destName, String fromLat, String fromLon, String fromName, long startDateTimeMillis, boolean searchFrom) {
        String url = "";

        if (searchFrom) {
            url = "moovit://directions?&orig_lat=" + fromLat + "&orig_lon=" + fromLon + "&auto_run=true&orig_name=" + fromName
                    + "&date=" + startDateTimeMillis + "&partner_id=IsraelTrain";
        } else {
            LocationManager locationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);

            // The start point is omitted if both the fine and the coarse permission are missing,
            // and also if no last network location is cached.
            if (ActivityCompat.checkSelfPermission(ctx, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(ctx, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                url = "moovit://directions?" + "dest_lat=" + destLat + "&dest_lon=" + destLon + "&dest_name=" + destName
                        + "&auto_run=true" + "&date=" + startDateTimeMillis + "&partner_id=IsraelTrain";
            } else {
                Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

                if (location != null) {
                    url = "moovit://directions?" + "dest_lat=" + destLat + "&dest_lon=" + destLon + "&dest_name=" + destName
                            + "&orig_lat=" + location.getLatitude() + "&orig_lon=" + location.getLongitude() + "&auto_run=true" + "&date=" + startDateTimeMillis + "&partner_id=IsraelTrain";
                } else {
                    url = "moovit://directions?" + "dest_lat=" + destLat + "&dest_lon=" + destLon + "&dest_name=" + destName
                            + "&auto_run=true" + "&date=" + startDateTimeMillis + "&partner_id=IsraelTrain";
                }

            }
        }

        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(url));
        // Launches through the activity passed to the constructor, while the fallback in
        // callToMoovit launches through ctx.
        activity.startActivity(intent);


    }

    /**
     * Checks that the external directions app is installed, then opens the link. Any exception,
     * including a missing app or a failed launch, opens the fallback web link instead.
     */
    public void callToMoovit(final String destLat, final String destLon, final String destName,
                             final String fromLat, final String fromLon, final String fromName, final long startDateTimeMillis, final boolean searchFrom) {
        try {
            // Throws when the Moovit app is not installed
            ctx.getPackageManager().getPackageInfo("com.tranzmate", PackageManager.GET_ACTIVITIES);

            openURL(destLat, destLon, destName, fromLat, fromLon, fromName, startDateTimeMillis, searchFrom);
        } catch (Exception e) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("http://app.appsflyer.com/com.tranzmate"+"?pid=DL&c=IsraelTrain"));
            ctx.startActivity(i);
        }
    }


}
