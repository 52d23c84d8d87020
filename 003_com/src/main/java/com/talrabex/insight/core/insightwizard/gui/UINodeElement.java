package com.talrabex.insight.core.insightwizard.gui;

import com.talrabex.insight.core.iface.Style;
import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventType;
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
 * This class is an implementation of UINode.  UINodeElement
 * is capable of managing all of the basechildren's controller/model/view collectively in order to facilitate methods
 * on the UI specification.
 *
 */
public class UINodeElement
    implements UINode
{
    /**
     * Constructor which turns a screen specification into an element thats capable of manipulating the base child
     * Presenataion/Model/Controller
     * @param uiMgr <EM>(UIManager)</EM> the UIManager associated with this UINodeElement.
     * @param parserTree <EM>(ParserTreeElement)</EM> the ParserTreeElement associated with this UINode.
     * @throws InsightWizardException <EM>(InsightWizardException)</EM> if the node fails to construct properly.
     */
    public UINodeElement(UIManager uiMgr, ParserTreeElement parserTree, UIMapManager.UIMapNode mapNode) throws InsightWizardException
    {
        this(uiMgr,parserTree);
        constructNode(mapNode);
    }

    /**
     * Constructor which turns a screen specification into an element thats capable of manipulating the base child
     * Presenataion/Model/Controller
     * @param uiMgr <EM>(UIManager)</EM> the UIManager associated with this UINodeElement.
     * @param parserTree <EM>(ParserTreeElement)</EM> the ParserTreeElement associated with this UINode.
     * @throws InsightWizardException <EM>(InsightWizardException)</EM> if the node fails to construct properly.
     */
    public UINodeElement(UIManager uiMgr, ParserTreeElement parserTree) throws InsightWizardException
    {
        this.uiMgr = uiMgr;
        this.parserTree = parserTree;
    }

    /**
     * Terminates this UINodeElement so it can be garbage collected
     * @throws InsightWizardException <EM>(InsightWizardException)</EM> if exceptions occur while terminating this object.
     */
    public void terminate() throws InsightWizardException
    {
        uiMgr = null;
        parent = null;
        baseController.terminate();
        baseController = null;
        baseModel.terminate();
        baseModel = null;
        baseView.terminate();
        baseView = null;
        parserTree = null;
        ListIterator children = childVect.listIterator();
        while(children.hasNext())
        {
            UINodeElement child = (UINodeElement)children.next();
            child.terminate();
        }
        childVect.clear();
        childVect = null;
        style = null;

        // Dialogs on the stack are cleared but not terminated here; pruneDialog is what terminates
        // them.
        if (dialogStack != null) {
            dialogStack.clear();
            dialogStack = null;
        }
    }

    /**
     * Returns the size of this nodes children.
         * @return <EM>(int)</EM> the number of child nodes this node has.
     */
    public int getChildCount()
    {
        return childVect.size();
    }

    /**
     * Sets the parent objet of this UINodeElement
     * @param parent <EM>(UINodeElement)</EM> the UINodeElement parent of this object.
     */
     public void setParent(UINodeElement parent)
     {
        this.parent = parent;
     }

    /**
     * Returns the UIManager which created this object.
     * @return <EM>(UIManager)</EM> the managing UIManager
     */
    public UIManager getUIManager()
    {
        return uiMgr;
    }

    public UINode getDialogChild()
    {
        // Only the most recently grafted dialog counts as current; returns null when no dialog has
        // been grafted.
        return (dialogStack != null && !dialogStack.isEmpty()) ? (UINode)dialogStack.peek() : null;
    }

    public boolean isActiveDialog(UINode dialogNode)
    {
        UINode currentDialog = getDialogChild();
        return (currentDialog != null && currentDialog.equals(dialogNode));
    }

    /**
     * Returns the Style assocaited with this UINodeElement.
     * @return Style
     */
    public Style getStyle()
    {
        return style;
    }

    private static final List nodeTypeList = Arrays.asList(
        new String[]{"eventmap","evaluate","actionmap","font","keymap","layout","get","set","bean","init","editor","occurs","switch","branch"});

    /**
     * @throws InsightWizardException <EM>(InsightWizardException)</EM> if the node fails to construct properly.
     */
    public void constructChildTree() throws InsightWizardException
    {
        ParserTreeElement childElement;
        // Children are rebuilt from scratch on every call; any previous child list is discarded
        // without being terminated.
        childVect = new Vector(parserTree.getChildren().size());

        //grab all the dictionaries
        ListIterator iter = parserTree.getElementIterator();
        while(iter.hasNext())
        {
             childElement = (ParserTreeElement)iter.next();
            if(childElement.getLName().equals("dictionary")) uiMgr.getWizard().createDictionary(childElement);
        }

        iter = parserTree.getElementIterator();
        while(iter.hasNext())
        {
            childElement = (ParserTreeElement)iter.next();
            // Non-visual elements and dictionaries produce no child node here; they are left for
            // the node's adapters or were handled in the first pass.
            if(nodeTypeList.contains(childElement.getLName()) ||
               childElement.getLName().equals("dictionary")) {
                    continue;
               } else {
            if(childElement.getLName().equals("uiclasses")) {
                uiMgr.updateStyleRegistry(childElement);
            }
            else if(childElement.getLName().equals("navmap")) {
                uiMgr.getWizard().createNavigationMap(childElement);
            }
            else if(childElement.getLName().equals("resource")){
                uiMgr.createResourceMap(childElement);
            }
            else {
                // Every remaining element becomes a child node, and its whole subtree is built
                // recursively.
                adopt(childElement);
            }
        }

        }
    }

    private UINodeElement adopt(ParserTreeElement childElement) throws InsightWizardException
    {
        return adopt(childElement,true);
    }

    private UINodeElement adopt(ParserTreeElement childElement, boolean addToChildVect) throws InsightWizardException
    {
        // Order matters: the child is linked to this node's adapters before its own subtree is
        // built, so grandchildren can reach their ancestors; onAdopt fires only after the whole
        // subtree exists.
        UINodeElement childNode = adopt((UINodeElement)uiMgr.createUINode(childElement),addToChildVect);
        childNode.constructChildTree();
        childNode.getBaseControllerAdapter().onAdopt(null);
        return childNode;
    }

    private UINodeElement adopt(UINodeElement childNode) throws InsightWizardException
    {
        return adopt(childNode,true);
    }

    private UINodeElement adopt(UINodeElement childNode, boolean addToChildVect) throws InsightWizardException
    {
        childNode.setParent(this);
        // Dialog nodes are not added to the child list, so they are invisible to id lookups, child
        // counts and initializeUITree, yet still have this node as their parent.
        if(addToChildVect)childVect.add(childNode);
        // Each adapter is linked to the matching adapter of this node, so the view, controller and
        // model trees mirror the node tree.
        if(childNode.getBaseViewAdapter() != null) childNode.getBaseViewAdapter().setParent(getBaseViewAdapter());
        if(childNode.getBaseControllerAdapter() != null) childNode.getBaseControllerAdapter().setParent(getBaseControllerAdapter());
        if(childNode.getBaseModelAdapter() != null) childNode.getBaseModelAdapter().setParent(getBaseModelAdapter());
        return childNode;
    }

    private void constructNode(UIMapManager.UIMapNode mapNode) throws InsightWizardException
    {
        try{
           // Each adapter constructor takes this node and is expected to register itself through
           // the matching setBase...Adapter setter; the returned instance is ignored, so
           // setPeerObjects below depends on that registration having happened.
           Constructor theConstructor  = mapNode.getConstructor(mapNode.controller);
           theConstructor.newInstance(this);
           theConstructor   = mapNode.getConstructor(mapNode.view);

           theConstructor.newInstance(this);

           /**
            * plug in our model adapter
            */
           String modelName;
           // A "model" attribute in the spec replaces the mapped default model with an application
           // class; it must be assignable to the mapped model type or construction fails.
           if((modelName = parserTree.searchAttributeList("model")) == null)
           {
               theConstructor  = mapNode.getConstructor(mapNode.model);
               theConstructor.newInstance(this);
           }
           else
           {
               createApplicationModel(modelName,mapNode);
           }
           
           ((DefaultBase)baseController).setPeerObjects();
           ((DefaultBase)baseView).setPeerObjects();
           ((DefaultBase)baseModel).setPeerObjects();

            /**
             * if the style is set in the XML...then set it!
             */
            style = mapNode.style;
            if(parserTree.searchAttributeList("style") != null)
                style = UIManager.getStyle(parserTree.searchAttributeList("style"));

        }catch(Throwable e){
            // Rethrow wizard exceptions as they are, with a refreshed stack trace, so callers see
            // the original type; any other failure (reflection, cast, missing class) is printed
            // and wrapped in an InsightWizardException.
            if(e instanceof InsightWizardException) throw ((InsightWizardException)e.fillInStackTrace());
            e.printStackTrace();

            throw new InsightWizardException(e);
        }
    }

    private BaseModelAdapter createApplicationModel(String modelName,UIMapManager.UIMapNode mapNode) throws InsightWizardException
    {
        try{
                Class modelClass = Class.forName(modelName);
                // Checked before instantiation so a mismatched class fails with a clear message
                // rather than a later cast error.
                if(!(mapNode.model.isAssignableFrom(modelClass)))
                {
                    throw new ClassCastException(modelName+" not instanceof "+mapNode.model.getName());
                }
                return uiMgr.insightWizard.createApplicationModel(modelClass,this);
        }catch(Throwable e){
            throw new InsightWizardException(e);
        }

    }

    /**
     * Initializes the UI trees of all children, then creates the UI component
     * of this node.
     *
     * @throws InsightWizardException <EM>(InsightWizardException)</EM> if some fatal exception occurs.
     */
    public void initializeUITree() throws InsightWizardException
    {
         ListIterator children = childVect.listIterator();
        while(children.hasNext())
        {
            UINodeElement child = (UINodeElement)children.next();
            child.initializeUITree();
            UINodeElement otherChild = child;
        }
        getBaseViewAdapter().createUIComponent();
    }

    /**
     * Layout the UI tree, <EM>BOTTOM</EM> up.  This should be called after an initialization of the UI tree.
     *
     * @throws InsightWizardException <EM>(InsightWizardException)</EM> if some fatal element occurs.
     */
    public void layoutUITree() throws InsightWizardException
    {
            getBaseViewAdapter().doLayout();
    }

    /**
     * Returns the parent UINode of this node.
     *
     * @return UINode or <CODE>null</CODE> if this is the root.
     */
     public UINode getParent()
     {
        return parent;
     }

    /**
     * Returns the root UINode of this tree.  This method back tracks until
     * the root of the tree is found.
     *
     * @return UINode,  the root in the tree
     */
    public UINode getRoot()
    {
        return (getParent() == null) ? this : getParent().getRoot();
    }

    /**
     * Returns the <EM>TaskPaneNode</EM> occurrence nearest the hot-spot in this tree.  If none is found up
     * to the root of the tree, the root is returned
     *
     * @return UINode the nearest <EM>TaskPaneNode</EM>.
     */
    public UINode getTaskPane()
    {
        // Stops at the nearest ancestor whose controller is a WizardTaskPane, or at the root if
        // there is none.
        return (getParent() == null || baseController instanceof WizardTaskPane) ? this : getParent().getTaskPane();
    }

    /**
     * Ask this UINode for a child UINode indexed by <EM>int index</EM>.
     *
     * @param index the <CODE>index</CODE> of the child UINode to return.
     *
     * @return UINode at the given index among this node's children.
     */
    public UINode getChild(int index)
    {
        return (UINode)(childVect.get(index));
    }

    /**
     * Recurses up the UI tree until searchFor is found.
     * @return <EM>(UINodeElement)</EM> the found parent node.
     * @throws InsightWizardException if no node up to the root has the id searchFor.
     *
     */
    public UINode searchParent(String searchFor) throws InsightWizardException
    {
        // The check starts at this node itself, not its parent. It throws rather than returning
        // null when nothing is found.
        if(getParserTreeElement().getElementId().equals(searchFor)) return this;
        if(getParent() != null) return getParent().searchParent(searchFor);
        throw new InsightWizardException("unable to locate parent:"+searchFor);
    }

    /**
     * Returns an object representing the UINode data.
     *
     * @return InsightParserElement whose user object is set to the XML spec it was generated with.
     */
    public ParserTreeElement getParserTreeElement()
    {
        return parserTree;
    }

    /**
     * Returns the BaseControllerAdapter of this node.
     * @return BaseControllerAdapter the controller of this node.
     */
     public BaseControllerAdapter getBaseControllerAdapter()
     {
        return baseController;
     }

     public void setBaseControllerAdapter(BaseControllerAdapter baseController)
     {
        this.baseController = baseController;
     }

     /**
      * Sets the BaseModelAdapter of this node.
      */
     public void setBaseModelAdapter(BaseModelAdapter baseModel)
     {
        this.baseModel = baseModel;
     }

    /**
     * Returns the BaseModelAdapter of this node.
     * @return BaseModelAdapter the model of this node.
     */
    public BaseModelAdapter getBaseModelAdapter()
    {
        return baseModel;
    }

    /**
     * Returns the BaseViewAdapter of this node.
     * @return BaseViewAdapter the view of this node.
     */
     public BaseViewAdapter getBaseViewAdapter()
     {
        return baseView;
     }

    public void setBaseViewAdapter(BaseViewAdapter baseView)
    {
        this.baseView = baseView;
    }

    /**
     * Returns an arrary of the baseview objects of all the children of this node.
     * @return <EM>(BaseViewAdapter[])</EM> the base views of the child nodes.
     */
     public BaseViewAdapter[] getChildBaseViews()
     {
        // The array is sized from the child list and filled in list order, so index ix matches
        // getChild(ix).
        BaseViewAdapter[] retVAarray = new BaseViewAdapter[childVect.size()];
         ListIterator children = childVect.listIterator();
        for(int ix = 0; ix < retVAarray.length; ix++)
        {
            UINodeElement child = (UINodeElement)children.next();
            retVAarray[ix] = child.getBaseViewAdapter();
        }
        return retVAarray;
     }

    /**
     * Returns an arrary of the BaseModelAdapter objects of all the children of this node.
     * @return <EM>(BaseModelAdapter[])</EM> the base models of the child nodes.
     */
     public BaseModelAdapter[] getChildBaseModels()
     {
        BaseModelAdapter[] retMAarray = new BaseModelAdapter[childVect.size()];
         ListIterator children = childVect.listIterator();
        for(int ix = 0; ix < retMAarray.length; ix++)
        {
            UINodeElement child = (UINodeElement)children.next();
            retMAarray[ix] = child.getBaseModelAdapter();
        }
        return retMAarray;
     }

    /**
     * Returns an arrary of the BaseControllerAdapter objects of all the children of this node.
     * @return <EM>(BaseControllerAdapter[])</EM> the base controllers of the child nodes.
     */
     public BaseControllerAdapter[] getChildBaseControllers()
     {
        BaseControllerAdapter[] retCAarray = new BaseControllerAdapter[childVect.size()];
        ListIterator children = childVect.listIterator();
        for(int ix = 0; ix < retCAarray.length; ix++)
        {
            UINodeElement child = (UINodeElement)children.next();
            retCAarray[ix] = child.getBaseControllerAdapter();
        }
        return retCAarray;
     }

    public boolean isGraftNode()
    {
        return isGraftPoint;
    }

	/**
	 * Create an UINode tree '<EM>grafted</EM>' to this <EM>UINode</EM> branch.
         * The graft operation simplifies the use of method on <EM>UINode</EM> objects since the local
         * context for <EM>UINode</EM> conditionals can be established to <EM>child</EM>.
         *
	 * @param child The parse tree element to begin the creation of the graft at.
	 * @return <EM>(UINode)</EM> the root of the graft, which is a child of the current node on which the function is called.
	 * @throws InsightWizardException <EM>(InsightWizardException)</EM> if the system encounters problems creating the grafted nodes.
	 */
    public UINode graft(ParserTreeElement child) throws InsightWizardException {
        // Marks this node as the graft point before adopting, so code running during the child's
        // construction sees the flag. Unlike adopt during tree construction, the grafted subtree
        // is initialized immediately.
        isGraftPoint = true;
        UINodeElement childNode = adopt(child);
        childNode.initializeUITree();
        return childNode;
    }

    /**
     * The dialog is pushed before initialization so that code run while the UI is being set up
     * sees it as the active dialog.
     */
    public UINode graftDialog(ParserTreeElement child) throws InsightWizardException {
        // Push this new dialog on to the stack
        // before initializing the new dialog so code
        // may work properly.
        UINode newDialog = adopt(child,false);
        if (dialogStack == null) {
            dialogStack = new Stack();
        }
        dialogStack.push(newDialog);
        newDialog.initializeUITree();
        return newDialog;
    }

    public void pruneDialog() throws InsightWizardException {
        // Does nothing when no dialog is open. Deactivation is signalled before terminate, while
        // the dialog's adapters still exist.
        if (dialogStack != null && !dialogStack.isEmpty()) {
            UINodeElement dialogChild = (UINodeElement)dialogStack.pop();
            dialogChild.getBaseControllerAdapter().onDeactivate(getBaseControllerAdapter().createEvent(IWEventType.DEACTIVATE_EVENT, "event_dialog"));
            dialogChild.terminate();
            dialogChild.setParent(null);
            dialogChild = null;
        }
    }

	public UINode graft(UINode child) throws InsightWizardException
	{
            isGraftPoint = true;
            // Unlike graft(ParserTreeElement), this neither builds nor initializes the child's
            // subtree; the node is assumed to be ready already.
            return adopt((UINodeElement)child);
	}

	public void prune(UINode childNode)
	{
		// Removes the node from the child list only; it is not terminated and its parent link
		// stays set.
		childVect.remove(childNode);
	}

    /**
     * Uncovers the UINode using the ID separated like so: "ClassA.ClassB.ClassC.Id",
     * where Id is the 'id' of the element that needs to be returned.
        * Note that the returned UINode may not necessarily be the child of this node, but
     * it will be a descendent.
     *
     * @param idPath <EM>(String)</EM> the XML element 'id' attribute separated by '.'s.
     * @return UINode which matches the idpath from <B>'this'</B> UINode.
     * @throws InsightWizardException if no match is found.
     */
    public UINode getChildUINodeByID(String idPath) throws InsightWizardException
    {
        // Peels off the first id segment and recurses with the rest. Example: "a.b.c" matches
        // child "a", then looks up "b.c" below it.
        String root;
        int index;
        if((index = idPath.indexOf(".")) >= 0){
            root = idPath.substring(0,index);
            idPath = idPath.substring(index+1);
        }else{root = idPath;}
        // An empty segment, as in ".x" or "a..b", is rejected.
        if(root.length() == 0) {
                throw new InsightWizardException("invalid node specified: "+idPath); }

        ListIterator children = childVect.listIterator();
        while(children.hasNext())
        {
            UINodeElement child = (UINodeElement)children.next();
            String childId = child.getParserTreeElement().getElementId();
            if(childId.equals(root)) {
                // When no dot is left, root equals idPath, which marks the last segment; only the
                // first child with a matching id is searched.
                if(root.equals(idPath)) {
                    CoreUtilities.logInfo("getChildNodeByID("+idPath+") returned: "+child.getParserTreeElement().getUniqueName());
                    return child;
                } //return contraints are fulfilled, return, recurse if needed.
                else {return child.getChildUINodeByID(idPath);}
            }
        }
        // Only this node's child list is searched. Dialog children are never found here.
        throw new InsightWizardException("invalid node specified: "+idPath);
    }

    /**
     * Return the UINode indexed by the <EM>'id'</EM> passed as a <EM>String</EM><br>
     * idPath.  The <EM>idPath</EM> takes the format of node elements separated by <EM>'.'(str)</EM> where every element
     * is a child of the last.  For example: shelfcomp.volumeunit.volume.
     *
     * @param idPath the XML element 'id' attribute separated by '.'s.
     * @return UINode which matches the idpath from the ROOT node.
     * @throws InsightWizardException if no match is found.
     */
    public UINode getUINodeByID(String idPath) throws InsightWizardException
    {
        return getUINodeByID(idPath,false);
    }

    public UINode getUINodeByID(String idPath, boolean taskPaneRelative) throws InsightWizardException
    {
        if(taskPaneRelative) {
		  // The first segment is dropped because it names the starting node, the task pane or
		  // root, itself. Example: "root.a.b" resolves "a.b". With no dot, indexOf returns -1, so
		  // the whole string is used.
		  return getTaskPane().getChildUINodeByID(idPath.substring(idPath.indexOf(".")+1));
        }
         else {return getRoot().getChildUINodeByID(idPath.substring(idPath.indexOf(".")+1));}
    }

    public BaseModelAdapter getChildModelByID(String idPath) throws InsightWizardException {
        return getChildUINodeByID(idPath).getBaseModelAdapter();
    }

    /**
     * Returns a BaseModelAdapter given <EM>idPath</EM>; see getChildNodeByID for details.
     * @param idPath <EM>(String)</EM> the XML element 'id' attribute separated by '.'s.
     * @return BaseModelAdapter with the hierarchy spec'd by idPath.
     */
    public BaseModelAdapter getModelByID(String idPath) throws InsightWizardException {
        return getUINodeByID(idPath,false).getBaseModelAdapter();
    }

    /**
     * Returns a BaseModelAdapter given <EM>idPath</EM>; see getChildNodeByID for details.
     * @param idPath <EM>(String)</EM> the XML element 'id' attribute separated by '.'s.
     * @param taskPaneContext <EM>(boolean)</EM> indicating if the idPath is based on TaskPane context.
     * @return BaseModelAdapter with the hierarchy spec'd by idPath.
     */
    public BaseModelAdapter getModelByID(String idPath, boolean taskPaneContext) throws InsightWizardException {
        return getUINodeByID(idPath,taskPaneContext).getBaseModelAdapter();
    }

    /**
     * Returns a BaseViewAdapter given <EM>idPath</EM>; see getChildNodeByID for details.
     * @param idPath <EM>(String)</EM> the XML element 'id' attribute separated by '.'s.
     * @return BaseViewAdapter with the hierarchy spec'd by idPath.
     */
    public BaseViewAdapter getChildViewByID(String idPath) throws InsightWizardException {
        return getChildUINodeByID(idPath).getBaseViewAdapter();
    }

    /**
     * Returns a BaseViewAdapter given <EM>idPath</EM>; see getChildNodeByID for details.
     * @param idPath <EM>(String)</EM> the XML element 'id' attribute separated by '.'s.
     * @return BaseViewAdapter with the hierarchy spec'd by idPath.
     */
    public BaseViewAdapter getViewByID(String idPath) throws InsightWizardException {
        return getUINodeByID(idPath,false).getBaseViewAdapter();
    }

    /**
     * Returns a BaseViewAdapter given <EM>idPath</EM>; see getChildNodeByID for details.
     * @param idPath <EM>(String)</EM> the XML element 'id' attribute separated by '.'s.
     * @param taskPaneContext <EM>(boolean)</EM> indicating if the idPath is based on TaskPane context.
     * @return BaseViewAdapter with the hierarchy spec'd by idPath.
     */
    public BaseViewAdapter getViewByID(String idPath, boolean taskPaneContext) throws InsightWizardException {
        return getUINodeByID(idPath,taskPaneContext).getBaseViewAdapter();
    }

    /**
     * @throws InsightWizardException <EM>(InsightWizardException)</EM> For occasions where the handler specfied does not
     * reside in the <EM>ControllerAdapters</EM> child context.
     */
    public BaseControllerAdapter getChildControllerByID(String idPath) throws InsightWizardException {
        return getChildUINodeByID(idPath).getBaseControllerAdapter();
    }


   /**
    * @throws InsightWizardException <EM>(InsightWizardException)</EM> For occasions where the handler specfied does not
    * reside in the <EM>ControllerAdapters</EM> child context.
    */
    public BaseControllerAdapter getControllerByID(String idPath) throws InsightWizardException {
        return getUINodeByID(idPath,false).getBaseControllerAdapter();
    }

    /**
     * @throws InsightWizardException <EM>(InsightWizardException)</EM> For occasions where the handler specfied does not
     * reside in the <EM>ControllerAdapters</EM> child context.
     */
    public BaseControllerAdapter getControllerByID(String idPath, boolean taskPaneContext) throws InsightWizardException {
        return getUINodeByID(idPath,taskPaneContext).getBaseControllerAdapter();
    }

    public boolean isActive() {
        return isActive;
    }

    public void activate() {
        isActive = true;
        // The count grows on every activation and is never reset by deActivate.
        activationCount++;
    }

    public void deActivate() {
        isActive = false;
    }

    public int getActivationCount() {
        return activationCount;
    }

    protected UIManager    uiMgr;          //our creator...
    protected UINodeElement parent;        //the parent which controls us..
    protected Stack dialogStack;            //dialog stack pushing

    protected BaseControllerAdapter    baseController; //the generic controller object
    protected BaseModelAdapter         baseModel;      //the generic model object
    protected BaseViewAdapter          baseView;       //the generic view object

    protected ParserTreeElement            parserTree;     //the implementation spec 4 this BaseInstance.
    protected Vector                   childVect;      //our children
    protected boolean                  isGraftPoint;
    protected boolean                  isActive;
    protected int                      activationCount;

    protected Style            style;
}
