package com.atlassian.sal.api.user;

import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;

import java.util.HashMap;
import java.util.Map;

// Stand-in for the host's UserManager: the users in memory, by name.
public class UserManager
{
	private final Map<String, UserProfile> users = new HashMap<>();

	/**
	 * SAL's UserManager has no such method; here it is the only way users become known.
	 */
	public void addUser(String name, UserProfile profile)
	{
		users.put(name, profile);
	}

	public String getRemoteUsername()
	{
		ConfluenceUser user = AuthenticatedUserThreadLocal.get();
		return user == null ? null : user.getName();
	}

	public UserProfile getUserProfile(String name)
	{
		return name == null ? null : users.get(name);
	}

	public boolean isUserInGroup(String name, String group)
	{
		UserProfile profile = getUserProfile(name);
		return profile != null && profile.groups.contains(group);
	}
}
