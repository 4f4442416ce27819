package com.atlassian.confluence.security;

import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.sal.api.user.UserManager;

// Stand-in for the host's SpacePermissionManager: reads the grants of the space.
public class SpacePermissionManager
{
	private final UserManager userManager;

	public SpacePermissionManager(UserManager userManager)
	{
		this.userManager = userManager;
	}

	public boolean hasPermission(String type, Space space, ConfluenceUser user)
	{
		// Anonymous (null) users are refused here; the host checks the space's anonymous grants.
		if(user == null)
			return false;
		for(SpacePermission perm : space.getPermissions())
		{
			if(perm.getType().equals(type) && ((perm.getUserSubject() != null && perm.getUserSubject().getName().equals(user.getName()))
					|| (perm.getGroup() != null && userManager.isUserInGroup(user.getName(), perm.getGroup()))))
				return true;
		}
		return false;
	}
}
