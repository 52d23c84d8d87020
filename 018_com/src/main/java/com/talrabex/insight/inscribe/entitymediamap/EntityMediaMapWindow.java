/*
 * Opens a window whose content is a single map panel filling the center, backed by a new
 * entity-media map built over the EntityManager instance from getInstance().
 */
package com.talrabex.insight.inscribe.entitymediamap;

import com.talrabex.insight.inscribe.EntityManager;
import com.talrabex.insight.inscribe.MedeResources;
import com.talrabex.insight.inscribe.MedeWindow;
import com.talrabex.insight.inscribe.MedeWorkspace;
import com.talrabex.insight.server.Debug;

import java.awt.BorderLayout;
import java.awt.Dimension;

/**
 * This class brings up the Entity-Media Map that allows curators to associate one 
 * entity to multiple media and vice versa.
 */
public class EntityMediaMapWindow extends MedeWindow
{
	/**
	 * Static and not final, so it is shared by every window; setMinimumSize below keeps the window
	 * from shrinking under 448 by 367.
	 */
	protected static Dimension MINIMUM_SIZE = new Dimension(448, 367);
	
	
	public static void debugOut(String message)
	{
		debugOut(message, Debug.MEDIUM);
	}
	
	
	public static void debugOut(String message, int level)
	{
		Debug.debugOut("EntityMediaMapWindow: " + message, level);
	}


	public EntityMediaMapWindow(MedeWorkspace ws)
	{
        super(ws, MedeResources.ENTITY_MEDIA_MAP_WINDOW, true);
        
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(new EntityMediaMapPanel(this, new EntityMediaMap(EntityManager.getInstance())), 
        		BorderLayout.CENTER);
	
		setMinimumSize(MINIMUM_SIZE);
		// Lays out the content at once rather than waiting for the window to be shown.
		doLayout();
	}
}
