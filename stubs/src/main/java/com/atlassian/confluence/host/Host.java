package com.atlassian.confluence.host;

import com.atlassian.confluence.api.service.content.AttachmentService;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.pages.AttachmentManager;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.security.SpacePermission;
import com.atlassian.confluence.security.SpacePermissionManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.core.task.MultiQueueTaskManager;
import com.atlassian.plugins.osgi.javaconfig.OsgiServices;
import com.atlassian.sal.api.ApplicationProperties;
import com.atlassian.sal.api.user.UserManager;
import com.atlassian.sal.api.user.UserProfile;
import com.atlassian.upm.api.license.Option;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.sun.net.httpserver.HttpServer;

import jakarta.ws.rs.container.ContainerRequestFilter;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.glassfish.jersey.jdkhttp.JdkHttpServerFactory;
import org.glassfish.jersey.server.ResourceConfig;
import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;

// Stand-in for the host program, doing its part and no more: it fills the stand-in managers from a content file,
// registers them as OSGi services, and serves the REST module of the plugin's descriptor with Jersey on localhost.
// The user of a request is the HTTP Basic user name, with no password check; the plugin has no licence.
public class Host
{
	public static void main(String[] args) throws Exception
	{
		start(args.length > 0 ? args[0] : "stubs/content.json", args.length > 1 ? Integer.parseInt(args[1]) : 8090);
	}

	public static HttpServer start(String contentFile, int port) throws Exception
	{
		JSONObject content = new JSONObject(Files.readString(Path.of(contentFile)));
		UserManager userManager = new UserManager();
		for(Object o : content.getJSONArray("users"))
		{
			JSONObject user = (JSONObject) o;
			userManager.addUser(user.getString("name"), new UserProfile(user.getString("email"), Set.copyOf(strings(user.getJSONArray("groups")))));
		}
		SpaceManager spaceManager = new SpaceManager();
		for(Object o : content.getJSONArray("spaces"))
		{
			JSONObject json = (JSONObject) o;
			Space space = new Space(json.getString("key"));
			for(Object p : json.getJSONArray("permissions"))
			{
				JSONObject perm = (JSONObject) p;
				space.getPermissions().add(new SpacePermission(perm.getString("type"), perm.optString("group", null),
						perm.has("user") ? new ConfluenceUser(perm.getString("user")) : null));
			}
			spaceManager.addSpace(space);
		}
		PageManager pageManager = new PageManager();
		AttachmentManager attachmentManager = new AttachmentManager();
		for(Object o : content.getJSONArray("pages"))
		{
			JSONObject json = (JSONObject) o;
			Page page = new Page(json.getLong("id"), json.getString("title"), spaceManager.getSpace(json.getString("space")), strings(json.getJSONArray("versions")));
			pageManager.addPage(page, json.has("parent") ? pageManager.getPage(json.getLong("parent")) : null);
			page.getViewers().addAll(strings(json.optJSONArray("viewers", new JSONArray())));
			for(Object a : json.getJSONArray("attachments"))
			{
				JSONObject attachment = (JSONObject) a;
				attachmentManager.addAttachment(new Attachment(attachment.getLong("id"), attachment.getString("fileName"), page, attachment.optString("comment")));
			}
		}
		OsgiServices.register(UserManager.class, userManager);
		OsgiServices.register(SpaceManager.class, spaceManager);
		SpacePermissionManager spacePermissionManager = new SpacePermissionManager(userManager);
		OsgiServices.register(SpacePermissionManager.class, spacePermissionManager);
		OsgiServices.register(PermissionManager.class, new PermissionManager(spacePermissionManager));
		OsgiServices.register(PageManager.class, pageManager);
		OsgiServices.register(AttachmentManager.class, attachmentManager);
		OsgiServices.register(AttachmentService.class, new AttachmentService(attachmentManager));
		OsgiServices.register(MultiQueueTaskManager.class, new MultiQueueTaskManager());
		OsgiServices.register(PluginLicenseManager.class, Option::none);

		Element rest = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(Host.class.getResourceAsStream("/atlassian-plugin.xml")).getElementsByTagName("rest").item(0);
		// Only the descriptor's version is served here; the host also serves the same resources
		// with latest in place of the version.
		String path = "/rest" + rest.getAttribute("path") + "/" + rest.getAttribute("version") + "/";
		ResourceConfig config = new ResourceConfig().packages(rest.getElementsByTagName("package").item(0).getTextContent())
				.register((ContainerRequestFilter) request -> AuthenticatedUserThreadLocal.set(userOf(request.getHeaderString("Authorization"))));
		HttpServer server = JdkHttpServerFactory.createHttpServer(URI.create("http://localhost:" + port + path), config);
		String baseUrl = "http://localhost:" + server.getAddress().getPort();
		OsgiServices.register(ApplicationProperties.class, new ApplicationProperties(baseUrl));
		System.out.println("Serving the plugin at " + baseUrl + path);
		return server;
	}

	private static List<String> strings(JSONArray array)
	{
		return array.toList().stream().map(String::valueOf).collect(Collectors.toList());
	}

	private static ConfluenceUser userOf(String authorization)
	{
		if(authorization == null || !authorization.startsWith("Basic "))
			return null;
		return new ConfluenceUser(new String(Base64.getDecoder().decode(authorization.substring(6))).split(":")[0]);
	}
}
