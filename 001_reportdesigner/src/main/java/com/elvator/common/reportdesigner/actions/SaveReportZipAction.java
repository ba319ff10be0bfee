package com.elvator.common.reportdesigner.actions;

import com.elvator.common.reportdesigner.wizards.ExportReportWizard;

import org.eclipse.birt.report.model.api.LibraryHandle;
import org.eclipse.birt.report.model.api.ReportDesignHandle;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**************************************************************
 *      This class overrides the run() method.
 *      When the Save Report menu is selected, this is invoked.
 *
 ***************************************************************
 */
public class SaveReportZipAction implements IWorkbenchWindowActionDelegate
{
	private IWorkbenchWindow window;	// To get active shell
	private IStructuredSelection selection; // To get the active report objects
	private IAction action;

	/**
	 * Invoked when the Save Menu is clicked. IMPLEMENTED as per the framework
	 */
	@Override
	public void run(IAction action)
	{
		// Get the ReportDesignHandle object from the selection. This will be used to get the details of the Report
		// Initiate the Wizard, which shows the page to export the Report options
		if (selection != null && (selection.getFirstElement() instanceof ReportDesignHandle || selection.getFirstElement() instanceof LibraryHandle ))
		{
			ExportReportWizard exportReportWizard = new ExportReportWizard(selection, window);

			WizardDialog wDialog = new WizardDialog(window.getShell(), exportReportWizard);
			wDialog.setPageSize(500, 250);

			// Open the Dialog
			wDialog.open();
		}
	}

	/**
	 * IMPLEMENTED as per the framework
	 */
	@Override
	public void selectionChanged(IAction action, ISelection selection)
	{
		// Kept for run(), which hands the whole selection to the wizard page. Any other selection,
		// such as an editor's text selection, counts as empty and disables the action.
		this.selection = selection instanceof IStructuredSelection ? (IStructuredSelection) selection
				: StructuredSelection.EMPTY;
		this.action = action;

		// Only an exact, case-sensitive ".rptdesign" ending enables the action. "r.RPTDESIGN"
		// leaves it disabled.
		if (this.selection.getFirstElement() instanceof ReportDesignHandle)
		{
			ReportDesignHandle rdh = (ReportDesignHandle) this.selection.getFirstElement();
			String filePath = rdh.getModule().getFileName();
			String fileext = filePath.substring(filePath.lastIndexOf("."));
			if (fileext.equals(".rptdesign")) {
				action.setEnabled(true);
				return;
			}
		}

		if (this.selection.getFirstElement() instanceof LibraryHandle)
		{
			LibraryHandle lh = (LibraryHandle) this.selection.getFirstElement();
			String filePath = lh.getFileName();
			// Libraries must end in ".rptlibrary" the same way. Any other first element falls
			// through to disable.
			String fileext = filePath.substring(filePath.lastIndexOf("."));
			if (fileext.equals(".rptlibrary")) {
				action.setEnabled(true);
				return;
			}
		}

		// otherwise disable
		action.setEnabled(false);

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
		this.window.getActivePage().addPartListener(new IPartListener() {

			@Override
			public void partActivated(IWorkbenchPart part) {
			}

			@Override
			public void partBroughtToTop(IWorkbenchPart part) {

			}

			@Override
			public void partClosed(IWorkbenchPart part) {
				// Closing any editor disables the action until the next selection change
				// re-evaluates it.
				if (part instanceof IEditorPart) {
					action.setEnabled(false);
				}

			}

			@Override
			public void partDeactivated(IWorkbenchPart part) {

			}

			@Override
			public void partOpened(IWorkbenchPart part) {

			}
		});

	}
}
