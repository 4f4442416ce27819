package com.atlassian.confluence.security;

import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.user.ConfluenceUser;

// Stand-in for the host's PermissionManager, for viewing a page: the page's space grants the user VIEWSPACE,
// and neither the page nor one of its ancestors restricts viewing to other users.
public class PermissionManager
{
	private final SpacePermissionManager spacePermissionManager;

	public PermissionManager(SpacePermissionManager spacePermissionManager)
	{
		this.spacePermissionManager = spacePermissionManager;
	}

	public boolean hasPermission(ConfluenceUser user, Permission permission, Object target)
	{
		Page page = (Page) target;
		if(!spacePermissionManager.hasPermission("VIEWSPACE", page.getSpace(), user))
			return false;
		for(; page != null; page = page.getParent())
		{
			if(!page.getViewers().isEmpty() && !page.getViewers().contains(user.getName()))
				return false;
		}
		return true;
	}
}
