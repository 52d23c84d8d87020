package com.talrabex.insight.server.backend;

/**
 * Shared by the JDBC connector classes (<code>JdbcConnector</code>,
 * <code>JdbcConnectionManager</code>).  They read no constant from it.
 */
public interface JdbcConnectorConstants
{
}
