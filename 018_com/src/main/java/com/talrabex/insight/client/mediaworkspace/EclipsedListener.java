package com.talrabex.insight.client.mediaworkspace;

/**
 * Implemented by components that must re-check their visibility when something may have covered or
 * uncovered them.
 */
public interface EclipsedListener {

	/**
	 * Called to notify that the component.isShowing() method will return a different result
	 */
	void checkEclipsed();
}
