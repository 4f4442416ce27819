package com.atlassian.confluence.api.service.content;

import com.atlassian.confluence.api.model.Expansion;
import com.atlassian.confluence.api.model.content.Content;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.pages.AttachmentManager;

// Stand-in for the host's content API for attachments, over the AttachmentManager.
public class AttachmentService
{
	private final AttachmentManager attachmentManager;

	public AttachmentService(AttachmentManager attachmentManager)
	{
		this.attachmentManager = attachmentManager;
	}

	/**
	 * Expansions are ignored here; the host's finder uses them to choose which content fields to
	 * load.
	 */
	public Finder find(Expansion... expansions)
	{
		return new Finder();
	}

	public void delete(Content content)
	{
		attachmentManager.trash(attachmentManager.getAttachment(content.getId()));
	}

	public class Finder
	{
		private long contentId;

		public Finder withId(long contentId)
		{
			this.contentId = contentId;
			return this;
		}

		public Content fetchOrNull()
		{
			Attachment attachment = attachmentManager.getAttachment(contentId);
			return attachment == null ? null : new Content(contentId);
		}
	}
}
