// Stand-in for org.eclipse.ui.IWorkbench of the Eclipse workbench (host: Eclipse BIRT Report Designer):
// the members the plug-in calls.
package org.eclipse.ui;

/**
 * The workbench.
 */
public interface IWorkbench
{
	/**
	 * Returns the editor registry.
	 */
	IEditorRegistry getEditorRegistry();
}
