/*
 * Turns a node's layout setting into a LayoutDescriptor that bundles a type code, a LayoutManager
 * and the parsed LayoutParam. getInstance(UINode) takes the parser element and the layout
 * component from the node's Swing view adapter. getInstance(tree, attrib, component) first looks
 * for a nested "layout" child and reads its "type" attribute; failing that, it reads the named
 * attribute on the node itself. locateLayoutDescriptor parses the shared parameters once, then
 * picks a manager by matching the layout name. Grid and condensed layouts size their rows from the
 * number of child elements.
 */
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
 *  Given a node, produces the appropriate layout based on its layout attributes.
 */
public class LayoutFactory
{

    /**
     * Integer.MIN_VALUE keeps this marker apart from the layout codes, which run from 0 to 19.
     */
    public final static int NO_LAYOUT = Integer.MIN_VALUE;

    /**
     * Each code is paired with one layout name in locateLayoutDescriptor. BOX_P and BOX_L use the
     * PAGE_AXIS and LINE_AXIS of BoxLayout, which follow the component's orientation rather than
     * fixed screen axes.
     */
    public final static int BORDER_LAYOUT = 0;
    public final static int BOX_X_LAYOUT = 1;
    public final static int BOX_Y_LAYOUT = 2;
    public final static int BOX_P_LAYOUT = 3;
    public final static int BOX_L_LAYOUT = 4;
    public final static int FLOW_LAYOUT = 5;
    public final static int GRID_LAYOUT = 6;
    public final static int GRIDBAG_LAYOUT = 7;
    public final static int WIZARD_LAYOUT = 8;
    public final static int COLLAPSIBLE_LAYOUT = 9;
    public final static int CONDENSED_LAYOUT = 10;
    public final static int DYNAMIC_LAYOUT = 11;
    public final static int JUSTIFIED_LAYOUT = 12;
    public final static int CENTER_LAYOUT = 13;
    public final static int STACK_LAYOUT = 14;
    public final static int VFIXED_LAYOUT = 15;
    public final static int VERTICAL_LAYOUT = 16;
    public final static int PACKER_LAYOUT = 17;
    public final static int FIELD_LAYOUT = 18;
    public final static int SPACER_LAYOUT = 19;

    /** Describes the layout */
    public interface LayoutDescriptor
    {
        int getLayoutType();
        /**
         * Null for NO_LAYOUT and for COLLAPSIBLE_LAYOUT, so callers must check the type before
         * installing the manager.
         */
        LayoutManager getLayout();
        /**
         * Null for NO_LAYOUT; every other descriptor gets the parameters parsed from its tree
         * element.
         */
        LayoutParam getLayoutParam();
    }

    /** Contains layout settings */
    public static class LayoutParam
    {
        /**
         * The fields are package-private and are read directly by the set*Layout helpers. align
         * holds a FlowLayout alignment constant.
         */
        int hgap, vgap, rows, cols, align, maxWidth, captionWidth;
        ComponentOrientation orientation;
        /**
         * Stays null when the element has no "insets" attribute.
         */
        Insets insets;

        /**
         * Built by parseLayoutParams here, which supplies the attribute defaults (0 for gaps,
         * rows, cols and maxWidth, 120 for captionWidth).
         */
        LayoutParam(int hgap, int vgap, int rows, int cols, int align,
                              int maxWidth, int captionWidth, ComponentOrientation orientation,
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
         * May return null, so callers must check before applying the insets.
         */
        public Insets getInsets()
        {
            return insets;
        }
    }

    /**
     * Holds its three values unchanged after construction; no setters exist.
     */
    private static class LayoutDescriptorImpl implements LayoutDescriptor
    {
        private int layoutType;
        private LayoutManager layoutMgr;
        private LayoutParam layoutParam;

        LayoutDescriptorImpl(int layoutType, LayoutManager layoutMgr,
                             LayoutParam layoutParam)
        {
            this.layoutType = layoutType;
            this.layoutMgr = layoutMgr;
            this.layoutParam = layoutParam;
        }

        public int getLayoutType()
        {
            return layoutType;
        }
        public LayoutManager getLayout()
        {
            return layoutMgr;
        }
        public LayoutParam getLayoutParam()
        {
            return layoutParam;
        }
    }

    /**
     * One shared instance is returned for an absent, "none" or unrecognised layout. Both its
     * manager and its params are null.
     */
    private static LayoutDescriptor NULL_LAYOUT = new LayoutDescriptorImpl(NO_LAYOUT, null, null);

    public static LayoutDescriptor getInstance(UINode uiNode)
    {
        // The cast assumes a Swing view adapter; any other adapter type throws ClassCastException
        // here.
        return getInstance(uiNode.getParserTreeElement(), "layout",
                           ((SwingViewAdapter)uiNode.getBaseViewAdapter()).getLayoutComponent());
    }


    public static LayoutDescriptor getInstance(ParserTreeElement treeElem, String attrib,
                                               JComponent component)
    {
        // The embedded search runs only for the "layout" attribute. The nested call passes "type",
        // so it reads the child's attribute directly and does not search again.
        LayoutDescriptor layoutDescr =
            (attrib.equals("layout")) ? parseEmbeddedLayout(component, treeElem) : null;

        // A result here means a layout child exists. Its descriptor, even NULL_LAYOUT, then takes
        // precedence over the node's own attribute.
        if(layoutDescr != null)
        {
            return layoutDescr;
        }
        return locateLayoutDescriptor(treeElem, attrib, component);

    }


    protected static LayoutDescriptor
        locateLayoutDescriptor(ParserTreeElement tree, String attrib, JComponent component)
    {
        String layout = tree.searchAttributeList(attrib);

        if(layout == null || layout.equals("none"))
        {
            return NULL_LAYOUT;
        }
        else
        {
            // The params are parsed before the name is matched, so a malformed number attribute
            // throws NumberFormatException even for an unknown or NULL_LAYOUT result.
            LayoutParam params = parseLayoutParams(tree);
            if(layout.equals("border"))
            {
                return new LayoutDescriptorImpl(BORDER_LAYOUT, new BorderLayout(), params);
            }
            if(layout.equals("box_x"))
            {
                // The BoxLayout is bound to this component, and Swing's BoxLayout refuses to lay
                // out any other container. The component passed in must be the one that receives
                // the layout.
                return new LayoutDescriptorImpl(BOX_X_LAYOUT,
                                                new BoxLayout(component, BoxLayout.X_AXIS), params);
            }
            if(layout.equals("box_y"))
            {
                return new LayoutDescriptorImpl(BOX_Y_LAYOUT,
                                                new BoxLayout(component, BoxLayout.Y_AXIS), params);
            }
            if(layout.equals("box_p"))
            {
                return new LayoutDescriptorImpl(BOX_P_LAYOUT,
                                                new BoxLayout(component, BoxLayout.PAGE_AXIS),
                                                params);
            }
            if(layout.equals("box_l"))
            {
                return new LayoutDescriptorImpl(BOX_L_LAYOUT,
                                                new BoxLayout(component, BoxLayout.LINE_AXIS),
                                                params);
            }
            if(layout.equals("flow"))
            {
                // setFlowLayout parses the attributes again and also sets the component's
                // orientation as a side effect.
                return new LayoutDescriptorImpl(FLOW_LAYOUT, setFlowLayout(component, tree), params);
            }
            if(layout.equals("field"))
            {
                return new LayoutDescriptorImpl(FIELD_LAYOUT, setFieldLayout(component, tree),
                                                params);
            }
            if(layout.equals("grid"))
            {
                // The grid has one column, and calculateRows makes the row count from the child
                // count with params.cols as the divisor; a cols of 0 (the default) is raised to 1.
                // For an embedded layout element the laid out components are its siblings.
                return new LayoutDescriptorImpl(GRID_LAYOUT,
                                                new GridLayout(
                                                    calculateRows(
                                                        tree.getQName().equals("layout")
                                                            ? tree.getParent() : tree,
                                                        (params.cols != 0) ? params.cols : 1),
                                                    calculateColumns(tree, params.rows)),
                                                params);
            }
            if(layout.equals("gridbag"))
            {
                return new LayoutDescriptorImpl(GRIDBAG_LAYOUT, new GridBagLayout(), params);
            }
            if(layout.equals("wizard"))
            {
                return new LayoutDescriptorImpl(WIZARD_LAYOUT, new WizardLayout(), params);
            }
            if(layout.equals("collapsible"))
            {
                // Collapsible layouts get their type code with no manager, leaving the layout to
                // whoever reads the type.
                return new LayoutDescriptorImpl(COLLAPSIBLE_LAYOUT, null, params);
            }
            if(layout.equals("condensed"))
            {
                return new LayoutDescriptorImpl(CONDENSED_LAYOUT,
                                                setCondensedGridLayout(component, tree), params);
            }
            if(layout.equals("dynamic"))
            {
                // The gaps are fixed at zero here; hgap and vgap stay available only through the
                // params.
                return new LayoutDescriptorImpl(DYNAMIC_LAYOUT, new DynamicGridLayout(0, 0, 0, 0),
                                                params);
            }
            if(layout.equals("justified"))
            {
                // The gaps are fixed at zero, so the justified layout places components edge to
                // edge whatever gap attributes were given.
                return new LayoutDescriptorImpl(JUSTIFIED_LAYOUT, new FullyJustifiedLayout(0, 0),
                                                params);
            }
            if(layout.equals("center"))
            {
                return new LayoutDescriptorImpl(CENTER_LAYOUT, new NoResizeCenterLayout(), params);
            }
            if(layout.equals("spacer"))
            {
                // SpacerLayout takes vgap first and hgap second, the reverse of the order used
                // elsewhere in this class.
                return new LayoutDescriptorImpl(SPACER_LAYOUT,
                                                new SpacerLayout(params.vgap, params.hgap), params);
            }
            if(layout.equals("stack"))
            {
                return new LayoutDescriptorImpl(STACK_LAYOUT, new StackLayout(0, 0, 0, false),
                                                params);
            }
            if(layout.equals("packer"))
            {
                return new LayoutDescriptorImpl(PACKER_LAYOUT, new PackerLayout(), params);
            }
            if(layout.equals("vertical_fixed"))
            {
                return new LayoutDescriptorImpl(VFIXED_LAYOUT, new VerticalStackLayout(0), params);
            }
            if(layout.equals("vertical"))
            {
                return new LayoutDescriptorImpl(VERTICAL_LAYOUT,
                                                new VerticalStackResizeWidthLayout(0), params);
            }
            // Any unrecognised name falls through to NULL_LAYOUT without an error.
            return NULL_LAYOUT;
        }
    }


    /**
     * Only the first child whose qualified name is "layout" is used; any later ones are ignored.
     */
    private static LayoutDescriptor parseEmbeddedLayout(JComponent component,
                                                        ParserTreeElement treeElem)
    {
        for(Iterator children = treeElem.getChildren().iterator(); children.hasNext(); )
        {
            ParserTreeElement child = (ParserTreeElement)children.next();

            if(child.getQName().equals("layout"))
            {
                LayoutDescriptor desc = getInstance(child, "type", component);
                return desc;
            }
        }

        return null;
    }


    /**
     * Return a LayoutParam object given the attributes pulled from the tag
     *
     * @param   treeElem  ParserTreeElement
     *
     * @return  LayoutParam
     */
    private static LayoutParam parseLayoutParams(ParserTreeElement treeElem)
    {
        // set attribute defaults
        int hgap = Integer.parseInt(treeElem.searchAttributeList("hgap", "0"));
        int vgap = Integer.parseInt(treeElem.searchAttributeList("vgap", "0"));
        String gap = null;

        // A "gap" attribute of the form "h,v" overrides both hgap and vgap. For example, "4,8"
        // gives hgap 4 and vgap 8. Without a comma, indexOf returns -1 and substring throws.
        if((gap = treeElem.searchAttributeList("gap")) != null)
        {
            int index = gap.indexOf(",");
            String h = gap.substring(0, index);
            String v = gap.substring(index + 1, gap.length());

            hgap = Integer.parseInt(h);
            vgap = Integer.parseInt(v);
        }

        int rows = Integer.parseInt(treeElem.searchAttributeList("rows", "0"));
        int cols = Integer.parseInt(treeElem.searchAttributeList("cols", "0"));
        int captionWidth = Integer.parseInt(treeElem.searchAttributeList("captionwidth", "120"));
        int maxWidth = Integer.parseInt(treeElem.searchAttributeList("maxwidth", "0"));

        // Matching is exact and case-sensitive, so "Left" does not match "left".
        String align = treeElem.searchAttributeList("align", "leading");

        // An unrecognised align value keeps this LEADING default.
        int alignType = FlowLayout.LEADING;

        if(align.equals("leading"))
        {
            alignType = FlowLayout.LEADING;
        }
        else
        if(align.equals("left"))
        {
            alignType = FlowLayout.LEFT;
        }
        else
        if(align.equals("right"))
        {
            alignType = FlowLayout.RIGHT;
        }
        else
        if(align.equals("center"))
        {
            alignType = FlowLayout.CENTER;
        }
        else
        if(align.equals("trailing"))
        {
            alignType = FlowLayout.TRAILING;
        }

        String orientation = treeElem.searchAttributeList("orientation", "horizontal");

        // Any value other than "horizontal", such as "vertical", yields RIGHT_TO_LEFT.
        ComponentOrientation orientationType =
            orientation.equals("horizontal") ? ComponentOrientation.LEFT_TO_RIGHT :
            ComponentOrientation.RIGHT_TO_LEFT;

        String insetString = treeElem.searchAttributeList("insets");
        Insets insets = null;

        if(insetString != null)
        {
            insets = InsightWizardUtils.parseInsets(insetString);
        }

        return new LayoutParam(hgap, vgap, rows, cols, alignType, maxWidth, captionWidth,
                               orientationType, insets);
    }


    private static LayoutManager setFieldLayout(JComponent component, ParserTreeElement tree)
    {
        // The component argument is unused; the FieldLayout is built from the parsed align, gaps,
        // caption width and max width.
        LayoutParam params = parseLayoutParams(tree);
        return new FieldLayout(params.align, params.hgap, params.vgap, params.captionWidth,
                               params.maxWidth);
    }


    private static LayoutManager setFlowLayout(JComponent component, ParserTreeElement tree)
    {
        LayoutParam params = parseLayoutParams(tree);
        FlowLayout layout = new FlowLayout(params.align, params.hgap, params.vgap);
        // Orientation is applied to the component rather than to the FlowLayout, because
        // FlowLayout reads the container's orientation for LEADING and TRAILING.
        component.setComponentOrientation(params.orientation);
        return layout;
    }


    private static LayoutManager setCondensedGridLayout(JComponent component,
                                                        ParserTreeElement tree)
    {
        LayoutParam params = parseLayoutParams(tree);
        // A cols value of 0, which is the default, is treated as one column to avoid dividing by
        // zero in calculateRows.
        int cols = (params.cols != 0) ? params.cols : 1;

        // for an embedded layout element the laid out components are its
        // siblings, so count the children of the parent
        if(tree.getQName().equals("layout"))
        {
            tree = tree.getParent();
        }

        return new CondensedGridLayout(calculateRows(tree, cols), cols, params.hgap, params.vgap);
    }


    /**
     * Counts the children that are not layout elements and returns (count + columns) / columns,
     * which is always one more than count / columns. For example, 5 children in 2 columns give 7 /
     * 2 = 3 rows, 4 children give 6 / 2 = 3 rows, and 0 children give 1 row.
     */
    private static int calculateRows(ParserTreeElement tree, int columns)
    {
        int count = 0;

        for(Iterator children = tree.getChildren().iterator(); children.hasNext(); )
        {
            ParserTreeElement child = (ParserTreeElement)children.next();

            // ignore layout params
            if(child.getQName().equals("layout"))
            {
                continue;
            }
            count++;
        }

        return((count + columns) / columns);
    }


    /**
     * Ignores both arguments, so every grid built here has a single column.
     */
    private static int calculateColumns(ParserTreeElement tree, int rows)
    {

        // always a single column
        return 1;
    }


    /**
     * Puts child index child at column child of row 0 and stretches it vertically to fill its
     * cell.
     */
    private static GridBagConstraints getConstraints(int child)
    {
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.VERTICAL;
        c.gridx = child;
        c.gridy = 0;
        return c;
    }
}
