/*
 * Shows the library's standard dialogs; each helper returns early for a null or finishing
 * activity.
 */
package com.fennolio.amilib.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.fennolio.amilib.R;

public class DialogHelper {

	/**
	 * Not cancelable, so the only way out is the button, which finishes the activity.
	 */
	public static void showDisconnectedDialogAndQuit(final Activity activity){
		if (activity==null || activity.isFinishing())
			return;
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
		alertBuilder.setMessage(activity.getString(R.string.connection_error))
		       .setCancelable(false)
		       .setNeutralButton("Ok", new DialogInterface.OnClickListener() {
		           public void onClick(final DialogInterface dialog, final int id) {
		                	activity.finish();
		           }
		       })
		       .show();
		        	
	}
	
	public static void showGPSAuthDialog(final Activity activity){
		if (activity==null || activity.isFinishing())
			return;
		try{
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
		alertBuilder.setMessage(activity.getString(R.string.err_no_gps_msg))
				.setTitle(activity.getString(R.string.err_gps_title))
				.setCancelable(true)
				.setPositiveButton(activity.getString(R.string.err_gps_gotosettings),
						new DialogInterface.OnClickListener() {
							public void onClick(
									final DialogInterface dialog,
									final int id) {
								// Request code 0 is returned to the activity's onActivityResult
								// when the user leaves the settings screen.
								activity.startActivityForResult(new Intent(
										Settings.ACTION_LOCATION_SOURCE_SETTINGS),
										0);
							}
						})
				.setNegativeButton(activity.getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							// Empty on purpose: AlertDialog dismisses the dialog itself after a
							// button click.
							public void onClick(final DialogInterface dialog,
									final int id) {

							}
						});
		alertBuilder.create().show();
		}catch (Exception e){
			
		}
		
	}

	/**
	 * Returns the dialog for a later hideLoadingDialog call, or null when the activity is gone or
	 * showing it throws.
	 */
	public static ProgressDialog showLoadingDialog(final Activity activity,
			boolean cancelable, final boolean finishOnCancel, String caption) {
		if (activity==null || activity.isFinishing())
			return null;
		String cap = caption;
		// A null or empty caption falls back to "Loading...".
		if (caption == null || caption.equals(""))
			cap = "Loading...";
		try{
		// Indeterminate spinner with an empty title; back press cancels only when cancelable is
		// true.
		return ProgressDialog.show(activity, "", cap, true, cancelable,
				new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						// Cancelling can also close the activity, for screens that are useless
						// until loading ends.
						if (finishOnCancel)
							activity.finish();
					}
				});
		}catch (Exception e){
			return null;
		}
	}
	
	/**
	 * Accepts null or an already dismissed dialog and swallows exceptions from dismiss.
	 */
	public static void hideLoadingDialog(ProgressDialog dialog){
		try{
		if (dialog!=null && dialog.isShowing())
			dialog.dismiss();
		}catch (Exception e){}
	}
	
	
}
