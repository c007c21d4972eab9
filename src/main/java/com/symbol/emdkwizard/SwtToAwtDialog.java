/*
 * Opens an invisible, untrimmed modal SWT dialog whose job is to host the Swing profile manager.
 * An embedded group bridges SWT to an AWT frame that parents the Swing dialog, which is shown from
 * the AWT event queue; once it closes, the SWT shell is disposed back on the SWT thread.
 */
package com.symbol.emdkwizard;

import java.awt.EventQueue;
import java.awt.Frame;

import javax.swing.JDialog;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;

public class SwtToAwtDialog extends Dialog {
	IProject currentIProject;

	/**
	 * Create the dialog.
	 */
	public SwtToAwtDialog(Shell parentShell,IProject project) {
		super(parentShell);
		// No trim plus the zero initial size below keeps the SWT shell itself out of sight.
		setShellStyle(SWT.APPLICATION_MODAL | SWT.NO_TRIM);
		currentIProject=project;
	}

	/**
	 * Create contents of the dialog.
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		
		Group group = new Group(getShell(), SWT.EMBEDDED);        
		Frame frame = SWT_AWT.new_Frame(group);

		final ProfileManager dialog = new ProfileManager(frame,currentIProject);
		// A modal setVisible blocks its thread until the dialog closes, so running it on the AWT
		// queue keeps the SWT thread free and delays the shell disposal until then.
		EventQueue.invokeLater(new Runnable() {
	 
			public void run() {
				dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
				dialog.setModal(true);
				dialog.setVisible(true);
				// Close the hosting SWT shell once the AWT dialog is closed
				Display.getDefault().asyncExec(new Runnable() {
			 
					public void run() {
			            getShell().dispose();
					}
				});
			}
		});
		return container;
		
	}

	/**
	 * Create contents of the button bar.
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID,
				IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID,
				IDialogConstants.CANCEL_LABEL, false);
	}

	/**
	 * Return the initial size of the dialog.
	 */
	@Override
	protected Point getInitialSize() {
		return new Point(0, 0);
	}
}
