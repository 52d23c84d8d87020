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
* This non-modal dialog window can be used to edit an InsightAdministrator object.  It is
* shown as an internal frame on the administrator's desktop, with a save and a cancel button
* below the editing component of the data object.
*/
public class EditDialog extends JInternalFrame implements KeyListener, FocusListener
{
	/** Container of the panel creation fields. */
	protected JScrollPane fieldPane = null;
	
	/** This field contains the panel to hold the buttons. */
	protected JPanel buttonPanel = null;
	
	/** The button to save what the user has input */
	protected JButton saveButton = null;
	
	/** The button that allows the user to cancel out of a dialog window. */
	protected JButton cancelButton = null;
	
	/** The data object that the dialog holds */
	protected EditableDataObject dataObject = null;
	
	/**The component that allows the user to edit the object's properties. */
	protected EditComponent editComponent = null;

	/**
	* Constructor method.
	* @param isModal	not used by this implementation.
	* @param dataObject	the object to use to create the component.
	*/
	public EditDialog(Frame frame, boolean isModal, EditableDataObject dataObject)
	{
		// The title comes from the data object before the other constructor runs, so a null
		// dataObject fails here with a NullPointerException.
		this(frame, dataObject.getEditWindowTitle(), isModal, dataObject);
	}

	/**
	* Constructor method.
	* @param windowTitle	the title of the window.
	* @param isModal	not used by this implementation.
	* @param dataObject	the object to use to create the component.
	*/
	public EditDialog(Frame frame, String windowTitle, boolean isModal, final EditableDataObject dataObject)
	{
		super(windowTitle, true, true, true, true);
		this.dataObject = dataObject;
		
		// Closing the frame from its title bar runs the same cancel path as the Cancel button, so
		// the data object is always told the edit was abandoned.
		addInternalFrameListener(new InternalFrameAdapter() {
			public void internalFrameClosing(InternalFrameEvent e) {
				cancel();
			}
		});
		
		// set the icon for this window
		ImageIcon tempIcon = dataObject.getEditWindowIcon();
		if(tempIcon != null)
			this.setFrameIcon(tempIcon);		

		// set up the new dialog
  		getContentPane().setLayout(new BorderLayout());

		// initialize the panels and buttons
		fieldPane = new JScrollPane();
		buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout());

		// Both buttons get this same preferred size, 100 by 29 pixels, so Save and Cancel line up
		// evenly in the flow layout.
		Dimension buttonDim = new Dimension(100, 29);

		// save button
	    saveButton = new JButton(dataObject.getSaveButtonText());
	    saveButton.addActionListener(new ActionListener() {
    		public void actionPerformed(ActionEvent e) {
    			save();
    		}
    	});
	    // Enter on the focused Save button saves and Escape cancels. doClick routes both through
	    // the buttons' action listeners rather than calling save or cancel directly.
	    saveButton.addKeyListener(new KeyListener()
	   	{	// These two methods must be declared, but do nothing
    		public void keyPressed(KeyEvent e){}
	        public void keyTyped(KeyEvent e) {}
	        public void keyReleased(KeyEvent e)
			{
	        	if(e.getKeyCode() == KeyEvent.VK_ENTER)
	        	{	//do the same thing as if the save button were clicked
					saveButton.doClick();
	        	}
	        	else if(e.getKeyCode() == KeyEvent.VK_ESCAPE)
	        		cancelButton.doClick();
	        }
	    });
	    saveButton.setPreferredSize(buttonDim);

		// cancel button
	    cancelButton = new JButton(dataObject.getCancelButtonText());
	    cancelButton.addActionListener(new ActionListener() {
    		public void actionPerformed(ActionEvent e) {
    			cancel();
    		}
    	});
	    // On the Cancel button both Enter and Escape cancel, so pressing Enter while Cancel has
	    // focus never saves.
	    cancelButton.addKeyListener(new KeyListener()
	   	{	// These two methods must be declared, but do nothing
    		public void keyPressed(KeyEvent e){}
	        public void keyTyped(KeyEvent e) {}
	        public void keyReleased(KeyEvent e)
			{
	        	if(e.getKeyCode() == KeyEvent.VK_ENTER ||
	        	   e.getKeyCode() == KeyEvent.VK_ESCAPE)
	        	{
					cancelButton.doClick();
	        	}
	        }
	    });
	    cancelButton.setPreferredSize(buttonDim);

		// add the buttons to the panel
		if (dataObject.getShowSaveButton())
			buttonPanel.add(saveButton);
	    // Cancel is always added. Save is added only when the data object allows it, and Enter on
	    // the dialog saves only in that case.
	    buttonPanel.add(cancelButton);

		// listen for Enter and Escape on the dialog itself
		addKeyListener(this);

		// add the panels to the main dialog
		getContentPane().add(fieldPane, "Center");
		getContentPane().add(buttonPanel, "South");
		
		editComponent = dataObject.getEditComponent();

		// if anything gets focus, make sure its completely visible
		// in the fieldPane (because its next to a scrollbar)
		addFocusListeners(editComponent);

		// The commit flag starts false only after the edit component has been built, so setup code
		// cannot leave the object marked as changed.
		dataObject.requiresCommit = false;

		fieldPane.setViewportView(editComponent);
		
		editComponent.addKeyListener(this);

		// make a border so we can distinguish the field area from the button area.
		ColorUIResource borderColor = MetalLookAndFeel.getControlDarkShadow();
		if(UIManager.getLookAndFeel() instanceof MetalLookAndFeel)
		{
			MetalLookAndFeel metal = (MetalLookAndFeel)UIManager.getLookAndFeel();
			borderColor = MetalLookAndFeel.getControlDarkShadow();
		}
		fieldPane.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, borderColor));
	
		// Packing first gives the natural size of the content. The scrollbar allowance below is
		// added on top of that size.
		pack();
		
		// reset the preferred size to account for a scrollbar, if there is one

		Dimension basePref = getPreferredSize();
		// Width and height both grow by one scrollbar thickness. For example, a 400 by 300 pack
		// with a 17 pixel bar gives a preferred size of 417 by 317.
		int scrollSize = new JScrollBar().getPreferredSize().width;
	
		setPreferredSize(new Dimension(basePref.width + scrollSize, basePref.height +scrollSize));
	}
	
	/**
	 * This method returns the EditComponent that was used to display the current object.
	 * @return the EditComponent
	 */
	public EditComponent getEditComponent() { return editComponent; }	
	
	/**
	 * This method makes sure that the currently selected component is visible
	 * in this dialog's viewport.
	 */
	public void focusGained(FocusEvent e)
	{
		Object source = e.getSource();
		
		if (source instanceof Component)
		{
			Component sourceComp = (Component)source;
			// The bounds are in the parent's coordinates, so they are converted to viewport
			// coordinates before scrolling.
			Rectangle selected = sourceComp.getBounds();
			Rectangle relativeTo = SwingUtilities.convertRectangle(sourceComp.getParent(), selected, fieldPane.getViewport());
			fieldPane.getViewport().scrollRectToVisible(relativeTo);
		}
	}
	
	/**
	 * This method does nothing for this FocusListener
	 */
	public void focusLost(FocusEvent e)
	{
		
	}

	/**
	 * This method takes all of the components inside of a container (i.e. a JPanel) and adds this
	 * EditDialog as a FocusListener to the component.
	 */
	public void addFocusListeners(Container container)
	{
		for (int cnum = 0; cnum < container.getComponentCount(); cnum++)
		{
			Component curComp = container.getComponent(cnum);
			
			// Containers are walked recursively and also get the listener themselves at the end,
			// so every level of nesting receives focus events.
			if (curComp instanceof Container)
				addFocusListeners((Container)curComp);
			else if (curComp != null)
				curComp.addFocusListener(this);
		}
		
		// set the container to be a FocusListener
		if (container != null)
			container.addFocusListener(this);
	}
	
	/**
	 * This overridden method adds this dialog to the desktop then calls
	 * the parent's show. Basically this is a non-modal dialog that shows
	 * itself like an InternalFrame.
	 */
	public void show() {
		// The frame adds itself to the administrator desktop each time it is shown, so callers
		// need not place it there first.
		InsightAdministrator.getInsightAdministrator().getDesktop().add(this);
		super.show();
	}
	
	public void setSelected(boolean b) {
		// A veto or other failure while selecting is ignored, and focus is still requested so keys
		// reach this dialog's key listener.
		try {
			super.setSelected(b);
		}
		catch (Exception e) {}
		requestFocus();
	}

	// ================= KeyListener methods ================== //
	
	/** Does nothing here. */
	public void keyPressed(KeyEvent e){}
	
	/**
	* This method responds to key actions: Enter saves when saving is offered, Escape cancels.
	*
	* @param e	the key event.
	*/
	public void keyReleased(KeyEvent e)
	{

		if(e.getKeyCode() == KeyEvent.VK_ENTER)
		{	//do the same thing as if the save button were clicked
			if(dataObject.getShowSaveButton())
				saveButton.doClick();
		}
		else if(e.getKeyCode() == KeyEvent.VK_ESCAPE)
			cancelButton.doClick();
	}
                
    /** Does nothing here. */
    public void keyTyped(KeyEvent e) {}
    
	/**
	 * Cancels the dialog.
	 */
	public void cancel()
	{
		dataObject.cancel();
		closeDialog(null);
	}

	/**
	 * saves the dialog.
	 */
	public void save()
	{
		// If verification fails, the dialog stays open and the data object is not saved.
		if(!editComponent.verify())
			return;
		dataObject.save();
		closeDialog(null);
	}

	/**
	 * Closes and Diposes of this dialog. Called when a subclass determines
	 * that it's time to close this dialog.
	 * @param e	the window event that may have caused this call to happen.
	 */
	public void closeDialog(WindowEvent e)
	{
		setVisible(false);
        dispose();
	}
}
