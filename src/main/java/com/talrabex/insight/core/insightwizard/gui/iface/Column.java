/*
 * Declares what a table component needs from each of its columns: the header name, justification
 * hints for header and data, whether it can be edited or resized, its preferred width and its cell
 * editor.
 */
package com.talrabex.insight.core.insightwizard.gui.iface;

import com.talrabex.insight.core.insightwizard.InsightWizardException;

import javax.swing.table.TableCellEditor;

/**
 * Declares a column of a table type UI component.
 */
public interface Column
{
	public String getColumnName();
	public void setColumnName(String name);
	public int getHeaderJustificationHint();
	public int getDataJustificationHint();
	public boolean isEditable();
	public boolean isResizeable();
	public int getPreferredWidth(int width);
	public TableCellEditor getEditor() throws InsightWizardException;
}
