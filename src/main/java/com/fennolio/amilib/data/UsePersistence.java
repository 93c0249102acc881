/*
 * Marker annotation with no elements, kept at runtime so it can be read from a type by reflection.
 */
package com.fennolio.amilib.data;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE })
public @interface UsePersistence {
	

}
