package com.symbol.emdkwizard.dsd;

import java.awt.Dialog;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

/**
 * Modal dialog for choosing a staging server and a file name, which together form a URI. The
 * constructor first registers the default servers once per process, then parses the initial value
 * through the inherited initUri, and builds the UI only when that yields m_uri. The server combo
 * box lists the registry names in registry order, so its selected index maps straight to
 * StagingServer.get. getText combines that server with the file field. Button clicks are forwarded
 * to the UriChooserDialog base.
 */
public class StagingServerUriChooserDialog extends UriChooserDialog implements ActionListener
{
	private static final long serialVersionUID = -1033824075558259330L;

	/**
	 * Static, so the two defaults are added only for the first dialog and later dialogs do not
	 * duplicate them.
	 */
	private static boolean m_firstTime = true;

	// ui components
	private JLabel m_serverName = null;
	private JComboBox<String> m_serverComboBox = null;
	private JLabel m_fileName = null;
	private JTextField m_fileField = null;

	private static void init ()
	{
		if (!m_firstTime)
			return;
		m_firstTime = false;
		StagingServer.add (new StagingServer ("Built In", "http", "localhost", "/staging"));
		StagingServer.add (new StagingServer ("MSP", "http", "192.168.0.152", "/files"));
	}

	/**
	 * Only delegates to the base, which sets the m_uri and m_uriFile fields used below.
	 */
	@Override
    protected void initUri (String value)
	{
	    // init the superclass
	    super.initUri (value);
	}

	public StagingServerUriChooserDialog (String value)
	{
	    // initialize
	    init ();

	    // initialize the uri
	    initUri (value);

	    // ui
		if (m_uri != null)
			initUI ();
	}

	/**
	 * Builds the result from the selected server and the typed file name. Falls back to m_text
	 * when no server is found at the selected index. Returns null after Cancel.
	 */
	public String getText ()
	{
		if (m_text == null)
			return null;
		// The index matches the registry because the combo box items come from getNames in the
		// same order.
		int i = m_serverComboBox.getSelectedIndex ();
		StagingServer server = StagingServer.get (i);
		if (server == null)
			return m_text;
		String uri = server.getUriString (m_fileField.getText ());
		if (uri != null)
			return uri;
		return m_text;
	}

	protected void initUI ()
	{
		setTitle ("Staging Server URI Selector");
		setSize (300, 200);
		setLocationRelativeTo (null);
		setDefaultCloseOperation (WindowConstants.HIDE_ON_CLOSE);
		setModalityType (Dialog.ModalityType.APPLICATION_MODAL);
		m_contentPane = getContentPane ();

		// layout
		GridLayout gl = new GridLayout (0, 2);
		gl.setHgap (8);
		gl.setVgap (4);
		m_contentPane.setLayout (gl);

		// blank
		m_contentPane.add (spacer ());
		m_contentPane.add (spacer ());

		// server
		m_serverName = new JLabel ("Staging Server:");
		m_contentPane.add (m_serverName);
		// getNames returns null for an empty registry, and init guarantees two entries here.
		m_serverComboBox = new JComboBox<String> (StagingServer.getNames ());
		// Preselects the server whose scheme, host and directory match the parsed initial URI.
		StagingServer server = StagingServer.find (m_uri);
		if (server == null)
			m_serverComboBox.setSelectedItem (0);
		else
			m_serverComboBox.setSelectedItem (server.getName ());
		m_contentPane.add (m_serverComboBox);

		// blank
		m_contentPane.add (spacer ());
		m_contentPane.add (spacer ());

      	// test
		m_testButton = new JButton ("Test");
		m_testButton.addActionListener (this);
		m_contentPane.add (m_testButton);
     	m_testLabel = new JLabel (" ");
		m_contentPane.add (m_testLabel);

		// blank
		m_contentPane.add (spacer ());
		m_contentPane.add (spacer ());

		// browse
		m_browseButton = new JButton ("Browse");
		m_browseButton.addActionListener (this);
		m_contentPane.add (m_browseButton);
		m_browseLabel = new JLabel (" ");
		m_contentPane.add (m_browseLabel);

		// blank
		m_contentPane.add (spacer ());
		m_contentPane.add (spacer ());

		// file name
		m_fileName = new JLabel ("File Name:");
		m_contentPane.add (m_fileName);
		m_fileField = new JTextField ();
		// Pre-fills the file part that was split from the initial URI.
		m_fileField.setText (m_uriFile);
		m_contentPane.add (m_fileField);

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

    /**
     * Adds no handling of its own; every event goes to the base class.
     */
    public void actionPerformed (ActionEvent e)
    {
        // base first
        super.actionPerformed (e);
    }
}
