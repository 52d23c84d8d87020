/*
 * Describes one table column from its node attributes: editability, width relative to the parent,
 * resizing, header and cell alignment. The column name and the cell editor come from the peer
 * ColumnController. setTableHeaderRenderer must be called before setColumnName, and so before
 * getColumnName when a getter exists, because the name is written straight into that renderer.
 * createUIComponent builds nothing here.
 */
package com.talrabex.insight.core.insightwizard.gui.view.swing;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.controller.ColumnController;
import com.talrabex.insight.core.insightwizard.gui.iface.Column;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.core.insightwizard.iface.InsightWizardConsts;
import com.talrabex.insight.core.insightwizard.util.InsightWizardUtils;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;

public class ColumnViewAdapter extends SwingViewAdapter implements Column, InsightWizardConsts
{
	TableColumn myColumn;
	/**
	 * Field initializers run after super(uiNode) returns, so the display text is already available
	 * from the node.
	 */
	String columnName = getDisplayText();
	/**
	 * Header renderer whose text follows columnName; null until setTableHeaderRenderer is called.
	 */
	DefaultTableCellRenderer tcr;

	public ColumnViewAdapter(UINode uiNode) {
		super(uiNode);
	}

	public void createUIComponent() throws InsightWizardException {

	}

	public void setTableHeaderRenderer(DefaultTableCellRenderer tcr) {
		this.tcr = tcr;
	}

	public boolean isEditable() {
		boolean editable = new Boolean(getAttribute("editable")).booleanValue();
		// An "editable" value of "true", in any letter case, makes the column editable; any other
		// value, or none, defers to whether the controller has an editor method.
		return editable ? editable : ((ColumnController)getPeerController()).hasEditorMethod();
	}

	public int getPreferredWidth(int parentWidth) {
		// The "width" attribute is resolved against the parent's width by calculateSizeBoundary.
		return InsightWizardUtils.calculateSizeBoundary(parentWidth, getAttribute("width"));
	}

	public boolean isResizeable() {
		// Resizable only when the attribute is "true" in any letter case; a missing attribute
		// gives false.
		return new Boolean(getAttribute("resizeable")).booleanValue();
	}

	public int getHeaderJustificationHint() {
		return getAlignHint(getAttribute("halign"));
	}

	public int getDataJustificationHint() {
		return getAlignHint(getAttribute("calign"));
	}

	/** Converts the exisiting align hint into the right SwingConstant to display with.
	  * @param align the align hint to convert.
	  * @return the SwingConstant align to display with.
	  */
	private int getAlignHint(String align) {
		// Matching is case-sensitive, and unknown values fall back to center; for example, "Left"
		// or "justify" both give JLabel.CENTER.
		if (align.equals("left")) return JLabel.LEFT;
		if (align.equals("right")) return JLabel.RIGHT;
		if (align.equals("center")) return JLabel.CENTER;
		return JLabel.CENTER;
	}

	public void setColumnName(String colName) {
		// Updates the cached name and the header text in one step.
		tcr.setText(columnName = colName);
	}

	public String getColumnName() {
		if (hasGetterMethod()) {
			try {
				// Each call replaces the cached name and header text with the getter's value. On
				// failure the error is logged and the cached name is returned.
				setColumnName((String)getViaGetterMethod());
			} catch (InsightWizardException e) {
				logException("cva#getColumnName", e);
			}
		}
		return columnName;
	}

	public Object getViaGetterMethod() throws InsightWizardException {
		// The getter is called with no arguments.
		return getPeerController().getViaGetterMethod(EMPTY_STRING_ARRAY);
	}

	public Object getCellEditor(Object[] data) throws InsightWizardException {
		return ((ColumnController)getPeerController()).getCellEditor(data);
	}

	public TableCellEditor getEditor() throws InsightWizardException {
		// The controller's editor object is adapted. A TableCellEditor is returned as is, and a
		// combo box, text field or check box is wrapped in a DefaultCellEditor. Anything else,
		// including null, gives null.
		Object obj = getCellEditor(EMPTY_STRING_ARRAY);
		if (obj instanceof TableCellEditor) return (TableCellEditor)obj;
		if (obj instanceof JComboBox) return new DefaultCellEditor((JComboBox)obj);
		if (obj instanceof JTextField) return new DefaultCellEditor((JTextField)obj);
		if (obj instanceof JCheckBox) {
			JCheckBox cb = (JCheckBox)obj;
			DefaultCellEditor ed = new DefaultCellEditor((JCheckBox)obj);
			return ed;
		}
		return null;
	}

}
