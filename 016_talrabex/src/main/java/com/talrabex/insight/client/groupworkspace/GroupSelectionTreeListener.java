/*
 * Declares a single callback method that receives a BaseGroupSelectionTree.
 */
package com.talrabex.insight.client.groupworkspace;

public interface GroupSelectionTreeListener {
	
	public void selectionComplete(BaseGroupSelectionTree tree);
	
}
