package com.atlassian.plugins.osgi.javaconfig;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

// Stand-in for the host's OSGi service import: the services that the host registered, by type.
public class OsgiServices
{
	private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();

	public static <T> void register(Class<T> type, T service)
	{
		SERVICES.put(type, service);
	}

	public static <T> T importOsgiService(Class<T> type)
	{
		return type.cast(SERVICES.get(type));
	}
}
