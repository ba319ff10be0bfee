package com.elvator.common.reportdesigner.ui;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Labels the rows of the files in the zip: the row number and the entry name
 */
public class ImportLabelProvider extends LabelProvider implements ITableLabelProvider
{
	/**
	 * The next row shows count + 1; call setCount(0) before labeling a new list so its first row
	 * shows 1.
	 */
	private int count = 0;

	/**
	 * Sets the counter the next row number follows, 0 before a new list
	 */
	public void setCount(int count)
	{
		this.count = count;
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
		// Other columns show the element's own text, the zip entry's name.
		return element.toString();
	}
}
