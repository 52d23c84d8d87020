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

public class ControlPanel extends MediaWorkspacePaletteWindow
	implements ActionListener, MediaViewerListener,InsightInternalWindowListener
{

	/** Writes a debug message at level 2. */
	public static void debugOut(String message)
		{ debugOut(message, Debug.MEDIUM); }

	public static void debugOut(String message, int level)
	{
		Debug.debugOut(
			new StringBuffer()
				.append("ControlPanel: ")
				.append(message)
				.toString(), level);
	}

	/**
	 * The flag to signifiy if this control panel is currently minimized.
	 */
	protected boolean isMinimized = false;

	/**
	 * The number of images that are currently loading.
	 */
	protected int loadingImages = 0;

	/**
	 * The button listing the "arrow" (pointer) mode and associated options.
	 */
	public JRadioButton controlArrow;

	/**
	 * The button listing the "close" option.
	 */
	protected JButton controlClose;

	/**
	 * The button listing the "enlarge" (zoom in) option and associated options
	 */
	public JRadioButton controlEnlarge;

	/**
	 * The button listing the "reduce" (zoom out) option and associated options
	 */
	public JRadioButton controlReduce;

	/**
	 * The button listing the "descriptive data" option and associated options.
	 */
	protected JButton controlInfo;

	/**
	 * The button listing the "pan" option.
	 */
	public JRadioButton controlPan;

	/**
	 * The button listing the "maximize" option.
	 */
	protected JButton controlMaximize;

	/**
	 * The button listing the "minimize" option.
	 */
	protected JButton controlMinimize;

	/**
	 * The button listing the "print" option.
	 */
	protected JButton controlPrint;

	/**
	 * The button listing the "help" option.
	 */
	protected JButton controlHelp;

	/**
	 * The button listing the "show links" option.
	 */
	protected JButton controlShowLinks;

	/**
	 * The button listing the "edit links" option.
	 */
	protected JButton controlEditLinks;

	/**
	 * The button listing the "measurement scale" option.
	 */
	protected JButton controlMeasurementScale;

	/**
	 * The button listing the "Zoom Lens" option.
	 */
	protected JButton controlZoomLens;

	/**
	 * A blank square label.
	 */
	protected JLabel blankSquare;

	/**
	 * The button listing the "rotate" option.
	 */
	protected JButton controlRotate;

	/**
	 * The button listing the "Return to Group Window" option.
	 */
	protected JButton controlReturn;

	/**
	 * The button listing the "Minimize" option in the minimize/restore pair.
	 */
	protected JButton controlMinimizeControl;

	/**
	 * A grouping of the radio buttons <code>controlArrow</code>, <code>
	 * controlEnlarge</code>, <code>controlReduce</code>, <code>controlPan</code>,
	 * <code>controlMaximize</code>, and <code>controlMinimize</code>.
	 */
	protected ButtonGroup group;

	/**
	 * A list of the buttons in this control panel.
	 */
	protected Vector theButtons = new Vector();

	/**
	 * A thumbnail display that appears in the control panel.
	 */
	public ControlPanelThumbnail thumbnail;

	/**
	 * The main MediaWorkspace instance associated with the images displayed in
	 * this control panel.
	 */
	protected MediaWorkspace mediaWorkspace;

	/**
     * An object representing a basic panning icon in the north position.
     */
	protected ImageIcon panNorth =
		CoreUtilities.getIcon("images/pann.gif");

	/**
     * An object representing a basic panning icon in the south position.
     */
	protected ImageIcon panSouth =
		CoreUtilities.getIcon("images/pans.gif");

	/**
     * An object representing a basic panning icon in the east position.
     */
	protected ImageIcon panEast =
		CoreUtilities.getIcon("images/pane.gif");

	/**
     * An object representing a basic panning icon in the west position.
     */
	protected ImageIcon panWest =
		CoreUtilities.getIcon("images/panw.gif");

	/**
     * An object representing a basic panning icon in the northwest position.
     */
	protected ImageIcon panNorthWest =
		CoreUtilities.getIcon("images/pannw.gif");

	/**
     * An object representing a basic panning icon in the northeast position.
     */
	protected ImageIcon panNorthEast =
		CoreUtilities.getIcon("images/panne.gif");

	/**
     * An object representing a basic panning icon in the southwest position.
     */
	protected ImageIcon panSouthWest =
		CoreUtilities.getIcon("images/pansw.gif");

	/**
     * An object representing a basic panning icon in the southeast position.
     */
	protected ImageIcon panSouthEast =
		CoreUtilities.getIcon("images/panse.gif");

	/**
     * An object representing a basic panning icon for an unpannable pan/scroller.
     */
	protected ImageIcon panNone =
		CoreUtilities.getIcon("images/pannone.gif");

	/**
	 * Icon to use when minimized.
	 */
	protected ImageIcon minimizeUpPassive = CoreUtilities.getIcon("images/passive-control-minimize-up.gif");

	/**
	 * Icon to use when minimized.
	 */
	protected ImageIcon minimizeUpRollover = CoreUtilities.getIcon("images/rollover-control-minimize-up.gif");

	/**
	 * Icon to use when not minimized.
	 */
	protected ImageIcon minimizePassive = CoreUtilities.getIcon("images/passive-control-minimize.gif");

	/**
	 * Icon to use when not minimized.
	 */
	protected ImageIcon minimizeRollover = CoreUtilities.getIcon("images/rollover-control-minimize.gif");




	/**
	 * The status bar area.
	 */
	protected StatusBar statusBar;

	/**
	 * The object that is used to flash the messages in the status bar while
	 * an image is loading.
	 */
	protected StatusFlasher statusFlasher;

	/**
	 * This attribute stores the Bounds for this control panel
	 * before it was minimized so they could be reset after it
	 * is restored.
	 */
	protected Rectangle bounds = new Rectangle();

	/**
	 * When this control panel is minimized then put it into this
	 * miniscule control.
	 */
	protected NoLayoutPanel minimumControl = new NoLayoutPanel();

	/** The data window. */
	protected Point dataWindowPosition;
	protected boolean keepDataWindowOpen = false;
	protected ResizableDataWindow resizableDataWindow = null;

	/** The MeasurementScalingTool. */
	protected MeasurementScalingTool msTool = null;
	protected Point msToolPosition = null;

	/** The window used to edit the links for the selected image. */
	protected LinkEditorWindow linkEditorWindow = null;
	protected Point editorWindowPosition = null;

	protected MediaViewer lastInformationUpdater = null;
	protected long lastObjectID = 0, lastImageID = 0;
	protected int lastResolution = 0;

	public JLabel panIcon = new JLabel();

	// the text of the loading message, which gets animated
	public static String[] LOADING_MESSAGE = new String[] { "loading",
	                                                        "loading.",
	                                                        "loading..",
	                                                        "loading..." };


	/**
	 * The amount of time in milliseconds to pause between loading messages.
	 */
	public static final int MESSAGE_ANIMATION_DELAY = 500;

	/** The width of this control panel. */
	public static final int CONTROL_PANEL_WIDTH = 74;

	/** The height of the control grip. */
	public static final int CONTROL_GRIP_HEIGHT = 18;

	/** The number of pixels between all components in the control panel. */
	public static final int SPACING = 2;

	/** A flag for the Arrow button. */
	public static final String CONTROL_ARROW_COMMAND = "control-arrow";

	/** A flag for the Close button. */
	public static final String CONTROL_CLOSE_COMMAND = "control-close";

	/** A flag for the Enlarge button. */
	public static final String CONTROL_ENLARGE_COMMAND = "control-enlarge";

	/** A flag for the Reduce button. */
	public static final String CONTROL_REDUCE_COMMAND = "control-reduce";

	/** A flag for the Info button. */
	public static final String CONTROL_INFO_COMMAND = "control-info";

	/** A flag for the Pan button. */
	public static final String CONTROL_PAN_COMMAND = "control-pan";

	/** A flag for the Maximize button. */
	public static final String CONTROL_MAXIMIZE_COMMAND = "control-maximize";

	/** A flag for the Minimize button. */
	public static final String CONTROL_MINIMIZE_COMMAND = "control-minimize";

	/** A flag for the Print button. */
	public static final String CONTROL_PRINT_COMMAND = "control-print";

	/** A flag for the Help button. */
	public static final String CONTROL_HELP_COMMAND = "control-help";

	/** A flag for the Show Links button. */
	public static final String CONTROL_SHOW_LINKS_COMMAND = "control-show-links";

	/** A flag for the Edit Links button. */
	public static final String CONTROL_EDIT_LINKS_COMMAND = "control-edit-links";

	/** A flag for the Measurement Scale button. */
	public static final String CONTROL_MEASURE_SCALE_COMMAND = "control-measure-scale";

	/** A flag for the Find button. */
	public static final String CONTROL_FIND_COMMAND = "control-find-command";

	/** A flag for the Return to Group Workspace button. */
	public static final String CONTROL_RETURN_COMMAND = "control-return";

	/** A flag for the Minimize Control button. */
	public static final String CONTROL_MINIMIZE_CONTROL = "control-minimize-control";

	/** A flag for the Zoom Lens button. */
	public static final String CONTROL_ZOOM_LENS_COMMAND = "control-zoom-lens-command";

	/**
	 * The constructor. Creates and configures the panel components: plain
	 * buttons that execute a function when clicked, and radio buttons that
	 * stay selected until another button of their group is selected. For more
	 * info about these buttons, see the <code>createRadioButton</code> and
	 * <code>createButton</code> methods.
	 *
	 * @param mediaWorkspace The MediaWorkspace instance that owns this Control
	 *                       Panel.
	 */

	public ControlPanel(MediaWorkspace mediaWorkspace)
		{ // contructor for ControlPanel
			// The loading text is rebuilt on every construction, so the shared LOADING_MESSAGE
			// array follows the current resource bundle before any flasher can use it.
			super(mediaWorkspace.getDesktop());
			setLoadingMessage();

		this.mediaWorkspace = mediaWorkspace;
		statusBar = mediaWorkspace.getStatusBar();

		// This is the default data window spot, 276 + 240 pixels in from the right edge and 20
		// down. With a 1024-pixel-wide desktop it lands at x = 508. It is replaced by the window's
		// last location once the window has been closed.
		dataWindowPosition = new Point(parentPane.getWidth() - 276 - 240,  20);
		thumbnail = new ControlPanelThumbnail(statusBar);
		// The thumbnail joins the workspace's reference list, so closeWindow can clear it together
		// with the others when the last viewer goes.
		mediaWorkspace.getReferenceThumbnails().addElement(thumbnail);


		Container contentPane = getContentPane();

		// Arrow
		if(InsightConstants.USE_RESOURCE_BUNDLE)
		{
			controlArrow = createRadioButton(CONTROL_ARROW_COMMAND,
				new ResourceBundleString[] { new KeyString("T_SELECT_AND_MOVE_IMAGE") },
				new ResourceBundleString[] { new KeyString("T_SELECT_AND_MOVE_IMAGE_TOOL_TIP") },
				"images/passive-arrow.gif", "images/rollover-arrow.gif",
				"images/selected-arrow.gif");
		}
		else
		{
			controlArrow = createRadioButton(CONTROL_ARROW_COMMAND,
				"Select and move image", "images/passive-arrow.gif",
				"images/rollover-arrow.gif",
				"images/selected-arrow.gif");
		}
		contentPane.add(controlArrow);
		theButtons.addElement(controlArrow);

		// Close
		if(InsightConstants.USE_RESOURCE_BUNDLE)
		{
			controlClose = createButton(CONTROL_CLOSE_COMMAND,
					new ResourceBundleString[] { new KeyString("T_CLOSE_SELECTED_IMAGE") },
					"images/passive-close.gif", "images/rollover-close.gif",
					"images/selected-close.gif");
		}
		else
		{
			controlClose = createButton(CONTROL_CLOSE_COMMAND,
							"Close selected image", "images/passive-close.gif",
							"images/rollover-close.gif", "images/selected-close.gif");
		}
		contentPane.add(controlClose);
		theButtons.addElement(controlClose);

		// Enlarge
		// Zoom In button
		if(InsightConstants.USE_RESOURCE_BUNDLE)
		{
			controlEnlarge = createRadioButton(CONTROL_ENLARGE_COMMAND,
					new ResourceBundleString[] { new KeyString("T_ZOOM_IN_ON_IMAGES") },
					new ResourceBundleString[] { new KeyString("T_ZOOM_IN") },
					"images/passive-enlarge.gif", "images/rollover-enlarge.gif",
					"images/selected-enlarge.gif");
		}
		else
		{
			controlEnlarge = createRadioButton(CONTROL_ENLARGE_COMMAND,
							"Zoom in on images centered at click point", "Zoom in",
						   "images/passive-enlarge.gif", "images/rollover-enlarge.gif",
							"images/selected-enlarge.gif");
		}
		contentPane.add(controlEnlarge);
		theButtons.addElement(controlEnlarge);

		// Reduce Button
		if(InsightConstants.USE_RESOURCE_BUNDLE)
		{
			controlReduce = createRadioButton(CONTROL_REDUCE_COMMAND,
					new ResourceBundleString[] { new KeyString("T_ZOOM_OUT_ON_IMAGES") },
					new ResourceBundleString[] { new KeyString("T_ZOOM_OUT") },
					"images/passive-reduce.gif", "images/rollover-reduce.gif",
					"images/selected-reduce.gif");
		}
		else
		{
			controlReduce = createRadioButton(CONTROL_REDUCE_COMMAND,
							"Zoom out on images centered at click point", "Zoom out",
							"images/passive-reduce.gif", "images/rollover-reduce.gif",
							"images/selected-reduce.gif");
		}
		contentPane.add(controlReduce);
		theButtons.addElement(controlReduce);

		//// Descriptive Data Button
		if(InsightConstants.USE_RESOURCE_BUNDLE)
		{
			controlInfo = createButton(CONTROL_INFO_COMMAND,
					new ResourceBundleString[] { new KeyString("T_SHOW_HIDE_DESCRIPTIVE_DATA") },
					new ResourceBundleString[] { new KeyString("T_DESCRIPTIVE_DATA") },
					"images/passive-info.gif", "images/rollover-info.gif",
					"images/selected-info.gif");
		}
		else
		{
			controlInfo = createButton(CONTROL_INFO_COMMAND, "Show/hide descriptive data",
			    					"Descriptive data", "images/passive-info.gif",
						    		"images/rollover-info.gif",
							    	"images/selected-info.gif");
		}
		contentPane.add(controlInfo);
		theButtons.addElement(controlInfo);

		// Pan Button
		if(InsightConstants.USE_RESOURCE_BUNDLE)
		{
			controlPan = createRadioButton(CONTROL_PAN_COMMAND,
							   new ResourceBundleString[] { new KeyString("T_PAN_SCROLL_BY_DRAGGING") },
										   new ResourceBundleString[] { new KeyString("T_PAN_SCROLL") }, "images/passive-pan.gif",
										   "images/rollover-pan.gif", "images/selected-pan.gif");
		}
		else
		{
			controlPan = createRadioButton(CONTROL_PAN_COMMAND,
							"Pan or scroll by clicking and dragging", "Pan/scroll",
							"images/passive-pan.gif", "images/rollover-pan.gif",
							"images/selected-pan.gif");
		}
		contentPane.add(controlPan);
		theButtons.addElement(controlPan);

		//  Maximize Button
		if(InsightConstants.USE_RESOURCE_BUNDLE)
		{
			controlMaximize = createButton(CONTROL_MAXIMIZE_COMMAND,
					new ResourceBundleString[] { new KeyString("T_MAXIMIZE_VIEW_OF_IMAGE") },
					new ResourceBundleString[] { new KeyString("T_MAXIMIZE") },
					"images/passive-maximize.gif", "images/rollover-maximize.gif",
							"images/selected-maximize.gif");
		}
		else
		{
			controlMaximize = createButton(CONTROL_MAXIMIZE_COMMAND, "Maximize view of image",
					"Maximize", "images/passive-maximize.gif", "images/rollover-maximize.gif",
					"images/selected-maximize.gif");
		}
		contentPane.add(controlMaximize);
		theButtons.addElement(controlMaximize);

		//  Minimize Button
		if(InsightConstants.USE_RESOURCE_BUNDLE)
		{
			controlMinimize = createButton(CONTROL_MINIMIZE_COMMAND,
						    new ResourceBundleString[] { new KeyString("T_MINIMIZE_IMAGE") },
							new ResourceBundleString[] { new KeyString("T_MINIMIZE") },
										    "images/passive-minimize.gif", "images/rollover-minimize.gif",
										    "images/selected-minimize.gif");
		}
		else
		{
			controlMinimize = createButton(CONTROL_MINIMIZE_COMMAND, "Minimize view of image",
					"Minimize", "images/passive-minimize.gif",
					"images/rollover-minimize.gif",
					"images/selected-minimize.gif");
		}

		contentPane.add(controlMinimize);
		theButtons.addElement(controlMinimize);

		// Print Button
		if(InsightConstants.USE_RESOURCE_BUNDLE)
		{
			controlPrint = createButton(CONTROL_PRINT_COMMAND,
								new ResourceBundleString[] { new KeyString("T_PRINT_SELECTED_IMAGE") },
							new ResourceBundleString[] { new KeyString("T_PRINT_UC") },
								"images/passive-print.gif", "images/rollover-print.gif",
								"images/selected-print.gif");
		}
		else
		{
			controlPrint = createButton(CONTROL_PRINT_COMMAND, "Print selected image", "Print",
							"images/passive-print.gif", "images/rollover-print.gif",
							"images/selected-print.gif");
		}
		contentPane.add(controlPrint);
		theButtons.addElement(controlPrint);

		//// Help Button
		// uses the rollover image for the selected state too
		if(InsightConstants.USE_RESOURCE_BUNDLE)
		{
			controlHelp = createButton(CONTROL_HELP_COMMAND,
					new ResourceBundleString[] { new KeyString("T_HELP_UC") },
					 "images/passive-help.gif", "images/rollover-help.gif",
							"images/rollover-help.gif");
		}
		else
		{
			controlHelp = createButton(CONTROL_HELP_COMMAND, "Help",
						    "images/passive-help.gif", "images/rollover-help.gif",
						    "images/rollover-help.gif");
		}
		contentPane.add(controlHelp);
		theButtons.addElement(controlHelp);


		// Show Links

		if(InsightConstants.USE_RESOURCE_BUNDLE)
		{
			controlShowLinks = createButton(CONTROL_SHOW_LINKS_COMMAND,
							    new ResourceBundleString[] { new KeyString("T_DISPLAY_LINKS_IMAGE") },
							    new ResourceBundleString[] { new KeyString("T_DISPLAY_LINKS") },
							    "images/passive-show-links.gif",
										"images/rollover-show-links.gif",
										"images/selected-show-links.gif",
										"images/disabled-show-links.gif");

		}
		else
		{
			controlShowLinks = createButton(CONTROL_SHOW_LINKS_COMMAND,
							"Display the links for the current image.", "Display links",
							"images/passive-show-links.gif",
							"images/rollover-show-links.gif",
							"images/selected-show-links.gif",
							"images/disabled-show-links.gif");
		}
		// Show Links starts disabled. setMediaView enables it only when the current viewer reports
		// links.
		controlShowLinks.setEnabled(false);

		if(InsightConstants.USE_RESOURCE_BUNDLE)
		{
			// Edit Links
			controlEditLinks = createButton(CONTROL_EDIT_LINKS_COMMAND,
							    new ResourceBundleString[] { new KeyString("T_CREATE_LINKS_IMAGE") },
							    new ResourceBundleString[] { new KeyString("T_CREATE_LINKS") },
							    "images/passive-edit-links.gif",
							    "images/rollover-edit-links.gif",
							    "images/selected-edit-links.gif");
		}
		else
		{
			controlEditLinks = createButton(CONTROL_EDIT_LINKS_COMMAND,
							"Create/Edit the links for the current image.",
						    "Create/Edit links",
						    "images/passive-edit-links.gif", "images/rollover-edit-links.gif",
						    "images/selected-edit-links.gif");
		}
		// Edit Links needs both the global links switch and the user's edit permission.
		// setMediaView checks the same pair again before re-enabling it.
		controlEditLinks.setEnabled(InsightConstants.LINKS_ENABLED && InsightConstants.main.canEditLinks());

		// The link buttons go into theButtons only when links are enabled. Because doLayout pairs
		// buttons two per row in list order, this switch moves every later button.
		if (InsightConstants.LINKS_ENABLED) {
			contentPane.add(controlShowLinks);
			theButtons.addElement(controlShowLinks);

			contentPane.add(controlEditLinks);
			theButtons.addElement(controlEditLinks);
		}


		// Measurement Scale
		if(InsightConstants.USE_RESOURCE_BUNDLE)
		{
			controlMeasurementScale = createButton(CONTROL_MEASURE_SCALE_COMMAND,
							       new ResourceBundleString[] { new KeyString("T_MEASURE_SCALE_IMAGE") },
									  new ResourceBundleString[] { new KeyString("T_MEASURE_SCALE_SELECTED_IMAGE") },
							       "images/passive-measurement-scaling.gif",
							       "images/rollover-measurement-scaling.gif",
							       "images/selected-measurement-scaling.gif");
		}
		else
		{
			controlMeasurementScale = createButton(CONTROL_MEASURE_SCALE_COMMAND,
							"Measure and scale the current image.",
					"Measure/Scale selected image", "images/passive-measurement-scaling.gif",
					"images/rollover-measurement-scaling.gif",
					"images/selected-measurement-scaling.gif");
		}

		// The same rule holds here: a disabled feature leaves no gap in the two-column grid, and
		// the following buttons shift up one slot.
		if (InsightConstants.MEASUREMENT_SCALING_ENABLED) {
			contentPane.add(controlMeasurementScale);
			theButtons.addElement(controlMeasurementScale);
		}



		// Zoom Lens Button
		if(InsightConstants.USE_RESOURCE_BUNDLE)
		{
			controlZoomLens = createButton(CONTROL_ZOOM_LENS_COMMAND,
						       new ResourceBundleString[] { new KeyString("T_UPPERCASE_ACTIVATE_DEACTIVATE_ZOOM_LENS") },
						       "images/passive-zoom-lens.gif", "images/rollover-zoom-lens.gif",
						       "images/selected-zoom-lens.gif");
		}
		else
		{
			controlZoomLens = createButton(CONTROL_ZOOM_LENS_COMMAND,
						"Activate/deactivate Zoom Lens for the current image",
						"Activate/deactivate Zoom Lens",
						"images/passive-zoom-lens.gif", "images/rollover-zoom-lens.gif",
						"images/selected-zoom-lens.gif");
		}

		contentPane.add(controlZoomLens);
		theButtons.addElement(controlZoomLens);

		// Return to Group Workspace button, part of Minimize/Maximize for ControlPanel
		if(InsightConstants.USE_RESOURCE_BUNDLE)
		{
			controlReturn = createButton(CONTROL_RETURN_COMMAND,
				 			       new ResourceBundleString[] { new KeyString("T_RETURN_TO_GROUP_WINDOW") },
							       "images/passive-return.gif", "images/rollover-return.gif",
				 			       "images/rollover-return.gif");
		}
		else
		{
			controlReturn = createButton(CONTROL_RETURN_COMMAND, "Return to Group Window",
						     "images/passive-return.gif", "images/rollover-return.gif",
						     "images/rollover-return.gif");
		}
		// Return and the minimize/restore toggle are kept out of theButtons. doLayout places them
		// in their own bottom row, and minimize moves them into the status bar.
		contentPane.add(controlReturn);

		// Minimize/Maximize Button for ControlPanel
		if(InsightConstants.USE_RESOURCE_BUNDLE)
		{
			controlMinimizeControl = createButton(CONTROL_MINIMIZE_CONTROL,
				 			      new ResourceBundleString[] { new KeyString("T_MINIMIZE_RESTORE") },
							      "images/passive-control-minimize.gif",
							      "images/rollover-control-minimize.gif",
				 			      "images/rollover-control-minimize.gif");
		}
		else
		{
			controlMinimizeControl = createButton(CONTROL_MINIMIZE_CONTROL, "Minimize/Restore tool bar",
						     "images/passive-control-minimize.gif",
						     "images/rollover-control-minimize.gif",
						     "images/rollover-control-minimize.gif");
		}
		contentPane.add(controlMinimizeControl);

		// Thumbnail
		contentPane.add(thumbnail);

		// Now group the radio buttons.
		group = new ButtonGroup();
		// Only buttons in this group are mutually exclusive. Maximize and Minimize are plain
		// buttons, but ButtonGroup accepts any AbstractButton, so they take part in the exclusion
		// too.
		group.add(controlArrow);
		group.add(controlEnlarge);
		group.add(controlReduce);
		group.add(controlPan);
		group.add(controlMaximize);
		group.add(controlMinimize);
		
		// Arrow is the initial tool. closeWindow's caller selects it again after an image is
		// closed.
		controlArrow.setSelected(true);

		if(InsightConstants.USE_RESOURCE_BUNDLE)
		{
			// To move the toolbar
			CaptionListener toolTipShow = new CaptionListener(statusBar, new ResourceBundleString[] { new KeyString("T_MOVE_THE_TOOLBAR") });
			controlGrip.addMouseListener(toolTipShow);
		}
		else
		{
			// To move the toolbar
			CaptionListener toolTipShow = new CaptionListener(statusBar, "Move the tool bar");
			controlGrip.addMouseListener(toolTipShow);
		}
		// Layout products
		doLayout();

		// restore clears the minimized flag, makes sure the small status-bar control is not shown,
		// and applies the size that doLayout stored in bounds. The panel must therefore be laid
		// out first.
		restore();
		// The panel is placed 30 pixels in from the bottom-right corner of the desktop. This uses
		// the size set by restore, so this line must come after it.
		setLocation(parentPane.getWidth() - getWidth() - 30, parentPane.getHeight() - getHeight() - 30);

	} // end of ControlPanel()

	/**
	 * Get the Icon that represents a panned up image.
	 */
	public ImageIcon getPanNorth()
	{
		return panNorth;
	}

	/**
	 * Get the Icon that represents a panned down image.
	 */
	public ImageIcon getPanSouth()
	{
		return panSouth;
	}

	/**
	 * Get the Icon that represents a panned to the right image.
	 */
	public ImageIcon getPanEast()
	{
		return panEast;
	}

	/**
	 * Get the Icon that represents a panned to the left image.
	 */
	public ImageIcon getPanWest()
	{
		return panWest;
	}

	/**
	 * Get the Icon that represents an image that has been panned upwards and
	 * to the leftt, with more space on the left.
	 */
	public ImageIcon getPanNorthWest()
	{
		return panNorthWest;
	}

	/**
	 * Get the Icon that represents an image that has been panned upwards and
	 * to the right, with more space on the right.
	 */
	public ImageIcon getPanNorthEast()
	{
		return panNorthEast;
	}

	/**
	 * Get the Icon that represents an image that has been panned downwards and
	 * to the leftt, with more space on the left.
	 */
	public ImageIcon getPanSouthWest()
	{
		return panSouthWest;
	}

	/**
	 * Get the Icon that represents an image that has been panned downwards and
	 * to the right, with more space on the right.
	 */
	public ImageIcon getPanSouthEast()
	{
		return panSouthEast;
	}

	/**
	 * Get the Icon that represents an image that can not be panned.
	 */
	public ImageIcon getPanNone()
	{
		return panNone;
	}

	/**
	 * Get the button to control Show Links.
	 */
	public JButton getShowLinksButton()
	{
		return controlShowLinks;
	}

	/**
	 * Get the button to control Edit Links.
	 */
	public JButton getEditLinksButton()
	{
		return controlEditLinks;
	}

	public void setPanIcon(ImageIcon icon)
	{
		panIcon.setIcon(icon);
	}

	/**
	 * Builds the four animation frames by appending 0 to 3 dots to the localized word. A new array
	 * is assigned each time, and flashMessages compares arrays by identity.
	 */
	public void setLoadingMessage()
	{
		if (InsightConstants.USE_RESOURCE_BUNDLE)
		{
			String temp = InsightResourceBundleManager.getInstance().getResourceString("T_LOADING");
			String[] arrayTemp = {temp, (temp + "."), (temp + ".."), (temp + "...")};
			LOADING_MESSAGE = arrayTemp;
		}
		else
		{
			String[] arrayTemp = {"loading", "loading.", "loading..", "loading..."};
			LOADING_MESSAGE = arrayTemp;
		}
	}

	/**
	 * Arrange all products in the control panel.
	 */
	public void doLayout()
	{
		// While minimized, the layout below is skipped so that bounds keeps the size saved before
		// minimizing.
		super.doLayout();

		if (!isMinimized)
		{
			controlGrip.setVisible(true);
			controlGrip.setBounds(0, 0, CONTROL_PANEL_WIDTH, CONTROL_GRIP_HEIGHT);

			// Buttons start just below the grip. With an 18-pixel grip and 2-pixel spacing, the
			// first row is at y = 20.
			int yPosition = controlGrip.getY() + controlGrip.getHeight() +
				SPACING;
			int height = 0, xPosition = 0;

			// buttons are placed two per row
			for (int i = 0; i < theButtons.size(); i = i+ 2)
			{
				JComponent component = (JComponent)theButtons.elementAt(i);
				// height is reset per row, and each row advances by its taller member plus
				// SPACING.
				height = 0;
				xPosition = 0;
				component.setVisible(true);
				component.setLocation(xPosition, yPosition);
				if (component.getHeight() > height)
				{
					height = component.getHeight();
				}
				// With an odd number of buttons, the last row holds a single button on the left.
				if ((i + 1) < theButtons.size())
				{
					JComponent nextComponent =
						(JComponent)theButtons.elementAt((i + 1));
					nextComponent.setVisible(true);
					// The second button of a row sits right after the first plus SPACING. The
					// row's x position therefore depends on the first button's icon width.
					nextComponent.setLocation(xPosition + (component.getWidth() + SPACING), yPosition);
					if (nextComponent.getHeight() > height)
					{
						height = nextComponent.getHeight();
					}
				}
				yPosition += (height + SPACING);
			} // end of for()

			// Place the navigator.
			thumbnail.setBounds(0, yPosition, CONTROL_PANEL_WIDTH, CONTROL_PANEL_WIDTH);
			yPosition += (thumbnail.getHeight() + SPACING);

			// Do Return and and Minimize/Maximize Control button
			controlReturn.setBounds(0, yPosition, controlReturn.getWidth(), CONTROL_GRIP_HEIGHT);
			// The toggle takes whatever width Return leaves in the panel. For example, a 30-pixel
			// Return button leaves 74 − 30 = 44 pixels.
			controlMinimizeControl.setBounds(controlReturn.getWidth(), yPosition, CONTROL_PANEL_WIDTH - controlReturn.getWidth(), CONTROL_GRIP_HEIGHT);

			// Only the size is recorded here. The location part of bounds stays as it was, so
			// restore puts the panel back where it was minimized.
			bounds.setSize(CONTROL_PANEL_WIDTH, yPosition + controlReturn.getHeight());
		}
	} // end of doLayout()

	public void minimize()
	{
		isMinimized = true;
		// The current bounds must be saved before they are zeroed, or restore would bring back an
		// empty rectangle.
		bounds = getBounds();
		setBounds(0,0,0,0);

		// These two buttons are taken out of the content pane before being added to
		// minimumControl, since a Swing component can have only one parent.
		getContentPane().remove(controlReturn);
		getContentPane().remove(controlMinimizeControl);

		// While minimized, the toggle shows the "up" icons to signal that pressing it restores the
		// panel.
		controlMinimizeControl.setIcon(minimizeUpPassive);
		controlMinimizeControl.setRolloverIcon(minimizeUpRollover);
		controlMinimizeControl.setPressedIcon(minimizeUpRollover);
		minimumControl.setSize(CONTROL_PANEL_WIDTH, CONTROL_GRIP_HEIGHT);
		minimumControl.setPreferredSize(minimumControl.getSize());

		minimumControl.add(controlReturn);
		minimumControl.add(controlMinimizeControl);
		// The status bar hosts the tiny control while the panel itself has zero size.
		statusBar.addControlPanel(minimumControl);

		// The same two-button split as in doLayout is used, but at y = 0 inside the 74×18 strip.
		controlReturn.setBounds(0, 0, controlReturn.getWidth(), CONTROL_GRIP_HEIGHT);
		controlMinimizeControl.setBounds(controlReturn.getWidth(), 0, CONTROL_PANEL_WIDTH - controlReturn.getWidth(), CONTROL_GRIP_HEIGHT);
	}

	public void restore()
	{
		isMinimized = false;
		// Removing components that are not in minimumControl has no effect, so the constructor can
		// call this before any minimize.
		minimumControl.remove(controlReturn);
		minimumControl.remove(controlMinimizeControl);

		// Get rid of the status bar control panels.
		statusBar.removeControlPanel(minimumControl);

		controlMinimizeControl.setIcon(minimizePassive);
		controlMinimizeControl.setRolloverIcon(minimizeRollover);
		controlMinimizeControl.setPressedIcon(minimizeRollover);

		// The buttons return to the content pane. Their bounds come from the next doLayout.
		getContentPane().add(controlReturn);
		getContentPane().add(controlMinimizeControl);

		// This restores the size saved by doLayout or minimize, along with the location saved at
		// minimize.
		setBounds(bounds);
	}

	/**
	 * Updates the data window for the given media viewer and enables the
	 * tools that apply to its kind of media.
	 */
	public void setMediaView(MediaViewer mediaView)
	{
		// The data window is refreshed only when something it shows has changed. Object data and
		// media data are tracked separately against the last* fields.
		if (resizableDataWindow != null)
		{
			// Object data reloads when the collection keys differ from the previous viewer's or
			// when the object ID changes. It does not reload for a change of image within the same
			// object.
			if ( !CollectionKeyDistributor.keysAgree(lastInformationUpdater, mediaView) || (mediaView.getObjectID() != lastObjectID) )
			{
				resizableDataWindow.updateObjectData(mediaView.getObjectID(),
					mediaView.getInstitutionID(), mediaView.getCollectionID(),
					mediaView.getVCID());
				lastObjectID = mediaView.getObjectID();
			}
			// Media data also reloads on a change of resolution. The same object can therefore
			// trigger a media-only refresh.
			if (! CollectionKeyDistributor.keysAgree(lastInformationUpdater, mediaView) ||
				mediaView.getImageID() != lastImageID ||
				mediaView.getResolution() != lastResolution)
			{
				resizableDataWindow.updateMediaData(mediaView.getImageID(),
					mediaView.getResolution(), mediaView.getInstitutionID(),
					mediaView.getCollectionID(), mediaView.getVCID(),
					mediaView.getMiniThumbnail());
				lastImageID = mediaView.getImageID();
				lastResolution = mediaView.getResolution();
			}
			else // media is same, but the data window has no thumbnail yet
			{
				// The thumbnail is filled in lazily when the data window still shows the NO_IMAGE
				// placeholder.
				if (resizableDataWindow.getDataThumbnail() == InsightConstants.NO_IMAGE)
				{
					resizableDataWindow.setDataThumbnail(mediaView.getMiniThumbnail());
				}

			}
		}
		if (mediaView != null) {
			// A null viewer leaves the previous updater in place. Even so, mediaView must be
			// non-null while the data window is open, because the branch above calls it without a
			// check.
			lastInformationUpdater = mediaView;
		}

		// Tool availability follows the media kind. Only images get zoom, pan, print, link editing
		// and measuring. Any other viewer type leaves the buttons as they were.
		if (mediaView instanceof ImageViewer) {
			if (msTool != null) {
				// Open tool windows are retargeted to the new image instead of being closed.
				msTool.setImageViewer((ImageViewer)mediaView);
			}

			if (linkEditorWindow != null) {
				linkEditorWindow.setImageViewer((ImageViewer)mediaView);
			}

			controlEnlarge.setEnabled(true);
			controlReduce.setEnabled(true);

			controlPan.setEnabled(true);
			controlMaximize.setEnabled(true);
			controlMinimize.setEnabled(true);
			controlPrint.setEnabled(true);

			if (InsightConstants.LINKS_ENABLED && InsightConstants.main.canEditLinks()) {
				controlEditLinks.setEnabled(true);
			}

			if (InsightConstants.MEASUREMENT_SCALING_ENABLED) {
				controlMeasurementScale.setEnabled(true);
			}
		}
		else if (mediaView instanceof AudioViewer) { //For Audio
			controlEnlarge.setEnabled(false);
			controlReduce.setEnabled(false);

			controlPan.setEnabled(false);
			// Audio has no view to maximize, so the maximize and minimize buttons are disabled as
			// well.
			controlMaximize.setEnabled(false);
			controlMinimize.setEnabled(false);
			controlPrint.setEnabled(false);
			controlEditLinks.setEnabled(false);
			controlMeasurementScale.setEnabled(false);
		} else if (mediaView instanceof VideoViewer) { // for Video
			controlEnlarge.setEnabled(false);
			controlReduce.setEnabled(false);

			controlPan.setEnabled(false);
			// Video and QTVR keep maximize and minimize, which maximizeWindow handles specially by
			// minimizing this panel.
			controlMaximize.setEnabled(true);
			controlMinimize.setEnabled(true);
			controlPrint.setEnabled(false);
			controlEditLinks.setEnabled(false);
			controlMeasurementScale.setEnabled(false);
		} else if (mediaView instanceof QtvrViewer) { // for QTVR
			controlEnlarge.setEnabled(false);
			controlReduce.setEnabled(false);

			controlPan.setEnabled(false);
			controlMaximize.setEnabled(true);
			controlMinimize.setEnabled(true);
			controlPrint.setEnabled(false);

			controlEditLinks.setEnabled(false);
			controlMeasurementScale.setEnabled(false);
		}

		// This runs for every media kind, so the Show Links state always follows the current
		// viewer.
		controlShowLinks.setEnabled(mediaView != null && mediaView.hasLinks());

	} // end of setMediaView()

	public void updateMediaView(MediaViewer mediaView)
		{ // updateMediaView()

		} // end of updateMediaView()

	public void mediaViewerClosing(MediaViewer mediaViewer)
		{ // mediaViewerClosing()
			// When the viewer closes, this panel stops listening so it gets no more events from
			// it.
			mediaViewer.removeMediaViewerListener(this);
		} // end of mediaViewerClosing()

	public void resolutionChanged(MediaViewer mediaViewer)
	{
		// Only resolution changes from the viewer the data window currently describes are applied.
		// Others are ignored.
		if ((mediaViewer != null) && (lastInformationUpdater == mediaViewer) )
		{
			if ( mediaViewer.getResolution() != lastResolution )
			{
				// When the data window is closed, lastResolution stays unchanged, so the next
				// setMediaView still sees the change.
				if (resizableDataWindow != null)
 				{
 					resizableDataWindow.updateMediaData(mediaViewer.getImageID(),
 						mediaViewer.getResolution(), mediaViewer.getInstitutionID(),
 						mediaViewer.getCollectionID(), mediaViewer.getVCID(),
 						mediaViewer.getMiniThumbnail());
 					lastImageID = mediaViewer.getImageID();
 					lastResolution = mediaViewer.getResolution();
				}
			}
		}
	}

	/**
	 * Prompts a StatusFlasher to start flashing the "image loading" message
	 * in the status bar.
	 */
	public synchronized void startLoadingMessage()
	{
			// loadingImages counts starts. The flasher itself is shared, so repeated starts with
			// the same array keep one animation running.
			loadingImages++;
			flashMessages(LOADING_MESSAGE);
	} // end of startLoadingMessage()

	/**
	 * Stops the StatusFlasher from flashing the "image loading" message in the
	 * status bar. The flashing is not stopped if there is some image that is
	 * loading and zooming.
	 */
	public synchronized void stopLoadingMessage()
	{
			Vector openImages = mediaWorkspace.getOpenImages();
			OpenImage anImage[] = new OpenImage[openImages.size()];
			openImages.copyInto(anImage);

			// If any open image is still zooming, the call returns without changing the count or
			// the animation. The message keeps flashing until a later stop finds no zoom in
			// progress.
			for (int i = 0 ; i < anImage.length ; i++)
			{
				OpenImage openImage = anImage[i];
				if (openImage.mediaViewer instanceof ImageViewer)
				{
					ImageViewer imageViewer = (ImageViewer)openImage.mediaViewer;
					if (imageViewer.isZooming())
					{
						return;
					}
				}
			}
			loadingImages--;
			stopFlashingMessages();
	} // end of stopLoadingMessage()

	/**
	 * Create a StatusFlasher to navigate through the specified array of messages.
	 *
	 * @param messages Messages to flash.
	 */
	protected void flashMessages(String[] messages)
	{
		// Arrays are compared by identity. Calling again with the same array keeps the running
		// flasher, while a different array replaces it.
		if (statusFlasher == null || statusFlasher.messages != messages)
		{
			stopFlashingMessages();
			statusFlasher = new StatusFlasher(getStatusBar(),
				messages, MESSAGE_ANIMATION_DELAY);
			statusFlasher.start();
		}
	} // end of flashMessages()

	/**
	 * Causes the StatusFlasher to stop.
	 */
	protected void stopFlashingMessages()
	{
		if (statusFlasher != null)
		{
			// The flasher is told to stop and then dropped. A later flashMessages always starts a
			// fresh one.
			statusFlasher.setKeepGoing(false);
		}
		statusFlasher = null;
	} // end of stopFlashingMessages()

	/**
	 * Prints a message to the status line.
	 *
	 * @param message The message to print.
	 * @return <code>true</code> if the message was diplayed successfully;
	 *         otherwise, <code>false</code>.
	 */
	public boolean setStatusText(String message)
	{
		// Returns whatever the status bar reports, so false means the status bar declined the
		// message.
		return statusBar.updateStatus(message);
	}

	public void setLastInformationUpdater(MediaViewer lastInformationUpdater){
		this.lastInformationUpdater = lastInformationUpdater;
	}

	/**
	 * Get the minimum size the window can be (74x18).
	 *
	 * @return The minimum size the desktop windows.
	 */
	public Dimension getMinimumSize()
		{ // getMinimumSize()
			return new Dimension(CONTROL_PANEL_WIDTH, CONTROL_GRIP_HEIGHT);
		} // end of getMinimumSize()

	/**
	 * Get the current status bar for this Desktop.
	 *
	 * @return The desktop's status bar.
	 */
	public StatusBar getStatusBar()
		{ // getStatusBar()
			return statusBar;
		} // end of getStatusBar()

	/**
	 * Returns the object that represents the navigation thumbnail
	 */
	public ControlPanelThumbnail getThumbnail()
		{ // getThumbnail()
			return thumbnail;
		} // end of getThumbnail()

	/**
	 * A convenience method that returns a reference to the main MediaWorkspace
	 * instance that this control panel is associated with.
	 */
	public MediaWorkspace getMediaWorkspace()
		{ // getMediaWorkspace()
			return mediaWorkspace;
		} // end of getMediaWorkspace()


	/**
	 * A convenience method that returns a reference to the active MediaViewer.
	 */
	public MediaViewer getActiveMediaViewer() {
		for (int index = 0; index < mediaWorkspace.getOpenImages().size(); index++) {
			OpenImage openImage = (OpenImage)mediaWorkspace.getOpenImages().elementAt(index);

			// Layer position 0 is the frontmost window in its layer, so the active viewer is the
			// front one. Returns null when no open viewer is in front.
			if (parentPane.getPosition(openImage.mediaViewer) == 0) {
				return openImage.mediaViewer;
			}
		}

		return null;
	}

	/**
	 * Returns the active ImageViewer, or null if the front viewer is not an image.
	 */
	public ImageViewer getActiveImageViewer() {
		for (int index = 0; index < mediaWorkspace.getOpenImages().size(); index++) {
			OpenImage openImage = (OpenImage)mediaWorkspace.getOpenImages().elementAt(index);

			// Only image viewers are considered. If the front viewer is video or audio, this
			// returns null even though a viewer is active.
			if (openImage.mediaViewer instanceof ImageViewer) {
				if (parentPane.getPosition(openImage.mediaViewer) == 0) {
					return (ImageViewer)openImage.mediaViewer;
				}
			}
		}

		return null;
	}

	//********************     The following methods set up buttons with plain string captions

	/**
	 * This method creates a radio button with three images: a "passive" image, a
	 * "rollover" image, and a "select" image. The radio button is set up to display
	 * the above images instead of the conventional round button, and is initially
	 * in the "passive" state. When the user mouses over the button, the "rollover"
	 * image is displayed, and when the button is pressed, the button switches
	 * to show the "select" image. The <code>command</code> string is used as the
	 * button's action command.
	 *
	 * Note that this method differs from the <code>createButton</code> method in
	 * that the button will display as selected until the next option is selected,
	 * even after the user removes the mouse from the button.
	 *
	 * @param command       The command string associated with the radio button.
	 * @param caption       The string to display on the statusbar when the
	 *                      mouse is over this button.
	 * @param passivePath   The path to the button's default image.
	 * @param rolloverPath  The path to the button's rollover image.
	 * @param selectedPath  The path to the button's selected image.
	 */
	protected JRadioButton createRadioButton(String command, String caption,
		String passivePath, String rolloverPath, String selectedPath)
	{ // createRadioButton()
		// The caption doubles as the tooltip.
		return createRadioButton(command, caption, caption, passivePath,rolloverPath,selectedPath);

	} // end of createRadioButton()

	/**
	 * This method does the same thing as the other <code>createRadioButton</code>
	 * method, except it accepts an additional parameter, the tooltip text.
	 *
	 * @param command        The command string associated with the radio button.
	 * @param caption        The string to display on the status bar when the
	 *                       mouse is over this button.
	 * @param tooltipText    The tooltip text that will display when the mouse
	 *                       is over this button.
	 * @param passivePath    The path to the button's default image.
	 * @param rolloverPath   The path to the button's rollover image.
	 * @param selectedPath   The path to the button's selected image.
	 */
	protected JRadioButton createRadioButton(String command, String caption, String tooltipText,
		String passivePath, String rolloverPath, String selectedPath)
	{ // createRadioButton()
		ImageIcon passiveIcon = CoreUtilities.getIcon(passivePath);
		ImageIcon rolloverIcon = CoreUtilities.getIcon(rolloverPath);
		ImageIcon pressedIcon = CoreUtilities.getIcon(selectedPath);

		JRadioButton button = new ControlPanelClosure(this, passiveIcon);

		// show the status caption on the status bar on MouseOver
		CaptionListener listener = new CaptionListener(statusBar, caption);
		button.addMouseListener(listener);

		// show tooltip caption on mouseover
		button.setOpaque(false);
		button.setToolTipText(tooltipText);
		button.setBorderPainted(false);
		button.setMargin(new Insets(0,0,0,0));

		button.setFocusPainted(false);
		button.setContentAreaFilled(false);
		button.setPressedIcon(pressedIcon);
		// The selected icon sticks while the radio button stays selected, which marks the current
		// tool.
		button.setSelectedIcon(pressedIcon);
		button.setRolloverIcon(rolloverIcon);
		// These buttons have no separate disabled art, so a disabled button looks like its passive
		// state.
		button.setDisabledIcon(passiveIcon);
		button.setActionCommand(command);
		button.addActionListener(this);

		// The button is sized from the passive icon. doLayout reads these sizes directly, so every
		// state's art should share the passive icon's dimensions.
		button.setSize(passiveIcon.getIconWidth(), passiveIcon.getIconHeight());
		button.setPreferredSize(button.getSize());


		return button;


	} // end of createRadioButton()

	/**
	 * This method is similar to the <code>createRadioButton</code> method,
	 * except that the button does not stay selected after it has been
	 * pressed. This is the type of button used for most of the buttons on the
	 * control panel, because most of the buttons execute a momentary function
	 * rather than selecting some option or state.
	 *
	 * @param command       The command string associated with the button.
	 * @param caption       The string to display on the status bar when the
	 *                      mouse is over this button.
	 * @param passivePath   The path to the button's default image.
	 * @param rolloverPath  The path to the button's rollover image.
	 * @param selectedPath  The path to the button's selected image.
	 */
	protected JButton createButton(String command, String caption,
	   String passivePath, String rolloverPath, String selectedPath)
	{ // createButton()
		return createButton(command, caption, caption, passivePath,rolloverPath,selectedPath);

	} // end of createButton()

	/**
	 * This method does the same thing as the other <code>createButton</code>
	 * method, except it accepts an additional parameter, the tooltip text.
	 *
	 * @param command        The command string associated with the button.
	 * @param caption        The text string to display when the user mouses over
	 *                       the button.
	 * @param tooltipText    The tooltip text that will display when the mouse
	 *                       is over this button.
	 * @param passivePath    The path to the button's default image.
	 * @param rolloverPath   The path to the button's rollover image.
	 * @param selectedPath   The path to the button's selected image.
	 */
	protected JButton createButton(String command, String caption, String tooltipText,
	   String passivePath, String rolloverPath, String selectedPath)
	{ // createButton()
		ImageIcon passiveIcon = CoreUtilities.getIcon(passivePath);
		ImageIcon rolloverIcon = CoreUtilities.getIcon(rolloverPath);
		ImageIcon selectedIcon = CoreUtilities.getIcon(selectedPath);
		// When no disabled image is given, the passive icon is used for the disabled state.
		return
			createButton(command, caption, tooltipText, passiveIcon, rolloverIcon, selectedIcon, passiveIcon);
	} // end of createButton()

	/**
	 * This method does the same thing as the other <code>createButton</code>
	 * method, except it accepts a separate disabled image.
	 *
	 * @param command        The command string associated with the button.
	 * @param caption        The text string to display when the user mouses over
	 *                       the button.
	 * @param tooltipText    The tooltip text that will display when the mouse
	 *                       is over this button.
	 * @param passivePath    The path to the button's default image.
	 * @param rolloverPath   The path to the button's rollover image.
	 * @param pressedPath    The path to the button's selected image.
	 * @param disabledPath   The path to the button's disabled image.
	 */



	protected JButton createButton(String command, String caption, String tooltipText,
	   String passivePath, String rolloverPath, String pressedPath, String disabledPath)
	{ // createButton()
		return createButton(command, caption, tooltipText,
			CoreUtilities.getIcon(passivePath), CoreUtilities.getIcon(rolloverPath),
			CoreUtilities.getIcon(pressedPath),CoreUtilities.getIcon(disabledPath));

	} // end of createButton()

	/**
	 * Creates a button from icons, using the caption as tooltip text too.
	 *
	 * @param command        The command string associated with the button.
	 * @param caption        The text string to display when the user mouses over
	 *                       the button.
	 * @param passiveIcon    The icon to display when no one's mouse is over the button.
	 * @param rolloverIcon   The icon to display when a user's mouse is over the button.
	 * @param selectedIcon   The icon to display when the button is being pushed.
	 * @param disabledIcon   The icon to display when the button is disabled.
	 */
	protected JButton createButton(String command, String caption, ImageIcon passiveIcon,
								   ImageIcon rolloverIcon, ImageIcon selectedIcon, ImageIcon disabledIcon)
	{ // createButton()
		return createButton(command, caption, caption, passiveIcon, rolloverIcon, selectedIcon, disabledIcon);
	} // end of createButton()

	/**
	 * Creates a button from icons.
	 *
	 * @param command        The command string associated with the button.
	 * @param caption        The text string to display when the user mouses over
	 *                       the button.
	 * @param tooltipText    The tooltip text that will display when the mouse
	 *                       is over this button.
	 * @param passiveIcon    The icon to display when no one's mouse is over the button.
	 * @param rolloverIcon   The icon to display when a user's mouse is over the button.
	 * @param selectedIcon   The icon to display when the button is being pushed.
	 * @param disabledIcon   The icon to display when the button is disabled.
	 */
	protected JButton createButton(String command, String caption, String tooltipText,
		ImageIcon passiveIcon, ImageIcon rolloverIcon, ImageIcon selectedIcon, ImageIcon disabledIcon)
	{
		JButton button = new ControlPanelClosure2(this, passiveIcon);

		// Show the status line caption
		button.setRolloverIcon(rolloverIcon);
		button.setPressedIcon(selectedIcon);
		button.setDisabledIcon(disabledIcon);

		CaptionListener listener = new CaptionListener(statusBar, caption);
		button.addMouseListener(listener);


		// Do tool tip text
		button.setToolTipText(tooltipText);


		button.setOpaque(false);
		button.setBorderPainted(false);
		button.setMargin(new Insets(0,0,0,0));


		button.setFocusPainted(false);
		button.setContentAreaFilled(false);

		button.setActionCommand(command);

		button.addActionListener(this);

		// The focus listener is attached only to plain buttons, not to radio buttons.
		button.addFocusListener(new ControlPanelClosure3(this));

		// Layout depends on this icon-derived size, as it does for the radio buttons.
		button.setSize(passiveIcon.getIconWidth(), passiveIcon.getIconHeight());
		button.setPreferredSize(button.getSize());

		return button;

	} // end of createButton()

	/**
	 * Creates an opaque label of the given color and size.
	 */
	protected JLabel createBlankLabel(Color color, Dimension dimension)
	{
		JLabel label = new JLabel();
		label.setOpaque(true);
		label.setBackground(color);
		label.setSize(dimension);

		return label;
	}

	//********  create buttons with resource bundle captions *****************************************

	/**
	 * This method creates a radio button with three images: a "passive" image, a
	 * "rollover" image, and a "select" image. The radio button is set up to display
	 * the above images instead of the conventional round button, and is initially
	 * in the "passive" state. When the user mouses over the button, the "rollover"
	 * image is displayed, and when the button is pressed, the button switches
	 * to show the "select" image. The <code>command</code> string is used as the
	 * button's action command.
	 *
	 * Note that this method differs from the <code>createButton</code> method in
	 * that the button will display as selected until the next option is selected,
	 * even after the user removes the mouse from the button.
	 *
	 * @param command       The command string associated with the radio button.
	 * @param caption       The string to display on the statusbar when the
	 *                      mouse is over this button.
	 * @param passivePath   The path to the button's default image.
	 * @param rolloverPath  The path to the button's rollover image.
	 * @param selectedPath  The path to the button's selected image.
	 */
	protected JRadioButton createRadioButton(String command, ResourceBundleString[] caption,
		String passivePath, String rolloverPath, String selectedPath)
	{ // createRadioButton()
		return createRadioButton(command, caption, caption, passivePath,rolloverPath,selectedPath);

	} // end of createRadioButton()

	/**
	 * This method does the same thing as the other <code>createRadioButton</code>
	 * method, except it accepts an additional parameter, the tooltip text.
	 *
	 * @param command        The command string associated with the radio button.
	 * @param caption        The string to display on the status bar when the
	 *                         mouse is over this button.
	 * @param tooltipText    The tooltip text that will display when the mouse
	 *                         is over this button.
	 * @param passivePath    The path to the button's default image.
	 * @param rolloverPath   The path to the button's rollover image.
	 * @param selectedPath   The path to the button's selected image.
	 */
	protected JRadioButton createRadioButton(String command, ResourceBundleString[] caption,
		ResourceBundleString[] tooltipText, String passivePath, String rolloverPath, String selectedPath)
	{ // createRadioButton()
		ImageIcon passiveIcon = CoreUtilities.getIcon(passivePath);
		ImageIcon rolloverIcon = CoreUtilities.getIcon(rolloverPath);
		ImageIcon selectedIcon = CoreUtilities.getIcon(selectedPath);

		// The passive icon serves as the disabled image, matching the plain-string variant.
		return createRadioButton(command, caption, tooltipText, passiveIcon, rolloverIcon, selectedIcon, passiveIcon);
	} // end of createRadioButton()

	/**
	 * This method does the same thing as the other <code>createRadioButton</code>
	 * method, except it accepts a separate disabled image.
	 *
	 * @param command        The command string associated with the radio button.
	 * @param caption        The array of string to display on the status bar when the
	 *                         mouse is over this button.
	 * @param tooltipText    The tooltip text that will display when the mouse
	 *                       is over this button.
	 * @param passivePath    The path to the button's default image.
	 * @param rolloverPath   The path to the button's rollover image.
	 * @param selectedPath   The path to the button's selected image.
	 * @param disabledPath   The path to the button's disabled image.
	 */
	protected JRadioButton createRadioButton(String command, ResourceBundleString[] caption,
		ResourceBundleString[] tooltipText,
		String passivePath, String rolloverPath, String selectedPath, String disabledPath)
	{ // createRadioButton()

		return createRadioButton(command, caption, tooltipText,
			CoreUtilities.getIcon(passivePath), CoreUtilities.getIcon(rolloverPath),
			CoreUtilities.getIcon(selectedPath), CoreUtilities.getIcon(disabledPath));
	} // end of createRadioButton()

	/**
	 * Creates a locale aware radio button from icons.
	 *
	 * @param command        The command string associated with the radio button.
	 * @param caption        The array of string to display on the status bar when the
	 *                       mouse is over this button.
	 * @param tooltipText    The tooltip text that will display when the mouse
	 *                       is over this button.
	 * @param passiveIcon    The button's default image.
	 * @param rolloverIcon   The button's rollover image.
	 * @param selectedIcon   The button's selected image.
	 * @param disabledIcon   The button's disabled image.
	 */
	protected JRadioButton createRadioButton(String command, ResourceBundleString[] caption,
		ResourceBundleString[] tooltipText, ImageIcon passiveIcon, ImageIcon rolloverIcon,
		ImageIcon selectedIcon,  ImageIcon disabledIcon)
	{ // createRadioButton()
		// The locale-aware variants take resource-bundle captions and tooltips instead of fixed
		// strings.
		JRadioButton button = new LocaleAwareJRadioButton(passiveIcon);

		CaptionListener listener = new CaptionListener(statusBar, caption);
		button.addMouseListener(listener);

		// show tooltip caption on mouseover
		button.setOpaque(false);
		((LocaleAwareJRadioButton)button).setToolTipText(tooltipText);
		button.setBorderPainted(false);
		button.setMargin(new Insets(0,0,0,0));
		// An empty border is added on top of setBorderPainted(false) so the button has no inset
		// around its icon.
		button.setBorder(new EmptyBorder(0,0,0,0));

		button.setFocusPainted(false);
		button.setContentAreaFilled(false);
		button.setPressedIcon(selectedIcon);
		button.setSelectedIcon(selectedIcon);
		button.setRolloverIcon(rolloverIcon);
		button.setDisabledIcon(disabledIcon);
		button.setActionCommand(command);
		button.addActionListener(this);
		button.setSize(passiveIcon.getIconWidth(), passiveIcon.getIconHeight());
		button.setPreferredSize(button.getSize());
		((LocaleAwareJRadioButton)button).setFont("D_BUTTON_FONT");


		return button;

	} // end of createRadioButton()

	/**
	 * This method is similar to the <code>createRadioButton</code> method,
	 * except that the button does not stay selected after it has been
	 * pressed. This is the type of button used for most of the buttons on the
	 * control panel, because most of the buttons execute a momentary function
	 * rather than selecting some option or state.
	 *
	 * @param command       The command string associated with the button.
	 * @param caption       The string to display on the status bar when the
	 *                      mouse is over this button.
	 * @param passivePath   The path to the button's default image.
	 * @param rolloverPath  The path to the button's rollover image.
	 * @param selectedPath  The path to the button's selected image.
	 */
	protected JButton createButton(String command, ResourceBundleString[] caption,
	   String passivePath, String rolloverPath, String selectedPath)
	{
		return createButton(command, caption, caption, passivePath ,rolloverPath ,selectedPath);

	} // end of createButton()

	/**
	 * This method does the same thing as the other <code>createButton</code>
	 * method, except it accepts an additional parameter, the tooltip text.
	 *
	 * @param command        The command string associated with the button.
	 * @param caption        The array of string to display when the user mouses over
	 *                       the button.
	 * @param tooltipText    The tooltip text that will display when the mouse
	 *                       is over this button.
	 * @param passivePath    The path to the button's default image.
	 * @param rolloverPath   The path to the button's rollover image.
	 * @param selectedPath   The path to the button's selected image.
	 */
	protected JButton createButton(String command, ResourceBundleString[] caption,
		ResourceBundleString[] tooltipText, String passivePath,	String rolloverPath, String selectedPath)
	{
		ImageIcon passiveIcon = CoreUtilities.getIcon(passivePath);
		ImageIcon rolloverIcon = CoreUtilities.getIcon(rolloverPath);
		ImageIcon selectedIcon = CoreUtilities.getIcon(selectedPath);

		// The passive icon again stands in for the disabled state.
		return
			createButton(command, caption, tooltipText, passiveIcon, rolloverIcon, selectedIcon, passiveIcon);
	} // end of createButton()
	/**
	 * This method does the same thing as the other <code>createButton</code>
	 * method, except it accepts a separate disabled image.
	 *
	 * @param command        The command string associated with the button.
	 * @param caption        The array of string to display when the user mouses over
	 *                       the button.
	 * @param tooltipText    The tooltip text that will display when the mouse
	 *                       is over this button.
	 * @param passivePath    The path to the button's default image.
	 * @param rolloverPath   The path to the button's rollover image.
	 * @param pressedPath    The path to the button's selected image.
	 * @param disabledPath   The path to the button's disabled image.
	 */
	protected JButton createButton(String command, ResourceBundleString[] caption,
		ResourceBundleString[] tooltipText, String passivePath, String rolloverPath, String pressedPath,
		String disabledPath)
	{

		return createButton(command, caption, tooltipText, CoreUtilities.getIcon(passivePath),
			CoreUtilities.getIcon(rolloverPath), CoreUtilities.getIcon(pressedPath),
			CoreUtilities.getIcon(disabledPath));
	} // end of createButton()

	/**
	 * Creates a button from icons, using the caption as tooltip text too.
	 *
	 * @param command        The command string associated with the button.
	 * @param caption        The string to display when the user mouses over
	 *                       the button.
	 * @param passiveIcon    The icon to display when no one's mouse is over the button.
	 * @param rolloverIcon   The icon to display when a user's mouse is over the button.
	 * @param selectedIcon   The icon to display when the button is being pushed.
	 * @param disabledIcon   The icon to display when the button is disabled.
	 */
	protected JButton createButton(String command, ResourceBundleString[] caption, ImageIcon passiveIcon,
								   ImageIcon rolloverIcon, ImageIcon selectedIcon, ImageIcon disabledIcon)
	{ // createButton()

		return createButton(command, caption, caption, passiveIcon, rolloverIcon, selectedIcon, disabledIcon);
	} // end of createButton()

	/**
	 * Creates a locale aware button from icons.
	 *
	 * @param command        The command string associated with the button.
	 * @param caption        The string to display when the user mouses over
	 *                       the button.
	 * @param tooltipText    The tooltip text that will display when the mouse
	 *                       is over this button.
	 * @param passiveIcon    The icon to display when no one's mouse is over the button.
	 * @param rolloverIcon   The icon to display when a user's mouse is over the button.
	 * @param selectedIcon   The icon to display when the button is being pushed.
	 * @param disabledIcon   The icon to display when the button is disabled.
	 */
	protected JButton createButton(String command, ResourceBundleString[] caption,
		ResourceBundleString[] tooltipText, ImageIcon passiveIcon, ImageIcon rolloverIcon,
		ImageIcon selectedIcon, ImageIcon disabledIcon)
	{ // createButton()
		// This is the resource-bundle counterpart of the plain-string button builder.
		JButton button = new LocaleAwareJButton(passiveIcon);

		// Show the status line caption
		button.setRolloverIcon(rolloverIcon);
		button.setPressedIcon(selectedIcon);
		button.setDisabledIcon(disabledIcon);

		CaptionListener listener = new CaptionListener(statusBar, caption);
		button.addMouseListener(listener);

		// Do tool tip text
		((LocaleAwareJButton)button).setToolTipText(tooltipText);

		button.setOpaque(false);
		button.setBorderPainted(false);
		button.setMargin(new Insets(0,0,0,0));


		button.setFocusPainted(false);
		button.setContentAreaFilled(false);

		button.setActionCommand(command);

		button.addActionListener(this);

		button.addFocusListener(new ControlPanelClosure4(this));

		button.setSize(passiveIcon.getIconWidth(), passiveIcon.getIconHeight());
		button.setPreferredSize(button.getSize());
		((LocaleAwareJButton)button).setFont("D_BUTTON_FONT");

		return button;

	} // end of createButton()

	/*------------   All the action methods for this Control Panel ---------------*/

	/**
	 * Allows the user to maximize or minimize the image.
	 *
	 * @param makeMaximize Whether to maximize the image, or restore the image
	 *                     to its former state.
	 */
	public void maximizeWindow(boolean makeMaximize)
	{
		// Only the frontmost viewer is acted on. The loop stops at the first match.
		for (int index = 0; index < mediaWorkspace.getOpenImages().size(); index++) {
			OpenImage openImage = (OpenImage)mediaWorkspace.getOpenImages().elementAt(index);

			if (parentPane.getPosition(openImage.mediaViewer) == 0) {
				MediaViewer theImageViewer = openImage.mediaViewer;

				if (makeMaximize) {
					// Before maximizing video or QTVR, this panel is minimized so it does not sit
					// over the enlarged view.
					if (theImageViewer instanceof QtvrViewer ||
						theImageViewer instanceof VideoViewer) {

						minimize();
					}

					theImageViewer.maximize();

					// An eclipsed QTVR or video viewer also has its remote minimized after
					// maximizing.
					if (theImageViewer instanceof QtvrViewer &&
						((QtvrViewer)theImageViewer).isEclipsed()) {

						((QtvrViewer)theImageViewer).getRemote().minimize();
					}
					else if (theImageViewer instanceof VideoViewer &&
						((VideoViewer)theImageViewer).isEclipsed()) {

						((VideoViewer)theImageViewer).getRemote().minimize();
					}
				}
				else { // minimize
					theImageViewer.minimize();
				}
				break;
			}
		}
	} // end of maximizeWindow()

	/**
	 * Allows the user to print the image.
	 */
	public void printImage() {
		for (int index = 0; index < mediaWorkspace.getOpenImages().size(); index++) {
			OpenImage openImage = (OpenImage)mediaWorkspace.getOpenImages().elementAt(index);

			// Only a frontmost image viewer prints, at the default view resolution. Other media do
			// nothing here.
			if (openImage.mediaViewer instanceof ImageViewer) {
				if (parentPane.getPosition(openImage.mediaViewer) == 0) {
					ImageViewer theImageViewer = (ImageViewer)openImage.mediaViewer;
					 InsightPrintManager.printImage(theImageViewer.getThumbnail(),
						CollectionConfiguration.DEFAULT_VIEW_RESOLUTION,
						theImageViewer.getImageFiles(), null, false, false, null);
				}
			}
		}
	} // end of printImage()

	/**
	 * This acts on the front image viewer. It does nothing when the front viewer is not an image.
	 */
	public void showLinks() {
		ImageViewer imageViewer = getActiveImageViewer();

		if (imageViewer != null) {
			imageViewer.setLinksVisible();
		}
	}

	public void editLinks() {
		// This toggles the editor. It opens only when no editor is tracked here and the front
		// image has none open through the viewer.
		if (linkEditorWindow == null) {
			ImageViewer imageViewer = getActiveImageViewer();

			if (imageViewer != null && !imageViewer.hasLinkEditorWindowOpen()) {
				imageViewer.setLinksVisible(true);

				linkEditorWindow = new LinkEditorWindow(mediaWorkspace, imageViewer);

				// Placing the editor one layer below PALETTE_LAYER keeps it under the palette
				// windows, including this panel.
				parentPane.add(linkEditorWindow, new Integer(JLayeredPane.PALETTE_LAYER.intValue() - 1));

				linkEditorWindow.moveToFront();

				if (editorWindowPosition == null) {
					// The default location is 285 + 20 pixels in from the right edge and 20 down.
					// The user's last location is reused after that.
					editorWindowPosition = new Point(parentPane.getWidth() - 285 - 20, 20);
				}
				linkEditorWindow.setLocation(editorWindowPosition);
			}
		}
		else {
			// On close, the location is remembered for the next opening.
			editorWindowPosition = linkEditorWindow.getLocation();
			linkEditorWindow.closeWindow();
			linkEditorWindow = null;
		}
	}

	public boolean isLinkEditorWindowOpen() {
		return linkEditorWindow != null;
	}

	public boolean isMinimized() {
		return this.isMinimized;
	}


	/**
	 * Allows the user to measure the image.
	 */
	public void measurementAndScaling() {
		// This toggles the measurement tool in the same way. It opens only for a front image
		// viewer.
		if (msTool == null) {
			ImageViewer imageViewer = getActiveImageViewer();

			if (imageViewer != null) {
				msTool = new MeasurementScalingTool(mediaWorkspace, imageViewer);

				parentPane.add(msTool, new Integer(JLayeredPane.PALETTE_LAYER.intValue() - 1));

				msTool.moveToFront();

				if (msToolPosition == null) {
					// The default location is 365 + 20 pixels in from the right and 20 down. After
					// the first close, the last location is reused.
					msToolPosition = new Point(parentPane.getWidth() - 365 - 20, 20);
				}
				msTool.setLocation(msToolPosition);
			}
		}
		else {
			msToolPosition = msTool.getLocation();
			msTool.closeWindow();
			msTool = null;
		}
	} // end of measurementAndScaling()

	/**
	 * Allows the user to close the current image. If the SHIFT key is depressed
	 * this method closes all the open images.
	 */
	public void closeWindow()
	{	// closeWindow()
		// Holding Shift with viewers open closes them all. Otherwise only the frontmost viewer
		// closes.
		if(mediaWorkspace.isShiftKeyDepressed() && mediaWorkspace.isOpenImageViewers()) {
			mediaWorkspace.removeAllImageViewers();
		}
		else
		{
			for (int i = 0; i < mediaWorkspace.getOpenImages().size();i++)
			{
				OpenImage openImage = (OpenImage)mediaWorkspace.getOpenImages().elementAt(i);
				if (parentPane.getPosition(openImage.mediaViewer) == 0)
				{

					openImage.mediaViewer.close();

					// The closed viewer is also removed from the open list so that the later loops
					// do not find it.
					mediaWorkspace.getOpenImages().removeElement(openImage);
					break;
				}
			}
		}
		// If another viewer is now in front, it becomes active and the cleanup below is skipped.
		for (int i = 0; i < mediaWorkspace.getOpenImages().size();i++)
		{
			OpenImage openImage = (OpenImage)mediaWorkspace.getOpenImages().elementAt(i);
			if (parentPane.getPosition(openImage.mediaViewer) == 0)
			{
				openImage.mediaViewer.setActive();
				return;
			}
		}
		// Reaching this point means no viewer is left in front, so every reference thumbnail is
		// cleared.
		for (int i = 0; i < mediaWorkspace.getReferenceThumbnails().size(); i++)
			( (ControlPanelThumbnail) mediaWorkspace.getReferenceThumbnails().elementAt(i) ).clearView();


		// With no viewers left, the data, measurement and link editor windows are closed.
		allMediaViewersClosed();
		mediaWorkspace.getLargeThumbnailFrame().setVisible(false);
		// An empty string clears the status line.
		statusBar.updateStatus("");

	} // end of closeWindow()


	public void allMediaViewersClosed()
	{
		// Each of these methods toggles, so calling it while its window is open closes that
		// window.
		if (resizableDataWindow != null) { openDataWindow(); }
		if (msTool != null) { measurementAndScaling(); }
		if (linkEditorWindow != null) { editLinks(); }
	}



	public boolean isDataWindowOpen() { return (resizableDataWindow != null); }

	/**
	 * While this flag is true, both openDataWindow and windowClosing leave the data window open.
	 */
	public void keepDataWindowOpen(boolean keepDataWindowOpen) { this.keepDataWindowOpen = keepDataWindowOpen; }

	public void openDataWindow()
	{
		// This acts as a toggle. It opens for the front viewer or closes, unless the window is
		// pinned open.
		if (resizableDataWindow == null)
		{
			debugOut("Opening resizable data window.");
			for (int i = 0; i < mediaWorkspace.getOpenImages().size(); i++)
			{
				OpenImage openImage = (OpenImage)mediaWorkspace.getOpenImages().elementAt(i);
				if (parentPane.getPosition(openImage.mediaViewer) == 0)
				{
					resizableDataWindow = new ResizableDataWindow(openImage.mediaViewer.getObjectID(),
						openImage.mediaViewer.getImageID(), openImage.mediaViewer,
						openImage.mediaViewer.getMiniThumbnail(), mediaWorkspace, parentPane);
					// The last* fields are seeded from this viewer so the next setMediaView only
					// refreshes on a real change.
					lastInformationUpdater = openImage.mediaViewer;
					lastObjectID = lastInformationUpdater.getObjectID();
					lastImageID = lastInformationUpdater.getImageID();
					lastResolution = lastInformationUpdater.getResolution();
					parentPane.add(resizableDataWindow, new Integer(JLayeredPane.PALETTE_LAYER.intValue() - 1));
					resizableDataWindow.moveToFront();
					resizableDataWindow.setLocation(getDataWindowPosition());

					// This panel listens for the window's close so windowClosing can save its
					// location.
					resizableDataWindow.addWindowListener(this);

					break;
				}
			}
		}
		else
		{
			if ( !keepDataWindowOpen)
			{
				debugOut("Closing data window.");
				try
				{
					// The position is saved before closing so the next opening reuses it.
					dataWindowPosition = resizableDataWindow.getLocation();
					resizableDataWindow.setClosed(true);
				}
				catch (Exception ex)
				{ }
				resizableDataWindow = null;
			}
		}

	} // end of openDataWindow()

	private Point getDataWindowPosition()
	{
		if (resizableDataWindow != null)
		{
			// The saved point is clamped so the window fits on the desktop, with a 6-pixel margin.
			// For example, a 1000-pixel-wide desktop and a 300-pixel-wide window at x = 800 give x
			// = 1000 − 306 = 694. The stored point itself is changed by this.
			if ( (dataWindowPosition.x + resizableDataWindow.getWidth() ) > parentPane.getWidth() )
			{
				dataWindowPosition.x = parentPane.getWidth() -
					(resizableDataWindow.getWidth() + 6);
			}
			if ( (dataWindowPosition.y + resizableDataWindow.getHeight() ) > parentPane.getHeight() )
			{
				dataWindowPosition.y = parentPane.getHeight() -
					(resizableDataWindow.getHeight() + 6);
			}
		}
		return dataWindowPosition;
	}


	/**
	 * Shows the data of the given thumbnail in the data window, creating the
	 * window if it is not open.
	 *
	 * @param thumb The thumbnail whose data is shown.
	 */
	public void showDataWindow(Thumbnail thumb)
	{
		// A null thumb does nothing either way. Otherwise the window is created, or updated if it
		// already exists.
		if (thumb != null && resizableDataWindow == null)
		{
			resizableDataWindow = new ResizableDataWindow(thumb,
			 ImageViewer.generateMiniThumbnailImage(thumb.getThumbnailImage()),mediaWorkspace, parentPane);
			// The data now comes from a thumbnail, not a viewer, so the updater link is cleared.
			// lastResolution is left as it was.
			lastInformationUpdater = null;
			lastObjectID = thumb.getObjectID();
			lastImageID = thumb.getImageID();
			parentPane.add(resizableDataWindow, new Integer(JLayeredPane.PALETTE_LAYER.intValue() - 1));
			resizableDataWindow.moveToFront();
			resizableDataWindow.setLocation(getDataWindowPosition());

		}
		else
		{
			if (thumb != null)
			{
				resizableDataWindow.updateInformation(thumb,
					ImageViewer.generateMiniThumbnailImage(thumb.getThumbnailImage()));
					// The window is added to the pane again and brought to the front so an
					// existing window becomes visible above the others.
					parentPane.add(resizableDataWindow, new Integer(JLayeredPane.PALETTE_LAYER.intValue() - 1));
					resizableDataWindow.moveToFront();
					lastInformationUpdater = null;
					lastObjectID = thumb.getObjectID();
					lastImageID = thumb.getImageID();
			}
		}
		debugOut("lastInformationUpdater at end of showDataWindow: " + lastInformationUpdater);
	}

	/**
	 * This method gets called anytime the user selects an action. Since each
	 * of the control panel components is mapped to an action command, this is
	 * the method that executes each of the control panel functions.
	 *
	 * @param event The event command that was fired.
	 */
	public void actionPerformed(ActionEvent event) {
		String command = event.getActionCommand();

		debugOut("Received action: " + command);
		// The wait cursor covers the whole dispatch and is turned off after the chosen action
		// returns.
		InsightConstants.main.showWaitCursor(true);

        // Tool modes such as arrow, zoom and pan need no work here. Their state is the radio
        // selection, which viewers read from this panel.
        if(command.equals(CONTROL_ARROW_COMMAND)) {
	    } else if(command.equals(CONTROL_CLOSE_COMMAND)) {
			closeWindow();
			// After closing, the pointer tool is selected again.
			controlArrow.setSelected(true); // reset the arrow to pointer! =)
	    } else if(command.equals(CONTROL_ENLARGE_COMMAND)) {
	    } else if(command.equals(CONTROL_REDUCE_COMMAND)) {
		} else if (command.equals(CONTROL_INFO_COMMAND)) {
			openDataWindow();
		}  else if(command.equals(CONTROL_PAN_COMMAND)) {
		} else if (command.equals(CONTROL_MAXIMIZE_COMMAND)) {
			maximizeWindow(true);
		} else if (command.equals(CONTROL_MINIMIZE_COMMAND)) {
			maximizeWindow(false);
		} else if (command.equals(CONTROL_PRINT_COMMAND)) {
			printImage();
		} else if (command.equals(CONTROL_HELP_COMMAND)) {
			InsightConstants.main.helpMenu();
		} else if (command.equals(CONTROL_SHOW_LINKS_COMMAND)) {
			showLinks();
		} else if (command.equals(CONTROL_EDIT_LINKS_COMMAND)) {
			editLinks();
		} else if (command.equals(CONTROL_MEASURE_SCALE_COMMAND)) {
			measurementAndScaling();
		} else if (command.equals(CONTROL_FIND_COMMAND)) {
		} else if (command.equals(CONTROL_MINIMIZE_CONTROL)) {
			// The same button both minimizes and restores, depending on the current flag.
			if (isMinimized) {
				restore();
			}
			else {
				minimize();
			}
		} else if (command.equals(CONTROL_RETURN_COMMAND)) {
			returnToGroupWorkspace();
		} else if (command.equals(CONTROL_ZOOM_LENS_COMMAND)) {
			performZoomLens();
		}
	InsightConstants.main.showWaitCursor(false);
	} // end of actionPerformed()

	/**
	 * Return to Group WOrkspace
	 */
	protected void returnToGroupWorkspace() {
		String[] options =
		{
			"Go to Group Workspace",
			"Exit Insight",
			"Cancel"
		};

		// The choice dialog appears only when no group workspace exists yet. Index 0 goes to the
		// group workspace and 1 exits. Cancel or dismissing the dialog does nothing.
		if (InsightConstants.main.getGroupWorkspace() == null) {
			int option = JOptionPane.showOptionDialog(getMediaWorkspace().getDesktop(),
				"Do you wish to go to the group workspace or exit Insight?",
				"Group Workspace or Exit Insight?", JOptionPane.DEFAULT_OPTION,
				JOptionPane.INFORMATION_MESSAGE, null, options, null);

			if (option == 0) {
				InsightConstants.main.goToGroupWorkspace();
			} else if (option == 1) {
				InsightConstants.main.exitProgram();
			}
		}
		else {
			InsightConstants.main.goToGroupWorkspace();
		}
	} // end of returnToGroupWorkspace()

	/**
	 * Perform the zoom lens.
	 */
	protected void performZoomLens() {
		if (mediaWorkspace.isOpenImageViewers()) {
			// This acts on the last viewer that updated the panel, not necessarily the front one,
			// and only if it is magnifiable.
			if (lastInformationUpdater instanceof AbstractImageMagnifiableViewer) {
				AbstractImageMagnifiableViewer imageViewer = (AbstractImageMagnifiableViewer)lastInformationUpdater;

				if (imageViewer != null) {

					 // The lens state is toggled first, and then the lens is applied with that new
					 // state.
					 imageViewer.toggleZoomLensActive();
					 imageViewer.performZoomLens();
				}
			}
		}
	}  // end of performZoomLens()



	public boolean windowClosing(InsightInternalWindow window)
	{
		debugOut("Control panel got datawindow closing event");
		// A pinned data window stays referenced. Returning true accepts the closing event in every
		// case.
		if ( !keepDataWindowOpen)
		{
			debugOut("Closing data window.");
			try
			{
				dataWindowPosition = resizableDataWindow.getLocation();
				resizableDataWindow.setClosed(true);
			}
			catch (Exception ex)
			{ }
			resizableDataWindow = null;
		}
		return true;
	}

} // end of class ControlPanel
