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
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDesktopPane;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * <code>PresentationRemoteControl</code> is the remote control used for viewing/stepping through 
 * "presentations".
 * 
 * 
 */
public class PresentationRemoteControl extends AbstractRemoteControl
{
    /** The remote color used for a presentation */
    public static final Color PRES_REMOTE_COLOR = new Color(154, 205, 236);
    /** The grip icon used for a presentation remote */
    public static final ImageIcon PRES_REMOTE_GRIP_ICON = CoreUtilities.getIcon("images/presentation-remote-grip.gif");
    /** The background icon used for a presentation remote */
    public static final ImageIcon PRES_REMOTE_BG_ICON = CoreUtilities.getIcon("images/presentation-remote-background.gif");
	/** The minimized background icon used for a presentation remote */    
	public static final ImageIcon PRES_REMOTE_BG_MIN_ICON = CoreUtilities.getIcon("images/presentation-remote-background-min.gif");
    /** The color of text in the Current Position label */
    public static final Color POSITION_LABEL_TEXT_COLOR = new Color(156, 156, 156);
    /** A string that indicates that a user is able to enter a slide postion */
    public static final String ENABLED_POSITION_ENTRY_FIELD = "enable-position-entry-field";
    /** The color of the <code>PresentationRemoteControl</code>'s remote background */
    public static final Color REMOTE_COLOR = new Color(62, 62, 62);   
    
	/** The presentation remote's go to very first slide button.  */
	protected JButton presFirstSlideButton = null;
	/** The presentation remote's go to previous slide button.  */
	protected JButton presBackButton = null;
	/** The presentation remote's stop presentation button.  */
	protected JButton presStopButton = null;
	/** The presentation remote's go to next slide button.  */
	protected JButton presForwardButton = null;
	/** The presentation remote's go to final slide button.  */
	protected JButton presFinalSlideButton = null;
	
	/** The presentation remote's go to next slide button for the minimized remote.  */
	protected JButton presForwardButtonMin = null;

	/** The label that displays the current position of the presentation.  */
	protected JLabel currentPositionLabel;
	
	/**
	 * The X position of the <code>currentPositionLabel</code>
	 */
	protected int positionLabelX = 0;
	
	/**
	 * The Y position of the <code>currentPositionLabel</code>
	 */
	protected int positionLabelY = 51;
	
	/**
	 * The default width for the <code>currentPositionLable</code> field
	 */
	protected int defaultLabelWidth = 50;
	
	/**
	 * The width of the current position label
	 */
	protected int currentPositionLabelWidth = defaultLabelWidth;
	
	/**
	 * Adjusts the width of the <code>currentPositionLabel</code>
	 */
	protected int textpadding = 0;
	
    /** A text box where the user can supply a slide position */
    protected JTextField positionEntryField = new FocusableTextField();
    
    /** Whether the user can enter a slide position */
    protected boolean positionEntryFieldEnabled = false;

	/** The presentation associated with this remote. @see Presentation */
	protected Presentation presentation;


	/**
	 * Constructor for this class.
	 * 
	 * @param desktopPane
	 *     the JDesktopPane containing this remote control.
	 * @param statusBar
	 *     the status bar for this remote control.
	 * @param presentation
	 *     the presentation associated with this remote.
	 * 
	 * 
	 * @see Presentation
	 */
	public PresentationRemoteControl(JDesktopPane desktopPane, StatusBar statusBar, Presentation presentation)
	{
		// The presentation must be stored before createComponents runs, since createButtons passes
		// it to every slide button as its listener.
		super(desktopPane, statusBar);
		this.presentation = presentation;
        
        // One listener serves both the label and the entry field, so clicking either toggles entry
        // mode on or off.
        MouseAdapter mouseListener = new MouseAdapter()
        {
            public void mouseClicked(MouseEvent mouseEvent)
            {
                if(mouseEvent.getSource() == currentPositionLabel)
                    enablePositionEntry(!positionEntryFieldEnabled);
                else if(mouseEvent.getSource() == positionEntryField)
                    enablePositionEntry(!positionEntryFieldEnabled);
            }
        };
        
        // When resource bundles are in use the label must be a LocaleAwareJLabel, because
        // updateCurrentPosition casts it to that type.
        if(InsightConstants.USE_RESOURCE_BUNDLE)
            currentPositionLabel = new LocaleAwareJLabel();
        else 
            currentPositionLabel = new JLabel("");

        currentPositionLabel.setOpaque(false);
        currentPositionLabel.setForeground(POSITION_LABEL_TEXT_COLOR);
        currentPositionLabel.setFont(REMOTE_FONT);
        currentPositionLabel.setHorizontalAlignment(SwingConstants.CENTER); 
        currentPositionLabel.addMouseListener(mouseListener);  
        
        // The field is painted opaque in the remote's dark color so it covers the label beneath it
        // while the user types.
        positionEntryField.setOpaque(true);
        positionEntryField.setForeground(POSITION_LABEL_TEXT_COLOR);
        positionEntryField.setBackground(REMOTE_COLOR); 
 		positionEntryField.setFont(REMOTE_FONT);
        positionEntryField.setBorder(null);
        positionEntryField.setHorizontalAlignment(SwingConstants.CENTER); 
        // This remote listens to the field's keys itself; keyReleased acts on Enter only while
        // entry mode is on.
        positionEntryField.addKeyListener(this);
        positionEntryField.addMouseListener(mouseListener);
        // Zero bounds keep the field hidden until enablePositionEntry gives it the label's bounds.
        positionEntryField.setBounds(0, 0, 0, 0);
  
		// createComponents needs the label and field set up already, since it adds both to the
		// content pane.
		createComponents();
	}

	
	/** Handles up-arrow keyboard presses */
	public void upArrowPressed()
	{
		// TBD
	}

	/** Handles down-arrow keyboard presses */
	public void downArrowPressed()
	{
		// TBD
	}
	
	
	/** 
	 * Handles left-arrow keyboard presses
	 * 
	 * 
	 */
	public void leftArrowPressed()
	{
		// scroll the remote backward
		// and update the presentation view to show the focused image.
		SwingUtilities.invokeLater(new Runnable()
        {  
            // The click is deferred to the event thread, so a keystroke acts just like pressing
            // the button, and a disabled button ignores it.
            public void run()
            { presBackButton.doClick(); }
        });	
	}
	
	
	/** 
	 * Handles right-arrow keyboard presses
	 * 
	 * 
	 */
	public void rightArrowPressed()
	{
	    // scroll the remote forward
		// and update the presentation view to show the focused image.
	    SwingUtilities.invokeLater(new Runnable()
        {  
            public void run()
            { presForwardButton.doClick(); }
        });
	}


	/** 
	 * Handles home-key keyboard presses
	 * 
	 * 
	 */	
	public void homeButtonPressed()
	{
		// TBD
	}	
	
	
	/** 
	 * Handles end-key keyboard presses
	 * 
	 * 
	 */		
	public void endButtonPressed()
	{
		// TBD
	}


	/** 
	 * Handles page-up keyboard presses
	 * 
	 * 
	 */	
	public void pageUpButtonPressed()
	{
	    // Page Up goes back one slide, the same as the left arrow.
	    SwingUtilities.invokeLater(new Runnable()
        {  
            public void run()
            { presBackButton.doClick(); }
        });
	}

	
	/** 
	 * Handles page-down keyboard presses
	 * 
	 * 
	 */	
	public void pageDownButtonPressed()
	{
	    // Page Down goes forward one slide, the same as the right arrow.
	    SwingUtilities.invokeLater(new Runnable()
        {  
            public void run()
            { presForwardButton.doClick(); }
        });
	}   


	/** 
	 * Handles 'b' keyboard presses; stops the presentation
	 * 
	 * 
	 */	
	public void bKeyPressed()
	{
		SwingUtilities.invokeLater(new Runnable()
        {  
            public void run()
            { presStopButton.doClick(); }
        });
	}

	
	/** 
	 * Handles 'F5' keyboard presses; goes to the first slide
	 * 
	 * 
	 */	
	public void f5KeyPressed()
	{
	    SwingUtilities.invokeLater(new Runnable()
        {  
            public void run()
            { presFirstSlideButton.doClick(); }
        });	    
	}

	
	/**
	 * Not utilized in this subclass.
	 */
	public void setMediaLoadProgress(int val)
	{
	    // Not used in this subclass
	}
	
	/**
	 * Accessor method for the presentation associated with this remote.
	 * 
	 * @return the presentation associated with this remote.
	 */
	public Presentation getActivePresentation()
	{
		return presentation;
	}


    /**
     * Lays out the buttons and icons in the Presenatation Remote Control
     */
    public void doLayout()
    {
       super.doLayout();
       
       // Buttons sit one button width plus an 8 pixel gap apart; with a 20 pixel button, they
       // start at 0, 28, 56, 84 and 112 from buttonStartX.
       int buttonSpacing = (buttonWidth + 8);
       presFirstSlideButton.setLocation(buttonStartX, buttonStartY + remoteTop);
       presBackButton.setLocation(buttonStartX + (1 * buttonSpacing), buttonStartY + remoteTop);    
       presStopButton.setLocation(buttonStartX + (2 * buttonSpacing), buttonStartY + remoteTop);
       presForwardButton.setLocation(buttonStartX + (3 * buttonSpacing), buttonStartY + remoteTop);    
       presFinalSlideButton.setLocation(buttonStartX + (4 * buttonSpacing), buttonStartY + remoteTop);  
       
       // adjust the label to be centered.
       positionLabelX = (135-currentPositionLabelWidth)/2;
       // The entry field later reuses these bounds, so the two stay on top of each other.
       currentPositionLabel.setBounds(positionLabelX, positionLabelY + remoteTop, currentPositionLabelWidth, buttonHeight);
          
       minRemoteButton.setLocation(62, 72 + remoteTop);
       remoteBackground.setBounds(0, remoteTop, bgIcon.getIconWidth(), bgIcon.getIconHeight());
    }
    
    
    /** 
     * Called when a user enables the positon entry field for a presentation.
     * 
     * @param enabled 
     *      <code>true</code> if a user can enter a slide position.
     *      <code>false</code> if a user cannot.
     */
    public void enablePositionEntry(boolean enabled)
    {
        // The flag is set first, then turned back off below when entry cannot begin because the
        // show has not started.
        positionEntryFieldEnabled = enabled;
        
        if(enabled)
        {
            if(presentation.isSlideShowStarted())
            {
                // The label reads like "3 of 12"; the part before the first space is the current
                // slide number.
                String posText = new String(currentPositionLabel.getText());
                int selectEnd = posText.indexOf(" ");
                
                // If the text has no space, as with the "-----" placeholder, the flag stays on but
                // the field stays hidden.
                if(selectEnd > 0) // selectEnd should never equal 0
                {
                    positionEntryField.setText(posText);
                    // Only the number is selected, so typing a digit replaces it and leaves " of
                    // N" in place.
                    positionEntryField.select(0, selectEnd);
                    positionEntryField.setBounds(positionLabelX, positionLabelY + remoteTop, currentPositionLabelWidth, buttonHeight);
                    positionEntryField.requestFocus();
                }
            }
            else // the Presenation Remote is not activated
            {
                positionEntryFieldEnabled = false;
            }
        }
        else
        {
            // Hiding the field and moving focus to the workspace frame sends arrow and page keys
            // back to the remote's handlers.
            positionEntryField.setBounds(0, 0, 0, 0);
            InsightConstants.main.getMediaWorkspace().getFrame().requestFocus();
        }
    }
    
    
    /** 
     * Called when a user enables presses the Enter key to confirm
     * the position
     * 
     * @return 
     *       the entered position if valid. -1 if invalid. 
     */
    private int verifyEnteredText()
    {
        // Returns a 1-based slide number from 1 to the enabled slide count, or -1 for empty,
        // non-numeric or out-of-range text.
        int result = -1;
        String posText = new String(positionEntryField.getText());
        
        if(posText.length() > 0)
        {
            int index = posText.indexOf(" ");
            String numberText = posText;
            
            if(index >= 0)
            {
                // Parse the text before the first space, so "5 of 12" gives 5.
                numberText = posText.substring(0, index);
                
                try
                { 
                    // A number that parses but lies outside 1..count is rejected at once, without
                    // trying the whole text.
                    result = Integer.parseInt(numberText); 
                    if((result > 0) && (result <= presentation.getEnabledSlideCount()))
                    { return result; }
                    else 
                    { return -1; }
                } 
                catch(NumberFormatException nfe) { numberText = posText; }            
            }
            
            try
            { result = Integer.parseInt(numberText); }
            catch(NumberFormatException nfe) { }
            
            // A failed parse leaves result at -1, which this check keeps as -1.
            if((result <= 0) || (result > presentation.getEnabledSlideCount()))
                { result = -1; }
        }
        
        return result;
    }
    
    
    /**
     * Updates the position readout if the given presentation is the one
     * associated with this remote.
     * 
     * @param aPresentation
     *        the presentation whose position updated.
     */
    public void setCurrentPosition(Presentation aPresentation)
    {
    	// Updates for other presentations are ignored, because each remote tracks only its own.
    	if(aPresentation == presentation)
    	    updateCurrentPosition();
    }


    /**
     * Handles key typed events.
     * 
     * @param keyEvent
     *        the key event just typed.
     */
    public void keyTyped(KeyEvent keyEvent)
    {
    }

    
    /**
     * Handles key pressed events.
     * 
     * @param keyEvent
     *        the key event just pressed.
     */
    public void keyPressed(KeyEvent keyEvent)
    {
    }


    /**
     * Handles key released events.
     * 
     * @param keyEvent
     *        the key event just released.
     */
    public void keyReleased(KeyEvent keyEvent)
    {
        if(keyEvent.getSource() == positionEntryField)
        {
            if(positionEntryFieldEnabled)
            {
                if(keyEvent.getKeyCode() == KeyEvent.VK_ENTER)
                {
                    // Entry mode is turned off before moving, so the field is hidden and focus
                    // returns before the presentation changes slides.
                    enablePositionEntry(false); 
                    
                    int position = verifyEnteredText();

                    // The entered number is 1-based and moveTo takes a 0-based index, so entering
                    // 1 moves to index 0.
                    if(position != -1)
                        presentation.moveTo(position - 1);
                }
            }
            
            // Every key released in the field is consumed, whether or not entry mode is on, so it
            // does not reach other listeners.
            keyEvent.consume();
        }
    }
    

	/**
	 * Creates the components of this Presentation <code>RemoteControl</code>.
	 */
	protected void createComponents()
	{		
	    // COMPONENT_CODE is set before the first debugOut call.
	    COMPONENT_CODE = "PresentationRemoteControl";
		debugOut("in createComponents()");
		
		// The inherited icon and color fields are replaced before they are used below to build the
		// grip, background and minimized view.
		remoteColor = PRES_REMOTE_COLOR;
		remoteGripIcon = PRES_REMOTE_GRIP_ICON;
		bgIcon = PRES_REMOTE_BG_ICON;
		minBgIcon = PRES_REMOTE_BG_MIN_ICON;
		
		controlGrip.setIcon(remoteGripIcon);
		
        // Buttons must exist before the content pane is filled and before doLayout places them.
        createButtons();
		remoteBackground = new JLabel(bgIcon);
	    
        // Content is added in front-to-back order: controls, then the entry field over the label,
        // then the background image last so it is painted behind everything.
        getContentPane().removeAll();
		getContentPane().add(controlGrip);
		getContentPane().add(presFirstSlideButton);
		getContentPane().add(presBackButton);
		getContentPane().add(presStopButton);
		getContentPane().add(presForwardButton);
		getContentPane().add(presFinalSlideButton);
		getContentPane().add(minRemoteButton);
        getContentPane().add(positionEntryField);
        getContentPane().add(currentPositionLabel);
		getContentPane().add(remoteBackground);
        
        // The minimized remote holds only Next and Restore, with its background added last so it
        // stays underneath.
        minimizedRemote.removeAll();
        JLabel minRemoteBg = new JLabel(minBgIcon);
        minimizedRemote.setSize(minBgIcon.getIconWidth(), minBgIcon.getIconHeight());		
        minimizedRemote.add(presForwardButtonMin);
		minimizedRemote.add(minUpRemoteButton);
        minimizedRemote.add(minRemoteBg);
        
        minUpRemoteButton.setLocation(24, 0);
        presForwardButtonMin.setLocation(45, 0);
        minRemoteBg.setBounds(0, 0, minBgIcon.getIconWidth(), minBgIcon.getIconHeight()); 

		// Laying out here places the buttons before any position update runs.
		doLayout();

	}	// end createComponents
	
	
	/** 
	 * Creates the buttons of this remote, localized when resource bundles are in use
	 */
	protected void createButtons()
	{
        if(InsightConstants.USE_RESOURCE_BUNDLE)
        {
		  // The first and last slide buttons, and the minimized Next button, get a label but no
		  // separate tooltip key.
		  presFirstSlideButton = createButton("presentation-remote-firstslide", 
		                                      new ResourceBundleString[] { new KeyString("T_FIRST_IMAGE") },
		                                      "images/passive-presentation-remote-firstslide.gif", 
			                                  "images/rollover-presentation-remote-firstslide.gif", 
			                                  "images/selected-presentation-remote-firstslide.gif", presentation);	

		  presBackButton = createButton("presentation-remote-back", 
		                                new ResourceBundleString[] { new KeyString("T_PREVIOUS_IMAGE") },
		                                new ResourceBundleString[] { new KeyString("T_PREVIOUS_IMAGE_TOOL_TIP") },
			                            "images/passive-presentation-remote-back.gif", 
			                            "images/rollover-presentation-remote-back.gif", 
			                            "images/selected-presentation-remote-back.gif", presentation);	
    
		  presStopButton = createButton("presentation-remote-stop", 
		                                new ResourceBundleString[] { new KeyString("T_STOP_PRESENTATION") },
		                                new ResourceBundleString[] { new KeyString("T_STOP_PRES_TOOL_TIP") },
			                            "images/passive-presentation-remote-stop.gif", 
			                            "images/rollover-presentation-remote-stop.gif", 
			                            "images/selected-presentation-remote-stop.gif", presentation);	
    
		  presForwardButton = createButton("presentation-remote-forward", 
		                                   new ResourceBundleString[] { new KeyString("T_NEXT_IMAGE") },
		                                   new ResourceBundleString[] { new KeyString("T_NEXT_IMAGE_TOOL_TIP") },
			                               "images/passive-presentation-remote-forward.gif", 
			                               "images/rollover-presentation-remote-forward.gif", 
			                               "images/selected-presentation-remote-forward.gif", presentation);
    
		  presFinalSlideButton = createButton("presentation-remote-finalslide", 
		                                      new ResourceBundleString[] { new KeyString("T_LAST_IMAGE") },
			                                  "images/passive-presentation-remote-finalslide.gif", 
			                                  "images/rollover-presentation-remote-finalslide.gif", 
			                                  "images/selected-presentation-remote-finalslide.gif", presentation);	
		       
		  // This shares its action name with the full-size Next button, so both are handled alike
		  // by the presentation.
		  presForwardButtonMin = createButton("presentation-remote-forward",
		                                      new ResourceBundleString[] { new KeyString("T_NEXT_IMAGE") },
			                                  "images/passive-presentation-remote-forward-min.gif",
			                                  "images/rollover-presentation-remote-forward-min.gif",
			                                  "images/selected-presentation-remote-forward-min.gif", presentation);
 
		  // Minimize and restore go to this remote, not the presentation; both use the same action
		  // name, which toggles the remote's state.
		  minRemoteButton = createButton("minimize-maximize-remote-control", 
		                                 new ResourceBundleString[] { new KeyString("T_MINIMIZE_PRES_REMOTE") },
		                                 new ResourceBundleString[] { new KeyString("T_MINIMIZE_REMOTE") },
			                             "images/passive-presentation-remote-minimize.gif", 
			                             "images/rollover-presentation-remote-minimize.gif", 
			                             "images/selected-presentation-remote-minimize.gif", this);	
		  		
		  minUpRemoteButton = createButton("minimize-maximize-remote-control", 
		                                   new ResourceBundleString[] { new KeyString("T_RESTORE_PRES_REMOTE") },
		                                   new ResourceBundleString[] { new KeyString("T_RESTORE_REMOTE") },
			                               Presentation.PASSIVE_PLAY_PRES_ICON, 
			                               Presentation.ROLLOVER_PLAY_PRES_ICON, 
			                               Presentation.ROLLOVER_PLAY_PRES_ICON, this);
        }
        else   
        {
		  presFirstSlideButton = createButton("presentation-remote-firstslide", "First image", 
			                                  "images/passive-presentation-remote-firstslide.gif", 
			                                  "images/rollover-presentation-remote-firstslide.gif", 
			                                  "images/selected-presentation-remote-firstslide.gif", presentation);	

		  presBackButton = createButton("presentation-remote-back", "Previous image", 
			                            "images/passive-presentation-remote-back.gif", 
			                            "images/rollover-presentation-remote-back.gif", 
			                            "images/selected-presentation-remote-back.gif", presentation);	
    
		  presStopButton = createButton("presentation-remote-stop", "Stop presentation", 
			                            "images/passive-presentation-remote-stop.gif", 
			                            "images/rollover-presentation-remote-stop.gif", 
			                            "images/selected-presentation-remote-stop.gif", presentation);	
    
		  presForwardButton = createButton("presentation-remote-forward", "Next image", 
			                               "images/passive-presentation-remote-forward.gif", 
			                               "images/rollover-presentation-remote-forward.gif", 
			                               "images/selected-presentation-remote-forward.gif", presentation);
    
		  presFinalSlideButton = createButton("presentation-remote-finalslide", "Last image", 
			                                  "images/passive-presentation-remote-finalslide.gif", 
			                                  "images/rollover-presentation-remote-finalslide.gif", 
			                                  "images/selected-presentation-remote-finalslide.gif", presentation);	
		       
		  presForwardButtonMin = createButton("presentation-remote-forward", "Next image",
			                                  "images/passive-presentation-remote-forward-min.gif",
			                                  "images/rollover-presentation-remote-forward-min.gif",
			                                  "images/selected-presentation-remote-forward-min.gif", presentation);
 
		  minRemoteButton = createButton("minimize-maximize-remote-control",
			                             "Minimize presentation remote", "Minimize remote",
			                             "images/passive-presentation-remote-minimize.gif", 
			                             "images/rollover-presentation-remote-minimize.gif", 
			                             "images/selected-presentation-remote-minimize.gif", this);

		  minUpRemoteButton = createButton("minimize-maximize-remote-control", 
			                               "Restore presentation remote", "Restore remote", 
			                               Presentation.PASSIVE_PLAY_PRES_ICON, 
			                               Presentation.ROLLOVER_PLAY_PRES_ICON, 
			                               Presentation.ROLLOVER_PLAY_PRES_ICON, this);
        }
	} 	// end createButtons()

    
    /**
     * Updates the current presentation slide position readout on this remote.
     * 
     * @see Presentation
     */
    protected void updateCurrentPosition()
    {
        // getCurrentPosition is 0-based; adding 1 gives the number shown, so index 0 displays "1
        // of N".
        int currentPosition = presentation.getCurrentPosition() + 1;
        int enabledSlideCount = presentation.getEnabledSlideCount();
        
		if(presentation.isSlideShowStarted())
		{
            if(InsightConstants.USE_RESOURCE_BUNDLE)
            {
                ((LocaleAwareJLabel)currentPositionLabel).
                    setText(new ResourceBundleString[] { new ValueString(currentPosition+" ") ,
                                                         new KeyString("T_OF"),
                                                         new ValueString(" "+enabledSlideCount) });
            }
            else 
                currentPositionLabel.setText(currentPosition + " of " + enabledSlideCount);
		}
		else
		{
            if(InsightConstants.USE_RESOURCE_BUNDLE)
                ((LocaleAwareJLabel)currentPositionLabel).
                    setText(new ValueString("-----"));
			else
			    currentPositionLabel.setText("-----");
		}
		
        // The label is resized before buttons are enabled or disabled, since its width depends on
        // the new text.
        resizeRemote();        
		// On slide 1 first and back are disabled; on slide N forward and last are disabled. With N
		// = 0 every one of these stays disabled.
		presFirstSlideButton.setEnabled(currentPosition > 1);
		presBackButton.setEnabled(currentPosition > 1);
		presForwardButton.setEnabled(currentPosition < enabledSlideCount);
		presForwardButtonMin.setEnabled(currentPosition < enabledSlideCount);
		presFinalSlideButton.setEnabled(currentPosition < enabledSlideCount);       
        // Rollover images can stick after the layout changes, because no exit events are
        // generated, so they are cleared by hand.
        dispatchMouseExitEvents();
        
        enableStopButton(presentation.isSlideShowStarted());
    }
    
	
	/**
	 * Sets the enabled state of the <code>PresentationRemote</code> components
	 * that deal with stopping a presentation, from within the viewing area.
	 * 
	 * @param enabled 
	 *          <code>true</code> if the user can stop the presentation from within the viewing area. 
	 *          <code>false</code> if the user cannot.
	 */
	public void enableStopButton(boolean enabled)
	{
		presStopButton.setEnabled(enabled);
		
		// A disabled button can keep its rollover image unless it receives an exit event.
		if(!enabled)
			presStopButton.dispatchEvent(new MouseEvent(presStopButton, MouseEvent.MOUSE_EXITED, System.currentTimeMillis(), 0, 0, 0, 0, false));
	}

	
	/**
	 * Resizes the <code>PresentationRemoteControl</code> to dynamically
	 * accommodate potential language differences.
	 */
	protected void resizeRemote()
	{
		int newWidth = SwingUtilities.computeStringWidth(currentPositionLabel.getFontMetrics(currentPositionLabel.getFont()), 
		                                                 currentPositionLabel.getText());
		// Ten pixels plus textpadding leave room around the measured text; "3 of 12" measuring 40
		// pixels gives a 50 pixel label.
		adjustPositionLabelWidth(newWidth+10+textpadding);
	}	
	
	
	/**
	 * Adjusts the size of the <code>PresentationRemoteControl</code> and its
	 * constituent <code>JLabel</code> to accommodate the specified width
	 * 
	 * @param newWidth
	 *        The new width for the <code>currentPostionLabel</code>
	 */
    protected void adjustPositionLabelWidth(int newWidth)
    {
	    currentPositionLabelWidth = newWidth;
	    
	    Dimension inspectorSize = parentPane.getSize();
	    int inspectorWidth = inspectorSize.width;
	    int inspectorHeight = inspectorSize.height;
	    Point location = getLocation();
	        
	    // If the remote is about to slide off to the right...
	    int compWidth = 135;
	    // The remote is held at 135 pixels wide; a remote at x = 900 in a 1000 pixel pane is moved
	    // to 865.
	    if(location.x + compWidth > inspectorWidth)
	    {
	        // Shift location so the remote ends at the right edge of the pane.
	        location.x = inspectorWidth - compWidth;
	    }
	    
	    // This runs after the right-edge clamp, so in a pane narrower than 135 pixels the remote
	    // is pinned to the left edge.
	    if(location.x < 0) 
		{
		    location.x = 0;
	    }
	        
	    setLocation(location.x, location.y);
	    
	    // A minimized remote keeps its smaller size; the full size and layout are applied only
	    // when it is not minimized.
	    if(!isMinimized)
	    {
	        setSize(135, 106);
	        doLayout();
	    }
	}
      
    
    /**
     * MouseExit events will not be generated for any Buttons
     * when the window layout changes, so this method must be explicitly
     * called.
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
}	// end PresentationRemoteControl
