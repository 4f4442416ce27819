package com.atlassian.confluence.pages;

import java.util.HashMap;
import java.util.Map;

// Stand-in for the host's PageManager: the pages in memory, by id.
public class PageManager
{
	private final Map<Long, Page> pages = new HashMap<>();

	public void addPage(Page page, Page parent)
	{
		pages.put(page.id, page);
		page.parent = parent;
		if(parent != null)
			parent.children.add(page);
	}

	public Page getPage(long id)
	{
		return pages.get(id);
	}

	public Page getPageByVersion(Page page, int version)
	{
		if(version < 1 || version > page.bodies.size())
			return null;
		return new Page(page.id, page.getTitle(), page.getSpace(), page.bodies, version, page.children);
	}
}
