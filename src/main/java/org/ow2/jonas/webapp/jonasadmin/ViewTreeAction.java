/*
 * Struts action that the tree's links call with the node name in the parameter tree. It takes the
 * session tree built by SetUpTreeAction, flips the named node's expansion and makes it the
 * selected node. It then forwards to Tree with anchorToGo set. A session without a tree, or a name
 * the tree lacks, ends on Global Error with a message that tells the two cases apart.
 */
package org.ow2.jonas.webapp.jonasadmin;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.util.ResponseUtils;
import org.ow2.jonas.webapp.taglib.TreeControl;
import org.ow2.jonas.webapp.taglib.TreeControlNode;

/**
 * Toggles the expansion of the tree's node named by the parameter tree and selects it; the page
 * then scrolls to it (anchorToGo).
 */
public class ViewTreeAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String name = request.getParameter("tree");
		TreeControl treeControl = (TreeControl) request.getSession().getAttribute("treeControl");
		// Both a missing tree and an unknown name leave node null; the message below says which
		// one happened.
		TreeControlNode node = treeControl == null ? null : treeControl.findNode(name);
		if (node == null) {
			ActionMessages errors = new ActionMessages();
			errors.add(ActionMessages.GLOBAL_MESSAGE, treeControl == null ? new ActionMessage("error.tree.none")
				: new ActionMessage("error.tree.node", ResponseUtils.filter(name)));
			saveErrors(request, errors);
			return mapping.findForward("Global Error");
		}
		// A second click on the same node collapses it again. A leaf toggles too, but it has no
		// children to show.
		node.setExpanded(!node.isExpanded());
		treeControl.selectNode(node);
		// The tree page uses this name to scroll to the node's anchor, which the render tag names
		// after the node.
		request.setAttribute("anchorToGo", name);
		return mapping.findForward("Tree");
	}
}
