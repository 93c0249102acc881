/*
 * Lists the fares for one ticket type and gives that list to the host activity when the user
 * presses calculate. newInstance puts the ticket type into the arguments and keeps the activity
 * and a view in static fields. onAttach requires the host to implement PriceListener.
 * onCreateDialog builds the list by filtering TrainManager's shared rates in
 * calculateRatesAccordingToTicketType. The same Rate objects the adapter shows are passed to
 * calcTickets. When the dialog is dismissed, focus goes back to the stored view.
 */
package com.cylevik.israeltrain.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.cylevik.israeltrain.R;
import com.cylevik.israeltrain.activities.TrainBaseActivity;
import com.cylevik.israeltrain.app.TrainApp;
import com.cylevik.israeltrain.managers.TrainManager;
import com.cylevik.israeltrain.models.PriceAdapter;
import com.cylevik.israeltrain.models.Rate;

import java.util.ArrayList;

public class PriceDialog extends DialogFragment {
	private PriceListener mListener;
	private EditText textField;
	/**
	 * Holds references to the Rate objects in TrainManager's list, not copies, and is the exact
	 * list passed to calcTickets.
	 */
	private ArrayList<Rate> ratesForTicketType;
	/**
	 * Static, so each newInstance call replaces these values for every PriceDialog at once.
	 */
	static TrainBaseActivity mActivity;
	static View mView;

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// Focus goes to the view held in the static field, which is the one passed to the most
		// recent newInstance call, while that activity still hosts this dialog.
		if (mActivity != null && mActivity == getActivity()) {
			mActivity.setViewFocus(mView);
		}
	}
	
	public static PriceDialog newInstance(String type, TrainBaseActivity a, View v) {
	    PriceDialog pDialog = new PriceDialog();
	    pDialog.mActivity = a;
	    pDialog.mView = v;
	    // Supply val input as an argument.
	    Bundle args = new Bundle();
	    // Read back under this key in calculateRatesAccordingToTicketType. The value must be
	    // non-null there, because equals is called on it.
	    args.putString("selectedTicketType", type);
	    pDialog.setArguments(args);

	    return pDialog;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception
		try {
			// Assigned before onCreateDialog, whose positive button calls it.
			mListener = (PriceListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement PriceListener");
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		View view = getContentView();
		builder.setView(view);
		builder.setTitle(getActivity().getString(R.string.passengerMix));
		builder.setPositiveButton(getActivity().getString(R.string.calculate),
				new Dialog.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Sends the list built in initViews. An AlertDialog button also dismisses
						// the dialog by default, which triggers onDismiss and the focus restore.
						mListener.calcTickets(ratesForTicketType);
					}
				});
		return builder.create();
	}

	private View getContentView() {
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		ListView v = (ListView) inflater.inflate(R.layout.passenger_mix_dialog,
				null);
		initViews(v);
		return v;
	}

	private void initViews(ListView v) {
		// Rebuilt from the current TrainManager rates each time the dialog view is created, for
		// example after the activity is recreated.
		ratesForTicketType = calculateRatesAccordingToTicketType();
		if (v != null) {
			v.setAdapter(new PriceAdapter(getActivity(),
					R.layout.price_passenger_row, ratesForTicketType));
		}
	}

	private ArrayList<Rate> calculateRatesAccordingToTicketType() {
		Bundle b = this.getArguments();
		// Needs a dialog made by newInstance; otherwise getArguments returns null and this line
		// throws.
		String selectedTicketType = b.getString("selectedTicketType");
		ArrayList<Rate> ratesForTicketType = new ArrayList<Rate>();

		TrainManager tm = TrainApp.getTrainManagerInstance();

		// The size is read once, and getRates is called again for each element.
		for (int i = 0, s = tm.getRates().size(); i < s; i++) {
			Rate rate = tm.getRates().get(i);
			if (this.ratesForTicketType != null) {
				rate.setNumberOfTickets(rate.getNumberOfTickets());
			}

			// Keep only rates of the selected ticket type that have a passenger type
			if (selectedTicketType.equals(rate.getTicketTypeText())) {
				// The passenger type is compared as text, so the word null in either case or an
				// empty string counts as missing. For example, a matching rate whose text is "" is
				// left out of the list.
				if (!rate.getPassengerTypeText().equals("null")
						&& !rate.getPassengerTypeText().equals("NULL")
						&& !rate.getPassengerTypeText().equals("")
						&& rate != null) {
					ratesForTicketType.add(rate);
				}

			}

		}
		return ratesForTicketType;
	}

}
