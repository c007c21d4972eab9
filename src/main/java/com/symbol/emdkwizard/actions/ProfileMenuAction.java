package com.symbol.emdkwizard.actions;

import com.symbol.emdkwizard.SwtToAwtDialog;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;

/**
 * Profile Menu Action class.
 */
public class ProfileMenuAction implements IWorkbenchWindowActionDelegate
{
	private IWorkbenchWindow window;

	// Strings
	private final String DIALOG_TITLE = "EMDK Profile Manager";

	private final String MSG_SELECT_PROJECT = "Please select a project to generate the profile";

	/**
	 * The action has been activated. The argument of the method represents the
	 * 'real' action sitting in the workbench UI.
	 * 
	 * @see IWorkbenchWindowActionDelegate#run
	 */
	public void run(final IAction action)
	{
		IProject project = null;

		try
		{
			// This local variable hides the field and uses the window that is active at run time,
			// not the one passed to init.
			final IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();

			project = getActiveProject(window.getSelectionService().getSelection());

			// A closed project is treated the same as having no project selected.
			if (project == null || !project.isOpen())
			{
				MessageBox dialog = new MessageBox(window.getShell(), SWT.OK);
				dialog.setText(DIALOG_TITLE);
				dialog.setMessage(MSG_SELECT_PROJECT);
				dialog.open();

				return;
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();

			// Here, window is the field set by init, because the local variable is out of scope in
			// this block.
			MessageBox dialog = new MessageBox(window.getShell(), SWT.OK);
			dialog.setText(DIALOG_TITLE);
			dialog.setMessage(MSG_SELECT_PROJECT);
			dialog.open();

			return;
		}		

		// This is reached only with an open project. It again uses the field window as the parent.
		SwtToAwtDialog dialog = new SwtToAwtDialog(window.getShell(), project);
		dialog.open();


	}

	/**
	 * Returns the project of the first selected element, or null. This happens when the selection
	 * is not structured, is empty, or cannot be adapted to a resource.
	 */
	IProject getActiveProject(ISelection sel)
	{
		IProject projectObj = null;

		try
		{
			if (!(sel instanceof IStructuredSelection))
				return null;

			IStructuredSelection ss = (IStructuredSelection) sel;
			Object element = ss.getFirstElement();

			if(element == null)
				return null;

			// An element that is not IAdaptable throws ClassCastException here. A null adapter
			// leads to a NullPointerException below. Both are swallowed, and the method returns
			// null.
			IAdaptable adaptable = (IAdaptable) element;
			IResource ir = adaptable.getAdapter(IResource.class);
			projectObj = ir.getProject();
		}catch(Exception e){

		}
		return projectObj;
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
