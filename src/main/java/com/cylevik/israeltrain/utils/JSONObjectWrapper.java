package com.cylevik.israeltrain.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class wraps a {@link JSONObject}, except contains methods that do not
 * throw exceptions and perform markedly safer and more errorless behvaior.
 *
 */
public class JSONObjectWrapper
{
	/**
	 * This is the internal object that we wrap.
	 */
	private JSONObject object;
	
	/**
	 * This creates an empty wrapper.
	 */
	public JSONObjectWrapper()
	{
		object = new JSONObject();
	}
	
	/**
	 * This wraps a given {@link JSONObject}.
	 * @param objectToWrap- The {@link JSONObject} to wrap.
	 */
	public JSONObjectWrapper(JSONObject objectToWrap)
	{
		// Keeps the given object itself, so changes made through either reference show in both. It
		// must not be null, because the getters call has() outside their try blocks.
		object = objectToWrap;
	}
	
	/**
	 * This creates a {@link JSONObjectWrapper} from a {@link String} that might
	 * contain a {@link JSONObject} to parse. If it cannot parse it, it will simply
	 * be the equivalent of {@link #JSONObjectWrapper()}.
	 * @param stringOfJSON- The {@link String} that may contain a {@link JSONObject}.
	 */
	public JSONObjectWrapper(String stringOfJSON)
	{
		try {
			// A null string throws NullPointerException here, which is caught and gives an empty
			// object.
			object = new JSONObject(stringOfJSON);
		}
		catch(JSONException | NullPointerException e) {
			object = new JSONObject();
		}
	}

	/**
	 * The simple wrap of getJSONArray. It has the same exact limitations and exactly the same
	 * behavior as it does, except it won't throw an exception, and instead will return an empty
	 * {@link JSONArray} when it is supposed to.
	 * @param arrayName- The name of the array in the wrapped object.
	 * @return The {@link JSONArray} that was asked for, or an empty array. There is no way to
	 * 		   distinguish the two situations.
	 */
	public JSONArray getJSONArray(String arrayName)
	{
		// A missing key and an explicit JSON null both give an empty array without attempting the
		// lookup.
		if(!object.has(arrayName) || object.isNull(arrayName)) {
			return new JSONArray();
		}
		
		try {
			// A value of another type throws JSONException, which also gives an empty array.
			return object.getJSONArray(arrayName);
		}
		catch(JSONException | NullPointerException e) {
			return new JSONArray();
		}
	}

	public Object get(String name)
	{
		if(!object.has(name) || object.isNull(name)) {
			// Never null: a fresh plain Object matches no JSON type, so callers must check the
			// type with instanceof.
			return new Object();
		}

		try {
			return object.get(name);
		}
		catch(Exception e) {
			return new Object();
		}
	}

	/**
	 * The simple wrap of getJSONObject. It has the same exact limitations and exactly the same
	 * behavior as it does, except it won't throw an exception, and instead will return an empty
	 * {@link JSONObject} when it is supposed to.
	 * @param objectName- The name of the object in the wrapped object.
	 * @return The {@link JSONObject} that was asked for, or an empty object. There is no way to
	 * 		   distinguish the two situations.
	 */
	public JSONObject getJSONObject(String objectName)
	{
		// Same rules as getJSONArray: a missing key, a JSON null or a non-object value gives a new
		// empty JSONObject.
		if(!object.has(objectName) || object.isNull(objectName)) {
			return new JSONObject();
		}
		
		try {
			return object.getJSONObject(objectName);
		}
		catch(JSONException | NullPointerException e) {
			return new JSONObject();
		}
	}
	
	/**
	 * This returns the internal wrapped object.
	 * @return The wrapped {@link JSONObject}.
	 */
	public JSONObject getWrappedObject()
	{
		return object;
	}
	
	/**
	 * This returns the {@link JSONObject} of this name as a {@link JSONObjectWrapper}.
	 * Simply wraps within possible safety nets.
	 * @param objectName- The name of the {@link JSONObject} to wrap.
	 * @return The {@link JSONObjectWrapper} wrapped around the object, or an empty {@link JSONObjectWrapper}
	 * 		   when any error occurs.
	 */
	public JSONObjectWrapper getJSONObjectWrapper(String objectName)
	{
		// The wrapper shares the nested object itself, so edits through it change this object too.
		if(!object.has(objectName) || object.isNull(objectName)) {
			return new JSONObjectWrapper();
		}
		
		try {
			return new JSONObjectWrapper(object.getJSONObject(objectName));
		}
		catch(JSONException | NullPointerException e) {
			return new JSONObjectWrapper();
		}
	}
	
	/**
	 * The simple wrap of getString. It has the same exact limitations and exactly the same
	 * behavior as it does, except it won't throw an exception, and instead will return an empty
	 * {@link String} when it is supposed to.
	 * @param stringName- The name of the string to retrieve from the object.
	 * @return An non-null string.
	 */
	public String getString(String stringName)
	{
		String toReturn = "";
		try {
			// Numbers and booleans come back as text, so 5 gives "5". A missing key gives "".
			toReturn = object.getString(stringName);
		} 
		catch (JSONException | NullPointerException e) {}
		
		return toReturn;
	}
}
