package com.atlassian.confluence.security;

// Stand-in for the host's PermissionManager: the plugin only holds one.
public interface PermissionManager
{
}
