/*
 * Translates between Java parameter values and BIRT data type names. One method names the type for
 * a value, and the other turns a value into text according to a given type name. Both are static
 * and stateless, and neither calls the other. A name from getBIRTDataType can be fed to
 * convertToString: a Long gives float, and float then turns 5 into 5.0.
 */
package com.elvator.common.reportservice.impl;

import java.math.BigDecimal;

public class ReportServiceUtil
{

	/**
	 * This method does a java type to BIRT datatype mapping
	 * 
	 * @param paramValue
	 *            the value whose BIRT datatype is looked up
	 */

	public static String getBIRTDataType(Object paramValue)
	{

		// Values of other types, such as Integer or BigDecimal, and null fail every check and
		// yield null.
		String returnDatatype = null;

		if (paramValue instanceof Boolean)
		{
			returnDatatype = "boolean";
		}
		else if (paramValue instanceof Long)
		{
			// Long is reported as float rather than as an integer type, so converting it under
			// this name prints a decimal point.
			returnDatatype = "float";
		}
		else if (paramValue instanceof Double)
		{
			returnDatatype = "float";
		}
		else if (paramValue instanceof java.sql.Timestamp)
		{
			// Timestamp and Time extend java.util.Date, not java.sql.Date, so each of the three
			// SQL types reaches only its own branch.
			returnDatatype = "dateTime";
		}
		else if (paramValue instanceof String)
		{
			returnDatatype = "string";
		}
		else if (paramValue instanceof java.sql.Time)
		{
			returnDatatype = "time";
		}
		else if (paramValue instanceof java.sql.Date)
		{
			returnDatatype = "date";
		}

		return returnDatatype;
	}

	/**
	 * Convert object to string
	 */

	public static String convertToString(String dataType, Object defaultValue)
	{
		// dataType is compared case-insensitively and must not be null; an unknown name returns
		// null, and a value whose class does not fit its branch's cast throws ClassCastException.
		String returnValue = null;

		if (dataType.equalsIgnoreCase("string"))
		{

			returnValue = (String) defaultValue;
		}
		else if (dataType.equalsIgnoreCase("boolean"))
		{

			Boolean defaultValueBoolean = (Boolean) defaultValue;

			returnValue = Boolean
					.toString(defaultValueBoolean.booleanValue());
		}
		else if (dataType.equalsIgnoreCase("integer"))
		{
			Integer defaultValueInteger = (Integer) defaultValue;

			returnValue = Integer.toString(defaultValueInteger.intValue());
		}
		else if (dataType.equalsIgnoreCase("decimal"))
		{

			BigDecimal defaultValueDecimal = (BigDecimal) defaultValue;

			// Decimals go through double, so BigDecimal 1.10 yields 1.1, and values with many
			// digits can lose precision.
			returnValue = Double.toString(defaultValueDecimal.doubleValue());

		}
		else if (dataType.equalsIgnoreCase("float"))
		{

			// Any Number is accepted here, so Long 5 becomes 5.0.
			Number defaultValueFloat = (Number) defaultValue;

			returnValue = Double.toString(defaultValueFloat.doubleValue());

		}
		else if (dataType.equalsIgnoreCase("datetime"))
		{

			// Any java.util.Date is accepted, and the text comes from that object's own toString
			// format.
			java.util.Date defaultValueTimeStamp = (java.util.Date) defaultValue;

			returnValue = defaultValueTimeStamp.toString();

		}
		else if (dataType.equalsIgnoreCase("date"))
		{

			java.sql.Date defaultValueDate = (java.sql.Date) defaultValue;

			returnValue = defaultValueDate.toString();

		}
		else if (dataType.equalsIgnoreCase("time"))
		{

			java.sql.Time defaultValueTime = (java.sql.Time) defaultValue;

			returnValue = defaultValueTime.toString();

		}
		else if (dataType.equalsIgnoreCase("long"))
		{

			Long defaultValueLong = (Long) defaultValue;

			returnValue = defaultValueLong.toString();

		}
		else if (dataType.equalsIgnoreCase("time"))
		{

			java.sql.Timestamp defaultValueTimeStamp = (java.sql.Timestamp) defaultValue;

			returnValue = defaultValueTimeStamp.toString();

		}
		else if (dataType.equalsIgnoreCase("double"))
		{

			Double defaultValueDouble = (Double) defaultValue;

			returnValue = defaultValueDouble.toString();

		}

		return returnValue;

	}
}
