/*
 * Struts action that lists every MBean name on the platform MBean server and turns them into a
 * two-level tree: domain nodes under the root, MBean nodes under their domain. The tree is stored
 * in the session. TreeControlRenderTag draws it from there, and ViewTreeAction changes it. Calling
 * this action again replaces the tree, so earlier expansion and selection are lost.
 */
package org.ow2.jonas.webapp.jonasadmin;

import java.lang.management.ManagementFactory;
import java.util.TreeSet;

import javax.management.ObjectName;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.ow2.jonas.webapp.taglib.TreeControl;
import org.ow2.jonas.webapp.taglib.TreeControlNode;

/**
 * Builds the navigation tree of the server's MBeans, from the platform MBean server: the root, one
 * node a domain and, under it, one node an MBean. Keeps it in the session under treeControl.
 */
public class SetUpTreeAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		TreeControlNode root = new TreeControlNode("root",
			getResources(request).getMessage(getLocale(request), "treenode.root"));
		root.setExpanded(true);
		// Sorted by domain, then by name within a domain.
		TreeControlNode domain = null;
		// queryNames(null, null) returns every registered name, and copying them into a TreeSet
		// puts names of the same domain next to each other, which the domain check below needs.
		for (ObjectName name : new TreeSet<ObjectName>(ManagementFactory.getPlatformMBeanServer().queryNames(null, null))) {
			// A domain node is only made when the domain differs from the previous name's. Sorted
			// names java.lang:type=Memory, java.lang:type=Runtime, java.nio:type=BufferPool give
			// two domain nodes, java.lang with two children and java.nio with one.
			if (domain == null || !domain.getName().equals(name.getDomain())) {
				domain = new TreeControlNode(name.getDomain(), name.getDomain());
				root.addChild(domain);
			}
			// The canonical name is the node's unique name, which the tree links pass back to
			// ViewTreeAction; the label shows only the key properties, such as type=Runtime.
			domain.addChild(new TreeControlNode(name.getCanonicalName(), name.getKeyPropertyListString()));
		}
		request.getSession().setAttribute("treeControl", new TreeControl(root));
		return mapping.findForward("Tree");
	}
}
