package com.atlassian.confluence.importexport;

// Stand-in for the host's ImportExportManager: the plugin only holds one.
public interface ImportExportManager
{
}
