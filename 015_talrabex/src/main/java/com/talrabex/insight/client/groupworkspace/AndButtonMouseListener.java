/*
 * Adds a hover effect to the AND button of a SearchMenuHandler. Entering the button switches its
 * text to the text color, and leaving restores the rule color. Each change goes through
 * Repainter.repaintImmediately.
 */
package com.talrabex.insight.client.groupworkspace;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.Repainter;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class AndButtonMouseListener
        extends MouseAdapter
{
    /**
     * The andButton field of this handler is read on every mouse event, so it must be set before
     * the mouse can reach the button.
     */
    private final SearchMenuHandler searchMenuHandler;


    AndButtonMouseListener(SearchMenuHandler pSearchMenuHandler) {
        searchMenuHandler = pSearchMenuHandler;
    }


    public void mouseEntered(MouseEvent e)
    {
        searchMenuHandler.andButton.setForeground(CollectionConfiguration.TEXT_COLOR);
        Repainter.repaintImmediately(searchMenuHandler.andButton);
    }


    public void mouseExited(MouseEvent e)
    {
        searchMenuHandler.andButton.setForeground(CollectionConfiguration.RULE_COLOR);
        Repainter.repaintImmediately(searchMenuHandler.andButton);
    }
}
