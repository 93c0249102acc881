/*
 * Plain holder for a venue record: an id, a name, a distance and two coordinate pairs, one under
 * Rim names and one under LL names. All values are kept as strings behind getters and setters,
 * with no parsing or checks.
 */
package com.cylevik.israeltrain.models;

public class ClosestVenue {

	private String recordId;

	private String venueName;

	private String distance;

	/**
	 * Each value stays null until its setter is called.
	 */
	private String RimCoordX;
	private String RimCoordY;

	private String LLCoordX;
	private String LLCoordY;


	public String getRecordId() {
		return recordId;
	}

	public void setRecordId(String recordId) {
		this.recordId = recordId;
	}

	public String getVenueName() {
		return venueName;
	}

	public void setVenueName(String venueName) {
		this.venueName = venueName;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getRimCoordX() {
		return RimCoordX;
	}

	public void setRimCoordX(String rimCoordX) {
		RimCoordX = rimCoordX;
	}

	public String getRimCoordY() {
		return RimCoordY;
	}

	public void setRimCoordY(String rimCoordY) {
		RimCoordY = rimCoordY;
	}

	public String getLLCoordX() {
		return LLCoordX;
	}

	public void setLLCoordX(String lLCoordX) {
		LLCoordX = lLCoordX;
	}

	public String getLLCoordY() {
		return LLCoordY;
	}

	public void setLLCoordY(String lLCoordY) {
		LLCoordY = lLCoordY;
	}
}
