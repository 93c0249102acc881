/*
 * Holds, per row view id, how to fill that view: text fields use a StringExtractor and image
 * fields a StaticImageLoader, and each may carry a click listener. Fields are kept in the order
 * they are added. FunDapter reads the two package-private lists directly when it binds a row.
 */
package com.fennolio.fundapter;

import com.fennolio.fundapter.extractors.StringExtractor;
import com.fennolio.fundapter.interfaces.ItemClickListener;
import com.fennolio.fundapter.interfaces.StaticImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Which view of a row shows what of its item.
 */
public class BindDictionary<T> {

    public static class Field<T> {
        final int viewId;
        ItemClickListener<T> clickListener;

        Field(int viewId) {
            this.viewId = viewId;
        }

        /**
         * Returns the same field, so a caller can chain it onto addStringField or
         * addStaticImageField; a second call replaces the first listener.
         */
        public Field<T> onClick(ItemClickListener<T> listener) {
            clickListener = listener;
            return this;
        }
    }

    static class StringField<T> extends Field<T> {
        final StringExtractor<T> extractor;

        StringField(int viewId, StringExtractor<T> extractor) {
            super(viewId);
            this.extractor = extractor;
        }
    }

    static class StaticImageField<T> extends Field<T> {
        final StaticImageLoader<T> loader;

        StaticImageField(int viewId, StaticImageLoader<T> loader) {
            super(viewId);
            this.loader = loader;
        }
    }

    final List<StringField<T>> stringFields = new ArrayList<>();
    final List<StaticImageField<T>> imageFields = new ArrayList<>();

    /**
     * The same view id may be added twice; both fields are bound, and the later one's text is what
     * stays shown.
     */
    public Field<T> addStringField(int viewId, StringExtractor<T> extractor) {
        StringField<T> field = new StringField<>(viewId, extractor);
        stringFields.add(field);
        return field;
    }

    public Field<T> addStaticImageField(int viewId, StaticImageLoader<T> loader) {
        StaticImageField<T> field = new StaticImageField<>(viewId, loader);
        imageFields.add(field);
        return field;
    }
}
