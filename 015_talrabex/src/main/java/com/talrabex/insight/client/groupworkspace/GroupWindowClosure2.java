/*
 * Mouse listener that flips a group window's position-entry field on each click, passing the
 * negated flag to enablePositionEntry before storing it.
 */
package com.talrabex.insight.client.groupworkspace;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class GroupWindowClosure2 extends MouseAdapter {
    private final GroupWindow groupWindow;

    GroupWindowClosure2(GroupWindow groupWindow) {
        this.groupWindow = groupWindow;
	}

    public void mouseClicked(MouseEvent e){
        groupWindow.enablePositionEntry(!groupWindow.positionEntryFieldEnabled);
        groupWindow.positionEntryFieldEnabled = !groupWindow.positionEntryFieldEnabled;
    }
}
