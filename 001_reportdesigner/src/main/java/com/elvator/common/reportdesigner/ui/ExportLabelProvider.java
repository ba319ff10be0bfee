package com.elvator.common.reportdesigner.ui;

import com.elvator.common.reportdesigner.wizards.ExportReportWizardPage;

import java.io.File;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Labels the rows of the files to be zipped: the row number and the file's path relative to the design's folder
 */
public class ExportLabelProvider extends LabelProvider implements ITableLabelProvider
{
	private ExportReportWizardPage page;
	/**
	 * Never reset, so row numbers start at 1 only for the first list this provider labels.
	 */
	private int count = 0;

	public ExportLabelProvider(ExportReportWizardPage page)
	{
		this.page = page;
	}

	@Override
	public Image getColumnImage(Object element, int columnIndex)
	{
		return null;
	}

	@Override
	public String getColumnText(Object element, int columnIndex)
	{
		// The row's first column is asked first, so it counts the rows.
		if (columnIndex == 0)
		{
			return String.valueOf(++count);
		}
		// Elements must be Files; the second column shows the path relative to the design's
		// folder, as the page computes it.
		return page.getRelativePath(((File) element).getPath());
	}
}
