package com.talrabex.insight.core.insightwizard.gui.controller;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.iface.BaseModelAdapter;
import com.talrabex.insight.core.insightwizard.gui.iface.Column;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.core.insightwizard.parser.ParserTreeElement;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;

import javax.swing.table.TableCellEditor;

/**
 * Controller for Column
 */
public class ColumnController extends DefaultController implements Column
{
    public ColumnController(UINode uiNode)
    {
        super(uiNode);
    }

    /**
     * activation, register the editor methods if found
     * @param lateList the list of events to process at activation
     * @param event this optional event
     * @exception InsightWizardException if something goes wrong
     */
    public void onActivate(List lateList, IWEventBase event) throws InsightWizardException
    {
        // Registration runs before the superclass activation so the editor method is ready for any
        // late events it fires.
        registerEditorRetrieveMethod(); //look for editor element
        super.onActivate(lateList, event); //call super method for activation phase
    }

    public int getHeaderJustificationHint()
    {
        return ((Column)getPeerView()).getHeaderJustificationHint();
    }

    public int getDataJustificationHint()
    {
        return ((Column)getPeerView()).getDataJustificationHint();
    }

    public boolean isEditable()
    {
        return ((Column)getPeerView()).isEditable();
    }

    public boolean isResizeable()
    {
        return ((Column)getPeerView()).isResizeable();
    }

    public String getColumnName()
    {
        return ((Column)getPeerView()).getColumnName();
    }

    public void setColumnName(String name)
    {
        ((Column)getPeerView()).setColumnName(name);
    }

    public int getPreferredWidth(int tableWidth)
    {
        return ((Column)getPeerView()).getPreferredWidth(tableWidth);
    }

    // Editing support for JTable
    public TableCellEditor getEditor() throws InsightWizardException
    {
        return ((Column)getPeerView()).getEditor();
    }

    /**
     * Does this element have a editor retrieval method?
     * @return true method exists, false not
     */
    public boolean hasEditorMethod()
    {
        return editorMethod != null;
    }

    /**
     * Use the editor retrieval method to get an editor
     * @param params the parameters to pass to the method
     * @return an editor, or null if there is no editor method
     * @exception InsightWizardException if something goes wrong
     */
    public Object getCellEditor(Object[] params) throws InsightWizardException
    {
        Object retObj = null;
        // Without a located editor method this returns null instead of invoking.
        retObj = (editorMethod == null ? null : invokeEditorRetriever(params));
        return retObj;
    }

    /**
     * Invoke the editor retrieval method if the bean has an init method
     * @param params the parameters to pass to the method.
     * @return any object returned by the method, or null if none
     * @exception InsightWizardException if something goes wrong.
     */
    public Object getViaEditorMethod(Object[] params) throws InsightWizardException
    {
        Object retObj = null;
        // This tests the bean's init method rather than the editor method, so it can invoke with a
        // null editor method.
        retObj = (bean.getInitMethod() == null ? null : invokeEditorRetriever(params));
        return retObj;
    }


    //###############
    // Editing parts
    //###############
    /** The editor retrieval method */
    protected Method editorMethod;
    /** The editor ParserTreeElement, used for invoking */
    protected ParserTreeElement editorElement;
    /** The model target for the editor method */
    protected BaseModelAdapter editorTarget;

    /**
     * Set before searching, so a failed lookup is not retried on later activations.
     */
    boolean editorCheckComplete = false;

    /**
     * Register a create editor method for this element if an editor element is found.
     */
    private void registerEditorRetrieveMethod()
    {
        if (editorCheckComplete)
            return;

        editorCheckComplete = true;
        Iterator children = getUINode().getParserTreeElement().getChildren().iterator();
        while(children.hasNext())
        {
            ParserTreeElement currentElement = (ParserTreeElement)children.next();
            // Only the first child named "editor" is used; later ones are ignored.
            if (currentElement.getQName().equals("editor"))
            {
                createEditorRetriever(currentElement); //register type
                break;
            }
        }

    }

    /**
     * Create an editor element and save for later use
     * @param editorElement the ParserTreeElement for the editor
     */
    private void createEditorRetriever(ParserTreeElement editorElement)
    {
        try
        {
            // The target attribute names an ancestor node whose model receives the call.
            UINode targetNode = getUINode().searchParent(editorElement.searchAttributeList("target"));

            //save for future calls
            this.editorElement = editorElement;
            editorTarget = targetNode.getBaseModelAdapter();
            // If this throws, editorMethod keeps its prior value while element and target are
            // cleared.
            editorMethod = locateMethod(editorTarget, editorElement);
        }
        catch (Throwable e)
        {
            //just disable this function
            this.editorElement = null;
            editorTarget = null;
            // Failures are logged and swallowed so activation continues without an editor.
            logException("createEditorRetriever", e);
        }
    }

    /**
     * Invoke the editor retrieval method
     * @param params the parameters to pass to the method.
     * @exception InsightWizardException if something goes wrong calling the editor retrieval method
     */
    private Object invokeEditorRetriever(Object params[]) throws InsightWizardException
    {
        // The same element, target and method saved at registration are reused on every call.
        return invokeMethod(editorElement, true, editorTarget, editorMethod, params);
    }
}
