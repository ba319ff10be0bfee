// Stand-in for org.eclipse.ui.IEditorInput of the Eclipse workbench (host: Eclipse BIRT Report Designer):
// the members the plug-in calls.
package org.eclipse.ui;

/**
 * The input of an editor.
 */
public interface IEditorInput
{
	/**
	 * Returns the name of the input, for a file its name.
	 */
	String getName();
}
