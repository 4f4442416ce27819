package com.atlassian.upm.api.license;

import java.util.NoSuchElementException;

// Stand-in for the optional value that the host's licence API answers with.
public final class Option<T>
{
	private final T value;

	private Option(T value)
	{
		this.value = value;
	}

	public static <T> Option<T> none()
	{
		return new Option<>(null);
	}

	public static <T> Option<T> some(T value)
	{
		return new Option<>(value);
	}

	public boolean isDefined()
	{
		return value != null;
	}

	public T get()
	{
		if(value == null)
			throw new NoSuchElementException();
		return value;
	}
}
