package com.talrabex.insight.core.insightwizard.gui.view.swing;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.event.IWNavigationEvent;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.event.iface.NavigationListener;
import com.talrabex.insight.core.insightwizard.gui.iface.StatusView;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.core.insightwizard.iface.NavigationMap;
import com.talrabex.insight.core.insightwizard.util.InsightWizardUtils;

import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JPanel;

/**
 * This class is specific to creating a statuspane view.
 *
 * It typicaly consists of a title bar and a message bar.
 *
 */
public class StatusPaneViewAdapter extends PaneViewAdapter implements NavigationListener, StatusView
{
/**
 * The StatusTitle class used by the StatusPane.
 */
	protected StatusTitle statusTitle;


/**
 * The StatusMessage class used by the StatusPane.
 */
	protected StatusMessage statusMessage;

	/**
	 * Initialized before the constructor body runs, so getUINode must already return the node set
	 * by the superclass constructor.
	 */
	protected NavigationMap navMap = getUINode().getUIManager().getWizard().getNavigationMap();



	/**
	 * Constructor used to create a view adapter for the StatusPane
	 * specified by uiNode.
	 *
	 * @param uiNode
	 *
	 * @throws InsightWizardException if not able to successfully
	 * create the StatusPaneViewAdapter
	 */
	public StatusPaneViewAdapter(UINode uiNode)
	throws InsightWizardException
	{
		super(uiNode);
		// Registers for navigation events so the title follows the wizard's current destination.
		navMap.addNavigationListener(this);
	}


	/**
	 * This method creates the JPanel which represents this StatusPane,
	 * and creates the StatusTitle and StatusMessage classes.
	 *
	 * @throws InsightWizardException if not able to successfully
	 * create the StatusPaneViewAdapter
	 */

	public void createUIComponent()
	throws InsightWizardException
	{
		// re-layout the title and message whenever the panel is resized
		//
		setJComponent( new JPanel() {
			public void setBounds(int x, int y, int width, int height) {
				super.setBounds(x, y, width, height);

				// Children are laid out on every resize because the panel has no layout manager
				// that places them.
				layoutChildren(getSize());
			}
		});

		//
		//	Add any skinnable components at this point
		addChildComponents();


		getJComponent().add( statusTitle = new StatusTitle(this) );
		statusTitle.setVisible( true);

		getJComponent().add( statusMessage = new StatusMessage(this) );
		statusMessage.setVisible( true);

		statusMessage.setBackground( InsightWizardUtils.decodeColor( getAttribute("bgcolor") ) );
	}
	
	
	public void onActivate( IWEventBase event )
	throws InsightWizardException
	{
		super.onActivate( event );
		getJPanel().setFocusable( false );
	}

	/**
	 * Lays out the title and message panels to the current size
	 * of this view.
	 */
	public void doLayout()
	{
		layoutChildren( new Dimension( getJPanel().getWidth(), getJPanel().getHeight()) );
	}


	/**
	 * This method sets the statustitle.
	 *
	 * @param title - the title text to display.
	 */
	public void setStatusTitle( String title )
	{
		statusTitle.setStatusTitle( title );
	}


	/**
	 * This method provides the layout for the title and the message
	 * panels.
	 *
	 * @param bounds - the size to layout the panel to
	 */
	public void layoutChildren( Dimension bounds )
	{
		Insets insets = getJPanel().getInsets();
		// The inner height is split in half: the title takes the top half, the message the bottom
		// half minus 2 pixels. For a height of 60 with no insets both halves are 30 and the
		// message gets 28.
		Dimension dim  = new Dimension(	bounds.width -(insets.left + insets.right), (bounds.height-(insets.top+insets.bottom))/2);
		statusTitle.setBounds( 		insets.left, insets.top, 	dim.width, dim.height );
		statusMessage.setBounds( 	insets.left, dim.height+insets.top, dim.width, dim.height - 2);
	}


	/**
	 * This method lays out the title and message panels to the final
	 * size of this view.
	 */
	public void finalizeLayout() {
		Dimension size = new Dimension( getJPanel().getWidth(), getJPanel().getHeight() );
		layoutChildren( size );
	}


	/**
	 * This method is used to receive notification of a navigation event.
	 *
	 * @param event - the navigation event
	 */
	public void onNavigate( IWEventBase event )
	{

		// ignore our proxy event
		//
		IWNavigationEvent evt = (IWNavigationEvent)event;

		// Proxy events only change the navigation map and have no destination to show, so they
		// leave the title as it is.
		if ( event.getEventID().equals("event_proxy_add") || event.getEventID().equals("event_proxy_remove") || event.getEventID().equals("event_proxy_reset")  )
		{
			logWarning("statuspane - ignoring navmap change");
			return;
		}

		// Use the destination's resource key as the title.
		//
		statusTitle.setStatusTitle(
			getUINode().getUIManager().getDisplayResource( evt.getDestination().getElement().searchAttributeList( "reskey" ) ) );
	}


	/**
	 * This method provides access to the status title text.
	 *
	 * @return - a String containing the status title text
	 */
	public String getStatusTitle()
	{
		return statusTitle.getStatusTitle();
	}


	/**
	 * This method is used to set the status messages
	 *
	 * @param level - the level of the message
	 * @param msgID - the key of the message to display
	 * @param args - the arguments to display in the message
	 */
	public void setStatusMessage( int level, String msgID, Object [] args )
	{
		statusMessage.setStatusMessage( level, msgID, args );
	}


	/**
	 * This method provides access to the status message text.
	 *
	 * @return - a String containing the status message text
	 */
	public String getStatusMessage()
	{
		return statusMessage.getStatusMessage();
	}


	/**
	 * This method provides access to the status level
	 * (NONE, INFO, WARNING, ERROR)
	 *
	 * @return - the integer representing the status level
	 */
	public int getStatusLevel()
	{
		return statusMessage.getStatusLevel();
	}


	/**
	 * This clears the status message
	 */
	public void clearStatus()
	{
		statusMessage.clearStatus();
	}


	/**
	 * Always accepts events and does nothing after they are delivered.
	 */
	public boolean preEventNotification( IWEventBase event ) {
		return true;
	}

	public void postEventNotification( IWEventBase event, boolean delivered ) {
	}

}
