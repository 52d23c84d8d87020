/*
 * Model for a table column whose name, justification hints, editability, resizing, preferred width
 * and editor all come from the peer controller, which must implement Column. On refresh it renames
 * the column from the bound getter's value, then runs the inherited refresh.
 */
package com.talrabex.insight.core.insightwizard.gui.model;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.iface.Column;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

import javax.swing.table.TableCellEditor;

public class ColumnModel extends DefaultModel implements Column
{
	public ColumnModel(UINode inPeerController)
	{
		super(inPeerController);

	}

	public void onRefresh(IWEventBase inRefreshEvent)
		throws InsightWizardException
	{
		if (hasGetterMethod())
		{
			// A null value leaves the current name. Any other value becomes text through toString,
			// so an Integer 3 names the column "3".
			Object value = getViaGetterMethod();
			if (value != null)
			{
				setColumnName(value.toString());
			}
		}
		super.onRefresh(inRefreshEvent);
	}

	public int getHeaderJustificationHint()
	{
		return ((Column)getPeerController()).getHeaderJustificationHint();
	}

	public int getDataJustificationHint()
	{
		return ((Column)getPeerController()).getDataJustificationHint();
	}

	public boolean isEditable()
	{
		return ((Column)getPeerController()).isEditable();
	}

	public boolean isResizeable()
	{
		return ((Column)getPeerController()).isResizeable();
	}

	public String getColumnName()
	{
		return ((Column)getPeerController()).getColumnName();
	}

	public void setColumnName(String inName)
	{
		((Column)getPeerController()).setColumnName(inName);
	}

	/**
	 * The table width goes to the peer unchanged; the sizing rule is the peer's.
	 */
	public int getPreferredWidth(int inTableWidth)
	{
		return ((Column)getPeerController()).getPreferredWidth(inTableWidth);
	}

	public TableCellEditor getEditor()
		throws InsightWizardException
	{
		return ((Column)getPeerController()).getEditor();
	}
}
