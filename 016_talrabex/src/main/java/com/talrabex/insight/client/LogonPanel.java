package com.talrabex.insight.client;

import com.talrabex.insight.client.lunametal.MetalComboBoxIconLogon;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightResourceBundle;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.KeyString;
import com.talrabex.insight.server.ResourceBundleString;
import com.talrabex.insight.server.ValueString;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.List;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.metal.MetalComboBoxButton;

public class LogonPanel extends JPanel implements ActionListener, KeyListener, FocusListener
{
	/** Action command string for cancel. */
	protected static final String CMD_CANCEL = "cancel";

	/** Action command string for logon. */
	protected static final String CMD_LOGON = "logon";

	/** Default Dimension. */
	protected static final Dimension DEFAULT_SIZE = new Dimension(220, 160);

	/**
	 * Logs the debug message.
	 * 
	 * @param msg Message to log.
	 */
	public static void debugOut( String msg)
	{
		debugOut( msg, Debug.MEDIUM);
	}

	/**
	 * Logs the specified debug message to the specified logging level.
	 * 
	 * @param msg Message to log.
	 * @param level Level to debug the message.
	 */
	public static void debugOut( String msg, int level)
	{
		Debug.debugOut( "LogonPanel: " + msg, level);
	}

	/** Splash of the associated Logon. */
	protected Splash splash = null;

	/** Name entry field. */
	protected JTextField nameField = new JTextField();

	/** Password entry field. */
	protected JPasswordField passwordField = new JPasswordField();

	/** Language entry field. */
	protected JComboBox languageComboBox = new LogonJComboBox(
		LocaleSetter.getLocaleNames());

	/** Name field label. */
	protected JLabel nameLabel = null;

	/** Password field label. */
	protected JLabel passwordLabel = null;

	/** Language field label. */
	protected JLabel languageLabel = null;

	/** Server Field label. */
	protected JLabel serverLabel = null;

	/** Field showing server address. */
	protected JComponent serverAddressBox = null;

	/** Field background color. */
	protected Color fieldBackground = new Color( 192, 192, 192);

	/** Field highlight color. */
	protected Color fieldHighlight = new Color( 216, 216, 216);

	/** Field shadow color. */
	protected Color fieldShadow = new Color( 148, 148, 148);

	/** Field foreground color. */
	protected Color fieldForeground = Color.black;

	/** Used to determine when this dialog is complete. */
	protected boolean done = false;

	/** Ok Button. */
	protected JButton okayButton = null;

	/** Cancel Button. */
	protected JButton cancelButton = null;


	/**
	 *  Constructs a LogonPanel.
	 * 
	 * @param splash  Splash this panel is to be overlaid on.
	 */
	public LogonPanel( Splash splash)
	{
		// A null layout manager means every child is placed by hand in doLayout; nothing else
		// positions them.
		super( null);
		this.splash = splash;

		setOpaque( false);

		if( InsightConstants.USE_RESOURCE_BUNDLE)
		{
			serverLabel = new LocaleAwareJLabel( new KeyString("T_AUTHENTICATION_SERVER"));
			((LocaleAwareJLabel)serverLabel).setFont( "D_BUTTON_FONT");
			languageLabel = new LocaleAwareJLabel( new KeyString("T_LANGUAGE"));
			((LocaleAwareJLabel)languageLabel).setFont( "D_BUTTON_FONT");
			nameLabel = new LocaleAwareJLabel( new KeyString("T_USER_NAME"));
			((LocaleAwareJLabel)nameLabel).setFont( "D_BUTTON_FONT");
			passwordLabel = new LocaleAwareJLabel( new KeyString("T_PASSWORD"));
			((LocaleAwareJLabel)passwordLabel).setFont( "D_BUTTON_FONT");
			okayButton = createSmallSubMenuButton( new KeyString("T_LOGON"), CMD_LOGON);
			cancelButton = createSmallSubMenuButton( new KeyString("T_CANCEL"), CMD_CANCEL);
		}
		else
		{
			serverLabel = new JLabel( "Authentication Server:");
			serverLabel.setFont( CollectionConfiguration.BUTTON_FONT);

			nameLabel = new JLabel( "Username:");
			nameLabel.setFont( CollectionConfiguration.BUTTON_FONT);

			passwordLabel = new JLabel( "Password:");
			passwordLabel.setFont( CollectionConfiguration.BUTTON_FONT);

			languageLabel = new JLabel( "Language:");
			languageLabel.setFont( CollectionConfiguration.BUTTON_FONT);

			okayButton = createSmallSubMenuButton( CMD_LOGON, CMD_LOGON);
			cancelButton = createSmallSubMenuButton( CMD_CANCEL, CMD_CANCEL);
		}

		// This placeholder keeps serverAddressBox non-null when no server list is shown; it is
		// never added to the panel.
		serverAddressBox = new JLabel("");

		languageLabel.setForeground( CollectionConfiguration.SPLASH_TEXT_COLOR);
		languageLabel.setVerticalAlignment( SwingConstants.CENTER);
		serverLabel.setForeground( CollectionConfiguration.SPLASH_TEXT_COLOR);
		serverLabel.setVerticalAlignment( SwingConstants.CENTER);
		nameLabel.setForeground( CollectionConfiguration.SPLASH_TEXT_COLOR);
		nameLabel.setVerticalAlignment( SwingConstants.CENTER);
		passwordLabel.setForeground( CollectionConfiguration.SPLASH_TEXT_COLOR);
		passwordLabel.setVerticalAlignment( SwingConstants.CENTER);

		languageComboBox.setBackground( fieldBackground);
		languageComboBox.setForeground( fieldForeground);
		languageComboBox.setBorder( new CompoundBorder(
			new BevelBorder( BevelBorder.LOWERED, fieldHighlight, fieldShadow),
			new EmptyBorder( 0, 0, 0, 0)));
		languageComboBox.setFont( CollectionConfiguration.BUTTON_FONT);
		languageComboBox.addActionListener(
			new ActionListener()
			{
				public void actionPerformed( ActionEvent e)
				{
					// The combo box items come from LocaleSetter.getLocaleNames(), so the selected
					// index is taken to be the index into that same locale list.
					int selectedIndex = languageComboBox.getSelectedIndex();

					// reset the current locale to the selected one
					LocaleSetter.setCurrentLocale( selectedIndex);
					debugOut( "New locale setting is:  " +
						LocaleSetter.getCurrentLocale());

					InsightResourceBundleManager.getInstance().setResourceBundleLocale(
						LocaleSetter.getCurrentLocale().getLanguage(),
						LocaleSetter.getCurrentLocale().getCountry());

					// update the languageComboBox to reflect new locale
					languageComboBox.setSelectedItem(
						LocaleSetter.getDisplayLanguage(
							InsightResourceBundleManager.getInstance().getInsightLocale()) );

					// The grandparent is repainted so the splash behind this transparent panel
					// redraws with the new language.
					if( getParent() != null && getParent().getParent() != null)
					{
						getParent().getParent().repaint();
					}

					updateDisplay();
				}
			});

		nameField.setBackground( fieldBackground);
		nameField.setForeground( fieldForeground);
		nameField.setBorder( new CompoundBorder(
			new BevelBorder( BevelBorder.LOWERED, fieldHighlight, fieldShadow),
			new EmptyBorder( 2, 2, 2, 2)));
		nameField.setFont( CollectionConfiguration.BUTTON_FONT);
		nameField.addKeyListener( this);
		nameField.addFocusListener( this);

		passwordField.setBackground( fieldBackground);
		passwordField.setForeground( fieldForeground);
		passwordField.setBorder( new CompoundBorder(
			new BevelBorder( BevelBorder.LOWERED, fieldHighlight, fieldShadow),
			new EmptyBorder( 2, 2, 2, 2)));
		passwordField.setFont( CollectionConfiguration.BUTTON_FONT);
		passwordField.addKeyListener( this);
		passwordField.addFocusListener( this);
		// After the password field, focus moves back to the name field, so tabbing cycles between
		// the two entry fields.
		passwordField.setNextFocusableComponent( nameField);

		// The language row is only added when there is more than one locale to choose from;
		// doLayout applies the same test to reserve room for it.
		if( LocaleSetter.getLocaleNames().length > 1)
		{
			add( languageLabel);
			add( languageComboBox);
		}

		add( nameLabel);
		add( passwordLabel);
		add( nameField);
		add( passwordField);
		add( okayButton);
		add( cancelButton);
		// This must come after the other children are added, because it may replace
		// serverAddressBox, and only the replacement is added to the panel.
		addUserServerAddressList( LunaClientBase.USER_SERVER_ADDRESS_LIST);

		// The panel is first laid out at a default size so the cancel button gets a position, then
		// shrunk to end at that button plus the insets and laid out again at the final size.
		setSize( DEFAULT_SIZE);
		doLayout();
		Insets insets = getInsets();
		setSize( cancelButton.getX() + cancelButton.getWidth() + insets.right,
			cancelButton.getY() + cancelButton.getHeight() + insets.bottom);
		doLayout();

		// Focus starts in the name field, so the first keystrokes go to the username.
		nameField.requestFocus();
	}

	/**
	 * Lays out the children of this LogonPanel
	 */
	public void doLayout()
	{
		Rectangle iBounds = SimpleComponent.getInnerBounds( this);
		Insets insets = getInsets();
		boolean isShowingLanguages = LocaleSetter.getLocaleNames().length > 1;

		// With the language row shown, spacing, row height and button height shrink, so the extra
		// row fits in about the same height.
		final int V_SPACING = isShowingLanguages ? 8 : 10;
		final int H_SPACING = 10;
		final int BUTTON_HEIGHT = isShowingLanguages ? 18 : 20;
		final int INITIAL_ADJUST = isShowingLanguages ? 14 : 0;

		int LABEL_WIDTH = 0;
		final int COMP_HEIGHT = isShowingLanguages ? 20 : 22;

		Component[] components = getComponents();

		for( int i = 0; components != null && i < components.length; i++)
		{
			// Every child is first sized to its preferred size; the widest label, leaving out the
			// server label, sets the shared label column width.
			components[i].setSize( components[i].getPreferredSize());

			// don't let the server name label boss us around
			if( components[i] != serverLabel && components[i] instanceof JLabel &&
				components[i].getWidth() > LABEL_WIDTH)
			{
				LABEL_WIDTH = components[i].getWidth();
			}
		}

		// but still don't want it to take up too much room
		LABEL_WIDTH = Math.min( LABEL_WIDTH, (int)( 2.0 * (float)iBounds.width / 3.0));
		int xPos = iBounds.x;
		int yPos = iBounds.y + INITIAL_ADJUST;

		// The server rows take space only when addUserServerAddressList actually added the server
		// label.
		if( serverLabel.getParent() == this)
		{
			serverLabel.setBounds( xPos, yPos, iBounds.width, COMP_HEIGHT);
			serverAddressBox.setBounds( xPos, serverLabel.getY() +
				serverLabel.getHeight(), iBounds.width, COMP_HEIGHT);
			serverAddressBox.doLayout();

			yPos = serverAddressBox.getY() + serverAddressBox.getHeight() + V_SPACING;
		}

		if( isShowingLanguages)
		{
			languageLabel.setBounds( xPos, yPos, LABEL_WIDTH, COMP_HEIGHT);
			languageComboBox.setLocation(
				languageLabel.getX() + languageLabel.getWidth() + H_SPACING,
				languageLabel.getY());
			// The field fills the width from its left edge to the right inset, so it depends on
			// the panel width set in the constructor.
			languageComboBox.setSize(
				getWidth() - insets.right - languageComboBox.getX(), languageLabel.getHeight());
			languageComboBox.doLayout();

			yPos = languageLabel.getY() + languageLabel.getHeight() + V_SPACING;
		}

		nameLabel.setBounds( xPos, yPos, LABEL_WIDTH, COMP_HEIGHT);
		nameField.setLocation( nameLabel.getX() + nameLabel.getWidth() + H_SPACING,
			nameLabel.getY());
		nameField.setSize( getWidth() - insets.right - nameField.getX(), nameLabel.getHeight());
		nameField.doLayout();

		passwordLabel.setBounds(
			nameLabel.getX(),
			nameLabel.getY() + nameLabel.getHeight() + V_SPACING,
			nameLabel.getWidth(),
			nameLabel.getHeight());
		// The password field reuses the name field's x and width, so the two fields line up in one
		// column.
		passwordField.setBounds(
			passwordLabel.getX() + passwordLabel.getWidth() + H_SPACING,
			passwordLabel.getY(),
			nameField.getWidth(),
			passwordLabel.getHeight());

		yPos = passwordLabel.getY() + passwordLabel.getHeight() + V_SPACING;

		// Two equal buttons share the inner width, with one gap between them; with an inner width
		// of 200, each is 95 pixels wide.
		int buttonWidth = (iBounds.width - H_SPACING) / 2;
		okayButton.setBounds( xPos, yPos, buttonWidth, BUTTON_HEIGHT);

		cancelButton.setBounds( okayButton.getX() + okayButton.getWidth() + H_SPACING,
			okayButton.getY(), buttonWidth, BUTTON_HEIGHT);
	}
	
	/**
	 * Adds the server label and a field for the given server addresses:
	 * a combo box for several addresses, a read-only text field for one.
	 */
	private void addUserServerAddressList( List addressList)
	{
		// With no addresses, nothing is added, and getUserServerAddress returns the placeholder's
		// type result, an empty string.
		if( InsightUtilities.isNonEmpty( addressList))
		{
			add( serverLabel);

			// Several addresses give a choice; a single address is shown read-only, so it cannot
			// be edited.
			if( addressList.size() > 1)
			{
				serverAddressBox = new LogonJComboBox( addressList.toArray());
				((JComboBox)serverAddressBox).setBackground( fieldBackground);
				((JComboBox)serverAddressBox).setForeground( fieldForeground);
				((JComboBox)serverAddressBox).setBorder(
					new CompoundBorder(
						new BevelBorder( BevelBorder.LOWERED, fieldHighlight, fieldShadow),
						new EmptyBorder( 0, 0, 0, 0)));
				((JComboBox)serverAddressBox).setFont( CollectionConfiguration.BUTTON_FONT);
			}
			else
			{
				String address = (String)addressList.get( 0);
				serverAddressBox = new JTextField( address);
				((JTextField)serverAddressBox).setBackground( fieldBackground);
				((JTextField)serverAddressBox).setForeground( fieldForeground);
				((JTextField)serverAddressBox).setBorder(
					new CompoundBorder(
						new BevelBorder( BevelBorder.LOWERED, fieldHighlight, fieldShadow),
						new EmptyBorder( 0, 0, 0, 0)));
				((JTextField)serverAddressBox).setFont( CollectionConfiguration.BUTTON_FONT);
				((JTextField)serverAddressBox).setEditable( false);
			}
	
			add( serverAddressBox);
		}
	}
	
	/**
	 * The method updates the logon dialog display.  For example, if the
	 * default locale changes, this method should be called.
	 */
	public void updateDisplay()
	{
		if (InsightConstants.USE_RESOURCE_BUNDLE)
		{
			// This only takes effect with resource bundles, where the labels change text with the
			// locale; each child is repainted and the layout redone, because label widths can
			// change.
			repaint();

			Component[] comps = getComponents();

			for (int i=0; comps!=null && i<comps.length; i++)
			{
				comps[i].repaint();
			}

			validate();
			doLayout();
		}
	}

	/**
	 * Gets the address of the server the user is to authenticate against.
	 * 
	 * @return  Server's address.
	 */
	public String getUserServerAddress()
	{
		if( serverAddressBox instanceof JTextField)
		{
			return ((JTextField)serverAddressBox).getText();
		}
		else if( serverAddressBox instanceof JComboBox)
		{
			// With a combo box, this relies on an item being selected; a null selection would fail
			// here.
			return ((JComboBox)serverAddressBox).getSelectedItem().toString();
		}

		// An empty string means no server address field is in use.
		return "";
	}
	
	/**
	 * Gets the name being used for logon.
	 */
	public String getName()
	{
		return nameField.getText();
	}

	/**
	 * Gets the password used for logon.
	 */
	public String getPassword()
	{
		// This copies the password characters into a String, because callers take the password as
		// a String.
		return new String( passwordField.getPassword());
	}

	/**
	 * Gets the name field.
	 */
	public JTextField getNameField()
	{
		return nameField;
	}

	/**
	 * Gets the language field
	 */
	public JComboBox getLanguageComboBox()
	{
		return languageComboBox;
	}

	/**
	 * Selects the content of a text field that gains focus.
	 */
	public void focusGained( FocusEvent e)
	{
		if( e.getSource() instanceof JTextField)
		{
			JTextField field = (JTextField)e.getSource();
			field.selectAll();
		}
	}

	/**
	 * Deselects the content of a text field that loses focus.
	 */
	public void focusLost( FocusEvent e)
	{
		if( e.getSource() instanceof JTextField)
		{
			JTextField field = (JTextField)e.getSource();
			// Selecting 0 to 0 clears the selection when focus leaves, undoing the selectAll from
			// focusGained.
			field.select( 0, 0);
		}
	}

	/**
	 * Fired whenever an associated JButton is activated
	 */
	public void actionPerformed( ActionEvent e)
	{
		String command = e.getActionCommand();

		if( command.equals( CMD_LOGON))
		{
			done();
		}
		else if( command.equals( CMD_CANCEL))
		{
			// Cancel is handed to the Splash; this panel does not remove itself.
			splash.cancelButtonActivated(command);
		}
	}

	/**
	 * Sets whether this window is done.
	 * 
	 * @param done  <code>true</code> if done.
	 */
	public void setDone( boolean done)
	{
		this.done = done;
	}

	/**
	 * Marks the logon as done and removes this panel from its parent.
	 */
	protected void done()
	{
		// Rollover is cleared before removal, so the button does not keep its hover look if the
		// panel is shown again.
		okayButton.getModel().setRollover( false);
		done = true;
		Container parent = getParent();

		if( parent != null)
		{
			parent.remove( this);
			parent.repaint();
		}
	}

	/**
	 * Determines if this component has been used for logon yet.
	 * 
	 * @return true if the user has tried to logon.
	 */
	public boolean isDone()
	{
		return done;
	}

	/**
	 * Handles Enter to perform a logon and Escape to cancel.
	 */
	public void keyPressed( KeyEvent e)
	{
		InsightResourceBundle irb = InsightResourceBundleManager.getInstance().getInsightResourceBundle();

		// Pressing enter on this panel causes a logon, except in IME (Asian languages) mode.
		if( e.getKeyCode() == KeyEvent.VK_ENTER &&
			irb.getInteger( "P_USE_IME", 0) == 0)
		{
			// close the language combobox if enter is pressed with it visible
			if( languageComboBox.isPopupVisible())
			{
				languageComboBox.hidePopup();
			}
			else if( getPassword().length() > 0)
			{
				okayButton.doClick();
			}
			else
			{
				passwordField.requestFocus();
			}
		}
		else if( e.getKeyCode() == KeyEvent.VK_ESCAPE)
		{
			cancelButton.doClick();
		}
		else if( e.getKeyCode() == KeyEvent.VK_HOME || e.getKeyCode() == KeyEvent.VK_END)
		{
			// do nothing.
		}
	}

	/**
	 * Not used.
	 */
	public void keyTyped( KeyEvent e)
	{
		// do nothing
	}

	/**
	 * Not used.
	 */
	public void keyReleased( KeyEvent e)
	{
		// do nothing
	}

	public class LogonJComboBox extends JComboBox
	{
		public LogonJComboBox( final Object[] object)
		{
			super( object);

			// The selection starts at the display language of the JVM default locale, even when
			// the items are server addresses.
			super.setSelectedItem( LocaleSetter.getDisplayLanguage( Locale.getDefault()));
			super.setBackground( CollectionConfiguration.CONTROL_BACKGROUND);

			Component[] component = super.getComponents();
			// This assumes the first child of the Metal combo box is its arrow button, so it only
			// works under the Metal look and feel.
			MetalComboBoxButton lmcbb = (MetalComboBoxButton)component[0];
			lmcbb.setMargin( new Insets( -3, -3, -3, -1));
			lmcbb.setBorderPainted( false);
			lmcbb.setBackground( new Color( 192, 192, 192));
			lmcbb.setComboIcon( new MetalComboBoxIconLogon());
		}

	}

	/**
	 * Creates a small button for this submenu
	 */
	protected JButton createSmallSubMenuButton( final String label, final String action)
	{
		// The plain string is wrapped as a ValueString, so it is shown literally and not looked up
		// as a key.
		JButton aButton = new LocaleAwareJButton( new ValueString( label));
		aButton.setFont( CollectionConfiguration.BUTTON_FONT);
		aButton.setOpaque( true);
		aButton.setFocusPainted( false);
		aButton.setActionCommand( action);
		aButton.addActionListener( this);
		aButton.setBackground( CollectionConfiguration.WINDOW_BACKGROUND);
		aButton.setForeground( CollectionConfiguration.TEXT_COLOR);
		// The fixed size is overwritten later, because doLayout sets each child to its preferred
		// size and then sets its final bounds.
		aButton.setSize( 105, CollectionConfiguration.MENU_HEIGHT);
		aButton.setHorizontalAlignment( JButton.LEFT);

		return aButton;
	}

	/**
	 * Creates a small button for this submenu
	 */
	protected JButton createSmallSubMenuButton( final ResourceBundleString label, final String action)
	{
		JButton aButton = new LocaleAwareJButton( label);

		if( InsightConstants.USE_RESOURCE_BUNDLE)
		{
			((LocaleAwareJButton)aButton).setFont( "D_BUTTON_FONT");
		}
		else
		{
			aButton.setFont( CollectionConfiguration.BUTTON_FONT);
		}

		aButton.setOpaque( true);
		aButton.setFocusPainted( false);
		aButton.setActionCommand( action);
		aButton.addActionListener( this);
		aButton.setBackground( CollectionConfiguration.WINDOW_BACKGROUND);
		aButton.setForeground( CollectionConfiguration.TEXT_COLOR);
		aButton.setSize( 105, CollectionConfiguration.MENU_HEIGHT);
		aButton.setHorizontalAlignment( JButton.LEFT);

		return aButton;
	}
}
