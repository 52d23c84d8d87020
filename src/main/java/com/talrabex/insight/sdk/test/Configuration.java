package com.talrabex.insight.sdk.test;

/**
 * Configuration is the common type of the local SDK test classes (LocalSessionServiceTest,
 * LocalRecordServiceTest). The tests name their user server, account and collection in their own
 * login calls.
 */
public interface Configuration
{
}
