/*
 * Builds and runs the floating tool palette of the media workspace: a two-column grid of icon
 * buttons, a 74-pixel square thumbnail, and a bottom strip holding the return and minimize-control
 * buttons. Every button created here reports to actionPerformed, which dispatches to methods that
 * act on the front viewer, meaning the open viewer at layer position 0 of the parent pane. The
 * panel also owns three toggled helper windows (the data window, the measurement tool and the link
 * editor), and it remembers where each one was when closed so it reopens there. setMediaView and
 * resolutionChanged keep the data window and the enabled buttons in step with the viewer last
 * reported, which is cached in lastInformationUpdater and the last object, image and resolution
 * fields. minimize and restore move the bottom strip between this window and the status bar.
 */
package com.talrabex.insight.client.mediaworkspace;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.InsightPrintManager;
import com.talrabex.insight.client.InsightResourceBundleManager;
import com.talrabex.insight.client.LocaleAwareJButton;
import com.talrabex.insight.client.LocaleAwareJRadioButton;
import com.talrabex.insight.client.NoLayoutPanel;
import com.talrabex.insight.client.Thumbnail;
import com.talrabex.insight.client.datawindow.ResizableDataWindow;
import com.talrabex.insight.client.links.LinkEditorWindow;
import com.talrabex.insight.client.media.AbstractImageMagnifiableViewer;
import com.talrabex.insight.client.media.AudioViewer;
import com.talrabex.insight.client.media.ImageViewer;
import com.talrabex.insight.client.media.MediaViewer;
import com.talrabex.insight.client.media.MediaViewerListener;
import com.talrabex.insight.client.media.QtvrViewer;
import com.talrabex.insight.client.media.VideoViewer;
import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.server.CollectionKeyDistributor;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.KeyString;
import com.talrabex.insight.server.ResourceBundleString;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.border.EmptyBorder;

/**
 * Acts as the ActionListener for all of its own buttons, as a MediaViewerListener for viewer
 * callbacks, and as a window listener so it learns when the data window it opened is closing.
 */
public class ControlPanel extends MediaWorkspacePaletteWindow implements ActionListener, MediaViewerListener, InsightInternalWindowListener
{
	/**
	 * Action commands set on the buttons by the create methods and matched with equals in
	 * actionPerformed; each button's command must match one of these branches to have an effect.
	 */
	public static final String CONTROL_ARROW_COMMAND = "control-arrow";
	public static final String CONTROL_CLOSE_COMMAND = "control-close";
	public static final String CONTROL_ENLARGE_COMMAND = "control-enlarge";
	public static final String CONTROL_REDUCE_COMMAND = "control-reduce";
	public static final String CONTROL_INFO_COMMAND = "control-info";
	public static final String CONTROL_PAN_COMMAND = "control-pan";
	public static final String CONTROL_MAXIMIZE_COMMAND = "control-maximize";
	public static final String CONTROL_MINIMIZE_COMMAND = "control-minimize";
	public static final String CONTROL_PRINT_COMMAND = "control-print";
	public static final String CONTROL_HELP_COMMAND = "control-help";
	public static final String CONTROL_SHOW_LINKS_COMMAND = "control-show-links";
	public static final String CONTROL_EDIT_LINKS_COMMAND = "control-edit-links";
	public static final String CONTROL_MEASURE_SCALE_COMMAND = "control-measure-scale";
	public static final String CONTROL_FIND_COMMAND = "control-find-command";
	public static final String CONTROL_RETURN_COMMAND = "control-return";
	public static final String CONTROL_MINIMIZE_CONTROL = "control-minimize-control";
	public static final String CONTROL_ZOOM_LENS_COMMAND = "control-zoom-lens-command";

	/**
	 * Frames for the loading animation in the status bar. The array is static and replaced by
	 * setLoadingMessage from each constructor, so every panel shares the most recently built set.
	 */
	public static String[] LOADING_MESSAGE = { "loading", "loading.", "loading..", "loading..." };
	public static final int MESSAGE_ANIMATION_DELAY = 500;

	/**
	 * Fixed pixel geometry used by doLayout: the panel is 74 wide, the grip and the bottom strip
	 * are 18 high, and 2 pixels separate rows and columns.
	 */
	public static final int CONTROL_PANEL_WIDTH = 74;
	public static final int CONTROL_GRIP_HEIGHT = 18;
	public static final int SPACING = 2;
	/**
	 * True while the panel is collapsed into the status-bar strip; doLayout skips all positioning
	 * while it is set.
	 */
	protected boolean isMinimized = false;

	//how many images we're trying to fetch
	protected int loadingImages = 0;

	public JRadioButton controlArrow;
	protected JButton controlClose;
	public JRadioButton controlEnlarge;
	public JRadioButton controlReduce;
	protected JButton controlInfo;
	public JRadioButton controlPan;
	protected JButton controlMaximize;
	protected JButton controlMinimize;
	protected JButton controlPrint;
	protected JButton controlHelp;
	protected JButton controlShowLinks;
	protected JButton controlEditLinks;
	protected JButton controlMeasurementScale;
	protected JButton controlZoomLens;
	protected JLabel blankSquare;
	protected JButton controlRotate;
	protected JButton controlReturn;
	protected JButton controlMinimizeControl;

	protected ButtonGroup group;

	/**
	 * Buttons in the order they are laid out two per row. The return and minimize-control buttons
	 * and the thumbnail are kept out of this list because doLayout places them separately at the
	 * bottom.
	 */
	protected Vector theButtons = new Vector();

	public ControlPanelThumbnail thumbnail;

	protected MediaWorkspace mediaWorkspace;

	protected ImageIcon panNorth = CoreUtilities.getIcon("images/pann.gif");
	protected ImageIcon panSouth = CoreUtilities.getIcon("images/pans.gif");
	protected ImageIcon panEast = CoreUtilities.getIcon("images/pane.gif");
	protected ImageIcon panWest = CoreUtilities.getIcon("images/panw.gif");
	protected ImageIcon panNorthWest = CoreUtilities.getIcon("images/pannw.gif");
	protected ImageIcon panNorthEast = CoreUtilities.getIcon("images/panne.gif");
	protected ImageIcon panSouthWest = CoreUtilities.getIcon("images/pansw.gif");
	protected ImageIcon panSouthEast = CoreUtilities.getIcon("images/panse.gif");
	protected ImageIcon panNone = CoreUtilities.getIcon("images/pannone.gif");
	protected ImageIcon minimizeUpPassive = CoreUtilities.getIcon("images/passive-control-minimize-up.gif");
	protected ImageIcon minimizeUpRollover = CoreUtilities.getIcon("images/rollover-control-minimize-up.gif");
	protected ImageIcon minimizePassive = CoreUtilities.getIcon("images/passive-control-minimize.gif");
	protected ImageIcon minimizeRollover = CoreUtilities.getIcon("images/rollover-control-minimize.gif");

	protected StatusBar statusBar;
	protected StatusFlasher statusFlasher;
	/**
	 * Holds the full size computed by doLayout. minimize overwrites it with the window's complete
	 * bounds before shrinking, and restore reapplies it.
	 */
	protected Rectangle bounds = new Rectangle();
	/**
	 * Small strip handed to the status bar while minimized; it borrows the return and
	 * minimize-control buttons from the content pane.
	 */
	protected NoLayoutPanel minimumControl = new NoLayoutPanel();

	/**
	 * Where the data window opens next. It is updated with the window's location each time the
	 * window closes, and getDataWindowPosition clamps it in place.
	 */
	protected Point dataWindowPosition;
	/**
	 * When true, both the toggle in openDataWindow and windowClosing leave the data window open
	 * and keep the reference.
	 */
	protected boolean keepDataWindowOpen = false;
	protected ResizableDataWindow resizableDataWindow = null;

	protected MeasurementScalingTool msTool = null;
	protected Point msToolPosition = null;

	protected LinkEditorWindow linkEditorWindow = null;
	protected Point editorWindowPosition = null;

	/**
	 * Cache of what the data window last showed; setMediaView compares against these fields so it
	 * pushes only data that changed.
	 */
	protected MediaViewer lastInformationUpdater = null;
	protected long lastObjectID = 0;
	protected long lastImageID = 0;
	protected int lastResolution = 0;

	public JLabel panIcon = new JLabel();

	/**
	 * debugging routines
	 */
	public static void debugOut(String message)
	{
			debugOut(message, 2);
	}


	/**
	 * Prefixes the message so debug output from this panel can be told apart; the one-argument
	 * form uses level 2.
	 */
	public static void debugOut(String message, int level)
	{
		Debug.debugOut("ControlPanel: " + message, level);
	}

	/**
	 * The order is significant: the loading frames are built first, the buttons need statusBar for
	 * their caption listeners, and the layout must exist before restore applies its size.
	 */
	public ControlPanel(MediaWorkspace mediaWorkspace) {
		super(mediaWorkspace.getDesktop());
		setLoadingMessage();
		this.mediaWorkspace = mediaWorkspace;
		this.statusBar = mediaWorkspace.getStatusBar();

		// Starts 516 pixels left of the parent's right edge and 20 down; with a 1024-wide parent
		// that is x = 508.
		dataWindowPosition = new Point(parentPane.getWidth() - 276 - 240, 20);

		thumbnail = new ControlPanelThumbnail(statusBar);
		// Registering the thumbnail lets closeWindow clear it along with every other reference
		// thumbnail once no viewer is left.
		mediaWorkspace.getReferenceThumbnails().addElement(thumbnail);

		Container pane = getContentPane();

		// Both branches create the same buttons in the same order; this one passes resource-bundle
		// keys to the locale-aware factories, and the else branch passes literal English text.
		if (InsightConstants.USE_RESOURCE_BUNDLE) {
			controlArrow = createRadioButton( CONTROL_ARROW_COMMAND,
				new ResourceBundleString[] { new KeyString("T_SELECT_AND_MOVE_IMAGE")},
				new ResourceBundleString[] { new KeyString("T_SELECT_AND_MOVE_IMAGE_TOOL_TIP")},
				"images/passive-arrow.gif", "images/rollover-arrow.gif", "images/selected-arrow.gif" );
			pane.add ( controlArrow );
			theButtons.addElement( controlArrow );

			controlClose = createButton( CONTROL_CLOSE_COMMAND,
				new ResourceBundleString[] { new KeyString("T_CLOSE_SELECTED_IMAGE") },
				"images/passive-close.gif", "images/rollover-close.gif", "images/selected-close.gif" );
			pane.add( controlClose);
			theButtons.addElement ( controlClose );

			controlEnlarge = createRadioButton( CONTROL_ENLARGE_COMMAND,
				new ResourceBundleString[] { new KeyString("T_ZOOM_IN_ON_IMAGES") },
				new ResourceBundleString[] { new KeyString("T_ZOOM_IN")},
				"images/passive-enlarge.gif", "images/rollover-enlarge.gif", "images/selected-enlarge.gif" );
			pane.add( controlEnlarge );
			theButtons.addElement( controlEnlarge );

			controlReduce = createRadioButton( CONTROL_REDUCE_COMMAND,
				new ResourceBundleString[] { new KeyString("T_ZOOM_OUT_ON_IMAGES") },
				new ResourceBundleString[] { new KeyString("T_ZOOM_OUT")},
				"images/passive-reduce.gif", "images/rollover-reduce.gif", "images/selected-reduce.gif" );
			pane.add( controlReduce );
			theButtons.addElement( controlReduce );

			controlInfo = createButton( CONTROL_INFO_COMMAND,
				new ResourceBundleString[] { new KeyString("T_SHOW_HIDE_DESCRIPTIVE_DATA") },
				new ResourceBundleString[] { new KeyString("T_DESCRIPTIVE_DATA")},
				"images/passive-info.gif", "images/rollover-info.gif", "images/selected-info.gif" );
			pane.add( controlInfo );
			theButtons.addElement( controlInfo );

			controlPan = createRadioButton( CONTROL_PAN_COMMAND,
				new ResourceBundleString[] { new KeyString("T_PAN_SCROLL_BY_DRAGGING") },
				new ResourceBundleString[] { new KeyString("T_PAN_SCROLL")},
				"images/passive-pan.gif", "images/rollover-pan.gif", "images/selected-pan.gif" );
			pane.add( controlPan);
			theButtons.addElement( controlPan );

			controlMaximize = createButton( CONTROL_MAXIMIZE_COMMAND,
				new ResourceBundleString[] { new KeyString("T_MAXIMIZE_VIEW_OF_IMAGE") },
				new ResourceBundleString[] { new KeyString("T_MAXIMIZE")},
				"images/passive-maximize.gif", "images/rollover-maximize.gif", "images/selected-maximize.gif" );
			pane.add( controlMaximize);
			theButtons.addElement( controlMaximize );

			controlMinimize = createButton( CONTROL_MINIMIZE_COMMAND,
				new ResourceBundleString[] { new KeyString("T_MINIMIZE_IMAGE") },
				new ResourceBundleString[] { new KeyString("T_MINIMIZE")},
				"images/passive-minimize.gif", "images/rollover-minimize.gif", "images/selected-minimize.gif" );
			pane.add( controlMinimize );
			theButtons.addElement( controlMinimize );

			controlPrint = createButton( CONTROL_PRINT_COMMAND,
				new ResourceBundleString[] { new KeyString("T_PRINT_SELECTED_IMAGE") },
				new ResourceBundleString[] { new KeyString("T_PRINT_UC")},
				"images/passive-print.gif", "images/rollover-print.gif", "images/selected-print.gif" );
			pane.add( controlPrint );
			theButtons.addElement( controlPrint );

			controlHelp = createButton( CONTROL_HELP_COMMAND,
				new ResourceBundleString[] { new KeyString("T_HELP_UC") },
				"images/passive-help.gif", "images/rollover-help.gif", "images/rollover-help.gif" );
			pane.add( controlHelp );
			theButtons.addElement( controlHelp );

			controlShowLinks = createButton( CONTROL_SHOW_LINKS_COMMAND,
				new ResourceBundleString[] { new KeyString("T_DISPLAY_LINKS_IMAGE") },
				new ResourceBundleString[] { new KeyString("T_DISPLAY_LINKS")},
				"images/passive-show-links.gif", "images/rollover-show-links.gif", "images/selected-show-links.gif",
				"images/disabled-show-links.gif");
			// Starts disabled; setMediaView enables it only when the viewer it is given reports
			// links.
			controlShowLinks.setEnabled(false);

			controlEditLinks = createButton( CONTROL_EDIT_LINKS_COMMAND,
				new ResourceBundleString[] { new KeyString("T_CREATE_LINKS_IMAGE") },
				new ResourceBundleString[] { new KeyString("T_CREATE_LINKS")},
				"images/passive-edit-links.gif", "images/rollover-edit-links.gif", "images/selected-edit-links.gif" );
			// Needs both the links feature and the main application's edit permission;
			// setMediaView applies the same test again when an image viewer arrives.
			controlEditLinks.setEnabled( InsightConstants.LINKS_ENABLED && InsightConstants.main.canEditLinks() );

			// Adding these two only when links are on changes how many buttons are in theButtons
			// and therefore how the grid pairs them up.
			if( InsightConstants.LINKS_ENABLED ) {
				pane.add( controlShowLinks );
				theButtons.addElement( controlShowLinks );

				pane.add( controlEditLinks );
				theButtons.addElement( controlEditLinks );
			}

			controlMeasurementScale = createButton( CONTROL_MEASURE_SCALE_COMMAND,
				new ResourceBundleString[] { new KeyString("T_MEASURE_SCALE_IMAGE") },
				new ResourceBundleString[] { new KeyString("T_MEASURE_SCALE_SELECTED_IMAGE")},
				"images/passive-measurement-scaling.gif", "images/rollover-measurement-scaling.gif",
				"images/selected-measurement-scaling.gif" );

			if( InsightConstants.MEASUREMENT_SCALING_ENABLED ) {
				pane.add( controlMeasurementScale );
				theButtons.addElement( controlMeasurementScale );
			}

			controlZoomLens = createButton( CONTROL_ZOOM_LENS_COMMAND,
				new ResourceBundleString[] { new KeyString("T_UPPERCASE_ACTIVATE_DEACTIVATE_ZOOM_LENS") },
				"images/passive-zoom-lens.gif", "images/rollover-zoom-lens.gif", "images/selected-zoom-lens.gif" );
			pane.add( controlZoomLens );
			theButtons.addElement( controlZoomLens );


			controlReturn = createButton( CONTROL_RETURN_COMMAND,
				new ResourceBundleString[] { new KeyString("T_RETURN_TO_GROUP_WINDOW") },
				"images/passive-return.gif", "images/rollover-return.gif", "images/rollover-return.gif" );
			// Added to the pane but not to theButtons; doLayout and minimize set its bounds
			// directly in the bottom strip.
			pane.add( controlReturn );

			controlMinimizeControl = createButton( CONTROL_MINIMIZE_CONTROL,
				new ResourceBundleString[] { new KeyString("T_MINIMIZE_RESTORE") },
				"images/passive-control-minimize.gif",
				"images/rollover-control-minimize.gif",
				"images/rollover-control-minimize.gif" );
		}
		else {
			controlArrow = createRadioButton( CONTROL_ARROW_COMMAND, "Select and move image",
				"images/passive-arrow.gif", "images/rollover-arrow.gif", "images/selected-arrow.gif" );
			pane.add ( controlArrow );
			theButtons.addElement( controlArrow );

			controlClose = createButton( CONTROL_CLOSE_COMMAND, "Close selected image",
				"images/passive-close.gif", "images/rollover-close.gif", "images/selected-close.gif" );
			pane.add( controlClose);
			theButtons.addElement ( controlClose );

			controlEnlarge = createRadioButton( CONTROL_ENLARGE_COMMAND, "Zoom in on images centered at click point", "Zoom in",
				"images/passive-enlarge.gif", "images/rollover-enlarge.gif", "images/selected-enlarge.gif" );
			pane.add( controlEnlarge );
			theButtons.addElement( controlEnlarge );

			controlReduce = createRadioButton( CONTROL_REDUCE_COMMAND, "Zoom out on images centered at click point", "Zoom out",
				"images/passive-reduce.gif", "images/rollover-reduce.gif", "images/selected-reduce.gif" );
			pane.add( controlReduce );
			theButtons.addElement( controlReduce );

			controlInfo = createButton( CONTROL_INFO_COMMAND, "Show/hide descriptive data", "Descriptive data",
				"images/passive-info.gif", "images/rollover-info.gif", "images/selected-info.gif" );
			pane.add( controlInfo );
			theButtons.addElement( controlInfo );

			controlPan = createRadioButton( CONTROL_PAN_COMMAND, "Pan or scroll by clicking and dragging", "Pan/scroll",
				"images/passive-pan.gif", "images/rollover-pan.gif", "images/selected-pan.gif" );
			pane.add( controlPan);
			theButtons.addElement( controlPan );

			controlMaximize = createButton( CONTROL_MAXIMIZE_COMMAND, "Maximize view of image", "Maximize",
				"images/passive-maximize.gif", "images/rollover-maximize.gif", "images/selected-maximize.gif" );
			pane.add( controlMaximize);
			theButtons.addElement( controlMaximize );

			controlMinimize = createButton( CONTROL_MINIMIZE_COMMAND, "Minimize view of image", "Minimize",
				"images/passive-minimize.gif", "images/rollover-minimize.gif", "images/selected-minimize.gif" );
			pane.add( controlMinimize );
			theButtons.addElement( controlMinimize );

			controlPrint = createButton( CONTROL_PRINT_COMMAND, "Print selected image", "Print",
				"images/passive-print.gif", "images/rollover-print.gif", "images/selected-print.gif" );
			pane.add( controlPrint );
			theButtons.addElement( controlPrint );

			controlHelp = createButton( CONTROL_HELP_COMMAND, "Help",
				"images/passive-help.gif", "images/rollover-help.gif", "images/rollover-help.gif" );
			pane.add( controlHelp );
			theButtons.addElement( controlHelp );

			controlShowLinks = createButton( CONTROL_SHOW_LINKS_COMMAND, "Display the links for the current image.",
				"Display links", "images/passive-show-links.gif", "images/rollover-show-links.gif",
				"images/selected-show-links.gif", "images/disabled-show-links.gif");
			controlShowLinks.setEnabled(false);

			controlEditLinks = createButton( CONTROL_EDIT_LINKS_COMMAND, "Create/Edit the links for the current image.",
				"Create/Edit links", "images/passive-edit-links.gif", "images/rollover-edit-links.gif",
				"images/selected-edit-links.gif" );
			controlEditLinks.setEnabled( InsightConstants.LINKS_ENABLED && InsightConstants.main.canEditLinks() );

			if( InsightConstants.LINKS_ENABLED ) {
				pane.add( controlShowLinks );
				theButtons.addElement( controlShowLinks );

				pane.add( controlEditLinks );
				theButtons.addElement( controlEditLinks );
			}

			controlMeasurementScale = createButton( CONTROL_MEASURE_SCALE_COMMAND, "Measure and scale the current image.",
				"Measure/Scale selected image",
				"images/passive-measurement-scaling.gif", "images/rollover-measurement-scaling.gif",
				"images/selected-measurement-scaling.gif" );

			if( InsightConstants.MEASUREMENT_SCALING_ENABLED ) {
				pane.add( controlMeasurementScale );
				theButtons.addElement( controlMeasurementScale );
			}

			controlZoomLens = createButton( CONTROL_ZOOM_LENS_COMMAND, "Activate/deactivate Zoom Lens for the current image",
				"Activate/deactivate Zoom Lens",
				"images/passive-zoom-lens.gif", "images/rollover-zoom-lens.gif", "images/selected-zoom-lens.gif" );
			pane.add( controlZoomLens );
			theButtons.addElement( controlZoomLens );

			controlReturn = createButton( CONTROL_RETURN_COMMAND, "Return to Group Window",
				"images/passive-return.gif", "images/rollover-return.gif", "images/rollover-return.gif" );
			pane.add( controlReturn );

			controlMinimizeControl = createButton( CONTROL_MINIMIZE_CONTROL, "Minimize/Restore tool bar",
				"images/passive-control-minimize.gif",
				"images/rollover-control-minimize.gif",
				"images/rollover-control-minimize.gif" );
		}

		// Both branches create this button, so it is added once here after the branch.
		pane.add( controlMinimizeControl );

		pane.add( thumbnail );

		// Only one tool in this group can be selected at a time; the arrow tool starts selected,
		// and a close action reselects it.
		group = new ButtonGroup();
		group.add( controlArrow );
		group.add( controlEnlarge );
		group.add( controlReduce );
		group.add( controlPan );
		group.add( controlMaximize );
		group.add( controlMinimize );

		controlArrow.setSelected( true );

		if (InsightConstants.USE_RESOURCE_BUNDLE) {
			CaptionListener cl = new CaptionListener(statusBar, new ResourceBundleString[] { new KeyString("T_MOVE_THE_TOOLBAR")});
			controlGrip.addMouseListener ( cl );
		}
		else {
			CaptionListener cl = new CaptionListener(statusBar, "Move the tool bar");
			controlGrip.addMouseListener ( cl );
		}

		// doLayout sizes the panel into bounds, restore applies that size at the bounds' default
		// 0,0 origin, and setLocation then moves the panel 30 pixels in from the bottom-right
		// corner: a 74x400 panel in a 1024x768 pane lands at (920, 338).
		doLayout();

		restore();

		setLocation( parentPane.getWidth() - getWidth() - 30,
					 parentPane.getHeight() - getHeight() - 30  );
	}

	/**
	 * Direction icons held for pan feedback; callers choose one and pass it to setPanIcon.
	 */
	public ImageIcon getPanNorth() {
	        return panNorth;
	}

	public ImageIcon getPanSouth() {
	        return panSouth;
	}

	public ImageIcon getPanEast() {
	        return panEast;
	}

	public ImageIcon getPanWest() {
	        return panWest;
	}

	public ImageIcon getPanNorthWest() {
	        return panNorthWest;
	}

	public ImageIcon getPanNorthEast() {
	        return panNorthEast;
	}

	public ImageIcon getPanSouthWest() {
	        return panSouthWest;
	}

	public ImageIcon getPanSouthEast() {
	        return panSouthEast;
	}

	public ImageIcon getPanNone() {
	        return panNone;
	}

	public JButton getShowLinksButton() {
	    return controlShowLinks;
	}

	public JButton getEditLinksButton() {
	    return controlEditLinks;
	}

	public void setPanIcon(ImageIcon icon ) {
	        panIcon.setIcon(icon);
	}

	/**
	 * Builds four growing frames from one localized word: if T_LOADING resolves to "Wait", the
	 * frames are "Wait", "Wait.", "Wait.." and "Wait...". A new array is created on every call, so
	 * flashMessages treats it as a different message set.
	 */
	public void setLoadingMessage() {
		if (InsightConstants.USE_RESOURCE_BUNDLE) {
        	String loadingText = InsightResourceBundleManager.getInstance().getResourceString("T_LOADING");
        	LOADING_MESSAGE = new String[] {loadingText, loadingText + ".", loadingText + "..", loadingText + "..."};
        }
        else {
        	LOADING_MESSAGE = new String[] {"loading", "loading.", "loading..", "loading..."};
        }
	}

	/**
	 * Absolute layout: each child gets its location by hand from the sizes set when it was
	 * created. Nothing moves while minimized, and bounds keeps its last full size.
	 */
	public void doLayout() {
		super.doLayout();

		if( !isMinimized) {

			controlGrip.setVisible(true);
			controlGrip.setBounds(0, 0, CONTROL_PANEL_WIDTH, CONTROL_GRIP_HEIGHT);

			// Rows start right below the grip: 0 + 18 + 2 = 20.
			int yPos = controlGrip.getY() + controlGrip.getHeight() + SPACING;

			int xPos = 0;
			int maxHeight = 0;

			// Each pass places one row of up to two buttons, and the row height is the taller of
			// the two. With 24-pixel-high icons the rows start at y = 20, 46, 72 and so on, and
			// the second button sits at x = first width + 2.
			for ( int i = 0; i < theButtons.size(); i = i + 2 ) {
				xPos = 0;
				maxHeight = 0;

				JComponent compOne = (JComponent) theButtons.elementAt( i );
				compOne.setVisible( true );
				compOne.setLocation( xPos, yPos );

				if ( compOne.getHeight() > maxHeight ) {
					maxHeight = compOne.getHeight();
				}

				// With an odd number of buttons the last row holds one button at x = 0.
				if ( i+1 < theButtons.size() ) {
					JComponent compTwo = (JComponent) theButtons.elementAt( i+1 );
					compTwo.setVisible( true );

					xPos += compOne.getWidth() + SPACING;

					compTwo.setLocation( xPos, yPos );

					if ( compTwo.getHeight() > maxHeight ) {
						maxHeight = compTwo.getHeight();
					}
				}

				yPos += maxHeight + SPACING;
			}

			// The thumbnail takes a full-width square below the last row.
			thumbnail.setBounds( 0, yPos, CONTROL_PANEL_WIDTH, CONTROL_PANEL_WIDTH );

			yPos += thumbnail.getHeight() + SPACING;

			controlReturn.setBounds( 0, yPos, controlReturn.getWidth(), CONTROL_GRIP_HEIGHT );
			// The minimize-control button fills the rest of the strip's width; a 50-wide return
			// button leaves it 24 pixels starting at x = 50.
			controlMinimizeControl.setBounds( controlReturn.getWidth(), yPos,
				 							  CONTROL_PANEL_WIDTH - controlReturn.getWidth(),
										      CONTROL_GRIP_HEIGHT);
			// The panel's height ends at the bottom of the return strip; restore and minimize rely
			// on this stored size.
			bounds.setSize( CONTROL_PANEL_WIDTH,  (yPos + controlReturn.getHeight()) );
		}
	}

	/**
	 * Collapses the panel: the full bounds are saved, the window is shrunk to zero size, and the
	 * two strip buttons move into minimumControl in the status bar, where the minimize-control
	 * button shows the "up" icons.
	 */
	public void minimize() {
		isMinimized = true;
		bounds = getBounds();
		// A zero-size rectangle hides the window without removing it from the desktop, so restore
		// can bring it back with setBounds.
		setBounds( 0, 0, 0, 0 );
		getContentPane().remove( controlReturn );
		getContentPane().remove( controlMinimizeControl );

		controlMinimizeControl.setIcon( minimizeUpPassive );
		controlMinimizeControl.setRolloverIcon( minimizeUpRollover );
		controlMinimizeControl.setPressedIcon( minimizeUpRollover );

		minimumControl.setSize(CONTROL_PANEL_WIDTH, CONTROL_GRIP_HEIGHT);
		minimumControl.setPreferredSize( minimumControl.getSize() );

		minimumControl.add( controlReturn );
		minimumControl.add( controlMinimizeControl );

		// Once the strip is in the status bar, the return and minimize-control buttons keep
		// working there because their action listener is still this panel.
		statusBar.addControlPanel( minimumControl );

		// The coordinates are now relative to minimumControl, so the strip starts at y = 0 with
		// the same split as in doLayout.
		controlReturn.setBounds(0, 0, controlReturn.getWidth(), CONTROL_GRIP_HEIGHT);
		controlMinimizeControl.setBounds( controlReturn.getWidth(), 0,
			 							  CONTROL_PANEL_WIDTH - controlReturn.getWidth(),
									      CONTROL_GRIP_HEIGHT);
	}

	/**
	 * Reverses minimize: the strip buttons go back into the content pane with the normal icons,
	 * and the saved bounds restore both size and position.
	 */
	public void restore() {
		isMinimized = false;

		// The constructor also calls this; at that point the buttons are not children of
		// minimumControl, and AWT's Container.remove does nothing for a component that is not its
		// child.
		minimumControl.remove( controlReturn );
		minimumControl.remove( controlMinimizeControl );
		statusBar.removeControlPanel( minimumControl );

		controlMinimizeControl.setIcon( minimizePassive );
		controlMinimizeControl.setRolloverIcon( minimizeRollover );
		controlMinimizeControl.setPressedIcon( minimizeRollover );

		getContentPane().add( controlReturn );
		getContentPane().add( controlMinimizeControl );

		setBounds( bounds );
	}

	/**
	 * Called when a viewer becomes current. It refreshes an open data window with only what
	 * differs from the cache, points open tools at image viewers, and enables the buttons that
	 * suit the viewer type.
	 */
	public void setMediaView( MediaViewer mediaViewer ) {
		if (resizableDataWindow != null) {
			// Object data is reloaded when the collection keys of the new and previous viewer
			// differ or when the object ID changes.
			if(!CollectionKeyDistributor.keysAgree(lastInformationUpdater, mediaViewer) ||
			   mediaViewer.getObjectID() != lastObjectID) {
				resizableDataWindow.updateObjectData( mediaViewer.getObjectID(), mediaViewer.getInstitutionID(), mediaViewer.getCollectionID(), mediaViewer.getVCID() );
				lastObjectID = mediaViewer.getObjectID();
			}

			// Media data is reloaded on a key change, a new image ID or a new resolution; a viewer
			// at the same image in a new resolution still triggers a reload.
			if(!CollectionKeyDistributor.keysAgree(lastInformationUpdater, mediaViewer) ||
			   mediaViewer.getImageID() != lastImageID ||
			   mediaViewer.getResolution() != lastResolution) {
				resizableDataWindow.updateMediaData( mediaViewer.getImageID(), mediaViewer.getResolution(),
														mediaViewer.getInstitutionID(), mediaViewer.getCollectionID(), mediaViewer.getVCID(), mediaViewer.getMiniThumbnail() );
				lastImageID = mediaViewer.getImageID();
				lastResolution = mediaViewer.getResolution();
			}
			else if ( resizableDataWindow.getDataThumbnail() == InsightConstants.NO_IMAGE ) {
				resizableDataWindow.setDataThumbnail( mediaViewer.getMiniThumbnail() );
			}
		}

		// A null viewer leaves the previous updater in place, so the cache still describes what
		// the data window shows.
		if(mediaViewer != null){
			lastInformationUpdater = mediaViewer;
		}

		// Image viewers get the full tool set. The link editing and measurement buttons are
		// enabled only when their features (and, for links, edit rights) are on, and open
		// measurement and link tools switch to the new image.
		if ( mediaViewer instanceof ImageViewer ) {
			if ( msTool != null ) {
				msTool.setImageViewer( (ImageViewer) mediaViewer );
			}

			if(linkEditorWindow != null) {
				linkEditorWindow.setImageViewer((ImageViewer)mediaViewer);
			}

			controlEnlarge.setEnabled( true );
			controlReduce.setEnabled( true );
			controlPan.setEnabled( true );
			controlMaximize.setEnabled( true );
			controlMinimize.setEnabled( true );
			controlPrint.setEnabled( true );

			if( InsightConstants.LINKS_ENABLED && InsightConstants.main.canEditLinks() )
				controlEditLinks.setEnabled( true );

			if( InsightConstants.MEASUREMENT_SCALING_ENABLED )
				 controlMeasurementScale.setEnabled( true );
		}
		else if ( mediaViewer instanceof AudioViewer ) {
			// Audio has no picture, so every zoom, pan, size, print, link editing and measurement
			// control is turned off.
			controlEnlarge.setEnabled( false );
			controlReduce.setEnabled( false );
			controlPan.setEnabled( false );
			controlMaximize.setEnabled( false );
			controlMinimize.setEnabled( false );
			controlPrint.setEnabled( false );
			controlEditLinks.setEnabled( false );
			controlMeasurementScale.setEnabled( false );
		}
		else if ( mediaViewer instanceof VideoViewer ) {
			// Video can only be maximized or minimized; all the other image tools are disabled.
			controlEnlarge.setEnabled( false );
			controlReduce.setEnabled( false );
			controlPan.setEnabled( false );
			controlMaximize.setEnabled( true );
			controlMinimize.setEnabled( true );
			controlPrint.setEnabled( false );
			controlEditLinks.setEnabled( false );

			controlMeasurementScale.setEnabled( false );
		}
		else if ( mediaViewer instanceof QtvrViewer ) {
			// QTVR viewers get the same reduced set as video. A viewer that is none of these four
			// types leaves the enabled states as they were.
			controlEnlarge.setEnabled( false );
			controlReduce.setEnabled( false );
			controlPan.setEnabled( false );
			controlMaximize.setEnabled( true );
			controlMinimize.setEnabled( true );
			controlPrint.setEnabled( false );
			controlEditLinks.setEnabled( false );

			controlMeasurementScale.setEnabled( false );
		}
		// This runs for every viewer type, so the show-links button reflects the current viewer
		// even when it is not an image viewer.
		controlShowLinks.setEnabled(mediaViewer != null && mediaViewer.hasLinks());
	}

	public void updateMediaView(MediaViewer mediaViewer) {
	}

	/**
	 * Detaches this panel from a viewer that is shutting down so it gets no more callbacks from
	 * that viewer.
	 */
	public void mediaViewerClosing(MediaViewer mediaViewer) {
		mediaViewer.removeMediaViewerListener(this);
	}

	/**
	 * Only the viewer the data window is tracking counts, and only when its resolution actually
	 * differs from the cached one; the data window must be open for anything to happen.
	 */
	public void resolutionChanged(MediaViewer mediaViewer) {
		if (mediaViewer != null &&
		    lastInformationUpdater == mediaViewer &&
		    mediaViewer.getResolution() != lastResolution &&
		    resizableDataWindow != null) {

			resizableDataWindow.updateMediaData( mediaViewer.getImageID(), mediaViewer.getResolution(),
												 mediaViewer.getInstitutionID(), mediaViewer.getCollectionID(),
												 mediaViewer.getVCID(), mediaViewer.getMiniThumbnail() );
			lastImageID = mediaViewer.getImageID();
			lastResolution = mediaViewer.getResolution();
		}
	}

	//call before you start fetching an image
	public synchronized void startLoadingMessage() {
		// Counts one more pending fetch and starts the animation; flashMessages keeps an existing
		// animation running if it already shows these frames.
		loadingImages++;
		flashMessages(LOADING_MESSAGE);
	}

	//call when an image is finished loading
	public synchronized void stopLoadingMessage() {
		//check if any ImageViewers are zooming, ie, waiting on a generateIcon operation
		// to finish.
		Vector openImagesVector = mediaWorkspace.getOpenImages();
		// Copies the open images into an array so the scan does not index the live vector
		// directly.
		OpenImage[] openImages = new OpenImage[openImagesVector.size()];
        openImagesVector.copyInto(openImages);
        for(int i = 0; i < openImages.length; i++)
        {
        	// While any image viewer is still zooming, the method returns at once and leaves the
        	// counter and the animation unchanged.
        	if(openImages[i].mediaViewer instanceof ImageViewer &&
           	  ((ImageViewer)openImages[i].mediaViewer).isZooming())
        	{
        		return;
        	}
        }

		// Each finished load decrements the counter, and the animation stops whatever value the
		// counter has afterwards.
		loadingImages--;
		stopFlashingMessages();
	}

	protected void flashMessages(String[] messages) {
		// The frames are compared by reference, so the flasher is rebuilt only when a different
		// array is passed; the old flasher is told to stop before its replacement starts.
		if(statusFlasher == null || statusFlasher.messages != messages) {
			stopFlashingMessages();
			statusFlasher = new StatusFlasher(getStatusBar(), messages, MESSAGE_ANIMATION_DELAY);
			statusFlasher.start();
		}
	}

	/**
	 * Signals the running flasher to end and drops it, so the next flashMessages call always
	 * starts a fresh one.
	 */
	protected void stopFlashingMessages() {
			if(statusFlasher != null) {
				statusFlasher.setKeepGoing(false);
		}
		statusFlasher = null;
	}

	/**
	 * Passes the text to the status bar and returns the status bar's result.
	 */
	public boolean setStatusText(String text) {
		return statusBar.updateStatus( text );
	}

	//tells the control panel which mediaViewer was most recently updated
	// so it knows when it needs to refresh itself
	public void setLastInformationUpdater(MediaViewer viewer) {
		lastInformationUpdater = viewer;
	}

	/**
	 * The smallest the panel may be is one grip-sized strip, 74 by 18.
	 */
	public Dimension getMinimumSize() {
		return new Dimension( CONTROL_PANEL_WIDTH, CONTROL_GRIP_HEIGHT );
	}

	public StatusBar getStatusBar() {
		return statusBar;
	}

	public ControlPanelThumbnail getThumbnail() { return thumbnail; }

	public MediaWorkspace getMediaWorkspace() { return mediaWorkspace; }

	/**
	 * Returns the first open viewer at position 0, which is frontmost within its layer, or null
	 * when none is found.
	 */
	public MediaViewer getActiveMediaViewer() {
		for ( int i = 0; i < mediaWorkspace.getOpenImages().size(); i++ ) {
			OpenImage oi = (OpenImage) mediaWorkspace.getOpenImages().elementAt( i );

			if ( parentPane.getPosition( oi.mediaViewer ) == 0 ) {
				return oi.mediaViewer;
			}
		}

		return null;
	}

	/**
	 * Same scan as getActiveMediaViewer but limited to image viewers, so a front audio or video
	 * viewer gives null.
	 */
	public ImageViewer getActiveImageViewer() {
		for ( int i = 0; i < mediaWorkspace.getOpenImages().size(); i++ ) {
			OpenImage oi = (OpenImage) mediaWorkspace.getOpenImages().elementAt( i );

			if (( oi.mediaViewer instanceof ImageViewer ) && ( parentPane.getPosition( oi.mediaViewer ) == 0 )) {
				return (ImageViewer) oi.mediaViewer;
			}
		}

		return null;
	}

	/**
	 * Creates a radio button with the inner area filled for displaying
	 * images. The statusBar listens for the rolloverText argument as the
	 * mouse scrolls over the button
	 */
	protected JRadioButton createRadioButton(String action, String rolloverText,
												String passive, String rollover,
												String selected) {
		// With a single text, the same string serves as both the status-bar caption and the
		// tooltip.
		return createRadioButton( action, rolloverText, rolloverText,
								  passive, rollover, selected );
	}

	protected JRadioButton createRadioButton(String action, String rolloverText, String toolTipText,
												String passive, String rollover,
												String selected){
																									
		ImageIcon passiveIcon = CoreUtilities.getIcon(passive);
		ImageIcon rolloverIcon = CoreUtilities.getIcon(rollover);
		ImageIcon selectedIcon = CoreUtilities.getIcon(selected);

		JRadioButton aButton = new JRadioButton(passiveIcon) {
		};

		CaptionListener cl = new CaptionListener ( statusBar, rolloverText );
		aButton.addMouseListener ( cl );
		aButton.setOpaque(false);
		aButton.setToolTipText( toolTipText );
		aButton.setBorderPainted(false);
		aButton.setMargin(new Insets(0,0,0,0));
		aButton.setFocusPainted(false);
		aButton.setContentAreaFilled(false);
		aButton.setPressedIcon(selectedIcon);
		aButton.setSelectedIcon(selectedIcon);
		aButton.setRolloverIcon(rolloverIcon);

		// The passive icon doubles as the disabled icon, so a disabled radio tool looks idle
		// rather than greyed out.
		aButton.setDisabledIcon(passiveIcon);

		aButton.setActionCommand( action );
		aButton.addActionListener( this );

		// The button is sized exactly to its passive icon; doLayout only sets locations, so this
		// size is what the grid uses.
		aButton.setSize( passiveIcon.getIconWidth(), passiveIcon.getIconHeight() );
		aButton.setPreferredSize( aButton.getSize() );

		return aButton;
	}

	/**
	 * Creates a button with the inner area filled for displaying images
	 * and controlling navigation, etc. The statusBar listens for the
	 * rolloverText argument as the mouse scrolls over the button
	 */
	protected JButton createButton(String action, String rolloverText,
									String passive,
									  String rollover,
									String selected) {
		// Plain-text button factories chain down to the ImageIcon version; the forms without a
		// disabled image reuse the passive icon for the disabled state.
		return createButton( action, rolloverText, rolloverText, passive,
							 rollover, selected );
	}

	protected JButton createButton(String action, String rolloverText, String toolTipText,
									String passive,
									  String rollover,
									String selected) {
		ImageIcon passiveIcon = CoreUtilities.getIcon(passive);
		ImageIcon rolloverIcon = CoreUtilities.getIcon(rollover);
		ImageIcon selectedIcon = CoreUtilities.getIcon(selected);

		return createButton(action, rolloverText, toolTipText,
							 passiveIcon, rolloverIcon,
							 selectedIcon, passiveIcon);
	}

	protected JButton createButton(String action, String rolloverText, String toolTipText,
									String passive, String rollover,
									String selected, String disabled) {
		ImageIcon passiveIcon = CoreUtilities.getIcon(passive);
		ImageIcon rolloverIcon = CoreUtilities.getIcon(rollover);
		ImageIcon selectedIcon = CoreUtilities.getIcon(selected);
		ImageIcon disabledIcon = CoreUtilities.getIcon(disabled);

		return createButton(action, rolloverText, toolTipText,
							 passiveIcon, rolloverIcon,
							 selectedIcon, disabledIcon);
	}

	protected JButton createButton(String action, String rolloverText,
									ImageIcon passiveIcon, ImageIcon rolloverIcon,
									ImageIcon selectedIcon, ImageIcon disabledIcon) {
		return createButton(action, rolloverText, rolloverText,
							 passiveIcon, rolloverIcon,
							 selectedIcon, disabledIcon);
	}

	/**
	 * Final factory for plain-text buttons: a borderless, transparent button showing only icons,
	 * with the hover text sent to the status bar and clicks routed to actionPerformed.
	 */
	protected JButton createButton(String action, String rolloverText, String toolTipText,
									ImageIcon passiveIcon, ImageIcon rolloverIcon,
									ImageIcon selectedIcon, ImageIcon disabledIcon) {

		JButton aButton = new JButton(passiveIcon) {
		};

		aButton.setRolloverIcon(rolloverIcon);
		aButton.setPressedIcon(selectedIcon);
		aButton.setDisabledIcon(disabledIcon);

		CaptionListener cl = new CaptionListener ( statusBar, rolloverText );
		aButton.addMouseListener ( cl );
		aButton.setToolTipText( toolTipText );
		aButton.setOpaque(false);
		aButton.setBorderPainted(false);
		aButton.setMargin(new Insets(0,0,0,0));
		aButton.setFocusPainted(false);
		aButton.setContentAreaFilled(false);

		aButton.setActionCommand( action );
		aButton.addActionListener( this );

		// Clears the rollover state when the button loses focus, so it does not keep showing its
		// rollover icon after focus moves away.
		aButton.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				((JButton)e.getSource()).getModel().setRollover(false);
			}
		});
		// Sized to the passive icon for the absolute layout; all three icons are expected to share
		// that size.
		aButton.setSize( passiveIcon.getIconWidth(), passiveIcon.getIconHeight() );
		aButton.setPreferredSize( aButton.getSize() );

		return aButton;
	}

	protected JLabel createBlankLabel(Color background, Dimension dimension) {
		JLabel blankLabel = new JLabel();
		blankLabel.setOpaque( true );
		blankLabel.setBackground( background );
		blankLabel.setSize( dimension );
		return blankLabel;
	}

	/**
	 * Creates a radio button with the inner area filled for displaying
	 * images. The statusBar listens for the rolloverText argument as the
	 * mouse scrolls over the button
	 */
	protected JRadioButton createRadioButton(String action, ResourceBundleString[] rolloverText,
												String passive, String rollover,
												String selected) {
		return createRadioButton( action, rolloverText, rolloverText,
								  passive, rollover, selected );
	}

	protected JRadioButton createRadioButton(String action, ResourceBundleString[] rolloverText,
												ResourceBundleString[] toolTipText,
												String passive, String rollover,
												String selected){

		ImageIcon passiveIcon = CoreUtilities.getIcon(passive);
		ImageIcon rolloverIcon = CoreUtilities.getIcon(rollover);
		ImageIcon selectedIcon = CoreUtilities.getIcon(selected);

		return createRadioButton( action, rolloverText, toolTipText,
								  passiveIcon, rolloverIcon,
								  selectedIcon,passiveIcon);
	}

	protected JRadioButton createRadioButton(String action, ResourceBundleString[] rolloverText,
												ResourceBundleString[] toolTipText,
												String passive, String rollover,
												String selected, String disabled ){
		ImageIcon passiveIcon = CoreUtilities.getIcon(passive);
		ImageIcon rolloverIcon = CoreUtilities.getIcon(rollover);
		ImageIcon selectedIcon = CoreUtilities.getIcon(selected);
		ImageIcon disabledIcon = CoreUtilities.getIcon(disabled);

		return createRadioButton( action, rolloverText, toolTipText,
								  passiveIcon, rolloverIcon,
								  selectedIcon, disabledIcon);
	}

	/**
	 * Locale-aware variant: tooltip and caption come from resource-bundle keys, and the font is
	 * looked up under the key D_BUTTON_FONT.
	 */
	protected JRadioButton createRadioButton(String action, ResourceBundleString[] rolloverText,
												ResourceBundleString[] toolTipText,
											  ImageIcon passiveIcon, ImageIcon rolloverIcon,
												ImageIcon selectedIcon, ImageIcon disabledIcon) {

		JRadioButton aButton = new LocaleAwareJRadioButton(passiveIcon);

		aButton.addMouseListener ( new CaptionListener ( statusBar, rolloverText ) );

		aButton.setOpaque(false);
		((LocaleAwareJRadioButton)aButton).setToolTipText( toolTipText );

		aButton.setBorderPainted(false);
		aButton.setMargin(new Insets(0,0,0,0));
		aButton.setBorder(new EmptyBorder(0, 0, 0, 0));
		aButton.setFocusPainted(false);
		aButton.setContentAreaFilled(false);
		aButton.setPressedIcon(selectedIcon);
		aButton.setSelectedIcon(selectedIcon);
		aButton.setRolloverIcon(rolloverIcon);
		aButton.setDisabledIcon(disabledIcon);

		aButton.setActionCommand( action );
		aButton.addActionListener( this );

		aButton.setSize( passiveIcon.getIconWidth(), passiveIcon.getIconHeight() );
		aButton.setPreferredSize( aButton.getSize() );

		//set button to font
		((LocaleAwareJRadioButton)aButton).setFont("D_BUTTON_FONT");

		return aButton;
	}

	/**
	 * Creates a button with the inner area filled for displaying images
	 * and controlling navigation, etc. The statusBar listens for the
	 * rolloverText argument as the mouse scrolls over the button
	 */
	protected JButton createButton(String action, ResourceBundleString[] rolloverText,
									String passive,
									  String rollover,
									String selected) {
		return createButton( action, rolloverText, rolloverText, passive,
							 rollover, selected );
	}

	protected JButton createButton(String action, ResourceBundleString[] rolloverText,
									ResourceBundleString[] toolTipText,
									String passive,
								    String rollover,
									String selected) {
		ImageIcon passiveIcon = CoreUtilities.getIcon(passive);
		ImageIcon rolloverIcon = CoreUtilities.getIcon(rollover);
		ImageIcon selectedIcon = CoreUtilities.getIcon(selected);

		return createButton(action, rolloverText, toolTipText,
							 passiveIcon, rolloverIcon,
							 selectedIcon, passiveIcon);
	}

	protected JButton createButton(String action, ResourceBundleString[] rolloverText,
									ResourceBundleString[] toolTipText,
									String passive, String rollover,
									String selected, String disabled) {
		ImageIcon passiveIcon = CoreUtilities.getIcon(passive);
		ImageIcon rolloverIcon = CoreUtilities.getIcon(rollover);
		ImageIcon selectedIcon = CoreUtilities.getIcon(selected);
		ImageIcon disabledIcon = CoreUtilities.getIcon(disabled);

		return createButton(action, rolloverText, toolTipText,
							 passiveIcon, rolloverIcon,
							 selectedIcon, disabledIcon);
	}

	protected JButton createButton(String action, ResourceBundleString[] rolloverText,
									ImageIcon passiveIcon, ImageIcon rolloverIcon,
								    ImageIcon selectedIcon, ImageIcon disabledIcon) {
		return createButton(action, rolloverText, rolloverText, passiveIcon, rolloverIcon,
							 selectedIcon, disabledIcon);
	}

	/**
	 * Locale-aware counterpart of the plain button factory, with the same icon, caption, focus and
	 * sizing setup.
	 */
	protected JButton createButton(String action, ResourceBundleString[] rolloverText,
									ResourceBundleString[] toolTipText,
									ImageIcon passiveIcon, ImageIcon rolloverIcon,
								    ImageIcon selectedIcon, ImageIcon disabledIcon) {

		JButton aButton = new LocaleAwareJButton(passiveIcon);

		aButton.setRolloverIcon(rolloverIcon);
		aButton.setPressedIcon(selectedIcon);
		aButton.setDisabledIcon(disabledIcon);
		
		CaptionListener cl = new CaptionListener ( statusBar, rolloverText );
		aButton.addMouseListener ( cl );
		((LocaleAwareJButton)aButton).setToolTipText( toolTipText );
		aButton.setOpaque(false);
		aButton.setBorderPainted(false);
		aButton.setMargin(new Insets(0,0,0,0));
		aButton.setFocusPainted(false);
		aButton.setContentAreaFilled(false);

		aButton.setActionCommand( action );
		aButton.addActionListener( this );

		aButton.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				((JButton)e.getSource()).getModel().setRollover(false);
			}
		});
		aButton.setSize( passiveIcon.getIconWidth(), passiveIcon.getIconHeight() );
		aButton.setPreferredSize( aButton.getSize() );

		//set button to font
		((LocaleAwareJButton)aButton).setFont("D_BUTTON_FONT");

		return aButton;
	}

	/**
	 * Acts only on the first open viewer found at position 0; true maximizes it and false
	 * minimizes it, and the loop stops after that viewer.
	 */
	public void maximizeWindow(boolean maximize) {
		int i = 0;

		while ( i < mediaWorkspace.getOpenImages().size() ) {
			OpenImage oi = (OpenImage) mediaWorkspace.getOpenImages().elementAt( i );

			if ( parentPane.getPosition( oi.mediaViewer ) == 0 ) {
				MediaViewer mv = oi.mediaViewer;

				if ( maximize ) {
					if (( mv instanceof QtvrViewer ) ||
						( mv instanceof VideoViewer )) {
						// For QTVR and video viewers the tool panel collapses first, before the
						// viewer takes the larger space.
						minimize();
					}

					mv.maximize();

					// When the maximized QTVR or video viewer is eclipsed, its remote is minimized
					// as well.
					if (( mv instanceof QtvrViewer ) && ( ((QtvrViewer) mv).isEclipsed() )) {
						((QtvrViewer) mv).getRemote().minimize();
					}
					else if (( mv instanceof VideoViewer ) && ( ((VideoViewer) mv).isEclipsed() )) {
						((VideoViewer) mv).getRemote().minimize();
					}
				}
				else {
					// Minimizing a viewer does not restore the tool panel; that is done with the
					// minimize-control button.
					mv.minimize();
				}

				break;
			}

			i++;
		}
	}

	/**
	 * Prints each open image viewer that sits at position 0 at the default view resolution; the
	 * loop has no break, so it checks every open image.
	 */
	public void printImage() {
		for ( int i = 0; i < mediaWorkspace.getOpenImages().size(); i++ ) {
			OpenImage oi = (OpenImage) mediaWorkspace.getOpenImages().elementAt( i );

			if (( oi.mediaViewer instanceof ImageViewer ) && ( parentPane.getPosition( oi.mediaViewer ) == 0 )) {
				ImageViewer viewer = (ImageViewer) oi.mediaViewer;

				InsightPrintManager.printImage( viewer.getThumbnail(),
												CollectionConfiguration.DEFAULT_VIEW_RESOLUTION,
												viewer.getImageFiles(), null,
												false, false,
												null );
			}
		}
	}

	/**
	 * Works only on the front image viewer; with none open it does nothing.
	 */
	public void showLinks() {
		ImageViewer activeViewer = getActiveImageViewer();

		if(activeViewer != null) {
			activeViewer.setLinksVisible();
		}
	}

	/**
	 * Toggles the link editor: the first call opens it for the front image viewer, and the next
	 * call saves its location and closes it.
	 */
	public void editLinks() {
		if(linkEditorWindow == null) {
			ImageViewer activeViewer = getActiveImageViewer();

			// A viewer that already has its own link editor open gets no second one.
			if (activeViewer != null && !activeViewer.hasLinkEditorWindowOpen()) {
				//make sure links are visible
				activeViewer.setLinksVisible(true);

				linkEditorWindow = new LinkEditorWindow(mediaWorkspace, activeViewer);
				// JLayeredPane.PALETTE_LAYER is 100, so the editor goes on layer 99, just under
				// the palette layer; the measurement tool and data window use the same layer.
				parentPane.add( linkEditorWindow, new Integer( JLayeredPane.PALETTE_LAYER.intValue() - 1 ) );
				linkEditorWindow.moveToFront();
				if (editorWindowPosition == null) {
					// The first opening puts the editor 305 pixels left of the right edge and 20
					// down; with a 1024-wide pane that is x = 719.
					editorWindowPosition = new Point(parentPane.getWidth() - 285 - 20, 20);
				}
				linkEditorWindow.setLocation( editorWindowPosition );
			}
		}
		else {
			// The location is saved before closing so the next opening reuses it.
			editorWindowPosition = linkEditorWindow.getLocation();

			linkEditorWindow.closeWindow();
			linkEditorWindow = null;
		}
	}

	public boolean isLinkEditorWindowOpen() {
		return (linkEditorWindow != null);
	}

	public boolean isMinimized() {
		return isMinimized;
	}

	/**
	 * Toggles the measurement tool exactly like editLinks; it opens only when an image viewer is
	 * in front.
	 */
	public void measurementAndScaling() {
		if ( msTool == null ) {
			ImageViewer activeViewer = getActiveImageViewer();

			if ( activeViewer != null ) {
				msTool = new MeasurementScalingTool( mediaWorkspace, activeViewer);
				parentPane.add( msTool, new Integer( JLayeredPane.PALETTE_LAYER.intValue() - 1 ) );
				msTool.moveToFront();
				// The default spot is 385 pixels left of the right edge: x = 639 in a 1024-wide
				// pane.
				if (msToolPosition == null)  msToolPosition = new Point(parentPane.getWidth() - 365 - 20, 20);
				msTool.setLocation(msToolPosition);
			}
		}
		else {
			// remember where the user last had it for next time
			msToolPosition = msTool.getLocation();

			msTool.closeWindow();
			msTool = null;
		}
	}

	/**
	 * Closes the front viewer, or every image viewer when Shift is held and image viewers are
	 * open. It then activates whichever viewer is now in front, or clears the panel if none is
	 * left.
	 */
	public void closeWindow() {
		// The else branch runs only when Shift is held and image viewers are open; otherwise just
		// the first position-0 viewer is closed and removed from the list.
		if ( !mediaWorkspace.isShiftKeyDepressed() || !mediaWorkspace.isOpenImageViewers() ) {
			for ( int i = 0; i < mediaWorkspace.getOpenImages().size(); i++ ) {
				OpenImage oi = (OpenImage) mediaWorkspace.getOpenImages().elementAt( i );

				if ( parentPane.getPosition( oi.mediaViewer ) == 0 ) {
					oi.mediaViewer.close();
					mediaWorkspace.getOpenImages().removeElement( oi );
					break;
				}
			}
		}
		else {
			mediaWorkspace.removeAllImageViewers();
		}

		//make the top of the stack active
		for ( int i = 0; i < mediaWorkspace.getOpenImages().size(); i++ ) {
			OpenImage oi = (OpenImage) mediaWorkspace.getOpenImages().elementAt( i );

			if ( parentPane.getPosition( oi.mediaViewer ) == 0 ) {
				// Returning early keeps the helper windows and thumbnails, since a viewer is still
				// active.
				oi.mediaViewer.setActive();
				return; //return here because we're still active
			}
		}

		// No viewer is left in front: every reference thumbnail, including this panel's, is
		// cleared.
		for ( int i = 0; i < mediaWorkspace.getReferenceThumbnails().size(); i++ ) {
			ControlPanelThumbnail cpt = (ControlPanelThumbnail)mediaWorkspace.getReferenceThumbnails().elementAt( i );
			cpt.clearView();
		}

		// Closes the helper windows, hides the large thumbnail frame and blanks the status text.
		allMediaViewersClosed();
		mediaWorkspace.getLargeThumbnailFrame().setVisible( false );
		statusBar.updateStatus( "" );
	}

	/**
	 * Each helper is closed by calling its own toggle, which runs that toggle's close branch
	 * because the window is open.
	 */
	public void allMediaViewersClosed() {
		if ( resizableDataWindow != null ) {
			// The data window stays open when keepDataWindowOpen is set, since the toggle then
			// does nothing.
			openDataWindow();
		}

		if ( msTool != null ) {
			measurementAndScaling();
		}

		if( linkEditorWindow != null ) {
			editLinks();
		}
	}

	public boolean isDataWindowOpen() {
		return ( resizableDataWindow != null );
	}

	public void keepDataWindowOpen( boolean keepOpen ){
		keepDataWindowOpen = keepOpen;
	}

	/**
	 * Toggles the data window. Opening it needs a viewer at position 0, otherwise nothing opens;
	 * closing it saves the position and is skipped when keepDataWindowOpen is set.
	 */
	public void openDataWindow() {
		if ( resizableDataWindow == null ) {
			debugOut( "Opening resizable data window." );

			for ( int i = 0; i < mediaWorkspace.getOpenImages().size(); i++ ) {
				OpenImage oi = (OpenImage) mediaWorkspace.getOpenImages().elementAt( i );

				if ( parentPane.getPosition( oi.mediaViewer ) == 0 ) {
					// The cache fields are set from the viewer used, so the next setMediaView
					// reloads only when something differs from it.
					resizableDataWindow = new ResizableDataWindow( oi.mediaViewer.getObjectID(), oi.mediaViewer.getImageID(),
																	oi.mediaViewer, oi.mediaViewer.getMiniThumbnail(),
																	mediaWorkspace, parentPane );
					lastInformationUpdater = oi.mediaViewer;
					lastObjectID = lastInformationUpdater.getObjectID();
					lastImageID = lastInformationUpdater.getImageID();
					lastResolution = lastInformationUpdater.getResolution();
					parentPane.add( resizableDataWindow, new Integer( JLayeredPane.PALETTE_LAYER.intValue() - 1 ) );
					resizableDataWindow.moveToFront();
					resizableDataWindow.setLocation( getDataWindowPosition() );
					// Registering this panel means windowClosing runs when the user closes the
					// data window directly, clearing the reference the same way the toggle does.
					resizableDataWindow.addWindowListener(this);
					break;
				}
			}
		}
		else {
			if (!keepDataWindowOpen) {
				debugOut( "Closing data window." );
				// Exceptions from closing are swallowed; the reference is cleared either way, so
				// the next toggle opens a new window.
				try {
					dataWindowPosition = resizableDataWindow.getLocation();
					resizableDataWindow.setClosed( true );
				}
				catch ( Exception e ) {}

				resizableDataWindow = null;
			}
		}
	}

	/**
	 * Pulls the stored point back inside the pane with a 6-pixel margin, changing the stored point
	 * itself: x = 800 with a 300-wide window in a 1000-wide pane becomes 1000 - 306 = 694.
	 */
	private Point getDataWindowPosition() {
		if ( resizableDataWindow != null ) {
			if ( dataWindowPosition.x + resizableDataWindow.getWidth() > parentPane.getWidth() )
				dataWindowPosition.x = parentPane.getWidth() - ( resizableDataWindow.getWidth() + 6 );

			if ( dataWindowPosition.y + resizableDataWindow.getHeight() > parentPane.getHeight() )
				dataWindowPosition.y = parentPane.getHeight() - ( resizableDataWindow.getHeight() + 6 );
		}

		return dataWindowPosition;
	}

	/**
	 * Shows descriptive data for a thumbnail rather than a viewer, creating the window or
	 * refreshing an existing one; a null thumbnail changes nothing.
	 */
	public void showDataWindow( Thumbnail thumb ) {
		if ( thumb != null && resizableDataWindow == null ) {
			resizableDataWindow = new ResizableDataWindow( thumb, ImageViewer.generateMiniThumbnailImage(thumb.getThumbnailImage()), mediaWorkspace, parentPane );
			// Clearing the updater marks the window as showing a thumbnail rather than a viewer;
			// lastResolution is left as it was.
			lastInformationUpdater = null;
			lastObjectID = thumb.getObjectID();
			lastImageID = thumb.getImageID();
			parentPane.add( resizableDataWindow, new Integer( JLayeredPane.PALETTE_LAYER.intValue() - 1 ) );
			resizableDataWindow.moveToFront();
			resizableDataWindow.setLocation( getDataWindowPosition() );
		}
		else if ( thumb != null ){
			resizableDataWindow.updateInformation( thumb , ImageViewer.generateMiniThumbnailImage(thumb.getThumbnailImage()) );
			parentPane.add( resizableDataWindow, new Integer( JLayeredPane.PALETTE_LAYER.intValue() - 1 ) );
			resizableDataWindow.moveToFront();
			lastInformationUpdater = null;
			lastObjectID = thumb.getObjectID();
			lastImageID = thumb.getImageID();
		}
		debugOut("lastInformationUpdater at end of showDataWindow: " + lastInformationUpdater);
	}

	/**
	 * Runs every button press between turning the wait cursor on and off; arrow presses change
	 * nothing beyond the radio selection Swing already made.
	 */
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		debugOut("Received action: " + command);

		InsightConstants.main.showWaitCursor( true );

		if ( command.equals( CONTROL_ARROW_COMMAND) )
		{
			// nothing to do for the arrow tool
		}

		else if ( command.equals( CONTROL_HELP_COMMAND ) )
		{
			InsightConstants.main.helpMenu();
		}

		else
		{
			if ( command.equals( CONTROL_CLOSE_COMMAND ) )
			{
				closeWindow();
				// The arrow tool is reselected after a close so no zoom or pan tool stays armed.
				controlArrow.setSelected( true );
			}
			else if ( command.equals( CONTROL_INFO_COMMAND ) )
			{
				openDataWindow();
			}
			else if ( command.equals( CONTROL_MAXIMIZE_COMMAND ) )
			{
				maximizeWindow(true);
			}
			else if ( command.equals( CONTROL_MINIMIZE_COMMAND ) )
			{
				maximizeWindow(false);
			}
			else if ( command.equals( CONTROL_PRINT_COMMAND ) )
			{
				printImage();
			}
			else if ( command.equals( CONTROL_SHOW_LINKS_COMMAND ) )
			{
				showLinks();
			}
			else if ( command.equals( CONTROL_EDIT_LINKS_COMMAND ) )
			{
				editLinks();
			}
			else if ( command.equals( CONTROL_MEASURE_SCALE_COMMAND ) )
			{
				measurementAndScaling();
			}
			else if ( command.equals( CONTROL_MINIMIZE_CONTROL ) )
			{
				// The same button both collapses and restores the panel, based on the current
				// flag.
				if ( isMinimized )
					restore();
				else
					minimize();
			}
			else if ( command.equals (CONTROL_RETURN_COMMAND ) )
			{
				returnToGroupWorkspace();
			}
			else if ( command.equals( CONTROL_ZOOM_LENS_COMMAND ) )
			{
				performZoomLens();
			}
		}
		InsightConstants.main.showWaitCursor( false );
	}

    /**
	 * This method called in order to return the user to the group
	 * workspace.
	 *
	 */
	protected void returnToGroupWorkspace(){
	    // When no group workspace exists, the user chooses between going there, exiting or
	    // cancelling; otherwise the workspace opens with no prompt.
	    final String[] BUTTON_OPTIONS = new String[]{"Go to Group Workspace", "Exit Insight", "Cancel"};
	    final String MESSAGE = "Do you wish to go to the group workspace or exit Insight?";
	    final String TITLE = "Group Workspace or Exit Insight?";
	    if (InsightConstants.main.getGroupWorkspace()==null){
		    int option = JOptionPane.showOptionDialog(getMediaWorkspace().getDesktop(), MESSAGE,
		    										   TITLE, JOptionPane.DEFAULT_OPTION,
		    										   JOptionPane.INFORMATION_MESSAGE, null, BUTTON_OPTIONS, null);
		    // Option 0 opens the group workspace and 1 exits; Cancel (2) or closing the dialog
		    // (-1) leaves everything as it is.
		    if (option==0){
		        InsightConstants.main.goToGroupWorkspace();
			}
		    else if (option==1){
		        InsightConstants.main.exitProgram();
			}
	    }
		else{
		    InsightConstants.main.goToGroupWorkspace();
	    }
	}

	protected void performZoomLens() {
		// first check if an imageviewer is the active Media Viewer
		if (mediaWorkspace.isOpenImageViewers() &&
			lastInformationUpdater instanceof AbstractImageMagnifiableViewer) {

			// Uses the last reported viewer rather than scanning for the front one, so the lens
			// applies to whatever setMediaView or openDataWindow recorded last.
			AbstractImageMagnifiableViewer imageViewer = (AbstractImageMagnifiableViewer)lastInformationUpdater;
			if(imageViewer != null) {
				// Flips the lens state first, then calls performZoomLens, which works with the new
				// state.
				imageViewer.toggleZoomLensActive();
				imageViewer.performZoomLens();
			}
		}
	}

	/**
	 * Called when the data window closes on its own. It saves the position and drops the reference
	 * unless keepDataWindowOpen is set, and it always returns true.
	 */
	public boolean windowClosing(InsightInternalWindow window) {
		debugOut("Control panel got datawindow closing event");
		// Matches the close branch of openDataWindow, so closing the window directly and pressing
		// the info button leave the same state.
		if (!keepDataWindowOpen) {
			debugOut("Closing data window.");
			try {
				dataWindowPosition = resizableDataWindow.getLocation();
				resizableDataWindow.setClosed( true );
			}
			catch ( Exception e ) {}

			resizableDataWindow = null;
		}
		return true;
	}
}
