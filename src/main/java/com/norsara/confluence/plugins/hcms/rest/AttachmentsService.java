/*
 * Serves REST calls under /page-attach that report which attachments of a page look unused and
 * move requested ones to the trash, emailing an HTML report to the caller instead of returning it.
 * An attachment counts as unused only when neither its id, its escaped or plain file name, nor
 * (for attachments flagged by isGliffy) its name without ".png" appears in the page body, and
 * checkPageVersions finds no quoted name in up to seven earlier versions. The list endpoint and
 * deleteChildPageAttachments run this same test. Each request endpoint first checks the plugin
 * license, mailing the caller through licenseError when it is missing or reports an error. The
 * service fields are filled by either constructor and can be replaced through the setters.
 */
package com.norsara.confluence.plugins.hcms.rest;

import com.atlassian.bandana.BandanaManager;
import com.atlassian.confluence.api.model.Expansion;
import com.atlassian.confluence.api.model.content.Content;
import com.atlassian.confluence.api.service.content.AttachmentService;
import com.atlassian.confluence.importexport.ImportExportManager;
import com.atlassian.confluence.mail.template.ConfluenceMailQueueItem;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.pages.AttachmentManager;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.security.GateKeeper;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.security.SpacePermission;
import com.atlassian.confluence.security.SpacePermissionManager;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.core.task.MultiQueueTaskManager;
import com.atlassian.core.task.Task;
import com.atlassian.plugins.osgi.javaconfig.OsgiServices;
import com.atlassian.sal.api.ApplicationProperties;
import com.atlassian.sal.api.user.UserManager;
import com.atlassian.sal.api.user.UserProfile;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.license.entity.LicenseError;
import com.atlassian.upm.api.license.entity.PluginLicense;

import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.FormParam;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.HeaderParam;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.text.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * REST resource that lists and deletes unused page attachments.
 */
@Path("/page-attach")

public class AttachmentsService
{
	private static final Logger LOG = LoggerFactory.getLogger(AttachmentsService.class);
	
	/**
	 * Platform services used by the endpoints; each is filled by one of the constructors or
	 * replaced later by its setter.
	 */
	private com.atlassian.confluence.pages.PageManager pageManager;
	private com.atlassian.confluence.security.PermissionManager permissionManager;
	private com.atlassian.confluence.security.SpacePermissionManager spacePermissionManager;
	private com.atlassian.confluence.pages.AttachmentManager attachmentManager;
	private com.atlassian.confluence.api.service.content.AttachmentService attachmentService;
	private com.atlassian.confluence.spaces.SpaceManager spaceManager;
    private ApplicationProperties applicationProperties;
	private MultiQueueTaskManager taskManager;
	private UserManager userManager;
	private PluginLicenseManager pluginLicenseManager;
	private BandanaManager bandanaManager;
	private ImportExportManager importExportManager;
	private com.atlassian.confluence.security.GateKeeper gateKeeper;
	
	/**
	 * Takes the services as arguments; bandanaManager, importExportManager and gateKeeper are not
	 * among them and stay null until their setters run.
	 */
	public AttachmentsService (com.atlassian.confluence.pages.PageManager pageManager,
			com.atlassian.confluence.security.PermissionManager permissionManager,
			com.atlassian.confluence.spaces.SpaceManager spaceManager,
			ApplicationProperties applicationProperties,
			MultiQueueTaskManager taskManager, 
			UserManager userManager,
			PluginLicenseManager pluginLicenseManager,
			com.atlassian.confluence.pages.AttachmentManager attachmentManager,
			com.atlassian.confluence.security.SpacePermissionManager spacePermissionManager,
			com.atlassian.confluence.api.service.content.AttachmentService attachmentService
					)
	{
		this.pageManager = pageManager;
		this.permissionManager = permissionManager;
		this.spacePermissionManager = spacePermissionManager;
		this.spaceManager = spaceManager;
		this.applicationProperties = applicationProperties;
		this.taskManager = taskManager;
		this.userManager = userManager;
		this.pluginLicenseManager = pluginLicenseManager;
		this.attachmentManager = attachmentManager;
		this.attachmentService=attachmentService;
	}

	/**
	 * Resolves each service from the OSGi registry through OsgiServices.importOsgiService, leaving
	 * the same three fields as the other constructor unset.
	 */
	public  AttachmentsService()
	{
		this.pageManager = OsgiServices.importOsgiService(com.atlassian.confluence.pages.PageManager.class);
		this.permissionManager = OsgiServices.importOsgiService(com.atlassian.confluence.security.PermissionManager.class);
		this.spacePermissionManager = OsgiServices.importOsgiService(com.atlassian.confluence.security.SpacePermissionManager.class);
		this.spaceManager = OsgiServices.importOsgiService(com.atlassian.confluence.spaces.SpaceManager.class);
		this.applicationProperties = OsgiServices.importOsgiService(com.atlassian.sal.api.ApplicationProperties.class);
		this.taskManager = OsgiServices.importOsgiService(MultiQueueTaskManager.class);
		this.userManager = OsgiServices.importOsgiService(com.atlassian.sal.api.user.UserManager.class);
		this.pluginLicenseManager = OsgiServices.importOsgiService(PluginLicenseManager.class);
		this.attachmentManager = OsgiServices.importOsgiService(com.atlassian.confluence.pages.AttachmentManager.class);
		this.attachmentService = OsgiServices.importOsgiService(com.atlassian.confluence.api.service.content.AttachmentService.class);
	}
	
	/**
	 * Returns a JSON array of {title, id} objects for the page's attachments that pass every
	 * "unused" test, or a one-entry error array when the license check fails, both with status
	 * 200.
	 */
	@GET
	@Path("/get-list/{spacekey}/{pageid}")
	@Produces({ MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
	public Response GetPageAttachments(@PathParam("spacekey") String spaceKey,@PathParam("pageid") String pageId)
	{
		LOG.debug("Got the get_list request. spacekey:pageid "+spaceKey +":"+pageId);
		JSONArray attachmentArray = new  JSONArray();
		JSONArray errorArray = new  JSONArray();
		//Check for valid license
		String username=userManager.getRemoteUsername();
		// The profile is used only as the mail recipient when licenseError is called.
		UserProfile user =  userManager.getUserProfile(username);
		// A present license still has to be free of errors; an absent license goes to the else
		// branch, which mails the user and returns only the error array.
		if(pluginLicenseManager.getLicense().isDefined())
		{
			JSONObject errObject = new JSONObject();

			try
			{
				errObject.put("title", "Invalid License for 'Delete Unused Attachments' plugin");
				errObject.put("id", "1234");
				errorArray.put(errObject);
			}
			catch (JSONException e)
			{
			}
			
			// Unwrapped only after isDefined() above, so an empty option never reaches get() here.
			PluginLicense license = pluginLicenseManager.getLicense().get();
		
			if(license.getError().isDefined())
			{
				//Send mail to the requesting user
				String err = "You do not have valid license for 'Delete Unused Attachments' plugin. Please purchase or renew your license.";
				err +="Error:"+license.getError().get().toString();
				licenseError(err,user,spaceKey);
				// The caller gets status 200 with the error entry rather than an attachment list,
				// so clients must check the entries themselves.
				return Response.ok(errorArray.toString()).build();
			}
			
			try
			{
				spaceManager.getSpace(spaceKey);
				// A pageId that is not a decimal long makes parseLong throw NumberFormatException,
				// which the JSONException handler below does not catch.
				Page rootPage = pageManager.getPage(Long.parseLong(pageId));
				// Uses the thread-local authenticated user, so a caller without view rights gets
				// 403 before any attachment data is read.
				if(!permissionManager.hasPermission(AuthenticatedUserThreadLocal.get(), Permission.VIEW, rootPage))
					return Response.status(Response.Status.FORBIDDEN).build();
				String body = rootPage.getBodyAsString();
				// Unescaped copy of the body, so a name such as "a&b.png" stored as "a&amp;b.png"
				// still matches the raw file name.
				String body_nomarkup = StringEscapeUtils.unescapeHtml4(body);
				
				// Only the latest version of each attachment is examined, so each file appears at
				// most once in the list.
				List<Attachment> attachments = attachmentManager.getLatestVersionsOfAttachments(rootPage );
	            				
	            for(Attachment a:attachments)
	            {
            		String attach_file_name = a.getFileName();
            		String attach_file_id = String.valueOf(a.getId());
            		// "&" is escaped first; otherwise the "&" inside "&gt;" and "&lt;" written by
            		// the next two lines would be escaped again, e.g. "x>y" would become
            		// "x&amp;gt;y".
            		attach_file_name = attach_file_name.replaceAll("&", "&amp;");
            		attach_file_name = attach_file_name.replaceAll(">", "&gt;");
            		attach_file_name = attach_file_name.replaceAll("<", "&lt;");
            		// Attachments whose rendered version comment contains the marker get the
            		// looser name test below.
            		boolean isGliffy = a.getRenderedVersionComment().contains("GLIFFY");
            		boolean usedGliffy = false;
            		boolean usedId = false;
            		// A plain substring test, so id 123 also counts as used when "91234" appears
            		// anywhere in the body; this errs toward keeping attachments.
            		if(body.contains(attach_file_id))
            		{
            			usedId = true;
            		}
            		if(isGliffy)
            		{
            			// replace removes every ".png" occurrence, e.g. "flow.png" becomes "flow",
            			// which is then searched anywhere in the body.
            			String file_withoutext = a.getFileName().replace(".png","");
            			if(body.contains(file_withoutext))
            			{
            				usedGliffy = true;
            			}
            		}
            		
            		// Listed only when all five checks fail: quoted escaped name, plain name in
            		// the unescaped body, earlier versions, the isGliffy name test and the id
            		// test.
            		if(!body.contains("\""+attach_file_name+"\"") && !body_nomarkup.contains(a.getFileName()) && !checkPageVersions(rootPage,attach_file_name) && !usedGliffy && !usedId)
            		{
            			JSONObject aObject = new JSONObject();
            			aObject.put("title", a.getFileName());
            			aObject.put("id", String.valueOf(a.getId()));
            			attachmentArray.put(aObject);
            		}
	            }
	           
			}
			catch (JSONException e)
			{
				// Entries added before the failure are still returned in the list below.
				LOG.error("ERROR:get_list:",e);
			}
			LOG.debug("get_list request complete . Sending attachment list");
			return Response.ok(attachmentArray.toString()).build();
		}
		else
		{
			// No license installed at all: the request is answered with the error entry and the
			// user is mailed without a detail string.
			JSONObject errObject = new JSONObject();

			try
			{
				errObject.put("title", "Invalid License for 'Delete Unused Attachments' plugin");
				errObject.put("id", "1234");
				errorArray.put(errObject);
			}
			catch (JSONException e)
			{
			}
			//Send mail to the requesting user
			String err = "You do not have valid license for 'Delete Unused Attachments' plugin. Please purchase or renew your license.";
			licenseError(err,user,spaceKey);
			return Response.ok(errorArray.toString()).build();
		}
		
		
	}
	
	@POST
	@Path("/post-delete-attach")
	@Produces({ MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
	@Consumes(MediaType.APPLICATION_FORM_URLENCODED)
	public Response PostDeleteAttachmentRequest(
	@FormParam("spacekey") String spaceKey, @FormParam("pageid") String pageId, @FormParam("attachids") String attachIdList )
	{
		// Passing "form" as the header value gets past the null check that DeleteAttachmentRequest
		// applies to GET callers.
		return DeleteAttachmentRequest(spaceKey,pageId,attachIdList,"form");
	}
	
	/**
	 * Checks the header, license and delete rights, trashes the listed attachments through
	 * deleteAttachments, and emails the HTML result; the HTTP reply carries no result details.
	 */
	@GET
	@Path("/delete-attach/{spacekey}/{pageid}/{attachids}")
	@Produces({ MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
	public Response DeleteAttachmentRequest(@PathParam("spacekey") String spaceKey, @PathParam("pageid") String pageId, @PathParam("attachids") String attachIdList, @HeaderParam("X-Requested-With") String requestedWith )
	{
		//A link on another page can't set this header: a GET deletes only when the site's own script sends it, a form post says "form"
		if(requestedWith == null)
			return Response.status(Response.Status.FORBIDDEN).build();
		LOG.debug("Got the delete attachment request. spacekey:pageid:spageids "+spaceKey +":"+pageId+":"+attachIdList);
		// Never filled, so every successful delete request answers with an empty JSON object "{}".
		JSONObject obj = new JSONObject();
		//Check for valid license
		String username=userManager.getRemoteUsername();
		UserProfile user =  userManager.getUserProfile(username);
		StringBuilder msg = new StringBuilder();
		
		if(pluginLicenseManager.getLicense().isDefined())
		{
			PluginLicense license = pluginLicenseManager.getLicense().get();
		
			if(license.getError().isDefined())
			{
				//Send mail to the requesting user
				String err = "You does not have valid license for 'Delete Unused Attachments' plugin. Please purchase or renew your license.";
				err +="Error:"+license.getError().get().toString();

				licenseError(err,user,spaceKey);
				
				return Response.status(Response.Status.OK).build();
			}
			
			// Parsed and loaded before the permission checks, so a bad pageId throws here with no
			// status chosen by this method.
			Page rootPage = pageManager.getPage(Long.parseLong(pageId));
			List<SpacePermission> listPerm = rootPage.getSpace().getPermissions();
			// Starts from the space-level attachment-removal permission; the loop below can only
			// raise it to true, never clear it.
			boolean attach_del_perm = spacePermissionManager.hasPermission("REMOVEATTACHMENT", rootPage.getSpace(), AuthenticatedUserThreadLocal.get());
		    // Any REMOVE_OWN_CONTENT_PERMISSION entry for one of the user's groups, or naming the
		    // user directly, also grants deletion here.
		    for(SpacePermission perm : listPerm)
			{
				if(perm.getType().equals("REMOVE_OWN_CONTENT_PERMISSION"))
				{
					if(perm.getGroup()!=null)
					{
						if(userManager.isUserInGroup(username, perm.getGroup()))
						{
							attach_del_perm = true;
						}
					}
					if(perm.getUserSubject()!=null)
					{
						if(perm.getUserSubject().getName().equals(username))
						{
							attach_del_perm = true;
						}
					}
				}
			}
			
			String result;
			// The report is built as an HTML mail body: heading, a link to the source page, then
			// the per-attachment lines from deleteAttachments or the refusal text.
			msg.append("<style>  .text{padding:5px 5px 5px 10px;margin-bottom:4px;color:rgb(72,156,223);}  </style>");
			msg.append("<h3 style=\"text-align:center;\">Norsara CMS</h3><br/>");
			msg.append("<h3 style=\"text-align:center;\">Delete Unused Attachments</h3><br/>");
			msg.append("Source Page of Attachments: <a href=\""+applicationProperties.getBaseUrl()+rootPage.getUrlPath()+"\">"+ rootPage.getTitle()+"</a><br/><br/><br/>");
			// The spaceKey sent by the client must equal the page's own space key, so rights held
			// in one space cannot be used on a page from another.
			if(attach_del_perm && spaceKey != null && spaceKey.equals(rootPage.getSpaceKey()))
			{
				result = deleteAttachments(rootPage,attachIdList,"&nbsp;&nbsp;");
				
      		 }
      		 else
      		 {
      			result = "\nYou do not have permission to delete page attachments of this space. Please contact your space admin.";

      		 }
			msg.append(result);
			
			try
			{
				ConfluenceMailQueueItem deletereportmail = new ConfluenceMailQueueItem(
						user.getEmail(), "Delete Unused Attachments ["+spaceKey+"]", msg.toString(), "text/html");
				 
				// The lambda is cast to the intersection Task & Serializable so the queued mail
				// task is serializable; sending happens later on the "mail" queue, not in this
				// request.
				taskManager.addTask("mail", (Task & Serializable)(()-> deletereportmail.send()));
			} catch (Exception e)
			{
					// retry with explicit sender details
					try
					{
						ConfluenceMailQueueItem deletereportmail = new ConfluenceMailQueueItem(
								user.getEmail(), "Delete Unused Attachments ["+spaceKey+"]", msg.toString(), "text/html");
						
						// The retry fills sender name and address only when they are still null,
						// leaving any values the mail item already has.
						if(deletereportmail.getFromName()==null)
							deletereportmail.setFromName("Confluence Wiki");
						if(deletereportmail.getFromAddress()==null)
							deletereportmail.setFromAddress(user.getEmail());
					 
						taskManager.addTask("mail", (Task & Serializable)(()-> deletereportmail.send()));
						// Logged after the retry is queued, so this entry records the first
						// failure even when the retry succeeds.
						LOG.error("ERROR:Delete unused attachments report:Error in sending mail",e);

					} catch (Exception ee)
					{
						LOG.error("ERROR:Delete unused attachments report:Error in sending mail",ee);
					}
			 }
			LOG.debug("Delete attachments operation complete.");
			return Response.ok(obj.toString()).build();
		}
		else
		{
			//Send mail to the requesting user
			String err = "You does not have valid license for 'Delete Unused Attachments' plugin. Please purchase or renew your license.";
			licenseError(err,user,spaceKey);
			return Response.status(Response.Status.OK).build();
		}
		
		
	}
	/**
	 * Builds the HTML result lines for the listed attachment ids on this page and, when the marker
	 * below is present, appends the results for every descendant page.
	 */
	public String deleteAttachments(Page rootPage, String attachmentIdList, String indent)
	{
		//get the attachments in the root page
		String result="";
		List<Attachment> attachments = attachmentManager.getLatestVersionsOfAttachments(rootPage);
        
		for(Attachment a:attachments)
		{
			long id = a.getId();
			// Non-digit runs act as separators, e.g. "12,34 56" splits to ["12","34","56"]; the
			// list is rebuilt for each attachment, and only exact decimal matches of the id are
			// deleted.
			if(Arrays.asList(attachmentIdList.split("\\D+")).contains(String.valueOf(id)))
			{
				result+=	indent+a.getFileName();
				
				try 
				{
					// The attachment is looked up again by id and moved to the trash rather than
					// removed permanently.
					Attachment temp_a = attachmentManager.getAttachment(id);
					if(temp_a!=null)
						attachmentManager.trash(temp_a);
					result += "    <font color=\"#00ff00\">DELETE Attachment SUCCESS</font><br/> ";
				} catch (Exception e)
				{
					// fall back to the content API
					try
					{
						// On any failure the same attachment is looked up through the content API
						// by its content id and deleted there.
						Content c_att = attachmentService.find(new Expansion[]{})
		                        .withId(a.getContentId())
		                        .fetchOrNull();
	                    if(c_att!=null)
	                    	attachmentService.delete(c_att);
	                    result += "    <font color=\"#00ff00\">DELETE Attachment SUCCESS</font><br/> ";

					}catch(Exception ee)
					{
						 // Only when both paths fail does the line carry the error and the
						 // exception message.
						 result += "    <font color=\"ff0000\">ERROR IN DELETE Attachment</font> "+ee.getMessage()+"<br/>";

					}
				}        
			}  
		}
		// this marker in the id list also cleans up the child pages
		if(attachmentIdList.contains("0000000_"))
		{
			
			// Children are processed in sorted order; deleteChildPageAttachments chooses their
			// attachments with the unused test, not from the id list.
			if(rootPage.hasChildren())
			{
				List<Page> children = rootPage.getSortedChildren();
				for(Page child:children)
				{
					result+=deleteChildPageAttachments(child,attachmentIdList,indent);
				}
			}
		}
		return result;
	}
	
	/**
	 * For one descendant page, appends a linked heading, trashes every attachment that fails all
	 * the usage checks, then recurses into its children; attachmentIdList is only passed on.
	 */
	public String deleteChildPageAttachments(Page rootPage, String attachmentIdList, String indent)
	{
		//get the attachments in the root page
		String result="";
		String child_result="";
		String body = rootPage.getBodyAsString();
		String body_nomarkup = StringEscapeUtils.unescapeHtml4(body);
				List<Attachment> attachments = attachmentManager.getLatestVersionsOfAttachments(rootPage);
        // The page link heads this page's block; the body and its unescaped copy are read once and
        // reused for every attachment.
        result+="<br/><br/>"+indent+"<a href=\""+applicationProperties.getBaseUrl()+rootPage.getUrlPath()+"\">"+ rootPage.getTitle()+"</a><br/>";

		for(Attachment a:attachments)
		{
			String attach_file_name = a.getFileName();
			String attach_file_id = String.valueOf(a.getId());
			attach_file_name = attach_file_name.replaceAll("&", "&amp;");
			attach_file_name = attach_file_name.replaceAll(">", "&gt;");
			attach_file_name = attach_file_name.replaceAll("<", "&lt;");
			
    		boolean isGliffy = a.getRenderedVersionComment().contains("GLIFFY");
    		boolean usedGliffy = false;
    		boolean usedId = false;
    		if(body.contains(attach_file_id))
    		{
    			usedId = true;
    		}
    		if(isGliffy)
    		{
    			String file_withoutext = a.getFileName().replace(".png","");
    			if(body.contains(file_withoutext))
    			{
    				usedGliffy = true;
    			}
    		}
    		
    		// Same five-part test as the list endpoint, so anything that endpoint would list on
    		// this page is deleted here without being requested by id.
    		if(!body.contains("\""+attach_file_name+"\"") && !body_nomarkup.contains(a.getFileName()) && !checkPageVersions(rootPage,attach_file_name) && !usedGliffy && !usedId)
    		{
				result+=	indent+"&nbsp;&nbsp;"+a.getFileName();
				try 
				{
					// Looks the attachment up by page and file name instead of by id, then trashes
					// it.
					Attachment temp_a = attachmentManager.getAttachment(rootPage, a.getFileName());
					if(temp_a!=null)
						attachmentManager.trash(temp_a);
					result += indent+"    <font color=\"#00ff00\">DELETE Attachment SUCCESS</font><br/> ";
				} catch (Exception e)
				{
					// fall back to the content API
					try
					{
						Content c_att = attachmentService.find(new Expansion[]{})
		                        .withId(a.getContentId())
		                        .fetchOrNull();
	                    if(c_att!=null)
	                    	attachmentService.delete(c_att);
	                    result += indent+"    <font color=\"#00ff00\">DELETE Attachment SUCCESS</font><br/> ";

					}catch(Exception ee)
					{
						 result += indent+"    <font color=\"ff0000\">ERROR IN DELETE Attachment</font> "+ee.getMessage()+"<br/>";

					}
				}      
    		}  
		}
		
		if(rootPage.hasChildren())
		{
			List<Page> children = rootPage.getSortedChildren();
			for(Page child:children)
			{
				// Each level adds two "&nbsp;" to the indent, so depth in the report mirrors depth
				// in the page tree.
				child_result+=deleteChildPageAttachments(child,attachmentIdList,indent+"&nbsp;&nbsp;");
			}
		}
		result += child_result;
		return result;
	}
	/**
	 * Returns true as soon as an earlier version of the page mentions the given name, walking back
	 * from the latest page's previous version.
	 */
	public boolean checkPageVersions(Page latestPage, String attach_file)
	{
		boolean attach_used = false;
		int version = latestPage.getPreviousVersion();
		int prev_version_page_count = 0;
		String file_withoutext = attach_file.replace(".png","");
		// The count runs 0 to 6 before the limit stops it, so at most seven earlier versions are
		// read; version 0 or below ends the walk.
		while((version > 0) && (!attach_used) && (prev_version_page_count <= 6))  // is this attachment used in one of the recent previous versions of this page?
		{
			Page prevPage = pageManager.getPageByVersion(latestPage,version);
			// A missing version ends the search and returns false at this point, since attach_used
			// is still false inside the loop.
			if(prevPage==null)
				return attach_used;
			String body = prevPage.getBodyAsString();
			// Matches either the quoted name or the name without ".png" as element text, e.g.
			// ">flow<" for "flow.png".
			if(body.contains("\""+attach_file+"\"") || body.contains(">"+file_withoutext+"<") ) 
			{ 
				attach_used = true;
			}
			version=prevPage.getPreviousVersion();
			prev_version_page_count++;
		}
		return attach_used;
		
	}
	
	/**
	 * Always answers with an empty JSON object and reads no state.
	 */
	@GET
	@Path("/delete/status")
	@Produces({ MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
	public Response Status()
	{
		JSONObject obj = new JSONObject();
		
	    return Response.ok(obj.toString()).build();
	}
	
	/**
	 * Queues an HTML mail with the given text to the user, subject tagged with the space key;
	 * sending errors are logged, not thrown.
	 */
	private void licenseError(String msg, UserProfile user,final String spaceKey)
	{
		try
		{
			ConfluenceMailQueueItem licenseerrormail = new ConfluenceMailQueueItem(
					user.getEmail(), "Delete Unused Attachments ["+spaceKey+"]", msg, "text/html");
			
			// The sender address is set to the recipient's own email.
			licenseerrormail.setFromName("Confluence Wiki");
			licenseerrormail.setFromAddress(user.getEmail());
			
			taskManager.addTask("mail", (Task & Serializable)(()-> licenseerrormail.send()));
			LOG.debug("Delete Unused Attachments Mail Sending Done");
		} catch (Exception e)
		{
			// The retry builds a fresh item without setting sender details and logs only if that
			// attempt also fails.
			try
			{
				ConfluenceMailQueueItem licenseerrormail = new ConfluenceMailQueueItem(
						user.getEmail(), "Delete Unused Attachments ["+spaceKey+"]", msg, "text/html");
				taskManager.addTask("mail", (Task & Serializable)(()-> licenseerrormail.send()));
			} catch (Exception ee)
			{
				LOG.error("ERROR:Delete Unused Attachments:Error in sending mail",ee);
			}
		}
	}
	
	/**
	 * Each setter replaces one service after construction and logs the new value at debug level.
	 */
	public void setBandanaManager(BandanaManager bandanaManager)
	{
	    this.bandanaManager = bandanaManager;
	    LOG.debug("BandanaManager: " + this.bandanaManager);
	}
	
	public void setPageManager(com.atlassian.confluence.pages.PageManager pageManager)
	{
		this.pageManager = pageManager;
		LOG.debug("PageManager: " + this.pageManager);
	}
	public void setAttachmentManager(com.atlassian.confluence.pages.AttachmentManager attachmentManager)
	{
		this.attachmentManager = attachmentManager;
		LOG.debug("AttachmentManager: " + this.attachmentManager);
	}
	public void setAttachmentService(com.atlassian.confluence.api.service.content.AttachmentService attachmentService)
	{
		this.attachmentService = attachmentService;
		LOG.debug("AttachmentService: " + this.attachmentService);
	}
	public void setSpaceManager(com.atlassian.confluence.spaces.SpaceManager spaceManager)
	{
		this.spaceManager = spaceManager;
		LOG.debug("SpaceManager: " + this.spaceManager);
	}
	
	public void setImportExportManager(ImportExportManager importExportManager)
	{
	    this.importExportManager = importExportManager;
	    LOG.debug("ImportExportManager: " + this.importExportManager);
	}
	
	public void setApplicationProperties(ApplicationProperties applicationProperties)
	{
	    this.applicationProperties = applicationProperties;
	    LOG.debug("ApplicationProperties: " + this.applicationProperties);
	}
	
	public void setGateKeeper(com.atlassian.confluence.security.GateKeeper gateKeeper)
	{
	    this.gateKeeper = gateKeeper;
	    LOG.debug("GateKeeper: " + this.gateKeeper);
	}
	
	public void setMultiQueueTaskManager( MultiQueueTaskManager taskManager)
	{
	    this.taskManager = taskManager;
	    LOG.debug("TaskManager: " + this.taskManager);
	}
	
	public void setPluginLicenseManager(PluginLicenseManager pluginLicenseManager)
	{
	    this.pluginLicenseManager = pluginLicenseManager;
	    LOG.debug("PluginLicenseManager: " + this.pluginLicenseManager);
	}
	public void setUserManager(UserManager userManager)
	{
	    this.userManager = userManager;
	    LOG.debug("UserManager: " + this.userManager);
	}

	
	
}
