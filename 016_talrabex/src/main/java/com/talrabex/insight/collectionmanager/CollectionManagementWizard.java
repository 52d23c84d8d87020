package com.talrabex.insight.collectionmanager;

import com.talrabex.insight.client.collectionmanagement.CollectionBuildingManager;
import com.talrabex.insight.client.groupworkspace.GroupWorkspace;
import com.talrabex.insight.client.pcm.CollectionParameters;
import com.talrabex.insight.core.insightwizard.InsightWizard;
import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.UIManager;
import com.talrabex.insight.core.insightwizard.gui.event.IWEventHeader;
import com.talrabex.insight.core.insightwizard.gui.event.iface.EventConsts;
import com.talrabex.insight.core.insightwizard.gui.iface.BaseModelAdapter;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.core.insightwizard.iface.UIConfiguration;
import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.CollectionKeyDistributor;
import com.talrabex.insight.server.InsightVersion;
import com.talrabex.insight.server.TrinityCollectionInfo;
import com.talrabex.insight.server.collectionmanagement.CollectionBuildingIOException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Main CMM Wizard class. Keeps a list of open wizards, ensuring only one CMM wizard instance per
 * collection server.
 */
public class CollectionManagementWizard extends InsightWizard
										implements CollectionManagementConsts,
												   CollectionConstants,
												   EventConsts
{
    //////////////////////////////////////////    Constants    //////////////////////////////////////////
    
    protected static List wizardList = new ArrayList();

    /**
     * Registers the release name under "VERSION" in the resource dictionary once, when the class
     * loads.
     */
    static
    {
    	UIManager.getResourceManager().addDictionaryEntry("VERSION", InsightVersion.releaseName());
    }
    
    protected static final String CMM_WIZARD_TITLE = CollectionManager.getDisplayResource("PRODUCT");
    
    
    
    //////////////////////////////////////     Instance Members    //////////////////////////////////////

    private CollectionParameters params;
    /**
     * Resource path of the wizard model. The constructor compares it with the catalog panel path
     * to turn on catalog template mode.
     */
    private String wizardSource;
    GroupWorkspace groupWorkSpace = null;
    static  Class uiNodeClass;
    static  Class collectionParametersClass;

    //////////////////////////////////////       Public Methods    //////////////////////////////////////
    
    /**
     * Factory method used to get an instance of the CMM wizard. Wizards already open on the same
     * collection server are either reused (edit mode, same collection) or disposed.
     *
     * @param key The trinity collection info connection key.
     * @param wizardSource The model source to process.
     * @param editMode true if the wizard is to be used in edit (<b>not</b> create) mode, false
     * if the wizard is for new collections.
     */
    public static CollectionManagementWizard getCollectionManagementWizard(CollectionKey key, String wizardSource, boolean editMode)
		throws InsightWizardException
	{
    	// Wizards on the same collection server share one CollectionBuildingManager instance. At
    	// most one wizard per server survives this method.
    	try
    	{
			// CMM Wizards are currently only employable on Trinity collections
	    	if ( (key == null) || !(key instanceof TrinityCollectionInfo))
	    	{
	    		// Keys that are null or not Trinity keys get no wizard; callers must handle the
	    		// null.
	    		return null;
	    	}
	    	
	    	CollectionManagementWizard wizard = null;
	
	    	// Iterate over the available wizards, looking for a match with this collection info

	    	TrinityCollectionInfo tci = (TrinityCollectionInfo)key;
	    	
	        for (Iterator it = wizardList.iterator(); it.hasNext();)
	        {
	            wizard = (CollectionManagementWizard)it.next();
	            
	            // Reference equality works here because getInstance returns the manager shared for
	            // that server address and port.
	            if (  CollectionBuildingManager.getInstance(tci.getServerAddress(), tci.getServerPort())
					==
					  wizard.params.getCollectionBuildingManager())
				{
					// If we found a match, are we in edit mode on the same collection
					// as the wizard that was found?
					
					if (  (editMode)
						&& (CollectionKeyDistributor.keysAgree(tci, wizard.params.getCollectionBuildingObject().getTCI())))
					{
						// A wizard already exists to edit this collection, reuse it
						
						wizard.getMainWizardWindow().toFront();
						// The wizard is reused only in edit mode on a collection whose key agrees.
						// Any other wizard on the same server is disposed and removed, even while
						// iteration goes on.
						wizard.getMainWizardWindow().show();
						return wizard;
					}
					// Otherwise...
					
					// ... destroy the existing wizard
		
		            wizard.getMainWizardWindow().dispose();
		            
		            // ... and remove it from the list
					
		            it.remove();
				}
	        }

	
			// No reusable wizard found. Create a new wizard
			wizard = new CollectionManagementWizard((TrinityCollectionInfo)key, wizardSource, editMode);
			
			// create a listener to override the normal system exit mechanism
			
			UINode mainWizardNode = wizard.getMainWizardWindow().getWizardNode();

			// Only create-mode wizards route event_exit to onExit below, which ends the VM at
			// once.
			if (!editMode)
			{
				mainWizardNode.getBaseControllerAdapter().listenOnEvent(mainWizardNode, "event_exit", "onExit");
			}
			
			// The wizard is added to the list before execute, so a later lookup can find it.
			wizardList.add(wizard);
			wizard.execute();
			return wizard;
		}
		catch (CollectionBuildingIOException io)
		{
			throw new InsightWizardException(io);
		}
    }
    
    
    /**
     * Listener for the main window's exit event; simply exits.
     */
    public void onExit(IWEventHeader header)
    {
    	System.exit(0);
    }


	/**
	 * Normally reached through the factory method
	 * <code>getCollectionManagementWizard(CollectionKey, String, boolean)</code>
	 *
	 * @param tci The trinity collection info connection key.
	 * @param wizardSource The model source to process.
	 * @param editMode true if the wizard is to be used in edit (<b>not</b> create) mode, false
	 * if the wizard is for new collections.
	 */
	public CollectionManagementWizard(TrinityCollectionInfo tci, String wizardSource, boolean editMode)
		throws InsightWizardException
	{
		// The arguments become args[0] and args[1]. initializeWizard reads them, and it must run
		// inside super so that params exists before the next lines use it.
		super(wizardSource, new Object[] { tci, new Boolean(editMode) });
		this.wizardSource = wizardSource;
		params.setCatalogTemplateMode(this.wizardSource.equals("com/talrabex/insight/collectionmanager/panels/cmmcatalog"));
	}


    //////////////////////////////////////      Protected Methods     //////////////////////////////////////

	protected void initializeWizard() throws InsightWizardException
	{
	
		try
		{
			// Wizards built here are never personal collections.
			params = new CollectionParameters( (TrinityCollectionInfo)args[0], ( (Boolean)args[1]).booleanValue());
			params.getCollectionBuildingObject().setPersonalCollection(false);
		}
		catch (CollectionBuildingIOException ioe)
		{
			throw new InsightWizardException(ioe);
		}
		super.initializeWizard();
	}

    


	/**
	 * Create and return a class instance of supplied panelModelClass passing it supplied
	 * UINode and the collection parameters.
	 */
	public BaseModelAdapter createApplicationModel(Class panelModelClass, UINode panelUINode) throws Throwable
	{
		// Panel models must have a public (UINode, CollectionParameters) constructor. The two
		// Class objects are looked up lazily and then cached in statics.
		return (BaseModelAdapter)panelModelClass.getConstructor(new Class[] { uiNodeClass == null ?
				uiNodeClass = loadClass("com.talrabex.insight.core.insightwizard.gui.iface.UINode") : uiNodeClass,
				collectionParametersClass == null ? collectionParametersClass =
					loadClass("com.talrabex.insight.client.pcm.CollectionParameters") : collectionParametersClass
		}).newInstance(new Object[] { panelUINode, params });
	}

	static Class loadClass(String className){
		try{
			return Class.forName(className );
		}catch(ClassNotFoundException e){
			// A missing class is rethrown as an Error, so callers cannot handle it as a checked
			// exception.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	/**
	 * Makes the client's group workspace
	 * available to the Wizard.
	 * grp - groupworkspace object from client.
	 */
	 public void setParentGroupWorkspace(GroupWorkspace grp){
			this.groupWorkSpace = grp;	
	 }
	
	///////////////////////////////////////      Wizmo Overrides      ///////////////////////////////////////
	
	/**
	 * Overriden specialization points for the Wizmo uni-tree.
	 */
	
    public String getApplicationIconName()
    {
        return "images/cmm_icon.gif";
    }
    
    
    public UIConfiguration getUIConfiguration()
    {
    	return params.getUIConfiguration();
    }
    
    
    public boolean windowClosing() throws InsightWizardException
    {
    	boolean closing = super.windowClosing();
    	
    	if (closing)
    	{
    		// Only a close that the superclass accepts removes this wizard from the shared list.
    		synchronized (wizardList)
    		{
				wizardList.remove(this);
			}
    	}

    	return closing;
    }


    public String getApplicationPrefix()
    {
        return "CMMWizard";
    }
    
    
    public String getApplicationRoot()
    {
        return "CMM";
    }
    
    
    public String getApplicationTitle()
    {
        return CMM_WIZARD_TITLE;
    }


	public void setLookAndFeel()
	{
		CollectionManager.setLookAndFeel();
	}

}
