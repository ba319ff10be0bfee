// Stand-in for the host's start-up (Eclipse BIRT Report Designer): it reads a plug-in's META-INF/MANIFEST.MF and
// plugin.xml as the host does, starts the plug-in's activator, creates the delegates of its action sets by class
// name and shows their actions in the menu bar of a workbench window, and opens the design named on the command
// line in an editor, which hands it to the delegates as the selection.
package standin.host;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.Manifest;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.birt.report.designer.internal.ui.editors.ReportEditorInput;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The stand-in host: starts a plug-in and builds its workbench window.
 */
public final class Host
{
	private Host()
	{
	}

	/**
	 * Starts the host with the arguments of the launcher and runs its window until it is closed.
	 */
	static void run(String[] args) throws Exception
	{
		Shell shell = start(new File(args[0]), args.length > 1 ? args[1] : null).getShell();
		shell.open();
		Display display = shell.getDisplay();
		while (!shell.isDisposed())
		{
			if (!display.readAndDispatch())
			{
				display.sleep();
			}
		}
		display.dispose();
	}

	/**
	 * Starts the plug-in in the folder and builds a window with its action sets' actions; the design or library
	 * file, if given, is opened in an editor. The window is returned unopened.
	 */
	public static WorkbenchWindow start(File pluginFolder, String file) throws Exception
	{
		// Only the folder itself is on the class path; jars named in Bundle-ClassPath are not
		// added, as OSGi would add them.
		ClassLoader loader = new URLClassLoader(new URL[] { pluginFolder.toURI().toURL() },
				Host.class.getClassLoader());
		Manifest manifest;
		try (InputStream in = new FileInputStream(new File(pluginFolder, "META-INF/MANIFEST.MF")))
		{
			manifest = new Manifest(in);
		}
		String activator = manifest.getMainAttributes().getValue("Bundle-Activator");
		if (activator != null)
		{
			// There is no OSGi framework, so there is no bundle context to hand over.
			((AbstractUIPlugin) loader.loadClass(activator.trim()).getDeclaredConstructor().newInstance()).start(null);
		}

		WorkbenchWindow window = new WorkbenchWindow(Display.getDefault());
		MenuManager menuBar = new MenuManager();
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File(pluginFolder, "plugin.xml")).getDocumentElement();
		for (Element extension : elements(root, "extension"))
		{
			if (!"org.eclipse.ui.actionSets".equals(extension.getAttribute("point")))
			{
				continue;
			}
			for (Element actionSet : elements(extension, "actionSet"))
			{
				Map<String, MenuManager> menus = new HashMap<>();
				for (Element menu : elements(actionSet, "menu"))
				{
					MenuManager manager = new MenuManager(menu.getAttribute("label"), menu.getAttribute("id"));
					menus.put(menu.getAttribute("id"), manager);
					menuBar.add(manager);
				}
				for (Element element : elements(actionSet, "action"))
				{
					IWorkbenchWindowActionDelegate delegate = (IWorkbenchWindowActionDelegate) loader
							.loadClass(element.getAttribute("class")).getDeclaredConstructor().newInstance();
					Action action = new Action(element.getAttribute("label"))
					{
						@Override
						public void run()
						{
							delegate.run(this);
						}
					};
					action.setId(element.getAttribute("id"));
					delegate.init(window);
					window.addAction(action, delegate);
					// Only menus of the same action set are found and the group after the slash is
					// dropped; the workbench also places actions in other menus and groups.
					menus.get(element.getAttribute("menubarPath").split("/")[0]).add(action);
				}
			}
		}
		window.getShell().setMenuBar(menuBar.createMenuBar(window.getShell()));
		menuBar.updateAll(true);

		if (file != null)
		{
			IEditorInput input = new ReportEditorInput(new File(file).getCanonicalFile());
			window.getActivePage().openEditor(input,
					PlatformUI.getWorkbench().getEditorRegistry().getDefaultEditor(input.getName(), null).getId());
		}
		return window;
	}

	private static List<Element> elements(Element parent, String name)
	{
		NodeList nodes = parent.getElementsByTagName(name);
		List<Element> elements = new ArrayList<>();
		for (int i = 0; i < nodes.getLength(); i++)
		{
			elements.add((Element) nodes.item(i));
		}
		return elements;
	}
}
