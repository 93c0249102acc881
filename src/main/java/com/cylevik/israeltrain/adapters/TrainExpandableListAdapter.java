/*
 * Extends the simple expandable list adapter for train results, adding three controls to each
 * group row: an arrow that shows the expanded state, an alarm toggle and a reminder icon. The
 * constructor loads the normal arrow and builds a rotated, enlarged copy once, for expanded
 * groups. For outbound lists, the alarm toggle is checked when the train's destination matches the
 * saved alarm station, and its clicks go to AlarmClickListener. For return lists the alarm toggle
 * is hidden. Only the first group shows the reminder icon, and its clicks go to
 * AddReminderListener. The custom work is done first, and the superclass then binds the group data
 * into the same view.
 */
package com.cylevik.israeltrain.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.SimpleExpandableListAdapter;

import com.cylevik.israeltrain.R;
import com.cylevik.israeltrain.app.TrainApp;
import com.cylevik.israeltrain.listeners.AlarmClickListener;
import com.cylevik.israeltrain.models.Station;
import com.cylevik.israeltrain.models.Train;
import com.cylevik.israeltrain.utils.AlarmHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TrainExpandableListAdapter extends SimpleExpandableListAdapter {
    private AlarmClickListener alarmClickListener;
    private ArrayList<Train> trains;
    /**
     * Built once by createdRotated from the same image as normalRes, and used for expanded groups.
     */
    private BitmapDrawable rotated;
    private Drawable normalRes;
    private final Context context;
    /**
     * When true, the alarm button is hidden at inflation and no alarm state or click handler is
     * bound.
     */
    private boolean isReturning = false;
    private AddReminderListener addReminderListener;

    public void setAlarmClickListener(AlarmClickListener alarmClickListener) {
        this.alarmClickListener = alarmClickListener;
    }

    public void setAddReminderListener(AddReminderListener addReminderListener) {
        this.addReminderListener = addReminderListener;
    }

    public TrainExpandableListAdapter(Context context,
                                      List<? extends Map<String, ?>> groupData,
                                      int groupLayout,
                                      String[] groupFrom, int[] groupTo,
                                      List<? extends List<? extends Map<String, ?>>> childData,
                                      int childLayout, String[] childFrom,
                                      int[] childTo, ArrayList<Train> trains, boolean isReturn) {
        super(context, groupData, groupLayout, groupFrom, groupTo, childData,
                childLayout, childFrom, childTo);

        this.context = context;
        this.trains = trains;
        this.isReturning = isReturn;

        // The image is picked to match the layout direction, the same choice createdRotated makes.
        normalRes = this.context.getResources().getDrawable(TrainApp.isLeftToRight() ? R.drawable.israeltrain_planingtheway_01_left_to_right : R.drawable.israeltrain_planingtheway_01);

        createdRotated();
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, final ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.train_row_cont, null);
            holder = new ViewHolder(convertView);
            // isReturning is fixed for the adapter, so hiding the button once at inflation also
            // covers every later reuse of the row.
            hideAlarmButtonIfNeeded(holder);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.indicator.setImageDrawable(isExpanded ? rotated : normalRes);

        if (!isReturning) {
            // True only when an alarm station is set and equals this train's destination station
            // id. A null train or destination, or an empty id, gives false.
            final boolean isCurrentStationWithAlarmSet =
                    (AlarmHelper.isAlarmStationSet() && trains != null && trains.get(groupPosition) != null &&
                            trains.get(groupPosition).getDestinationStation() != null && !TextUtils.isEmpty(trains.get(groupPosition).getDestinationStation().getStationId()) &&
                            !TextUtils.isEmpty(AlarmHelper.getAlarmStationId()) &&
                            trains.get(groupPosition).getDestinationStation().getStationId().equals(AlarmHelper.getAlarmStationId()));
            // The station passed to the listener can be null when the train or its destination is
            // missing.
            final Station updatedAlarmStation = trains != null && trains.get(groupPosition) != null &&
                    trains.get(groupPosition).getDestinationStation() != null ? trains.get(groupPosition).getDestinationStation() : null;
            final ViewHolder clickHolder = holder;
            holder.alarmBtn.setChecked(isCurrentStationWithAlarmSet);
            holder.alarmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks do nothing until setAlarmClickListener has been called.
                    if (alarmClickListener != null) {
                        alarmClickListener.alarmClicked(isCurrentStationWithAlarmSet, clickHolder.alarmBtn, groupPosition, updatedAlarmStation);
                    }
                }
            });
        }

        // Only group 0 shows the reminder. Setting GONE on other groups matters because a recycled
        // view from group 0 would still show it.
        if (groupPosition == 0) {
            holder.reminderIcon.setVisibility(View.VISIBLE);

            holder.reminderIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (addReminderListener != null) {
                        addReminderListener.onAddReminderClick(groupPosition);
                    }
                }
            });
        } else {
            holder.reminderIcon.setVisibility(View.GONE);
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle direction uses the isExpanded value captured when the row was bound.
                if (isExpanded) {
                    ((ExpandableListView) parent).collapseGroup(groupPosition);
                } else {
                    ((ExpandableListView) parent).expandGroup(groupPosition);
                }
            }
        });

        // Given a non-null view, the superclass reuses it and only fills the groupTo views, so the
        // controls set up above keep their state.
        return super.getGroupView(groupPosition, isExpanded, convertView, parent);
    }

    private void createdRotated() {
        boolean isLeftToRight = TrainApp.isLeftToRight();
        Matrix matrix = new Matrix();
        // Scaling happens before rotation. For example, a 40x20 image becomes 60x30 and then 30x60
        // after the quarter turn.
        matrix.postScale(1.5f, 1.5f);
        // The turn is clockwise for left-to-right layouts and counter-clockwise otherwise, so the
        // arrow points down in both directions.
        float rotate = isLeftToRight ? 90 : -90;
        matrix.postRotate(rotate);

        Bitmap source = BitmapFactory.decodeResource(context.getResources(), isLeftToRight ? R.drawable.israeltrain_planingtheway_01_left_to_right : R.drawable.israeltrain_planingtheway_01);
        Bitmap rotatedImage = Bitmap.createBitmap(source, 0, 0, source.getWidth(),
                source.getHeight(), matrix, true);

        rotated = new BitmapDrawable(context.getResources(), rotatedImage);
    }

    private void hideAlarmButtonIfNeeded(ViewHolder holder) {
        if (holder == null) return;

        if (isReturning && holder.alarmBtn != null) {
            if (holder.alarmBtn.getVisibility() != View.GONE) {
                holder.alarmBtn.setVisibility(View.GONE);
            }
        }
    }

    private static class ViewHolder {
        CheckedTextView alarmBtn;
        ImageView indicator;
        ImageView reminderIcon;

        private ViewHolder(View view) {
            indicator = (ImageView) view.findViewById(R.id.expandableArrow);
            alarmBtn = (CheckedTextView) view.findViewById(R.id.alarmBtn);
            reminderIcon = (ImageView) view.findViewById(R.id.iv_reminder_icon);
        }
    }

    /**
     * Receives the group position of the tapped reminder icon, which is always 0 because only the
     * first group shows it.
     */
    public interface AddReminderListener {
        public void onAddReminderClick(int groupPosition);
    }
}
