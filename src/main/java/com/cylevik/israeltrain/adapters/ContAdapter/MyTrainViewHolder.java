/*
 * Holds the views of one train row: number and title text, a transfer block with place and time, a
 * nested RecyclerView, grouped layouts and two CheckedTextViews. The constructor resolves each
 * view by id from the row once, so a binding adapter can reuse them as rows are recycled. Nothing
 * here sets content, listeners or state.
 */
package com.cylevik.israeltrain.adapters.ContAdapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylevik.israeltrain.R;

public class MyTrainViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener {

    TextView trainNumber, plus, trainNumberTitle, placeOfSwitch, timeOfSwitchToChange;
    RecyclerView list;
    LinearLayout row;
    RelativeLayout RLofSwitch, relativeOfMoovit, relativeOfMoovitBottom;
    CheckedTextView alarmBtn;
    CheckedTextView iv_reminder_icon;


    /**
     * Any field whose id is missing from the inflated layout stays null, because findViewById
     * returns null instead of throwing. The nested RecyclerView gets no layout manager or adapter
     * here, and it needs both before it can show rows.
     */
    public MyTrainViewHolder(View itemView) {
        super(itemView);
        this.trainNumber = (TextView) itemView.findViewById(R.id.trainNumber);
        this.plus = (TextView) itemView.findViewById(R.id.plus);
        this.trainNumberTitle = (TextView) itemView.findViewById(R.id.trainNumberTitle);
        this.placeOfSwitch = (TextView) itemView.findViewById(R.id.placeOfSwitch);
        this.timeOfSwitchToChange = (TextView) itemView.findViewById(R.id.timeOfSwitchToChange);
        this.list = (RecyclerView) itemView.findViewById(R.id.list);
        this.row = (LinearLayout) itemView.findViewById(R.id.row);
        this.RLofSwitch = (RelativeLayout) itemView.findViewById(R.id.RLofSwitch);
        this.relativeOfMoovit = (RelativeLayout) itemView.findViewById(R.id.relativeOfMoovit);
        this.relativeOfMoovitBottom = (RelativeLayout) itemView.findViewById(R.id.relativeOfMoovitBottom);
        this.alarmBtn = (CheckedTextView) itemView.findViewById(R.id.alarmBtn);
        this.iv_reminder_icon = (CheckedTextView) itemView.findViewById(R.id.iv_reminder_icon);
    }

    @Override
    public void onClick(View view) {

    }
}
