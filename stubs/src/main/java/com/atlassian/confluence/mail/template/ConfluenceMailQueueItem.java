package com.atlassian.confluence.mail.template;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

// Stand-in for the host's mail queue item: send() puts the mail into an in-memory outbox and prints it. No SMTP.
public class ConfluenceMailQueueItem
{
	public static final List<String> OUTBOX = new CopyOnWriteArrayList<>();

	private final String to;
	private final String subject;
	private final String body;
	private final String mimeType;
	private String fromName;
	private String fromAddress;

	public ConfluenceMailQueueItem(String to, String subject, String body, String mimeType)
	{
		this.to = to;
		this.subject = subject;
		this.body = body;
		this.mimeType = mimeType;
	}

	public String getFromName()
	{
		return fromName;
	}

	public void setFromName(String fromName)
	{
		this.fromName = fromName;
	}

	public String getFromAddress()
	{
		return fromAddress;
	}

	public void setFromAddress(String fromAddress)
	{
		this.fromAddress = fromAddress;
	}

	/**
	 * Declares no exception, unlike the host's send, which throws MailException when delivery
	 * through its mail server fails.
	 */
	public void send()
	{
		String mail = "To: " + to + "\nFrom: " + fromName + " <" + fromAddress + ">\nSubject: " + subject + "\nContent-Type: " + mimeType + "\n\n" + body;
		OUTBOX.add(mail);
		System.out.println(mail);
	}
}
