/*
 * Renders a frameset that splits the right-hand area into rows, 96 pixels for a borderless top
 * frame and the rest for a content frame. It shares its structure with the main frame page: a
 * Struts html:html tag with locale on, a title from the message key title.application, a base
 * element and a stylesheet link. Three tag handler pools are filled in _jspInit, borrowed from on
 * every _jspService call and released in _jspDestroy, so init must come first. Frame URLs go
 * through encodeURL so session tracking works without cookies.
 */
package org.ow2.jonas.webapp.jonasadmin.jsp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.el.ExpressionFactory;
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
import org.apache.struts.taglib.html.BaseTag;
import org.apache.struts.taglib.html.HtmlTag;

public final class frameright_jsp extends HttpJspBase implements JspSourceDependent { 

	/**
	 * Returns the static list of two included page paths that the JSP runtime consults for this
	 * page's dependencies.
	 */
	public Object getDependants() {
		return dependants;
	}

	/**
	 * Pools are created from this servlet's own config, so every instance of the page keeps its
	 * own set of pooled handlers.
	 */
	public void _jspInit() {
		tagPoolHtmlLocale = TagHandlerPool.getTagHandlerPool(getServletConfig());
		tagPoolBeanMessageKeyNobody = TagHandlerPool.getTagHandlerPool(getServletConfig());
		tagPoolHtmlBaseNobody = TagHandlerPool.getTagHandlerPool(getServletConfig());
		elExpressionFactory = jspFactory.getJspApplicationContext(getServletConfig().getServletContext()).getExpressionFactory();
		annotationProcessor = 
			(AnnotationProcessor)getServletConfig().getServletContext().getAttribute(AnnotationProcessor.class.getName());
	}

	/**
	 * After release the pools are empty and must not be borrowed from again.
	 */
	public void _jspDestroy() {
		tagPoolHtmlLocale.release();
		tagPoolBeanMessageKeyNobody.release();
		tagPoolHtmlBaseNobody.release();
	}

	public void _jspService(HttpServletRequest request, HttpServletResponse response)
				throws IOException, ServletException {

		PageContext pageContext = null;
		JspWriter out = null;

		// Object's temporaries
		JspWriter jspOut = null;
		PageContext jspPageContext = null;

		// Tag's variable
		HtmlTag htmlTag;

		// The page context is asked for with no error page URL, session use on, the default buffer
		// size and autoflush on.
		try {
			// Setting content type
			response.setContentType("text/html;charset=utf-8");

			// Initializing JSP environment
			pageContext = jspFactory.getPageContext(this, request, response, null, true, Constants.DEFAULT_BUFFER_SIZE, true);
			jspPageContext = pageContext;
			pageContext.getServletContext();
			pageContext.getServletConfig();
			pageContext.getSession();
			out = pageContext.getOut();
			jspOut = out;

			// <html:html locale="true">
			htmlTag = (HtmlTag) tagPoolHtmlLocale.get(HtmlTag.class);
			htmlTag.setPageContext(jspPageContext);
			htmlTag.setParent(null);
			htmlTag.setLocale(true);
			// When the tag returns SKIP_BODY nothing inside html:html is written and only doEndTag
			// runs.
			int _jspx_eval_html_htmlTag = htmlTag.doStartTag();
			if (_jspx_eval_html_htmlTag != Tag.SKIP_BODY) {
				do {
					out.write("<head>\r\n  <title>");
					// A true result means the nested message tag ended with SKIP_PAGE, so
					// rendering stops here and the finally block releases the page context.
					if (writeMessageTag(htmlTag, jspPageContext))
						return;
					out.write("</title>\r\n  ");
					if (writeBaseTag(htmlTag, jspPageContext))
						return;
					out.write("<link rel=\"stylesheet\" type=\"text/css\" href=\"style/jonasAdmin.css\">\r\n</head>\r\n");
					// The frameset turns off spacing and borders so the top bar and the content
					// area join without a gap.
					out.write("<frameset rows=\"96,*\" framespacing=\"0\" frameborder=\"0\" border=\"0\">\r\n  <frame name=\"top\" src=\"");
					// The firstCall=true parameter is sent to EditTop.do on the top frame's first
					// load.
					out.print(response.encodeURL("EditTop.do?firstCall=true"));
					out.write("\" scrolling=\"No\">\r\n  <frame name=\"content\" src=\"");
					out.print(response.encodeURL("welcomeContent.jsp"));
					out.write(
						"\" scrolling=\"auto\">\r\n</frameset>\r\n");out.write("<noframes>\r\n<body bgcolor=\"#FFFFFF\" text=\"#000000\">\r\n  <h1>Sorry, use a browser who accepts the frames !</h1>\r\n</body>\r\n</noframes>\r\n");
							// Only EVAL_BODY_AGAIN repeats the body; with any other value the
							// frameset is written once.
							int evalDoAfterBody = htmlTag.doAfterBody();
					if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
						break;
						} while (true);
			}
			// Whether or not the end tag skips the rest of the page, the handler is put back in
			// its pool before leaving.
			if (htmlTag.doEndTag() == HtmlTag.SKIP_PAGE) {
				tagPoolHtmlLocale.reuse(htmlTag);
				return;
			}
			tagPoolHtmlLocale.reuse(htmlTag);
		}
		// Catching exception arisen an the JSP page environment
		catch (Throwable throwable) {
			// SkipPageException needs no handling; other errors clear the buffer when it has size
			// so partial output is discarded before the page context handles the error.
			if (!(throwable instanceof SkipPageException)) {
				out = jspOut;
				if (out != null && out.getBufferSize() != 0)
					try {
						out.clearBuffer();
					}
					catch (IOException ioException) {
					}
				if (jspPageContext != null) {
					jspPageContext.handlePageException(throwable);
				}
			}
		}
		// Releasing resources
		finally {
			// Runs on normal, early and exceptional exits alike, releasing the page context
			// fetched for this request.
			jspFactory.releasePageContext(jspPageContext);
		}
	}

	private static List dependants = new ArrayList(2);

	static {
		dependants.add("/begin.jsp");
		dependants.add("/end.jsp");
	}

	// TagHandlerPools' variable
	private TagHandlerPool tagPoolHtmlLocale;
	/**
	 * Each pool serves one tag shape used here: html:html with locale, bean:message with a key but
	 * no body, and html:base with no body.
	 */
	private TagHandlerPool tagPoolBeanMessageKeyNobody;
	private TagHandlerPool tagPoolHtmlBaseNobody;

	// Global environment's variables
	private ExpressionFactory elExpressionFactory;
	private AnnotationProcessor annotationProcessor;
	/**
	 * A single factory, obtained at class load, is shared by all instances.
	 */
	static private final JspFactory jspFactory = JspFactory.getDefaultFactory();

	/**
	 * Takes a pooled message tag, parents it to the html tag, sets key title.application and runs
	 * it, which writes the localized title; it answers true only if the end tag asked to skip the
	 * page, returning the handler to the pool first.
	 */
	private boolean writeMessageTag(JspTag htmlTag, PageContext jspPageContext) throws Throwable {
		// <bean:message key="title.application">
		jspPageContext.getOut();
		MessageTag messageTag = (MessageTag) tagPoolBeanMessageKeyNobody.get(MessageTag.class);
		messageTag.setPageContext(jspPageContext);
		messageTag.setParent((Tag) htmlTag);
		messageTag.setKey("title.application");
		messageTag.doStartTag();
		if (messageTag.doEndTag() == HtmlTag.SKIP_PAGE) {
			tagPoolBeanMessageKeyNobody.reuse(messageTag);
			return true;
		}
		tagPoolBeanMessageKeyNobody.reuse(messageTag);
		return false;
	}

	/**
	 * Emits a base element through a pooled html:base handler so the relative stylesheet and frame
	 * URLs resolve against it; a true result tells the caller to stop rendering.
	 */
	private boolean writeBaseTag(JspTag htmlTag, PageContext jspPageContext) throws Throwable {
		// <html:base>
		jspPageContext.getOut();
		BaseTag baseTag = (BaseTag) tagPoolHtmlBaseNobody.get(BaseTag.class);
		baseTag.setPageContext(jspPageContext);
		baseTag.setParent((Tag) htmlTag);
		baseTag.doStartTag();
		if (baseTag.doEndTag() == HtmlTag.SKIP_PAGE) {
			tagPoolHtmlBaseNobody.reuse(baseTag);
			return true;
		}
		tagPoolHtmlBaseNobody.reuse(baseTag);
		return false;
	}
}
