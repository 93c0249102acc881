/*
 * Turns a list of TsdStation stops into station rows, showing each stop's platform and time, an
 * icon coloured by band from the parsed omes value, a delay badge, an animated marker at the
 * train's current position, and the lines that join the stops. The constructor takes the data and
 * the position markers. onCreateViewHolder captures the Context that onBindViewHolder and
 * openMadadPopUp later use, so rows must be created before they are bound. Each bind also writes
 * back into its TsdStation through setHide and setTextViewToHide, registers the current row's view
 * with TrainApp, and ends by building one spoken description for the row.
 */
package com.cylevik.israeltrain.adapters.ContAdapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cylevik.israeltrain.R;
import com.cylevik.israeltrain.app.TrainApp;
import com.cylevik.israeltrain.models.TpsModel;
import com.cylevik.israeltrain.models.Train;
import com.cylevik.israeltrain.models.TsdStation;

import java.util.List;

public class TrainStationsAdapter
        extends RecyclerView.Adapter<MyTrainStationsViewHolder> {

    Typeface font;
    Context ctx;
    /**
     * Index in mDataList of the row where the train is, or the stop it has just left. The value -1
     * means there is none, and then every row takes the plain grey-icon path.
     */
    int numberOfStation = -1;
    /**
     * Counts back from the end of the list: the row at size - (numberOfLastPlace + 1) loses its
     * top line. For example, 10 items and a value of 2 give row 7. With -1 the index equals size,
     * so no row matches.
     */
    int numberOfLastPlace = -1;
    boolean isMoovitShownOnTop = false, isMoovitShownOnBottom = false;
    private List<TsdStation> mDataList;
    /**
     * Gives the live figures for binding: the station that carries the reported delay, the delay
     * type and minutes, and the next-station id.
     */
    TpsModel tpsModel;
    /**
     * Holds only the most recently inflated row, because each onCreateViewHolder call overwrites
     * it.
     */
    View view;
    Train train;

    /**
     * Keeps the passed list by reference, without copying it, so later edits to that list appear
     * on the next bind.
     */
    public TrainStationsAdapter(@NonNull List<TsdStation> dataList, TpsModel tpsModel, int numberOfStation, int numberOfLastPlace, Train train, boolean isMoovitShownOnTop, boolean isMoovitShownOnBottom) {
        this.isMoovitShownOnTop = isMoovitShownOnTop;
        this.isMoovitShownOnBottom = isMoovitShownOnBottom;
        this.mDataList = dataList;
        this.tpsModel = tpsModel;
        this.numberOfStation = numberOfStation;
        this.numberOfLastPlace = numberOfLastPlace;
        this.train = train;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
    @Override
    public MyTrainStationsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // The context comes from the parent and is stored for binding and the popup. The
        // delay-badge click casts it to Activity, so the parent must sit in an Activity.
        ctx = parent.getContext();
        font = Typeface.createFromAsset(ctx.getAssets(), "nartamb.TTF");

        if (inflater == null) {
            throw new IllegalStateException("Failed to get inflater");
        }

        view = inflater.inflate(R.layout.station_row_test, parent, false);

        return new MyTrainStationsViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final MyTrainStationsViewHolder holder, final int position) {

        final TsdStation item = getListItem(position);
        holder.stationName.setText("" + item.getStation().getStationNameLocalized());
        holder.DockNumber.setText(ctx.getResources().getString(R.string.platform) + " " + item.getPlatform(ctx.getString(R.string.platform_not_final)));
        holder.ArrivalTime.setText("" + item.getTime());

        holder.madadImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                openMadadPopUp();
            }
        });

        // omesThumb stays 0 when omes is null, empty, negative or not a number. The icon is then
        // hidden, but the bands below still run and choose the green icon and the omes_fix text.
        // For example, "0.9" parses to 0.9, makes the icon visible and falls in the orange band.
        double omesThumb = 0;
        try {
            // The outer test filters out null and empty text. For text such as "abc", the inner
            // Float parse throws NumberFormatException, and the catch hides the icon.
            if (item.getOmes() != null && !item.getOmes().equals(""))
                if (item.getOmes() != null && Float.parseFloat(item.getOmes() + "") >= 0) {
                    holder.madadImage.setVisibility(View.VISIBLE);
                    omesThumb = Double.parseDouble(item.getOmes());
                } else {
                    holder.madadImage.setVisibility(View.INVISIBLE);
                }
            else
                holder.madadImage.setVisibility(View.INVISIBLE);
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
            holder.madadImage.setVisibility(View.INVISIBLE);
        }

        // Each band includes its upper bound: up to 0.6 is green, up to 0.85 yellow, up to 1
        // orange, up to 1.31 red, and anything higher dark red. ENGLISH takes the _en drawable,
        // and every other language takes the plain one.
        if (omesThumb <= 0.6) {
            switch (TrainApp.getLanguage()) {
                case ENGLISH:
                    holder.madadImage.setImageResource(R.drawable.madad_icon_green_en);
                    break;
                default:

                    holder.madadImage.setImageResource(R.drawable.madad_icon_green);
                    break;
            }
        } else if (omesThumb <= 0.85) {
            switch (TrainApp.getLanguage()) {
                case ENGLISH:
                    holder.madadImage.setImageResource(R.drawable.madad_icon_yellow_en);
                    break;
                default:
                    holder.madadImage.setImageResource(R.drawable.madad_icon_yellow);
                    break;
            }
        } else if (omesThumb <= 1) {
            switch (TrainApp.getLanguage()) {
                case ENGLISH:
                    holder.madadImage.setImageResource(R.drawable.madad_icon_orang_en);
                    break;
                default:
                    holder.madadImage.setImageResource(R.drawable.madad_icon_orang);
                    break;
            }
        } else if (omesThumb <= 1.31) {
            switch (TrainApp.getLanguage()) {
                case ENGLISH:
                    holder.madadImage.setImageResource(R.drawable.madad_icon_red_en);
                    break;
                default:
                    holder.madadImage.setImageResource(R.drawable.madad_icon_red);
                    break;
            }
        } else {
            switch (TrainApp.getLanguage()) {
                case ENGLISH:
                    holder.madadImage.setImageResource(R.drawable.madad_icon_dark_red_en);
                    break;
                default:
                    holder.madadImage.setImageResource(R.drawable.madad_icon_dark_red);
                    break;
            }
        }

        String descriptionOfDelay = "";
        //_______delay____//
        try {
            // This listener is set on every bind, whether or not the badge is visible. An
            // analytics event is sent only for ENGLISH, HEBREW or ARABIC, because the switch has
            // no default case.
            holder.ArrivalTimeLate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    ((TrainApp) ctx
                            .getApplicationContext()).showAlarmSetDialog((Activity) ctx);
                    switch (TrainApp.getLanguage()) {
                        case ENGLISH:
                            ((TrainApp) ctx
                                    .getApplicationContext()).sendEvent("EngRoutePlannerRouteDetails", "Press",
                                    "EngPlatformTimeButton");

                            break;
                        case HEBREW:
                            ((TrainApp) ctx
                                    .getApplicationContext()).sendEvent("HebRoutePlannerRouteDetails", "Press",
                                    "HebPlatformTimeButton");


                            break;
                        case ARABIC:

                            ((TrainApp) ctx
                                    .getApplicationContext()).sendEvent("ArbRoutePlannerRouteDetails", "Press",
                                    "ArbPlatformTimeButton");


                            break;
                    }
                }
            });
            // Only the row whose station id matches the model's current last station can show a
            // delay. It shows only for type DELAY with at least 5 minutes: difMin "7" shows 7 and
            // adds the late text to the description, while "3" leaves the badge's visibility as it
            // was.
            if (tpsModel.getCurLastStation().equals(item.getStation().getStationId())) {
                int numberOfMinutesDelay;
                if ((tpsModel.getDifType()!=null)&&(!tpsModel.getDifType().equals("null"))&&(tpsModel.getDifType().equals("DELAY"))) {
                    String differenceInMin = tpsModel.getDifMin();
                    numberOfMinutesDelay = Integer.parseInt(differenceInMin);
                    // only delays of 5 minutes or more are shown
                    if (numberOfMinutesDelay >= 5) {
                        holder.ArrivalTimeLate.setText("" + numberOfMinutesDelay);
                        holder.ArrivalTimeLate.setVisibility(View.VISIBLE);
                        holder.llOfLate.setVisibility(View.VISIBLE);
                        descriptionOfDelay = ctx.getString(R.string.train_adapter_late) + numberOfMinutesDelay + ctx.getString(R.string.train_adapter_min);
                    }
                }
            } else {
                holder.ArrivalTimeLate.setVisibility(View.INVISIBLE);
                holder.llOfLate.setVisibility(View.GONE);
            }


        } catch (Exception e) {
            // Any failure inside this block hides the badge and its container, including a
            // non-numeric difMin passed to Integer.parseInt or a null returned by the model.
            e.printStackTrace();
            holder.ArrivalTimeLate.setVisibility(View.INVISIBLE);
            holder.llOfLate.setVisibility(View.GONE);
        }

        String accessibilityDescription = "";
        //<editor-fold desc="----------------------------------for current station item--------------------------------">
        if ((numberOfStation != -1)) {
            // When the next station id equals "0000", the animation plays on ImageInStation.
            // Otherwise it plays on the segment image below this stop, and the description names
            // the following stop. Both branches register this row's accessibility layout with
            // TrainApp.
            if (position == numberOfStation) {
                if (tpsModel.getNextStation().equals("0000")) {
                    accessibilityDescription = ctx.getString(R.string.train_adapter_train_inside_station);
                    ((TrainApp) ctx
                            .getApplicationContext()).setCurrentViewForAcceccibility(holder.linearForAcceccibility);
                    holder.ImageBetwinTowStations.setImageResource(R.drawable.stop_train_icon_grey);
                    holder.ImageInStation.setImageResource(0);
                    // ImageInStation's source is cleared so that only the animated background is
                    // drawn. The cast that follows requires the sequence drawable to be an
                    // AnimationDrawable, and it throws ClassCastException otherwise.
                    holder.ImageInStation.setBackgroundResource(R.drawable.sequence);
                    AnimationDrawable frameAnimation =
                            (AnimationDrawable) holder.ImageInStation.getBackground();
                    frameAnimation.start();
                } else {
                    try {
                        accessibilityDescription = ctx.getString(R.string.train_adapter_train_out_of_station);
                        accessibilityDescription += ctx.getString(R.string.train_adapter_next_station);
                        // If the current row is the last one, position + 1 is past the end. The
                        // get then throws, the catch swallows the error, and the description keeps
                        // only its first two parts.
                        accessibilityDescription += mDataList.get(position + 1).getStation().getStationNameLocalized();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ((TrainApp) ctx
                            .getApplicationContext()).setCurrentViewForAcceccibility(holder.linearForAcceccibility);
                    holder.ImageBetwinTowStations.setBackgroundResource(R.drawable.sequence);
                    AnimationDrawable frameAnimation =
                            (AnimationDrawable) holder.ImageBetwinTowStations.getBackground();
                    frameAnimation.start();
                    holder.ImageBetwinTowStations.setImageResource(0);
                    holder.ImageBetwinTowStations.setVisibility(View.VISIBLE);
                    holder.ImageInStation.setImageResource(R.drawable.stop_train_icon_grey);
                }
            }
            //---------------------------------------------------------for other items----------------------------------
            else {
                // Holders are reused, so any row that is not the current one resets both images to
                // the static grey icon. This also removes an animated background left over from an
                // earlier bind at the current position.
                holder.ImageBetwinTowStations.setVisibility(View.GONE);
                holder.ImageBetwinTowStations.setBackgroundResource(0);
                holder.ImageBetwinTowStations.setImageResource(R.drawable.stop_train_icon_grey);
                holder.ImageInStation.setVisibility(View.VISIBLE);
                holder.ImageInStation.setImageResource(R.drawable.stop_train_icon_grey);
            }
        } else {
            holder.ImageBetwinTowStations.setVisibility(View.GONE);
            holder.ImageBetwinTowStations.setBackgroundResource(0);
            holder.ImageBetwinTowStations.setImageResource(R.drawable.stop_train_icon_grey);
            holder.ImageInStation.setVisibility(View.VISIBLE);
            holder.ImageInStation.setImageResource(R.drawable.stop_train_icon_grey);
        }
        //</editor-fold>

        //<editor-fold desc="------------------hide connecting lines------------------">

        if (position == mDataList.size() - (numberOfLastPlace + 1)) {
            // The first test wins. The counted-back row hides its topLine, and both it and row 0
            // are flagged hidden and keep a reference to this holder's topLine. Row 0's topLine
            // visibility is not set here, and neither of these branches touches the bottom line or
            // its layout.
            getListItem(position).setHide(true);
            getListItem(position).setTextViewToHide(holder.topLine);
            holder.topLine.setVisibility(View.GONE);
        } else if (position == 0) {
            getListItem(position).setHide(true);
            getListItem(position).setTextViewToHide(holder.topLine);
        } else {
            // Middle rows show their top line. They also show the bottom line and its layout,
            // except on the final row; with 10 items, row 9 hides them.
            getListItem(position).setHide(false);
            getListItem(position).setTextViewToHide(holder.topLine);
            holder.topLine.setVisibility(View.VISIBLE);
            if (position == mDataList.size() - 1) {
                holder.BottomLine.setVisibility(View.GONE);
                holder.bottomRelativeLayyout.setVisibility(View.GONE);
            } else {
                holder.BottomLine.setVisibility(View.VISIBLE);
                holder.bottomRelativeLayyout.setVisibility(View.VISIBLE);
            }
        }
        //</editor-fold>

        String madadDescription = "";
        // These text bands use a strict <, while the icon bands use <=. At exactly 0.6 the icon is
        // green but the text is omes_good, and at 1.31 or above the text is empty.
        if (omesThumb < 0.6) {
            madadDescription = ctx.getString(R.string.omes_fix);
        } else if (omesThumb < 0.85) {
            madadDescription = ctx.getString(R.string.omes_good);
        } else if (omesThumb < 1.0) {
            madadDescription = ctx.getString(R.string.omes_less_good);
        } else if (omesThumb < 1.31) {
            madadDescription = ctx.getString(R.string.omes_bad);
        } else {
            madadDescription = "";
        }

        // Builds one comma-joined string for screen readers: station label and name, platform with
        // an empty fallback, time, the omes label with its band text, any delay text, and then the
        // current-position text.
        holder.itemView.setContentDescription(ctx.getString(R.string.train_adapter_station) + "," + item.getStation().getStationNameLocalized() + "," + ctx.getString(R.string.train_adapter_floor) + item.getPlatform("") + ", " + ctx.getString(R.string.train_adapter_time) + item.getTime() + ctx.getString(R.string.train_adapter_omes) + ", " + madadDescription + descriptionOfDelay + "," + accessibilityDescription);

    }

    @Override
    public int getItemCount() {
        // An empty list returns 0 and shows no rows. A null list fails here instead of later in
        // getListItem.
        if (mDataList == null) {
            throw new IllegalStateException("Data list not initialized");
        }
        return mDataList.size();
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the list.
     */
    public TsdStation getListItem(int pos) {
        return mDataList.get(pos);
    }

    /**
     * Builds a new Dialog on every tap, fills it with dialog_omes and sets its text from the
     * your_html resource through Html.fromHtml. closeBtn dismisses it. It relies on ctx having
     * been set by onCreateViewHolder.
     */
    public void openMadadPopUp() {
        final Dialog dialog = new Dialog(ctx);
        dialog.setContentView(R.layout.dialog_omes);
        final TextView closeBtn = (TextView) dialog.findViewById(R.id.closeBtn);
        final TextView textOfOmes = (TextView) dialog.findViewById(R.id.textOfOmes);
        textOfOmes.setText(Html.fromHtml(ctx.getString(R.string.your_html)));

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

}
