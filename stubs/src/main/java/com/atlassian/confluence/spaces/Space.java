package com.atlassian.confluence.spaces;

import com.atlassian.confluence.security.SpacePermission;

import java.util.ArrayList;
import java.util.List;

// Stand-in for the host's Space: its key and the permissions it grants.
public class Space
{
	private final String key;
	private final List<SpacePermission> permissions = new ArrayList<>();

	public Space(String key)
	{
		this.key = key;
	}

	public String getKey()
	{
		return key;
	}

	public List<SpacePermission> getPermissions()
	{
		return permissions;
	}
}
