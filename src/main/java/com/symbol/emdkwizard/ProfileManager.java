/*
 * Shows a modal Swing dialog that lists, creates, renames, copies and deletes device profiles,
 * each kept as a characteristic element of one XML file in the project's assets folder. The file
 * is parsed into profilesXMLDocument, which every action edits in memory and then writes back
 * through saveProfileXML before updating the list model, so the disk and the list change together.
 * Profiles are found by the value of their ProfileName parm, and the first match in document order
 * wins. Editing hands the same document and the chosen node to a ProfileEditor window, after which
 * the file is read from disk again.
 */
package com.symbol.emdkwizard;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.osgi.framework.FrameworkUtil;
import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ProfileManager extends JDialog {

	private static final long serialVersionUID = 1L;
		
	// All configuration files of the profiles will be saved in the same xml file
	private static final String PROFILE_XML_FOLDER = "/assets";
	/**
	 * Project-relative path of the single profile file; loading and saving both resolve it through
	 * the project, inside the assets folder.
	 */
	private static final String PROFILE_XML_FILE_PATH = "/assets/EMDKConfig.xml";
	private static final String EMDK_ICON_PATH = "/icons/EMDKicon.gif";
	private static final String SELECT_PROFILE = "Please select a profile!";
	/**
	 * Written as an XML comment ahead of the root element when loadProfileXML has to build a new
	 * document.
	 */
	private static final String XML_WARNING_MSG = "This is an auto generated document. Changes to this document may cause incorrect behavior.";
	
	// Components Display Strings
	private static final String WINDOW_TITLE = "EMDK Profile Manager";
	private static final String PAGE_TITLE_MANAGER = "Profile Manager";
	private static final String BUTTON_CREATE = "Create";
	private static final String BUTTON_EDIT = "Edit";
	private static final String BUTTON_RENAME = "Rename";
	private static final String BUTTON_COPY = "Copy";
	private static final String BUTTON_DELETE = "Delete";
	private static final String BUTTON_CLOSE = "Close";
	private static final String POPUP_CREATE_TITLE = "Create a new Profile";
	private static final String POPUP_CREATE_DESC = "Enter the name of the new profile";
	private static final String POPUP_RENAME_TITLE = "Rename a Profile";
	private static final String POPUP_RENAME_DESC = "Enter the new name";
	private static final String POPUP_COPY_TITLE = "Copy a profile";
	private static final String POPUP_COPY_DESC = "Copy '%s' to";
	private static final String POPUP_COPY_VALUE = "Copy of %s";
	private static final String POPUP_DELETE_TITLE = "Delete a Profile";
	private static final String POPUP_DELETE_DESC = "Are you sure you want to delete this profile?";
	
	// XML tag and attribute entries that will be saved in the XML database
	private static final String XML_ROOT = "wap-provisioningdoc";
	private static final String XML_CHARACTERISTIC = "characteristic";
	private static final String XML_PARM = "parm";
	private static final String ATTR_NAME = "name";
	private static final String ATTR_VALUE = "value";
	/**
	 * Parm name of the version entry under the ProfileInfo characteristic; its value is set from
	 * the bundle version each time the file is loaded or created.
	 */
	private static final String ATTR_CREATED_EMDK_VERSION = "created_wizard_version";
	private static final String ATTR_TYPE = "type";
	private static final String ATTR_PROFILE = "Profile";
	private static final String ATTR_MODIFIED_DATE = "ModifiedDate";
	private static final String ATTR_PROFILE_NAME = "ProfileName";
	private static final String ATTR_PROFILE_INFO = "ProfileInfo";
	/**
	 * Absolute path to that version parm; only the first match is used when the version is
	 * refreshed.
	 */
	private static final String XPATH_EMDK_VERSION = "/wap-provisioningdoc/characteristic/parm[@name='created_wizard_version']";
	/**
	 * Relative paths evaluated against one profile's characteristic node; the leading ./ keeps the
	 * search inside that profile, so renaming or copying one profile never touches another
	 * profile's parms.
	 */
	private static final String XPATH_GET_DATE_NODE_FROM_CURRENT_PROFILE = "./parm[@name='ModifiedDate']";
	private static final String XPATH_GET_NAME_NODE_FROM_CURRENT_PROFILE = "./parm[@name='ProfileName']";
	/**
	 * Matches ProfileName parms in every characteristic directly under the root, whatever its type
	 * attribute; both the list and the name lookup depend on this path.
	 */
	private static final String XPATH_GET_ALL_NAME_NODES = "/wap-provisioningdoc/characteristic/parm[@name='ProfileName']";
	 
	/**
	 * 24-hour clock with zero-padded fields, so stored dates also sort correctly as plain text.
	 */
	private static final String DATE_FORMAT_SIMPLE = "yyyy-MM-dd HH:mm:ss";
	
	// Sizes for popup windows
	private static final Integer WINDOW_WIDTH = 500;
	private static final Integer WINDOW_HEIGHT = 400;
	/**
	 * Fraction of each screen dimension given to the profile editor; editProfile shows a worked
	 * size.
	 */
	private static final Double EDITOR_WINDOW_SIZE_RATIO = 0.90;
	
	IProject currentProject;
	Frame currentFrame;
	/**
	 * One XPath instance shared by all lookups; each query compiles its expression from it when it
	 * runs.
	 */
	XPath xPath = XPathFactory.newInstance().newXPath();

	/**
	 * Backs the JList and is also passed to each ConfirmationDialog; after a load its order is
	 * document order, while new names are inserted at index 0.
	 */
	DefaultListModel<String> listModel = new DefaultListModel<>();
	JList<String> profileNameList;
	/**
	 * Shared in-memory copy of the profile file; null until loadProfileXML succeeds, and the
	 * rename, copy, delete and edit paths check it before touching nodes.
	 */
	Document profilesXMLDocument = null;
	
	public ProfileManager(Frame frame, IProject selectedProject) {
		// When hosted by SwtToAwtDialog, the parent is the AWT frame bridged into SWT.
		super(frame, true);
		this.setIconImage(this.getToolkit().getImage(getClass().getResource(EMDK_ICON_PATH)));
		
		currentFrame = frame;
		currentProject = selectedProject;
		
		setSize(WINDOW_WIDTH, WINDOW_HEIGHT);
		// A null reference centres the 500 by 400 dialog on the screen.
		setLocationRelativeTo(null);
		setTitle(WINDOW_TITLE);
		setModal(true);
		setAutoRequestFocus(true);
		getContentPane().setLayout(new BorderLayout(0, 0));
		
		JPanel headerPanel = new JPanel();
		headerPanel.setBorder(new EmptyBorder(10, 10, 10, 0));
		headerPanel.setBackground(Color.WHITE);
		getContentPane().add(headerPanel, BorderLayout.NORTH);
		headerPanel.setLayout(new GridLayout(0, 1, 0, 10));
		
		JLabel titleLabel = new JLabel(PAGE_TITLE_MANAGER);
		titleLabel.setHorizontalAlignment(SwingConstants.LEFT);
		titleLabel.setFont(new Font("Tahoma", Font.BOLD, 16));
		headerPanel.add(titleLabel);
		
		JScrollPane listPanel = new JScrollPane();
		listPanel.setBorder(new EmptyBorder(10, 10, 0, 0));
		getContentPane().add(listPanel, BorderLayout.CENTER);
		
		profileNameList = new JList<>();
		profileNameList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		listPanel.setViewportView(profileNameList);
		profileNameList.setModel(listModel);
		
		JPanel buttonPanel = new JPanel();
		buttonPanel.setBorder(new EmptyBorder(10, 20, 0, 10));
		getContentPane().add(buttonPanel, BorderLayout.EAST);
		// Six rows for five buttons, so the last cell stays empty and each button gets one sixth
		// of the panel height less the 10-pixel gaps.
		buttonPanel.setLayout(new GridLayout(6, 1, 0, 10));
		
		JButton createButton = new JButton(BUTTON_CREATE);
		buttonPanel.add(createButton);
		
		JButton editButton = new JButton(BUTTON_EDIT);
		editButton.setEnabled(false);
		buttonPanel.add(editButton);
		
		JButton renameButton = new JButton(BUTTON_RENAME);
		renameButton.setEnabled(false);
		buttonPanel.add(renameButton);
		
		JButton copyButton = new JButton(BUTTON_COPY);
		copyButton.setEnabled(false);
		buttonPanel.add(copyButton);
		
		JButton deleteButton = new JButton(BUTTON_DELETE);
		deleteButton.setEnabled(false);
		buttonPanel.add(deleteButton);
		
		JPanel footerPanel = new JPanel();
		footerPanel.setBorder(new EmptyBorder(10, 0, 10, 10));
		getContentPane().add(footerPanel, BorderLayout.SOUTH);
		GridBagLayout gbl_footerPanel = new GridBagLayout();
		gbl_footerPanel.rowHeights = new int[]{33};
		// A weight of 1.0 gives the single column all spare width, and the EAST anchor then pushes
		// the close button to the right edge.
		gbl_footerPanel.columnWeights = new double[]{1.0};
		footerPanel.setLayout(gbl_footerPanel);
		
		JButton closeButton = new JButton(BUTTON_CLOSE);
		// Borrows the create button's preferred size so the close button matches the action
		// buttons.
		closeButton.setPreferredSize(createButton.getPreferredSize());
		GridBagConstraints gbc_closeButton = new GridBagConstraints();
		gbc_closeButton.fill = GridBagConstraints.VERTICAL;
		gbc_closeButton.anchor = GridBagConstraints.EAST;
		gbc_closeButton.gridx = 0;
		gbc_closeButton.gridy = 0;
		gbc_closeButton.ipadx = 8;
		footerPanel.add(closeButton, gbc_closeButton);
		
		// Keeps the four item actions usable only while a name is selected; create and close stay
		// enabled throughout.
		profileNameList.addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent event) {

				// Enable/Disable Action Buttons based on the selected list item
				if(profileNameList.getSelectedValue() == null)
				{
					editButton.setEnabled(false);
					renameButton.setEnabled(false);
					copyButton.setEnabled(false);
					deleteButton.setEnabled(false);
				}
				else
				{
					editButton.setEnabled(true);
					renameButton.setEnabled(true);
					copyButton.setEnabled(true);
					deleteButton.setEnabled(true);
				}				
			}
		});
		
		profileNameList.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent evt) {
			    if (evt.getSource() instanceof JList) {
			    	// A double-click on a name opens the editor, the same as the Edit button.
			    	if (evt.getClickCount() == 2) {
			    		editProfile();
			    	}
			    }
			}
		});
		
		// Order matters: the document must be loaded before its ProfileName parms can fill the
		// list.
		loadProfileXML();
		loadProfileNameContents();
				
		createButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					// Display Confirmation box and wait for user response
					ConfirmationDialog cd = new ConfirmationDialog(null, POPUP_CREATE_TITLE
							, POPUP_CREATE_DESC, "", true, BUTTON_CREATE, listModel);
					// Nothing changes unless the user confirms; getUserText then supplies the new
					// name.
					if(cd.getUserConfirmed()) {
						String profileName = cd.getUserText();
						Element prof;
						
						// Create new profile name node with required child nodes
						Node rootElement = profilesXMLDocument.getDocumentElement();
						// A new profile is a characteristic of type Profile holding a ProfileName
						// parm and a ModifiedDate parm, appended after every existing child of the
						// root.
						prof = profilesXMLDocument.createElement(XML_CHARACTERISTIC);
						prof.setAttribute(ATTR_TYPE, ATTR_PROFILE);
						rootElement.appendChild(prof);
						Element nameParam = profilesXMLDocument.createElement(XML_PARM);
						nameParam.setAttribute(ATTR_NAME, ATTR_PROFILE_NAME);
						nameParam.setAttribute(ATTR_VALUE, profileName);
						prof.appendChild(nameParam);
						Element dateParam = profilesXMLDocument.createElement(XML_PARM);
						dateParam.setAttribute(ATTR_NAME, ATTR_MODIFIED_DATE);
						dateParam.setAttribute(ATTR_VALUE, new SimpleDateFormat(DATE_FORMAT_SIMPLE)
							.format(Calendar.getInstance().getTime()));
						prof.appendChild(dateParam);
						
						// The file is written before the list changes; the name goes to the top of
						// the list although the element sits last in the file, so a later reload
						// shows it last.
						saveProfileXML();
						listModel.add(0, profileName); // Add profile name to the listbox
						profileNameList.setSelectedIndex(0); // Select the created profile
						
						// Index 0 was just selected, so editProfile looks up and opens this new
						// profile.
						editProfile(); // Launch the profile editor for the selected profile
					}
					cd.dispose();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
		
		editButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				editProfile(); // Launch the profile editor for the selected profile
			}
		});
		
		renameButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					// Display Confirmation box and wait for user response
					ConfirmationDialog cd = new ConfirmationDialog(null, POPUP_RENAME_TITLE
							, POPUP_RENAME_DESC, profileNameList.getSelectedValue(), true
							, BUTTON_RENAME, listModel);
					if(cd.getUserConfirmed()) {
						String profileName = cd.getUserText();
						
						if(profilesXMLDocument != null)
						{
							// Rename the current profile name
							Node profNode = getProfileNodebyName(profileNameList.getSelectedValue());
							if(profNode != null)
							{
								// The selected value is still the old name here, so the lookup
								// finds the profile being renamed; only its name and date values
								// change and its other parms stay.
								XPathExpression exprName = xPath.compile(XPATH_GET_NAME_NODE_FROM_CURRENT_PROFILE);
								Node nameNode = (Node) exprName.evaluate(profNode, XPathConstants.NODE);
								// Only the value attribute is rewritten in place, so the element
								// keeps its position in the file.
								nameNode.getAttributes().getNamedItem(ATTR_VALUE).setNodeValue(profileName);
								
								// Update the modified date string
								XPathExpression exprDate = xPath.compile(XPATH_GET_DATE_NODE_FROM_CURRENT_PROFILE);
								Node dateNode = (Node) exprDate.evaluate(profNode, XPathConstants.NODE);
								dateNode.getAttributes().getNamedItem(ATTR_VALUE).setNodeValue(new SimpleDateFormat(
										DATE_FORMAT_SIMPLE).format(Calendar.getInstance().getTime()));
		
								saveProfileXML();
								// The selected old name is read before removal, removeElement
								// drops its first equal entry, and the new name is put back at the
								// top and selected.
								listModel.removeElement(profileNameList.getSelectedValue());
								listModel.add(0, profileName);
								profileNameList.setSelectedIndex(0);
							}
						}
					}
					cd.dispose();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
		
		copyButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					// Display Confirmation box and wait for user response
					ConfirmationDialog cd = new ConfirmationDialog(null, POPUP_COPY_TITLE
							, String.format(POPUP_COPY_DESC, profileNameList.getSelectedValue())
							, String.format(POPUP_COPY_VALUE, profileNameList.getSelectedValue()), true
							, BUTTON_COPY, listModel);
					if(cd.getUserConfirmed()) {
						String profileName = cd.getUserText();
						
						if(profilesXMLDocument != null)
						{
							// Copy/Clone the current profile under the new name
							Node profNode = getProfileNodebyName(profileNameList.getSelectedValue());
							if(profNode != null)
							{
								// Deep clone, so every parm of the source profile, not just its
								// name and date, is carried into the copy.
								Node currentProfile = profNode.cloneNode(true);
								
								XPathExpression exprName = xPath.compile(XPATH_GET_NAME_NODE_FROM_CURRENT_PROFILE);
								// The query runs on the detached clone, so the source profile
								// keeps its own name and date.
								Node nameNode = (Node) exprName.evaluate(currentProfile, XPathConstants.NODE);
								nameNode.getAttributes().getNamedItem(ATTR_VALUE).setNodeValue(profileName);
								
								// Update the modified date string
								XPathExpression exprDate = xPath.compile(XPATH_GET_DATE_NODE_FROM_CURRENT_PROFILE);
								Node dateNode = (Node) exprDate.evaluate(currentProfile, XPathConstants.NODE);
								dateNode.getAttributes().getNamedItem(ATTR_VALUE).setNodeValue(new SimpleDateFormat(
										DATE_FORMAT_SIMPLE).format(Calendar.getInstance().getTime()));
								
								// Add the copied profile to the same level as old
								profNode.getParentNode().appendChild(currentProfile);
								// The clone was appended to the source's parent, so it lands last
								// in the file while its name is shown first in the list.
								saveProfileXML();
								listModel.add(0, profileName); // Add the new name to the list
								profileNameList.setSelectedIndex(0); // Select the new name
							}
						}
					}
					cd.dispose();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
		
		deleteButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					// Display confirmation box and wait for the user response to delete
					ConfirmationDialog cd = new ConfirmationDialog(null, POPUP_DELETE_TITLE
							, POPUP_DELETE_DESC, profileNameList.getSelectedValue()
							, false, BUTTON_DELETE, listModel);
					if(cd.getUserConfirmed()) {
						if(profilesXMLDocument != null)
						{
							Node profNode = getProfileNodebyName(profileNameList.getSelectedValue());
							if(profNode != null)
							{
								// Removes the whole characteristic element with all its parms
								// before saving.
								profNode.getParentNode().removeChild(profNode);
								saveProfileXML();
								listModel.removeElement(profileNameList.getSelectedValue());
								// The top entry is selected only when names remain; with an empty
								// list nothing is selected and the item buttons stay disabled.
								if(listModel.getSize() > 0)
									profileNameList.setSelectedIndex(0);
							}
						}
					}
					cd.dispose();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
		
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Disposing ends the modal display, which lets SwtToAwtDialog close its hosting
				// shell.
				dispose();
			}
		});
	}

	/**
	 * Opens the profile editor for the selected name against the shared document, or shows a
	 * prompt when nothing is selected; a name that matches no profile does nothing.
	 */
	private void editProfile()
	{
		try {
			Node profileNode;
			if(profileNameList.getSelectedValue() != null)
			{
				if(profilesXMLDocument != null)
				{
					profileNode = getProfileNodebyName(profileNameList.getSelectedValue());
					if(profileNode != null)
					{
						// Initialize the profile editor in a new window
						ProfileEditor dialog = new ProfileEditor(currentFrame
								, profilesXMLDocument, profileNode
								, profileNameList.getSelectedValue(), currentProject);
						
						// The editor fills 90 percent of each screen dimension: a 1920 by 1080
						// screen gives 1728 by 972, and the int cast drops any fraction.
						Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
					    Integer width = (int) (screenSize.width * EDITOR_WINDOW_SIZE_RATIO);
					    Integer height = (int) (screenSize.height * EDITOR_WINDOW_SIZE_RATIO);
					    
						dialog.setSize(width, height);
						dialog.setLocationRelativeTo(null);
						setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
						dialog.setModal(true);
						// Being modal, setVisible blocks here until the editor is closed, so the
						// reload below runs only afterwards.
						dialog.setVisible(true);
						
						// Reload the XML in case if the editor updated the contents
						loadProfileXML();
					}
				}
			}
			else
			{
				JOptionPane.showMessageDialog(null, SELECT_PROFILE);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/* Load list model from XML file */
	private void loadProfileNameContents()
	{
		try {
			// Cleared first so a repeated call does not duplicate names; names are then added in
			// document order.
			listModel.removeAllElements();
			if(profilesXMLDocument != null)
			{
				XPathExpression exprProfName = xPath.compile(XPATH_GET_ALL_NAME_NODES);
				NodeList profileNodeList = (NodeList) exprProfName.evaluate(profilesXMLDocument
						, XPathConstants.NODESET);
				if(profileNodeList != null)
				{
					for (int i = 0; i < profileNodeList.getLength(); i++) {
						listModel.addElement(profileNodeList.item(i).getAttributes().getNamedItem(ATTR_VALUE).getNodeValue());
					}
					// setSelectedIndex ignores an index past the end, so with no profiles nothing
					// is selected and the item buttons stay disabled.
					profileNameList.setSelectedIndex(0);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/* Get the XML profile node for the given name */
	private Node getProfileNodebyName(String name) {
		try {
			// Scans all ProfileName parms in document order and returns the parent characteristic
			// of the first whose value equals name exactly; no match or any exception gives null.
			XPathExpression exprProfName = xPath.compile(XPATH_GET_ALL_NAME_NODES);
			NodeList nodes = (NodeList) exprProfName.evaluate(profilesXMLDocument, XPathConstants.NODESET);
			for (int i = 0; i < nodes.getLength(); i++) {
				if (nodes.item(i).getAttributes().getNamedItem(ATTR_VALUE).getNodeValue().equals(name))
					return nodes.item(i).getParentNode();
			}
			return null;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}
	
	/* Loads the XML profiles file from the disk into the memory */
	private void loadProfileXML()
	{
		try {
			// Verify/Create the assets folder
			IFolder folder = currentProject.getFolder(PROFILE_XML_FOLDER);
			// Creates the assets folder on first use; the file itself is not written here.
			if(!folder.exists())
				folder.create(IResource.NONE, true, null);
			
			// Fetch the current EMDK version
			String emdkVersion = FrameworkUtil.getBundle(getClass()).getVersion().toString();
			
			// Load the xml from disk if the file exists
			IFile file = currentProject.getFile(PROFILE_XML_FILE_PATH);
			// When the file is missing, a document loaded by an earlier call stays in the field as
			// it is.
			if(file.exists())
			{
				// Parses from the file's absolute location on disk rather than reading it through
				// the workspace API.
				File xmlFile = file.getRawLocation().makeAbsolute().toFile();
				// Do not resolve external entities or DTDs from the project file
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				profilesXMLDocument = factory.newDocumentBuilder().parse(xmlFile);
				profilesXMLDocument.normalizeDocument();
			}
			
			// Still null only when no document has been loaded yet; the new document lives in
			// memory until the first save.
			if(profilesXMLDocument == null) // Create a new XML if none exists
			{
				profilesXMLDocument = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
				
				Comment commentElement = profilesXMLDocument.createComment(XML_WARNING_MSG);
				profilesXMLDocument.appendChild(commentElement);
				
				Element rootElement = profilesXMLDocument.createElement(XML_ROOT);
				profilesXMLDocument.appendChild(rootElement);
				
				// Create the EMDK version -- "created_wizard_version" entry
				Element versionElement = profilesXMLDocument.createElement(XML_CHARACTERISTIC);
				// The version lives in its own ProfileInfo characteristic, which holds no
				// ProfileName parm and so never appears in the list.
				versionElement.setAttribute(ATTR_TYPE, ATTR_PROFILE_INFO);
				Element versionParam = profilesXMLDocument.createElement(XML_PARM);
				versionParam.setAttribute(ATTR_NAME, ATTR_CREATED_EMDK_VERSION);
				versionParam.setAttribute(ATTR_VALUE, emdkVersion);
				versionElement.appendChild(versionParam);
				rootElement.appendChild(versionElement);
			}
			else
			{
				// Update the EMDK version to the current one
				XPathExpression exprVersion = xPath.compile(XPATH_EMDK_VERSION);
				Element versionNode = (Element) exprVersion.evaluate(profilesXMLDocument, XPathConstants.NODE);
				// A file without the version parm gets none added; the updated value reaches disk
				// only on the next save.
				if(versionNode != null)
					versionNode.setAttribute(ATTR_VALUE, emdkVersion);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/* Writes the memory version of the XML profiles into disk */
	private void saveProfileXML()
	{
		try {
			// Verify/Create the assets folder
			IFolder folder = currentProject.getFolder(PROFILE_XML_FOLDER);
			if(!folder.exists())
				folder.create(IResource.NONE, true, null);

			IFile file = currentProject.getFile(PROFILE_XML_FILE_PATH);

			profilesXMLDocument.setXmlStandalone(true);
			profilesXMLDocument.normalize();
			
			// After adding or updating the contents, convert and save the XML doc
			ByteArrayOutputStream xmlOutput = new ByteArrayOutputStream();
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			// The standard INDENT key only switches indenting on; this Apache serializer property
			// sets the depth to two spaces.
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
			transformer.transform(new DOMSource(profilesXMLDocument), new StreamResult(xmlOutput));
			
			InputStream inputStream = new ByteArrayInputStream(xmlOutput.toByteArray());
			// The content comes from the memory buffer, written in one call; force is set to true.
			// An existing file takes the new content in place, so a failure before this keeps it.
			if(file.exists())
				file.setContents(inputStream, true, false, null);
			else
				file.create(inputStream, true, null);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}	
}
