package com.talrabex.insight.core.insightwizard.gui.view.swing;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.core.insightwizard.gui.iface.WizardPane;
import com.talrabex.insight.core.insightwizard.parser.BeanReference;
import com.talrabex.insight.core.insightwizard.util.InsightWizardUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

/**
 * SWING IW Widget representing Panes for a WizardTaskStepComponent
 * @see com.talrabex.insight.core.insightwizard.gui.iface.WizardPane
 * @see com.talrabex.insight.core.insightwizard.InsightWizardTaskStepComponent
 */
public class PaneViewAdapter
        extends SwingViewAdapter
        implements WizardPane
{
    protected JScrollPane scrollPane = null;
    protected boolean focusRoot = false;
    protected TitledBorder border = null;
    protected BeanReference titleBean = null;

    public PaneViewAdapter(UINode uiNode)
    {
        super(uiNode);
    }

    /**
     * Creates the container component for this UINode
     * @throws InsightWizardException if an InsightWizard error occurs
     */
    public void createUIComponent()
        throws InsightWizardException
    {
        JPanel tmpPanel = new JPanel() {
            private boolean inRecalc;

            public void setBounds(int x, int y, int width, int height) {
                // A collapsible pane ignores the height it is given and takes the summed preferred
                // heights of its visible children, keeping the given width.
                if (isCollapsible) {
                    updateCollapsibleSizes(x, y, width);
                    Dimension dim = PaneViewAdapter.this.getPreferredSize();
                    super.setBounds(x, y, dim.width, dim.height);
                }
                else {
                    super.setBounds(x, y, width, height);
                }
                boundsChanged();
            }

            public void setPreferredSize(Dimension preferred) {
                if (isCollapsible && !inRecalc)
                    preferred = calculateOptimalDimension(preferred);
                super.setPreferredSize(preferred);
            }

            public void setMinimumSize(Dimension minSize) {
                if (isCollapsible && !inRecalc)
                    minSize = calculateOptimalDimension(minSize);
                super.setMinimumSize(minSize);
            }


            public void setMaximumSize(Dimension maxSize) {
                if (isCollapsible && !inRecalc)
                    maxSize = calculateOptimalDimension(maxSize);
                super.setMaximumSize(maxSize);
            }

            protected void updateCollapsibleSizes(int x, int y, int width) {
                // This is a recursion guard.  Calling setBounds() on the
                // component's components will cause it to try and settle up.
                if (inRecalc)
                    return;

                Insets myInsets = getInsets();
                int height = myInsets.top;
                Component[] kiddies = getComponents();
                for (int ix = 0; ix < kiddies.length; ix++) {
                    Component child = kiddies[ix];
                    if (child.isVisible()) {
                        int childWants = child.getPreferredSize().height;
                        // Visible children are stacked top to bottom at full inner width with
                        // their preferred heights; hidden children take no space.
                        child.setBounds(myInsets.left, height,
                                        width - (myInsets.left + myInsets.right),
                                        childWants);
                        height += childWants;
                    }
                }
                height += myInsets.bottom;
                Dimension dim = new Dimension(width, height);
                // inRecalc stays set during the three size setters so they store the computed size
                // instead of recalculating it.
                inRecalc = true;
                PaneViewAdapter.this.setPreferredSize(dim);
                PaneViewAdapter.this.setMaximumSize(dim);
                PaneViewAdapter.this.setMinimumSize(dim);
                inRecalc = false;
            }

            private Dimension calculateOptimalDimension(Dimension recommended) {
                Insets myInsets = getInsets();
                int height = myInsets.top;
                // A non-positive recommended width falls back to the panel's current width; the
                // height is always recomputed from the children.
                int width  = recommended.width <= 0 ? getWidth() : recommended.width;
                Component[] kiddies = getComponents();
                for (int ix = 0; ix < kiddies.length; ix++) {
                    Component child = kiddies[ix];
                    if (child.isVisible())
                        height += child.getPreferredSize().height;
                }
                height += myInsets.bottom;
                return new Dimension(width, height);
            }
        };

        tmpPanel.setName(getUINode().getParserTreeElement().getElementId());
        setJComponent(tmpPanel);

        addChildComponents();

        if(scrollPane != null) {
            // check if we're in a scrollpane and if we only have one panel
            // for a view. If so, remove it, add the child panel into the view
            // and use that rather than the enclosing panel
            JComponent view = (JComponent)scrollPane.getViewport().getView();
            // When the scroll view holds just one panel, that panel becomes the view itself and
            // takes over the wrapper's colours and border, removing one nesting level.
            if(view.getComponentCount() == 1 && (view.getComponent(0) instanceof JPanel)) {

                // view has only one child that is a panel so use that as the actual
                // view for the viewport and disregard the enclosing panel
                JPanel newView = (JPanel)view.getComponent(0);
                newView.setName("newview");
                view.remove(newView);

                // attach view to scrollpane
                scrollPane.getViewport().setView(newView);
                newView.setBackground(view.getBackground());
                newView.setForeground(view.getForeground());
                newView.setBorder(view.getBorder());
            }
        }
    }

    /**
     * Called when the pane's bounds change. Overridden by subclasses when needed.
     */
    protected void boundsChanged() {
    }

    /**
     * Handles property population.
     */
    public JComponent setJComponent(JComponent component)
        throws InsightWizardException
    {
        JComponent oldComp = super.setJComponent(component);
        setPaneProperties(getJComponent());

        return oldComp;
    }

    /**
     *
     * Responsible for setting the general properties of the DisplayPane.
     *
     * @param comp the JComponent which will hold the layout components
     */
    protected void setPaneProperties(JComponent comp) {
        focusRoot = (new Boolean(getAttribute("focusroot"))).booleanValue();
        // A missing or non-"true" scrollbar attribute means no scroll pane is added here.
        boolean dontScroll = !(new Boolean(getAttribute("scrollbar"))).booleanValue();

        if(!dontScroll) {
            // Add the pane to a scrollbar and make that the layout component
            getJComponent().setLayout(new BorderLayout());
            getJComponent().add(createScrollPane(new JPanel()), BorderLayout.CENTER);
        }

        // setup the JPanel
        comp.setBackground(InsightWizardUtils.decodeColor(getAttribute("bgcolor")));
        String borderStyle = getAttribute("border", "none");
        Border theBorder = borderStyle.equals("titled") ?
                getTitledBorder() :
                InsightWizardUtils.getBorderStyle(borderStyle, getAttribute("insets", "0,0,0,0"));

        if(getJScrollPane() != null) {
            // setup the scrollpane
            getJScrollPane().getViewport().getView().setBackground(comp.getBackground());
            getJScrollPane().setBorder(theBorder);
            getJScrollPane().setName("scrollpane");
        }
        else {
            // pane only
            getLayoutComponent().setBorder(theBorder);
        }
    }

    private Border getTitledBorder() {
        String title = getAttribute("title", "");
        // Only titles starting with "${" are bound to a bean so updateTitledBorder can refresh
        // them; others stay fixed.
        titleBean = title.startsWith("${") ? getBeanReference(title) : null;
        border = (TitledBorder)InsightWizardUtils.getTitledBorder(getDisplayText(title));
        border.setTitleColor(Color.darkGray);
        border.setTitleJustification(TitledBorder.LEFT);
        return border;
    }

    public void updateTitledBorder() {
        if (titleBean != null) {
            // Use the bean reference to extract the current title and
            // update the pane's border.
            try {
                String title = (String)titleBean.get(getUINode());
                border = (TitledBorder)InsightWizardUtils.getTitledBorder(getDisplayText(title));
                border.setTitleColor(Color.darkGray);
                border.setTitleJustification(TitledBorder.LEFT);

                // Set the new border on the right component.
                if (getJScrollPane() != null) {
                    getJScrollPane().setBorder(border);
                }
                else {
                    // pane only
                    getLayoutComponent().setBorder(border);
                }
            }
            catch (Exception exc) {
                // A failing bean lookup is logged and the previous border stays.
                logException(exc);
            }
        }
    }

    /**
     * Responsible for creating the JScrollPane which holds the JComponent
     * which is populated with the WizardTaskStepComponent data.
     *
     * @param child the JComponent which holds the layout components
     * @return the JScrollPane created
     */
    protected JScrollPane createScrollPane(JComponent child) {

        // The scroll pane is created once; later calls return the existing one and ignore the
        // child passed in.
        if(scrollPane == null) {
            boolean dontScroll = !(new Boolean(getAttribute("scrollbar"))).booleanValue();

            if(dontScroll)
                // keep this component from having any scrollbars
                scrollPane = new JScrollPane(child,
                                             ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER,
                                             ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
            else
                // create scrollbars as needed
                scrollPane = new JScrollPane(child,
                                             ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                                             ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

            // set wheel scrolling
            scrollPane.setName("scrollpane");
            scrollPane.setWheelScrollingEnabled(true);
            scrollPane.setFocusable(false);
            scrollPane.getViewport().getView().setName("viewport");
        }
        return scrollPane;
    }

    protected void onActivateFocus() {
        if (focusRoot)
            getJComponent().setFocusCycleRoot(focusRoot);
        else
            getJComponent().setFocusable(false);
    }

    /**
     * Applies the initial "enabled" setting on the first activation.
     */
    public void onActivate(IWEventBase evt) throws InsightWizardException {
        super.onActivate(evt);
        // The "enabled" attribute is applied only on the first activation, so later changes made
        // at run time are not overwritten.
        if (getActivationCount() == 1) {
            if (getAttribute("enabled") != null) {
                // realize the initial enabled setting
                setEnabled(new Boolean(getAttribute("enabled")).booleanValue());
            }
        }
    }

    /**
    * @return the JScrollPane which holds the layout components
    */
    public JScrollPane getJScrollPane() {
        return scrollPane;
    }

    /**
    * @return the JPanel which holds the layout components
    */
    public JPanel getJPanel() {
        return (JPanel)getJComponent();
    }

    /**
     * @return the component which is representing the Pane; e.g. JPanel or
     *         JScrollPane.viewport.view.
     */
    public JComponent getLayoutComponent() {
        return scrollPane != null ?
                (JComponent)scrollPane.getViewport().getView() :
                getJComponent();
    }


    /**
     * @return the component which is representing the Pane for printing, popups, etc.
     * (in contrast to Panes locations in the main viewing area)
     */
    public JComponent getPrintComponent() {
        return scrollPane != null ?
                (JComponent)scrollPane.getViewport().getView() :
                getJComponent();
    }

    public void setValid(boolean valid) throws InsightWizardException {
    }

}
