/*
 * One stop in a TsdModel schedule. It holds a station number, the Omes and Shmurim strings, an
 * "HH:mm" time, a platform and the resolved Station, along with UI state that is never parcelled.
 * It can be built from JSON attributes, from a Parcel, from a StopStation, or set up as a train's
 * origin or destination. The JSON and Parcel routes resolve Station through TrainApp's train
 * manager by Num. didStopstationInTsd copies Omes and Shmurim from the matching entry of another
 * schedule.
 */
package com.cylevik.israeltrain.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.widget.TextView;

import com.cylevik.israeltrain.app.TrainApp;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class TsdStation implements Parcelable {
    String Num;
    String Omes;
    String Shmurim;
    String Time;
    String Platform;
    /**
     * Neither this flag nor the TextView below is written to a Parcel, so an unparcelled copy
     * always starts shown and with no view.
     */
    boolean isHide;
    Station station;
    TextView textViewToHide;

    public TextView getTextViewToHide() {
        return textViewToHide;
    }

    public void setTextViewToHide(TextView textViewToHide) {
        this.textViewToHide = textViewToHide;
    }

    public boolean isHide() {
        return isHide;
    }

    public void setHide(boolean hide) {
        isHide = hide;
    }

    public TsdStation() {
        this.textViewToHide = null;
        this.isHide = false;
        this.station = new Station();
    }

    /**
     * Each missing "@" attribute leaves its field null. The station lookup still runs when obj is
     * null or parsing fails, in which case it uses a null Num.
     */
    public TsdStation(JSONObject obj) {
        this.textViewToHide = null;
        this.isHide = false;
        this.station = new Station();
        if(obj != null) {
            try {
                if(obj.has("@Num")) {
                    this.Num = obj.getString("@Num");
                }

                if(obj.has("@Omes")) {
                    this.Omes = obj.getString("@Omes");
                }

                if(obj.has("@Shmurim")) {
                    this.Shmurim = obj.getString("@Shmurim");
                }

                if(obj.has("@Time")) {
                    this.Time = obj.getString("@Time");
                }

                if(obj.has("@Platform")) {
                    this.Platform = obj.getString("@Platform");
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Replaces the placeholder Station made above with whatever the train manager returns for
        // this number.
        setStation(TrainApp.getTrainManagerInstance().getStationById(this.Num));

    }

    /**
     * Reads the five strings in the order writeToParcel writes them.
     */
    protected TsdStation(Parcel in) {
        this.textViewToHide = null;
        this.isHide = false;
        this.station = new Station();
        this.Num = in.readString();
        this.Omes = in.readString();
        this.Shmurim = in.readString();
        this.Time = in.readString();
        this.Platform = in.readString();

        setStation(TrainApp.getTrainManagerInstance().getStationById(this.Num));
    }

    public static final Creator<TsdStation> CREATOR = new Creator<TsdStation>() {
        @Override
        public TsdStation createFromParcel(Parcel in) {
            return new TsdStation(in);
        }

        @Override
        public TsdStation[] newArray(int size) {
            return new TsdStation[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.Num);
        dest.writeString(this.Omes);
        dest.writeString(this.Shmurim);
        dest.writeString(this.Time);
        dest.writeString(this.Platform);
    }

    public String getNum() {
        return this.Num;
    }

    public void setNum(String num) {
        this.Num = num;
    }

    public String getOmes() {
        return this.Omes;
    }

    public void setOmes(String omes) {
        this.Omes = omes;
    }

    public String getShmurim() {
        return this.Shmurim;
    }

    public void setShmurim(String shmurim) {
        this.Shmurim = shmurim;
    }

    public String getTime() {
        return this.Time;
    }

    public void setTime(String time) {
        this.Time = time;
    }

    /**
     * Treats null, "" and "0" as no platform: "0" gives defaultVal, while "3" gives "3".
     */
    public String getPlatform(String defaultVal) {
        return this.Platform != null && !this.Platform.equals("") && !this.Platform.equals("0") ? this.Platform : defaultVal;
    }

    public void setPlatform(String platform) {
        this.Platform = platform;
    }

    public Station getStation() {
        return station;
    }

    public void setStation(Station station) {
        this.station = station;
    }

    /**
     * Omes and Shmurim start empty and are filled later by didStopstationInTsd when a matching
     * entry exists.
     */
    public TsdStation(StopStation stopStation) {
        this.textViewToHide = null;
        this.isHide = false;
        this.station = new Station();
        Num = stopStation.getStation().getStationId();
        Omes = "";
        Shmurim = "";
        Time = stopStation.getDepartureTime();
        Platform = stopStation.getPlatform();
        isHide = false;
        station = stopStation.getStation();

        // A value in "dd/MM/yyyy HH:mm:ss" form is cut down to its hour and minute, so a time of
        // 14:25:00 becomes "14:25"; on a ParseException Time keeps the full string.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
        SimpleDateFormat sdf2 = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.ENGLISH);

        // Keep only the time of day from the full date-time string
        try {
            Date firstPart = sdf2.parse(Time);

            Time = sdf.format(firstPart);
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    /**
     * Takes the origin's id, the train's departure time and its platform, and shortens the time
     * the same way the StopStation constructor does.
     */
    public void makeTSDObjectToOrigin(Train train) {
        Num = train.getOriginStation().getStationId();
        Omes = "";
        Shmurim = "";
        Time = train.getDepartureTime();
        Platform = train.getPlatform();
        isHide = false;
        station = train.getOriginStation();

        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
        SimpleDateFormat sdf2 = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.ENGLISH);

        try {
            Date firstPart = sdf2.parse(Time);

            Time = sdf.format(firstPart);
        } catch (ParseException e) {
            e.printStackTrace();
        }


    }

    /**
     * Mirrors the origin setup but uses the arrival time and the destination platform.
     */
    public void makeTSDObjectToDestination(Train train) {
        Num = train.getDestinationStation().getStationId();
        Omes = "";
        Shmurim = "";
        Time = train.getArraivalTime();
        Platform = train.getDestinationPlatform();
        isHide = false;
        station = train.getDestinationStation();

        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
        SimpleDateFormat sdf2 = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.ENGLISH);

        try {
            Date firstPart = sdf2.parse(Time);

            Time = sdf.format(firstPart);
        } catch (ParseException e) {
            e.printStackTrace();
        }


    }

    /**
     * Scans in order, and the first entry whose Num string equals this one supplies Omes and
     * Shmurim and its index is returned. It returns -1 when there is no match or the model is
     * null. An exception on one entry is caught and the scan continues, so a null Num on this
     * object gives -1.
     */
    public int didStopstationInTsd(TsdModel tsdModelM) {
        if(tsdModelM != null) {
            for(int r = 0; r < tsdModelM.getStationArr().size();r++) {
                try {
                    if(tsdModelM.getStationArr().get(r).getNum().toString().equals(this.Num.toString())) {
                        this.Omes = tsdModelM.getStationArr().get(r).getOmes();
                        this.Shmurim = tsdModelM.getStationArr().get(r).getShmurim();
                        return r;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return -1;

    }

    /**
     * Returns null for null input. Because parsing uses a ParsePosition, unparseable text also
     * yields null rather than throwing.
     */
    private Date stringToDate(String myString, String formatString) {
        if (myString == null) {
            return null;
        }
        ParsePosition pos = new ParsePosition(0);
        SimpleDateFormat sdf = new SimpleDateFormat(formatString);
        return sdf.parse(myString, pos);
    }
}
