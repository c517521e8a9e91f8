/*
 * Struts link tag that forces its style class to jonasButton just before it renders, so a
 * styleClass given in the page never takes effect.
 */
package org.ow2.jonas.webapp.taglib;

import javax.servlet.jsp.JspException;

import org.apache.struts.taglib.html.LinkTag;

/**
 * The sj:jonasbutton tag: a Struts link, to a context-relative page and in a target window, drawn
 * as a button whose label is the tag's body.
 */
public class JonasButtonTag extends LinkTag {

	/**
	 * Gives the link the button's style class, then writes its opening element.
	 */
	public int doStartTag() throws JspException {
		setStyleClass("jonasButton");
		return super.doStartTag();
	}
}
