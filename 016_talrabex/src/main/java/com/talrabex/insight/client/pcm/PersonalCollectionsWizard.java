package com.talrabex.insight.client.pcm;

import com.talrabex.insight.client.collectionmanagement.CollectionBuildingManager;
import com.talrabex.insight.client.groupworkspace.GroupWorkspace;
import com.talrabex.insight.core.insightwizard.InsightWizard;
import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.UIManager;
import com.talrabex.insight.core.insightwizard.gui.iface.BaseModelAdapter;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.core.insightwizard.iface.UIConfiguration;
import com.talrabex.insight.core.util.BaseResourceBundle;
import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.CollectionKeyDistributor;
import com.talrabex.insight.server.InsightVersion;
import com.talrabex.insight.server.TrinityCollectionInfo;
import com.talrabex.insight.server.collectionmanagement.CollectionBuildingIOException;
import com.talrabex.insight.server.collectionmanagement.CollectionBuildingObject;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.MissingResourceException;

/**
 * Main wizard dialog for Personal Collection Module.
 * <p>
 * <b>Title:</b>			PersonalCollectionWizard <br>
 * <b>Description:</b>		Base wizard for PCM <br>
 * <p>
 */
public class PersonalCollectionsWizard
	extends InsightWizard
	implements PersonalCollectionsConsts
{

	protected static String PCM_WIZARD_TITLE	= "";
	protected static List wizardList			= new ArrayList();
	public  static BaseResourceBundle bundle = null;
	static String wizardSourceName;

	/**
	 * Runs once when the class loads. Any failure loading the bundle is logged and swallowed so
	 * the class still loads; bundle then stays null and the title stays empty.
	 */
	static
	{
		try
		{
			bundle = PersonalCollectionsUIConfiguration.getBaseResourceBundle("PCM", "PCMWizard");
			
			// Only reached once the bundle has loaded; the title then comes from the T_PRODUCT
			// key.
			PCM_WIZARD_TITLE = bundle.get("T_PRODUCT");
		}
		catch (Throwable e)
		{
			//no reporter on client library error in static constructor
			CoreUtilities.logException("pcm", e);
		}

		// The -Dpcmwizard system property, when set, overrides the localized title as the source
		// name.
		wizardSourceName = PCM_WIZARD_TITLE;
		String temp = System.getProperty ("pcmwizard");
		if (temp != null)
			wizardSourceName = temp;

		// Registers the release name so later text can use the VERSION macro.
		UIManager.getResourceManager().addDictionaryEntry("VERSION", InsightVersion.releaseName());
	}

	/**
	 * Looks up "T_" + key. The key itself comes back when the bundle is null, the entry is missing
	 * or it resolves to null, so callers always get a non-null string.
	 */
	public static String getDisplayResource (String key)
	{
		String value = null;
		try
		{
			if (bundle != null)
			{
				value = UIManager.getResourceManager().resolveMacroReferences (bundle.getString("T_" + key));
			}
		}
		catch (MissingResourceException exc) {;}	// Will be returned with the key.

		return value == null ? key : value;
	}

	/**
	 * Created in initializeWizard rather than the constructor, because the superclass constructor
	 * drives initialization before the subclass fields are set.
	 */
	private CollectionParameters params;

	/**
	 * Factory method to call to create the wizard.
	 */
	public static PersonalCollectionsWizard getPersonalCollectionsWizard (CollectionKey pKey, boolean editMode)
		throws InsightWizardException
	{
		try
		{
			// Only TrinityCollectionInfo keys open a wizard; any other key, or null, returns null
			// with nothing created.
			if (pKey != null && pKey instanceof TrinityCollectionInfo)
			{
				PersonalCollectionsWizard tempWizard = null;
				TrinityCollectionInfo tci = (TrinityCollectionInfo) pKey;
				for (Iterator it = wizardList.iterator(); it.hasNext(); )
				{
					tempWizard = (PersonalCollectionsWizard) it.next();
					// A terminated wizard is dropped and the scan moves on to the wizards
					// after it in the list.
					if (tempWizard.isTerminated())
					{
						it.remove();
						continue;
					}

					// Managers are compared by reference: at most one live wizard is kept per
					// server address and port.
					if (CollectionBuildingManager.getInstance(tci.getServerAddress(), tci.getServerPort())
												 == tempWizard.params.getCollectionBuildingManager())
					{
						if (editMode)
						{
							CollectionBuildingObject tempWizardCBO = tempWizard.params.getCollectionBuildingObject();
							// In edit mode, the same collection on the same server brings the
							// existing window forward instead of opening a second one.
							if (CollectionKeyDistributor.keysAgree (tci, tempWizardCBO.getTCI()))
							{
								tempWizard.getMainWizardWindow().toFront();
								tempWizard.getMainWizardWindow().show();
								return tempWizard;
							}
						}
						// Any other wizard on the same server is closed and forgotten before the
						// new one opens.
						tempWizard.getMainWizardWindow().dispose();
						it.remove();
					}
				}

				PersonalCollectionsWizard wizard = new PersonalCollectionsWizard ((TrinityCollectionInfo) pKey, editMode);
				// Added to the list before execute, so a later call can find this wizard even
				// while it is still running.
				wizardList.add(wizard);
				wizard.execute();
				System.out.println ("Working PC directory is: " + CollectionBuildingManager.getCollectionManagementDirectory());
				System.out.println ("Resampling during resize mode is: " + CollectionBuildingManager.getResampleDuringResize());
				return wizard;
			}

			return null;
		}
		catch (CollectionBuildingIOException exc)
		{
			throw new InsightWizardException (exc);
		}
	}
	GroupWorkspace groupWorkSpace = null;

	/**
	 * Constructor.
	 */
	public PersonalCollectionsWizard(TrinityCollectionInfo tci, boolean editMode)
		throws InsightWizardException
	{
		// Edit mode and new-collection mode load different panel definitions; the key and the flag
		// travel to initializeWizard through args.
		super (editMode ?
								"com/talrabex/insight/client/pcm/panels/pcmedit" :
								"com/talrabex/insight/client/pcm/panels/pcmwizard",
			   new Object[] { tci, new Boolean (editMode) });
	}

	protected void initializeWizard()
		throws InsightWizardException
	{
		try
		{
			// args[0] and args[1] are the values built in the constructor; changing their order or
			// types breaks these casts.
			params = new CollectionParameters ((TrinityCollectionInfo) args[0], ((Boolean)args[1]).booleanValue());
			// ONLY for client side things
			params.getCollectionBuildingObject().setPersonalCollection(true);
		}
		catch (CollectionBuildingIOException exc)
		{
			throw new InsightWizardException (exc);
		}
		// params must exist before the superclass initializes, because the models it builds
		// receive params through createApplicationModel.
		super.initializeWizard();
	}

	public BaseModelAdapter createApplicationModel (Class modelClass, UINode uiNode)
		throws Throwable
	{
		Constructor theConstructor;
		// Every model class must declare a public (UINode, CollectionParameters) constructor, or
		// getConstructor throws.
		theConstructor = modelClass.getConstructor (new Class[] { UINode.class, CollectionParameters.class});
		return (BaseModelAdapter) theConstructor.newInstance (new Object[] {uiNode, params});
	}

	/**
	* setParentGroupWorkspace sets the GroupWorkspace that launched the PCM
	* @param workSpace GroupWorkspace
	*/
	public void setParentGroupWorkspace(GroupWorkspace workSpace)
	{
		this.groupWorkSpace = workSpace;
	}

	/**
	 * Returns the file name of the icon to be used by the wizard.
	 * All icon file names are dependant on the wizard application root.
	 *
	 * @return File name of the icon.
	 */
	public String getApplicationIconName()
	{
		return "images/insight-icon.gif";
	}

	/**
	 * Returns the implementation of the UIConfiguration interface.
	 * The UIConfiguration can point to the UIManager colors or
	 * define the ones used in each distinct application.
	 *
	 * @return Implementation of the UIConfiguration interface.
	 */
	public UIConfiguration getUIConfiguration()
	{
		// The configuration object is owned by params, so this returns null until initializeWizard
		// has run.
		return params.getUIConfiguration();
	}

	/**
	 * Returns the prefix of the application PC17n.prop files.
	 * This is the application wizard properies file minus the .prop
	 * that is under the locale subdirectory. Locale suffixes
	 * will be added to it.
	 *
	 * @return Wizard application prefix for the property file.
	 */
	public String getApplicationPrefix()
	{
		return "PCMWizard";
	}

	/**
	 * Returns the root path for the PC17n.prop file.
	 * This is the absolute path to the properties of the
	 * given application. This directory must be in the
	 * classpath for the application to use as a constant
	 * element in locating property files.
	 *
	 * @return Root path for the PC 17n properties file.
	 */
	public String getApplicationRoot()
	{
		return "PCM";
	}

	/**
	 * Returns the title of the wizard.
	 *
	 * @return Title of the wizard.
	 */
	public String getApplicationTitle()
	{
		return PCM_WIZARD_TITLE;
	}

}
