/*
 * A stored record of a trip search between two stations, kept as an ORMLite table with a generated
 * id. It holds both Hebrew and English station names plus a timestamp and direction and favorite
 * flags. The two localized getters choose the name that matches the app's current language.
 */
package com.cylevik.israeltrain.models;

import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.cylevik.israeltrain.app.TrainApp;

@DatabaseTable
public class TripHistoryNew {

    /**
     * ORMLite fills this in on insert, so a newly built object holds 0 until it is saved.
     */
    @DatabaseField(generatedId = true)
    public int id;
    @DatabaseField
    public String sourceStationId;
    @DatabaseField
    public String sourceStationNameHeb;
    @DatabaseField
    public String destStationId;
    @DatabaseField
    public String destStationNameHeb;
    @DatabaseField
    public long timeStamp;
    @DatabaseField
    public String destStationNameEng;
    @DatabaseField
    public String sourceStationNameEng;
    @DatabaseField
    public boolean isDeparture;
    @DatabaseField
    public boolean isDepartureBack;
    @DatabaseField
    public boolean isFavorite;

    /**
     * Picks the field for TrainApp's current language and returns "" when it is null, empty or the
     * literal text "null" in any letter case, so "NULL" gives "" while "Haifa" is returned
     * unchanged; any language other than English or Hebrew yields null, which callers must handle.
     */
    public String getLocalizedSourceStationName() {
        switch(TrainApp.getLanguage()) {
            case ENGLISH:
                return TextUtils.isEmpty(sourceStationNameEng) ||
                        sourceStationNameEng.toLowerCase().equals("null") ?
                        "" : sourceStationNameEng;
            case HEBREW:
                return TextUtils.isEmpty(sourceStationNameHeb) ||
                        sourceStationNameHeb.toLowerCase().equals("null") ?
                        "" : sourceStationNameHeb;
            default:
                return null;
        }
    }

    /**
     * Applies the same English/Hebrew choice and the same "" for empty or "null" names to the
     * destination fields.
     */
    public String getLocalizedDestinationStationName() {
        switch(TrainApp.getLanguage()) {
            case ENGLISH:
                return TextUtils.isEmpty(destStationNameEng) ||
                        destStationNameEng.toLowerCase().equals("null") ?
                        "" : destStationNameEng;
            case HEBREW:
                return TextUtils.isEmpty(destStationNameHeb) ||
                        destStationNameHeb.toLowerCase().equals("null") ?
                        "" : destStationNameHeb;
            default:
                return null;
        }
    }

    /**
     * ORMLite builds rows read from the table through this no-argument constructor and then sets
     * the fields.
     */
    public TripHistoryNew() {}

    /**
     * Leaves isFavorite false and id 0 until the row is stored.
     */
    public TripHistoryNew(String sourceStationId, String sourceStationNameHeb, String destStationId, String destStationNameHeb, long timeStamp, String destStationNameEng, String sourceStationNameEng, boolean isDeparture, boolean isDepartureBack) {
        this.sourceStationId = sourceStationId;
        this.sourceStationNameHeb = sourceStationNameHeb;
        this.destStationId = destStationId;
        this.destStationNameHeb = destStationNameHeb;
        this.timeStamp = timeStamp;
        this.destStationNameEng = destStationNameEng;
        this.sourceStationNameEng = sourceStationNameEng;
        this.isDeparture = isDeparture;
        this.isDepartureBack = isDepartureBack;
    }
}
