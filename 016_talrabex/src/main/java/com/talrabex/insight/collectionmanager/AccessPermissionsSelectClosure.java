/*
 * Handles a click on one of the write, delete and create share checkboxes while a user is being
 * edited. It sets the matching slot (0, 1 or 2) of the access flags the outer dialog's user editor
 * holds for the first selected share, sets slot 3, writes the flags back and marks the editing
 * member modified.
 */
package com.talrabex.insight.collectionmanager;

import com.talrabex.insight.client.security.iface.IAuthorizationEntityKey;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JCheckBox;

class AccessPermissionsSelectClosure extends AbstractAction {

    private final AccessPermissionsSelect outer;

    AccessPermissionsSelectClosure(AccessPermissionsSelect accesspermissionsselect) {
        this.outer = accesspermissionsselect;
    }

    public void actionPerformed(ActionEvent e) {
        JCheckBox cb = (JCheckBox)e.getSource();
        IAuthorizationEntityKey u = outer.selectedShares[0];
        u.getPresentationName();
        String cbName = cb.getName();
        boolean sel = cb.isSelected();
        int idx = -1;
        // The checkbox name picks the slot: share_write is 0, share_delete is 1 and share_create
        // is 2.
        if(cbName.equals("share_write"))
            idx = 0;
        else
        if(cbName.equals("share_delete"))
            idx = 1;
        else
        if(cbName.equals("share_create"))
            idx = 2;
        boolean p[] = ((com.talrabex.insight.collectionmanager.AccessPermissionsSelect.UserEditor) (outer.editingMember)).getShareAccess(outer.selectedShares[0]);
        // With no flags stored yet for this share, a fresh four-slot array starts all false, so
        // only the toggled slot and slot 3 can become true.
        if(p == null)
            p = new boolean[4];
        p[idx] = sel;
        p[3] = true;
        ((com.talrabex.insight.collectionmanager.AccessPermissionsSelect.UserEditor) (outer.editingMember)).setShareAccess(outer.selectedShares[0], p);
        outer.editingMember.setModified(true);
    }
}
