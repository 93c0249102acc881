package com.cylevik.israeltrain.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.design.widget.BaseTransientBottomBar;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.TextView;

import com.cylevik.israeltrain.R;
import com.cylevik.israeltrain.activities.TrainBaseActivity;

/**
 * This class contains helper methods for Android's runtime permissions.
 *
 */
@SuppressWarnings("ALL")
public class PermissionHelper {

    public static final String TAG = "PermissionHelper";

    /**
     * This method checks if the {@code permissionGrantResults} param contains only all {@link PackageManager#PERMISSION_GRANTED} values.
     * @param permissionGrantResults The result of requested permissions.
     * @return True if all the permissions were granted, otherwise false.
     */
    public static boolean verifyPermissions(int[] permissionGrantResults) {

        // At least one result must be checked.
        if (permissionGrantResults.length < 1) {
            // An empty array arrives when a permission request is interrupted, and it counts as
            // not granted.
            return false;
        }

        for (int a_result : permissionGrantResults) {
            if (a_result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    public static boolean hasFineLocationPermission(@NonNull Context context) {
        int status = 0;

        // For Marshmallow and up, check the runtime permission.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From API 23, permissions are granted at runtime and can be revoked, so the runtime
            // state is checked.
            status = ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        }

        // For a lower version than Marshmallow, check permission from the application in the system.
        else {
            // Below API 23, the grant is fixed at install and is read from the package manager.
            status = context.getApplicationContext().getPackageManager().checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, context.getApplicationContext().getPackageName());
        }

        return (status == PackageManager.PERMISSION_GRANTED);
    }

    public static boolean hasCalendarPermissions (@NonNull Context context) {
        // Before marshmallow, permissions are declared in the Manifest.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Returns true without checking, which relies on the manifest declaring both calendar
            // permissions.
            return true;
        }

        // Android M and up, ask for permissions here.
        else {
            return (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED) &&
                    (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED);
        }
    }

    public static void requestCalendarPermissions(final Activity activity, View layout) {
        // Provide an additional rationale to the user, since the permission was not granted and
        // the user would benefit from additional context.

        // The button is to make sure we won't ask the user directly, which could be 
        // annoying in some situations. This snackbar stays until the user acts on it.
        
        final String[] persmissionsToAsk = new String[] {Manifest.permission.WRITE_CALENDAR,
                                                    Manifest.permission.READ_CALENDAR};
        
        // LENGTH_INDEFINITE keeps the snackbar up until the user taps the action or it is
        // dismissed.
        Snackbar snackBarOfDeath = Snackbar.make(layout, activity.getString(R.string.calendar_permission_rationale),
                Snackbar.LENGTH_INDEFINITE).setAction(R.string.ok,
                new View.OnClickListener() {
                    // Results arrive in the activity's onRequestPermissionsResult with request
                    // code 500, and the activity must match that value.
                    @Override
                    public void onClick(View enlightenForPermissionsClousureView) {

                        // Request the permission. The result will be received in onRequestPermissionResult.
                        ActivityCompat.requestPermissions(activity,
                        		persmissionsToAsk,
                        		500);
                    }
                });
        
        // onShown runs once the snackbar's views exist. The activity must be a TrainBaseActivity,
        // or the casts below throw ClassCastException.
        snackBarOfDeath.addCallback(new BaseTransientBottomBar.BaseCallback<Snackbar>() {
        		@Override
			public void onShown(Snackbar shownSnackbar) {
				super.onShown(shownSnackbar);
				View snackBarLayout = shownSnackbar.getView();
				// These ids come from the support design library's snackbar layout.
				TextView snackActionView = (TextView) snackBarLayout.findViewById(R.id.snackbar_action);
				TextView snackTextView = (TextView) snackBarLayout.findViewById(R.id.snackbar_text);
				
				((TrainBaseActivity) activity).MakeNotImportant(snackBarLayout);
				((TrainBaseActivity) activity).MakeNotImportant(snackTextView);
				// Let accessibility read the message when the action button gets focus.
				snackActionView.setContentDescription(snackTextView.getText().toString());
				((TrainBaseActivity) activity).setViewFocus(snackActionView);
			}
		});
        
        // Nothing is requested until the user taps the action button.
        snackBarOfDeath.show();
    }
}
