package com.fennolio.amilib.utils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DotNetDateDeserializer implements JsonDeserializer<Date>{
	
	@Override
	public Date deserialize(JsonElement je, Type type,
			JsonDeserializationContext jdc) throws JsonParseException {
		// Get the date as String
		String datestr=je.getAsJsonPrimitive().getAsString();
			// Extract the time as string representation
		    final Pattern p = Pattern.compile("\\/(Date\\((-?\\d+)([+-]\\d{4})?\\))\\/");
		    final Matcher m = p.matcher(datestr);
		    // Keeps only the number inside "/Date(...)/" and drops a "+hhmm" or "-hhmm" suffix, e.g.
		    // "/Date(1500000000000+0200)/" gives "1500000000000". Input in any other form makes
		    // Long.valueOf throw NumberFormatException.
		    String result = m.replaceAll("$2");
		    //Get the long time value from the string
		    Long datems =  Long.valueOf(result);
		    //Return the Java compatible Date representation
		    return new Date(datems);
	}

}
