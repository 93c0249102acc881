/*
 * Base screen for the app's activities: it applies the saved display language, optionally wraps a
 * subclass layout in a navigation drawer, and keeps a Google Play services location client
 * connected between onStart and onStop. onCreate builds the client, onStart connects it unless an
 * error resolution is pending, and onConnected either fetches a location into mLastLocation or
 * asks for location permission, whose answer comes back through onRequestPermissionsResult. The
 * drawer's click listener turns row positions into calls to the goTo navigation methods, which
 * depend on the current language. It also offers dialogs that set, cancel or replace the station
 * alarm through TrainManager and AlarmHelper. A calendar reminder is a two-step flow: addReminder
 * stores the event, then AddEventFragment calls back onTimeOptionSelected, and a permission grant
 * in between is deferred to onResume through mRunOnResume.
 */
package com.cylevik.israeltrain.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fennolio.fundapter.BindDictionary;
import com.fennolio.fundapter.FunDapter;
import com.fennolio.fundapter.extractors.StringExtractor;
import com.fennolio.fundapter.interfaces.StaticImageLoader;
import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;
import com.cylevik.israeltrain.R;
import com.cylevik.israeltrain.app.TrainApp;
import com.cylevik.israeltrain.config.Configuration;
import com.cylevik.israeltrain.dialogs.AddEventFragment;
import com.cylevik.israeltrain.dialogs.AlertDialogFragment;
import com.cylevik.israeltrain.managers.TrainManager;
import com.cylevik.israeltrain.models.CalendarEventInfo;
import com.cylevik.israeltrain.models.MessageModal;
import com.cylevik.israeltrain.models.NavItem;
import com.cylevik.israeltrain.models.Station;
import com.cylevik.israeltrain.models.Train;
import com.cylevik.israeltrain.utils.AlarmHelper;
import com.cylevik.israeltrain.utils.CalendarProviderHelper;
import com.cylevik.israeltrain.utils.Language;
import com.cylevik.israeltrain.utils.Logger;
import com.cylevik.israeltrain.utils.PermissionHelper;
import com.cylevik.israeltrain.utils.PreferencesManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import com.cylevik.israeltrain.utils.Constants;

/**
 * Subclasses tailor the screen by overriding getLayoutToInflate, which must return non-zero to get
 * the drawer, and getPageTitle. The class itself is the listener for the location client, for
 * permission results and for the reminder time picker.
 */
public abstract class TrainBaseActivity extends AppCompatActivity
		implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
		ActivityCompat.OnRequestPermissionsResultCallback,
		AddEventFragment.SelectionListener {

	
	/**
	 * Request codes are matched in onRequestPermissionsResult. The phone-state, accounts and
	 * storage codes share one branch that only shows a granted or not-granted snackbar, while
	 * location and calendar each have their own follow-up.
	 */
	public static final int REQUEST_LOCATION_CODE = 100;
	public static final int REQUEST_READ_PHONE_STATE_CODE = 200;
	public static final int REQUEST_GET_ACCOUNTS_CODE = 300;
	public static final int REQUEST_STORAGE_CODE = 400;
	public static final int REQUEST_CALENDAR_CODE = 500;

	/**
	 * Used for startResolutionForResult after a connection failure and for the Play services error
	 * dialog. onActivityResult matches it to clear mResolvingError and reconnect.
	 */
	private static int REQUEST_RESOLVE_ERROR = 55;
	/**
	 * Used when registering for location updates fails with a resolution. onActivityResult only
	 * logs this code.
	 */
	protected static final int REQUEST_LOCATION_RESOLVE_ERROR = 11;
	private static final String DIALOG_ERROR = "dialog_error";
	/**
	 * Bundle key under which onSaveInstanceState stores mResolvingError and onCreate reads it
	 * back. This way a resolution in progress survives recreation and onStart does not reconnect
	 * in the middle of it.
	 */
	private static final String STATE_RESOLVING_ERROR = "resolving_error";
	/**
	 * True while a resolution activity or the error dialog is up. It blocks connect() in onStart
	 * and a second resolution in onConnectionFailed, and is cleared by onActivityResult or
	 * onDialogDismissed.
	 */
	private boolean mResolvingError;

	/**
	 * Limit on how many times isReachedRationaleRepresentationLimit lets PlanRoute or
	 * HomeStationActivity ask for location permission from onConnected. The per-screen counters
	 * live in PreferencesManager, so they persist across launches.
	 */
	private static final int RATIONALE_REPRESENTATION_MAX_TIMES = 3;

	/**
	 * Only fine location is requested, and it is the same permission that PermissionHelper and
	 * getLocationByProvider check.
	 */
	public static final String[] PERMISSIONS_LOCATION = {
			Manifest.permission.ACCESS_FINE_LOCATION, };

	protected AppEventsLogger mLogger;
	/**
	 * Static, so it lives for the process rather than for one activity. reportAppStart therefore
	 * logs the start event once even though every subclass's onCreate calls it.
	 */
	private static boolean sAppStartReported = false;

	public AppEventsLogger getFacebookEventLogger() {
		return mLogger;
	}


	/**
	 * Work that onRequestPermissionsResult sets aside so the dialog fragment is shown from
	 * onResume rather than from inside the permission callback. onResume runs it once and then
	 * clears it.
	 */
	private Runnable mRunOnResume;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);

		// A null Hebrew code falls back to English, and the result is only the default used when
		// "pref_language" was never saved.
		String defaultLanguage = Language.HEBREW.getSupportedCode();

		if (defaultLanguage == null)
			defaultLanguage = Language.ENGLISH.getSupportedCode();

		String displayLanguage = sharedPreferences.getString("pref_language",
				defaultLanguage);

		// Needed before any drawer callback or navigation method runs, since trackScreenHit and
		// the goTo methods call mApp.
		this.mApp = (TrainApp)this.getApplicationContext();

		// Applied before the drawer and action bar title are built, so the strings they load from
		// resources come from the chosen locale.
		setDefaultLocale(this, new Locale(displayLanguage));

		mResolvingError = savedInstanceState != null
				&& savedInstanceState.getBoolean(STATE_RESOLVING_ERROR, false);

		// A zero layout id means the subclass sets its own content view. Non-zero makes initDrawer
		// call setContentView with the drawer frame and insert that layout into it.
		if (getLayoutToInflate() != 0) {
			initDrawer();
		}
		// The default title is the app name, and a subclass returning 0 leaves the action bar
		// title untouched.
		if (getPageTitle() != 0) {
			ActionBar actionBar = getSupportActionBar();
			if (actionBar != null) {
				actionBar.setTitle(getPageTitle());
			}
		}
		// Only built here. onStart calls connect() on it without a null check, so it must exist
		// before onStart runs.
		buildGoogleApiClient();

		// Created before reportAppStart because logFacebookEvent uses mLogger directly.
		mLogger = AppEventsLogger.newLogger(getApplicationContext(), Configuration.getFacebookAppId());
		reportAppStart();
	}

	
	/**
	 * Configuration chooses between an indefinite snackbar whose OK action only dismisses it and
	 * an AlertDialog whose two buttons both just dismiss. The snackbar path needs getActivityView,
	 * so the content view must already be set. Exceptions from building or showing the dialog are
	 * logged instead of propagated.
	 */
	protected void showNoInternetMessage() {
		if (Configuration.isInteractionViaSnackBarEnabled())
		{
			Snackbar.make(getActivityView(), R.string.connection_error,
					Snackbar.LENGTH_INDEFINITE)
					.setAction(R.string.ok, new View.OnClickListener() {
						@Override
						public void onClick(View view) {
						}
					}).show();
		}
		else
		{
			try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.connection_error)).setCancelable(true)
					.setNeutralButton(R.string.close, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					})
					.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});
			builder.show();
		} catch (Exception exception) {
			Logger.e(TAG, "showNoInternetMessage() : Exception", exception);
		}
	}
	}

	/**
	 * Depends on mLogger from onCreate, so calls made before onCreate would hit a null logger.
	 */
	protected void logFacebookEvent(String eventName) {
		mLogger.logEvent(eventName);
	}


	/**
	 * Returning 0 (the default) skips the drawer entirely; onCreate checks this value before
	 * calling initDrawer.
	 */
	protected int getLayoutToInflate() {
		return 0;
	}

	protected int getPageTitle() {
		return R.string.app_name;
	}

	protected void initiateViews() {}
	protected void initiateVariables() {}

	protected DrawerLayout mDrawerLayout;
	private ActionBarDrawerToggle mDrawerToggle;
	protected ListView mNavList;
	ActionBar supportActionBar;
	private GoogleApiClient mGoogleApiClient;
	private Location mLastLocation;
	protected TrainApp mApp;
	boolean isAccessibilityEnabled;
	boolean isExploreByTouchEnabled;

	/**
	 * Replaces the content view with the drawer frame, puts the subclass layout in as the first
	 * child, fills the list from initMenuItems and hooks a toggle that announces open and close
	 * state for accessibility.
	 */
	private void initDrawer() {
		setContentView(R.layout.nav_drawer);
		AccessibilityManager am = (AccessibilityManager) getSystemService(ACCESSIBILITY_SERVICE);

		// Read before initMenuItems, because getNavigationDrawerTitleList picks its string array
		// from isExploreByTouchEnabled and DrawerItemClickListener shifts positions by it.
		isAccessibilityEnabled = am.isEnabled();
		isExploreByTouchEnabled = am.isTouchExplorationEnabled();

		List<NavItem> menuItems = initMenuItems();
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mNavList = (ListView) findViewById(R.id.left_drawer);

		// Set the BaseActivity layout as main content

		mDrawerLayout.addView(
				getLayoutInflater().inflate(getLayoutToInflate(), null), 0);

		mNavList.setAdapter(buildNavAdapter(menuItems));

		mNavList.setOnItemClickListener(new DrawerItemClickListener());
		supportActionBar = getSupportActionBar();
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
				R.string.menu_title_open, R.string.menu_title_close) {

			/**
			 * Called when a drawer has settled in a completely closed state.
			 */
			@SuppressLint("RestrictedApi")
			@Override
			public void onDrawerClosed(View drawerView) {
				// Announces the closed state and rebuilds the options menu so it reflects the
				// drawer no longer covering the screen.
				mDrawerToggle.setDrawerIndicatorEnabled(true);
				mDrawerToggle.syncState();

				readAccessibilityText(getString(R.string.drawer_is_close));
				invalidateOptionsMenu();

			}

			/**
			 * Called when a drawer has settled in a completely open state.
			 */
			@SuppressLint("RestrictedApi")
			@Override
			public void onDrawerOpened(View drawerView) {
				mDrawerToggle.setDrawerIndicatorEnabled(true);
				mDrawerToggle.syncState();


				// The 500 ms delay lets the open animation settle before the announcement and the
				// focus move. getChildAt(0) is null when the list has no rows, and setViewFocus's
				// delayed runnable catches the resulting failure.
				Handler handler = new Handler();
				Runnable runnable = new Runnable()
				{
					@Override
					public void run() {
						readAccessibilityText(getString(R.string.drawer_is_open));
						try {
							setViewFocus(mNavList.getChildAt(0));
						}catch (Exception ex){ex.printStackTrace();}

					}
				};

				handler.postDelayed(runnable, 500);
				invalidateOptionsMenu();

				// Counts a side-menu view each time the drawer finishes opening.
				trackScreenHit();
			}

		};

		mDrawerToggle.setDrawerIndicatorEnabled(true);

		// Registering the toggle as the drawer listener is what makes the open and close callbacks
		// above run. The home-as-up button below lets onOptionsItemSelected hand taps on the
		// action bar icon to the toggle.
		mDrawerLayout.addDrawerListener(mDrawerToggle);
		if (supportActionBar != null) {
			supportActionBar.setDisplayHomeAsUpEnabled(true);
			supportActionBar.setHomeButtonEnabled(true);
		}

	}

	/**
	 * Guarded by the static flag, so only the first activity created in the process logs the start
	 * event.
	 */
	private void reportAppStart() {
		// log app event only once
		if (!sAppStartReported) {
			logFacebookEvent("FBPushApp");
			sAppStartReported = true;
		}
	}


	/**
	 * Binds each NavItem's icon and pageName into a nav_item row through FunDapter.
	 */
	private ListAdapter buildNavAdapter(List<NavItem> menuItems) {
		FunDapter<NavItem> navAdapter;
		BindDictionary<NavItem> dictionary = new BindDictionary<NavItem>();

		dictionary.addStaticImageField(R.id.navIcon,
				new StaticImageLoader<NavItem>() {

					@Override
					public void loadImage(NavItem object, ImageView imageView,
										  int position) {
						// The row's content description is built as the button label, a comma,
						// then the text of the row's second child. This relies on nav_item putting
						// a TextView at index 1 of the icon's parent.
						imageView.setImageResource(object.icon);
						((ViewGroup) imageView.getParent())
								.setContentDescription(getString(R.string.button_text) + ", "
										+ ((TextView) ((ViewGroup) imageView.getParent()).getChildAt(1)).getText().toString());
					}
				});
		dictionary.addStringField(R.id.navText,
				new StringExtractor<NavItem>() {

					@Override
					public String getStringValue(NavItem object, int position) {
						return object.pageName;
					}
				});
		navAdapter = new FunDapter<NavItem>(this, menuItems,
				R.layout.nav_item, dictionary);
		return navAdapter;

	}

	/**
	 * Sends the AppsFlyer side-menu event for every language, then a screen name only for English,
	 * Hebrew or Arabic.
	 */
	private void trackScreenHit() {

		AppsFlyerLib.getInstance().trackEvent(TrainApp.getContext(), "View_Side_Menu", null);

		String screenName = "";
		switch (TrainApp.getLanguage()) {
			case ENGLISH:
				screenName = "eng side menu";
				mApp.sendScreen(screenName);
				break;
			case HEBREW:
				screenName = "heb side menu";
				mApp.sendScreen(screenName);
				break;

			case ARABIC: {
				screenName = "arb side menu";
				mApp.sendScreen(screenName);
				break;
			}
		}



	}

	/**
	 * Titles and icons are paired by index. If either list is null, the titles are empty or the
	 * two counts differ, an empty list comes back and the drawer shows no rows.
	 */
	private List<NavItem> initMenuItems() {
		List<String> titleList = getNavigationDrawerTitleList();
		List<Integer> iconList = getNavigationDrawerIconList();
		List<NavItem> items = new ArrayList<NavItem>();
		if (titleList != null && iconList != null && titleList.size() > 0
				&& titleList.size() == iconList.size()) {
			for (int i = 0; i < iconList.size(); i++) {
				items.add(new NavItem(titleList.get(i), iconList.get(i)));
			}
		}
		return items;
	}

	/**
	 * The icon count depends on language. Hebrew gets 2 + 8 + 1 = 11 icons, English 2 + 6 + 1 = 9,
	 * and Arabic 2 + 2 + 1 = 5, so the title array for each locale must have exactly that many
	 * entries or initMenuItems yields nothing.
	 */
	private List<Integer> getNavigationDrawerIconList() {
		List<Integer> icons = new ArrayList<Integer>();


		icons.add(R.drawable.main_icon);
		icons.add(R.drawable.search_icon);
		switch (TrainApp.getLanguage()) {
		case HEBREW:
			icons.add(R.drawable.home_icon);
			icons.add(R.drawable.home_icon);
			icons.add(R.drawable.next_station);
			icons.add(R.drawable.history_icon);
			icons.add(R.drawable.alarm_icon);
			icons.add(R.drawable.ravkav_drawer_icon);
			icons.add(R.drawable.reform_drawer_icon);
			icons.add(R.drawable.close_icon);
			break;

			case ENGLISH:
				icons.add(R.drawable.home_icon);
				icons.add(R.drawable.home_icon);
				icons.add(R.drawable.history_icon);
				icons.add(R.drawable.alarm_icon);
				icons.add(R.drawable.ravkav_drawer_icon);
				icons.add(R.drawable.close_icon);
				break;
			case ARABIC:
				icons.add(R.drawable.ravkav_drawer_icon);
				icons.add(R.drawable.close_icon);
				break;
		}

		icons.add(R.drawable.info);

		return icons;
	}

	/**
	 * Uses the accessibility variant of the titles when touch exploration is on. A missing
	 * resource is logged and gives an empty list, which initMenuItems turns into an empty drawer.
	 */
	private List<String> getNavigationDrawerTitleList() {
		String[] items = null;
		try {
			if (isExploreByTouchEnabled) {
				items = getResources().getStringArray(
						R.array.menuItemsAccessability);
			} else {
				items = getResources().getStringArray(R.array.menuItems);
			}
		} catch (Resources.NotFoundException e) {
			Logger.e(TAG, "Failed to get titles from resources", e);
		}
		return items != null ? Arrays.asList(items) : new ArrayList<String>();
	}

	// The click listener for ListView in the navigation drawer
	private class DrawerItemClickListener implements
			ListView.OnItemClickListener {

		/**
		 * Positions are remapped before dispatch. With touch exploration, rows from 2 up first
		 * gain 1, and then any position above 1 gains 1 more. For example, row 2 becomes case 3
		 * normally and case 4 with touch exploration, while rows 0 and 1 pass through unchanged.
		 */
		@Override
		public void onItemClick(AdapterView parent, View view, int pos, long id) {
			if (isExploreByTouchEnabled && pos >= 2) {
				pos += 1;
			}

			// The drawer is closed before navigating, so it is shut when the user returns to this
			// activity.
			mDrawerLayout.closeDrawer(mNavList);
			if (pos > 1)
				pos = pos + 1;
			switch (pos) {
			case 0:
				goToMain(null);
				break;
			case 1:
				goToPlanRoute(null);
				break;
			case 2:
				goToMap(null);
				break;
			case 3:
				// Hebrew and English open HomeStationActivity here, and Arabic, with its shorter
				// menu, opens the price reform site.
				switch (TrainApp.getLanguage()) {
				case HEBREW:
					startActivity(new Intent(TrainBaseActivity.this,
							HomeStationActivity.class));
					break;
				case ENGLISH:
					startActivity(new Intent(TrainBaseActivity.this,
							HomeStationActivity.class));
					break;

				case ARABIC: {
					goToPriceReformWebSite(null);
					break;
				}
				}

				break;

			case 4:
				switch (TrainApp.getLanguage()) {
				case HEBREW:
					goToHomeStation(null);
					break;
				case ENGLISH:
					goToHomeStation(null);
					break;
				case ARABIC: {
					goToTrainUpdates(null);
					break;
				}
				}
				break;
			case 5:
				switch (TrainApp.getLanguage()) {
				case HEBREW:
					goToNextStation(null);
					break;

				case ENGLISH:
					goToHistory(null);
					break;

				case ARABIC: {
					goToAbout(null);
					break;
				}
				}
				break;
			// Cases 6 to 9 have branches only for Hebrew and English, so for Arabic these
			// positions do nothing; the Arabic menu's last row, row 4, maps to case 5 and About.
			case 6:
				switch (TrainApp.getLanguage()) {
				case HEBREW:
					goToHistory(null);
					break;

				case ENGLISH:
					goToAlarm(null);
					break;

				}
				break;
			case 7:
				switch (TrainApp.getLanguage()) {
				case HEBREW:
					goToAlarm(null);
					break;

				case ENGLISH:
					goToTicketPurchaseWebSite(null);
					break;

				}
				break;

			case 8:
				switch (TrainApp.getLanguage()) {
				case HEBREW:
					goToTicketPurchaseWebSite(null);
					break;

				case ENGLISH:
					goToTrainUpdates(null);

					break;

				}
				break;

			case 9:
				switch (TrainApp.getLanguage()) {
				case HEBREW:
					goToPriceReformWebSite(null);

					break;

				case ENGLISH:
					goToAbout(null);
					break;

				}
				break;

			// The last Hebrew rows: row 9 becomes case 10 (train updates) and row 10 becomes case
			// 11 (About), matching the 11 Hebrew icons.
			case 10:
				goToTrainUpdates(null);
				break;

				case 11:
					goToAbout(null);
					break;
			}
		}

	}

	/**
	 * The tracker's metric field is set after the activity is started, and goToNextStation,
	 * goToAlarm and the two web-site methods set the same field.
	 */
	public void goToHistory(View v) {
		startActivity(new Intent(this, TripHistoryActivity.class));
		mApp.getMTracker().set("Fields.customMetric(4)", "1");
	}

	public void goToNews(View v) {
		startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse("https://www.train-operator.example/en/pages/updates.aspx")));
	}

	public void goToNextStation(View v) {
		startActivity(new Intent(this, NextStationActivity.class));
		mApp.getMTracker().set("Fields.customMetric(4)", "1");
	}

	/**
	 * The closest station is preselected only when a location was obtained and the client is still
	 * connected. PlanRoute is opened in map mode either way.
	 */
	public void goToMap(View v) {
		Intent goToPlanRoute = new Intent(this, PlanRoute.class);
		Station sourceStation = null;
		if (mLastLocation != null && mGoogleApiClient != null
				&& mGoogleApiClient.isConnected()) {
			sourceStation = TrainApp.getTrainManagerInstance()
					.getClosestStation(mLastLocation);
			if (sourceStation != null) {
				goToPlanRoute.putExtra("sourceStation",
						sourceStation.getStationId());
			}
		}
		goToPlanRoute.putExtra("isMapMode", true);
		startActivity(goToPlanRoute);
	}

	/**
	 * An empty saved home station id sends the user to HomeStationActivity to choose one.
	 * Otherwise goToPlanRoute opens the operator's website in a browser.
	 */
	public void goToHomeStation(View v) {
		SharedPreferences myPrefs = getSharedPreferences("myPrefs",
				MODE_PRIVATE);
		String homeStationId = myPrefs.getString("homeStationId", "");

		if (!homeStationId.equals("")) {
			goToPlanRoute(null);
		} else {
			startActivity(new Intent(this, HomeStationActivity.class));

		}

	}

	/**
	 * Reports the home button press for Hebrew and English only; other languages send nothing.
	 */
	private void reportGotoHomeClick() {
		String eventName;
		switch (TrainApp.getLanguage()) {
		case HEBREW:
			eventName = "HebHomeScreen";
			mApp.sendEvent(eventName, "Press", "HebTakeMeHomeButton");
			break;
		case ENGLISH:
			eventName = "EngHomeScreen";
			mApp.sendEvent(eventName, "Press", "EngTakeMeHomeButton");
			break;

		default:
			break;
		}
	}

	/**
	 * From Android M, a missing fine location permission leads to a permission request. Otherwise
	 * the GPS-missing dialog is shown.
	 */
	private void showUnableToProceedToHomeStationMessage() {
		if (!PermissionHelper.hasFineLocationPermission(this)
				&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			requestLocationPermission();
		} else {
			TrainApp.getTrainManagerInstance()
					.showGPSMissingForNearbyStationDialog(this);
		}
	}

	public void goToAbout(View v) {
		startActivity(new Intent(this, About.class));
	}

	/**
	 * Analytics events are sent only when a view is passed, as from a layout click; the drawer
	 * passes null. The intent targets a browsable HTML viewer, and nothing opens when no app
	 * resolves it. The chooser lets the user pick which browser handles it.
	 */
	public void goToPriceReformWebSite(View view) {
		mApp.getMTracker().set("Fields.customMetric(4)", "1");

		AppsFlyerLib.getInstance().trackEvent(TrainApp.getContext(), "Prices_Button", null);
		if (view != null) {
			switch (TrainApp.getLanguage()) {
			case HEBREW:
				mApp.sendEvent("HebHomeScreen", "Press",
						"HebPriceReformsButton");
				break;
			case ENGLISH:
				mApp.sendEvent("HebHomeScreen", "Press",
						"EngPriceReformsButton");
				break;
			case ARABIC:
				mApp.sendEvent("HebHomeScreen", "Press",
						"ArbPriceReformsButton");
				break;

			default:
				break;
			}
		}
		String url =	Configuration.getPricePolicyReformWebSiteUrl();

		Uri webpage = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(webpage, "text/html");
		intent.addCategory(Intent.CATEGORY_BROWSABLE);

		if (intent.resolveActivity(this.getPackageManager()) != null) {
			try {
				startActivity(Intent.createChooser(intent, null));
			} catch (ActivityNotFoundException ex) {
				Logger.e(TAG, "goToPriceReformWebSite() : ActivityNotFoundException", ex);
			}
		}
	}

	/**
	 * Appends a language path segment to the site address: English and Arabic get their own, and
	 * every other language gets the Hebrew one.
	 */
	public void goToPlanRoute(View sender) {
		String url = "https://www.train-operator.example";



		switch (TrainApp.getLanguage()) {
			case ENGLISH:
				url += "/en";
				break;
				case ARABIC:
					url+="/ar";
					break;
			default:
				url += "/he";
				break;
		}

		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		startActivity(i);
	}

	public void planRoute(View v) {
		startActivity(new Intent(this, PlanRoute.class));
	}

	public void goToAlarm(View v) {
		startActivity(new Intent(this, AlarmActivity.class));
		mApp.getMTracker().set("Fields.customMetric(4)", "1");

	}

	public void goToNotifications(View v) {
		startActivity(new Intent(this, SettingsActivity.class));
	}

	public void goToNotificationsMessages(View v){
		startActivity(new Intent(this, NotificationsActivity.class));
	}
	public void goToFacebook(View v){
		logFacebookEvent("TicketPurchaseButton");
		startActivity(new Intent(this,FacebookActivity.class));
	}

	/**
	 * Starts from a default updates address and replaces it for Arabic or English, so Hebrew and
	 * any other language keep the default.
	 */
	public void goToTrainUpdates(View v)
	{
		String urlToGo="https://www.train-operator.example/updates";



		if (TrainApp.getLanguage() == Language.ARABIC)
			urlToGo="https://www.train-operator.example/ar/pages/updates.aspx";


		if (TrainApp.getLanguage() == Language.ENGLISH)
			urlToGo="https://www.train-operator.example/en/pages/updates.aspx";



			Intent myIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(urlToGo));

		startActivity(myIntent);
	}

	/**
	 * The Press event is sent only for view clicks, while the AppsFlyer and Facebook events are
	 * sent on every call. As with the price reform site, nothing opens when no browsable app
	 * resolves the intent.
	 */
	public void goToTicketPurchaseWebSite(View view) {

		mApp.getMTracker().set("Fields.customMetric(4)","1");
		if (view != null) {
			mApp.sendEvent("HebHomeScreen", "Press",
					"HebTicketsPurchaseButton", null, null, "Fields.customMetric(3)", "1");
		}

		AppsFlyerLib.getInstance().trackEvent(TrainApp.getContext(), "Tickets_Purchase_Button", null);
		logFacebookEvent("TicketPurchaseButton");

		String url =	Configuration.getTicketPurchaseUrl();

		Uri webpage = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(webpage, "text/html");
		intent.addCategory(Intent.CATEGORY_BROWSABLE);

		if (intent.resolveActivity(this.getPackageManager()) != null) {
			try {
				startActivity(Intent.createChooser(intent, null));
			} catch (ActivityNotFoundException ex) {
				Logger.e(TAG, "goToTickerPurchaseWebSite() : ActivityNotFoundException", ex);
			}
		}
	}

	public void goToMain(View v) {
		startActivity(new Intent(this, HomePageActivity.class));
	}

	/**
	 * Does nothing when station is null. On confirm it clears the stored alarm station and the
	 * manager's flag and id, stops the alarm for that station, and unchecks the view and clears
	 * the manager's icon only when a view was given. It then notifies the listener with (null, 0).
	 * Cancel just dismisses without calling the listener, unlike the set and replace dialogs.
	 */
	protected void showAlarmCancelDialog(TrainManager trainManager, Station station, final Context context,
			final CheckedTextView imageToUpdate, final DialogInterface.OnClickListener listener,
			final boolean isFromSearchResults) {
		if (station == null) {
			return;
		}
		String stationName = station.getStationNameLocalized();

		if (TextUtils.isEmpty(stationName)) {
			// A null name becomes "" so the formatted message does not show the text "null".
			stationName = "";
		}

		final TrainManager finalTrainManager = trainManager;
		final Station finalStation = station;
		String alertDialogTitle = getString(R.string.alarm_station_cancel_dialog_title);
		String alertDialogMessage = getString(
				R.string.alarm_station_cancel_dialog_message, stationName);
		new AlertDialog.Builder(this)
				.setIcon(R.drawable.placeholder)
				.setTitle(alertDialogTitle)
				.setMessage(alertDialogMessage)

				// Set OK button
				.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								AlarmHelper.removeAlarmStation();
								finalTrainManager.setAlarmIsOn(false);
								finalTrainManager.setAlarmStationId("");

								// Cancel the alarm
								TrainManager.stopAlarm(context,
										finalStation);
								if (imageToUpdate != null) {
									imageToUpdate.setChecked(false);
									finalTrainManager.setAlarmIcon(null);
								}

								if (listener != null) {
									listener.onClick(null, 0);
								}
								reportCancelAlarm(isFromSearchResults);
								dialog.dismiss();
							}
						})
				// Set Cancel button
				.setNegativeButton(R.string.close,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).show();

	}

	/**
	 * Picks event and label names by language and by whether the dialog came from search results
	 * or route details.
	 */
	private void reportCancelAlarm(boolean isFromSearchResults) {
		String eventName = null;
		switch (TrainApp.getLanguage()) {
		case HEBREW:
			eventName = isFromSearchResults ? "HebRoutePlannerTrainsSchedule"
					: "HebRoutePlannerRouteDetails";
			mApp.sendEvent(eventName, "SetAlarm", isFromSearchResults ? "HebCancelAlarmTrainSchedule"
					: "HebCancelAlarmRouteDetails");
			break;
		case ENGLISH:
			eventName = isFromSearchResults ? "EngRoutePlannerTrainsSchedule"
					: "EngRoutePlannerRouteDetails";
			mApp.sendEvent(eventName, "SetAlarm", isFromSearchResults ? "EngCancelAlarmTrainSchedule"
					: "EngCancelAlarmRouteDetails");
			break;

		case ARABIC:
			eventName = isFromSearchResults ? "ArbRoutePlannerTrainsSchedule"
					: "ArbRoutePlannerRouteDetails";
			mApp.sendEvent(eventName, "SetAlarm", isFromSearchResults ? "ArbCancelAlarmTrainSchedule"
					: "ArbCancelAlarmRouteDetails");
			break;

		}
	}

	/**
	 * The GPS check runs first, so a disabled GPS provider shows the GPS dialog and returns even
	 * when the station is null. The listener is notified on both confirm and cancel.
	 */
	protected void showAlarmSetDialog(TrainManager trainManager, final Station destinationStation,
			final Context context,
			final CheckedTextView imageToUpdate, final Train train,
			final DialogInterface.OnClickListener listener, final boolean isFromSearchResults) {
		if (!TrainManager.isGPSProviderEnabled(context)) {
			TrainManager.showGPSAuthDialog(context);
			return;
		}
		if (destinationStation == null) {
			return;
		}

		String stationName = destinationStation.getStationNameLocalized();
		if (TextUtils.isEmpty(stationName)) {
			stationName = "";
		}

		final TrainManager finalTrainManager = trainManager;
		String alertDialogTitle = getString(R.string.alarm_station_set_dialog_title);
		String alertDialogMessage = getString(
				R.string.alarm_station_set_dialog_message, stationName);
		new AlertDialog.Builder(this)
				.setIcon(R.drawable.placeholder)
				.setTitle(alertDialogTitle)
				.setMessage(alertDialogMessage)

				// Set OK button
				.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								
								
								// An empty station id is stored in AlarmHelper as EMPTY_STATION,
								// while the manager still receives the raw id below.
								String stationId = destinationStation != null ?
										TextUtils.isEmpty(destinationStation.getStationId()) ? AlarmHelper.Constants.EMPTY_STATION : destinationStation.getStationId()
										: AlarmHelper.Constants.EMPTY_STATION
										 ;
								
								AlarmHelper
										.setAlarmStation(stationId);
								finalTrainManager.setAlarmIsOn(true);
								finalTrainManager
										.setAlarmStationId(destinationStation.getStationId());
								TrainManager.updateAlarmService(context, destinationStation);
								if (imageToUpdate != null) {
									imageToUpdate.setChecked(true);
								}


								// Stored even when null, so the manager always holds the view from
								// the latest set; showAlarmReplaceDialog later unchecks that view.
								finalTrainManager.setAlarmIcon(imageToUpdate);

								if (listener != null) {
									listener.onClick(null, 0);
								}
								reportSetAlarm(isFromSearchResults);
							}
						})
				.setNegativeButton(R.string.close,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (listener != null) {
									listener.onClick(null, 0);
								}
								dialog.dismiss();
							}
						}).show();

	}

	/**
	 * Besides the language-specific analytics event, it logs a Facebook "SetAlarm" event for every
	 * language.
	 */
	private void reportSetAlarm(boolean isFromSearchResults) {
		String eventName = null;
		switch (TrainApp.getLanguage()) {
		case HEBREW:
			eventName = isFromSearchResults ? "HebRoutePlannerTrainsSchedule"
					: "HebRoutePlannerRouteDetails";
			mApp.sendEvent(eventName, "SetAlarm", isFromSearchResults ? "HebSetAlarmTrainScehdule"
					: "HebSetAlarmRouteDetails");
			break;
		case ENGLISH:
			eventName = isFromSearchResults ? "EngRoutePlannerTrainsSchedule"
					: "EngRoutePlannerRouteDetails";
			mApp.sendEvent(eventName, "SetAlarm", isFromSearchResults ? "EngSetAlarmTrainScehdule"
					: "EngSetAlarmRouteDetails");
			break;

				case ARABIC:
					eventName = isFromSearchResults ? "ArbRoutePlannerTrainsSchedule"
							: "ArbRoutePlannerRouteDetails";
					mApp.sendEvent(eventName, "SetAlarm", isFromSearchResults ? "ArbSetAlarmTrainScehdule"
							: "ArbSetAlarmRouteDetails");
					break;

		}
		logFacebookEvent("SetAlarm");
	}

	/**
	 * On confirm it moves the alarm from the currently stored station to updatedAlarmStation and
	 * moves the checked state from the manager's stored icon to imageToUpdate. As in the set
	 * dialog, the listener runs on both buttons.
	 */
	protected void showAlarmReplaceDialog(TrainManager trainManager, final Station updatedAlarmStation,
			final Context context,
			final CheckedTextView imageToUpdate, final Train train,
			final DialogInterface.OnClickListener listener, final boolean isFromSearchResults) {
		if (!TrainManager.isGPSProviderEnabled(context)) {
			TrainManager.showGPSAuthDialog(context);
			return;
		}
		if (updatedAlarmStation == null) {
			return;
		}

		String stationName = updatedAlarmStation.getStationNameLocalized();

		if (TextUtils.isEmpty(stationName)) {
			stationName = "";
		}
		final TrainManager newTrainManager = trainManager;
		String alertDialogTitle = getString(R.string.alarm_station_replace_dialog_title);
		String alertDialogMessage = getString(
				R.string.alarm_station_replace_dialog_message, stationName);
		new AlertDialog.Builder(this)
				.setIcon(R.drawable.placeholder)
				.setTitle(alertDialogTitle)
				.setMessage(alertDialogMessage)

				// Set OK button
				.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Reloads stations from shared preferences so getStationById can
								// find the old alarm station.
								TrainManager
								.populateTrainManagerWithStationsFromSharedPreferences(context);
								
								// The old station is looked up before replaceAlarmStation
								// overwrites the stored id; afterwards the old id could not be
								// read.
								Station oldStation = null;
								if (AlarmHelper
										.isAlarmStationSet()) {
									oldStation = newTrainManager
											.getStationById(AlarmHelper
													.getAlarmStationId());
								}
								AlarmHelper
										.replaceAlarmStation(updatedAlarmStation
												.getStationId());
								if (!newTrainManager.isAlarmOn())
									newTrainManager.setAlarmIsOn(true);
								newTrainManager
										.setAlarmStationId(updatedAlarmStation
												.getStationId());
								// The service is updated for the new station before the old
								// station's alarm is stopped.
								TrainManager.updateAlarmService(context, updatedAlarmStation);

								if (oldStation != null) {
									TrainManager.stopAlarm(context, oldStation);
								}

								if (imageToUpdate != null) {
									try {
										
										// Wrapped in try because the manager's icon may be null
										// when no view was stored for the previous alarm.
										newTrainManager.getAlarmIcon().setChecked(false);
									} catch (Exception ex) {
										ex.printStackTrace();
									}
								}
								if (imageToUpdate != null) {
									imageToUpdate
											.setChecked(true);
								}
								newTrainManager.setAlarmIcon(imageToUpdate);
																
								if (listener != null) {
									listener.onClick(null, 0);
								}
								reportReplaceAlarm(isFromSearchResults);
							}
						})
				.setNegativeButton(R.string.close,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (listener != null) {
									listener.onClick(null, 0);
								}
								dialog.dismiss();
							}
						}).show();

	}

	private void reportReplaceAlarm(boolean isFromSearchResults) {
		String eventName = null;
		switch (TrainApp.getLanguage()) {
		case HEBREW:
			eventName = isFromSearchResults ? "HebRoutePlannerTrainsSchedule"
					: "HebRoutePlannerRouteDetails";
			mApp.sendEvent(eventName, "SetAlarm", isFromSearchResults ? "HebReplaceAlarmTrainScehdule"
					: "HebReplaceAlarmRouteDetails");
			break;
		case ENGLISH:
			eventName = isFromSearchResults ? "EngRoutePlannerTrainsSchedule"
					: "EngRoutePlannerRouteDetails";
			mApp.sendEvent(eventName, "SetAlarm", isFromSearchResults ? "EngReplaceAlarmTrainScehdule"
					: "EngReplaceAlarmRouteDetails");
			break;

				case ARABIC:
					eventName = isFromSearchResults ? "ArbRoutePlannerTrainsSchedule"
							: "ArbRoutePlannerRouteDetails";
					mApp.sendEvent(eventName, "SetAlarm", isFromSearchResults ? "ArbReplaceAlarmTrainScehdule"
							: "ArbReplaceAlarmRouteDetails");
					break;

		}
	}

	/**
	 * mDrawerToggle exists only when initDrawer ran, hence the null checks here and in the next
	 * two overrides.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		if (mDrawerToggle != null) {
			mDrawerToggle.syncState();
		}
	}

	@Override
	public void onConfigurationChanged(android.content.res.Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Pass any configuration change to the nav drawer toggle
		if (mDrawerToggle != null) {
			mDrawerToggle.onConfigurationChanged(newConfig);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Pass the event to ActionBarDrawerToggle, if it returns
		// true, then it has handled the app icon touch event
		if (mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Sets both the JVM default locale and the resource configuration of the given context. The
	 * new Configuration carries only the locale. A ClassCastException is logged rather than
	 * thrown.
	 */
	public void setDefaultLocale(Context context, Locale locale) {
		Locale.setDefault(locale);
		android.content.res.Configuration config = new android.content.res.Configuration();
		config.setLocale(locale);
		try {
			context.getResources().updateConfiguration(config,
					context.getResources().getDisplayMetrics());
		} catch (ClassCastException e) {
			Logger.w(Constants.LOG_TAG, "TrainBaseActivity#setDefaultLocale():ClassCastException");
		}
	}

	/**
	 * Only the location API is added, and this activity receives both the connection and the
	 * failure callbacks.
	 */
	protected synchronized void buildGoogleApiClient() {
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(LocationServices.API).build();
	}

	
	/**
	 * Set by addReminder and read later in onTimeOptionSelected once the user picks a time option.
	 * It stays set after use, so a later option selection reuses the last event.
	 */
	private CalendarEventInfo mCalendarEventInfo;
	
	
	/**
	 * The title is formatted from source, destination and train number, and both dates are stored
	 * as epoch milliseconds. Without calendar permission the request is made instead, and the
	 * calendar branch of onRequestPermissionsResult later shows the picker or the error from
	 * onResume.
	 */
	protected void addReminder(Date from, Date to, String source,
			String destination, String trainNumber) {
		mCalendarEventInfo = new CalendarEventInfo(
				getString(R.string.calendar_event_title, source, destination,
						trainNumber), from.getTime(), to.getTime());
		if (PermissionHelper.hasCalendarPermissions(this)) {
			new AddEventFragment().show(getSupportFragmentManager(), null);
		} else {
			PermissionHelper.requestCalendarPermissions(this,getActivityView());
		}
	}

	/**
	 * timeOption is passed as a format argument into the success text.
	 */
	protected void showAddReminderSuccess(int timeOption) {
		AlertDialogFragment
				.newInstance(
						getString(R.string.add_reminder_title),
						getString(R.string.add_reminder_success_text,
								timeOption))
				.show(getSupportFragmentManager(), AlertDialogFragment.TAG);
	}

	protected void showAddReminderFailed() {
		AlertDialogFragment.newInstance(
				getString(R.string.error_add_reminder_title),
				getString(R.string.error_add_reminder_text)).show(
				getSupportFragmentManager(), AlertDialogFragment.TAG);
	}

	protected void showCalendarPermissionMissing() {
		AlertDialogFragment
				.newInstance(
						getString(R.string.error_calendar_permission_title),
						getString(R.string.error_calendar_permission_text))
				.show(getSupportFragmentManager(), AlertDialogFragment.TAG);
	}

	/**
	 * Called by AddEventFragment. It first finds the primary calendar id, then inserts the event
	 * into that calendar, then attaches a reminder to the new event. Only the reminder result is
	 * checked, and -1 counts as failure.
	 */
	@Override
	public void onTimeOptionSelected(int timeOption) {

		if (mCalendarEventInfo == null) {
			showAddReminderFailed();
			return;
		}
		if (!PermissionHelper.hasCalendarPermissions(this)) {
			showCalendarPermissionMissing();
		} else {
			long primaryCalendarId = CalendarProviderHelper
					.queryPrimaryCalendarId(this);
			long eventId = CalendarProviderHelper.insertCalendarEvent(this,
					mCalendarEventInfo.getTitle(),
					mCalendarEventInfo.getStartMillis(),
					mCalendarEventInfo.getEndMillis(), primaryCalendarId);

			long reminderUri = CalendarProviderHelper.addReminder(this, eventId,
					timeOption);

			if (reminderUri != -1) {
				showAddReminderSuccess(timeOption);
			} else {
				showAddReminderFailed();
			}
		}
	}
	
	private static final String TAG = "gps logger";

	/**
	 * Works only while no location is held yet. Before Android M the permission is granted at
	 * install time, so the location is fetched at once. From M onward it is fetched if permission
	 * exists, and otherwise requested only on location-based screens still under the prompt limit.
	 */
	@Override
	public void onConnected(Bundle connectionHint) {

		Logger.d(TAG, "onConnected");
		if (mLastLocation == null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (PermissionHelper.hasFineLocationPermission(this)) {
					getLastKnownLocation();
				} else {
					if (isCurrentActivityHasLocationBasedFlow()) {
						if(!isReachedRationaleRepresentationLimit()) {
							requestLocationPermission();
						}
					}
				}
			} else {
				getLastKnownLocation();
			}
		}
	}

	/**
	 * Five activity types count as location-based; on any other screen onConnected never prompts
	 * for permission.
	 */
	private boolean isCurrentActivityHasLocationBasedFlow() {
		if (this instanceof AlarmActivity) {
			return true;
		} else if (this instanceof HomeStationActivity) {
			return true;
		} else if (this instanceof PlanRoute) {
			return true;
		} else if (this instanceof SearchResults) {
			return true;
		} else if (this instanceof SearchResultsCont) {
			return true;
		}
		return false;
	}

	/**
	 * Returns false and increments the persisted counter while it is below 3. For example, counts
	 * 0, 1 and 2 allow a prompt and end at 3, after which it returns true. Every activity other
	 * than PlanRoute and HomeStationActivity gets true.
	 */
	private boolean isReachedRationaleRepresentationLimit() {
		boolean value = true;
		if (this instanceof PlanRoute) {
			if(PreferencesManager.getInstance(this).getLocationRationaleShownInPlanRouteTimes() < RATIONALE_REPRESENTATION_MAX_TIMES) {
				PreferencesManager.getInstance(this).increaseLocationRationaleShownInPlanRouteTime();
				value = false;
			}
		} else {
			if (this instanceof HomeStationActivity) {
				if(PreferencesManager.getInstance(this).getLocationRationaleShownInHomeStationTimes() < RATIONALE_REPRESENTATION_MAX_TIMES) {
					PreferencesManager.getInstance(this).increaseLocationRationaleShownInHomeStationTime();
					value = false;
				}
			}
		}
		return value;
	}

	/**
	 * Returns the first child of the content frame, which is the DrawerLayout when initDrawer ran.
	 * It is the anchor for every snackbar here, so the content view must be set first.
	 */
	public View getActivityView() {
		final ViewGroup viewGroup = (ViewGroup) this.findViewById(android.R.id.content);
		return viewGroup.getChildAt(0);
	}

	/**
	 * Falls back to the generic location rationale for activities not listed.
	 */
	public int getActivitySpecifiedLocationRationale() {
		int rationaleId = R.string.permission_location_rationale;
		if (this instanceof PlanRoute) {
			rationaleId = R.string.permission_location_for_origin_station_rationale;
		} else if (this instanceof HomeStationActivity || this instanceof HomePageActivity) {
			rationaleId = R.string.permission_location_for_home_station_rationale;
		} else if (this instanceof AlarmActivity || this instanceof SearchResults || this instanceof SearchResultsCont) {
			rationaleId =  R.string.permission_location_for_alarm_station_rationale;
		}
		return rationaleId;
	}

	/**
	 * When the system says a rationale should be shown, an indefinite snackbar explains why and
	 * the request is only made when the user taps OK. Otherwise the request is made directly.
	 */
	public void requestLocationPermission() {
		if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest
				.permission.ACCESS_FINE_LOCATION)) {
			Snackbar.make(getActivityView(),
					getActivitySpecifiedLocationRationale(), Snackbar.LENGTH_INDEFINITE)
					.setAction(R.string.ok, new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							ActivityCompat
									.requestPermissions(TrainBaseActivity.this,
											PERMISSIONS_LOCATION,
											REQUEST_LOCATION_CODE);
						}
					}).show();
		} else {
			ActivityCompat.requestPermissions(this, PERMISSIONS_LOCATION,
					REQUEST_LOCATION_CODE);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		
		// Location and calendar results trigger follow-up work. Unknown codes go to the
		// superclass.
		switch (requestCode) {
		case REQUEST_READ_PHONE_STATE_CODE:
		case REQUEST_GET_ACCOUNTS_CODE:
		case REQUEST_STORAGE_CODE:
			if (PermissionHelper.verifyPermissions(grantResults)) {
				Snackbar.make(getActivityView(),
						R.string.permission_granted, Snackbar.LENGTH_SHORT)
						.show();
			} else {
				Snackbar.make(getActivityView(),
						R.string.permission_not_granted, Snackbar.LENGTH_SHORT)
						.show();
			}
			break;
		case REQUEST_LOCATION_CODE:
			if (PermissionHelper.verifyPermissions(grantResults)) {
				Snackbar.make(getActivityView(),
						R.string.permission_location_granted, Snackbar.LENGTH_SHORT)
						.show();
				// The prompt came from onConnected, which skipped the fetch; it runs now.
				if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
					getLastKnownLocation();
				}
			} else {
				Snackbar.make(getActivityView(),
						R.string.permission_location_not_granted, Snackbar.LENGTH_SHORT)
						.show();
			}
			break;

		case REQUEST_CALENDAR_CODE:
			if (PermissionHelper.verifyPermissions(grantResults)) {
				// The picker is not shown here; onResume runs this once the activity is resumed.
				mRunOnResume = new Runnable() {
					@Override
					public void run() {
						new AddEventFragment()
								.show(getSupportFragmentManager(), null);
					}
				};
			} else {
				mRunOnResume = new Runnable() {
					@Override
					public void run() {
						showCalendarPermissionMissing();
					}
				};
			}
			break;

		default:
			super.onRequestPermissionsResult(requestCode, permissions,
					grantResults);
			break;
		}
	}

	
	/**
	 * Tries three sources in order: the fused provider's last location, then a high-accuracy
	 * update request, then the newest last-known fix from the system GPS or network providers. It
	 * expects a connected client, and its callers check that. The update request is asynchronous,
	 * so right after it mLastLocation is usually still null and the provider fallback fills it.
	 */
	public void getLastKnownLocation() {
		mLastLocation = LocationServices.FusedLocationApi
				.getLastLocation(mGoogleApiClient);
		
		if (mLastLocation == null) {
			getBestLocation();
		}
		
		if (mLastLocation == null) {
			// fall back to the last known location of the device's providers
			mLastLocation = getFromMoreProviders();
		}
	}
	/**
	 * The listener overwrites mLastLocation whenever an update arrives. A failed registration with
	 * a resolution starts it under REQUEST_LOCATION_RESOLVE_ERROR, and a failure without one is
	 * only logged.
	 */
	private void getBestLocation() {
		LocationRequest mLocationRequest = LocationRequest.create();
		mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		PendingResult<Status> result = LocationServices.FusedLocationApi
				.requestLocationUpdates(mGoogleApiClient, mLocationRequest,
						new LocationListener() {
							@Override
							public void onLocationChanged(Location location) {
								mLastLocation = location;
							}
						});

		result.setResultCallback(new ResultCallback<Status>() {
			@Override
			public void onResult(Status status) {

				if (!status.isSuccess()) {
					if (status.hasResolution()) {
						try {
							status.startResolutionForResult(
									TrainBaseActivity.this,
									REQUEST_LOCATION_RESOLVE_ERROR);
						} catch (IntentSender.SendIntentException e) {
							e.printStackTrace();
						}
					} else {
						Logger.e(TAG, "Registering failed: "
								+ status.getStatusMessage());
					}
				}
			}
		});
	}

	/**
	 * Returns null only when both providers give nothing. For example, if GPS has a fix
	 * timestamped 1000 ms and network has one at 2000 ms, the network fix is returned, and equal
	 * times also pick network.
	 */
	private Location getFromMoreProviders() {
		Location gpsLocation = getLocationByProvider(LocationManager.GPS_PROVIDER);
		Location networkLocation = getLocationByProvider(LocationManager.NETWORK_PROVIDER);

		if (gpsLocation == null) {
			Logger.d(TAG, "No GPS Location available.");
			return networkLocation;
		}

		if (networkLocation == null) {
			Logger.d(TAG, "No Network Location available");
			return gpsLocation;
		}

		if (gpsLocation.getTime() > networkLocation.getTime()) {
			Logger.d(TAG, "Both are old, returning gps(newer)");
			return gpsLocation;
		} else {
			Logger.d(TAG, "Both are old, returning network(newer)");
			return networkLocation;
		}
	}

	/**
	 * Gives null when the provider is disabled, when fine location is not granted on Android M and
	 * later, or when the provider name is rejected with IllegalArgumentException.
	 */
	private Location getLocationByProvider(String provider) {
		Location location = null;
		LocationManager locationManager = (LocationManager) getApplicationContext()
				.getSystemService(Context.LOCATION_SERVICE);
		try {
			if (locationManager.isProviderEnabled(provider)) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) ==
							PackageManager.PERMISSION_GRANTED) {
						location = locationManager.getLastKnownLocation(provider);
					}
				} else {
					location = locationManager.getLastKnownLocation(provider);
				}
			}
		} catch (IllegalArgumentException e) {
			Logger.d(TAG, "Cannot access Provider " + provider);
		}
		return location;
	}

	/**
	 * Only one resolution runs at a time. A resolvable failure launches the resolution activity,
	 * an unresolvable one shows the Play services error dialog, and either path sets
	 * mResolvingError.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		if (mResolvingError) {
			// Already attempting to resolve an error.
			return;
		} else if (result.hasResolution()) {
			try {
				mResolvingError = true;
				result.startResolutionForResult(this, REQUEST_RESOLVE_ERROR);
			} catch (IntentSender.SendIntentException e) {
				// There was an error with the resolution intent. Try again.
				mGoogleApiClient.connect();
			}
		} else {
			showErrorDialog(result.getErrorCode());
			mResolvingError = true;
		}
	}

	/**
	 * Skipped while the activity is finishing. commitAllowingStateLoss lets the dialog be added
	 * even after the instance state was saved.
	 */
	private void showErrorDialog(int errorCode) {
		if (this.isFinishing()) {
			return;
		}
		ApiErrorDialogFragment dialogFragment = new ApiErrorDialogFragment();
		Bundle args = new Bundle();
		args.putInt(DIALOG_ERROR, errorCode);
		dialogFragment.setArguments(args);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.add(dialogFragment, "errordialog");
		ft.commitAllowingStateLoss();
	}

	/**
	 * Public, static and with an empty constructor so the framework can recreate it. The error
	 * code travels in the arguments under DIALOG_ERROR.
	 */
	public static class ApiErrorDialogFragment extends DialogFragment {
		public ApiErrorDialogFragment() {
		}

		@NonNull
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			int errorCode = getArguments().getInt(DIALOG_ERROR);
			return GoogleApiAvailability.getInstance().getErrorDialog(getActivity(), errorCode, REQUEST_RESOLVE_ERROR);
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			FragmentActivity activity = getActivity();
			if (activity == null)
				return;
			((TrainBaseActivity) activity).onDialogDismissed(null);
		}
	}
	
	/**
	 * Moves accessibility focus to the given view only when one is passed, then ends the
	 * error-resolution state in either case.
	 */
	public void onDialogDismissed(View view) {
		if (view != null) {
			try {
				setViewFocus(view);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		mResolvingError = false;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// A successful resolution reconnects only if the client is neither connecting nor
		// connected. Any other result just clears the flag and leaves the client disconnected
		// until the next onStart.
		if (requestCode == REQUEST_RESOLVE_ERROR) {
			mResolvingError = false;
			if (resultCode == RESULT_OK) {
				// Make sure the app is not already connected or attempting to connect
				if (!mGoogleApiClient.isConnecting() && !mGoogleApiClient.isConnected()) {
					mGoogleApiClient.connect();
				}
			}
		} else if (requestCode == REQUEST_LOCATION_RESOLVE_ERROR) {
			Logger.d(TAG, "ERROR LOCATION RESOLVE ERROR");
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// Skipped while resolving, so the resolution flow is not interrupted by a new connection
		// attempt.
		if (!mResolvingError) {
			mGoogleApiClient.connect();
		}
	}
	
	@Override
	protected void onStop() {
		if (mGoogleApiClient != null) {
			mGoogleApiClient.disconnect();
		}
		super.onStop();
	}
	
	/**
	 * Registers this activity with TrainApp as the current base activity, and onDestroy clears
	 * that reference. Any deferred permission follow-up is run here exactly once.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		 ((TrainApp)getApplicationContext()).setBaseActivity(this);

		ActionBar supportActionBar = getSupportActionBar();
		if (supportActionBar != null) {
			supportActionBar.show();
		}
		if (mRunOnResume != null) {
			mRunOnResume.run();
			mRunOnResume = null;
		}
	}
	
	@Override
	public void onConnectionSuspended(int cause) {
		Logger.d(TAG, "onConnectionSuspended");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		((TrainApp)getApplicationContext()).setBaseActivity(null);
		if (mGoogleApiClient != null) {
			mGoogleApiClient.disconnect();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Paired with the read in onCreate so a pending resolution is remembered across
		// recreation.
		outState.putBoolean(STATE_RESOLVING_ERROR, mResolvingError);
		

	}
	
	@Override
	public void onBackPressed() {
		// An open drawer is closed first, and only a second back press leaves the screen.
		if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(Gravity.LEFT | Gravity.START)) {
			mDrawerLayout.closeDrawer(Gravity.LEFT | Gravity.START);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Sends the text as an announcement event only when accessibility is enabled, so screen
	 * readers speak it without moving focus.
	 */
	public void readAccessibilityText(String text) {
		AccessibilityManager am = (AccessibilityManager) getSystemService(ACCESSIBILITY_SERVICE);

		if (am.isEnabled()) {
			AccessibilityEvent e = AccessibilityEvent.obtain();

			e.setEventType(AccessibilityEvent.TYPE_ANNOUNCEMENT);
			e.getText().add(text);
			am.sendAccessibilityEvent(e);
		}
	}

	/**
	 * Sends a focus event to the view after 500 ms. Any exception, including one from a null view,
	 * is caught and printed inside the delayed runnable.
	 */
	public void setViewFocus(final View view) {

		Handler handler = new Handler();
		Runnable runnable = new Runnable()
		{
			@Override
			public void run() {
				try {
					view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
				}
				catch (Exception ex) {
					ex.printStackTrace();
				}

			}
		};

		handler.postDelayed(runnable, 500);


	}

	public void MakeImportant (View view)
	{
		ViewCompat.setImportantForAccessibility(view, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_YES);
	}
		
		
	
	public void MakeNotImportant (View view){
		ViewCompat.setImportantForAccessibility(view, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO);

	}



	/**
	 * Runs on the UI thread, so callers on other threads can use it. The JSON is parsed with Gson
	 * into a MessageModal for the title and message. Parsing or display errors are printed and no
	 * dialog appears, and the close button only dismisses.
	 */
	public void openNotificationPopUp(final String JsonForMessage){
		runOnUiThread(new Runnable(){
			@Override
			public void run()
			{
				try{

					MessageModal messageObj=new Gson().fromJson(JsonForMessage, MessageModal.class);

					AlertDialog.Builder builder = new AlertDialog.Builder(TrainBaseActivity.this);
					builder.setTitle(messageObj.getTitle());
					builder.setMessage(messageObj.getMessage()).setCancelable(true)
							.setPositiveButton(TrainBaseActivity.this.getString(R.string.close), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
								}
							});
					builder.show();
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
		});
	}
}
