/*
 * Sizes every card to fill the parent inside its insets and gaps, holding the tree lock while it
 * does so. With a 400 by 300 parent, insets of 5 and an hgap of 10, each card is 370 wide at x 15.
 */
package unnamed;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Insets;

public class FillCardLayout extends CardLayout {

    public void layoutContainer(Container parent) {
        Object obj = parent.getTreeLock();

        synchronized (obj) {
            Insets i = parent.getInsets();
            int ncomponents = parent.getComponentCount();

            for (int j = 0; j < ncomponents; ++j) {
                Component comp = parent.getComponent(j);
                comp.setBounds(this.getHgap() + i.left, this.getVgap() + i.top, parent.getSize().width - (this.getHgap() * 2 + i.left + i.right), parent.getSize().height - (this.getVgap() * 2 + i.top + i.bottom));
            }

        }
    }
}
