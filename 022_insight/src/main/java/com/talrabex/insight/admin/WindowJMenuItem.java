/*
 * Menu item for one open window. Its text is the number, a space and the title. It keeps the
 * window so a listener can find it through getTargetWindow, and numbers 0 to 9 also become the
 * item's mnemonic.
 */
package com.talrabex.insight.admin;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JMenuItem;

/**
 * An item that represents an open window.  Contains the target window and the proper shortcut keys
 * set up.
 */
public class WindowJMenuItem extends JMenuItem
{
    /**
     * Set once by the constructor and returned by getTargetWindow; nothing in this class changes
     * it.
     */
    protected Component window = null;


    public WindowJMenuItem(Component window, String windowTitle, int number, ActionListener actionListener)
    {
        super(number + " " + windowTitle);

        this.window = window;

        // Numbers 0 through 9 map to the matching digit key: number 3 with title Reports shows "3
        // Reports" with mnemonic 3. Negative numbers pass this test but fall through to default,
        // and numbers of 10 or more get no mnemonic at all.
        if (number < 10)
        {
            switch(number)
            {
                case 0: setMnemonic(KeyEvent.VK_0);
                    break;

                case 1: setMnemonic(KeyEvent.VK_1);
                    break;

                case 2: setMnemonic(KeyEvent.VK_2);
                    break;

                case 3: setMnemonic(KeyEvent.VK_3);
                    break;

                case 4: setMnemonic(KeyEvent.VK_4);
                    break;

                case 5: setMnemonic(KeyEvent.VK_5);
                    break;

                case 6: setMnemonic(KeyEvent.VK_6);
                    break;

                case 7: setMnemonic(KeyEvent.VK_7);
                    break;

                case 8: setMnemonic(KeyEvent.VK_8);
                    break;

                case 9: setMnemonic(KeyEvent.VK_9);
                    break;

                default:
                    break;
            }
        }

        // The caller's listener receives this item's action events and can get the window back
        // through getTargetWindow.
        addActionListener(actionListener);
    }


  /**
    * Gets the target window of this item.
    * @return target window
    */
    public Component getTargetWindow()
    {
        return window;
    }

}
