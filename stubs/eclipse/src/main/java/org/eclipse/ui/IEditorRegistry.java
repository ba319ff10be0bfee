// Stand-in for org.eclipse.ui.IEditorRegistry of the Eclipse workbench (host: Eclipse BIRT Report Designer):
// the members the plug-in calls.
package org.eclipse.ui;

import org.eclipse.core.runtime.content.IContentType;

/**
 * The workbench's registry of editors.
 */
public interface IEditorRegistry
{
	/**
	 * Returns the default editor for a file name and its content type, or null when there is none.
	 */
	IEditorDescriptor getDefaultEditor(String fileName, IContentType contentType);
}
