/*
 * Holds one train trip between an origin and a destination Station. It keeps the train number,
 * departure and arrival times, platforms, a list of StopStation entries, and a route type that is
 * either DIRECT (1) or INDIRECT (0). It also keeps live-status objects (a TsdModel and a
 * TpsModel), TsdStation lists, a FinalTsdArray built from this train, and view state such as
 * isOpen and a CheckedTextView. Only the trip fields and showStopStations go into the parcel.
 * tsdModel, tpsModel, the TsdStation lists, FinalTsdArray, TrainPosition, isOpen and the view come
 * back from a parcel as their field defaults.
 */
package com.cylevik.israeltrain.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.widget.CheckedTextView;

import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class Train implements Parcelable {
    private String trainNumber;

    private Station originStation;
    private Station destinationStation;
    private String destinationPlatform;
    private String arraivalTime;
    private String departureTime;
    private String platform;
    private TsdModel tsdModel;
    private TpsModel tpsModel;
    private ArrayList<StopStation> stopStations = new ArrayList<>();
    private int mode;
    /**
     * An int field starts at 0, which equals INDIRECT, so a train counts as indirect until
     * setRouteTypeDirect or setRouteType changes it.
     */
    private int routeType;
    private boolean showStopStations;
    public static final int DIRECT = 1;
    public static final int INDIRECT = 0;
    boolean isOpen = false;
    private ArrayList<TsdStation> MyTsdStations = new ArrayList<>();
    /**
     * Stays -1 until setTrainPosition is called, and a parceled copy also starts at -1.
     */
    int TrainPosition=-1;
    private TsdModel FinalTsdArray = new TsdModel();
    private ArrayList<TsdStation> StationsToUseOnList = new ArrayList<>();
    CheckedTextView iv_reminder_icon;


    public TsdModel getFinalTsdArray() {
        return FinalTsdArray;
    }

    /**
     * Discards the previous FinalTsdArray, then hands this train to makeNewArrayOfmigration on a
     * fresh TsdModel. A reference obtained earlier from getFinalTsdArray keeps pointing at the old
     * object.
     */
    public void makeFinalTsdArray() {
        this.FinalTsdArray = new TsdModel();
        this.FinalTsdArray.makeNewArrayOfmigration(this);
    }

    public void setFinalTsdArray(TsdModel FinalTsdArray) {

        this.FinalTsdArray = FinalTsdArray;
    }

    public ArrayList<TsdStation> getStationsToUseOnList() {
        return StationsToUseOnList;
    }

    public void setStationsToUseOnList(ArrayList<TsdStation> stationsToUseOnList) {
        StationsToUseOnList = stationsToUseOnList;
    }

    public int getTrainPosition() {
        return TrainPosition;
    }

    public void setTrainPosition(int trainPosition) {
        TrainPosition = trainPosition;
    }

    public CheckedTextView getIv_reminder_icon() {
        return iv_reminder_icon;
    }

    public void setIv_reminder_icon(CheckedTextView iv_reminder_icon) {
        this.iv_reminder_icon = iv_reminder_icon;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }

    public ArrayList<TsdStation> getMyTsdStations() {
        return MyTsdStations;
    }

    /**
     * Assigns a new empty list instead of clearing the old one, so a list returned earlier by
     * getMyTsdStations keeps its entries.
     */
    public void resetMyTsdStations() {
        this.MyTsdStations = new ArrayList<>();
    }

    public void setMyTsdStations(ArrayList<TsdStation> myTsdStations) {
        MyTsdStations = myTsdStations;
    }

    public TsdModel getTsdModel() {
        return tsdModel;
    }

    public void setTsdModel(TsdModel tsdModel) {
        this.tsdModel = tsdModel;
    }

    public TpsModel getTpsModel() {
        return tpsModel;
    }

    public void setTpsModel(TpsModel tpsModel) {
        this.tpsModel = tpsModel;
    }

    public void setRouteTypeDirect(){
        routeType = DIRECT;
    }
    public void setRouteTypeIndirect(){
        routeType = INDIRECT;
    }
    public void addStopStation(StopStation stopStation){
        stopStations.add(stopStation);
    }
    /**
     * @return The trainNumber
     */
    public String getTrainNumber() {
        return trainNumber;
    }
    /**
     * Scans every entry of tsdModel.getStationArr() and overwrites the result on each match, so it
     * returns the last index whose station ID equals the destination's, or -1 when none matches.
     * For IDs [A, B, C, B] and destination B, the loop records 1, then 3, and returns 3. Each
     * element is cast to TsdStation, and tsdModel and destinationStation must be non-null.
     */
    public int LastPositionStations(){
        int postition = -1;
        for (int i=0;i<tsdModel.getStationArr().size();i++){
            if( this.destinationStation.getStationId().toString().equals(((TsdStation) tsdModel.getStationArr().get(i)).getStation().getStationId().toString())){
                postition =i;
            }
        }
        return postition;
    }



    public void makeYourOwnStations() {
    }

    /**
     * @param trainNumber The TrainNumber
     */
    public void setTrainNumber(String trainNumber) {
        this.trainNumber = trainNumber;
    }
    public Train() {
        super();
        stopStations = new ArrayList<>();
    }
    /**
     * @return The originStation
     */
    public Station getOriginStation() {
        return originStation;
    }

    /**
     * @param originStation The OriginStation
     */
    public void setOriginStation(Station originStation) {
        this.originStation = originStation;
    }

    /**
     * @return The destinationStation
     */
    public Station getDestinationStation() {
        return destinationStation;
    }

    /**
     * @param destinationStation The DestinationStation
     */
    public void setDestinationStation(Station destinationStation) {
        this.destinationStation = destinationStation;
    }

    /**
     * @return The destinationPlatform
     */
    public String getDestinationPlatform() {
        return destinationPlatform;
    }

    /**
     * @param destinationPlatform The DestinationPlatform
     */
    public void setDestinationPlatform(String destinationPlatform) {
        this.destinationPlatform = destinationPlatform;
    }

    /**
     * @return The arraivalTime
     */
    public String getArraivalTime() {
        return arraivalTime;
    }

    /**
     * @param arraivalTime The ArraivalTime
     */
    public void setArraivalTime(String arraivalTime) {
        this.arraivalTime = arraivalTime;
    }

    /**
     * @return The departureTime
     */
    public String getDepartureTime() {
        return departureTime;
    }

    /**
     * @param departureTime The DepartureTime
     */
    public void setDepartureTime(String departureTime) {
        this.departureTime = departureTime;
    }

    /**
     * @return The platform
     */
    public String getPlatform() {
        return platform;
    }

    /**
     * @param platform The Platform
     */
    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public ArrayList<StopStation> getStopStations() {
        return stopStations;
    }

    public void setStopStations(ArrayList<StopStation> stopStations) {
        this.stopStations = stopStations;
    }

    public int getRouteType() {
        return routeType;
    }

    public void setRouteType(int routeType) {
        this.routeType = routeType;
    }

    public boolean isShowStopStations() {
        return showStopStations;
    }

    public void setShowStopStations(boolean showStopStations) {
        this.showStopStations = showStopStations;
    }

    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(trainNumber);
        dest.writeParcelable(originStation, flags);
        dest.writeParcelable(destinationStation, flags);
        dest.writeString(destinationPlatform);
        dest.writeString(arraivalTime);
        dest.writeString(departureTime);
        dest.writeString(platform);
        // writeTypedList writes the list size followed by each StopStation; the Parcel constructor
        // reads them back with readTypedList and StopStation.CREATOR.
        dest.writeTypedList(stopStations);
        dest.writeInt(routeType);
        // A one-element boolean array carries showStopStations, and the reader allocates a
        // matching array of length 1.
        dest.writeBooleanArray(new boolean[]{showStopStations});

    }
    public Train(Parcel source){
        trainNumber = source.readString();
        // Station's class loader lets readParcelable find Station.CREATOR for both stations, and a
        // null station written by writeParcelable reads back as null.
        originStation = source.readParcelable(Station.class.getClassLoader());
        destinationStation = source.readParcelable(Station.class.getClassLoader());
        destinationPlatform = source.readString();
        arraivalTime = source.readString();
        departureTime = source.readString();
        platform = source.readString();
        // stopStations is already a new empty list here because field initializers run before the
        // constructor body, so readTypedList fills that list.
        source.readTypedList(stopStations, StopStation.CREATOR);
        routeType = source.readInt();
        boolean[] temp = new boolean[1];
        source.readBooleanArray(temp);
        this.showStopStations = temp[0];
    }
    /**
     * Android uses this raw Creator to rebuild a Train from a parcel through the Parcel
     * constructor.
     */
    public static final Creator CREATOR = new Creator(){
        @Override
        public Train createFromParcel(Parcel source) {
            return new Train(source);
        }

        @Override
        public Train[] newArray(int size) {
            return new Train[size];
        }
    };
}
