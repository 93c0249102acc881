/*
 * Answers calendar provider calls in tests. Every query returns one calendar with _id 1, whatever
 * the uri or selection. Inserts are recorded in the events or reminders list for tests to read
 * back.
 */
package com.cylevik.israeltrain;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/** The device's calendar, as far as the app uses it: one visible calendar; events and reminders are kept. */
public class CalendarHost extends ContentProvider {

    public final List<ContentValues> events = new ArrayList<>();
    public final List<ContentValues> reminders = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        MatrixCursor calendars = new MatrixCursor(new String[]{"_id"});
        calendars.addRow(new Object[]{1L});
        return calendars;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // A uri whose path contains reminders goes to reminders; every other insert is filed as an
        // event.
        List<ContentValues> rows = uri.getPath().contains("reminders") ? reminders : events;
        rows.add(values);
        // The returned id is the row's count in its own list, so the first event and the first
        // reminder both get id 1.
        return ContentUris.withAppendedId(uri, rows.size());
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // Deletes and updates change nothing and report zero rows affected.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
