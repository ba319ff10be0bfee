// Stand-in for org.eclipse.ui.IWorkbenchWindow of the Eclipse workbench (host: Eclipse BIRT Report Designer):
// the members the plug-in calls.
package org.eclipse.ui;

import org.eclipse.swt.widgets.Shell;

/**
 * A workbench window.
 */
public interface IWorkbenchWindow
{
	/**
	 * Returns the window's shell.
	 */
	Shell getShell();

	/**
	 * Returns the window's active page.
	 */
	IWorkbenchPage getActivePage();
}
