package com.cylevik.israeltrain.listeners;

/*
 * Activities that contain this fragment must implement this interface in order to receive event callbacks.
 */
public interface MapListener {
	/**
	 * Called when the instruction dialog's OK button is pressed, before dismissal.
	 */
	void dialogClosed();
}
