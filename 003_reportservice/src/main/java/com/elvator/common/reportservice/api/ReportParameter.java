/*
 * Describes one report parameter as a serializable bean of read/write properties, from naming and
 * display settings to custom XML and a free-form property map; the single-choice and
 * multiple-choice interfaces extend it with the values a user may pick.
 */
package com.elvator.common.reportservice.api;

import java.io.Serializable;
import java.util.Map;

/**
 * Serializable, so any object placed in the user property map must itself be serializable for a
 * parameter to serialize.
 */
public interface ReportParameter extends Serializable {

	  public String getName();
	   
	   public void setName(String value);
	   	      
	   public boolean isHidden();
	   
	   public void setHidden(boolean hidden);

	   public String getLabel();

	   public void setLabel(String value);

	   public String getDataType();
	   
	   public void setDataType(String dtype);	   
	   
	   public String getHelpText();
	   
	   public void setHelpText(String helpText);
	   
	   public String getDisplayFormat();
	   
	   public void setDisplayFormat(String displayFormat);

	   
	   /**
	    *  custom xml used to store additional information
	    */
	   public String getCustomXML();
	   
	   public void setCustomXML(String customXML);
	   
	   public String getComments();
	   
	   public void setComments(String comments);

	   /**
	    * user defined property map
	    */
	   public Map<String, Object> getUserProperties();

	  /**
	   * user defined property map
	   * @param userProperties
	   */
	  public void setUserProperties(Map<String, Object> userProperties);
	 
}
