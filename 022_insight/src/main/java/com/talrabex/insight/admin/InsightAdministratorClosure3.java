/*
 * A menu that rebuilds its window list each time its popup opens. It removes the old
 * WindowJMenuItem entries and adds one per internal frame on the administrator's desktop, leaving
 * other items in place.
 */
package com.talrabex.insight.admin;

import java.awt.Component;

import javax.swing.JInternalFrame;
import javax.swing.JMenu;

class InsightAdministratorClosure3
extends JMenu
{

private final InsightAdministrator administrator;

InsightAdministratorClosure3(InsightAdministrator insightadmin, String s)
{
    super(s);
    administrator = insightadmin;
}

public void setPopupMenuVisible(boolean visible)
{
    if(visible)
        try
        {
            Component currentItems[] = getMenuComponents();
                    
            int i;
            for(i = 0; i < currentItems.length; i++)
                if(currentItems[i] instanceof com.talrabex.insight.admin.WindowJMenuItem)
                    remove(currentItems[i]);

            JInternalFrame frames[] = administrator.desktopPane.getAllFrames();
                    
            // Each item's index is its frame's position in getAllFrames, so the numbering follows
            // the desktop's current order.
            for(i = 0; i < frames.length; i++)
                add(
					new WindowJMenuItem(
						frames[i], frames[i].getTitle(), i, administrator));
            
        }
        catch(Exception e) { }
    super.setPopupMenuVisible(visible);
}
}
