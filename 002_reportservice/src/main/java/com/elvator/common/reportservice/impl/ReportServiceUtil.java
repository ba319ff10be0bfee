/*
 * Converts report parameter values between Java objects and BIRT type names. One method picks a
 * type name from a value's runtime class, and the other renders a value as text for a given type
 * name. Every name that getBIRTDataType returns has a matching case-insensitive branch in
 * convertToString, so the two can be chained.
 */
package com.elvator.common.reportservice.impl;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

public class ReportServiceUtil {

	/**
	 * Returns null for a null value or an unmapped class such as Integer or BigDecimal.
	 */
	public static String getBIRTDataType(Object paramValue) {
		String returnDatatype = null;
		if (paramValue instanceof java.lang.Boolean) {
			returnDatatype = "boolean";
		} else if (paramValue instanceof java.lang.Long) {
			// Long is also reported as "float", so convertToString renders it as a double; for
			// example, 5L gives "5.0".
			returnDatatype = "float";
		} else if (paramValue instanceof java.lang.Double) {
			returnDatatype = "float";
		} else if (paramValue instanceof java.sql.Timestamp) {
			returnDatatype = "dateTime";
		} else if (paramValue instanceof java.lang.String) {
			returnDatatype = "string";
		} else if (paramValue instanceof java.sql.Time) {
			returnDatatype = "time";
		} else if (paramValue instanceof java.sql.Date) {
			returnDatatype = "date";
		}
		return returnDatatype;

	}

	public static String convertToString(String dataType, Object defaultValue) {

		String returnValue = null;

		// dataType must be non-null. A value whose class doesn't fit the chosen branch throws
		// ClassCastException, and an unknown type name returns null.
		if (dataType.equalsIgnoreCase("string")) {
			returnValue = (String) defaultValue;

		} else if (dataType.equalsIgnoreCase("boolean")) {
			Boolean defaultValueBoolean = (Boolean) defaultValue;
			returnValue = Boolean.toString(defaultValueBoolean);
		} else if (dataType.equalsIgnoreCase("integer")) {
			Integer defaultValueInteger = (Integer) defaultValue;
			returnValue = Integer.toString(defaultValueInteger);
		} else if (dataType.equalsIgnoreCase("decimal")) {
			BigDecimal defaultValueDecimal = (BigDecimal) defaultValue;
			// Goes through a double, so 1.50 becomes "1.5".
			returnValue = Double.toString(defaultValueDecimal.doubleValue());
		} else if (dataType.equalsIgnoreCase("float")) {
			// Parses the value's text, so any numeric type works here; for example, Long 7 gives
			// "7.0".
			Double defaultValueFloat = Double.valueOf(defaultValue.toString());
			returnValue = Double.toString(defaultValueFloat);
		} else if (dataType.equalsIgnoreCase("datetime")) {
			// Casting to java.util.Date accepts a Timestamp, which is the class getBIRTDataType
			// reports as "dateTime".
			java.util.Date defaultValueTimeStamp = (java.util.Date) defaultValue;
			returnValue = defaultValueTimeStamp.toString();
		} else if (dataType.equalsIgnoreCase("date")) {
			java.sql.Date defaultValueDate = (Date) defaultValue;
			returnValue = defaultValueDate.toString();
		} else if (dataType.equalsIgnoreCase("time")) {
			java.sql.Time defaultValueTime = (Time) defaultValue;
			returnValue = defaultValueTime.toString();
		} else if (dataType.equalsIgnoreCase("long")) {
			Long defaultValueLong = (Long) defaultValue;
			returnValue = defaultValueLong.toString();
		} else if (dataType.equalsIgnoreCase("time")) {
			java.sql.Timestamp defaultValueTimeStamp = (Timestamp) defaultValue;
			returnValue = defaultValueTimeStamp.toString();
		} else if (dataType.equalsIgnoreCase("double")) {
			Double defaultValueDouble = (Double) defaultValue;
			returnValue = defaultValueDouble.toString();
		}

		return returnValue;

	}
}
