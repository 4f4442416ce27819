package com.atlassian.upm.api.license;

import com.atlassian.upm.api.license.entity.PluginLicense;

// Stand-in for the host's PluginLicenseManager: the plugin's licence, if it has one.
public interface PluginLicenseManager
{
	Option<PluginLicense> getLicense();
}
