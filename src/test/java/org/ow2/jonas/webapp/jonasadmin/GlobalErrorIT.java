/*
 * Loads the global error page directly and checks its texts and logo. It then follows the Refresh
 * button, drawn by JonasButtonTag, back to the console's main frameset.
 */
package org.ow2.jonas.webapp.jonasadmin;

import static org.junit.Assert.assertTrue;
import static org.ow2.jonas.webapp.jonasadmin.ConsoleSession.message;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * The global error page (globalerror.jsp) and its Refresh button.
 */
public class GlobalErrorIT {

	@Test
	public void showsHeadingLogoAndRefreshButtonToConsole() throws Exception {
		ConsoleSession session = new ConsoleSession();
		String page = session.get("globalerror.jsp");
		assertTrue(page, page.contains("<h1>" + message("title.error.global") + "</h1>"));
		assertTrue(page, page.contains("<img src=\"images/logo/JonasSadSmall.png"));
		// Fetches the logo only to check that it is served with status 200.
		session.get("images/logo/JonasSadSmall.png");
		// Matches the anchor JonasButtonTag writes: target _top, class jonasButton, body the
		// refresh label; group 1 captures the href.
		Matcher button = Pattern.compile("<a href=\"([^\"]*)\" target=\"_top\" class=\"jonasButton\">"
			+ message("button.refresh") + "</a>").matcher(page);
		assertTrue(page, button.find());
		// The link carries the context path, and get resolves such an absolute path against
		// CONSOLE's host.
		assertTrue(button.group(1), button.group(1).startsWith("/console/"));
		String console = session.get(button.group(1));
		// The main frameset proves the button leads back to the console.
		assertTrue(console, console.contains("<frameset cols=\"250,*\">"));
	}
}
