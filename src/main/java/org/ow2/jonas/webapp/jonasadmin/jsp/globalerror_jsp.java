/*
 * Renders the application's global error page as an HTML response, built from Struts tags for
 * localized text, the base element, images and error lists, plus a custom button tag. _jspService
 * sets up the page context and writer, then hands off to handleHtml, which writes the markup
 * around one handler call per tag. Each handler takes a tag instance from its pool, sets its page
 * context, parent and attributes, runs its start and end steps, and gives it back. A true result
 * from any handler means a tag returned SKIP_PAGE, and every caller up the chain then returns at
 * once. The pools are created in _jspInit and released in _jspDestroy, so requests must be served
 * between those two calls.
 */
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
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.IterationTag;
import javax.servlet.jsp.tagext.JspTag;
import javax.servlet.jsp.tagext.Tag;

import org.apache.AnnotationProcessor;
import org.apache.jasper.Constants;
import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspSourceDependent;
import org.apache.jasper.runtime.TagHandlerPool;
import org.apache.struts.taglib.bean.MessageTag;
import org.apache.struts.taglib.html.BaseTag;
import org.apache.struts.taglib.html.ErrorsTag;
import org.apache.struts.taglib.html.HtmlTag;
import org.apache.struts.taglib.html.ImgTag;
import org.ow2.jonas.webapp.taglib.JonasButtonTag;

/**
 * Display the global errors.
 */
public final class globalerror_jsp extends HttpJspBase
   implements JspSourceDependent {
  private static final JspFactory jspFactory = JspFactory.getDefaultFactory();
  /**
   * Paths of the tag library descriptor and the included page fragments this page depends on,
   * filled once when the class loads and reported through getDependants.
   */
  private static List dependants;
  static {
    dependants = new ArrayList(3);
    dependants.add("/WEB-INF/sj.tld");
    dependants.add("/begin.jsp");
    dependants.add("/end.jsp");
  }
  /**
   * Tag handler pools, one per tag type and attribute combination. The message pool serves the
   * title, heading and button-label lookups, the image pool serves both logos, and the errors pool
   * serves both error lists.
   */
  private TagHandlerPool tagPoolHtmlLocale;
  private TagHandlerPool tagPoolBeanMessageKeyNobody;
  private TagHandlerPool tagPoolHtmlBaseNobody;
  private TagHandlerPool tagPoolHtmlImgSrcBorderNobody;
  private TagHandlerPool tagPoolHtmlErrorsNobody;
  private TagHandlerPool tagPoolSjJonasbuttonTargetPage;
  private ExpressionFactory elExpressionFactory;
  private AnnotationProcessor annotationProcessor;

  public Object getDependants() {
    return dependants;
  }

  /**
   * Runs once before any request. It creates the six pools from the servlet configuration, then
   * reads the expression factory and the annotation processor stored as a servlet context
   * attribute. The processor is null when that attribute is absent.
   */
  public void _jspInit()
  {
    this.tagPoolHtmlLocale = TagHandlerPool.getTagHandlerPool(getServletConfig());
    this.tagPoolBeanMessageKeyNobody = TagHandlerPool.getTagHandlerPool(getServletConfig());
    this.tagPoolHtmlBaseNobody = TagHandlerPool.getTagHandlerPool(getServletConfig());
    this.tagPoolHtmlImgSrcBorderNobody = TagHandlerPool.getTagHandlerPool(getServletConfig());
    this.tagPoolHtmlErrorsNobody = TagHandlerPool.getTagHandlerPool(getServletConfig());
    this.tagPoolSjJonasbuttonTargetPage = TagHandlerPool.getTagHandlerPool(getServletConfig());
    this.elExpressionFactory = jspFactory.getJspApplicationContext(getServletConfig().getServletContext()).getExpressionFactory();
    ServletContext servletContext = getServletConfig().getServletContext();
    this.annotationProcessor = (AnnotationProcessor)servletContext.getAttribute(AnnotationProcessor.class.getName());
  }

  /**
   * Returns every pool's tag instances for cleanup when the servlet is taken out of service. It
   * relies on _jspInit having set each pool, since a null pool would throw here.
   */
  public void _jspDestroy()
  {
    this.tagPoolHtmlLocale.release();
    this.tagPoolBeanMessageKeyNobody.release();
    this.tagPoolHtmlBaseNobody.release();
    this.tagPoolHtmlImgSrcBorderNobody.release();
    this.tagPoolHtmlErrorsNobody.release();
    this.tagPoolSjJonasbuttonTargetPage.release();
  }

  /**
   * The content type is set before the page context is obtained, so the writer it creates uses
   * UTF-8. The page context is released in the finally block whether rendering finished, was
   * skipped or failed.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException
  {

    PageContext pageContext = null;
    JspWriter out = null;
    JspWriter _jspx_out = null;
    PageContext _jspx_page_context = null;


    try {
      response.setContentType("text/html;charset=utf-8");
      // The arguments ask for no error page URL, a session, the default buffer size and autoflush.
      pageContext = jspFactory.getPageContext(this, request, response,
      			null, true, Constants.DEFAULT_BUFFER_SIZE, true);
      _jspx_page_context = pageContext;
      pageContext.getServletContext();
      pageContext.getServletConfig();
      pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("<!-- Standard Struts Entries -->\r\n");
      out.write("\r\n");

      // True means a tag returned SKIP_PAGE, so nothing more is written; the finally block still
      // releases the context.
      if (handleHtml(_jspx_page_context))
        return;
    } catch (Throwable t) {
      // SkipPageException is how a tag ends the page on purpose, so it is dropped without clearing
      // output or reporting an error. Any other Throwable goes to the page context's error
      // handling.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        // out is null if the failure came before getOut. Clearing only applies when there is a
        // buffer; with size zero the text has already been sent.
        if (out != null && out.getBufferSize() != 0)
          try { out.clearBuffer(); } catch (IOException e) {}
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      jspFactory.releasePageContext(_jspx_page_context);
    }
  }

  /**
   * Writes the whole document inside the html tag with locale enabled. The body is written once
   * per pass while doAfterBody returns EVAL_BODY_AGAIN, and is skipped entirely if doStartTag
   * returns SKIP_BODY. Returns true when this tag or any nested handler signals SKIP_PAGE.
   */
  private boolean handleHtml(PageContext pageContext)
     throws Throwable
  {
    JspWriter out = pageContext.getOut();
    HtmlTag htmlTag = (HtmlTag) this.tagPoolHtmlLocale.get(HtmlTag.class);
    htmlTag.setPageContext(pageContext);
    htmlTag.setParent(null);
    htmlTag.setLocale(true);
    int evalBody = htmlTag.doStartTag();
    boolean evalAgain = (evalBody != Tag.SKIP_BODY);
    while (evalAgain) {
      out.write("<!-- Standard Content -->\r\n");
      out.write("\r\n");
      out.write("<head>\r\n");
      out.write("  <title>");

      // Title text comes from the message key title.application.
      if (handleTitleMessage(htmlTag, pageContext)) return true;

      out.write("</title>\r\n");
      out.write("  ");

      if (handleBase(htmlTag, pageContext)) return true;

      out.write("<link rel=\"stylesheet\" type=\"text/css\" href=\"style/jonasAdmin.css\">\r\n");
      out.write("</head>\r\n");
      out.write("<!-- Body -->\r\n");
      out.write("\r\n");
      out.write("<body class=\"errors\">\r\n");
      // From here to the closing marker, the orange logo, the fixed "Global error" heading and the
      // first error list are written between HTML comment markers, so a browser does not display
      // them.
      out.write("<!--\r\n");
      out.write("<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\r\n");
      out.write("<tr>\r\n");
      out.write("  <td>");

      if (handleOrangeLogo(htmlTag, pageContext)) return true;

      out.write("</td>\r\n");
      out.write("  <td><h1>Global error</h1></td>\r\n");
      out.write("</tr>\r\n");
      out.write("</table>\r\n");
      out.write("<p>\r\n");

      if (handleGlobalErrors(htmlTag, pageContext)) return true;

      out.write("<p>\r\n");
      out.write("-->\r\n");
      out.write("<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\r\n");
      out.write("<tr>\r\n");
      out.write("  <td><h1>");

      if (handleGlobalErrorMessage(htmlTag, pageContext)) return true;

      out.write("</h1></td>\r\n");
      out.write("  <td align=\"right\">");

      if (handleLogo(htmlTag, pageContext)) return true;

      out.write("</td>\r\n");
      out.write("</tr>\r\n");
      out.write("<tr><td colspan=\"2\"><p>");

      if (handleErrors(htmlTag, pageContext)) return true;

      out.write("<p></td></tr>\r\n");
      out.write("<tr><td colspan=\"2\">&nbsp;</td></tr>\r\n");
      out.write("<tr><td colspan=\"2\" align=\"center\">");

      if (handleJonasButton(htmlTag, pageContext)) return true;

      out.write("</td></tr>\r\n");
      out.write("</table>\r\n");
      out.write("</body>\r\n");
      out.write("\r\n");
      out.write("<!-- Standard Footer -->\r\n");
      out.write("\r\n");
      // Any result other than EVAL_BODY_AGAIN ends the loop, for example SKIP_BODY.
      evalAgain = (htmlTag.doAfterBody() == IterationTag.EVAL_BODY_AGAIN);
    }
    // The tag goes back to its pool on both paths; SKIP_PAGE is passed to the caller rather than
    // acted on here.
    if (htmlTag.doEndTag() == Tag.SKIP_PAGE)
    {
      this.tagPoolHtmlLocale.reuse(htmlTag);
      return true;
    }
    this.tagPoolHtmlLocale.reuse(htmlTag);

    return false;
  }

  /**
   * Writes the localized text for key title.application inside the title element. The tag has no
   * body, so the doStartTag result is not checked and only doEndTag's result matters.
   */
  private boolean handleTitleMessage(JspTag parentTag, PageContext pageContext)
     throws Throwable
  {
    pageContext.getOut();
    MessageTag messageTag = (MessageTag) this.tagPoolBeanMessageKeyNobody.get(MessageTag.class);
    messageTag.setPageContext(pageContext);
    messageTag.setParent((Tag) parentTag);
    messageTag.setKey("title.application");
    messageTag.doStartTag();
    if (messageTag.doEndTag() == Tag.SKIP_PAGE)
    {
      this.tagPoolBeanMessageKeyNobody.reuse(messageTag);
      return true;
    }
    this.tagPoolBeanMessageKeyNobody.reuse(messageTag);

    return false;
  }

  /**
   * Emits the Struts base element inside head, before the relative stylesheet and image paths that
   * follow in the page.
   */
  private boolean handleBase(JspTag parentTag, PageContext pageContext)
     throws Throwable
  {
    pageContext.getOut();
    BaseTag baseTag = (BaseTag) this.tagPoolHtmlBaseNobody.get(BaseTag.class);
    baseTag.setPageContext(pageContext);
    baseTag.setParent((Tag) parentTag);
    baseTag.doStartTag();
    if (baseTag.doEndTag() == Tag.SKIP_PAGE)
    {
      this.tagPoolHtmlBaseNobody.reuse(baseTag);
      return true;
    }
    this.tagPoolHtmlBaseNobody.reuse(baseTag);

    return false;
  }

  /**
   * Writes the orange logo image with border 0, inside the commented-out block.
   */
  private boolean handleOrangeLogo(JspTag parentTag, PageContext pageContext)
     throws Throwable
  {
    pageContext.getOut();
    ImgTag imgTag = (ImgTag) this.tagPoolHtmlImgSrcBorderNobody.get(ImgTag.class);
    imgTag.setPageContext(pageContext);
    imgTag.setParent((Tag) parentTag);
    imgTag.setBorder("0");
    imgTag.setSrc("images/logo/JonasSadSmall_Orange.jpg");
    imgTag.doStartTag();
    if (imgTag.doEndTag() == Tag.SKIP_PAGE)
    {
      this.tagPoolHtmlImgSrcBorderNobody.reuse(imgTag);
      return true;
    }
    this.tagPoolHtmlImgSrcBorderNobody.reuse(imgTag);

    return false;
  }

  /**
   * Writes the Struts error list with no property filter, inside the commented-out block. It
   * follows the same steps as handleErrors.
   */
  private boolean handleGlobalErrors(JspTag parentTag, PageContext pageContext)
     throws Throwable
  {
    pageContext.getOut();
    ErrorsTag errorsTag = (ErrorsTag) this.tagPoolHtmlErrorsNobody.get(ErrorsTag.class);
    errorsTag.setPageContext(pageContext);
    errorsTag.setParent((Tag) parentTag);
    errorsTag.doStartTag();
    if (errorsTag.doEndTag() == Tag.SKIP_PAGE)
    {
      this.tagPoolHtmlErrorsNobody.reuse(errorsTag);
      return true;
    }
    this.tagPoolHtmlErrorsNobody.reuse(errorsTag);

    return false;
  }

  /**
   * Writes the visible heading from message key title.error.global.
   */
  private boolean handleGlobalErrorMessage(JspTag parentTag, PageContext pageContext)
     throws Throwable
  {
    pageContext.getOut();
    MessageTag messageTag = (MessageTag) this.tagPoolBeanMessageKeyNobody.get(MessageTag.class);
    messageTag.setPageContext(pageContext);
    messageTag.setParent((Tag) parentTag);
    messageTag.setKey("title.error.global");
    messageTag.doStartTag();
    if (messageTag.doEndTag() == Tag.SKIP_PAGE)
    {
      this.tagPoolBeanMessageKeyNobody.reuse(messageTag);
      return true;
    }
    this.tagPoolBeanMessageKeyNobody.reuse(messageTag);

    return false;
  }

  /**
   * Writes the second logo image with border 0, right-aligned beside the visible heading.
   */
  private boolean handleLogo(JspTag parentTag, PageContext pageContext)
     throws Throwable
  {
    pageContext.getOut();
    ImgTag imgTag = (ImgTag) this.tagPoolHtmlImgSrcBorderNobody.get(ImgTag.class);
    imgTag.setPageContext(pageContext);
    imgTag.setParent((Tag) parentTag);
    imgTag.setBorder("0");
    imgTag.setSrc("images/logo/JonasSadSmall.png");
    imgTag.doStartTag();
    if (imgTag.doEndTag() == Tag.SKIP_PAGE)
    {
      this.tagPoolHtmlImgSrcBorderNobody.reuse(imgTag);
      return true;
    }
    this.tagPoolHtmlImgSrcBorderNobody.reuse(imgTag);

    return false;
  }

  /**
   * Writes the visible error list in the full-width table row, below the heading.
   */
  private boolean handleErrors(JspTag parentTag, PageContext pageContext)
     throws Throwable
  {
    pageContext.getOut();
    ErrorsTag errorsTag = (ErrorsTag) this.tagPoolHtmlErrorsNobody.get(ErrorsTag.class);
    errorsTag.setPageContext(pageContext);
    errorsTag.setParent((Tag) parentTag);
    errorsTag.doStartTag();
    if (errorsTag.doEndTag() == Tag.SKIP_PAGE)
    {
      this.tagPoolHtmlErrorsNobody.reuse(errorsTag);
      return true;
    }
    this.tagPoolHtmlErrorsNobody.reuse(errorsTag);

    return false;
  }

  /**
   * Renders the custom button with page "/" and target "_top". Its body, the refresh label, is
   * written straight to the current writer when doStartTag returns EVAL_BODY_INCLUDE. Otherwise it
   * is captured in a pushed BodyContent for the tag to use.
   */
  private boolean handleJonasButton(JspTag parentTag, PageContext pageContext)
     throws Throwable
  {
    JspWriter out = pageContext.getOut();
    JonasButtonTag buttonTag = (JonasButtonTag) this.tagPoolSjJonasbuttonTargetPage.get(JonasButtonTag.class);
    buttonTag.setPageContext(pageContext);
    buttonTag.setParent((Tag) parentTag);
    buttonTag.setPage("/");
    buttonTag.setTarget("_top");
    int evalBody = buttonTag.doStartTag();
    if (evalBody != Tag.SKIP_BODY) {
      // Any value other than SKIP_BODY and EVAL_BODY_INCLUDE gets a fresh BodyContent.
      // setBodyContent and doInitBody must run before the first body pass.
      if (evalBody != Tag.EVAL_BODY_INCLUDE)
      {
        // Buffer the body content for the button tag
        out = pageContext.pushBody();
        buttonTag.setBodyContent((BodyContent)out);
        buttonTag.doInitBody();
      }
      boolean evalAgain;
      // The do-while writes the body at least once, then repeats it only while doAfterBody returns
      // EVAL_BODY_AGAIN.
      do {
        if (handleRefreshMessage(buttonTag, pageContext)) return true;

        evalAgain = (buttonTag.doAfterBody() == IterationTag.EVAL_BODY_AGAIN);
      } while (evalAgain);
      // popBody restores the enclosing writer and pairs with the pushBody above. Without it, the
      // rest of handleHtml's output would go into the button's buffer.
      if (evalBody != Tag.EVAL_BODY_INCLUDE)
      {
        out = pageContext.popBody();
      }
    }
    if (buttonTag.doEndTag() == Tag.SKIP_PAGE)
    {
      this.tagPoolSjJonasbuttonTargetPage.reuse(buttonTag);
      return true;
    }
    this.tagPoolSjJonasbuttonTargetPage.reuse(buttonTag);

    return false;
  }

  /**
   * Writes the label for key button.refresh with the button tag as its parent. When the button
   * buffers its body, this text lands in that buffer rather than the page.
   */
  private boolean handleRefreshMessage(JspTag parentTag, PageContext pageContext)
     throws Throwable
  {
    pageContext.getOut();
    MessageTag messageTag = (MessageTag) this.tagPoolBeanMessageKeyNobody.get(MessageTag.class);
    messageTag.setPageContext(pageContext);
    messageTag.setParent((Tag) parentTag);
    messageTag.setKey("button.refresh");
    messageTag.doStartTag();
    if (messageTag.doEndTag() == Tag.SKIP_PAGE)
    {
      this.tagPoolBeanMessageKeyNobody.reuse(messageTag);
      return true;
    }
    this.tagPoolBeanMessageKeyNobody.reuse(messageTag);

    return false;
  }

}
