package com.cylevik.israeltrain.activities;

/**
 * The trains of the chosen weekday around the chosen time, to pick one for weekly reminders.
 */
public class SearchResultsForNotifications extends TrainBaseActivity {
}
