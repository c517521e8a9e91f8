/*
 * Test helper that plays one browser session. Each get sends back the cookie from earlier answers,
 * so several gets on one instance share the server session. A new instance starts with no cookie
 * and so opens a new session. message reads the same resource bundle the console uses, so tests
 * compare against the real texts.
 */
package org.ow2.jonas.webapp.jonasadmin;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ResourceBundle;

/**
 * A browser's session on the console that the build serves for the integration tests: it keeps
 * the session cookie that the console sets, and sends it back.
 */
class ConsoleSession {

	/**
	 * Base URL, overridable with the system property console.url. Addresses are resolved against
	 * it: "" gives the context root itself, "frameright.jsp" a page under it, and "/console/..."
	 * replaces the whole path.
	 */
	static final String CONSOLE = System.getProperty("console.url", "http://localhost:18080/console/");

	private String cookie;

	/**
	 * The text of the message resources under that key.
	 */
	static String message(String key) {
		// Loaded from the test classpath for the default locale.
		return ResourceBundle.getBundle("ApplicationResources").getString(key);
	}

	/**
	 * Requests the page at that address, relative to the context root, and returns what it
	 * answers, which must be a page.
	 */
	String get(String address) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(new URL(CONSOLE), address).openConnection();
		if (cookie != null) {
			connection.setRequestProperty("Cookie", cookie);
		}
		// Any answer but 200 fails the test, and the address is the failure message.
		assertEquals(address, 200, connection.getResponseCode());
		String setCookie = connection.getHeaderField("Set-Cookie");
		if (setCookie != null) {
			// Only name=value before the first ';' is kept, dropping attributes such as Path,
			// since that is all a Cookie header carries back.
			cookie = setCookie.substring(0, setCookie.indexOf(';'));
		}
		try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
