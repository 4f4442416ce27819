package com.atlassian.sal.api;

// Stand-in for the host's ApplicationProperties: the address the host serves.
public class ApplicationProperties
{
	private final String baseUrl;

	public ApplicationProperties(String baseUrl)
	{
		this.baseUrl = baseUrl;
	}

	public String getBaseUrl()
	{
		return baseUrl;
	}
}
