package com.talrabex.insight.core.insightwizard.gui;

import com.talrabex.insight.core.iface.ResourceLoader;
import com.talrabex.insight.core.iface.Style;
import com.talrabex.insight.core.iface.UIResourceBundle;
import com.talrabex.insight.core.insightwizard.InsightWizard;
import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.InsightWizardResourceManager;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.iface.DialogConsts;
import com.talrabex.insight.core.insightwizard.gui.iface.DialogPane;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.core.insightwizard.gui.swing.SwingUIManager;
import com.talrabex.insight.core.insightwizard.iface.InsightWizardIF;
import com.talrabex.insight.core.insightwizard.parser.ParserTreeElement;
import com.talrabex.insight.core.insightwizard.util.InsightWizardUtils;
import com.talrabex.insight.core.util.BaseResourceBundle;
import com.talrabex.insight.core.util.CoreUtilities;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

//=====================================================================
//Description: Used internally to hold the UI information read from
//the ui/model definition files.  Also holds the UI resource bundles
//that are used to load specific locale information.
//=====================================================================
public abstract class UIManager
        implements DialogConsts
{
    /** Mapping between the UI mapping file and the actual UI resource classes. */
    protected static UIMapManager uiMap;

    /** Manages all UI resource files. */
    protected static InsightWizardResourceManager resMgr = new InsightWizardResourceManager();

    /** The wizard that the UIManager is holding resources for. */
    protected InsightWizard insightWizard = null;

    /** The URL to go to when F1 is pressed. */
    protected String f1HelpURL = null;

    /** Bundle elements whose bundles are resolved on the first resource lookup. */
    protected ArrayList resourceNames = new ArrayList();

    /**
     * Table of resource bundles and their IDs (names).
     */
    protected Hashtable resourceBundles = null;

    /** Table of messages and the "remember this answer" decisions */
    protected static HashMap msgTable = new HashMap();

    private static final Object sharedFrameKey = JOptionPane.class;

    /**
     * Forwarded to the UI Map Manager
     */
    public static Style getStyle(String style)
    {
        return UIMapManager.getStyle(style);
    }

    // loads the UI map; failures are only logged
    static
    {
        try
        {
            uiMap = new UIMapManager(resMgr.getParserTree("panels/uimap").getRootNode());
        }
        catch(InsightWizardException ex)
        {
            CoreUtilities.logException("uimgr", ex);
        }
    }

    /**
     * Factory method for now to pick an implementation.
     */
    public static UIManager getInstance(InsightWizard wizard, String type, String resBase) throws InsightWizardException
    {
        // Only "swing" is supported; a null type throws NullPointerException.
        if(type.equals("swing"))
        {
            return new SwingUIManager(wizard, resBase);
        }
        else
        {
            throw new InsightWizardException("unsupported ui type specified: "+type);
        }
    }

    /**
     * The main entry point for the manager.
     */
    public UIManager(InsightWizard wizard, String resBase) throws InsightWizardException
    {
        insightWizard = wizard;
    }

    /**
     * Terminates the wizard and releases the resource bundles.
     */
    public void terminate() throws InsightWizardException
    {
        // The wizard is terminated before its reference is dropped; calling terminate twice throws
        // NullPointerException here.
        insightWizard.terminate();
        insightWizard = null;
        if(resourceBundles != null)
        {
            resourceBundles.clear();
            resourceBundles = null;
        }

        // A daemon thread waits five seconds, then asks for finalization and collection so
        // released wizard resources can be reclaimed without blocking the caller or keeping the
        // JVM alive.
        Thread gcThread = new Thread("wizardgc")
        {
            public void run()
            {
                try
                {
                    sleep(5 * 1000);
                    System.runFinalization();
                    System.gc();
                }
                catch(Throwable t)
                {
                    // ignore
                }
            }
        };

        gcThread.setDaemon(true);
        gcThread.start();
    }

    /**
     * Returns the wizard which this UIManager is managing for.
     */
    public InsightWizardIF getWizard()
    {
        return(insightWizard);
    }

    /**
     * Returns the global (static) InsightWizardResourceManager.
     */
    public static InsightWizardResourceManager getResourceManager()
    {
        return resMgr;
    }

    /**
     * Updates the style sheet descriptions from the defined style sheet.
     */
    public void updateStyleRegistry(ParserTreeElement element) throws InsightWizardException
    {
        uiMap.updateStyleRegistry(element);
    }

    /**
     * Creates a UI node by using the Parser Tree Element passed in.
     */
    public UINode createUINode(ParserTreeElement element) throws InsightWizardException
    {
        // Loads up the mapping for the model/view/controller and sets it
        // into the new node.
        UIMapManager.UIMapNode uiMapElement = null;
        // A missing uiMap, from a failed static load, falls back to a node without a
        // model/view/controller mapping instead of failing.
        try
        {
            uiMapElement = uiMap.getMapNode(element.getNodeType());
        }
        catch (NullPointerException ex)
        {
            ex.getMessage();
            // catch in case uiMap doesn't handle element.nodeType
        }

        // A node type not in the map also yields null and takes the same unmapped path.
        return (uiMapElement == null ? new UINodeElement(this, element) : new UINodeElement(this, element, uiMapElement));
    }

    /**
     * Creates a resource mapping.
     */
    public void createResourceMap(ParserTreeElement resourceMap) throws InsightWizardException
    {
        ListIterator children = resourceMap.getElementIterator();
        while (children.hasNext())
        {
            ParserTreeElement bundle = (ParserTreeElement) children.next();
            addResourceBundle(bundle);
        }
    }

   /**
    * Activates the wizard window.
    */
   public abstract int activateWizardWindow() throws InsightWizardException;

    /**
     * Closes and destroys the wizard window.
     */
    public abstract void closeWizardWindow() throws InsightWizardException;

    /**
     * Closes the main window frame.
     */
    public abstract void closeWindow();

    /**
     * Displays the help window for the given event.
     */
    public abstract void showHelp(IWEventBase event) throws InsightWizardException;

    /**
     * Shows the "About" window.
     */
    public abstract void showAbout() throws InsightWizardException;

    /**
     * Returns the name of the application's icon.
     */
    public abstract String getApplicationIconName() throws InsightWizardException;

    // ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
    // Implement the getResource calls to take the resource strings with
    // the prefix, and look up in the resource bundle.
    // ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
    /**
     * Returns the display resource corresponding to the key passed in.
     */
    public String getDisplayResource(String resKey)
    {
        return searchBundlesForString("T_", resKey, CoreUtilities.NULL_OBJECT_ARRAY);
    }

    /**
     * Returns the display resource corresponding to the key passed in.
     */
    public String getDisplayResource(String resKey, Object[] args)
    {
        return searchBundlesForString("T_", resKey, args);
    }

    /**
     * Returns the tip display resource corresponding to the key passed in.
     */
    public String getToolTipResource(String resKey)
    {
        return searchBundlesForString("TT_", resKey, CoreUtilities.NULL_OBJECT_ARRAY);
    }


    /**
     * Searches the resource bundles for a string.  The resKey has the bundle name and
     * key pair:  bundlename:k1.
     */
    protected String searchBundlesForString(String prefix, String resKey, Object[] args)
    {
        resolveResourceBundles();

        if(resKey == null)
        {
            return null;
        }

        // check for lack of resource name - :
        int index = -1;
        // A key without a colon names no bundle, so it is returned unchanged and no macro
        // expansion is applied to it.
        if( (index = resKey.indexOf(":")) < 0 )
        {
            return resKey;
        }

        String bundleId = resKey.substring(0, index);
        // The prefix selects the resource kind: "files:title" with prefix "T_" looks up key
        // "T_title" in bundle "files".
        String resourceKey = prefix + resKey.substring(index+1);

        // Safe only because resolveResourceBundles above always leaves resourceBundles non-null.
        ResourceBundle theBundle = (ResourceBundle)resourceBundles.get(bundleId);

        String resValue = null;

        if(theBundle instanceof UIResourceBundle)
        {
            resValue = ((UIResourceBundle)theBundle).get(resourceKey);
        }
        else if(theBundle != null)
        {
            resValue = theBundle.getString(resourceKey);
        }
        /*
         * else try to add the bundle from the wizard config
         */
        else
        {
            // An unknown bundle id falls back to the wizard as a ResourceLoader; the bundle it
            // returns is cached under the id so later lookups skip this path.
            if (insightWizard instanceof ResourceLoader)
            {
                theBundle = ((ResourceLoader)insightWizard).getBaseResourceBundle(prefix, resourceKey, resValue, index);
                storeBundle(bundleId, (BaseResourceBundle)theBundle);
                resValue = theBundle.getString(resourceKey);
            }
        }

        // expand the macro args
        if(resValue != null && !resValue.equals(""))
        {
            return expandMacro(resValue, args);
        }
        else
        {
            return expandMacro(resKey, args);
        }
    }

    /**
     * Replace macro args in a string.
     * Go through the expansion of args on the string and return.
     * @param macroString String to examine for macros.
     * @param args An object array containing the expected args.
     * @return Expanded string.
     */
    public static String expandMacro(String macroString, Object[] args)
    {
        // Macro references are resolved before the "$" check, so strings without positional args
        // still get them expanded.
        macroString = getResourceManager().resolveMacroReferences(macroString);

        // Without a "$", or without args, the string is returned as resolved; "$S" markers stay
        // literal when no args are given.
        if(macroString == null ||
           macroString.indexOf("$") < 0 ||
           args == null ||
           args.length == 0)
        {
            return macroString;
        }

        StringBuffer retBuff = new StringBuffer();

        int index = 0;

        while(true)
        {
            int newIndex = -1;

            //find the next "$S" pattern

            if(index < macroString.length())
            {
                // Searches from the current position so already-copied text is never matched
                // again.
                newIndex = macroString.substring(index).indexOf("$S");
            }

            if(newIndex < 0)
            {
                retBuff.append(macroString.substring(index));
                break;
            }

            // make newIndex absolute again.

            newIndex += index;

            // append the chunk up to the new "$S"

            retBuff.append(macroString.substring(index, newIndex));

            // now the arg index.

            String subst = null;

            // The arg number runs from after "$S" up to the next space, or to the end of the
            // string. For "Copy $S1 files", subst is "1" and args[0] is inserted.
            int spaceIndex = macroString.substring(newIndex+2).indexOf(" ");
            // A space right after "$S" gives spaceIndex 0, so the rest of the string becomes
            // subst; Integer.parseInt then throws on any non-numeric text.
            if(spaceIndex > 0)
            {
                subst = macroString.substring(newIndex+2, newIndex+2+spaceIndex);
            }
            else
            {
                subst = macroString.substring(newIndex+2);
            }

            // Skips the marker and its number; the space after the number is kept and copied with
            // the next chunk.
            index = newIndex + 2 + subst.length();

            // An empty subst ("$S" at the end) gives -1, so the marker is dropped with nothing
            // inserted.
            int argIndex = (subst.length() > 0 ? Integer.parseInt(subst) : -1);

            // Arg numbers are 1-based; out-of-range numbers drop the marker silently.
            if(argIndex > 0 && argIndex <= args.length)
            {
                argIndex--;
                retBuff.append(args[argIndex].toString());
            }
        }

        return retBuff.toString();
    }

    /**
     * Gets the resource bundle names from the ui elements and retrieves the bundles.
     */
    private void resolveResourceBundles()
    {
        // Lazily created so lookups work even if no bundle was ever stored.
        if(resourceBundles == null)
        {
            resourceBundles = new Hashtable();
        }

        // Bundle elements are resolved once, on the first lookup; resourceNames becomes null
        // afterwards, so addResourceBundle must not be called with a "bundle" element after the
        // first lookup.
        if(resourceNames != null)
        {
            try
            {
                ParserTreeElement bundleElement;
                for(Iterator iter = resourceNames.iterator(); iter.hasNext(); )
                {
                	bundleElement = (ParserTreeElement)iter.next();

                	String bundleId = bundleElement.getElementId();
                	String bundlePrefix = bundleElement.searchAttributeList("prefix");
                	String bundleRoot = bundleElement.searchAttributeList("root");
                	storeBundle(bundleId, insightWizard.getUIConfiguration().getResourceBundle(bundleRoot, bundlePrefix));
                }
            }
            catch(Throwable t)
            {
                CoreUtilities.logException("uimgr#resolveResourceBundles", t);
            }

            resourceNames.clear();
            resourceNames = null;
        }
    }

    /**
     * Adds the resource bundle to the internal resource bundle list.
     */
    public void addResourceBundle(ParserTreeElement element) throws InsightWizardException
    {
        String bundleId = element.getElementId();
        String bundleType = element.getQName();

        // "bundle" elements are deferred until the first lookup; "class" elements are instantiated
        // right away.
        if(bundleType.equals("bundle"))
        {
            resourceNames.add(element);
        }
        else if(bundleType.equals("class"))
        {
            String bundleClass = element.searchAttributeList("name");

            InsightWizardUtils.logInfo("adding resource bundle - id: "+bundleId+" class: "+bundleClass);

            try
            {
                Class theBundle = Class.forName(bundleClass);

                Constructor constructor = theBundle.getConstructor();

                // The class needs a public no-argument constructor and must extend
                // BaseResourceBundle; any failure is rethrown as InsightWizardException.
                storeBundle(bundleId, (BaseResourceBundle)constructor.newInstance(new Class[0]));
            }
            catch(Throwable t)
            {
                throw new InsightWizardException(t);
            }
        }
        else
        {
            throw new InsightWizardException("unknown bundle element type: "+bundleType);
        }
    }

    protected void storeBundle(String id, BaseResourceBundle bundle)
    {
        // Null ids or bundles are ignored silently, so a loader that returns null leaves the id
        // unmapped.
        if(id == null || bundle == null)
        {
            return;
        }

        if(resourceBundles == null)
        {
            resourceBundles = new Hashtable();
        }

        resourceBundles.put(id, bundle);
    }

    /**
     * Builds the navigation tree based on the navigation tree definition.
     */
    public UINode buildUITree(UINode parent, ParserTreeElement element) throws InsightWizardException
    {
        // The parent is set before the children are built, so child construction can reach up the
        // tree.
        UINodeElement node = (UINodeElement)createUINode(element);
        node.parent = (UINodeElement)parent;
        node.constructChildTree();

        node.initializeUITree();

        return node;
    }

    /**
     * Builds the navigation tree based on the navigation tree definition.
     */
    public UINode buildUITree(ParserTreeElement element) throws InsightWizardException
    {
        UINode node = createUINode(element);
        // The wizard node is registered before the tree is built, so nodes can reach it during
        // construction and initialization.
        setWizardNode(node);

        node.constructChildTree();
        
        node.initializeUITree();

        return node;
    }

    /**
     * Used to set the wizard node which encapsulates all UI nodes for the wizard.
     */
    public void setWizardNode(UINode wizard) throws InsightWizardException
    {
        insightWizard.setWizardNode(wizard);
    }

    /**
     * Returns the URL that the F1 button points to.
     */
    public String getF1HelpURL()
    {
        return f1HelpURL;
    }

    /**
     * Sets the URL for context sensitive help.
     */
    public void setF1HelpURL(String f1HelpURL)
    {
        this.f1HelpURL = f1HelpURL;
    }



    // -------------------------------------------------------------------------------- //
    // The following methods descend from JOption pane in order to abstract out the     //
    // gui implementation of the dialog widgets
    // -------------------------------------------------------------------------------- //
    public static int showConfirmDialog(Component comp, String title, String prompt, int dialogType)
    {
    	return showConfirmDialog(comp, title, prompt, dialogType, JOptionPane.QUESTION_MESSAGE);
    }

    public static int showConfirmDialog(Component comp, String title, String prompt, int dialogType, int messageType)
    {
    	return JOptionPane.showConfirmDialog(comp, prompt, title, dialogType, messageType);

    }

	public int showConfirmDialog(String title, String prompt, int dialogType)
	{
		try
		{
			return showConfirmDialog(getWizard().getMainWizardWindow(), title, prompt, dialogType);
		}
		catch(InsightWizardException e)
		{
			CoreUtilities.logException("uim", e);
		}
		return -1;

	}

	public int showYesNoConfirmDialog(String title, String prompt, int msgType, int defaultPick)
	{
		try
		{
			return showOptionDialog
				(getWizard().getMainWizardWindow(),
				prompt,
				title,
				JOptionPane.YES_NO_OPTION,
				msgType,
				null,
				new String[]{getDisplayResource("YES"), getDisplayResource("NO")},
				getDisplayResource("NO"),
				false);
		}
		catch(Exception e)
		{
			CoreUtilities.logException("uim", e);
		}
		return -1;

	}

		public int showYesNoConfirmDialog(String title, String prompt, int msgType, int defaultPick, boolean hasRememberPrompt)
	{
		try
		{
			return showOptionDialog
				(getWizard().getMainWizardWindow(),
				prompt,
				title,
				JOptionPane.YES_NO_OPTION,
				msgType,
				null,
				new String[]{getDisplayResource("YES"), getDisplayResource("NO")},
				getDisplayResource("NO"),
				hasRememberPrompt);
		}
		catch(Exception e)
		{
			CoreUtilities.logException("uim", e);
		}
		return -1;

	}

	public int showOptionDialog(Component parentComponent, Object message, String title, int optionType, int messageType, Icon icon, Object[] options, Object initialValue, boolean hasRememberPrompt)
        throws Exception
	{
		// A remembered answer skips the dialog: TRUE maps to the first option, FALSE to the
		// second. The message must be a String.
		Boolean lastValue = (Boolean)msgTable.get(((String)message).intern());
		if(lastValue != null)
		{
			// The index returned assumes a two-option dialog such as Yes/No.
			return lastValue.booleanValue() ? 0 : 1;
		}


		UIOptionPane pane = new UIOptionPane(message, messageType,
					       optionType, icon,
					       options, initialValue, hasRememberPrompt);

		pane.setInitialValue(initialValue);

		// With no parent component, the orientation comes from the main wizard window.
		pane.setComponentOrientation(((parentComponent == null) ?
					      getRootFrame() : parentComponent).getComponentOrientation());

		int style = styleFromMessageType(messageType);
		JDialog dialog = pane.createDialog(parentComponent, title, (String)message, style);

		pane.selectInitialValue();
		dialog.show();
		dialog.dispose();

		Object selectedValue = pane.getValue();

		// A closed dialog gives a null value, reported as -1.
		if(selectedValue == null)
			return -1;
		if(options == null)
		{
			if(selectedValue instanceof Integer)
				return ((Integer)selectedValue).intValue();
			return -1;
		}
		int maxCounter = options.length;
		for(int counter = 0; counter < maxCounter; counter++)
		{
			if(options[counter].equals(selectedValue))
		    {
		    	// Only messages whose remember box was ticked have a key, put there with a null
		    	// value, so only those get their answer stored; any choice other than the first
		    	// counts as FALSE.
		    	if(msgTable.containsKey(((String)message).intern()))
		    		msgTable.put(((String)message).intern(), (counter == 0 ? Boolean.TRUE : Boolean.FALSE));
				return counter;
	        }
		}
		return -1;
	}

	private static int styleFromMessageType(int messageType)
	{
    	switch (messageType)
    	{
            case JOptionPane.ERROR_MESSAGE:
            	return JRootPane.ERROR_DIALOG;
            case JOptionPane.QUESTION_MESSAGE:
                return JRootPane.QUESTION_DIALOG;
            case JOptionPane.WARNING_MESSAGE:
                return JRootPane.WARNING_DIALOG;
            case JOptionPane.INFORMATION_MESSAGE:
                return JRootPane.INFORMATION_DIALOG;
            case JOptionPane.PLAIN_MESSAGE:
            default:
                return JRootPane.PLAIN_DIALOG;
    	}
	}


    public Frame getRootFrame()
        throws Exception
    {
        return getWizard().getMainWizardWindow();
    }

	public int showConfirmDialog(String title, String prompt, int dialogType, int messageType)
	{
		try
		{
			return showConfirmDialog(getWizard().getMainWizardWindow(), title, prompt, dialogType, messageType);
		}
		catch(InsightWizardException e)
		{
			CoreUtilities.logException("uim", e);
		}
		return -1;

	}

    public static void showMessageDialog(Component comp, String title, String prompt, int dialogType)
    {
        JOptionPane.showMessageDialog(comp, prompt, title, dialogType);
    }

	public void showMessageDialog(String title, String prompt, int dialogType)
	{
	    try
		{
			showMessageDialog(getWizard().getMainWizardWindow(), title, prompt, dialogType);
		}
		catch(InsightWizardException e)
		{
		    CoreUtilities.logException("uim", e);
		}
	}

   /**
    * Displays a proper UINode in a dialog and returns the dialog's exit code.
    *
    * @param dialogParent The parent node, usually the wizard root node or an active card node.
    * @throws InsightWizardException
    */
    public int createAndShowDialog(UINode dialogParent, String source, String title, boolean modal, boolean resizable, int width, int height)
        throws InsightWizardException
    {
        return createAndShowDialog(dialogParent, source, title, null, null, modal, resizable, width, height);
    }
    
	public abstract int createAndShowDialog(UINode dialogParent, String source, String title, String buttonOne, String buttonTwo, boolean modal, boolean resizable, int width, int height)
		throws InsightWizardException;

	public abstract int createAndShowDialog(UINode dialogParent, String source, String title, DialogPane.Prompter prompter, boolean modal, boolean resizable, int width, int height)
		throws InsightWizardException;
		
    /**
     * Launches a progress bar with the default progress values (0 to 100).
     *
     * @param titleID A name for the ProgressReporter's title
     * @param promptID The key to use as the default message on the progress bar.
     * @return A ProgressReporter object to set updated text and progress values.
     */
    public ProgressReporter showProgessBar(String titleID, String promptID)
    {
        return showProgessBar(titleID, promptID, 0, 100, true, true);
    }

    public abstract ProgressReporter showProgessBar(String title, String prompt, int minimum, int maximum, boolean canCancel, boolean modal);

    public static void centerWindowOnDesktop(Window window)
    {
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension size = window.getSize();

        // Halving both sizes and subtracting centres the window: a 1920x1080 screen and 800x600
        // window give location 560,240.
        screenSize.height /= 2;
        screenSize.width  /= 2;
        size.height /= 2;
        size.width /= 2;

        int y = screenSize.height - size.height;
        int x = screenSize.width - size.width;

        window.setLocation(x, y);
    }

    /**
     * A ProgressReporter object is returned by showProgessBar, which uses
     * these methods to set/get information and otherwise interact with the
     * contained progress bar.
     */
    public interface ProgressReporter
    {
        public int getMinimum();
        public int getMaximum();
        public void setMinimum(int minimum);
        public void setMaximum(int maximum);
        public void removeProgressBar();
        public void setPrompt(String prompt);
    }


    // -------------------------------------------------------------------------------- //
    // The following class descends from JOption pane in order to abstract out the      //
    // gui implementation of the dialog widgets
    // -------------------------------------------------------------------------------- //
    class UIOptionPane
    	extends JOptionPane
    {
    	String message = null;
    	JCheckBox rememberBox = null;
    	boolean hasRememberPrompt = false;

		UIOptionPane(Object message,
		      int messageType,
		      int optionType,
		      Icon icon,
		      Object[] options,
		      Object initialValue,
		      boolean hasRememberPrompt
		      )
		{
			super(message, messageType, optionType, icon, options, initialValue);
			this.hasRememberPrompt = hasRememberPrompt;
			// The superclass built the pane before the flag was set, so it is built again here.
			updateUI();
		}

		public JDialog createDialog(Component comp, String title, String message, int style)
		{
			// Interned so that the key stored by the remember box matches the key used in msgTable
			// lookups.
			this.message = message.intern();
			return super.createDialog(comp, title);
		}

		public Component add(Component comp)
		{
			Component retComp = super.add(comp);
			// add is called as the superclass assembles the pane; the box is attached only once,
			// to the first component added, which is assumed to be a JComponent using
			// BorderLayout.
			if(hasRememberPrompt && rememberBox == null)
			{
				JPanel outer = new JPanel(new BorderLayout());
				outer.setBorder(BorderFactory.createEmptyBorder(6, 0, 6, 0));
				rememberBox = new JCheckBox("Remember this decision for next time");
				rememberBox.setHorizontalAlignment(SwingConstants.LEFT);
				rememberBox.addChangeListener(new ChangeListener(){
					public void stateChanged(ChangeEvent e)
					{
						JCheckBox cb = (JCheckBox)e.getSource();
						// Ticking the box marks the message with a null value; the answer itself
						// is stored only when an option is chosen.
						if(cb.isSelected())
							 msgTable.put(message, null);
						else msgTable.remove(message);
				}});
				outer.add(rememberBox, BorderLayout.CENTER);
				((JComponent)comp).add(outer, BorderLayout.SOUTH);
			}
			return retComp;
		}

    }


}
