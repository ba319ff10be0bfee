// Stand-in for org.eclipse.birt.report.designer.internal.ui.editors.ReportEditorInput of the BIRT Report
// Designer (host): the members the plug-in and the stand-in host call.
package org.eclipse.birt.report.designer.internal.ui.editors;

import java.io.File;

import org.eclipse.ui.IEditorInput;

/**
 * The editor input of a report design or library file.
 */
public class ReportEditorInput implements IEditorInput
{
	private final File file;

	public ReportEditorInput(File file)
	{
		this.file = file;
	}

	/**
	 * Returns the file.
	 */
	public File getFile()
	{
		return file;
	}

	@Override
	public String getName()
	{
		return file.getName();
	}
}
