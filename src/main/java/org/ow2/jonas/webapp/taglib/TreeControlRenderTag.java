/*
 * JSP tag that, at its end tag, finds the TreeControl by attribute name in any scope. It writes
 * the whole table into one buffer through the recursive render method, then outputs the buffer
 * once. The attribute setters run before doEndTag. Each label becomes a link to the action URL
 * template, which on the console leads to ViewTreeAction.
 */
package org.ow2.jonas.webapp.taglib;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.struts.taglib.TagUtils;
import org.apache.struts.util.ResponseUtils;

/**
 * The sj:tree tag: draws the tree held in the attribute named by tree, as a table with one row a
 * node, the children of each expanded node under it and indented by depth. Each node's label links
 * to action, in which ${name} stands for the node's name.
 */
public class TreeControlRenderTag extends TagSupport {

	/**
	 * Attribute name of the TreeControl; the tree page holds it in the session.
	 */
	private String tree;
	private String action;
	private String style;
	private String styleSelected;
	private String styleUnselected;

	public void setTree(String tree) {
		this.tree = tree;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public void setStyleSelected(String styleSelected) {
		this.styleSelected = styleSelected;
	}

	public void setStyleUnselected(String styleUnselected) {
		this.styleUnselected = styleUnselected;
	}

	public int doEndTag() throws JspException {
		// findAttribute looks in page, request, session and application scope in turn, so a
		// session-held tree is found.
		TreeControl treeControl = (TreeControl) pageContext.findAttribute(tree);
		if (treeControl == null) {
			throw new JspException("No tree under the attribute " + tree);
		}
		StringBuilder html = new StringBuilder("<table class=\"").append(style)
			.append("\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\r\n");
		render(html, treeControl.getRoot(), 0);
		html.append("</table>\r\n");
		TagUtils.getInstance().write(pageContext, html.toString());
		return EVAL_PAGE;
	}

	/**
	 * Writes the node's row, then those of its children when it is expanded.
	 */
	private void render(StringBuilder html, TreeControlNode node, int depth) {
		HttpServletResponse response = (HttpServletResponse) pageContext.getResponse();
		// The name is URL-encoded before it replaces ${name}, then encodeURL may add the session
		// id. With action viewTree.do?tree=${name}, node java.lang:type=Runtime links to
		// viewTree.do?tree=java.lang%3Atype%3DRuntime.
		String url = response.encodeURL(action.replace("${name}", URLEncoder.encode(node.getName(), StandardCharsets.UTF_8)));
		// A leaf gets a non-breaking space, an expanded parent gets -, and a collapsed one gets +.
		String sign = node.getChildren().isEmpty() ? "&nbsp;" : node.isExpanded() ? "-" : "+";
		// The empty anchor named after the node lets the page scroll to it. Depth sets the indent,
		// so depth 2 gives padding-left:2em. Name, URL and label are filtered for HTML.
		html.append("<tr><td style=\"padding-left:").append(depth).append("em\"><a name=\"")
			.append(ResponseUtils.filter(node.getName())).append("\"></a>").append(sign)
			.append(" <a href=\"").append(ResponseUtils.filter(url)).append("\" class=\"")
			.append(node.isSelected() ? styleSelected : styleUnselected).append("\">")
			.append(ResponseUtils.filter(node.getLabel())).append("</a></td></tr>\r\n");
		// Subtrees of collapsed nodes are skipped entirely, so hidden MBeans never appear in the
		// page.
		if (node.isExpanded()) {
			for (TreeControlNode child : node.getChildren()) {
				render(html, child, depth + 1);
			}
		}
	}
}
