/*
 * Describes one table column from its node attributes and its peer ColumnController: editability,
 * preferred width, resizing, header and cell alignment, the header name and the cell editor. The
 * name is read through the controller's getter when one exists and pushed into the header renderer
 * given to setTableHeaderRenderer, so that renderer must be set before getColumnName or
 * setColumnName runs. The editor comes from the controller and is wrapped in a DefaultCellEditor
 * when it is a plain combo box, text field or check box.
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
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;

public class ColumnViewAdapter extends SwingViewAdapter implements Column, InsightWizardConsts
{
    TableColumn myColumn;
    /**
     * Set from the display text during field initialisation, after the superclass constructor has
     * run, and later overwritten by setColumnName.
     */
    String columnName = getDisplayText();
    DefaultTableCellRenderer tcr;

    public ColumnViewAdapter(UINode uiNode)
    {
    	super(uiNode);
    }
    
    public void createUIComponent() throws InsightWizardException
    {
        //A column has no style, enabled, visible.       
    }

    public void setTableHeaderRenderer(DefaultTableCellRenderer theRenderer)
    {
        tcr = theRenderer;
    }

    public boolean isEditable()
    {
        // Parsed as a Boolean, so only "true" in any letter case counts. Anything else, including
        // a missing attribute, falls back to whether the controller has an editor method.
        boolean isTrue = new Boolean(getAttribute("editable")).booleanValue();

        return isTrue ? true : ((ColumnController)getPeerController()).hasEditorMethod();
    }

    public int getPreferredWidth(int theWidth)
    {
        return InsightWizardUtils.calculateSizeBoundary(theWidth, getAttribute("width"));
    }

    public boolean isResizeable()
    {
        // Same Boolean parsing as editable, so a missing attribute means the column is not
        // resizeable.
        return (new Boolean(getAttribute("resizeable"))).booleanValue();
    }

    public int getHeaderJustificationHint()
    {
        return getAlignHint(getAttribute("halign"));
    }

    public int getDataJustificationHint()
    {
        return getAlignHint(getAttribute("calign"));
    }

    /**
     * Matching is case-sensitive, so "Left" falls through to the CENTER default, while "right"
     * gives SwingConstants.RIGHT. The attribute value must not be null.
     */
    private int getAlignHint(String thisAlign)
    {
        if (thisAlign.equals("left"))
            return SwingConstants.LEFT;

        else if (thisAlign.equals("right"))
            return SwingConstants.RIGHT;

        else if (thisAlign.equals("center"))
            return SwingConstants.CENTER;

        else
            //Default if attribute isn't one of the above.
            return SwingConstants.CENTER;
    }

    public void setColumnName(String theName)
    {
        columnName = theName;

        // The header renderer shows the new name at once; tcr must already have been set by
        // setTableHeaderRenderer.
        tcr.setText(theName);
    }


    public String getColumnName()
    {
        if (hasGetterMethod())
        {
            try
            {
                // When a getter exists, every call re-reads the name from the controller and
                // pushes it to the header; the result must be a String. A failure is logged and
                // the last stored name is returned.
                setColumnName((String)getViaGetterMethod());
            }
            catch (InsightWizardException ex)
            {
                logException("cva#getColumnName", ex);
            }
        }

        return columnName;
    }

    public Object getViaGetterMethod() throws InsightWizardException
    {
        // Calls the controller's getter with an empty argument array.
        return getPeerController().getViaGetterMethod(EMPTY_STRING_ARRAY);
    }


    public Object getCellEditor(Object params[]) throws InsightWizardException
    {
        return ( (ColumnController) getPeerController()).getCellEditor(params);
    }

    public TableCellEditor getEditor() throws InsightWizardException
    {
        // A ready TableCellEditor is returned unchanged. Each of the three Swing input types is
        // wrapped in a new DefaultCellEditor on every call, and any other type yields null.
        Object comp = getCellEditor(EMPTY_STRING_ARRAY);

        if (comp instanceof TableCellEditor)
            return (TableCellEditor) comp;

         else if(comp instanceof JComboBox)
            return new DefaultCellEditor((JComboBox)comp);

         else if(comp instanceof JTextField)
            return new DefaultCellEditor((JTextField)comp);

         else if(comp instanceof JCheckBox)
         {
             JCheckBox check = (JCheckBox)comp;
             return new DefaultCellEditor((JCheckBox)comp);
         }

         else
            return null;
    }
}
