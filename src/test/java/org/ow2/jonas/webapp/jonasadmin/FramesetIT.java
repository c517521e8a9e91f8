/*
 * Checks the two framesets as served, starting from fresh sessions. The first request carries no
 * cookie, so frame URLs are rewritten with the session id. The second test follows the right
 * frameset's frames within the same session.
 */
package org.ow2.jonas.webapp.jonasadmin;

import static org.junit.Assert.assertTrue;
import static org.ow2.jonas.webapp.jonasadmin.ConsoleSession.CONSOLE;
import static org.ow2.jonas.webapp.jonasadmin.ConsoleSession.message;

import org.junit.Test;

/**
 * The main frameset (framemain.jsp) and the right frameset (frameright.jsp), as the console serves
 * them.
 */
public class FramesetIT {

	@Test
	public void contextRootOpensMainFramesetWithSessionInFrameUrls() throws Exception {
		String page = new ConsoleSession().get("");
		assertTrue(page, page.contains("<title>" + message("title.application") + "</title>"));
		// The base href must equal CONSOLE, so console.url has to match the address the server
		// writes.
		assertTrue(page, page.contains("<base href=\"" + CONSOLE + "\">"));
		assertTrue(page, page.contains("<link rel=\"stylesheet\" type=\"text/css\" href=\"style/jonasAdmin.css\">"));
		// A first request has no cookie yet, so the frame URLs carry the session id.
		assertTrue(page, page.matches("(?s).*<frame name=\"tree\" src=\"setUpTree\\.do;jsessionid=\\w+\".*"));
		assertTrue(page, page.matches("(?s).*<frame name=\"right\" src=\"frameright\\.jsp;jsessionid=\\w+\".*"));
	}

	@Test
	public void rightFramesetShowsTopBarAndWelcomePage() throws Exception {
		ConsoleSession session = new ConsoleSession();
		String page = session.get("frameright.jsp");
		// URL rewriting puts ;jsessionid in the path, before the query string.
		assertTrue(page, page.matches("(?s).*<frame name=\"top\" src=\"EditTop\\.do;jsessionid=\\w+\\?firstCall=true\".*"));
		assertTrue(page, page.matches("(?s).*<frame name=\"content\" src=\"welcomeContent\\.jsp;jsessionid=\\w+\".*"));
		// The session now sends its cookie, so the frame pages are fetched in the same server
		// session.
		String top = session.get("EditTop.do?firstCall=true");
		assertTrue(top, top.contains("<h1>" + message("title.application") + "</h1>"));
		String welcome = session.get("welcomeContent.jsp");
		assertTrue(welcome, welcome.contains(message("label.welcome")));
	}
}
