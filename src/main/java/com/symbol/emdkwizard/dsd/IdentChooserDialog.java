package com.symbol.emdkwizard.dsd;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

/**
 * Modal dialog for editing an identifier of type "name" or "version". Only "name" builds a UI. A
 * version value is accepted but shows no controls, so getText returns null. For a name, the value
 * is split into the staging base prefix plus a suffix when staging mode is selected, or kept whole
 * with an empty prefix in generic mode. The combo box switches between these modes through
 * setNameType. The caller constructs the dialog, shows it, and then reads getText, which joins the
 * prefix with the edited field.
 */
public class IdentChooserDialog extends JDialog implements ActionListener
{
	private static final long serialVersionUID = 3178853936124976886L;

	// ui components
	protected Container m_contentPane = null;
	protected String m_type = null; // name or version
	protected String m_uriPath = null;
	protected String m_uriFile = null;
	private JLabel m_nameTypeLabel = null;
	private JComboBox<String> m_nameTypeComboBox = null;
	private static final String STAGING_BASE_NAME = "com.symbol.staging.";
	private String m_namePrefix; // com.symbol.staging.
	private String m_nameSuffix; // <package name>
	private boolean m_nameIsStaging; // combobox selection
	private JLabel m_nameLabel = null;
	private JTextField m_nameField = null;
	protected JButton m_okButton = null;
	protected JButton m_cancelButton = null;
	private static final String [] m_nameTypeLabels = { "Generic/Absolute", "Staging-Specific/Relative" };

	public IdentChooserDialog (String type, String value)
	{
		m_type = type;
		if (initIdent (value))
			initUI ();
	}

	/**
	 * Returns whether a UI should be built. A null value, a null type or any type other than name
	 * or version gives false.
	 */
	private boolean initIdent (String value)
	{
		if (value == null)
			return false;
		if (m_type == null)
			return false;

		if (m_type.equalsIgnoreCase ("name"))
		{
		    // name
    		m_nameSuffix = value;
			// An empty value also starts in staging mode, just like a value that already carries
			// the base prefix.
			m_nameIsStaging = m_nameSuffix.isEmpty () || m_nameSuffix.startsWith (STAGING_BASE_NAME);
			return true;
		}

		else if (m_type.equalsIgnoreCase ("version"))
		{
		    // version
		    return true;
		}

		// nothing
		return false;
	}

	/**
	 * The field is read back before joining the parts. The result is null after Cancel or when no
	 * UI was built, because the prefix is then null.
	 */
	public String getText ()
	{
	    if (m_nameField != null)
	        m_nameSuffix = m_nameField.getText ();
        if (m_namePrefix == null)
            return null;
        return m_namePrefix + m_nameSuffix;
	}

	protected JLabel spacer ()
	{
		return new JLabel (" ");
	}

	protected void setNameType ()
	{
	    // Label index 1 is the staging entry, which matches combo box index 1.
	    m_nameLabel.setText (m_nameTypeLabels [m_nameIsStaging ? 1 : 0] + " Name:");

	    if (m_nameIsStaging)
	    {
	        m_namePrefix = STAGING_BASE_NAME;
	        // Strips the base prefix once, so "com.symbol.staging.app" shows "app" in the field.
	        // Switching to generic then keeps "app" with an empty prefix, and the result becomes
	        // "app".
	        if (m_nameSuffix.startsWith (STAGING_BASE_NAME))
	            m_nameSuffix = m_nameSuffix.substring (STAGING_BASE_NAME.length ());
	    }
	    else
	    {
	        m_namePrefix = "";
	    }

        // The field is rewritten from m_nameSuffix on every mode change.
        m_nameField.setText (m_nameSuffix);
	}

	protected void initUI ()
	{
		if (m_type.equalsIgnoreCase ("name"))
		{
			setTitle ("Name Selector");
			setSize (300, 200);
			setLocationRelativeTo (null);
			setDefaultCloseOperation (WindowConstants.HIDE_ON_CLOSE);
			setModalityType (Dialog.ModalityType.APPLICATION_MODAL);
			m_contentPane = getContentPane ();

			// layout
			GridLayout gl = new GridLayout (0, 2);
			// Two columns with unlimited rows, so each pair of adds fills one row, and a pair of
			// spacers makes a blank row.
			gl.setHgap (8);
			gl.setVgap (4);
			m_contentPane.setLayout (gl);

			// blank
			m_contentPane.add (spacer ());
			m_contentPane.add (spacer ());

			// name type and name
			m_nameTypeLabel = new JLabel ("Name Type:");
			m_nameTypeComboBox = new JComboBox<String> (m_nameTypeLabels);
			m_contentPane.add (spacer ());
			m_contentPane.add (spacer ());
			m_nameLabel = new JLabel ("");
			m_nameField = new JTextField ();
			m_nameField.setText (m_nameSuffix);
			// This must come after the label and field exist, because setNameType writes both. It
			// also sets m_namePrefix, without which getText returns null.
			setNameType ();
			m_contentPane.add (m_nameTypeLabel);
			// The selection is set before the listener is attached, so the initial choice does not
			// fire actionPerformed.
			m_nameTypeComboBox.setSelectedIndex (m_nameIsStaging ? 1 : 0);
			m_nameTypeComboBox.addActionListener (this);
			m_contentPane.add (m_nameTypeComboBox);
			m_contentPane.add (m_nameLabel);
			m_contentPane.add (m_nameField);

			// blank
			m_contentPane.add (spacer ());
			m_contentPane.add (spacer ());

			// ok
			m_okButton = new JButton ("OK");
			m_okButton.addActionListener (this);
			m_contentPane.add (m_okButton);

			// cancel
			m_cancelButton = new JButton ("Cancel");
			m_cancelButton.addActionListener (this);
			m_contentPane.add (m_cancelButton);

			// blank
			m_contentPane.add (spacer ());
			m_contentPane.add (spacer ());

			pack ();
		}
	}

	public void actionPerformed (ActionEvent e)
	{
		if (e.getSource ().equals (m_nameTypeComboBox))
		{
		    m_nameIsStaging = m_nameTypeComboBox.getSelectedIndex () != 0;
		    setNameType ();
		}

		if (e.getSource ().equals (m_okButton))
		{
		    // OK only hides the dialog and keeps both parts, so getText returns the joined name.
		    setVisible (false);
		}

		if (e.getSource ().equals (m_cancelButton))
		{
		    // Clearing both parts makes getText return null to signal Cancel.
		    m_namePrefix = null;
		    m_nameSuffix = null;
			setVisible (false);
		}
	}
}
