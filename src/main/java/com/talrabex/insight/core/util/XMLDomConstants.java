/*
 * An empty interface that declares no constants and no methods.
 */
package com.talrabex.insight.core.util;

public interface XMLDomConstants
{
}
