/*
 * Key listener that makes a group window process the entered page when Enter is pressed; other
 * keys are ignored.
 */
package com.talrabex.insight.client.groupworkspace;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class GroupWindowClosure3 extends KeyAdapter {
    private final GroupWindow groupWindow;

    GroupWindowClosure3(GroupWindow groupWindow) {
        this.groupWindow = groupWindow;
	}

    public void keyPressed(KeyEvent e){
		if(e.getKeyCode() == KeyEvent.VK_ENTER){
            groupWindow.processEnteredPage();
		}
	}
    
}
