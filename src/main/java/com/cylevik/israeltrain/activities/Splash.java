/*
 * Plays a fullscreen splash video while station data is fetched, then opens HomePageActivity once
 * both have finished. Two flags coordinate this: isVideoPlaybackFinished is set by the video's
 * completion, error or creation-failure paths, and isShouldEnterApp is set when station data has
 * been stored. Whichever side finishes last calls startApp, and isAppStarted keeps that launch to
 * a single run. loadDataFromWeb issues a Retrofit station request and an articles request. Each
 * success stores the stations in TrainManager and as Gson JSON in default shared preferences. A
 * failed articles result shows a snackbar or dialog whose retry runs loadDataFromWeb again.
 */
package com.cylevik.israeltrain.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cylevik.israeltrain.R;
import com.cylevik.israeltrain.app.TrainApp;
import com.cylevik.israeltrain.config.Configuration;
import com.cylevik.israeltrain.managers.TrainManager;
import com.cylevik.israeltrain.models.MapStationWrapper;
import com.cylevik.israeltrain.models.StationResponseGson;
import com.cylevik.israeltrain.models.StationsResponse;
import com.cylevik.israeltrain.retrofit.Request;
import com.cylevik.moblib.helpers.DialogHelper;
import com.cylevik.moblib.json.JsonTaskCallback;
import com.cylevik.moblib.utils.DisplayUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import com.cylevik.israeltrain.utils.Constants;

public class Splash extends AppCompatActivity {

    private CoordinatorLayout splashLayoutRootElement;
    private ImageView splashImg;
    private MediaPlayer mediaPlayer;
    private SurfaceView surfaceView;

    private TextView tvVersionName;

    /**
     * Stays null until a retry creates it; both data callbacks pass it to hideLoadingDialog so the
     * retry's loader closes when data arrives.
     */
    private ProgressDialog mProgressDialogLoader;

    /**
     * Read by the data callbacks. If it is already true when data is stored, the app starts
     * immediately instead of waiting for the video.
     */
    private boolean isVideoPlaybackFinished;
    /**
     * Set to true only after station data is saved. It is reset to false when the articles request
     * returns something other than a StationsResponse, so a later video completion does not enter
     * the app.
     */
    private boolean isShouldEnterApp;
    /**
     * Both data callbacks and the video paths can reach startApp, so this makes the second and
     * later calls return early.
     */
    private boolean isAppStarted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null)
                actionBar.hide();

        // Passing the same value as flags and mask changes only the fullscreen bit and leaves
        // other window flags as they were.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );

        setContentView(R.layout.splash);

        surfaceView = findViewById(R.id.surface_view_splash);

        loadDataFromWeb();

        splashLayoutRootElement = findViewById(R.id.splashRoot);
        splashImg = findViewById(R.id.splashImg);
        tvVersionName = findViewById(R.id.versionName);

        assignVersionName();

        setVideoAndBeginPlayback();

        checkFBRegistration();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the native player when the activity ends; nulling it lets surfaceCreated tell
        // that no player is live.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void assignVersionName() {
        if (tvVersionName != null) {
            tvVersionName.setText("v 2.19");
        }
    }

    private void setVideoAndBeginPlayback() {
        // Picks the full video when the screen width from DisplayUtils is over 480, for example
        // 720 gives splash_no_audio, and the mini video otherwise, for example 480 gives
        // splash_mini_no_audio.
        Uri videoUri = Uri.parse("android.resource://" + getPackageName() + "/" + (DisplayUtils.getScreenWidth(this) > 480 ? R.raw.splash_no_audio : R.raw.splash_mini_no_audio));

        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // Keeps the surface beneath the window so the layout's other views, such as the
                // version text, can draw over the video.
                surfaceView.setZOrderOnTop(false);
                // Created only once the surface exists, since the player renders into this holder.
                // A surface created again gets a new player, so the old one is released first.
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                }
                // MediaPlayer.create binds the player to this holder and prepares it; it returns
                // null if the video cannot be set up, which the next branch handles.
                mediaPlayer = MediaPlayer.create(getApplicationContext(), videoUri, holder);
                if (mediaPlayer == null) {
                    // No player for the video: the static image shows, as on a playback error.
                    isVideoPlaybackFinished = true;
                    surfaceView.setVisibility(View.GONE);
                    splashImg.setVisibility(View.VISIBLE);
                    if (isShouldEnterApp) {
                        startApp();
                    }
                    return;
                }
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Waits 500 ms after the last frame before marking playback done, so the
                        // final frame stays visible briefly before the transition.
                        surfaceView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isVideoPlaybackFinished = true;
                                if (isShouldEnterApp) {
                                    startApp();
                                }
                            }
                        }, 500);
                    }
                });

                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        // Marks playback done at once, so data arriving during the 3 s wait starts
                        // the app right away through the data callback. Returning true reports the
                        // error as handled, so the completion listener is not also called.
                        isVideoPlaybackFinished = true;
                        surfaceView.setZOrderOnTop(false);
                        surfaceView.setVisibility(View.GONE);
                        splashImg.setVisibility(View.VISIBLE);

                        splashLayoutRootElement.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isShouldEnterApp) {
                                    startApp();
                                }
                            }
                        }, 3000);//3 sec.

                        return true;
                    }
                });

                mediaPlayer.start();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });
    }

    private void loadDataFromWeb() {
        Callback<StationResponseGson> retrofitCallback = new Callback<StationResponseGson>() {
            @Override
            public void onResponse(final Call<StationResponseGson> call, final Response<StationResponseGson> response) {
                DialogHelper.hideLoadingDialog(mProgressDialogLoader);
                StationResponseGson station = response.body();
                // A missing body leaves isShouldEnterApp unchanged, so this path never starts the
                // app.
                if (station == null) {
                    return;
                }

                // Store the stations within TrainManager
                TrainApp.getTrainManagerInstance().setStations(station.getStationsAsHashMap());

                // Serialize stations data into shared preferences
                MapStationWrapper wrapper = new MapStationWrapper();
                // The wrapper is serialized with Gson and written with apply, which commits to
                // disk asynchronously.
                wrapper.setMapInstance(station.getStationsAsHashMap());
                String serializedStationData = new Gson().toJson(wrapper);
                PreferenceManager.getDefaultSharedPreferences(Splash.this)
                        .edit()
                        .putString(Constants.SERIALIZED_STATION_MAP_WITHIN_SHARED_PREFERENCES, serializedStationData)
                        .apply();

                // Sets the data half of the start condition. If the video is still playing, its
                // completion handler makes the start call instead.
                isShouldEnterApp = true;
                if (isVideoPlaybackFinished) {
                    startApp();
                }
            }

            @Override
            public void onFailure(final Call<StationResponseGson> call, final Throwable t) {

            }
        };

        // Both requests are issued together and either success path can store stations and start
        // the app; startApp's guard absorbs the duplicate.
        new Request().getAllStations(retrofitCallback);

        JsonTaskCallback jsonTaskCallback = new JsonTaskCallback() {
            @Override
            public void jsonTaskCallback(Object result) {
                DialogHelper.hideLoadingDialog(mProgressDialogLoader);
                // Any result that is not a StationsResponse, including null, is treated as a
                // connection failure.
                if (result instanceof StationsResponse) {
                    StationsResponse responseObject = (StationsResponse) result;
                    // Store the stations within TrainManager
                    TrainApp.getTrainManagerInstance().setStations(responseObject.getStationsAsHashMap());

                    // Serialize stations data into shared preferences
                    MapStationWrapper wrapper = new MapStationWrapper();
                    wrapper.setMapInstance(responseObject.getStationsAsHashMap());
                    String serializedStationData = new Gson().toJson(wrapper);
                    PreferenceManager.getDefaultSharedPreferences(Splash.this)
                            .edit()
                            .putString(Constants.SERIALIZED_STATION_MAP_WITHIN_SHARED_PREFERENCES, serializedStationData)
                            .apply();

                    //enter the app right away only if the video playback has already finished.
                    isShouldEnterApp = true;
                    if (isVideoPlaybackFinished) {
                        startApp();
                    }
                } else {
                    // Failed to connect, notify user

                    showNoInternetMessage();

                    isShouldEnterApp = false;
                }
            }
        };

        TrainManager.getArticles(jsonTaskCallback);
    }

    private void showNoInternetMessage() {
        if (Configuration.isInteractionViaSnackBarEnabled()) {
            // LENGTH_INDEFINITE keeps the message on screen until the user taps its action.
            Snackbar snackbarNoInternet = Snackbar.make(splashLayoutRootElement, R.string.connection_error, Snackbar.LENGTH_INDEFINITE);

            snackbarNoInternet.setAction(R.string.close, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            snackbarNoInternet.setAction(R.string.try_again, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The retry shows a loading dialog and repeats both requests; the next
                    // successful callback hides the dialog.
                    mProgressDialogLoader = DialogHelper.showLoadingDialog(Splash.this, true, true, getString(R.string.loading));

                    loadDataFromWeb();
                }
            });
            snackbarNoInternet.show();
        } else {
            DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    mProgressDialogLoader = DialogHelper.showLoadingDialog(Splash.this, true, true, getString(R.string.loading));

                    loadDataFromWeb();
                }
            };

            // Used when snackbar interaction is disabled in Configuration; its click listener runs
            // the same retry as the snackbar action.
            DialogHelper.showDisconnectedDialogAndQuit(this, onClickListener);
        }
    }

    private void checkFBRegistration() {
    }

    public void startApp() {
        if (isAppStarted) {
            return;
        }

        isAppStarted = true;
        startActivity(new Intent(this, HomePageActivity.class));
        // Fades between screens; finish removes the splash, so Back from the home page does not
        // return here.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }
}
