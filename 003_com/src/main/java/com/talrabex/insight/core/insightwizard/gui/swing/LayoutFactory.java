package com.talrabex.insight.core.insightwizard.gui.swing;

import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.core.insightwizard.gui.view.swing.SwingViewAdapter;
import com.talrabex.insight.core.insightwizard.parser.ParserTreeElement;
import com.talrabex.insight.core.insightwizard.util.InsightWizardUtils;

import java.awt.BorderLayout;
import java.awt.ComponentOrientation;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.util.Iterator;

import javax.swing.BoxLayout;
import javax.swing.JComponent;

/**
 *  LayoutFactory implements an instance factory for all supported layout managers.
 */
public class LayoutFactory {
    /** Null layout          */
    public static final int NO_LAYOUT = Integer.MIN_VALUE;
    /** Border layout        */
    public static final int BORDER_LAYOUT = 0;
    /** Box X layout         */
    public static final int BOX_X_LAYOUT = 1;
    /** Box Y layout         */
    public static final int BOX_Y_LAYOUT = 2;
    /** Box Paragraph layout */
    public static final int BOX_P_LAYOUT = 3;
    /** Box Line layout      */
    public static final int BOX_L_LAYOUT = 4;
    /** Flow layout          */
    public static final int FLOW_LAYOUT = 5;
    /** Grid layout          */
    public static final int GRID_LAYOUT = 6;
    /** GridBag layout       */
    public static final int GRIDBAG_LAYOUT = 7;
    /** Wizard layout        */
    public static final int WIZARD_LAYOUT = 8;
    /** Collapsible layout   */
    public static final int COLLAPSIBLE_LAYOUT = 9;
    /** Condensed layout     */
    public static final int CONDENSED_LAYOUT = 10;
    /** Dynamic layout       */
    public static final int DYNAMIC_LAYOUT = 11;
    /** Justified layout     */
    public static final int JUSTIFIED_LAYOUT = 12;
    /** Center layout        */
    public static final int CENTER_LAYOUT = 13;
    /** Stack layout         */
    public static final int STACK_LAYOUT = 14;
    /** Vertical fixed layout */
    public static final int VFIXED_LAYOUT = 15;
    /** Vertical layout       */
    public static final int VERTICAL_LAYOUT =  16;
    /** Packer layout         */
    public static final int PACKER_LAYOUT =  17;
    /** Compound pair layout  */
    public static final int FIELD_LAYOUT =  18;
    /** Spacer layout         */
    public static final int SPACER_LAYOUT =  19;

    /*****************************************************************************
     * Default LayoutDescriptor implementation.
     */
    static private class LayoutDescriptorImpl
        implements LayoutDescriptor {
        /**
         * constructor
         */
        LayoutDescriptorImpl(int layoutType, LayoutManager layoutMgr, LayoutParam layoutParam) {
            this.layoutType = layoutType;
            this.layoutMgr = layoutMgr;
            this.layoutParam = layoutParam;
        }
        /**
         * Returns the layout type.
         * @return the layout type.
         */
        public int getLayoutType() {
            return layoutType;
        }
        /**
         * Returns the layout manager.
         * @return the layout manager.
         */
        public LayoutManager getLayout() {
            return layoutMgr;
        }
        /**
         * Returns the layout parameter.
         * @return the layout parameter.
         */
        public LayoutParam getLayoutParam() {
            return layoutParam;
        }

        private int layoutType;
        private LayoutManager layoutMgr;
        private LayoutParam layoutParam;
    }

    /**
     * Shared descriptor for "no layout": type NO_LAYOUT with null manager and params, so callers
     * must check for null.
     */
    static private LayoutDescriptor NULL_LAYOUT =
        new LayoutDescriptorImpl(NO_LAYOUT, null, null);

    /*******************************************************************
     * LayoutFactory.java API: Returns an instance of a swing based
     * LayoutManager based on the supplied UINode's layout attribute.
     * @param uiNode ui node.
     * @return LayoutManager instance.
     */
    public static LayoutDescriptor getInstance(UINode uiNode) {
        return getInstance(
            uiNode.getParserTreeElement(),
            "layout",
            ((SwingViewAdapter)uiNode.getBaseViewAdapter()).getLayoutComponent());
    }

    /*******************************************************************
     * LayoutFactory.java API: Returns an instance of a swing based
     * LayoutManager based on the supplied UINode's layout attribute.
     * @param treeElem parser node.
     * @param layoutQuery layout query string.
     * @param component layout component.
     * @return LayoutManager instance.
     */
    public static LayoutDescriptor getInstance(
        ParserTreeElement treeElem, String layoutQuery, JComponent component)
    {
        // Only the top-level "layout" query looks for a nested layout child; the nested lookup
        // uses "type", so nesting stops after one level.
        LayoutDescriptor layoutDescr =
            layoutQuery.equals("layout")? parseEmbeddedLayout(component, treeElem) : null;
        // A nested layout element takes priority over a layout attribute on the same node.
        if (layoutDescr != null) return layoutDescr;
        return locateLayoutDescriptor(treeElem, layoutQuery, component);
    }

    /*******************************************************************
     * Locates the layout manager based on the supplied parserNode.
     * @param tree parser node.
     * @param layoutQuery layout query string.
     * @param component layout component.
     * @return LayoutManager instance or the null layout if no layout manager for
     * the supplied parserNode is specified.
     */
    protected static LayoutDescriptor locateLayoutDescriptor(
        ParserTreeElement tree, String layoutQuery, JComponent component)
    {
        // Determine if we need a layout manager.
        String layout = tree.searchAttributeList(layoutQuery);
        // A missing attribute, "none", and any unrecognised name all give NULL_LAYOUT.
        if (layout == null || layout.equals("none")) return NULL_LAYOUT;

        // Retrieve layout parameters.
        LayoutParam params = parseLayoutParams(tree);

        // Create and return the requested layout manager.
        if (layout.equals("border")) {
            return new LayoutDescriptorImpl(
                BORDER_LAYOUT,
                new BorderLayout(),
                params);
        } else if (layout.equals("box_x")) {
            return new LayoutDescriptorImpl(
                BOX_X_LAYOUT,
                new BoxLayout(component, BoxLayout.X_AXIS),
                params);
        } else if (layout.equals("box_y")) {
            return new LayoutDescriptorImpl(
                BOX_Y_LAYOUT,
                new BoxLayout(component, BoxLayout.Y_AXIS),
                params);
        } else if (layout.equals("box_p")) {
            return new LayoutDescriptorImpl(
                BOX_P_LAYOUT,
                new BoxLayout(component, BoxLayout.PAGE_AXIS),
                params);
        } else if (layout.equals("box_l")) {
            return new LayoutDescriptorImpl(
                BOX_L_LAYOUT,
                new BoxLayout(component, BoxLayout.LINE_AXIS),
                params);
        } else if (layout.equals("flow")) {
            return new LayoutDescriptorImpl(
                FLOW_LAYOUT,
                setFlowLayout(component, tree),
                params);
        } else if (layout.equals("field")) {
            return new LayoutDescriptorImpl(
                FIELD_LAYOUT,
                setFieldLayout(component, tree),
                params);
        } else if (layout.equals("grid")) {
            return new LayoutDescriptorImpl(
                GRID_LAYOUT,
                // an embedded layout element lays out its siblings, so count the parent's children
                new GridLayout(calculateRows(tree.getQName().equals("layout")? tree.getParent() : tree,
                                             params.cols != 0? params.cols : 1),
                               calculateColumns(tree, params.rows)),
                params);
        } else if (layout.equals("gridbag")) {
            return new LayoutDescriptorImpl(
                GRIDBAG_LAYOUT,
                new GridBagLayout(),
                params);
        } else if (layout.equals("wizard")) {
            return new LayoutDescriptorImpl(
                WIZARD_LAYOUT,
                new WizardLayout(),
                params);
        } else if (layout.equals("collapsible")) {
            // Collapsible carries a null manager; the caller has to supply the behaviour from the
            // type.
            return new LayoutDescriptorImpl(
                COLLAPSIBLE_LAYOUT,
                null,
                params);
        } else if (layout.equals("condensed")) {
            return new LayoutDescriptorImpl(
                CONDENSED_LAYOUT,
                setCondensedGridLayout(component, tree),
                params);
        } else if (layout.equals("dynamic")) {
            return new LayoutDescriptorImpl(
                DYNAMIC_LAYOUT,
                new DynamicGridLayout(0, 0, 0, 0),
                params);
        } else if (layout.equals("justified")) {
            return new LayoutDescriptorImpl(
                JUSTIFIED_LAYOUT,
                new FullyJustifiedLayout(0, 0),
                params);
        } else if (layout.equals("center")) {
            return new LayoutDescriptorImpl(
                CENTER_LAYOUT,
                new NoResizeCenterLayout(),
                params);
        } else if (layout.equals("spacer")) {
            // SpacerLayout takes vgap before hgap, the reverse of the other constructors.
            return new LayoutDescriptorImpl(
                SPACER_LAYOUT,
                new SpacerLayout(params.vgap, params.hgap),
                params);
        } else if (layout.equals("stack")) {
            return new LayoutDescriptorImpl(
                STACK_LAYOUT,
                new StackLayout(0, 0, 0, false),
                params);
        } else if (layout.equals("packer")) {
            return new LayoutDescriptorImpl(
                PACKER_LAYOUT,
                new PackerLayout(),
                params);
        } else if (layout.equals("vertical_fixed")) {
            return new LayoutDescriptorImpl(
                VFIXED_LAYOUT,
                new VerticalStackLayout(0),
                params);
        } else if (layout.equals("vertical")) {
            return new LayoutDescriptorImpl(
                VERTICAL_LAYOUT,
                new VerticalStackResizeWidthLayout(0),
                params);
        }
        return NULL_LAYOUT;
    }

    /*****************************************************************************
     * Parses embedded layout elements.
     */
    private static LayoutDescriptor parseEmbeddedLayout(
        JComponent component, ParserTreeElement treeElem)
    {
        // Only the first "layout" child is used; later ones are ignored.
        Iterator children = treeElem.getChildren().iterator();
        while (children.hasNext()) {
            ParserTreeElement child = (ParserTreeElement) children.next();
            if (child.getQName().equals("layout")) {
                return getInstance(child, "type", component);
            }
        }
        return null;
    }

    /**************************************************************************
     * Layout params.
     */
    public static class LayoutParam {
        int hgap;
        int vgap;
        int rows;
        int cols;
        int align;
        int maxWidth;
        int captionWidth;
        Insets insets;
        ComponentOrientation orientation;
        /**
         * Constructor
         */
        LayoutParam(
            int hgap,
            int vgap,
            int rows,
            int cols,
            int align,
            int maxWidth,
            int captionWidth,
            ComponentOrientation orientation,
            Insets insets)
        {
            this.hgap = hgap;
            this.vgap = vgap;
            this.rows = rows;
            this.cols = cols;
            this.align = align;
            this.maxWidth = maxWidth;
            this.captionWidth = captionWidth;
            this.orientation = orientation;
            this.insets = insets;
        }
        /**
         * Returns the insets
         * @return the insets
         */
        public Insets getInsets() {
            return insets;
        }
    }

    /*******************************************************************
     * Parses layout parameters into a LayoutParam.
     * @param treeElem supplies the layout parameter values.
     */
    private static LayoutParam parseLayoutParams(ParserTreeElement treeElem) {
        // Retrieve layout parameters.
        int hgap =
            Integer.parseInt(treeElem.searchAttributeList("hgap", "0"));
        int vgap =
            Integer.parseInt(treeElem.searchAttributeList("vgap", "0"));
        // Checking to see if it is specified as gap="hgap,vgap"
        String gap = null;
        // A gap attribute overrides hgap and vgap; it must contain a comma, e.g. "4,8" gives hgap
        // 4 and vgap 8, or substring throws.
        if ((gap = treeElem.searchAttributeList("gap")) != null) {
            int index = gap.indexOf(",");
            String h = gap.substring(0, index);
            String v = gap.substring(index + 1, gap.length());
            hgap = Integer.parseInt(h);
            vgap = Integer.parseInt(v);
        }
        int rows =
            Integer.parseInt(treeElem.searchAttributeList("rows", "0"));
        int cols = Integer.parseInt(treeElem.searchAttributeList("cols", "0"));
        // Caption width defaults to 120 when absent.
        int captionWidth =  // default is 120.
            Integer.parseInt(treeElem.searchAttributeList("captionwidth", "120"));
        int maxWidth =
            Integer.parseInt(treeElem.searchAttributeList("maxwidth", "0"));
        String align = treeElem.searchAttributeList("align", "leading");
        int alignType = FlowLayout.LEADING; // default is LEADING
        // Unknown align values stay at LEADING.
        if (align.equals("leading"))
            alignType = FlowLayout.LEADING;
        else if (align.equals("left"))
            alignType = FlowLayout.LEFT;
        else if (align.equals("right"))
            alignType = FlowLayout.RIGHT;
        else if (align.equals("center"))
            alignType = FlowLayout.CENTER;
        else if (align.equals("trailing"))
            alignType = FlowLayout.TRAILING;
        String orientation = treeElem.searchAttributeList("orientation", "horizontal");
        // Any orientation other than "horizontal" means right to left.
        ComponentOrientation orientationType =
            orientation.equals("horizontal") ?
                ComponentOrientation.LEFT_TO_RIGHT:ComponentOrientation.RIGHT_TO_LEFT;
        // Insets stay null when the attribute is absent.
        String insetString = treeElem.searchAttributeList("insets");
        Insets insets = null;
        if (insetString != null) {
            insets = InsightWizardUtils.parseInsets(insetString);
        }
        return new LayoutParam(
            hgap, vgap, rows, cols, alignType, maxWidth, captionWidth, orientationType, insets);
    }

    /*******************************************************************
     * Creates the field layout for the supplied component.
     * @param component layout component.
     * @param treeElem parser node.
     */
    private static LayoutManager setFieldLayout(JComponent component, ParserTreeElement treeElem) {
        // Parameters are parsed again here, so they match those stored in the descriptor.
        LayoutParam params = parseLayoutParams(treeElem);
        return new FieldLayout(params.align, params.hgap, params.vgap, params.captionWidth, params.maxWidth);
    }

    /*******************************************************************
     * Creates the flow layout and sets the orientation on the supplied component.
     * @param component layout component.
     * @param treeElem parser node.
     */
    private static LayoutManager setFlowLayout(JComponent component, ParserTreeElement treeElem) {
        LayoutParam params = parseLayoutParams(treeElem);
        FlowLayout layout = new FlowLayout(params.align, params.hgap, params.vgap);
        // Orientation is applied to the component itself, as FlowLayout reads it from the
        // container.
        component.setComponentOrientation(params.orientation);
        return layout;
    }

    /*******************************************************************
     * Creates the condensed layout for the supplied component.
     * @param component layout component.
     * @param treeElem parser node.
     */
    private static LayoutManager setCondensedGridLayout(
        JComponent component, ParserTreeElement treeElem)
    {
        LayoutParam params = parseLayoutParams(treeElem);
        // Zero columns is replaced by 1 to avoid dividing by zero in calculateRows.
        int cols = params.cols != 0? params.cols : 1;
        // Rows are counted from the content node, so a nested layout element is swapped for its
        // parent.
        if (treeElem.getQName().equals("layout"))
            treeElem = treeElem.getParent();
        int rows = calculateRows(treeElem, cols);
        return new CondensedGridLayout(rows, cols, params.hgap, params.vgap);
    }

    /*******************************************************************
     * Calculates the number of rows.
     * @param treeElem parser node.
     * @param columns number of columns.
     */
    private static int calculateRows(ParserTreeElement treeElem, int columns) {
        // Layout elements are not content, so they are not counted.
        int count = 0;
        Iterator children = treeElem.getChildren().iterator();
        while (children.hasNext()) {
            ParserTreeElement child = (ParserTreeElement) children.next();
            if (child.getQName().equals("layout"))
                continue;
            count++;
        }
        // This always adds one row: e.g. 6 children in 3 columns gives (6+3)/3 = 3, 5 gives 2.
        // Zero columns throws ArithmeticException, so callers pass at least one column.
        return (count + columns) / columns;
    }

    /*******************************************************************
     * Calculates the number of columns.
     * @param treeElem parser node.
     * @param rows the number of rows
     */
    private static int calculateColumns(ParserTreeElement treeElem, int rows) {
        return 1;
    }

    /*******************************************************************
     * Creates the grid bag constraints for the suppplied thing.
     * @param child the child this grid bag constraints are for.
     */
    private static GridBagConstraints getConstraints(int child) {
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.VERTICAL;
        c.gridx = child;
        c.gridy = 0;
        return c;
    }

    /**
     * Layout Descriptor
     */
    public interface LayoutDescriptor {
        /**
         * Get the layout type
         * @return the layout type
         */
        public int getLayoutType();
        /**
         * Returns the layout manager
         * @return the layout manager.
         */
        public LayoutManager getLayout();
        /**
         * Returns the layout parameter
         * @return the layout parameter
         */
        public LayoutParam getLayoutParam();
    }
}
