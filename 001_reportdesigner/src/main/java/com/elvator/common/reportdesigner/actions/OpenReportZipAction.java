package com.elvator.common.reportdesigner.actions;

import com.elvator.common.reportdesigner.wizards.ImportReportWizard;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**************************************************************
 *      This class overrides the run() method.
 *      When the Open Report menu is selected, this is invoked.
 *
 ***************************************************************
 */
public class OpenReportZipAction implements IWorkbenchWindowActionDelegate
{
	/**
	 * Set by init(), which the workbench calls before run(); run() needs it for the dialog's
	 * parent shell.
	 */
	private IWorkbenchWindow window;	// To get active shell

	/**
	 * Invoked when the Open Menu is clicked. IMPLEMENTED as per the framework
	 */
	@Override
	public void run(IAction action)
	{
		// Initiate the Wizard, which shows the page to pick the Zip file and the destination folder
		ImportReportWizard importReportWizard = new ImportReportWizard(window);

		// Parented on this window's shell, so the modal wizard blocks only this window.
		WizardDialog wDialog = new WizardDialog(window.getShell(), importReportWizard);
		// 500 by 250 pixels is the minimum page area, not the whole dialog; open() returns only
		// after the wizard closes.
		wDialog.setPageSize(500, 250);

		// Open the Dialog
		wDialog.open();
	}

	/**
	 * IMPLEMENTED as per the framework. Opening a report needs no selection, so the action stays enabled.
	 */
	@Override
	public void selectionChanged(IAction action, ISelection selection)
	{
	}

	/**
	 * IMPLEMENTED as per the framework
	 */
	@Override
	public void dispose()
	{
	}

	/**
	 * IMPLEMENTED as per the framework
	 */
	@Override
	public void init(IWorkbenchWindow window)
	{
		this.window = window;
	}
}
