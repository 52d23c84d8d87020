/*
 * Radio button that switches among three looks (passive, rollover and pressed), each a foreground,
 * background and border. Its own mouse listener and item events from its button model drive the
 * switches. Selection acts as a latch: while the button is selected, the unforced passive and
 * rollover calls do nothing, so the pressed look stays until deselection. setupBorders builds the
 * borders once from the color fields, so each constructor must settle the colors and the
 * borderless flag before calling it, and build the borders before the first setPassive applies
 * one.
 */
package com.talrabex.insight.client;

import java.awt.Color;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ButtonModel;
import javax.swing.JRadioButton;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;

public class RolloverRadioButton
    extends    JRadioButton
    implements MouseListener, ItemListener
{
    /**
     * The first two constructors use these defaults, and the third overwrites every one; the
     * IBorderColor fields color the inner matte of each compound border and the EBorderColor
     * fields its outer matte.
     */
    protected Color passiveForeground = Color.white;
    protected Color passiveBackground = Color.black;
    protected Color passiveIBorderColor = Color.black;
    protected Color passiveEBorderColor = Color.white;
    protected Color rolloverForeground = Color.black;
    protected Color rolloverBackground = Color.white;
    protected Color rolloverIBorderColor = Color.white;
    protected Color rolloverEBorderColor = Color.white;
    protected Color pressedForeground = Color.black;
    protected Color pressedBackground = CollectionConfiguration.HIGHLIGHT_COLOR;
    protected Color pressedIBorderColor = CollectionConfiguration.HIGHLIGHT_COLOR;
    protected Color pressedEBorderColor = CollectionConfiguration.HIGHLIGHT_COLOR;

    protected Border passiveBorder;
    protected Border rolloverBorder;
    protected Border pressedBorder;

    /**
     * When true, all three states share one empty border, so only the colors change between looks.
     */
    protected boolean borderless = false;

    public RolloverRadioButton(String text)
    {
        super(text);
        setFocusPainted(false);
        setupBorders();
        setPassive();
        addMouseListener(this);
        getModel().addItemListener(this);
    }

    public RolloverRadioButton(String text, boolean borderless)
    {
        super(text);
        setFocusPainted(false);
        // Must be assigned before setupBorders, which reads it to choose the border kind.
        this.borderless = borderless;
        setupBorders();
        setPassive();
        addMouseListener(this);
        getModel().addItemListener(this);
    }

    public RolloverRadioButton(String text,
                               Color passiveForeground, Color passiveBackground,
                               Color passiveIBorderColor, Color passiveEBorderColor,
                               Color rolloverForeground, Color rolloverBackground,
                               Color rolloverIBorderColor, Color rolloverEBorderColor,
                               Color pressedForeground, Color pressedBackground,
                               Color pressedIBorderColor, Color pressedEBorderColor)
    {
        super(text);
        this.passiveForeground = passiveForeground;
        this.passiveBackground = passiveBackground;
        this.passiveIBorderColor = passiveIBorderColor;
        this.passiveEBorderColor = passiveEBorderColor;
        this.rolloverForeground = rolloverForeground;
        this.rolloverBackground = rolloverBackground;
        this.rolloverIBorderColor = rolloverIBorderColor;
        this.rolloverEBorderColor = rolloverEBorderColor;
        this.pressedForeground = pressedForeground;
        this.pressedBackground = pressedBackground;
        this.pressedIBorderColor = pressedIBorderColor;
        this.pressedEBorderColor = pressedEBorderColor;
        // Runs after every color is assigned because the borders take the color values current at
        // this point; changing a color field later leaves the borders unchanged until setupBorders
        // runs again.
        setupBorders();
        setPassive();
        addMouseListener(this);
        getModel().addItemListener(this);
    }

    /**
     * A selection change fires an item event on the model, which reaches itemStateChanged and
     * applies the matching look.
     */
    public void setSelected(boolean s)
    {
        super.setSelected(s);
    }

    public void setBounds(int x, int y, int width, int height)
    {
        // Called on every bounds change, but the unforced call leaves a selected button in its
        // pressed look.
        setPassive();
        super.setBounds(x, y, width, height);
    }

    public void mouseClicked(MouseEvent e)
    {
    }

    public void mouseEntered(MouseEvent e)
    {
        setRollover();
        repaint();
    }

    public void mouseExited(MouseEvent e)
    {
        setPassive();
        repaint();
    }

    public void mousePressed(MouseEvent e)
    {
        // Goes through the forcing form, so the pressed look shows even on a button that is
        // already selected.
        setPressed();
        repaint();
    }

    /**
     * Release changes nothing; the pressed look stays until the mouse leaves an unselected button
     * or the selection changes.
     */
    public void mouseReleased(MouseEvent e)
    {
    }

    public void itemStateChanged(ItemEvent e)
    {
        ButtonModel model = getModel();
        // Only events from the button's current model restyle it.
        if (e.getSource() == model)
        {
            // Selection forces the pressed look; on deselection isSelected is already false, so
            // the unforced passive call applies.
            if (e.getStateChange() == e.SELECTED)
                setPressed(true);
            else if (e.getStateChange() == e.DESELECTED)
                setPassive();

            repaint();
        }
    }

    protected void setupBorders()
    {
        if (borderless)
        {
            passiveBorder = new EmptyBorder(0, 0, 0, 0);
            rolloverBorder = passiveBorder;
            pressedBorder = passiveBorder;
        }
        else
        {
            // A 1-pixel outer matte on all sides wraps an inner matte that is 2 pixels wide on the
            // left and right only, so the insets are 1 at top and bottom and 3 at left and right.
            passiveBorder = new CompoundBorder(
                                    new MatteBorder(1, 1, 1, 1, passiveEBorderColor),
                                    new MatteBorder(0, 2, 0, 2, passiveIBorderColor));
            rolloverBorder = new CompoundBorder(
                                    new MatteBorder(1, 1, 1, 1, rolloverEBorderColor),
                                    new MatteBorder(0, 2, 0, 2, rolloverIBorderColor));
            pressedBorder = new CompoundBorder(
                                    new MatteBorder(1, 1, 1, 1, pressedEBorderColor),
                                    new MatteBorder(0, 2, 0, 2, pressedIBorderColor));

            setBorderPainted(true);
        }
    }

    protected void setPassive()
    {
        setPassive(false);
    }

    protected void setPassive(boolean force)
    {
        // Without force, a selected button keeps its look; setPassive() passes false.
        if (force || !isSelected())
        {
            setForeground(passiveForeground);
            setBackground(passiveBackground);
            setBorder(passiveBorder);
        }
    }

    protected void setRollover()
    {
        if (!isSelected())
        {
            setForeground(rolloverForeground);
            setBackground(rolloverBackground);
            setBorder(rolloverBorder);
        }
    }

    protected void setPressed()
    {
        // Unlike setPassive(), the no-argument form forces, so it ignores the selection state.
        setPressed(true);
    }

    protected void setPressed(boolean force)
    {
        if (force || !isSelected())
        {
            setForeground(pressedForeground);
            setBackground(pressedBackground);
            setBorder(pressedBorder);
        }
    }
}
