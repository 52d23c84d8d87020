/*
 * Builds a lookup from node-type names to the model, view and controller classes read from a
 * parsed map tree, and keeps a registry of named styles. The constructor first loads the style
 * sheet named by the map root, then walks each uimap entry with validateAdapter and stores the
 * resulting UIMapNode under its type. The style table and the constructor cache are static, so
 * every instance and every caller of getStyle shares them. Class names are resolved as soon as
 * they are read, so a missing class fails the whole map load.
 */
package com.talrabex.insight.core.insightwizard.gui;

import com.talrabex.insight.core.iface.Style;
import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.core.insightwizard.parser.ParserTreeElement;
import com.talrabex.insight.core.insightwizard.parser.iface.ParserElementValidator;
import com.talrabex.insight.core.util.StyleElement;

import java.lang.reflect.Constructor;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Map;

//=====================================================================
//Description: Holds the mapping of node types to their
//model/view/controller classes, and the registry of styles.
//=====================================================================
public class UIMapManager
        extends Hashtable
{
    /** Holds a table of class name vs model/view/controller combination constructors. */
    private static Hashtable constructorTable = new Hashtable();

    /** Holds a Hashtable of style names/style data. */
    private static Hashtable styles = new Hashtable();

    ParserElementValidator baseValidator = null;

    public static Map getStyles()
    {
        // Returns the live static table itself, so changes made through it affect every lookup by
        // getStyle.
        return styles;
    }

    /**
     * Main constructor that loads the UIMapNodes from the parser tree.
     */
    public UIMapManager(ParserTreeElement uiMap) throws InsightWizardException
    {
        // Style sheet loading must come first because each UIMapNode looks up its style when it is
        // constructed; in the reverse order every node would get a null style.
        loadStyleSheet(uiMap);
        validateParserMap(uiMap);
    }

    /**
     * Terminate the whole life cycle.
     */
    public void terminate() throws InsightWizardException
    {
        baseValidator = null;

        // Each node drops its references before the table is emptied; the static styles and
        // constructor cache are left as they are.
        Enumeration en = elements();
        while(en.hasMoreElements())
        {
            UIMapNode node = (UIMapNode)en.nextElement();
            node.terminate();
        }

        clear();
    }

    /**
     * Returns null for a type with no uimap entry, and Hashtable throws NullPointerException if
     * nodetype is null.
     */
    public UIMapNode getMapNode(String nodetype)
    {
        return (UIMapNode)get(nodetype);
    }

    /**
     * Loads the style sheet named by the map's stylesheet attribute, if any.
     */
    protected void loadStyleSheet(ParserTreeElement uiMap) throws InsightWizardException
    {
        String styleSheet;

        // A map root without a stylesheet attribute leaves the style registry untouched.
        if ((styleSheet = uiMap.searchAttributeList("stylesheet")) != null)
        {
            ParserTreeElement stylesnode = UIManager.getResourceManager().getParserTree(styleSheet).getRootNode();
            updateStyleRegistry(stylesnode);
        }
    }

    // cursor the parser-tree structure for Matching the mapping of nodetypes -> models/views/controllers
    public void validateParserMap(ParserTreeElement uiMap)
        throws InsightWizardException
    {
        ListIterator iter = uiMap.getElementIterator();
        try
        {
            UIMapNode node = null;
            while (iter.hasNext())
            {

                ParserTreeElement uim = (ParserTreeElement) iter.next();
                String elemName = uim.getLName();
                // Only top-level children named uimap become entries; any other sibling is skipped
                // without error.
                if (elemName.equals("uimap"))
                {
                    node = new UIMapNode(this, uim);
                    ListIterator umIter = uim.getElementIterator();
                    while (umIter.hasNext())
                    {
                        ParserTreeElement child = (ParserTreeElement) umIter.next();
                        validateAdapter(node, child);
                    }
                    // The key comes from the id child, so an entry without one gives a null key,
                    // which Hashtable rejects with NullPointerException. A later entry with the
                    // same id replaces the earlier one.
                    put(node.nodeType, node);
                }
            }
		}
		catch (ClassNotFoundException e)
		{
			throw new InsightWizardException(e);
		}
}

    // cursor through the adapter information for each
    // model/view/controller tuple
    public void validateAdapter(UIMapNode node, ParserTreeElement element)
        throws ClassNotFoundException
    {
        String elemName = element.getLName();
        // Recognized names are id, view, model and controller; anything else except classmap is
        // ignored.
        if (elemName.equals("id"))
        {
            node.setType(element.getValue());
        }
        else if (elemName.equals("view"))
        {
            node.setView(element.getValue());
        }
        else if (elemName.equals("model"))
        {
            node.setModel(element.getValue());
        }
        else if (elemName.equals("controller"))
        {
            node.setController(element.getValue());
        }
        else if (elemName.equals("classmap"))
        {
            // A classmap is only a grouping: its children are applied to the same node by
            // recursion, to any depth.
            ListIterator cmIter = element.getElementIterator();
            while (cmIter.hasNext())
            {
                ParserTreeElement child = (ParserTreeElement) cmIter.next();
                validateAdapter(node, child);
            }
        }
    }


    /**
     * Updates the style registry from the style sheet contained in the element.
     */
    public void updateStyleRegistry(ParserTreeElement element) throws InsightWizardException
    {
        // Recursion means a nested stylesheet is registered the same way as the top level.
        if(element.getLName().equals("stylesheet"))
        {
            Iterator iter = element.getElementIterator();
            ParserTreeElement child;

            while(iter.hasNext())
            {
                child = (ParserTreeElement)iter.next();

                updateStyleRegistry(child);
            }

            // The second pass runs only after every sibling is registered, so a style can extend
            // one declared later in the same sheet.
            iter = element.getElementIterator();

            while(iter.hasNext())
            {
                child = (ParserTreeElement)iter.next();

                StyleElement style = (StyleElement)styles.get(child.getElementId());
                style.resolveAncestor(styles);
            }
        }
        else if(element.getLName().equals("style"))
        {
            // The extends attribute names the parent; it is linked to its StyleElement later by
            // resolveAncestor.
            StyleElement style = new StyleElement(element, element.searchAttributeList("extends"));

            styles.put(element.getElementId(), style);
        }
        else
        {
            // Any element other than stylesheet or style aborts the load.
            throw new InsightWizardException("logic error: invalid element encountered");
        }
    }

    public static Style getStyle(String style)
    {
        return (Style)styles.get(style);
    }

    public class UIMapNode
    {
        Class model;
        Class view;
        Class controller;

        Style style;

        String nodeType;

        ParserTreeElement element;

        UIMapNode(UIMapManager uiMgr, ParserTreeElement element)
        {
            this.element = element;
            // Falls back to the style named default when the element has no style attribute; the
            // result is null if that name is not registered yet.
            this.style = UIMapManager.getStyle(element.searchAttributeList("style", "default"));
        }

        public void setType(String nodeType)
        {
            this.nodeType = nodeType;
        }

        public void setModel(String model)
            throws ClassNotFoundException
        {
            // Class.forName loads and initializes the class right away, so a bad name throws
            // ClassNotFoundException during map loading rather than at node creation.
            this.model = Class.forName(model);
        }

        public void setView(String view)
            throws ClassNotFoundException
        {
            this.view = Class.forName(view);
        }

        public void setController(String controller)
            throws ClassNotFoundException
        {
            this.controller = Class.forName(controller);
        }

        public Constructor getConstructor(Class theClass) throws NoSuchMethodException
        {
            Constructor theConstructor;

            // Constructors taking a single UINode are cached by class name in the shared static
            // table, so each class is looked up by reflection once; a class without such a
            // constructor throws NoSuchMethodException.
            if((theConstructor = (Constructor)constructorTable.get(theClass.getName())) == null)
            {
                theConstructor =
                    theClass.getConstructor(UINode.class);

                constructorTable.put(theClass.getName(), theConstructor);
            }

            return theConstructor;
        }

        /**
         * Releases the references held by this node.
         */
        public void terminate() throws InsightWizardException
        {
            model = null;
            view = null;
            controller = null;
            nodeType = null;
            style = null;
            element = null;
        }
    }

}
