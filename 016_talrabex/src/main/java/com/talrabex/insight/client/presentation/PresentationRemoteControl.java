/*
 * Drives one presentation from a small floating remote with first, back, stop, forward and final
 * buttons, a clickable "N of M" position label, and a minimized form holding a forward and a
 * restore button. The constructor styles the label and a hidden entry field, then createComponents
 * picks the icons, builds the buttons through createButtons, fills both content panes and lays
 * them out. Keyboard shortcuts are turned into doClick calls on those buttons. setCurrentPosition
 * leads to updateCurrentPosition, which rewrites the label, re-sizes and re-clamps the remote, and
 * sets which buttons are enabled from the slide position.
 */
package com.talrabex.insight.client.presentation;

import com.talrabex.insight.client.FocusableTextField;
import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.LocaleAwareJLabel;
import com.talrabex.insight.client.mediaworkspace.AbstractRemoteControl;
import com.talrabex.insight.client.mediaworkspace.StatusBar;
import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.server.KeyString;
import com.talrabex.insight.server.ResourceBundleString;
import com.talrabex.insight.server.ValueString;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDesktopPane;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class PresentationRemoteControl extends AbstractRemoteControl
{
	/**
	 * Assigned to the inherited remoteColor in createComponents.
	 */
	public static final Color PRES_REMOTE_COLOR = new Color(154, 205, 236);
    /**
     * Loaded once when the class initialises; createComponents copies the grip, full background
     * and minimized background icons into the base class's fields.
     */
    public static final ImageIcon PRES_REMOTE_GRIP_ICON      = CoreUtilities.getIcon("images/" + "presentation-remote-grip.gif");
	public static final ImageIcon PRES_REMOTE_BG_ICON        = CoreUtilities.getIcon("images/" + "presentation-remote-background.gif");
    public static final ImageIcon PRES_REMOTE_BG_MIN_ICON    = CoreUtilities.getIcon("images/" + "presentation-remote-background-min.gif");

    /**
     * The same grey is used for the label text and the entry field text, so switching between them
     * keeps the look.
     */
    public static final Color POSITION_LABEL_TEXT_COLOR = new Color( 0x9C, 0x9C, 0x9C );

    public static final String ENABLED_POSITION_ENTRY_FIELD = "enable-position-entry-field";


    /**
     * These stay null until createButtons runs from the constructor, and the key handlers,
     * doLayout and updateCurrentPosition all dereference them.
     */
    protected JButton presFirstSlideButton = null;
    protected JButton presBackButton = null;
    protected JButton presStopButton = null;
    protected JButton presForwardButton = null;
    protected JButton presFinalSlideButton = null;
    /**
     * Forward button for the minimized remote; updateCurrentPosition enables it under the same
     * rule as presForwardButton.
     */
    protected JButton presForwardButtonMin = null;

    /**
     * Shows "N of M" while the slide show runs and "-----" otherwise; a click on it opens the
     * entry field.
     */
    protected JLabel currentPositionLabel;
    /**
     * Recomputed in doLayout to centre the label in the 135-pixel remote; the y value is added to
     * remoteTop.
     */
    protected int     positionLabelX = 0;
    protected int     positionLabelY = 51;
    protected int     defaultLabelWidth = 50;
    /**
     * Starts at 50 and is replaced by the measured text width each time resizeRemote runs.
     */
    protected int     currentPositionLabelWidth = defaultLabelWidth;
    /**
     * Extra width added on top of the measured text; 0 means only the fixed 10-pixel margin from
     * resizeRemote applies.
     */
    protected int     textpadding = 0;

    /**
     * Placed over the label only while entry is enabled and parked at zero size otherwise.
     */
    protected JTextField positionEntryField = new FocusableTextField();
    /**
     * Toggled by clicks on the label or field; keyReleased acts on Enter only while it is true.
     */
    protected boolean    positionEntryFieldEnabled = false;

	/**
	 * The presentation this remote drives; setCurrentPosition ignores updates from any other
	 * instance.
	 */
	protected Presentation presentation;

	public static final Color REMOTE_COLOR = new Color( 0x3E, 0x3E, 0x3E );

	/**
	 * The presentation is stored before createComponents runs because createButtons passes it to
	 * every navigation button.
	 */
	public PresentationRemoteControl(JDesktopPane parentPane, StatusBar status, Presentation presentation)
	{
		super(parentPane, status);

		this.presentation = presentation;

        // One listener serves both label and field, so a click on either flips entry mode;
        // clicking the open field closes it again.
        MouseListener listener = new MouseAdapter()
        {
            public void mouseClicked( MouseEvent e )
            {
                if (e.getSource() == currentPositionLabel)
                {
                    enablePositionEntry( !positionEntryFieldEnabled );
                }
                else if (e.getSource() == positionEntryField)
                {
                    enablePositionEntry( !positionEntryFieldEnabled );
                }
            }
        };

        // Must be a LocaleAwareJLabel in this mode because updateCurrentPosition casts the label
        // to that type when USE_RESOURCE_BUNDLE is set.
        if (InsightConstants.USE_RESOURCE_BUNDLE)
        {
            currentPositionLabel = new LocaleAwareJLabel();
        }
        else
        {
            currentPositionLabel = new JLabel( "" );
        }

        currentPositionLabel.setOpaque( false );
        currentPositionLabel.setForeground( POSITION_LABEL_TEXT_COLOR );
        currentPositionLabel.setFont( REMOTE_FONT );
        currentPositionLabel.setHorizontalAlignment( SwingConstants.CENTER );
        currentPositionLabel.addMouseListener( listener );

        positionEntryField.setOpaque( true );
        positionEntryField.setForeground( POSITION_LABEL_TEXT_COLOR );
        positionEntryField.setBackground( REMOTE_COLOR );
        positionEntryField.setFont( REMOTE_FONT );
        positionEntryField.setBorder( null );
        positionEntryField.setHorizontalAlignment( SwingConstants.CENTER );
        // Registers the remote itself as the key listener so keyReleased sees Enter typed in the
        // field.
        positionEntryField.addKeyListener( this );
        positionEntryField.addMouseListener( listener );
        // Zero bounds keep the field invisible until enablePositionEntry(true) moves it over the
        // label.
        positionEntryField.setBounds( 0, 0, 0, 0 );

        // Runs last because createComponents adds the already-built label and field to the content
        // pane.
        createComponents();
	}

	/***** methods for dealing with key presses *****/

	public void upArrowPressed()        {}
	public void downArrowPressed()      {}
	/**
	 * Queued with invokeLater so the click runs on the event dispatch thread after the current
	 * event; doClick on a disabled button fires no action, so at the first slide this does
	 * nothing.
	 */
	public void leftArrowPressed()
    {
        Runnable r = new Runnable()
        {
            public void run()
            {
                presBackButton.doClick();
            }
        };
        SwingUtilities.invokeLater( r );
    }
    /**
     * Same queued doClick pattern, stepping forward.
     */
    public void rightArrowPressed()
    {
        Runnable r = new Runnable()
        {
            public void run()
            {
                presForwardButton.doClick();
            }
        };
        SwingUtilities.invokeLater( r );
    }
	public void homeButtonPressed()     {}
	public void endButtonPressed()      {}
	/**
	 * Page Up behaves exactly like the left arrow.
	 */
	public void pageUpButtonPressed()
    {
        Runnable r = new Runnable()
        {
            public void run()
            {
                presBackButton.doClick();
            }
        };
        SwingUtilities.invokeLater( r );
    }
    /**
     * Page Down behaves exactly like the right arrow.
     */
    public void pageDownButtonPressed()
    {
        Runnable r = new Runnable()
        {
            public void run()
            {
                presForwardButton.doClick();
            }
        };
        SwingUtilities.invokeLater( r );
    }
    /**
     * The B key triggers the stop button.
     */
    public void bKeyPressed()
    {
        Runnable r = new Runnable()
        {
            public void run()
            {
                presStopButton.doClick();
            }
        };
        SwingUtilities.invokeLater( r );
    }
    /**
     * F5 triggers the first-slide button.
     */
    public void f5KeyPressed()     
    {
        Runnable r = new Runnable()
        {
            public void run()
            {
                presFirstSlideButton.doClick();
            }
        };
        SwingUtilities.invokeLater( r );
    }

    /**
     * Load progress is not shown on this remote.
     */
    public void setMediaLoadProgress(int progress) {}

	public Presentation getActivePresentation()
	{
        return presentation;
    }

    /**
     * Positions the remote's buttons, the position label and the background.
     */
    public void doLayout()
    {
        // The base layout runs first; everything below repositions this remote's own parts
        // relative to remoteTop.
        super.doLayout();

        // Each button takes one slot of its width plus an 8-pixel gap, so button i sits at
        // buttonStartX + i * slot; with buttonWidth 20 the slot is 28 and the forward button (i =
        // 3) lands at buttonStartX + 84.
        int buttonWidthAndPadding = buttonWidth + 8;

        presFirstSlideButton.setLocation( buttonStartX, buttonStartY + remoteTop );
        presBackButton.setLocation( buttonStartX + ( 1 * buttonWidthAndPadding ), buttonStartY + remoteTop );
        presStopButton.setLocation( buttonStartX + ( 2 * buttonWidthAndPadding ), buttonStartY + remoteTop );
        presForwardButton.setLocation( buttonStartX + ( 3 * buttonWidthAndPadding ), buttonStartY + remoteTop );
        presFinalSlideButton.setLocation( buttonStartX + ( 4 * buttonWidthAndPadding ), buttonStartY + remoteTop );

        // Centres the label in the 135-pixel remote: a 50-pixel label gives (135 - 50) / 2 = 42
        // after integer division; a label wider than 135 gives a negative x.
        positionLabelX = ( ( 135 - currentPositionLabelWidth ) / 2 );
        currentPositionLabel.setBounds( positionLabelX, positionLabelY + remoteTop, currentPositionLabelWidth, buttonHeight );

        // The minimize button sits at a fixed spot independent of the button row.
        minRemoteButton.setLocation( 62, 72 + remoteTop );

        // the background is always last
        remoteBackground.setBounds( 0, remoteTop, bgIcon.getIconWidth(), bgIcon.getIconHeight() );
    }

    /**
     * Opening entry only works during a running slide show and only when the label has a space
     * after its first character, as in "3 of 12"; closing always hides the field and hands focus
     * back.
     */
    public void enablePositionEntry( boolean enable )
    {
        positionEntryFieldEnabled = enable;

        if (enable)
        {
            if (presentation.isSlideShowStarted())
            {
                // For "3 of 12" firstSpace is 1, so the field shows the full text with just "3"
                // selected and typing replaces the number.
                String labelText = new String( currentPositionLabel.getText() );
                int firstSpace = labelText.indexOf( " " );

                if (firstSpace > 0)
                {
                    positionEntryField.setText( labelText );
                    positionEntryField.select( 0, firstSpace );
                    positionEntryField.setBounds( positionLabelX, positionLabelY + remoteTop, currentPositionLabelWidth, buttonHeight );
                    positionEntryField.requestFocus();
                }
            }
            else
            {
                // With no slide show running, the flag is reset so Enter in the field is ignored.
                positionEntryFieldEnabled = false;
            }
        }
        else
        {
            // Hides the field and returns focus to the workspace frame, so arrow keys and other
            // shortcuts reach the remote again.
            positionEntryField.setBounds( 0, 0, 0, 0 );
            InsightConstants.main.getMediaWorkspace().getFrame().requestFocus();
        }
    }


    /**
     * Returns a 1-based slide number in 1..getEnabledSlideCount(), or -1 for anything else. "5 of
     * 12" parses "5" and returns 5; "20 of 12" returns -1 at once; "7" with no space parses the
     * whole text; "x of 12" fails both parses; empty text returns -1 without parsing.
     */
    private int verifyEnteredText()
    {
        int slideNumber = -1;
        String textNumber;
        String enteredText = new String( positionEntryField.getText() );

        if (enteredText.length() > 0)
        {
            textNumber = enteredText;
            int firstSpace = enteredText.indexOf( " " );

            // Unlike enablePositionEntry, a space at index 0 counts here; " 5" yields an empty
            // prefix, whose parse fails and falls through.
            if (firstSpace >= 0)
            {
                textNumber = enteredText.substring( 0, firstSpace );

                try
                {
                    slideNumber = Integer.parseInt( textNumber );

                    if ( (slideNumber <= 0) || (slideNumber > presentation.getEnabledSlideCount()) )
                    {
                        slideNumber = -1;
                    }

                    // A number that parses is final even when out of range; only a parse failure
                    // falls back to the whole-text attempt below.
                    return slideNumber;
                }
                catch (NumberFormatException nfe) {}
            }

            // Fallback for text with no space or an unparseable prefix; parseInt does not trim, so
            // any embedded space still fails.
            textNumber = enteredText;

            try
            {
                slideNumber = Integer.parseInt( textNumber );
            }
            catch (NumberFormatException nfe) {}

            if ( (slideNumber <= 0) || (slideNumber > presentation.getEnabledSlideCount()) )
            {
                slideNumber = -1;
            }
        }

        return slideNumber;
    }


    /**
     * Compares by identity, so only notifications from this remote's own presentation refresh it.
     */
    public void setCurrentPosition(Presentation presentation)
    {
        if (presentation == this.presentation)
        {
             this.updateCurrentPosition();
        }
    }

    /**
    * The <I>KeyListener</I> interface. Does nothing.
    */
    public void keyTyped( KeyEvent e ) {}
    /**
    * The <I>KeyListener</I> interface. Does nothing.
    */
    public void keyPressed( KeyEvent e ) {}
    /**
    * The <I>KeyListener</I> interface. Looks for Enter when the position entry field is enabled.
    */
    public void keyReleased( KeyEvent e )
	{
        // Every key released in the field is consumed, enabled or not. On Enter the field is
        // closed first, restoring focus, and then a valid number moves the presentation; moveTo
        // takes a 0-based index, so entry 5 moves to index 4. Invalid input is dropped silently.
        if (e.getSource() == positionEntryField)
        {
            if (positionEntryFieldEnabled)
            {
                if (e.getKeyCode() == KeyEvent.VK_ENTER)
                {
                    this.enablePositionEntry( false );

                    int slideNumber = verifyEnteredText();

                    if (slideNumber != -1)
                    {
                        presentation.moveTo( slideNumber - 1 );
                    }
                }
            }

            e.consume();
        }
	}

	/**
	 * Child order matters: Swing paints lower-indexed children on top, so the entry field, added
	 * before the label, covers it when both share bounds, and the background, added last, lies
	 * beneath everything.
	 */
	protected void createComponents()
	{
        COMPONENT_CODE = "PresentationRemoteControl";

        debugOut( "in createComponents()" );

        // The base-class icon and colour fields are set before any are used, starting with the
        // grip icon just below.
        remoteColor = PRES_REMOTE_COLOR;
        remoteGripIcon = PRES_REMOTE_GRIP_ICON;
        bgIcon = PRES_REMOTE_BG_ICON;
		minBgIcon = PRES_REMOTE_BG_MIN_ICON;

        controlGrip.setIcon( remoteGripIcon );

        createButtons();

        remoteBackground = new JLabel(bgIcon);

        // Clears whatever the base class put in the content pane so only the children added here
        // remain.
        this.getContentPane().removeAll();

        this.getContentPane().add( controlGrip );
        this.getContentPane().add( presFirstSlideButton );
        this.getContentPane().add( presBackButton );
        this.getContentPane().add( presStopButton );
        this.getContentPane().add( presForwardButton );
        this.getContentPane().add( presFinalSlideButton );
        this.getContentPane().add( minRemoteButton );
        this.getContentPane().add( positionEntryField );
        this.getContentPane().add( currentPositionLabel );
        this.getContentPane().add( remoteBackground );

        // handle the minimized remote
        minimizedRemote.removeAll();

		JLabel minRemoteBg = new JLabel(minBgIcon);

        // Sized to its background icon, then the two buttons sit at fixed x offsets 24 and 45 on
        // the top edge.
        minimizedRemote.setSize( minBgIcon.getIconWidth(), minBgIcon.getIconHeight() );
        minimizedRemote.add( presForwardButtonMin );
        minimizedRemote.add( minUpRemoteButton );
        minimizedRemote.add( minRemoteBg );

        minUpRemoteButton.setLocation( 24, 0 );
        presForwardButtonMin.setLocation( 45, 0 );

        minRemoteBg.setBounds( 0, 0, minBgIcon.getIconWidth(), minBgIcon.getIconHeight() );

        // Positions the full remote now that every child exists.
        doLayout();
	}

    /**
     * Both branches build the same eight buttons, one from resource bundle keys and one from
     * literal English text. The first, final and minimized forward buttons get one text, the
     * others two. The two minimize/restore buttons share one command, target this remote instead
     * of the presentation, and the restore button reuses its rollover icon as its selected icon.
     */
    protected void createButtons()
    {
        if (InsightConstants.USE_RESOURCE_BUNDLE)
        {
            presFirstSlideButton = createButton( "presentation-remote-firstslide",
                                                 new ResourceBundleString[] { new KeyString( "T_FIRST_IMAGE" ) },
                                                 "images/passive-presentation-remote-firstslide.gif",
                                                 "images/rollover-presentation-remote-firstslide.gif",
                                                 "images/selected-presentation-remote-firstslide.gif",
                                                 presentation );

            presBackButton = createButton( "presentation-remote-back",
                                           new ResourceBundleString[] { new KeyString( "T_PREVIOUS_IMAGE" ) },
                                           new ResourceBundleString[] { new KeyString( "T_PREVIOUS_IMAGE_TOOL_TIP" ) },
                                           "images/passive-presentation-remote-back.gif",
                                           "images/rollover-presentation-remote-back.gif",
                                           "images/selected-presentation-remote-back.gif",
                                           presentation );

            presStopButton = createButton( "presentation-remote-stop",
                                           new ResourceBundleString[] { new KeyString( "T_STOP_PRESENTATION" ) },
                                           new ResourceBundleString[] { new KeyString( "T_STOP_PRES_TOOL_TIP" ) },
                                           "images/passive-presentation-remote-stop.gif",
                                           "images/rollover-presentation-remote-stop.gif",
                                           "images/selected-presentation-remote-stop.gif",
                                           presentation );

            presForwardButton = createButton( "presentation-remote-forward",
                                              new ResourceBundleString[] { new KeyString( "T_NEXT_IMAGE" ) },
                                              new ResourceBundleString[] { new KeyString( "T_NEXT_IMAGE_TOOL_TIP" ) },
                                              "images/passive-presentation-remote-forward.gif",
                                              "images/rollover-presentation-remote-forward.gif",
                                              "images/selected-presentation-remote-forward.gif",
                                              presentation );

            presFinalSlideButton = createButton( "presentation-remote-finalslide",
                                                 new ResourceBundleString[] { new KeyString( "T_LAST_IMAGE" ) },
                                                 "images/passive-presentation-remote-finalslide.gif",
                                                 "images/rollover-presentation-remote-finalslide.gif",
                                                 "images/selected-presentation-remote-finalslide.gif",
                                                 presentation );

            presForwardButtonMin = createButton( "presentation-remote-forward",
                                                 new ResourceBundleString[] { new KeyString( "T_NEXT_IMAGE" ) },
                                                 "images/passive-presentation-remote-forward-min.gif",
                                                 "images/rollover-presentation-remote-forward-min.gif",
                                                 "images/selected-presentation-remote-forward-min.gif",
                                                 presentation );

            minRemoteButton = createButton( "minimize-maximize-remote-control",
                                            new ResourceBundleString[] { new KeyString( "T_MINIMIZE_PRES_REMOTE" ) },
                                            new ResourceBundleString[] { new KeyString( "T_MINIMIZE_REMOTE" ) },
                                            "images/passive-presentation-remote-minimize.gif",
                                            "images/rollover-presentation-remote-minimize.gif",
                                            "images/selected-presentation-remote-minimize.gif",
                                            this );

            minUpRemoteButton = createButton( "minimize-maximize-remote-control",
                                              new ResourceBundleString[] { new KeyString( "T_RESTORE_PRES_REMOTE" ) },
                                              new ResourceBundleString[] { new KeyString( "T_RESTORE_REMOTE" ) },
                                              Presentation.PASSIVE_PLAY_PRES_ICON,
                                              Presentation.ROLLOVER_PLAY_PRES_ICON,
                                              Presentation.ROLLOVER_PLAY_PRES_ICON,
                                              this );
        }
        else
        {
            // The literal-text branch mirrors the one above button for button.
            presFirstSlideButton = createButton( "presentation-remote-firstslide",
                                                 "First image",
                                                 "images/passive-presentation-remote-firstslide.gif",
                                                 "images/rollover-presentation-remote-firstslide.gif",
                                                 "images/selected-presentation-remote-firstslide.gif",
                                                 presentation );

            presBackButton = createButton( "presentation-remote-back",
                                           "Previous image",
                                           "images/passive-presentation-remote-back.gif",
                                           "images/rollover-presentation-remote-back.gif",
                                           "images/selected-presentation-remote-back.gif",
                                           presentation );

            presStopButton = createButton( "presentation-remote-stop",
                                           "Stop presentation",
                                           "images/passive-presentation-remote-stop.gif",
                                           "images/rollover-presentation-remote-stop.gif",
                                           "images/selected-presentation-remote-stop.gif",
                                           presentation );

            presForwardButton = createButton( "presentation-remote-forward",
                                              "Next image",
                                              "images/passive-presentation-remote-forward.gif",
                                              "images/rollover-presentation-remote-forward.gif",
                                              "images/selected-presentation-remote-forward.gif",
                                              presentation );

            presFinalSlideButton = createButton( "presentation-remote-finalslide",
                                                 "Last image",
                                                 "images/passive-presentation-remote-finalslide.gif",
                                                 "images/rollover-presentation-remote-finalslide.gif",
                                                 "images/selected-presentation-remote-finalslide.gif",
                                                 presentation );

            presForwardButtonMin = createButton( "presentation-remote-forward",
                                                 "Next image",
                                                 "images/passive-presentation-remote-forward-min.gif",
                                                 "images/rollover-presentation-remote-forward-min.gif",
                                                 "images/selected-presentation-remote-forward-min.gif",
                                                 presentation );

            minRemoteButton = createButton( "minimize-maximize-remote-control",
                                            "Minimize presentation remote",
                                            "Minimize remote",
                                            "images/passive-presentation-remote-minimize.gif",
                                            "images/rollover-presentation-remote-minimize.gif",
                                            "images/selected-presentation-remote-minimize.gif",
                                            this );

            minUpRemoteButton = createButton( "minimize-maximize-remote-control",
                                              "Restore presentation remote",
                                              "Restore remote",
                                              Presentation.PASSIVE_PLAY_PRES_ICON,
                                              Presentation.ROLLOVER_PLAY_PRES_ICON,
                                              Presentation.ROLLOVER_PLAY_PRES_ICON,
                                              this );
        }
    }

    /**
     * getCurrentPosition is 0-based, so 1 is added for display and comparison. At index 9 of 10
     * slides, currentPosition is 10: first and back are enabled, while forward, minimized forward
     * and final are disabled. These enable rules apply whether or not the show has started; only
     * stop depends on that.
     */
    protected void updateCurrentPosition()
    {
        int currentPosition   = presentation.getCurrentPosition() + 1;
        int enabledSlideCount = presentation.getEnabledSlideCount();

        if (presentation.isSlideShowStarted())
        {
            if (InsightConstants.USE_RESOURCE_BUNDLE)
            {
                ((LocaleAwareJLabel)currentPositionLabel).setText( new ResourceBundleString[] { new ValueString( "" + currentPosition + " " ),
                                                                                                  new KeyString( "T_OF" ),
                                                                                                  new ValueString( " " + enabledSlideCount ) } );
            }
            else
            {
                // The space after the number is what enablePositionEntry and verifyEnteredText
                // rely on to find it.
                currentPositionLabel.setText( "" + currentPosition + " of " + enabledSlideCount );
            }
        }
        else
        {
            if (InsightConstants.USE_RESOURCE_BUNDLE)
            {
                ((LocaleAwareJLabel)currentPositionLabel).setText( new ValueString( "-----" ) );
            }
            else
            {
                currentPositionLabel.setText( "-----" );
            }
        }

        // Resizes after the text changes so the label width matches the new string.
        resizeRemote();

        presFirstSlideButton.setEnabled( currentPosition > 1 );
        presBackButton.setEnabled( currentPosition > 1 );
        presForwardButton.setEnabled( currentPosition < enabledSlideCount );
        presForwardButtonMin.setEnabled( currentPosition < enabledSlideCount );
        presFinalSlideButton.setEnabled( currentPosition < enabledSlideCount );

        // Sent after the enable states change so no button keeps a stale rollover look.
        dispatchMouseExitEvents();

        enableStopButton( presentation.isSlideShowStarted() );
    }

	/**
	 * Used by updateCurrentPosition and open to other callers.
	 */
	public void enableStopButton(boolean enabled)
	{
		presStopButton.setEnabled(enabled);

		// we disabled the button, so we need to dispatch an outbound mouse exit event
		// so that the icon gets dispayed properly
		if ( !enabled )
		{
			presStopButton.dispatchEvent(new MouseEvent(presStopButton, MouseEvent.MOUSE_EXITED, System.currentTimeMillis(), 0, 0, 0, 0, false));
		}
	}

    /**
     * Measures the label text in its own font and adds a 10-pixel margin; text 40 pixels wide
     * gives a 50-pixel label.
     */
    protected void resizeRemote()
    {
        FontMetrics fm = currentPositionLabel.getFontMetrics( currentPositionLabel.getFont() );

        int textWidth = SwingUtilities.computeStringWidth( fm, currentPositionLabel.getText() ) + 10;

        adjustPositionLabelWidth( textWidth + textpadding );
    }

    /**
     * Stores the width, keeps the remote's x inside the desktop, and resizes to 135 x 106 then
     * re-lays out only when the remote is not minimized; y is never adjusted.
     */
    protected void adjustPositionLabelWidth( int labelWidth )
    {
        currentPositionLabelWidth = labelWidth;

        Dimension desktopSize = parentPane.getSize();
        int desktopWidth = desktopSize.width;
        int desktopHeight = desktopSize.height;
        Point location = this.getLocation();
        int remoteWidth = 135;

        // right
        if ( (location.x + remoteWidth) > desktopWidth )
        {
            // On an 800-pixel desktop a remote at x 700 would overhang by 35, so it moves to 665.
            location.x = (desktopWidth - remoteWidth);
        }

        // left
        if ( location.x < 0 )
        {
            // On a desktop narrower than 135 the clamp above gives a negative x, which this resets
            // to 0.
            location.x = 0;
        }

        this.setLocation( location.x, location.y );

        if ( !isMinimized )
        {
            this.setSize( 135, 106 );
            this.doLayout();
        }
    }

    /**
     * Sends each of the eight buttons a synthetic MOUSE_EXITED, as if the pointer had left it, so
     * their icons return to the non-rollover state.
     */
    protected void dispatchMouseExitEvents()
    {
        presFirstSlideButton.dispatchEvent(new MouseEvent(presFirstSlideButton, MouseEvent.MOUSE_EXITED, System.currentTimeMillis(), 0, 0, 0, 0, false));
        presBackButton.dispatchEvent(new MouseEvent(presBackButton, MouseEvent.MOUSE_EXITED, System.currentTimeMillis(), 0, 0, 0, 0, false));
        presStopButton.dispatchEvent(new MouseEvent(presStopButton, MouseEvent.MOUSE_EXITED, System.currentTimeMillis(), 0, 0, 0, 0, false));
        presForwardButton.dispatchEvent(new MouseEvent(presForwardButton, MouseEvent.MOUSE_EXITED, System.currentTimeMillis(), 0, 0, 0, 0, false));
        presFinalSlideButton.dispatchEvent(new MouseEvent(presFinalSlideButton, MouseEvent.MOUSE_EXITED, System.currentTimeMillis(), 0, 0, 0, 0, false));
        minRemoteButton.dispatchEvent(new MouseEvent(minRemoteButton, MouseEvent.MOUSE_EXITED, System.currentTimeMillis(), 0, 0, 0, 0, false));
        presForwardButtonMin.dispatchEvent(new MouseEvent(presForwardButtonMin, MouseEvent.MOUSE_EXITED, System.currentTimeMillis(), 0, 0, 0, 0, false));
        minUpRemoteButton.dispatchEvent(new MouseEvent(minUpRemoteButton, MouseEvent.MOUSE_EXITED, System.currentTimeMillis(), 0, 0, 0, 0, false));
    }
}
