// Stand-in for org.eclipse.core.runtime.ILog of the Eclipse runtime (host: Eclipse BIRT Report Designer; its
// jar is left out, see Platform): the members the plug-in calls.
package org.eclipse.core.runtime;

/**
 * A plug-in's log.
 */
public interface ILog
{
	/**
	 * Logs the status.
	 */
	void log(IStatus status);
}
