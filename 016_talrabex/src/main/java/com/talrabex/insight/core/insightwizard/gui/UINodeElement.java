package com.talrabex.insight.core.insightwizard.gui;

import com.talrabex.insight.core.iface.Style;
import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.iface.BaseControllerAdapter;
import com.talrabex.insight.core.insightwizard.gui.iface.BaseModelAdapter;
import com.talrabex.insight.core.insightwizard.gui.iface.BaseViewAdapter;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.core.insightwizard.gui.iface.WizardTaskPane;
import com.talrabex.insight.core.insightwizard.parser.ParserTreeElement;
import com.talrabex.insight.core.util.CoreUtilities;

import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.List;
import java.util.ListIterator;
import java.util.Stack;
import java.util.Vector;

/**
*	Element that provides the common methods for each element
*	in the element tree
*/
public class UINodeElement implements UINode
{
    	protected UIManager uiMgr;
	protected UINodeElement parent;
	protected Stack dialogStack;
	protected BaseControllerAdapter baseController;
	protected BaseModelAdapter baseModel;
	protected BaseViewAdapter baseView;
	protected ParserTreeElement parserTree;
	protected Vector childVect;
	protected boolean isGraftPoint;
	protected boolean isActive;
	protected int activationCount;
	protected Style style;
	
	/**
	*	Construct a UINode element
	*
	*	@param uiMgr the controlling UIManager
	*	@param parserTree The element of the ParserTree controlling this element
	 *	@param mapNode map node to get constructors from
	*/
    public UINodeElement(UIManager uiMgr, ParserTreeElement parserTree, UIMapManager.UIMapNode mapNode) 
    throws InsightWizardException 
    {
    	this(uiMgr, parserTree);
		constructNode(mapNode);
    }

	/**
	*	Construct a UINode element
	*	@param uiMgr the controlling UIManager
	*	@param parserTree The element of the ParserTree controlling this element
	*/
    public UINodeElement(UIManager uiMgr, ParserTreeElement parserTree) throws InsightWizardException 
    {				
		this.uiMgr = uiMgr;
	this.parserTree = parserTree;
    }
	
	/**
	*	Release any resources and destroy any dependencies, including those of all children
	*/
    public void terminate() throws InsightWizardException 
    {		
		uiMgr = null;
		parent = null;
		// Every node is assumed to have all three peers and a built childVect; a node that never
		// ran constructNode or constructChildTree throws NullPointerException here.
		baseController.terminate();
		baseController = null;
		baseModel.terminate();
		baseModel = null;
		baseView.terminate();
		baseView = null;
		parserTree = null;
		// Termination is recursive over childVect only; dialogs on dialogStack are cleared from
		// the stack without being terminated.
		for (ListIterator children = childVect.listIterator(); children.hasNext();) {
			UINodeElement child = (UINodeElement)children.next();
			child.terminate();
		}
		childVect.clear();
		childVect = null;
		style = null;
		if (dialogStack != null) {
			dialogStack.clear();
			dialogStack = null;
		}
    }
	

	/**
	*	Return the number of immediate children
	*/
	public int getChildCount() {
		return childVect.size();
	}


	/**
	*	Assign a parent reference
	*	@param parent the parent reference
	*/
	public void setParent(UINodeElement parent) {
		this.parent = parent;
	}

    /**
	* Returns a reference to the global uimanager.
	*/
	public UIManager getUIManager() {
		return uiMgr;
	}

	/**
	*	If there are children of this node that represent secondary dialogs return the one that was
	*	most recently created
	*
	*	@return The node representing an active dialog or null if there isn't one.
	*/
	public UINode getDialogChild() {
		return dialogStack != null && !dialogStack.isEmpty() ? (UINode)dialogStack.peek() : null;
	}

    /*************************************************************************
     * Return a boolean value indicating whether or not the passed in node
     * is the active dialog.
     * @param dialogNode UINode
     * @return boolean
     */
    public boolean isActiveDialog(UINode dialogNode) {
		UINode currentDialog = getDialogChild();
		return currentDialog != null && currentDialog.equals(dialogNode);
    }

	/*************************************************************************
     * Get the style for this UINode.
     * @return Style
     */
    public Style getStyle() {
    	return style;
    }

	private static final List nodeTypeList = Arrays.asList(new String[] 
		{"eventmap", "evaluate", "actionmap", "font", "keymap", "layout",
		 "get", "set", "bean", "init", "editor", "occurs", "switch", "branch"});
	/**
	*	Generate the children UI tree elements according the the parser tree
	*/
    public void constructChildTree() 
    throws InsightWizardException
    {
		// childVect is only created here, so getChildCount, the child array getters, adopt and
		// terminate all require constructChildTree to have run first.
		childVect = new Vector(parserTree.getChildren().size());
		ListIterator iter = parserTree.getElementIterator();
		ParserTreeElement childElement;
		//First run through all the dictionaries to ensure all of the class types are 
		//loaded into the registry
		while (iter.hasNext()) {
			childElement = (ParserTreeElement)iter.next();
			if (childElement.getLName().equals("dictionary")) {
				uiMgr.getWizard().createDictionary(childElement);
			}
		}
		for (iter = parserTree.getElementIterator(); iter.hasNext();)
		{
			childElement = (ParserTreeElement)iter.next();
			// Child elements whose names are in nodeTypeList are skipped, as are dictionaries
			// already processed above; every other unrecognised element name becomes a child UI
			// node.
			if (nodeTypeList.contains(childElement.getLName()) 
			|| childElement.getLName().equals("dictionary"))
				continue;
			if (childElement.getLName().equals("uiclasses"))
				uiMgr.updateStyleRegistry(childElement);
			else if (childElement.getLName().equals("navmap"))
				uiMgr.getWizard().createNavigationMap(childElement);
			else if(childElement.getLName().equals("resource"))
				uiMgr.createResourceMap(childElement);
			else 
				adopt(childElement);
		}
    }

	private UINodeElement adopt(ParserTreeElement childElement) 
	throws InsightWizardException 
	{
		return adopt(childElement, true);
	}
	
	private UINodeElement adopt(ParserTreeElement childElement, boolean addToChildVect) 
	throws InsightWizardException
	{
		// Order matters: the node is attached and its peers get their parents before its own
		// subtree is built, so grandchildren can traverse up through it, and onAdopt fires only
		// once the whole subtree exists.
		UINodeElement childNode = (UINodeElement)uiMgr.createUINode(childElement);
		childNode = adopt(childNode, addToChildVect);
		childNode.constructChildTree();
		childNode.getBaseControllerAdapter().onAdopt(null);
		return childNode;
	}

	private UINodeElement adopt(UINodeElement childNode) throws InsightWizardException {
		return adopt(childNode, true);
	}

	/**
	*	Add the child node to this node and wire up the parents of its
	*	view, controller and model peers
	*
	*	@param childNode the child UINode
	*	@return the provided node for iterating convenience
	*/
	private UINodeElement adopt(UINodeElement childNode, boolean addToChildVect) 
	throws InsightWizardException
	{
		childNode.setParent(this);
		// Dialog children skip childVect and are held only on dialogStack, so they are not reached
		// by child lookups, child arrays, initializeUITree or terminate of this node.
		if (addToChildVect) {
			childVect.add(childNode);
		}

		/**
		*	Each peer must be able to traverse to it's parent peer
		*/
		if (childNode.getBaseViewAdapter() != null)
			childNode.getBaseViewAdapter().setParent(getBaseViewAdapter());
		
		if (childNode.getBaseControllerAdapter() != null)
			childNode.getBaseControllerAdapter().setParent(getBaseControllerAdapter());
		
		if (childNode.getBaseModelAdapter() != null)
			childNode.getBaseModelAdapter().setParent(getBaseModelAdapter());
		return childNode;
	}

	/**
	*	Create the individual element (MVC) peers for this element 
	*	according to the element definition in the UIMapManager.
	*
	*	@param mapNode the uiclass map node
	*/
    private void constructNode(UIMapManager.UIMapNode mapNode)
    throws InsightWizardException
    { 
		try {
			Constructor theConstructor;
			
			// The controller and view constructors are called only for their side effects: each
			// receives this node and is expected to register itself through the setBase...Adapter
			// setters, since the returned instance is discarded.
			theConstructor = mapNode.getConstructor(mapNode.controller);
			theConstructor.newInstance(new Object[] {this});
			theConstructor = mapNode.getConstructor(mapNode.view);
			theConstructor.newInstance(new Object[] {this});
			
			String modelName;
			// A "model" attribute on the element overrides the map's default model class; the
			// named class must be assignable to the map node's model type or creation fails.
			if ((modelName = parserTree.searchAttributeList("model")) == null) {
				theConstructor = mapNode.getConstructor(mapNode.model);
				theConstructor.newInstance(new Object[] {this});
			} else {
				createApplicationModel(modelName, mapNode);
			}
			((DefaultBase)baseController).setPeerObjects();
			((DefaultBase)baseView).setPeerObjects();
			((DefaultBase)baseModel).setPeerObjects();
			// The map node's style is the default; a "style" attribute on the element replaces it
			// by lookup in the UIManager registry.
			style = mapNode.style; 
			if (parserTree.searchAttributeList("style") != null)
				style = UIManager.getStyle(parserTree.searchAttributeList("style"));
		} 
		catch (Throwable e) {
			// fillInStackTrace resets the trace of an existing InsightWizardException to this
			// frame before rethrowing it; any other Throwable, including reflective wrapper
			// exceptions, is printed and wrapped.
			if(e instanceof InsightWizardException)
				throw (InsightWizardException)e.fillInStackTrace();
			else {
				e.printStackTrace();
				throw new InsightWizardException(e);
			}
		}
    }
	
	private BaseModelAdapter createApplicationModel(String modelName, UIMapManager.UIMapNode mapNode) 
	throws InsightWizardException 
	{
		try {
			// Any failure here, including an unknown class name or the type mismatch below, is
			// rethrown as an InsightWizardException.
			Class modelClass = Class.forName(modelName);
			if (mapNode.model.isAssignableFrom(modelClass)) {
				return uiMgr.insightWizard.createApplicationModel(modelClass, this);
			} else 
				throw new ClassCastException(modelName + " not instanceof " + mapNode.model.getName());
		}
		catch (Throwable e) {
			throw new InsightWizardException(e);
		}		
	}

	/**
	*	Generate the MVC components for all the children
	*/
	public void initializeUITree() 
	throws InsightWizardException
	{
		// Children build their UI components before this node does, so a parent's view can use its
		// children's finished components.
		for (ListIterator children = childVect.listIterator(); children.hasNext(); ) {
			UINodeElement child = (UINodeElement)children.next();
			child.initializeUITree();
			// This local is not used further.
			UINodeElement otherChild = (UINodeElement)child;
		}
		getBaseViewAdapter().createUIComponent();
	}

	/**
	*	After everything is created do a layout on the tree
	*/
	public void layoutUITree() 
	throws InsightWizardException
	{
		getBaseViewAdapter().doLayout();
	}
     /**
     * Get the parent UINode.
     * @return UINode
     */
    public UINode getParent() {
    	return parent;
    }

	/**
	*	Iterate up the parent chain to the root node
	*/
	public UINode getRoot() {
		// The root is the first ancestor with no parent; a detached node is its own root.
		return getParent() == null ? (UINode)this : getParent().getRoot();
	}

	/**
	*	The first ancestor of this element (ie stopping at the first taskpane)
	*/
	public UINode getTaskPane() {
		// Stops at the nearest node whose controller is a WizardTaskPane, or at the root if none
		// is found, so the result is never null.
		if (getParent() == null || (baseController instanceof WizardTaskPane))
			return this;
		else 
			return getParent().getTaskPane();
	}

    /*************************************************************************
     * Get a child UINode.
     * @param child int
     * @return UINode
     */
    public UINode getChild(int child) {
    	return (UINode)childVect.get(child);
    }

	/**
	*	Search the parser tree for the element identified by ID starting
	*	from this element and moving up the parent chain. Obviously this
	*	assumes the XML ParserTree has a valid tree. 
	*	We use this so taskpanes can communicate via a common ancestor
	*	that may not be the root node. 
	*
	*	@param id the element id to search for
	*	@exception InsightWizardException
	*/
	public UINode searchParent(String id) 
	throws InsightWizardException 
	{
		// Compares against this node's own id before walking upward, so a node can find itself;
		// reaching the root without a match throws.
		if (getParserTreeElement().getElementId().equals(id)) return this;
		else if (getParent() == null) throw new InsightWizardException("unable to locate parent:" + id);
		else return getParent().searchParent(id);
	}
	
	/*************************************************************************
	 *	Get the tree element associated with this node
	 */
	public ParserTreeElement getParserTreeElement() {
		return parserTree;
	}
	

    /*************************************************************************
     * Get the base controller adapter for this UINode.
     * @return BaseControllerAdapter
     */
    public BaseControllerAdapter getBaseControllerAdapter() {
    	return baseController;
    }

    /*************************************************************************
     * Sets the base controller for this UINode. This should be called by the
     * application model when the controller is created.
     * @param baseController BaseControllerAdapter
     */
	public void setBaseControllerAdapter(BaseControllerAdapter baseController) {
		this.baseController = baseController;
	}
	
    /*************************************************************************
     * Sets the base model for this UINode.
     * @param baseModel BaseModelAdapter
     */
	public void setBaseModelAdapter(BaseModelAdapter baseModel) {
		this.baseModel = baseModel;
	}

    /*************************************************************************
     * Get the base model adapter for this UINode
     * @return BaseModelAdapter
     */
    public BaseModelAdapter getBaseModelAdapter() {
    	return baseModel;
    }


	public BaseViewAdapter getBaseViewAdapter() {
		return baseView;
	}


    /*************************************************************************
     * Assign a base view adapter to this UINode.
     * @param baseView The BaseViewAdapter for this instance.
     */
	public void setBaseViewAdapter(BaseViewAdapter baseView) {
		this.baseView = baseView;
	}

    /*************************************************************************
     * Gets an array of the base view adapters for all of this UINode's children
     * @return BaseViewAdapter[]
     */
    public BaseViewAdapter[] getChildBaseViews() {
    	// Each child array has one entry per childVect element in order, and an entry is null
    	// where that child has no such peer.
    	BaseViewAdapter[] retVAarray = new BaseViewAdapter[childVect.size()];
    	ListIterator children = childVect.listIterator();
    	for (int ix=0; ix<retVAarray.length; ix++) {
    		UINodeElement child = (UINodeElement)children.next();
    		retVAarray[ix] = child.getBaseViewAdapter();
    	}
    	return retVAarray;
    }

    /*************************************************************************
     * Get an Array containing all of the BaseModelAdapters for this UINode's children
     * @return BaseModelAdapter[]
     */
	public BaseModelAdapter[] getChildBaseModels() {
		BaseModelAdapter[] retMAarray = new BaseModelAdapter[childVect.size()];
		ListIterator children = childVect.listIterator();
		for (int ix=0; ix<retMAarray.length; ix++) {
			UINodeElement child = (UINodeElement)children.next();
			retMAarray[ix] = child.getBaseModelAdapter();
		}
		return retMAarray;
	}

	/**
	*	Return an array of all the direct children controllers of this node
	*/
	public BaseControllerAdapter[] getChildBaseControllers() {
		BaseControllerAdapter[] retCAarray = new BaseControllerAdapter[childVect.size()];
		ListIterator children = childVect.listIterator();
		for (int ix=0; ix<retCAarray.length; ix++) {
			UINodeElement child = (UINodeElement)children.next();
			retCAarray[ix] = child.getBaseControllerAdapter();
		}
		return retCAarray;
	}

	/**
	*	Is this node used as a graft point for subtrees added at runtime
	*/
	public boolean isGraftNode() {
		return isGraftPoint;
	}

	/**
	* Adds a subtree to the current tree at this node
	* @param child ParserTreeElement
	 * @return UINode The grafted node
	* @exception InsightWizardException If error occurs.
	*/
    public UINode graft(ParserTreeElement child)
    throws InsightWizardException
    {
		// Marking the graft point happens before adoption, so the flag stays set even if building
		// the subtree fails.
		isGraftPoint = true;
		UINodeElement childNode = adopt(child);
		childNode.initializeUITree();
		return childNode;
    }
    
    
	/**
	* Adds a subtree to the current tree as an independant dialog child
	* @param child ParserTreeElement
	 * @return UINode The grafted node
	* @exception InsightWizardException If error occurs.
	*/
    public UINode graftDialog(ParserTreeElement child)
    throws InsightWizardException
    {
		// The dialog is pushed before its UI is initialized, so it is already the active dialog
		// (see getDialogChild) while its components are being created.
		UINode newDialog = adopt(child, false);
		if (dialogStack == null)
			dialogStack = new Stack();
		dialogStack.push(newDialog);
		newDialog.initializeUITree();
		return newDialog;
    }
    
	/*********************************************************************
	 * Remove the most recent dialog from the stack, deactivate and terminate it
	 */
	public void pruneDialog()
	throws InsightWizardException
	{
		// Pruning with no open dialog does nothing.
		if (dialogStack == null || dialogStack.isEmpty())
			return;
		UINodeElement dialogChild = (UINodeElement)dialogStack.pop();
		// The dialog is deactivated before it is terminated, since terminate nulls its controller.
		dialogChild.getBaseControllerAdapter().onDeactivate(
			getBaseControllerAdapter().createEvent(14, "event_dialog"));
		dialogChild.terminate();
		dialogChild.setParent(null);
		dialogChild = null;
	}

	public UINode graft(UINode child) 
	throws InsightWizardException 
	{
		isGraftPoint = true;
		return adopt((UINodeElement)child);
	}



    /*************************************************************************
     * Remove the UINode from the child list of this UINode.
     * @param childNode The UINode to be removed.
     */
    public void prune(UINode childNode) {
    	// Only detaches the node from childVect; the node is not terminated and its parent links
    	// stay in place.
    	childVect.remove(childNode);
    }
    
    
	/**
	*	Obtain the UINode for the child element by PretElement ID
	*	@param id the Element ID
	*	@return the UINode
	*/
	public UINode getChildUINodeByID(String id) throws InsightWizardException {
		String root;
		// An id is a dotted path resolved one segment per level, e.g. "a.b.c" matches child "a",
		// then asks it for "b.c". A single segment like "a" returns the matching child directly.
		int index = id.indexOf(".");
		if (index >= 0) {
			root = id.substring(0, index);
			id = id.substring(index+1);
		} else 
			root = id;

		// An empty leading segment, as in "" or ".b", is rejected.
		if (root.length() == 0)
			throw new InsightWizardException("invalid node specified: "+ id);

		for (ListIterator children = childVect.listIterator(); children.hasNext(); ) {
			UINodeElement child = (UINodeElement)children.next();
			String childId = child.getParserTreeElement().getElementId();
			if (childId.equals(root)) {
				// Matching is by the first child whose id equals the segment; with duplicate ids
				// later siblings are never reached.
				if (root.equals(id)) {
					CoreUtilities.logInfo("getChildNodeByID(" + id + ") returned: " 
						+ child.getParserTreeElement().getUniqueName());  
					return child;
				}
				else 
					return child.getChildUINodeByID(id);
			}
		}
		// No matching child at this level is an error; lookups never return null.
		throw new InsightWizardException("invalid node specified: "+ id);
	}

	/**
	*	Obtain the UINode for the element identified by id.components from the root parent
	*/
	public UINode getUINodeByID(String id) throws InsightWizardException {
		return getUINodeByID(id, false);
	}	

	/**
	*	Obtain the UINode for the element identified by id.components from the root parent
	*	or task panel parent
	*/
	public UINode getUINodeByID(String id, boolean taskPaneRelative) throws InsightWizardException {
		// The first path segment is dropped before searching, e.g. "root.a.b" searches for "a.b"
		// under the root or task pane; an id with no dot is passed through whole, since indexOf
		// returns -1.
		return taskPaneRelative 
			? getTaskPane().getChildUINodeByID(id.substring(id.indexOf(".") + 1))
			: getRoot().getChildUINodeByID(id.substring(id.indexOf(".") + 1));
	}


    /*************************************************************************
	 * Get this element's child's model.
	 */
	public BaseModelAdapter getChildModelByID(String id) 
	throws InsightWizardException 
	{
		return getChildUINodeByID(id).getBaseModelAdapter();
	}

    
	/*************************************************************************
	 * Get the model associated with the elemnt id from the root parent
	 */
	public BaseModelAdapter getModelByID(String id)
	throws InsightWizardException 
	{
		return getUINodeByID(id, false).getBaseModelAdapter();
	}

	/*************************************************************************
	 * Get the model associated with the element id from the root or taskpane parent
	 */
	public BaseModelAdapter getModelByID(String id, boolean taskPaneRelative)
	throws InsightWizardException
	{
		return getUINodeByID(id, taskPaneRelative).getBaseModelAdapter();
	}

	/*************************************************************************
	 * Get the View of a child component
	 */
	public BaseViewAdapter getChildViewByID(String id) 
	throws InsightWizardException
	{
		return getChildUINodeByID(id).getBaseViewAdapter();
	}
	
	/*************************************************************************
	 * Get the view of an element specified by the idPath from the root parent
	 */
	public BaseViewAdapter getViewByID(String idPath)
	throws InsightWizardException
	{
		return getUINodeByID(idPath, false).getBaseViewAdapter();
	}

	/*************************************************************************
	 * Get the view of an element specified by the idpath from the root or taskpane parent
	 */
	public BaseViewAdapter getViewByID(String idPath, boolean taskPaneRelative)
	throws InsightWizardException
	{
		return getUINodeByID(idPath, taskPaneRelative).getBaseViewAdapter();
	}

	/*************************************************************************
	 * Get the child controller for the element
	 */
	public BaseControllerAdapter getChildControllerByID(String id) 
	throws InsightWizardException
	{
		return getChildUINodeByID(id).getBaseControllerAdapter();
	}

	/*************************************************************************
	 * Get the controller of an element specified by the idpath from the root parent
	 */
	public BaseControllerAdapter getControllerByID(String idPath) 
	throws InsightWizardException 
	{
		return getUINodeByID(idPath, false).getBaseControllerAdapter();
	}

	/*************************************************************************
	 * Get the controller of an element specified by the idpath from the root or taskpane parent
	 */
	public BaseControllerAdapter getControllerByID(String idPath, boolean taskPaneRelative) 
	throws InsightWizardException
	{
		return getUINodeByID(idPath, taskPaneRelative).getBaseControllerAdapter();
	}
	
	public boolean isActive() { return isActive; }
	/**
	 * activationCount counts every activation and is never decremented by deActivate.
	 */
	public void activate() { 
		isActive = true; 
		activationCount++;
	}
	public void deActivate() { isActive = false; }
	public int getActivationCount() { return activationCount; }

}    // End class UINodeElement
