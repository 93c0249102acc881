/*
 * Adapts a list of items to rows of one layout. Each row is filled by walking the BindDictionary's
 * text fields and then its image fields, attaching any click listener a field carries. The item
 * list and dictionary are kept as the references given, so later changes to them show up on the
 * next getView.
 */
package com.fennolio.fundapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * A list adapter that fills each row from a BindDictionary. Text is bound before images, so an
 * image loader can read the row's text.
 */
public class FunDapter<T> extends BaseAdapter {

    private final Context context;
    private final List<T> items;
    private final int layoutResource;
    private final BindDictionary<T> dictionary;

    public FunDapter(Context context, List<T> items, int layoutResource, BindDictionary<T> dictionary) {
        this.context = context;
        this.items = items;
        this.layoutResource = layoutResource;
        this.dictionary = dictionary;
    }

    @Override
    public int getCount() {
        // A null item list counts as empty, so the list shows no rows instead of failing.
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows a row's place in the list, not a
        // particular item.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its old views; every field is set again below, so the text and
        // images shown belong to the current item.
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(layoutResource, parent, false);
        final T item = items.get(position);
        for (BindDictionary.StringField<T> field : dictionary.stringFields) {
            TextView textView = row.findViewById(field.viewId);
            textView.setText(field.extractor.getStringValue(item, position));
            bindClick(field, textView, item, position);
        }
        for (BindDictionary.StaticImageField<T> field : dictionary.imageFields) {
            ImageView imageView = row.findViewById(field.viewId);
            field.loader.loadImage(item, imageView, position);
            bindClick(field, imageView, item, position);
        }
        return row;
    }

    private void bindClick(final BindDictionary.Field<T> field, View view, final T item, final int position) {
        if (field.clickListener != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item and position are captured when the row is bound, so the listener
                    // reports whatever the row was bound to when it was set.
                    field.clickListener.onClick(item, position, v);
                }
            });
        }
    }
}
