/*
 * Holds the views of one station row, each looked up once by id in the constructor so that binding
 * can set text, icons and visibility without searching the row again. TrainStationsAdapter creates
 * one holder for each inflated station_row_test row. Because the fields are package-private, that
 * adapter, which is in the same package, reads and changes them directly on every bind.
 */
package com.cylevik.israeltrain.adapters.ContAdapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylevik.israeltrain.R;

public class MyTrainStationsViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener {

    TextView stationName, DockNumber, ArrivalTime, ArrivalTimeLate, topLine, BottomLine, topLinemoovit, BottomLinemoovit;
    ImageView madadImage, ImageInStation, ImageBetwinTowStations;
    LinearLayout linearForAcceccibility, llOfLate;
    RelativeLayout bottomRelativeLayyout;

    /**
     * Every lookup searches only the passed row. findViewById returns null when an id is absent
     * from the layout, so a missing id leaves that field null. The adapter would then throw the
     * first time it touches that field.
     */
    public MyTrainStationsViewHolder(View itemView) {
        super(itemView);
        this.stationName = (TextView) itemView.findViewById(R.id.stationName);
        this.DockNumber = (TextView) itemView.findViewById(R.id.DockNumber);
        this.ArrivalTime = (TextView) itemView.findViewById(R.id.ArrivalTime);
        this.ArrivalTimeLate = (TextView) itemView.findViewById(R.id.ArrivalTimeLate);
        this.llOfLate = (LinearLayout) itemView.findViewById(R.id.llOfLate);
        this.linearForAcceccibility = (LinearLayout) itemView.findViewById(R.id.linearForAcceccibility);
        this.topLine = (TextView) itemView.findViewById(R.id.topLine);
        this.topLinemoovit = (TextView) itemView.findViewById(R.id.topLinemoovit);
        this.BottomLine = (TextView) itemView.findViewById(R.id.BottomLine);
        this.BottomLinemoovit = (TextView) itemView.findViewById(R.id.BottomLinemoovit);
        this.madadImage = (ImageView) itemView.findViewById(R.id.madadImage);
        this.ImageInStation = (ImageView) itemView.findViewById(R.id.ImageInStation);
        this.ImageBetwinTowStations = (ImageView) itemView.findViewById(R.id.ImageBetwinTowStations);
        this.bottomRelativeLayyout = (RelativeLayout) itemView.findViewById(R.id.bottomRelativeLayyout);


    }

    @Override
    public void onClick(View view) {

    }
}
