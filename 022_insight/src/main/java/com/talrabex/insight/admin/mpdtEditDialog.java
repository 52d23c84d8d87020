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
 * mpdtEditDialog is a JInternalFrame used to edit an object. In some cases it
 * performs checks to ensure that the data entered is valid before allowing the
 * object to be saved; in other cases it just provides a way for the user to
 * save the new entered data for the object.
 *
 *@see EditableDataObject
 *@see EditComponent
 */
public class mpdtEditDialog extends JInternalFrame
    implements KeyListener, FocusListener
{
	protected JScrollPane fieldPane = null;
	protected JPanel buttonPanel = null;
	protected JButton docButton = null;
	protected JButton cancelButton = null;
	protected EditableDataObject dataObject = null;

	protected EditComponent editComponent = null;

    /**
     * Creates an instance of mpdtEditDialog for the given EditableDataObject
	 * @param frame the parent Frame of this mpdtEditDialog
	 * @param modal the modal nature of this mpdtEditDialog
	 * @param dataObject the EditableDataObject which is used by this
	 * mpdtEditDialog
	 * @see EditableDataObject
	 * @see EditComponent
     */
    public mpdtEditDialog(Frame frame, boolean modal, EditableDataObject dataObject)
    {
        this(frame, dataObject.getEditWindowTitle(), modal, dataObject);
    }


    /**
	 * Creates an instance of mpdtEditDialog for the given EditableDataObject,
	 * the passed-in text will be used as the title text of the edit dialog
	 * window.
	 * @param frame the parent Frame of this mpdtEditDialog
	 * @param title this will be used for the title text of the edit dialog
	 * window
	 * @param modal the modal nature of this mpdtEditDialog
	 * @param dataObject the EditableDataObject which is used by this
	 * mpdtEditDialog
	 * @see EditableDataObject
	 * @see EditComponent
     */
    public mpdtEditDialog(Frame frame,
						  String title,
						  boolean modal,
						  EditableDataObject dataObject)
    {
    	super(title,true,true,true,true);
		this.dataObject = dataObject;

		// Closing the frame counts as cancelling the edit
		addInternalFrameListener(new InternalFrameAdapter()
		{
			public void internalFrameClosing(InternalFrameEvent aEvent)
			{
				// Closing from the title bar goes through cancel(), so dataObject.cancel() runs
				// before the frame is disposed.
				cancel();
			}
		});

        ImageIcon icon = dataObject.getEditWindowIcon();
        if (icon != null) {
            setFrameIcon(icon);
        }

        getContentPane().setLayout(new BorderLayout());
		fieldPane = new JScrollPane();
		buttonPanel= new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER,7,15));

        Dimension buttonsize = new Dimension(140, 25);

        docButton = new JButton("Create Documents");
		docButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent aEvent)
			{
				create();
			}
		});
		docButton.addKeyListener(new KeyListener(){
			public void keyPressed(KeyEvent e) {}
			public void keyTyped(KeyEvent e) {}
			public void keyReleased(KeyEvent e)
			{
				if(e.getKeyCode()==KeyEvent.VK_ENTER)
				{
				   docButton.doClick();
				}
				else if(e.getKeyCode()==KeyEvent.VK_ESCAPE)
				{
					// Escape on any button is routed through cancelButton.doClick(), so it goes
					// through the same cancel() path as a mouse click.
					cancelButton.doClick();
				}
			}
		});
        docButton.setPreferredSize(buttonsize);

        cancelButton = new JButton(dataObject.getCancelButtonText());
		cancelButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent aEvent)
			{
				cancel();
			}
		});
		cancelButton.addKeyListener(new KeyListener(){
			public void keyPressed(KeyEvent e) {}
			public void keyTyped(KeyEvent e) {}
			public void keyReleased(KeyEvent e)
			{
				if(e.getKeyCode()==KeyEvent.VK_ENTER)
				{
				   cancelButton.doClick();
				}
				else if(e.getKeyCode()==KeyEvent.VK_ESCAPE)
				{
					cancelButton.doClick();
				}
			}
		});
		cancelButton.setPreferredSize(buttonsize);

        if (dataObject.getShowSaveButton()) {
            buttonPanel.add(docButton);
        }
        buttonPanel.add(cancelButton);

		// The frame, the edit component and both buttons share one Enter/Escape mapping, so the
		// keys work wherever focus is.
		addKeyListener(this);
		getContentPane().add(fieldPane, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);

		editComponent = dataObject.getEditComponent();

		// Must run before the component is placed in the scroll pane, since focusGained converts
		// coordinates into fieldPane's viewport.
		addFocusListeners(editComponent);

		// Set before the edit component is shown, so only changes made in this dialog can set it
		// again.
		dataObject.requiresCommit = false;
		fieldPane.setViewportView(editComponent);
		editComponent.addKeyListener(this);

        ColorUIResource borderColor = MetalLookAndFeel.getControlDarkShadow();
        if (UIManager.getLookAndFeel() instanceof MetalLookAndFeel) {
            MetalLookAndFeel current = (MetalLookAndFeel) UIManager.getLookAndFeel();
            borderColor = MetalLookAndFeel.getControlDarkShadow();
        }
        fieldPane.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, borderColor));

        pack();
        // The sizes are only valid after pack() has laid out the frame, so this must follow it.
        Dimension size = getPreferredSize();
        int scrollBarWidth = new JScrollBar().getPreferredSize().width;

        // Adds one scroll bar's width to each side so that, if the pane scrolls, the bars don't
        // cover the edit fields, e.g. 400x300 with a 17 pixel bar becomes 417x317.
        setPreferredSize(new Dimension(size.width + scrollBarWidth,
            size.height + scrollBarWidth));
    }


    public EditComponent getEditComponent(){
    	return editComponent;
    }

	/**
	 * Focus listener method.  When a focus event occurs this scrolls the
	 * component so that it is in view.
	 * @param aEvent
	 */
	public void focusGained(FocusEvent aEvent)
	{
		Component component;
		Object src = aEvent.getSource();

		if (src instanceof Component)
        {
			component = (Component)src;
			// Bounds are relative to the parent, so they are converted into viewport coordinates
			// before scrolling.
			Rectangle rect = component.getBounds();
			rect =
				SwingUtilities.convertRectangle(component.getParent(), rect, fieldPane.getViewport());
			fieldPane.getViewport().scrollRectToVisible(rect);
		}
	}

	public void focusLost(FocusEvent aEvent) {}



	public  void addFocusListeners(Container container)
    {
		// Recurses depth first: every nested Container gets its own children registered and then
		// itself, so each component in the tree has this dialog as a focus listener exactly once
		// per call.
		for(int i=0; i < container.getComponentCount(); i++)
        {
            Component subComponent = container.getComponent(i);

            if (subComponent instanceof Container)
            {
                addFocusListeners((Container)subComponent);
            }
            else if (subComponent != null)
            {
                subComponent.addFocusListener(this);
			}
		}

        //Must be done regardless
        if (container != null)
        {
		    container.addFocusListener(this);
	    }
    }


	public void show()
	{
		// The frame is added to the desktop each time it is shown; this has to happen before
		// super.show() so the frame has a parent to display in.
		InsightAdministrator.getInsightAdministrator().getDesktop().add(this);
		super.show();
	}

	public void setSelected(boolean b)
	{
		// A veto or any other failure to change selection is ignored; focus is requested either
		// way.
		try
		{
			super.setSelected(b);
		}
		catch(Exception f)
		{
		}
	   this.requestFocus();
	}

	/**
	 * Method called when user pressed cancel.
	 */
	public void cancel()
	{
		dataObject.cancel();
		closeDialog(null);
	}

	/**
	 * Method called when user presses create
	 */
	public void create()
	{
		// A failed verify leaves the dialog open and nothing saved, so the user can correct the
		// entries.
		if(!editComponent.verify())
		{
			return;
		}
		// Save comes before close; closeDialog does not call cancel(), so a saved edit is never
		// cancelled afterwards.
		dataObject.save();
		closeDialog(null);
	}


	/**
	 * Called when dialog is closed.
	 * @param aEvent
	 */
	public void closeDialog(WindowEvent aEvent)
	{
		// Hidden before dispose so the frame leaves the desktop at once; the event argument is
		// never read and may be null.
		setVisible(false);
		dispose();
	}


	//*******************************KEY LISTENER METHODS *******************************
	public void keyPressed(KeyEvent e) {}
	public void keyReleased(KeyEvent e)
	{
		if(e.getKeyCode()==KeyEvent.VK_ENTER)
		{
		   // Enter clicks the create button only when the button is on the panel
		   // (getShowSaveButton() true), so create() runs and saves if verify() passes.
		   if (dataObject.getShowSaveButton())
		   {
		      docButton.doClick();
		   }
		}
		else if(e.getKeyCode()==KeyEvent.VK_ESCAPE)
		{
			cancelButton.doClick();
		}
	}

	public void keyTyped(KeyEvent e) {}




}
