/*
 * Lists notification messages through a NotificationMessagesArrayAdapter and shows an empty-state
 * layout when the list has no items. The layout also links to SettingsActivity. While the activity
 * is resumed it registers itself with TrainApp, and clears that registration on pause or destroy,
 * so TrainApp can call notifyThis to refresh the list.
 */
package com.cylevik.israeltrain.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylevik.israeltrain.R;
import com.cylevik.israeltrain.adapters.NotificationMessagesArrayAdapter;
import com.cylevik.israeltrain.app.TrainApp;

public class NotificationsActivity extends TrainBaseActivity {

    NotificationMessagesArrayAdapter adapter;
    TextView moveToSettings;
    RelativeLayout RL_ofEmptyScreen;
    ListView notificationMessagesLV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {
        notificationMessagesLV = (ListView) findViewById(R.id.notificationMessagesLV);

        moveToSettings = (TextView) findViewById(R.id.moveToSettings);
        moveToSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(NotificationsActivity.this, SettingsActivity.class));
            }
        });

        RL_ofEmptyScreen = (RelativeLayout) findViewById(R.id.RL_ofEmptyScreen);

        // setAdapter runs here and again in onResume, so on first start the adapter is built
        // twice.
        setAdapter();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // A new adapter is built on every resume, so the list reloads each time. Any exception
            // is printed, and registration with TrainApp still goes ahead.
            setAdapter();
        } catch (Exception e) {
            e.printStackTrace();
        }
        ((TrainApp) getApplicationContext()).setNotificationsActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ((TrainApp) getApplicationContext()).setNotificationsActivity(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((TrainApp) getApplicationContext()).setNotificationsActivity(null);
    }

    public void setAdapter() {
        // Builds a new adapter on every call rather than reusing the old one. A tapped item is
        // passed as its ObjToString form to openNotificationPopUp.
        adapter = new NotificationMessagesArrayAdapter(this);
        notificationMessagesLV.setAdapter(adapter);
        notificationMessagesLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                openNotificationPopUp(adapter.getItem(i).ObjToString());
            }
        });

        checkIfEmpty();
    }

    public void notifyThis() {
        // Runs on the UI thread so the method can be called from other threads. It only refreshes
        // the list and does not call checkIfEmpty, so the empty-state layout keeps the visibility
        // it last had.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    public void checkIfEmpty() {
        if (adapter.getCount() == 0) {
            RL_ofEmptyScreen.setVisibility(View.VISIBLE);
        } else {
            RL_ofEmptyScreen.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getLayoutToInflate() {
        return R.layout.notification_message_activity;
    }

    @Override
    protected int getPageTitle() {
        return R.string.notification_messages;
    }
}
