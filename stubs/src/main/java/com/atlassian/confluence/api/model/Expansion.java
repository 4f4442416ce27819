package com.atlassian.confluence.api.model;

// Stand-in for the host's Expansion: the plugin asks for none.
public class Expansion
{
}
