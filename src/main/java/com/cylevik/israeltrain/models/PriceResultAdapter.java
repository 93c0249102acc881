/*
 * Shows one summary line per rate: ticket count, passenger type, ticket type, and a total price
 * with the shekel sign. The total is the count times the tariff parsed as a float. The adapter
 * holds the caller's list directly, so setNewList and clearData empty and refill that same list,
 * and both redraw.
 */
package com.cylevik.israeltrain.models;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cylevik.israeltrain.R;
import com.cylevik.israeltrain.app.TrainApp;

import java.util.ArrayList;

public class PriceResultAdapter extends BaseAdapter {

	/**
	 * Holds categories items
	 */
	private ArrayList<Rate> categoriesList;
	private Context context;
	private boolean isLeftToRightDirection;

	public PriceResultAdapter(Context context, int priceRowLayout,ArrayList<Rate> ratesList ) {
		isLeftToRightDirection = TrainApp
				.isLeftToRight();
		this.context = context;
		// Kept by reference; a null list is allowed until setNewList or clearData creates one.
		this.categoriesList = ratesList;
	}
	
	public void setNewList(ArrayList<Rate> newCategories) {
		// Clears the held list in place, which also empties the list given to the constructor. If
		// newCategories is that same list, it is cleared before copying and the adapter ends
		// empty.
		if (categoriesList == null) {
			categoriesList = new ArrayList<>();
		} else {
			categoriesList.clear();
		}

		// Null input leaves the list empty.
		categoriesList.addAll(newCategories == null ? new ArrayList<Rate>() : newCategories);

		notifyDataSetChanged();
	}

	public void clearData() {
		if (categoriesList == null) {
			categoriesList = new ArrayList<>();
		} else {
			categoriesList.clear();
		}

		notifyDataSetChanged();
	}

	public int getCount() {
		if (categoriesList == null) return 0;
		
		return categoriesList.size();
	}

	/**
	 * Throws if the list is null or the position is out of range.
	 */
	public Object getItem(int position) {
		return categoriesList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		// updating view
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.price_row, null);
			holder = new ViewHolder(view);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		final Rate rate = categoriesList.get(position);
		if (rate != null && holder != null && holder.passengerDetails != null) {
					// The literal text "null" as passenger type becomes empty, and a null or empty
					// ticket type becomes empty.
					String ticketPassengerType= !"null".equals(rate.getPassengerTypeText()) ? rate.getPassengerTypeText() : "";
					String ticketTypeText=!TextUtils.isEmpty(rate.getTicketTypeText()) ? rate.getTicketTypeText() : "";
					// Three tickets at tariff "12.5" give 37.5, and two at "20" give 40.0. A
					// tariff that is not a number makes parseFloat throw.
					float price=rate.getNumberOfTickets()*Float.parseFloat(rate.getTariff());
					String resultPassengerInfo=rate.getNumberOfTickets()+" - "+ticketPassengerType+" - "+ticketTypeText+", "+price+" "+context.getResources().getString(R.string.new_shekel_sign);
					holder.passengerDetails.setText(resultPassengerInfo);
		}
		return view;
	}

	/**
	 * Holds prices row UI elements states
	 */
	private class ViewHolder {
		private TextView passengerDetails;

		public ViewHolder(View view) {
			this.passengerDetails = (TextView) view.findViewById(R.id.textView_passenger_type);
		}
	}
}
