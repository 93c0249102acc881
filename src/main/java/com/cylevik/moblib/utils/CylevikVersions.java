/*
 * Asks a remote service whether the installed build should be updated, then shows a blocking or a
 * dismissible update dialog depending on the returned action code. sendVersion and sendNewVersion
 * read the package's versionCode and pass it to postVersion or postNewVersion, which build a JSON
 * body and hand it to postData to run a PostJsonTask. The task's callback maps action code 1 to
 * showUpdateRequired and 2 to showUpdateOptional, and ignores 0 or any other code. Every dialog,
 * resource lookup and package query uses the Activity given at construction.
 */
package com.cylevik.moblib.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.cylevik.moblib.R;
import com.cylevik.moblib.json.JsonTaskCallback;
import com.cylevik.moblib.json.PostJsonTask;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class CylevikVersions {

	/**
	 * Appended to the postVersion URL path only; postNewVersion's endpoint does not use it.
	 */
	private final String CYLEVIK_VERSION;
	/**
	 * Supplies package info, strings and dialog windows, and is finished when the user taps the
	 * update button.
	 */
	private final Activity context;

	/**
	 *
	 * @param context
	 * @param version API version appended to the version check URL
	 */
	public CylevikVersions(Activity context, String version) {
		this.context = context;
		this.CYLEVIK_VERSION = version;
	}

	/**
	 * Shows a non-cancelable dialog with a single update button. A null or empty message or link
	 * falls back to a default text and a market URI for this package. Tapping the button opens the
	 * link with ACTION_VIEW and finishes the activity, so the user cannot return to it without
	 * updating.
	 */
	protected void showUpdateRequired(String message, final String appLink) {
		String messageTemp = message;

		if (messageTemp == null || messageTemp.equals("")) {
			messageTemp = "Please update last version via Google Play";
		}

		String appLinkTemp = appLink;
		if (appLinkTemp == null || appLinkTemp.equals("")) {
			appLinkTemp = "market://details?id=" + context.getPackageName();
		}
		// A final copy is needed so the anonymous click listener can capture the resolved link.
		final String link = appLinkTemp;

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(messageTemp)
				.setCancelable(false)
				.setPositiveButton(context.getString(R.string.update),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
								context.startActivity(browserIntent);
								context.finish();
							}
						});

		// The dialog is only shown while the activity is not finishing.
		if (!context.isFinishing()) {
			builder.show();
		}
	}

	/**
	 * Same fallbacks as showUpdateRequired, but the dialog is cancelable and adds a cancel button
	 * that only dismisses it, leaving the activity running.
	 */
	protected void showUpdateOptional(String message, final String appLink) {

		String messageTemp = message;

		if (messageTemp == null || messageTemp.equals("")) {
			messageTemp = "Please update last version via Google Play";
		}

		String appLinkTemp = appLink;
		if (appLinkTemp == null || appLinkTemp.equals("")) {
			appLinkTemp = "market://details?id=" + context.getPackageName();
		}
		final String link = appLinkTemp;

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(messageTemp).setCancelable(true)
				.setPositiveButton(context.getString(R.string.update), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
						context.startActivity(browserIntent);
						context.finish();
					}
				})
				.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});

		if (!context.isFinishing()) {
			builder.show();
		}
	}


	/**
	 * Posts the device UUID, the versionCode as a string and the OS release name. The callback
	 * acts only on a VersionResponse whose meta message equals "ok" in any letter case. A
	 * NameNotFoundException is only printed, and no request is sent.
	 */
	public void sendVersion() {
		try {
			DeviceUuidFactory DUUID = new DeviceUuidFactory(context);
			UUID deviceId = DUUID.getDeviceUuid();
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			String versionName = String.valueOf(pInfo.versionCode);
			String osVersion = Build.VERSION.RELEASE;
			postVersion(versionName,deviceId.toString(), osVersion,new JsonTaskCallback() {
				@Override
				public void jsonTaskCallback(Object response) {
					if(response instanceof VersionResponse)
					{
						VersionResponse versionResponse = (VersionResponse) response;
						if(versionResponse.getMeta().getMessage().equalsIgnoreCase("ok"))
						{
							// Only the first entry of the response list is read.
							VersionData data = (VersionData) versionResponse.getResponse().get(0);
							int actionCode = data.getActioncode();
							switch (actionCode)
							{
								case 0:
									break;
								case 1:
									showUpdateRequired(data.getMessage(), data.getLink());
									break;
								case 2:
									showUpdateOptional(data.getMessage(), data.getLink());
									break;
								default:
									break;
							}


						}
					}

				}
			});

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Posts the numeric versionCode, the caller's application id and SDK_INT. Any exception thrown
	 * while reading the response or showing a dialog is caught and printed, so it does not escape
	 * the callback.
	 */
	public void sendNewVersion(String applicationId) {
		try {

			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			int versionCode = pInfo.versionCode;


			postNewVersion(versionCode,applicationId.toString(), Build.VERSION.SDK_INT,new JsonTaskCallback() {
				@Override
				public void jsonTaskCallback(Object response) {

					try {
						if(response instanceof NewVersionResponse)
						{
							NewVersionResponse versionResponse = (NewVersionResponse) response;

							try {
								int actionCode = versionResponse.getAppAction();
								switch (actionCode)
								{
									case 0:
										break;
									case 1:
										showUpdateRequired(versionResponse.getMessage(), versionResponse.getLink());
										break;
									case 2:
										showUpdateOptional(versionResponse.getMessage(), versionResponse.getLink());
										break;
									default:
										break;
								}
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}

						}
					}catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			});

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a default Gson, starts a PostJsonTask with debug mode on and returns it. Both callers
	 * pass null for the basic auth key.
	 */
	private PostJsonTask postData(String url, Class<?> responseClass, final JsonTaskCallback jsonTaskCallback, JSONObject jsonObject, String basicAuthKey) {
		Gson gson = new GsonBuilder().create();

		PostJsonTask task = new PostJsonTask(url, responseClass, jsonTaskCallback, gson, jsonObject, basicAuthKey);
		task.setDebugMode(true);
		task.execute();
		return task;
	}

	/**
	 * Sends the fields uniqueidentifier, version, ostype (always "Android") and osversion. A
	 * JSONException is swallowed.
	 */
	public void postVersion(String version, String uniqueIdentifire, String osversion, JsonTaskCallback jsonTaskCallback) {
		JSONObject json = null;
		try {
			json = new JSONObject();
			json.put("uniqueidentifier", uniqueIdentifire);
			json.put("version", version);
			json.put("ostype", "Android");
			json.put("osversion", osversion);

		} catch (JSONException e) {
		}

		if (json != null) {
			// For API version "2" the path ends in /version/2.
			String url = "https://api.vendor.example/PushNotification/v01/version/" + CYLEVIK_VERSION;

			postData(url, VersionResponse.class, jsonTaskCallback, json, null);
		}
	}

	/**
	 * Sends the fields AppId, AppVersion, OperatingSystem and OperatingSystemVersion to a fixed
	 * URL that does not depend on CYLEVIK_VERSION.
	 */
	public void postNewVersion(int version, String applicationId, int operatingSystemVersion, JsonTaskCallback jsonTaskCallback) {
		JSONObject json = null;
		try {
			json = new JSONObject();
			json.put("AppId", applicationId);
			json.put("AppVersion", version);
			// A constant platform code, sent unchanged with every request.
			json.put("OperatingSystem", 3);
			json.put("OperatingSystemVersion", operatingSystemVersion);

		} catch (JSONException e) {
		}

		if (json != null) {
			String url = "https://api2.vendor.example/api/versioncontrol/check";

			postData(url, NewVersionResponse.class, jsonTaskCallback, json, null);
		}
	}
}
