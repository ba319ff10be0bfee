package com.elvator.common.reportservice.api;

import com.elvator.common.core.api.lang.annotation.TenantSafe;
import com.elvator.common.core.api.servicelookup.ServiceLookupUtil;
import com.elvator.common.core.api.util.ClassLoaderUtils;
import com.elvator.common.core.api.util.ReflectionUtils;
import com.elvator.common.logging.Logger;
import com.elvator.common.logging.LoggerFactory;
import com.elvator.common.reportservice.impl.Constants;
import com.elvator.common.reportservice.impl.ReportEngineConfig;
import com.elvator.common.reportservice.impl.ReportEngineException;

import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.GraphicsEnvironment;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Map;

import org.eclipse.birt.core.exception.BirtException;
import org.eclipse.birt.core.framework.IBundle;
import org.eclipse.birt.core.framework.Platform;
import org.eclipse.birt.core.script.ScriptEngineFactoryManager;
import org.eclipse.birt.data.engine.api.DataEngine;
import org.eclipse.birt.report.engine.api.EngineConfig;
import org.eclipse.birt.report.engine.api.EngineException;
import org.eclipse.birt.report.engine.api.IReportEngine;
import org.eclipse.birt.report.engine.api.IReportEngineFactory;
import org.eclipse.birt.report.engine.api.IReportRunnable;

/**
 * Class to manage the lifecycle of the embedded BIRT Report Engine
 * 
 */
public class ReportEngine
{
  private static final Logger logger = LoggerFactory.getLogger(ReportEngine.class);

  private static final Long DEFAULT_MAX_QUERY_CACHE_MB = Long.valueOf(10);

  @TenantSafe
  private static ReportEngineConfig reportEngineConfig;

  /**
   * Static field for checking if platform (which corresponds to all of the IReport*() interfaces) has been initialized
   */
  @TenantSafe
  private volatile static boolean platformInitialized;

  /**
   * Gets the singleton instance of the Plateau {@link ReportEngine}
   * @return the singleton instance of the Plateau {@link ReportEngine}
   */
  public static ReportEngine getInstance()
  {
    // The instance comes from service lookup, not from this class, so it only works once the
    // platform is initialized.
    return ServiceLookupUtil.lookup(ReportEngine.class);
  }

  /**
   * Creates a ReportEngine, wrapping the embedded platform-level BIRT ReportEngine.
   * 
   * @throws ReportEngineException if the {@link ReportEngine} platform has not been initialized by calling
   * {@link #initializePlatform(ReportEngineConfig)}
   */
  public ReportEngine() throws ReportEngineException
  {
    // Construction is refused until initializePlatform has succeeded, so every instance can rely
    // on a started BIRT platform.
    if (!platformInitialized)
    {
      throw new ReportEngineException("ReportEngine not yet initialized");
    }
  }

  /**
   * Initializes the platform, making the contained IReport* instances available.
   * Does nothing if the platform has already been initialized.
   * 
   * @param config
   *          the engine configuration
   * @throws ReportEngineException
   *           if the given {@link ReportEngineConfig} is null or if there is a problem starting up the platform
   */
  public static void initializePlatform(ReportEngineConfig config) throws ReportEngineException
  {
    // A null config is rejected even when the platform is already running, so callers always get
    // the same contract.
    if (config == null)
    {
      throw new ReportEngineException("Cannot initialize ReportEngine without a ReportEngineConfig!");
    }

    if (!platformInitialized)
    {
      // Double-checked locking; the volatile flag makes the unsynchronized first check see a
      // completed initialization.
      synchronized (ReportEngine.class)
      {
        if (!platformInitialized)
        {
          // The config is stored before startup, so a failed startup leaves it set while the flag
          // stays false and a later call retries.
          reportEngineConfig = config;

          EngineConfig engineConfig = createEngineConfig(config);

          try
          {
            Platform.startup(engineConfig);
          }
          catch (BirtException e)
          {
            throw new ReportEngineException("Could not start up BIRT platform", e);
          }
          // The flag is set only after startup succeeds, so a BirtException leaves the platform
          // uninitialized.
          platformInitialized = true;
        }
      }
    }
  }

  /**
   * Shuts down the platform, releasing all contained IReport* instances.
   * Does nothing if the platform has not been initialized.
   */
  public static void shutdownPlatform()
  {
    if (platformInitialized)
    {
      synchronized (ReportEngine.class)
      {
        if (platformInitialized)
        {
          // The flag is cleared before shutdown, so new constructors fail even if
          // Platform.shutdown throws.
          platformInitialized = false;
          Platform.shutdown();
        }
      }
    }
  }

  // allow for this to be switched back to the standard BIRT emitters
  private static final boolean usePlateauEmitters = Boolean.parseBoolean(System.getProperty(
                                                      "ReportEngine.usePlateauEmitters", "true"));

  /**
   * Called both during initialization (flag still false) and afterwards from getIReportEngine.
   */
  private static EngineConfig createEngineConfig(ReportEngineConfig config)
  {
    EngineConfig engineConfig = new PlateauEngineConfig(config);

    // Temp and resource paths are set only once the platform is up, so the config used for
    // Platform.startup has none.
    if (platformInitialized)
    {
      File tempDir = config.getTempDir();
      // The resources directory sits under the temp dir, e.g. tempDir/resources.
      engineConfig.setTempDir(tempDir.getAbsolutePath());

      File resourcesTempDir = new File(tempDir, "resources");
      engineConfig.setResourcePath(resourcesTempDir.getAbsolutePath());
    }

    if (usePlateauEmitters)
    {
      // use the plateau versions of the emitters
      engineConfig.setDefaultEmitter("html", "org.eclipse.birt.report.engine.emitter.plateau.html");
      engineConfig.setDefaultEmitter("pdf", "org.eclipse.birt.report.engine.emitter.plateau.pdf");
    }
    else
    {
      engineConfig.setDefaultEmitter("html", "org.eclipse.birt.report.engine.emitter.html");
      engineConfig.setDefaultEmitter("pdf", "org.eclipse.birt.report.engine.emitter.pdf");
    }

    Map<String, Object> appContext = engineConfig.getAppContext();
    Long maximumReportQueryCacheMB = getMaximumReportQueryCacheMB();
    // The value is in megabytes, e.g. 10 means a 10 MB query cache.
    appContext.put(DataEngine.MEMORY_BUFFER_SIZE, maximumReportQueryCacheMB); // maximum query cache,
                                                                             // number of Mb
    ClassLoader classLoader = ClassLoaderUtils.getClassLoader(new Class<?>[0]);
    // BIRT loads report classes through this loader as its parent.
    appContext.put("PARENT_CLASSLOADER", classLoader);

    java.util.logging.Logger reportLogger = java.util.logging.Logger.getLogger(ReportEngine.class.getName());
    engineConfig.setLogger(reportLogger);

    return engineConfig;
  }

  /**
   * An unset property gives the default of 10; an unparsable one is logged and also falls back to
   * 10.
   */
  private static Long getMaximumReportQueryCacheMB()
  {
    Long result = DEFAULT_MAX_QUERY_CACHE_MB;
    String pname = "ReportEngine.maximumReportQueryCacheMB";
    String mb = System.getProperty(pname);
    if (mb != null)
    {
      try
      {
        // Negative or zero values parse and are passed through unchanged.
        result = Long.valueOf(mb);
      }
      catch (NumberFormatException e)
      {
        logger.error("Could not parse {} value of {} as a Long.  Using default value of {}.", pname, mb, result);
      }
    }
    return result;
  }

  /**
   * Holds the engine config alongside the BIRT EngineConfig.
   */
  private static class PlateauEngineConfig extends EngineConfig
  {
    private final ReportEngineConfig config;

    public PlateauEngineConfig(ReportEngineConfig config)
    {
      this.config = config;
    }
  }

  /**
   * Creates a new {@link IReportEngine} from the platform's configuration
   * 
   * @return a new {@link IReportEngine}
   */
  public IReportEngine getIReportEngine()
  {
    // Each call builds a fresh config and engine; the caller owns the returned engine.
    EngineConfig engineConfig = createEngineConfig(reportEngineConfig);
    IReportEngineFactory factory = (IReportEngineFactory) Platform.createFactoryObject(IReportEngineFactory.EXTENSION_REPORT_ENGINE_FACTORY);
    return factory.createReportEngine(engineConfig);
  }

  /**
   * Gets the specified {@link IReportRunnable}
   * 
   * @param engine
   *          The engine used to open the report design.
   * @param reportDesignXML
   *          The design XML for the report.
   * @return The handle to the report, or null if no design XML is given.
   * @throws ReportEngineException
   *           if there is a problem getting the {@link IReportRunnable}
   */
  public IReportRunnable getReportRunnableHandle(IReportEngine engine, String reportDesignXML) throws ReportEngineException
  {
    IReportRunnable design = null;
    try
    {
      // A null design returns null rather than throwing.
      if (null != reportDesignXML)
      {
        // The XML is encoded with the project's fixed encoding, which must match what the design
        // parser expects.
        InputStream designStream = new ByteArrayInputStream(reportDesignXML.getBytes(Constants.ENCODING));

        // This opens the report design that was uploaded, ready for
        // execution
        design = engine.openReportDesign(designStream);
      }
    }
    catch (EngineException e)
    {
      throw new ReportEngineException("Could not get a report handle for the provided report design XML", e);
    }

    return design;
  }

  public ReportEngineConfig getReportEngineConfig()
  {
    return reportEngineConfig;
  }
  
  public static void registerBirtPDFFonts(String fontDir)
      throws IllegalArgumentException,
      IllegalAccessException,
      InvocationTargetException,
      ClassNotFoundException,      
      SecurityException,
      NoSuchMethodException
  {
    // FontFactory is reached through the BIRT bundle's class loader by reflection, so this needs a
    // started platform.
    final IBundle bundle = Platform.getBundle( "com.lowagie.text");
    Class<?> fontFactoryClass = bundle.loadClass("com.lowagie.text.FontFactory");      
    Method registerMethod = fontFactoryClass.getMethod( "registerDirectory", String.class  );   
    logger.info("registerBirtPDFFonts, fontDir={}", fontDir);
    // registerDirectory is static, so the target object passed here is ignored.
    registerMethod.invoke( fontFactoryClass, fontDir );
  }
  
  public static void registerFontsInLocalGraphicsEnvironment(String fontDir) throws IOException {
  
    logger.info("registerFontsInLocalGraphicsEnvironment, fontDir={}", fontDir);
      
    Path path = Paths.get(fontDir);
    // Every file in the tree is treated as a TrueType font, so any other file there aborts the
    // walk.
    java.nio.file.Files.walkFileTree(path, new SimpleFileVisitor<Path>() {
      @Override
      public FileVisitResult visitFile(Path fontFilePath, BasicFileAttributes attrs) throws IOException {
        try (InputStream fontStream = new FileInputStream(fontFilePath.toFile()))
        {
          Font font = Font.createFont(Font.TRUETYPE_FONT, fontStream);
          GraphicsEnvironment.getLocalGraphicsEnvironment().registerFont(font);
        }catch (FontFormatException e) {
          // The first bad file stops the walk; fonts registered before it stay registered.
          throw new IOException(
              "FontFormatException occured while creating font using file - " + fontFilePath.getFileName(), e);
        }
        return FileVisitResult.CONTINUE;
      }
    });
  }
  
  /**
   * Clears the ScriptEngineFactoryManager's factories so that any classloaders
   * it has cached will be reclaimed for memory.
   */
  public static void clearEngineScriptFactories()
  {
    try
    {
      ScriptEngineFactoryManager scriptEngineFactoryManager = ScriptEngineFactoryManager.getInstance();
      if (null != scriptEngineFactoryManager)
      {
        // Use reflection to clear the map of factories
        @SuppressWarnings("unchecked")
        Map<String, ?> factories = (Map<String, ?>) ReflectionUtils.getFieldValue(scriptEngineFactoryManager, "factories");
        if (null != factories)
        {
          factories.clear();
        }
      }
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      logger.error("Could not free BIRT Engine Script Factories to reclaim memory", e);
    }
  }
}
