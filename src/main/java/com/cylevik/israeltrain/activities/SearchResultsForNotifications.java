/*
 * Finds the trains from one station to another on the chosen weekday, from an hour before the
 * chosen time and across three hours, lists them, and signs the device up for the train the user
 * taps. onCreate builds the schedules query, then downloads and parses it off the main thread with
 * parseTrips. showTrips binds the result and keeps it in schedules, so a tap maps back to its
 * trip. The tap posts the train's group to the contact server through Volley. Only a "Success"
 * answer stores the train in TrainApp and moves to the settings screen; download, parse and
 * request failures show the no-internet message.
 */
package com.cylevik.israeltrain.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.cylevik.israeltrain.R;
import com.cylevik.israeltrain.adapters.trainsForNotificationa.SearchResultLineAdapter;
import com.cylevik.israeltrain.app.TrainApp;
import com.cylevik.israeltrain.config.Configuration;
import com.cylevik.israeltrain.models.Train;
import com.cylevik.israeltrain.models.TrainForNotificationObj;
import com.cylevik.israeltrain.models.TrainSchedule;
import com.cylevik.israeltrain.utils.HttpHelper;
import com.cylevik.israeltrain.utils.JSONObjectWrapper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The trains of the chosen weekday around the chosen time (extras "date", the day "1" for Sunday
 * to "7", and "time", "H:m"); the one the user picks joins the weekly trains, once the contact
 * server has it.
 */
public class SearchResultsForNotifications extends TrainBaseActivity {

    /**
     * The query starts this many hours before the chosen time; see the hour and minute steps in
     * onCreate.
     */
    private static final int HOURS_BEFORE = 1;
    /**
     * Length of the search window in hours, sent as the "hours" parameter.
     */
    private static final int HOURS_TO_SEARCH = 3;

    private String sourceStationId, destinationStationId, day;
    /**
     * The trips on screen, replaced by showTrips; a list tap indexes into it, so it must stay the
     * list the adapter holds.
     */
    private ArrayList<TrainSchedule> schedules = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sourceStationId = getIntent().getStringExtra("sourceStationId");
        destinationStationId = getIntent().getStringExtra("destinationStationId");
        day = getIntent().getStringExtra("date");
        // The time extra is "H:m", split into hour and minute strings, e.g. "8:30" gives "8" and
        // "30".
        String[] time = getIntent().getStringExtra("time").split(":");

        Calendar from = Calendar.getInstance();
        // Moves forward a day at a time until the weekday matches day; Calendar numbers Sunday 1
        // to Saturday 7, as the extra does. If today is that weekday, today is kept; otherwise the
        // next such day, at most six days ahead.
        while (from.get(Calendar.DAY_OF_WEEK) != Integer.parseInt(day)) {
            from.add(Calendar.DAY_OF_MONTH, 1);
        }
        // Starts HOURS_BEFORE earlier, so "8:30" gives 07:30. An hour below HOURS_BEFORE is
        // clamped to 0 and the next line then sets minute 0, so "0:45" gives 00:00 of the same day
        // rather than the evening before.
        from.set(Calendar.HOUR_OF_DAY, Math.max(0, Integer.parseInt(time[0]) - HOURS_BEFORE));
        from.set(Calendar.MINUTE, Integer.parseInt(time[0]) < HOURS_BEFORE ? 0 : Integer.parseInt(time[1]));
        // The pattern writes a literal %20, the URL-encoded space, between date and time, e.g.
        // "dd/MM/yyyy%2007:30"; the seconds left over from Calendar.getInstance are not formatted.
        final String url = Configuration.getSchedulesUrl() + "?&date="
                + new SimpleDateFormat("dd/MM/yyyy'%20'HH:mm", Locale.ENGLISH).format(from.getTime())
                + "&destination=" + destinationStationId + "&hours=" + HOURS_TO_SEARCH + "&origin=" + sourceStationId;

        // Downloads and parses away from the main thread; onPostExecute runs back on it, where the
        // views may be touched.
        new AsyncTask<Void, Void, ArrayList<TrainSchedule>>() {
            @Override
            protected ArrayList<TrainSchedule> doInBackground(Void... params) {
                try {
                    return parseTrips(HttpHelper.downloadUrl(url));
                } catch (Exception e) {
                    // Any failure, whether network or parsing, becomes null, which onPostExecute
                    // tells apart from a valid but empty list of trips.
                    return null;
                }
            }

            @Override
            protected void onPostExecute(ArrayList<TrainSchedule> trips) {
                if (trips == null) {
                    showNoInternetMessage();
                } else {
                    showTrips(trips);
                }
            }
        }.execute();
    }

    private void showTrips(ArrayList<TrainSchedule> trips) {
        schedules = trips;
        // Station names are looked up in TrainManager by the ids from the intent, for the labels
        // of the rows.
        String origin = TrainApp.getTrainManagerInstance().getStationById(sourceStationId).getStationNameLocalized();
        String destination = TrainApp.getTrainManagerInstance().getStationById(destinationStationId).getStationNameLocalized();
        ListView list = findViewById(R.id.notificationTrainsList);
        list.setAdapter(new SearchResultLineAdapter(schedules, this, origin, destination, day));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes schedules, the same list the adapter was given.
                TrainSchedule trip = schedules.get(position);
                // A trip with changes is stored under the number of its first leg.
                String trainNumber = trip.getTrains().get(0).getTrainNumber();
                // The hour keeps the departure time from its twelfth character on, so a value laid
                // out as "dd/MM/yyyy HH:mm:ss" gives "HH:mm:ss". The group number joins train and
                // day, e.g. train "123" on day "2" gives "123-2".
                addTrainToServer(new TrainForNotificationObj(trainNumber,
                        TrainApp.getTrainManagerInstance().getStationById(sourceStationId).getStationNameLocalized(),
                        TrainApp.getTrainManagerInstance().getStationById(destinationStationId).getStationNameLocalized(),
                        trip.getDepartureTime().substring(11), day, trainNumber + "-" + day));
            }
        });
    }

    /**
     * Asks the contact server to add this device to the train's group; on its "Success" the train
     * joins the weekly trains and the settings screen shows it.
     */
    private void addTrainToServer(final TrainForNotificationObj train) {
        StringRequest request = new StringRequest(Request.Method.POST, Configuration.getContactUpdateUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // optString gives an empty string for a missing key, so any answer other than
                    // "Success" is dropped without a message; an answer that is not JSON only
                    // prints a stack trace.
                    if ("Success".equals(new JSONObject(response).optString("StatusDescription"))) {
                        ((TrainApp) getApplicationContext()).addTrainToNotificationArray(train);
                        // CLEAR_TOP closes the screens above an existing settings screen and
                        // brings it forward; finish also removes this screen, so back does not
                        // return to the results.
                        startActivity(new Intent(SearchResultsForNotifications.this, SettingsActivity.class)
                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every Volley failure, HTTP error statuses included, is shown as the no-internet
                // message.
                showNoInternetMessage();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // Asks for a JSON answer, which onResponse parses.
                headers.put("Accept", "application/json");
                headers.put("Authorization", "Basic  " + "YOUR_BASIC_AUTH_CREDENTIALS");
                return headers;
            }

            @Override
            public byte[] getBody() {
                try {
                    // The device is named to the contact server by its ANDROID_ID and asks to join
                    // the train's group, e.g. "123-2". The body is
                    // {"User":{...},"Data":{"Contacts":[contact]}}.
                    JSONObject contact = new JSONObject()
                            .put("ContactRefId", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID))
                            .put("AddToGroupNumbers", train.getGroupNumber());
                    return new JSONObject()
                            .put("User", new JSONObject().put("Username", " USER ").put("Token", " TOKEN "))
                            .put("Data", new JSONObject().put("Contacts", new JSONArray().put(contact)))
                            .toString().getBytes();
                } catch (JSONException e) {
                    // getBody cannot throw a checked exception, so a JSONException is rethrown
                    // unchecked.
                    throw new IllegalStateException(e);
                }
            }

            @Override
            public String getBodyContentType() {
                // Declares UTF-8, which is Android's default charset and so matches the getBytes
                // call in getBody.
                return "application/json; charset=utf-8";
            }
        };
        // A new request queue is made for each request.
        Volley.newRequestQueue(this).add(request);
    }

    /**
     * The direct trips and the trips with changes of a schedules answer, each with its legs.
     */
    static ArrayList<TrainSchedule> parseTrips(String json) throws JSONException {
        ArrayList<TrainSchedule> trips = new ArrayList<>();
        JSONObjectWrapper luz = new JSONObjectWrapper(json).getJSONObjectWrapper("LUZ");
        // Directs are read before indirects, so every direct trip comes first in the list.
        String[][] kinds = {{"Directs", "Direct"}, {"Indirects", "Indirect"}};
        for (String[] kind : kinds) {
            // asArray takes either an array or a single object, so both shapes run through the
            // same loop.
            JSONArray entries = asArray(luz.getJSONObjectWrapper(kind[0]).get(kind[1]));
            for (int i = 0; i < entries.length(); i++) {
                // A trip's legs under "train" are read the same way, one Train per leg.
                JSONArray legs = asArray(entries.getJSONObject(i).get("train"));
                ArrayList<Train> trains = new ArrayList<>();
                for (int j = 0; j < legs.length(); j++) {
                    Train train = new Train();
                    train.setTrainNumber(legs.getJSONObject(j).getString("Trainno"));
                    train.setDepartureTime(legs.getJSONObject(j).getString("DepartureTime"));
                    train.setArraivalTime(legs.getJSONObject(j).getString("ArrivalTime"));
                    trains.add(train);
                }
                TrainSchedule trip = new TrainSchedule();
                trip.setTrains(trains);
                // The trip runs from the first leg's departure to the last leg's arrival; with one
                // leg, both times come from that leg.
                trip.setDepartureTime(trains.get(0).getDepartureTime());
                trip.setArrivalTime(trains.get(trains.size() - 1).getArraivalTime());
                trips.add(trip);
            }
        }
        return trips;
    }

    /**
     * An array is returned as it is, and a single object is wrapped as a one-element array.
     * Anything else, null included, gives an empty array, which the loops skip.
     */
    private static JSONArray asArray(Object entries) {
        if (entries instanceof JSONArray) {
            return (JSONArray) entries;
        }
        JSONArray array = new JSONArray();
        if (entries instanceof JSONObject) {
            array.put(entries);
        }
        return array;
    }

    @Override
    protected int getLayoutToInflate() {
        return R.layout.search_results_for_notifications;
    }

    @Override
    protected int getPageTitle() {
        return R.string.add_train_to_notifications;
    }
}
