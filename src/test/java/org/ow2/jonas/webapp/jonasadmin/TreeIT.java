/*
 * Drives the tree through one session: set up, expand, collapse and select another node. It then
 * checks both error paths of ViewTreeAction with a new session.
 */
package org.ow2.jonas.webapp.jonasadmin;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.ow2.jonas.webapp.jonasadmin.ConsoleSession.message;

import org.junit.Test;

/**
 * The navigation tree (tree.jsp) through setUpTree.do and viewTree.do.
 */
public class TreeIT {

	@Test
	public void setUpThenToggleAndSelectNodes() throws Exception {
		ConsoleSession session = new ConsoleSession();
		String tree = session.get("setUpTree.do");
		assertTrue(tree, tree.contains(">" + message("treenode.root") + "</a>"));
		// After set up every domain is collapsed, shown with +, and no MBean row is written.
		assertTrue(tree, tree.contains("<a name=\"java.lang\"></a>+ "));
		assertFalse(tree, tree.contains("java.lang:type=Runtime"));
		// Set up gives no anchorToGo, so the page's scrolling function stays empty.
		assertTrue(tree, tree.contains("function GotoAnchor()\r\n{\r\n}"));

		tree = session.get("viewTree.do?tree=java.lang");
		assertTrue(tree, tree.contains("<a name=\"java.lang\"></a>- "));
		assertTrue(tree, tree.contains("<a name=\"java.lang:type=Runtime\"></a>"));
		// The ':' and '=' of the MBean name are URL-encoded in the link. No jsessionid appears
		// because the cookie is now sent.
		assertTrue(tree, tree.contains("href=\"viewTree.do?tree=java.lang%3Atype%3DRuntime\""));
		assertTrue(tree, tree.contains("class=\"tree-control-selected\">java.lang</a>"));
		assertTrue(tree, tree.contains("document.location.hash = \"java.lang\";"));

		// The same node clicked again collapses, hiding its MBeans.
		tree = session.get("viewTree.do?tree=java.lang");
		assertFalse(tree, tree.contains("java.lang:type=Runtime"));

		// Selecting another node unselects the one selected before.
		tree = session.get("viewTree.do?tree=java.nio");
		assertTrue(tree, tree.contains("class=\"tree-control-selected\">java.nio</a>"));
		assertTrue(tree, tree.contains("class=\"tree-control-unselected\">java.lang</a>"));
	}

	@Test
	public void missingTreeOrNodeEndsOnGlobalErrorPage() throws Exception {
		ConsoleSession session = new ConsoleSession();
		// A fresh session has no tree, so error.tree.none is expected.
		String page = session.get("viewTree.do?tree=java.lang");
		assertTrue(page, page.contains("<h1>" + message("title.error.global") + "</h1>"));
		assertTrue(page, page.contains(message("error.tree.none")));

		session.get("setUpTree.do");
		// With a tree present, an unknown name gives error.tree.node.
		page = session.get("viewTree.do?tree=no.such.node");
		// {0} stands for the single argument, the filtered node name.
		assertTrue(page, page.contains(message("error.tree.node").replace("{0}", "no.such.node")));
	}
}
