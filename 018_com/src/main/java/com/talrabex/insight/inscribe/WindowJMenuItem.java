/*
 * A numbered menu item that keeps the component it stands for, so that whoever handles its action
 * can get that component back; numbers 0 to 9 also become the item's keyboard mnemonic.
 */
package com.talrabex.insight.inscribe;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JMenuItem;

/**
 * This class is a JMenuItem subclass that saves a reference to a window.
 */
public class WindowJMenuItem
	extends JMenuItem
{
	protected Component window = null;

	public WindowJMenuItem(Component window, String name, int mnum, ActionListener list)
	{
			// The number leads the label text; for example, mnum 3 with name "Results" gives "3
			// Results".
			super(mnum + " " + name);
			this.window = window;
			// Numbers of 10 or more get no mnemonic; a negative number passes this test but
			// matches no case, so it gets none either.
			if(mnum < 10){
				switch(mnum){
					case 0:
						setMnemonic(KeyEvent.VK_0);
						break;
					case 1:
						setMnemonic(KeyEvent.VK_1);
						break;
					case 2:
						setMnemonic(KeyEvent.VK_2);
						break;
					case 3:
						setMnemonic(KeyEvent.VK_3);
						break;
					case 4:
						setMnemonic(KeyEvent.VK_4);
						break;
					case 5:
						setMnemonic(KeyEvent.VK_5);
						break;
					case 6:
						setMnemonic(KeyEvent.VK_6);
						break;
					case 7:
						setMnemonic(KeyEvent.VK_7);
						break;
					case 8:
						setMnemonic(KeyEvent.VK_8);
						break;
					case 9:
						setMnemonic(KeyEvent.VK_9);
				}
			}
			addActionListener(list);
	}

	public Component getTargetWindow()
	{
			return this.window;
	}
}
