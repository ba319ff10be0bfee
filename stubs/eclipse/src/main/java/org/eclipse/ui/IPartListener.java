// Stand-in for org.eclipse.ui.IPartListener of the Eclipse workbench (host: Eclipse BIRT Report Designer):
// the members the plug-in overrides.
package org.eclipse.ui;

/**
 * Listens to the life cycle of the parts of a page.
 */
public interface IPartListener
{
	void partActivated(IWorkbenchPart part);

	void partBroughtToTop(IWorkbenchPart part);

	void partClosed(IWorkbenchPart part);

	void partDeactivated(IWorkbenchPart part);

	void partOpened(IWorkbenchPart part);
}
