package com.talrabex.insight.core.insightwizard.gui.model;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.iface.Table;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

import java.util.List;

/**
 *	This is a Table interface model.  It expects to fetch its tuples using the a Getter Method.
 */

public class TableModel extends DefaultModel implements Table
{
	/**
	 *	Create a new TableModel with its corresponding UINode.
	 *	@param	forNode		The TableUINode
	 *	@throws	InsightWizardException if a depended upon this UINode creation problem occurs.
	 */
	public TableModel (UINode forNode) throws InsightWizardException
	{
		super (forNode);
	}//	TableModel(UINode)


	/**
	 *	TableModel's onRefresh() will parse the list being returned and post it as the 
	 *	Table's tuples.  Then it will propagate on to DefaultModel to get any non-tuple data.
	 */
	public void onRefresh (IWEventBase event)  throws InsightWizardException
	{

		// The getter's result must be a List or null; any other type throws ClassCastException
		// here.
		if (hasGetterMethod())
			setTableElements((List)getViaGetterMethod());
		
		// Runs after the tuples are posted, so the superclass refresh sees the new table contents.
		super.onRefresh(event);
	}//	onRefresh()

	
	/**
	 *	Pass the given elements on to the peer controller as the Table's tuples.
	 */
	public void setTableElements( List elements )
	{
		((Table)getPeerController()).setTableElements(elements);
	}//	setTableElements()
	
	
	/**
	 *	Fetch the Table's tuples from the peer controller.
	 */
	public List getTableElements()
	{
		// The peer controller is assumed to implement Table; the returned list comes straight from
		// it.
		return ((Table)getPeerController()).getTableElements();
	}//	getTableElements()
	
	
	/** 
	 *	Fetch the selected tuples from the peer controller.
	 */
	public List getSelectedElements()
	{
		return ((Table)getPeerController()).getSelectedElements();	
	}//	getSelectedElements()


	/** 
	 *	Set the selected tuples in the peer controller.
	 */
	public void setSelectedElements( List elements )
	{
		((Table)getPeerController()).setSelectedElements(elements);
	}//	setSelectedElements()

}//	class TableModel
