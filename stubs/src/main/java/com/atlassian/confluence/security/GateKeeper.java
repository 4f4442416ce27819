package com.atlassian.confluence.security;

// Stand-in for the host's GateKeeper: the plugin only holds one.
public interface GateKeeper
{
}
