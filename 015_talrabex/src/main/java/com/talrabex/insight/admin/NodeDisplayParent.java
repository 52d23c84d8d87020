/*
 * Contract a node offers its display: a popup menu per object type, named actions with parameters,
 * and a default action with or without an item.
 */
package com.talrabex.insight.admin;

import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JPopupMenu;

public interface NodeDisplayParent
{

  public JPopupMenu getDisplayPopupMenu(
      ActionListener actionListener,
      int objType);


  public void actionPerformed(
      String actionName,
      Vector params);


  public void defaultItemAction(Object obj);


  public void defaultItemAction();

}
