package com.cylevik.israeltrain.dialogs;

import com.cylevik.israeltrain.models.Rate;

import java.util.ArrayList;

/*
 * Activities that contain this fragment must implement this interface in order to receive event callbacks.
 */
public interface PriceListener {
	/**
	 * Receives the rate list shown in PriceDialog when calculate is pressed.
	 */
	void calcTickets(ArrayList<Rate> ratesForTicketType);
}
