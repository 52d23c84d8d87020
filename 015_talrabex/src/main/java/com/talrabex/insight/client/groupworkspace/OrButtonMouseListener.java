/*
 * Adds a hover effect to the OR button of a SearchMenuHandler. Entering the button switches its
 * text to the text color, and leaving restores the rule color. Each change goes through
 * Repainter.repaintImmediately.
 */
package com.talrabex.insight.client.groupworkspace;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.Repainter;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class OrButtonMouseListener
        extends MouseAdapter
{
    /**
     * The orButton field of this handler is read on every mouse event, so it must be set before
     * the mouse can reach the button.
     */
    private final SearchMenuHandler searchMenuHandler;


    OrButtonMouseListener(SearchMenuHandler pSearchMenuHandler) {
        searchMenuHandler = pSearchMenuHandler;
    }


    public void mouseEntered(MouseEvent e)
    {
        searchMenuHandler.orButton.setForeground(CollectionConfiguration.TEXT_COLOR);
        Repainter.repaintImmediately(searchMenuHandler.orButton);
    }


    public void mouseExited(MouseEvent e)
    {
        searchMenuHandler.orButton.setForeground(CollectionConfiguration.RULE_COLOR);
        Repainter.repaintImmediately(searchMenuHandler.orButton);
    }
}
