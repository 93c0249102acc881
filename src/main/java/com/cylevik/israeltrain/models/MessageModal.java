/*
 * Message record with title, text, hour and date strings and a shown flag, mapped by Gson to JSON
 * keys of the same names, with the date under "Date". ObjToString serialises this instance.
 * StringToObj parses a string into a new instance and leaves the receiver unchanged, so any
 * instance can be used to call it.
 */
package com.cylevik.israeltrain.models;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class MessageModal {

    @SerializedName("title")
    private String title;
    @SerializedName("message")
    private String message;
    @SerializedName("hour")
    private String hour;
    @SerializedName("Date")
    private String Date;
    @SerializedName("didShow")
    private boolean didShow = false;

    public MessageModal(String title, String message, String hour, String date, boolean didShow) {
        this.title = title;
        this.message = message;
        this.didShow = didShow;
        this.hour = hour;
        this.Date = date;
    }

    public String getHour() {
        return hour;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        Date = date;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isDidShow() {
        return didShow;
    }

    public void setDidShow(boolean didShow) {
        this.didShow = didShow;
    }

    public String ObjToString(){
        return new Gson().toJson(this);
    }

    /**
     * Gson returns null for null or empty input and throws on malformed JSON.
     */
    public MessageModal StringToObj(String strForObj){
        return new Gson().fromJson(strForObj,MessageModal.class);
    }
}
