package com.talrabex.insight.core.insightwizard;

import com.talrabex.insight.core.iface.CoreConsts;
import com.talrabex.insight.core.insightwizard.gui.DefaultUIConfiguration;
import com.talrabex.insight.core.insightwizard.gui.UIManager;
import com.talrabex.insight.core.insightwizard.gui.event.iface.EventConsts;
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

/**
 * Default wizard built on the Swing UI manager; also acts as its own
 * StatusView.
 */
public class InsightWizard implements InsightWizardIF, StatusView, EventConsts
{
	protected UIManager			uiManager		= null;
	protected InsightWizardNavigationMap	navMap			= null;
	protected UINode				theWizard;


	protected String			wizardId;
	protected boolean			isConstructed		= false;
	protected boolean			isTerminated		= false;

	protected StatusView			statusView		= null;
	protected Object[]			args			= new Object[0];

	public static InsightWizard getInstance(String wizardId)
		throws InsightWizardException
	{
		return new InsightWizard(wizardId, new Object[]{});
	}

	protected InsightWizard(String wizardId1)
		throws InsightWizardException
	{
		this(wizardId1, new Object[]{});

	}

	protected InsightWizard(String wizardId1, Object[] args)
		throws InsightWizardException
	{

		this.wizardId = wizardId1;
		this.args = args;
		initializeWizard();
	}

	@SuppressWarnings("unchecked")
	protected void initializeWizard()
		throws InsightWizardException
	{
		// The UI manager must exist before the parser tree is read, because the tree is fetched
		// through UIManager's resource manager and then built by this UI manager.
		uiManager =
			UIManager.getInstance(this, "swing", wizardId);
		ParserTree parserTree =
			UIManager.getResourceManager().getParserTree(wizardId);
		buildUITree(parserTree.getRootNode());
		// Set only after the tree is built; getMainWizardWindow re-runs initialization while this
		// is false, including after terminate.
		isConstructed = true;

	}

	/**
	 * Lazily cached Class for UINode, filled on first use by createApplicationModel.
	 */
	static Class ui$Node;

	/**
	 * Instantiates a model class through its public constructor taking a single UINode; a class
	 * without one fails with NoSuchMethodException, which escapes as a Throwable.
	 */
	@SuppressWarnings("unchecked")
	public BaseModelAdapter createApplicationModel(Class modelClass,
		UINode parentUINode)
		throws Throwable
	{
		Constructor theConstructor =
			modelClass.getConstructor(new Class[]{ui$Node == null ? (ui$Node =
				loadClass("com.talrabex.insight.core.insightwizard.gui.iface.UINode"))
				: ui$Node });
		return (BaseModelAdapter) theConstructor
			.newInstance(new Object[]{parentUINode});
	}

	public void buildUITree(ParserTreeElement element)
		throws InsightWizardException
	{
		// Only an element named "wizard" builds anything; any other root is silently ignored,
		// leaving theWizard null.
		if (element.getLName().equals("wizard"))
		{
			theWizard = uiManager.buildUITree(element);
			// Activation runs before layout, so the activate event reaches the controller while
			// the tree is not yet laid out.
			activate();
			theWizard.layoutUITree();
		} // end if

	} // end buildUITree

	public void activateTree()
		throws InsightWizardException
	{
		activate();
		theWizard.layoutUITree();
	}

	public void createNavigationMap(ParserTreeElement element)
		throws InsightWizardException
	{
		navMap =
			new InsightWizardNavigationMap(this, this.uiManager, element);
	} // end of createNavigationMap

	public void createDictionary(ParserTreeElement element)
		throws InsightWizardException
	{
		// Each child supplies "key" and "value" attributes; a repeated key overwrites the earlier
		// entry in the shared resource manager.
		for (Iterator iter = element.getChildren().iterator(); iter.hasNext();)
		{
			ParserTreeElement dictionaryEntry =
				(ParserTreeElement) iter.next();
			String key = dictionaryEntry.searchAttributeList("key");
			String value = dictionaryEntry.searchAttributeList("value");
			putDictionaryEntry(key, value);
		}
		// The reported count is the size of the whole shared resource manager, not only the
		// entries added by this call.
		CoreUtilities.logInfo("dictionary created, "
			+ UIManager.getResourceManager().size() + " entries added");
	} // end of createDictionary


	public NavigationMap getNavigationMap()
	{
		return navMap;
	} // end getNavigationMap


	public int execute()
		throws InsightWizardException
	{
		return uiManager.activateWizardWindow();
	} // end of execute


	public UIManager getUIManager()
	{
		return uiManager;
	} // end of getUIManager


	public boolean windowClosing()
		throws InsightWizardException
	{
		return true;
	}


	/**
	 * A missing key falls back to the key itself, so callers always get a non-null string for a
	 * non-null key.
	 */
	public String getDictionaryEntry(String key)
	{
		String value =
			(String) UIManager.getResourceManager().get(key);
		if (value == null)
			value = key;
		return value;
	} // end getDictionaryEntry

	public void putDictionaryEntry(String key, String value)
	{
		UIManager.getResourceManager().put(key, value);
	} // end putDictionaryEntry


	public InsightWizardMainWindow getMainWizardWindow()
		throws InsightWizardException
	{
		if (!isConstructed)
			initializeWizard();
		// Assumes the UI manager is the Swing one, which initializeWizard always requests.
		return ((SwingUIManager) uiManager).getMainWizardWindow();
	} // end of getMainWizardWindow


	public String getApplicationIconName()
	{
		return "";
	} // end of getApplicationIconName()

	public String getApplicationTitle()
	{
		return "InsightWizard";

	} // end of getApplicationTitle()


	public void setLookAndFeel()
	{
	} // end of setLookAndFeel()


	public UIConfiguration getUIConfiguration()
	{
		return DefaultUIConfiguration.getInstance();
	} // end of getUIConfiguration




	/**
	 * navMap is dereferenced here, so this throws NullPointerException when createNavigationMap
	 * was never called.
	 */
	public void terminate()
		throws InsightWizardException
	{
		uiManager = null;
		theWizard = null;
		statusView = null;
		navMap.terminate();
		navMap = null;
		isConstructed = false;
		isTerminated = true;
	} // end terminate

	public boolean isTerminated()
	{
		return isTerminated;
	}

	public void setWizardNode(UINode aNode)
		throws InsightWizardException
	{
		theWizard = aNode;
	} // end setWizardNode

	public UINode getWizardNode()
		throws InsightWizardException
	{
		return theWizard;
	} // end getWizardNode


	// StatusView interface

	public void setStatusTitle(String statusTitle)
	{
	} // end setStatusTitle

	public String getStatusTitle()
	{
		return "";
	} // end getStatusTitle

	public void setStatusMessage(int statusLevel, String msgID, Object[] msgParams)
	{
	} // end setStatusMessage

	public String getStatusMessage()
	{
		return "";
	} // end getStatusMessage

	public int getStatusLevel()
	{
		return 1;
	} // end getStatusLevel

	public void clearStatus()
	{
	} // end clearStatus

	public StatusView getStatusView()
	{
		return statusView;
	} // end getStatusView

	public void setStatusView(StatusView statusView1)
	{
		// Null restores this object as its own status view.
		statusView = statusView1 == null ? this : statusView1;
	} // end setStatusView


	public String getLocaleQualifier()
	{
		String lan = System.getProperty("user.language", "en");
		// try to pick up the most recent country setting first using
		// user.region if it exists, fallback to user.country, and
		// as a final try default to US.
		String con =
			(System.getProperty("user.region") != null) ? System
				.getProperty("user.region") : System.getProperty("user.country",
				"US");
		return lan + "_" + con;
	}


	/**
	 * Construct the full path to a given help page and return the path. The
	 * file need not exist in the path given.
	 * 
	 * @param helpID --
	 *            the id of the help page
	 * @return The path to the help file
	 */
	public String generateHelpPath(String helpID)
	{
		String con =
			(System.getProperty("user.region") != null) ? System
				.getProperty("user.region") : System.getProperty("user.country",
				"US");
		// The path is built from the application prefix, language and region, then the file
		// separator, the id and ".html"; for example id "intro" ends in "/intro.html" where the
		// separator is "/".
		String helpFile =
			ResourceBundleManager.getHelpFilePath(
				getApplicationPrefix(),
				System.getProperty("user.language", "en"),
				con)
				+ CoreConsts.FILE_SEPARATOR + helpID + ".html";

		return helpFile;

	}

	/**
	 * Construct the full path to a given panel file and return the path. The
	 * file need not exist in the path given.
	 * 
	 * @param panelID --
	 *            the id of the panel file
	 * @return The path to the panel file
	 */
	public String generatePanelPath(String panelID)
	{
		String con =
			(System.getProperty("user.region") != null) ? System
				.getProperty("user.region") : System.getProperty("user.country",
				"US");
		// Unlike the help path, no extension is appended, so panelID must already carry one if
		// needed.
		String helpFile =
			ResourceBundleManager.getPanelFilePath(
				getApplicationPrefix(),
				System.getProperty("user.language", "en"),
				con)
				+ CoreConsts.FILE_SEPARATOR + panelID;

		return helpFile;

	}

	public void activate()
		throws InsightWizardException
	{
		// The event is registered before onActivate fires it, so the controller knows
		// "event_activate" when it handles it.
		theWizard.getBaseControllerAdapter().registerEvent("event_activate");
		theWizard.getBaseControllerAdapter().onActivate(
			theWizard.getBaseControllerAdapter().createEvent(13, "event_activate"));
	}


	public String getApplicationPrefix()
	{
		return "";
	}


	public String getApplicationRoot()
	{
		return "";
	}

	/**
	 * Loads a class by name, turning a missing class into a NoClassDefFoundError.
	 */
	static Class loadClass(java.lang.String string)
	{
		try
		{
			return Class.forName(string);
		}
		catch (java.lang.ClassNotFoundException ex)
		{
			// Reports a missing class as an error rather than a checked exception, so
			// createApplicationModel callers need not catch ClassNotFoundException.
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
		}
	}

}
