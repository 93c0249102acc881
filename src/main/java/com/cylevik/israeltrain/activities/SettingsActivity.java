package com.cylevik.israeltrain.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.cylevik.israeltrain.R;
import com.cylevik.israeltrain.adapters.trainsForNotificationa.TrainsInNotificationArrayAdapter;
import com.cylevik.israeltrain.app.TrainApp;
import com.cylevik.israeltrain.dialogs.LanguageSettingsDialog;
import com.cylevik.israeltrain.utils.Language;

import java.util.ArrayList;

/**
 * Settings activity class used for all settings that related to the application preferences.
 */

public class SettingsActivity extends TrainBaseActivity {

	/*
	TextViews used to display :
		*currentLanguage - the current language the application is currently using.
		*switchLanguage - opens the dialog to switch the application language.
		*moreInfo - link to the railway updates page.
		*addTrainNotification - button used to add a new train for notifications.
	 */
    TextView currentLanguage, switchLanguage, moreInfo, addTrainNotification;

	//ListView to display a list of trains the user wants to receive notifications.
    ListView notificationTrainRecyclerView;

	/*
	TrainsInNotificationArrayAdapter - to display all trains user set for notifications.
	 */
    TrainsInNotificationArrayAdapter adapter;

	//NotificationSwitch - to set all notifications for one time.
    Switch notificationSwitch;

	/*
	Layout to control the visibility of the notification list(show and hide).
	 */
    LinearLayout forVisibilityInSwitch, linearForVisibilityformptyArray;


    /**
     * Runs initViews before setCurrentLanguage, because that method writes into the
     * currentLanguage view found there.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("\u05d4\u05d2\u05d3\u05e8\u05d5\u05ea");
        initViews();

        //setCurrentLanguage in the TextView - the language the user chose by default.
        setCurrentLanguage();

        mApp.sendScreen("heb settings screen");
    }

    /*
    Initialize views and set listeners according to the users operation.
     */
    private void initViews()

    {
        currentLanguage = findViewById(R.id.currentLanguage);
        switchLanguage = findViewById(R.id.switchLanguage);
        notificationSwitch = findViewById(R.id.notificationSwitch);
        notificationTrainRecyclerView = findViewById(R.id.notificationTrainRecyclerView);
        forVisibilityInSwitch = findViewById(R.id.forVisibilityInSwitch);
        linearForVisibilityformptyArray = findViewById(R.id.linearForVisibilityformptyArray);
        addTrainNotification = findViewById(R.id.addTrainNotification);
        moreInfo = findViewById(R.id.moreInfo);
        // The string resource holds HTML markup, so it goes through Html.fromHtml instead of being
        // set as plain text.
        moreInfo.setText(Html.fromHtml(getString(R.string.settings_screen_more_info)));

        // on moreInfo click, open the railway updates page in the browser.
        moreInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://www.rail.co.il/pages/occ-updates.aspx"));
                startActivity(browserIntent);
            }
        });

        switchLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLanguageSettingsDialog();
            }
        });

        // Set the notification switch to be checked by the user choice.
        notificationSwitch
                .setChecked(((TrainApp) getApplicationContext()).getNotificationEnable());

        // Open the screen for adding a train to the notifications.
        addTrainNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                startActivity(new Intent(SettingsActivity.this, PlanRouteForNotifications.class));
            }
        });
        // Initial visibility of the notification section follows the saved preference. The
        // listener below keeps it in sync after that.
        if (notificationSwitch.isChecked()) {
            forVisibilityInSwitch.setVisibility(View.VISIBLE);
        } else {
            forVisibilityInSwitch.setVisibility(View.GONE);
        }

        // The listener is attached only after setChecked has applied the saved value. Restoring
        // the state on start therefore sends no analytics event and does not write the preference
        // back.
        notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                // Each toggle logs "set" or "cancel", then saves the new value in TrainApp before
                // updating the view.
                mApp.sendEvent("HebSettingsScreen",
                        (isChecked) ? "set" : "cancel", "allowNotficationToggled");
                ((TrainApp) getApplicationContext()).setIsNotificationEnable(isChecked);
                // Set visibility according to the chosen.
                if (isChecked) {
                    forVisibilityInSwitch.setVisibility(View.VISIBLE);
                } else {
                    forVisibilityInSwitch.setVisibility(View.GONE);
                }
            }
        });
        //set adapter according to the trains saved for notifications.
        setAdapter();
    }

    /**
     * Shows the name of the active language. A language other than these three leaves the text
     * unchanged.
     */
    public void setCurrentLanguage() {
        //check if the current language the application uses is Hebrew.
        if (TrainApp.getLanguage() == Language.HEBREW) {
            currentLanguage.setText(getString(R.string.hebrew));
        }

        //check if the current language the application uses is English.
        if (TrainApp.getLanguage() == Language.ENGLISH) {
            currentLanguage.setText(getString(R.string.english));
        }

        //check if the current language the application uses is Arabic.
        if (TrainApp.getLanguage() == Language.ARABIC) {
            currentLanguage.setText(getString(R.string.arabic));
        }
    }

    private void showLanguageSettingsDialog ()
    {
        LanguageSettingsDialog languageSettingsDialog =
                new LanguageSettingsDialog(true);
        languageSettingsDialog.show(getSupportFragmentManager(), "LanguageSettingsDialog");
    }

    /**
     * on Back Pressed in the activity class, start the HomePageActivity.
     */
    @Override
    public void onBackPressed() {
        // Back always opens HomePageActivity and closes this screen, whichever screen opened it.
        startActivity(new Intent(this, HomePageActivity.class));
        finish();
    }

    /*
  On resume, set the adapter again according to the changes that made in the ArrayListTrain.
   */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Rebuilds the list on every resume, so trains added in PlanRouteForNotifications
            // appear on return. On first start this runs a second time after initViews. Any
            // exception is only printed and the screen stays open.
            setAdapter();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

   /*
   Method that set the adapter according to the trains saved for notifications, and according to
    the design and integration of layouts.
   */
    public void setAdapter() {
        // Visibility is set first, so an empty list hides its container.
        NumberOfTrainsVisibility();
        adapter = new TrainsInNotificationArrayAdapter(((TrainApp) getApplicationContext())
                .getTrainToNotificationArray(),
                getApplicationContext(), SettingsActivity.this);
        notificationTrainRecyclerView.setAdapter(adapter);
        ViewGroup.LayoutParams params = notificationTrainRecyclerView.getLayoutParams();
        // The height is fixed from the item count; see resizeListView.
        resizeListView(((TrainApp) getApplicationContext()).getTrainToNotificationArray());
        notificationTrainRecyclerView.setLayoutParams(params);

        notificationTrainRecyclerView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
    }

    /**
     * this method converts dp unit to equivalent pixels, depending on device density.
     *
     * @param dp A value in dp (density independent pixels) unit. Which we need to convert into pixels
	 * @return A float value to represent px equivalent to dp depending on device density
     */
    public float convertDpToPixel(float dp) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // densityDpi / 160 gives the scale factor. At 480 dpi it is 3.0, so 65dp becomes 195 px.
        // With 160f the division stays in floating point; integer division would turn 240 dpi into
        // 1 instead of 1.5.
        return dp * (metrics.densityDpi / 160f);
    }

   //Method that set visibility according to the number of trains to display.
    public void NumberOfTrainsVisibility() {
        if (((TrainApp) getApplicationContext()).getTrainToNotificationArray()
                .size() == 0){
            // An empty list hides the whole container rather than showing an empty list.
            linearForVisibilityformptyArray.setVisibility(View.GONE);
        } else {
            linearForVisibilityformptyArray.setVisibility(View.VISIBLE);
        }

    }

    /*
    set resize according to the amount of trains that used wants to receive notification about.
     */
    public void resizeListView(ArrayList listView) {
        ViewGroup.LayoutParams params = notificationTrainRecyclerView.getLayoutParams();
        // Sizes the list to show every row at once, at a fixed 65dp per row, so rows taller than
        // that are clipped. The row height is truncated to whole pixels before multiplying. For
        // example, 3 trains at 320 dpi give 3 × 130 = 390 px, and an empty list gives height 0.
        params.height = listView.size() * (int) (convertDpToPixel(65));
        notificationTrainRecyclerView.setLayoutParams(params);
    }


    @Override
    protected int getLayoutToInflate() {
        return R.layout.activity_settings;
    }

    @Override
    protected int getPageTitle() {
        return R.string.settings;
    }

    public enum language {
        HEBREW,
        ENGLISH,
        ARABIC,
    }

}
