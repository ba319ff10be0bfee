package com.elvator.common.reportdesigner;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends AbstractUIPlugin
{
	// The shared instance
	private static Activator plugin;

	/**
	 * IMPLEMENTED as per the framework
	 */
	@Override
	public void start(BundleContext context) throws Exception
	{
		// The shared instance is set only after the framework has started the plug-in, so
		// getDefault() returns null until then.
		super.start(context);
		plugin = this;
	}

	/**
	 * IMPLEMENTED as per the framework
	 */
	@Override
	public void stop(BundleContext context) throws Exception
	{
		// Cleared before the framework stops the plug-in; after this, getImage() throws a
		// NullPointerException because getDefault() returns null.
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 */
	public static Activator getDefault()
	{
		return plugin;
	}

	/**
	 * Returns the image at the given path in the plug-in, kept in the plug-in's image registry
	 * @param path : path from the plug-in's root, e.g. "/icons/wizban/create_project_wizard.gif"
	 */
	public static Image getImage(String path)
	{
		ImageRegistry registry = getDefault().getImageRegistry();
		Image image = registry.get(path);
		if (image == null)
		{
			// The path doubles as the registry key; the registry owns the image, so callers must
			// not dispose it.
			registry.put(path, ImageDescriptor.createFromFile(Activator.class, path));
			image = registry.get(path);
		}
		return image;
	}
}
