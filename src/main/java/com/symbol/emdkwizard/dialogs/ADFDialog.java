/*
 * A modal Swing dialog whose result is a fixed characteristic XML string. Because it is
 * application-modal and made visible inside the constructor, constructing it blocks until the user
 * closes it. The constructor argument is not read.
 */
package com.symbol.emdkwizard.dialogs;

import java.awt.Dialog;

import javax.swing.JDialog;

public class ADFDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * Nothing assigns this field after initialisation, so getResultString returns this same
	 * fragment on every call.
	 */
	private String m_resultStr = "<characteristic type=\"ADF\"><parm value=\"value adf1\" name=\"paramADF1\"/><parm value=\"value adf2\" name=\"paramADF2\"/>" +
								"<characteristic type=\"AnotherCharADF\"><parm value=\"value adf3\" name=\"paramADF3\"/><parm value=\"value adf4\" name=\"paramADF4\"/></characteristic></characteristic>"; 
	
	public ADFDialog(String strTest)
	{
		initUI();
	}
	
	public String getResultString()
	{
		return m_resultStr;
	}
	
	private void initUI()
	{
		setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		
		setTitle("ADFDialog");
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setLocationRelativeTo(null);
		setSize(300, 200);
		setAlwaysOnTop(true);
		// Must stay last: on a modal dialog this call does not return until the dialog closes.
		setVisible(true);
	}
}
