/*
 * Stores one searched route in an ORMLite table: source and destination station ids with Hebrew
 * and English names, a favorite flag and a timestamp.
 */
package com.cylevik.israeltrain.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class TripHistory {

	/**
	 * Left at 0 by the constructors; ORMLite assigns it on insert.
	 */
	@DatabaseField(generatedId = true)
	public int id;

	@DatabaseField
	public boolean isFavorite;

	@DatabaseField
	public String sourceStationId;

	@DatabaseField
	public String sourceStationNameHeb;

	@DatabaseField
	public String sourceStationNameEng;
	
	@DatabaseField
	public String destStationId;

	@DatabaseField
	public String destStationNameHeb;

	@DatabaseField
	public String destStationNameEng;
	
	@DatabaseField
	public long timeStamp;

	/**
	 * ORMLite calls this no-arg constructor when it builds objects from rows.
	 */
	public TripHistory() {
		// ormlite
	}

	/**
	 * The English names come last and in destination-then-source order; isFavorite starts false.
	 */
	public TripHistory(String srcId, String srcNameHeb, String destId,
			String destNameHeb, long timestamp,String destNameEng,String srcNameEng) {
		super();
		this.sourceStationId = srcId;
		this.sourceStationNameHeb = srcNameHeb;
		this.destStationId = destId;
		this.destStationNameHeb = destNameHeb;
		this.timeStamp = timestamp;
		this.destStationNameEng=destNameEng;
		this.sourceStationNameEng=srcNameEng;
	}

}
