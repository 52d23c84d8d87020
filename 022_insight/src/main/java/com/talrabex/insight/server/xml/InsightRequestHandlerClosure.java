/*
 * Declares an empty class, visible only within this package.
 */
package com.talrabex.insight.server.xml;

class InsightRequestHandlerClosure {}
