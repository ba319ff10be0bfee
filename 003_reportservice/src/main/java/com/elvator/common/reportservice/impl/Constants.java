/*
 * Shared constants for the report service: the character encoding, MIME types of report output,
 * and string keys and values used to describe report designs, their parameters and data sets,
 * destinations and output formats.
 */
package com.elvator.common.reportservice.impl;

import com.elvator.common.core.api.util.Charsets;

import java.nio.charset.Charset;

public class Constants {
	   /**
	    * ReportEngine uses this to turn design XML into bytes, and the HTML content type below
	    * names it.
	    */
	   public static final Charset ENCODING = Charsets.UTF_8;
	   public static final String REPORT_OUTPUT_CONTENT_TYPE_PDF = "application/pdf";
	   public static final String REPORT_OUTPUT_CONTENT_TYPE_EXCEL = "application/msexcel";
	   /**
	    * Built from the encoding's name, so for a UTF-8 charset this reads "text/html;
	    * charset=UTF-8".
	    */
	   public static final String REPORT_OUTPUT_CONTENT_TYPE_HTML="text/html; charset=" + Constants.ENCODING.name();
	   
	    
	   /**
	    * Report-level metadata keys; each string repeats its constant's name, so changing a value
	    * changes the key wherever it is read.
	    */
	   public static final String REPORT_NAME = "REPORT_NAME";
	   public static final String REPORT_FILENAME = "REPORT_FILENAME";

	   public static final String REPORT_DISPLAY_NAME = "REPORT_DISPLAY_NAME";
	   public static final String REPORT_DISPLAY_NAME_KEY = "displayName";

	   public static final String REPORT_TITLE = "REPORT_TITLE";
	
	   public static final String REPORT_AUTHOR = "REPORT_AUTHOR";
	   public static final String REPORT_DESCRIPTION = "REPORT_DESCRIPTION";
	   public static final String REPORT_COMMENTS = "REPORT_COMMENTS";
	   public static final String REPORT_CREATEDBY = "REPORT_CREATEDBY";
	     
	   /**
	    * Key for the design metadata entry; REPORT_DESIGNDATA_PARAMS and
	    * REPORT_DESIGNDATA_DATASETS further down are the other design data keys.
	    */
	   public static final String REPORT_DESIGNDATA_METADATA = "REPORT_DESIGNDATA_METADATA";
	   
	   public static final String PARAM_GROUP = "PARAM_GROUP";
	   
	   /**
	    * Parameter property keys, down to PARAM_IS_LIST_BOX; as with the report keys, each value
	    * spells out its constant name exactly.
	    */
	   public static final String PARAM_NAME = "PARAM_NAME";
	   public static final String PARAM_DISPLAY_NAME = "PARAM_DISPLAY_NAME";
	   public static final String PARAM_HELP_TEXT = "PARAM_HELP_TEXT";
	   
	   public static final String PARAM_DISPLAY_FORMAT = "PARAM_DISPLAY_FORMAT";
	   
	   public static final String PARAM_HIDDEN = "PARAM_HIDDEN";
	   public static final String PARAM_CONCEAL_ENTTRY = "PARAM_CONCEAL_ENTTRY";
	   
	   public static final String PARAM_ALLOW_NEW_VALUES = "PARAM_ALLOW_NEW_VALUES"; 
	   
	   public static final String PARAM_IS_LIST_BOX = "PARAM_IS_LIST_BOX"; 

	   /**
	    * PARAM_CONTROL_TYPE is the key; the five constants after it are lowercase, hyphenated
	    * control names rather than upper-case keys.
	    */
	   public static final String PARAM_CONTROL_TYPE = "PARAM_CONTROL_TYPE";
	   public static final String PARAM_CONTROL_TYPE_TEXTBOX = "text-box";
	   public static final String PARAM_CONTROL_TYPE_RADIOBUTTON = "radio-button";
	   public static final String PARAM_CONTROL_TYPE_LISTBOX = "list-box";
	   public static final String PARAM_CONTROL_TYPE_CHECKBOX = "check-box";
	   public static final String PARAM_CONTROL_TYPE_COMBOBOX = "combo-box";
	   
	   
	   /**
	    * PARAM_TYPE is a key, while the two PARAM_TYPE_ constants below carry SCALAR_ prefixed
	    * strings that differ from their own names.
	    */
	   public static final String PARAM_TYPE = "PARAM_TYPE";
	   public static final String PARAM_COMMENTS = "PARAM_COMMENTS";
	   public static final String PARAM_CUSTOM_XML = "PARAM_CUSTOM_XML";    
	   
	   public static final String PARAM_TYPE_MULTIVALUE = "SCALAR_PARAM_TYPE_MULTI_VALUE";
	   public static final String PARAM_TYPE_SIMPLE = "SCALAR_PARAM_TYPE_SIMPLE ";
	    
	   /**
	    * Key with two lowercase values, static and dynamic.
	    */
	   public static final String PARAM_VALUE_TYPE = "PARAM_VALUE_TYPE";
	   public static final String PARAM_VALUE_TYPE_STATIC = "static";
	   public static final String PARAM_VALUE_TYPE_DYNAMIC = "dynamic";
	   
	   /**
	    * Data type key followed by lowercase type names, one per supported type.
	    */
	   public static final String PARAM_DATA_TYPE = "PARAM_DATA_TYPE";
	   public static final String PARAM_DATA_TYPE_STRING = "string";
	   public static final String PARAM_DATA_TYPE_DATETIME = "datetime";
	   public static final String PARAM_DATA_TYPE_BOOLEAN = "boolean";
	   public static final String PARAM_DATA_TYPE_DECIMAL = "decimal";
	   public static final String PARAM_DATA_TYPE_DOUBLE = "double";
	   public static final String PARAM_DATA_TYPE_FLOAT = "float";
	   public static final String PARAM_DATA_TYPE_INTEGER = "integer";
	   public static final String PARAM_DATA_TYPE_DATE = "date";
	   public static final String PARAM_DATA_TYPE_TIME = "time";
	   public static final String PARAM_DATA_TYPE_TIMESTAMP = "time";   
	   public static final String PARAM_DATA_TYPE_LONG = "long";
	   
	   /**
	    * Display format type names; every one also appears among the data type names above with
	    * the same spelling.
	    */
	   public static final String PARAM_DISPLAYFORMAT_TYPE_STRING = "string";
	   public static final String PARAM_DISPLAYFORMAT_TYPE_DOUBLE = "double";
	   public static final String PARAM_DISPLAYFORMAT_TYPE_INTEGER = "integer";
	   public static final String PARAM_DISPLAYFORMAT_TYPE_DATE = "date";
	   public static final String PARAM_DISPLAYFORMAT_TYPE_LONG = "long";
	    		   
	   public static final String PARAM_DEFAULT_VALUE = "PARAM_DEFAULT_VALUE";
	   
	   public static final String PARAM_PROMPT_TEXT = "PARAM_PROMPT_TEXT";

	   /**
	    * Keys describing the data set behind a parameter's choices, from its expressions and name
	    * to its comments, custom XML and query.
	    */
	   public static final String PARAM_DATASET_EXPRESSION = "PARAM_DATASET_EXPRESSION";
	   public static final String PARAM_DATASET_LABEL_EXPRESSION = "PARAM_DATASET_LABEL_EXPRESSION";
	   public static final String PARAM_DATASET_NAME = "PARAM_DATASET_NAME";   
	   public static final String PARAM_DATASET_COMMENTS = "PARAM_DATASET_COMMENTS";
	   public static final String PARAM_DATASET_CUSTOMXML = "PARAM_DATASET_CUSTOMXML";
	   public static final String PARAM_DATASET_QUERY = "PARAM_DATASET_QUERY";
	   
	   /**
	    * Key for a parameter's selection list and key for the kind of that list.
	    */
	   public static final String PARAM_SELECTION_LIST = "PARAM_SELECTION_LIST";
	   public static final String PARAM_SELECTION_LIST_TYPE = "PARAM_SELECTION_LIST_TYPE";
	   
	   public static final String PARAM_CUSTOM_USER_PROPERTIES = "PARAM_CUSTOM_USER_PROPERTIES";
	     
	   public static final String REPORT_DESIGNDATA_PARAMS = "REPORT_DESIGNDATA_PARAMS";
	   public static final String REPORT_DESIGNDATA_DATASETS = "REPORT_DESIGNDATA_DATASETS";
	
	   /**
	    * The file destination's value is a lowercase string unlike its name, while the browser
	    * destination's value repeats its name.
	    */
	   public static final String REPORT_DESTINATION_FILE = "client_local_file";
	   public static final String REPORT_DESTINATION_BROWSER = "REPORT_DESTINATION_BROWSER";
      
	   /**
	    * Labels for the two destinations, in the same label. prefixed form as the output format
	    * labels below.
	    */
	   public static final String REPORT_DESTINATION_FILE_LABEL = "label.LocalFile";
	   public static final String REPORT_DESTINATION_BROWSER_LABEL = "label.Browser";
	   
	   public static final String REPORT_TYPES_PARAM_NAME = "REPORT_TYPE_PARAM_NAME";
	   
	   /**
	    * Parameter names and labels for choosing destination and output format; the CSV-specific
	    * names are separate strings from the general ones.
	    */
	   public static final String REPORT_DESTINATION_PARAM_NAME = "ReportDestinationType";
	   public static final String REPORT_DESTINATION_PARAM_NAME_LABEL = "label.ReportDestination";
	   public static final String REPORT_DESTINATION_CSV_PARAM_NAME = "ReportDestinationCSV";
	   public static final String REPORT_OUTPUT_FORMAT_REPORTVIEWER = "ReportViewer";
	   public static final String REPORT_OUTPUT_FORMAT_REPORTVIEWER_LABEL = "label.ReportViewer";
	   
	   public static final String REPORT_OUTPUT_FORMAT_PARAM_NAME = "ReportFormatID";
	   public static final String REPORT_OUTPUT_CSV_FORMAT_PARAM_NAME = "ReportFormatCSV";
	   public static final String REPORT_OUTPUT_FORMAT_PARAM_NAME_LABEL = "label.ReportFormat";
	   /**
	    * Upper-case output format identifiers, each with a label counterpart below.
	    */
	   public static final String REPORT_OUTPUT_FORMAT_CSV = "CSV";
	   public static final String REPORT_OUTPUT_FORMAT_PDF = "PDF";
	   public static final String REPORT_OUTPUT_FORMAT_HTML = "HTML";
	   public static final String REPORT_OUTPUT_FORMAT_XLS = "XLS";
	  
	   public static final String REPORT_OUTPUT_FORMAT_PDF_LABEL = "label.PDF";
	   public static final String REPORT_OUTPUT_FORMAT_HTML_LABEL = "label.HTML";
	   public static final String REPORT_OUTPUT_FORMAT_XLS_LABEL = "label.XLS";
	   public static final String REPORT_OUTPUT_FORMAT_CSV_LABEL = "label.CSV";


	   /**
	    * Name of the data source property, matched as this exact mixed-case string.
	    */
	   public static final String DATASOURCE_PROPERTY = "odaJndiName";
       
   /*
    * helper constants
    */
   public static final String FILELIST = "FILELIST";
   // name of the attribute that hides the subordinate option
   public static final String REPORT_PLATEAU_HIDE_SUBORDINATE_OPTION = "PlateauHideSubordinateOption";

}
