package com.talrabex.insight.inscribe;

import java.io.Serializable;
import java.util.Vector;

/*****
 * This class is used to contain a set of WindowPrefs for a given layout
 ****/
public class WindowLayout
	implements Serializable
{
	/***** A list of WindowPrefs *****/
	protected Vector windowPrefs;

	/***** The name of the window layout *****/
	protected String layoutName;
	
	/***** The ID of the collection this layout is for *****/
	protected String collectionID;
	
	/***** A flag to tell if this is the default layout for this UI *****/
	protected boolean isDefault = false;

	/*****
	 * The constructor
	 *
	 * @param name - the name of the window layout
	 * @param collectionID - the ID of the collection this layout is associated with
	 * @param prefs - the window prefs that make up this layout
	 ***/
	public WindowLayout(String name, String collectionID, Vector prefs)
	{
		this.layoutName = name;
		this.collectionID = collectionID;
		// The Vector is stored as given, not copied, so changes made by the caller show up in this
		// layout.
		this.windowPrefs = prefs;
	}

	// get methods *****
	public String getCollectionID()
	{
		return collectionID;
	}
		
	public String getName()
	{
		return layoutName;
	}

	public Vector getWindowPrefs()
	{
		return windowPrefs;
	}

	// set methods *****
	public void setDefault(boolean def)
	{
		isDefault = def;
	}
	public String toString()
	{
		if(isDefault){
			// A default layout displays with an indicator appended, which affects any list that
			// renders this object by toString.
			return layoutName + MedeResources.MEDE_WINDOW_LAYOUT_DEFAULT_INDICATOR;
		}else{
			return layoutName;
		}
	}
}
