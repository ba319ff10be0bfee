/*
 * A wizard page where the user picks a zip archive and a destination folder. It lists the
 * archive's file entries in a two-column table and validates both choices. A change to either text
 * field runs handleEvent, which recomputes two statuses, shows the most severe one and refreshes
 * the wizard buttons. isPageComplete then reads those statuses. The two text fields are static, so
 * the static helpers used by ImportReportWizard reach the controls of the most recently created
 * page and work only after createControl. validateZip also stores its match count in rptCount,
 * which handleEvent and the zip browse handler read afterwards.
 */
package com.elvator.common.reportdesigner.wizards;

import com.elvator.common.reportdesigner.Activator;
import com.elvator.common.reportdesigner.ReportWizardMessages;
import com.elvator.common.reportdesigner.ui.ImportLabelProvider;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchWindow;

@SuppressWarnings({ "unchecked", "deprecation" })
public class ImportReportWizardPage extends WizardPage implements Listener {

	private static String LABEL_FOLDER = ReportWizardMessages
			.getString("OpenReportAction.wizard.page.label.folder"); //$NON-NLS-1$
	private static String DEST_LABEL_FOLDER = ReportWizardMessages
			.getString("OpenReportAction.wizard.page.destination.label.folder"); //$NON-NLS-1$
	
	// Static so that getDestination and setZipFilePathText can reach it without an instance; every
	// instance shares it.
	private static Text zipFilePathText;
	
	private Button browserButton;
	private static Text destfolderText;

	private Button destbrowserButton;
	private static String BUTTON_BROWSER = ReportWizardMessages
			.getString("OpenReportAction.wizard.page.button.browser"); //$NON-NLS-1$
	private static String PAGE_TITLE = ReportWizardMessages
			.getString("OpenReportAction.wizard.page.title"); //$NON-NLS-1$
	private static String PAGE_DESC = ReportWizardMessages
			.getString("OpenReportAction.wizard.page.desc"); //$NON-NLS-1$
	private static String DIALOG_ZIP_TITLE = ReportWizardMessages
			.getString("OpenReportAction.wizard.zip.dialog.title"); //$NON-NLS-1$
	private static String ZIP_ERROR_DESC = ReportWizardMessages
			.getString("OpenReportAction.wizard.zip.dialog.desc"); //$NON-NLS-1$
	// Every status this page creates or logs records this id.
	private static String PLUGIN_ID = "org.eclipse.birt.report.designer.internal.ui.wizards.ImportReportWizardPage";//$NON-NLS-1$
	// Result of the destination and archive-content checks from the last Modify event.
	Status destfolderStatus;
	// Result of the zip path check from the last Modify event.
	Status folderStatus;
	// Number of entries that matched the extension in the last validateZip call; each call resets
	// it to 0.
	private int rptCount = 0;
	private IStructuredContentProvider contentProvider;
	private Table table;
	private TableViewer tableViewer;
	private IWorkbenchWindow window;
	private final String SL_COLUMN = ReportWizardMessages
			.getString("OpenReportAction.wizard.table.slno"); //$NON-NLS-1$
	private final String FILE_COLUMN = ReportWizardMessages
			.getString("OpenReportAction.wizard.table.file"); //$NON-NLS-1$

	/**
	 * @param window
	 */
	public ImportReportWizardPage(IWorkbenchWindow window) {
		super("openReportZipFilePage"); //$NON-NLS-1$
		this.window = window;
		setTitle(PAGE_TITLE);
		setMessage(PAGE_DESC);
		// Both statuses start as OK, so no error shows before input. isPageComplete still stays
		// false until both fields hold text.
		folderStatus = new Status(IStatus.OK, PLUGIN_ID, IStatus.OK, PAGE_DESC, null);
		destfolderStatus = new Status(IStatus.OK, PLUGIN_ID, IStatus.OK, PAGE_DESC, null);
	}
	// Replacing the text fires a Modify event, so the page revalidates. This works only after
	// createControl has set the field.
	public static void setZipFilePathText(String zipFileText) {
		zipFilePathText.setText(zipFileText);
	}
	
	// A null input clears the table.
	public void setTableViewer(Object input)
	{
	    tableViewer.setInput(input);
	}

	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		// Each row has three cells: label, text field and browse button. The table takes the first
		// two cells of its row.
		gridLayout.numColumns = 3;
		container.setLayout(gridLayout);

		createContents(container, SWT.BORDER, false);
		// This empty label fills the third cell of the table's row, so the zip label starts a new
		// row.
		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE).setText(LABEL_FOLDER);
		Text zipText = createText(container, 1);
		setZipFilePathText(zipText);
		zipFilePathText.addListener(SWT.Modify, this);
		browserButton = new Button(container, SWT.PUSH);
		browserButton.setText(BUTTON_BROWSER);
		browserButton.addSelectionListener(new SelectionListener() {

			public void widgetSelected(SelectionEvent e) {
				FileDialog dialog = new FileDialog(window.getShell(),
						SWT.SYSTEM_MODAL);
				dialog.setFilterExtensions(new String[] { "*.zip" }); //$NON-NLS-1$

				String selectedDirectory = dialog.open();

				if (selectedDirectory != null) {
					// setText fires Modify, so handleEvent has already validated the new path
					// before the lines below run.
					zipFilePathText.setText(selectedDirectory);
					// Called here only for the count it leaves in rptCount. With more than one
					// design file the table is emptied instead of filled.
					validateZip(selectedDirectory, ".rptdesign");//$NON-NLS-1$
					if (rptCount > 1) {
						tableViewer.setInput(null);
					} else {
						populateFiles();
					}
				}

			}

			public void widgetDefaultSelected(SelectionEvent e) {

			}

		});

		new Label(container, SWT.NONE).setText(DEST_LABEL_FOLDER);
		Text destText = createText(container, 1);
		setDestFolderText(destText);
		// The default is the workspace location. It is set before the listener is added, so it
		// triggers no validation.
		destfolderText.setText(Platform.getLocation().toOSString());
		destfolderText.addListener(SWT.Modify, this);
		destbrowserButton = new Button(container, SWT.PUSH);
		destbrowserButton.setText(BUTTON_BROWSER);
		destbrowserButton.addSelectionListener(new SelectionListener() {

			public void widgetSelected(SelectionEvent e) {
				DirectoryDialog dialog = new DirectoryDialog(window.getShell(),
						SWT.SYSTEM_MODAL);
				dialog.setFilterPath(destfolderText.getText());

				String selectedDirectory = dialog.open();

				if (selectedDirectory != null) {
					destfolderText.setText(selectedDirectory);
				}
			}

			public void widgetDefaultSelected(SelectionEvent e) {

			}

		});
		setControl(container);
	}
	protected static void setZipFilePathText(Text text)
	{
		ImportReportWizardPage.zipFilePathText = text;
	}
	
	protected static void setDestFolderText(Text text)
	{
		ImportReportWizardPage.destfolderText = text;
	}
	// The table fills and grabs the space of two grid columns. ArrayContentProvider takes the List
	// built by populateFiles as input, and the columns are 34 and 389 pixels wide.
	protected void createContents(Composite parent, int style,
			boolean useHeightHint) {
		table = new Table(parent, style);

		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData.grabExcessVerticalSpace = true;
		gridData.horizontalSpan = 2;

		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		contentProvider = new ArrayContentProvider();

		tableViewer = new TableViewer(table);
		tableViewer.setUseHashlookup(true);
		tableViewer.getTable().setLayoutData(gridData);
		tableViewer.getTable().setFont(parent.getFont());

		tableViewer.setContentProvider(contentProvider);
		tableViewer.setLabelProvider(new ImportLabelProvider());

		// Create Columns
		TableColumn column;
		column = new TableColumn(tableViewer.getTable(), SWT.LEFT, 0);
		column.setText(SL_COLUMN);
		column.setWidth(34);

		column = new TableColumn(tableViewer.getTable(), SWT.LEFT, 1);
		column.setText(FILE_COLUMN);
		column.setWidth(389);
	}

	// Fills the table with the name of every non-directory entry in the archive named in the zip
	// field. The label provider's count is set to 0 before the new input.
	protected void populateFiles() {
		ImportLabelProvider labelProvider = (ImportLabelProvider) tableViewer
				.getLabelProvider();

		labelProvider.setCount(0);
		List input = new ArrayList();
		try {
			ZipFile file = new ZipFile(getZipFile());
			Enumeration<? extends ZipEntry> entries = file.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				if (!entry.isDirectory()) {
					input.add(entry.toString());
				}
			}
			file.close();
		} catch (Exception ex) {
			// On failure the error is logged and shown, and the zip field is cleared. The line
			// after this block still sets whatever entries were collected before the error.
			logException(ex);
			MessageDialog.openError(window.getShell(), DIALOG_ZIP_TITLE,
					ZIP_ERROR_DESC);
			zipFilePathText.setText(""); //$NON-NLS-1$
			tableViewer.setInput(null);
		}
		tableViewer.setInput(input);
	}

	/**
	 * Writes error, warning or informative message to the log file.
	 * 
	 * @param ex
	 */
	public void logException(Exception ex) {
		// Logged with ERROR severity and an empty message; the attached exception carries the
		// details.
		IStatus status = new Status(IStatus.ERROR, PLUGIN_ID, IStatus.OK, "", ex); //$NON-NLS-1$
		Activator.getDefault().getLog().log(status);
	}

	private Text createText(Composite container, int column) {
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = column;
		Text text = new Text(container, SWT.SINGLE | SWT.BORDER);
		text.setLayoutData(gridData);
		return text;
	}

	// Text that is only whitespace counts as empty.
	private static boolean isTextEmpty(Text text) {
		String s = text.getText();
		if (s == null || s.trim().length() <= 0) {
			return true;
		}
		return false;
	}

	// Runs on every Modify of either field. The zip path checks fill folderStatus. The destination
	// checks, then the archive-content checks, decide destfolderStatus, and a content error
	// replaces a destination error. Example: an existing zip with two .rptdesign entries yields
	// the more-than-one-design error, even when the destination is valid.
	public void handleEvent(Event event) {
		Status status = new Status(IStatus.OK, PLUGIN_ID, IStatus.OK, PAGE_DESC, null);

		if (isTextEmpty(zipFilePathText)) {

			status = new Status(
					IStatus.ERROR,
					PLUGIN_ID,
					IStatus.OK,
					ReportWizardMessages
							.getString("OpenReportAction.wizard.page.folderempty"), null); //$NON-NLS-1$
		} else {
			File file = new File(zipFilePathText.getText().trim());
			if (!file.exists())
				status = new Status(
						IStatus.ERROR,
						PLUGIN_ID,
						IStatus.OK,
						ReportWizardMessages
								.getString("OpenReportAction.wizard.page.source.fileerror"), null); //$NON-NLS-1$
		}

		folderStatus = status;

		if (isTextEmpty(destfolderText)) {

			status = new Status(
					IStatus.ERROR,
					PLUGIN_ID,
					IStatus.OK,
					ReportWizardMessages
							.getString("OpenReportAction.wizard.page.dest.folderempty"), null); //$NON-NLS-1$
		} else {
			File file = new File(destfolderText.getText().trim());
			if (!file.exists()) {
				status = new Status(
						IStatus.ERROR,
						PLUGIN_ID,
						IStatus.OK,
						ReportWizardMessages
								.getString("OpenReportAction.wizard.page.destination.foldererror"), null); //$NON-NLS-1$
			}
		}

		// A missing or unreadable archive makes validateZip return false for both extensions, so
		// the no-report message is chosen.
		if (!validateZip(zipFilePathText.getText(), ".rptdesign")) //$NON-NLS-1$
		{
			if (!validateZip(zipFilePathText.getText(), ".rptlibrary")) //$NON-NLS-1$
			{
				status = new Status(
						IStatus.ERROR,
						PLUGIN_ID,
						IStatus.OK,
						ReportWizardMessages
								.getString("OpenReportAction.wizard.page.zipfile.noreport"), null); //$NON-NLS-1$
			}
		} else if (multipleReportFile()) {
			status = new Status(
					IStatus.ERROR,
					PLUGIN_ID,
					IStatus.OK,
					ReportWizardMessages
							.getString("OpenReportAction.wizard.page.error.more.design.desc"), null); //$NON-NLS-1$
		}

		destfolderStatus = status;
		applyToStatusLine(findMostSevere());
		// The container asks isPageComplete again, which enables or disables Finish.
		getWizard().getContainer().updateButtons();

	}

	private boolean multipleReportFile() {
		return rptCount > 1;
	}

	// Both fields must hold non-blank text and both statuses must be OK.
	public boolean isPageComplete() {
		if (zipFilePathText.getText().trim().length() > 0
				&& destfolderText.getText().trim().length() > 0
				&& folderStatus.getSeverity() == Status.OK
				&& destfolderStatus.getSeverity() == Status.OK) {
			return true;
		} else {
			return false;
		}
	}

	// folderStatus wins when both are errors. When neither is an error, the OK folderStatus is
	// returned.
	private IStatus findMostSevere() {
		if (folderStatus.matches(IStatus.ERROR))
			return folderStatus;

		if (destfolderStatus.matches(IStatus.ERROR))
			return destfolderStatus;

		return folderStatus;
	}

	// An empty message falls back to the page description. OK clears the error text, ERROR shows
	// the message in both places, and other severities show only the error text.
	private void applyToStatusLine(IStatus status) {
		String message = status.getMessage();
		if (message.length() == 0)
			message = PAGE_DESC;
		switch (status.getSeverity()) {
		case IStatus.OK:
			setErrorMessage(null);
			setMessage(message);
			break;
		case IStatus.ERROR:
			setErrorMessage(message);
			setMessage(message, IMessageProvider.ERROR);
			break;
		default:
			setErrorMessage(message);
			setMessage(null);
			break;
		}
	}

	// Returned untrimmed, exactly as typed.
	public String getZipFile() {
		return zipFilePathText.getText();
	}

	// Maps an entry name to a path under the destination folder, splitting on '/', the separator
	// of zip entry names. For example, with destination /ws and entry sub/a.rptdesign, the result is
	// /ws/sub/a.rptdesign and /ws/sub is created. An entry with no separator maps to
	// /ws/a.rptdesign.
	public static String getDestination(String entryname) {
		String path = entryname.substring(entryname
				.lastIndexOf('/') + 1);
		String dir = "";//$NON-NLS-1$
		String destfolder = destfolderText.getText();
		if (entryname.lastIndexOf('/') != -1) {
			dir = entryname.substring(0, entryname
					.lastIndexOf('/'));
			dir = destfolderText.getText() + File.separator + dir;
		}

		if (!"".equals(dir)) {
			destfolder = dir;
		}

		if (!destfolder.endsWith(File.separator)) {
			destfolder = destfolder + File.separator;
		}
		String destpath = destfolder + path;

		// The check runs before mkdirs, so a rejected entry creates no folders. Example: entry
		// ../x.rptdesign under /ws gives /ws/../x.rptdesign, which normalizes to /x.rptdesign and
		// throws IllegalArgumentException.
		ensureInsideFolder(destfolderText.getText(), destpath);

		if (!"".equals(dir)) {
			// A folder that cannot be created is logged here, not thrown.
			if (!new File(dir).mkdirs()) {
				IStatus status = new Status(IStatus.ERROR, PLUGIN_ID,
						"Unable to create directory"); //$NON-NLS-1$
				Activator.getDefault().getLog().log(status);
			}
		}

		return destpath;
	}

	// Compares absolute, normalized paths. Path.startsWith matches whole name elements, so /ws2/a
	// does not count as inside /ws.
	private static void ensureInsideFolder(String folder, String target) {
		Path base = Paths.get(folder).toAbsolutePath().normalize();
		Path resolved = Paths.get(target).toAbsolutePath().normalize();
		if (!resolved.startsWith(base)) {
			throw new IllegalArgumentException(
					"Zip entry is outside of the destination folder: " + target); //$NON-NLS-1$
		}
	}

	// Returns true when at least one entry name ends with fileExt, directory entries included, and
	// counts the matches in rptCount. Any exception, such as a missing file or a file that is not
	// a zip, gives false; rptCount then keeps the count reached so far.
	public boolean validateZip(String file, String fileExt) {
		rptCount = 0;
		ZipFile zip = null;
		boolean result = false;
		try {
			zip = new ZipFile(file);
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				if (entry.getName().endsWith(fileExt)) {
					result = true;
					rptCount++;
				}
			}
			zip.close();
			// Clearing the reference after a normal close keeps the finally block from closing the
			// archive again.
			zip = null;
		} catch (Exception e) {
			result = false;
		} finally {
			if (zip != null) {
				try {
					zip.close();
				} catch (Exception e) {
				}
				zip = null;
			}
		}
		return result;
	}
}
