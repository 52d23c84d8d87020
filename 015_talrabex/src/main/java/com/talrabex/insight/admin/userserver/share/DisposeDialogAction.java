/*
 * Closes the add-user dialog it was built with by calling `dispose()` on that dialog whenever the
 * action fires, such as from a button.
 */
package com.talrabex.insight.admin.userserver.share;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class DisposeDialogAction extends AbstractAction
{
    private final UserServerShareEditComponent.AddUserDialog dialog;

    DisposeDialogAction(UserServerShareEditComponent.AddUserDialog dialog)
    {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent event)
    {
        this.dialog.dispose();
    }
}
