/*
 * On focus gain it scrolls the nearest enclosing JViewport so the component shows with a 5-pixel
 * margin, moves a text caret to the end and applies the focus border. On focus loss it collapses a
 * text field's selection and restores the normal border. Borders go on the component itself, or on
 * its parent when that parent is a JComboBox. One component and two borders are fixed at
 * construction.
 */
package com.talrabex.insight.client;

import com.talrabex.insight.client.medemetal.MedeMetalTheme;

import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.CellRendererPane;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.text.JTextComponent;

/**
 * MedeFocusListener will deal with any focus events on a certain component.
 */
public class MedeFocusListener
    implements FocusListener
{
    /**
     * Default borders for text fields and areas, used by the one-argument constructor.
     */
    public static final Border NORMAL_BORDER = MedeMetalTheme.TEXT_AREA_BORDER;
    public static final Border FOCUS_BORDER = MedeMetalTheme.TEXT_AREA_FOCUS_BORDER;

    /**
     * The component that is styled and scrolled; it may differ from the one the listener is
     * registered on, as with the drop-down arrow buttons in MedeComponentFactory.
     */
    protected JComponent component = null;
    protected Border normalBorder = null;
    protected Border focusBorder = null;

    public MedeFocusListener(JComponent _component) {
        this(_component, NORMAL_BORDER, FOCUS_BORDER);
    }

    public MedeFocusListener(JComponent _component, Border _normalBorder, Border _focusBorder) {
        component = _component;
        normalBorder = _normalBorder;
        focusBorder = _focusBorder;
    }

    public void focusGained(FocusEvent e) {
        JViewport aViewPort = getViewPort();
        if (aViewPort != null) {
            //get the bounds of this component
            Rectangle r = component.getBounds();

            // Gives the component's top-left in view coordinates; subtracting the view position
            // turns it into viewport coordinates. The extra 5 and 10 leave 5 pixels above and
            // below: origin.y 200, view position 150 and height 20 give r.y 45 and height 30,
            // around a component spanning 50 to 70.
            Point origin = SwingUtilities.convertPoint(component, 0, 0, aViewPort.getView());

            //set the adjusted y-value of the rectangle
            r.y = origin.y - (aViewPort.getViewPosition().y + 5);

            //increase the height of the rectangle
            r.height += 10;
            aViewPort.scrollRectToVisible(r);
        }

        // Setting the caret at the end also clears any selection, so focus lands after the
        // existing text.
        if (component instanceof JTextComponent) {
            ((JTextComponent)component).setCaretPosition(((JTextComponent)component).getText().length());
        }

        updateBorder(true);
    }

    public void focusLost(FocusEvent e) {
        // select(0, 0) leaves an empty selection with the caret at the start.
        if (component instanceof JTextField) {
            ((JTextField)component).select(0, 0);
        }

        updateBorder(false);
    }

    /**
     * When the component sits directly in a JComboBox, as an editable drop-down's editor field
     * does, the box gets the border instead of the component.
     */
    protected void updateBorder(boolean focusGained) {
        if (focusGained) {
            if (component.getParent() instanceof JComboBox) {
                JComboBox pCompenet = (JComboBox)component.getParent();
                pCompenet.setBorder(focusBorder);
            }
            else {
                component.setBorder(focusBorder);
            }
        }
        else {
            if (component.getParent() instanceof JComboBox) {
                JComboBox pCompenet = (JComboBox)component.getParent();
                pCompenet.setBorder(normalBorder);
            }
            else {
                component.setBorder(normalBorder);
            }
        }
    }
    /**
     * Walks up past containers that are neither JComponents nor CellRendererPanes, summing their
     * offsets. It forwards the rectangle only if the ancestor reached is a JViewport, then
     * restores aRect.
     */
    public void scrollRectToVisible(Rectangle aRect) {
        int dx = component.getX();
        int dy = component.getY();
        Container parent = component.getParent();
        while (parent != null && !(parent instanceof JComponent) && !(parent instanceof CellRendererPane)) {
            Rectangle bounds = parent.getBounds();
            dx += bounds.x;
            dy += bounds.y;
            parent = parent.getParent();
        }
        if (parent instanceof JViewport) {
            aRect.x += dx;
            aRect.y += dy;
            ((JComponent )parent).scrollRectToVisible(aRect);
            aRect.x -= dx;
            aRect.y -= dy;
        }
    }

    /**
     * Finds the nearest JViewport ancestor at any depth, or null when there is none, in which case
     * focusGained skips scrolling.
     */
    private JViewport getViewPort() {
        JViewport aViewPort = null;
        Container parent = component.getParent();
        boolean foundParent = false;
        while (parent != null && !foundParent) {
            if (parent instanceof JViewport) {
                foundParent = true;
            }
            else {
                parent = parent.getParent();
            }
        }
        if (foundParent) {
            aViewPort = (JViewport)parent;
        }
        return aViewPort;
    }
}
