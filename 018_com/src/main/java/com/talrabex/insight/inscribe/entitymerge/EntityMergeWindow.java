/*
 * Builds a modal-style window titled from a resource whose content pane holds a single
 * EntityMergePanel in the center of a BorderLayout, with that panel given this window as its
 * parent.
 */
package com.talrabex.insight.inscribe.entitymerge;

import com.talrabex.insight.inscribe.MedeResources;
import com.talrabex.insight.inscribe.MedeWindow;
import com.talrabex.insight.inscribe.MedeWorkspace;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;

/**
 * A window class that hosts the entity merge panel
 */
public class EntityMergeWindow
	extends MedeWindow
{

    protected static Dimension MINIMUM_SIZE = new Dimension(640, 480);  // minimum size of this window

    /**
     * Constructs a EntityMergeWindow.
     */
    public EntityMergeWindow(MedeWorkspace workspace) {
		super(workspace, MedeResources.ENTITY_MERGE_WINDOW, true);
		
		Container contentPane = getContentPane();
		
		contentPane.setLayout(new BorderLayout());

		EntityMergePanel entityMergePanel = new EntityMergePanel(this);
		contentPane.add(entityMergePanel, BorderLayout.CENTER);
		
	    // The minimum size is applied after the panel is added, and doLayout then arranges the
	    // content already in place.
	    setMinimumSize(MINIMUM_SIZE);
		doLayout();
    }


}
