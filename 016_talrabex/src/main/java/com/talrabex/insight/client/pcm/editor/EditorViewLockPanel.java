package com.talrabex.insight.client.pcm.editor;

import com.talrabex.insight.client.MedeComponentFactory;
import com.talrabex.insight.inscribe.MedeEntityLockException;
import com.talrabex.insight.client.MedeResources;
import com.talrabex.insight.client.medemetal.MedeMetalTheme;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUser;
import com.talrabex.insight.server.inscribe.EntityKey;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JViewport;
import javax.swing.border.Border;

public class EditorViewLockPanel
extends JPanel
implements MouseListener, ActionListener
{
	/** Sends a message to the debug output at the default level. */
	public static void debugOut(String s)
	{
		debugOut(s, Debug.MEDIUM);
	}

	/**
	 * Send a message to standard out. This will only show up with the debug level is high enough.
	 *
	 * @param s - The message to be send out.
	 */
	public static void debugOut(String s, int debugLevel)
	{
		// Messages from this class carry the prefix EditorTopPanel, not the class name.
		Debug.debugOut("EditorTopPanel: " + s, debugLevel);
	}

	/***** Constants *****/
	protected static final int SPACING = 5;
	protected static final int BUTTON_HEIGHT = 20;
	protected static final int BUTTON_WIDTH = 30;

	/***** Variables *****/
	protected JTextArea messageLabel;
	protected EditorView editorView;
	protected JPanel messagePanel;
	protected JButton toFrontButton;
	protected EntityKey entity;


	/** Component Constructor */
	public EditorViewLockPanel()
	{
		super(null);

		Border blackBorder = BorderFactory.createMatteBorder(2, 2, 2, 2, Color.black);
		Border emptyBorder = BorderFactory.createEmptyBorder(2, 2, 2, 2);

		// An alpha of 100 makes the black background partly see-through, dimming whatever lies
		// behind the panel.
		setBackground(new Color(0, 0, 0, 100));
		setOpaque(false);
		messageLabel = MedeComponentFactory.createTextAreaLabel("");
		toFrontButton = MedeComponentFactory.createRolloverButton
			("ok", "toFront", this);

		messagePanel = new JPanel(null)
		{
			public void doLayout()
			{
				Insets insets = getInsets();
				int panelWidth = getWidth() - insets.left - insets.right;
				int panelHeight = getHeight() - insets.top - insets.bottom;
				Component[] components = getComponents();
				// The first child is centred vertically and each later one is stacked below it
				// with a 10-pixel gap; components[0] requires at least one child.
				int currentY = (int)(((double)(getHeight()/2)) - ((components[0].getHeight()/2)));
				for(int i = 0; i < components.length; i++)
				{
					int x = (int)(((double)(getWidth()/2)) - ((components[i].getWidth()/2)));
					components[i].setLocation(x, currentY);
					components[i].doLayout();
					currentY = currentY + (SPACING*2) + components[i].getHeight();
				}
			}
		};

		messagePanel.add(messageLabel);
		messagePanel.add(toFrontButton);
		messagePanel.setBackground(MedeMetalTheme.MEDE_SPLASH_BACKGROUND);
		messagePanel.setOpaque(true);
		messagePanel.setBorder(BorderFactory.createCompoundBorder(blackBorder, emptyBorder));

		// Listening to its own mouse events, with every handler empty, lets the panel receive
		// clicks so they do not reach the components underneath.
		this.addMouseListener(this);

		add(messagePanel);
	}

	/** Fills the panel with its translucent background over the content behind it. */
	protected void paintComponent(Graphics g)
	{
		g.setColor(getBackground());
		g.fillRect(0, 0, getWidth(), getHeight());
		super.paintComponent(g);
	}

	public Dimension getPreferredSize()
	{
		Dimension panelSize = getSize();
			if(getParent() instanceof JViewport)
			{
				panelSize.width = ((JViewport) getParent()).getExtentSize().width;
			}

		// add initial vertical inset
		Insets insets = getInsets();
		panelSize.height = insets.top + insets.bottom;
		int panelWidth   = panelSize.width - insets.left - insets.right;

		// Add the heights of all components to the height of the panel.  The
		// components width is set to the panel width and the height is left as
		// the prefered height.
		Component[] components = getComponents();
		for(int i = 0; i < components.length; i ++)
		{
			// Zero height with the panel width makes the child's doLayout settle on its preferred
			// height for that width.
			components[i].setSize(panelWidth, 0); // key to convert to pref height
			components[i].doLayout();
			panelSize.height += components[i].getHeight() + SPACING;
		}

		return panelSize;
	}

	/**
	 * Do the other components layout logic here.
	 */
	public void doLayout()
	{
		Insets insets = getInsets();
		int panelWidth = getWidth() - insets.left - insets.right;
		int panelHeight = getHeight() - insets.top - insets.bottom;


		// The message is first wrapped at a fixed width of 200, then its height is set to the
		// preferred height of the wrapped text.
		messageLabel.setSize(200, 50);
		messageLabel.doLayout();
		messageLabel.setSize(messageLabel.getWidth(), messageLabel.getPreferredSize().height );
		if(entity != null)
		{
			toFrontButton.setVisible(true);
			// With an entity the panel grows to fit the button plus a 75-pixel margin; without one
			// it is 25 pixels taller than the message alone, and it is 30 wider in both cases.
			messagePanel.setSize(messageLabel.getWidth() + (SPACING*6),
				messageLabel.getHeight() + toFrontButton.getHeight() + 75);
		}
		else
		{
			toFrontButton.setVisible(false);
			messagePanel.setSize(messageLabel.getWidth() + (SPACING*6),
				messageLabel.getHeight() + (SPACING*5));
		}
		toFrontButton.setSize(BUTTON_WIDTH, BUTTON_HEIGHT);
		int y = (int)(((double)(panelHeight/2)) - ((messagePanel.getHeight()/2)));
		int x = (int)(((double)(panelWidth/2)) - ((messagePanel.getWidth()/2)));
		messagePanel.setLocation(x, y);
		messagePanel.doLayout();
	}

	public void setLockExceptionText(MedeEntityLockException lockException)
	{
		try
		{
			// The entity is cleared first so the button stays hidden even if reading the lock
			// fails; any failure falls back to a fixed message.
			entity = null;
			InsightUser lockingUser = lockException.getLock().getLockingUser();
			String args[] = { lockingUser.getFullName(), lockException.getLock().getLockTimeStamp().getFull()};
			String labelText1 = MedeResources.get(MedeResources.ENTITY_EDITOR_LOCK_WARNING, args);
			setLockExceptionText(labelText1);

		}
		catch(Exception e)
		{
			/** @todo Do we need some indication if this happens??? */
			setLockExceptionText("The entity is locked.");
		}

		/** @todo probably need to add a refresh button here with a listener, rather than setting one from outside */

	}

	public void setLockExceptionText(String message)
	{
		// A plain message always clears the entity, so the button is shown only through the
		// overload that takes one.
		entity = null;
		messageLabel.setText(message);
		messagePanel.doLayout();
		doLayout();


	}

	public void setLockExceptionText(String message, EntityKey entity)
	{

		messageLabel.setText(message);
		this.entity = entity;
		messagePanel.doLayout();
		doLayout();



	}



	public void mouseClicked(MouseEvent e)
	{
	}

	public void mouseEntered(MouseEvent e)
	{
	}

	public void mouseExited(MouseEvent e)
	{
	}

	public void mousePressed(MouseEvent e)
	{
	}

	public void mouseReleased(MouseEvent e)
	{
	}

	public void actionPerformed(ActionEvent e)
	{
		debugOut("action " + e.getActionCommand());
	}
}
