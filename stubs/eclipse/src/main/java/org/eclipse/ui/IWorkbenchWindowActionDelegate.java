// Stand-in for org.eclipse.ui.IWorkbenchWindowActionDelegate of the Eclipse workbench (host: Eclipse BIRT Report
// Designer): the members of it and of IActionDelegate that the plug-in's action delegates implement.
package org.eclipse.ui;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;

/**
 * A delegate of an action contributed to a workbench window's action set.
 */
public interface IWorkbenchWindowActionDelegate
{
	/**
	 * Runs the action.
	 */
	void run(IAction action);

	/**
	 * Tells the delegate that the selection in the workbench changed.
	 */
	void selectionChanged(IAction action, ISelection selection);

	/**
	 * Disposes the delegate.
	 */
	void dispose();

	/**
	 * Gives the delegate the window it works in.
	 */
	void init(IWorkbenchWindow window);
}
