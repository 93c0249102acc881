/*
 * Shows notification messages kept by the TrainApp application object, each row with its date,
 * hour, title and text, plus a delete control. A delete tap sends an analytics event, removes the
 * message by index through TrainApp and refreshes the list. It then asks the hosting
 * NotificationsActivity to check whether the list is now empty. The context therefore has to be a
 * NotificationsActivity whose application object is a TrainApp.
 */
package com.cylevik.israeltrain.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cylevik.israeltrain.R;
import com.cylevik.israeltrain.activities.NotificationsActivity;
import com.cylevik.israeltrain.app.TrainApp;
import com.cylevik.israeltrain.models.MessageModal;

import java.util.ArrayList;

public class NotificationMessagesArrayAdapter extends ArrayAdapter<MessageModal> {
    private ArrayList<MessageModal> dataSet;
    Context mContext;

    // View lookup cache
    private static class ViewHolder {
        TextView NotificationHeadline;
        TextView NotificationText;
        TextView notificationDate;
        TextView NotificationHour;
        TextView NotificationDelete;
    }

    public NotificationMessagesArrayAdapter(Context context) {
        // The superclass and dataSet both get their items from getMessageFromMessageArray. The row
        // count comes from the superclass's list, while getView reads dataSet.
        super(context, R.layout.notification_message_row, ((TrainApp) context.getApplicationContext()).getMessageFromMessageArray());
        this.dataSet = ((TrainApp) context.getApplicationContext()).getMessageFromMessageArray();
        this.mContext = context;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        MessageModal mes = dataSet.get(position);
        // Check if an existing view is being reused, otherwise inflate the view

        final ViewHolder viewHolder;

        if (convertView == null) {

            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.notification_message_row, parent, false);

            viewHolder.NotificationHeadline = (TextView) convertView.findViewById(R.id.NotificationHeadline);
            viewHolder.NotificationText = (TextView) convertView.findViewById(R.id.NotificationText);
            viewHolder.notificationDate = (TextView) convertView.findViewById(R.id.notificationDate);
            viewHolder.NotificationHour = (TextView) convertView.findViewById(R.id.NotificationHour);
            viewHolder.NotificationDelete = (TextView) convertView.findViewById(R.id.NotificationDelete);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.notificationDate.setText(mes.getDate());
        viewHolder.NotificationHour.setText(mes.getHour());
        viewHolder.NotificationHeadline.setText(mes.getTitle());
        viewHolder.NotificationText.setText(mes.getMessage());
        // The position is written onto the delete view on every bind and read back on click. A
        // recycled row therefore deletes the item it currently shows, not the one it was first
        // built for.
        viewHolder.NotificationDelete.setTag(position);
        viewHolder.NotificationDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TrainApp) mContext.getApplicationContext()).sendEvent("HebSettingsScreen", "RemoveTrain", "savedTrain.groupName");
                try {
                    ((TrainApp) mContext.getApplicationContext()).removeMessageFromMessageArray((Integer) v.getTag());
                    notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                ((NotificationsActivity) getContext()).checkIfEmpty();
            }
        });


        // Return the completed view to render on screen
        return convertView;
    }

    /**
     * Redraws the rows from the current message list without changing any data.
     */
    public void refresah() {
        notifyDataSetChanged();
    }
}
