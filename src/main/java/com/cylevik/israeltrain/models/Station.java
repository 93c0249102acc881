/*
 * Describes one railway station, read from JSON through the Gson annotations on its fields and
 * passed between Android components as a Parcelable. Names come in Hebrew, English and Arabic, and
 * getStationNameLocalized picks one by the language TrainApp reports at call time. compareTo sorts
 * stations by that name, so sort order follows the current language. The four facility codes are
 * kept both as raw strings and as helper booleans, and the String setters turn a code into a
 * boolean that is true only for 2.
 */
package com.cylevik.israeltrain.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.cylevik.israeltrain.app.TrainApp;
import com.cylevik.israeltrain.models.test.Location;

@SuppressWarnings("deprecation")
public class Station implements Parcelable, Comparable<Station> {

    @SerializedName("ArbName")
    @Expose
    private String arbName;
    @SerializedName("DescriptionArb")
    @Expose
    private String descriptionArb;


    /**
     * Carries no Gson annotations; it is set through setStationSerial and travels as the first int
     * in the parcel.
     */
    private int stationSerial;


    @SerializedName("StationId")
    @Expose
    private String stationId;
    @SerializedName("DescriptionHe")
    @Expose
    private String descriptionHe;
    @SerializedName("DescriptionEn")
    @Expose
    private String descriptionEn;
    @SerializedName("InterChangeStation")
    @Expose
    private String interChangeStation;
    @SerializedName("StationKind")
    @Expose
    private String stationKind;
    @SerializedName("ParkingPay")
    @Expose
    private String parkingPay;
    @SerializedName("Handicap")
    @Expose
    private String handicap;
    @SerializedName("Parking")
    @Expose
    private String parking;
    @SerializedName("Location")
    @Expose
    private Location location;

    //Helper variables
    private boolean parkingPaid;
    /**
     * These flags change only through the String setters, the boolean setters and the parcel. Gson
     * writes the annotated string fields directly without calling setters, so after parsing the
     * flags stay false until a setter runs.
     */
    private boolean isStationKind;
    private boolean hasParking;
    private boolean isHandicap;

    @SerializedName("EngName")
    @Expose
    private String engName;

    private boolean alarmSet = false;

    public boolean isAlarmSet() {
        return alarmSet;
    }

    public void setAlarmSet(boolean alarmSet) {
        this.alarmSet = alarmSet;
    }

    /**
     * Both coordinate getters read from location, so it must be set by JSON, setMapa or the parcel
     * before either is called.
     */
    public double getLongitude() {
        return location.getLongitude();
    }

    public double getLatiitude() {
        return location.getLatitude();
    }

    public int getStationSerial() {
        return stationSerial;
    }

    public void setStationSerial(int stationSerial) {
        this.stationSerial = stationSerial;
    }

    /**
     * @return The stationId
     */
    public String getStationId() {
        return stationId;
    }

    public Location getMapa() {
        return location;
    }

    public void setMapa(Location location) {
        this.location = location;
    }

    /**
     * @param stationId The StationId
     */
    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public Station() {

    }

    public String getArbName() {
        return arbName;
    }

    /**
     * Ignores its argument.
     */
    public void setArbName(String arbName1) {
    }

    /**
     * Hebrew uses descriptionHe, English uses engName and Arabic uses arbName. A null field, or
     * one holding the text null in any letter case such as NULL, yields an empty string. Only a
     * language outside these three returns null.
     */
    public String getStationNameLocalized() {
        switch (TrainApp.getLanguage()) {
            case HEBREW:
                if(descriptionHe!=null && !descriptionHe.toLowerCase().equals("null")){
                    return descriptionHe;
                }else{
                    return "";
                }
            case ENGLISH:
                if(engName !=null && !engName.toLowerCase().equals("null")){
                    return engName;
                }else{
                    return "";
                }
            case ARABIC:
                if(arbName !=null && !arbName.toLowerCase().equals("null")){
                    return arbName;
                }else{
                    return  "";
                }
            default:
                return null;
        }
    }

    /**
     * @param descriptionHe The DescriptionHe
     */
    public void setDescriptionHe(String descriptionHe) {
        this.descriptionHe = descriptionHe;
    }

    /**
     * @return The descriptionEn
     */
    public String getDescriptionEn() {
        return descriptionEn;
    }

    /**
     * @param descriptionEn The DescriptionEn
     */
    public void setDescriptionEn(String descriptionEn) {
        this.descriptionEn = descriptionEn;
    }

    /**
     * @return The interchangeStation
     */
    public String getInterchangeStation() {
        return interChangeStation;
    }

    /**
     * @param interChangeStation The InterChangeStation
     */
    public void setInterchangeStation(String interChangeStation) {
        this.interChangeStation = interChangeStation;
    }

    /**
     * @return The stationKind
     */
    public String getStationKind() {
        return stationKind;
    }

    /**
     * @param stationKind The StationKind
     */
    public void setStationKind(String stationKind) {
        // Parses the code as a decimal int and sets isStationKind to whether it equals 2: "2" and
        // "02" give true, and "1" gives false. A null or non-numeric code makes Integer.parseInt
        // throw NumberFormatException, and the stationKind string itself is not assigned here.
        isStationKind = Integer.parseInt(stationKind) == 2;
    }

    /**
     * @return The parkingPay
     */
    public String getParkingPay() {
        return parkingPay;
    }

    /**
     * @param parkingPay The ParkingPay
     */
    public void setParkingPay(String parkingPay) {
        // Uses the same rule as setStationKind: parkingPaid becomes true only when the code parses
        // to 2, and a non-numeric code throws NumberFormatException.
        parkingPaid = Integer.parseInt(parkingPay) == 2;
    }

    /**
     * @return The handicap
     */
    public String getHandicap() {
        return handicap;
    }

    /**
     * @param handicap The Handicap
     */
    public void setHandicap(String handicap) {
        // isHandicap becomes true only for a code that parses to 2.
        isHandicap = Integer.parseInt(handicap) == 2;
    }

    /**
     * @return The parking
     */
    public String getParking() {
        return parking;
    }

    /**
     * @param parking The Parking
     */
    public void setParking(String parking) {
        // hasParking becomes true only for a code that parses to 2.
        hasParking = Integer.parseInt(parking) == 2;
    }

    /**
     * @return The isHandicap
     */
    public boolean isHandicap() {
        return isHandicap;
    }

    /**
     * @param handicap The isHandicap
     */
    public void setHandicap(boolean handicap) {
        isHandicap = handicap;
    }

    /**
     * @return The hasParking
     */
    public boolean isHasParking() {
        return hasParking;
    }

    /**
     * @param hasParking The hasParking
     */
    public void setHasParking(boolean hasParking) {
        this.hasParking = hasParking;
    }

    /**
     * @return The isStationKind
     */
    public boolean isStationKind() {
        return isStationKind;
    }

    /**
     * @param stationKind The stationKind
     */
    public void setStationKind(boolean stationKind) {
        isStationKind = stationKind;
    }

    /**
     * @return The isParkingPaid
     */
    public boolean isParkingPaid() {
        return parkingPaid;
    }

    /**
     * @param parkingPaid The IsParkingPaid
     */
    public void setParkingPaid(boolean parkingPaid) {
        this.parkingPaid = parkingPaid;
    }

    /**
     * @return The EngName
     */
    public String getEngName() {
        return engName;
    }

    /**
     * Ignores its argument.
     */
    public void setEngName(String engName) {
    }

    /**
     * Returns the same field as getDescriptionHe, and setHebName writes the same field as
     * setDescriptionHe.
     */
    public String getHebName() {
        return descriptionHe;
    }

    public void setHebName(String descriptionHe) {
        this.descriptionHe = descriptionHe;
    }

    public String getDescriptionHe() {
        return descriptionHe;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order is the wire format, and the Parcel constructor must read the same fields in
     * exactly this order. alarmSet is not written, so a parceled copy has it as false.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(stationSerial);
        dest.writeString(stationId);
        dest.writeString(descriptionHe);
        dest.writeString(descriptionEn);
        dest.writeString(interChangeStation);
        dest.writeString(stationKind);
        dest.writeString(parkingPay);
        dest.writeString(handicap);
        dest.writeString(parking);
        dest.writeParcelable(location,flags);
        dest.writeBooleanArray(new boolean[]{parkingPaid,isStationKind,hasParking,isHandicap});
        dest.writeString(engName);
        dest.writeString(arbName);
    }

    public Station(Parcel source){
        stationSerial = source.readInt();
        stationId = source.readString();
        descriptionHe = source.readString();
        descriptionEn = source.readString();
        interChangeStation = source.readString();
        stationKind = source.readString();
        parkingPay = source.readString();
        handicap = source.readString();
        parking = source.readString();
        location = source.readParcelable(Mapa.class.getClassLoader());
        // The array must have length 4 to match the four-element array written by writeToParcel,
        // because Parcel.readBooleanArray throws when the lengths differ.
        boolean[] mapBool = new boolean[4];
        source.readBooleanArray(mapBool);
        // The index order parkingPaid, isStationKind, hasParking, isHandicap mirrors the array
        // literal in writeToParcel.
        parkingPaid = mapBool[0];
        isStationKind = mapBool[1];
        hasParking = mapBool[2];
        isHandicap = mapBool[3];
        engName = source.readString();
        arbName = source.readString();
    }

    @Override
    public int compareTo(Station station) {
        // Uses String.compareTo on the localized names, which compares UTF-16 char values rather
        // than using locale collation. A station whose name resolves to an empty string sorts
        // before all others. The current language must be one of the three handled ones, since
        // otherwise both names are null.
        return this.getStationNameLocalized().compareTo(station.getStationNameLocalized());
    }

    /**
     * Android looks up this public static CREATOR field to rebuild a Station from a Parcel;
     * createFromParcel delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator<Station>(){
        @Override
        public Station createFromParcel(Parcel source) {
            return new Station(source);
        }

        @Override
        public Station[] newArray(int size) {
            return new Station[size];
        }
    };
}
