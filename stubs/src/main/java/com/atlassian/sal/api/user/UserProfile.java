package com.atlassian.sal.api.user;

import java.util.Set;

// Stand-in for the host's UserProfile: a user's email address and groups.
public class UserProfile
{
	private final String email;
	final Set<String> groups;

	public UserProfile(String email, Set<String> groups)
	{
		this.email = email;
		this.groups = groups;
	}

	public String getEmail()
	{
		return email;
	}
}
