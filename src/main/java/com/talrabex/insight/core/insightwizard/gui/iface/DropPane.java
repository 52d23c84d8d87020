/*
 * Declares a pane that accepts drops: the model adapter it drops into, the flavors, drag actions
 * and object classes it accepts, and how a dropped object is handled.
 */
package com.talrabex.insight.core.insightwizard.gui.iface;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.dnd.iface.TransferableFlavor;

/**
 * Declares the drop target type UI components.
 */
public interface DropPane
{
	/**
	 * Sets up the drop target; any failure surfaces as an InsightWizardException.
	 */
	public void setupDropTarget() throws InsightWizardException;
	public BaseModelAdapter getDropTarget() throws InsightWizardException;
	public TransferableFlavor[] getTransferableFlavors();
	public void setTransferableFlavors(TransferableFlavor[] flavors);
	public int[] getDragActions();
	public void setDragActions(int[] dragActions);
	public void setDropTypes(Class[] dropTypes);

	/**
	 * Handles the object dropped on the pane.
	 */
	public void processDrops(Object dropObject);
}
