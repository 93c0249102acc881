package com.cylevik.moblib;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.cylevik.moblib.helpers.StoresOverlay;

import java.util.List;

public abstract class BaseCylevikMapActivity extends MapActivity {
	protected String DATA_INTENT_NAME;
	StoresOverlay storesOverlay;

	MapController controller;
	protected MapView mapView;
	private Drawable overlayMarker ;
	private List<Overlay> mapOverlays ;

	/**
	 * Derived classes will incharge on initializing the MapView
	 * and call initViews method as well as initialize any other Objects
	 * they use.
	 */
	protected abstract void initVariables();

	protected abstract void getDataFromIntent();

	/**
	 * Initializing MapView, MapController and Overlays.
	 * MUST be called from child class in implementation of initVariables()
	 */
	protected void initViews(){
		 // mapView must already be non-null here, or this throws NullPointerException.
		 controller = mapView.getController();
		 mapOverlays = mapView.getOverlays();
	 }

	/**
	 * MapActivity requires this; false reports that no route is being shown.
	 */
	protected boolean isRouteDisplayed() {

		return false;
	}

	/*
	 * This method initializes the overlayMarker
	 */
	protected void setOverlayMarker(int markerResId) {
		 // markerResId must name an existing drawable, or getResources throws
		 // Resources.NotFoundException.
		 overlayMarker = getResources().getDrawable(markerResId);
		 
	 }

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
    protected void onStop() {
        super.onStop();
    }

	protected abstract void showAllStores(View v);

	protected abstract void getDataFromParcel();

	protected abstract void getDataFromServer();

}
