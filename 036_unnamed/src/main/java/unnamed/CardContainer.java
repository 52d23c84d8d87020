/*
 * A container whose cards are registered by name with a FillCardLayout. add ignores a component
 * already inside it, and showCard makes the layout show the named card.
 */
package unnamed;

import java.awt.Component;
import java.awt.Container;

public class CardContainer extends Container {

    private FillCardLayout layout;


    public CardContainer() {
        this.setLayout(this.layout = new FillCardLayout());
    }

    public Component add(String label, Component component) {
        if (!this.isAncestorOf(component)) {
            this.layout.addLayoutComponent(component, label);
            super.add(component, label, -1);
        }

        return component;
    }

    public void showCard(String label) {
        this.layout.show(this, label);
    }
}
