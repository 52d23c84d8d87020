package com.talrabex.insight.core.insightwizard.gui.view.swing;

import com.talrabex.insight.core.iface.Style;
import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.UIMapManager;
import com.talrabex.insight.core.insightwizard.gui.event.IWKeyStrokeEvent;
import com.talrabex.insight.core.insightwizard.gui.event.IWKeyStrokeListener;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventType;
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

public abstract class SwingViewAdapter extends BaseViewAdapter
    implements com.talrabex.insight.core.insightwizard.gui.iface.SwingViewAdapter, InsightWizardConsts, Enableable, WizardComponent, Printable, Visible
{

	/**
	 * These tooltip defaults are put into UIManager once for the whole application, when this
	 * class is first loaded.
	 */
	static
	{
        UIManager.put("ToolTip.background", InsightWizardUtils.decodeColor("e0e0e0"));
        UIManager.put("ToolTip.border", InsightWizardUtils.getBorderStyle("etched"));
	}


    protected int layoutType = 0;
    private JComponent component;
    protected Dimension preferredSize;
    protected Dimension maximumSize;
    protected Dimension minimumSize;
    protected boolean isSplitPaneFrame;
    protected boolean isCollapsible;
    protected boolean isTerminated;


	boolean initialFocus = false;
	boolean blockEvents = false;
    protected PopupViewAdapter popupMenu;
	protected ArrayList keyEventList;
	protected boolean isAbsoluteSize;

	//note the uiNode is passed up to the super constructor
    //and super sets it to storage.  that's what uiNode is here
    public SwingViewAdapter(UINode uiNodeVal)
    {
        super(uiNodeVal);

        //check to see if for the parent node a splitpane-type node was defined.
        //if it was, then the parent will wrap this component and will collapse and expand it
        if(uiNodeVal.getParserTreeElement().getParent() != null &&
            uiNodeVal.getParserTreeElement().getParent().searchAttributeList("nodetype").equals("splitpane-type"))
        {
            isSplitPaneFrame = true;
        }
        else
        {
            isCollapsible = getAttribute("layout", "").equals("collapsible");
        }
    }

    /**
     * Drops the component, the sizes and the key bindings. After this, getJComponent returns null.
     */
    public void terminate() throws InsightWizardException
    {
        component = null;
        preferredSize = null;
        maximumSize = null;
        minimumSize = null;
        clearKeyListeners();
        keyEventList = null;
        isTerminated = true;

        super.terminate();
    }

    public boolean isTerminated()
    {
        return isTerminated;
    }

    /**
     * Needs the component to be set already. Attributes that are absent leave the enabled and
     * visible state unchanged.
     */
    public void setUIComponentProperties() throws InsightWizardException
    {
		uiNode.getParserTreeElement();
        String enabledAttr = getAttribute("enabled");
        if(enabledAttr!=null)
            setEnabled(new Boolean(enabledAttr).booleanValue());

        String visibleAttr = getAttribute("visible");
        if(visibleAttr!=null)
            getJComponent().setVisible(new Boolean(visibleAttr).booleanValue());

		applyStyle();

        //if component is constructed then name it based on the id
		String name = getUINode().getParserTreeElement().getElementId();
        getJComponent().setName(name);
        getLayoutComponent().setName(name);
		calculateInitialSizes();

        getJComponent().setToolTipText(getToolTipText());
     }


	/** Apply this component's Style, if one is defined.  @return Style */
	protected Style applyStyle()
	{
		// The style goes on the layout component. When a wrapper is used, the wrapped component
		// copies the wrapper's background so the two match.
		Style style = getStyle();

		if(style!=null)
		{
			style.apply(getLayoutComponent());

			if(getLayoutComponent()!=null && getLayoutComponent()!=getJComponent())
				getJComponent().setBackground(getLayoutComponent().getBackground());
		}

		return style;
	}


	/**
	 * A "style" attribute that names no known style falls back to the node's own style, with a
	 * warning. The result can still be null.
	 */
	public Style getStyle()
	{
		//an explicit style reference wins; otherwise the node's own style is used
		String val = getAttribute("style");
		Style style = val!=null?  UIMapManager.getStyle(getAttribute("style")) : getUINode().getStyle();

		if(val!=null && style==null)
		{
			logWarning("sva - Style reference is null: " + val);

			style = getUINode().getStyle();
			if(style==null)
				logInfo("sva - style declaration is missing for class: " + getClass().getName());
		}

		return style;
	}

    public void setVisible(boolean showOrHide)
    {
        getJComponent().setVisible(showOrHide);
    }

    public boolean isVisible()
    {
        return getJComponent().isVisible();
    }


	/**
	 * Access to the flag is synchronized, so blocking and reading it work from any thread.
	 */
	protected void blockEvents()
	{
		synchronized(this)
		{
			blockEvents = true;
		}
	}

	protected void unBlockEvents()
	{
		synchronized(this)
		{
			blockEvents = false;
		}
	}

	protected boolean eventsAreBlocked()
	{
		boolean cmp;

		synchronized(this)
		{
			cmp = blockEvents;
		}

		return cmp;
	}


	/**
	 * Adds plain Tab as a forward key and Shift-Tab as a backward key to whatever keys the drop
	 * component already has. The sets are copied first because the set returned by
	 * getFocusTraversalKeys cannot be changed.
	 */
	public void setFocusKeys() throws InsightWizardException
    {
        initialFocus = new Boolean(getAttribute("focus")).booleanValue();

		//add 'text area tab', shift-tab
		Set newForwardKeys = new HashSet(getDropComponent().getFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS));
		newForwardKeys.add(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0));
		getDropComponent().setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, newForwardKeys);

		Set newBackwardKeys = new HashSet(getDropComponent().getFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS));
		newBackwardKeys.add(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, KeyEvent.SHIFT_MASK));
		getDropComponent().setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, newBackwardKeys);
	}


	/**
	 * This throws if no style is found at all.
	 */
	public Color getPreferredForegroundColor()
	{
		return getStyle().getForeground();
	}

	public Color getPreferredBackgroundColor()
	{
		return getStyle().getBackground();
	}

	/**
	 * Reads the "size", "minsize" and "maxsize" attributes as "width,height". A value with no
	 * comma makes substring throw. A pair is applied only when both parts work out to zero or
	 * more.
	 */
	protected void calculateInitialSizes()
	{
		boolean isAbsoluteSizeTmp = false;
		String size = getAttribute("size");
		if(size !=null)
		{
		    // Only a "size" that works out non-negative makes this view absolute-sized. "minsize"
		    // and "maxsize" alone do not.
		    String width = size.substring(0, size.indexOf(","));
		    String height = size.substring(size.indexOf(",") + 1);
		    Dimension sizeCalc = new Dimension(InsightWizardUtils.interpretSizeBoundary(width), InsightWizardUtils.interpretSizeBoundary(height));
		    if(sizeCalc.width >= 0 && sizeCalc.height >= 0)
		    {
		        setPreferredSize(sizeCalc);
				//the presence of a preferred size indicates no need to resize for
				//layout reports
				isAbsoluteSizeTmp = true;
			}
		}

	    size = getAttribute("minsize");
		if(size !=null)
		{
		    String width = size.substring(0, size.indexOf(","));
		    String height = size.substring(size.indexOf(",") + 1);
		    Dimension sizeCalc = new Dimension(InsightWizardUtils.interpretSizeBoundary(width), InsightWizardUtils.interpretSizeBoundary(height));
		    if(sizeCalc.width >= 0 && sizeCalc.height >= 0)
		    {
		        setMinimumSize(sizeCalc);
			}
		}

	    size = getAttribute("maxsize");
		if(size !=null)
		{
		    String width = size.substring(0, size.indexOf(","));
		    String height = size.substring(size.indexOf(",") + 1);
		    Dimension sizeCalc = new Dimension(InsightWizardUtils.interpretSizeBoundary(width), InsightWizardUtils.interpretSizeBoundary(height));
		    if(sizeCalc.width >= 0 && sizeCalc.height >= 0)
		    {
		        setMaximumSize(sizeCalc);
			}
		}

		// The flag is set only after all three sizes are stored. While it is false, the setters
		// above still accept values; once it is true, every later setPreferredSize,
		// setMinimumSize, setMaximumSize and calculateComponentSize call returns without doing
		// anything.
		this.isAbsoluteSize = isAbsoluteSizeTmp;
	}

    public JComponent getJComponent()
    {
        return component;
    }

    /** Returns the component that needs to be printed.
     *  This method may need to be overidden if your component is encapsed with another
     *  component for print purposes.
     */
    public JComponent getPrintComponent()
    {
        return component;
    }

    public JComponent setJComponent(JComponent componentVal) throws InsightWizardException
    {
        return initJComponent(componentVal);
    }

    /**
     * Swaps in a new Swing component and returns the old one, which may be null. The
     * back-reference client property is set before the properties are applied. The old component's
     * back-reference is removed only after that, so each component maps back to this adapter only
     * while it belongs to it.
     */
    protected JComponent initJComponent(JComponent componentVal) throws InsightWizardException
    {
        JComponent oldcomp =  this.component;

        this.component = componentVal;
        this.component.putClientProperty("com.talrabex.insight.core.insightwizard.swing.view.JCOMPKEY", this);

        setUIComponentProperties();

        if(oldcomp!=null)
            oldcomp.putClientProperty("com.talrabex.insight.core.insightwizard.swing.view.JCOMPKEY", null);

		// The controller is marked constructed only when a component is now present.
		uiNode.getBaseControllerAdapter().setConstructed((component!=null));
 		//insure focus traversal keys are intact
		setFocusKeys();
        return oldcomp;
    }

	/**
	 * A view takes focus only when it lies under a focus cycle root, is enabled and declares
	 * itself focusable. The base class always says it is not focusable.
	 */
	protected void onActivateFocus()
	{
		if(getDropComponent()!=null)
		{
			boolean canHaveFocus = hasFocusRoot() && getDropComponent().isEnabled() && isFocusable();
			getDropComponent().setFocusable(canHaveFocus);

        	//need to manually request focus for the initially focused component
			if(initialFocus)
			{
				// Only the view marked with the "focus" attribute asks for focus, and only once
				// its window is active.
				getDropComponent().requestFocusInWindow();
			}
		}
	}

	public void onActivate(IWEventBase event) throws InsightWizardException
	{
		super.onActivate(event);
		associateContextMenu();
	}

	/** shows the popup menu, if one was added, whenever the popup trigger fires on the popup component */
	protected void associateContextMenu()
	{
		if(popupMenu!=null)
		{
			getPopupComponent(uiNode).addMouseListener(new MouseAdapter()
			{
				public void mousePressed(MouseEvent e)
				{
					showPopup(e);
				}

				public void mouseReleased(MouseEvent e)
				{
					showPopup(e);
				}

				private void showPopup(MouseEvent e)
				{
					if(e.isPopupTrigger() && popupMenu.getJPopupMenu().isEnabled())
					{
						Component source = e.getComponent();
						popupMenu.getJPopupMenu().show(source, e.getX(), e.getY());
					}
				}
			});
		}
	}

	protected boolean isFocusable()
	{
		return false;
	}

	/**
	 * Walks up through the parent views until one has a drop component that is a focus cycle root.
	 * The walk returns false at the top of the tree. Every parent view must be a SwingViewAdapter,
	 * or the cast fails.
	 */
	public boolean hasFocusRoot()
	{
		return (getDropComponent()!=null && getDropComponent().isFocusCycleRoot())
			   ? true : (getParentView()!=null? ((SwingViewAdapter)getParentView()).hasFocusRoot() : false);
	}


	/** binds the registered key strokes to this component */
	protected void setupKeyMap()
	{
		// No keys registered means no bindings at all.
		if(keyEventList==null)return;
		ActionMap actionMap = component.getActionMap();
		InputMap inputMap = component.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);


		Iterator iter = keyEventList.iterator();
		IWKeyStrokeListener listener = new IWKeyStrokeListener();

			while(iter.hasNext())
			{
				IWKeyStrokeEvent event =(IWKeyStrokeEvent)iter.next();

				String eventID = event.getEventID();

				//add key stroke as a listener here
				listener.addKeyStroke(event);

				inputMap.put(event.getKeyStroke(), eventID);
				actionMap.put(eventID, listener);
			}
	}

	/** registers key code events. */
	public void registerKey(String keyCode, String keyMask, Method method) throws InsightWizardException
	{
		if(keyEventList==null)
			keyEventList = new ArrayList();

		//adds an event to official list
		keyEventList.add(createKeyStrokeEvent(keyCode, keyMask, method));
	}


	protected void clearKeyListeners()
	{
		if(keyEventList!=null)
			keyEventList.clear();
	}





	/**
	 * Event type 2 is passed to the controller, and the result is cast to IWKeyStrokeEvent.
	 */
	private IWKeyStrokeEvent createKeyStrokeEvent(String keyCode, String keyMask, Method method) throws InsightWizardException
	{

		//build key event
		//converts a key mask like 'control + 'c' to a KeyStroke
		KeyStroke keyStroke = UIKeyStroke.getKeyStroke(keyCode, keyMask);

		IWKeyStrokeEvent event =(IWKeyStrokeEvent)getPeerController().createEvent(IWEventType.KEYSTROKE_EVENT, keyCode);
		event.registerKeyTarget(keyStroke, getPeerModel(), method);
		return event;

	}

	/** returns the uinodes preferred size as it was generated from the view.
	 *  however if post layout processing is done to layers where minimum, maximum
	 *  and percentage determinations are made a different set of sizes may be
	 *  applied to the size that was originally passed into the layout manager */
    public Dimension getPreferredSize()
    {
        return preferredSize;
    }

    /** sets the explictcly defined size of the view.  if post layout processing is done to layers where minimum, maximum
     *  and percentage determinations are made a different set of sizes may be
     *  applied to the size that was originally passed into the layout manager */
    public void setPreferredSize(Dimension preferredSizeVal)
    {
		// Absolute-sized views keep the size from their "size" attribute. Layout passes cannot
		// overwrite it.
		if(isAbsoluteSize)
		{
			return;
		}

		if(isCollapsible)
			isCollapsible = true;

        this.preferredSize = preferredSizeVal;

        if(getJComponent()!=null)
            getJComponent().setPreferredSize(preferredSize);
    }

	/** returns the uinodes maximum size as it was generated from the view.
	 *  however if post layout processing is done to layers where minimum, maximum
	 *  and percentage determinations are made a different set of sizes may be
	 *  applied to the size that was originally passed into the layout manager */
    public Dimension getMaximumSize()
    {
        return maximumSize;
    }

    /** sets the explictcly defined maximum size of the view.  if post layout processing is done to layers where minimum, maximum
     *  and percentage determinations are made a different set of sizes may be
     *  applied to the size that was originally passed into the layout manager */
    public void setMaximumSize(Dimension maximumSizeVal)
    {
		if(isAbsoluteSize)
		{
			return;
		}

		if(isCollapsible)
			isCollapsible = true;


        this.maximumSize = maximumSizeVal;

        if(getJComponent()!=null)
            getJComponent().setMaximumSize(maximumSize);
    }

	/** returns the uinodes minimum size as it was generated from the view.
	 *  however if post layout processing is done to layers where minimum, maximum
	 *  and percentage determinations are made a different set of sizes may be
	 *  applied to the size that was originally passed into the layout manager */
    public Dimension getMinimumSize()
    {
        return minimumSize;
    }

    /** sets the explictcly defined minimum size of the view.  if post layout processing is done to layers where minimum, maximum
     *  and percentage determinations are made a different set of sizes may be
     *  applied to the size that was originally passed into the layout manager */
    public void setMinimumSize(Dimension minimumSizeVal)
    {

		if(isAbsoluteSize)
		{
			return;
		}

		if(isCollapsible)
			isCollapsible = true;


        // A view framed by a split pane always gets a 0,0 minimum, whatever value is passed in.
        // This lets the parent collapse it fully.
        this.minimumSize = isSplitPaneFrame? new Dimension(0,0) : minimumSizeVal;

        if(getJComponent()!=null)
            getJComponent().setMinimumSize(minimumSize);
    }

    /**
     * Clears this component, then copies each child's stored sizes back onto its Swing component.
     * Children are laid out first with their original sizes, not with the sizes worked out
     * afterwards.
     */
    public void doLayout() throws InsightWizardException
    {
		if(isCollapsible)
			isCollapsible = true;


    	getJComponent().removeAll();

    	//tell the kids to lay out the original, pre-post calculated, sizes
    	//since they will be layed out on initial pass with those sizes
    	//copy these sizes to the swing component representing the object
		com.talrabex.insight.core.insightwizard.gui.iface.BaseViewAdapter[] childViews = getChildBaseViews();
        for(int i = 0; i < childViews.length; i++)
        {
            SwingViewAdapter child = (SwingViewAdapter)childViews[i];

            JComponent jComponent = child.getJComponent();

        	jComponent.setPreferredSize(child.getPreferredSize());
        	jComponent.setMinimumSize(child.getMinimumSize());
        	jComponent.setMaximumSize(child.getMaximumSize());
        }
    }

    public void finalizeLayout() {}


	/**
	 * Derives sizes from the parent's size and this view's percentage attributes. Worked example:
	 * with a parent 400 by 300, size "50%,100%" would give 200 by 300, and the default minsize
	 * "0%,0%" gives 0 by 0.
	 */
	public void calculateComponentSize(Dimension parentDim)
	{
		if(isAbsoluteSize)
		{
			return;
		}

		if(isCollapsible)
			isCollapsible = true;


		//if this view is a split pane frame - see constructor - then the size is always 100%
		String size = isSplitPaneFrame ? "100%,100%" : getAttribute("size", "100%,100%");
        String width = size.substring(0, size.indexOf(","));
        String height = size.substring(size.indexOf(",") + 1);

        setPreferredSize(new Dimension(InsightWizardUtils.calculateSizeBoundary(parentDim.width, width),
                                InsightWizardUtils.calculateSizeBoundary(parentDim.height, height)));

        getJComponent().setPreferredSize(preferredSize);

        size = getAttribute("minsize", "0%,0%");
        width = size.substring(0, size.indexOf(","));
        height = size.substring(size.indexOf(",") + 1);

        setMinimumSize(new Dimension(InsightWizardUtils.calculateSizeBoundary(parentDim.width, width),
                               InsightWizardUtils.calculateSizeBoundary(parentDim.height, height)));
        getJComponent().setMinimumSize(getMinimumSize());

        // The maximum is pinned to the preferred size, so the view never grows past its computed
        // share.
        setMaximumSize(preferredSize);
        getJComponent().setMaximumSize(getPreferredSize());
	}





    public void setEnabled() {
        setEnabled(true);
    }

    /**
     * Enabling or disabling applies to the whole subtree of child views. A null component is
     * skipped, but its children are still updated.
     */
    public void setEnabled(boolean isEnabled) {
        if(getJComponent()!=null)
	        getJComponent().setEnabled(isEnabled);

		//set this views children
        com.talrabex.insight.core.insightwizard.gui.iface.BaseViewAdapter[] childViews = getChildBaseViews();
        for(int i = 0; i < childViews.length; i++)
        {
            SwingViewAdapter child = (SwingViewAdapter)childViews[i];
            child.setEnabled(isEnabled);
        }
    }

    /**
     * Unlike setEnabled(false), this touches only this component and leaves the children as they
     * are.
     */
    public void setDisabled() {
        getJComponent().setEnabled(false);
    }

    public int getLayoutType()
    {
        return layoutType;
    }

	/** returns number of children for this view */
    protected int getChildCount()
    {
        return getUINode().getChildCount();
    }

	/** refreshes all of the children views and revalidates this component */
	protected void refreshChildren()
	{
		// The array is sized by the node's child count. If getChildBaseViews returns fewer views
		// than that, arraycopy throws. Every child view must be a SwingViewAdapter.
		SwingViewAdapter[] childViews = new SwingViewAdapter[getChildCount()];

		System.arraycopy(getChildBaseViews(), 0, childViews, 0, childViews.length);
		for(int i = 0; i < childViews.length; i++)
		childViews[i].refreshChildren();

		if(getJComponent()!=null)
			getJComponent().revalidate();
	}


   	/** sets the layout manager for this component
    *   note that in most cases there can be a master layout encapsulating several layout panels
    *   used for the purposes of maintaining structure to the children of a containing view
    */
    protected LayoutManager setLayoutManager()
    {
        LayoutFactory.LayoutDescriptor layoutDescriptor = LayoutFactory.getInstance(getUINode());

        if(layoutDescriptor != null)
        {
            layoutType = layoutDescriptor.getLayoutType();
            getLayoutComponent().setLayout(layoutDescriptor.getLayout());
        }

        return getLayoutComponent().getLayout();
    }

    /** In some cases like locked and split panes JScroll panes need to be used.
     *  the scroll pane will contain the view and must be added in within this scrollpane
     */
    public JComponent getLayoutComponent()
    {
        return getJComponent();
    }

	/** returns the child views of this view's node */
    protected com.talrabex.insight.core.insightwizard.gui.iface.BaseViewAdapter[] getChildBaseViews()
    {
        return getUINode().getChildBaseViews();
    }

    /**
     * The layout manager has to be installed before children are added, because layoutType decides
     * which constraint each child gets. A popup child is stored as the context menu instead of
     * being laid out.
     */
    public void addChildComponents() throws InsightWizardException
    {
        setLayoutManager();

        com.talrabex.insight.core.insightwizard.gui.iface.BaseViewAdapter[] childViews = getChildBaseViews();
        for(int i = 0; i < childViews.length; i++)
        {
            SwingViewAdapter child = (SwingViewAdapter)childViews[i];

			if(child instanceof PopupViewAdapter)
				addPopupMenu((PopupViewAdapter)child);

			else
			{
				switch(layoutType)
				{
					case Integer.MIN_VALUE:
						addChildtoLayout(child);
						break;

					case LayoutFactory.BORDER_LAYOUT:
						//border layout: the child's location attribute is the constraint
						addChildtoLayout(child, InsightWizardUtils.getBorderLayoutPosition(child.getAttribute("location")));
						break;

					case LayoutFactory.BOX_X_LAYOUT:
						addChildtoLayout(child);
						break;

					case LayoutFactory.BOX_Y_LAYOUT:
						addChildtoLayout(child);
						break;

					case LayoutFactory.BOX_P_LAYOUT:
						addChildtoLayout(child);
						break;

					case LayoutFactory.BOX_L_LAYOUT:
						addChildtoLayout(child);
						break;

					case LayoutFactory.FLOW_LAYOUT:
						addChildtoLayout(child);
						break;

					case LayoutFactory.GRID_LAYOUT:
						addChildtoLayout(child);
						break;

					case LayoutFactory.GRIDBAG_LAYOUT:
						//grid bag layout: one column per child
						GridBagConstraints childConstraints = getConstraints(i);
						addChildtoLayout(child, childConstraints);
						break;

					case LayoutFactory.WIZARD_LAYOUT:
						// Layout type 8 takes the child's UINode itself as the constraint.
						addChildtoLayout(child, child.getUINode());
						break;

					case LayoutFactory.COLLAPSIBLE_LAYOUT:
						addChildtoLayout(child);
						break;

					case LayoutFactory.CONDENSED_LAYOUT:
						addChildtoLayout(child);
						break;

					case LayoutFactory.DYNAMIC_LAYOUT:
						addChildtoLayout(child);
						break;

					case LayoutFactory.JUSTIFIED_LAYOUT:
						addChildtoLayout(child);
						break;

					case LayoutFactory.CENTER_LAYOUT:
						addChildtoLayout(child);
						break;

					case LayoutFactory.STACK_LAYOUT:
						addChildtoLayout(child);
						break;

					case LayoutFactory.VFIXED_LAYOUT:
						addChildtoLayout(child);
						break;

					case LayoutFactory.VERTICAL_LAYOUT:
						addChildtoLayout(child);
						break;

					case LayoutFactory.PACKER_LAYOUT:
						addChildtoLayout(child);
						break;

					case LayoutFactory.FIELD_LAYOUT:
						addChildtoLayout(child);
						break;

					case LayoutFactory.SPACER_LAYOUT:
						addChildtoLayout(child);
						break;

					default:
						// Layout types the switch does not know stop the whole add with an
						// exception.
						throw new InsightWizardException("logic error - invalid layout type: " + layoutType);
				}

				//very important to do if supporting key binds
				child.setupKeyMap();
			}
        }
    }

    /** MUST BE OVERIDDEN FOR CONTAINERS THAT WILL HAVE MORE THAN A SINGLE POPUP MENU */
    protected void addPopupMenu(PopupViewAdapter popupMenuVal)
    {
        popupMenu = popupMenuVal;
    }

    /**
     * A null constraint falls back to the unconstrained add.
     */
    protected void addChildtoLayout(SwingViewAdapter child, Object constraint)
    {
		if(constraint==null)
        	getLayoutComponent().add(child.getJComponent());
		else
        	getLayoutComponent().add(child.getJComponent(), constraint);
    }

    protected void addChildtoLayout(SwingViewAdapter child)
    {
        getLayoutComponent().add(child.getJComponent());
    }

    private GridBagConstraints getConstraints(int child)
    {
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.VERTICAL;
        c.gridx = child;
        c.gridy = 0;

        return c;
    }

    /**
     * MUST BE OVERRIDDEN IF FOCUSABLE OR IF IT HAS CHILDREN OR IF APPLYING DROP TARGET
     * @return JComponent
     */
    protected JComponent getDropComponent()
    {
        return getJComponent();
    }

    /** this method in general should be overidden in implmenting classes if
     * we are listening to popup event here is where the menu should be added to
     */
	protected JComponent getPopupComponent(UINode uiNode)
	{
		return getJComponent();
	}


    /**
     * The drop target goes on the visitee's own drop component, not on this view's.
     */
    public void setupDropTarget(DropTargetListener visitor, UINode visitee)
    {
        SwingViewAdapter sv = (SwingViewAdapter)visitee.getBaseViewAdapter();
        sv.getDropComponent().setDropTarget(new DropTarget(sv.getDropComponent(), visitor));
    }



	/** opens up a file browser for a file that will be loaded.
	 *  returns array of selected files or empty array if no file was selected */
	public String[] showFileBrowser(FileFilter fileFilter, boolean useMultipleFiles) throws InsightWizardException
	{
		return showFileBrowser(getUINode().getUIManager().getWizard().getMainWizardWindow(), fileFilter, null, useMultipleFiles);
	}


    /**
     * The system look and feel is installed only while the chooser is built and shown, then the
     * previous one is put back. If switching fails, oldUI is set to null so no restore is tried.
     * The result is never null; with no selection it is an empty array.
     */
    public static String[] showFileBrowser(final JFrame comp, FileFilter fileFilter, JFileChooser filechooser, boolean useMultipleFiles)
    {
		LookAndFeel oldUI = UIManager.getLookAndFeel();
        try
        {
        	UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        }
        catch(Exception exc)
        {
        	// A null oldUI also stops the restore below.
        	oldUI = null;
            InsightWizardUtils.logException("Error loading L&F after filechooser dialog: ", exc);
        }

        UIManager.put("ComboBox.foreground", Color.black);

        if(filechooser == null) {
            filechooser = new JFileChooser();
        }
        filechooser.setMultiSelectionEnabled(useMultipleFiles);
        filechooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);

        filechooser.setFileFilter(fileFilter);

        ArrayList returned = new ArrayList();

		try
		{
        	int option = filechooser.showOpenDialog(comp);
        	// The single selected file is added first, then each other entry of the multi-selection.
        	// Callers receive canonical paths. Any IOException is logged, and whatever was
        	// gathered so far is returned.
        	if(option == JFileChooser.APPROVE_OPTION && filechooser.getSelectedFiles() !=null)
        	{
            	File[] selectedFiles = { filechooser.getSelectedFile() };
            	if(selectedFiles[0] !=null)
				{
            		InsightWizardUtils.logInfo("selected: " + selectedFiles[0].getCanonicalPath());
            		returned.add(selectedFiles[0].getCanonicalPath());
				}

            	selectedFiles = filechooser.getSelectedFiles();
            	for(int i = 0; i < selectedFiles.length; i ++)
				{
            		if(!returned.contains(selectedFiles[i].getCanonicalPath()))
            			returned.add(selectedFiles[i].getCanonicalPath());
				}
			}
		}
		catch(Exception exc)
		{
        	InsightWizardUtils.logException("Error loading L&F after filechooser dialog: ", exc);
		}

		if(oldUI!=null)
		{
			//reset the old look and feel for insightwizard
			try
			{
				UIManager.setLookAndFeel(oldUI);
			}
			catch(Exception exc)
			{
				oldUI = null;
				InsightWizardUtils.logException("Error loading L&F after filechooser dialog: ", exc);
			}
		}

		return  (String[])returned.toArray(EMPTY_STRING_ARRAY);
    }



    public void setCursor(int cursor)
    {
        getJComponent().setCursor(Cursor.getPredefinedCursor(cursor));
    }

    /**
     * An unknown cursor name gets the default cursor.
     */
    protected void setCursor()
    {
        String cursor = getAttribute("cursor");
        if(cursor !=null)
        {
            int cursorType = Cursor.DEFAULT_CURSOR;
            if(cursor.equals("crosshair"))
                cursorType = Cursor.CROSSHAIR_CURSOR;
            else if(cursor.equals("hand"))
                cursorType = Cursor.HAND_CURSOR;
            else if(cursor.equals("move"))
                cursorType = Cursor.MOVE_CURSOR;
            else if(cursor.equals("text"))
                cursorType = Cursor.TEXT_CURSOR;
            else if(cursor.equals("wait"))
                cursorType = Cursor.WAIT_CURSOR;
            else if(cursor.equals("north"))
                cursorType = Cursor.N_RESIZE_CURSOR;
            else if(cursor.equals("east"))
                cursorType = Cursor.E_RESIZE_CURSOR;
            else if(cursor.equals("west"))
                cursorType = Cursor.W_RESIZE_CURSOR;
            else if(cursor.equals("south"))
                cursorType = Cursor.S_RESIZE_CURSOR;
            else if(cursor.equals("northwest"))
                cursorType = Cursor.NW_RESIZE_CURSOR;
            else if(cursor.equals("southwest"))
                cursorType = Cursor.SW_RESIZE_CURSOR;
            else if(cursor.equals("northeast"))
                cursorType = Cursor.NE_RESIZE_CURSOR;
            else if(cursor.equals("southeast"))
                cursorType = Cursor.SE_RESIZE_CURSOR;

            getJComponent().setCursor(Cursor.getPredefinedCursor(cursorType));
        }
    }


    /**
     * Prints the print component across as many pages as its scaled height needs. NO_SUCH_PAGE
     * ends the print job.
     */
    public int print(Graphics g, PageFormat pf, int pageIndex)
        throws PrinterException
    {
        Graphics2D g2 = (Graphics2D)g;
        g2.setColor(Color.black);

        //disable double buffering
        RepaintManager currentManager = RepaintManager.currentManager(getPrintComponent());
        // Double buffering is turned off on this component's RepaintManager so the paint goes
        // straight to the printer graphics. It is never turned back on here.
        currentManager.setDoubleBufferingEnabled(false);

        //get current size of the component
        Dimension d = getPrintComponent().getSize();

        //some values that I need to do repeated calculations with
        double panelWidth = d.width;
        double panelHeight = d.height;
        double pageHeight = pf.getImageableHeight();
        double pageWidth = pf.getImageableWidth();

        //figure out scaling so that the width of the scaled text will fill the
        //width of the imageable area.
        double scale = pageWidth / panelWidth;

        //figure out how many pages it will take to fully print the scaled component
        int totalNumPages = (int)Math.ceil(scale * panelHeight/pageHeight);

        //break out of this method if we're printing a page outside of our calculated range.
        if (pageIndex >= totalNumPages)
        {
            return Printable.NO_SUCH_PAGE;
        }
        else
        {
            g2.translate(pf.getImageableX(), pf.getImageableY());
            // Shifting up by pageIndex * pageHeight makes each page show the next band of the
            // component. The shift happens before scaling, so it is in page units, not component
            // units.
            g2.translate(0, -pageIndex * pageHeight);
            g2.scale(scale, scale);
            getPrintComponent().paint(g2);
            //return this page's index
            return Printable.PAGE_EXISTS;
        }
    }

}
