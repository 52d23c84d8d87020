/*
 * Single-method listener contract: implementers receive a GroupWindowEvent through
 * groupWindowEventPerformed.
 */
package com.talrabex.insight.client.groupworkspace;

public interface GroupWindowListener {

	public void groupWindowEventPerformed( GroupWindowEvent event);

}
