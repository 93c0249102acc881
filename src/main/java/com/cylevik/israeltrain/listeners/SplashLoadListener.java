package com.cylevik.israeltrain.listeners;

public abstract interface SplashLoadListener {

	/**
	 * A signal only. No loaded data is passed with the call.
	 */
	abstract void onSplashDataLoaded();
	// inner activity calls this when all data was loaded

}
