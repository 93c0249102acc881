/*
 * Holds one schedule list entry: a train connection, a date header or an empty-schedule marker,
 * chosen by which constructor builds it. The adapters branch on the final isHeader and isEmpty
 * flags and read times and legs only from connection entries. compareTo orders connections by
 * departure time.
 */
package com.cylevik.israeltrain.models;

import java.util.ArrayList;
import java.util.Date;

/**
 * Model class TrainSchedule for trains..
 */
public class TrainSchedule implements Comparable<TrainSchedule>{
	
	/**
	 * routeType starts at 0, which equals INDIRECT, until a setter changes it.
	 */
	public static final int INDIRECT = 0;
	public static final int DIRECT = 1;
	private String departureTime;
	private String arrivalTime;
	/**
	 * Only the no-arg constructor and TrainSchedule(false) create this list; header and empty
	 * entries keep it null until setTrains, so addTrain on them throws.
	 */
	private ArrayList<Train> trains;
	private int routeType;
	public final boolean isHeader;
    public final boolean isEmpty;
	private String date=null;
	
	public TrainSchedule(){
		trains = new ArrayList<Train>();
		isHeader=false;
		isEmpty=false;
	}
	 /**
     * Constructor to create header item
     * @param date.
     */
	public TrainSchedule(String date) { //to create header item
        this.date = date;
        isHeader = true;
        isEmpty=false;
    }
	 /**
     * Constructor to create empty item.
     * @param isEmpty
     */
	public TrainSchedule(boolean isEmpty){
		// Passing false builds the same state as the no-arg constructor.
		if (isEmpty==true) {
			this.isEmpty = true;
			isHeader=false;

		}else{
			trains = new ArrayList<Train>();
			isHeader=false;
			this.isEmpty=false;
		}
		
	}
	/**
	 * set route type to direct
	 */
	public void setRouteTypeDirect() {
		routeType = DIRECT;
	}
	/**
	 * set route type to indirect
	 */
	public void setRouteTypeIndirect() {
		routeType = INDIRECT;
	}
	public String getDate() {
		return date;
	}
	public int getRouteType() {
		return routeType;
	}

	public void addTrain(Train train){
		trains.add(train);
	}
	public String getDepartureTime() {
		return departureTime;
	}
	public void setDepartureTime(String departureTime) {
		this.departureTime = departureTime;
	}

	public String getArrivalTime() {
		return arrivalTime;
	}

	public void setArrivalTime(String arrivalTime) {
		this.arrivalTime = arrivalTime;
	}
	public ArrayList<Train> getTrains() {
		return trains;
	}
	public void setTrains(ArrayList<Train> trains) {
		this.trains = trains;
	}
	@Override
	public int compareTo(TrainSchedule trainSchedule) {
		// Both departure strings are parsed by the Date(String) constructor, so both must be in a
		// form it accepts.
		long firstTime = new Date(this.departureTime).getTime();
		long  secondTime =new Date(trainSchedule.departureTime).getTime();
		// Returns -1, 0 or 1 instead of subtracting, so a large millisecond gap cannot overflow
		// int.
		return firstTime > secondTime ? 1 : (firstTime == secondTime ? 0 : -1);
		
	}
}
