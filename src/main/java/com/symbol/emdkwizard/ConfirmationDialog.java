/*
 * Shows a modal dialog with a message, a one-line text field and two buttons, and blocks in its
 * constructor until the user answers; callers then read getUserText and getUserConfirmed. Button
 * presses, Enter in the field and closing the window all set the option pane's value, which
 * propertyChange handles. For Create, Rename and Copy, the trimmed text must be non-empty and
 * absent from the supplied list model before the dialog closes. Remove Feature, Discard, Edit and
 * Delete confirm at once.
 */
package com.symbol.emdkwizard;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

class ConfirmationDialog extends JDialog implements ActionListener, PropertyChangeListener {

	private static final long serialVersionUID = 1L;
	private String userText = null;
	
	public String getUserText() {
		return userText;
	}

	public Boolean getUserConfirmed() {
		return isConfirmed;
	}

	private JTextField textField;
	private Boolean isConfirmed = false;
	private JOptionPane optionPane;
	JList<String> profileNameList;
	String titleString = "";
	DefaultListModel<String> listModel;

	private String firstButtonString = "OK";
	private String cancelButtonString = "Cancel";
	public final static String BTN_REMOVE_FEATURE = "Remove Feature";
	public final static String BTN_DISCARD = "Discard";
	public final static String BTN_EDIT = "Edit";
	public final static String BTN_DELETE = "Delete";
	public final static String BTN_CREATE = "Create";
	public final static String BTN_RENAME = "Rename";
	public final static String BTN_COPY = "Copy";
	private final String NAME_EXIST = "Profile name already exist!"; 
	private final String NAME_INVALID = "Profile name is invalid!";
	private static final String EMDK_ICON_PATH = "/icons/EMDKicon.gif"; //$NON-NLS-1$

	public ConfirmationDialog(Frame frame, String title, String msgString, String value, Boolean editable, String firstButton, DefaultListModel<String> aListModel) {
		super(frame, true);
		setIconImage(getToolkit().getImage(getClass().getResource(EMDK_ICON_PATH)));

		firstButtonString = firstButton;
		titleString = title;
		listModel = aListModel;
		setTitle(title);
		textField = new JTextField(10);
		textField.setText(value);
		textField.setEnabled(editable);

		Object[] array = { msgString, textField };
		Object[] options = { firstButtonString, cancelButtonString };
		optionPane = new JOptionPane(array, JOptionPane.PLAIN_MESSAGE, JOptionPane.YES_NO_OPTION, null, options,
				options[0]);
		setContentPane(optionPane);

		setDefaultCloseOperation(ConfirmationDialog.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent we) {
				// The default close does nothing, so closing is routed through the option pane
				// value and handled like Cancel.
				optionPane.setValue(new Integer(JOptionPane.CLOSED_OPTION));
			}
		});

		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentShown(ComponentEvent ce) {
				textField.requestFocusInWindow();
			}
		});

		textField.addActionListener(this);
		optionPane.addPropertyChangeListener(this);
		pack();
		setLocationRelativeTo(null);
		// Because the dialog is modal, this call returns only after hideDialog hides it, so
		// results are set when the constructor ends.
		setVisible(true);
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		// Pressing Enter in the text field acts like pressing the first button.
		optionPane.setValue(firstButtonString);
	}

	@Override
	public void propertyChange(PropertyChangeEvent e) {
		String prop = e.getPropertyName();
		if (isVisible() && e.getSource().equals(optionPane)
				&& (JOptionPane.VALUE_PROPERTY.equals(prop) || JOptionPane.INPUT_VALUE_PROPERTY.equals(prop))) {

			Object value = optionPane.getValue();

			if (value == JOptionPane.UNINITIALIZED_VALUE) {
				// ignore reset
				return;
			}

			// Resetting the value lets the same button fire again after a rejected name, since
			// setting an equal value raises no property change.
			optionPane.setValue(JOptionPane.UNINITIALIZED_VALUE);

			// The value is compared with the button label, so a Cancel label or the Integer set on
			// window close falls to the else branch.
			if (firstButtonString.equals(value)) {
				userText = textField.getText().trim();
				switch (firstButtonString) {
				case BTN_REMOVE_FEATURE:
				case BTN_DISCARD:
				case BTN_EDIT:
				case BTN_DELETE:
					isConfirmed = true;
					hideDialog();
					break;
				case BTN_CREATE:
				case BTN_RENAME:
				case BTN_COPY:
					// For example, "  " trims to "" and is rejected as invalid, while a name
					// already in the list model is rejected as existing; in both cases the dialog
					// stays open and userText is cleared.
					if (userText != null && userText.length() > 0){
						if(!listModel.contains(userText)){
							isConfirmed = true;
							hideDialog();
						}else{
							JOptionPane.showMessageDialog(ConfirmationDialog.this, NAME_EXIST, titleString,
									JOptionPane.ERROR_MESSAGE);
							userText = null;
							textField.requestFocusInWindow();
						}
					} else {
						// text was invalid
						JOptionPane.showMessageDialog(ConfirmationDialog.this, NAME_INVALID, titleString,
								JOptionPane.ERROR_MESSAGE);
						userText = null;
						textField.requestFocusInWindow();
					}
					break;
				// Any other first-button label leaves the dialog open and unconfirmed, although
				// userText keeps the trimmed text.
				default:
					break;					
				}
			} else { // user closed dialog or clicked cancel
				userText = null;
				hideDialog();
			}
		}
	}

	private void hideDialog() {
		textField.setText(null);
		setVisible(false);
	}
}
