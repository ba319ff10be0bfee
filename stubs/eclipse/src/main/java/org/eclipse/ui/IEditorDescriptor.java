// Stand-in for org.eclipse.ui.IEditorDescriptor of the Eclipse workbench (host: Eclipse BIRT Report Designer):
// the members the plug-in calls.
package org.eclipse.ui;

/**
 * Describes an editor registered with the workbench.
 */
public interface IEditorDescriptor
{
	/**
	 * Returns the editor's id.
	 */
	String getId();
}
