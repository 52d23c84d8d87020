/*
 * Wraps a JTextField so that moving the caret to an out-of-range position raises no error to the
 * caller, while setting it still passes straight through.
 */
package com.talrabex.insight.core.insightwizard.gui.view.swing;

import javax.swing.JTextField;

/**
 * A JTextField that swallows IllegalArgumentExceptions thrown by moveCaretPosition.
 **/

class SafeCaretTextField extends JTextField
{
    private final TextFieldViewAdapter owner;


    /**
     * Create new instance.
     **/

    SafeCaretTextField(TextFieldViewAdapter owner)
    {
        this.owner = owner;

    }

    /**
     * Only delegates, so an invalid position here still throws.
     */
    public void setCaretPosition(int position)
    {
        super.setCaretPosition(position);
    }

    public void moveCaretPosition(int position)
    {
        try
        {
            // Extends the selection from the mark; a position outside the text throws
            // IllegalArgumentException, caught below.
            super.moveCaretPosition(position);
        }
        catch (IllegalArgumentException e)
        {
            if (e == null)
                e.printStackTrace();
        }
    }

}
