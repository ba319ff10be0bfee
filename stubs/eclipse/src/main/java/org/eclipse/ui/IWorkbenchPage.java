// Stand-in for org.eclipse.ui.IWorkbenchPage of the Eclipse workbench (host: Eclipse BIRT Report Designer):
// the members the plug-in and the stand-in host call.
package org.eclipse.ui;

/**
 * A page of a workbench window, holding its editors.
 */
public interface IWorkbenchPage
{
	/**
	 * Adds a listener told when parts open, activate and close.
	 */
	void addPartListener(IPartListener listener);

	/**
	 * Opens an editor with the given id on the input and activates it.
	 */
	IEditorPart openEditor(IEditorInput input, String editorId);

	/**
	 * Returns the active editor, or null.
	 */
	IEditorPart getActiveEditor();
}
