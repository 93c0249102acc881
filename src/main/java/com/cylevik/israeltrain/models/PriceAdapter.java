/*
 * Shows one row per rate with passenger type, tariff and ticket count. Plus and minus buttons
 * change the count on the Rate object itself, keeping it between 0 and 9. The adapter keeps the
 * caller's list by reference, so edited counts are visible to whoever holds that list. Each press
 * updates the row's count text and asks the hosting TrainBaseActivity to speak the new total. The
 * row view also gets one combined accessibility description.
 */
package com.cylevik.israeltrain.models;

import android.app.Activity;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylevik.israeltrain.R;
import com.cylevik.israeltrain.activities.TrainBaseActivity;

import java.util.ArrayList;

public class PriceAdapter extends ArrayAdapter<Rate> {

	/**
	 * Holds categories items
	 */
	private ArrayList<Rate> categoriesList;
	private Activity activity;
	private int mLocalizationDependentLayout;

	/**
	 * The layout argument goes only to the superclass; getView inflates the fixed passenger row
	 * layout. The activity must be a TrainBaseActivity, since the click handlers cast it.
	 */
	public PriceAdapter(Activity activity, int availableCategoryDialogLayout, ArrayList<Rate> rateList) {
		super(activity, availableCategoryDialogLayout,rateList);
		this.activity = activity;
		this.categoriesList = rateList;
		mLocalizationDependentLayout = R.layout.price_passenger_row;
	}

	/**
	 * Reads the list reference held here, and a null list gives zero rows instead of throwing.
	 */
	public int getCount() {
		if (categoriesList == null) return 0;

		return categoriesList.size();
	}

	@Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // updating view
        if (view == null) {
        	view = LayoutInflater.from(activity).inflate(mLocalizationDependentLayout, null);
			holder = new ViewHolder(view);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

        final Rate rate = categoriesList.get(position);

        // Clears the plus description so a row recycled onto a null rate does not keep the
        // previous rate's text.
        holder.plus.setContentDescription("");
        holder.plus.setContentDescription("");
		if (rate != null) {
			// Type and tariff are joined with no separator before formatting, so type "Adult" and
			// tariff "20" pass "Adult20".
			holder.plus.setContentDescription(activity.getString(R.string.plus,rate.getPassengerTypeText()+rate.getTariff()));
			holder.minus.setContentDescription(activity.getString(R.string.minus,rate.getPassengerTypeText()+rate.getTariff()));
			// A passenger type that arrives as the literal text "null" is shown as empty.
			holder.passengerType
					.setText(("null".equals(rate.getPassengerTypeText())) ? ""
							: rate.getPassengerTypeText());
			holder.ticketPrice.setText(rate.getTariff());
			holder.numberOfTickets.setText(String.valueOf(rate.getNumberOfTickets()));

			// Listeners are replaced on every bind and capture this rate and holder, so presses
			// act on the rate currently shown in the row.
			final ViewHolder finalHolder = holder;

            holder.plus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

					int numberOfTickets = rate.getNumberOfTickets();
					// Count stops at 9: a press at 9 changes nothing but still announces the
					// total.
					if (numberOfTickets < 9) {
						rate.setNumberOfTickets(++numberOfTickets);
						finalHolder.numberOfTickets.setText(String.valueOf(rate.getNumberOfTickets()));
					}

					((TrainBaseActivity) activity).readAccessibilityText(activity.getString(R.string.total_tickets) + ", " + finalHolder.numberOfTickets.getText().toString());
                }
            });

            holder.minus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
					int numberOfTickets = rate.getNumberOfTickets();
					// Count stops at 0 in the same way, and a press at 0 only repeats the
					// announcement.
					if (numberOfTickets > 0) {
						rate.setNumberOfTickets(--numberOfTickets);
						finalHolder.numberOfTickets.setText(String.valueOf(rate.getNumberOfTickets()));
					}
					((TrainBaseActivity) activity).readAccessibilityText(activity.getString(R.string.total_tickets) + ", " + finalHolder.numberOfTickets.getText().toString());
                }
            });
		}


		// Combines type, tariff with the shekel word, and current count in that order. It is set
		// only at bind time, so plus and minus presses do not refresh it.
		view.setContentDescription(holder.passengerType.getText() + ", "
				+ holder.ticketPrice.getText() + " " + activity.getString(R.string.shekel) + ", "
				+ activity.getString(R.string.total_tickets) + ", "
				+ holder.numberOfTickets.getText().toString());
		MakeImportant(holder.numberOfTickets);
		// Hides the static texts and the scroll container from accessibility so the row's combined
		// description stands in for them.
		MakeNotImportant(holder.passengerType);
		MakeNotImportant(holder.sheckels);
		MakeNotImportant(holder.ticketPrice);
		MakeNotImportant(holder.numberOfTickets);
        MakeNotImportant(holder.price_passenger_row_horizontal_scroll_view);
		return view;
	}

	/**
	 * Sets a view's accessibility importance through ViewCompat so the call works across API
	 * levels.
	 */
	public void MakeImportant(View v){
		ViewCompat.setImportantForAccessibility(
				v, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_YES);
	}
	public void MakeNotImportant(View v){
		ViewCompat.setImportantForAccessibility(
				v, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO);
	}

	/**
	 * Hold prices row UI elements states
	 */
	private class ViewHolder {
		private TextView passengerType;
		private TextView ticketPrice;
		private TextView numberOfTickets;
		private Button plus, minus;
		TextView sheckels;
		RelativeLayout RelativeLayout1;
  		HorizontalScrollView price_passenger_row_horizontal_scroll_view;

		/**
		 * Looks up each row view once; getView then reads this holder back from the view's tag
		 * when rows are recycled.
		 */
		public ViewHolder(View view) {
			this.passengerType = (TextView) view.findViewById(R.id.passenger_type);
			this.ticketPrice = (TextView) view.findViewById(R.id.ticket_price);
			this.numberOfTickets = (TextView) view.findViewById(R.id.number_of_passengers);
			this.sheckels = (TextView) view .findViewById(R.id.sheckels);
			this.RelativeLayout1 = (RelativeLayout) view.findViewById(R.id.RelativeLayout1);
    		this.price_passenger_row_horizontal_scroll_view = (HorizontalScrollView) view.findViewById(R.id.price_passenger_row_horizontal_scroll_view);
			this.plus = (Button) view.findViewById(R.id.plus_image);
			this.minus = (Button) view.findViewById(R.id.minus_image);
		}
	}
}
