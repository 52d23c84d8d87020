package com.talrabex.insight.admin;

import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JPopupMenu;

/**
 * Callbacks for a node's display: a popup menu chosen by row index, handling of a command applied
 * to a selection, and a default action on a single object. Here actionPerformed takes the command
 * string and the selection directly, not an ActionEvent.
 */
public interface NodeDisplayParent
{
    
    /**
     * Get the NodeDisplay-specific popup menu corresponding to the row at
     * the input index.
     * 
     * @param actionListener    the ActionListener that should be set to all
     *                          created popups
     * @param row               the index of the row
     * 
     * @return The popup menu.
     */
    public JPopupMenu getDisplayPopupMenu(ActionListener actionListener,
                                          int row);
                                              
    /**
     * Processes the given action command.
     * 
     * @param command      the command submitted.
     * @param selection    the list of selected objects.
     */
    public void actionPerformed(String command, Vector selection);
    
    /**
     * Performs some default action upon the input object.
     */
    public void defaultItemAction(Object object);
    
}
