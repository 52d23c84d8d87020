/*
 * Basic text area UI that catches and logs exceptions thrown while painting, gives the component
 * the theme's text area border, and attaches one listener object that handles property, caret and
 * focus events. Focus handling is opt-in: the listener adds itself as a focus listener only when a
 * property change named "ADD_UI_FOCUS_LISTENERS" arrives, and removes itself on
 * "REMOVE_UI_FOCUS_LISTENERS". On focus gain it moves the caret to the end, scrolls the enclosing
 * viewport to show the component and switches to the focus border. On focus loss it clears the
 * selection and restores the plain border. Each caret move while focused scrolls the viewport so
 * the caret's line stays visible with a 5-pixel margin.
 */
package com.talrabex.insight.inscribe.medemetal;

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

public class MedeMetalTextAreaUI extends BasicTextAreaUI
{

    public static ComponentUI createUI(JComponent c)
    {
        return new MedeMetalTextAreaUI();
    }

    public MedeMetalTextAreaUI()
    {
        // Stays null until installUI runs on a JTextComponent.
        listener = null;
    }

    public static void debugOut(String message)
    {
        debugOut(message, Debug.MEDIUM);
    }

    public static void debugOut(String message, int debugLevel)
    {
        Debug.debugOut("MedeMetalTextAreaUI: " + message, debugLevel);
    }

    protected void paintSafely(Graphics g)
    {
        try
        {
            // A failing paint is logged at MEDIUM debug level and that paint pass is dropped,
            // rather than the exception leaving the paint call.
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
        // Other components get neither the border nor the listener.
        if(c instanceof JTextComponent)
        {
            // Each install creates a new listener; inside it, getComponent refers to this UI's
            // component.
            listener = new MedeMetalTextAreaListener();
            c.setBorder(MedeMetalTheme.TEXT_AREA_BORDER);
            ((JTextComponent)c).addPropertyChangeListener(listener);
            ((JTextComponent)c).addCaretListener(listener);
        }
    }

    protected MedeMetalTextAreaListener listener;

    public class MedeMetalTextAreaListener
        implements PropertyChangeListener, CaretListener, FocusListener
    {
        public void propertyChange(PropertyChangeEvent evt)
        {
            // Property change events can carry a null name, so the name is checked before it is
            // compared.
            if(InsightUtilities.isNonEmpty(evt.getPropertyName()))
            {
                if(evt.getPropertyName().equals("ADD_UI_FOCUS_LISTENERS"))
                {
                    JTextComponent jtc = getComponent();
                    if(jtc != null)
                    {
                        jtc.addFocusListener(this);
                    }
                } else
                if(evt.getPropertyName().equals("REMOVE_UI_FOCUS_LISTENERS"))
                {
                    JTextComponent jtc = getComponent();
                    if(jtc != null)
                    {
                        jtc.removeFocusListener(this);
                    }
                }
            }
        }

        public void focusGained(FocusEvent evt)
        {
            JTextComponent jtc = getComponent();
            if(jtc != null)
            {
                // Moves the caret past the last character of the full text.
                jtc.setCaretPosition(jtc.getText().length());
                JViewport vp = SimpleComponent.getViewportParent(jtc);
                if(vp != null)
                {
                    Rectangle ur = jtc.getBounds();
                    // Subtracting the view position turns the component's top from view
                    // coordinates into viewport coordinates, and the extra 5 with the 10 added to
                    // the height gives a 5-pixel margin above and below: a top at view y 200 with
                    // the view scrolled to 150 gives y 45.
                    ur.y = SwingUtilities.convertPoint(jtc, 0, 0, vp.getView()).y - (vp.getViewPosition().y + 5);
                    ur.height += 10;
                    vp.scrollRectToVisible(ur);
                }
                jtc.setBorder(MedeMetalTheme.TEXT_AREA_FOCUS_BORDER);
            }
        }

        public void focusLost(FocusEvent evt)
        {
            JTextComponent jtc = getComponent();
            if(jtc != null)
            {
                // Collapses any selection and also puts the caret at 0.
                jtc.select(0, 0);
                jtc.setBorder(MedeMetalTheme.TEXT_AREA_BORDER);
            }
        }

        public void caretUpdate(CaretEvent evt)
        {
            ensureCaretIsVisible();
        }

        /**
         * Does nothing unless the component has focus. If the component is not yet valid, the
         * check is retried on a later event-queue pass, and focus is tested again each time.
         */
        protected void ensureCaretIsVisible()
        {
            JTextComponent jtc = getComponent();
            if(jtc != null && jtc.hasFocus())
            {
                if(!jtc.isValid())
                {
                    SwingUtilities.invokeLater(new Runnable() {

                            public void run()
                            {
                                ensureCaretIsVisible();
                            }

                    });
                    return;
                }
                JViewport vp = SimpleComponent.getViewportParent(jtc);
                if(vp != null)
                {
                    try
                    {
                        Rectangle vr = vp.getViewRect();
                        Rectangle ur = SwingUtilities.convertRectangle(jtc.getParent(), jtc.getBounds(), vp.getView());
                        Rectangle cr = SwingUtilities.convertRectangle(jtc, jtc.getUI().modelToView(jtc, jtc.getCaretPosition()), vp.getView());
                        // The caret rectangle, now in view coordinates, is widened to the
                        // component's full width and grown 5 pixels above and below; vr is the
                        // visible part of the view in the same coordinates.
                        cr.x = ur.x;
                        cr.width = ur.width;
                        cr.y -= 5;
                        cr.height += 10;
                        if(!vr.contains(cr))
                        {
                            Point scp = new Point(vr.x, vr.y);
                            // A band above the visible area is aligned to its top and a band below
                            // it to its bottom: with the view at y 100 and 200 high, a band at y
                            // 320 and 26 high gives 320 + 26 - 200 = 146.
                            if(cr.y < vr.y)
                            {
                                scp.y = cr.y;
                            } else
                            if(cr.y + cr.height > vr.y + vr.height)
                            {
                                scp.y = cr.y + cr.height - vr.height;
                            }
                            // The top margin can push the target above the view: a caret at y 2
                            // gives a band at y -3, which is clamped to 0.
                            if(scp.y < 0)
                            {
                                scp.y = 0;
                            }
                            vp.setViewPosition(scp);
                        }
                    }
                    catch(Exception e)
                    {
                        // Any exception, such as a BadLocationException from modelToView, is
                        // logged with its stack trace and no scrolling happens.
                        debugOut("Exception in ensureCaretIsVisible():\n" + InsightUtilities.getStackTrace(e));
                    }
                }
            }
        }
    }

}
