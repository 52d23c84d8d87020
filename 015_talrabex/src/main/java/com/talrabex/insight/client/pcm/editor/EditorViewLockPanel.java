package com.talrabex.insight.client.pcm.editor;

import com.talrabex.insight.client.MedeComponentFactory;
import com.talrabex.insight.client.MedeEntityLockException;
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
import javax.swing.border.MatteBorder;

/**
 *	Shows a message stating that this entity is locked by another user
 */
public class EditorViewLockPanel extends JPanel
	 								implements MouseListener, ActionListener
{
	/**
	 *	Spacing between elements
	 */
	protected static final int	SPACING		= 5;

	/**
	 *	Button Height
	 */
	protected static final int	BUTTON_HEIGHT	= 20;

	/**
	 *	Button Width
	 */
	protected static final int	BUTTON_WIDTH	= 30;


	/**
	 *	Text area to show the error message
	 */
	protected JTextArea	messageLabel;

	/**
	 *	EditorView component this panel is shown on
	 */
	protected EditorView	editorView;

	/**
	 *	Contains the messageLabel and the toFrontButton
	 */
	protected JPanel messagePanel;

	/**
	 *	Button shown when a locked entity is set
	 */
	protected JButton 	toFrontButton;

	protected EntityKey entity;


	/**
	 *	Prints out debug statements when debug level is 2
	 *	@param msg message to print when debuging
	 */
    public static void debugOut(String msg)
    {

        debugOut(msg, 2);

	}


	/**
	 *	Prints out debug statements when debug level is higher than or = to level param
	 *	@param msg message to print when debuging
	 *	@param level level of debug printed
	 */
	public static void debugOut(String msg, int level)
	{

		Debug.debugOut("EditorTopPanel: " + msg, level);
	}


	/**
	 *	Constructor
	 */
	public EditorViewLockPanel()
	{
		super(null);

		// Black with alpha 100 dims whatever lies behind this panel, while the message box stays
		// fully opaque.
		setBackground(new Color(0, 0, 0, 100));
		setOpaque(false);

		messageLabel = MedeComponentFactory.createTextAreaLabel("");

		toFrontButton = MedeComponentFactory.createRolloverButton("ok", "toFront" , this);

		messagePanel = new JPanel(null)
		{
			public void doLayout()
			{
				Insets  insets       = getInsets();
				int		usableWidth  = getWidth()  - insets.left - insets.right;
				int		usableHeight = getHeight() - insets.top  - insets.bottom;

				// Stack the children vertically, centered horizontally
				Component[] components = getComponents();
				// The vertical start uses only the first child's height, so the panel must contain
				// at least one component. This panel always holds the label and the button.
				int y = (int)(((double)(getHeight()/2)) - ((double)(components[0].getHeight()/2)));
				for (int i = 0; i < components.length; i++)
				{
					int x = (int)(((double)(getWidth()/2)) - ((double)(components[i].getWidth()/2)));
					components[i].setLocation(x, y);
					components[i].doLayout();

					// Children are stacked with twice SPACING (10 pixels) between them.
					y += (SPACING * 2) + components[i].getHeight();
				}
			}
		};
		messagePanel.add(messageLabel);
		messagePanel.add(toFrontButton);
		messagePanel.setBackground(MedeMetalTheme.MEDE_SPLASH_BACKGROUND);
		messagePanel.setOpaque(true);

		MatteBorder outerMatte = BorderFactory.createMatteBorder(2,2,2,2, Color.black);
		Border innerEmpty = BorderFactory.createEmptyBorder(2,2,2,2);
		messagePanel.setBorder(BorderFactory.createCompoundBorder(outerMatte, innerEmpty));

		addMouseListener(this);

		// Add the component to the container

		add(messagePanel);
	}

	/**
	 *	Fills the panel with its translucent background over the content behind it
	 *	@param g Graphics to paint with
	 */
	protected void paintComponent(Graphics g)
	{
		g.setColor(getBackground());
		g.fillRect(0, 0, getWidth(), getHeight());
		super.paintComponent(g);
	}

	/**
	 *	Resets panel preferred size
	 *	@return Dimension preferred size
	 */
	public Dimension getPreferredSize()
	{
		Dimension	preferred = getSize();

		// Set the preferred width equal to the viewport's width

		if ( getParent() instanceof JViewport )
			preferred.width = ((JViewport)getParent()).getExtentSize().width;

		Insets  insets = getInsets();

		preferred.height = insets.top + insets.bottom;

		int	usableWidth  = preferred.width  - insets.left - insets.right;

		Component[]  children = getComponents();

		for ( int i = 0; i < children.length; i++ )
		{
			children[i].setSize(usableWidth, 0);
			children[i].doLayout();

			preferred.height += children[i].getHeight() + SPACING;
		}

		return preferred;
	}


	/**
	 *	Lays out this container's children
	 */
	public void doLayout()
	{
		Insets	insets  = getInsets();

		int		usableWidth  = getWidth() - insets.left - insets.right;
		int		usableHeight = getHeight() - insets.top - insets.bottom;

		// Place the rows

		messageLabel.setSize(200, 50);
		messageLabel.doLayout();
		messageLabel.setSize(messageLabel.getWidth(), messageLabel.getPreferredSize().height);

		if(entity != null)
		{
			toFrontButton.setVisible(true);
			// An extra 50 pixels of height are reserved for the OK button when an entity key is
			// set. The width adds 30 pixels of padding around the text in both branches.
			messagePanel.setSize(messageLabel.getWidth() + 30, messageLabel.getHeight() + toFrontButton.getHeight() + 75);
		}
		else
		{
			toFrontButton.setVisible(false);
			messagePanel.setSize(messageLabel.getWidth() + 30, messageLabel.getHeight() + 25);
		}

		// The button is sized after the panel height is computed, so the first layout uses its
		// earlier height.
		toFrontButton.setSize(30, 20);

		int x;
		int y;
		// The message box is centred within the usable area, measured from the inset-free origin.
		// For 400x300 with a 230x75 box: x = 200 - 115 = 85, y = 150 - 37 = 113.
		y = (int)(((double)(usableHeight/2)) - ((double)(messagePanel.getHeight()/2)));
		x = (int)(((double)(usableWidth/2)) - ((double)(messagePanel.getWidth()/2)));

		messagePanel.setLocation(x, y);
		messagePanel.doLayout();
	}


	/**
	 *	Sets the lock exception text to include the user's name who locked the entity
	 *	@param lockException MedeEntityLockException lock exception to process information from
	 */
	public void setLockExceptionText(MedeEntityLockException lockException)
	{
		try
		{
			// The entity key is cleared so the OK button stays hidden for plain lock warnings.
			entity = null;
			InsightUser user = lockException.getLock().getLockingUser();
			String[]  args  = {user.getFullName(), lockException.getLock().getLockTimeStamp().getFull()};
			String  text = MedeResources.get(MedeResources.ENTITY_EDITOR_LOCK_WARNING, args);

			setLockExceptionText(text);

		}
		catch ( Exception exception )
		{
			// Any failure reading the lock owner or timestamp falls back to a generic message
			// instead of propagating.
			setLockExceptionText("The entity is locked.");
		}
	}


	/**
	 *	Sets the lock exception text as the passed string
	 *	@param	message	String new text for the panel
	 */
	public void setLockExceptionText(String message)
	{
		entity = null;
		messageLabel.setText(message);
		// The inner panel is laid out before the outer one, which then resizes and recentres it.
		// The outer doLayout lays out the inner panel again at its new size.
		messagePanel.doLayout();
		doLayout();
	}


	/**
	 *	Sets the lock exception text as the passed string
	 *	@param	message	String new text for the panel
	 *	@param	locked	EntityKey of the locked entity
	 */
	public void setLockExceptionText(String message, EntityKey locked)
	{
		messageLabel.setText(message);
		// A non-null key makes the next layout show the OK button and enlarge the box.
		this.entity = locked;
		messagePanel.doLayout();
		doLayout();
	}


	/********************************************************************
	**	MouseListener methods
	********************************************************************/

	/**
	 *	Dummy MouseListener method
	 */
	public void mouseClicked(MouseEvent event)
	{}

	/**
	 *	Dummy MouseListener method
	 */
	public void mouseEntered(MouseEvent event)
	{}

	/**
	 *	Dummy MouseListener method
	 */
	public void mouseExited(MouseEvent event)
	{}

	/**
	 *	Dummy MouseListener method
	 */
	public void mousePressed(MouseEvent event)
	{}

	/**
	 *	Dummy MouseListener method
	 */
	public void mouseReleased(MouseEvent event)
	{}



	/**
	 *	Logs the action command
	 */
	public void actionPerformed(ActionEvent event)
	{
		// The OK button's command only reaches this log. Nothing else happens on click.
		debugOut("action " + event.getActionCommand());
	}
}
