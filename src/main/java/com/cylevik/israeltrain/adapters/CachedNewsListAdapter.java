/*
 * Shows cached update entries in a list, one row per item, using each item's Hebrew content. Rows
 * are recycled through a ViewHolder stored as the view's tag.
 */
package com.cylevik.israeltrain.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cylevik.israeltrain.R;
import com.cylevik.israeltrain.models.UpdateInfo;

import java.util.List;

public class CachedNewsListAdapter extends ArrayAdapter<UpdateInfo> {
    private List<UpdateInfo> newsList;
    private Activity activity;

    public CachedNewsListAdapter(Activity activity, int resource, List<UpdateInfo> objects) {
        super(activity, resource, objects);
        // This is the same list given to the superclass, so getView reads the items the adapter
        // counts.
        newsList = objects;
        this.activity = activity;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        CachedNewsListAdapter.ViewHolder holder;
        // A new row is inflated and its text view is looked up only when no recycled view is
        // available.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.train_news_row, parent, false);
            holder = new CachedNewsListAdapter.ViewHolder();
            holder.newsDetails = (TextView) convertView.findViewById(R.id.newsDetails);

            convertView.setTag(holder);

        } else {
            holder = (CachedNewsListAdapter.ViewHolder) convertView.getTag();
        }

        UpdateInfo news = newsList.get(position);
        if (news != null) {
            // Visibility is set on both branches because a recycled row may have been hidden for
            // an earlier item. INVISIBLE keeps the row's height when the content is empty.
            if (!TextUtils.isEmpty(news.getUpdateContentHeb())) {
                holder.newsDetails.setVisibility(View.VISIBLE);
                holder.newsDetails.setText(news.getUpdateContentHeb());
            } else {
                holder.newsDetails.setVisibility(View.INVISIBLE);
            }
        }

        return convertView;
    }

    public static class ViewHolder {
        TextView newsDetails;
    }
}
