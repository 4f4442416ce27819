package com.atlassian.confluence.pages;

import com.atlassian.confluence.spaces.Space;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

// Stand-in for the host's Page: one version of a page, with the bodies of all its versions in memory,
// and the users that may view it (anyone when empty).
public class Page
{
	final long id;
	private final String title;
	private final Space space;
	final List<String> bodies;
	private final int version;
	final List<Page> children;
	final List<String> viewers = new ArrayList<>();
	Page parent;

	public Page(long id, String title, Space space, List<String> bodies)
	{
		this(id, title, space, bodies, bodies.size(), new ArrayList<>());
	}

	Page(long id, String title, Space space, List<String> bodies, int version, List<Page> children)
	{
		this.id = id;
		this.title = title;
		this.space = space;
		this.bodies = bodies;
		this.version = version;
		this.children = children;
	}

	public String getTitle()
	{
		return title;
	}

	public Space getSpace()
	{
		return space;
	}

	public String getSpaceKey()
	{
		return space.getKey();
	}

	public String getBodyAsString()
	{
		return bodies.get(version - 1);
	}

	public int getPreviousVersion()
	{
		return version - 1;
	}

	public boolean hasChildren()
	{
		return !children.isEmpty();
	}

	/**
	 * Children are sorted by title alone here; the host's sort also honours a page order set by
	 * hand.
	 */
	public List<Page> getSortedChildren()
	{
		List<Page> sorted = new ArrayList<>(children);
		sorted.sort(Comparator.comparing(Page::getTitle));
		return sorted;
	}

	public Page getParent()
	{
		return parent;
	}

	public List<String> getViewers()
	{
		return viewers;
	}

	public String getUrlPath()
	{
		return "/pages/viewpage.action?pageId=" + id;
	}
}
