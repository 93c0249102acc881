/*
 * Pairs a Gson JsonDeserializer with the Type it should be registered for, so both travel as one
 * object. The constructor sets both through the setters, and either can be replaced later.
 */
package com.fennolio.amilib.json;

import com.google.gson.JsonDeserializer;

import java.lang.reflect.Type;

public class DeserializerWrapper {

	private JsonDeserializer<?> deserizlier;
	private Type deserializerType;
	
	public JsonDeserializer<?> getDeserizlier() {
		return deserizlier;
	}
	public void setDeserizlier(JsonDeserializer<?> deserizlier) {
		this.deserizlier = deserizlier;
	}
	public Type getDeserializerType() {
		return deserializerType;
	}
	public void setDeserializerType(Type deserializerType) {
		this.deserializerType = deserializerType;
	}


	public DeserializerWrapper(JsonDeserializer<?> deserializer, Type type)
	{
		setDeserizlier(deserializer);
		setDeserializerType(type);
	}
}
