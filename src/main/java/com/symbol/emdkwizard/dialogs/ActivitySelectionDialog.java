/*
 * A modal Swing dialog for editing a list of applications, each holding a list of activity names,
 * which it reads from an XML node and writes back as a new node when the user presses Ok. The
 * constructor wraps each Application characteristic under the given node in an
 * ActivitySelectionApplication and builds the fixed-position UI. It then fills the application
 * list, selects the first entry and blocks in setVisible until the dialog is disposed. Two index
 * fields, with -1 meaning nothing selected, decide whether Apply creates or renames and what
 * Delete removes. Each handler changes m_applicationList first, then refills the list models from
 * it; the caller reads the result through getActivitySelection once the constructor returns.
 */
package com.symbol.emdkwizard.dialogs;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ActivitySelectionDialog extends JDialog {
	private static final long serialVersionUID = 8665902182532606341L;
	private static final String WINDOW_TITLE = "Activity Selection";
	// GUI text
	private static final String BUTTON_DELETE = "Delete";
	private static final String BUTTON_CREATE = "Create";
	private static final String BUTTON_APPLY = "Apply";
	private static final String BUTTON_OK = "Ok";
	private static final String BUTTON_CANCEL = "Cancel";
	private static final String LABEL_TEXT_APPLICATIONS = "Applications";
	private static final String LABEL_TEXT_ACTIVITIES = "Activities";
	private static final String LABEL_TEXT_ACTIVITIES_FOR = "Activities for";
	// XML text
	private static final String XML_CHARACTERISTIC = "characteristic";
	private static final String XML_ATTR_TYPE = "type";
	private static final String XML_ATTR_ACT_SELECTION = "ActivitySelection";
	private static final String XPATH_GET_ALL_APPS = "./" + XML_CHARACTERISTIC + "[@" + XML_ATTR_TYPE + "='Application']";
	
	// GUI elements
	private final JPanel contentPanel = new JPanel();
	private JLabel m_lblActivities;
	private JLabel m_lblAppName;
	private JTextField m_textFieldApplication;
	private JTextField m_textFieldActivity;
	
	private JButton m_btnDeleteApp;
	private JButton m_btnApplyApp;
	private JButton m_btnNewApp;
	private JButton m_btnApplyAct;
	private JButton m_btnNewAct;
	private JButton m_btnDeleteAct;
	private JButton m_okButton;
	private JButton m_cancelButton;
	
	private JList<String> m_listApp;
	private DefaultListModel<String> m_listModelApp;
	
	private JList<String> m_listAct;
	private DefaultListModel<String> m_listModelAct;
	
	// Data
	private ArrayList<ActivitySelectionApplication> m_applicationList;
	/**
	 * Index into m_applicationList, matching the app list model position because updateAppList
	 * adds names in list order; -1 makes Apply create a new application instead of renaming.
	 */
	private int m_iSelectedApp = -1;
	/**
	 * Index into the selected application's activity list, matching m_listModelAct; -1 makes Apply
	 * add a new activity instead of renaming one.
	 */
	private int m_iSelectedAct = -1;
	/**
	 * Holds the node passed in until Ok replaces it with the rebuilt node, so Cancel or closing
	 * the window hands the caller back its original node.
	 */
	private Node m_actSelNode;

	public ActivitySelectionDialog(JFrame owner, Node node) 
	{
		super(owner, true);  // true = modal, modeless if false
		m_actSelNode = node;
		m_applicationList = new ArrayList<ActivitySelectionApplication>();
		// Order matters: loadAppList needs m_applicationList already created, and updateAppList
		// and onAppLoad use the list models and fields that initUi creates.
		loadAppList(node);
		initUi(owner);
		updateAppList();
		onAppLoad();
		
		this.setTitle(WINDOW_TITLE);
		setSize(442, 355);
		setResizable(false);
		setLocationRelativeTo(null);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setAutoRequestFocus(true);
		setModal(true);
		// Because the dialog is modal, this call blocks until dispose, so the constructor returns
		// only after Ok, Cancel or close.
		setVisible(true);
	}
	
	/**
	 * Meant to be called after the constructor returns; after Ok it is the rebuilt node, or null
	 * if building it threw.
	 */
	public Node getActivitySelection()
	{
		return m_actSelNode;
	}
	
	/**
	 * Builds a fresh document whose root characteristic has type ActivitySelection and appends one
	 * child per application, in list order.
	 */
	private Node nodeFromAppList()
	{
		Node retNode = null;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

		try
		{
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document = builder.newDocument();
			Element root = document.createElement(XML_CHARACTERISTIC);
			root.setAttribute(XML_ATTR_TYPE, XML_ATTR_ACT_SELECTION);
			for (ActivitySelectionApplication app : m_applicationList)
			{
				Node appNode = app.getApplicationNode();
				// adoptNode moves the node into the new document and detaches it from any previous
				// parent, which appendChild requires for a node from another document.
				document.adoptNode(appNode);
				root.appendChild(appNode);
			}
			document.appendChild(root);
			// The root is the document's only child, so this returns it; on an exception retNode
			// stays null.
			retNode = document.getFirstChild();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return retNode;
	}

	private void initUi(JFrame owner) 
	{
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		// With a null layout, every component below is placed by its setBounds call and the dialog
		// size is fixed to match.
		contentPanel.setLayout(null);
		
		m_btnDeleteApp = new JButton(BUTTON_DELETE);
		m_btnDeleteApp.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				onAppDelete();
			}
		});
		m_btnDeleteApp.setBounds(350, 94, 75, 23);
		contentPanel.add(m_btnDeleteApp);
		
		m_btnApplyApp = new JButton(BUTTON_APPLY);
		m_btnApplyApp.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				onAppApply();
			}
		});
		m_btnApplyApp.setBounds(350, 30, 75, 23);
		contentPanel.add(m_btnApplyApp);
		
		m_btnNewApp = new JButton(BUTTON_CREATE);
		m_btnNewApp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onAppNew();
			}
		});
		m_btnNewApp.setBounds(350, 66, 75, 23);
		contentPanel.add(m_btnNewApp);
		
		m_textFieldApplication = new JTextField();
		m_textFieldApplication.setBounds(22, 31, 318, 20);
		contentPanel.add(m_textFieldApplication);
		m_textFieldApplication.setColumns(10);
		
		JLabel lblApplications = new JLabel(LABEL_TEXT_APPLICATIONS);
		lblApplications.setBounds(10, 6, 75, 14);
		contentPanel.add(lblApplications);
		
		JSeparator separator1 = new JSeparator();
		separator1.setBounds(10, 137, 420, 2);
		contentPanel.add(separator1);
		
		JSeparator separator2 = new JSeparator();
		separator2.setBounds(10, 281, 420, 2);
		contentPanel.add(separator2);
		
		m_lblActivities = new JLabel(LABEL_TEXT_ACTIVITIES);
		m_lblActivities.setBounds(10, 150, 75, 14);
		contentPanel.add(m_lblActivities);
		
		m_lblAppName = new JLabel("");
		m_lblAppName.setBounds(90, 150, 300, 14);
		contentPanel.add(m_lblAppName);
		
		m_textFieldActivity = new JTextField();
		m_textFieldActivity.setBounds(22, 175, 318, 20);
		contentPanel.add(m_textFieldActivity);
		m_textFieldActivity.setColumns(10);
		
		m_btnApplyAct = new JButton(BUTTON_APPLY);
		m_btnApplyAct.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				onActApply();
			}
		});
		m_btnApplyAct.setBounds(350, 174, 75, 23);
		contentPanel.add(m_btnApplyAct);
		
		m_btnNewAct = new JButton(BUTTON_CREATE);
		m_btnNewAct.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				onActNew();
			}
		});
		m_btnNewAct.setBounds(350, 210, 75, 23);
		contentPanel.add(m_btnNewAct);
		
		m_btnDeleteAct = new JButton(BUTTON_DELETE);
		m_btnDeleteAct.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				onActDelete();
			}
		});
		m_btnDeleteAct.setBounds(350, 238, 75, 23);
		contentPanel.add(m_btnDeleteAct);
		
		JScrollPane scrollPaneApp = new JScrollPane();
		scrollPaneApp.setBounds(22, 65, 318, 58);
		contentPanel.add(scrollPaneApp);
		
		m_listModelApp = new DefaultListModel<String>();
		m_listApp = new JList<String>(m_listModelApp);
		m_listApp.addListSelectionListener(new ListSelectionListener(){
			@Override
			public void valueChanged(ListSelectionEvent e) {
				// Skips the intermediate events of a drag so onAppSelected runs once per final
				// selection.
				if (!e.getValueIsAdjusting())
				{
					onAppSelected(m_listApp.getSelectedIndex());
				}
			}
		});
		m_listApp.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Also fires when the clicked row is already selected, where no selection event
				// occurs, so clicking reloads that application's fields and clears any half-typed
				// text.
				onAppSelected(m_listApp.getSelectedIndex());
			}
		});
		scrollPaneApp.setViewportView(m_listApp);
		
		JScrollPane scrollPaneAct = new JScrollPane();
		scrollPaneAct.setBounds(22, 209, 318, 58);
		contentPanel.add(scrollPaneAct);
		
		m_listModelAct = new DefaultListModel<String>();
		m_listAct = new JList<String>(m_listModelAct);
		m_listAct.addListSelectionListener(new ListSelectionListener(){
			@Override
			public void valueChanged(ListSelectionEvent e) {
				if (!e.getValueIsAdjusting())
				{
					onActSelected(m_listAct.getSelectedIndex());
				}
			}
		});
		m_listAct.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				onActSelected(m_listAct.getSelectedIndex());
			}
		});
		scrollPaneAct.setViewportView(m_listAct);
		
		{
			JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			{
				m_okButton = new JButton(BUTTON_OK);
				m_okButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						// Runs before dispose so m_actSelNode is rebuilt before the blocked
						// constructor resumes.
						onOk();
						dispose();
					}
				});
				m_okButton.setActionCommand(BUTTON_OK);
				buttonPane.add(m_okButton);
				
			}
			{
				m_cancelButton = new JButton(BUTTON_CANCEL);
				m_cancelButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						dispose();
					}
				});
				m_cancelButton.setActionCommand(BUTTON_CANCEL);
				buttonPane.add(m_cancelButton);
			}
		}
	}
	
	/**
	 * Resets both indices and text fields, then refills the app list from m_applicationList;
	 * callers that want a selection afterwards must set it again.
	 */
	private void updateAppList()
	{
		this.m_iSelectedAct = -1;
		this.m_iSelectedApp = -1;
		m_listModelApp.clear();
		m_listModelAct.clear();
		m_textFieldApplication.setText("");
		m_textFieldActivity.setText("");
		for (ActivitySelectionApplication app : m_applicationList)
		{
			m_listModelApp.addElement(app.getAppName());
		}
	}
	
	private void onAppLoad()
	{
		if (m_listModelApp.size()>0)
		{
			// Selecting index 0 fires the selection listener; the explicit call below fills the
			// fields directly as well.
			m_listApp.setSelectedIndex(0);
			onAppSelected(0);
		}
	}
	
	/**
	 * iSel comes from the JList, so -1 means no application; any change of application resets the
	 * activity index.
	 */
	private void onAppSelected(int iSel)
	{
		m_iSelectedApp = iSel;
		m_iSelectedAct = -1;
		if (-1 != m_iSelectedApp)
		{
			m_textFieldApplication.setText(m_listModelApp.getElementAt(iSel));
			m_textFieldActivity.setText("");
			m_listModelAct.clear();
			ActivitySelectionApplication app = m_applicationList.get(iSel);
			m_lblActivities.setText(LABEL_TEXT_ACTIVITIES_FOR);
			m_lblAppName.setForeground(Color.BLUE);
			m_lblAppName.setText(app.getAppName());
			// The activity list is rebuilt from the model object on each call, which is how add,
			// rename and delete of activities become visible.
			String[] actList = app.getActivityList();
			for (String actName : actList)
			{
				m_listModelAct.addElement(actName);
			}
		}
		else
		{
			m_textFieldApplication.setText("");
			m_textFieldActivity.setText("");
			m_listModelAct.clear();
			m_lblActivities.setText(LABEL_TEXT_ACTIVITIES);
			m_lblAppName.setText("");
		}
	}
	
	private void onActSelected(int iSel)
	{
		// Activity clicks are ignored while no application is selected; otherwise the name is
		// copied into the field so Apply renames it.
		if (-1 != m_iSelectedApp)
		{
			m_iSelectedAct = iSel;
			if (-1 != m_iSelectedAct)
			{
				String strAct = m_listModelAct.get(iSel);
				m_textFieldActivity.setText(strAct);
			}
		}
	}
	
	private void onAppApply()
	{
		String newAppName = m_textFieldApplication.getText();
		if (!newAppName.isEmpty())
		{
			// Create branch: a name matching an existing one ignoring case, such as "foo" against
			// "Foo", is dropped without a message.
			if (-1 == m_iSelectedApp)
			{
				boolean bExists = false;
				for (ActivitySelectionApplication app : m_applicationList)
				{
					if (app.getAppName().equalsIgnoreCase(newAppName))
					{
						bExists = true;
						break;
					}
				}
				if (!bExists)
				{
					m_applicationList.add(new ActivitySelectionApplication(newAppName));
					m_textFieldApplication.setText("");
					m_iSelectedAct = -1;
					m_iSelectedApp = -1;
					updateAppList();
					// The new application was appended, so it is the last row: with 3 entries it
					// becomes index 3.
					m_iSelectedApp = m_listModelApp.size()-1;
					m_listApp.setSelectedIndex(m_iSelectedApp);
					onAppSelected(m_iSelectedApp);
					m_textFieldActivity.requestFocus();
				}
			}
			else
			{
				m_applicationList.get(m_iSelectedApp).setAppName(newAppName);
				// Saved because updateAppList sets m_iSelectedApp to -1 and the renamed entry must
				// be re-selected at the same index.
				int selAppBak = m_iSelectedApp;
				m_textFieldApplication.setText("");
				m_iSelectedAct = -1;
				m_iSelectedApp = -1;
				updateAppList();
				m_iSelectedApp = selAppBak;
				m_listApp.setSelectedIndex(m_iSelectedApp);
				onAppSelected(m_iSelectedApp);
				m_textFieldActivity.requestFocus();
			}
		}
		else
		{
			// Empty text changes nothing and only returns focus to the field.
			m_textFieldApplication.requestFocus();
		}
	}
	
	private void onActApply()
	{
		String newActName = m_textFieldActivity.getText();
		// Activities always belong to the selected application, so nothing happens without one.
		if (!newActName.isEmpty() && -1 != m_iSelectedApp)
		{
			if (-1 == m_iSelectedAct)
			{
				boolean bExists = false;
				String[] actList = m_applicationList.get(m_iSelectedApp).getActivityList();
				for (String actName : actList)
				{
					if (actName.equalsIgnoreCase(newActName))
					{
						bExists = true;
						break;
					}
				}
				if (!bExists)
				{
					// The duplicate check above ignores case, so an existing "Scan" blocks adding
					// "scan".
					m_applicationList.get(m_iSelectedApp).addActivity(newActName);
				}
			}
			else
			{
				m_applicationList.get(m_iSelectedApp).setActivityName(m_iSelectedAct, newActName);
			}
			m_textFieldActivity.setText("");
			m_iSelectedAct = -1;
			// Reloads the activity list from the changed application and clears the activity
			// selection.
			onAppSelected(m_iSelectedApp);
		}
		m_textFieldActivity.requestFocus();
	}
	
	private void onAppDelete()
	{
		if (-1 != m_iSelectedApp)
		{
			m_lblActivities.setText(LABEL_TEXT_ACTIVITIES);
			m_lblAppName.setText("");
			// After removal the later entries shift down by one, so updateAppList rebuilds the
			// list and leaves nothing selected.
			m_applicationList.remove(m_iSelectedApp);
			updateAppList();
		}
	}

	private void onActDelete()
	{
		if (-1 != m_iSelectedApp && -1 != m_iSelectedAct)
		{
			m_applicationList.get(m_iSelectedApp).removeActivity(m_iSelectedAct);
			// Rebuilds the activity list so its rows match the shortened list, and resets
			// m_iSelectedAct to -1.
			onAppSelected(m_iSelectedApp);
		}
	}

	private void onAppNew() 
	{
		m_textFieldApplication.setText("");
		m_textFieldApplication.requestFocus();
		// Clearing the index and list selection makes the next Apply take the create branch rather
		// than renaming.
		m_iSelectedApp = -1;
		m_listApp.clearSelection();
		onAppSelected(m_iSelectedApp);
	}
	
	private void onActNew() 
	{
		m_textFieldActivity.setText("");
		m_textFieldActivity.requestFocus();
		// Only the index is reset, so the next activity Apply adds rather than renames.
		m_iSelectedAct = -1;
	}
	
	private void onOk()
	{
		m_actSelNode = nodeFromAppList();
	}
	
	/**
	 * Wraps each matched node in ActivitySelectionApplication in document order; a null node
	 * leaves the list empty.
	 */
	private boolean loadAppList(Node actSelNode)
	{
		boolean status = false;
		
		if ((null != actSelNode) && (null != m_applicationList))
		{
			try 
			{
				XPath xPath = XPathFactory.newInstance().newXPath();
				XPathExpression expr = xPath.compile(XPATH_GET_ALL_APPS);
				NodeList appList = (NodeList)expr.evaluate(actSelNode, XPathConstants.NODESET);
				for (int j=0; j<appList.getLength(); j++)
				{
					m_applicationList.add(new ActivitySelectionApplication(appList.item(j)));
				}
			} 
			catch (Exception ex) 
			{	
				// On failure the list keeps whatever entries were added before the exception.
				ex.printStackTrace();
			}
		}
		return status;
	}
}
