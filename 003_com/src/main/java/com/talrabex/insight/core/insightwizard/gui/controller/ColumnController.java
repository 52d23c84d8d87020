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
 * Title:		ColumnController<br>
 * Description:	Class.  An InsightWizard Column definition.<br>
 */

public class ColumnController extends DefaultController implements Column
{
	// Locals
	protected Method editorMethod;
	/**
	 * Set together with editorTarget and editorMethod when the "editor" child is found. All three
	 * stay null if it is missing or cannot be resolved.
	 */
	protected ParserTreeElement editorElement;
	protected BaseModelAdapter editorTarget;

	/**
	 * Contructor.
	 * Create a new ColumnController.
	 *
	 * @param uiNode The UINode to "wrap"
	 */
	public ColumnController(UINode uiNode)
	{
		// The editor lookup is deferred until the first onActivate, not done here.
		super(uiNode);
	}


     /**
     * Called when the object is activated.
     * @param lateList A list containing UINodes that need to go into the tree after the current one
     * @param event The activating IWEvent.
     */
	public void onActivate(List lateList, IWEventBase event)
		throws InsightWizardException
	{
		// So here -- we are probably in a table.  Lets assume it.
	 	// Register any methods or targets for the CellEditor.
		registerEditorRetrieveMethod();

        // The editor method is registered before the super call, so it exists by the time
        // activation in the superclass runs.
        super.onActivate(lateList, event);

	}

	/**
	 * Get some information on how to justify a columns' header
	 *
	 * @return int representing teh justification:<br>
	 * <code>UIConsts.JUSTIFY_LEFT</code><br>
	 * <code>UIConsts.JUSTIFY_CENTER</code><br>
     * <code>UIConsts.JUSTIFY_RIGHT</code>
	 */
	public int getHeaderJustificationHint()
	{
		// The value is one of the UIConsts.JUSTIFY_* constants, as supplied by the view.
		return ((Column) getPeerView()).getHeaderJustificationHint();
	}

	/**
	 * Get some information on how to justify a columns' data
	 *
	 * @return int representing the justification
	 * <code>UIConsts.JUSTIFY_LEFT</code><br>
	 * <code>UIConsts.JUSTIFY_CENTER</code><br>
     * <code>UIConsts.JUSTIFY_RIGHT</code>
	 */
	public int getDataJustificationHint()
	{
		return ((Column) getPeerView()).getDataJustificationHint();
	}

	/**
	 * returns whether or not a table Column is editable
	 *
	 * @return boolean - true if a column is editable; false otherwise
	 */
	public boolean isEditable()
	{
		// Comes from the view; the controller keeps no editable state of its own.
		return((Column) getPeerView()).isEditable();
	}


	/**
	 * returns whether or not a table Column is resizeable
	 *
     * @return boolean - true if a column is resizeable; false otherwise
     */
	public boolean isResizeable()
	{
		 return((Column) getPeerView()).isResizeable();
	}


 	/**
	 * get the String associated with a Column
	 *
     * @return String - represents the Column name.
     */
    public String getColumnName()
    {
        return((Column) getPeerView()).getColumnName();
    }

	/**
	 * set the String associated with a Column
	 *
     * @param name - represents the Column name.
     */
	public void setColumnName(String name)
	{
		((Column) getPeerView()).setColumnName(name);
	}


	/**
	 * get a preferred width (in characters) for the entire column based on a default font
	 *
	 * @param width, width of the table
	 * @return int - represents a column width.
	 */
	public int getPreferredWidth(int width)
	{
		// The table width is passed through, and the view works out the column's share.
		return((Column) getPeerView()).getPreferredWidth(width);
	}


	/**
	 * Get the TableCellEditor associated with this column.
	 *
	 * @return TableCellEditor to edit the cells of this column.
	 */
	public TableCellEditor getEditor()
		throws InsightWizardException
	{
		return((Column) getPeerView()).getEditor();
	}


	/**
	 * Indicates whether or not there is a CellEditor method declared
	 * @return true if an editor method exists.
	 */
	public boolean hasEditorMethod()
	{
		// Stays false until onActivate has run registerEditorRetrieveMethod, and also when the
		// editor target could not be resolved.
		return (editorMethod != null);
	}

	/**
	 * Invoke the CellEditor method (if it exists) to get a  CellEditor of a particular cell.  This call will pass
	 * on the arguement array given to it, to the underlying method (if present).
	 *
	 * @param args  A list of objects, representing the indexes of the cell editor needed and their types.  ie
	 * an item at position 0 is the row, position 1, the column and position 2, the value.
	 * @return The result of the editor method or null if there isn't one.
	 */
	public Object getCellEditor(Object[] args)
		throws InsightWizardException
	{
		Object retObj = null;
		// Returns null instead of throwing when no editor method was registered.
		retObj = editorMethod  == null ? null : invokeEditorRetriever(args);
		return retObj;
	}


	public Object getViaEditorMethod(Object[] args)
		throws InsightWizardException
	{
		Object retObj = null;
		// Checks the bean's init method, yet invokes the editor retriever. When editorMethod is
		// null this returns null.
		retObj = bean.getInitMethod()  == null || editorMethod == null ? null : invokeEditorRetriever(args);
		return retObj;
	}


	// Parse the child elements and see if any of them reference a cell editor routine to get an editor view.
	boolean editorCheckComplete = false;
	private void registerEditorRetrieveMethod()
	{
		// Short-circuit
		if (editorCheckComplete)
			return;

		// The flag is set before scanning, so a later activation never scans again, even if
		// nothing was found.
		editorCheckComplete = true;
		Iterator children = getUINode().getParserTreeElement().getChildren().iterator();
		while (children.hasNext())
		{
			ParserTreeElement child = (ParserTreeElement) children.next();
			// Only the first "editor" child is used; any later ones are ignored.
			if (child.getQName().equals("editor"))
			{
				createEditorRetriever(child);
				break;
			}
		}
	}

	private void createEditorRetriever(ParserTreeElement editorElement)
	{
		try
		{
			// The target is found by walking up the parents using the element's "target"
			// attribute.
			UINode targetNode = getUINode().searchParent(editorElement.searchAttributeList("target"));

			// Update the elements
			this.editorElement = editorElement;
			editorTarget = targetNode.getBaseModelAdapter();
			editorMethod = locateMethod(editorTarget, editorElement);
		}
		catch(Throwable th)
		{
			// editorMethod is not reset here, so a value assigned before the failure would stay.
			// Errors are logged, never rethrown.
			this.editorElement = null;
			editorTarget = null;
			logException("createEditorRetriever", th);
		}
	}

	private Object invokeEditorRetriever(Object[] args)
		throws InsightWizardException
	{
		// The editor element, the model target and the located method are passed together to
		// invokeMethod.
		return invokeMethod(editorElement, true, editorTarget, editorMethod, args);
	}
}
