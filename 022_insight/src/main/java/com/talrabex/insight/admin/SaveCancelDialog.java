package com.talrabex.insight.admin;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * Performs the basic functions for most "edit" dialogs -- the user "clicks" on Save or
 * Cancel, and the dialog calls the appropriate methods in its controller (which controls
 * the appropriate database operations), and then disposes itself.
 */
public class SaveCancelDialog extends JInternalFrame implements KeyListener, FocusListener
{
    protected JScrollPane fieldPane = null;
    protected JPanel buttonPanel = null;
    protected JButton saveButton = null;
    protected JButton cancelButton = null;

    protected SaveCancelController controller = null;
    protected EditComponent editComponent = null;


  /**
    * Creates a new SaveCancelDialog.
    * @param parentFrame the Frame that launched the SaveCancelDialog (not used)
    * @param isModal modality flag (not used)
    * @param controller the SaveCancelController controller object that the dialog will use
    * to interact with the database.
    */
    public SaveCancelDialog(Frame parentFrame, boolean isModal, SaveCancelController controller)
    {
        // The title is read from the controller before delegating, so controller must be non-null
        // here and its getWindowTitle must not return null.
        this(parentFrame, controller.getWindowTitle(), isModal, controller);
    }


  /**
    * Creates a new SaveCancelDialog.
    * @param parentFrame the Frame that launched the SaveCancelDialog (not used)
    * @param windowTitle the title of the window
    * @param isModal modality flag (not used)
    * @param controller the SaveCancelController controller object that the dialog will use
    * to interact with the database.
    */
    public SaveCancelDialog(Frame parentFrame, String windowTitle, boolean isModal, SaveCancelController controller)
    {
        // resizable, closable, maximizable and iconifiable
        super(windowTitle, true, true, true, true);

        this.controller = controller;

        // override the close button functionality
        addInternalFrameListener(new InternalFrameAdapter()
        {
            // Closing from the frame's close button takes the same path as the Cancel button, so
            // controller.cancel always runs before disposal.
            public void internalFrameClosing(InternalFrameEvent e)
            {
                cancel();
            }
        });

        // set the icon of the frame if there is one
        ImageIcon windowIcon = controller.getWindowIcon();

        if (windowIcon != null)
            setFrameIcon(windowIcon);

        getContentPane().setLayout(new BorderLayout());

        // create the components
        fieldPane = new JScrollPane();
        buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout());

        Dimension buttonSize = new Dimension(100, 29);

        saveButton = new JButton(controller.getSaveButtonText());

        saveButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                save();
            }
        });

        saveButton.setPreferredSize(buttonSize);

        cancelButton = new JButton(controller.getCancelButtonText());

        cancelButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                cancel();
            }
        });

        cancelButton.setPreferredSize(buttonSize);

        buttonPanel.add(saveButton);
        buttonPanel.add(cancelButton);

        // Listening on both the frame and the edit component makes Enter and Escape work from
        // either one, through keyReleased.
        addKeyListener(this);

        getContentPane().add(fieldPane, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);

        // get the specific component (from the controller); it is shown in the scroll pane in the center.
        editComponent = controller.getEditComponent();

        // get all the components and add focus listeners to them
        addFocusListeners(editComponent);

        // set the view port view to the edit component
        fieldPane.setViewportView(editComponent);

        // add the key listener
        editComponent.addKeyListener(this);

        // get the dark shadow color
        ColorUIResource controlDarkShadow = MetalLookAndFeel.getControlDarkShadow();

        if (UIManager.getLookAndFeel() instanceof MetalLookAndFeel)
        {
            MetalLookAndFeel feel = (MetalLookAndFeel) UIManager.getLookAndFeel();
            controlDarkShadow = MetalLookAndFeel.getControlDarkShadow();
        }

        // set the border so the buttonPanel has a little border on top
        fieldPane.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, controlDarkShadow));

        // Packing first makes getPreferredSize below reflect the laid-out contents.
        pack();

        // leave room for scroll bars in the preferred size
        Dimension pref = getPreferredSize();
        // A scroll bar's width is added to both dimensions, so bars that appear later do not cover
        // content. For example, a preferred size of 400x300 with a 17-pixel bar becomes 417x317.
        int verticalScrollBarWidth = new JScrollBar().getPreferredSize().width;
        setPreferredSize(new Dimension(pref.width + verticalScrollBarWidth, pref.height + verticalScrollBarWidth));
    }


    public void focusGained(FocusEvent e)
    {
        Object o = e.getSource();

        if (o instanceof Component)
        {
            Component c = (Component) o;

            Rectangle bounds = c.getBounds();

            // A component's bounds are in its parent's coordinates. Converting them into the
            // viewport's coordinates lets scrollRectToVisible bring nested fields into view.
            Rectangle revised = SwingUtilities.convertRectangle(c.getParent(), bounds, fieldPane.getViewport());

            fieldPane.getViewport().scrollRectToVisible(revised);
        }
    }


    public void focusLost(FocusEvent e)
    {
    }


  /**
    * Adds focus listeners to the component and any children components (the container is
    * searched recursively)
    * @param c the container to add listeners to
    */
    protected void addFocusListeners(Container c)
    {
        // Containers are recursed into and receive their listener in that call at line 823. Only
        // non-container leaves are attached here, so each component is registered once.
        for (int i = 0; i < c.getComponentCount(); i++)
        {
            Component component = c.getComponent(i);

            if (component instanceof Container)
                addFocusListeners((Container) component);

            else if (component != null)
                component.addFocusListener(this);
        }

        if (c != null)
            c.addFocusListener(this);
    }


  /**
    * Shows this save/cancel dialog.  This implementation is a little tricky/hacky, because it sidesteps
    * the normal internal frame api, but achieves the same general effect.
    */
    public void show()
    {
        InsightAdministrator administrator = InsightAdministrator.getInsightAdministrator();

        // add the dialog to the admin desktop
        administrator.getDesktop().add(this);

        // the super method will set the dialog visible, and then make it selected
        super.show();
    }


  /**
    * Sets the selection state and requests focus on the dialog.
    */
    public void setSelected(boolean selected)
    {
        try
        {
            // A vetoed or failed selection change is swallowed, and focus is still requested
            // afterwards.
            super.setSelected(selected);
        }
        catch (Exception e)
        {
            // a failed or vetoed selection change is ignored
        }

        requestFocus();
    }


  /**
    * Cancels the dialog -- the controller's cancel method is called, and the dialog is disposed.
    */
    public void cancel()
    {
        // The controller is notified before the dialog is disposed, so it can still read the edit
        // component.
        controller.cancel();
        closeDialog(null);
    }


  /**
    * Saves the information in the dialog -- the controller's save method is called, and the dialog is disposed.
    */
    public void save()
    {
        // verify the edit component.  if it returns false, leave the dialog open.
        if (!editComponent.verify())
            return;

        // Reached only after verify succeeds. The dialog closes even if save does its own error
        // reporting.
        controller.save();
        closeDialog(null);
    }


  /**
    * Closes and disposes the dialog.
    * @param e the window event or null
    */
    protected void closeDialog(WindowEvent e)
    {
        setVisible(false);
        dispose();
    }


  /**
    * This method gets called when the user presses a key
    */
    public void keyPressed(KeyEvent e)
    {
    }


  /**
    * This method gets called when the user releases a key
    */
    public void keyReleased(KeyEvent e)
    {
        // doClick runs the button's listener, so Enter goes through the same verification as
        // clicking Save.
        if (e.getKeyCode() == KeyEvent.VK_ENTER)
            saveButton.doClick();

        else if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
            cancelButton.doClick();
    }


  /**
    * This method gets called when the user takes some action on the keyboard
    */
    public void keyTyped(KeyEvent e)
    {
    }

}
