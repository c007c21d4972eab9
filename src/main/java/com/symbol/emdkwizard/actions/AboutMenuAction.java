package com.symbol.emdkwizard.actions;

import com.symbol.emdkwizard.util.WindowsReqistry;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.osgi.framework.FrameworkUtil;

/**
 * About Menu Action class.
 */
public class AboutMenuAction implements IWorkbenchWindowActionDelegate
{
	private IWorkbenchWindow window;

	// Strings
	private final String DIALOG_TITLE = "EMDK Profile Manager";

	/**
	 * The key path contains spaces, so it carries its own surrounding double quotes inside the
	 * string.
	 */
	private static final String VER_KEY  = "\"HKLM\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\EMDK for Android\"";
    private static final String DISPLAY_NAME = "DisplayName";

	private final String COPYRIGHT = "© 2014 Sample Devices Ltd. All rights reserved.";
	/**
	 * The first %s takes the EMDK display name and the second takes the bundle version, in the
	 * same order as the format call below.
	 */
	private final String ABOUT_TEXT = "%s\nProfile Manager v%s\n\n" + COPYRIGHT;

	@Override
	public void run(IAction action)
	{
		// This relies on init having stored the window before the action runs.
		MessageBox dialog = new MessageBox(window.getShell(), SWT.OK);
		dialog.setText(DIALOG_TITLE);

        String wizardVersion = FrameworkUtil.getBundle(this.getClass()).getVersion().toString();
        String EMDKVersion = WindowsReqistry.readString(VER_KEY, DISPLAY_NAME, "32");

        // A missing registry value would otherwise print as the text "null". With this, the first
        // line of the message is left empty instead.
        EMDKVersion = EMDKVersion == null ? "" : EMDKVersion;

		dialog.setMessage(String.format(ABOUT_TEXT, EMDKVersion, wizardVersion));
		dialog.open();
	}

	/**
	 * Selection in the workbench has been changed. We can change the state of
	 * the 'real' action here if we want, but this can only happen after the
	 * delegate has been created.
	 * 
	 * @param action
	 *            The action proxy that handles presentation portion of the
	 *            action
	 * @param selection
	 *            The current selection, or null if not applicable.
	 */
	public void selectionChanged(IAction action, ISelection selection)
	{
		/* We do not currently use selections */
	}

	/**
	 * We can use this method to dispose of any system resources we previously
	 * allocated.
	 * 
	 * @see IWorkbenchWindowActionDelegate#dispose
	 */
	public void dispose()
	{
		// All actions that use IWorkbenchWindowActionDelegate must implement a
		// dispose method
	}

	/**
	 * Save the current window for later use. If we need to create any graphical
	 * objects we can use window.getShell() as the parent.
	 * 
	 * @param window
	 *            The window that contains this workbench widget.
	 * @see IWorkbenchWindowActionDelegate#init
	 */
	public void init(IWorkbenchWindow window)
	{
		this.window = window;
	}
}
