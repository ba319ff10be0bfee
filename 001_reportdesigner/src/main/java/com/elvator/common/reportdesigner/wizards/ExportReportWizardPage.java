/*
 * Builds the single wizard page that lists the files to export and collects the zip name and
 * destination folder. createControl lays out the table and fields, and populateFilestoList fills
 * the table from the selected report design or library; the design's path goes into a static field
 * that seeds the default name and is later used by getRelativePath. Every edit to either text
 * field runs handleEvent, which rebuilds the two status fields, shows the worse one and makes the
 * wizard ask isPageComplete again. The wizard reads getFullName, getElements and getRelativePath
 * only after createControl has run.
 */
package com.elvator.common.reportdesigner.wizards;

import com.elvator.common.reportdesigner.Activator;
import com.elvator.common.reportdesigner.ReportWizardMessages;
import com.elvator.common.reportdesigner.ui.ExportLabelProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.birt.report.model.api.LibraryHandle;
import org.eclipse.birt.report.model.api.ReportDesignHandle;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchWindow;

public class ExportReportWizardPage extends WizardPage implements Listener
{

	private IStructuredSelection selection;
	/**
	 * Static, so it is shared by every page instance; populateFilestoList overwrites it only when
	 * the selection is a design or library, otherwise the previous value stays.
	 */
	private static String designfile;

	private static String LABEL_FILE_NAME = ReportWizardMessages.getString("SaveReportAction.wizard.page.label.zip.filename");
	private static String LABEL_FOLDER = ReportWizardMessages.getString("SaveReportAction.wizard.page.label.destination.folder");
	private static String BUTTON_BROWSER = ReportWizardMessages.getString("SaveReportAction.wizard.page.button.browser");

	private final String SL_COLUMN = ReportWizardMessages.getString("SaveReportAction.wizard.table.slno");
	private final String FILE_COLUMN = ReportWizardMessages.getString("SaveReportAction.wizard.table.file");
	private static String PAGE_TITLE = ReportWizardMessages.getString("SaveReportAction.wizard.page.title");
	private static String PAGE_DESC = ReportWizardMessages.getString("SaveReportAction.wizard.page.desc");

	private static String PLUGIN_ID = "org.eclipse.birt.report.designer.internal.ui.wizards.ExportReportWizardPage";


	/**
	 * Text field for the Zip file name. The default value will be the Root Design XML file name, but user can change.
	 */
	private Text nameText;

	/**
	 * Text field for the Folder Path where the Zip file is saved. The default value is the workspace location.
	 */
	private Text folderText;

	/**
	 * Contains the value whether the filename text field contains valid text
	 */
	Status nameStatus;
	/**
	 * Contains the value whether the folderText field contains valid text
	 */
	Status folderStatus;

	/**
	 * Button component for the BROWSE button.
	 */
	private Button browserButton;

	/**
	 * Table object, which displays the files to be Added to Zip list *
	 */
	private Table table;
	private TableViewer tableViewer;
	private IStructuredContentProvider contentProvider;
	private IWorkbenchWindow window;

	public ExportReportWizardPage(IStructuredSelection selection, IWorkbenchWindow window)
	{
		super("saveReportZipFilePage");
		this.window = window;
		this.selection = selection;

		setTitle(PAGE_TITLE);
		setMessage(PAGE_DESC);

		// Both statuses start as OK, so the page counts as complete as soon as both fields hold
		// text, before any edit has been validated.
		nameStatus = new Status(Status.OK, PLUGIN_ID, Status.OK, PAGE_DESC, null);
		folderStatus = new Status(Status.OK, PLUGIN_ID, Status.OK, PAGE_DESC, null);
	}



	@Override
	public void createControl(Composite parent)
	{
		// Main container page
		Composite container = new Composite(parent, SWT.NULL);
		// Three columns: the rows are table (two cells) plus blank, three blanks, name label, name
		// field plus blank, and folder label, folder field plus Browse button; the blank labels
		// keep these rows aligned.
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 3;
		container.setLayout(gridLayout);

		createContents(container, SWT.BORDER, false);

		// Blank Label
		new Label(container, SWT.NONE);

		// Must run before the name field is filled, because it sets the design file path that the
		// default name is cut from.
		populateFilestoList();

		// Blank Label
		new Label(container, SWT.NONE);

		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE);
		// Zip Filename
		Label labelFileName = new Label(container, SWT.NONE);

		labelFileName.setText(LABEL_FILE_NAME);

		nameText = createText(container, 1);
		// Keeps the text between the last separator and the last dot, so "/a/b/sales.rptdesign"
		// becomes "sales".
		nameText.setText((designfile != null) ? designfile.substring(designfile.lastIndexOf(File.separatorChar) + 1, designfile.lastIndexOf(".")) : "");
		// The listener is added after setText, so filling the default text does not run
		// validation.
		nameText.addListener(SWT.Modify, this);

		// blank label
		new Label(container, SWT.NONE);

		// Destination location label
		Label labelFolder = new Label(container, SWT.NONE);
		labelFolder.setText(LABEL_FOLDER);

		folderText = createText(container, 1);
		// Because the listener is added after this default is set, the folder's existence is first
		// checked on the first edit.
		folderText.setText(Platform.getLocation().toOSString());
		folderText.addListener(SWT.Modify, this);

		browserButton = new Button(container, SWT.PUSH);
		browserButton.setText(BUTTON_BROWSER);
		browserButton.addSelectionListener(new SelectionListener()
		{

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {

			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				DirectoryDialog dialog = new DirectoryDialog(window.getShell(), SWT.SYSTEM_MODAL);
				dialog.setMessage(ReportWizardMessages.getString("SaveReportAction.wizard.page.dirdialog.message"));
				// The dialog opens at the folder currently typed in; if it is cancelled, open
				// returns null and the field is left unchanged.
				dialog.setFilterPath(folderText.getText());

				String selectedDirectory = dialog.open();

				if (selectedDirectory != null)
				{
					// Setting the text fires a Modify event, so the chosen folder is validated
					// through handleEvent.
					folderText.setText(selectedDirectory);
				}
			}
		});

		setControl(container);
	}

	protected void createContents(Composite parent, int style, boolean useHeightHint) {
		table = new Table(parent, style);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData.grabExcessVerticalSpace = true;
		// The table takes two of the three grid columns; the caller adds a blank label for the
		// third.
		gridData.horizontalSpan = 2;

		table.setLinesVisible(true);
		table.setHeaderVisible(true);

		/* Property data */
		contentProvider = new ArrayContentProvider();

		tableViewer = new TableViewer(table);
		tableViewer.setUseHashlookup(true);
		tableViewer.getTable().setLayoutData(gridData);
		tableViewer.getTable().setFont(parent.getFont());
		tableViewer.setContentProvider(contentProvider);
		tableViewer.setLabelProvider(new ExportLabelProvider(this));

		TableColumn column = new TableColumn(tableViewer.getTable(), SWT.LEFT, 0);
		column.setText(SL_COLUMN);
		// Fixed widths: a narrow serial number column and a wide file column.
		column.setWidth(34);

		column = new TableColumn(tableViewer.getTable(), SWT.LEFT, 1);
		column.setText(FILE_COLUMN);
		column.setWidth(389);

	}

	protected Object[] getElements() {
		// The input is always the list set in populateFilestoList, so this cast holds once
		// createControl has run.
		List<?> elements = (List<?>)tableViewer.getInput();
		return elements.toArray();
	}

	protected void populateFilestoList()
	{
		List<File> input = new ArrayList<File>();
		String filePath = "none";

		// selected element is Report Design
		if (selection != null && selection.getFirstElement() instanceof ReportDesignHandle)
		{
			ReportDesignHandle rdh = (ReportDesignHandle) selection.getFirstElement();
			filePath =  rdh.getModule().getFileName();

			//set the design file
			setDesignFile(filePath);

			// The folder of the design, including its trailing separator, which the resource file
			// is resolved against.
			String path = filePath.substring(0, filePath.lastIndexOf(File.separatorChar) + 1);
			// The design itself goes first, followed by its libraries and then its resource file.
			input.add(new File(filePath));

			// All the Library Files
			List<?> libraries = rdh.getAllLibraries();
			if( libraries != null ) {
				input =  getList(libraries, input, filePath);
			}

			// Resource File
			if( rdh.getIncludeResource() != null ) {
				// The include resource name gets ".properties" appended and is looked for in the
				// design's folder, for example "messages" becomes "messages.properties".
				String resource = rdh.getIncludeResource()+".properties";
				File resourcefile = new File(path, resource);
				input.add(resourcefile);
			}

		}

		// selected element is Library
		else if (selection != null && selection.getFirstElement() instanceof LibraryHandle)
		{
			LibraryHandle lh = (LibraryHandle) selection.getFirstElement();
			filePath = lh.getFileName();

			//set the design file
			setDesignFile(filePath);

			// A library contributes only its own file.
			input.add(new File(filePath));
		}

		// With neither kind of selection this sets an empty list, which gives an empty table and
		// an empty zip.
		tableViewer.setInput(input);

	}

	protected static void setDesignFile(String filePath) {
		designfile = filePath;
	}

	// adds the library files, resolved against the design file's folder
	private List<File> getList(List<?> listObj, List<File> tobeZippedFiles, String designfilePath)
	{
		Object[] arrayObj = listObj.toArray();
		// Library relative names are resolved against this folder; for "/a/b/r.rptdesign" and
		// "lib/x.rptlibrary" the result is "/a/b/lib/x.rptlibrary".
		String path = designfilePath.substring(0, designfilePath.lastIndexOf(File.separatorChar) + 1);
		String fileName = "NONE";

		for(int i=0; i<arrayObj.length; i++ ) {
			//Library
			if(arrayObj[i] instanceof LibraryHandle){
				// Elements that are not LibraryHandle are skipped; the given list is changed in
				// place and returned.
				fileName = ((LibraryHandle) arrayObj[i]).getRelativeFileName();
				tobeZippedFiles.add(new File(path, fileName));
			}
		}
		return tobeZippedFiles;
	}

	private Text createText(Composite container, int column) {
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = column;
		Text text = new Text(container, SWT.SINGLE | SWT.BORDER);
		text.setLayoutData(gridData);
		return text;
	}

	/**
	 * Check whether the Text has empty or has no value
	 *
	 * @param text
	 * @return true : empty, false : has value
	 */
	private static boolean isTextEmpty(Text text)
	{
		String s = text.getText();
		return s == null || s.trim().length() == 0;
	}

	/**
	 * Handle Events for Text Field Validation
	 */
	@Override
	public void handleEvent(Event event)
	{
		// Both fields are checked on every Modify event from either one, so a fixed field clears
		// its error even when the other field was the one edited.
		Status status = new Status(Status.OK, PLUGIN_ID, Status.OK, PAGE_DESC, null);

		if (isTextEmpty(nameText))
		{
			// Error statuses carry the severity ERROR but the code OK; only the severity is read
			// by findMostSevere and isPageComplete.
			status = new Status(IStatus.ERROR, PLUGIN_ID, IStatus.OK, ReportWizardMessages.getString("SaveReportAction.wizard.page.nameempty"), null);
		}
		nameStatus = status;


		status = new Status(Status.OK, PLUGIN_ID, Status.OK, PAGE_DESC, null);

		if (isTextEmpty(folderText))
		{
			status = new Status(IStatus.ERROR, PLUGIN_ID, IStatus.OK, ReportWizardMessages.getString("SaveReportAction.wizard.page.folderempty"), null);
		}
		else
		{
			File file = new File(folderText.getText().trim());
			if (!file.exists())
			{
				// An existing path passes even if it is a file rather than a folder.
				status = new Status(IStatus.ERROR, PLUGIN_ID, IStatus.OK, ReportWizardMessages.getString("SaveReportAction.wizard.page.foldererror"), null);
			}
		}
		folderStatus = status;
		applyToStatusLine(findMostSevere());
		// Makes the wizard call isPageComplete again, which enables or disables Finish.
		getWizard().getContainer().updateButtons();
	}

	public boolean isPageComplete() {
		// Texts are checked again here because the statuses may still be their initial OK values.
		if (nameText.getText().trim().length() > 0 &&
				folderText.getText().trim().length() > 0 &&
						(nameStatus.getSeverity()==Status.OK && folderStatus.getSeverity()==Status.OK))
		{
			return true;
		}

		return false;
	}

	/**
	 * Finds the most severe status (from the ones saved in the fields)
	 *
	 * @return the most severe status
	 */
	private IStatus findMostSevere() {

		// The name error wins over the folder error; when neither field is in error, the OK name
		// status and its page description are returned.
		if ( nameStatus.matches(IStatus.ERROR) )
			return nameStatus;
		if ( folderStatus.matches(IStatus.ERROR) )
			return folderStatus;

		return nameStatus;
	}

	private void applyToStatusLine(IStatus status) {
		String message = status.getMessage();

		// An empty status message falls back to the page description.
		if (message.length() == 0)
			message = PAGE_DESC;

		switch (status.getSeverity()) {
			// no error message, but a hint

			case IStatus.OK:
				setErrorMessage(null);
				setMessage(message);
				break;
			// error message
			case IStatus.ERROR:
				setErrorMessage(message);
				setMessage(message, WizardPage.ERROR);
				break;
			default:
				// Any other severity, such as a warning, is shown in the error area.
				setErrorMessage(message);
				setMessage(null);
				break;
		}
	}

	// File name (without extension)
	public String getFullName(){
		String name = nameText.getText().trim();
		String folder = folderText.getText().trim();

		// Adds a separator only when missing; "C:\out" and "sales" give "C:\out\sales", and the
		// caller appends ".zip".
		if ( !folder.endsWith(File.separator) )
			folder += File.separator;

		return folder + name;
	}

	public String getRelativePath(String path) {

		// Drops the first lastIndexOf+1 characters of path: for design "/a/b/r.rptdesign" the
		// separator is at 4, so relStart is 4 and "/a/b/lib/x.rptlibrary" becomes
		// "lib/x.rptlibrary". This relies on designfile having been set and on path lying under
		// the design's folder.
		String designFolder = designfile.substring(0, designfile.lastIndexOf(File.separatorChar) -1 );
		int relStart = designFolder.length() + 1;

		return path.substring( relStart + 1 );
	}

	public void logException(Exception ex) {

		// The exception is attached to the status so that it is written to the plug-in log along
		// with its stack trace.
		IStatus status = new Status(IStatus.ERROR, PLUGIN_ID, Status.OK, "", ex);
		Activator.getDefault().getLog().log(status);
	}

}
