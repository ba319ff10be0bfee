/*
 * Supplies a report engine with its resource directory, JNDI data source name and platform
 * context.
 */
package com.elvator.common.reportservice.impl;

import java.io.File;

import org.eclipse.birt.core.framework.IPlatformContext;

public interface ReportEngineConfig
{
	
	public File getResourcePath();
	
	public String getJndiPlateauDataSource();
	
	public IPlatformContext getPlatformContext();

}
