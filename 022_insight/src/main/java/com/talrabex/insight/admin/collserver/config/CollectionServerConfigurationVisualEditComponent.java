/*
 * Builds a Swing form, laid out with GridBagLayout, for editing display settings: a background
 * color and image URL, bar positions, a default view resolution, group insets and spacing, window
 * limits, a menu position and a width adjustment. The constructor calls initComponents once, and
 * that method does all the work. It creates every label, text field, button and panel and gives
 * them text, sizes and input verifiers, then fills one GridBagConstraints per widget and adds each
 * widget with its constraints. The form holds no values and attaches no listeners. Protected
 * getters hand out the live text fields and the background-color widgets, so code in a subclass or
 * the same package can read and fill them and wire the color button.
 */
package com.talrabex.insight.admin.collserver.config;

import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.verifier.IntegerJTextComponentVerifier;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;

/**
 * Lays widgets on a five-column grid. Column 0 holds the main captions, column 1 the short
 * sub-captions (Top, Left, H, V, W), and column 2 the entry fields. Columns 3 and 4 are used only
 * on row 3, by the RGB label and the color button, and by the image URL field, which spans columns
 * 2 to 4.
 */
public class CollectionServerConfigurationVisualEditComponent extends EditComponent{

	private JLabel          bgImageUrlLabel                     ;       // background image url
	/**
	 * Sits at row 4, column 2, and spans three columns, so its width is the sum of the swatch, RGB
	 * label and button columns. No InputVerifier is set on it, unlike the other 13 text fields.
	 */
	private JTextField      bgImageUrlField                     ;       // background image url

	private JLabel          verticalBarXLabel                   ;       // vertical bar X
	/**
	 * Placed at row 6, column 2, with an IntegerJTextComponentVerifier attached.
	 */
	private JTextField      verticalBarXField                   ;       // vertical bar X

	private JLabel          horizontalBarYLabel                 ;       // horizontal bar Y
	/**
	 * Placed at row 7, column 2, with an IntegerJTextComponentVerifier attached.
	 */
	private JTextField      horizontalBarYField                 ;       // horizontal bar Y

	private JLabel          defaultViewResolutionLabel          ;       // default view resolution
	/**
	 * Placed at row 8, column 2, with an IntegerJTextComponentVerifier attached.
	 */
	private JTextField      defaultViewResolutionField          ;       // default view resolution

	// Group insets            
	private JLabel          groupInsetsLabel                    ;       // group insets
	/**
	 * The Top pair fills row 10 next to the group caption, and the Left pair fills row 11 with
	 * column 0 left empty, so the two sub-captions stack under each other.
	 */
	private JLabel          groupInsetsTopLabel                 ;       // group insets - top
	private JTextField      groupInsetsTopField                 ;       // group insets - top
	private JLabel          groupInsetsLeftLabel                ;       // group insets - left
	private JTextField      groupInsetsLeftField                ;       // group insets - left

	// Group spacing            
	private JLabel          groupSpacingLabel                   ;       // group spacing
	/**
	 * Same pattern as the insets group: H: with its field on row 12 beside the caption, and V:
	 * with its field on row 13 under it.
	 */
	private JLabel          groupSpacingHLabel                  ;       // group spacing
	private JTextField      groupSpacingHField                  ;       // group spacing
	private JLabel          groupSpacingVLabel                  ;       // group spacing
	private JTextField      groupSpacingVField                  ;       // group spacing

	/**
	 * Inter-window spacing caption and field share row 14.
	 */
	private JLabel          interWindowSpacingLabel             ;       // inter-window spacing
	private JTextField      interWindowSpacingField             ;       // inter-window spacing

	/**
	 * Max. windows caption and field share row 16.
	 */
	private JLabel          maxWindowsLabel                     ;       // max. windows
	private JTextField      maxWindowsField                     ;       // max. windows

	// Min. Image window            
	private JLabel          minImageWindowLabel                 ;       // min. image window
	/**
	 * W: and H: pairs sit in columns 1 and 2 on rows 18 and 19, with the group caption on row 18.
	 */
	private JLabel          minImageWindowWidthLabel            ;       // min. image window width  
	private JTextField      minImageWindowWidthField            ;       // min. image window width  
	private JLabel          minImageWindowHeightLabel           ;       // min. image window height 
	private JTextField      minImageWindowHeightField           ;       // min. image window height 

	/**
	 * Menu position caption and field share row 20, the last row before the width adjustment.
	 */
	private JLabel          menuPositionXLabel                  ;       // menu position x
	private JTextField      menuPositionXField                  ;       // menu position x

	/**
	 * Mac width adjustment caption and field occupy row 22, the highest gridy used, so they render
	 * at the bottom of the form.
	 */
	private JLabel          macWidthAdjustmentLabel             ;       // mac width adjustment
	private JTextField      macWidthAdjustmentField             ;       // mac width adjustment

	/**
	 * All four color widgets sit on row 3, the lowest gridy used, so they render at the top of the
	 * form even though they are declared and added last.
	 */
	private JButton         bgColorButton                       ;       // background color
	private JLabel          bgColorLabel                        ;       // background color
	/**
	 * Empty panel used only as a color swatch. This class never sets its background, so any color
	 * it shows is set through getBgColorDisplayPanel.
	 */
	private JPanel          bgColorDisplayPanel                 ;       // background color
	/**
	 * Starts with no text. It is fixed at 90x22 so that text set later does not change the width
	 * of column 3.
	 */
	private JLabel          bgColorRGBLabel                     ;       // background color

	/**
	 * Once this returns, every widget exists and has been added, so none of the getters below
	 * returns null.
	 */
	public CollectionServerConfigurationVisualEditComponent ()
	{
			initComponents();
	}

	/**
	 * Runs in four passes: create the widgets, set their texts, sizes and verifiers, fill the
	 * constraints, then add each widget. Each constraints object must be complete before its add
	 * call, because GridBagLayout keeps its own copy of the constraints when a component is added,
	 * so later edits to the object have no effect.
	 */
	private void initComponents() 
	{
		// Initialize all widgets
		bgImageUrlLabel                               = new JLabel       ();       // background image url
		// Text fields start with empty text. Their contents are read and written only through the
		// getters at the end of the class.
		bgImageUrlField                               = new JTextField   ();       // background image url

		verticalBarXLabel                             = new JLabel       ();       // vertical bar X
		verticalBarXField                             = new JTextField   ();       // vertical bar X

		horizontalBarYLabel                           = new JLabel       ();       // horizontal bar Y
		horizontalBarYField                           = new JTextField   ();       // horizontal bar Y

		defaultViewResolutionLabel                    = new JLabel       ();       // default view resolution
		defaultViewResolutionField                    = new JTextField   ();       // default view resolution

		// Group insets                        
		groupInsetsLabel                              = new JLabel       ();       // group insets
		groupInsetsTopLabel                           = new JLabel       ();       // group insets - Top
		groupInsetsTopField                           = new JTextField   ();       // group insets - Top
		groupInsetsLeftLabel                          = new JLabel       ();       // group insets - Left
		groupInsetsLeftField                          = new JTextField   ();       // group insets - Left

		// Group spacing                        
		groupSpacingLabel                             = new JLabel       ();       // group spacing
		groupSpacingHLabel                            = new JLabel       ();       // group spacing - H
		groupSpacingHField                            = new JTextField   ();       // group spacing - H
		groupSpacingVLabel                            = new JLabel       ();       // group spacing - V
		groupSpacingVField                            = new JTextField   ();       // group spacing - V

		interWindowSpacingLabel                       = new JLabel       ();       // inter-window spacing
		interWindowSpacingField                       = new JTextField   ();       // inter-window spacing

		maxWindowsLabel                               = new JLabel       ();       // max. windows
		maxWindowsField                               = new JTextField   ();       // max. windows

		// Min. Image Window
		minImageWindowLabel                           = new JLabel       ();       // min. image window
		minImageWindowWidthLabel                      = new JLabel       ();       // min. image window - Width
		minImageWindowWidthField                      = new JTextField   ();       // min. image window - Width 
		minImageWindowHeightLabel                     = new JLabel       ();       // min. image window - Height
		minImageWindowHeightField                     = new JTextField   ();       // min. image window - Height

		menuPositionXLabel                            = new JLabel       ();       // menu position x
		menuPositionXField                            = new JTextField   ();       // menu position x

		macWidthAdjustmentLabel                       = new JLabel       ();       // mac width adjustment
		macWidthAdjustmentField                       = new JTextField   ();       // mac width adjustment

		// The button gets its caption below but no action listener here. getBgColorButton exposes
		// it so one can be attached elsewhere.
		bgColorButton                                 = new JButton      ();       // background color
		bgColorLabel                                  = new JLabel       ();       // background color
		bgColorDisplayPanel                           = new JPanel       ();       // background color
		bgColorRGBLabel                               = new JLabel       ();       // background color

		// Must come before the add calls. If the layout were replaced afterwards, the constraints
		// passed to add would already have gone to the previous layout manager, and GridBagLayout
		// would place every component with default constraints.
		setLayout(new GridBagLayout());

		// Initialize widget constraints                        
		GridBagConstraints bgImageUrlLabelConstraints                  = new GridBagConstraints ();        // background image url
		// One constraints object per widget. Each starts with the GridBagConstraints defaults
		// (gridwidth 1, weights 0, fill NONE, anchor CENTER, zero insets), and only the values set
		// further down differ.
		GridBagConstraints bgImageUrlFieldConstraints                  = new GridBagConstraints ();        // background image url

		GridBagConstraints verticalBarXLabelConstraints                = new GridBagConstraints ();        // vertical bar X
		GridBagConstraints verticalBarXFieldConstraints                = new GridBagConstraints ();        // vertical bar X

		GridBagConstraints horizontalBarYLabelConstraints              = new GridBagConstraints ();        // horizontal bar Y
		GridBagConstraints horizontalBarYFieldConstraints              = new GridBagConstraints ();        // horizontal bar Y

		GridBagConstraints defaultViewResolutionLabelConstraints       = new GridBagConstraints ();        // default view resolution
		GridBagConstraints defaultViewResolutionFieldConstraints       = new GridBagConstraints ();        // default view resolution

		GridBagConstraints groupInsetsLabelConstraints                 = new GridBagConstraints ();        // group insets
		// Two-level groups need five constraints each: caption, two sub-captions and two fields.
		// The same holds for spacing and min. image window below.
		GridBagConstraints groupInsetsTopLabelConstraints              = new GridBagConstraints ();        // group insets - top
		GridBagConstraints groupInsetsTopFieldConstraints              = new GridBagConstraints ();        // group insets - top
		GridBagConstraints groupInsetsLeftLabelConstraints             = new GridBagConstraints ();        // group insets - left
		GridBagConstraints groupInsetsLeftFieldConstraints             = new GridBagConstraints ();        // group insets - left

		GridBagConstraints groupSpacingLabelConstraints                = new GridBagConstraints ();        // group spacing
		GridBagConstraints groupSpacingHLabelConstraints               = new GridBagConstraints ();        // group spacing - H
		GridBagConstraints groupSpacingHFieldConstraints               = new GridBagConstraints ();        // group spacing - H
		GridBagConstraints groupSpacingVLabelConstraints               = new GridBagConstraints ();        // group spacing - V
		GridBagConstraints groupSpacingVFieldConstraints               = new GridBagConstraints ();        // group spacing - V

		GridBagConstraints interWindowSpacingLabelConstraints          = new GridBagConstraints ();        // inter-window spacing
		GridBagConstraints interWindowSpacingFieldConstraints          = new GridBagConstraints ();        // inter-window spacing

		GridBagConstraints maxWindowsLabelConstraints                  = new GridBagConstraints ();        // max. windows
		GridBagConstraints maxWindowsFieldConstraints                  = new GridBagConstraints ();        // max. windows

		GridBagConstraints minImageWindowLabelConstraints              = new GridBagConstraints ();        // min. image window
		GridBagConstraints minImageWindowWidthLabelConstraints         = new GridBagConstraints ();        // min. image window - Width
		GridBagConstraints minImageWindowWidthFieldConstraints         = new GridBagConstraints ();        // min. image window - Width
		GridBagConstraints minImageWindowHeightLabelConstraints        = new GridBagConstraints ();        // min. image window - Height
		GridBagConstraints minImageWindowHeightFieldConstraints        = new GridBagConstraints ();        // min. image window - Height

		GridBagConstraints menuPositionXLabelConstraints               = new GridBagConstraints ();        // menu position x
		GridBagConstraints menuPositionXFieldConstraints               = new GridBagConstraints ();        // menu position x

		GridBagConstraints macWidthAdjustmentLabelConstraints          = new GridBagConstraints ();        // mac width adjustment
		GridBagConstraints macWidthAdjustmentFieldConstraints          = new GridBagConstraints ();        // mac width adjustment

		// The swatch and RGB label constraints receive only a grid position, unlike every other
		// widget here.
		GridBagConstraints bgColorButtonConstraints                    = new GridBagConstraints ();        // background color
		GridBagConstraints bgColorLabelConstraints                     = new GridBagConstraints ();        // background color
		GridBagConstraints bgColorDisplayPanelConstraints              = new GridBagConstraints ();        // background color
		GridBagConstraints bgColorRGBLabelConstraints                  = new GridBagConstraints ();        // background color
	
		//------------------------------------------------------------------------------------------
		// Customize all widgets 
		//------------------------------------------------------------------------------------------

		// Create background image url label
		bgImageUrlLabel.setText                (  "Background Image URL:"                   );

		// Create background image url field
		bgImageUrlField.setPreferredSize       ( new Dimension ( 100,  22 )                 );
		// Every field gets the same 100x22 preferred size, which sets column 2's width. With 3
		// pixel insets on each side, a field cell is 106 wide and 28 tall.
		bgImageUrlField.setMaximumSize         ( new Dimension ( 100,  22 )                 );

		// Create vertical bar X label
		verticalBarXLabel.setText              (  "Vertical Bar X:"                         );

		// Create vertical bar X field
		verticalBarXField.setPreferredSize     ( new Dimension ( 100, 22 )                  );
		verticalBarXField.setMaximumSize       ( new Dimension ( 100, 22 )                  );
		// Swing consults an InputVerifier when focus tries to leave the field. What it accepts is
		// decided by IntegerJTextComponentVerifier, and setText calls from code bypass it.
		verticalBarXField.setInputVerifier     ( new IntegerJTextComponentVerifier()        );

		// Create horizontal bar Y label
		horizontalBarYLabel.setText            (  "Horizontal Bar Y:"                       );

		// Create horizontal bar Y field
		horizontalBarYField.setPreferredSize   ( new Dimension  ( 100, 22 )                 );
		horizontalBarYField.setMaximumSize     ( new Dimension  ( 100, 22 )                 );
		// Same 100x22 size and verifier as the vertical bar field, so rows 6 and 7 line up
		// exactly.
		horizontalBarYField.setInputVerifier   ( new IntegerJTextComponentVerifier()        );

		// Create default view resolution label
		defaultViewResolutionLabel.setText     (  "Default View Resolution:"                );

		// Create default view resolution field
		defaultViewResolutionField.setPreferredSize (new Dimension(100, 22)                 );
		defaultViewResolutionField.setMaximumSize  (new Dimension(100, 22)                  );
		// Verified like the other numeric fields. The verifier runs only on focus changes, so an
		// untouched field keeps whatever text a caller put into it.
		defaultViewResolutionField.setInputVerifier(new IntegerJTextComponentVerifier()     );

		// Create group insets labels
		groupInsetsLabel.setText               (  "Group Insets:"                           );
		// Sub-captions stay short so column 1 stays narrow. Its width is the widest of "Top:",
		// "Left:", "H:", "V:" and "W:" plus 6 pixels of insets.
		groupInsetsTopLabel.setText            (  "Top:"                                    );
		groupInsetsLeftLabel.setText           (  "Left:"                                   );
		
		// Create group insets top field
		groupInsetsTopField.setPreferredSize   ( new Dimension(100, 22)                     );
		groupInsetsTopField.setMaximumSize     ( new Dimension(100, 22)                     );
		// Each field gets its own verifier instance rather than sharing one.
		groupInsetsTopField.setInputVerifier   ( new IntegerJTextComponentVerifier()        );

		// Create group insets left field
		groupInsetsLeftField.setPreferredSize  (new Dimension(100, 22)                      );
		groupInsetsLeftField.setMaximumSize    (new Dimension(100, 22)                      );
		// Same size and verifier as the Top field, so the Left field sits flush under it in column
		// 2.
		groupInsetsLeftField.setInputVerifier  (new IntegerJTextComponentVerifier()         );

		// Create group spacing labels
		groupSpacingLabel.setText              (  "Group Spacing:"                          );
		// The "H:" text also appears on the min. image window height row, but that is a separate
		// JLabel object.
		groupSpacingHLabel.setText             (  "H:"                                      );
		
		// Create group spacing H field
		groupSpacingHField.setPreferredSize    (new Dimension(100, 22)                      );
		groupSpacingHField.setMaximumSize      (new Dimension(100, 22)                      );
		// Same 100x22 size and verifier as the other column-2 fields.
		groupSpacingHField.setInputVerifier    (new IntegerJTextComponentVerifier()         );
		
		groupSpacingVLabel.setText             (  "V:"                                      );

		// Create group spacing V field
		groupSpacingVField.setPreferredSize    (new Dimension(100, 22)                      );
		groupSpacingVField.setMaximumSize      (new Dimension(100, 22)                      );
		// Verified like the H field above it.
		groupSpacingVField.setInputVerifier    (new IntegerJTextComponentVerifier()         );
		
		// Create inter-window spacing label
		interWindowSpacingLabel.setText        (  "Inter-Window Spacing:"                   );
		
		// Create inter-window spacing field
		interWindowSpacingField.setPreferredSize ( new Dimension  ( 100, 22 )               );
		interWindowSpacingField.setMaximumSize   ( new Dimension  ( 100, 22 )               );
		// A single field, not a group, so it needs no sub-caption.
		interWindowSpacingField.setInputVerifier ( new IntegerJTextComponentVerifier()      );

		// Create max. windows label
		maxWindowsLabel.setText                (  "Max. Windows:"                           );

		// Create max windows field
		maxWindowsField.setPreferredSize       ( new Dimension  ( 100, 22 )                 );
		maxWindowsField.setMaximumSize         ( new Dimension  ( 100, 22 )                 );
		// Verified with the same integer verifier as every numeric field here.
		maxWindowsField.setInputVerifier       ( new IntegerJTextComponentVerifier()        );

		// Create min. image window labels
		minImageWindowLabel.setText            (  "Min. Image Window:"                      );
		// "W:" and "H:" mark the width and height fields of this group.
		minImageWindowWidthLabel.setText       (  "W:"                                      );

		// Create min. image window width field
		minImageWindowWidthField.setPreferredSize(new Dimension(100, 22)                    );
		minImageWindowWidthField.setMaximumSize(new Dimension(100, 22)                      );
		// Sized and verified like every other column-2 field.
		minImageWindowWidthField.setInputVerifier(new IntegerJTextComponentVerifier()       );

		minImageWindowHeightLabel.setText      (  "H:"                                      );

		// Create min. image window height field
		minImageWindowHeightField.setPreferredSize(new Dimension(100, 22)                   );
		minImageWindowHeightField.setMaximumSize(new Dimension(100, 22)                     );
		// Verified like the width field above it.
		minImageWindowHeightField.setInputVerifier(new IntegerJTextComponentVerifier()      );

		// Create menu position X label
		menuPositionXLabel.setText            (  "Menu Position X:"                         );

		// Create menu position X field
		menuPositionXField.setPreferredSize   ( new Dimension(100, 22)                      );
		menuPositionXField.setMaximumSize     ( new Dimension(100, 22)                      );
		// Same size and verifier as the other fields in column 2.
		menuPositionXField.setInputVerifier   ( new IntegerJTextComponentVerifier()         );

		// Create mac width adjustment label
		macWidthAdjustmentLabel.setText       (  "Mac Width Adjustment:"                    );

		// Create mac width adjustment field
		macWidthAdjustmentField.setPreferredSize(new Dimension(100, 22)                     );
		macWidthAdjustmentField.setMaximumSize(new Dimension(100, 22)                       );
		// The last text field built, and like the others apart from the image URL it carries a
		// verifier.
		macWidthAdjustmentField.setInputVerifier(new IntegerJTextComponentVerifier()        );
		
		// Create bg color button
		bgColorButton.setText                 (  "Choose Background Color"                  );

		// Create bg color label
		bgColorLabel.setText                  (  "Background Color:"                        );

		// Create bg color display panel
		bgColorDisplayPanel.setBorder         ( new LineBorder( Color.black, 2 )            );
		// The border is 2 pixels on each side, so of the 100x22 swatch only a 96x18 area shows the
		// panel's own background.
		bgColorDisplayPanel.setPreferredSize  ( new Dimension(100, 22)                      );
		bgColorDisplayPanel.setMaximumSize    ( new Dimension(100, 22)                      );

		// Create bg color rgb label
		bgColorRGBLabel.setPreferredSize      ( new Dimension(90, 22)                       );
		bgColorRGBLabel.setMaximumSize        ( new Dimension(90, 22)                       );
		
		//------------------------------------------------------------------------------------------
		// Define the layout for the widgets
		//------------------------------------------------------------------------------------------

		// Create background image url constraints
		bgImageUrlLabelConstraints.gridx                          = 0                      ;
		// Row numbers skip 5, 9, 15, 17 and 21. GridBagLayout gives rows that hold no component
		// zero height, so the gaps add no space, and new rows can be inserted there without
		// renumbering.
		bgImageUrlLabelConstraints.gridy                          = 4                      ;
		// Every caption, field and the button get 3 pixels on all sides, so neighbouring cells are
		// 6 pixels apart both horizontally and vertically.
		bgImageUrlLabelConstraints.insets                         = new Insets(3, 3, 3, 3) ;
		// EAST pushes each caption to the right edge of column 0, so captions of different lengths
		// end at the same x next to their values.
		bgImageUrlLabelConstraints.anchor                         = GridBagConstraints.EAST;

		bgImageUrlFieldConstraints.gridx                          = 2                      ;
		bgImageUrlFieldConstraints.gridy                          = 4                      ;
		// Spans columns 2, 3 and 4. Example: with column 2 at 106, the RGB column at 90 and a
		// button cell 186 wide, the field stretches to 106 + 90 + 186 - 6 = 376 pixels.
		bgImageUrlFieldConstraints.gridwidth                      = 3                      ;
		// Without HORIZONTAL fill the field would keep its 100 pixel preferred width and sit
		// centered in the spanned cell.
		bgImageUrlFieldConstraints.fill                           = GridBagConstraints.HORIZONTAL;
		bgImageUrlFieldConstraints.insets                         = new Insets(3, 3, 3, 3) ;

		// Create vertical bar X constraints
		verticalBarXLabelConstraints.gridx                        = 0                      ;
		verticalBarXLabelConstraints.gridy                        = 6                      ;
		verticalBarXLabelConstraints.insets                       = new Insets(3, 3, 3, 3) ;
		verticalBarXLabelConstraints.anchor                       = GridBagConstraints.EAST;

		verticalBarXFieldConstraints.gridx                        = 2                      ;
		verticalBarXFieldConstraints.gridy                        = 6                      ;
		// The fill stretches the field only when something else in column 2 is wider than 106
		// pixels. Otherwise the field keeps its 100 pixel preferred width.
		verticalBarXFieldConstraints.fill                         = GridBagConstraints.HORIZONTAL;
		verticalBarXFieldConstraints.insets                       = new Insets(3, 3, 3, 3) ;

		// Create horizontal bar Y constraints
		horizontalBarYLabelConstraints.gridx                      = 0                      ;
		// Row 7 directly follows row 6, so these two rows sit 6 pixels apart.
		horizontalBarYLabelConstraints.gridy                      = 7                      ;
		horizontalBarYLabelConstraints.insets                     = new Insets(3, 3, 3, 3) ;
		horizontalBarYLabelConstraints.anchor                     = GridBagConstraints.EAST;

		horizontalBarYFieldConstraints.gridx                      = 2                      ;
		horizontalBarYFieldConstraints.gridy                      = 7                      ;
		horizontalBarYFieldConstraints.fill                       = GridBagConstraints.HORIZONTAL;
		horizontalBarYFieldConstraints.insets                     = new Insets(3, 3, 3, 3) ;

		// Create default view resolution constraints
		defaultViewResolutionLabelConstraints.gridx               = 0                      ;
		// Row 8. Row 9 is empty, so the insets group starts directly below it.
		defaultViewResolutionLabelConstraints.gridy               = 8                      ;
		defaultViewResolutionLabelConstraints.insets              = new Insets(3, 3, 3, 3) ;
		defaultViewResolutionLabelConstraints.anchor              = GridBagConstraints.EAST;

		defaultViewResolutionFieldConstraints.gridx               = 2                      ;
		defaultViewResolutionFieldConstraints.gridy               = 8                      ;
		defaultViewResolutionFieldConstraints.fill                = GridBagConstraints.HORIZONTAL;
		defaultViewResolutionFieldConstraints.insets              = new Insets(3, 3, 3, 3) ;

		// Create group insets constraints
		groupInsetsLabelConstraints.gridx                         = 0                      ;
		// The group caption sits on row 10, together with the Top sub-caption and its field.
		groupInsetsLabelConstraints.gridy                         = 10                     ;
		groupInsetsLabelConstraints.insets                        = new Insets(3, 3, 3, 3) ;
		groupInsetsLabelConstraints.anchor                        = GridBagConstraints.EAST;

		// Column 1 holds the sub-caption, giving the order: caption, "Top:", field.
		groupInsetsTopLabelConstraints.gridx                      = 1                      ;
		groupInsetsTopLabelConstraints.gridy                      = 10                     ;
		groupInsetsTopLabelConstraints.insets                     = new Insets(3, 3, 3, 3) ;
		// Sub-captions also anchor EAST, so "Top:" and "Left:" end at the same x against column 2.
		groupInsetsTopLabelConstraints.anchor                     = GridBagConstraints.EAST;

		groupInsetsTopFieldConstraints.gridx                      = 2                      ;
		groupInsetsTopFieldConstraints.gridy                      = 10                     ;
		groupInsetsTopFieldConstraints.fill                       = GridBagConstraints.HORIZONTAL;
		groupInsetsTopFieldConstraints.insets                     = new Insets(3, 3, 3, 3) ;

		groupInsetsLeftLabelConstraints.gridx                     = 1                      ;
		// Row 11 has nothing in column 0, so "Left:" appears under "Top:" with blank space to its
		// left.
		groupInsetsLeftLabelConstraints.gridy                     = 11                     ;
		groupInsetsLeftLabelConstraints.insets                    = new Insets(3, 3, 3, 3) ;
		groupInsetsLeftLabelConstraints.anchor                    = GridBagConstraints.EAST;

		groupInsetsLeftFieldConstraints.gridx                     = 2                      ;
		groupInsetsLeftFieldConstraints.gridy                     = 11                     ;
		groupInsetsLeftFieldConstraints.fill                      = GridBagConstraints.HORIZONTAL;
		groupInsetsLeftFieldConstraints.insets                    = new Insets(3, 3, 3, 3) ;

		// Create group spacing constraints
		groupSpacingLabelConstraints.gridx						  = 0					   ;
		// Row 12 again pairs the group caption with its first sub-caption.
		groupSpacingLabelConstraints.gridy                        = 12					   ;
		groupSpacingLabelConstraints.insets                       = new Insets(3, 3, 3, 3) ;
		groupSpacingLabelConstraints.anchor                       = GridBagConstraints.EAST;

		groupSpacingHLabelConstraints.gridx						  = 1                      ;
		// Column 1 on row 12 holds "H:".
		groupSpacingHLabelConstraints.gridy					      = 12                     ;
		groupSpacingHLabelConstraints.insets					  = new Insets(3, 3, 3, 3) ;
		groupSpacingHLabelConstraints.anchor                      = GridBagConstraints.EAST;

		groupSpacingHFieldConstraints.gridx						  = 2                      ;
		groupSpacingHFieldConstraints.gridy                       = 12                     ;
		groupSpacingHFieldConstraints.fill                        = GridBagConstraints.HORIZONTAL;
		groupSpacingHFieldConstraints.insets                      = new Insets(3, 3, 3, 3) ;

		groupSpacingVLabelConstraints.gridx                       = 1                      ;
		// Row 13 mirrors row 11: empty column 0, sub-caption in column 1, field in column 2.
		groupSpacingVLabelConstraints.gridy                       = 13                     ;
		groupSpacingVLabelConstraints.insets                      = new Insets(3, 3, 3, 3) ;
		groupSpacingVLabelConstraints.anchor                      = GridBagConstraints.EAST;

		groupSpacingVFieldConstraints.gridx                       = 2                      ;
		groupSpacingVFieldConstraints.gridy                       = 13                     ;
		groupSpacingVFieldConstraints.fill                        = GridBagConstraints.HORIZONTAL;
		groupSpacingVFieldConstraints.insets                      = new Insets(3, 3, 3, 3) ;

		// Create interwindow spacing constraints
		interWindowSpacingLabelConstraints.gridx                  = 0                      ;
		// Row 14 follows directly after the spacing group.
		interWindowSpacingLabelConstraints.gridy                  = 14                     ;
		interWindowSpacingLabelConstraints.insets                 = new Insets(3, 3, 3, 3) ;
		interWindowSpacingLabelConstraints.anchor                 = GridBagConstraints.EAST;

		interWindowSpacingFieldConstraints.gridx                  = 2                      ;
		interWindowSpacingFieldConstraints.gridy                  = 14                     ;
		interWindowSpacingFieldConstraints.fill                   = GridBagConstraints.HORIZONTAL;
		interWindowSpacingFieldConstraints.insets                 = new Insets(3, 3, 3, 3) ;

		// Create max windows constraints
		maxWindowsLabelConstraints.gridx                          = 0                      ;
		// Row 16. The skipped row 15 adds no height.
		maxWindowsLabelConstraints.gridy                          = 16                     ;
		maxWindowsLabelConstraints.insets                         = new Insets(3, 3, 3, 3) ;
		maxWindowsLabelConstraints.anchor                         = GridBagConstraints.EAST;

		maxWindowsFieldConstraints.gridx                          = 2                      ;
		maxWindowsFieldConstraints.gridy                          = 16                     ;
		maxWindowsFieldConstraints.fill                           = GridBagConstraints.HORIZONTAL;
		maxWindowsFieldConstraints.insets                         = new Insets(3, 3, 3, 3) ;

		// Create min image window constraints
		minImageWindowLabelConstraints.gridx                      = 0                      ;
		// The min. image window caption shares row 18 with the "W:" sub-caption.
		minImageWindowLabelConstraints.gridy                      = 18                     ;
		minImageWindowLabelConstraints.insets                     = new Insets(3, 3, 3, 3) ;
		minImageWindowLabelConstraints.anchor                     = GridBagConstraints.EAST;

		minImageWindowWidthLabelConstraints.gridx                 = 1                      ;
		// Column 1 on row 18 holds "W:".
		minImageWindowWidthLabelConstraints.gridy                 = 18                     ;
		minImageWindowWidthLabelConstraints.insets                = new Insets(3, 3, 3, 3) ;
		minImageWindowWidthLabelConstraints.anchor                = GridBagConstraints.EAST;

		minImageWindowWidthFieldConstraints.gridx                 = 2                      ;
		minImageWindowWidthFieldConstraints.gridy                 = 18                     ;
		minImageWindowWidthFieldConstraints.fill                  = GridBagConstraints.HORIZONTAL;
		minImageWindowWidthFieldConstraints.insets                = new Insets(3, 3, 3, 3) ;

		minImageWindowHeightLabelConstraints.gridx                = 1                      ;
		// "H:" sits on row 19 under "W:", with column 0 empty.
		minImageWindowHeightLabelConstraints.gridy                = 19                     ;
		minImageWindowHeightLabelConstraints.insets               = new Insets(3, 3, 3, 3) ;
		minImageWindowHeightLabelConstraints.anchor               = GridBagConstraints.EAST;

		minImageWindowHeightFieldConstraints.gridx                = 2                      ;
		minImageWindowHeightFieldConstraints.gridy                = 19                     ;
		minImageWindowHeightFieldConstraints.fill                 = GridBagConstraints.HORIZONTAL;
		minImageWindowHeightFieldConstraints.insets               = new Insets(3, 3, 3, 3) ;

		// Create menu position x constraints
		menuPositionXLabelConstraints.gridx                       = 0                      ;
		// Row 20. Row 21 is empty, so the width adjustment row follows directly.
		menuPositionXLabelConstraints.gridy                       = 20                     ;
		menuPositionXLabelConstraints.insets                      = new Insets(3, 3, 3, 3) ;
		menuPositionXLabelConstraints.anchor                      = GridBagConstraints.EAST;

		menuPositionXFieldConstraints.gridx                       = 2                      ;
		menuPositionXFieldConstraints.gridy                       = 20                     ;
		menuPositionXFieldConstraints.fill                        = GridBagConstraints.HORIZONTAL;
		menuPositionXFieldConstraints.insets                      = new Insets(3, 3, 3, 3) ;

		// Create mac width adjustment constraints
		macWidthAdjustmentLabelConstraints.gridx                  = 0                      ;
		// Row 22, the last row of the form.
		macWidthAdjustmentLabelConstraints.gridy                  = 22                     ;
		macWidthAdjustmentLabelConstraints.insets                 = new Insets(3, 3, 3, 3) ;
		macWidthAdjustmentLabelConstraints.anchor                 = GridBagConstraints.EAST;

		macWidthAdjustmentFieldConstraints.gridx                  = 2                      ;
		macWidthAdjustmentFieldConstraints.gridy                  = 22                     ;
		macWidthAdjustmentFieldConstraints.fill                   = GridBagConstraints.HORIZONTAL;
		macWidthAdjustmentFieldConstraints.insets                 = new Insets(3, 3, 3, 3) ;

		// Create bg Color constraints
		bgColorButtonConstraints.gridx                            = 4                      ;
		// Column 4 is used only by this button and by the URL field's span, so the button's width
		// also sets how far the URL field reaches.
		bgColorButtonConstraints.gridy                            = 3                      ;
		// The button gets insets like the other interactive widgets, but no anchor, so it is
		// centered in its cell.
		bgColorButtonConstraints.insets                           = new Insets(3, 3, 3, 3) ;

		bgColorLabelConstraints.gridx                             = 0                      ;
		// The row 3 caption lines up with the other column 0 captions by the same EAST anchor and
		// insets.
		bgColorLabelConstraints.gridy                             = 3                      ;
		bgColorLabelConstraints.insets                            = new Insets(3, 3, 3, 3) ;
		bgColorLabelConstraints.anchor                            = GridBagConstraints.EAST;

		// No insets and no fill, so the swatch keeps its 100x22 size centered in column 2.
		// Example: a 106 wide column leaves 3 pixels on each side, matching the inset-padded
		// fields below.
		bgColorDisplayPanelConstraints.gridx                      = 2                      ;
		bgColorDisplayPanelConstraints.gridy                      = 3                      ;

		// Column 3 is 90 wide, the RGB label's fixed size, since nothing else occupies it alone.
		bgColorRGBLabelConstraints.gridx                          = 3                      ;
		bgColorRGBLabelConstraints.gridy                          = 3                      ;

		//------------------------------------------------------------------------------------------
		// Add components to panel
		//------------------------------------------------------------------------------------------

		add(bgImageUrlLabel,            bgImageUrlLabelConstraints              );  
		// Add order does not decide placement. Each widget goes where its gridx and gridy say,
		// which is why the color row, added last, still renders at the top.
		add(bgImageUrlField,            bgImageUrlFieldConstraints              );  

		add(verticalBarXLabel,          verticalBarXLabelConstraints            );
		add(verticalBarXField,          verticalBarXFieldConstraints            );

		add(horizontalBarYLabel,        horizontalBarYLabelConstraints          );
		add(horizontalBarYField,        horizontalBarYFieldConstraints          );

		add(defaultViewResolutionLabel, defaultViewResolutionLabelConstraints   );
		add(defaultViewResolutionField, defaultViewResolutionFieldConstraints   );

		add(groupInsetsLabel,           groupInsetsLabelConstraints             );
		add(groupInsetsTopLabel,        groupInsetsTopLabelConstraints          );
		add(groupInsetsTopField,        groupInsetsTopFieldConstraints          );
		add(groupInsetsLeftLabel,       groupInsetsLeftLabelConstraints         );
		add(groupInsetsLeftField,       groupInsetsLeftFieldConstraints         );

		add(groupSpacingLabel,          groupSpacingLabelConstraints            );
		add(groupSpacingHLabel,         groupSpacingHLabelConstraints           );
		add(groupSpacingHField,         groupSpacingHFieldConstraints           );
		add(groupSpacingVLabel,         groupSpacingVLabelConstraints           );
		add(groupSpacingVField,         groupSpacingVFieldConstraints           );

		add(interWindowSpacingLabel,    interWindowSpacingLabelConstraints      );
		add(interWindowSpacingField,    interWindowSpacingFieldConstraints      );

		add(maxWindowsLabel,            maxWindowsLabelConstraints              );
		add(maxWindowsField,            maxWindowsFieldConstraints              );

		add(minImageWindowLabel,        minImageWindowLabelConstraints          );
		add(minImageWindowWidthLabel,   minImageWindowWidthLabelConstraints     );
		add(minImageWindowWidthField,   minImageWindowWidthFieldConstraints     );
		add(minImageWindowHeightLabel,  minImageWindowHeightLabelConstraints    );
		add(minImageWindowHeightField,  minImageWindowHeightFieldConstraints    );

		add(menuPositionXLabel,         menuPositionXLabelConstraints           );
		add(menuPositionXField,         menuPositionXFieldConstraints           );

		add(macWidthAdjustmentLabel,    macWidthAdjustmentLabelConstraints      );
		add(macWidthAdjustmentField,    macWidthAdjustmentFieldConstraints      );

		// These four adds complete row 3. After this the form holds 35 components.
		add(bgColorButton,              bgColorButtonConstraints                );
		add(bgColorLabel,               bgColorLabelConstraints                 );
		add(bgColorDisplayPanel,        bgColorDisplayPanelConstraints          );
		add(bgColorRGBLabel,            bgColorRGBLabelConstraints              );
	}

	/**
	 * Returns the live swatch panel, not a copy. This class never sets its background.
	 */
	protected JPanel getBgColorDisplayPanel()
	{
		return(bgColorDisplayPanel);
	}

	/**
	 * Returns the live RGB label, which has no text until a caller sets some.
	 */
	protected JLabel getBgColorRGBLabel()
	{
		return(bgColorRGBLabel);
	}

	/**
	 * Returns the live button. No listener is attached in this class, so clicking it does nothing
	 * until one is added through this reference.
	 */
	protected JButton getBgColorButton()
	{
		return(bgColorButton);
	}

	/**
	 * Returns the URL field, the only one without an input verifier, so this class never checks
	 * its text.
	 */
	protected JTextField getBgImageUrlField()
	{
		return(bgImageUrlField);
	}

	/**
	 * Returns the row 6 field. Its text is whatever the user typed or a caller set, and setText
	 * calls bypass the verifier.
	 */
	protected JTextField getVerticalBarXField()
	{
		return(verticalBarXField);
	}

	/**
	 * Returns horizontalBarYField, the row 7 numeric field.
	 */
	protected JTextField getHorizontalBarY()
	{
		return(horizontalBarYField);
	}

	/**
	 * Returns defaultViewResolutionField, the row 8 numeric field.
	 */
	protected JTextField getDefaultViewResolution()
	{
		return(defaultViewResolutionField);
	}

	/**
	 * Returns the Top field of the insets group on row 10.
	 */
	protected JTextField getGroupInsetsTopField()
	{
		return(groupInsetsTopField);
	}

	/**
	 * Returns the Left field of the insets group on row 11.
	 */
	protected JTextField getGroupInsetsLeftField()
	{
		return(groupInsetsLeftField);
	}

	/**
	 * Returns the H field of the spacing group on row 12.
	 */
	protected JTextField getGroupSpacingHField()
	{
		return(groupSpacingHField);
	}

	/**
	 * Returns the V field of the spacing group on row 13.
	 */
	protected JTextField getGroupSpacingVField()
	{
		return(groupSpacingVField);
	}

	/**
	 * Returns the single inter-window spacing field on row 14.
	 */
	protected JTextField getInterWindowSpacingField()
	{
		return(interWindowSpacingField);
	}

	/**
	 * Returns the max. windows field on row 16, verified like the other numeric fields.
	 */
	protected JTextField getMaxWindowsField()
	{
		return(maxWindowsField);
	}

	/**
	 * Returns the W field of the min. image window group on row 18.
	 */
	protected JTextField getMinImageWindowWidthField()
	{
		return(minImageWindowWidthField);
	}

	/**
	 * Returns the H field of the min. image window group on row 19.
	 */
	protected JTextField getMinImageWindowHeightField()
	{
		return(minImageWindowHeightField);
	}

	/**
	 * Returns the menu position field on row 20.
	 */
	protected JTextField getMenuPositionXField()
	{
		return(menuPositionXField);
	}

	/**
	 * Returns the field on row 22, the bottom row of the form.
	 */
	protected JTextField getMacWidthAdjustmentField()
	{
		return(macWidthAdjustmentField);
	}

}
