package com.cylevik.israeltrain.activities;

import android.content.Intent;
import android.os.Bundle;

import com.cylevik.israeltrain.R;

/**
 * The home screen: a button for each of the app's main jobs. Opened from a push notification
 * (extra "OpenPopUp"), it shows that message.
 */
public class HomePageActivity extends TrainBaseActivity {

    public static final String EXTRA_OPEN_POP_UP = "OpenPopUp";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        openPopUpFrom(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        openPopUpFrom(intent);
    }

    private void openPopUpFrom(Intent intent) {
        String message = intent.getStringExtra(EXTRA_OPEN_POP_UP);
        if (message != null) {
            openNotificationPopUp(message);
        }
    }

    @Override
    protected int getLayoutToInflate() {
        return R.layout.home_page;
    }
}
