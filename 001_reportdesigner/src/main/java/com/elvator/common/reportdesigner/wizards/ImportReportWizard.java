/*
 * Imports a zip archive of reports into a folder and opens the extracted reports in editors.
 * performFinish reads the archive chosen on ImportReportWizardPage and uses getFiles to list the
 * entries whose destination files already exist. If there are any, it asks the user before
 * overwriting, then calls performExtraction and opens each returned path with openFile.
 * Destination paths come from the page's static getDestination, so the page's controls must exist
 * before Finish runs. Any failure is logged and reported in an error dialog, and the zip path and
 * file table are cleared.
 */
package com.elvator.common.reportdesigner.wizards;

import com.elvator.common.reportdesigner.Activator;
import com.elvator.common.reportdesigner.ReportWizardMessages;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.eclipse.birt.report.designer.internal.ui.editors.ReportEditorInput;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.util.OpenStrategy;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorRegistry;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

@SuppressWarnings("deprecation")
public class ImportReportWizard extends Wizard {

	/**
	 * The only page of the wizard; it supplies the zip path, the archive checks and the mapping
	 * from entries to destination paths.
	 */
	private ImportReportWizardPage page;

	/**
	 * Provides the shell for every dialog and the active page in which the extracted reports are
	 * opened.
	 */
	private IWorkbenchWindow window;

	/**
	 * The dialog labels and texts below are read once from the message bundle, when the class
	 * loads.
	 */
	private static final String BUTTON_YES = ReportWizardMessages
			.getString("OpenReportAction.Overwrite.Button.Yes"); //$NON-NLS-1$
	private static final String BUTTON_NO = ReportWizardMessages
			.getString("OpenReportAction.Overwrite.Button.No"); //$NON-NLS-1$
	private static final String DIALOG_TITLE = ReportWizardMessages
			.getString("OpenReportAction.Dialog.Title"); //$NON-NLS-1$
	private static String windowTitle = ReportWizardMessages
			.getString("OpenReportAction.wizard.windowTitle"); //$NON-NLS-1$
	private static final String DIALOG_MESSAGE1 = ReportWizardMessages
			.getString("OpenReportAction.Dialog.Message1"); //$NON-NLS-1$
	private static final String DIALOG_MESSAGE2 = ReportWizardMessages
			.getString("OpenReportAction.Dialog.Message2"); //$NON-NLS-1$
	private static String DIALOG_ZIP_TITLE = ReportWizardMessages
			.getString("OpenReportAction.wizard.zip.dialog.title"); //$NON-NLS-1$
	private static String ZIP_ERROR_DESC = ReportWizardMessages
			.getString("OpenReportAction.wizard.zip.dialog.desc"); //$NON-NLS-1$

	/**
	 * @param window
	 */
	public ImportReportWizard(IWorkbenchWindow window) {
		super();
		this.window = window;
		setWindowTitle(windowTitle);
		page = new ImportReportWizardPage(window);
		addPage(page);
	}
	public Image getDefaultPageImage( )
	{
		return Activator.getImage( "/icons/wizban/create_project_wizard.gif" ); //$NON-NLS-1$

	}

	/**
	 * Extract the selected ZIP file to the destination location specified
	 */
	public boolean performFinish() {
		ZipFile zipfile = null;
		try {
			zipfile = new ZipFile(page.getZipFile());
			Enumeration<? extends ZipEntry> entries = zipfile.entries();
			String filelist = getFiles(entries);
			List<String> fileToOpen;
			// A non-empty list means at least one existing file would be replaced, so the user
			// must confirm first.
			if (filelist.length() > 0) {
				// Button index 0 is Yes and is the default. The message lists the clashing names
				// one per line, between the two bundle texts.
				MessageDialog overwriteDialog = new MessageDialog(window.getShell(),
						DIALOG_TITLE, null, DIALOG_MESSAGE1 + "\n"//$NON-NLS-1$
								+ filelist + "\n " + DIALOG_MESSAGE2,//$NON-NLS-1$
						MessageDialog.INFORMATION, new String[] { BUTTON_YES,
								BUTTON_NO }, 0) {
					protected void buttonPressed(int buttonId) {
						super.buttonPressed(buttonId);
					}
				};
				// Any answer other than Yes, including closing the dialog, returns false before
				// anything is written, which keeps the wizard open.
				if (overwriteDialog.open() != 0) {
					return false;
				}
				fileToOpen = performExtraction(zipfile);
			} else {
				fileToOpen = performExtraction(zipfile);
			}
			zipfile.close();
			// Finish also succeeds when nothing is opened, for example when the archive holds
			// neither report type.
			if (fileToOpen != null && fileToOpen.size() > 0) {
				for (int i = 0; i < fileToOpen.size(); i++) {
					openFile(fileToOpen.get(i));
				}

				return true;
			} else {

				return true;
			}

		} catch (Exception ex) {
			// This handler catches errors from opening the archive, from getDestination, from
			// writing and from opening editors alike.
			page.logException(ex);
			MessageDialog.openError(window.getShell(), DIALOG_ZIP_TITLE,
					ZIP_ERROR_DESC);
			// Setting the text fires the page's Modify listener, which revalidates the page; the
			// empty path keeps Finish disabled.
			ImportReportWizardPage.setZipFilePathText("");
			page.setTableViewer(null);
			return false;
		} finally {
			// The archive is closed however Finish ends, also on No and on an error.
			if (zipfile != null) {
				try {
					zipfile.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Returns the last path segment of each file entry whose destination already exists, one per
	 * line, or an empty string when none do. Each call to getDestination also creates the entry's
	 * folders. It throws IllegalArgumentException for an entry that resolves outside the
	 * destination, so that check runs before any file is written. Example: if entry
	 * sub/a.rptdesign maps to an existing /ws/sub/a.rptdesign, the result gains "a.rptdesign\n".
	 */
	public String getFiles(Enumeration<? extends ZipEntry> entries) {
		String out = "";//$NON-NLS-1$
		String files = "";//$NON-NLS-1$
		String path = "";//$NON-NLS-1$
		while (entries.hasMoreElements()) {
			ZipEntry ze = entries.nextElement();
			if (!ze.isDirectory()) {
				out = ImportReportWizardPage.getDestination(ze.getName());
				if (new File(out).exists()) {
					// The folder part is cut at the platform separator, because getDestination
					// builds the path with File.separator.
					path = out.substring(out.lastIndexOf(File.separatorChar) + 1,out.length());
					files = files + path + "\n"; //$NON-NLS-1$
				}
			}
		}
		return files;
	}

	/**
	 * Writes every file entry below the destination folder. Returns the paths to open afterwards:
	 * .rptdesign files if the archive has any, otherwise .rptlibrary files. An entry that cannot be
	 * read or written ends the extraction with its exception.
	 */
	public List<String> performExtraction(ZipFile zipfile) throws IOException {

		List<String> designFiles = new ArrayList<>();
		// The same size is used for each read and for the output buffer.
		int BUFFER = 2048;
		BufferedOutputStream destStream = null;
		BufferedInputStream entryStream = null;
		String fileoutput = "";//$NON-NLS-1$

		try {
			Enumeration<? extends ZipEntry> entries = zipfile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				// A folder entry writes no file, so it adds none to open.
				fileoutput = "";//$NON-NLS-1$
				if (!entry.isDirectory()) {
					entryStream = new BufferedInputStream(zipfile
							.getInputStream(entry));
					byte[] data = new byte[BUFFER];
					fileoutput = ImportReportWizardPage.getDestination(entry.getName());
					// FileOutputStream truncates a file that already exists, which is the
					// overwrite the user confirmed.
					FileOutputStream fos = new FileOutputStream(fileoutput);
					destStream = new BufferedOutputStream(fos, BUFFER);
					int count;
					while ((count = entryStream.read(data, 0, BUFFER)) != -1) {
						destStream.write(data, 0, count);
					}
					destStream.flush();
					destStream.close();
					entryStream.close();
				}
				// The archive on disk is rescanned for each entry. If it holds any .rptdesign
				// entry, only design files are collected; for example, with a.rptdesign and
				// b.rptlibrary, only a.rptdesign is returned. Each call also resets the page's
				// rptCount.
				if (page.validateZip(page.getZipFile(), ".rptdesign")) //$NON-NLS-1$
				{
					if (fileoutput.endsWith(".rptdesign")) //$NON-NLS-1$
					{
						designFiles.add(fileoutput);
					}
				} else if (page.validateZip(page.getZipFile(), ".rptlibrary")) //$NON-NLS-1$
				{
					if (fileoutput.endsWith(".rptlibrary")) //$NON-NLS-1$
					{
						designFiles.add(fileoutput);
					}
				}
			}
			return designFiles;
		} finally {
			// Closes the streams of an entry that failed; those of earlier entries are closed.
			if (entryStream != null) {
				entryStream.close();
			}
			if (destStream != null) {
				destStream.close();
			}
		}
	}

	/**
	 * Opens the specified file name
	 * 
	 * @param fileName
	 * @throws Exception
	 */
	private void openFile(String fileName) throws Exception {
		// Editors open in the window's current active page.
		IWorkbenchPage page = window.getActivePage();

		IEditorInput input = new ReportEditorInput(new File(fileName));
		IEditorDescriptor editorDesc = getEditorDescriptor(input, OpenStrategy
				.activateOnOpen());

		page.openEditor(input, editorDesc.getId());
	}

	/**
	 * Looks up the workbench's default editor for the input's name, using the content type found
	 * from that same name. A null input is rejected with IllegalArgumentException.
	 */
	private IEditorDescriptor getEditorDescriptor(IEditorInput input,
			boolean determineContentType) {
		if (input == null) {
			throw new IllegalArgumentException();
		}
		IEditorRegistry editorReg = PlatformUI.getWorkbench()
				.getEditorRegistry();
		IContentType contentType = Platform.getContentTypeManager()
				.findContentTypeFor(input.getName());
		return editorReg.getDefaultEditor(input.getName(), contentType);
	}
}
