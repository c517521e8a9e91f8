/*
 * Mutable tree node. The list that getChildren returns is the same list that addChild fills, so
 * callers see and can change the children directly. The expanded and selected flags are set by the
 * actions and TreeControl, and read by TreeControlRenderTag.
 */
package org.ow2.jonas.webapp.taglib;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A node of the navigation tree: a name unique in its tree, a label, children, and whether it is
 * expanded and selected.
 */
public class TreeControlNode implements Serializable {

	private final String name;
	private final String label;
	/**
	 * Insertion order is display order; SetUpTreeAction adds children in sorted name order.
	 */
	private final List<TreeControlNode> children = new ArrayList<TreeControlNode>();
	/**
	 * Both flags start false, so a new node is collapsed and unselected; SetUpTreeAction expands
	 * the root explicitly.
	 */
	private boolean expanded;
	private boolean selected;

	public TreeControlNode(String name, String label) {
		this.name = name;
		this.label = label;
	}

	public String getName() {
		return name;
	}

	public String getLabel() {
		return label;
	}

	public List<TreeControlNode> getChildren() {
		return children;
	}

	public void addChild(TreeControlNode child) {
		children.add(child);
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
