package com.atlassian.confluence.security;

import com.atlassian.confluence.user.ConfluenceUser;

// Stand-in for the host's SpacePermission: a type granted to a group or to a user.
public class SpacePermission
{
	private final String type;
	private final String group;
	private final ConfluenceUser userSubject;

	public SpacePermission(String type, String group, ConfluenceUser userSubject)
	{
		this.type = type;
		this.group = group;
		this.userSubject = userSubject;
	}

	public String getType()
	{
		return type;
	}

	public String getGroup()
	{
		return group;
	}

	public ConfluenceUser getUserSubject()
	{
		return userSubject;
	}
}
