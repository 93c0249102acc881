/*
 * Holds one live-position record for a train as eight strings. They are filled either from an
 * org.json JSONObject or from a Parcel, and written back to a Parcel in the same order. The fields
 * stay null when the object is built with the no-argument constructor, from a null JSONObject, or
 * when a key is absent.
 */
package com.cylevik.israeltrain.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class TpsModel  implements   Parcelable{

        /**
         * These fields are package-private, so other classes in this package can read them
         * directly. Each field name matches the JSON key the constructor reads into it.
         */
        String Trainno;
        String CurLastStation;
        String NextStation;
        String DifMin;
        String DifType;
        String TotKr;
        String SugNid;
        String StopPoint;

    public TpsModel(JSONObject  jsonObject) {

        // A null JSONObject leaves every field null instead of throwing.
        if(!(jsonObject == null)) {
            try {
                // Each key is read only when present, so a missing key leaves its field null while
                // the other keys are still read.
                if(jsonObject.has("Trainno")) {
                    this.Trainno = jsonObject.getString("Trainno");
                }
                if(jsonObject.has("CurLastStation")) {
                    this.CurLastStation = jsonObject.getString("CurLastStation");
                }
                if(jsonObject.has("NextStation")) {
                    this.NextStation = jsonObject.getString("NextStation");
                }
                if(jsonObject.has("DifMin")) {
                    this.DifMin = jsonObject.getString("DifMin");
                }
                if(jsonObject.has("DifType")) {
                    this.DifType = jsonObject.getString("DifType");
                }
                if(jsonObject.has("TotKr")) {
                    this.TotKr = jsonObject.getString("TotKr");
                }
                if(jsonObject.has("SugNid")) {
                    this.SugNid = jsonObject.getString("SugNid");
                }
                if(jsonObject.has("StopPoint")) {
                    this.StopPoint = jsonObject.getString("StopPoint");
                }

            } catch (JSONException e) {
                // If a read throws JSONException, the stack trace is printed and the constructor
                // returns normally. Fields read before the failure keep their values, and the
                // later ones stay null.
                e.printStackTrace();
            }
        }
    }

    public TpsModel() {
    }

    public String getTrainno() {
        return Trainno;
    }

    public void setTrainno(String trainno) {
        Trainno = trainno;
    }

    public String getCurLastStation() {
        return CurLastStation;
    }

    public void setCurLastStation(String curLastStation) {
        CurLastStation = curLastStation;
    }

    public String getNextStation() {
        return NextStation;
    }

    public void setNextStation(String nextStation) {
        NextStation = nextStation;
    }

    public String getDifMin() {
        return DifMin;
    }

    public void setDifMin(String difMin) {
        DifMin = difMin;
    }

    public String getDifType() {
        return DifType;
    }

    public void setDifType(String difType) {
        DifType = difType;
    }

    public String getTotKr() {
        return TotKr;
    }

    public void setTotKr(String totKr) {
        TotKr = totKr;
    }

    public String getSugNid() {
        return SugNid;
    }

    public void setSugNid(String sugNid) {
        SugNid = sugNid;
    }

    public String getStopPoint() {
        return StopPoint;
    }

    public void setStopPoint(String stopPoint) {
        StopPoint = stopPoint;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the parcel format and must match the read order in the Parcel
        // constructor, from Trainno first to StopPoint last.
        dest.writeString(Trainno);
        dest.writeString(CurLastStation);
        dest.writeString(NextStation);
        dest.writeString(DifMin);
        dest.writeString(DifType);
        dest.writeString(TotKr);
        dest.writeString(SugNid);
        dest.writeString(StopPoint);

    }
    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * Android uses this CREATOR to rebuild instances through the protected Parcel constructor.
     */
    public static final Creator<TpsModel> CREATOR = new Creator<TpsModel>() {
        @Override
        public TpsModel createFromParcel(Parcel in) {
            return new TpsModel(in);
        }

        @Override
        public TpsModel[] newArray(int size) {
            return new TpsModel[size];
        }
    };


    /**
     * Reads the eight strings in the order writeToParcel wrote them; reordering either side shifts
     * every value into the wrong field.
     */
    protected TpsModel(Parcel in) {
        Trainno = in.readString();
        CurLastStation = in.readString();
        NextStation = in.readString();
        DifMin = in.readString();
        DifType = in.readString();
        TotKr = in.readString();
        SugNid = in.readString();
        StopPoint = in.readString();
    }


}
