/*
 * Describes a table column: its name, justification hints, editability, resizing, preferred width
 * and cell editor. Each query goes to a peer controller that implements Column. On refresh the
 * column name can be taken from a bound getter.
 */
package com.talrabex.insight.core.insightwizard.gui.model;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.iface.Column;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

import javax.swing.table.TableCellEditor;

public class ColumnModel
	extends DefaultModel
	implements Column
{
	public ColumnModel(UINode node)
	{
		super(node);
	}

	public void onRefresh(IWEventBase anEvent)
		throws InsightWizardException
	{
		if (hasGetterMethod())
		{
			Object theValue = getViaGetterMethod();
			// A null getter result leaves the current name unchanged. Any other value is shown by
			// its toString, so an Integer 3 gives the name "3".
			if (theValue != null)
				setColumnName(theValue.toString());
		}
		super.onRefresh(anEvent);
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

	public void setColumnName(String value)
	{
	    ((Column)getPeerController()).setColumnName( value );
	}

    /**
     * Passes its argument through to the peer unchanged and returns whatever width the peer
     * computes from it.
     */
    public int getPreferredWidth(int value)
    {
        return ((Column)getPeerController()).getPreferredWidth( value );
    }

	public TableCellEditor getEditor()
		throws InsightWizardException
	{
	    return ((Column)getPeerController()).getEditor();
	}

}
