/*
 * Shows a dialog with an instruction image picked by the app's current language and one button
 * that closes it. onAttach requires the host activity to implement MapListener and keeps that
 * reference. onCreateDialog builds the view through getContentView and initViews. A click on the
 * button reports dialogClosed to the host and then dismisses the dialog.
 */
package com.cylevik.israeltrain.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.cylevik.israeltrain.R;
import com.cylevik.israeltrain.app.TrainApp;
import com.cylevik.israeltrain.listeners.MapListener;

public class MapInstructionDialog extends DialogFragment {
    /**
     * Set in onAttach, which runs before onCreateDialog, so the button handler built there can
     * rely on it.
     */
    private MapListener resumeListener;

    public MapInstructionDialog() {
    }

    /**
     * Takes no arguments: the image is chosen from the app language when the view is built, so
     * nothing needs to go into a Bundle.
     */
    public static MapInstructionDialog newInstance() {
        return new MapInstructionDialog();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            resumeListener = (MapListener) activity;
        } catch (ClassCastException e) {
            // Rethrown with the activity's description so the message names the host that lacks
            // the interface.
            throw new ClassCastException(activity.toString()
                    + " must implement MapListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getContentView();
        builder.setView(view);
        return builder.create();
    }

    private View getContentView() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Inflated with a null parent because AlertDialog.Builder.setView attaches it afterwards.
        View v = inflater.inflate(R.layout.map_explanation_dialog, null);
        initViews(v);
        return v;
    }

    private void initViews(View v) {
        ImageView diagImg = (ImageView) v.findViewById(R.id.popup);

        // With no popup image in the layout the language switch is skipped. For a language outside
        // these three cases, the image keeps whatever the layout sets.
        if(diagImg != null) {
            // Pick the instruction image for the current language
            switch (TrainApp.getLanguage()) {
                case ENGLISH: {
                    diagImg.setImageResource(R.drawable.popup_eng);
                    break;
                }
                case HEBREW: {
                    diagImg.setImageResource(R.drawable.popup_heb);
                    break;
                }
                case ARABIC: {
                    diagImg.setImageResource(R.drawable.popup_ara);
                    break;
                }
            }
        }

        // Looked up with no null check, so the layout must contain popup_btn.
        Button ok_button = (Button)v.findViewById(R.id.popup_btn);
        ok_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only this button reports the close. Dismissing by back or by touching outside
                // does not call dialogClosed.
                resumeListener.dialogClosed();
                MapInstructionDialog.this.dismiss();
            }
        });
    }

}
