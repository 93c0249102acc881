/*
 * Shows the three languages as a single-choice list with the current one checked, and writes the
 * picked code to "pref_language". It then either restarts the app at the home screen or recreates
 * only the current activity.
 */
package com.cylevik.israeltrain.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;

import com.cylevik.israeltrain.R;
import com.cylevik.israeltrain.activities.HomePageActivity;
import com.cylevik.israeltrain.app.TrainApp;
import com.cylevik.israeltrain.utils.Language;

/**
 * Lets the user choose the app's language, kept as "pref_language". With restartOnChange the
 * screens are opened again from the home screen, in the new language.
 */
public class LanguageSettingsDialog extends DialogFragment {

    /**
     * The order must match the names array in onCreateDialog, since which indexes both.
     */
    private static final Language[] LANGUAGES = {Language.HEBREW, Language.ENGLISH, Language.ARABIC};

    private boolean restartOnChange;

    /**
     * The system uses this no-argument constructor when it recreates the fragment, and
     * restartOnChange is then false.
     */
    public LanguageSettingsDialog() {
    }

    public LanguageSettingsDialog(boolean restartOnChange) {
        this.restartOnChange = restartOnChange;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] names = {getString(R.string.hebrew), getString(R.string.english), getString(R.string.arabic)};
        // indexOf gives -1 for a language not in LANGUAGES, which leaves no item checked.
        int checked = java.util.Arrays.asList(LANGUAGES).indexOf(TrainApp.getLanguage());
        return new AlertDialog.Builder(getActivity())
                .setSingleChoiceItems(names, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // commit writes at once, so the screens opened next read the new language.
                        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
                                .putString("pref_language", LANGUAGES[which].getSupportedCode())
                                .commit();
                        dismiss();
                        if (restartOnChange) {
                            Intent intent = new Intent(getActivity(), HomePageActivity.class);
                            // NEW_TASK with CLEAR_TASK closes every screen of the task and starts
                            // a fresh task at the home screen.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        } else {
                            getActivity().recreate();
                        }
                    }
                })
                .create();
    }
}
