// Stand-in for org.eclipse.ui.plugin.AbstractUIPlugin of the Eclipse workbench (host: Eclipse BIRT Report
// Designer): the members the plug-in calls or overrides. Outside OSGi there is no bundle, so the log writes to
// the standard error stream.
package org.eclipse.ui.plugin;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.resource.ImageRegistry;
import org.osgi.framework.BundleContext;

/**
 * Base class of plug-ins with a user interface.
 */
public abstract class AbstractUIPlugin
{
	private ImageRegistry imageRegistry;

	private final ILog log = (IStatus status) -> {
		System.err.println("!ENTRY " + status.getPlugin() + " " + status.getSeverity() + " " + status.getMessage());
		if (status.getException() != null)
		{
			status.getException().printStackTrace();
		}
	};

	/**
	 * Called by the host when it starts the plug-in.
	 */
	public void start(BundleContext context) throws Exception
	{
	}

	/**
	 * Called by the host when it stops the plug-in.
	 */
	public void stop(BundleContext context) throws Exception
	{
	}

	/**
	 * Returns the plug-in's image registry, created on the current display on first use.
	 */
	public ImageRegistry getImageRegistry()
	{
		if (imageRegistry == null)
		{
			imageRegistry = new ImageRegistry();
		}
		return imageRegistry;
	}

	/**
	 * Returns the plug-in's log.
	 */
	public ILog getLog()
	{
		return log;
	}
}
