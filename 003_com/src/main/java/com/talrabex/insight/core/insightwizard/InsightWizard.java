package com.talrabex.insight.core.insightwizard;

import com.talrabex.insight.core.iface.CoreConsts;
import com.talrabex.insight.core.insightwizard.gui.DefaultUIConfiguration;
import com.talrabex.insight.core.insightwizard.gui.UIManager;
import com.talrabex.insight.core.insightwizard.gui.event.iface.EventConsts;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventType;
import com.talrabex.insight.core.insightwizard.gui.iface.BaseModelAdapter;
import com.talrabex.insight.core.insightwizard.gui.iface.StatusView;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.core.insightwizard.gui.swing.InsightWizardMainWindow;
import com.talrabex.insight.core.insightwizard.gui.swing.SwingUIManager;
import com.talrabex.insight.core.insightwizard.iface.InsightWizardIF;
import com.talrabex.insight.core.insightwizard.iface.NavigationMap;
import com.talrabex.insight.core.insightwizard.iface.UIConfiguration;
import com.talrabex.insight.core.insightwizard.parser.ParserTreeElement;
import com.talrabex.insight.core.insightwizard.parser.iface.ParserTree;
import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.core.util.ResourceBundleManager;

import java.lang.reflect.Constructor;
import java.util.Iterator;

public class InsightWizard implements InsightWizardIF, StatusView, EventConsts {

	public static InsightWizard getInstance(String wizardId)
		throws InsightWizardException
	{
		return new InsightWizard(wizardId);
	}


	/** The UIManager for this InsightWizard */
	protected UIManager uiManager = null;
	/** The NavigationMap for this InsightWizard */
	protected InsightWizardNavigationMap navMap = null;
	/** The uppermost UINode of the tree of UINodes that this InsightWizard represents */
	protected UINode theWizard;
	/** The ID of this InsightWizard */
	protected String wizardId;
	/** True if this InsightWizard has been constructed */
	protected boolean isConstructed = false;
	/** True if this InsightWizard has been terminated */
	protected boolean isTerminated = false;
	/** A class for collecting status changes */
	protected StatusView statusView = null;
	/** Arguments that were passed to the constructor. */
	protected Object[] args = new Object[0];

	/**
	 * Creates a new <code>InsightWizard<code> with the specified identifier.
	 *
	 * @param wizardId A unique identifier for the class to be created.
	 */
	protected InsightWizard(String wizardId)
		throws InsightWizardException
	{
		this(wizardId, new Object[0]);
	}


	/**
	 * Constructs a new InsightWizard object with the specified ID
     * and arguments.
	 *
	 * @param wizardId  A unique identifier for the class to be created.
	 * @param args      An array of arguments for this wizard.
	 */
	protected InsightWizard(String wizardId, Object[] args)
		throws InsightWizardException
	{
		this.wizardId = wizardId;
        this.args = args;
		// The UI tree is built during construction, so failures surface from the constructor.
		initializeWizard();
	}

	/**
	 * Constructs an InsightWizard.
	 *
	 * @throws InsightWizardException
	 */
	protected void initializeWizard()
		throws InsightWizardException
	{
		// The UI manager must exist before the tree is parsed, because buildUITree uses it.
		uiManager = UIManager.getInstance(this, "swing", wizardId);
		ParserTree tree = UIManager.getResourceManager().getParserTree(wizardId);
		buildUITree(tree.getRootNode());
		// Set only after the tree is built, so getMainWizardWindow rebuilds after a failure or
		// terminate.
		isConstructed = true;
	}

	/**
	 * A factory method used by UINodes to create an application model
	 * adapter.  Used here when instantiating the outermost UINode, the
	 * wizard.
	 *
	 * @param modelClass  The class of model adapter to instantiate.
	 * @return  The newly instantiated model adapter.
	 * @throws  Throwable
	 *             if the model adapter cannot be created.
	 */
	public BaseModelAdapter createApplicationModel(Class modelClass, UINode uiNode) throws Throwable {

		// The model class needs a public constructor taking exactly one UINode.
		Constructor theConstructor = modelClass.getConstructor(new Class[] { UINode.class });
		return (BaseModelAdapter) theConstructor.newInstance(new Object[] { uiNode });
	}

	/**
	 * Generate the User Interface for the wizard from the specified parser tree,
	 * and activate the window.
	 * @param element  The node at the root of the parser tree for this InsightWizard.
	 */
	public void buildUITree(ParserTreeElement element)
		throws InsightWizardException
	{
		// Only a root named "wizard" is built; any other root leaves theWizard null.
		if(element.getLName().equals("wizard"))
		{
			theWizard = uiManager.buildUITree(element);
			// Activation comes before layout, in both this method and activateTree.
			activate();
			theWizard.layoutUITree();
		}
	}

	/**
	 * Activates all nodes in this InsightWizard's UITree.
	 */
	@Override
	public void activateTree()
		throws InsightWizardException
	{
		activate();
		theWizard.layoutUITree();
	}

	/**
	 * Creates a NavigationMap for this InsightWizard from the specified parser tree.
	 * @param navigationMap The parser tree for that describes the wizard's InsightWizardIterator
	 */
	@Override
	public void createNavigationMap(ParserTreeElement navigationMap)
		throws InsightWizardException
	{
		navMap = new InsightWizardNavigationMap(this, uiManager, navigationMap);
	}

	@Override
	public void createDictionary(ParserTreeElement dictionary)
		throws InsightWizardException
	{
		for(Iterator iter = dictionary.getChildren().iterator(); iter.hasNext();)
        {
            ParserTreeElement child = (ParserTreeElement)iter.next();
            // A later entry with an existing key overwrites the earlier value.
            putDictionaryEntry( child.searchAttributeList("key"), child.searchAttributeList("value") );
		}

        CoreUtilities.logInfo("dictionary created, " + UIManager.getResourceManager().size() + " entries added");
	}

	@Override
	public NavigationMap getNavigationMap() {
		return (NavigationMap)navMap;
	}

	@Override
	public int execute()
		throws InsightWizardException
	{
        return uiManager.activateWizardWindow();
    }

    /**
     * Returns the UIManager instance that this wizard is managing
     * @return UIManager
     */
    public UIManager getUIManager() {
        return uiManager;
    }


	public boolean windowClosing()
		throws InsightWizardException
	{
		return true;
	}

    /**
     * Use this method to retrieve strings (text that should be displayed to the
     * end user) in the appropriate locale.  If no such entry exists, return the
     * key itself.
     *
     * @param key The key to the dictionary value.
     *
     * @return The value of the dictionary entry for the key.
     */
    public String getDictionaryEntry(String key)
    {
        String value = (String) UIManager.getResourceManager().get(key);

        // A missing entry falls back to the key itself, so the UI shows the key rather than null.
        if (value == null)
        {
            return key;
        }

        return value;
    }

    /**
     * Use this method to add strings (text that should be displayed to the
     * end user) in the current locale to the dictionary.
     *
     * @param key The key to the dictionary value.
     * @param value The value of the dictionary entry for the key.
     */
    public void putDictionaryEntry(String key, String value)
    {
        UIManager.getResourceManager().put(key,value);
    }


	@Override
	public InsightWizardMainWindow getMainWizardWindow()
		throws InsightWizardException
	{
        // Rebuilds the wizard after terminate or a failed construction.
        if(!isConstructed)
	        initializeWizard();
		// Assumes the manager is the Swing one created in initializeWizard.
		return ((SwingUIManager)uiManager).getMainWizardWindow();
	}

	@Override
	public String getApplicationIconName() {
		return "";
	}

	@Override
	public UIConfiguration getUIConfiguration() {
		return DefaultUIConfiguration.getInstance();
	}

	/**
	 * Cleans references and container elements in preparation for being garbage-collected.
	 */
	@Override
	public void terminate()
		throws InsightWizardException
	{
		uiManager = null;
		theWizard = null;
		statusView = null;
		// navMap is null unless createNavigationMap ran, which would make this throw before
		// isTerminated is set.
		navMap.terminate();
		navMap = null;
		isConstructed = false;
		isTerminated = true;
	}


	/**
	 * Returns true if this InsightWizard has been terminated.
	 */
	@Override
	public boolean isTerminated() {
		return isTerminated;
	}

	/**
	 * Sets this InsightWizard's wizard UINode.
	 */
	public void setWizardNode(UINode wizard)
		throws InsightWizardException
	{
		this.theWizard = wizard;
	}

	/**
	 * Gets this InsightWizard's wizard UINode.
	 */
	public UINode getWizardNode()
		throws InsightWizardException
	{
		return theWizard;
	}

	/** Placeholder for JavaBeans getter method. */
	@Override
    public void setStatusTitle(String statusTitle) {}

    /** Placeholder for JavaBeans getter method. */
	@Override
    public String getStatusTitle() { return ""; }

	/** Placeholder for JavaBeans getter method. */
	@Override
    public void setStatusMessage(int statusLevel, String statusMessage, Object[] statusArgs) {}

	/** Placeholder for JavaBeans getter method. */
	@Override
    public String getStatusMessage() { return ""; }

	/** Placeholder for JavaBeans getter method. */
	@Override
    public int getStatusLevel() { return 1; }

	/** Placeholder for JavaBeans getter method. */
	@Override
    public void clearStatus() {}

	/**
	 * Gets the <code>StatusView</code> that collects
	 * status changes.  This is a reflection of concept of status delegation.  This instance
	 * of <code>InsightWizard</code> is itself a <code>StatusView</code>.
	 *
	 * @return  The status view of this instance of <code>InsightWizard</code>.
	 */
	@Override
	public StatusView getStatusView()
	{
		// Null until setStatusView is called.
		return statusView;
	}

	/**
	 * Sets the <code>StatusView</code> that collects
	 * status changes.  This is a reflection of concept of status delegation.
	 *
	 * @param statusView The status view; if null, this instance is used.
	 */
	@Override
	public void setStatusView(StatusView statusView)
	{
		// Null makes this wizard its own status view.
		this.statusView = statusView == null ? (StatusView)this : statusView;
	}


	/**
	 * Gets the language code and country code as a single locale identifier.  Both are dynamic values pulled
	 * from the sysem environment.
	 *
	 * @return The local identifier, i.e., en_US.
	 */
	@Override
	public String getLocaleQualifier()
	{
		String languageCode = System.getProperty("user.language", "en");
		String countryCode = null;

		// user.region, when set, takes precedence over user.country; example result: en_US.
		if(System.getProperty("user.region") != null)
		{
			countryCode = System.getProperty("user.region");
		}
		else
		{
			countryCode = System.getProperty("user.country", "US");
		}

		return languageCode + "_" + countryCode;
	}

	/**
	 * Provides a qualified path to a help document based on the prefix, langauge, country, and relative
	 * path.  All are dynamic values pulled at time of call from the environment.
	 *
	 * @param helpID The file name without extension; ".html" is appended.
	 *
	 * @return The help document path.
	 */
	@Override
	public String generateHelpPath(String helpID)
	{
		String countryCode = null;
		if(System.getProperty("user.region") != null)
		{
			countryCode = System.getProperty("user.region");
		}
		else
		{
			countryCode = System.getProperty("user.country", "US");
		}

		// Example: helpID "intro" becomes the help directory plus a separator plus "intro.html".
		return ResourceBundleManager.getHelpFilePath(getApplicationPrefix(),
		                                                            System.getProperty("user.language", "en"),
						                                       	    countryCode)
						        + CoreConsts.FILE_SEPARATOR + helpID + ".html";
	}

	/**
	 * Provides a qualified path to a panel based on the prefix, langauge, country, and relative
	 * path.  All are dynamic values pulled at time of call from the environment.
	 *
	 * @param panelID The file name and extension.
	 *
	 * @return The panel path.
	 */
	@Override
	public String generatePanelPath(String panelID)
	{
		String countryCode = null;
		if(System.getProperty("user.region") != null)
		{
			countryCode = System.getProperty("user.region");
		}
		else
		{
			countryCode = System.getProperty("user.country", "US");
		}

		return ResourceBundleManager.getPanelFilePath(getApplicationPrefix(),
		                                                             System.getProperty("user.language", "en"),
						                                       	     countryCode)
						        + CoreConsts.FILE_SEPARATOR + panelID;
	}

	/**
	 * Activates this InsightWizard's UITree.
	 */
	@Override
	public void activate()
		throws InsightWizardException
	{
		theWizard.getBaseControllerAdapter().registerEvent("event_activate");
		// The event must be registered before it is created and dispatched.
		theWizard.getBaseControllerAdapter().onActivate(theWizard.getBaseControllerAdapter().createEvent(IWEventType.ACTIVATE_EVENT, "event_activate"));
	}

	@Override
	public String getApplicationPrefix() {
		return "";
	}

	@Override
	public String getApplicationRoot() {
		return "";
	}

	@Override
	public String getApplicationTitle() {
		return "InsightWizard";
	}

	@Override
	public void setLookAndFeel() {}
}
