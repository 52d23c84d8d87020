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
* Purpose: Keeps the caret of a focused text area scrolled into view
*          within its enclosing viewport.
**/
public class MedeMetalTextAreaUI extends BasicTextAreaUI
{

    /**
    * Our listener object.
    */
    protected MedeMetalTextAreaListener listener;


    public static ComponentUI createUI(JComponent a)
    {
        return new MedeMetalTextAreaUI();
    }

    

    /**
    * Prints a debug message, using the default debug level.
    *
    * @param message The debug message to be printed
    */
    public static void debugOut(String message)
    {
        debugOut(message, 2);
    }



    /**
    * Prints a debug message.
    *
    * @param message The debug message to be printed
    * @param debugLevel The debug level (should be a
    *                      <code>com.talrabex.insight.server.Debug</code> debug constant.
    *
    * @see com.talrabex.insight.server.Debug
    */
    public static void debugOut(String message, int debugLevel)
    {
        Debug.debugOut("MedeMetalTextAreaUI: " + message, debugLevel);
    }



    /**
    * Wrapped in a try/catch so that painting errors are logged
    * instead of propagated.
    **/
    protected void paintSafely(Graphics g)
    {
        try
        {
            // Any exception from painting is logged and swallowed, so one bad paint does not abort
            // the whole repaint.
            super.paintSafely(g);
        }
        catch(Exception e)
        {
            debugOut("Exception in paintSafely(): " + e);
        }
    }



    public void installUI(JComponent c)
    {
        super.installUI(c);

        // The listener is registered only on text components; the focus listener is added later,
        // in response to a property change.
        if (c instanceof JTextComponent)
        {
            listener = new MedeMetalTextAreaListener();

            c.setBorder(MedeMetalTheme.TEXT_AREA_BORDER);
            ((JTextComponent)c).addPropertyChangeListener(listener);
            ((JTextComponent)c).addCaretListener(listener);
        }
    }



    public class MedeMetalTextAreaListener implements PropertyChangeListener,
                                                      CaretListener,
                                                      FocusListener
    {
        public void propertyChange(PropertyChangeEvent event)
        {
            if (InsightUtilities.isNonEmpty(event.getPropertyName()))
            {
                // The focus listener is attached and removed on request through these property
                // names, not in installUI().
                if (event.getPropertyName().equals("ADD_UI_FOCUS_LISTENERS"))
                {
                    JTextComponent theComp = (JTextComponent)getComponent();

                    if (theComp != null)
                        theComp.addFocusListener(this);
                }
                else if (event.getPropertyName().equals("REMOVE_UI_FOCUS_LISTENERS"))
                {
                    JTextComponent theComp = (JTextComponent)getComponent();

                    if (theComp != null)
                        theComp.removeFocusListener(this);
                }
            }
        }


        public void focusGained(FocusEvent event)
        {
            JTextComponent theComp = (JTextComponent)getComponent();

            if (theComp != null)
            {
                // Gaining focus moves the caret to the end of the text.
                theComp.setCaretPosition(theComp.getText().length());

                // Also we want to make sure this guy is located completely within
                // the viewport so that the user can see all of it.  Let's do that.
                JViewport viewport = SimpleComponent.getViewportParent(theComp);

                if (viewport != null)
                {
                    Rectangle bounds = theComp.getBounds();
                    Point start = SwingUtilities.convertPoint(theComp, 0, 0, viewport.getView());

                    // The rectangle extends 5 pixels above and below the component, so a small
                    // margin is scrolled into view along with it.
                    bounds.y = start.y - (viewport.getViewPosition().y + 5);
                    bounds.height += 10;

                    viewport.scrollRectToVisible(bounds);
                }

                theComp.setBorder(MedeMetalTheme.TEXT_AREA_FOCUS_BORDER);
            }
        }


        public void focusLost(FocusEvent event)
        {
            JTextComponent theComp = (JTextComponent)getComponent();

            if (theComp != null)
            {
                // Losing focus clears any selection.
                theComp.select(0, 0);
                theComp.setBorder(MedeMetalTheme.TEXT_AREA_BORDER);
            }
        }


        public void caretUpdate(CaretEvent event)
        {
            ensureCaretIsVisible();
        }


        protected void ensureCaretIsVisible()
        {
            JTextComponent theComp = (JTextComponent)getComponent();

            // We will only make the caret visible if we have focus
            if ( (theComp != null) && theComp.hasFocus() )
            {
                // Before layout is valid the caret geometry can be stale, so the check is retried
                // on the event queue until the component has been validated.
                if (!theComp.isValid())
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

                // Okay, we've got a good guy and we have focus, let's do our job
                JViewport viewport = SimpleComponent.getViewportParent(theComp);

                if (viewport != null)
                {
                    try
                    {
                         Rectangle viewRect = viewport.getViewRect();

                         // Translate everything to the view's coordinate system
                         Rectangle fullTextBounds = SwingUtilities.convertRectangle(
                                theComp.getParent(), theComp.getBounds(), viewport.getView());

                         Rectangle caretBounds = SwingUtilities.convertRectangle(
                                theComp, theComp.getUI().modelToView(theComp,
                                theComp.getCaretPosition()), viewport.getView());

                         // Use the full horizontal extent of the text component
                         // rather than that of the caret
                         caretBounds.x = fullTextBounds.x;
                         caretBounds.width = fullTextBounds.width;

                         // Add 5 pixels in each direction for margins
                         caretBounds.y -= 5;
                         caretBounds.height += 10;

                         if ( !viewRect.contains(caretBounds) )
                         // The entire caret is not in the view
                         {
                              Point newPos = new Point(viewRect.x, viewRect.y);

                              // Scrolls up so the top of the caret box aligns with the top of the
                              // view, or down so its bottom aligns with the bottom of the view.
                              if (caretBounds.y < viewRect.y)
                              {
                                   newPos.y = caretBounds.y;
                              }
                              else if ( (caretBounds.y + caretBounds.height) >
                                        (viewRect.y + viewRect.height) )
                              {
                                   newPos.y = caretBounds.y + caretBounds.height -
                                              viewRect.height;
                              }

                              // The top margin can push y below zero near the start of the text;
                              // the position is clamped to 0.
                              if (newPos.y < 0) newPos.y = 0;

                              viewport.setViewPosition(newPos);
                         }
                    }
                    catch (Exception err)
                    {
                        debugOut("Exception in ensureCaretIsVisible():\n" +
                                 InsightUtilities.getStackTrace(err));
                    }
                }
            }
        }
    }
}
