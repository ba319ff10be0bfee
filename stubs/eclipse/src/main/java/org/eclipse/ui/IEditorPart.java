// Stand-in for org.eclipse.ui.IEditorPart of the Eclipse workbench (host: Eclipse BIRT Report Designer):
// the members the stand-in host calls.
package org.eclipse.ui;

/**
 * An editor part.
 */
public interface IEditorPart extends IWorkbenchPart
{
	/**
	 * Returns the input the editor was opened on.
	 */
	IEditorInput getEditorInput();
}
