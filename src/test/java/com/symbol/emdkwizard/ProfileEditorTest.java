/*
 * Drives a ProfileEditor built over an in-memory profile document and a project mapped to a
 * temporary folder, checking its two feature trees, the parameter panel and the saved file. open
 * parses CONFIG with the given feature XML inside the Profile characteristic, and reopen cuts the
 * saved features back out of assets/EMDKConfig.xml to build a fresh editor from them. Trees are
 * compared as nested label strings and nodes are picked by label, so each expected string pins
 * both order and nesting. When a click opens a modal dialog it blocks the test thread, and a
 * Swing.Answers thread answers the dialog.
 */
package com.symbol.emdkwizard;

import static com.symbol.emdkwizard.Swing.await;
import static com.symbol.emdkwizard.Swing.button;
import static com.symbol.emdkwizard.Swing.click;
import static com.symbol.emdkwizard.dsd.Forms.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.eclipse.core.resources.IProject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

class ProfileEditorTest {
	/**
	 * The feature XML goes at %s, after ModifiedDate and before the Profile's closing tag; reopen
	 * depends on that position.
	 */
	static final String CONFIG = "<wap-provisioningdoc><characteristic type=\"ProfileInfo\"><parm name=\"created_wizard_version\" value=\"1.0.0\"/></characteristic>"
			+ "<characteristic type=\"Profile\"><parm name=\"ProfileName\" value=\"P\"/><parm name=\"ModifiedDate\" value=\"2000-01-01 00:00:00\"/>%s</characteristic></wap-provisioningdoc>";

	/**
	 * A fresh folder is made for each test, so each test's saved file starts absent.
	 */
	@TempDir
	Path dir;
	IProject project;

	@BeforeEach
	void setUp() throws Exception {
		project = Projects.project(dir);
	}

	ProfileEditor open(String features) throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(String.format(CONFIG, features).getBytes("utf-8")));
		Node profile = (Node) XPathFactory.newInstance().newXPath().evaluate("//characteristic[@type='Profile']", doc, XPathConstants.NODE);
		// The editor gets the Profile element as found in doc, the name P and a null owner window.
		return new ProfileEditor(null, doc, profile, "P", project);
	}

	ProfileEditor reopen() throws Exception {
		String saved = Files.readString(dir.resolve("assets/EMDKConfig.xml"));
		// The first pattern drops everything up to the last ModifiedDate parm, and the second
		// drops everything from the Profile's closing tag on, the only </characteristic> followed
		// directly by the document close; what is left is the feature XML that open takes.
		return open(saved.replaceAll("(?s).*<parm name=\"ModifiedDate\" value=\"[^\"]*\"/>", "").replaceAll("(?s)</characteristic>\\s*</wap-provisioningdoc>.*", ""));
	}

	static String tree(JTree tree) {
		// When the root's label is an html string it is cut off, so the expected strings start
		// with the bracketed list of top-level nodes; .*? stops at the first </html>.
		return tree((TreeNode) tree.getModel().getRoot()).replaceFirst("^<html>.*?</html>", "");
	}

	static String tree(TreeNode node) {
		// Preorder rendering: a node's label, then its children in brackets, comma separated; a
		// General node with children Basic Values and Options gives General[Basic Values,
		// Options].
		StringBuilder s = new StringBuilder(node.toString());
		if (node.getChildCount() > 0) {
			s.append("[");
			for (int i = 0; i < node.getChildCount(); i++)
				s.append(i > 0 ? ", " : "").append(tree(node.getChildAt(i)));
			s.append("]");
		}
		return s.toString();
	}

	/** Selects the n-th node (preorder) whose label is text. */
	static void select(JTree tree, String text, int n) {
		Enumeration<TreeNode> e = ((DefaultMutableTreeNode) tree.getModel().getRoot()).preorderEnumeration();
		while (e.hasMoreElements()) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
			// n counts down only on matching labels, so n = 1 skips the first match and selects
			// the second.
			if (text.equals(node.toString()) && n-- == 0) {
				tree.setSelectionPath(new TreePath(node.getPath()));
				return;
			}
		}
		throw new AssertionError("no node " + text);
	}

	static JButton tip(ProfileEditor editor, String toolTip) {
		return Swing.find(editor, JButton.class, b -> toolTip.equals(b.getToolTipText()));
	}

	void add(ProfileEditor editor, String feature) {
		select(editor.availableFeaturesTree, feature, 0);
		button(editor, ">").doClick();
	}

	@Test
	void treesShowIndexFeaturesAndTheProfilesFeatures() throws Exception {
		ProfileEditor editor = open("<characteristic type=\"Options\" version=\"1.0\"><parm name=\"emdk_name\" value=\"fast\"/></characteristic>"
				+ "<characteristic type=\"Unknown\" version=\"1.0\"/>");

		// Unknown, which the available tree doesn't list, is left out of the selected tree, and a
		// feature's emdk_name shows in parentheses after its label.
		assertEquals("[General[Basic Values, Options], Files and Names[Resources], Activity Selection]", tree(editor.availableFeaturesTree));
		assertEquals("[General[Options (fast)]]", tree(editor.selectedFeaturesTree));
		assertEquals("Options parameters", editor.featureNameLabel.getText());
	}

	@Test
	void addOnlyMultipleTypesTwiceRemoveAfterConfirmingAndReorder() throws Exception {
		ProfileEditor editor = open("");
		// Basic Values may be added twice but the second Options is not added, and Activity
		// Selection sits at the top level, outside General.
		add(editor, "Basic Values");
		add(editor, "Basic Values");
		add(editor, "Options");
		add(editor, "Options");
		add(editor, "Activity Selection");
		assertEquals("[General[Basic Values, Basic Values, Options], Activity Selection]", tree(editor.selectedFeaturesTree));

		select(editor.selectedFeaturesTree, "Options", 0);
		// Move up swaps the selected Options with the Basic Values before it; Move down on General
		// moves the whole group below Activity Selection.
		tip(editor, "Move up").doClick();
		assertEquals("[General[Basic Values, Options, Basic Values], Activity Selection]", tree(editor.selectedFeaturesTree));
		select(editor.selectedFeaturesTree, "General", 0);
		tip(editor, "Move down").doClick();
		assertEquals("[Activity Selection, General[Basic Values, Options, Basic Values]]", tree(editor.selectedFeaturesTree));

		// The first removal is cancelled, so Options stays; the next three confirmations take out
		// Options and both Basic Values, and General goes with its last child.
		Swing.Answers answers = new Swing.Answers(() -> {
			click(await(ConfirmationDialog.class, d -> d.getTitle().equals("Remove a feature")), "Cancel");
			for (int i = 0; i < 3; i++)
				click(await(ConfirmationDialog.class, d -> d.getTitle().equals("Remove a feature")), "Remove Feature");
			return null;
		});
		for (String feature : new String[] {"Options", "Options", "Basic Values", "Basic Values"}) {
			select(editor.selectedFeaturesTree, feature, 0);
			button(editor, "<").doClick();
		}
		answers.finish();
		assertEquals("[Activity Selection]", tree(editor.selectedFeaturesTree));
	}

	@Test
	void applyWritesFeaturesInTreeOrderAndReopenShowsThem() throws Exception {
		ProfileEditor editor = open("");
		add(editor, "Options");
		// The feature added last is the one shown in the parameter panel and the one selected, so
		// the fields set next and Move up both act on Basic Values.
		add(editor, "Basic Values");
		((JTextField) row(editor.paramPanel, "Name:")).setText("first");
		((JTextField) row(editor.paramPanel, "Label:")).setText("a<b");
		tip(editor, "Move up").doClick();
		button(editor, "Apply").doClick();

		String xml = Files.readString(dir.resolve("assets/EMDKConfig.xml"));
		assertFalse(xml.contains("emdk_id"), xml);
		// Tree order sets file order, so Basic Values, written with type Basics, comes first; the
		// Label value is escaped inside its attribute and no emdk_id parm is written.
		assertTrue(xml.indexOf("type=\"Basics\"") < xml.indexOf("type=\"Options\""), xml);
		assertTrue(xml.contains("<parm name=\"Label\" value=\"a&lt;b\"/>"), xml);

		ProfileEditor again = reopen();
		// After reopening, the Name field's text appears in the tree label and the escaped Label
		// reads back as a<b.
		assertEquals("[General[Basic Values (first), Options]]", tree(again.selectedFeaturesTree));
		assertEquals("a<b", ((JTextField) row(again.paramPanel, "Label:")).getText());
	}

	@Test
	void aValueBreakingItsRuleKeepsTheFeatureSelected() throws Exception {
		ProfileEditor editor = open("");
		add(editor, "Basic Values");
		((JTextField) row(editor.paramPanel, "Count:")).setText("5000");

		// Adding Options first checks the shown feature: Count 5000 raises a Validation Error, and
		// after OK, Options is not added and Basic Values stays selected.
		Swing.Answers answers = new Swing.Answers(() -> {
			JDialog error = await(JDialog.class, d -> "Validation Error".equals(d.getTitle()));
			assertEquals("Count: Value provided is invalid", Swing.find(error, JOptionPane.class, p -> true).getMessage());
			click(error, "OK");
			return null;
		});
		add(editor, "Options");
		answers.finish();
		assertEquals("[General[Basic Values]]", tree(editor.selectedFeaturesTree));
		assertEquals("Basic Values", editor.selectedFeaturesTree.getLastSelectedPathComponent().toString());

		((JTextField) row(editor.paramPanel, "Count:")).setText("50");
		// With Count at 50 the same add goes through.
		add(editor, "Options");
		assertEquals("[General[Basic Values, Options]]", tree(editor.selectedFeaturesTree));
	}

	@Test
	void cancelAsksBeforeDiscardingChangesAndFinishCloses() throws Exception {
		ProfileEditor editor = open("");
		add(editor, "Options");
		add(editor, "Resources");

		Swing.Answers answers = new Swing.Answers(() -> {
			// Cancel with unsaved features asks first; the box's message is an array whose first
			// entry is the question.
			ConfirmationDialog d = await(ConfirmationDialog.class, w -> w.getTitle().equals("Discard changes"));
			assertEquals("Do you want to discard unsaved data in this profile?", ((Object[]) Swing.find(d, JOptionPane.class, p -> true).getMessage())[0]);
			click(d, "Cancel");
			return null;
		});
		button(editor, "Cancel").doClick();
		answers.finish();
		// Answering Cancel keeps the editor open, as the non-null fileProfile shows.
		assertTrue(editor.fileProfile != null, "still open");

		// Finish saves and closes without a dialog, which clears fileProfile, and the file keeps
		// the order in which the features were added.
		button(editor, "Finish").doClick();
		assertTrue(editor.fileProfile == null, "closed");
		String xml = Files.readString(dir.resolve("assets/EMDKConfig.xml"));
		assertTrue(xml.indexOf("type=\"Options\"") < xml.indexOf("type=\"Resources\""), xml);
	}
}
