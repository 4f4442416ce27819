package com.atlassian.upm.api.license.entity;

// Stand-in for the host's LicenseError: why a licence is not valid.
public enum LicenseError
{
	EXPIRED
}
