package com.atlassian.confluence.api.model.content;

// Stand-in for the host's Content: a piece of content known by its id.
public class Content
{
	private final long id;

	public Content(long id)
	{
		this.id = id;
	}

	public long getId()
	{
		return id;
	}
}
