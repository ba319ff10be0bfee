package com.elvator.common.reportdesigner.wizards;

import com.elvator.common.reportdesigner.Activator;
import com.elvator.common.reportdesigner.ReportWizardMessages;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Main wizard
 *
 *
 */
public class ExportReportWizard extends Wizard
{
	private ExportReportWizardPage page;
	private IWorkbenchWindow window;
	/**
	 * All texts are read from the bundle when the class loads. A missing key fails class
	 * initialisation, not just the dialog.
	 */
	private static String windowTitle = ReportWizardMessages.getString("SaveReportAction.wizard.windowTitle");

	private static final String OVERWRITE_DIALOG_MESSAGE =
			ReportWizardMessages.getString("SaveReportAction.wizard.ReDUser.overwrite.prompt.Message");
	private static final String BUTTON_YES =
			ReportWizardMessages.getString("SaveReportAction.wizard.ReDUser.overwrite.prompt.Button.Yes");
	private static final String BUTTON_NO =
			ReportWizardMessages.getString("SaveReportAction.wizard.ReDUser.overwrite.prompt.Button.No");

	private static final String PLUGIN_DIALOG_MESSAGE =
			ReportWizardMessages.getString("SaveReportAction.plugin.success.Message");
	private static final String PLUGIN_DIALOG_ERROR_MESSAGE =
			ReportWizardMessages.getString("SaveReportAction.pluginerror.Message");
	private static String PAGE_TITLE = ReportWizardMessages.getString("SaveReportAction.wizard.page.title");



	public ExportReportWizard(IStructuredSelection selection, IWorkbenchWindow window)
	{
		this.window = window;
		setWindowTitle(windowTitle);

		// Initiate a new Wizard page
		page = new ExportReportWizardPage(selection, window);
		addPage(page);
	}

	/**
	 * IMPLEMENTED as per the Framework
	 */
    public Image getDefaultPageImage()
    {
        return Activator.getImage("/icons/wizban/create_project_wizard.gif");
    }

	@Override
	public boolean performFinish()
	{
		try
		{
			String filename = page.getFullName();
			List<File> tobeZippedFilesList = new ArrayList<File>();

			// Appropriate extension
			if (!filename.endsWith(".zip"))
			{
				// endsWith is case-sensitive. "sales" becomes "sales.zip", and "sales.ZIP" becomes
				// "sales.ZIP.zip".
				filename += ".zip";
			}

			// if user selected the Existing filename, then show DIALOG
			File archiveFile = new File(filename);
			if (archiveFile.exists()) {

    			MessageDialog overwriteDialog = new MessageDialog(window.getShell(), PAGE_TITLE, null, OVERWRITE_DIALOG_MESSAGE,
    	                MessageDialog.INFORMATION, new String[] { BUTTON_YES, BUTTON_NO }, 0)
    	        {
    				@Override
    	            protected void buttonPressed(int buttonId)
    	            {
    					super.buttonPressed(buttonId);
    	            }
    	        };

    	        // Any result other than index 0 (the first button, Yes) returns false. This keeps
    	        // the wizard open so the name or folder can be changed.
    	        if (overwriteDialog.open() != 0) {
    	        	return false;
    	        }

			}

			//get the list of files
			Object[] fileArray = page.getElements();
			for (int i=0; i<fileArray.length; i++)
				tobeZippedFilesList.add((File) fileArray[i]);

			//convert to array
			File[] tobeZippedFiles = tobeZippedFilesList.toArray(new File[tobeZippedFilesList.size()]);

			// Create Zip Archive
			createZipArchive(archiveFile, tobeZippedFiles);

            // Done - Dialog
            MessageDialog.openInformation(window.getShell(), PAGE_TITLE, PLUGIN_DIALOG_MESSAGE);


		}
		catch (Exception e)
		{
			page.logException(e);
			MessageDialog.openError(window.getShell(), PAGE_TITLE, PLUGIN_DIALOG_ERROR_MESSAGE);
		}

		// Reached after an error as well, so the wizard closes once the error dialog is dismissed.
		// Only a declined overwrite keeps it open.
		return true;
	}



	/**
	 * This will create the actual Zip archive to the given filename under the folder
	 * @param archiveFile : File Object of ZIP file to be created
	 * @param tobeZippedFiles : Array of Files, which needs to be Zipped
	 * @throws Exception
	 */
	protected void createZipArchive(File archiveFile, File[] tobeZippedFiles) throws Exception
	{
		byte[] buffer = new byte[10240];

		FileOutputStream stream = new FileOutputStream(archiveFile);

		ZipOutputStream out;

		out = new ZipOutputStream(stream);

		try
		{
			for (int i = 0; i < tobeZippedFiles.length; i++)
			{
				// Verify the file exists
				if (tobeZippedFiles[i] == null || !tobeZippedFiles[i].exists() || tobeZippedFiles[i].isDirectory())
				{
					// Just in case...
					continue;
				}

				// The entry name comes from the page's getRelativePath. Files in the design's folder
				// are stored by bare name.
				ZipEntry zipAdd = new ZipEntry(page.getRelativePath(tobeZippedFiles[i].getPath()));
				// add the last modified info so date is available when you unzip it
				zipAdd.setTime(tobeZippedFiles[i].lastModified());

				// create the next entry in the zip
				out.putNextEntry(zipAdd);

				// read the file into the zip
				FileInputStream in = new FileInputStream(tobeZippedFiles[i]);
				int nRead = 0;
				try
				{
					while (true)
					{
						// read returns -1 at end of file, which ends the copy loop. Each file is copied in
						// 10240-byte chunks.
						nRead = in.read(buffer, 0, buffer.length);
						if (nRead <= 0)
						{
							break;
						}
						else
						{
							out.write(buffer, 0, nRead);
						}
					}
				}
				finally
				{
					in.close();
				}
			}
		}
		finally
		{
			out.close();
			stream.close();
		}
	}
}
