package com.atlassian.bandana;

// Stand-in for the host's BandanaManager: the plugin only holds one.
public interface BandanaManager
{
}
