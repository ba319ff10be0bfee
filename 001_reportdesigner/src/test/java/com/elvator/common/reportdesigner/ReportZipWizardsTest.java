/*
 * Drives the Save and Open report-zip wizards end to end through the Host's workbench window and
 * its menu bar, then checks the zip, the extracted files and the editor that was opened. Each test
 * first calls start, then choose selects a menu item and hands each dialog that appears, newest
 * first, to a step run from a display timer. The steps fill the wizard page's text fields and
 * press buttons by their labels. Expected messages come from ReportWizardMessages, so the tests
 * follow the bundle's wording and not fixed text. Zips for the Open wizard are built on the fly by
 * zip, from the files in the samples folder.
 */
package com.elvator.common.reportdesigner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.eclipse.birt.report.designer.internal.ui.editors.ReportEditorInput;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.elvator.common.reportdesigner.actions.SaveReportZipAction;

import standin.host.Host;
import standin.host.WorkbenchWindow;

/**
 * Runs both wizards in the stand-in host, from its menu, answering each dialog from a timer.
 */
public class ReportZipWizardsTest
{
	/**
	 * Relative, so it resolves against the working directory the tests run in.
	 */
	private static final File SAMPLES = new File("samples");
	/**
	 * The design, a library in a subfolder and a resource bundle. The Save test expects the zip's
	 * entries and the table's rows in exactly this order.
	 */
	private static final String[] ENTRIES = { "sample.rptdesign", "lib/common.rptlibrary", "sample.properties" };

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private WorkbenchWindow window;
	private File workspace;

	@Before
	public void setUp() throws Exception
	{
		// Each test gets a fresh workspace. The Save test sets no folder and still finds
		// sample.zip here, so the wizard's default folder comes from osgi.instance.area.
		workspace = tmp.newFolder("workspace");
		System.setProperty("osgi.instance.area", workspace.getPath());
	}

	@After
	public void tearDown()
	{
		// window is assigned only by start, so every test must call start before anything else or
		// this line fails.
		window.getShell().dispose();
	}

	@Test
	public void saveWritesZipOfDesignLibraryAndBundle() throws Exception
	{
		// The window starts with the sample design in its editor, and the Save action works on
		// that design.
		start(new File(SAMPLES, "sample.rptdesign").getPath());
		List<String> rows = new ArrayList<>();
		// The step reads the table while the wizard page is shown. The first Text is the zip's
		// name, prefilled from the design's base name.
		choose("Save", shell -> {
			for (TableItem item : find(shell, Table.class).get(0).getItems())
			{
				rows.add(item.getText(0) + " " + item.getText(1));
			}
			assertEquals("sample", texts(shell).get(0).getText());
			press(shell, IDialogConstants.FINISH_LABEL);
		}, ok());

		// The numbers come from ExportLabelProvider's row counter, and the paths are relative to
		// the design's folder.
		assertEquals(Arrays.asList("1 sample.rptdesign", "2 lib/common.rptlibrary", "3 sample.properties"), rows);
		try (ZipFile zip = new ZipFile(new File(workspace, "sample.zip")))
		{
			// The zip must hold the entries in this order as well as under these names.
			assertEquals(Arrays.asList(ENTRIES), Collections.list(zip.entries()).stream().map(ZipEntry::getName).toList());
			for (String name : ENTRIES)
			{
				assertArrayEquals(bytes(new File(SAMPLES, name)), zip.getInputStream(zip.getEntry(name)).readAllBytes());
			}
		}
	}

	@Test
	public void openExtractsZipAndOpensDesign() throws Exception
	{
		// No editor is open, so the check below sees only the editor that the Open wizard opens.
		start(null);
		File dest = tmp.newFolder("dest");
		open(zip(ENTRIES), dest);

		for (String name : ENTRIES)
		{
			assertArrayEquals(bytes(new File(SAMPLES, name)), bytes(new File(dest, name)));
		}
		// After extraction the Open wizard opens the extracted design, not the copy in samples.
		assertEquals(new File(dest, "sample.rptdesign"),
				((ReportEditorInput) window.getActivePage().getActiveEditor().getEditorInput()).getFile());
	}

	@Test
	public void saveEnabledOnlyForDesignsAndLibraries() throws Exception
	{
		start(new File(SAMPLES, "sample.rptdesign").getPath());
		assertTrue(item("Save").getEnabled());
		// The same design content under a .xml name disables Save, so enablement goes by the
		// file's name and not by its content.
		edit(new File(SAMPLES, "lib/common.rptlibrary"));
		assertTrue(item("Save").getEnabled());
		File other = new File(tmp.getRoot(), "sample.xml");
		Files.copy(new File(SAMPLES, "sample.rptdesign").toPath(), other.toPath());
		edit(other);
		assertFalse(item("Save").getEnabled());

		// an editor's text selection is not a structured selection
		SaveReportZipAction save = new SaveReportZipAction();
		save.init(window);
		IAction action = new Action() {};
		// The lambda is an ISelection whose isEmpty returns false: it is neither empty nor
		// structured.
		save.selectionChanged(action, () -> false);
		assertFalse(action.isEnabled());
	}

	@Test
	public void saveRefusesEmptyNameAndMissingFolder() throws Exception
	{
		start(new File(SAMPLES, "sample.rptdesign").getPath());
		List<String> errors = new ArrayList<>();
		choose("Save", shell -> {
			// A name of a single space still counts as empty. setText fires the page's checks, so
			// error can be read at once.
			texts(shell).get(0).setText(" ");
			errors.add(error(shell));
			texts(shell).get(0).setText("sample");
			// A valid name with a folder that does not exist gives the folder error instead.
			texts(shell).get(1).setText(new File(workspace, "missing").getPath());
			errors.add(error(shell));
			// Cancel closes the wizard, and no zip may appear (checked below).
			press(shell, IDialogConstants.CANCEL_LABEL);
		});

		assertEquals(Arrays.asList(message("SaveReportAction.wizard.page.nameempty"),
				message("SaveReportAction.wizard.page.foldererror")), errors);
		assertFalse(new File(workspace, "sample.zip").exists());
	}

	@Test
	public void saveAsksBeforeOverwritingZip() throws Exception
	{
		start(new File(SAMPLES, "sample.rptdesign").getPath());
		File zip = new File(workspace, "sample.zip");
		// The zip already exists with known content, so any overwrite would show.
		Files.write(zip.toPath(), "old".getBytes());
		List<String> prompts = new ArrayList<>();
		// Finish raises the overwrite prompt. No leaves the wizard open, and the third step
		// cancels it.
		choose("Save", shell -> press(shell, IDialogConstants.FINISH_LABEL), shell -> {
			prompts.add(labels(shell));
			press(shell, message("SaveReportAction.wizard.ReDUser.overwrite.prompt.Button.No"));
		}, shell -> press(shell, IDialogConstants.CANCEL_LABEL));

		assertTrue(prompts.get(0).contains(message("SaveReportAction.wizard.ReDUser.overwrite.prompt.Message")));
		// After No, the old content must be untouched.
		assertEquals("old", new String(bytes(zip)));
	}

	@Test
	public void openAsksBeforeOverwritingFiles() throws Exception
	{
		start(null);
		File dest = tmp.newFolder("dest");
		// Only this one entry already exists, so the prompt should name only it.
		Files.write(new File(dest, "sample.rptdesign").toPath(), "old".getBytes());
		List<String> prompts = new ArrayList<>();
		open(zip(ENTRIES), dest, shell -> {
			prompts.add(labels(shell));
			press(shell, message("OpenReportAction.Overwrite.Button.Yes"));
		});

		// In the label text the conflicting name follows Message1 on its own line, then a blank
		// line.
		assertTrue(prompts.get(0).contains(message("OpenReportAction.Dialog.Message1") + "\nsample.rptdesign\n\n"));
		// Yes replaces the old file with the entry's bytes.
		assertArrayEquals(bytes(new File(SAMPLES, "sample.rptdesign")), bytes(new File(dest, "sample.rptdesign")));
	}

	@Test
	public void openRefusesMissingZipAndZipWithoutOrWithTwoDesigns() throws Exception
	{
		start(null);
		// One zip has no design and one has two; zip gives each missing sample its own name as
		// content.
		File none = zip("sample.properties");
		File two = zip("a.rptdesign", "b.rptdesign");
		List<String> errors = new ArrayList<>();
		choose("Open", shell -> {
			// The three sources are checked in turn on the same page: a missing file, then no
			// design, then two designs.
			for (File zip : new File[] { new File(workspace, "missing.zip"), none, two })
			{
				texts(shell).get(0).setText(zip.getPath());
				errors.add(error(shell));
			}
			press(shell, IDialogConstants.CANCEL_LABEL);
		});

		assertEquals(Arrays.asList(message("OpenReportAction.wizard.page.source.fileerror"),
				message("OpenReportAction.wizard.page.zipfile.noreport"),
				message("OpenReportAction.wizard.page.error.more.design.desc")), errors);
	}

	@Test
	public void openRefusesEntryOutsideDestination() throws Exception
	{
		start(null);
		File dest = tmp.newFolder("dest");
		List<String> dialogs = new ArrayList<>();
		// The entry's name climbs out of dest. The first step acknowledges the error dialog, and
		// the second cancels the wizard that stays open.
		open(zip("../evil.rptdesign"), dest, shell -> {
			dialogs.add(labels(shell));
			press(shell, IDialogConstants.OK_LABEL);
		}, shell -> press(shell, IDialogConstants.CANCEL_LABEL));

		assertTrue(dialogs.get(0).contains(message("OpenReportAction.wizard.zip.dialog.desc")));
		// Nothing may be written next to dest, and no editor may open.
		assertFalse(new File(tmp.getRoot(), "evil.rptdesign").exists());
		assertNull(window.getActivePage().getActiveEditor());
	}

	@Test
	public void openReportsFileThatCannotBeWritten() throws Exception
	{
		start(null);
		File dest = tmp.newFolder("dest");
		// a folder where the resource bundle goes: the design and library are written, the bundle is not
		assertTrue(new File(dest, "sample.properties").mkdir());
		List<String> dialogs = new ArrayList<>();
		// The folder counts as an existing file, so the overwrite prompt comes first. Yes is
		// pressed, then the error dialog is acknowledged and the wizard cancelled.
		open(zip(ENTRIES), dest, shell -> press(shell, message("OpenReportAction.Overwrite.Button.Yes")), shell -> {
			dialogs.add(labels(shell));
			press(shell, IDialogConstants.OK_LABEL);
		}, shell -> press(shell, IDialogConstants.CANCEL_LABEL));

		assertTrue(dialogs.get(0).contains(message("OpenReportAction.wizard.zip.dialog.desc")));
		assertNull(window.getActivePage().getActiveEditor());
	}

	private void start(String file) throws Exception
	{
		// Passes the compiled plug-in classes and the file to open, or null for an empty window.
		window = Host.start(new File("target/classes"), file);
	}

	private void edit(File file)
	{
		// Save's enablement follows the active editor, so this changes what the Save item shows.
		window.getActivePage().openEditor(new ReportEditorInput(file), "editor");
	}

	private MenuItem item(String label)
	{
		// Only the first menu of the menu bar is searched. The match is by substring, so the menu
		// label may carry more text than the given label.
		for (MenuItem item : window.getShell().getMenuBar().getItem(0).getMenu().getItems())
		{
			if (item.getText().contains(label))
			{
				return item;
			}
		}
		throw new AssertionError(label);
	}

	/**
	 * Runs the Open wizard on the zip and folder, pressing Finish; the steps answer the dialogs that follow.
	 */
	@SafeVarargs
	private void open(File zip, File dest, Consumer<Shell>... then)
	{
		List<Consumer<Shell>> steps = new ArrayList<>();
		// The Open page's first Text takes the zip and its second Text the destination folder.
		steps.add(shell -> {
			texts(shell).get(0).setText(zip.getPath());
			texts(shell).get(1).setText(dest.getPath());
			press(shell, IDialogConstants.FINISH_LABEL);
		});
		steps.addAll(Arrays.asList(then));
		// The caller's steps follow the one that presses Finish, each answering the next dialog
		// that opens.
		choose("Open", steps.toArray(new Consumer[0]));
	}

	/**
	 * Chooses the menu item; from a timer, each step in turn gets the newest open dialog. Dialogs still open
	 * after the last step fail the test.
	 */
	@SafeVarargs
	private void choose(String label, Consumer<Shell>... steps)
	{
		Display display = window.getShell().getDisplay();
		// The steps are consumed from the front, one per tick that finds an open dialog.
		List<Consumer<Shell>> todo = new ArrayList<>(Arrays.asList(steps));
		// Visible shells in the order they were first seen, so the last one is the newest dialog.
		List<Shell> shells = new ArrayList<>();
		Throwable[] failure = new Throwable[1];
		Runnable tick = new Runnable()
		{
			@Override
			public void run()
			{
				for (Shell shell : display.getShells())
				{
					if (shell.isVisible() && !shells.contains(shell))
					{
						shells.add(shell);
					}
				}
				shells.removeIf(Shell::isDisposed);
				// When no dialog is open, polling continues only while steps remain, waiting for
				// the next dialog to appear. Otherwise the timer stops.
				if (shells.isEmpty())
				{
					if (!todo.isEmpty())
					{
						display.timerExec(100, this);
					}
					return;
				}
				// The timer is scheduled again before the step runs. A step that presses Finish
				// can open a modal dialog and block inside its event loop, and this timer must
				// fire inside that loop to answer the dialog.
				display.timerExec(100, this);
				Shell top = shells.get(shells.size() - 1);
				try
				{
					if (todo.isEmpty())
					{
						// An unexpected dialog is disposed so that its event loop returns, then
						// recorded as a failure.
						top.dispose();
						throw new AssertionError("dialog left open: " + top.getText());
					}
					todo.remove(0).accept(top);
				}
				catch (Throwable t)
				{
					// An exception here would be thrown inside a dialog's event loop, not in the
					// test. So the first one is kept and rethrown after the menu action returns.
					failure[0] = failure[0] == null ? t : failure[0];
				}
			}
		};
		// Scheduled before the selection, because the selection opens the modal wizard and returns
		// only once every dialog has closed.
		display.timerExec(100, tick);
		item(label).notifyListeners(SWT.Selection, new Event());
		// A negative delay cancels the tick if it is still pending.
		display.timerExec(-1, tick);
		if (failure[0] != null)
		{
			throw new AssertionError(failure[0]);
		}
		// Steps never used mean an expected dialog did not appear.
		assertTrue("steps left: " + todo.size(), todo.isEmpty());
	}

	private static Consumer<Shell> ok()
	{
		return shell -> press(shell, IDialogConstants.OK_LABEL);
	}

	private static void press(Shell shell, String label)
	{
		// The first button whose text equals the label exactly is pressed. If none matches, the
		// test fails with the label.
		for (Button button : find(shell, Button.class))
		{
			if (button.getText().equals(label))
			{
				button.notifyListeners(SWT.Selection, new Event());
				return;
			}
		}
		throw new AssertionError("no button " + label);
	}

	/**
	 * Returns the wizard page's error message, after checking that Finish is disabled.
	 */
	private static String error(Shell shell)
	{
		// When there is an error, Finish must be disabled as well as a message shown.
		for (Button button : find(shell, Button.class))
		{
			if (button.getText().equals(IDialogConstants.FINISH_LABEL))
			{
				assertFalse(button.getEnabled());
			}
		}
		// A JFace window stores itself as its shell's data, which is how the dialog is reached
		// from the shell.
		return ((WizardDialog) shell.getData()).getCurrentPage().getErrorMessage();
	}

	private static List<Text> texts(Shell shell)
	{
		// Only the current page's fields are searched, in widget-tree order, so indexes 0 and 1
		// are the page's first two Text fields.
		return find((Control) ((WizardDialog) shell.getData()).getCurrentPage().getControl(), Text.class);
	}

	private static String labels(Shell shell)
	{
		StringBuilder text = new StringBuilder();
		// Every label in the whole shell, each followed by a newline, so prompts can be matched by
		// substring.
		find(shell, Label.class).forEach(label -> text.append(label.getText()).append('\n'));
		return text.toString();
	}

	private static <T> List<T> find(Control control, Class<T> type)
	{
		List<T> found = new ArrayList<>();
		// Depth-first, parent before children, including the starting control itself.
		if (type.isInstance(control))
		{
			found.add(type.cast(control));
		}
		if (control instanceof Composite)
		{
			for (Control child : ((Composite) control).getChildren())
			{
				found.addAll(find(child, type));
			}
		}
		return found;
	}

	private static String message(String key)
	{
		// The same bundle the wizards use, so the expected text matches whatever the bundle holds.
		return ReportWizardMessages.getString(key);
	}

	private static byte[] bytes(File file) throws Exception
	{
		return Files.readAllBytes(file.toPath());
	}

	/**
	 * Writes a zip of the entries: a sample file's bytes where the name is one, else the name.
	 */
	private File zip(String... names) throws Exception
	{
		File zip = File.createTempFile("report", ".zip", tmp.getRoot());
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip)))
		{
			for (String name : names)
			{
				// Names not found as sample files, such as a.rptdesign or ../evil.rptdesign, get
				// their own name's bytes as content.
				File file = new File(SAMPLES, name);
				// Entry names are kept as given, parent steps included, which is what the
				// outside-destination test needs.
				out.putNextEntry(new ZipEntry(name));
				out.write(file.isFile() ? bytes(file) : name.getBytes());
			}
		}
		return zip;
	}
}
