/*
 * Starts and stops the BIRT platform once and holds the single report engine built on top of it.
 * initializePlatform must run first: it builds an engine configuration, starts the platform with
 * it, and only then constructs the instance, whose constructor needs the running platform to
 * obtain the engine factory. shutdownPlatform works in reverse, destroying the engine before
 * stopping the platform. Callers then fetch the instance with getInstance and use
 * getReportRunnableHandle to turn design XML into a runnable report.
 */
package com.elvator.common.reportservice.api;

import com.elvator.common.core.api.lang.annotation.TenantSafe;
import com.elvator.common.core.api.util.ClassLoaderUtils;
import com.elvator.common.reportservice.impl.Constants;
import com.elvator.common.reportservice.impl.ReportEngineConfig;
import com.elvator.common.reportservice.impl.ReportEngineException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Map;
import java.util.logging.Logger;

import org.eclipse.birt.core.exception.BirtException;
import org.eclipse.birt.core.framework.Platform;
import org.eclipse.birt.report.engine.api.EngineConfig;
import org.eclipse.birt.report.engine.api.EngineException;
import org.eclipse.birt.report.engine.api.IReportEngine;
import org.eclipse.birt.report.engine.api.IReportEngineFactory;
import org.eclipse.birt.report.engine.api.IReportRunnable;

/**
 * Singleton which is responsible for initializing/shutting down the ReportEngine and also for creating IReportEngine
 * instances upon request.
 */
public class ReportEngine {

   /**
    * Set only inside initializePlatform and cleared in shutdownPlatform, both under the class
    * lock; it is null before the first successful initialization and again after shutdown.
    */
   @TenantSafe
   private static ReportEngine instance;
   
   /**
    * Created from the platform's factory in the constructor and destroyed in shutdownPlatform
    * before the platform stops.
    */
   private IReportEngine iReportEngine;

   private ReportEngineConfig reportEngineConfig;

   /**
    * Volatile so the unlocked first check in initializePlatform and shutdownPlatform sees writes
    * made under the lock by another thread; the second check inside the lock keeps two threads
    * from both starting or both stopping the platform.
    */
   @TenantSafe
   private static volatile boolean platformInitialized = false;

   /**
    * @return singleton instance of this class
    */
   public static ReportEngine getInstance() {
      // Returns null until initializePlatform has succeeded, and again after shutdownPlatform.
      return instance;
   }

   /**
    * private constructor
    *
    * @throws ReportEngineException
    */
   private ReportEngine(ReportEngineConfig config) throws ReportEngineException {
      // Reached only from initializePlatform after Platform.startup, because createFactoryObject
      // below needs a started platform; a null config is rejected before any engine work begins.
      if(config == null) {
         throw new ReportEngineException("Cannot initialize ReportEngine without a ReportEngineConfig!");
      }
      // The EngineConfig built next is a fresh object, separate from the one passed to
      // Platform.startup, so the PARENT_CLASSLOADER entry is added only to the startup
      // configuration.
      reportEngineConfig = config;
      // Configure the Engine
      EngineConfig engineConfig = ReportEngine.createEngineConfig(reportEngineConfig);
      //Before being able to use any of the engine classes we need to create the engine's factory:     
      IReportEngineFactory factory = (IReportEngineFactory) Platform
               .createFactoryObject( IReportEngineFactory.EXTENSION_REPORT_ENGINE_FACTORY );  
     
      //Then a new IReportEngine can be created like this:
      iReportEngine = factory.createReportEngine( engineConfig );  

   }
   
   /**
    * After one success, later calls return at once and the config they pass is ignored. If
    * Platform.startup throws, the failure is wrapped and the flag stays false, so a later call
    * starts over.
    */
   public static void initializePlatform(final ReportEngineConfig config) throws ReportEngineException {
      // see org.eclipse.birt.report.engine.api.EngineConfig for the configuration options for the engine
      if (!platformInitialized) {
         synchronized (ReportEngine.class) {
            if (!platformInitialized) {
               EngineConfig engineConfig = ReportEngine.createEngineConfig(config);
               
               // Setting the context app classloader as the PARENT_CLASSLOADER for the BIRTLoader
               Map<String,Object> appContext = engineConfig.getAppContext();
               // Gives BIRT the application's class loader as its parent loader, so classes BIRT
               // loads can resolve against the application's classes.
               appContext.put("PARENT_CLASSLOADER", ClassLoaderUtils.getClassLoader());
               try {
                  org.eclipse.birt.core.framework.Platform.startup(engineConfig);
               } catch (BirtException e) {
                  throw new ReportEngineException("Could not start up BIRT platform", e);
               }

               // The flag is set only after the instance exists, so a thread that sees it true
               // through the unlocked check also sees the instance.
               instance = new ReportEngine(config);
               platformInitialized = true;
            }
         }
      }
   }
   
   public static void shutdownPlatform() {
      if (platformInitialized) {
         synchronized (ReportEngine.class) {
            if (platformInitialized) {
               // Cleared first, inside the lock, so a concurrent initializePlatform blocks on the
               // lock and then rebuilds everything after this shutdown finishes.
               platformInitialized = false;
               // The engine goes before the platform, since it was created from the platform's
               // factory.
               instance.iReportEngine.destroy();
               org.eclipse.birt.core.framework.Platform.shutdown();
               instance = null;
            }
         }
      }
   }

   /**
    * Builds a new configuration on every call; startup and the engine both come from here, so they
    * share the same platform context, resource path source and logger.
    */
   private static EngineConfig createEngineConfig(final ReportEngineConfig config) {

      // create a new instance of Plateau's EngineConfig with provided settings
      EngineConfig engineConfig = new PlateauEngineConfig(config);

      engineConfig.setPlatformContext(config.getPlatformContext());

       // Use a default Java logger for the engine.
       Logger reportLogger = Logger.getLogger(ReportEngine.class.getName());
       // Engine log output goes to a java.util.logging logger named after this class.
       engineConfig.setLogger(reportLogger);

      return  engineConfig;

   }

   /**
    * Overrides getResourcePath so the value is read from the ReportEngineConfig on each call
    * rather than stored on the EngineConfig.
    */
   private static class PlateauEngineConfig extends EngineConfig {
      private ReportEngineConfig config;
      public PlateauEngineConfig (final ReportEngineConfig config) {
         this.config = config;
      }

      public String getResourcePath() {
         String resourcePath =null;
         // A missing resource path yields null; otherwise its absolute form is returned, so a
         // relative path is resolved before BIRT sees it.
         if (config.getResourcePath() == null ) {
            resourcePath = null;
         } else {
            resourcePath = config.getResourcePath().getAbsolutePath();
         }
         return resourcePath;
      }
   }
   
   public IReportEngine getIReportEngine() {
       return iReportEngine;
   }

   /**
    * Uses the engine passed in, not this instance's field. The XML is encoded with
    * Constants.ENCODING and opened as a design; null XML returns null instead of throwing, and
    * engine failures are wrapped in ReportEngineException.
    */
   public IReportRunnable getReportRunnableHandle(IReportEngine iReportEngine, String xmlString) throws ReportEngineException {
      
      IReportRunnable design  = null;
      
      try {
          //Open the report design
          if (xmlString != null) {
             InputStream is = new ByteArrayInputStream(xmlString.getBytes(Constants.ENCODING));
             design = iReportEngine.openReportDesign(is);
          }
      }
      catch ( EngineException e )
      {
          throw new ReportEngineException("Could not get a report handle for the provided report design XML", e);
      }

      return design;
   }

   public ReportEngineConfig getReportEngineConfig() {
      return reportEngineConfig;
   }

}
