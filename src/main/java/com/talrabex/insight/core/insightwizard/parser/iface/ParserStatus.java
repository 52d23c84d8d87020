package com.talrabex.insight.core.insightwizard.parser.iface;

/**
 * Marks the objects that carry the outcome of a parse (the parser and the tree descriptor).
 */
public interface ParserStatus
{
}
