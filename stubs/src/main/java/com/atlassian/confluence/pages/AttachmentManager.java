package com.atlassian.confluence.pages;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

// Stand-in for the host's AttachmentManager: the attachments in memory that are not in the trash.
public class AttachmentManager
{
	private final Map<Long, Attachment> attachments = new LinkedHashMap<>();

	public void addAttachment(Attachment attachment)
	{
		attachments.put(attachment.getId(), attachment);
	}

	public List<Attachment> getLatestVersionsOfAttachments(Page page)
	{
		return attachments.values().stream().filter(a -> a.page.id == page.id).collect(Collectors.toList());
	}

	public Attachment getAttachment(long id)
	{
		return attachments.get(id);
	}

	public Attachment getAttachment(Page page, String fileName)
	{
		return getLatestVersionsOfAttachments(page).stream().filter(a -> a.getFileName().equals(fileName)).findFirst().orElse(null);
	}

	/**
	 * Trashing forgets the attachment here; the host keeps it restorable in the space trash.
	 */
	public void trash(Attachment attachment)
	{
		attachments.remove(attachment.getId());
	}
}
