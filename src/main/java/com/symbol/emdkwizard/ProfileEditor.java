/*
 * A modal dialog for editing one profile inside an EMDK configuration document. The left tree
 * lists the features declared in index.dsd, the right tree lists the profile's chosen features,
 * and the panel on the far right shows the fields of the selected feature through XmlUi. Each
 * chosen feature is tied to its characteristic element by type plus an emdk_id UUID, which is
 * assigned fresh each time the dialog opens. Selecting, reordering and removing features edits the
 * passed-in Document in memory. Apply or Finish writes a copy to /assets/EMDKConfig.xml in the
 * project, with the emdk_id attributes removed from that copy.
 */
package com.symbol.emdkwizard;

import com.symbol.emdkwizard.dsd.XmlUi;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.UUID;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;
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
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Edits the caller's Document and profile node in place, since it keeps references to them and
 * makes no copy, so the caller sees in-memory changes even when Cancel is pressed.
 */
public class ProfileEditor extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * The path is relative to the process working directory.
	 */
	private static final String DSD_ROOT = new File("").getAbsolutePath() + File.separator + "plugins" + File.separator + "EMDK" + File.separator;
	/**
	 * A project-relative folder. saveProfileXML creates it before writing the file if it does not
	 * exist yet.
	 */
	private static final String PROFILE_XML_FOLDER = "/assets";
	private static final String PROFILE_XML_FILE_PATH = PROFILE_XML_FOLDER + "/EMDKConfig.xml";
	private static final String INDEX_DSD_PATH = "index.dsd";
	private static final String EMDK_ICON_PATH = "/icons/EMDKicon.gif";
	/**
	 * Each of these URLs is resolved from the classpath once per dialog instance, and is handed to
	 * ImageIcon in the constructor.
	 */
	private final URL imgURLPlusIcon    = getClass().getResource("/icons/treePlus.gif");
	private final URL imgURLMinusIcon    = getClass().getResource("/icons/treeMinus.gif");
	private final URL imgURLUpIcon    = getClass().getResource("/icons/up.gif");
	private final URL imgURLDownIcon    = getClass().getResource("/icons/down.gif");
	private static final String DATE_FORMAT_SIMPLE = "yyyy-MM-dd HH:mm:ss";
	/**
	 * Holds the field editor of the feature now shown. It is null when no feature is shown, and
	 * every save and validation helper checks it first.
	 */
	XmlUi ui;
	IProject currentProject;
	/**
	 * The entry for the leaf that is now shown. Its type and id pick the matching characteristic
	 * element out of fileProfile.
	 */
	DsdEntry currentDsdEntry;
	String currentProfileName;
	
	/**
	 * Shared by the helpers to compile the XPath expressions below. Each expression is compiled
	 * again on every call rather than cached.
	 */
	static XPath xPath =  XPathFactory.newInstance().newXPath();
	JTree availableFeaturesTree, selectedFeaturesTree;
	JPanel paramPanel;
	JLabel helpLabel, featureNameLabel;
	JScrollPane paramScrollPane;
	/**
	 * Set to true whenever the in-memory profile is changed, and set back to false only after a
	 * successful write. cleanAndCloseWindow reads it to decide whether to ask before closing.
	 */
	Boolean isSavePending = false;
	
	/**
	 * The characteristic element of the profile under edit. Feature elements are its direct
	 * characteristic children.
	 */
	Node fileProfile;
	Document profilesXMLDocument;
	/**
	 * The path of the leaf whose fields are now shown. It lets the selection listener ignore
	 * reselection and restore the old selection when validation fails.
	 */
	TreePath m_path = null;
	
	// Text strings
	private static final String WINDOW_TITLE = "EMDK Profile Manager";
	private static final String PAGE_TITLE_EDITOR = "Profile Editor";
	/**
	 * Filled with the profile name, so a profile named Office gives "Editing profile 'Office'".
	 */
	private static final String PAGE_SUB_TITLE_EDITOR = "Editing profile '%s'";
	private static final String POPUP_REMOVE_TITLE = "Remove a feature";
	private static final String POPUP_REMOVE_DESC = "Are you sure you want to remove this feature?";
	private static final String POPUP_DISCARD_TITLE = "Discard changes";
	private static final String POPUP_DISCARD_DESC = "Do you want to discard unsaved data in this profile?";
	private static final String BUTTON_APPLY = "Apply";
	private static final String BUTTON_FINISH = "Finish";
	private static final String BUTTON_CANCEL = "Cancel";
	private static final String BUTTON_SELECT = ">";
	private static final String BUTTON_REMOVE = "<";
	private static final String BUTTON_SELECT_TOOLTIP = "Select feature";
	private static final String BUTTON_REMOVE_TOOLTIP = "Remove feature";
	private static final String BUTTON_MOVE_UP_TOOLTIP = "Move up";
	private static final String BUTTON_MOVE_DOWN_TOOLTIP = "Move down";
	private static final String TREE_AVAILABLE_ROOT = "<html><b>Available Features</b></html>";
	private static final String TREE_SELECTED_ROOT = "<html><b>Selected Features</b></html>";
	private static final String CONTROL_AREA_DEFAULT_MESSAGE = "Please select a feature";
	private static final String CONTROL_AREA_SELECTED_FEATURE_HEADER = "%s parameters";
	/**
	 * Display text for a chosen feature that has a Name value, for example name Clock and value
	 * Office give "Clock (Office)".
	 */
	private static final String SELECTED_TREE_DISPLAY_NAME = "%s (%s)";

	// Attributes
	private static final String ATTR_TYPE = "type";
	private static final String ATTR_DOC = "doc";
	private static final String ATTR_PATH = "path";
	private static final String ATTR_MULTIPLE = "multiple";
	private static final String ATTR_MULTIPLE_ALLOWED = "1";
	/**
	 * A per-session id that this class adds to each feature element, so that two features of the
	 * same type can be told apart. It is stripped from the copy that gets written.
	 */
	private static final String ATTR_EMDK_ID = "emdk_id";
	private static final String ATTR_VALUE = "value";
	
	// Xpath
	private static final String XPATH_GET_ALL_SEMANTICS_NODES = "/wap-semanticsdoc/characteristic"; 
	private static final String XPATH_GET_ALL_PROVISIONING_NODES = "/wap-provisioningdoc/characteristic"; 
	private static final String XPATH_GET_ALL_SUB_CHARACTERISTIC_NODES = "./characteristic"; 
	/**
	 * The first placeholder takes the feature type and the second takes the emdk_id. The match is
	 * made against direct children of the profile node.
	 */
	private static final String XPATH_GET_FEATURE_NODE_BY_ID_FROM_PROFILE = "./characteristic[@type='%s' and @emdk_id = '%s']";
	private static final String XPATH_GET_NAME_STRING_FROM_CURRENT_FEATURE = "./parm[@name='emdk_name']/@value";		// the "Name" field of the current selected feature
	private static final String XPATH_GET_DATE_NODE_FROM_CURRENT_PROFILE = "./parm[@name='ModifiedDate']";
	private static final String XPATH_GET_ALL_NAME_NODES = "/wap-provisioningdoc/characteristic/parm[@name='ProfileName']";
	/**
	 * Matches every text node that holds only whitespace. saveProfileXML removes these so the
	 * transformer's indentation is the only layout in the output.
	 */
	private static final String XPATH_GET_ALL_EMPTY_NODES = "//text()[normalize-space()='']";

	// Constructor
	public ProfileEditor (Frame frame, Document profilesXML, Node currentProfile, String profileName, IProject activeProject) {
		// Builds the whole layout, wires all listeners, and then fills both trees.
		// loadAvailableFeatures must run before loadSelectedFeatures, because the profile's
		// features are matched by type against the available tree. Any exception during setup is
		// printed and leaves the dialog partly built.
		super(frame, true);
		setIconImage(getToolkit().getImage(getClass().getResource(EMDK_ICON_PATH)));
		
		// Store references to EMDKConfig.xml and its selected profile node
		currentProject = activeProject;
		profilesXMLDocument = profilesXML;
		fileProfile = currentProfile;
		currentProfileName = profileName;
		
		try {
			// UI Setup
			this.setAutoRequestFocus(true);
			this.setLocationRelativeTo(null);
			this.setTitle(WINDOW_TITLE);
			getContentPane().setLayout(new BorderLayout(0, 0));
			
			// The header shows a fixed title and the profile name, stacked in a single-column
			// grid.
			JPanel headerPanel = new JPanel();
			headerPanel.setBorder(new EmptyBorder(10, 10, 5, 0));
			headerPanel.setBackground(Color.WHITE);
			getContentPane().add(headerPanel, BorderLayout.NORTH);
			headerPanel.setLayout(new GridLayout(0, 1, 0, 10));
			
			JLabel lblEmdkProfileEditor = new JLabel(PAGE_TITLE_EDITOR);
			lblEmdkProfileEditor.setHorizontalAlignment(SwingConstants.LEFT);
			lblEmdkProfileEditor.setFont(new Font("Tahoma", Font.BOLD, 16));
			headerPanel.add(lblEmdkProfileEditor);
			
			JLabel subTitleLabel = new JLabel(String.format(PAGE_SUB_TITLE_EDITOR, profileName));
			subTitleLabel.setHorizontalAlignment(SwingConstants.LEFT);
			headerPanel.add(subTitleLabel);
			
			// The footer holds the help text from XmlUi above a row of three equal buttons aligned
			// to the right.
			JPanel footerPanel = new JPanel();
			footerPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
			getContentPane().add(footerPanel, BorderLayout.SOUTH);
			footerPanel.setLayout(new GridLayout(0, 1, 0, 10));
			
			JPanel helpPanel = new JPanel();
			footerPanel.add(helpPanel);
			helpPanel.setLayout(new GridLayout(0, 1, 0, 0));
			
			helpLabel = new JLabel();
			helpLabel.setVerticalAlignment(SwingConstants.TOP);
			helpPanel.add(helpLabel);
			
			JPanel buttonRowPanel = new JPanel();
			footerPanel.add(buttonRowPanel);
			buttonRowPanel.setLayout(new BorderLayout(0, 0));
			
			JPanel buttonPanel = new JPanel();
			buttonRowPanel.add(buttonPanel, BorderLayout.EAST);
			buttonPanel.setLayout(new GridLayout(0, 3, 10, 10));
			
			JButton applyButton = new JButton(BUTTON_APPLY);
			buttonPanel.add(applyButton);
			
			JButton finishButton = new JButton(BUTTON_FINISH);
			buttonPanel.add(finishButton);
			
			JButton cancelButton = new JButton(BUTTON_CANCEL);
			buttonPanel.add(cancelButton);
			
			JSplitPane splitPane = new JSplitPane();
			splitPane.setResizeWeight(0.15);
			getContentPane().add(splitPane, BorderLayout.CENTER);
			
			JSplitPane rightSplitPane = new JSplitPane();
			rightSplitPane.setResizeWeight(0.2);
			splitPane.setRightComponent(rightSplitPane);
			
			// To change the (+/-) icons
			Icon plusIcon = new ImageIcon(imgURLPlusIcon);
			Icon minusIcon = new ImageIcon(imgURLMinusIcon);
			// These are global UIManager defaults, so they affect the trees created below and any
			// tree created later in the same process.
			UIManager.put("Tree.collapsedIcon", plusIcon);
			UIManager.put("Tree.expandedIcon", minusIcon);
			
			// Both this split pane and splitPane are added to CENTER. BorderLayout shows only the
			// component added last, so this pane is the one that appears.
			JSplitPane editorSplitPane = new JSplitPane();
			editorSplitPane.setResizeWeight(0.6);
			getContentPane().add(editorSplitPane, BorderLayout.CENTER);
			
			JPanel featurePanel = new JPanel();
			editorSplitPane.setRightComponent(featurePanel);
			featurePanel.setBorder(new EmptyBorder(10, 10, 0, 10));
			featurePanel.setLayout(new BorderLayout(0, 10));
			
			featureNameLabel = new JLabel(CONTROL_AREA_DEFAULT_MESSAGE);
			featurePanel.add(featureNameLabel, BorderLayout.NORTH);
			
			paramScrollPane = new JScrollPane();
			paramScrollPane.setAutoscrolls(true);
			featurePanel.add(paramScrollPane);
			
			JPanel paramViewPanel = new JPanel();
			paramScrollPane.setViewportView(paramViewPanel);
			paramViewPanel.setLayout(new BorderLayout(0, 0));
			
			// XmlUi fills this panel. Placing it at NORTH of a BorderLayout keeps the fields at
			// their preferred height at the top of the scroll view.
			paramPanel = new JPanel();
			paramViewPanel.add(paramPanel, BorderLayout.NORTH);
			paramPanel.setBorder(new EmptyBorder(0, 0, 0, 0));
			GridBagLayout gbl_paramPanel = new GridBagLayout();
			gbl_paramPanel.columnWidths = new int[]{0};
			gbl_paramPanel.rowHeights = new int[]{20};
			gbl_paramPanel.columnWeights = new double[]{Double.MIN_VALUE};
			gbl_paramPanel.rowWeights = new double[]{Double.MIN_VALUE};
			paramPanel.setLayout(gbl_paramPanel);
			
			// SpringLayout pins the available tree to the left edge, the selected tree to the
			// right edge, and a 50-pixel arrow column between them.
			JPanel treesPanel = new JPanel();
			editorSplitPane.setLeftComponent(treesPanel);
			SpringLayout sl_treesPanel = new SpringLayout();
			treesPanel.setLayout(sl_treesPanel);
			
			JPanel availablePanel = new JPanel();
			sl_treesPanel.putConstraint(SpringLayout.WEST, availablePanel, 1, SpringLayout.WEST, treesPanel);
			availablePanel.setBorder(new LineBorder(new Color(0, 0, 0), 1, true));
			sl_treesPanel.putConstraint(SpringLayout.NORTH, availablePanel, 0, SpringLayout.NORTH, treesPanel);
			sl_treesPanel.putConstraint(SpringLayout.SOUTH, availablePanel, 0, SpringLayout.SOUTH, treesPanel);
			treesPanel.add(availablePanel);
			availablePanel.setLayout(new BorderLayout(1, 1));
			
			JScrollPane availableScrollPane = new JScrollPane();
			availableScrollPane.setViewportBorder(new EmptyBorder(0, 0, 0, 0));
			availablePanel.add(availableScrollPane);
			
			JPanel availableSpacerPanel = new JPanel();
			availableSpacerPanel.setBorder(new EmptyBorder(25, 0, 0, 0));
			availablePanel.add(availableSpacerPanel, BorderLayout.SOUTH);
			
			// hide leaf node icons
			DefaultTreeCellRenderer treeCellRenderer = new DefaultTreeCellRenderer();
			// With all three icons set to null, only the +/- handles and the text appear for each
			// node.
			treeCellRenderer.setClosedIcon(null);
			treeCellRenderer.setOpenIcon(null);
			treeCellRenderer.setLeafIcon(null);
			
			// Available features tree
			availableFeaturesTree = new JTree();
			availableFeaturesTree.setBorder(new EmptyBorder(5, 5, 0, 0));
			availableFeaturesTree.setModel(new DefaultTreeModel(
				new DefaultMutableTreeNode(TREE_AVAILABLE_ROOT) {
					private static final long serialVersionUID = 1L;
				}
			));
			availableFeaturesTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
			availableScrollPane.setViewportView(availableFeaturesTree);
			availableFeaturesTree.setCellRenderer(treeCellRenderer);
			
			JPanel arrowPanel = new JPanel();
			arrowPanel.setBorder(new EmptyBorder(0, 6, 0, 5));
			sl_treesPanel.putConstraint(SpringLayout.EAST, availablePanel, 0, SpringLayout.WEST, arrowPanel);
			sl_treesPanel.putConstraint(SpringLayout.NORTH, arrowPanel, 0, SpringLayout.NORTH, treesPanel);
			sl_treesPanel.putConstraint(SpringLayout.SOUTH, arrowPanel, 0, SpringLayout.SOUTH, treesPanel);
			// The arrow column spans from 25 pixels left to 25 pixels right of the panel's
			// horizontal center, so each tree gets about half of what remains.
			sl_treesPanel.putConstraint(SpringLayout.EAST, arrowPanel, 25, SpringLayout.HORIZONTAL_CENTER, treesPanel);
			sl_treesPanel.putConstraint(SpringLayout.WEST, arrowPanel, -25, SpringLayout.HORIZONTAL_CENTER, treesPanel);
			treesPanel.add(arrowPanel);
			GridBagLayout gbl_arrowPanel = new GridBagLayout();
			gbl_arrowPanel.columnWidths = new int[]{10};
			gbl_arrowPanel.rowHeights = new int[]{20, 20};
			gbl_arrowPanel.columnWeights = new double[]{0.0};
			gbl_arrowPanel.rowWeights = new double[]{0.0, 0.0};
			arrowPanel.setLayout(gbl_arrowPanel);
			
			JButton selectButton = new JButton(BUTTON_SELECT);
			selectButton.setToolTipText(BUTTON_SELECT_TOOLTIP);
			GridBagConstraints gbc_selectButton = new GridBagConstraints();
			gbc_selectButton.insets = new Insets(0, 0, 5, 0);
			gbc_selectButton.gridx = 0;
			gbc_selectButton.gridy = 0;
			arrowPanel.add(selectButton, gbc_selectButton);
			
			JButton removeButton = new JButton(BUTTON_REMOVE);
			removeButton.setToolTipText(BUTTON_REMOVE_TOOLTIP);
			GridBagConstraints gbc_removeButton = new GridBagConstraints();
			gbc_removeButton.gridx = 0;
			gbc_removeButton.gridy = 1;
			arrowPanel.add(removeButton, gbc_removeButton);
			
			JScrollPane selectedScrollPane = new JScrollPane();
			selectedScrollPane.setViewportBorder(new EmptyBorder(0, 0, 0, 0));
			
			JPanel selectedPanel = new JPanel();
			selectedPanel.setBorder(new LineBorder(new Color(0, 0, 0), 1, true));
			selectedPanel.setLayout(new BorderLayout(1, 1));
			
			sl_treesPanel.putConstraint(SpringLayout.SOUTH, selectedPanel, 0, SpringLayout.SOUTH, treesPanel);
			sl_treesPanel.putConstraint(SpringLayout.NORTH, selectedPanel, 0, SpringLayout.NORTH, treesPanel);
			sl_treesPanel.putConstraint(SpringLayout.EAST, selectedPanel, 0, SpringLayout.EAST, treesPanel);
			sl_treesPanel.putConstraint(SpringLayout.EAST, availableScrollPane, 0, SpringLayout.WEST, arrowPanel);
			sl_treesPanel.putConstraint(SpringLayout.WEST, selectedPanel, 0, SpringLayout.EAST, arrowPanel);
			selectedPanel.add(selectedScrollPane);
			
			JPanel moveButtonPanel = new JPanel();
			moveButtonPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
			selectedPanel.add(moveButtonPanel, BorderLayout.SOUTH);
			
			ImageIcon upImage = new ImageIcon(imgURLUpIcon);
			JButton moveUpButton = new JButton("", upImage);
			moveUpButton.setPreferredSize(new Dimension(45, 25));
			moveUpButton.setToolTipText(BUTTON_MOVE_UP_TOOLTIP);
			moveUpButton.setVerticalAlignment(SwingConstants.BOTTOM);
			// The up and down buttons both go through changeFeatureOrder, which moves the node
			// only within its current parent.
			moveUpButton.addActionListener(new ActionListener() {
			    @Override
			    public void actionPerformed(ActionEvent event) {
			    	changeFeatureOrder(true);
			    }
			});
			moveButtonPanel.setLayout(new BorderLayout(0, 0));
			moveButtonPanel.add(moveUpButton, BorderLayout.WEST);
			
			ImageIcon downImage = new ImageIcon(imgURLDownIcon);
			JButton moveDownButton = new JButton("", downImage);
			moveDownButton.setPreferredSize(new Dimension(45, 25));
			moveDownButton.setVerticalAlignment(SwingConstants.TOP);
			moveDownButton.setToolTipText(BUTTON_MOVE_DOWN_TOOLTIP);
			moveDownButton.addActionListener(new ActionListener() {
			    @Override
			    public void actionPerformed(ActionEvent event) {
			    	changeFeatureOrder(false);
			    }
			});
			moveButtonPanel.add(moveDownButton, BorderLayout.EAST);
			
			treesPanel.add(selectedPanel);
			
			// Selected features tree
			selectedFeaturesTree = new JTree();
			selectedFeaturesTree.setBorder(new EmptyBorder(5, 5, 0, 0));
			selectedFeaturesTree.setModel(new DefaultTreeModel(
				new DefaultMutableTreeNode(TREE_SELECTED_ROOT) {
					private static final long serialVersionUID = 1L;
				}
			));
			selectedFeaturesTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
			selectedScrollPane.setViewportView(selectedFeaturesTree);
			selectedFeaturesTree.setCellRenderer(treeCellRenderer);
			// Shows the fields of the clicked leaf. Before switching, it saves the leaf shown so
			// far with validation, and if that fails it puts the selection back on m_path. That
			// reselection fires this listener again but stops at the equals check.
			selectedFeaturesTree.addTreeSelectionListener(new TreeSelectionListener() {
				@Override
				public void valueChanged(TreeSelectionEvent e) {	//  View feature xml block
					try {
						DefaultMutableTreeNode node = (DefaultMutableTreeNode)selectedFeaturesTree.getLastSelectedPathComponent();
						if (node == null) {	
							return;
						}
						// Folder nodes and the root have children, so only leaves ever load a
						// feature editor.
						if (node.getChildCount() > 0) {	// Parent nodes are not clickable, Root node is excluded
							return;
						}
						if (selectedFeaturesTree.getSelectionPath().equals(m_path)) {	// ignore reselecting the current node
							return;
						}
						
						// saveFeatureToProfileXML returns true only when validation fails. Any
						// other outcome, including an exception, lets the switch go ahead.
						if (saveFeatureToProfileXML(true)) {	// if validation of the current feature failed
							selectedFeaturesTree.setSelectionPath(m_path);
							return;
						}
						// m_path is updated only after a successful save, so a rejected switch
						// keeps pointing at the leaf that is still shown.
						m_path = selectedFeaturesTree.getSelectionPath();
						cleanControlsArea();
						Object nodeInfo = node.getUserObject();
						if (nodeInfo instanceof DsdEntry) {
							DsdEntry dsd = (DsdEntry) nodeInfo;
							// A null path marks a folder entry with no DSD file of its own.
							if(dsd.path != null) {	// exclude base index.dsd
								currentDsdEntry = dsd;
								featureNameLabel.setText(String.format(CONTROL_AREA_SELECTED_FEATURE_HEADER, dsd.name));
								String dsdXml = null;
								
								// The feature element is serialized without an XML declaration and
								// handed to XmlUi as the starting values. If no element exists
								// yet, only the DSD is loaded.
								if (fileProfile != null) {
									XPathExpression exprFeature = ProfileEditor.xPath.compile(String.format(XPATH_GET_FEATURE_NODE_BY_ID_FROM_PROFILE, currentDsdEntry.type, currentDsdEntry.id));
									Node featureNode = (Node)exprFeature.evaluate(fileProfile, XPathConstants.NODE);
									if(featureNode != null) {
										StringWriter sw = new StringWriter();
										Transformer t = TransformerFactory.newInstance().newTransformer();
										t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
										t.transform(new DOMSource(featureNode), new StreamResult(sw));
										dsdXml = sw.toString();
									}
								}
								// Runs after currentDsdEntry is set, so later saves write to the
								// entry whose fields are now shown.
								loadUIFromDSD(dsd.path, dsdXml);
							}
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}	
				} // End of valueChanged method
			});
			
			loadAvailableFeatures();
			loadSelectedFeatures();	
			
			// Remove button - remove feature
			removeButton.addActionListener(new ActionListener() {
			    @Override
			    public void actionPerformed(ActionEvent e) {
			        // Removal works on the selected node and confirms with the user first. The XML
			        // element removed is the one found through currentDsdEntry, which the
			        // selection listener set when this leaf was shown.
			        if (selectedFeaturesTree.getSelectionCount() > 0) {
			        	DefaultTreeModel model = (DefaultTreeModel) selectedFeaturesTree.getModel();
						TreePath path = selectedFeaturesTree.getSelectionPath();

						// remove a Node only if it has a path attribute
						DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
						Object nodeInfo = node.getUserObject();
						if (nodeInfo != null && nodeInfo instanceof DsdEntry) {
		            		DsdEntry dsd = (DsdEntry) nodeInfo;
		            		// Folder entries, which have a null path, cannot be removed directly.
		            		// They disappear only when they become empty.
		            		if(dsd.path != null) {		
		            			ConfirmationDialog cd = new ConfirmationDialog(null, POPUP_REMOVE_TITLE, POPUP_REMOVE_DESC, node.toString(), false, "Remove Feature", null);
		            			if (cd.getUserConfirmed()) {
		            				removeFeatureFromProfileXML();	// remove the feature node from the current profile
		            				cleanControlsArea();
									DefaultMutableTreeNode parent = (DefaultMutableTreeNode) node.getParent();
									model.removeNodeFromParent(node);
									DefaultMutableTreeNode newParent;
									// Climbs from the removed leaf's parent and removes each
									// ancestor left with no children. The root has no parent, so
									// the loop never removes it. For example, in root > A > B >
									// leaf, removing the leaf removes B, and removes A too if B
									// was its only child.
									while (parent.getParent() != null) {	// delete empty branches up from this node
										newParent = (DefaultMutableTreeNode) parent.getParent();
										if (parent.getChildCount() == 0) {
											model.removeNodeFromParent(parent);
											parent = newParent;
										} else {
											break;
										}
									}
									// After reload the tree collapses, so every row is expanded
									// again. getRowCount grows as the loop expands rows.
									model.reload();
									
									// Re-expand remaining nodes
									for (int i = 0; i < selectedFeaturesTree.getRowCount(); i++) {
										selectedFeaturesTree.expandRow(i);
									}
									
									// With these cleared, a later selection of any leaf is not
									// treated as a reselection and finds no previous feature to
									// save.
									currentDsdEntry = null;
									m_path = null;
		            			}
		            		}
						}
			        }
			    }
			});
			
			// Select button - move selected feature to selected tree
			selectButton.addActionListener(new ActionListener() {
			    @Override
			    public void actionPerformed(ActionEvent e) {
			    	// Blocks adding a feature while the fields now shown do not pass validation. A
			    	// node picked from a DSD must also be a leaf.
			    	if (featureValidationFailed()) {	// validate the previously selected feature if any
						return;
					}
			    	
			        if (availableFeaturesTree.getSelectionCount() > 0) {
			        	DefaultTreeModel model = (DefaultTreeModel) selectedFeaturesTree.getModel();
			        	DefaultMutableTreeNode node = (DefaultMutableTreeNode)availableFeaturesTree.getSelectionPath().getLastPathComponent();
						if (node.getChildCount() == 0) {	// only allow leaf node to be selected
							Object nodeInfo = node.getUserObject();
							if (nodeInfo instanceof DsdEntry) {
			            		DsdEntry dsd = (DsdEntry) nodeInfo;
			            		// A type that is not marked multiple can appear only once. If
			            		// searchNode finds that type anywhere in the selected tree, the
			            		// click does nothing.
			            		DefaultMutableTreeNode existingNode = searchNode((DefaultMutableTreeNode) selectedFeaturesTree.getModel().getRoot(), dsd.type);
		            			if (dsd.multiple || existingNode == null) {		// check for multiple attribute of the node
		            				 DefaultMutableTreeNode root = (DefaultMutableTreeNode) model.getRoot();
		            				 // Get the node path from the available features tree
		            				 TreeNode[] nodePath = node.getPath();
		            				 // Copies the folder chain above the leaf into the selected
		            				 // tree. Indexes 1 through length-2 skip the root and the
		            				 // leaf. For root > G > F, only G is looked up by type, and it
		            				 // is cloned if missing.
		            				 DefaultMutableTreeNode parentNode = root;
		            				 // Use that path to construct a folder structure
		            				 for (int i = 1; i < nodePath.length - 1; i++) {
		            					 DefaultMutableTreeNode searchNode = searchNode(root, ((DsdEntry)((DefaultMutableTreeNode)nodePath[i]).getUserObject()).type);
		            					 if(searchNode == null) {	// Node doesn't exist, create
			            					 // DefaultMutableTreeNode.clone gives a node with no
			            					 // parent or children that shares the same user
			            					 // object. Folder entries are therefore shared by both
			            					 // trees.
			            					 DefaultMutableTreeNode newNode = (DefaultMutableTreeNode)((DefaultMutableTreeNode)nodePath[i]).clone();
			            					 model.insertNodeInto(newNode, parentNode, parentNode.getChildCount()); 
			            					 parentNode = newNode;
		            					 }
		            					 else {		// Node exists, move right down to next level
		            						 parentNode = searchNode;
		            					 }
		            				 }
		            				 
		            				 // Add feature with valid path
		            				 String idString = UUID.randomUUID().toString();		// Generate a unique id for this newly selected feature
		            				 DefaultMutableTreeNode newNode = (DefaultMutableTreeNode)node.clone();
		            				 // Unlike folders, the leaf gets its own DsdEntry copy, so the
		            				 // new UUID does not change the entry in the available tree or
		            				 // in other instances.
		            				 newNode.setUserObject(((DsdEntry)newNode.getUserObject()).clone());	// create new object
		            				 ((DsdEntry)newNode.getUserObject()).id = idString;
		            				 model.insertNodeInto(newNode, parentNode, parentNode.getChildCount());
	
									 // Re-expand remaining nodes
			            			 model.reload();
									 for (int i = 0; i < selectedFeaturesTree.getRowCount(); i++) {
										 selectedFeaturesTree.expandRow(i);
									 }
									 
									 TreePath path = new TreePath(newNode.getPath());
									 selectedFeaturesTree.scrollPathToVisible(path);
									 // Selecting the new leaf fires the selection listener. That
									 // loads an editor with no existing XML, since no feature
									 // element carries this id yet.
									 selectedFeaturesTree.setSelectionPath(path);
		            			}
			            	}
						}
			        }
			    }
			});
			
			// Apply button - save profile
			applyButton.addActionListener(new ActionListener() {
			    @Override
			    public void actionPerformed(ActionEvent e) {
			        saveAllToFile(); 
			    }
			});
			
			// Finish button - save all and exit
			finishButton.addActionListener(new ActionListener() {
			    @Override
			    public void actionPerformed(ActionEvent e) {
			        // saveAllToFile returns true only on a validation failure, so the dialog stays
			        // open with the bad field shown.
			        if(!saveAllToFile()) {		// only exit if save didn't fail, i.e. save succeeded, or current feature is unchanged
			        	cleanAndCloseWindow();
			        }
			    }    
			}); 
			
			// Cancel button - exit
			cancelButton.addActionListener(new ActionListener() {
			    @Override
			    public void actionPerformed(ActionEvent e) {
			    	// Keeps the edits now shown in the in-memory document without validating them.
			    	// The file is not written, so cleanAndCloseWindow's prompt decides what
			    	// happens next.
			    	if (ui != null) {
			    		saveFeatureToProfileXML(false);	// store the current feature without validation
			    	}
			    	cleanAndCloseWindow(); 
			    }
			}); 
		} catch (Exception e) {
			e.printStackTrace();
		}
	} 


	/**
	 * Moves the selected node one place up or down among its siblings, never across folders. For
	 * example, a node at index 2 of 4 moves to index 1 when moved up. A node at index 3 of 4
	 * cannot move down, because 3 is not less than 4-1.
	 */
	private void changeFeatureOrder(boolean up) {
		if (selectedFeaturesTree.getSelectionCount() > 0) {
			DefaultTreeModel model = (DefaultTreeModel) selectedFeaturesTree.getModel();
			TreePath path = selectedFeaturesTree.getSelectionPath();
			
			// move a node only if it has a path attribute
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
			Object nodeInfo = node.getUserObject();
			if (nodeInfo != null && nodeInfo instanceof DsdEntry) {
				boolean bUpdate = false;
				int dy = 0;
				int idx = model.getIndexOfChild(node.getParent(), node);
				if (up) {
					if (idx > 0) {	// valid, can be moved up
						bUpdate = true;
						dy = -1;
					}
				}
				else {	// down
					if (idx < node.getParent().getChildCount()-1) {	// valid, can be moved down
						bUpdate = true;
						dy = 1;
					}
				}
				// perform the move (remove node then insert node)
				if(bUpdate) {
					// Validation runs only when a move is possible, so a click that cannot move
					// anything never triggers field errors.
					if (featureValidationFailed()) {
						return;
					}
					
					DefaultMutableTreeNode parent = (DefaultMutableTreeNode)node.getParent();
					model.removeNodeFromParent(node);
					// The insert uses the index taken before the removal. After removal, idx-1 is
					// still the previous sibling's slot and idx+1 is the slot just past the old
					// next sibling.
					model.insertNodeInto(node, parent, idx+dy);
					// Reloading collapses the tree, so rows are expanded again and the moved node
					// is reselected. Because the path differs from m_path, the listener reloads
					// the editor for the moved node.
					model.reload((DefaultMutableTreeNode)model.getRoot());
					// Re-expand remaining nodes
					for (int i = 0; i < selectedFeaturesTree.getRowCount(); i++) {
						 selectedFeaturesTree.expandRow(i);
					}
					selectedFeaturesTree.setSelectionPath(new TreePath(node.getPath()));
					
					// Only the tree order has changed here. saveProfileXML copies that order into
					// the XML when the file is saved.
					isSavePending = true;
				}
			}
		}
	}

	/**
	 * Parses index.dsd under DSD_ROOT and adds one subtree for each top-level semantics
	 * characteristic. A parse or XPath failure is printed and leaves the tree showing only its
	 * root.
	 */
	private void loadAvailableFeatures() {	// Load a tree with all characteristic nodes from index.dsd
		try {
			availableFeaturesTree.removeAll(); 	// remove any old list items
			Document manifest = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(DSD_ROOT + INDEX_DSD_PATH);
			XPathExpression exprCharacts =  XPathFactory.newInstance().newXPath().compile(XPATH_GET_ALL_SEMANTICS_NODES);
			NodeList childNodeList = (NodeList) exprCharacts.evaluate(manifest, XPathConstants.NODESET);
			
			DefaultTreeModel model = (DefaultTreeModel)availableFeaturesTree.getModel();
			for (int i = 0; i < childNodeList.getLength(); i++) {
				Node childNode = childNodeList.item(i);
				addAvailableFeatureNode(childNode, (DefaultMutableTreeNode)model.getRoot());
			}
			model.reload((DefaultMutableTreeNode)model.getRoot());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Turns one characteristic element into a tree node and then recurses into its characteristic
	 * children. The whole node is skipped if its DSD file does not exist on disk, together with
	 * every child, because the return comes before the recursion.
	 */
	private void addAvailableFeatureNode(Node characteristicNode, DefaultMutableTreeNode parentNode) {		// Add a node recursively, add only if necessary
		try {
			String type = null;
			String doc = null;
			String path = null;
			Boolean multiple = false;
			
			NamedNodeMap attrMap = characteristicNode.getAttributes();
			if (attrMap.getNamedItem(ATTR_TYPE) != null) {	// type
				type = attrMap.getNamedItem(ATTR_TYPE).getNodeValue();
			}
			if (attrMap.getNamedItem(ATTR_DOC) != null) {	// doc
				doc = attrMap.getNamedItem(ATTR_DOC).getNodeValue();
			}
			if (attrMap.getNamedItem(ATTR_PATH) != null) {	// path
				// The stored path is absolute under DSD_ROOT. Entries with no path attribute keep
				// a null path, which marks them as folders elsewhere in this class.
				path = DSD_ROOT + attrMap.getNamedItem(ATTR_PATH).getNodeValue();
				File file = new File(path);
				if (!file.exists()) {			// if a DSD file for a node is missing, don't show it
					return;						// also, exclude all of its child nodes
				}
			}
			if (attrMap.getNamedItem(ATTR_MULTIPLE) != null) {	// multiple
				// Only the exact value "1" allows several instances. Any other value, or a missing
				// attribute, means one at most.
				multiple = attrMap.getNamedItem(ATTR_MULTIPLE).getNodeValue().equals(ATTR_MULTIPLE_ALLOWED);	// multiple is 1
			}
			
			DsdEntry dsdEntry = new DsdEntry(type, doc, path, multiple);
			DefaultMutableTreeNode node = new DefaultMutableTreeNode();
			node.setUserObject(dsdEntry);
			parentNode.add(node);
			
			// get all sub nodes, recursively add them to its parent
			XPathExpression exprCharacts =  XPathFactory.newInstance().newXPath().compile(XPATH_GET_ALL_SUB_CHARACTERISTIC_NODES);
			// The relative XPath takes only the direct characteristic children, so each level of
			// nesting is handled by one recursive call.
			NodeList childNodeList = (NodeList) exprCharacts.evaluate(characteristicNode, XPathConstants.NODESET);
			if (childNodeList.getLength() > 0) {
				for (int i = 0; i < childNodeList.getLength(); i++) {
					Node childNode = childNodeList.item(i);
					addAvailableFeatureNode(childNode, node);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Rebuilds the selected tree from the profile's feature elements, in document order. Each
	 * feature with a type known to the available tree gets a folder chain, a fresh UUID written
	 * into the element's emdk_id attribute, and a leaf with that same id. Features whose type is
	 * not found are left out of the tree but stay in the XML.
	 */
	private void loadSelectedFeatures() {	// Load a tree with all characteristic nodes from <profile> node of the profile.xml
		try {
			selectedFeaturesTree.removeAll(); 	// remove any old list items
			if (fileProfile != null) {			// make sure this profile node is not null
				XPathExpression exprFeature =  xPath.compile(XPATH_GET_ALL_SUB_CHARACTERISTIC_NODES);
				NodeList featureNodeList = (NodeList) exprFeature.evaluate(fileProfile, XPathConstants.NODESET);
				DefaultTreeModel model = (DefaultTreeModel)selectedFeaturesTree.getModel();
				DefaultMutableTreeNode firstChild = null;
				for (int i=0; i<featureNodeList.getLength(); i++) {
					// Assumes every feature element has a type attribute.
					String featureTypeString = featureNodeList.item(i).getAttributes().getNamedItem(ATTR_TYPE).getNodeValue();
					DefaultMutableTreeNode node = searchNode((DefaultMutableTreeNode) availableFeaturesTree.getModel().getRoot(), featureTypeString);
					
					if(node != null) {	 // Found a feature node with matching type from the DSD tree
						DefaultMutableTreeNode root = (DefaultMutableTreeNode) model.getRoot();
						TreeNode[] nodePath = node.getPath();
						DefaultMutableTreeNode parentNode = root;
						// Use that path to construct a folder structure
						for (int j = 1; j < nodePath.length - 1; j++) {
							// Same folder-chain copy as the select button: existing folders are
							// reused by type and missing ones are cloned under the current parent.
							DefaultMutableTreeNode searchNode = searchNode(root, ((DsdEntry)((DefaultMutableTreeNode)nodePath[j]).getUserObject()).type);
							if(searchNode == null) {	// Node doesn't exist, create
								DefaultMutableTreeNode tempNode = (DefaultMutableTreeNode)((DefaultMutableTreeNode)nodePath[j]).clone();
								model.insertNodeInto(tempNode, parentNode, parentNode.getChildCount()); 
								parentNode = tempNode;
							}
							else {										// Node exists, move right down to next level
								parentNode = searchNode;
							}
						}
	     				 
						// Add feature with valid path
						String idString = UUID.randomUUID().toString();					// Generate a unique id for this newly selected feature
						// The id is written into the live profile element. That is what later lets
						// XPATH_GET_FEATURE_NODE_BY_ID_FROM_PROFILE find the element for this
						// leaf.
						DefaultMutableTreeNode newNode = (DefaultMutableTreeNode)node.clone();
						((Element)featureNodeList.item(i)).setAttribute(ATTR_EMDK_ID, idString);
	
						// A separate DsdEntry copy, so several features of the same type each hold
						// their own id and display name.
						DsdEntry dsdEntry = (DsdEntry) ((DsdEntry) newNode.getUserObject()).clone();
						if(dsdEntry != null) {
							dsdEntry.id = idString;
						}
						
						// rename the feature node based on feature node's "Name" parm
						XPathExpression exprName = xPath.compile(XPATH_GET_NAME_STRING_FROM_CURRENT_FEATURE);
		        		String nameString = (String) exprName.evaluate(featureNodeList.item(i), XPathConstants.STRING);
		        		// An empty or missing Name value keeps the default display name from the
		        		// DSD entry.
		        		if (nameString != null && nameString.length()>0 && dsdEntry != null) {	// if name string has valid value, change the existing display name
		        			dsdEntry.displayName = String.format(SELECTED_TREE_DISPLAY_NAME, dsdEntry.name, nameString);
		        		}
						newNode.setUserObject(dsdEntry);
						
						model.insertNodeInto(newNode, parentNode, parentNode.getChildCount());
						// Only the element at index 0 is marked. If the first feature's type was
						// not found, nothing is selected initially.
						if(i == 0) {	// mark first child for path selection
							firstChild = newNode;
						}
					}
				}
				model.reload();
				// Expand the Selected Features tree
				for (int i = 0; i < selectedFeaturesTree.getRowCount(); i++) {
					selectedFeaturesTree.expandRow(i);
				}
				// Selecting the first leaf fires the listener, which loads that feature's editor
				// as soon as the dialog opens.
				if(firstChild != null) {
					selectedFeaturesTree.setSelectionPath(new TreePath(firstChild.getPath()));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void loadUIFromDSD(String dsdFilePath, String xmlBlock) {	// Display a feature's param sets based on a given xml block and parse it with an existing dsd file.
		// A new XmlUi is made for each feature shown, so no field state carries over from the
		// previous feature.
		ui = new XmlUi();
		ui.loadDsd(dsdFilePath);
		// When the feature has no saved XML, the UI is built from the DSD alone.
		if(xmlBlock != null) {
			ui.loadXml(xmlBlock);
		}
		// Display the rendered DSD
		ui.displayXmlUi(paramPanel, helpLabel);
	}

	private void cleanControlsArea() {	// clean up the UI
		if(paramPanel != null) {
			paramPanel.removeAll();
		}
		// Dropping ui turns off every save and validation path until another leaf is loaded.
		ui = null;
		helpLabel.setText("");
		featureNameLabel.setText(CONTROL_AREA_DEFAULT_MESSAGE);
		if(paramPanel != null) {
			paramPanel.revalidate();
			paramPanel.repaint();
		}
	}
	
	// Save all items to file
	private boolean saveAllToFile() {	// Return true if failed due to validation
		// Returns true only when the shown feature fails validation, and in that case nothing is
		// written. Exceptions are printed and give false.
		boolean bValidationFailed = false;
		try {
			if(ui != null) {	// Save the current selected feature UI to EMDKConfig.xml
				bValidationFailed = saveFeatureToProfileXML(true);
			}
			// Runs even when no feature is shown, so reordering and removals still reach the file.
			if(!bValidationFailed) {	// only save to file if validation did not fail
				saveProfileXML();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bValidationFailed;
	}
	
	private boolean featureValidationFailed() {
		if(ui == null) {
			return false;
		}
		// The returned XML is discarded. The call is made only so that XmlUi updates its
		// validation status.
		ui.getXml(true);	// Try turning the UI to xml, this is to trigger any value validations
		if(ui.getValidationFailureStatus()) {	// Validation failed - abort the save action
			return true;
		}
		return false;
	}
	
	/**
	 * Converts the shown editor to XML and swaps it into fileProfile in place of the element with
	 * the same type and id. It returns true only when validation fails. A null block, an unchanged
	 * element, a missing entry and any exception all return false.
	 */
	private boolean saveFeatureToProfileXML(boolean bSaveAndValidate) {
		try {
			if(ui != null && currentDsdEntry != null) {
				String xmlBlock = ui.getXml(bSaveAndValidate);
				if(xmlBlock == null) {		// nothing to save
					return false;
				}
				
				// Only one trailing line feed is removed.
				if (xmlBlock.endsWith("\n")) {	// strip a trailing LF
					xmlBlock = xmlBlock.substring(0, xmlBlock.length()-1);
				}
				// The status is read after getXml, because that call is what sets it.
				if(ui.getValidationFailureStatus()) {	// Validation failed - abort the save action
					return true;
				}

				// Create a Document object from the xml block
				InputSource iso = new InputSource(new ByteArrayInputStream(xmlBlock.getBytes("utf-8")));
				// The block is expected to be a small wap-provisioningdoc whose first
				// characteristic child is the feature.
				Document newDoc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(iso);
				newDoc.normalizeDocument();
				
				// Get the new feature node from newDoc
				XPathExpression exprNewFeature =  xPath.compile(XPATH_GET_ALL_PROVISIONING_NODES);
				Node newDocFeatureNode = (Node) exprNewFeature.evaluate(newDoc, XPathConstants.NODE);
				
				// If the block holds no provisioning characteristic, nothing changes and
				// isSavePending is left as it is.
				if(newDocFeatureNode != null) {
					// Import the new node into profileXML document
					newDocFeatureNode = profilesXMLDocument.importNode(newDocFeatureNode, true);
					((Element)newDocFeatureNode).setAttribute(ATTR_EMDK_ID, currentDsdEntry.id);
					
					// Remove the old feature node if it exists
					XPathExpression exprFeature =  xPath.compile(String.format(XPATH_GET_FEATURE_NODE_BY_ID_FROM_PROFILE, currentDsdEntry.type, currentDsdEntry.id));
					// Setting emdk_id before the comparison makes the new node carry the same id
					// as the stored one, so isEqualNode can report an unchanged feature.
					Node featureNode = (Node)exprFeature.evaluate(fileProfile, XPathConstants.NODE);
					
					if(featureNode != null) {
						// No change means no removal or append, so the element keeps its place and
						// isSavePending is not set.
						if (featureNode.isEqualNode(newDocFeatureNode)) {	// Feature node is unchanged 
							return false;
						}
						else {
							// The changed feature is added again at the end of the profile.
							// saveProfileXML later restores the tree order.
							fileProfile.removeChild(featureNode);
						}
					}
					// Add the new feature node to file profile
					fileProfile.appendChild(newDocFeatureNode);
					
					// rename the feature node based on feature node's "Name" parm
					XPathExpression exprName = xPath.compile(XPATH_GET_NAME_STRING_FROM_CURRENT_FEATURE);
	        		String nameString = (String) exprName.evaluate(newDocFeatureNode, XPathConstants.STRING);
	        		// XPath string evaluation returns an empty string rather than null when there
	        		// is no Name parm, so the else branch below resets the display name.
	        		if (nameString != null) {
	        			DefaultMutableTreeNode node = null;
	        			// Find the corresponding feature node from the selectedFeaturesTree
	        			DefaultMutableTreeNode root = (DefaultMutableTreeNode) selectedFeaturesTree.getModel().getRoot();
	        			// Preorder walk skipping the root. The root's user object is a String, and
	        			// the cast to DsdEntry would fail on it.
	        			Enumeration<DefaultMutableTreeNode> e = root.preorderEnumeration();
	        			if (e.hasMoreElements()) {		// get rid of the root
	        				e.nextElement();
	        			}
	        			while (e.hasMoreElements()) {
	        				DefaultMutableTreeNode tempNode = e.nextElement();
	        				DsdEntry entry = (DsdEntry)tempNode.getUserObject();
	        				// Folders have no id to compare, so they are skipped before entry.id
	        				// is read.
	        				if(entry.path == null) {	//ignore folder name
	        					continue;
	        				}
	        				if (entry.id.equals(currentDsdEntry.id)) {
	        					node = tempNode;
	        					break;
	        				}
	        			}
	        			if(node != null) {
	        				DsdEntry dsdEntry = (DsdEntry)node.getUserObject();
		        			if (nameString != null && nameString.length()>0) {	// if name string has valid value, change the existing display name
			        			dsdEntry.displayName = String.format(SELECTED_TREE_DISPLAY_NAME, dsdEntry.name, nameString);
			        		}
			        		else {
			        			dsdEntry.displayName = dsdEntry.name;
			        		}
		        			((DefaultTreeModel) selectedFeaturesTree.getModel()).nodeChanged(node);	// update node display name
	        			}
	        		}
					// Reached only when the XML actually changed, either by replacing an element
					// or by adding the first element for a new feature.
					isSavePending = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Exceptions fall through to false, so callers treat them like a successful save.
		return false;
	}
	
	/**
	 * Deletes the profile element matching currentDsdEntry's type and id. A feature that was never
	 * saved has no element, so nothing changes and isSavePending is not set.
	 */
	private void removeFeatureFromProfileXML() {
		try {
			if(currentDsdEntry == null) {
				return;
			}
			XPathExpression exprFeature =  xPath.compile(String.format(XPATH_GET_FEATURE_NODE_BY_ID_FROM_PROFILE, currentDsdEntry.type, currentDsdEntry.id));
			Node featureNode = (Node)exprFeature.evaluate(fileProfile, XPathConstants.NODE);
			
			if(featureNode != null) {
				fileProfile.removeChild(featureNode);
				isSavePending = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// Change modified date, reorder features, save file
	private void saveProfileXML() {
		// Stamps ModifiedDate, puts the feature elements in tree order, removes whitespace-only
		// text nodes from the live document, and writes an indented copy without emdk_id. The live
		// document keeps the ids because the tree still needs them. A profile with no ModifiedDate
		// parm throws at once and nothing is written.
		try {
			// Change the modified date
			XPathExpression exprDate = ProfileEditor.xPath.compile(XPATH_GET_DATE_NODE_FROM_CURRENT_PROFILE);
        	Node dateNode = (Node)exprDate.evaluate(fileProfile, XPathConstants.NODE);
        	// The stamp uses the local time zone and the yyyy-MM-dd HH:mm:ss pattern, for example
        	// 2020-01-31 14:05:09.
        	dateNode.getAttributes().getNamedItem(ATTR_VALUE).setNodeValue(new SimpleDateFormat(DATE_FORMAT_SIMPLE).format(Calendar.getInstance().getTime()));
        	
        	// Reorder selected features to file profile
        	DefaultMutableTreeNode root = (DefaultMutableTreeNode) selectedFeaturesTree.getModel().getRoot();
			// The preorder walk visits leaves in the order shown on screen, so features in later
			// folders come after those in earlier folders.
			Enumeration<DefaultMutableTreeNode> e = root.preorderEnumeration();
			if (e.hasMoreElements()) {	// get rid of the root
				e.nextElement();
			}
			ArrayList<Node> featureOrderList = new ArrayList<Node>();
			while (e.hasMoreElements()) {
				DefaultMutableTreeNode node = e.nextElement();
				DsdEntry entry = (DsdEntry)node.getUserObject();
				if(entry.path != null) {	// ignore folders
					// Each feature found is detached and remembered. Elements not matched by any
					// leaf stay where they are and end up before the reordered ones.
					XPathExpression exprFeature =  ProfileEditor.xPath.compile(String.format(XPATH_GET_FEATURE_NODE_BY_ID_FROM_PROFILE, entry.type, entry.id));
					Node featureNode = (Node)exprFeature.evaluate(fileProfile, XPathConstants.NODE);
					if (featureNode != null) {
						featureOrderList.add(featureNode);
						fileProfile.removeChild(featureNode);
					}
				}
			}
			
			// Rebuild profile node by following the ordered list
			for (Node feature : featureOrderList) {
				// Appending in list order makes the profile's feature children follow the tree
				// order. For example, tree order B, A turns children A, B into B, A.
				fileProfile.appendChild(feature);
			}
			
			// ---------- Create xml file to save ---------- //
			// Before cloning, remove any empty text nodes
			XPath xPath =  XPathFactory.newInstance().newXPath();
			// This runs on the whole live document, not just this profile, so all profiles lose
			// whitespace-only text before the copy is made.
			NodeList nodeList = (NodeList) xPath.evaluate(XPATH_GET_ALL_EMPTY_NODES, profilesXMLDocument, XPathConstants.NODESET);
			for (int i = 0; i < nodeList.getLength(); i++) {
			    Node tempNode = nodeList.item(i);
			    tempNode.getParentNode().removeChild(tempNode);
			}
						
			// Get the profile node we care about
			Document profileXmlToSave = (Document)profilesXMLDocument.cloneNode(true);
			Node tempProfileNode = null;
			XPathExpression exprProfName =  xPath.compile(XPATH_GET_ALL_NAME_NODES);
			NodeList nodes = (NodeList) exprProfName.evaluate(profileXmlToSave, XPathConstants.NODESET);
			// The copy has its own nodes, so fileProfile cannot be used directly. The profile is
			// found again by its ProfileName value, and the first match wins.
			for (int i = 0; i < nodes.getLength(); i++) {
				if(nodes.item(i).getAttributes().getNamedItem(ATTR_VALUE).getNodeValue().equals(currentProfileName)) {
					tempProfileNode = nodes.item(i).getParentNode();
					break;
				}
			}
			
			// Get all feature nodes from it and remove emdk_id attributes from them
			XPathExpression exprFeature =  xPath.compile(XPATH_GET_ALL_SUB_CHARACTERISTIC_NODES);
			NodeList featureNodes = (NodeList) exprFeature.evaluate(tempProfileNode, XPathConstants.NODESET);
			for (int i=0; i<featureNodes.getLength(); i++) {
				NamedNodeMap map = featureNodes.item(i).getAttributes();
				// Only the direct feature children of this profile are cleaned. Other profiles in
				// the copy keep any emdk_id they have.
				if(map.getNamedItem(ATTR_EMDK_ID) != null) {
					map.removeNamedItem(ATTR_EMDK_ID);
				}
			}
			
			// ---------- Write xml file ---------- //
			// Create a new EMDKConfig.xml file and save profileXmlToSave xml to it
			IFolder folder = currentProject.getFolder(PROFILE_XML_FOLDER);
			// force=true with a null monitor. The folder is created before getFile so that the
			// create call below has a parent.
			if(!folder.exists()) {
				folder.create(IResource.NONE, true, null);
			}
			
			IFile file = currentProject.getFile(PROFILE_XML_FILE_PATH);
			// Standalone is set so that the declaration the transformer writes carries no
			// standalone attribute.
			profileXmlToSave.setXmlStandalone(true);
			
			// Normalize the document before formatting and saving
			profileXmlToSave.normalizeDocument();
			
	        ByteArrayOutputStream s = new ByteArrayOutputStream();
	        Transformer t = TransformerFactory.newInstance().newTransformer();
	        // The whitespace text nodes were removed earlier, so the line breaks and indentation
	        // in the output all come from this setting.
	        t.setOutputProperty(OutputKeys.INDENT, "yes");
	        t.transform(new DOMSource(profileXmlToSave), new StreamResult(s));
	        
	        InputStream is = new ByteArrayInputStream(s.toByteArray());
	        // IFile.create fails on an existing resource, so an existing file takes the new content
	        // in place, and a failure before this keeps it.
	        if (file.exists()) {
	        	file.setContents(is, true, false, null);
	        } else {
	        	file.create(is, true, null);
	        }
			
	        // Reached only when every step above succeeded. Any exception skips this and leaves
	        // the close prompt active.
	        isSavePending = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// Clean up and close the window
	private void cleanAndCloseWindow() {
		// Asks only when some change was not written. If the user declines, the dialog stays open
		// with its state intact.
		if(isSavePending) {
			ConfirmationDialog cd = new ConfirmationDialog(null, POPUP_DISCARD_TITLE, POPUP_DISCARD_DESC, currentProfileName, false, "Discard", null);
			if (!cd.getUserConfirmed()) {
				return;
			}
		}
		// Clears the editor and drops the references to the caller's document and project before
		// dispose.
		cleanControlsArea();
		currentProject = null;
		currentDsdEntry = null;
		fileProfile = null;
		profilesXMLDocument = null;
		dispose();
	}
	
	/**
	 * Breadth-first, so the shallowest node of the given type is returned first. Starting from the
	 * selected tree's root, the check covers every folder and leaf below it.
	 */
	private DefaultMutableTreeNode searchNode(DefaultMutableTreeNode root, String typeString) {	// return the first node that contains this type from root's children
	    // The root is skipped because its user object is a String, which the DsdEntry cast below
	    // would reject.
	    Enumeration<DefaultMutableTreeNode> e = root.breadthFirstEnumeration();
	    if (e.hasMoreElements()) {	// get rid of the root
			e.nextElement();
		}
	    while (e.hasMoreElements()) {
	    	DefaultMutableTreeNode node = e.nextElement();
	        // Every node under the root is assumed to hold a DsdEntry with a non-null type.
	        String type = ((DsdEntry)node.getUserObject()).type;
	        if(type.equals(typeString)) {
	        	return node;
	        }
	    }
	    return null;
	}
	
}
