package com.cylevik.israeltrain.listeners;

public interface SplashLoadListener {

	/**
	 * A signal only. No loaded data is passed with the call.
	 */
	void onSplashDataLoaded();
	// inner activity calls this when all data was loaded

}
