/*
 * Shows train search results as list rows. getView inflates train_result_for_notifications only
 * when no recycled row is passed in, and keeps the row's TextViews in a ViewHolder stored as the
 * row's tag. It then writes a day name, departure and arrival times cut to hours and minutes, and
 * a count of changes. The day comes from the one date string given to the constructor, so every
 * row shows the same day; the times and change count come from each TrainSchedule.
 */
package com.cylevik.israeltrain.adapters.trainsForNotificationa;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cylevik.israeltrain.R;
import com.cylevik.israeltrain.models.Train;
import com.cylevik.israeltrain.models.TrainSchedule;

import java.util.ArrayList;

public class SearchResultLineAdapter extends ArrayAdapter<TrainSchedule> implements View.OnClickListener {

    /**
     * Seven-entry name table indexed by the day number minus one, so a date of "1" picks the first
     * entry and "7" the last; any other value throws inside the surrounding try and leaves the day
     * text as it was.
     */
    String[] Days = {"ראשון","שני","שלישי","רביעי","חמישי","שישי","שבת",};
    private ArrayList<TrainSchedule> dataSet;
    Context mContext;
    String origin;
    String destination;
    String date;
    // View lookup cache
    private static class ViewHolder {
        TextView day;
        TextView timeIn;
        TextView timeOut;
        TextView chooseTrain;
        TextView switches;

    }

    public SearchResultLineAdapter(ArrayList<TrainSchedule> data, Context context, String origin, String destination, String date) {
        super(context, R.layout.train_result_for_notifications, data);
        this.dataSet = data;
        this.mContext=context;
        this.origin = origin;
        this.destination = destination;

        this.date= date;
    }

    @Override
    public void onClick(View v) {

        int position=(Integer) v.getTag();
        TrainSchedule train = getItem(position);
    }

    private int lastPosition = -1;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        final TrainSchedule data = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder; // view lookup cache stored in tag
        final View result;
        // A null convertView means there is no row to reuse, so the layout is inflated and a
        // holder built; a reused row already carries its holder in its tag, which saves the
        // findViewById lookups.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.train_result_for_notifications, parent, false);
            viewHolder.day = (TextView) convertView.findViewById(R.id.day);
            viewHolder.timeIn = (TextView) convertView.findViewById(R.id.timeIn);
            viewHolder.timeOut = (TextView) convertView.findViewById(R.id.timeOut);
            viewHolder.chooseTrain = (TextView) convertView.findViewById(R.id.chooseTrain);
            viewHolder.switches = (TextView) convertView.findViewById(R.id.switches);

            result = convertView;

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            result = convertView;
        }


        try {
            viewHolder.day.setText(Days[Integer.parseInt("" + date)-1]);
        }catch (Exception e){e.printStackTrace();}

        String in = "", out ="";

        // Times are expected as two space-separated parts; a value such as "X 08:15:00" yields
        // "08:15". These splits sit outside the try, so only a missing second part or a missing
        // colon falls back to an empty string.
        String[] depTime = data.getDepartureTime().split(" ");
        String[] arValue = data.getArrivalTime().split(" ");

        // If the arrival parse fails after the departure succeeded, in keeps its value and out
        // stays empty.
        try {

            String dep =  depTime[1];
            String[] time = dep.split(":");
            in = time[0] + ":" + time[1];


            String arr =  arValue[1];
            String[] time2 = arr.split(":");
            out = time2[0] + ":" + time2[1];

        }catch (Exception e){e.printStackTrace();}


        // Departure text goes into the timeOut view and arrival text into the timeIn view.
        viewHolder.timeOut.setText(in);
        viewHolder.timeIn.setText(out);
        // Changes are one less than the number of trains in the schedule: one train shows 0, and
        // three trains show 2.
        viewHolder.switches.setText(data.getTrains().size() - 1 +"");
        // Return the view at the end of the method
        return result;
    }
}
