/*
 * Holds the navigation tree's root and keeps track of the one selected node, so only that node
 * carries the selected flag. ViewTreeAction finds nodes by name here and then selects one. The
 * object lives in the session, so it is serializable.
 */
package org.ow2.jonas.webapp.taglib;

import java.io.Serializable;

/**
 * The navigation tree that the sj:tree tag draws: its root node, and the one node selected.
 */
public class TreeControl implements Serializable {

	private final TreeControlNode root;
	/**
	 * Null until the first selectNode call; its flag must be cleared before another node is
	 * chosen.
	 */
	private TreeControlNode selected;

	public TreeControl(TreeControlNode root) {
		this.root = root;
	}

	public TreeControlNode getRoot() {
		return root;
	}

	/**
	 * Returns the node of that name, or null when the tree has none.
	 */
	public TreeControlNode findNode(String name) {
		return findNode(root, name);
	}

	/**
	 * Searches depth first, node before children, and returns the first match. An unknown name
	 * visits every node and yields null.
	 */
	private static TreeControlNode findNode(TreeControlNode node, String name) {
		if (node.getName().equals(name)) {
			return node;
		}
		for (TreeControlNode child : node.getChildren()) {
			TreeControlNode found = findNode(child, name);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Selects the node, and unselects the one selected before.
	 */
	public void selectNode(TreeControlNode node) {
		if (selected != null) {
			selected.setSelected(false);
		}
		selected = node;
		node.setSelected(true);
	}
}
