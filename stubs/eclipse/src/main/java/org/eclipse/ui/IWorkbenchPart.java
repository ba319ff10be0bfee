// Stand-in for org.eclipse.ui.IWorkbenchPart of the Eclipse workbench (host: Eclipse BIRT Report Designer):
// the plug-in only receives it in IPartListener, so it has no members here.
package org.eclipse.ui;

/**
 * A part (view or editor) of a workbench page.
 */
public interface IWorkbenchPart
{
}
