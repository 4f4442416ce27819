package com.atlassian.confluence.spaces;

import java.util.HashMap;
import java.util.Map;

// Stand-in for the host's SpaceManager: the spaces in memory, by key.
public class SpaceManager
{
	private final Map<String, Space> spaces = new HashMap<>();

	public void addSpace(Space space)
	{
		spaces.put(space.getKey(), space);
	}

	public Space getSpace(String key)
	{
		return spaces.get(key);
	}
}
