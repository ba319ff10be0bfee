/*
 * Extends a report job with writable result details; only content length and file name can also be
 * read back.
 */
package com.elvator.common.reportservice.api;

import java.sql.Timestamp;

public interface UpdateableReportJob extends ReportJob {
	Long getContentLength();

	void setContentLength(Long size);

	String getReportFilename();
	
	void setReportFilename(String name); 

	void setCreationTimestamp(Timestamp timeInMillis);

	void setLastUpdateUser(String updateUser);

	
}
