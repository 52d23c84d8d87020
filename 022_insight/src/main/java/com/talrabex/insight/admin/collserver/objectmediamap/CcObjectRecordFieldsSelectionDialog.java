/*
 * Hosts the edit component's field selector in a closable, resizable internal frame on the
 * administrator desktop. The constructor wraps the selector in a scroll pane and packs the frame
 * around it. Closing the frame from its title bar calls the edit component's cancelChangeFields,
 * the same call the selector's Close button makes. focusGained scrolls the viewport so the focused
 * component stays visible, for components registered through addFocusListeners. show places the
 * frame on the desktop before showing it.
 */
package com.talrabex.insight.admin.collserver.objectmediamap;

import com.talrabex.insight.admin.InsightAdministrator;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JInternalFrame;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.metal.MetalLookAndFeel;

public class CcObjectRecordFieldsSelectionDialog extends JInternalFrame implements KeyListener, FocusListener {
    protected CcObjectMediaMappingEditComponent objImgEditComponent;
    protected JScrollPane fieldPane = null;

    public CcObjectRecordFieldsSelectionDialog(Frame owner, boolean modal, CcObjectMediaMappingEditComponent objImgEditComponent) {
        super("Object Data Records Fields", true, true, true, true);

        this.objImgEditComponent = objImgEditComponent;

        addInternalFrameListener(new InternalFrameAdapter() {
                public void internalFrameClosing(InternalFrameEvent e) {
                    CcObjectRecordFieldsSelectionDialog.this.objImgEditComponent.cancelChangeFields();
                }
            });

        final ImageIcon windowIcon = this.objImgEditComponent.getWindowIcon();
        if (windowIcon != null) {
            setFrameIcon(windowIcon);
        }

        getContentPane().setLayout(new BorderLayout());

        //Add field panel.
        fieldPane = new JScrollPane();
        this.addKeyListener(this);
        getContentPane().add(fieldPane, BorderLayout.CENTER);
        // The selector comes from the edit component rather than being built here, so that
        // component and this frame work on one shared instance.
        CcObjectRecordFieldsSelector fieldSelector = this.objImgEditComponent.getFieldsSelector();
        fieldPane.setViewportView(fieldSelector);

        ColorUIResource bordColor = MetalLookAndFeel.getControlDarkShadow();
        if (UIManager.getLookAndFeel() instanceof MetalLookAndFeel) {
            final MetalLookAndFeel cross = (MetalLookAndFeel)UIManager.getLookAndFeel();
            bordColor = MetalLookAndFeel.getControlDarkShadow();
        }
        // Draws a one-pixel line along the bottom edge only, since the top, left and right widths
        // are zero.
        fieldPane.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, bordColor));

        pack();
    }

    /**
     * Scrolls the focused component into view.
     */
    public void focusGained(FocusEvent e) {
        Object obj = e.getSource();

        if (obj instanceof Component) {
            Component comp = (Component)obj;

            Rectangle compBounds = comp.getBounds();
            // getBounds is in the parent's coordinates, so the rectangle is converted into the
            // viewport's space before asking it to scroll. For example, a box at y=300 in a view
            // scrolled to y=200 becomes y=100.
            compBounds = SwingUtilities.convertRectangle(comp.getParent(), compBounds, fieldPane.getViewport());

            fieldPane.getViewport().scrollRectToVisible(compBounds);
        }
    }

    public void focusLost(FocusEvent e) {
        // do nothing
    }

    /**
     * Adds this dialog as focus listener to the container and all of its
     * descendants.
     */
    protected void addFocusListeners(Container cont) {
        for (int x = 0; x < cont.getComponentCount(); x++) {
            Component comp = cont.getComponent(x);
            // Every Swing component is a Container, so each one is reached by this recursion and
            // registers itself after its children. The else branch only catches plain AWT leaves.
            if (comp instanceof Container) {
                addFocusListeners((Container)comp);
            } else {
                Component component = comp;
                if (component != null) {
                    component.addFocusListener(this);
                }
            }
        }
        if (cont != null)  {
            cont.addFocusListener(this);
        }
    }

    public void show() {
        InsightAdministrator.getInsightAdministrator().getDesktop().add(this);
        super.show();
    }

    //Being that this is an internal frame, we have to provide override
    //for the setSelected() method because it throws a PropertyVetoException
    public void setSelected(boolean selected) {
        // The frame may veto selection with a PropertyVetoException; any failure is ignored, and
        // focus is still requested.
        try {
            super.setSelected(selected);
        }
        catch (Exception ex) {}

        requestFocus();
    }

    public void closeDialog() {
        closeDialog(null);

    }

    /**
     * The event argument is ignored; the frame is hidden, then disposed.
     */
    protected void closeDialog(WindowEvent e) {
        setVisible(false);
        dispose();
    }

    public void keyTyped(KeyEvent e) {
    }

    public void keyPressed(KeyEvent e) {
    }

    public void keyReleased(KeyEvent e) {
    }
}
