package com.atlassian.confluence.pages;

// Stand-in for the host's Attachment: its id, file name, page and version comment.
public class Attachment
{
	private final long id;
	private final String fileName;
	final Page page;
	private final String versionComment;

	public Attachment(long id, String fileName, Page page, String versionComment)
	{
		this.id = id;
		this.fileName = fileName;
		this.page = page;
		this.versionComment = versionComment;
	}

	public long getId()
	{
		return id;
	}

	public long getContentId()
	{
		return id;
	}

	public String getFileName()
	{
		return fileName;
	}

	public String getRenderedVersionComment()
	{
		return versionComment;
	}
}
