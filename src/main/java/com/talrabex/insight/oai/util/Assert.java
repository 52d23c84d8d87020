package com.talrabex.insight.oai.util;

/**
 * Argument assertions of the OAI repository (notNull, ...): Spring's, under the repository's
 * own name.
 */
public abstract class Assert extends org.springframework.util.Assert
{
}
