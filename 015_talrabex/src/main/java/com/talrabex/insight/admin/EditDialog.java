/*
 * Hosts an editable data object's edit component in a scrolling internal frame with Save and
 * Cancel buttons. The constructor takes the title, icon, button texts and the edit component from
 * the data object. Save runs the component's verify, then the object's save; Cancel runs the
 * object's cancel. Both then close the frame through closeDialog. Enter and Escape reach the same
 * paths by calling doClick on the buttons, and focus listeners scroll each focused field into
 * view.
 */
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
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.metal.MetalLookAndFeel;

public class EditDialog extends JInternalFrame implements KeyListener, FocusListener
{
	protected JScrollPane fieldPane = null;
	protected JPanel buttonPanel = null;
	protected JButton saveButton = null;
	protected JButton cancelButton = null;

	protected EditableDataObject dataObject = null;
	protected EditComponent editComponent = null;

	public EditDialog(Frame frame, boolean modal, EditableDataObject dataObject)
	{
		this(frame, dataObject.getEditWindowTitle(), modal, dataObject);
	}

	public EditDialog(Frame frame, String title, boolean modal, EditableDataObject dataObject)
	{
		// The four flags make the frame resizable, closable, maximizable and iconifiable.
		super(title, true, true, true, true);

		this.dataObject = dataObject;
		this.addInternalFrameListener(new EditDialogClosure(this));

		ImageIcon frameIcon = dataObject.getEditWindowIcon();
		if (frameIcon != null)
			setFrameIcon(frameIcon);

		getContentPane().setLayout(new BorderLayout());

		fieldPane = new JScrollPane();
		buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout());
		// Both buttons share this size, so they line up at equal width.
		Dimension buttonSize = new Dimension(100, 29);
		saveButton = new JButton(dataObject.getSaveButtonText());
		saveButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				save();
			}
		});
		saveButton.addKeyListener(new KeyListener()
		{
			public void keyPressed(KeyEvent evt)
			{
			}

			public void keyTyped(KeyEvent evt)
			{
			}

			// The focused Save button turns Enter into a Save click and Escape into a Cancel
			// click. doClick fires the action listeners, so keyboard and mouse take the same
			// route.
			public void keyReleased(KeyEvent evt)
			{
				if (evt.getKeyCode() == KeyEvent.VK_ENTER)
				{
					saveButton.doClick();
				}
				else if (evt.getKeyCode() == KeyEvent.VK_ESCAPE)
				{
					cancelButton.doClick();
				}
			}
		});
		saveButton.setPreferredSize(buttonSize);

		cancelButton = new JButton(dataObject.getCancelButtonText());
		cancelButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				cancel();
			}
		});
		cancelButton.addKeyListener(new KeyListener()
		{
			public void keyPressed(KeyEvent evt)
		  	{
		  	}

			public void keyTyped(KeyEvent evt)
		  	{
		  	}

			public void keyReleased(KeyEvent evt)
		  	{
				// On the Cancel button, both Enter and Escape cancel.
				if(evt.getKeyCode() == KeyEvent.VK_ENTER || evt.getKeyCode() == KeyEvent.VK_ESCAPE )
				{
					cancelButton.doClick();
				}
		  	}
		});

		cancelButton.setPreferredSize(buttonSize);

		// When the data object hides Save, only Cancel is added, and keyReleased then maps Enter
		// to Cancel as well.
		if (dataObject.getShowSaveButton() == true)
			buttonPanel.add(saveButton);
		buttonPanel.add(cancelButton);

		addKeyListener(this);

		getContentPane().add(fieldPane, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);

		editComponent = dataObject.getEditComponent();
		// This must run after the edit component is obtained, because it walks that component's
		// tree to attach the scroll-into-view focus listener.
		this.addFocusListeners(editComponent);
		dataObject.requiresCommit = false;
		fieldPane.setViewportView(editComponent);
		editComponent.addKeyListener(this) ;

		ColorUIResource controlDarkShadow = MetalLookAndFeel.getControlDarkShadow();
		if(UIManager.getLookAndFeel() instanceof MetalLookAndFeel)
			controlDarkShadow = MetalLookAndFeel.getControlDarkShadow();

		fieldPane.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, controlDarkShadow));

		// pack computes the natural size. Both dimensions then grow by one scrollbar thickness so
		// a scrollbar can appear without covering content. For example, 400x300 with a 17-pixel
		// bar becomes 417x317.
		pack();
		Dimension pSize = getPreferredSize();
		int scrollWidth = new JScrollBar().getPreferredSize().width;
		pSize.width += scrollWidth;
                pSize.height += scrollWidth;

		setPreferredSize(pSize);
	}

	public EditComponent getEditComponent()
	{
		return editComponent;
	}

    public void focusGained(FocusEvent evt)
	{
    	Object source  = evt.getSource();
    	if(source instanceof Component)
    	{
    		Component comp = (Component )source ;
    		Rectangle bounds = comp.getBounds();
    		// getBounds is relative to the parent, so the rectangle is converted into viewport
    		// coordinates before scrollRectToVisible uses it.
    		Rectangle transformedBounds = SwingUtilities.convertRectangle(comp.getParent(), bounds, fieldPane.getViewport());
    		fieldPane.getViewport().scrollRectToVisible(transformedBounds);
		}
	}

    public void focusLost(FocusEvent evt)
	{
	}


    public void addFocusListeners(Container container)
    {
		for(int i = 0; i < container.getComponentCount(); i++)
		{
    		Component component = container.getComponent(i);
    		// Every JComponent is a Container, so Swing children are reached by recursion and get
    		// the listener through the container step. The else branch only handles non-container
    		// AWT components.
    		if(component instanceof Container)
    		{
    			addFocusListeners((Container )component);
    		}
    		else if( component != null )
    		{
    			component.addFocusListener(this);
    		}

		}

		if( container != null)
			container.addFocusListener(this);
	}

	public void show()
	{
		// An internal frame needs a desktop pane to appear, so it is added to the administrator's
		// desktop before super.show.
		InsightAdministrator.getInsightAdministrator().getDesktop().add(this);
		super.show();
	}

	public void setSelected(boolean val)
	{
		// A vetoed selection throws; the exception is swallowed and focus is requested anyway.
		try
		{
			super.setSelected(val);
		}
		catch (Exception e)
		{
		}
		requestFocus();
	}

	public void cancel()
	{
		dataObject.cancel();
		closeDialog(null);
	}

	public void save()
	{
		// If verification fails, the dialog stays open and the data object's save is not called.
		if (editComponent.verify() == false)
			return;

		dataObject.save();
		closeDialog(null);
	}

	public void closeDialog(WindowEvent evt)
	{
		setVisible(false);
		dispose();
	}

	public void keyPressed(KeyEvent evt)
  	{
  	}

	public void keyReleased(KeyEvent evt)
  	{
		// Enter means Save when Save is shown and Cancel otherwise; Escape always cancels.
		if(evt.getKeyCode() == KeyEvent.VK_ENTER)
		{
			if (dataObject.getShowSaveButton() == true)
				saveButton.doClick();
			else
				cancelButton.doClick();
		}
		else if(evt.getKeyCode() == KeyEvent.VK_ESCAPE)
		{
			cancelButton.doClick();
		}
  	}

	public void keyTyped(KeyEvent evt)
  	{
  	}


}
