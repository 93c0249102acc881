package com.cylevik.israeltrain.models;

/**
 * A weekly train the user gets push reminders for. The day is "1" (Sunday) to "7", the hour
 * "HH:mm:ss", and the group number is the contact server's group for this train.
 */
public class TrainForNotificationObj {

    private String trainNum;
    private String origin;
    private String destination;
    private String hour;
    private String day;
    private String groupNumber;

    public TrainForNotificationObj(String trainNum, String origin, String destination, String hour, String day, String groupNumber) {
        this.trainNum = trainNum;
        this.origin = origin;
        this.destination = destination;
        this.hour = hour;
        this.day = day;
        this.groupNumber = groupNumber;
    }

    public String getTrainNum() {
        return trainNum;
    }

    public String getOrigin() {
        return origin;
    }

    public String getDestination() {
        return destination;
    }

    public String getHour() {
        return hour;
    }

    public String getDay() {
        return day;
    }

    public String getGroupNumber() {
        return groupNumber;
    }
}
