package com.atlassian.confluence.security;

// Stand-in for the host's Permission: the plugin only asks to view.
public enum Permission
{
	VIEW
}
