package com.talrabex.insight.inscribe;

import com.talrabex.insight.inscribe.medemetal.MedeMetalTheme;

import java.awt.Container;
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
 *  Scrolls to show the whole component which gains focus and swaps its border
 *  between the normal and the focus border.
 */
public class MedeFocusListener implements FocusListener
{
	protected JComponent component = null;
    protected Border normalBorder = null;
    protected Border focusBorder = null;

	/**
	 *  The Border that is normally found around the field.
	 */
	public static final Border NORMAL_BORDER = MedeMetalTheme.TEXT_AREA_BORDER;

	/**
	 *  The Border that is used when the field has focus.
	 */
	public static final Border FOCUS_BORDER =  MedeMetalTheme.TEXT_AREA_FOCUS_BORDER;

	/**
	 *  Constructor which uses the default normal and focus borders.
	 *  If the component's parent is a JComboBox the border of the parent is set.
	 *
	 *  @param component the JComponent to change the border of.
	 */
	public MedeFocusListener( JComponent component )
	{
		// Uses the theme's text-area borders.
		this( component, NORMAL_BORDER, FOCUS_BORDER);
	}

	/**
	 *  Constructor which uses the given borders for the given component.
	 *  If the component's parent is a JComboBox the border of the parent is set.
	 *
	 *  @param component the JComponent to change the border of.
	 *  @param normalBorder the normal unfocused border.
	 *  @param focusBorder the border to display when the window gains focus.
	 */
	public MedeFocusListener( JComponent component, Border normalBorder, Border focusBorder )
	{
		this.component = component;
        this.normalBorder = normalBorder;
        this.focusBorder = focusBorder;
	}

	/**
	 * Sets the proper focus border.
	 *
	 * @param e the FocusEvent.
	 */
	public void focusGained( FocusEvent e )
	{
        // Scroll to the component if it is inside a viewport
        JViewport jvp = getViewPort();
        Rectangle rect;
		if (jvp != null)
		{
            rect = component.getBounds();
            // Converts the component's top to viewport coordinates and moves it up 5 px. With the
            // +10 height, this leaves a 5 px margin above and below. At view y 300 with view
            // position 200, rect.y becomes 95.
            rect.y = SwingUtilities.convertPoint(
                            component, 0, 0, jvp.getView()).y -
                            (jvp.getViewPosition().y + 5);
            rect.height += 10;

            jvp.scrollRectToVisible(rect);
		}

		// Put the cursor at the end if it is a text component
		if (component instanceof JTextComponent)
		{
			((JTextComponent)component).setCaretPosition(((JTextComponent)component).getText().length());
		}

		// The border changes even when there is no enclosing viewport.
		updateBorder( true );
	}

	/**
	 * Sets the proper normal border, deselects any selected text.
	 *
	 * @param e the FocusEvent.
	 */
	public void focusLost(FocusEvent e)
	{
		// Clear any selection we might have had
		if (component instanceof JTextField)
		{
			((JTextField)component).select(0,0);
		}

		updateBorder(false);
	}

	/**
	 *  Gets the Border and sets the proper border on the correct component.
	 *
	 *  @param focus whether or not the focus is there.
	 */
	protected void updateBorder( boolean focus )
	{
		// Set the border
		if (focus == true)
		{
			// A combo box editor's focus border goes on the combo itself so the whole box shows
			// focus.
			if (component.getParent() instanceof JComboBox)
			{
				((JComboBox)component.getParent()).setBorder(focusBorder);
			}
			else
			{
				component.setBorder(focusBorder);
			}
		}

		// Otherwise reset to the not focus border
		else
		{
			if (component.getParent() instanceof JComboBox)
			{
				((JComboBox)component.getParent()).setBorder(normalBorder);
			}
			else
			{
				component.setBorder(normalBorder);
			}
		}
	}

    /**
     *  Walks up past the non-JComponent ancestors of the component, and if the first
     *  JComponent ancestor is a JViewport, scrolls the given rectangle (relative to the
     *  component) into view there.
     */
    public void scrollRectToVisible(Rectangle contentRect)
    {
        // Adds up the offsets of plain non-Swing containers until it reaches the first JComponent
        // or CellRendererPane.
        Container comp = component;
        Container parent;
        int dx = component.getX();
        int dy = component.getY();
        Rectangle bounds;

        for (parent = component.getParent(); parent != null; parent = parent.getParent())
        {
            if ( (parent instanceof JComponent) ||
                 (parent instanceof CellRendererPane))
            {
                break;
            }

            comp = parent;
            bounds = comp.getBounds();
            dx += bounds.x;
            dy += bounds.y;
        }

        if (parent instanceof JViewport)
        {
            // The rectangle is shifted into the parent's coordinates for the call, then shifted
            // back, so the caller's rectangle ends unchanged.
            contentRect.x += dx;
            contentRect.y += dy;
            ((JComponent)parent).scrollRectToVisible( contentRect );
            contentRect.x -= dx;
            contentRect.y -= dy;
        }
    }

	/**
	 *  Returns the JScrollPane that contains this component as a JViewPort.
	 *
	 *  @return the nearest viewport.
	 */
	private JViewport getViewPort()
	{
		JViewport jsp = null;

		boolean found = false;
		Container parent = component.getParent();

		// Finds the nearest JViewport at any depth, not just the direct parent; returns null if
		// there is none.
		while (parent != null && found == false)
		{
			if (parent instanceof JViewport)
			{
				jsp = (JViewport)parent;
				found = true;
			}
			parent = parent.getParent();
		}

		if (found)
		{
			return jsp;
		}

		else
		{
			return null;
		}
	}
}
