package com.elvator.common.reportservice.impl;

import java.io.Serializable;

/**
 * Serializable holder for one report library: its name and its library XML.
 */
public class LibraryDesignVO implements Serializable {

	/**
	 * Fixed so serialized instances stay readable across compatible changes to the fields.
	 */
	private static final long serialVersionUID = 1L;
	private String name;
	private String libraryDesignXML;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLibraryDesignXML() {
		return libraryDesignXML;
	}

	public void setLibraryDesignXML(String libraryDesignXML) {
		this.libraryDesignXML = libraryDesignXML;
	}
}
