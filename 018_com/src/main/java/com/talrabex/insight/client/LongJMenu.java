package com.talrabex.insight.client;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/*
 * A class to extend JMenu that makes sure the menu fits on the screen by putting
 *	more than 'maxItems' into a sub menu item called 'moreMenuText'
 */
public class LongJMenu extends JMenu
{
   /** The default value for moreMenuText. */
   public static String DEFAULT_MORE_MENU_LABEL = "More...";


   LongJMenu moreMenu = null;               //sub menu for additional items
   /**
    * Replaced in the constructor by a value based on screen height.
    */
   int maxItems = 15;                       //maximum number of items to put on single menu
   String moreMenuText = DEFAULT_MORE_MENU_LABEL;	//label for sub menu

   public LongJMenu(String lbl)
   {
      this(lbl, DEFAULT_MORE_MENU_LABEL);
   }

   public LongJMenu(String lbl, String moreLbl)
   {
      super(lbl);
      moreMenuText = moreLbl;
      // how many standard height items fit on the screen
      int itemHeight = new JMenuItem("Temporary").getPreferredSize().height;
      // Example: a 768-pixel screen and 21-pixel items give (741 / 21) - 4 = 31 items.
      maxItems = ((Toolkit.getDefaultToolkit().getScreenSize().height - 27) / itemHeight) - 4;
   }


	/*
	 * Sets the visibility of the menu's popup. If the menu is
	 * not enabled, this method will have no effect.
	 *
	 * @param b a boolean value - true to make the menu visible,
	 *               	false to hide it
	 */
    public void setPopupMenuVisible(boolean b)
    {
        if (!isEnabled())
        {
	    return;
	}

        boolean isVisible = isPopupMenuVisible();

        if (b != isVisible)
        {
	    // getLocationOnScreen needs the menu to be showing, so a menu that is not showing is only
	    // ever hidden.
	    if (isVisible || !isShowing())
	    {
		getPopupMenu().setVisible(false);
            }
            else
            {
                // The origin is relative to this menu, matching show(this, x, y).
                Point p = getPopupMenuOrigin();
		getPopupMenu().show(this, p.x, p.y);
	    }
	}
    }

	/*
	 * Computes a location for the menu's popup menu that keeps it
	 *  on the screen, both for sub menus and for menus on the menu bar.
	 */
    protected Point getPopupMenuOrigin()
    {
	int x = 0;
	int y = 0;
	JPopupMenu pm = getPopupMenu();
	// Figure out the sizes needed to caclulate the menu position
	Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
	Dimension menuSize = getSize();
	Dimension popupSize = pm.getSize();

	// fall back to the preferred size while the popup has no size yet
	if (popupSize.width == 0)
	{
	    // Before the popup is first shown its size is zero, so the preferred size is used instead.
	    popupSize = pm.getPreferredSize();
	}

    	Point position = getLocationOnScreen();

	if(getParent() instanceof JPopupMenu)
	{
	    // Prefer placement   to the right of the menu.
	    if(getComponentOrientation().isLeftToRight())
	    {
		// Example: x=900, width 100, popup 150, screen 1024 gives 1150 ≥ 1024, so x=-150 and the
		// popup opens to the left.
		if((position.x + menuSize.width + popupSize.width) < screenSize.width) x = menuSize.width;
		else x = 0 - popupSize.width;
	    }
	    else
	    {
		if ((position.x) < (popupSize.width)) x = menuSize.width ;
		else x = 0 - popupSize.width;
	    }

	   if((position.y + popupSize.height) < (screenSize.height - 27)) y = 0;
	   //otherwise move it up, but not above the top of the screen
	   else
	   {
	       y = menuSize.height - popupSize.height;
	       // Clamps so the popup's top edge never goes above screen y 0.
	       if (y < 0 - position.y) y = 0 - position.y;

	   }
	}


	else  //on menu bar
	{
	   if(getComponentOrientation().isLeftToRight())
	   {
	       if((position.x + popupSize.width) < screenSize.width)  x = 0;
	       else x = menuSize.width - popupSize.width;
	   }
	   else
	   {
	       if((position.x + menuSize.width) < popupSize.width)   x = 0;
	       else x = menuSize.width - popupSize.width;
	   }

	   if((position.y + menuSize.height + popupSize.height) < (screenSize.height - 27))
	   y = menuSize.height;
	   else
	   {
	       y = 0 - popupSize.height;
	       if (y < 0 - position.y) y = 0 - position.y;
	   }
	}
	return( new Point(x, y));
   }

   /**
    * Adds a JMenuItem to the menu.
    * If less than the maximum number of items are on the menu,
    *	put the menu item directly on this menu, otherwise add it to <i>moreMenu</i>,
    *	a sub menu called moreMenuText.
    */
   public JMenuItem add(JMenuItem menuItem)
   {
   	// Once the sub menu exists, every later item goes into it, even if this menu has room again.
   	if(moreMenu != null)
   	{
   		return moreMenu.add(menuItem);
   	}
   	else if(this.getItemCount() < maxItems)
   	{
   		return(super.add(menuItem));
   	}
   	else
   	{
   		// The sub menu is itself a LongJMenu, so it overflows into its own sub menu in the same
   		// way. It gets the default label for that next level.
   		moreMenu = new LongJMenu(moreMenuText);
   		// The sub menu takes the slot after maxItems, so this menu holds maxItems + 1 entries.
   		super.add(moreMenu);
   		return moreMenu.add(menuItem);
   	}
   }

	/**
	 * Empties the sub menu as well and drops it before removing all items.
	 */
	 public void removeAll()
	 {
	     if(moreMenu != null)
	     {
		 // Clearing the sub menu recursively empties every nested sub menu.
		 moreMenu.removeAll();
		 moreMenu = null;
	     }

	     super.removeAll();
	 }

} // end JMenu subclass
