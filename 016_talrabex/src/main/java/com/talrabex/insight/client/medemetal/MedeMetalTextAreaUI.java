/*
 * Text area delegate that installs a theme border and one listener object handling property, caret
 * and focus events. Focus handling starts only when the component fires the property
 * "ADD_UI_FOCUS_LISTENERS" and stops on "REMOVE_UI_FOCUS_LISTENERS". On focus gained the caret
 * moves to the end, the enclosing viewport scrolls to the area and the focus border is set; on
 * focus lost the selection is cleared and the normal border restored. Each caret move while
 * focused scrolls the viewport to keep the caret line visible.
 */
package com.talrabex.insight.client.medemetal;

import com.talrabex.insight.client.SimpleComponent;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUtilities;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTextAreaUI;
import javax.swing.text.JTextComponent;

/**
 *  Text area UI for the MEDE theme:
 *  -Sets the theme's text area border, and switches to the focus border while
 *  the text area has focus.
 *  -Keeps the caret visible inside an enclosing viewport.
 *  -Clears the selection on focus lost.
 */

public class MedeMetalTextAreaUI extends BasicTextAreaUI
{
    /**
     * Created once per install and registered for property and caret events at that time; it
     * receives focus events only after the add property event.
     */
    protected MedeMetalTextAreaListener listener;

    public static ComponentUI createUI(JComponent c)
    {
    	return new MedeMetalTextAreaUI();
    }

	public static void debugOut (String message)
	{
		// The one-argument form logs at Debug.MEDIUM, and both forms prefix the class name.
		debugOut(message, Debug.MEDIUM);
	}
	public static void debugOut (String message, int debugLevel)
	{
		Debug.debugOut("MedeMetalTextAreaUI: "+message, debugLevel);
	}

	/**
	 * Logs and swallows exceptions thrown while painting.
	 */
	protected void paintSafely(Graphics g) {
		try {
			// Any Exception from painting is logged by its message only, and the rest of this
			// paint pass is skipped.
			super.paintSafely(g);
		} catch (Exception e) {
			debugOut("Exception in paintSafely(): " + e);
		}

	}

    public void installUI(JComponent c)
    {
    	super.installUI(c);

    	if (c instanceof JTextComponent)
    	{
    		listener = new MedeMetalTextAreaListener();

    		// The normal, unfocused border is applied at install, and the focus handlers swap it
    		// afterwards.
    		c.setBorder(MedeMetalTheme.TEXT_AREA_BORDER);

    		((JTextComponent) c).addPropertyChangeListener(listener);
    		((JTextComponent) c).addCaretListener(listener);
    	}
    }

    public class MedeMetalTextAreaListener implements PropertyChangeListener, CaretListener, FocusListener
    {
        public void propertyChange(PropertyChangeEvent e)
        {
            // A PropertyChangeEvent may carry a null name, so it is checked before equals.
            if ( InsightUtilities.isNonEmpty(e.getPropertyName()) )
            {
                if ( e.getPropertyName().equals("ADD_UI_FOCUS_LISTENERS") )
                {
                    JTextComponent textComp = getComponent();
                    if (textComp != null)
                    {
                        textComp.addFocusListener(this);
                    }
                }
                else if ( e.getPropertyName().equals("REMOVE_UI_FOCUS_LISTENERS") )
                {
                    JTextComponent textComp = getComponent();
                    if (textComp != null)
                    {
                        textComp.removeFocusListener(this);
                    }
                }
            }
		}

		public void focusGained(FocusEvent e)
		{
			JTextComponent textComp = getComponent();

			if (textComp != null)
			{
				// Puts the caret after the last character, so text of 42 characters gets position
				// 42.
				textComp.setCaretPosition(textComp.getText().length());

				JViewport viewport = SimpleComponent.getViewportParent(textComp);
				if (viewport != null)
				{
					Rectangle scrollTo = textComp.getBounds();
					Point converted = SwingUtilities.convertPoint(textComp, 0, 0, viewport.getView());
					// The area's top in view coordinates minus the current view top, less a
					// 5-pixel margin; for example, an area at view y 300 with the view at y 100
					// gives 195.
					scrollTo.y = converted.y - (viewport.getViewPosition().y + 5);
					// Adds 5 pixels below to match the 5 above.
					scrollTo.height += 10;
					viewport.scrollRectToVisible(scrollTo);
				}

				textComp.setBorder(MedeMetalTheme.TEXT_AREA_FOCUS_BORDER);
			}
		}

		public void focusLost(FocusEvent e)
		{
			JTextComponent textComp = getComponent();

			if (textComp != null)
			{
				// Collapses the selection to an empty range at offset 0.
				textComp.select(0,0);
				textComp.setBorder(MedeMetalTheme.TEXT_AREA_BORDER);
			}
		}

        public void caretUpdate(CaretEvent e)
        {
        	// Runs on every caret change, including programmatic ones.
        	ensureCaretIsVisible();
        }

        protected void ensureCaretIsVisible()
        {
        	JTextComponent textComp = getComponent();

			// Unfocused areas are skipped, so setting text elsewhere does not scroll.
			if (textComp != null && textComp.hasFocus())
			{
				// While layout is pending the bounds are stale, so the check is requeued until the
				// component is valid or loses focus.
				if (!textComp.isValid())
				{
					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							ensureCaretIsVisible();
						}
					});

					return;
				}

				// Keep the location of the text cursor visible when scrolling long text
				JViewport viewport = SimpleComponent.getViewportParent(textComp);

				if (viewport != null)
				{
					try
					{
						Rectangle viewportBounds = viewport.getViewRect();
						// All three rectangles are converted into the view's coordinates so they
						// can be compared directly.
						Rectangle textAreaBounds = SwingUtilities.convertRectangle(textComp.getParent(), textComp.getBounds(), viewport.getView());
						Rectangle caretBounds = SwingUtilities.convertRectangle(textComp, textComp.getUI().modelToView(textComp, textComp.getCaretPosition()), viewport.getView());

						// adjust caret bounds to be on the viewport's view line (except for scrolling up/down)
						caretBounds.x = textAreaBounds.x;
						// Taking the area's x and width means only vertical position can trigger a
						// scroll.
						caretBounds.width = textAreaBounds.width;

						// add a margin above and below the caret
						caretBounds.y -= 5;
						caretBounds.height += 10;

						// Example: view rect y 100, height 200; a caret at y 290, height 15
						// becomes y 285, height 25, whose bottom of 310 exceeds 300.
						if (!viewportBounds.contains(caretBounds))
						{
							Point newViewPosition = new Point(viewportBounds.x, viewportBounds.y);

							if (caretBounds.y < viewportBounds.y) {
								newViewPosition.y = caretBounds.y;
							}
							else if ((caretBounds.y + caretBounds.height) > (viewportBounds.y + viewportBounds.height)) {
								// Continuing the example: 310 − 200 gives a new view y of 110,
								// which puts the caret line's bottom edge at the view's bottom
								// edge.
								newViewPosition.y = (caretBounds.y + caretBounds.height) - viewportBounds.height;
							}

							// The top margin can go negative for a caret near the start of the
							// text, such as y 2 becoming −3, so it is clamped to 0.
							if (newViewPosition.y < 0) {
								newViewPosition.y = 0;
							}

							viewport.setViewPosition(newViewPosition);
						}
					}
					catch(Exception e)
					{
						// Covers a failed modelToView or conversion and logs the full stack trace.
						debugOut("Exception in ensureCaretIsVisible():\n"+InsightUtilities.getStackTrace(e));
					}
				}
			}
        }
    }

} //MedeMetalTextAreaUI
