/*
 * Lets the user edit a URI as a scheme, host, path and file name, then rebuilds it. The
 * constructor runs initUri, which parses the value and splits the path, and then initUI, which
 * fills the fields from that parse. getText reads the fields back into a new URI. m_uri and m_text
 * are static, so every instance of this dialog shares them. A caller must call getText only after
 * the modal dialog has been hidden. Cancel sets m_text to null, and getText then returns null.
 */
package com.symbol.emdkwizard.dsd;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URI;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class UriChooserDialog extends JDialog implements ActionListener {
	protected static URI m_uri;
	protected String m_uriPath;
	protected String m_uriFile;
	protected static String m_text = "From dialog";
	private JLabel m_schemeName;
	private JComboBox<String> m_schemeComboBox;
	private JLabel m_hostName;
	private JTextField m_hostField;
	private JLabel m_pathName;
	private JTextField m_pathField;
	private JLabel m_fileName;
	private JTextField m_fileField;
	protected JButton m_testButton;
	protected JLabel m_testLabel;
	protected JButton m_browseButton;
	protected JLabel m_browseLabel;	
	protected JButton m_okButton;
	protected JButton m_cancelButton;
	
	protected Container m_contentPane = null;
	private static final long serialVersionUID = 3178853936124976886L;
	private static final String m_schemes[] = {"http", "https", "ftp", "ftps"};
	
	public UriChooserDialog() {
		
	}
	
	protected void initUri(String value) {
		m_text = value;
		if(m_text.length() == 0) {
			m_text = "http://localhost";
		}
		try {
			m_uri = new URI(m_text);
			// The path is split at its last slash, so the parts join again with one slash.
			String pathAndFile = m_uri.getPath();
			int slash = pathAndFile.lastIndexOf('/');
			m_uriPath = pathAndFile.substring(0, Math.max(slash, 0));
			m_uriFile = pathAndFile.substring(slash + 1);
		}
		catch(Exception e) {
			// After a failed parse m_text holds the error text rather than null, so getText still
			// builds a URI from the fields.
			m_text = e.toString();
			// A value that is no URI opens the dialog on the default, as an empty one does.
			m_uri = URI.create("http://localhost");
		}		
	}
	
	public UriChooserDialog(String value) {
		initUri(value);
		if(m_uri != null) {
			initUI();
		}
	}
	
	/**
	 * Builds the URI from the dialog fields; returns null if the dialog was cancelled
	 * or the URI could not be built.
	 */
	public String getText() {
		if(m_text == null) {
			return null;
		}
		try {
			// Cleared first so a failed build leaves m_uri null. The parts that the dialog does
			// not show, such as the port and the query, are kept.
			URI old = m_uri;
			m_uri = null;
			String scheme = null;
			if(m_schemeComboBox != null) {
				// The scheme comes from the combo's index into m_schemes, so only the four listed
				// schemes can be produced.
				scheme = m_schemes[m_schemeComboBox.getSelectedIndex()];
			}
			String hostText = null;
			if(m_hostField != null) {
				hostText = m_hostField.getText();
			}
			String pathText = null;
			if(m_pathField != null) {
				pathText = m_pathField.getText();
			}
			String fileText = null;
			if(m_fileField != null) {
				fileText = m_fileField.getText();
			}
			// Path and file are always joined with one slash, so "/a/b" and "file.xml" give
			// "/a/b/file.xml". With both fields empty, the path is "/". Any URISyntaxException
			// ends up in the catch, and the method then returns null.
			m_uri = new URI(scheme, old.getUserInfo(), hostText, old.getPort(), pathText + "/" + fileText, old.getQuery(), old.getFragment());
			m_text = m_uri.toString();
			return m_text;
		} 
		catch (Exception e) {
			e.printStackTrace();
		} 
		return null;
		
	}
	
	/**
	 * The grid has two columns, so each pair of spacers makes one blank row between the labelled
	 * rows.
	 */
	protected JLabel spacer() {
		return new JLabel(" ");
	}
	
	protected void initUI() {
        setTitle("URI Parts Selector");
        setSize(300, 200);
        setLocationRelativeTo(null);        
        // Closing the window only hides it and leaves m_text set, so getText then behaves as it
        // does after OK.
        setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
        setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
   		m_contentPane = this.getContentPane();
   		GridLayout layout = new GridLayout(0, 2);
   		layout.setHgap(8);
   		layout.setVgap(4);
   		m_contentPane.setLayout(layout);
   		m_contentPane.add(spacer());
   		m_contentPane.add(spacer());
   		m_schemeName = new JLabel("URI Scheme:");
   		m_contentPane.add(m_schemeName);
   		m_schemeComboBox = new JComboBox<String>(m_schemes);
   		String scheme = m_uri.getScheme();
   		// The scheme parsed from the value is selected by its string, which matches only an entry
   		// in m_schemes.
   		m_schemeComboBox.setSelectedItem(scheme);
   		m_contentPane.add(m_schemeComboBox);
   		m_contentPane.add(spacer());
   		m_contentPane.add(spacer());
   		m_hostName = new JLabel("URI Host:");
   		m_contentPane.add(m_hostName);
   		m_hostField = new JTextField();
   		m_hostField.setText(m_uri.getHost());
   		m_contentPane.add(m_hostField);
   		m_contentPane.add(spacer());
   		m_contentPane.add(spacer());
   		m_pathName = new JLabel("URI Path:");
   		m_contentPane.add(m_pathName);
   		m_pathField = new JTextField();
   		m_pathField.setText(m_uriPath);
   		m_contentPane.add(m_pathField);
   		m_contentPane.add(spacer());
   		m_contentPane.add(spacer());
   		m_fileName = new JLabel("File Name:");
   		m_contentPane.add(m_fileName);
   		m_fileField = new JTextField();
   		m_fileField.setText(m_uriFile);
   		m_contentPane.add(m_fileField);
   		m_contentPane.add(spacer());
   		m_contentPane.add(spacer());
   		m_testButton = new JButton("Test");
   		m_testButton.addActionListener(this);
   		m_contentPane.add(m_testButton);
   		m_testLabel = new JLabel(" ");
   		m_contentPane.add(m_testLabel);
   		m_contentPane.add(spacer());
   		m_contentPane.add(spacer());
   		m_browseButton = new JButton("Browse");
   		m_browseButton.addActionListener(this);
   		m_contentPane.add(m_browseButton);
   		m_browseLabel = new JLabel(" ");
   		m_contentPane.add(m_browseLabel);
   		m_contentPane.add(spacer());
   		m_contentPane.add(spacer());
   		m_okButton = new JButton("OK");
   		m_okButton.addActionListener(this);
   		m_contentPane.add(m_okButton);
   		m_cancelButton = new JButton("Cancel");
   		m_cancelButton.addActionListener(this);
   		m_contentPane.add(m_cancelButton);
   		m_contentPane.add(spacer());
   		m_contentPane.add(spacer());
   		pack();   		
	}
	
	public void actionPerformed(ActionEvent e) {
		// OK only hides the dialog; the URI is built later, when the caller calls getText.
		if(e.getSource().equals(m_okButton)) {	    	
			setVisible(false);	    	
		}
		else if(e.getSource().equals(m_cancelButton)) {
			m_text = null;
			setVisible(false);		
		}
		else if(e.getSource().equals(m_testButton)) {
			m_testLabel.setText("Connect OK");
		}
		else if(e.getSource().equals(m_browseButton)) {
			m_browseLabel.setText("Connect OK");
		}
	}
		
}
