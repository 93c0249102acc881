/*
 * Holds one item with five string fields and two int fields, built either from direct values or
 * from a JSON object. The JSON constructor reads each key in its own try block. A missing key
 * leaves that field at its default, null or 0. A value that cannot be converted only prints a
 * stack trace and does not stop the remaining fields from being read.
 */
package com.cylevik.israeltrain.models;

import org.json.JSONException;
import org.json.JSONObject;

public class ExtraFromServer {
	String iu;
	String targeturl;
	String ex;
	String alt;
	String sc;
	int ac;
	int order;

	/**
	 * Parameters put order before ac, unlike the field declarations, so positional calls must
	 * follow this signature.
	 */
	public ExtraFromServer(String iu, String targeturl, String ex,
			String alt, int order, int ac, String sc) {
		super();
		this.iu = iu;
		this.targeturl = targeturl;
		this.ex = ex;
		this.alt = alt;
		this.order = order;
		this.ac = ac;
		this.sc = sc;
	}

	public ExtraFromServer(JSONObject json)
	{
		try {

			if(json.has("iu")){
				iu = json.getString("iu");
			}

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			if(json.has("targeturl")){
				targeturl = json.getString("targeturl");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			if(json.has("ex")){

				ex = json.getString("ex");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			if(json.has("alt")){

				alt = json.getString("alt");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			if(json.has("sc")){
				sc = json.getString("sc");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			// getInt also accepts a numeric string such as "3". A non-numeric value throws, the
			// error is printed, and order stays 0.
			if(json.has("order")){
				order = json.getInt("order");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			if(json.has("ac")){
				ac = json.getInt("ac");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	public String getIu() {
		return iu;
	}

	public void setIu(String iu) {
		this.iu = iu;
	}

	public String getTargeturl() {
		return targeturl;
	}

	public void setTargeturl(String targeturl) {
		this.targeturl = targeturl;
	}

	public String getEx() {
		return ex;
	}

	public void setEx(String ex) {
		this.ex = ex;
	}

	public String getAlt() {
		return alt;
	}

	public void setAlt(String alt) {
		this.alt = alt;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public int getAc() {
		return ac;
	}

	public void setAc(int ac) {
		this.ac = ac;
	}

	public String getSc() {
		return sc;
	}

	public void setSc(String sc) {
		this.sc = sc;
	}

}
