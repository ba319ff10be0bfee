package com.elvator.common.reportservice.impl;

import java.io.File;

import org.eclipse.birt.core.framework.IPlatformContext;

/**
 * Configuration interface used to set up the current Report Engine.
 */
public interface ReportEngineConfig {
    
    /**
     * @return tempDir The temp directory, for use by the report engine during report generation
     * (eg for image generation within a report).
     */
    public File getTempDir();
    
    /**
     * 
     * @return the resource path field
     */
    public File getResourcePath();
    
    /**
     * @return the jndi name of the data source
     */
    public String getJndiPlateauDataSource();
    
    /**
     * @return the platform context of the report engine application.
     */
    public IPlatformContext getPlatformContext();

}
