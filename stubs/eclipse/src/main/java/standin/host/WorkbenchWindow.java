// Stand-in for the host's workbench window and its page (Eclipse BIRT Report Designer): a shell with the action
// sets' menus and one tab per open editor, showing the editor's id and the file it was opened on. The file of the
// active editor, opened with BIRT's model, is the selection handed to the action delegates.
package standin.host;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.birt.report.designer.internal.ui.editors.ReportEditorInput;
import org.eclipse.birt.report.model.api.DesignConfig;
import org.eclipse.birt.report.model.api.DesignEngine;
import org.eclipse.birt.report.model.api.DesignFileException;
import org.eclipse.birt.report.model.api.SessionHandle;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabFolder2Listener;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

import com.ibm.icu.util.ULocale;

/**
 * A workbench window with a single page.
 */
public class WorkbenchWindow implements IWorkbenchWindow, IWorkbenchPage
{
	private final Shell shell;
	private final CTabFolder editors;
	private final List<IPartListener> partListeners = new ArrayList<>();
	private final Map<IAction, IWorkbenchWindowActionDelegate> delegates = new LinkedHashMap<>();
	private final SessionHandle session = new DesignEngine(new DesignConfig()).newSessionHandle(ULocale.getDefault());
	private ISelection selection = StructuredSelection.EMPTY;

	WorkbenchWindow(Display display)
	{
		shell = new Shell(display);
		shell.setText("BIRT Report Designer (stand-in host)");
		shell.setSize(800, 500);
		shell.setLayout(new FillLayout());
		editors = new CTabFolder(shell, SWT.BORDER);
		// Switching tabs only changes the selection; unlike the workbench, no part listener hears
		// partDeactivated or partActivated.
		editors.addListener(SWT.Selection, event -> select(getActiveEditor()));
		// Only partClosed is fired; the workbench also sends partDeactivated when the active
		// editor closes.
		editors.addCTabFolder2Listener(CTabFolder2Listener.closeAdapter(event -> {
			for (IPartListener listener : partListeners)
			{
				listener.partClosed((IEditorPart) event.item.getData());
			}
		}));
	}

	/**
	 * Adds an action whose delegate has been initialised; the delegate is told the current selection.
	 */
	void addAction(IAction action, IWorkbenchWindowActionDelegate delegate)
	{
		delegates.put(action, delegate);
		delegate.selectionChanged(action, selection);
	}

	@Override
	public Shell getShell()
	{
		return shell;
	}

	@Override
	public IWorkbenchPage getActivePage()
	{
		return this;
	}

	@Override
	public void addPartListener(IPartListener listener)
	{
		partListeners.add(listener);
	}

	/**
	 * Opens a tab naming the editor and the input's file, activates it and selects the file's design or library.
	 */
	@Override
	public IEditorPart openEditor(IEditorInput input, String editorId)
	{
		IEditorPart part = () -> input;
		CTabItem item = new CTabItem(editors, SWT.CLOSE);
		item.setText(input.getName());
		item.setData(part);
		Label label = new Label(editors, SWT.WRAP);
		label.setText("Editor: " + editorId + "\nFile: " + ((ReportEditorInput) input).getFile().getPath());
		item.setControl(label);
		editors.setSelection(item);
		for (IPartListener listener : partListeners)
		{
			listener.partOpened(part);
			listener.partActivated(part);
		}
		select(part);
		return part;
	}

	@Override
	public IEditorPart getActiveEditor()
	{
		CTabItem item = editors.getSelection();
		return item == null ? null : (IEditorPart) item.getData();
	}

	/**
	 * Opens the editor's file with BIRT's model and hands the design or library to the delegates as the selection.
	 */
	private void select(IEditorPart part)
	{
		String path = ((ReportEditorInput) part.getEditorInput()).getFile().getPath();
		try
		{
			selection = new StructuredSelection(path.endsWith(".rptlibrary") ? session.openLibrary(path)
					: session.openDesign(path));
		}
		catch (DesignFileException e)
		{
			throw new IllegalArgumentException(e);
		}
		delegates.forEach((action, delegate) -> delegate.selectionChanged(action, selection));
	}
}
