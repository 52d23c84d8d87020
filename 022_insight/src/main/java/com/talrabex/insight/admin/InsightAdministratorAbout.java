package com.talrabex.insight.admin;

import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.InsightVersion;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.metal.MetalLookAndFeel;

/**
* This dialog window displays information about the Insight Administrator Application
* @see com.talrabex.insight.admin.InsightAdministrator
*/
public class InsightAdministratorAbout extends JInternalFrame implements KeyListener, FocusListener
{
	/** The name of this product. */
	public static final String PRODUCT_NAME = "Insight Administrator Tools";
	
	/** This is a reference to the main application class. */
	protected InsightAdministrator insightAdmin = null;
	
	protected JScrollPane fieldPane = null;

	protected JPanel aboutPanel = null;
	
	protected JLabel productNameLabel = null;
	
	protected JLabel releaseNameLabel = null;
	
	/**
	 * Constructor method. This creates the dialog window.
	 */
	public InsightAdministratorAbout(InsightAdministrator insightAdmin)
	{
		// The window can be closed but not resized, maximized or iconified.
		super("About " + PRODUCT_NAME, false, true, false, false);
		this.insightAdmin = insightAdmin;
		
		addInternalFrameListener(new InternalFrameAdapter()
		{
			public void internalFrameClosing(InternalFrameEvent e)
			{
				// The owner is told when this window closes so it can drop its reference to the
				// About window.
				InsightAdministratorAbout.this.insightAdmin.closeAboutWindow();
			}
		});
		
		// Set the icon for this window
		ImageIcon tempIcon = IconMaker.createImage("images/insight-icon.gif");
		
		if (tempIcon != null)
			this.setFrameIcon(tempIcon);
		
		getContentPane().setLayout(new BorderLayout());
		
		fieldPane = new JScrollPane();
		addKeyListener(this);
		
		getContentPane().add(fieldPane, "Center");
		
		// Add the product and release name labels for the window
		productNameLabel = new JLabel(PRODUCT_NAME);
		productNameLabel.setSize(productNameLabel.getPreferredSize());
		
		releaseNameLabel = new JLabel( InsightVersion.releaseName() );
		releaseNameLabel.setSize(releaseNameLabel.getPreferredSize());
		
		aboutPanel = new JPanel(null)
		{
			public Dimension getPreferredSize()
			{
				Insets insets = getInsets();
				
				// The labels are stacked with a 4 pixel gap. The panel is as wide as the wider
				// label plus the insets, and as tall as both labels plus the gap and the insets.
				return new Dimension(
					insets.left + insets.right + Math.max( productNameLabel.getWidth(), releaseNameLabel.getWidth() ),
					insets.top + insets.bottom + 4 + productNameLabel.getHeight() + releaseNameLabel.getHeight() );
			}
			
			public void doLayout()
			{
				Insets insets = getInsets();
				int myWidth = getWidth();
				int myHeight = getHeight();
				Dimension prefSize = getPreferredSize();
				
				// The label block is centred in whatever size the panel is given. With a 50 pixel
				// empty border, the block sits at least 50 pixels from each edge of the panel.
				int labelX = insets.left + ( ( myWidth - prefSize.width ) / 2 );
				int labelY = insets.top + ( ( myHeight - prefSize.height ) / 2 );
				
				productNameLabel.setLocation(labelX, labelY);
				labelY += 4 + productNameLabel.getHeight();
				releaseNameLabel.setLocation(labelX, labelY);
			}
		};
		
		aboutPanel.setBorder(new EmptyBorder(50, 50, 50, 50));
		aboutPanel.add(productNameLabel);
		aboutPanel.add(releaseNameLabel);
		
		fieldPane.setViewportView(aboutPanel);
		
		// Make a border along the bottom of the field area.
		ColorUIResource borderColor = MetalLookAndFeel.getControlDarkShadow();
		if(UIManager.getLookAndFeel() instanceof MetalLookAndFeel)
		{
			MetalLookAndFeel metal = (MetalLookAndFeel)UIManager.getLookAndFeel();
			borderColor = MetalLookAndFeel.getControlDarkShadow();
		}
		fieldPane.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, borderColor));

		pack();
	}
	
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
			Rectangle selected = sourceComp.getBounds();
			Rectangle relativeTo = SwingUtilities.convertRectangle(sourceComp.getParent(), selected, fieldPane.getViewport());
			fieldPane.getViewport().scrollRectToVisible(relativeTo);
		}
	}
	
	/**
	 * This method does nothing in this InternalFrame.
	 */
	public void focusLost(FocusEvent e)
	{
		
	}

	/**
	 * This method takes all of the components inside of a container (i.e. a JPanel) and adds this
	 * window as a FocusListener to the component.
	 */
	protected void addFocusListeners(Container container)
	{
		for (int cnum = 0; cnum < container.getComponentCount(); cnum++)
		{
			Component curComp = container.getComponent(cnum);
			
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
		InsightAdministrator.getInsightAdministrator().getDesktop().add(this);
		super.show();
	}
	
	public void setSelected(boolean b) {
		try {
			super.setSelected(b);
		}
		catch (Exception e) {}
		requestFocus();
	}
	
	/**
	* A <code>keyTyped</code> event is delivered when a valid keyChar is found.
	*/
	public void keyTyped(KeyEvent e)
	{
		
	}
	
	/**
	* A <code>keyPressed</code> event is delivered when certain keys are pressed.
	*/
	public void keyPressed(KeyEvent e)
	{
		
	}
	
	public void keyReleased(KeyEvent e)
	{
		
	}
	
	public void closeDialog()
	{
		closeDialog(null);
	}

	/**
	* Hides and disposes of this window.
	*/
	protected void closeDialog(WindowEvent e)
	{
		setVisible(false);
        dispose();
	}
}
