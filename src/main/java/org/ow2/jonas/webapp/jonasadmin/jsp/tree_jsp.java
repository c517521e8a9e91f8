package org.ow2.jonas.webapp.jonasadmin.jsp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.el.ExpressionFactory;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.SkipPageException;
import javax.servlet.jsp.tagext.BodyTag;
import javax.servlet.jsp.tagext.JspTag;
import javax.servlet.jsp.tagext.Tag;

import org.apache.AnnotationProcessor;
import org.apache.jasper.Constants;
import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspSourceDependent;
import org.apache.jasper.runtime.TagHandlerPool;
import org.apache.struts.taglib.bean.MessageTag;
import org.apache.struts.taglib.bean.WriteTag;
import org.apache.struts.taglib.html.BaseTag;
import org.apache.struts.taglib.html.HtmlTag;
import org.apache.struts.taglib.logic.NotPresentTag;
import org.apache.struts.taglib.logic.PresentTag;
import org.ow2.jonas.webapp.taglib.TreeControlRenderTag;

/**
 * Page rendering the tree control.
 */
public final class tree_jsp extends HttpJspBase implements JspSourceDependent {

	// ----------------------------------------------------------------------------------------------------------------
	// Static variables
	// ----------------------------------------------------------------------------------------------------------------

	/**
	 * The jsp factory.
	 */
	private static final JspFactory jspFactory = JspFactory.getDefaultFactory();

	/**
	 * Paths of the included pages this page depends on.
	 */
	private static List jspxDependants = new ArrayList(2);
	
	/**
	 * Static initialization block.
	 */
    static {

    	// Put the paths of included jsps to dependants.
        jspxDependants.add("/begin.jsp");
        // The container reads these paths through getDependants to know which included pages this
        // page relies on.
        jspxDependants.add("/end.jsp");
    }


    /**
     * Get the paths of the included pages this page depends on.
     */
    public Object getDependants() {
        // This returns the shared static list itself, so callers see and could change the same
        // instance.
        return jspxDependants;
    }

	// ----------------------------------------------------------------------------------------------------------------
	// Member variables
	// ----------------------------------------------------------------------------------------------------------------
	
	/**
	 * Pool of html:html tag handle.
	 */
	private TagHandlerPool htmlHtmlLocalePool;
	
	/**
	 * Pool of bean:message tag handle.
	 */
	private TagHandlerPool beanMessageKeyNobodyPool;
	
	/**
	 * Pool of html:base tag handle.
	 */
	private TagHandlerPool htmlBaseNobodyPool;
	
	/**
	 * Pool of logic:present tag handle.
	 */
	private TagHandlerPool logicPresentNamePool;
	
	/**
	 * Pool of bean:write tag handle.
	 */
	private TagHandlerPool beanWriteNameNobodyPool;
	
	/**
	 * Pool of logic:notPresent tag handle.
	 */
	private TagHandlerPool logicNotPresentNamePool;
	
	/**
	 * Pool of sj:tree tag handle.
	 */
	private TagHandlerPool sjTreeStyleUnselectedStyleSelectedStyleActionNobodyPool;

	/**
	 * The EL expression factory.
	 */
	private ExpressionFactory elExpressionFactory;

	/**
	 * The annotation processor of the servlet context.
	 */
	private AnnotationProcessor jspAnnotationProcessor;
	

	// ----------------------------------------------------------------------------------------------------------------
	// Operations
	// ----------------------------------------------------------------------------------------------------------------


	/**
	 * Creates the tag handler pools and looks up the expression factory and annotation processor.
	 */
	public void _jspInit() {

		// There is one pool per tag and attribute combination, so a handler taken from a pool only
		// ever gets the same attribute set.
		htmlHtmlLocalePool = TagHandlerPool.getTagHandlerPool(getServletConfig());
		beanMessageKeyNobodyPool = TagHandlerPool.getTagHandlerPool(getServletConfig());
		htmlBaseNobodyPool = TagHandlerPool.getTagHandlerPool(getServletConfig());
		logicPresentNamePool = TagHandlerPool.getTagHandlerPool(getServletConfig());
		beanWriteNameNobodyPool = TagHandlerPool.getTagHandlerPool(getServletConfig());
		logicNotPresentNamePool = TagHandlerPool.getTagHandlerPool(getServletConfig());
		sjTreeStyleUnselectedStyleSelectedStyleActionNobodyPool = TagHandlerPool.getTagHandlerPool(getServletConfig());
		elExpressionFactory = jspFactory.getJspApplicationContext(getServletConfig().getServletContext()).getExpressionFactory();
		ServletContext servletContext = getServletConfig().getServletContext();
		// The processor is read from a context attribute keyed by the class name; it is null when
		// no such attribute is set.
		jspAnnotationProcessor = (AnnotationProcessor) servletContext.getAttribute(AnnotationProcessor.class.getName());
	}

	
	/**
	 * Releases the tag handler pools.
	 */
	public void _jspDestroy() {
		// This relies on _jspInit having created every pool; any pool left null would throw here.
		htmlHtmlLocalePool.release();
		beanMessageKeyNobodyPool.release();
		htmlBaseNobodyPool.release();
		logicPresentNamePool.release();
		beanWriteNameNobodyPool.release();
		logicNotPresentNamePool.release();
		sjTreeStyleUnselectedStyleSelectedStyleActionNobodyPool.release();
	}


	/**
	 * Renders the page.
	 */
	public void _jspService(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		// These are declared outside the try so that the catch and finally blocks can reach them.
		PageContext pageContext = null;
		JspWriter jspxOut = null;
		PageContext jspxPageContext = null;
		JspWriter out = null;

		try {

			// jsp specific stuff
			response.setContentType("text/html;charset=utf-8");
			// Arguments: no error page URL, a session is required (one is created if absent), an
			// 8192-byte output buffer, and auto-flush when the buffer fills.
			pageContext = jspFactory.getPageContext(this, request, response, null, true, Constants.DEFAULT_BUFFER_SIZE, true);
			jspxPageContext = pageContext;
			pageContext.getServletContext();
			pageContext.getServletConfig();
			pageContext.getSession();
			out = pageContext.getOut();
			jspxOut = out;

			// Standard Struts Entries
			jspxOut.write("<!-- Standard Struts Entries -->\r\n\r\n");
			// A true result means a tag asked to skip the rest of the page, so nothing more is
			// written.
			if (renderHtmlTag(jspxPageContext)) {
				return ;
			}
		} catch (Throwable throwable) {
			// A tag that ends with SKIP_PAGE makes evaluation stop through SkipPageException; the
			// output so far stands and no error handling runs.
			if (	(throwable instanceof SkipPageException)) {
				return ;
			}
			out = jspxOut;
			// Buffered output is discarded only when there is a buffer, so a half-written page is
			// not sent ahead of the error handling; an IOException from clearing is ignored so the
			// original throwable is still handled.
			if (	(out != null) && (out.getBufferSize() != 0)) {
				try { out.clearBuffer(); } catch (IOException e) { }
			}
			if (jspxPageContext != null) {
				// The page context hands the throwable on to the page's error handling; with no
				// page context there is nothing to hand it to, and it is dropped.
				jspxPageContext.handlePageException(throwable);
			}
		} finally {
			// This runs on every path, including the early returns, so the page context obtained
			// above is always handed back to the factory.
			jspFactory.releasePageContext(jspxPageContext);
		}
	}

	
	/**
	 * Renders the html:html tag and its body; returns true if the rest of the page must be skipped.
	 */
	private boolean renderHtmlTag(PageContext pageContext) throws Throwable {
		JspWriter out = pageContext.getOut();
		// <html:html locale="true">
		HtmlTag htmlTag = (HtmlTag) htmlHtmlLocalePool.get(HtmlTag.class);
		htmlTag.setPageContext(pageContext);
		htmlTag.setParent(null);
		htmlTag.setLocale(true);
		int evalDoStartTag = htmlTag.doStartTag();
		// The body is written only when the tag does not return SKIP_BODY, and it is repeated for
		// as long as doAfterBody returns EVAL_BODY_AGAIN.
		if (evalDoStartTag != BaseTag.SKIP_BODY) {
			int evalDoAfterBody;
			do {
				//  Standard Content 
				out.write("<!-- Standard Content -->\r\n");
				out.write("<head>\r\n  <title>");
				if (renderMessageTag(htmlTag, pageContext)) return true;
				out.write("</title>\r\n  ");
				if (renderBaseTag(htmlTag, pageContext)) return true;
				// This relative stylesheet path is resolved against the base URL written by
				// html:base just before it.
				out.write("<link rel=\"stylesheet\" type=\"text/css\" href=\"style/jonasAdmin.css\">\r\n</head>\r\n");
				// The present and notPresent tests check the same name, so exactly one of them
				// writes a GotoAnchor function, which the body's onload handler calls.
				if (renderPresentTag(htmlTag, pageContext)) return true;
				if (renderNotPresentTag(htmlTag, pageContext)) return true;
				out.write("<body class=\"tree\" onload=\"GotoAnchor()\" leftmargin=\"0\" topmargin=\"0\" marginwidth=\"0\" marginheight=\"0\">\r\n\r\n<!-- Tree Component -->\r\n");
				if (renderTreeControlTag(htmlTag, pageContext)) return true;
				out.write("</body>\r\n\r\n<!-- Standard Footer -->\r\n\r\n");
				evalDoAfterBody = htmlTag.doAfterBody();
			} while (evalDoAfterBody == BodyTag.EVAL_BODY_AGAIN);
		}
		// In both outcomes the handler goes back to its pool before returning, so it can be reused
		// by later requests.
		if (htmlTag.doEndTag() == Tag.SKIP_PAGE) {
			htmlHtmlLocalePool.reuse(htmlTag);
			return true;
		}
		htmlHtmlLocalePool.reuse(htmlTag);
		return false;
	}
	

	/**
	 * Renders the bean:message tag of the title; returns true if the rest of the page must be skipped.
	 */
	private boolean renderMessageTag(JspTag parentTag, PageContext pageContext) throws Throwable {
		pageContext.getOut();
		// <bean:message key="title.application">
		MessageTag messageTag = (MessageTag) beanMessageKeyNobodyPool.get(MessageTag.class);
		messageTag.setPageContext(pageContext);
		messageTag.setParent((Tag) parentTag);
		messageTag.setKey("title.application");
		// The tag has no body, so the doStartTag result is not needed; only doEndTag decides
		// whether the page goes on.
		messageTag.doStartTag();
		if (messageTag.doEndTag() == Tag.SKIP_PAGE) {
			beanMessageKeyNobodyPool.reuse(messageTag);
			return true;
		}
		beanMessageKeyNobodyPool.reuse(messageTag);
		return false;
	}

	
	/**
	 * Renders the html:base tag; returns true if the rest of the page must be skipped.
	 */
	private boolean renderBaseTag(JspTag parentTag, PageContext pageContext) throws Throwable {
		pageContext.getOut();
		// <html:base>
		BaseTag baseTag = (BaseTag) htmlBaseNobodyPool.get(BaseTag.class);
		baseTag.setPageContext(pageContext);
		baseTag.setParent((Tag) parentTag);
		baseTag.doStartTag();
		if (baseTag.doEndTag() == Tag.SKIP_PAGE) {
			htmlBaseNobodyPool.reuse(baseTag);
			return true;
		}
		htmlBaseNobodyPool.reuse(baseTag);
		return false;
	}


	/**
	 * Renders the GotoAnchor script when an anchor is given; returns true if the rest of the page must be skipped.
	 */
	private boolean renderPresentTag(JspTag parentTag, PageContext pageContext) throws Throwable {
		JspWriter out = pageContext.getOut();
		// <logic:present name="anchorToGo">
		PresentTag presentTag = (PresentTag) logicPresentNamePool.get(PresentTag.class);
		presentTag.setPageContext(pageContext);
		presentTag.setParent((Tag) parentTag);
		presentTag.setName("anchorToGo");
		int evalDoStartTag = presentTag.doStartTag();
		if (evalDoStartTag != BaseTag.SKIP_BODY) {
			int evalDoAfterBody;
			do {
				// The anchor name is written inside JavaScript string literals; the defaultStatus
				// assignment sits in a JavaScript comment, so only the location.hash assignment
				// has any effect.
				out.write("<script language=\"JavaScript\" type=\"text/javascript\">\r\nfunction GotoAnchor()\r\n{\r\n  //top.defaultStatus = \"");
				if (renderWriteTag0(presentTag, pageContext)) return true;
				out.write("\";\r\n  document.location.hash = \"");
				// Setting location.hash to the anchor name makes the browser scroll to that anchor
				// when the page loads.
				if (renderWriteTag1(presentTag, pageContext)) return true;
				out.write("\";\r\n}\r\n</script>\r\n");
				evalDoAfterBody = presentTag.doAfterBody();
			} while (evalDoAfterBody == BodyTag.EVAL_BODY_AGAIN);
		}
		if (presentTag.doEndTag() == Tag.SKIP_PAGE) {
			logicPresentNamePool.reuse(presentTag);
			return true;
		}
		logicPresentNamePool.reuse(presentTag);
		return false;
	}
	
	
	/**
	 * Writes the anchor name; returns true if the rest of the page must be skipped.
	 */
	private boolean renderWriteTag0(JspTag parentTag, PageContext pageContext) throws Throwable {
		pageContext.getOut();
		// <bean:write name="anchorToGo">
		// Both write methods share this pool; each returns its handler before the next one is taken.
		WriteTag writeTag0 = (WriteTag) beanWriteNameNobodyPool.get(WriteTag.class);
		writeTag0.setPageContext(pageContext);
		writeTag0.setParent((Tag) parentTag);
		writeTag0.setName("anchorToGo");
		writeTag0.doStartTag();
		if (writeTag0.doEndTag() == Tag.SKIP_PAGE) {
			beanWriteNameNobodyPool.reuse(writeTag0);
			return true;
		}
		beanWriteNameNobodyPool.reuse(writeTag0);
		return false;
	}


	/**
	 * Writes the anchor name; returns true if the rest of the page must be skipped.
	 */
	private boolean renderWriteTag1(JspTag parentTag, PageContext pageContext) throws Throwable {
		pageContext.getOut();
		// <bean:write name="anchorToGo">
		WriteTag writeTag1 = (WriteTag) beanWriteNameNobodyPool.get(WriteTag.class);
		writeTag1.setPageContext(pageContext);
		writeTag1.setParent((Tag) parentTag);
		writeTag1.setName("anchorToGo");
		writeTag1.doStartTag();
		if (writeTag1.doEndTag() == Tag.SKIP_PAGE) {
			beanWriteNameNobodyPool.reuse(writeTag1);
			return true;
		}
		beanWriteNameNobodyPool.reuse(writeTag1);
		return false;
	}


	/**
	 * Renders an empty GotoAnchor script when no anchor is given; returns true if the rest of the page must be skipped.
	 */
	private boolean renderNotPresentTag(JspTag parentTag, PageContext pageContext) throws Throwable {
		JspWriter out = pageContext.getOut();
		// <logic:notPresent name="anchorToGo">
		NotPresentTag notPresentTag = (NotPresentTag) logicNotPresentNamePool.get(NotPresentTag.class);
		notPresentTag.setPageContext(pageContext);
		notPresentTag.setParent((Tag) parentTag);
		notPresentTag.setName("anchorToGo");
		int evalDoStartTag = notPresentTag.doStartTag();
		if (evalDoStartTag != BaseTag.SKIP_BODY) {
			int evalDoAfterBody;
			do {
				// An empty GotoAnchor is still defined so that the onload call does not fail when
				// there is no anchor.
				out.write("<script language=\"JavaScript\" type=\"text/javascript\">\r\nfunction GotoAnchor()\r\n{\r\n}\r\n</script>\r\n");
				evalDoAfterBody = notPresentTag.doAfterBody();
			} while (evalDoAfterBody == BodyTag.EVAL_BODY_AGAIN);
		}
		if (notPresentTag.doEndTag() == Tag.SKIP_PAGE) {
			logicNotPresentNamePool.reuse(notPresentTag);
			return true;
		}
		logicNotPresentNamePool.reuse(notPresentTag);
		return false;
	}


	/**
	 * Renders the tree control; returns true if the rest of the page must be skipped.
	 */
	private boolean renderTreeControlTag(JspTag parentTag, PageContext pageContext) throws Throwable {
		pageContext.getOut();
		// <sj:tree tree="treeControl" action="viewTree.do?tree=${name}" style="tree-control" styleSelected="tree-control-selected" styleUnselected="tree-control-unselected">
		TreeControlRenderTag treeControlTag = (TreeControlRenderTag) sjTreeStyleUnselectedStyleSelectedStyleActionNobodyPool.get(TreeControlRenderTag.class);
		treeControlTag.setPageContext(pageContext);
		treeControlTag.setParent((Tag) parentTag);
		treeControlTag.setTree("treeControl");
		// The action is passed as this literal text; this page does no EL evaluation of "${name}".
		treeControlTag.setAction("viewTree.do?tree=${name}");
		treeControlTag.setStyle("tree-control");
		treeControlTag.setStyleSelected("tree-control-selected");
		treeControlTag.setStyleUnselected("tree-control-unselected");
		treeControlTag.doStartTag();
		// The tag has no body, so only doEndTag decides whether the rest of the page is skipped.
		if (treeControlTag.doEndTag() == Tag.SKIP_PAGE) {
			sjTreeStyleUnselectedStyleSelectedStyleActionNobodyPool.reuse(treeControlTag);
			return true;
		}
		sjTreeStyleUnselectedStyleSelectedStyleActionNobodyPool.reuse(treeControlTag);
		return false;
	}

}
