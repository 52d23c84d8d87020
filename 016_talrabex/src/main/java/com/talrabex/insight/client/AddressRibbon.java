/*
 * Shows a transparent, gapless horizontal row of clickable name buttons separated by colon labels.
 * Each call to setParents replaces the stored array and rebuilds the row from scratch.
 */
package com.talrabex.insight.client;

import com.talrabex.insight.server.ValueString;

import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class AddressRibbon extends JPanel
{
    protected String[] parents;

    public AddressRibbon()
    {
        super();

        setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        setBorder(new EmptyBorder(0, 0, 0, 0));
        setOpaque(false);
    }

    public void setParents(String[] parentNames)
    {
         parents = parentNames;
         refreshAppearance();
    }

    public String[] getParents()
        { return parents; }

    protected void refreshAppearance()
    {
        // Dropping the old children keeps repeated calls from stacking rows; three names yield
        // five children: button, divider, button, divider, button. A null array throws here when
        // the loop reads its length.
        removeAll();

        for (int i = 0; i < parents.length; i++)
        {
            if (i > 0)
            {
                JLabel divider = new JLabel("  :  ");
                divider.setForeground(CollectionConfiguration.TEXT_COLOR);
                divider.setOpaque(false);
                add(divider);
            }

            RolloverButton rollover = new RolloverButton(new ValueString(parents[i]));
            add(rollover);
        }
    }
}
