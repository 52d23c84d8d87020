package com.talrabex.insight.core.license;

/**
 * Shared by the licence classes; they use no common values of their own.
 */
public interface InsightLicenseConstants
{
}
