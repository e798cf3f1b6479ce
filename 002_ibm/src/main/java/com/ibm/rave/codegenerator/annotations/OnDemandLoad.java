package com.ibm.rave.codegenerator.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the layer (a resource path) that a class belongs to, for loading it on demand.
 */
@Target({ ElementType.TYPE })
@Retention(RetentionPolicy.CLASS)
public @interface OnDemandLoad {

	// With CLASS retention the annotation is kept in class files but cannot be read by reflection
	// at run time.
	String value();

}
