package com.norsara.confluence.plugins.hcms.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.atlassian.confluence.host.Host;
import com.atlassian.confluence.mail.template.ConfluenceMailQueueItem;
import com.atlassian.plugins.osgi.javaconfig.OsgiServices;
import com.atlassian.upm.api.license.Option;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.license.entity.LicenseError;
import com.atlassian.upm.api.license.entity.PluginLicense;
import com.sun.net.httpserver.HttpServer;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Base64;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class AttachmentsServiceTest
{
	/**
	 * Whole body that a list request gets when the licence is missing or reports an error.
	 */
	private static final String LICENSE_ERROR = "[{\"id\":\"1234\",\"title\":\"Invalid License for 'Delete Unused Attachments' plugin\"}]";
	/**
	 * HTML that a result mail puts right after the name of each file deleted.
	 */
	private static final String SUCCESS = "    <font color=\"#00ff00\">DELETE Attachment SUCCESS</font>";
	private static final String NO_PERMISSION = "You do not have permission to delete page attachments of this space.";

	private HttpServer server;
	private String url;

	@BeforeEach
	void start() throws Exception
	{
		// Port 0 lets the system pick a free port, so url uses the port the server got.
		server = Host.start("src/test/resources/content.json", 0);
		url = "http://localhost:" + server.getAddress().getPort() + "/rest/hcms/1.0/page-attach/";
		// Host.start registers a manager with no licence, so a valid licence, one with no error,
		// must be registered after it.
		license(() -> Option.none());
		// The outbox is static and outlives each host, so an earlier test's mail would break the
		// count in mailTo.
		ConfluenceMailQueueItem.OUTBOX.clear();
	}

	@AfterEach
	void stop()
	{
		server.stop(0);
	}

	private static void license(PluginLicense license)
	{
		OsgiServices.register(PluginLicenseManager.class, () -> license == null ? Option.none() : Option.some(license));
	}

	private HttpResponse<String> send(String user, HttpRequest.Builder request) throws Exception
	{
		// The host takes the Basic user name as the request's user and never checks the password.
		request.header("Authorization", "Basic " + Base64.getEncoder().encodeToString((user + ":any").getBytes()));
		return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString());
	}

	private int status(String user, String path) throws Exception
	{
		return send(user, HttpRequest.newBuilder(URI.create(url + path))).statusCode();
	}

	private String get(String user, String path) throws Exception
	{
		return send(user, HttpRequest.newBuilder(URI.create(url + path)).header("X-Requested-With", "XMLHttpRequest")).body();
	}

	private Set<String> unused(long pageId) throws Exception
	{
		Set<String> entries = new TreeSet<>();
		for(Object o : new JSONArray(get("ann", "get-list/DOC/" + pageId)))
			entries.add(((JSONObject) o).getString("id") + " " + ((JSONObject) o).getString("title"));
		return entries;
	}

	private String mailTo(String address)
	{
		// Exactly one mail must be waiting; removing it leaves the outbox empty for the next
		// check.
		assertEquals(1, ConfluenceMailQueueItem.OUTBOX.size());
		String mail = ConfluenceMailQueueItem.OUTBOX.remove(0);
		assertTrue(mail.startsWith("To: " + address + "\n"), mail);
		return mail.replace("&nbsp;", "");
	}

	@Test
	void listsOnlyUnusedAttachments() throws Exception
	{
		assertEquals(Set.of("81006 x.txt", "81007 y.txt", "81012 map.png"), unused(80001));
		assertEquals("{}", get("ann", "delete/status"));
		assertEquals(200, status("bob", "get-list/DOC/80001"));
		assertEquals(403, status("bob", "get-list/DOC/80002"));
		assertEquals(403, status("bob", "get-list/DOC/80003"));
		assertEquals(403, status("dan", "get-list/DOC/80001"));
	}

	@Test
	void deletesChosenAttachmentsAndUnusedOnesOfChildPages() throws Exception
	{
		// mailTo reads the outbox straight after the response, so the mail must be sent before the
		// request returns.
		assertEquals("{}", get("ann", "delete-attach/DOC/80001/81006,0000000_"));
		String mail = mailTo("ann@example.com");
		// The same request also deletes d.zip and f.log, and no mail line names y.txt, c.png or
		// e.sh.
		for(String file : new String[] { "x.txt", "d.zip", "f.log" })
			assertTrue(mail.contains(file + SUCCESS), mail);
		for(String file : new String[] { "y.txt", "c.png", "e.sh" })
			assertFalse(mail.contains(file), mail);
		assertEquals(Set.of("81007 y.txt", "81012 map.png"), unused(80001));
		assertEquals(Set.of(), unused(80002));
		assertEquals(Set.of(), unused(80003));
	}

	@Test
	void deletesFromForm() throws Exception
	{
		send("ann", HttpRequest.newBuilder(URI.create(url + "post-delete-attach")).header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString("spacekey=DOC&pageid=80001&attachids=81007")));
		assertTrue(mailTo("ann@example.com").contains("y.txt" + SUCCESS));
		assertEquals(Set.of("81006 x.txt", "81012 map.png"), unused(80001));
	}

	@Test
	void deletesOnlyWithPermissionInThePagesSpace() throws Exception
	{
		// Without the X-Requested-With header that get adds, ann's delete is answered 403.
		assertEquals(403, status("ann", "delete-attach/DOC/80001/81006"));
		get("dan", "delete-attach/DOC/80001/81006");
		// The refusal is read from the mail, and the list below shows nothing was deleted.
		assertTrue(mailTo("dan@example.com").contains(NO_PERMISSION));
		get("bob", "delete-attach/DOC/80001/81006");
		assertTrue(mailTo("bob@example.com").contains(NO_PERMISSION));
		get("ann", "delete-attach/OTHER/80001/81006");
		assertTrue(mailTo("ann@example.com").contains(NO_PERMISSION));
		assertEquals(Set.of("81006 x.txt", "81007 y.txt", "81012 map.png"), unused(80001));
		get("cy", "delete-attach/DOC/80001/81006");
		assertTrue(mailTo("cy@example.com").contains("x.txt" + SUCCESS));
		assertEquals(Set.of("81007 y.txt", "81012 map.png"), unused(80001));
	}

	@Test
	void answersLicenseErrorWithoutValidLicense() throws Exception
	{
		// null stands for no licence, the lambda for a licence that reports EXPIRED.
		for(PluginLicense license : new PluginLicense[] { null, () -> Option.some(LicenseError.EXPIRED) })
		{
			license(license);
			assertEquals(LICENSE_ERROR, get("ann", "get-list/DOC/80001"));
			String mail = mailTo("ann@example.com");
			assertTrue(mail.contains("valid license"), mail);
			// Only the expired licence names its error in the mail.
			assertEquals(license != null, mail.contains("Error:EXPIRED"), mail);
			get("ann", "delete-attach/DOC/80001/81006");
			assertTrue(mailTo("ann@example.com").contains("valid license"));
		}
		license(() -> Option.none());
		// 81006 is still listed, so the deletes under a bad licence removed nothing.
		assertEquals(Set.of("81006 x.txt", "81007 y.txt", "81012 map.png"), unused(80001));
	}
}
