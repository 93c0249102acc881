package com.fennolio.amilib.data;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Whenever we request data from the webservice, we would like to use caching.
 * to determine the expiration time of the cache, each annotated 
 * class should use the minutesTillExpiration tag.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE })
public @interface CacheExpires {
	
	/**
	 * define the amount of minutes before the cache expired. 
	 * after this amount of time we'll re-issue the call to the WS.
	 */
	int minutesTillExpiration(); 

}
