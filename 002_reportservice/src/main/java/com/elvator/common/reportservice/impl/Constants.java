/*
 * Gathers the string and charset constants the report service shares: the text encoding and the
 * content types built on it, key names for report metadata and parameter properties, the value
 * strings that sit beside several of those keys, and the identifiers and label keys for report
 * destinations and output formats. DefaultReportRunner in this package reads ENCODING to turn XML
 * data into bytes. It also compares the requested format against the HTML, PDF, XLS and CSV format
 * codes. Everything here is a plain static final with no behaviour, so changing a value changes
 * what every reader compares against or looks up.
 */
package com.elvator.common.reportservice.impl;

import com.elvator.common.core.api.util.Charsets;

import java.nio.charset.Charset;

public class Constants {

	/**
	 * Must stay declared above REPORT_OUTPUT_CONTENT_TYPE_HTML: it is not a compile-time constant,
	 * so static initialisation runs in textual order, and a qualified read of it before its
	 * initialiser has run would see null.
	 */
	static public final Charset ENCODING = Charsets.UTF_8;

	// Report Output Contents

	static public final String REPORT_OUTPUT_CONTENT_TYPE_PDF = "application/pdf";
	static public final String REPORT_OUTPUT_CONTENT_TYPE_EXCEL = "application/msexcel";
	/**
	 * Built once at class load by appending the encoding's canonical name, so the HTML content
	 * type names the same charset that ENCODING-based conversions use.
	 */
	static public final String REPORT_OUTPUT_CONTENT_TYPE_HTML = new StringBuilder("text/html; charset=")
			.append(Constants.ENCODING.name()).toString();

	// Report Generation Values

	static public final String REPORT_NAME = "REPORT_NAME";
	/**
	 * In this group of report-level keys, starting with REPORT_NAME above, each string equals its
	 * own constant name, apart from REPORT_DISPLAY_NAME_KEY.
	 */
	static public final String REPORT_FILENAME = "REPORT_FILENAME";
	static public final String REPORT_DISPLAY_NAME = "REPORT_DISPLAY_NAME";
	/**
	 * A lower-camel-case key, unlike the upper-case keys around it, so lookups must use this exact
	 * spelling.
	 */
	static public final String REPORT_DISPLAY_NAME_KEY = "displayName";
	static public final String REPORT_TITLE = "REPORT_TITLE";
	static public final String REPORT_AUTHOR = "REPORT_AUTHOR";
	static public final String REPORT_DESCRIPTION = "REPORT_DESCRIPTION";
	static public final String REPORT_COMMENTS = "REPORT_COMMENTS";
	static public final String REPORT_CREATEDBY = "REPORT_CREATEDBY";
	static public final String REPORT_DESIGNDATA_METADATA = "REPORT_DESIGNDATA_METADATA";
	
	// Report Parameter Values
	
	static public final String PARAM_GROUP = "PARAM_GROUP";
	/**
	 * Parameter property keys, starting with PARAM_GROUP above; a value constant below sits after
	 * the key whose name it extends, e.g. PARAM_CONTROL_TYPE_TEXTBOX after PARAM_CONTROL_TYPE.
	 */
	static public final String PARAM_NAME = "PARAM_NAME";
	static public final String PARAM_DISPLAY_NAME = "PARAM_DISPLAY_NAME";
	static public final String PARAM_HELP_TEXT = "PARAM_HELP_TEXT";
	static public final String PARAM_DISPLAY_FORMAT = "PARAM_DISPLAY_FORMAT";
	static public final String PARAM_HIDDEN = "PARAM_HIDDEN";
	static public final String PARAM_CONCEAL_ENTTRY = "PARAM_CONCEAL_ENTTRY";
	static public final String PARAM_ALLOW_NEW_VALUES = "PARAM_ALLOW_NEW_VALUES";
	static public final String PARAM_IS_LIST_BOX = "PARAM_IS_LIST_BOX";
	static public final String PARAM_CONTROL_TYPE = "PARAM_CONTROL_TYPE";
	static public final String PARAM_CONTROL_TYPE_TEXTBOX = "text-box";
	static public final String PARAM_CONTROL_TYPE_RADIOBUTTON = "radio-button";
	static public final String PARAM_CONTROL_TYPE_LISTBOX = "list-box";
	static public final String PARAM_CONTROL_TYPE_CHECKBOX = "check-box";
	static public final String PARAM_CONTROL_TYPE_COMBOBOX = "combo-box";
	static public final String PARAM_TYPE = "PARAM_TYPE";
	static public final String PARAM_COMMENTS = "PARAM_COMMENTS";
	static public final String PARAM_CUSTOM_XML = "PARAM_CUSTOM_XML";
	/**
	 * The strings of these two values differ from their constant names, so match against the
	 * constants rather than typed literals.
	 */
	static public final String PARAM_TYPE_MULTIVALUE = "SCALAR_PARAM_TYPE_MULTI_VALUE";
	static public final String PARAM_TYPE_SIMPLE = "SCALAR_PARAM_TYPE_SIMPLE ";
	static public final String PARAM_VALUE_TYPE = "PARAM_VALUE_TYPE";
	static public final String PARAM_VALUE_TYPE_STATIC = "static";
	static public final String PARAM_VALUE_TYPE_DYNAMIC = "dynamic";
	static public final String PARAM_DATA_TYPE = "PARAM_DATA_TYPE";
	static public final String PARAM_DATA_TYPE_STRING = "string";
	static public final String PARAM_DATA_TYPE_DATETIME = "datetime";
	static public final String PARAM_DATA_TYPE_BOOLEAN = "boolean";
	static public final String PARAM_DATA_TYPE_DECIMAL = "decimal";
	static public final String PARAM_DATA_TYPE_DOUBLE = "double";
	static public final String PARAM_DATA_TYPE_FLOAT = "float";
	static public final String PARAM_DATA_TYPE_INTEGER = "integer";
	static public final String PARAM_DATA_TYPE_DATE = "date";
	static public final String PARAM_DATA_TYPE_TIME = "time";
	static public final String PARAM_DATA_TYPE_TIMESTAMP = "time";
	static public final String PARAM_DATA_TYPE_LONG = "long";
	/**
	 * The display-format values reuse the words of the matching data-type values, so a string such
	 * as "double" equals both PARAM_DATA_TYPE_DOUBLE and PARAM_DISPLAYFORMAT_TYPE_DOUBLE.
	 */
	static public final String PARAM_DISPLAYFORMAT_TYPE_STRING = "string";
	static public final String PARAM_DISPLAYFORMAT_TYPE_DOUBLE = "double";
	static public final String PARAM_DISPLAYFORMAT_TYPE_INTEGER = "integer";
	static public final String PARAM_DISPLAYFORMAT_TYPE_DATE = "date";
	static public final String PARAM_DISPLAYFORMAT_TYPE_LONG = "long";
	static public final String PARAM_DEFAULT_VALUE = "PARAM_DEFAULT_VALUE";
	static public final String PARAM_PROMPT_TEXT = "PARAM_PROMPT_TEXT";
	static public final String PARAM_DATASET_EXPRESSION = "PARAM_DATASET_EXPRESSION";
	static public final String PARAM_DATASET_LABEL_EXPRESSION =  "PARAM_DATASET_LABEL_EXPRESSION";
	static public final String PARAM_DATASET_NAME = "PARAM_DATASET_NAME";
	static public final String PARAM_DATASET_COMMENTS = "PARAM_DATASET_COMMENTS";
	static public final String PARAM_DATASET_CUSTOMXML = "PARAM_DATASET_CUSTOMXML";
	static public final String PARAM_DATASET_QUERY = "PARAM_DATASET_QUERY";
	static public final String PARAM_SELECTION_LIST = "PARAM_SELECTION_LIST";
	static public final String PARAM_SELECTION_LIST_TYPE = "PARAM_SELECTION_LIST_TYPE";
	static public final String PARAM_CUSTOM_USER_PROPERTIES = "PARAM_CUSTOM_USER_PROPERTIES";
	static public final String REPORT_DESIGNDATA_PARAMS = "REPORT_DESIGNDATA_PARAMS";
	static public final String REPORT_DESIGNDATA_DATASETS = "REPORT_DESIGNDATA_DATASETS";
	
	/**
	 * Of the destination identifiers, only the browser one equals its constant name; the file and
	 * remote ones are lower-case words joined by underscores, so stored values must use these
	 * exact strings.
	 */
	static public final String REPORT_DESTINATION_FILE = "client_local_file";
	static public final String REPORT_DESTINATION_BROWSER = "REPORT_DESTINATION_BROWSER";
	static public final String REPORT_DESTINATION_REMOTE = "remote_file";
	/**
	 * Label keys for the three destinations above, in the same "label." form as the format labels
	 * below.
	 */
	static public final String REPORT_DESTINATION_FILE_LABEL = "label.LocalFile";
	static public final String REPORT_DESTINATION_BROWSER_LABEL = "label.Browser";
	static public final String REPORT_DESTINATION_REMOTE_LABEL = "label.RemoteFile";
	/**
	 * Names of the parameters that carry the report type, the chosen destination and its CSV form;
	 * only the first follows the upper-case key style.
	 */
	static public final String REPORT_TYPES_PARAM_NAME = "REPORT_TYPE_PARAM_NAME";
	static public final String REPORT_DESTINATION_PARAM_NAME = "ReportDestinationType";
	static public final String REPORT_DESTINATION_PARAM_NAME_LABEL = "label.ReportDestination";
	static public final String REPORT_DESTINATION_CSV_PARAM_NAME = "ReportDestinationCSV";

	/**
	 * DefaultReportRunner.run sets a render option only for the HTML, PDF, XLS and CSV codes
	 * below, not for this viewer code.
	 */
	static public final String REPORT_OUTPUT_FORMAT_REPORTVIEWER = "ReportViewer";
	static public final String REPORT_OUTPUT_FORMAT_REPORTVIEWER_LABEL = "label.ReportViewer";
	static public final String REPORT_OUTPUT_FORMAT_PARAM_NAME = "ReportFormatID";
	static public final String REPORT_OUTPUT_CSV_FORMAT_PARAM_NAME = "ReportFormatCSV";
	static public final String REPORT_OUTPUT_FORMAT_PARAM_NAME_LABEL = "label.ReportFormat";
	/**
	 * DefaultReportRunner.run compares these codes case-insensitively with
	 * ReportRunVO.getReportFormat(), so "pdf" selects the PDF branch.
	 */
	static public final String REPORT_OUTPUT_FORMAT_CSV = "CSV";
	static public final String REPORT_OUTPUT_FORMAT_PDF = "PDF";
	static public final String REPORT_OUTPUT_FORMAT_HTML = "HTML";
	static public final String REPORT_OUTPUT_FORMAT_XLS = "XLS";
	static public final String REPORT_OUTPUT_FORMAT_PDF_LABEL = "label.PDF";
	static public final String REPORT_OUTPUT_FORMAT_HTML_LABEL = "label.HTML";
	static public final String REPORT_OUTPUT_FORMAT_XLS_LABEL = "label.XLS";
	static public final String REPORT_OUTPUT_FORMAT_CSV_LABEL = "label.CSV";
	
	static public final String DATASOURCE_PROPERTY = "odaJndiName";
	static public final String FILELIST = "FILELIST";
	static public final String REPORT_PLATEAU_HIDE_SUBORDINATE_OPTION = "PlateauHideSubordinateOption";
	

}
