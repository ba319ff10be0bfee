// Stand-in for org.eclipse.ui.PlatformUI of the Eclipse workbench (host: Eclipse BIRT Report Designer): a
// workbench whose editor registry knows the editors of the BIRT Report Designer, as its plug-ins register them.
package org.eclipse.ui;

import java.util.Map;

/**
 * Access to the workbench.
 */
public final class PlatformUI
{
	/**
	 * Editor ids by file extension, as the BIRT Report Designer registers them.
	 */
	private static final Map<String, String> EDITORS = Map.of(
			"rptdesign", "org.eclipse.birt.report.designer.ui.editors.ReportEditor",
			"rptlibrary", "org.eclipse.birt.report.designer.ui.editors.LibraryEditor");

	private static final IWorkbench WORKBENCH = () -> (fileName, contentType) -> {
		// The content type is ignored here, unlike the real registry.
		String id = EDITORS.get(fileName.substring(fileName.lastIndexOf('.') + 1));
		return id == null ? null : () -> id;
	};

	private PlatformUI()
	{
	}

	/**
	 * Returns the workbench.
	 */
	public static IWorkbench getWorkbench()
	{
		return WORKBENCH;
	}
}
