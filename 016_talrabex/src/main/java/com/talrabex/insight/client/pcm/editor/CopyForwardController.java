package com.talrabex.insight.client.pcm.editor;

/**
 * Implemented by form panels and field panels so copy forward state can be read or set at either
 * level.
 */
public interface CopyForwardController
{
	/**
	 * Returns whether copy forward is checked.
	 */
	public boolean isCopyForwardChecked();
	
	/**
	 * Sets whether copy forward is checked.
	 */
	public void setCopyForwardChecked(boolean forwarded);
}
