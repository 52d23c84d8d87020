package com.talrabex.insight.server.security;

/**
 * Marks the classes of the media security service (tickets, contexts, the
 * handlers and the servlet).  They read no constant from it.
 */
public interface MediaSecurityConstants
{
}
