/*
 * Declares a public class with no fields, constructors beyond the default, or methods.
 */
package com.talrabex.insight.core.insightwizard.parser;

public class DynamicCompile {
}
