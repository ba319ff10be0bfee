// Stand-in for org.eclipse.core.runtime.Platform of the Eclipse runtime (host: Eclipse BIRT Report Designer),
// whose real class throws outside an initialised OSGi application: the members the plug-in and BIRT's model call.
package org.eclipse.core.runtime;

import java.lang.reflect.Proxy;

import org.eclipse.core.runtime.content.IContentTypeManager;

/**
 * The platform: workspace location, content types and the extension registry.
 */
public final class Platform
{
	private Platform()
	{
	}

	/**
	 * Returns the workspace folder: the system property osgi.instance.area (a folder path), else the working
	 * directory.
	 */
	public static IPath getLocation()
	{
		return IPath.fromOSString(System.getProperty("osgi.instance.area", System.getProperty("user.dir")));
	}

	/**
	 * Returns the content type manager. The real one needs its OSGi bundle started, so this one knows no content
	 * type: every lookup answers null.
	 */
	public static IContentTypeManager getContentTypeManager()
	{
		// The handler answers null for every call, so hashCode and equals throw
		// NullPointerException here, unlike a real manager.
		return (IContentTypeManager) Proxy.newProxyInstance(Platform.class.getClassLoader(),
				new Class<?>[] { IContentTypeManager.class }, (proxy, method, args) -> null);
	}

	/**
	 * Returns the extension registry.
	 */
	public static IExtensionRegistry getExtensionRegistry()
	{
		return RegistryFactory.getRegistry();
	}
}
