/*
 * An inbox node that passes its label and true to its parent class and supplies nothing itself: no
 * menu, component or icon, and refresh does nothing.
 */
package com.talrabex.insight.inscribe.inbox;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;

public class DefaultMedeInboxNode extends MedeInboxNode
{
	protected boolean isPendingApproval = false;

	public DefaultMedeInboxNode(String label)
	{
		super(label, true);
	}

	public JPopupMenu getContextMenu()
	{
		return null;
	}

	public void refresh(){}
	
	public void refresh(boolean shouldUseCachedList){}

	public JComponent getDisplayComponent()
	{
		return null;
	}

	public ImageIcon getIcon()
	{
		return null;
	}

   /**
    * Only stores the flag; nothing shown here reads it.
    */
   public void setPendingApproval(boolean isPending)
   {
      isPendingApproval = isPending;
   }

}
