package com.talrabex.insight.inscribe;

import com.talrabex.insight.client.FocusableTextField;
import com.talrabex.insight.client.RolloverButton;
import com.talrabex.insight.client.mediaworkspace.MediaWorkspace;
import com.talrabex.insight.inscribe.medemetal.MedeMetalComboBoxUI;
import com.talrabex.insight.inscribe.medemetal.MedeMetalTheme;
import com.talrabex.insight.server.Debug;

import java.awt.Container;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.CellRendererPane;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * At the moment, a wrapper class that exists to set colors
 * and fonts on various Swing components.
 */
public class MedeComponentFactory
{
  public static void debugOut(String debugString) {
    debugOut(debugString, Debug.MEDIUM);
  }

  public static void debugOut(String debugString, int outputPriority) {
    Debug.debugOut( "MedeComponentFactory: " + debugString, outputPriority );
  }

  /**
   * Creates a properly decorated MEDE Label.
   *
   * @return a new <code>JLabel</code> with no text set.
   */
  public static JLabel createLabel() {
    return( createLabel( "" ) );
  }


  /**
   * Creates a properly decorated MEDE Label.
   *
   * @param text what this label will say
   * @return a new <code>JLabel</code>
   */
  public static JLabel createLabel( String text ) {
    JLabel outLabel = new JLabel( text );
    outLabel.setForeground( MedeMetalTheme.TEXT_COLOR );
    outLabel.setFont( MedeMetalTheme.TEXT_FONT );
    outLabel.setHorizontalAlignment( JLabel.LEFT );
    outLabel.setVerticalAlignment( JLabel.CENTER );
    outLabel.setSize( outLabel.getPreferredSize() );
    return outLabel;
  }

  
  /**
   * Create a label that attempts to only take up as much pixels in its width as it needs.
   * 
   * @param text the text for the label. 
   * 
   * @return a <code>JTextField</code> with the given text.
   */
  public static JTextField createTextFieldLabel( String text )
  {
    // A read-only, borderless, transparent field that looks like a label but still lets the text
    // be selected. The selection colour equals the text area background, so a selection shows
    // little.
    final JTextField outLabel = new FocusableTextField( text );
    outLabel.setOpaque( false );
    outLabel.setBorder( new EmptyBorder( 0, 0, 0, 0 ) );
    outLabel.setSelectionColor( MedeMetalTheme.TEXT_AREA_BACKGROUND );
    outLabel.setForeground( MedeMetalTheme.TEXT_COLOR );
    outLabel.setFont( MedeMetalTheme.TEXT_FONT );
    outLabel.setHorizontalAlignment( JLabel.LEFT );
    outLabel.setEditable( false );    
    
    // The size is fixed here from the preferred size, so later changes to the text do not resize
    // the field.
    outLabel.setSize( outLabel.getPreferredSize() );
    
    return outLabel;
  }

    public static JTextArea createTextAreaLabel( String text )
    {
    JTextArea outLabel = new JTextArea( text )
        {
            // This keeps the same scroll handling as MedeBasicTextArea: offsets are added up
            // through the non-JComponent parents, and the request goes only to a JViewport.
            public void scrollRectToVisible(Rectangle aRect)
            {
                int		dx  = getX(),
                        dy  = getY();

                Container parent;
                for (parent = getParent();
                     (parent != null) && !(parent instanceof JComponent) &&
                         !(parent instanceof CellRendererPane);
                     parent = parent.getParent()) {
                    Rectangle r = parent.getBounds();
                    dx += r.x;
                    dy += r.y;
                }
                if (parent instanceof JViewport)
                {
                    aRect.x += dx;
                    aRect.y += dy;
                    ((JComponent)parent).scrollRectToVisible(aRect);
                    aRect.x -= dx;
                    aRect.y -= dy;
                }
            }
        };

    outLabel.setOpaque( false );
    outLabel.setBorder( new EmptyBorder( 0, 0, 0, 0 ) );

    outLabel.setForeground( MedeMetalTheme.TEXT_COLOR );
    outLabel.setFont( MedeMetalTheme.TEXT_FONT );

    outLabel.setLineWrap( true );
    outLabel.setWrapStyleWord( true );
    outLabel.setEditable( false );
    
    // The width is the text measured on a single line in the label font. With line wrap on, this
    // makes the whole text fit on one line, and embedded newlines are not taken into account.
    int desiredWidth = SwingUtilities.computeStringWidth( Toolkit.getDefaultToolkit().getFontMetrics( outLabel.getFont() ), outLabel.getText() );
    
    // The height is the preferred height at the moment of this call, taken before the width above
    // is applied to the layout.
    outLabel.setSize( desiredWidth, outLabel.getPreferredSize().height );

    return outLabel;
  }
  /**
   * Creates a properly decorated MEDE Text Field for picking a user or
   * pass.
   *
   * @param keyListener a key listener to add
   * @param focusListener a focus listener to add
   * @return a new <code>JTextField</code> for use at the loggin screen
   */
  public static JTextField createLogonTextField( KeyListener keyListener,
      FocusListener focusListener ) {
    JTextField outField = new JTextField();
    outField.setBackground( MedeMetalTheme.LOGON_TEXT_FIELD_BG );
    outField.setForeground( MedeMetalTheme.LOGON_TEXT_FIELD_FG );
    outField.setBorder( MedeMetalTheme.LOGON_TEXT_FIELD_BORDER );
    outField.setFont( MedeMetalTheme.TEXT_FONT );
    outField.setCaretColor( MedeMetalTheme.LOGON_TEXT_FIELD_FG );

    //null check
    if( keyListener != null ) {
      outField.addKeyListener( keyListener );
    }

    //null check
    if( focusListener != null ) {
      outField.addFocusListener( focusListener );
    }

    return outField;
  }

  /**
  Creates a properly decorated MEDE password field.

   @param keyListener a key listener to add
   @param focusListener a focus listener to add
   @return a new <code>JPasswordField</code> for use at the loggin screen
   *
   */
  public static JPasswordField createPasswordField( KeyListener keyListener,
      FocusListener focusListener ) {
    JPasswordField outField = new JPasswordField();
    outField.setBackground( MedeMetalTheme.LOGON_TEXT_FIELD_BG );
    outField.setForeground( MedeMetalTheme.LOGON_TEXT_FIELD_FG );
    outField.setBorder( MedeMetalTheme.LOGON_TEXT_FIELD_BORDER );
    outField.setFont( MedeMetalTheme.TEXT_FONT );
    outField.setCaretColor( MedeMetalTheme.LOGON_TEXT_FIELD_FG );

    //null check
    if( keyListener != null ) {
      outField.addKeyListener( keyListener );
    }

    //null check
    if( focusListener != null ) {
      outField.addFocusListener( focusListener );
    }

    return outField;
  }


  /**
   * Createh a properly decorated MEDE Text Field.
   *
   * @return a new <code>JTextField</code>.
   */
  public static JTextField createTextField() {
    return createTextField( "" );
  }


  /**
   * Creates a properly decorated MEDE Text Field with the given
   * default text.
   *
   * @param text the default text
   * @return a new <code>JTextField</code>.
   */
  public static JTextField createTextField( String text ) {
    JTextField outField = new JTextField( text );
    outField.setBackground( MedeMetalTheme.TEXT_FIELD_BACKGROUND );
    outField.setForeground( MedeMetalTheme.TEXT_FIELD_FOREGROUND );
    outField.setFont( MedeMetalTheme.TEXT_FIELD_FONT );
    outField.setBorder( MedeMetalTheme.TEXT_FIELD_BORDER );
    outField.setCaretColor( MedeMetalTheme.TEXT_FIELD_FOREGROUND );
    outField.setSelectionColor( MedeMetalTheme.HIGHLIGHT_COLOR);
    outField.setSelectedTextColor(MedeMetalTheme.TEXT_FIELD_BACKGROUND);
    // Key releases are handed to the workspace, which may consume them before other listeners see
    // them.
    outField.addKeyListener( new KeyAdapter()
      {
        public void keyReleased( KeyEvent event )
        {
          MediaWorkspace.consumeKeyEvent( event );
        }
      } );
    // The focus listener is added last so it sees the field once all of its decoration is set.
    outField.addFocusListener( new MedeFocusListener( outField ) );

    return outField;
  }


  /**
   * Creates a properly decorated MEDE TextArea.
   *
   * @return a new <code>JTextArea</code> for use by MEDE
   */
  public static JTextArea createTextArea() {
    return createTextArea( "" );
  }


  /**
   * Creates a properly decorated MEDE TextArea
   *
   * @param text the default text for the text area
   * @return a new <code>JTextArea</code> for use by MEDE
   */
  public static JTextArea createTextArea( String text ) {
    JTextArea outArea = new MedeBasicTextArea( text );
    // MedeBasicTextArea has already applied the theme in its constructor; the factory only adds
    // key handling here.
    outArea.addKeyListener( new KeyAdapter()
      {
        public void keyReleased( KeyEvent event )
        {
          MediaWorkspace.consumeKeyEvent( event );
        }
      } );

    return outArea;
  }


  public static JCheckBox createCheckBox() {
    JCheckBox out = new JCheckBox();
    out.setForeground( MedeMetalTheme.CHECK_BOX_FOREGROUND );
    out.setBorder( MedeMetalTheme.CHECK_BOX_BORDER );
    // The checkbox has no text and no listeners; callers add those.
    out.setSize( out.getPreferredSize() );

    return out;
  }

  /**
   * Creates a properly decorated MEDE Rollover Button with the given
   * text alignment.
   *
   * @param label the label for the button
   * @param actionCommand an action command to associate with this button
   * @param actionListener an action listener to add to this button
   * @param alignment which way the text aligns
   * @return a new <code>JButton</code> for use by MEDE
   */
  public static JButton createRolloverButton( String label,
      String actionCommand,
      ActionListener actionListener, int alignment ) {
    // The alignment is set after the three-argument overload sets LEFT, so it replaces that value.
    JButton outButton = createRolloverButton( label,
        actionCommand, actionListener );
    outButton.setHorizontalAlignment( alignment );
    return outButton;
  }


  /**
   * Creates a properly decorated MEDE Rollover Button with no action
   * command and no action listener.
   *
   * @param label the label for the button
   * @return a new <code>JButton</code> for use by MEDE
   */
  public static JButton createRolloverButton( String label ) {
    return createRolloverButton( label, null, null );
  }


  /**
   * Creates a properly decorated MEDE Rollover Button.
   *
   * @param label the label for the button
   * @param actionCommand an action command to associate with this button
   * @param actionListener an action listener to add to this button
   * @return a new <code>JButton</code> for use by MEDE
   */
  public static JButton createRolloverButton( String label,
      String actionCommand,
      ActionListener actionListener ) {

    JButton outButton = new RolloverButton( label,
        MedeMetalTheme.ROLLOVER_BUTTON_FG,
        MedeMetalTheme.ROLLOVER_BUTTON_BG,
        MedeMetalTheme.ROLLOVER_BUTTON_BORDER,
        MedeMetalTheme.ROLLOVER_BUTTON_ROLLOVER_FG,
        MedeMetalTheme.ROLLOVER_BUTTON_ROLLOVER_BG,
        MedeMetalTheme.ROLLOVER_BUTTON_ROLLOVER_BORDER,
        MedeMetalTheme.ROLLOVER_BUTTON_PRESSED_FG,
        MedeMetalTheme.ROLLOVER_BUTTON_PRESSED_BG,
        MedeMetalTheme.ROLLOVER_BUTTON_PRESSED_BORDER,
        MedeMetalTheme.ROLLOVER_BUTTON_DISABLED_FG,
        MedeMetalTheme.ROLLOVER_BUTTON_DISABLED_BG,
        MedeMetalTheme.ROLLOVER_BUTTON_DISABLED_BORDER );

    //default decoration
    outButton.setFont( MedeMetalTheme.BUTTON_FONT );
    // The size is fixed from the preferred size after the font is set, so the size measures the
    // button font.
    outButton.setSize( outButton.getPreferredSize() );
    outButton.setHorizontalAlignment( JLabel.LEFT );
    outButton.setOpaque( true );
    outButton.setFocusPainted( false );

    //bloat if needed
    if( null != actionCommand ) {
      outButton.setActionCommand( actionCommand );
    }

    if( null != actionListener ) {
      outButton.addActionListener( actionListener );
    }

    return outButton;
  }


  /**
   * Creates a properly decorated rollover button, with one "obvious" difference that won't be missed - a
   * highlighted border.
   *
   * @param label the label for the button
   * @param actionCommand an action command to associate with this button
   * @param actionListener an action listener to add to this button
   * @param alignment which way the text aligns
   * @return a new <code>JButton</code> for use by MEDE
   */
  public static JButton createObviousRolloverButton( String label, String actionCommand, ActionListener actionListener, int alignment )
  {
    // The only change from the normal rollover button is the resting colour and border: a 1-pixel
    // highlight line with 2 pixels of side padding inside it.
    JButton outButton = new RolloverButton( label, MedeMetalTheme.HIGHLIGHT_COLOR, MedeMetalTheme.ROLLOVER_BUTTON_BG,
                                            BorderFactory.createCompoundBorder(
                                                              BorderFactory.createLineBorder(
                                                                                MedeMetalTheme.HIGHLIGHT_COLOR, 1 ),
                                                              BorderFactory.createEmptyBorder(0, 2, 0, 2)),
                                            MedeMetalTheme.ROLLOVER_BUTTON_ROLLOVER_FG, MedeMetalTheme.ROLLOVER_BUTTON_ROLLOVER_BG,
                                            MedeMetalTheme.ROLLOVER_BUTTON_ROLLOVER_BORDER, MedeMetalTheme.ROLLOVER_BUTTON_PRESSED_FG,
                                            MedeMetalTheme.ROLLOVER_BUTTON_PRESSED_BG, MedeMetalTheme.ROLLOVER_BUTTON_PRESSED_BORDER,
                                            MedeMetalTheme.ROLLOVER_BUTTON_DISABLED_FG, MedeMetalTheme.ROLLOVER_BUTTON_DISABLED_BG,
                                            MedeMetalTheme.ROLLOVER_BUTTON_DISABLED_BORDER );

    //default decoration
    outButton.setFont( MedeMetalTheme.BUTTON_FONT );
    outButton.setSize( outButton.getPreferredSize() );
    outButton.setHorizontalAlignment( JLabel.LEFT );
    outButton.setOpaque( true );
    outButton.setFocusPainted( false );
    
    // Bloat if needed 1
    if ( actionCommand != null )
    	outButton.setActionCommand( actionCommand );
    
    // Bloat if needed 2
    if ( actionListener != null )
    	outButton.addActionListener( actionListener );

    // The given alignment overrides the LEFT set above.
    outButton.setHorizontalAlignment( alignment );
    
    return outButton;
  }


  public static JComboBox createDropDown()
  {
    // The cast picks the array overload; a null array gives an empty box.
    return createDropDown( (Object[]) null );
  }

  /**
  * Creates a properly decorated Mede drop down button.
  * The arrow button listens to the state of it's drop down, and
  * updates it's border and background, like a Rollover button would to
  * the drop down.
  *
  * @param items a list of items to place in the dropdown
  * @return a new <code>JComboBox</code> for use by MEDE
  */
  public static JComboBox createDropDown( List items ) {
    // A null list falls back to the empty box, and an empty list gives one too, because of the
    // length check in the array overload.
    if( items != null ) {
      return createDropDown( items.toArray() );
    }

    return createDropDown();
  }



  /**
   * Creates a properly decorated Mede drop down button.
   * The arrow button listens to the state of it's drop down, and
   * updates it's border and background, like a Rollover button would to
   * the drop down.
   *
   * @param items a list of object items to place in the dropdown
   * @return a new <code>JComboBox</code> for use by MEDE
   */
  public static JComboBox createDropDown( Object[] items ) {
    JComboBox outBox = null;
    
    // Both a null array and an empty array lead to the no-argument JComboBox.
    if( (null != items) && (items.length != 0) )
    {
    	//just get the initializer
    	outBox = new JComboBox( items );
    }
    else
	{
		//just get the initializer
		outBox = new JComboBox();	
    }      

    //decorate it
    outBox.setBackground( MedeMetalTheme.TEXT_AREA_BACKGROUND );
    outBox.setForeground( MedeMetalTheme.TEXT_AREA_FOREGROUND );
    outBox.setFont( MedeMetalTheme.BUTTON_FONT );
    outBox.setBorder( MedeMetalTheme.DROP_DOWN_BORDER );

    //need to get the arrow button to repaint its rollover
    //borders correctly
    if( outBox.getUI() instanceof MedeMetalComboBoxUI ) {
      ( ( MedeMetalComboBoxUI )outBox.getUI() ).
      getArrowButton().addFocusListener( new MedeFocusListener( outBox,
          MedeMetalTheme.DROP_DOWN_BORDER,
          MedeMetalTheme.DROP_DOWN_FOCUS_BORDER ) );
    }

    //consume any key events except for TAB
    outBox.addKeyListener( new KeyAdapter()
      {
        
        public void keyReleased( KeyEvent event )
        {
          
          // Only releases are consumed. Presses and typed events still reach the combo box, and
          // TAB is left alone so focus traversal keeps working.
          if( event.getKeyCode() != KeyEvent.VK_TAB ) 
          {
            
            event.consume();
          }
        }
      } );

    return outBox;
  }


  public static JComboBox createEditableDropDown( Vector items )
  {
    JComboBox outDropDown;
    // Both null and empty fall through to the no-item box.
    if( items != null && items.size() > 0 )
    {
      outDropDown = createDropDown( items.toArray() );
    }
    else
    {
      outDropDown = createDropDown();
    }

    outDropDown.setEditable( true );

    // This cast requires the editor's component to be a JTextField, as the default combo box
    // editor's is; any other editor throws ClassCastException here.
    JTextField outDropDownTextField = (JTextField)outDropDown.getEditor().getEditorComponent();
    outDropDownTextField.addFocusListener( new MedeFocusListener( outDropDownTextField ) );
    // The combo box draws the border, so the editor field gets a 1-pixel empty inset in its place.
    outDropDownTextField.setBorder( new EmptyBorder( 1, 1, 1, 1 ) );

    outDropDownTextField.setForeground( MedeMetalTheme.TEXT_AREA_FOREGROUND );
    outDropDownTextField.setBackground( MedeMetalTheme.TEXT_AREA_BACKGROUND );
    outDropDownTextField.setFont( MedeMetalTheme.TEXT_AREA_FONT );
    outDropDownTextField.setSelectionColor( MedeMetalTheme.HIGHLIGHT_COLOR);
    outDropDownTextField.setSelectedTextColor(MedeMetalTheme.TEXT_AREA_BACKGROUND);
    outDropDownTextField.setCaretColor( MedeMetalTheme.TEXT_AREA_FOREGROUND );

    outDropDownTextField.addKeyListener( new KeyAdapter()
      {

        public void keyReleased( KeyEvent event )
        {
          if( event.getKeyCode() != KeyEvent.VK_TAB )
          {
            event.consume();
          }
        }
      } );

    return outDropDown;
  }


  /**
   * This creates a drop down for use with constraints.  Deals with smaller than usual fonts.
   *
   * @param items list of object items to get into the drop down
   * @return a properly decorated drop down
   */
  public static JComboBox createConstraintDropDown(Object[] items)
  {
    JComboBox outDropDown;
    
    // Unlike createDropDown, an empty array here goes to the array constructor. That still gives
    // an empty box.
    if (items != null)
    {
      outDropDown = new JComboBox(items);
    }
    else
    {
      outDropDown = new JComboBox();
    }
    
    outDropDown.setBackground( MedeMetalTheme.TEXT_AREA_BACKGROUND );
    outDropDown.setForeground( MedeMetalTheme.TEXT_AREA_FOREGROUND );
    outDropDown.setFont(MedeMetalTheme.SMALL_DROP_DOWN_BUTTON_FONT);
    outDropDown.setBorder( MedeMetalTheme.DROP_DOWN_BORDER );

    //need to get the arrow button to repaint its rollover
    //borders correctly
    if( outDropDown.getUI() instanceof MedeMetalComboBoxUI ) {
      ( ( MedeMetalComboBoxUI )outDropDown.getUI() ).
      getArrowButton().addFocusListener( new MedeFocusListener( outDropDown,
          MedeMetalTheme.DROP_DOWN_BORDER,
          MedeMetalTheme.DROP_DOWN_FOCUS_BORDER ) );
    }

    //consume any key events except for TAB
    outDropDown.addKeyListener( new KeyAdapter()
      {
        public void keyReleased( KeyEvent event )
        {
          if( event.getKeyCode() != KeyEvent.VK_TAB )
          {
            event.consume();
          }
        }
      } );
        
    return outDropDown;
  }


  /**
   * Creates a properly decorated drop down for the logon screen.
   *
   * @param items the items to place in the drop down
   * @return a properly decorated drop down box for the logon screen
   */
  public static JComboBox createLogonDropDown( List items )
  {
    // createDropDown already sets the same colours, border and font; these calls repeat them.
    JComboBox outDropDown = createDropDown( items );
    outDropDown.setFont( MedeMetalTheme.BUTTON_FONT );

    outDropDown.setBackground( MedeMetalTheme.TEXT_AREA_BACKGROUND );
    outDropDown.setForeground( MedeMetalTheme.TEXT_AREA_FOREGROUND );
    outDropDown.setBorder( MedeMetalTheme.DROP_DOWN_BORDER );

    // A layout pass here sizes the arrow button and editor before the box is first shown.
    outDropDown.doLayout();

    return outDropDown;
  }


  /**
   * Creates a simple image button, with no other distinct properties.
   * The MouseListener, tool tip and action listener are null.
   *
   * @param defaultImage the default icon for the button
   * @param rolloverImage the rollover icon for the button
   * @param pressedImage the pressed icon for the button
   * @param clickCommand the action command for the button
   * @return a <code>JButton</code> with no other distinct properties
   */
  public static JButton createImageButton( Icon defaultImage,
      Icon rolloverImage,
      Icon pressedImage,
      String clickCommand ) {
    return createImageButton( defaultImage, rolloverImage, pressedImage, clickCommand, null, null );
  }


  /**
   * Creates a simple image button, with no other distinct properties but the disabled icon.
   * The MouseListener, tool tip and action listener are null.
   *
   * @param defaultIcon the default icon for the button
   * @param rolloverIcon the rollover icon for the button
   * @param pressedIcon the pressed icon for the button
   * @param disabledIcon the disabled image for the button
   * @param clickCommand the action command for the button
   * @return a <code>JButton</code> with no other distinct properties
   */
  public static JButton createImageButton( Icon defaultIcon,
                                           Icon rolloverIcon,
                                           Icon pressedIcon,
                                           Icon disabledIcon,
                                           String clickCommand )
  {
    return createImageButton( defaultIcon, rolloverIcon, pressedIcon, disabledIcon, clickCommand, null, null, null );
  }

  
  /**
   * Creates a simple image button, with no other distinct properties.
   * The tool tip is null.
   *
   * @param defaultImage the default icon for the button
   * @param rolloverImage the rollover icon for the button
   * @param pressedImage the pressed icon for the button
   * @param clickCommand the action command for the button
   * @param mouseListener a mouse listener to add
   * @param actionListener action listener to add
   * @return a <code>JButton</code> with no other distinct properties
   */
  public static JButton createImageButton( Icon defaultImage,
      Icon rolloverImage,
      Icon pressedImage,
      String clickCommand,
      MouseListener mouseListener,
      ActionListener actionListener ) {
    return createImageButton( defaultImage, rolloverImage, pressedImage,
        clickCommand, null, mouseListener, actionListener );
  }


  /**
   * Creates a properly decorated MEDE Image button for use in the
   * MEDEBrowser
   *
   * @param defaultImage the icon to use for the button, also used as the disabled icon
   * @param rolloverImage the rollover icon for the button
   * @param pressedImage the pressed icon for the button
   * @param clickCommand a command for the listener
   * @param toolTip the tip to display
   * @param mouseListener a mouse listener to add
   * @param listener action listener to add
   * @return a new <code>JButton</code> for use by the MEDEBrowser
   */
  public static JButton createImageButton( Icon defaultImage,
                                           Icon rolloverImage,
                                           Icon pressedImage,
                                           String clickCommand,
                                           String toolTip,
                                           MouseListener mouseListener,
                                           ActionListener listener )
  {
    // The default icon is passed again as the disabled icon, so a disabled button looks the same
    // as an enabled one.
    return createImageButton(defaultImage, rolloverImage, pressedImage, defaultImage,
                             clickCommand, toolTip, mouseListener, listener);
  }

  
  /**
   * Creates a properly decorated MEDE Image button for use in the
   * MEDEBrowser
   *
   * @param defaultIcon the icon to use for the button
   * @param rolloverIcon the rollover icon for the button
   * @param pressedIcon the pressed icon for the button
   * @param disabledIcon the disabled icon for the button
   * @param clickCommand a command for the listener
   * @param toolTip the tip to display
   * @param mouseListener a mouse listener to add
   * @param listener action listener to add
   * @return a new <code>JButton</code> for use by the MEDEBrowser
   */
  public static JButton createImageButton(Icon defaultIcon,
                                          Icon rolloverIcon,
                                          Icon pressedIcon,
                                          Icon disabledIcon,
                                          String clickCommand,
                                          String toolTip,
                                          MouseListener mouseListener,
                                          ActionListener listener)
  {
    JButton outButton = new JButton();

    //do the images first
    if (defaultIcon != null)
    {
      outButton.setIcon( defaultIcon );
    }

    if (rolloverIcon != null)
    {
      outButton.setRolloverIcon( rolloverIcon );
    }

    if (pressedIcon != null)
    {
      outButton.setPressedIcon( pressedIcon );
    }

    if (disabledIcon != null)
    {
      outButton.setDisabledIcon( disabledIcon );
    }

    //turn off all the defaults
    outButton.setFocusPainted( false );
    outButton.setMargin( new Insets( 0, 0, 0, 0 ) );
    outButton.setBorderPainted( false );
    outButton.setContentAreaFilled( false );
    // The border is removed, so the button's size is the icon alone.
    outButton.setBorder( null );

    if( toolTip != null)
    {
      outButton.setToolTipText( toolTip );
    }

    if( mouseListener != null)
    {
      outButton.addMouseListener( mouseListener );
    }

    // A null click command is set as it is.
    outButton.setActionCommand( clickCommand );

    if( null != listener )
    {
      outButton.addActionListener( listener );
    }

    // The size is taken from defaultIcon, so a null defaultIcon throws NullPointerException here
    // even though the checks above allow it.
    outButton.setSize( defaultIcon.getIconWidth(), defaultIcon.getIconHeight());

    return outButton;
  }


}
