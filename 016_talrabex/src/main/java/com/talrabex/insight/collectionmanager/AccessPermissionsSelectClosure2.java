/*
 * Handles a share checkbox click while a share is being edited, the other way round from the user
 * case. It maps the checkbox name (share_write, share_delete, share_create) to slots 0 to 2 of the
 * access flags the share editor returns for the first selected user, sets slot 3 to true and marks
 * the editing member modified.
 */
package com.talrabex.insight.collectionmanager;

import com.talrabex.insight.client.security.iface.IAuthorizationEntityKey;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JCheckBox;

class AccessPermissionsSelectClosure2 extends AbstractAction {

    private final AccessPermissionsSelect outer;

    AccessPermissionsSelectClosure2(AccessPermissionsSelect accesspermissionsselect) {
        this.outer = accesspermissionsselect;
    }

    public void actionPerformed(ActionEvent e) {
        JCheckBox cb = (JCheckBox)e.getSource();
        IAuthorizationEntityKey u = outer.selectedUsers[0];
        u.getPresentationName();
        String cbName = cb.getName();
        boolean sel = cb.isSelected();
        int idx = -1;
        if(cbName.equals("share_write"))
            idx = 0;
        else
        if(cbName.equals("share_delete"))
            idx = 1;
        else
        if(cbName.equals("share_create"))
            idx = 2;
        boolean p[] = ((com.talrabex.insight.collectionmanager.AccessPermissionsSelect.ShareEditor) (outer.editingMember)).getShareAccess(outer.selectedUsers[0]);
        // The flag changes go into the array returned by getShareAccess; no setShareAccess call
        // follows.
        p[idx] = sel;
        p[3] = true;
        outer.editingMember.setModified(true);
    }
}
