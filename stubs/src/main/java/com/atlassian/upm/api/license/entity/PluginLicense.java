package com.atlassian.upm.api.license.entity;

import com.atlassian.upm.api.license.Option;

// Stand-in for the host's PluginLicense: what is wrong with the licence, if anything.
public interface PluginLicense
{
	Option<LicenseError> getError();
}
