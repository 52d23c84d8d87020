/*
 * Runs a palette window that measures and scales the image in one ImageViewer, using an
 * ObjectDimension that pairs a real-world width and height with on-screen line lengths. The user
 * calibrates by dragging MovableLines placed on the viewer and typing values; set() commits them
 * and calibrateTool() pushes the result into the rulers, entry fields, button states and
 * instruction text. Distance and area come from two clicks that mousePressedOnMedia feeds into a
 * RegionMarker, turned into real units by the unit-per-pixel ratio of the calibrated lines.
 * Scaling either copies this image's scale to the other open ImageViewers or sizes it to actual
 * size from a screen size kept in static InsightConstants fields and saved to InsightSettings.
 * Mode flags carry state between listener callbacks, and wipeImageViewer and cancel reset them.
 */
package com.talrabex.insight.client.mediaworkspace;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.Insight;
import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.InsightResourceBundleManager;
import com.talrabex.insight.client.InsightSettings;
import com.talrabex.insight.client.LocaleAwareJButton;
import com.talrabex.insight.client.LocaleAwareJComboBox;
import com.talrabex.insight.client.LocaleAwareJLabel;
import com.talrabex.insight.client.LocaleAwareJTextField;
import com.talrabex.insight.client.NoLayoutPanel;
import com.talrabex.insight.client.SimpleComponent;
import com.talrabex.insight.client.links.LinkEditorWindow;
import com.talrabex.insight.client.media.ImageViewer;
import com.talrabex.insight.client.media.MediaViewer;
import com.talrabex.insight.client.media.MediaViewerToolListener;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightResourceBundle;
import com.talrabex.insight.server.KeyString;
import com.talrabex.insight.server.ObjectDimension;
import com.talrabex.insight.server.ResourceBundleString;
import com.talrabex.insight.server.ValueString;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * The window is its own action, document, key, item and media-viewer-tool listener, so every
 * button, entry field, the units combo box and the viewer's click callbacks all arrive at this one
 * object, which tells them apart by action command or by event source.
 */
public class MeasurementScalingTool extends MediaWorkspacePaletteWindow
	implements ActionListener, DocumentListener, KeyListener, ItemListener, MediaViewerToolListener
{
	///////////////////////////
	//  Constants
	///////////////////////////

		// action commands
	public static final String CANCEL_COMMAND          = "cancel";
	/**
	 * The minimize button and the restore button both send this command; actionPerformed decides
	 * between minimize() and restore() from sizedToInvisible, not from which button fired.
	 */
	public static final String MINIMIZE_COMMAND        = "minimize-restore-window";
	public static final String DISTANCE_COMMAND        = "distance-command";
	public static final String AREA_COMMAND            = "area-command";
	public static final String SCALE_COMMAND           = "scale-command";
	public static final String ADJUST_WIDTH_COMMAND    = "adjust-width-command";
	public static final String ADJUST_HEIGHT_COMMAND   = "adjust-height-command";
	public static final String SET_COMMAND             = "set-command";
	public static final String ABSOLUTE_SCALE_COMMAND  = "absolute-scale-command";
		// other constants
	public static final int    TOOL_WIDTH              = 365;
	/**
	 * Used as the height of the control grip, the thickness of both rulers, the height of the
	 * minimized status-bar panel and, outside resource-bundle mode, the height of the instruction
	 * bar.
	 */
	public static final int    RULER_THICKNESS         = 18;
    /**
     * The int codes (1 feet, 2 inches, 3 meters, 4 centimeters) are the values compared with
     * ivObjectDimension.metric and absoluteScaleMetric. Entries must stay in the same order as
     * RBS_METRICS, because the combo box is built from either array but its selected index is
     * always looked up in METRICS.
     */
    public static final MetricNameTuple[] METRICS      = {new MetricNameTuple("feet", 1),
                                                          new MetricNameTuple("inches", 2),
                                                          new MetricNameTuple("meters", 3),
                                                          new MetricNameTuple("centimeters", 4)};

    /**
     * Same codes and order as METRICS, with resource keys in place of plain names; this is the
     * array the combo box shows when resource bundles are in use.
     */
    public static final MetricNameTuple[] RBS_METRICS  = {new MetricNameTuple(new ResourceBundleString[]{new KeyString("T_FEET")}, 1),
                                                          new MetricNameTuple(new ResourceBundleString[]{new KeyString("T_INCHES")}, 2),
                                                          new MetricNameTuple(new ResourceBundleString[]{new KeyString("T_METERS")}, 3),
                                                          new MetricNameTuple(new ResourceBundleString[]{new KeyString("T_CENTIMETERS")}, 4)};

	/**
	 * calculationMode takes one of these three values; updateCalculations recomputes only for
	 * AREA_CALC_MODE or DISTANCE_CALC_MODE, and cancel puts it back to NO_CALC_MODE.
	 */
	public static final int    NO_CALC_MODE            = 1;
	public static final int    AREA_CALC_MODE          = 2;
	public static final int    DISTANCE_CALC_MODE      = 3;
	/**
	 * Two-pixel spacing used between stacked panels in doLayout, between the close and minimize
	 * buttons, and as the left border of each label.
	 */
	public static final int    FONT_INSET              = 2;


    ///////////////////////
    //  Member Variables
    ///////////////////////

	protected MediaWorkspace mediaWorkspace;
	protected ImageViewer    imageViewer;
	/**
	 * Fetched from the viewer in the constructor and again on every viewer switch; calibrateTool,
	 * insertUpdate, changeMetric and the calculations read it without a null check.
	 */
	protected ObjectDimension ivObjectDimension;

		// control grip items
	protected JButton         closeButton;
	protected JButton         minimizeButton;
	protected JButton         restoreButton;
    protected JButton         cancelButton;
	protected JPanel          cornerCap;

		// width and height items
	protected JLabel          widthLabel;
	protected JLabel          heightLabel;
	protected JTextField      widthEntryField;
	protected JTextField      heightEntryField;
	protected JLabel          distanceAreaLabel;
	protected JLabel          distanceAreaResultLabel;
	protected JButton         distanceButton;
	protected JButton         areaButton;
	protected JButton         scaleButton;
    protected JLabel          dimensionsLabel;
	protected JLabel          unitsLabel;
	protected JComboBox       unitsMenu;
	protected JButton         adjustWidthButton;
	protected JButton         adjustHeightButton;
	protected JButton         setButton;
	/**
	 * adjustingWidth and adjustingHeight are true from adjustWidth/adjustHeight until set() or
	 * wipeImageViewer; they decide which entry field set() reads and which field controls the set
	 * button in insertUpdate.
	 */
	protected boolean         adjustingWidth            = false;
	protected boolean         adjustingHeight           = false;

		// absolute scale items
    protected JLabel          screenAreaLabel;
	protected JLabel          screenWidthLabel;
	protected JLabel          screenWidthUnitsLabel;
	protected JTextField      screenWidthEntryField;
	protected JLabel          screenHeightLabel;
	protected JLabel          screenHeightUnitsLabel;
	protected JTextField      screenHeightEntryField;
	protected JButton         absoluteScaleButton;
    protected JLabel          scalingLabel;

		// MS TOOL mode variables
	protected RegionMarker    regionMarker         = null;
	/**
	 * A measurement moves awaitingPointOne -> awaitingPointTwo -> both false, one step per mouse
	 * press; calculatingArea or calculatingDistance says which result the second press produces.
	 */
	protected boolean         awaitingPointOne     = false;
	protected boolean         awaitingPointTwo     = false;
	protected boolean         calculatingArea      = false;
	protected boolean         calculatingDistance  = false;
	/**
	 * calculateArea and calculateDistance each set their own flag and clear the other, so at most
	 * one is true; convertDistArea uses them to decide whether the result label holds an area or a
	 * distance.
	 */
	protected boolean         areaLastComputed     = false;
	protected boolean         distanceLastComputed = false;
	protected float           computedArea         = 0;
	protected float           computedDistance     = 0;

		// ruler and movable line items
	protected MeasurementRuler   vRuler;
	protected MeasurementRuler   hRuler;
	protected MovableLine     vLine;
	protected MovableLine     hLine;
	protected int             hLineResolution;
	protected int             vLineResolution;

		// misc. gui items
	protected JPanel          widthHeightPanel;
	protected JPanel          distanceAreaPanel;
	protected JPanel          absoluteScalingPanel;
	protected JPanel          instructionBar;
	protected JLabel          instruction;
	/**
	 * Width of the three content panels and the instruction bar; it is 20 less than TOOL_WIDTH,
	 * which leaves the 18-pixel vertical ruler plus a 2-pixel gap on the right.
	 */
	protected int             panelWidth = 345;

		// minimize/restore variables
	protected JPanel          minimizedWindow;
	protected JLabel          minimizedLabel;
	protected Dimension       normalWindowSize;
	/**
	 * isMinimized tracks whether the small panel sits in the status bar; sizedToInvisible tracks
	 * whether setVisible has shrunk the window to 0x0. minimize sets both, restore clears both.
	 */
	protected boolean         isMinimized              = false;
	protected boolean         sizedToInvisible         = false;

		// general variables
	protected int             calculationMode = NO_CALC_MODE;

		// resource bundle variables
	protected InsightResourceBundle irb = InsightResourceBundleManager.getInstance().getInsightResourceBundle();
	/**
	 * Height given to buttons, labels and the combo box outside resource-bundle mode; the
	 * constructor replaces it with the bundle's D_MENU_HEIGHT when bundles are on.
	 */
	protected int             menuHeight;

		// variables to determine the metric for the absolute scale entry fields
	protected int             absoluteScaleMetric;

    /////////////////////
    //  Constructors
    /////////////////////

	public MeasurementScalingTool(MediaWorkspace mediaWorkspace, ImageViewer imageViewer)
	{
		// The palette is parented to the workspace desktop.
		super(mediaWorkspace.getDesktop());
		menuHeight = CollectionConfiguration.MENU_HEIGHT;
		// 2 is the METRICS code for inches. In plain-string mode it stays 2, which matches the
		// fixed "inches" unit labels built in createComponents.
		absoluteScaleMetric = 2;

		this.mediaWorkspace = mediaWorkspace;
		this.imageViewer = imageViewer;
		// Registers this tool with the viewer; setImageViewer and closeWindow later undo it with
		// setActiveMSTool(null).
		imageViewer.setActiveMSTool(this);

		// Must be assigned before createComponents: filling the screen-size fields there fires
		// insertUpdate, which calls ivObjectDimension.isValid().
		ivObjectDimension = imageViewer.getObjectDimension();

		if(InsightConstants.USE_RESOURCE_BUNDLE)
		{
			InsightResourceBundle irb = InsightResourceBundleManager.getInstance().getInsightResourceBundle();
			menuHeight = irb.getHeightValue("D_MENU_HEIGHT");
			absoluteScaleMetric = irb.getDefaultMetric();
		}

		// Three separate status-bar caption listeners; the second is reused for both the close and
		// the minimize button, each time with a new instance.
		CaptionListener captionListener = null;
		CaptionListener captionListener2 = null;
		CaptionListener captionListener3 = null;
		if (InsightConstants.USE_RESOURCE_BUNDLE)
		{
			captionListener = new CaptionListener(mediaWorkspace.getStatusBar(), new ResourceBundleString[]{new KeyString("T_MOVE_MEASUREMENT_SCALING_TOOL")});
		}
		else
		{
			captionListener = new CaptionListener(mediaWorkspace.getStatusBar(), "Move the measurement and scaling tool.");
		}

		if(InsightConstants.USE_RESOURCE_BUNDLE)
		{
			((LocaleAwareJLabel)controlGrip).setText(new ResourceBundleString[]{new KeyString("T_MEASUREMENT_AND_SCALING")});
		}
		else
		{
			controlGrip.setText("Measurement and Scaling");
		}
		controlGrip.setForeground(CollectionConfiguration.TEXT_COLOR);
		controlGrip.addMouseListener(captionListener);

		// The close button's action goes to the workspace control panel under the
		// "control-measure-scale" command, not to this class's actionPerformed.
		closeButton = SimpleComponent.createImageButton(UIManager.getIcon("InsightInternalWindow.closeIcon"),
		                                null,
		                                null,
		                                "control-measure-scale",
		                                null,
		                                mediaWorkspace.getControlPanel());

		if (InsightConstants.USE_RESOURCE_BUNDLE)
		{
			((LocaleAwareJButton)closeButton).setToolTipText(new ResourceBundleString[]{new KeyString("T_CLOSE_MEASUREMENT_SCALING_TOOL")});
			captionListener2 = new CaptionListener(mediaWorkspace.getStatusBar(), new ResourceBundleString[]{new KeyString("T_CLOSE_MEASUREMENT_SCALING_TOOL")});
		}
		else
		{
			closeButton.setToolTipText("Close measurement and scaling tool");
			captionListener2 = new CaptionListener(mediaWorkspace.getStatusBar(), "Close the measurement and scaling tool.");
		}
		closeButton.addMouseListener(captionListener2);

		minimizeButton = SimpleComponent.createImageButton(UIManager.getIcon("InsightInternalWindow.minimizeIcon"),
		                                   null,
		                                   null,
		                                   MINIMIZE_COMMAND,
		                                   null,
		                                   this);
		if (InsightConstants.USE_RESOURCE_BUNDLE)
		{
			((LocaleAwareJButton)minimizeButton).setToolTipText(new ResourceBundleString[]{new KeyString("T_MINIMIZE_MEASUREMENT_SCALING_TOOL")});
			captionListener2 = new CaptionListener(mediaWorkspace.getStatusBar(), new ResourceBundleString[]{new KeyString("T_MINIMIZE_MEASUREMENT_SCALING_TOOL")});
		}
		else
		{
			minimizeButton.setToolTipText("Minimize measurement and scaling tool");
			captionListener2 = new CaptionListener(mediaWorkspace.getStatusBar(), "Minimize the measurement and scaling tool.");
		}
		minimizeButton.addMouseListener(captionListener2);

		// The restore button is never added to the content pane; minimize() puts it in the
		// minimized status-bar panel next to minimizedLabel.
		restoreButton = SimpleComponent.createImageButton(InsightInternalWindow.PASSIVE_RESTORE_ICON,
		                                  InsightInternalWindow.ROLLOVER_RESTORE_ICON,
		                                  null,
		                                  MINIMIZE_COMMAND,
		                                  null,
		                                  this);

		if (InsightConstants.USE_RESOURCE_BUNDLE)
		{
			((LocaleAwareJButton)restoreButton).setToolTipText(new ResourceBundleString[]{new KeyString("T_RESTORE_MEASUREMENT_SCALING_TOOL")});
			captionListener3 = new CaptionListener(mediaWorkspace.getStatusBar(), new ResourceBundleString[]{new KeyString("T_RESTORE_MEASUREMENT_SCALING_TOOL")});
		}
		else
		{
			restoreButton.setToolTipText("Restore measurement and scaling tool");
			captionListener3 = new CaptionListener(mediaWorkspace.getStatusBar(), "Restore the measurement and scaling tool.");
		}
		restoreButton.addMouseListener(captionListener3);

		// Fills the square where the vertical and horizontal rulers meet; doLayout sizes it.
		cornerCap = new JPanel(null);
		cornerCap.setBackground(CollectionConfiguration.CONTROL_BACKGROUND);
		cornerCap.setOpaque(true);

		// Left-aligned FlowLayout with zero gaps, so the panel's preferred width in minimize() is
		// exactly the label plus the restore button.
		minimizedWindow = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		minimizedWindow.setBackground(CollectionConfiguration.CONTROL_BACKGROUND);
		minimizedWindow.setOpaque(true);

		if (InsightConstants.USE_RESOURCE_BUNDLE)
		{
			minimizedLabel = new LocaleAwareJLabel(new ResourceBundleString[]{new KeyString("T_MEASUREMENT_SCALING")}, SwingConstants.LEFT);
			((LocaleAwareJLabel)minimizedLabel).setFont("D_TEXT_FONT");
		}
		else
		{
			minimizedLabel = new JLabel("Measurement/Scaling");
		}
		minimizedLabel.setBackground(CollectionConfiguration.CONTROL_BACKGROUND);
		minimizedLabel.setForeground(CollectionConfiguration.TEXT_COLOR);
		minimizedLabel.setBorder(LargeThumbnailFrame.BUTTON_BORDER);

		// Components are created before the panels, because createPanelsAndPositionComponents
		// places them by their sizes, which are set when they are created.
		createComponents();

		createPanelsAndPositionComponents();


		if (InsightConstants.USE_RESOURCE_BUNDLE)
		{
			instruction = new LocaleAwareJLabel(new ResourceBundleString[]{new KeyString("T_INSTRUCTIONS")}, SwingConstants.LEFT);
			((LocaleAwareJLabel)instruction).setFont("D_BUTTON_FONT");
		}
		else
		{
			instruction = new JLabel("Instructions");
			instruction.setFont(CollectionConfiguration.BUTTON_FONT);
		}
		instruction.setOpaque(false);
		instruction.setForeground(CollectionConfiguration.TEXT_COLOR);

		instructionBar = new JPanel(new BorderLayout(0, 0));
		instructionBar.setOpaque(true);
		instructionBar.setBackground(CollectionConfiguration.CONTROL_BACKGROUND);
		instructionBar.setBorder(new MatteBorder(1, 3, 1, 3, CollectionConfiguration.CONTROL_BACKGROUND));
		if(InsightConstants.USE_RESOURCE_BUNDLE)
		{
			instructionBar.setSize(panelWidth, menuHeight);
		}
		else
		{
			instructionBar.setSize(panelWidth, RULER_THICKNESS);
		}
		instructionBar.add(instruction, BorderLayout.WEST);

		// The int passed to each MeasurementRuler differs between the vertical (0) and horizontal
		// (1) ruler; the horizontal one gets its size here, the vertical one after toolHeight is
		// known.
		vRuler = new MeasurementRuler(0);
		hRuler = new MeasurementRuler(1);
		hRuler.setSize(panelWidth, RULER_THICKNESS);

		Container contentPane = getContentPane();

			// add all the panels
		contentPane.add(widthHeightPanel);
		contentPane.add(distanceAreaPanel);
		contentPane.add(absoluteScalingPanel);
		contentPane.add(instructionBar);

			// add all the buttons and rulers
		contentPane.add(closeButton, 0);
		contentPane.add(minimizeButton, 0);
		contentPane.add(cornerCap);
		contentPane.add(vRuler);
		contentPane.add(hRuler);

		// The content pane reports mouse events to this window as well.
		contentPane.addMouseListener(this);

		// Adds the 18-pixel control grip, the four stacked parts, the horizontal ruler and the
		// five 2-pixel FONT_INSET gaps that doLayout leaves above each part. With panels of 100,
		// 60 and 90, an 18-pixel instruction bar and an 18-pixel ruler: 18+100+60+90+18+18+10 =
		// 314.
		int toolHeight = RULER_THICKNESS
		               + widthHeightPanel.getHeight()
		               + distanceAreaPanel.getHeight()
		               + absoluteScalingPanel.getHeight()
		               + instructionBar.getHeight()
		               + hRuler.getHeight()
		               + 5 + 5;

		// Continuing 314: 314-18-18-4 = 274. The vertical ruler starts at y 20 and ends at 294,
		// two pixels above the horizontal ruler at y 296, leaving a FONT_INSET gap.
		vRuler.setSize(RULER_THICKNESS, toolHeight - hRuler.getHeight() - RULER_THICKNESS - 2 * FONT_INSET);
		setSize(TOOL_WIDTH, toolHeight);
		// The set button stays disabled until adjustWidth or adjustHeight starts an adjustment and
		// its field has text.
		setButton.setEnabled(false);
		calibrateTool();

		// Rulers show on the viewer only when both dimensions are valid; wipeImageViewer, cancel
		// and set follow the same rule.
		if ((ivObjectDimension != null) &&
		    ivObjectDimension.isWidthValid() &&
		    ivObjectDimension.isHeightValid())
		{
			imageViewer.showRulers(true);
		}

		// Runs last, so values read from InsightSettings replace the static defaults written into
		// the screen-size fields by createComponents; each setText there triggers insertUpdate,
		// which updates the actual-size button.
		setRecordedViewableScreenDimension();
	}

	/**
	 * Positions everything by hand after the superclass layout; the vertical stack here uses the
	 * same gaps that the constructor added into toolHeight.
	 */
	public void doLayout()
	{
		super.doLayout();

		// The grip fills the top strip across the whole width; the buttons placed next sit inside
		// it, right-aligned.
		controlGrip.setBounds(0, 0, getWidth(), RULER_THICKNESS);

			// place the buttons in the control grip
		closeButton.setLocation(controlGrip.getWidth() - controlGrip.getInsets().right - closeButton.getWidth(),
		                        (controlGrip.getHeight() - closeButton.getHeight()) / 2);
		// The minimize button sits FONT_INSET pixels left of the close button, at the same y.
		minimizeButton.setLocation (closeButton.getX() - FONT_INSET - minimizeButton.getWidth(),
		                            closeButton.getY());

			// place the panels under the control grip
		widthHeightPanel.setLocation(0, controlGrip.getHeight() + FONT_INSET);
		// Each panel starts FONT_INSET below the previous one: grip, width/height, distance/area,
		// absolute scaling, instructions, horizontal ruler.
		distanceAreaPanel.setLocation(0, widthHeightPanel.getY() + widthHeightPanel.getHeight() + FONT_INSET);
		absoluteScalingPanel.setLocation(0, distanceAreaPanel.getY() + distanceAreaPanel.getHeight() + FONT_INSET);
		instructionBar.setLocation(0, absoluteScalingPanel.getY() + absoluteScalingPanel.getHeight() + FONT_INSET);
		hRuler.setLocation(0, instructionBar.getY() + instructionBar.getHeight() + FONT_INSET);

		// With TOOL_WIDTH 365 and an 18-pixel ruler, x is 347, to the right of the 345-pixel
		// panels.
		vRuler.setLocation(TOOL_WIDTH - vRuler.getWidth(), controlGrip.getHeight() + FONT_INSET);
		// The cap takes the vertical ruler's x and width and the horizontal ruler's y and height,
		// which closes the lower-right corner.
		cornerCap.setBounds(vRuler.getX(), hRuler.getY(), vRuler.getWidth(), hRuler.getHeight());
	}

	/**
	 * Replaces the main tool UI with the "mini tool UI" by hiding the main UI, reparenting a
	 * small panel containing a title and a restore button to the status bar and displaying
	 * that panel.
	 */
	public void minimize()
	{
		if (!isMinimized)
		{
			// Goes through the overridden setVisible, so the window shrinks to 0x0 and records its
			// size for restore().
			setVisible(false);

			// Clears the rollover state of both icon buttons before the window disappears and the
			// restore button moves into the status bar.
			unrolloverButtons();
			// The panel is emptied and refilled on each minimize, so its contents are exactly the
			// label followed by the restore button.
			minimizedWindow.removeAll();
			minimizedWindow.add(minimizedLabel);
			minimizedWindow.add(restoreButton);

			// The width comes from FlowLayout's preferred size and the height matches
			// RULER_THICKNESS.
			minimizedWindow.setSize(minimizedWindow.getPreferredSize().width, RULER_THICKNESS);

			mediaWorkspace.getStatusBar().addControlPanel(minimizedWindow);

			isMinimized = true;
			// Lays out the label and button right away, now that the panel has its size.
			minimizedWindow.doLayout();
		}
	}

	/**
	 * Removes the "mini tool UI" from the status bar and reinstates the main tool UI.
	 */
	public void restore()
	{
		if (isMinimized)
		{
			// Removes the status-bar panel before growing the window back; setVisible(true)
			// restores the size saved by the matching setVisible(false).
			mediaWorkspace.getStatusBar().removeControlPanel(minimizedWindow);
			setVisible(true);
			isMinimized = false;
		}
	}

	/**
	 * Both icon buttons share MINIMIZE_COMMAND and can be hidden while the pointer is over them.
	 */
	protected void unrolloverButtons()
	{
		minimizeButton.getModel().setRollover(false);
		restoreButton.getModel().setRollover(false);
	}

	// this tool has special visibility rules.  In addition to the normal modal awareness stuff
	//    (handled in MediaWorkspacePaletteWindow) we need to shrink the window to 0x0 if it's
	//    disabled.  This is because java does a forced repaint when a window goes from invisible
	//    to visible that paints the area irregardless of any windowregion call, so there's no way
	//    to let a tool hide only part of it's window.  If this tool wants to disable itself, it
	//    has to hide itself completely from the user.  That's why we have to shrink the window
	//    to zero.
	public void setVisible(boolean visible)
	{
		// Acts only when the request flips the current state: with sizedToInvisible false,
		// setVisible(false) saves the size and shrinks to 0x0; with it true, setVisible(true)
		// restores the saved size. A repeated call with the same value does nothing. The
		// superclass visibility itself is not changed here.
		if (sizedToInvisible == visible)
		{
			sizedToInvisible = !visible;

			if(visible)
			{
				// normalWindowSize has always been saved by an earlier hide on this path, because
				// this branch runs only when sizedToInvisible is true.
				setSize(normalWindowSize);
				doLayout();
			}
			else
			{
				normalWindowSize = getSize();
				setSize(0, 0);
			}
		}
	}

	public boolean isVisible()
	{
		// The window reports visible only when the superclass does and it has not been shrunk to
		// zero.
		return super.isVisible() && !sizedToInvisible;
	}

	/**
	 * Moves the tool to another viewer: clears the old viewer's lines, marker and rulers, reads
	 * the new viewer's dimension, clears the displayed values and recalibrates.
	 */
	public void setImageViewer(ImageViewer newImageViewer)
	{
		if (imageViewer != newImageViewer)
		{
			// Must run before imageViewer is reassigned, because it removes lines, marker and tool
			// listener from the viewer currently held.
			wipeImageViewer();
			// Unregisters from the old viewer and registers with the new one, so only the new
			// viewer reports to this tool.
			imageViewer.setActiveMSTool(null);
			imageViewer = newImageViewer;
			imageViewer.setActiveMSTool(this);
			ivObjectDimension = imageViewer.getObjectDimension();

			if ((ivObjectDimension != null) &&
			    ivObjectDimension.isWidthValid() &&
			    ivObjectDimension.isHeightValid())
			{
				imageViewer.showRulers(true);
			}

			// Width, height and result values belong to the old image, so they are cleared before
			// calibrateTool refills width and height from the new dimension.
			if(InsightConstants.USE_RESOURCE_BUNDLE)
			{
				((LocaleAwareJTextField)widthEntryField).setText(new ValueString(""));
				((LocaleAwareJTextField)heightEntryField).setText(new ValueString(""));
				((LocaleAwareJLabel)distanceAreaResultLabel).setText(new ValueString(""));
			}
			else
			{
				widthEntryField.setText("");
				heightEntryField.setText("");
				distanceAreaResultLabel.setText("");
			}

			// Clearing both flags keeps convertDistArea from rewriting the now-empty result label
			// on the next metric change.
			areaLastComputed     = false;
			distanceLastComputed = false;

			calibrateTool();
		}
	}

	/**
	 * Called when the viewer's total image size changes; the movable lines are placed in
	 * image-size terms, so they are placed again for the new size.
	 */
	public void totalImageSizeChanged()
	{
		// Running adjustHeight/adjustWidth again recomputes the line positions and lengths from
		// getTotalImageSize while an adjustment is open.
		if (adjustingHeight)
			adjustHeight();

		if (adjustingWidth)
			adjustWidth();

		// Without an open adjustment only the rulers and fields need refreshing.
		if ((!adjustingWidth) && (!adjustingHeight))
			calibrateTool();
	}

	public void imageViewerClosed(ImageViewer iv)
	{
		if (imageViewer == iv)
		{
		}
	}

	/**
	 * Removes everything this tool put on the viewer and returns all mode flags to idle; it leaves
	 * calculationMode, regionMarker and the computed results as they are.
	 */
	public void wipeImageViewer()
	{
		// Lines and marker are created lazily, so each one is removed only if it exists.
		if (hLine != null)
			imageViewer.removeMovableLine(hLine);

		if (vLine != null)
			imageViewer.removeMovableLine(vLine);

		if (regionMarker != null)
			imageViewer.removeRegionMarker(regionMarker);

			// This is necessary because the preferences for the imageviewer
			//    determine whether to show the rulers or not
			// Make sure to call imageViewer.showRulers(true) if showRulers
			//    should remain true after this method is called.
		imageViewer.showRulers(false);
		// Stops the viewer from forwarding clicks, which also ends any measurement waiting for
		// points.
		imageViewer.removeMediaViewerToolListener(this);

		// Entry fields are editable only during an adjustment; calibrateTool disables them too.
		widthEntryField.setEnabled(false);
		heightEntryField.setEnabled(false);

		// These six flags control adjustment, click handling and calculation; all are reset here
		// so no half-finished operation continues.
		adjustingWidth = false;
		adjustingHeight = false;
		awaitingPointOne = false;
		awaitingPointTwo = false;
		calculatingArea = false;
		calculatingDistance = false;
	}

	/**
	 * Closing tears down in order: status-bar panel (if minimized), viewer cleanup, unregistering
	 * from the viewer, then closing the internal frame.
	 */
	public void closeWindow()
	{
		// While minimized the small panel lives in the status bar and would stay there after the
		// window closes.
		if (isMinimized)
			mediaWorkspace.getStatusBar().removeControlPanel(minimizedWindow);

		wipeImageViewer();
		imageViewer.setActiveMSTool(null);
		try
		{
			// setClosed on the internal frame can throw; the exception is only logged, after
			// cleanup has already finished.
			super.setClosed(true);
		}
		catch (Exception e)
		{
			debugOut("Exception while closing measurement and scaling tool: " + e);
		}
	}


	//////////////////////////
	//  Listener Methods
	//////////////////////////

	/**
	 * Used to monitor the mouse clicks that indicate the first and second points for
	 * computing area or distance
	 */
	public void mousePressedOnMedia(Point p, MediaViewer mv)
	{
		// Presses are taken only from the viewer this tool is bound to; clicks on other viewers
		// are ignored.
		if (awaitingPointOne && (imageViewer == mv))
		{

			// Cleared at once so this press counts only as the first point.
			awaitingPointOne = false;

			// The int passed to RegionMarker is 1 for area and 0 for distance; if neither
			// calculation flag is set no new marker is created.
			if (calculatingArea)
			{
				regionMarker = new RegionMarker(1, this);
			}
			// setup for computing distance
			else if (calculatingDistance)
			{
				regionMarker = new RegionMarker(0, this);
			}

			if (regionMarker != null)
			{
				// p arrives in viewport coordinates and the marker stores image coordinates, so
				// the image bounds origin is added: a press at (40, 30) with image bounds at (100,
				// 200) stores (140, 230).
				Rectangle imageBounds = imageViewer.getVirtualViewport().getImageBounds();
				regionMarker.setPointOne(new Point(p.x + imageBounds.x, p.y + imageBounds.y));
				// The marker is added to the viewer after its first point so it can be drawn while
				// the second point is chosen.
				imageViewer.addRegionMarker(regionMarker);
				awaitingPointTwo = true;
				if (InsightConstants.USE_RESOURCE_BUNDLE)
				{
					((LocaleAwareJLabel)instruction).setText(new ResourceBundleString[]{new KeyString("T_CLICK_SECOND_POINT")});
					((LocaleAwareJLabel)instruction).setFont("D_TEXT_FONT");
				}
				else
					instruction.setText("Click the second point on the image.");
			}
		}
		else if (awaitingPointTwo && (imageViewer == mv))
		{

			// Second point: the listener is removed right away, so further presses do not reach
			// this tool until area() or distance() registers it again.
			awaitingPointTwo = false;
			imageViewer.removeMediaViewerToolListener(this);

			// The second point uses the same viewport-to-image shift as the first, so both points
			// are in the same coordinates.
			if (regionMarker != null)
			{
				Rectangle imageBounds = imageViewer.getVirtualViewport().getImageBounds();
				regionMarker.setPointTwo(new Point(p.x + imageBounds.x, p.y + imageBounds.y));
			}

			// Only the calculation named by the flag runs; each calculate method clears that flag.
			if(calculatingArea)
				calculateArea();
			else if(calculatingDistance)
				calculateDistance();
		}
	}

	/**
	 * Used to monitor when the user changes the value of the metric combo box.
	 */
	public void itemStateChanged(ItemEvent e)
	{
		// Selecting a new item also fires a DESELECTED event for the old one; only SELECTED is
		// handled. The index is looked up in METRICS even when the box shows RBS_METRICS, which
		// works because both arrays use the same order.
		if ( (e.getStateChange() == ItemEvent.SELECTED) && (e.getItemSelectable() == unitsMenu))
			changeMetric(METRICS[unitsMenu.getSelectedIndex()].metric);
	}

	/**
	 * Used to trigger the set and actual size buttons when enter is pressed in the text
	 * fields and to cancel any actions that have begun when the escape key is pressed.
	 */
	public void keyPressed(KeyEvent ke) { }
	/**
	 * Dispatches by source field: Enter in a width or height field clicks set, Enter in a
	 * screen-size field clicks actual size, and Escape cancels only from the width or height
	 * field.
	 */
	public void keyReleased(KeyEvent ke)
	{
		// Reads the bundle on each key release, so a change to P_USE_IME applies at once.
		InsightResourceBundle irb = InsightResourceBundleManager.getInstance().getInsightResourceBundle();

		if (ke.getSource() == widthEntryField)
		{
			if ( (ke.getKeyCode() == KeyEvent.VK_ENTER))
			{
				// With P_USE_IME 0 (the default if the key is missing) Enter clicks set; any other
				// value leaves Enter to the text field.
				if (irb.getInteger("P_USE_IME", 0) == 0)
					setButton.doClick();
			}
			else if (ke.getKeyCode() == KeyEvent.VK_ESCAPE)
				cancel();
			// Consumed after the key has been handled, so letters and Escape go no further.
			consumeKeyEvent(ke);
		}
		else if (ke.getSource() == heightEntryField)
		{
			if ((ke.getKeyCode() == KeyEvent.VK_ENTER))
			{
				if (irb.getInteger("P_USE_IME", 0) == 0)
					setButton.doClick();
			}
			else if (ke.getKeyCode() == KeyEvent.VK_ESCAPE)
				cancel();
			consumeKeyEvent(ke);
		}
		else if (ke.getSource() == screenWidthEntryField)
		{
			// Screen-size fields react only to Enter; Escape is not handled here.
			if ( (ke.getKeyCode() == KeyEvent.VK_ENTER))
			{
				if (irb.getInteger("P_USE_IME", 0) == 0)
					absoluteScaleButton.doClick();
			}
			consumeKeyEvent(ke);
		}
		else if (ke.getSource() == screenHeightEntryField)
		{
			if ( (ke.getKeyCode() == KeyEvent.VK_ENTER))
			{
				if (irb.getInteger("P_USE_IME", 0) == 0)
					absoluteScaleButton.doClick();
			}
			consumeKeyEvent(ke);
		}
	}
	/**
	 * Key handling is done only in keyReleased.
	 */
	public void keyTyped(KeyEvent ke) { }

	/**
	 * Consumes letters A–Z and Escape only; digits, the decimal point, Enter and editing keys are
	 * passed on.
	 */
	protected void consumeKeyEvent(KeyEvent ke)
	{
		if( ( (ke.getKeyCode() >= KeyEvent.VK_A) && (ke.getKeyCode() <= KeyEvent.VK_Z) ) ||
			 (ke.getKeyCode() == KeyEvent.VK_ESCAPE))
		{
			ke.consume();
		}
	}

	/**
	 * Used to monitor changes in the width and height text fields so that we can update the
	 * state of the "set" button.
	 */
	public void changedUpdate(DocumentEvent de) { }
	/**
	 * Runs for every insert into any entry field, because createTextEntryField adds this as the
	 * document listener of each field.
	 */
	public void insertUpdate(DocumentEvent de)
	{
		// During an adjustment the set button follows whether the active field is empty; with no
		// adjustment the set button is not touched.
		if (adjustingWidth)
			setButton.setEnabled(widthEntryField.getText().length() > 0);
		else if (adjustingHeight)
			setButton.setEnabled(heightEntryField.getText().length() > 0);

		// Only with a valid dimension does the actual-size button follow the screen fields;
		// otherwise calibrateTool keeps it disabled.
		if (ivObjectDimension.isValid())
			{
				try
				{
					// The length checks run before parsing, so an empty field disables the button
					// without calling parseFloat; a value that fails to parse lands in the catch,
					// and a value of zero or less also disables it.
					absoluteScaleButton.setEnabled(screenWidthEntryField.getText().length() > 0 &&
					                               ObjectDimension.parseFloat(screenWidthEntryField.getText()) > 0 &&
					                               screenHeightEntryField.getText().length() > 0 &&
					                               ObjectDimension.parseFloat(screenHeightEntryField.getText()) > 0);
				}
				catch (Exception e)
				{
					absoluteScaleButton.setEnabled(false);
				}
			}
	}

	/**
	 * Deleting text needs the same checks as inserting, so it delegates.
	 */
	public void removeUpdate(DocumentEvent de)
	{
		insertUpdate(de);
	}

	/**
	 * Used to monitor action events of the components on the panel.
	 */
	public void actionPerformed(ActionEvent ae)
	{
		// MINIMIZE_COMMAND is compared ignoring case; every other command must match exactly.
		String cmd = ae.getActionCommand();

		debugOut("Received command: " + cmd);

		// After minimize() sizedToInvisible is true, so the restore button's matching command
		// leads to restore().
		if (cmd.equalsIgnoreCase(MINIMIZE_COMMAND))
		{
			if (sizedToInvisible)
				restore();
			else
				minimize();
		}
		else if (cmd.equals(CANCEL_COMMAND))
		{
			cancel();
		}
		else if (cmd.equals(ADJUST_WIDTH_COMMAND))
		{
			adjustWidth();
		}
		else if (cmd.equals(ADJUST_HEIGHT_COMMAND))
		{
			adjustHeight();
		}
		else if (cmd.equals(SET_COMMAND))
		{
			set();
		}
		else if (cmd.equals(SCALE_COMMAND))
		{
			scale();
		}
		else if (cmd.equals(AREA_COMMAND))
		{
			area();
		}
		else if (cmd.equals(DISTANCE_COMMAND))
		{
			distance();
		}
		else if (cmd.equals(ABSOLUTE_SCALE_COMMAND))
		{
			absoluteScale();
		}
	}

	/**
	 * Loads the saved screen size from InsightSettings into the static InsightConstants fields and
	 * the screen-size entry fields, converted to absoluteScaleMetric.
	 */
	protected void setRecordedViewableScreenDimension()
	{
		// Each value sits in its own try block, so a failure on one leaves the earlier ones in
		// place and does not stop the later ones.
		InsightSettings insightSettings = Insight.getInsightSettings();
		try
		{
			// If this throws, VIEWABLE_SCREEN_METRIC keeps its old value, and the conversions
			// below use that value.
			InsightConstants.VIEWABLE_SCREEN_METRIC = insightSettings.getScreenMetric();
		}
		catch (Exception e) { /*do nothing*/ }

		// record the screen width
		try
		{
			// The stored width is converted from the saved metric into absoluteScaleMetric, which
			// is the unit shown beside the fields, so the fields always show values in that unit.
			InsightConstants.VIEWABLE_SCREEN_WIDTH = ObjectDimension.parseFloat(insightSettings.getScreenWidth());

			if (absoluteScaleMetric != InsightConstants.VIEWABLE_SCREEN_METRIC)
			{
				InsightConstants.VIEWABLE_SCREEN_WIDTH = ObjectDimension.convertMetric(InsightConstants.VIEWABLE_SCREEN_WIDTH, InsightConstants.VIEWABLE_SCREEN_METRIC, absoluteScaleMetric);
			}

			// Writing the field triggers insertUpdate, which enables or disables the actual-size
			// button for the new value.
			if(InsightConstants.USE_RESOURCE_BUNDLE)
			{
				((LocaleAwareJTextField)screenWidthEntryField).setText(new ValueString(InsightConstants.VIEWABLE_SCREEN_WIDTH + ""));
			}
			else
			{
				screenWidthEntryField.setText(InsightConstants.VIEWABLE_SCREEN_WIDTH + "");
			}
		}
		catch (Exception e) { /*do nothing*/ }
		// record the screen height
		try
		{
			InsightConstants.VIEWABLE_SCREEN_HEIGHT = ObjectDimension.parseFloat(insightSettings.getScreenHeight());
			if (absoluteScaleMetric != InsightConstants.VIEWABLE_SCREEN_METRIC)
			{
				InsightConstants.VIEWABLE_SCREEN_HEIGHT = ObjectDimension.convertMetric(InsightConstants.VIEWABLE_SCREEN_HEIGHT, InsightConstants.VIEWABLE_SCREEN_METRIC, absoluteScaleMetric);
			}

			if(InsightConstants.USE_RESOURCE_BUNDLE)
			{
				((LocaleAwareJTextField)screenHeightEntryField).setText(new ValueString(InsightConstants.VIEWABLE_SCREEN_HEIGHT + ""));
			}
			else
			{
				screenHeightEntryField.setText(InsightConstants.VIEWABLE_SCREEN_HEIGHT + "");
			}
		}
		catch (Exception e) { /*do nothing*/ }
	}

	protected void recordViewableScreenDimension()
	{
		InsightSettings insightSettings = Insight.getInsightSettings();
		// The values are saved in absoluteScaleMetric, which setRecordedViewableScreenDimension
		// compares against on the next load.
		insightSettings.setScreenDimension(absoluteScaleMetric, InsightConstants.VIEWABLE_SCREEN_WIDTH + "", InsightConstants.VIEWABLE_SCREEN_HEIGHT + "");
		Insight.saveInsightSettings();
	}

	/**
	 *  Used to calibrate the tool when it opens and when the state of the tool changes.
	 */
	protected void calibrateTool()
	{
		// Fields start read-only; only adjustWidth/adjustHeight make one editable again.
		widthEntryField.setEnabled(false);
		heightEntryField.setEnabled(false);

			// see which metric is currently being used and display the correct value
			// be sure to update the menu graphically in case the current metric has changed
		for (int i=0; i < METRICS.length; i++)
		{
			// Selects the combo box entry whose code matches the dimension's metric. If the index
			// changes, Swing fires an ItemEvent, and itemStateChanged then runs changeMetric with
			// the metric already in use, which re-enters calibrateTool; inside that call the index
			// is already selected, so no further event is fired.
			if (METRICS[i].metric == ivObjectDimension.metric)
			{
				unitsMenu.setSelectedIndex(i);
				break;
			}
		}
		unitsMenu.doLayout();

		// An invalid width leaves the width field as it was and wipes the tool's horizontal ruler.
		if (ivObjectDimension.isWidthValid())
		{
			if(InsightConstants.USE_RESOURCE_BUNDLE)
			{
				((LocaleAwareJTextField)widthEntryField).setText(ivObjectDimension.width + "");
			}
			else
			{
				widthEntryField.setText(ivObjectDimension.width + "");
			}
			// Without a stored horizontal line, a default is stored: the full image width,
			// starting at x 0 and vertically centered for an 8-pixel line. For a 400x300 image the
			// line starts at (0, 146) with length 400.
			if (!ivObjectDimension.isHzLineDefined())
				ivObjectDimension.setHzLine(imageViewer.getTotalImageSize().width,
				                            new Point(0, (imageViewer.getTotalImageSize().height - 8)/2),
				                            imageViewer.getTotalImageSize());

			// The ruler receives the line length in pixels and the width rounded to a whole unit,
			// for example 200 pixels for 12.6 rounded to 13.
			hRuler.calibrateRuler(ivObjectDimension.getHzLineLength(imageViewer.getTotalImageSize()), Math.round(ivObjectDimension.width));
				// also need to update the imviewer ruler
			if(imageViewer != null)
			{
				// The viewer's own ruler exists only while rulers are shown, so it is calibrated
				// only if present.
				if(imageViewer.getHRuler() != null)
				{
					imageViewer.getHRuler().calibrateRuler(ivObjectDimension.getHzLineLength(imageViewer.getTotalImageSize()), Math.round(ivObjectDimension.width));
				}
			}
		}
		else
			hRuler.wipeRuler();

		if (ivObjectDimension.isHeightValid())
		{
			if(InsightConstants.USE_RESOURCE_BUNDLE)
			{
				((LocaleAwareJTextField)heightEntryField).setText(new ValueString("" + ivObjectDimension.height));
			}
			else
			{
				heightEntryField.setText(ivObjectDimension.height + "");
			}
			// The vertical default works the same way: the full image height, starting at y 0 and
			// horizontally centered; for 400x300 the line starts at (196, 0) with length 300.
			if (!ivObjectDimension.isVtLineDefined())
				ivObjectDimension.setVtLine(imageViewer.getTotalImageSize().height,
				                            new Point((imageViewer.getTotalImageSize().width - 8)/2, 0),
				                            imageViewer.getTotalImageSize());

			vRuler.calibrateRuler(ivObjectDimension.getVtLineLength(imageViewer.getTotalImageSize()), Math.round(ivObjectDimension.height));
				// also need to update the imviewer ruler
			if(imageViewer != null)
			{
				if(imageViewer.getVRuler() != null)
				{
					imageViewer.getVRuler().calibrateRuler(ivObjectDimension.getVtLineLength(imageViewer.getTotalImageSize()), Math.round(ivObjectDimension.height));
				}
			}
		}
		else
			vRuler.wipeRuler();

		// isValid gates distance, area, relative size and actual size together; with an invalid
		// dimension all four are disabled.
		if (ivObjectDimension.isValid())
		{
			areaButton.setEnabled(true);
			distanceButton.setEnabled(true);
			scaleButton.setEnabled(true);
			// If parsing a screen field throws here, the actual-size button keeps its previous
			// state.
			try
			{
				absoluteScaleButton.setEnabled(screenWidthEntryField.getText().length() > 0 &&
				                               ObjectDimension.parseFloat(screenWidthEntryField.getText()) > 0 &&
				                               screenHeightEntryField.getText().length() > 0 &&
				                               ObjectDimension.parseFloat(screenHeightEntryField.getText()) > 0);
			}
			catch (Exception e) { /*do nothing*/ }
			if (InsightConstants.USE_RESOURCE_BUNDLE)
			{
				((LocaleAwareJLabel)instruction).setText(new ResourceBundleString[]{new KeyString("T_DIMENSION_DEFINED")});
				((LocaleAwareJLabel)instruction).setFont("D_TEXT_FONT");
			}
			else
				instruction.setText("Dimension defined.");
		}
		else
		{
			areaButton.setEnabled(false);
			distanceButton.setEnabled(false);
			scaleButton.setEnabled(false);
			absoluteScaleButton.setEnabled(false);
			// Height is checked first, so when both dimensions are missing the instruction asks
			// for height.
			if (!ivObjectDimension.isHeightValid())
			{
				if (InsightConstants.USE_RESOURCE_BUNDLE)
				{
					((LocaleAwareJLabel)instruction).setText(new ResourceBundleString[]{new KeyString("T_DEFINE_HEIGHT_CLICK")});
					((LocaleAwareJLabel)instruction).setFont("D_TEXT_FONT");
				}
				else
					instruction.setText("Define height for the object. Click 'adjust height' button.");
			}
			else if (!ivObjectDimension.isWidthValid())
			{
				if (InsightConstants.USE_RESOURCE_BUNDLE)
				{
					((LocaleAwareJLabel)instruction).setText(new ResourceBundleString[]{new KeyString("T_DEFINE_WIDTH_CLICK")});
					((LocaleAwareJLabel)instruction).setFont("D_TEXT_FONT");
				}
				else
					instruction.setText("Define width for the object. Click 'adjust width' button.");
			}
		}
	}

	/**
	 * Cancels all ongoing operations after the user clicks the cancel button or
	 * presses escape.
	 */
	protected void cancel()
	{
		// Clears viewer lines, marker, listener and flags first; the result label is emptied next.
		wipeImageViewer();
		if(InsightConstants.USE_RESOURCE_BUNDLE)
		{
			((LocaleAwareJLabel)distanceAreaResultLabel).setText(new ValueString(""));
		}
		else
		{
			distanceAreaResultLabel.setText("");
		}
		// wipeImageViewer turned the rulers off; they come back only when both dimensions are
		// valid.
		if ( (ivObjectDimension != null) &&
		     ivObjectDimension.isWidthValid() &&
		     ivObjectDimension.isHeightValid() )
		{
			imageViewer.showRulers(true);
		}

		// Deferred with invokeLater, so it runs after the events already queued, including those
		// from the field updates that calibrateTool makes just below; the set button ends up
		// disabled.
		SwingUtilities.invokeLater(new Runnable() { public void run() { setButton.setEnabled(false); }});

		// With NO_CALC_MODE, updateCalculations does not recompute the previous measurement after
		// a later set().
		calculationMode = NO_CALC_MODE;
		calibrateTool();
	}

	/**
	 * Called when the user changes the metric value.  Converts the displayed distance or
	 * area and the object dimension to the new metric.
	 */
	protected void changeMetric(int newMetric)
	{
		// Must run before ivObjectDimension.convertMetric, because convertDistArea uses the
		// dimension's current metric as the unit it converts from.
		convertDistArea(newMetric);
		ivObjectDimension.convertMetric(newMetric);

		// With no adjustment open, only the display is refreshed; during an adjustment set()
		// commits the entry fields and ends the adjustment, and set() itself calls calibrateTool.
		if ( (!adjustingWidth) && (!adjustingHeight) )
			calibrateTool();
		else
			set();
	}

	/**
	 * Convert the distances and areas displayed when the user changes the metric
	 */
	protected void convertDistArea(int newMetric)
	{
		// Areas go through convertMetricArea and distances through convertMetric, because an area
		// scales by the square of the unit factor. Only the value named by the LastComputed flag
		// is converted.
		if (areaLastComputed)
		{
			// The stored result is replaced, so a later conversion starts from the last converted
			// value, not from the original.
			computedArea = ObjectDimension.convertMetricArea(computedArea, ivObjectDimension.metric, newMetric);
			if(InsightConstants.USE_RESOURCE_BUNDLE)
			{
				((LocaleAwareJLabel)distanceAreaResultLabel).setText(new ValueString("" + computedArea));
			}
			else
			{
				distanceAreaResultLabel.setText(computedArea + "");
			}
		}
		else if (distanceLastComputed)
		{
			computedDistance = ObjectDimension.convertMetric(computedDistance, ivObjectDimension.metric, newMetric);
			if(InsightConstants.USE_RESOURCE_BUNDLE)
			{
				((LocaleAwareJLabel)distanceAreaResultLabel).setText(new ValueString("" + computedDistance));
			}
			else
			{
				distanceAreaResultLabel.setText(computedDistance + "");
			}
		}
	}

	/**
	 * Implemented to begin the adjust width operation
	 */
	protected void adjustWidth()
	{
		// The flag is set first, so totalImageSizeChanged and set() treat the width as being
		// adjusted from now on.
		adjustingWidth = true;
		// The viewer's rulers are hidden while a line is dragged; set() or cancel() shows them
		// again.
		imageViewer.showRulers(false);
		// Point and length come from the stored horizontal line, scaled to the current total image
		// size.
		Point hLinePoint = ivObjectDimension.getHzLinePoint(imageViewer.getTotalImageSize());
		int hLineLength = ivObjectDimension.getHzLineLength(imageViewer.getTotalImageSize());

		// The line is created on first use and reused; each call moves it to new bounds.
		if (hLine == null)
			hLine = new MovableLine(1);
		// The horizontal line is a strip 8 pixels high.
		Rectangle bounds = new Rectangle(hLinePoint.x, hLinePoint.y, hLineLength, 8);
		Rectangle viewportrect = imageViewer.getViewportRectangle();
		// When the line's strip is off-screen, it is moved into view so the user can drag it. With
		// a 500x400 viewport at (0,0) and a line at y 600, y becomes (400-8)/2 = 196; the strip
		// now crosses the viewport, so x is left alone.
		if(!viewportrect.intersects(bounds))
		{
			// y is moved only if it lies above the viewport or at or below its bottom edge.
			if((hLinePoint.y < viewportrect.y)
			|| (hLinePoint.y >= viewportrect.y + viewportrect.height))
			{
				hLinePoint.y = viewportrect.y + ((viewportrect.height-bounds.height)/2);
				bounds.y = hLinePoint.y;
			}
			// x is centered only if the strip still misses the viewport, for example when it lies
			// wholly to the left or right.
			if(!viewportrect.intersects(bounds))
			{
				hLinePoint.x = viewportrect.x + ((viewportrect.width-bounds.width)/2);
				bounds.x = hLinePoint.x;
			}
		}

		// Bounds may have been moved above; the viewer draws the line at these bounds once it is
		// added.
		hLine.setBounds(bounds);
		imageViewer.addMovableLine(hLine);

		// Starts enabled only if the field already has text; insertUpdate then follows the user's
		// edits.
		setButton.setEnabled(widthEntryField.getText().length() > 0);
		if (InsightConstants.USE_RESOURCE_BUNDLE)
		{
			((LocaleAwareJLabel)instruction).setText(new ResourceBundleString[]{new KeyString("T_ENTER_WIDTH_CLICK")});
			((LocaleAwareJLabel)instruction).setFont("D_TEXT_FONT");
		}
		else
			instruction.setText("Enter the new width. Then click the 'set' button.");
		// Enabled, selected and focused so that typing replaces the old width and Enter goes
		// straight to set.
		widthEntryField.setEnabled(true);
		widthEntryField.selectAll();
		widthEntryField.requestFocus();
	}

	/**
	 * Implemented to begin the adjust height operation
	 */
	protected void adjustHeight()
	{
		// Mirrors adjustWidth with the axes swapped: an 8-pixel-wide vertical strip whose x is
		// recentered first.
		adjustingHeight = true;
		imageViewer.showRulers(false);
		Point vtLinePoint = ivObjectDimension.getVtLinePoint(imageViewer.getTotalImageSize());
		int vtLineLength = ivObjectDimension.getVtLineLength(imageViewer.getTotalImageSize());

		if (vLine == null)
			vLine = new MovableLine(0);
		// The vertical line is a strip 8 pixels wide, with height equal to the scaled line length.
		Rectangle bounds = new Rectangle(vtLinePoint.x, vtLinePoint.y, 8, vtLineLength);
		Rectangle viewportrect = imageViewer.getViewportRectangle();
		if(!viewportrect.intersects(bounds))
		{
			// With a 500-pixel-wide viewport at x 0, an off-screen x becomes (500-8)/2 = 246.
			if((vtLinePoint.x < viewportrect.x)
			|| (vtLinePoint.x >= viewportrect.x + viewportrect.width))
			{
				vtLinePoint.x = viewportrect.x + ((viewportrect.width-bounds.width)/2);
				bounds.x = vtLinePoint.x;
			}
			if(!viewportrect.intersects(bounds))
			{
				// y is centered only if x alone did not bring the strip into view.
				vtLinePoint.y = viewportrect.y + ((viewportrect.height-bounds.height)/2);
				bounds.y = vtLinePoint.y;
			}
		}
		vLine.setBounds(bounds);
		imageViewer.addMovableLine(vLine);

		setButton.setEnabled(heightEntryField.getText().length() > 0);
		if (InsightConstants.USE_RESOURCE_BUNDLE)
		{
			((LocaleAwareJLabel)instruction).setText(new ResourceBundleString[]{new KeyString("T_ENTER_HEIGHT_CLICK")});
			((LocaleAwareJLabel)instruction).setFont("D_TEXT_FONT");
		}
		else
			instruction.setText("Enter the new height. Then click the 'set' button.");
		heightEntryField.setEnabled(true);
		heightEntryField.selectAll();
		heightEntryField.requestFocus();
	}

	/**
	 * Applies the entered width and/or height to the object dimension and ends the
	 * adjust operation.
	 */
	protected void set()
	{
		// Width and height are each committed only when their adjustment is open, so set() after
		// only adjustHeight leaves the width alone.
		if (adjustingWidth)
		{
			String newWidth = widthEntryField.getText();
			// The entered text is applied to the dimension first; the line geometry is stored only
			// if the result is a valid width, so invalid input leaves the old line.
			ivObjectDimension.convertWidth(newWidth);

			// The dragged line's length and location become the new pixel reference for the width,
			// against the current total image size.
			if(ivObjectDimension.isWidthValid())
			{
				ivObjectDimension.setHzLine(hLine.getLength(),
				                            hLine.getLocation(),
				                            imageViewer.getTotalImageSize());
			}
		}
		if (adjustingHeight)
		{
			String newHeight = heightEntryField.getText();
			ivObjectDimension.convertHeight(newHeight);

			if(ivObjectDimension.isHeightValid())
			{
				ivObjectDimension.setVtLine(vLine.getLength(),
				                            vLine.getLocation(),
				                            imageViewer.getTotalImageSize());
			}
		}

		// Both lines are taken off the viewer whichever adjustment was open; they stay allocated
		// for the next adjustment.
		if (hLine != null)
			imageViewer.removeMovableLine(hLine);
		if (vLine != null)
			imageViewer.removeMovableLine(vLine);

		// Flags and fields return to idle before calibrateTool, so calibrateTool refreshes the
		// display and its combo box event does not re-enter set().
		adjustingWidth  = false;
		adjustingHeight = false;
		widthEntryField.setEnabled(false);
		heightEntryField.setEnabled(false);

		// Deferred like cancel, so the set button is disabled after the field updates that
		// calibrateTool makes below.
		SwingUtilities.invokeLater(new Runnable() { public void run() { setButton.setEnabled(false); }});

			// This is necessary because the preferences for the imageviewer
			//    determine whether to show the rulers or not
			// Make sure to call imageViewer.showRulers(true) if showRulers
			//    should remain true after this method is called.
		if ( (ivObjectDimension != null) &&
		     ivObjectDimension.isWidthValid() &&
		     ivObjectDimension.isHeightValid() )
		{
			imageViewer.showRulers(true);
		}

		// Pushes the new dimension to the rulers, fields and buttons.
		calibrateTool();
		// A measurement already on screen is recomputed with the new unit-per-pixel ratio, using
		// the same marker points.
		updateCalculations();
	}

	/**
	 * Sets the scale for all other OPEN images to the scale of this Image.
	 * Those other images become relatively scaled to this image.
	 */
	protected void scale()
	{
		// Each other open ImageViewer is scaled against this one; this viewer and open media of
		// any other type are skipped.
		Vector openImages = mediaWorkspace.getOpenImages();
		for(int i=0; i < openImages.size(); i++)
		{
			OpenImage openImage = (OpenImage)openImages.elementAt(i);
			if(openImage.mediaViewer instanceof ImageViewer)
			{
				ImageViewer iv = (ImageViewer)openImage.mediaViewer;
				if(iv != imageViewer)
				{
					iv.scaleImage(imageViewer);
				}
			}
		}
	}

	/**
	 * Sizes the image to actual size from the entered physical screen size and the screen's pixel
	 * size, then saves the screen size to settings.
	 */
	protected void absoluteScale()
	{
		// An empty field falls back to the value currently held in the static field, so leaving a
		// field blank keeps the last accepted value.
		String width = screenWidthEntryField.getText();
		String height = screenHeightEntryField.getText();

		// Set the screen width and height values if not specified
		if ( (width == null) || (width.length() == 0) )
			width = InsightConstants.VIEWABLE_SCREEN_WIDTH + "";

		if ( (height == null) || (height.length() == 0) )
			height = InsightConstants.VIEWABLE_SCREEN_HEIGHT + "";

		// Input that fails to parse becomes 0, which the check below rejects.
		try
		{
			InsightConstants.VIEWABLE_SCREEN_WIDTH = ObjectDimension.parseFloat(width);
		}
		catch(Exception e)
		{
			InsightConstants.VIEWABLE_SCREEN_WIDTH = 0;
		}

		try
		{
			InsightConstants.VIEWABLE_SCREEN_HEIGHT = ObjectDimension.parseFloat(height);
		}
		catch(Exception e)
		{
			InsightConstants.VIEWABLE_SCREEN_HEIGHT = 0;
		}

		// Both values must be positive; otherwise nothing is scaled and the fields are reset to
		// the stored values, which may now be 0.
		if(InsightConstants.VIEWABLE_SCREEN_WIDTH > 0 && InsightConstants.VIEWABLE_SCREEN_HEIGHT > 0)
		{
			// Writing the parsed values back shows the numbers as they were actually read.
			if(InsightConstants.USE_RESOURCE_BUNDLE)
			{
				((LocaleAwareJTextField)screenWidthEntryField).setText(new ValueString(InsightConstants.VIEWABLE_SCREEN_WIDTH + ""));
				((LocaleAwareJTextField)screenHeightEntryField).setText(new ValueString(InsightConstants.VIEWABLE_SCREEN_HEIGHT + ""));
			}
			else
			{
				screenWidthEntryField.setText(InsightConstants.VIEWABLE_SCREEN_WIDTH + "");
				screenHeightEntryField.setText(InsightConstants.VIEWABLE_SCREEN_HEIGHT + "");
			}

			// A fresh dimension describing the screen: its width and height are the physical
			// screen size in absoluteScaleMetric, and its line lengths are the same numbers
			// truncated to int, so 13.5 gives 13.
			ObjectDimension od = new ObjectDimension();
			od.width = InsightConstants.VIEWABLE_SCREEN_WIDTH;
			od.height = InsightConstants.VIEWABLE_SCREEN_HEIGHT;
			od.setHLineLength(new Float(InsightConstants.VIEWABLE_SCREEN_WIDTH).intValue());
			od.setVLineLength(new Float(InsightConstants.VIEWABLE_SCREEN_HEIGHT).intValue());
			od.metric = absoluteScaleMetric;

			// The screen's pixel size from AWT is passed with the physical size, so the viewer can
			// relate physical units to pixels.
			Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
			imageViewer.scaleImage(od, screen);

			// Only accepted values are saved to InsightSettings.
			recordViewableScreenDimension();
		}
		else
		{
			// Rejected values are written back into the fields so the user sees what was kept.
			if (InsightConstants.USE_RESOURCE_BUNDLE)
			{
				((LocaleAwareJLabel)instruction).setText(new ResourceBundleString[]{new KeyString("T_SCREEN_SIZE_GREATER")});
				((LocaleAwareJLabel)instruction).setFont("D_TEXT_FONT");
				((LocaleAwareJTextField)screenWidthEntryField).setText(new ValueString(InsightConstants.VIEWABLE_SCREEN_WIDTH + ""));
				((LocaleAwareJTextField)screenHeightEntryField).setText(new ValueString(InsightConstants.VIEWABLE_SCREEN_HEIGHT + ""));
			}
			else
			{
				instruction.setText("Screen size values must be greater than 0.");
				screenWidthEntryField.setText(InsightConstants.VIEWABLE_SCREEN_WIDTH + "");
				screenHeightEntryField.setText(InsightConstants.VIEWABLE_SCREEN_HEIGHT + "");
			}
		}
	}

	/**
	 * Implemented to prepare the image viewer and the tool for area computations.
	 * Each area operation involves clicking two points on the image that mark the
	 * region to compute.
	 */
	protected void area()
	{
		// Any adjustment or earlier measurement is cancelled first, so only one operation is
		// active.
		cancel();
		calculatingArea = true;
		calculationMode = AREA_CALC_MODE;
		// From here the viewer forwards presses to mousePressedOnMedia until the second point
		// removes the listener.
		imageViewer.addMediaViewerToolListener(this);
		awaitingPointOne = true;
		if (InsightConstants.USE_RESOURCE_BUNDLE)
		{
			((LocaleAwareJLabel)instruction).setText(new ResourceBundleString[]{new KeyString("T_CLICK_FIRST_POINT")});
			((LocaleAwareJLabel)instruction).setFont("D_TEXT_FONT");
		}
		else
			instruction.setText("Click the first point on the image.");
	}

	/**
	 * Implemented to actually compute the area and to display the result.
	 */
	protected void calculateArea()
	{
		calculatingArea = false;
		// Each side is converted from pixels to units by dimension / line length, then the two are
		// multiplied. Width 10 over a 200-pixel line with a 50-pixel region gives 2.5; height 8
		// over a 160-pixel line with a 40-pixel region gives 2.0; the area is 5.0.
		computedArea = (((ivObjectDimension.width * (float)regionMarker.getRegionSize().width) / (float)ivObjectDimension.getHzLineLength(imageViewer.getTotalImageSize())) *
		              ((ivObjectDimension.height * (float)regionMarker.getRegionSize().height) / (float)ivObjectDimension.getVtLineLength(imageViewer.getTotalImageSize())));
		areaLastComputed = true;
		distanceLastComputed = false;

		if(InsightConstants.USE_RESOURCE_BUNDLE)
		{
			((LocaleAwareJLabel)distanceAreaResultLabel).setText(new ValueString("" + computedArea));
			((LocaleAwareJLabel)instruction).setText(new ResourceBundleString[]{new KeyString("T_AREA_CALCULATED")});
			((LocaleAwareJLabel)instruction).setFont("D_TEXT_FONT");
		}
		else
		{
			distanceAreaResultLabel.setText("" + computedArea);
			instruction.setText("Area calculated.");
		}
	}

	/**
	 * Implemented to prepare the image viewer and the tool for distance computations.
	 * Each distance operation involves clicking the two end points of the distance on
	 * the image.
	 */
	protected void distance()
	{
		// Same set-up as area(), in distance mode.
		cancel();
		calculatingDistance = true;
		calculationMode = DISTANCE_CALC_MODE;
		imageViewer.addMediaViewerToolListener(this);
		awaitingPointOne = true;
		if (InsightConstants.USE_RESOURCE_BUNDLE)
		{
			((LocaleAwareJLabel)instruction).setText(new ResourceBundleString[]{new KeyString("T_CLICK_FIRST_POINT")});
			((LocaleAwareJLabel)instruction).setFont("D_TEXT_FONT");
		}
		else
			instruction.setText("Click the first point on the image.");
	}

	/**
	 * Implemented to actually compute the distance and to display the result.
	 */
	protected void calculateDistance()
	{
		calculatingDistance = false;
		float distance = 0;
		// Each axis is converted as in calculateArea: with width 6 over a 120-pixel line and a
		// 60-pixel region, calculatedWidth is 3.
		float calculatedWidth = (ivObjectDimension.width * (float)regionMarker.getRegionSize().width) /
		                            (float)ivObjectDimension.getHzLineLength(imageViewer.getTotalImageSize());
		float calculatedHeight = (ivObjectDimension.height * (float)regionMarker.getRegionSize().height) /
		                            (float)ivObjectDimension.getVtLineLength(imageViewer.getTotalImageSize());



		// orientation of the marked line: diagonal (-1, 1), horizontal (0) or vertical (20)
		switch (regionMarker.getMarkLineOrientation())
		{
			// For a diagonal the result is the hypotenuse of the two converted sides, so 3 and 4
			// give 5. Orientations other than those handled here leave the distance at 0.
			case -1:
			case 1:
				distance = (float)Math.sqrt( Math.pow(calculatedWidth, 2) + Math.pow(calculatedHeight, 2) );
				break;
			case 0:
				distance = calculatedWidth;
				break;
			case 20:
				distance = calculatedHeight;
				break;
		}

		if(InsightConstants.USE_RESOURCE_BUNDLE)
		{
			((LocaleAwareJLabel)distanceAreaResultLabel).setText(new ValueString("" + distance));
			((LocaleAwareJLabel)instruction).setText(new ResourceBundleString[]{new KeyString("T_DISTANCE_CALCULATED")});
			((LocaleAwareJLabel)instruction).setFont("D_TEXT_FONT");
		}
		else
		{
			distanceAreaResultLabel.setText("" + distance);
			instruction.setText("Distance calculated.");
		}
		computedDistance = distance;
		distanceLastComputed = true;
		areaLastComputed = false;
	}

	/**
	 * Called when the size of the object has been changed and a new display
	 * has been copmuted.  This is used to determine whether the area or distance
	 * computation should be reprocessed in order to display the correct values.
	 */
	public void updateCalculations()
	{
		// If nothing was measured since the last cancel, the mode is NO_CALC_MODE and nothing is
		// recomputed; nor is a calculation whose points have not both been placed yet.
		if (regionMarker == null || awaitingPointOne || awaitingPointTwo)
			return;

		// Recomputes only the mode last started; after cancel the mode is NO_CALC_MODE and nothing
		// is recomputed.
		if (calculationMode == AREA_CALC_MODE)
			calculateArea();
		else if (calculationMode == DISTANCE_CALC_MODE)
			calculateDistance();
	}


	////////////////////////////////////////////////////////////////////
	//  PANEL CREATION AND POSITIONING MEMBER VARIABLES AND METHODS
	////////////////////////////////////////////////////////////////////

	protected void createComponents()
	{
		// Buttons are created and given their final widths first; the panel layout places
		// everything from these sizes.
		createButtons();
		if (InsightConstants.USE_RESOURCE_BUNDLE)
		{
			widthLabel          = createLabel(new ResourceBundleString[]{new KeyString("T_WIDTH")});
			heightLabel         = createLabel(new ResourceBundleString[]{new KeyString("T_HEIGHT")});
			distanceAreaLabel   = createLabel(new ResourceBundleString[]{new KeyString("T_DISTANCE_AREA")});
			dimensionsLabel     = createLabel(new ResourceBundleString[]{new KeyString("T_IMAGE_DIMENSIONS")});
			scalingLabel        = createLabel(new ResourceBundleString[]{new KeyString("T_IMAGE_SCALING")});
		}
		else
		{
			widthLabel          = createLabel("Width");
			heightLabel         = createLabel("Height");
			distanceAreaLabel   = createLabel("Distance/Area");
			dimensionsLabel     = createLabel("Image Dimensions");
			scalingLabel        = createLabel("Image Scaling");
		}

		// Both entry fields come from createTextEntryField, which registers this tool as their
		// document and key listener.
		widthEntryField  = createTextEntryField();
		heightEntryField = createTextEntryField();

		if (InsightConstants.USE_RESOURCE_BUNDLE)
		{
			distanceAreaResultLabel = createLabel(new ResourceBundleString[]{new ValueString("")});
		}
		else
		{
			distanceAreaResultLabel = createLabel("");
		}
		// The result label gets a line border in its own text color plus inner padding, so it
		// looks like a read-only field.
		distanceAreaResultLabel.setHorizontalAlignment(SwingConstants.LEFT);
		distanceAreaResultLabel.setBorder(
			new CompoundBorder(
				BorderFactory.createLineBorder(distanceAreaResultLabel.getForeground()),
				new EmptyBorder(0, 3, 0, 2)));

		if (InsightConstants.USE_RESOURCE_BUNDLE)
		{
			screenAreaLabel        = createLabel(new ResourceBundleString[]{new KeyString("T_VIEWABLE_SCREEN_AREA")});
			screenWidthLabel       = createLabel(new ResourceBundleString[]{new KeyString("T_WIDTH")});
			screenHeightLabel      = createLabel(new ResourceBundleString[]{new KeyString("T_HEIGHT")});
			// The unit label follows absoluteScaleMetric using the METRICS codes: 2 inches, 4
			// centimeters, 1 feet, 3 meters.
			if (absoluteScaleMetric == 2)
			{
				screenWidthUnitsLabel  = createLabel(new ResourceBundleString[]{new KeyString("T_INCHES")});
				screenHeightUnitsLabel = createLabel(new ResourceBundleString[]{new KeyString("T_INCHES")});
			}
			else if (absoluteScaleMetric == 4)
			{
				screenWidthUnitsLabel  = createLabel(new ResourceBundleString[]{new KeyString("T_CENTIMETERS")});
				screenHeightUnitsLabel = createLabel(new ResourceBundleString[]{new KeyString("T_CENTIMETERS")});
			}
			else if (absoluteScaleMetric == 1)
			{
				screenWidthUnitsLabel  = createLabel(new ResourceBundleString[]{new KeyString("T_FEET")});
				screenHeightUnitsLabel = createLabel(new ResourceBundleString[]{new KeyString("T_FEET")});
			}
			else if (absoluteScaleMetric == 3)
			{
				screenWidthUnitsLabel  = createLabel(new ResourceBundleString[]{new KeyString("T_METERS")});
				screenHeightUnitsLabel = createLabel(new ResourceBundleString[]{new KeyString("T_METERS")});
			}
			unitsLabel             = createLabel(new ResourceBundleString[]{new KeyString("T_METRIC")});

			((LocaleAwareJLabel)screenAreaLabel).setFont("D_TEXT_FONT");
			((LocaleAwareJLabel)screenWidthLabel).setFont("D_TEXT_FONT");
			((LocaleAwareJLabel)screenWidthUnitsLabel).setFont("D_TEXT_FONT");
			((LocaleAwareJLabel)screenHeightLabel).setFont("D_TEXT_FONT");
			((LocaleAwareJLabel)screenHeightUnitsLabel).setFont("D_TEXT_FONT");
			((LocaleAwareJLabel)unitsLabel).setFont("D_TEXT_FONT");
		}
		else
		{
			// Plain-string mode always shows inches, which matches absoluteScaleMetric staying at
			// 2 in that mode.
			screenAreaLabel        = createLabel("Viewable Screen Area:");
			screenWidthLabel       = createLabel("Width");
			screenWidthUnitsLabel  = createLabel("inches");
			screenHeightLabel      = createLabel("Height");
			screenHeightUnitsLabel = createLabel("inches");
			unitsLabel             = createLabel("Metric");
		}

		// Both screen fields are created before either one is filled, because each setText fires
		// insertUpdate, which reads both fields.
		screenWidthEntryField  = createTextEntryField();
		screenHeightEntryField = createTextEntryField();
		if(InsightConstants.USE_RESOURCE_BUNDLE)
		{
			((LocaleAwareJTextField)screenWidthEntryField).setText(new ValueString(""+InsightConstants.VIEWABLE_SCREEN_WIDTH));
			((LocaleAwareJTextField)screenHeightEntryField).setText(new ValueString(""+InsightConstants.VIEWABLE_SCREEN_HEIGHT));
		}
		else
		{
			screenWidthEntryField.setText(InsightConstants.VIEWABLE_SCREEN_WIDTH + "");
			screenHeightEntryField.setText(InsightConstants.VIEWABLE_SCREEN_HEIGHT + "");
		}

		// The box is built from RBS_METRICS or METRICS; both have the same order, so the index
		// lookups into METRICS hold in either mode.
		if(InsightConstants.USE_RESOURCE_BUNDLE)
		{
			// Width 94 is a starting size; createPanelsAndPositionComponents later stretches the
			// box to fill the space before the adjust buttons.
			unitsMenu = new LocaleAwareJComboBox(RBS_METRICS);
			((LocaleAwareJComboBox)unitsMenu).setSize(94, "D_MENU_HEIGHT");
			((LocaleAwareJComboBox)unitsMenu).setFont("D_BUTTON_FONT");
		}
		else
		{
			unitsMenu = new JComboBox(METRICS);
			unitsMenu.setSize(94, menuHeight);
		}
		// The item listener is added after construction, so the box's initial selection does not
		// call changeMetric.
		unitsMenu.addItemListener(this);
	}

	protected void createButtons()
	{
		if(InsightConstants.USE_RESOURCE_BUNDLE)
		{
			distanceButton = createButton(new ResourceBundleString[]{new KeyString("T_DISTANCE")}, DISTANCE_COMMAND);
			areaButton = createButton(new ResourceBundleString[]{new KeyString("T_AREA")}, AREA_COMMAND);
			scaleButton = createButton(new ResourceBundleString[]{new KeyString("T_RELATIVE_SIZE")}, SCALE_COMMAND);
			cancelButton   = createButton(new ResourceBundleString[]{new KeyString("T_CANCEL")}, CANCEL_COMMAND);
			adjustWidthButton = createButton(new ResourceBundleString[]{new KeyString("T_ADJUST_WIDTH")}, ADJUST_WIDTH_COMMAND);
			adjustHeightButton = createButton(new ResourceBundleString[]{new KeyString("T_ADJUST_HEIGHT")}, ADJUST_HEIGHT_COMMAND);
			setButton   = createButton(new ResourceBundleString[]{new KeyString("T_SET")}, SET_COMMAND);
			absoluteScaleButton = createButton(new ResourceBundleString[]{new KeyString("T_ACTUAL_SIZE")}, ABSOLUTE_SCALE_COMMAND);
		}
		else
		{
			distanceButton = createButton("distance", DISTANCE_COMMAND);
			areaButton = createButton("area", AREA_COMMAND);
			scaleButton = createButton("relative size", SCALE_COMMAND);
			cancelButton   = createButton("cancel", CANCEL_COMMAND);
			adjustWidthButton = createButton("adjust width", ADJUST_WIDTH_COMMAND);
			adjustHeightButton = createButton("adjust height", ADJUST_HEIGHT_COMMAND);
			setButton   = createButton("set", SET_COMMAND);
			absoluteScaleButton = createButton("actual size", ABSOLUTE_SCALE_COMMAND);
		}

		// The six operation buttons get the widest of their preferred widths so they line up in
		// columns: preferred widths of 80, 95 and 110 make all six 110 wide.
		int buttonWidth = 0;

		if (distanceButton.getPreferredSize().width > buttonWidth)
			buttonWidth = distanceButton.getPreferredSize().width;
		if (areaButton.getPreferredSize().width > buttonWidth)
			buttonWidth = areaButton.getPreferredSize().width;
		if (adjustWidthButton.getPreferredSize().width > buttonWidth)
			buttonWidth = adjustWidthButton.getPreferredSize().width;
		if (adjustHeightButton.getPreferredSize().width > buttonWidth)
			buttonWidth = adjustHeightButton.getPreferredSize().width;
		if (setButton.getPreferredSize().width > buttonWidth)
			buttonWidth = setButton.getPreferredSize().width;
		if (cancelButton.getPreferredSize().width > buttonWidth)
			buttonWidth = cancelButton.getPreferredSize().width;

		// Heights are set to menuHeight here, replacing the size createButton gave.
		distanceButton.setSize(buttonWidth, menuHeight);
		areaButton.setSize(buttonWidth, menuHeight);
		adjustWidthButton.setSize(buttonWidth, menuHeight);
		adjustHeightButton.setSize(buttonWidth, menuHeight);
		setButton.setSize(buttonWidth, menuHeight);
		cancelButton.setSize(buttonWidth, menuHeight);

		// The two scaling buttons are matched to each other separately from the other six.
		int scaleButtonWidth = 0;

		if (absoluteScaleButton.getPreferredSize().width > scaleButtonWidth)
			scaleButtonWidth = absoluteScaleButton.getPreferredSize().width;
		if (scaleButton.getPreferredSize().width > scaleButtonWidth)
			scaleButtonWidth = scaleButton.getPreferredSize().width;

		scaleButton.setSize(scaleButtonWidth, menuHeight);
		absoluteScaleButton.setSize(scaleButtonWidth, menuHeight);
	}

	protected void createPanelsAndPositionComponents()
	{
		// Positions are computed in pixels; margins are 10, the gap between related items is 5 and
		// the gap between columns is 10.
		int leftMargin = 10;
		int rightMargin = 10;
		int topMargin = 10;
		int bottomMargin = 10;
		int margin = 5;
		int offset = 10;

		// create and add all components to the distance and area panel
		distanceAreaPanel = new NoLayoutPanel();

		// The distance/area panel is laid out first, because the width/height panel sizes its
		// entry fields from distanceButton's x.
		distanceAreaPanel.setBackground(CollectionConfiguration.CONTROL_BACKGROUND);
		distanceAreaPanel.add(distanceAreaLabel);
		distanceAreaPanel.add(distanceAreaResultLabel);
		distanceAreaPanel.add(distanceButton);
		distanceAreaPanel.add(areaButton);

		// now size and position all the components
		distanceAreaLabel.setLocation(leftMargin - FONT_INSET, topMargin - margin);
		// The extra 5 pixels separate the heading from the row below; the same spacing is used
		// under each panel heading.
		distanceAreaResultLabel.setLocation(leftMargin, distanceAreaLabel.getY() + distanceAreaLabel.getHeight() + margin + 5);
		// Buttons are right-aligned: with panelWidth 345 and 110-pixel buttons, area sits at x 225
		// and distance at 105.
		areaButton.setLocation(panelWidth - (areaButton.getWidth() + rightMargin), distanceAreaResultLabel.getY());
		distanceButton.setLocation(areaButton.getX() - (distanceButton.getWidth() + offset),
		                           areaButton.getY());
		// The result label stretches to the distance button: from x 10 to 105 - 10 gives a width
		// of 85.
		distanceAreaResultLabel.setSize(distanceButton.getX() - offset - distanceAreaResultLabel.getX(),
		                                distanceAreaResultLabel.getHeight());

		// now size the panel
		distanceAreaPanel.setSize(panelWidth,
		                          distanceAreaResultLabel.getY() + distanceAreaResultLabel.getHeight() + bottomMargin);

		// create and add all components to the width and height panel
		widthHeightPanel = new NoLayoutPanel();
		widthHeightPanel.setBackground(CollectionConfiguration.CONTROL_BACKGROUND);
		widthHeightPanel.add(dimensionsLabel);
		widthHeightPanel.add(heightLabel);
		widthHeightPanel.add(heightEntryField);
		widthHeightPanel.add(widthLabel);
		widthHeightPanel.add(widthEntryField);
		widthHeightPanel.add(unitsLabel);
		widthHeightPanel.add(unitsMenu);
		widthHeightPanel.add(adjustHeightButton);
		widthHeightPanel.add(adjustWidthButton);
		widthHeightPanel.add(setButton);
		widthHeightPanel.add(cancelButton);

		// now size and position all the components
		dimensionsLabel.setLocation(leftMargin - FONT_INSET, topMargin - margin);
		// Height comes before width on the same row, and both fields line up with the buttons of
		// the distance/area panel.
		heightLabel.setLocation(leftMargin - FONT_INSET, dimensionsLabel.getY() + dimensionsLabel.getHeight() + margin + 5);
		heightEntryField.setLocation(heightLabel.getX() + heightLabel.getWidth() + margin + FONT_INSET, heightLabel.getY());
		// The height field ends 10 pixels before where the distance button starts in the panel
		// above.
		int entryFieldWidth = distanceButton.getX() - offset - heightEntryField.getX();
		heightEntryField.setSize(entryFieldWidth, heightEntryField.getHeight());

		widthLabel.setLocation(heightEntryField.getX() + heightEntryField.getWidth() + offset - FONT_INSET, heightLabel.getY());

		widthEntryField.setLocation(widthLabel.getX() + widthLabel.getWidth() + margin, widthLabel.getY());
		// The width field reuses that width but is capped so it still ends at the right margin.
		widthEntryField.setSize(Math.min(panelWidth - rightMargin - widthEntryField.getX(), entryFieldWidth),
		                        widthEntryField.getHeight());
		// The set button goes at the right edge, topMargin below the bottom of the field row;
		// cancel goes under it.
		setButton.setLocation(panelWidth - setButton.getWidth() - rightMargin, topMargin + widthEntryField.getY() + widthEntryField.getHeight());
		cancelButton.setLocation(setButton.getX(), setButton.getY() + setButton.getHeight() + margin);
		adjustHeightButton.setLocation(setButton.getX() - adjustHeightButton.getWidth() - offset,
		                               setButton.getY());
		adjustWidthButton.setLocation(adjustHeightButton.getX(), adjustHeightButton.getY() + adjustHeightButton.getHeight() + margin);
		// The units label and combo box share the set button's row, and the box stretches up to
		// the adjust-height button.
		unitsLabel.setLocation(leftMargin - FONT_INSET, setButton.getY());
		unitsMenu.setLocation(unitsLabel.getX() + unitsLabel.getWidth() + margin, unitsLabel.getY());
		// The box's height is kept; only its width is changed to fill the space.
		unitsMenu.setSize(adjustHeightButton.getX() - offset - unitsMenu.getX(), unitsMenu.getHeight());

		// now size the panel
		widthHeightPanel.setSize(panelWidth, adjustWidthButton.getY() + adjustWidthButton.getHeight() + bottomMargin);

		// create and add all components to the absolute scaling panel
		absoluteScalingPanel = new NoLayoutPanel();
		absoluteScalingPanel.setBackground(CollectionConfiguration.CONTROL_BACKGROUND);
		absoluteScalingPanel.add(scalingLabel);
		absoluteScalingPanel.add(screenAreaLabel);
		absoluteScalingPanel.add(screenWidthLabel);
		absoluteScalingPanel.add(screenWidthEntryField);
		absoluteScalingPanel.add(screenWidthUnitsLabel);
		absoluteScalingPanel.add(screenHeightLabel);
		absoluteScalingPanel.add(screenHeightEntryField);
		absoluteScalingPanel.add(screenHeightUnitsLabel);
		absoluteScalingPanel.add(absoluteScaleButton);
		absoluteScalingPanel.add(scaleButton);

		// now size and position all the components
		scalingLabel.setLocation(leftMargin - FONT_INSET, topMargin - margin);
		screenAreaLabel.setLocation(leftMargin - FONT_INSET, scalingLabel.getY() + scalingLabel.getHeight() + margin + 5);
		// Screen height is placed above screen width, both to the right of the screen-area label
		// with a 30-pixel gap.
		screenHeightLabel.setLocation(screenAreaLabel.getX() + screenAreaLabel.getWidth() + offset*3, screenAreaLabel.getY());
		screenHeightEntryField.setLocation(screenHeightLabel.getX() + screenHeightLabel.getWidth() + margin*2, screenHeightLabel.getY());
		// Both screen-size fields have a fixed width of 50 pixels.
		screenHeightEntryField.setSize(50, screenHeightEntryField.getHeight());
		screenHeightUnitsLabel.setLocation(screenHeightEntryField.getX() + screenHeightEntryField.getWidth() + margin - FONT_INSET, screenHeightLabel.getY());

		screenWidthLabel.setLocation(screenHeightLabel.getX(), screenHeightLabel.getY() + screenHeightLabel.getHeight() + margin);
		screenWidthEntryField.setLocation(screenHeightEntryField.getX(), screenHeightLabel.getY() + screenHeightLabel.getHeight() + margin);
		screenWidthEntryField.setSize(50, screenWidthEntryField.getHeight());
		screenWidthUnitsLabel.setLocation(screenWidthEntryField.getX() + screenWidthEntryField.getWidth() + margin - FONT_INSET, screenHeightLabel.getY() + screenHeightLabel.getHeight() + margin);

		// The scaling buttons line up with the adjust buttons above: actual size in the
		// adjust-height column, relative size one column to its left.
		scaleButton.setLocation(adjustHeightButton.getX() - scaleButton.getWidth() - offset,
		                        screenWidthLabel.getY() + screenWidthLabel.getHeight() + topMargin + margin);
		absoluteScaleButton.setLocation(adjustHeightButton.getX(), scaleButton.getY());

		// now size the panel
		absoluteScalingPanel.setSize(panelWidth, absoluteScaleButton.getY() + absoluteScaleButton.getHeight() + bottomMargin);
	}

	/**
	 * Creates a label with the MT Tool color and font scheme.
	 */
	protected JLabel createLabel(String labelText)
	{
		// The label's width is its preferred width and its height is menuHeight, so labels share
		// the row height of buttons and fields.
		JLabel label = new JLabel(labelText, SwingConstants.LEFT);
		label.setFont(CollectionConfiguration.BUTTON_FONT);
		label.setOpaque(false);
		label.setForeground(CollectionConfiguration.TEXT_COLOR);
		label.setFont(CollectionConfiguration.BUTTON_FONT);
		label.setBorder(new EmptyBorder(0, FONT_INSET, 0, 0));
		// Uses the preferred width for the text as it stands at creation time.
		label.setSize(label.getPreferredSize().width, menuHeight);

		return label;
	}

	protected JLabel createLabel(ResourceBundleString[] labelText)
	{
		// The resource-bundle version sets its font and height through keys, not through the
		// CollectionConfiguration values.
		JLabel label = new LocaleAwareJLabel(labelText, SwingConstants.LEFT);
		label.setOpaque(false);
		label.setForeground(CollectionConfiguration.TEXT_COLOR);
		((LocaleAwareJLabel)label).setFont("D_BUTTON_FONT");
		label.setBorder(new EmptyBorder(0, FONT_INSET, 0, 0));
		((LocaleAwareJLabel)label).setSize(label.getPreferredSize().width, "D_MENU_HEIGHT");

		return label;
	}

	/**
	 * Create a button with no text and a set of images.  MeasurementScalingTool is set
	 * to be the ActionListener and MouseListener.
	 */
	protected JButton createImageButton(ImageIcon passiveIcon, ImageIcon rolloverIcon, ImageIcon pressedIcon, String actionCommand)
	{
		// This tool is both the action listener and the mouse listener of the button.
		return createImageButton(passiveIcon, rolloverIcon, pressedIcon, actionCommand, this);
	}

	/**
	 * Create a button with no text and a set of images.
	 */
	protected JButton createImageButton(ImageIcon passiveIcon, ImageIcon rolloverIcon, ImageIcon pressedIcon, String actionCommand, ActionListener actionListener)
	{
		// Outside resource-bundle mode a plain JButton is created.
		JButton imageButton = null;
		if(InsightConstants.USE_RESOURCE_BUNDLE)
		{
			imageButton = new LocaleAwareJButton(passiveIcon);
		}
		else
		{
			imageButton = new JButton(passiveIcon);
		}
		imageButton.setRolloverIcon(rolloverIcon);
		imageButton.setPressedIcon(pressedIcon);
		imageButton.setFocusPainted(false);
		imageButton.setActionCommand(actionCommand);
		imageButton.addActionListener(actionListener);
		imageButton.addMouseListener(this);
		imageButton.setMargin(new Insets(0, 0, 0, 0));
		imageButton.setBorderPainted(false);
		imageButton.setContentAreaFilled(false);
		imageButton.setBorder(null);
		// The button is exactly the size of the passive icon, which therefore must not be null.
		imageButton.setSize(passiveIcon.getIconWidth(), passiveIcon.getIconHeight());
		return imageButton;
	}

	/**
	 * Create a button with no picture and only text; the background of the button is opaque,
	 * the color is the palette color, and the width is set to 105.
	 */
	protected JButton createButton(String text, String actionCommand)
	{
		// 105 is only the starting width; createButtons gives the buttons it makes equal widths
		// afterwards.
		return createButton(text, actionCommand, 105, SwingConstants.LEFT);
	}

	/**
	 * Create a button with no picture and only text; the background of the button is opaque,
	 * the color is the palette color, and the width can be changed.
	 */
	protected JButton createButton(String text, String actionCommand, int width)
	{
		return createButton(text, actionCommand, width, SwingConstants.LEFT);
	}

	/**
	 * Create a button with no picture and only text; the background of the button is opaque,
	 * the color is the palette color, and the width and justification can be changed.
	 */
	protected JButton createButton(String text, String actionCommand, int width, int alignment)
	{
		// The text is wrapped in a ValueString and passed, with this tool, to
		// MeasurementScalingToolClosure3.
		JButton button = new MeasurementScalingToolClosure3(this, new ValueString(text));
		button.putClientProperty("Button.disabledText", LinkEditorWindow.DISABLED_COLOR);
		button.setFont(CollectionConfiguration.BUTTON_FONT);
		button.setOpaque(true);
		button.setFocusPainted(false);
		button.setActionCommand(actionCommand);
		button.addActionListener(this);
		// The height always comes from menuHeight; the width comes from the argument.
		button.setSize(width, menuHeight);
		button.setHorizontalAlignment(alignment);

		return button;
	}

	protected JButton createButton(ResourceBundleString[] text, String actionCommand)
	{
		return createButton(text, actionCommand, 105, SwingConstants.LEFT);
	}

	/**
	 * Create a button with no picture and only text; the background of the button is opaque,
	 * the color is the palette color, and the width can be changed.
	 */
	protected JButton createButton(ResourceBundleString[] text, String actionCommand, int width)
	{
		return createButton(text, actionCommand, width, SwingConstants.LEFT);
	}

	/**
	 * Create a button with no picture and only text; the background of the button is opaque,
	 * the color is the palette color, and the width and justification can be changed.
	 */
	protected JButton createButton(ResourceBundleString[] text, String actionCommand, int width, int alignment)
	{
		// The button is built through MeasurementScalingToolClosure4 with this tool and the key
		// array.
		JButton button = new MeasurementScalingToolClosure4(this, text);
		button.putClientProperty("Button.disabledText", LinkEditorWindow.DISABLED_COLOR);
		// A LocaleAwareJButton takes its font and height by resource key; any other button uses
		// the CollectionConfiguration font and menuHeight.
		if (button instanceof LocaleAwareJButton)
		{
			((LocaleAwareJButton)button).setFont("D_BUTTON_FONT");
			((LocaleAwareJButton)button).setSize(width, "D_MENU_HEIGHT");
		}
		else
		{
			button.setFont(CollectionConfiguration.BUTTON_FONT);
			button.setSize(width, menuHeight);
		}
		button.setOpaque(true);
		button.setFocusPainted(false);
		button.setActionCommand(actionCommand);
		button.addActionListener(this);
		button.setHorizontalAlignment(alignment);

		return button;
	}


	/**
	 * Create a JTextEntryField using the MeasurementScalingTool's standard color and
	 * font scheme with the default size and column setting.
	 */
	public JTextField createTextEntryField()
	{
		// The default width 105 is a starting size; createPanelsAndPositionComponents resizes
		// every field it places.
		return createTextEntryField(105);
	}

	/**
	 * Create a JTextEntryField using the MeasurementScalingTool's standard color and
	 * font scheme with the default column setting and the width set by the width parameter.
	 */
	public JTextField createTextEntryField(int w)
	{
		// A LocaleAwareJTextField is created in both modes, so the casts in the resource-bundle
		// branches elsewhere hold for every entry field.
		JTextField entryField = new LocaleAwareJTextField();
		entryField.setBackground(CollectionConfiguration.CONTROL_BACKGROUND);
		entryField.setForeground(CollectionConfiguration.TEXT_COLOR);
		entryField.setCaretColor(CollectionConfiguration.TEXT_COLOR);
		entryField.setBorder(
				new CompoundBorder(
					new MatteBorder(1, 1, 1, 1, CollectionConfiguration.TEXT_COLOR),
					new MatteBorder(0, 4, 0, 4, CollectionConfiguration.CONTROL_BACKGROUND)));
		// In resource-bundle mode the height is read from the bundle's D_MENU_HEIGHT through the
		// irb field.
		if(InsightConstants.USE_RESOURCE_BUNDLE)
		{
			((LocaleAwareJTextField)entryField).setFont("D_ALT_TITLE_FONT");
			((LocaleAwareJTextField)entryField).setSize(w, irb.getHeightValue("D_MENU_HEIGHT"));
		}
		else
		{
			entryField.setFont(CollectionConfiguration.ALT_TITLE_FONT);
			entryField.setSize(w, menuHeight);
		}
		// Every field made here reports to insertUpdate/removeUpdate and keyReleased, which tell
		// the fields apart by source.
		entryField.getDocument().addDocumentListener(this);
		entryField.addKeyListener(this);

		return entryField;
	}

	public ImageViewer getImageViewer()
	{
		return imageViewer;
	}

	/** standard debug method **/
	public static void debugOut(String message, int level)
	{
		// Every message gets the "MSTool: " prefix.
		Debug.debugOut(("MSTool: " + message), level);
	}

	/** standard debug method **/
	public static void debugOut(String message)
	{
		// Messages without a level are logged at Debug.MEDIUM.
		debugOut(message, Debug.MEDIUM);
	}
}
