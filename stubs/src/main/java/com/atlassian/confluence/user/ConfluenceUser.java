package com.atlassian.confluence.user;

// Stand-in for the host's ConfluenceUser: a user known by name.
public class ConfluenceUser
{
	private final String name;

	public ConfluenceUser(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}
}
