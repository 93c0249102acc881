/*
 * Builds the app's alert and progress dialogs for a given Activity. The connection dialogs and the
 * corrupted-error dialog cannot be cancelled and finish the activity from their neutral button,
 * while the GPS dialog can send the user to location settings. showLoadingDialog and
 * hideLoadingDialog work as a pair around the returned ProgressDialog. Failures while building or
 * showing are swallowed, so callers get no dialog rather than an exception.
 */
package com.cylevik.moblib.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.cylevik.moblib.R;

public class DialogHelper
{
    public static void showDisconnectedDialogAndQuit(final Activity context)
    {
        // A null or finishing activity gets no dialog.
        if (context != null && !context.isFinishing())
        {
            try
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(context.getString(R.string.connection_error))
                .setCancelable(false).setNeutralButton(R.string.ok_button_text,
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                context.finish();
                            }
                        });
                builder.show();
            }
            catch (Exception e)
            {
            }
        }
    }

    /**
     * Works like the one-argument form but adds a positive "try again" button wired to the
     * caller's listener, while the neutral "close" button still finishes the activity.
     */
    public static void showDisconnectedDialogAndQuit(final Activity context,
            DialogInterface.OnClickListener clickListener)
    {
        if (context != null && !context.isFinishing())
        {
            try
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(context.getString(R.string.connection_error))
                .setCancelable(false).setNeutralButton(R.string.close,
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                context.finish();
                            }
                        })
                .setPositiveButton(R.string.try_again, clickListener);

                builder.show();
            }
            catch (Exception e)
            {
            }
        }
    }

    /**
     * Creates the dialog without showing it, so the caller decides when to show it. It returns
     * null when the activity is null or finishing, or when building fails. The message uses the
     * same connection_error string as the disconnect dialogs.
     */
    public static AlertDialog getCorruptedErrorDialog(final Activity context)
    {
        if (context != null && !context.isFinishing())
        {
            try
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(context.getString(R.string.connection_error))
                .setCancelable(false).setNeutralButton(R.string.ok_button_text,
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                context.finish();
                            }
                        });

                return builder.create();
            }
            catch (Exception e)
            {
                return null;
            }
        }

        return null;
    }

    /**
     * Unlike the other builders there is no null or finishing check here; the catch absorbs any
     * failure, including one caused by a null activity.
     */
    public static void showGPSAuthDialog(final Activity context)
    {
        try
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(context.getString(R.string.err_no_gps_msg))
            .setTitle(context.getString(R.string.err_gps_title))
            .setCancelable(true)
            .setPositiveButton(context.getString(R.string.err_gps_gotosettings),
                               new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    // open the location settings
                    Intent intent = new
                    Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    // The settings screen reports back to the activity's onActivityResult with
                    // request code 0.
                    context.startActivityForResult(intent, 0);
                }
            })
            .setNegativeButton(context.getString(R.string.cancel),
                               new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog,
                                    int id)
                {
                    // DO NOTHING WHEN NO
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Show a loading dialog to the user
     */
    public static ProgressDialog showLoadingDialog(final Activity context, boolean cancelable,
            final boolean cancelFinishes, String message)
    {
        // use default text if message is blank
        String msg = (message == null || message.equals(""))
                     ? "Loading..." : message;

        // The dialog is indeterminate and has an empty title. cancelable controls whether
        // back-press cancels it, and cancelFinishes decides whether such a cancel also finishes
        // the activity. Returns null if showing fails, and hideLoadingDialog accepts that null.
        try
        {
            // return progress bar
            return ProgressDialog.show(context, "", msg, true, cancelable,
                                       new DialogInterface.OnCancelListener()
            {
                public void onCancel(DialogInterface dialog)
                {
                    if (cancelFinishes)
                    {
                        context.finish();
                    }
                }
            });
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * Does nothing for a null or already dismissed dialog and ignores any failure from dismiss.
     */
    public static void hideLoadingDialog(ProgressDialog prog)
    {
        try
        {
            if (prog != null && prog.isShowing())
            {
                prog.dismiss();
            }
        }
        catch (Exception e)
        {
        }
    }

}
