/*
 * Lists the trains registered for notifications and lets the user delete them. getView binds a
 * recycled train_allert_row with the train number, a route string and a day-and-hour label. It
 * gives the remove view a listener that opens a confirmation dialog on the SettingsActivity.
 * Confirming sends a POST with the device's ANDROID_ID and the train's group number. Only a JSON
 * reply whose StatusDescription is "Success" removes the train, both from this adapter and from
 * the list held by TrainApp. After that, the activity resizes its list view and updates its count
 * visibility.
 */
package com.cylevik.israeltrain.adapters.trainsForNotificationa;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.cylevik.israeltrain.R;
import com.cylevik.israeltrain.activities.SettingsActivity;
import com.cylevik.israeltrain.app.TrainApp;
import com.cylevik.israeltrain.config.Configuration;
import com.cylevik.israeltrain.models.TrainForNotificationObj;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TrainsInNotificationArrayAdapter extends ArrayAdapter<TrainForNotificationObj> implements View.OnClickListener{

    String[] daysNames = {"ראשון","שני","שלישי","רביעי","חמישי","שישי","שבת",};
    private ArrayList<TrainForNotificationObj> dataSet;
    Context mContext;
    /**
     * Activity that hosts the confirmation dialog and is called to resize and refresh after a
     * successful delete.
     */
    SettingsActivity settingsActivity;
    // View lookup cache
    private static class ViewHolder {
        TextView origin;
        TextView destination;
        TextView remove;
        TextView DayAndHour;

    }

    public TrainsInNotificationArrayAdapter(ArrayList<TrainForNotificationObj> data, Context context, SettingsActivity settingsActivity) {
        super(context, R.layout.train_allert_row, data);
        this.dataSet = data;
        this.mContext=context;
        this.settingsActivity = settingsActivity;

    }

    @Override
    public void onClick(View v) {

        int position=(Integer) v.getTag();
        TrainForNotificationObj notificationTrain =getItem(position);
    }

    private int lastPosition = -1;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        TrainForNotificationObj data = dataSet.get(position);
        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder; // view lookup cache stored in tag

        final View result;

        if (convertView == null) {

            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.train_allert_row, parent, false);
            viewHolder.origin = (TextView) convertView.findViewById(R.id.origin);
            viewHolder.destination = (TextView) convertView.findViewById(R.id.destination);
            viewHolder.remove = (TextView) convertView.findViewById(R.id.remove);
            viewHolder.DayAndHour = (TextView) convertView.findViewById(R.id.DayAndHour);



            result=convertView;

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            result=convertView;
        }

        lastPosition = position;

        // The view named origin shows the train number, and the view named destination shows both
        // stations in one string.
        viewHolder.origin.setText(data.getTrainNum()+"");
        viewHolder.destination.setText("מ"+data.getOrigin()+" אל "+data.getDestination());
        String time = "";
        try {
            // The hour is cut to its first two colon-separated parts, so "08:15:00" becomes
            // "08:15"; an hour with no colon throws, and the catch leaves time empty.
            String[] items = data.getHour().split(":");
            time= items[0] + ":" + items[1];
        }catch (Exception e){e.printStackTrace();}
        // getDay must parse to 1 through 7, because it indexes the seven names after subtracting
        // one. This line is outside any try, so a non-numeric or out-of-range day throws out of
        // getView.
        viewHolder.DayAndHour.setText(daysNames[Integer.parseInt(data.getDay())-1] + ", " + time);

        // The row's train is put on the remove view's tag so the confirm callback can read it back
        // from the clicked view.
        viewHolder.remove.setTag(data);

        // A new listener is set on every bind and replaces the one left from the row's previous
        // item, so the captured position belongs to the item now shown.
        viewHolder.remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                try {

                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(settingsActivity);
                    dialogBuilder.setMessage("האם אתה בטוח שברצונך למחוק שורה זאת?").setTitle("האם אתה בטוח?")
                            .setCancelable(true)
                            .setNeutralButton("מחק", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                    TrainForNotificationObj nTrains = (TrainForNotificationObj) v.getTag();
                                    // The device's ANDROID_ID is sent as the ContactRefId, and the
                                    // train's group number names what to remove it from.
                                    String ContactRefId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
                                    String RemoveFromGroupNumbers = nTrains.getGroupNumber();

                                    DeleteTrainNotificationToServer(ContactRefId,RemoveFromGroupNumbers,nTrains,position);

                                }
                            });

                    AlertDialog alertDialog = dialogBuilder.create();
                    alertDialog.show();

                }catch (Exception e) {
                   }
            }
        });

        // Return the view at the end of the method
        return result;
    }

    /**
     * Builds a Volley POST to the contact update URL and queues it. All list changes happen in the
     * success branch of the response listener, so an error, an unparseable reply or any other
     * status leaves both lists unchanged.
     */
    public void DeleteTrainNotificationToServer(final String ContactRefId, final String RemoveFromGroupNumbers, final TrainForNotificationObj train, final int position) {
        String url = Configuration.getContactUpdateUrl();
        StringRequest sr = new StringRequest(com.android.volley.Request.Method.POST,url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonRootObject = new JSONObject(response);

                    // The status must be present and equal exactly "Success"; a missing key or any
                    // other text skips the removal.
                    if(jsonRootObject.has("StatusDescription") && jsonRootObject.getString("StatusDescription").equals("Success")){
                        // Removing from the adapter is by object and removing from TrainApp is by
                        // the train's index at the reply, so both lists must stay in the same
                        // order. Resize and visibility run after both removals so they see the
                        // new size.
                        int index = getPosition(train);
                        remove(train);
                        ((TrainApp) mContext.getApplicationContext()).removeTrainToNotificationArray(index);
                        settingsActivity.resizeListView(((TrainApp) mContext.getApplicationContext()).getTrainToNotificationArray());
                        notifyDataSetChanged();
                        settingsActivity.NumberOfTrainsVisibility();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener(){

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }){
            // Marks the request and reply as JSON and adds a Basic Authorization header.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("Accept", "application/json");
                params.put("Content-Type", "application/json");
                params.put("Authorization","Basic  " +
                        "YOUR_BASIC_AUTH_CREDENTIALS");

                return params;
            }
            @Override
            public byte[] getBody() {
                // The body is joined by hand, with ContactRefId and RemoveFromGroupNumbers
                // inserted as given; an id "abc" and a group "5" give one Contacts entry with
                // "ContactRefId": "abc" and "RemoveFromGroupNumbers": "5".
                String httpPostBody="{\n" +
                        "\t\"User\": \n" +
                        "\t{\n" +
                        "\t\t\"Username\": \" USER \",\n" +
                        "\t\t\"Token\": \" TOKEN \"\n" +
                        "\t},\n" +
                        "\t\"Data\": \n" +
                        "\t{\n" +
                        "\t\t\"Contacts\": \n" +
                        "\t\t[\n" +
                        "\t\t\t{\n" +
                        "\t\t\t\t\"ContactRefId\": \""+ContactRefId+"\",\n" +
                        "\t\t\t\t\"RemoveFromGroupNumbers\": \""+RemoveFromGroupNumbers+"\"\n" +
                        "\t\t\t}\n" +
                        "\t\t ]\n" +
                        "\t}\n" +
                        "}";
                // getBytes uses the platform default charset, which on Android is UTF-8, the same
                // charset declared in getBodyContentType.
                return httpPostBody.getBytes();
            }
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        // Each delete creates its own request queue from the adapter's context.
        RequestQueue queue = Volley.newRequestQueue(mContext);
        queue.add(sr);
    }


}
