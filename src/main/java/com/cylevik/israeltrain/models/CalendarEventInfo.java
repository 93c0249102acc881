/*
 * Holds a calendar event's title and its start and end times in milliseconds, all fixed at
 * construction, to be read once the user picks a reminder time.
 */
package com.cylevik.israeltrain.models;

/**
 * The calendar event waiting for the user's choice of reminder time.
 */
public class CalendarEventInfo {

    private final String title;
    private final long startMillis;
    private final long endMillis;

    public CalendarEventInfo(String title, long startMillis, long endMillis) {
        this.title = title;
        this.startMillis = startMillis;
        this.endMillis = endMillis;
    }

    public String getTitle() {
        return title;
    }

    public long getStartMillis() {
        return startMillis;
    }

    public long getEndMillis() {
        return endMillis;
    }
}
