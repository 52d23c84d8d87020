package com.talrabex.insight.core.insightwizard.gui.view.swing;

import com.talrabex.insight.core.iface.Style;
import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.UIMapManager;
import com.talrabex.insight.core.insightwizard.gui.event.IWKeyStrokeEvent;
import com.talrabex.insight.core.insightwizard.gui.event.IWKeyStrokeListener;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.iface.Enableable;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.core.insightwizard.gui.iface.Visible;
import com.talrabex.insight.core.insightwizard.gui.iface.WizardComponent;
import com.talrabex.insight.core.insightwizard.gui.swing.LayoutFactory;
import com.talrabex.insight.core.insightwizard.gui.swing.UIKeyStroke;
import com.talrabex.insight.core.insightwizard.iface.InsightWizardConsts;
import com.talrabex.insight.core.insightwizard.util.InsightWizardUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.KeyboardFocusManager;
import java.awt.LayoutManager;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.KeyStroke;
import javax.swing.LookAndFeel;
import javax.swing.RepaintManager;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;

/**
 * Swing-backed view adapter. It owns one JComponent, applies declared properties, sizes, style,
 * keys and focus to it, lays out its child adapters, and can print the component across several
 * pages.
 */
public abstract class SwingViewAdapter extends BaseViewAdapter
    implements com.talrabex.insight.core.insightwizard.gui.iface.SwingViewAdapter,
               InsightWizardConsts, Enableable, WizardComponent, Printable,
               Visible{

  protected int layoutType = 0;
  private JComponent component;
  protected Dimension preferredSize;
  protected Dimension maximumSize;
  protected Dimension minimumSize;
  protected boolean isSplitPaneFrame;
  protected ArrayList keyEventList;
  protected boolean isAbsoluteSize;
  protected boolean isCollapsible;
  protected boolean isTerminated;
  boolean initialFocus = false;
  boolean blockEvents = false;
  protected PopupViewAdapter popupMenu;

  static{
    // to change tool tip colors
    UIManager.put("ToolTip.background",
		  InsightWizardUtils.decodeColor("e0e0e0"));
    UIManager.put("ToolTip.border", InsightWizardUtils.getBorderStyle("etched"));
  }

  /**
   * Base constructor
   * @param uiNode UINode that this ViewAdapter will be attached to
   */
  public SwingViewAdapter(UINode uiNode){
    super(uiNode);

    // some view adapters deal with split pane frame problems if they have
    // a splitpane parent.
    if(uiNode.getParserTreeElement().getParent() != null &&
       uiNode.getParserTreeElement().getParent().
       searchAttributeList("nodetype").equals("splitpane-type")){
      isSplitPaneFrame = true;
    }
    else{
      isCollapsible = getAttribute("layout" , "").equals("collapsible");
    }

  }

  /**
   * Drops the component and size references and the registered keys, then marks this adapter
   * terminated before the base class terminates.
   */
  public void terminate() throws InsightWizardException{
    component = null;
    preferredSize = null;
    maximumSize = null;
    minimumSize = null;
    clearKeyListeners();
    keyEventList = null;

    isTerminated = true;

    super.terminate();
  }

  public boolean isTerminated(){
    return isTerminated;
  }

  /**
   * Used by the setJComponent method to set the component properties in the
   * UI Wizard (like enabled state, visibility, style, name, sizes and tooltip)
   * @throws InsightWizardException
   */
  public void setUIComponentProperties() throws InsightWizardException{
    // now set the component as enabled, or not, based on the UI's enabled state
    uiNode.getParserTreeElement();
    String enabled = getAttribute("enabled");
    if(enabled != null){
      setEnabled((new Boolean(enabled)).booleanValue());
    }

    String visible = getAttribute("visible");
    if(visible != null){
      getJComponent().setVisible((new Boolean(visible)).booleanValue());
    }

    applyStyle();

    // The element id becomes the Swing name of both the component and its layout component.
    String name = getUINode().getParserTreeElement().getElementId();
    getJComponent().setName(name);
    getLayoutComponent().setName(name);

    // set the declared size and min/max-sizes
    calculateInitialSizes();

    // set the tooltip before the child components are laid out
    getJComponent().setToolTipText(getToolTipText());
  }

  protected Style applyStyle(){
    Style style = getStyle();
    if(style != null){
      style.apply(getLayoutComponent());

      // set the default layout component (roughly the same thang) to the style's background
      if(getLayoutComponent() != null && getLayoutComponent() != getJComponent()){
	getJComponent().setBackground(getLayoutComponent().getBackground());
      }
    }

    return style;
  }

  /**
   * Utility method to resolve any style references in the parse tree before returning the style.
   * @return Style to set for this view
   */
  public Style getStyle(){

    String styleName = getAttribute("style");
    // A named style is looked up globally. Without a name, the style comes from the node itself.
    Style aStyle = styleName != null ? UIMapManager.getStyle(getAttribute("style")) : getUINode().getStyle();
    // A style that is named but not found falls back to the node's own style. The result may still
    // be null.
    if(styleName != null && aStyle == null){
      logWarning("sva - Style reference is null: " + styleName);
      aStyle = getUINode().getStyle();  // look for style in the declaration
      if(aStyle == null){
	logInfo("sva - style declaration is missing for class: " + getClass().getName());
      }
    }

    return aStyle;
  }

  public void setVisible(boolean visible){
    getJComponent().setVisible(visible);
  }

  public boolean isVisible(){
    return getJComponent().isVisible();
  }

  protected void blockEvents(){
    synchronized(this){
      blockEvents = true;
    }
  }

  protected void unBlockEvents(){
    synchronized(this){
      blockEvents = false;
    }
  }

  protected boolean eventsAreBlocked(){
    synchronized(this){
      return blockEvents;
    }
  }

  public void setFocusKeys() throws InsightWizardException{

    // we need to get the initial focus setting as soon as we know what our
    // JComponent is
    initialFocus = (new Boolean(getAttribute("focus"))).booleanValue();

    // add the TAB key as a forward focus traversal key
    Set newKeys = new HashSet(getDropComponent().getFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS));
    newKeys.add(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0));
    getDropComponent().setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, newKeys);

    // now assign shift-TAB as a backward traversal key
    newKeys = new HashSet(getDropComponent().getFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS));
    newKeys.add(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, InputEvent.SHIFT_MASK));
    getDropComponent().setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, newKeys);

  }

  /**
   * getStyle can return null, in which case this throws.
   */
  public Color getPreferredForegroundColor(){
    return getStyle().getForeground();
  }

  public Color getPreferredBackgroundColor(){
    return getStyle().getBackground();
  }

  /**
   * Querys the model and sets the preffered &
   * maximum / miminum sizes, if given.
   */
  protected void calculateInitialSizes(){
    // A local flag is used so that the preferred, minimum and maximum sizes can all be stored
    // before the field starts blocking the setters. It is copied to the field only at the end.
    boolean isAbsoluteSize = false;

    String size = getAttribute("size");
    if(size != null){
      // Size attributes must look like "width,height". A value without a comma makes indexOf
      // return -1, and substring then throws.
      String width = size.substring(0, size.indexOf(","));
      String height = size.substring(size.indexOf(",") + 1);

      // see if they have a percentage, value, or what
      Dimension sizeCalc = new Dimension(InsightWizardUtils.interpretSizeBoundary(width),
					 InsightWizardUtils.interpretSizeBoundary(height));

      // A negative value from interpretSizeBoundary means the boundary was not an absolute size,
      // for example a percentage. Such sizes are left to calculateComponentSize, and the component
      // is not marked absolute.
      if(sizeCalc.width >= 0 && sizeCalc.height >= 0){
	setPreferredSize(sizeCalc);
	isAbsoluteSize = true;
      }
    }


    size = getAttribute("minsize");
    if(size != null){
      String width = size.substring(0, size.indexOf(","));
      String height = size.substring(size.indexOf(",") + 1);

      // see if they have a percentage, value, or what
      Dimension sizeCalc = new Dimension(InsightWizardUtils.interpretSizeBoundary(width),
					 InsightWizardUtils.interpretSizeBoundary(height));

      if(sizeCalc.width >= 0 && sizeCalc.height >= 0){
	setMinimumSize(sizeCalc);
      }
    }


    size = getAttribute("maxsize");
    if(size != null){
      String width = size.substring(0, size.indexOf(","));
      String height = size.substring(size.indexOf(",") + 1);

      // see if they have a percentage, value, or what
      Dimension sizeCalc = new Dimension(InsightWizardUtils.interpretSizeBoundary(width),
					 InsightWizardUtils.interpretSizeBoundary(height));

      if(sizeCalc.width >= 0 && sizeCalc.height >= 0){
       setMaximumSize(sizeCalc);
      }
    }

    this.isAbsoluteSize = isAbsoluteSize;
  }

  public JComponent getJComponent(){
    return component;
  }

  public JComponent getPrintComponent(){
    return component;
  }

  /**
   * Lets this SwingViewAdapter "attach" the given component to this UINode.
   * @param component JComponent to associate with this UINode
   * @return returns the previous JComponent associated with this UINode, or null if none
   * @throws InsightWizardException
   */
  public JComponent setJComponent(JComponent component) throws InsightWizardException{

    return initJComponent(component);
  }

  protected JComponent initJComponent(JComponent component) throws InsightWizardException{

    JComponent oldComponent = this.component;
    // Callers must pass a non-null component, because the client property is set on it right away.
    this.component = component;

    // we put a reference to ourself as a client property in the JComponent because
    // some events (like a button click for example), only give us the JComponent
    // that is associated with the event.

    this.component.putClientProperty("com.talrabex.insight.core.insightwizard.swing.view.JCOMPKEY", this);

    // set properties defined in the model.
    setUIComponentProperties();

    // The key is cleared on the replaced component so that it no longer resolves to this adapter.
    if(oldComponent != null){
      // clear our client property on the old component
      oldComponent.putClientProperty("com.talrabex.insight.core.insightwizard.swing.view.JCOMPKEY", null);
    }

    // update our build/constructed status
    uiNode.getBaseControllerAdapter().setConstructed(this.component != null);

    // ok, now we need to register the TAB key to traverse 'foward' on
    // focus
    setFocusKeys();
    return oldComponent;
  }

  protected void onActivateFocus(){
    if(getDropComponent() != null){
      // A component is only made focusable when some ancestor view is a focus cycle root, it is
      // enabled, and the subclass allows focus. By default isFocusable returns false.
      boolean isFocusable = hasFocusRoot() &&
	getDropComponent().isEnabled() && isFocusable();
      getDropComponent().setFocusable(isFocusable);
      if(initialFocus){
	getDropComponent().requestFocusInWindow();
      }
    }
  }

  public void onActivate(IWEventBase event) throws InsightWizardException{
    super.onActivate(event);
    associateContextMenu();
  }

  protected void associateContextMenu(){
    if(popupMenu != null){
      // Both press and release are checked because which mouse event counts as the popup trigger
      // differs between platforms. Each call to onActivate adds another listener.
      getPopupComponent(uiNode).addMouseListener(new MouseAdapter(){
	public void mousePressed(MouseEvent e){
	  showPopup(e);
	}

	public void mouseReleased(MouseEvent e){
	  showPopup(e);
	}

        private void showPopup(MouseEvent e){
	  if(e.isPopupTrigger() &&
	     popupMenu.getJPopupMenu().isEnabled()){
	    Component component =  e.getComponent();

	    popupMenu.getJPopupMenu().show(component, e.getX(), e.getY());
	  }
        }
      });
    }
  }

  /**
   * Returns a boolean to indicate if the view can be focused
   * @return false
   */
  protected boolean isFocusable(){
    return false;
  }

  /**
   * Walks up the parent views until a drop component that is a focus cycle root is found. Every
   * parent must be a SwingViewAdapter.
   */
  public boolean hasFocusRoot(){
    return getDropComponent() != null && getDropComponent().isFocusCycleRoot() ? true :
      getParentView() != null && ((SwingViewAdapter)getParentView()).hasFocusRoot() ? true : false;
  }

  /**
   * Helper method to setup the key map actions
   */
  protected void setupKeyMap(){
    if(keyEventList != null){
      // Bindings go in the WHEN_ANCESTOR_OF_FOCUSED_COMPONENT map, so the keys work while any
      // descendant has focus. All events share one listener, keyed by event id. An id that repeats
      // overwrites the earlier binding.
      ActionMap actionMap = component.getActionMap();
      InputMap inputMap = component.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

      Iterator iter = keyEventList.iterator();
      IWKeyStrokeEvent event;
      IWKeyStrokeListener listener = new IWKeyStrokeListener();

      String eventID;
      while(iter.hasNext()){
	event = (IWKeyStrokeEvent)iter.next();
	eventID = event.getEventID();
	listener.addKeyStroke(event);
	inputMap.put(event.getKeyStroke(), eventID);
	actionMap.put(eventID, listener);
      }
    }
  }

  /**
   * Accepts a keystroke pair, and registers the this to do a method call.
   * @param keyCode String representing the key stroke
   * @param keyMask String representing a valid mask (CTRL,SHIFT, etc)
   * @param method Method to associate this keystroke with
   */
  public void registerKey(String keyCode, String keyMask, Method method) throws InsightWizardException{
    // The list is created lazily. It stays null until the first key is registered.
    if(keyEventList == null){
      keyEventList = new ArrayList();
    }

    keyEventList.add(createKeyStrokeEvent(keyCode, keyMask, method));
  }

  protected void clearKeyListeners(){
    if(keyEventList != null){
      keyEventList.clear();
    }
  }

  private IWKeyStrokeEvent createKeyStrokeEvent(String keyCode, String keyMask, Method method)
    throws InsightWizardException{

    // interpret the keystroke/mask and create a keystroke
    KeyStroke keyStroke = UIKeyStroke.getKeyStroke(keyCode, keyMask);

    // create an IWKeyStroke event, and have it register the event with KeyStroker
    IWKeyStrokeEvent event = (IWKeyStrokeEvent)getPeerController().createEvent(2, keyCode);
    event.registerKeyTarget(keyStroke, getPeerModel(), method);

    return event;
  }

  public Dimension getPreferredSize(){
    return preferredSize;
  }

  public void setPreferredSize(Dimension preferredSize){
    // Once calculateInitialSizes has set an absolute size, every later size setter is a no-op.
    // This includes the setter calls made from calculateComponentSize.
    if(!isAbsoluteSize){
      if(isCollapsible){
        isCollapsible = true;
      }
      this.preferredSize = preferredSize;
      if(getJComponent() != null){
	getJComponent().setPreferredSize(preferredSize);
      }
    }
  }

  public Dimension getMaximumSize(){
    return maximumSize;
  }

  public void setMaximumSize(Dimension maximumSize){
    if(!isAbsoluteSize){
      if(isCollapsible){
        isCollapsible = true;
      }
      this.maximumSize = maximumSize;
      if(getJComponent() != null){
	getJComponent().setMaximumSize(maximumSize);
      }
    }
  }

  public Dimension getMinimumSize(){
    return minimumSize;
  }

  public void setMinimumSize(Dimension minimumSize){
    if(!isAbsoluteSize){
      if(isCollapsible){
        isCollapsible = true;
      }
      // A component inside a split pane always gets a zero minimum size, whatever size was asked
      // for, so the divider can shrink it fully.
      this.minimumSize = isSplitPaneFrame ? new Dimension(0, 0) : minimumSize;
      if(getJComponent() != null){
	getJComponent().setMinimumSize(this.minimumSize);
      }
    }
  }

  public void doLayout() throws InsightWizardException{
    if(isCollapsible){
      isCollapsible = true;
    }
    // Every child is removed. Children are not added back here; only their Swing sizes are
    // refreshed from the values stored on each adapter.
    getJComponent().removeAll();

    com.talrabex.insight.core.insightwizard.gui.iface.BaseViewAdapter[] children = getChildBaseViews();
    SwingViewAdapter child;
    JComponent jComponent;

    for(int ix=0; ix < children.length; ix++){
      child = (SwingViewAdapter)children[ix];

      jComponent = child.getJComponent();
      // set the childs correct size
      jComponent.setPreferredSize(child.getPreferredSize());
      jComponent.setMinimumSize(child.getMinimumSize());
      jComponent.setMaximumSize(child.getMaximumSize());
    }
  }

  /**
   * Empty by default.  This method is used after all components are built.
   * Should be overriden by subclasses if needed.
   */
  public void finalizeLayout(){}

  /**
   * Calculate this components size depending on our requested size and our
   * parents size.
   */
  public void calculateComponentSize(Dimension parentDim){
    // Components with an absolute declared size keep it; relative sizes are recalculated from the
    // parent's dimensions each time this is called.
    if(!isAbsoluteSize){
      if(isCollapsible){
        isCollapsible = true;
      }
      // Split pane frames ignore their declared size and always take the whole parent area.
      String size = isSplitPaneFrame ? "100%,100%" : getAttribute("size", "100%,100%");
      String width = size.substring(0, size.indexOf(","));
      String height = size.substring(size.indexOf(",") + 1);

      // set the preferred size
      setPreferredSize(new Dimension(InsightWizardUtils.calculateSizeBoundary(parentDim.width, width),
				     InsightWizardUtils.calculateSizeBoundary(parentDim.height,  height)));
      getJComponent().setPreferredSize(preferredSize);

      // set the minimum size
      size = getAttribute("minsize", "0%,0%");
      width = size.substring(0, size.indexOf(","));
      height = size.substring(size.indexOf(",") + 1);

      setMinimumSize(new Dimension(InsightWizardUtils.calculateSizeBoundary(parentDim.width, width),
                                   InsightWizardUtils.calculateSizeBoundary(parentDim.height,  height)));
      getJComponent().setMinimumSize(getMinimumSize());

      // ...and now the maximum size!
      setMaximumSize(preferredSize);
      getJComponent().setMaximumSize(getPreferredSize());
    }
  }

  /**
   * Enables this model component.
   */
  public void setEnabled(){
    setEnabled(true);
  }

  public void setEnabled(boolean enabled){
    if(getJComponent() != null){
      getJComponent().setEnabled(enabled);
    }

    // if this component has attached views
    com.talrabex.insight.core.insightwizard.gui.iface.BaseViewAdapter[] childViews = getChildBaseViews();
    // The enabled state propagates recursively to all child views, even when this view has no
    // component yet.
    for(int ix=0; ix < childViews.length; ix++){
      ((SwingViewAdapter)childViews[ix]).setEnabled(enabled);
    }
  }

  /**
   * Unlike setEnabled(false), this does not reach the child views.
   */
  public void setDisabled(){
    getJComponent().setEnabled(false);
  }

  /**
   * Gets the layout type of this container if it is one.
   * @return int representing the LayoutType
   */
  public int getLayoutType(){ return layoutType; }

  /**
   * Gets the number of children assigned to the model associated with this peer view
   * @return integer number of children
   */
  protected int getChildCount(){
    return getUINode().getChildCount();
  }

  /**
   * Refreshes the children of this peer view.
   */
  protected void refreshChildren(){
    // The array is sized from the node's child count. If the child views number fewer than this,
    // arraycopy throws.
    SwingViewAdapter[] children = new SwingViewAdapter[getChildCount()];
    System.arraycopy(getChildBaseViews(), 0, children, 0, children.length);
    for(int ix=0; ix < children.length; ix++){
      children[ix].refreshChildren();
    }
    if(getJComponent() != null){
      getJComponent().revalidate();
    }
  }

  /**
   * Assigns the layout type and manager according to the declared layout type
   * @return LayoutManager
   */
  protected LayoutManager setLayoutManager(){
    LayoutFactory.LayoutDescriptor descriptor = LayoutFactory.getInstance(getUINode());
    if(descriptor != null){
      layoutType = descriptor.getLayoutType();
      // Without a descriptor, the existing layout manager stays and layoutType keeps its previous
      // value, which is 0 at first.
      getLayoutComponent().setLayout(descriptor.getLayout());
    }
    return getLayoutComponent().getLayout();
  }

  /**
   * returns the layout component to apply layout constraints to.
   * @return JComponent to use as the layout component.
   */
  public JComponent getLayoutComponent(){ return getJComponent(); }

  /**
   * Returns the child view adapters of this view's UINode.
   * @return BaseViewAdapter[]
   */
  protected com.talrabex.insight.core.insightwizard.gui.iface.BaseViewAdapter[] getChildBaseViews(){
    return getUINode().getChildBaseViews();
  }

  /**
   * Sets the layout manager and adds the child components according to
   * the layout type.
   * @throws InsightWizardException
   */
  public void addChildComponents() throws InsightWizardException{
    // create the layout manager
    setLayoutManager();

    // Add the children to this component in the appropriate manner
    com.talrabex.insight.core.insightwizard.gui.iface.BaseViewAdapter[] children = getChildBaseViews();
    SwingViewAdapter child;
    for(int ix=0; ix < children.length; ix++){
      child = (SwingViewAdapter)children[ix];

      // Popup children become the context menu for this view rather than being added to the
      // layout.
      if(child instanceof PopupViewAdapter){
	addPopupMenu((PopupViewAdapter)child);
      }
      else{
	// Type 0 places children by their "location" attribute, type 7 uses grid-bag constraints by
	// column index, and type 8 uses the child node as the constraint. Any other listed type adds
	// the child plainly, and an unlisted type throws.
	switch(layoutType){
        case Integer.MIN_VALUE:{
          addChildtoLayout(child);
          break;
        }
        case LayoutFactory.BORDER_LAYOUT:{
            addChildtoLayout(child, InsightWizardUtils.getBorderLayoutPosition
                             (child.getAttribute("location")));
            break;
          }
        case LayoutFactory.BOX_X_LAYOUT:{
          addChildtoLayout(child);
          break;
        }
        case LayoutFactory.BOX_Y_LAYOUT:{
          addChildtoLayout(child);
          break;
        }
        case LayoutFactory.BOX_P_LAYOUT:{
          addChildtoLayout(child);
          break;
        }
        case LayoutFactory.BOX_L_LAYOUT:{
          addChildtoLayout(child);
          break;
        }
        case LayoutFactory.FLOW_LAYOUT:{
          addChildtoLayout(child);
          break;
        }
        case LayoutFactory.GRID_LAYOUT:{
          addChildtoLayout(child);
          break;
        }
        case LayoutFactory.GRIDBAG_LAYOUT:{
          addChildtoLayout(child, getConstraints(ix));
          break;
        }
        case LayoutFactory.WIZARD_LAYOUT:{
          addChildtoLayout(child, child.getUINode());
          break;
        }
        case LayoutFactory.COLLAPSIBLE_LAYOUT:{
          addChildtoLayout(child);
          break;
        }
        case LayoutFactory.CONDENSED_LAYOUT:{
          addChildtoLayout(child);
          break;
        }
        case LayoutFactory.DYNAMIC_LAYOUT:{
          addChildtoLayout(child);
          break;
        }
        case LayoutFactory.JUSTIFIED_LAYOUT:{
          addChildtoLayout(child);
          break;
        }
        case LayoutFactory.CENTER_LAYOUT:{
          addChildtoLayout(child);
          break;
        }
        case LayoutFactory.STACK_LAYOUT:{
          addChildtoLayout(child);
          break;
        }
        case LayoutFactory.VFIXED_LAYOUT:{
          addChildtoLayout(child);
          break;
        }
        case LayoutFactory.VERTICAL_LAYOUT:{
          addChildtoLayout(child);
          break;
        }
        case LayoutFactory.PACKER_LAYOUT:{
          addChildtoLayout(child);
          break;
        }
        case LayoutFactory.FIELD_LAYOUT:{
          addChildtoLayout(child);
          break;
        }
        case LayoutFactory.SPACER_LAYOUT:{
          addChildtoLayout(child);
          break;
        }
        default:
          throw new InsightWizardException("logic error - invalid layout type: " + layoutType);
        }
        // Keys bound here need a non-null child component.
        child.setupKeyMap();
      }
    }
  }

  protected void addPopupMenu(PopupViewAdapter popupMenu){
    this.popupMenu = popupMenu;
  }

  protected void addChildtoLayout(SwingViewAdapter child, Object constraints){

    // add this component to its parent, if one exists
    if(constraints == null){
      getLayoutComponent().add(child.getJComponent());
    }
    else{
      getLayoutComponent().add(child.getJComponent(), constraints);
    }
  }

  protected void addChildtoLayout(SwingViewAdapter child){
    getLayoutComponent().add(child.getJComponent());
  }

  private GridBagConstraints getConstraints(int index){

    // create a default constraints object that places the child in the
    // given column, filling vertically
    GridBagConstraints constraints = new GridBagConstraints();
    constraints.fill = GridBagConstraints.VERTICAL;
    // The child's position in the child list sets its column, so popup children still take up an
    // index.
    constraints.gridx = index;
    constraints.gridy = 0;

    return constraints;
  }

  protected JComponent getDropComponent(){
    return getJComponent();
  }

  protected JComponent getPopupComponent(UINode popupNode){
    return getJComponent();
  }

  public void setupDropTarget(DropTargetListener listener,
	UINode node){
    SwingViewAdapter sv = (SwingViewAdapter)node.getBaseViewAdapter();
    sv.getDropComponent().setDropTarget(new DropTarget(sv.getDropComponent(),
	  listener));
  }

  public String[] showFileBrowser(FileFilter fileFilter,
      boolean multiples) throws InsightWizardException{
    return showFileBrowser(getUINode().getUIManager().getWizard().
    getMainWizardWindow(), fileFilter, null, multiples);
  }

  public static String[] showFileBrowser(JFrame comp, FileFilter fileFilter,
      JFileChooser filechooser, boolean multiples){
    // The file chooser is shown under the system look and feel, and the previous one is restored
    // afterward. If the switch fails, oldUI is set to null so nothing is restored.
    LookAndFeel oldUI = UIManager.getLookAndFeel();
    try{
      // reset the look and feel of the ui based on the end users system
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    }
    catch(Exception exc){
      oldUI = null;
      InsightWizardUtils.
          logException("Error loading L&F after filechooser dialog: ", exc);
    }
    String[] returned;
    // This changes the ComboBox foreground default for the whole application and is never
    // reverted.
    UIManager.put("ComboBox.foreground", Color.black);
    ArrayList returnedList = new ArrayList();
    if(filechooser == null){
      filechooser = new JFileChooser();
    }
    filechooser.setMultiSelectionEnabled(multiples);
    filechooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
    filechooser.setFileFilter(fileFilter);
    try{
      int option = filechooser.showOpenDialog(comp);
      // The single selected file is used only when no list of selected files is available.
      if(option == JFileChooser.APPROVE_OPTION && filechooser.getSelectedFiles() != null){
        File selectedFiles[] = {
            filechooser.getSelectedFile()};
        if(selectedFiles[0] != null && filechooser.getSelectedFiles().length == 0){
          InsightWizardUtils.
              logInfo("selected: " + selectedFiles[0].getCanonicalPath());
          returnedList.add(selectedFiles[0].getCanonicalPath());
        }
        selectedFiles = filechooser.getSelectedFiles();
        for(int ix = 0;
            ix < selectedFiles.length;
            ix++){
          returnedList.add(selectedFiles[ix].getCanonicalPath());
        }
      }
    }
    catch(Exception exc){
      InsightWizardUtils.
          logException("Error loading L&F after filechooser dialog: ", exc);
    }
    if(oldUI != null){
      try{
	UIManager.setLookAndFeel(oldUI);
      }
      catch(Exception exc){
	oldUI = null;
	InsightWizardUtils.logException("Error loading L&F after filechooser dialog: ", exc);
      }
    }
    // If nothing was selected, or an error occurred, an empty array is returned.
    returned = (String[])returnedList.toArray(EMPTY_STRING_ARRAY);
    return returned;
  }

  public void setCursor(int cursorType){
    getJComponent().setCursor(Cursor.getPredefinedCursor(cursorType));
  }

  protected void setCursor(){
    String cursorType = getAttribute("cursor");
    if(cursorType != null){
      // An unknown cursor name falls back to the default cursor. A missing attribute leaves the
      // cursor unchanged.
      int cursorStyle = Cursor.DEFAULT_CURSOR;

      if(cursorType.equals("crosshair")){
        cursorStyle = Cursor.CROSSHAIR_CURSOR;
      } else if(cursorType.equals("hand")){
        cursorStyle = Cursor.HAND_CURSOR;
      } else if(cursorType.equals("move")){
        cursorStyle = Cursor.MOVE_CURSOR;
      } else if(cursorType.equals("text")){
        cursorStyle = Cursor.TEXT_CURSOR;
      } else if(cursorType.equals("wait")){
        cursorStyle = Cursor.WAIT_CURSOR;
      } else if(cursorType.equals("north")){
        cursorStyle = Cursor.N_RESIZE_CURSOR;
      } else if(cursorType.equals("east")){
        cursorStyle = Cursor.E_RESIZE_CURSOR;
      } else if(cursorType.equals("west")){
        cursorStyle = Cursor.W_RESIZE_CURSOR;
      } else if(cursorType.equals("south")){
        cursorStyle = Cursor.S_RESIZE_CURSOR;
      } else if(cursorType.equals("northwest")){
        cursorStyle = Cursor.NW_RESIZE_CURSOR;
      } else if(cursorType.equals("southwest")){
        cursorStyle = Cursor.SW_RESIZE_CURSOR;
      } else if(cursorType.equals("northeast")){
        cursorStyle = Cursor.NE_RESIZE_CURSOR;
      } else if(cursorType.equals("southeast")){
        cursorStyle = Cursor.SE_RESIZE_CURSOR;
      }
      getJComponent().setCursor(Cursor.getPredefinedCursor(cursorStyle));
    }
  }

  /**
   * The java print method
   */
  public int print(Graphics g, PageFormat pf, int pageIndex)
  throws PrinterException{
    Graphics2D g2d = (Graphics2D)g;
    g2d.setColor(Color.black);
    // Double buffering is switched off for the print component's repaint manager before painting
    // into the printer graphics. Nothing in this method switches it back on.
    RepaintManager.currentManager(getPrintComponent()).setDoubleBufferingEnabled(false);
    Dimension d = getPrintComponent().getSize();
    double panelWidth = d.width;
    double panelHeight = d.height;
    double pageHeight = pf.getImageableHeight();
    double pageWidth = pf.getImageableWidth();
    double scale = pageWidth/panelWidth;
    // Number of pages needed once the component is scaled so its width fills the page. For
    // example, a 500x2000 panel on a 250x400 imageable area gives scale 0.5, a scaled height of
    // 1000 and ceil(1000/400) = 3 pages. A zero-width component makes the scale infinite.
    int totalNumPages = (int)Math.ceil(scale * panelHeight / pageHeight);
    // Make sure not print empty pages
    if(pageIndex >= totalNumPages){
      return Printable.NO_SUCH_PAGE;
    }
    // Shift Graphic to line up with beginning of print-imageable region
    g2d.translate(pf.getImageableX(), pf.getImageableY());
    // Shift Graphic to line up with beginning of next page to print
    g2d.translate(0.0, -pageIndex*pageHeight);
    // Scale the page so the width fits...
    g2d.scale(scale, scale);
    // The translation runs before the scale, so the page offset is in page units. Each page shows
    // the next pageHeight slice of the scaled component.
    getPrintComponent().paint(g2d);
    return Printable.PAGE_EXISTS;
  }
}
