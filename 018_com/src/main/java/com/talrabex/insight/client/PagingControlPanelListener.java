package com.talrabex.insight.client;

/**
 * Receives page changes made by the user through the panel; calls to setPage with update false do
 * not reach it.
 */
public interface PagingControlPanelListener
{
	/** Callback for change of selected page.
	  * This method is called whenever a change in page view occurs.
	  *
	  * @param source PagingControlPanel from which the selected change has
	  * occurred
	  * @param newPage the newly selected page number
	  */
	public void pageChanged(PagingControlPanel source, int newPage);
}
