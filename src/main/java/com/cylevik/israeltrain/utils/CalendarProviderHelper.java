package com.cylevik.israeltrain.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import java.util.TimeZone;

/**
 * This is a class that helps us write events and reminders to the calendar providers local on the
 * user's phone. It is not associated with Google specifically- it should support all calendars.
 */
public class CalendarProviderHelper 
{
	/**
	 * This method finds the ID of the primary visible calendar of the provider, falling back to any
	 * visible calendar. The returned {@link long} is the ID associated with the calendar, or -1 if none
	 * was found. This will throw a security exception if there is no permission enabled.
	 * 
	 * @param context- The {@link Context} to use for querying the content resolver.
	 * @return The id of the primary calendar.
	 */
	public static long queryPrimaryCalendarId(Context context) throws SecurityException {
		// -1 is the "no calendar found" result.
		long calendarID = -1;
		Cursor calendarsCursor;
		final String idTag = "_id";
		String[] querySearchInfo = {idTag};

		// Only visible calendars flagged as primary. Ordering by id ascending makes the lowest id
		// win.
		calendarsCursor = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI, querySearchInfo,
				"visible = 1" + " AND " + CalendarContract.Calendars.IS_PRIMARY + "=1", null, idTag + " ASC");

		// Didn't find a primary calendar (sometimes there just isn't a proper
		// primary for some reason).
		if (calendarsCursor == null || calendarsCursor.getCount() <= 0) {
			if (calendarsCursor != null) {
				calendarsCursor.close();
			}
			// Try and get a non-primary.
			calendarsCursor = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI, querySearchInfo,
					"visible = 1", null, idTag + " ASC");
		}
		// At this point the cursor comes either from the primary query or from the fallback over
		// all visible calendars.
		if (calendarsCursor != null) {
			// Only the first row, the lowest _id, is read.
			if (calendarsCursor.moveToFirst()) {
				// Take the first one.
				calendarID = calendarsCursor.getLong(calendarsCursor.getColumnIndex(querySearchInfo[0]));
			}
			calendarsCursor.close();
		}

		// -1 when no visible calendar exists.
		return calendarID;
	}
	
	/**
	 * This method inserts an event into the calendar provider, using start time, end time, title, and calendar id.
	 * @param context- The {@link Context} to use for querying the content resolver. 
	 * @param eventTitle- The title of the event, for example "Upcoming train".
	 * @param eventStartTimeMillis- The event start time in millis since the epoch.
	 * @param eventEndTimeMillis- The event end time in millis since the epoch.
	 * @param calendarId- The id of the calendar to use. This can be received using {@link #queryPrimaryCalendarId(Context)}.
	 * @return The id of the event in the calendar, or -1 if it could not be inserted.
	 */
	public static long insertCalendarEvent(Context context, String eventTitle, long eventStartTimeMillis, long eventEndTimeMillis, long calendarId) 
			throws SecurityException {
		// Stays -1 if the insert throws or returns no Uri.
		long eventID = -1;
		ContentValues eventData = new ContentValues();
		eventData.put(CalendarContract.Events.DTSTART, eventStartTimeMillis);
		eventData.put(CalendarContract.Events.DTEND, eventEndTimeMillis);
		eventData.put(CalendarContract.Events.TITLE, eventTitle);
		eventData.put(CalendarContract.Events.CALENDAR_ID, calendarId);
		// The provider needs a time zone for timed events. The device's default zone is used.
		eventData.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());

		Uri eventUri = null;

		try {
			// Any exception here is caught below, so the method returns -1 instead of throwing.
			eventUri = context.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, eventData);
		}
		// Catching all Exceptions-- there could be a runtime based
		// meaningless error, or
		// a security exception, unmentioned in the documented API.
		catch (Exception e) {
			e.printStackTrace();
		}

		// The returned Uri ends in the new row id: a last segment of 42 gives 42.
		if (eventUri != null) {
			// Get the ID that it assigned to the event.
			eventID = Long.parseLong(eventUri.getLastPathSegment());
		}

		return eventID;
	}

	/**
	 * Adds an alert reminder to the given event.
	 * @return The id of the reminder, or -1 if it could not be inserted.
	 */
	public static long addReminder(Context context, long eventId, int timeBeforeTrainInMinutes) 
			throws SecurityException {
		long reminderID = -1;
		ContentValues reminderData = new ContentValues();
		// Minutes before DTSTART at which the alert fires. 10 fires ten minutes before the event
		// starts.
		reminderData.put(CalendarContract.Reminders.MINUTES, timeBeforeTrainInMinutes);
		reminderData.put(CalendarContract.Reminders.EVENT_ID, eventId);
		reminderData.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);

		// Unlike insertCalendarEvent, exceptions from this insert reach the caller.
		Uri reminderUri = context.getContentResolver().insert(CalendarContract.Reminders.CONTENT_URI, reminderData);

		if (reminderUri != null) {
			// Get the ID that it assigned to the reminder.
			reminderID = Long.parseLong(reminderUri.getLastPathSegment());
		}

		// -1 when the provider returned no Uri.
		return reminderID;
	}
}
