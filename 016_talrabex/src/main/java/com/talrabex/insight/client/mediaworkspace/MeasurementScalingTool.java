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
import com.talrabex.insight.client.RolloverButton;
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
import java.awt.Color;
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
 * A tool that calculates measurements within an image in relation to the image's physical dimensions, as well as facilitates
 * scaling one image in relation to another based on the real-world dimensions of both images. It can also remember the
 * physical dimensions of a displays viewable area so that absolute image scaling can be performed in future sessions for
 * this exact display.
 */
public class MeasurementScalingTool extends MediaWorkspacePaletteWindow implements ActionListener, DocumentListener,
	KeyListener, ItemListener, MediaViewerToolListener
{
	public static final String CANCEL_COMMAND = "cancel";
	public static final String MINIMIZE_COMMAND = "minimize-restore-window";
	public static final String DISTANCE_COMMAND = "distance-command";
	public static final String AREA_COMMAND = "area-command";
	public static final String SCALE_COMMAND = "scale-command";
	public static final String ADJUST_WIDTH_COMMAND = "adjust-width-command";
	public static final String ADJUST_HEIGHT_COMMAND = "adjust-height-command";
	public static final String SET_COMMAND = "set-command";
	public static final String ABSOLUTE_SCALE_COMMAND = "absolute-scale-command";

	public static final int TOOL_WIDTH = 365;
	public static final int RULER_THICKNESS = 18;

	public static final MetricNameTuple[] METRICS = new MetricNameTuple[] {
		new MetricNameTuple("feet", 1),
		new MetricNameTuple("inches", 2),
		new MetricNameTuple("meters", 3),
		new MetricNameTuple("centimeters", 4)
	};

	public static final MetricNameTuple[] RBS_METRICS = new MetricNameTuple[] {
		new MetricNameTuple(new ResourceBundleString[] {new KeyString("T_FEET")}, 1),
		new MetricNameTuple(new ResourceBundleString[] {new KeyString("T_INCHES")}, 2),
		new MetricNameTuple(new ResourceBundleString[] {new KeyString("T_METERS")}, 3),
		new MetricNameTuple(new ResourceBundleString[] {new KeyString("T_CENTIMETERS")}, 4)
	};

	public static final int NO_CALC_MODE = 1;
	public static final int AREA_CALC_MODE = 2;
	public static final int DISTANCE_CALC_MODE = 3;

	public static final int FONT_INSET = 2;

	/** The media workspace of which this tool is a part. */
	protected MediaWorkspace mediaWorkspace;

	/** The main image viewer window of this tool. */
	protected ImageViewer imageViewer;

	/** The dimension object for the image displayed in this tool. */
	protected ObjectDimension ivObjectDimension;

	/** Button to close this tool's window. */
	protected JButton closeButton;

	/** Button to minimize this tool's window. */
	protected JButton minimizeButton;

	/** Button to restore this tool's window to normal size */
	protected JButton restoreButton;

	/** The "cancel" button. Disables whatever is going on. */
	protected JButton cancelButton;

	/** A panel without a layout manager that gives the horizontal ruler a cap and the vertical ruler a foot. */
	protected JPanel cornerCap;

	// Components in the Image Dimensions panel
	/** Label to describe the width entry field. */
	protected JLabel widthLabel;

	/** Label to describe the height entry field. */
	protected JLabel heightLabel;

	/** Field showing this tool's ivObjectDimension width. */
	protected JTextField widthEntryField;

	/** Field showing this tool's ivObjectDimension height. */
	protected JTextField heightEntryField;

	// Components in the Distance and Area panel
	/** The caption for the calculation result field. */
	protected JLabel distanceAreaLabel;

	/** A field showing the results of a completed area or distance calculation. */
	protected JLabel distanceAreaResultLabel;

	/** Button to toggle setting of a distance calculation. */
	protected JButton distanceButton;

	/** Button to toggle setting of an area calculation. */
	protected JButton areaButton;

	// Components in the Image Scaling panel
	/** Button to scale the other open images relative to this tool's image. */
	protected JButton scaleButton;

	/** Caption for the Image Dimensions panel. */
	protected JLabel dimensionsLabel;

	/** Label for the units menu. */
	protected JLabel unitsLabel;

	/** The menu that allows the user to change which units of measure are displayed in this tool. */
	protected JComboBox unitsMenu;

	/** A button to toggle the changing of dimension width. */
	protected JButton adjustWidthButton;

	/** A button to toggle the changing of dimension height. */
	protected JButton adjustHeightButton;

	/** A button to confirm an adjustment to the dimensions of objectDimension. */
	protected JButton setButton;

	/** Flag signifying that the width of objectDimension is currently being changed. */
	protected boolean adjustingWidth = false;

	/** Flag signifying that the height of objectDimension is currently being changed. */
	protected boolean adjustingHeight = false;

	// Components in the Absolute Scaling Panel
	/** Caption for the viewable screen area entry fields. */
	protected JLabel screenAreaLabel;

	/** Caption for the width entry field. */
	protected JLabel screenWidthLabel;

	/** Label for the units of measurement of the screen width entry field. */
	protected JLabel screenWidthUnitsLabel;

	/** Field for the width of the viewable screen area. */
	protected JTextField screenWidthEntryField;

	/** Caption for the height entry field. */
	protected JLabel screenHeightLabel;

	/** Label for the units of measurement of the screen height entry field. */
	protected JLabel screenHeightUnitsLabel;

	/** Field for the height of the viewable screen area. */
	protected JTextField screenHeightEntryField;

	/** Button to scale the image to its actual size on the screen. */
	protected JButton absoluteScaleButton;

	/** Caption for the Absolute Scaling panel. */
	protected JLabel scalingLabel;

	/** The resion marker that indicates the area selected for area and distance calculations. */
	protected RegionMarker regionMarker = null;

	protected boolean awaitingPointOne = false;
	protected boolean awaitingPointTwo = false;
	protected boolean calculatingArea = false;
	protected boolean calculatingDistance = false;

	// Fields to store last compute distance or area value, if any.
	protected boolean areaLastComputed = false;
	protected boolean distanceLastComputed = false;
	protected float computedArea = 0;
	protected float computedDistance = 0;

	/** Vertical ruler to use when showing dimensions for the calculator tool. */
	protected MeasurementRuler vRuler;

	/** Horizontal ruler to use when showing dimensions for the calculator tool. */
	protected MeasurementRuler hRuler;

	/** The movable line for the image's height. */
	protected MovableLine vLine;

	/** The movable line for the image's width. */
	protected MovableLine hLine;

	protected int hLineResolution;
	protected int vLineResolution;

	/** The panel to hold the image dimension calibration components. */
	protected JPanel widthHeightPanel;

	/** The panel to hold the distance and area components. */
	protected JPanel distanceAreaPanel;

	/** The panel to hold the absolute scaling components. */
	protected JPanel absoluteScalingPanel;

	/** The bar to hold the informational text area with the instructions in it. */
	protected JPanel instructionBar;

	/** The place to display tips and instructions, as well as status of tool values. */
	protected JLabel instruction;

	protected int panelWidth = 345;

	/** The window that is displayed when calculator is minimized. */
	protected JPanel minimizedWindow;

	/** Caption for the minimized window version of the calculator. */
	protected JLabel minimizedLabel;

	/** The dimension of the measurement tool's window when it is in normal, non-minimized, state. */
	protected Dimension normalWindowSize;

	/** Signifies whether or not this window is minimized. */
	protected boolean isMinimized = false;

	/** A flag set when a calculator is not visible because the window's size has been set to zero. */
	protected boolean sizedToInvisible = false;

	/** The calculation this tool is currently set up for. */
	protected int calculationMode = NO_CALC_MODE;

	protected InsightResourceBundle irb = InsightResourceBundleManager.getInstance().getInsightResourceBundle();

	protected int menuHeight = CollectionConfiguration.MENU_HEIGHT;

	/** The metric to use, by default, when scaling images to the dimensions of the viewable screen on this computer. */
	protected int absoluteScaleMetric = 4;

	//-------------------------------------------------------------------------
	//----------------------------------CONSTRUCTOR----------------------------

	/**
	 * Creates an image calculator for the supplied mediaWorkspaceParent and imageViewerParent objects.
	 *
	 * @param mediaWorkspaceParent the MediaWorkspace the tool is created by.
	 * @param imageViewerParent the ImageViewer window the tool is created for.
	 */
	public MeasurementScalingTool (MediaWorkspace mediaWorkspaceParent, ImageViewer imageViewerParent)
	{
		super(mediaWorkspaceParent.getDesktop());

		mediaWorkspace = mediaWorkspaceParent;
		imageViewer = imageViewerParent;
		// Registers this tool with the viewer. setImageViewer and closeWindow undo this with
		// setActiveMSTool(null).
		imageViewer.setActiveMSTool(this);
		ivObjectDimension = imageViewer.getObjectDimension();

		// With resource bundles enabled, the menu height and the default metric for absolute
		// scaling come from the bundle, not the built-in defaults.
		if (InsightConstants.USE_RESOURCE_BUNDLE)
		{
			InsightResourceBundle irb = InsightResourceBundleManager.getInstance().getInsightResourceBundle();
			menuHeight = irb.getHeightValue("D_MENU_HEIGHT");
			absoluteScaleMetric = irb.getDefaultMetric();
		}

		CaptionListener cl;

		// The control grip
		if (InsightConstants.USE_RESOURCE_BUNDLE)
		{
			cl = new CaptionListener(mediaWorkspace.getStatusBar(),
				new ResourceBundleString [] {new KeyString("T_MOVE_MEASUREMENT_SCALING_TOOL")} );
		}
		else
			cl = new CaptionListener(mediaWorkspace.getStatusBar(), "Move the measurement and scaling tool.");

		if (InsightConstants.USE_RESOURCE_BUNDLE)
			((LocaleAwareJLabel)controlGrip).setText(new ResourceBundleString[] {new KeyString("T_MEASUREMENT_AND_SCALING")});
		else
			controlGrip.setText("Measurement and Scaling");

		controlGrip.setForeground(CollectionConfiguration.TEXT_COLOR);
		controlGrip.addMouseListener(cl);

		//the close button, used to close this window
		closeButton = SimpleComponent.createImageButton(UIManager.getIcon(
			"InsightInternalWindow.closeIcon"), null, null, "control-measure-scale", null, mediaWorkspace.getControlPanel());

		if (InsightConstants.USE_RESOURCE_BUNDLE)
		{
			((LocaleAwareJButton)closeButton).setToolTipText(new ResourceBundleString[] {
				new KeyString("T_CLOSE_MEASUREMENT_SCALING_TOOL")} );
			cl = new CaptionListener(mediaWorkspace.getStatusBar(),
				new ResourceBundleString [] {new KeyString("T_CLOSE_MEASUREMENT_SCALING_TOOL")} );
		}
		else
		{
			closeButton.setToolTipText("Close measurement and scaling tool");
			cl = new CaptionListener(mediaWorkspace.getStatusBar(), "Close the measurement and scaling tool.");
		}

		closeButton.addMouseListener(cl);

		//the minimize button, used to minimize this window
		minimizeButton = SimpleComponent.createImageButton(UIManager.getIcon(
			"InsightInternalWindow.minimizeIcon"), null, null, MINIMIZE_COMMAND, null, this);

		if (InsightConstants.USE_RESOURCE_BUNDLE)
		{
			((LocaleAwareJButton)minimizeButton).setToolTipText(new ResourceBundleString[] {
				new KeyString("T_MINIMIZE_MEASUREMENT_SCALING_TOOL")} );
			cl = new CaptionListener(mediaWorkspace.getStatusBar(),
				new ResourceBundleString [] {new KeyString("T_MINIMIZE_MEASUREMENT_SCALING_TOOL")} );
		}
		else
		{
			minimizeButton.setToolTipText("Minimize measurement and scaling tool");
			cl = new CaptionListener(mediaWorkspace.getStatusBar(), "Minimize the measurement and scaling tool.");
		}

		minimizeButton.addMouseListener(cl);

		// The restore button, used to restore the window from minimized state.
		restoreButton = SimpleComponent.createImageButton(InsightInternalWindow.PASSIVE_RESTORE_ICON,
			InsightInternalWindow.ROLLOVER_RESTORE_ICON, null, MINIMIZE_COMMAND, null, this);

		if (InsightConstants.USE_RESOURCE_BUNDLE)
		{
			((LocaleAwareJButton)restoreButton).setToolTipText(
				new ResourceBundleString[] {new KeyString("T_RESTORE_MEASUREMENT_SCALING_TOOL")} );
			cl = new CaptionListener(mediaWorkspace.getStatusBar(),
				new ResourceBundleString [] {new KeyString("T_RESTORE_MEASUREMENT_SCALING_TOOL")} );
		}
		else
		{
			restoreButton.setToolTipText("Restore measurement and scaling tool");
			cl = new CaptionListener(mediaWorkspace.getStatusBar(), "Restore the measurement and scaling tool.");
		}

		restoreButton.addMouseListener(cl);

		//place a panel here so it fills in the gap at the intersection of the two rulers.
		cornerCap = new JPanel(null);
		cornerCap.setBackground(CollectionConfiguration.CONTROL_BACKGROUND);
		cornerCap.setOpaque(true);


		minimizedWindow = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		minimizedWindow.setBackground(CollectionConfiguration.CONTROL_BACKGROUND);
		minimizedWindow.setOpaque(true);

		if (InsightConstants.USE_RESOURCE_BUNDLE)
		{
			minimizedLabel = new LocaleAwareJLabel(new ResourceBundleString[] {
				new KeyString("T_MEASUREMENT_SCALING")}, SwingConstants.LEFT);
			((LocaleAwareJLabel)minimizedLabel).setFont("D_TEXT_FONT");
		}
		else
			minimizedLabel = new JLabel("Measurement/Scaling");

		minimizedLabel.setBackground(CollectionConfiguration.CONTROL_BACKGROUND);
		minimizedLabel.setForeground(CollectionConfiguration.TEXT_COLOR);
		minimizedLabel.setBorder(LargeThumbnailFrame.BUTTON_BORDER);

		// Components must exist before the panels are built, because the panel layout reads their
		// sizes.
		createComponents();
		createPanelsAndPositionComponents();

		// The inforation bar lets the user know what is going on, or how to perform the actions of this window.
		if (InsightConstants.USE_RESOURCE_BUNDLE)
		{
			instruction = new LocaleAwareJLabel(new ResourceBundleString[] {
				new KeyString("T_INSTRUCTIONS")}, SwingConstants.LEFT);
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
		if (InsightConstants.USE_RESOURCE_BUNDLE)
			instructionBar.setSize(panelWidth, menuHeight);
		else
			instructionBar.setSize(panelWidth, 18);
		instructionBar.add(instruction, BorderLayout.WEST);

		// Create the rulers
		vRuler = new MeasurementRuler(0);
		hRuler = new MeasurementRuler(1);

		hRuler.setSize(panelWidth, RULER_THICKNESS);

		Container pane = this.getContentPane();

		// AddWidgets to the content pane
		pane.add(widthHeightPanel);
		pane.add(distanceAreaPanel);
		pane.add(absoluteScalingPanel);
		pane.add(instructionBar);
		pane.add(closeButton, 0);
		pane.add(minimizeButton, 0);
		pane.add(cornerCap);
		pane.add(vRuler);
		pane.add(hRuler);
		pane.addMouseListener(this);

		// Size the window
		int windowHeight = 18 +
			widthHeightPanel.getHeight() + distanceAreaPanel.getHeight() + absoluteScalingPanel.getHeight() +
			instructionBar.getHeight() + hRuler.getHeight() + 10;
		// The vertical ruler runs from below the control grip down to the top of the horizontal
		// ruler, where cornerCap fills the meeting corner.
		vRuler.setSize(RULER_THICKNESS, windowHeight - hRuler.getHeight() - 22);
		setSize(TOOL_WIDTH, windowHeight);

		// The set button stays off until a width or height adjustment is started.
		setButton.setEnabled(false);
		calibrateTool();

		if (ivObjectDimension != null && ivObjectDimension.isWidthValid() && ivObjectDimension.isHeightValid())
			imageViewer.showRulers(true);

		// This runs last, so the saved screen size overwrites the constant defaults put into the
		// fields by createComponents().
		setRecordedViewableScreenDimension();
	}

	//-------------------------------------------------------------------------
	//-------------------------------PUBLIC METHODS----------------------------

	/**
	 * Layout all the internal components of the tool to fit into the window's current bounds.
	 */
	public void doLayout ()
	{
		super.doLayout();

		// The control grip always spans the full width and is 18 pixels high. The close and
		// minimize buttons are right-aligned and vertically centred inside it.
		controlGrip.setBounds(0, 0, getWidth(), 18);
		closeButton.setLocation(controlGrip.getWidth() - controlGrip.getInsets().right - closeButton.getWidth(),
			(controlGrip.getHeight()-closeButton.getHeight())/2);
		minimizeButton.setLocation(closeButton.getX() - 2 - minimizeButton.getWidth(), closeButton.getY());
		widthHeightPanel.setLocation(0, controlGrip.getHeight() + 2);
		distanceAreaPanel.setLocation(0, widthHeightPanel.getY() + widthHeightPanel.getHeight() + 2);
		absoluteScalingPanel.setLocation(0, distanceAreaPanel.getY() + distanceAreaPanel.getHeight() + 2);
		instructionBar.setLocation(0, absoluteScalingPanel.getY() + absoluteScalingPanel.getHeight() + 2);
		hRuler.setLocation(0, instructionBar.getY() + instructionBar.getHeight() + 2);
		// The vertical ruler is fixed to the right edge at TOOL_WIDTH, not the current width.
		vRuler.setLocation(TOOL_WIDTH - vRuler.getWidth(), controlGrip.getHeight() + 2);
		cornerCap.setBounds(vRuler.getX(), hRuler.getY(), vRuler.getWidth(), hRuler.getHeight());
	} // End of doLayout()

	/**
	 * Minimize the window to the status bar.
	 *
	 */
	public void minimize ()
	{
		if (!isMinimized)
		{
			setVisible(false);
			unrolloverButtons();
			minimizedWindow.removeAll();
			minimizedWindow.add(minimizedLabel);
			minimizedWindow.add(restoreButton);
			// The minimized panel keeps only the label and restore button, at RULER_THICKNESS
			// height, inside the status bar.
			minimizedWindow.setSize(minimizedWindow.getPreferredSize().width, RULER_THICKNESS);
			mediaWorkspace.getStatusBar().addControlPanel(minimizedWindow);
			isMinimized = true;
			minimizedWindow.doLayout();
		}
	} // End of minimize()

	/**
	 * Restores the window back to it's non-minimized state.
	 *
	 */
	public void restore ()
	{
		if (isMinimized)
		{
			// Removing the panel from the status bar before showing the window keeps the tool from
			// appearing in both places at once.
			mediaWorkspace.getStatusBar().removeControlPanel(minimizedWindow);
			setVisible(true);
			isMinimized = false;
		}
	} // End of restore()

	/**
	 * Reset the rollover icons for the minimize and restore buttons.
	 *
	 */
	protected void unrolloverButtons ()
	{
		minimizeButton.getModel().setRollover(false);
		restoreButton.getModel().setRollover(false);
	} // End of unrolloverButtons()

	/**
	 * Set whether the window is visible. The window is hidden by sizing it to zero and shown again by restoring its
	 * previous size. This does not change the closed state of the window.
	 *
	 * @param visible Set to true and the window is shown.  Set to false and the window is hidden.
	 */
	public void setVisible (boolean visible)
	{
		// Acts only when the requested state differs from the current one. Repeated calls are
		// no-ops, so normalWindowSize is never overwritten with the zero size.
		if (sizedToInvisible == visible)
		{
			sizedToInvisible = !visible;
			if (visible)
			{
				setSize(normalWindowSize);
				doLayout();
			}
			else
			{
				// The real size is saved before shrinking to zero, so that showing the window
				// again can restore it.
				normalWindowSize = getSize();
				setSize(0, 0);
			}
		}
	} // End of setVisible(boolean)

	/**
	 * Overrides the isVisible method to return false always if the window has been set to an invisible (zero) size.
	 *
	 * @return true is returned when the window is visible. False otherwise.
	 */
	public boolean isVisible ()
	{
		// A window that has been sized to zero still reports visible to the superclass, so this
		// flag is checked as well.
		return super.isVisible() && !sizedToInvisible;
	} // End of isVisible()

	//-------------------------------------------------------------------------
	//---------------------------EVENT HANDLING METHODS------------------------

	/**
	 * Assigns a new image viewer to the calculator and calibrates it based on that image viewer's
	 * ivObjectDimension.
	 *
	 * @param imageViewerParent the ImageViewer that will be taking control of this tool.
	 */
	public void setImageViewer (ImageViewer imageViewerParent)
	{
		if (imageViewer != imageViewerParent)
		{
			// The old viewer must be wiped while imageViewer still refers to it, because
			// wipeImageViewer removes lines, markers, rulers and the listener from that viewer.
			wipeImageViewer();
			// Detaches this tool from the old viewer before attaching it to the new one, so only
			// one viewer treats it as its active tool.
			imageViewer.setActiveMSTool(null);
			imageViewer = imageViewerParent;
			imageViewer.setActiveMSTool(this);
			ivObjectDimension = imageViewer.getObjectDimension();

			if (ivObjectDimension != null && ivObjectDimension.isWidthValid() && ivObjectDimension.isHeightValid())
				imageViewer.showRulers(true);

			if (InsightConstants.USE_RESOURCE_BUNDLE)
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
			// The previous result belongs to the old image, so a later change of units must not
			// convert it.
			areaLastComputed = false;
			distanceLastComputed = false;

			calibrateTool();
		}
	} // End of setImageViewer(ImageViewer)

	/**
	 * The true size of the image being viewed has changed, often due to a scaling insruction, so SMTool takes action if
	 * needed.
	 *
	 */
	public void totalImageSizeChanged ()
	{
		// While an adjustment is open, the movable line is rebuilt for the new image size instead
		// of recalibrating. Otherwise calibrateTool() would disable the entry field in use.
		if (adjustingHeight)
			adjustHeight(); // Reconfigures the movable line for the new size.

		if (adjustingWidth)
			adjustWidth(); // Reconfigures the movable line for the new size.

		if (!adjustingWidth && !adjustingHeight)
			calibrateTool();
	} // End of totalImageSizeChanged()

	/**
	 * Notification that an image viewer has been closed.
	 *
	 * @param iv the ImageViewer that was closed.
	 */
	public void imageViewerClosed (ImageViewer iv)
	{
		if (imageViewer == iv)
		{
			// Nothing to do here.
		}
	} // End of imageViewerClosed(ImageViewer)

	/**
	 * Disassociate everything from the current image viewer being used by the MS Tool.
	 *
	 */
	public void wipeImageViewer ()
	{
		// Lines and markers are removed only if they were ever created. They are kept as fields,
		// so the same objects are reused the next time.
		if (hLine != null)
			imageViewer.removeMovableLine(hLine);

		if (vLine != null)
			imageViewer.removeMovableLine(vLine);

		if (regionMarker != null)
			imageViewer.removeRegionMarker(regionMarker);

		imageViewer.showRulers(false);

		imageViewer.removeMediaViewerToolListener(this);

		// The entry fields stay disabled until an adjust button enables them again.
		widthEntryField.setEnabled(false);
		heightEntryField.setEnabled(false);

		adjustingWidth = false;
		adjustingHeight = false;

		awaitingPointOne = false;
		awaitingPointTwo = false;
		calculatingArea = false;
		calculatingDistance = false;
	} // End of wipeImageViewer()

	/**
	 * Closes this window.
	 *
	 */
	public void closeWindow ()
	{
		// A minimized tool lives in the status bar, so its panel is removed from there before the
		// window closes.
		if (isMinimized)
			mediaWorkspace.getStatusBar().removeControlPanel(minimizedWindow);

		wipeImageViewer();
		imageViewer.setActiveMSTool(null);

		try
		{
			super.setClosed(true);
		}
		catch (Exception exc)
		{
			debugOut("Exception while closing measurement and scaling tool: " + exc);
		}
	} // End of closeWindow()

	/**
	 * The handler for the first or second point selectors from a mouse-click on the image currently being viewed in
	 * imageViewer.
	 *
	 * @param imagePoint the Point where the user pressed the mouse on the image currently being shown.
	 * @param mv the MediaViewer that reports the click.
	 */
	public void mousePressedOnMedia (Point imagePoint, MediaViewer mv)
	{
		// Clicks from any viewer other than the one this tool is attached to are ignored.
		if (awaitingPointOne && imageViewer == mv)
		{
			awaitingPointOne = false;
			// The region marker type is chosen from the calculation in progress. With neither
			// calculation active, no marker is created and the second point is never awaited.
			if (calculatingArea)
				regionMarker = new RegionMarker(1, this);
			else if (calculatingDistance)
				regionMarker = new RegionMarker(0, this);

			if (regionMarker != null)
			{
				Rectangle imageBounds = imageViewer.getVirtualViewport().getImageBounds();
				// The click point is relative to the visible image, so the image bounds offset is
				// added to store the point in full-image coordinates.
				regionMarker.setPointOne(new Point(imagePoint.x + imageBounds.x, imagePoint.y + imageBounds.y));
				imageViewer.addRegionMarker(regionMarker);

				awaitingPointTwo = true;

				if (InsightConstants.USE_RESOURCE_BUNDLE)
				{
					((LocaleAwareJLabel)instruction).setText(
						new ResourceBundleString[] {new KeyString("T_CLICK_SECOND_POINT")});
					((LocaleAwareJLabel)instruction).setFont("D_TEXT_FONT");
				}
				else
					instruction.setText("Click the second point on the image.");
			}
		}
		else if (awaitingPointTwo && imageViewer == mv)
		{
			awaitingPointTwo = false;
			// After the second point the listener is removed, so further clicks do not start a new
			// measurement until area() or distance() is used again.
			imageViewer.removeMediaViewerToolListener(this);
			if (regionMarker != null)
			{
				Rectangle imageBounds = imageViewer.getVirtualViewport().getImageBounds();
				regionMarker.setPointTwo(new Point(imagePoint.x + imageBounds.x, imagePoint.y + imageBounds.y));
			}

			if (calculatingArea)
				calculateArea();
			else if (calculatingDistance)
				calculateDistance();
		}
	} // End of mousePressedOnMedia(...)

	/**
	 * Processes the choice made from the measure menu.
	 *
	 * @param e the ItemEvent that describes the item that was selected.
	 */
	public void itemStateChanged (ItemEvent e)
	{
		if (e.getStateChange() == ItemEvent.SELECTED)
		{
			if (e.getItemSelectable() == unitsMenu)
				changeMetric(METRICS[unitsMenu.getSelectedIndex()].metric);
		}
	} // End of itemStateChanged(ItemEvent)

	public void keyPressed (KeyEvent e)
	{
	} // End of keyPressed(KeyEvent)

	/**
	 * Handles the enter and escape keys in the entry fields.
	 *
	 * @param e the KeyEvent that was released.
	 */
	public void keyReleased (KeyEvent e)
	{
		// Enter only triggers the action when no input method editor is in use.
		InsightResourceBundle irb = InsightResourceBundleManager.getInstance().getInsightResourceBundle();

		if (e.getSource() == widthEntryField)
		{
			// Enter triggers the button only when the P_USE_IME setting is 0, so that Enter used
			// to confirm input-method text does not also submit the value.
			if ((e.getKeyCode() == KeyEvent.VK_ENTER)  && (irb.getInteger("P_USE_IME", 0) == 0))
				setButton.doClick();
			else if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
				cancel();

			// Letter and Escape keys are consumed so they do not reach other listeners. Digits and
			// editing keys pass through.
			consumeKeyEvent(e);
		}
		else if (e.getSource() == heightEntryField)
		{
			if ((e.getKeyCode() == KeyEvent.VK_ENTER)  && (irb.getInteger("P_USE_IME", 0) == 0))
				setButton.doClick();
			else if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
				cancel();

			consumeKeyEvent(e);
		}
		else if (e.getSource() == screenWidthEntryField)
		{
			if ((e.getKeyCode() == KeyEvent.VK_ENTER)  && (irb.getInteger("P_USE_IME", 0) == 0))
				absoluteScaleButton.doClick();

			consumeKeyEvent(e);
		}
		else if (e.getSource() == screenHeightEntryField)
		{
			if ((e.getKeyCode() == KeyEvent.VK_ENTER)  && (irb.getInteger("P_USE_IME", 0) == 0))
				absoluteScaleButton.doClick();

			consumeKeyEvent(e);
		}
	} // End of keyReleased(KeyEvent)

	public void keyTyped (KeyEvent e)
	{
	} // End of keyTyped(KeyEvent)

	/**
	 * Helper method to consume letter and escape key events.
	 * @param e the KeyEvent to consume.
	 */
	protected void consumeKeyEvent (KeyEvent e)
	{
		// VK_A to VK_Z covers the letter keys as a contiguous range of key codes.
		if ((e.getKeyCode() >= KeyEvent.VK_A && e.getKeyCode() <= KeyEvent.VK_Z) || (e.getKeyCode() == KeyEvent.VK_ESCAPE))
		{
			e.consume();
		}
	} // End of consumeKeyEvent(KeyEvent)

	/**
	 * Documents changed notifications from the text entry fields.
	 *
	 * @param e the DocumentEvent that notifies of the text entry field change.
	 */
	public void changedUpdate (DocumentEvent e)
	{
	} // End of changedUpdate(DocumentEvent)

	/**
	 * Documents changed notifications from the text entry fields.
	 *
	 * @param e the DocumentEvent that notifies of the text entry field change.
	 */
	public void insertUpdate (DocumentEvent e)
	{
		// The set button needs a non-empty value in whichever field is being adjusted.
		if (adjustingWidth)
			setButton.setEnabled(widthEntryField.getText().length() > 0);
		else if (adjustingHeight)
			setButton.setEnabled(heightEntryField.getText().length() > 0);

		// Absolute scaling needs both screen sizes to parse as positive numbers. A parse failure
		// disables the button, and nothing here changes the button while the object dimension is
		// invalid.
		if (ivObjectDimension.isValid())
		{
			// Enable the absolute scaling button only when valid values are entered in the screen dimension setup entry
			// fields and if a valid object dimension has been provided.
			try
			{
				absoluteScaleButton.setEnabled(screenWidthEntryField.getText().length() > 0 &&
					ObjectDimension.parseFloat(screenWidthEntryField.getText()) > 0 &&
					screenHeightEntryField.getText().length() > 0 &&
					ObjectDimension.parseFloat(screenHeightEntryField.getText()) > 0);
			}
			catch (Exception exc)
			{
				absoluteScaleButton.setEnabled(false);
			}
		}
		// Else the object was set to an invalid dimension some where, and absolute scaling button must be disabled.
	} // End of insertUpdate(DocumentEvent)

	/**
	 * Documents changed notifications from the text entry fields.
	 *
	 * @param e the DocumentEvent that notifies of the text entry field change.
	 */
	public void removeUpdate (DocumentEvent e)
	{
		// Removals use the same checks as insertions, so clearing a field disables the dependent
		// buttons.
		insertUpdate(e); // Treat remove just as an insert.
	} // End of removeUpdate(DocumentEvent)

	/**
	 * Handles button clicks for this window.
	 *
	 * @param e - the action event that was fired.
	 */
	public void actionPerformed (ActionEvent e)
	{
		String command = e.getActionCommand();

		debugOut("Received command: " + command);

		// This literal matches MINIMIZE_COMMAND, which both the minimize and restore buttons send.
		// sizedToInvisible decides which way the toggle goes.
		if (command.equalsIgnoreCase("minimize-restore-window"))
		{
			if (sizedToInvisible)
				restore();
			else
				minimize();
		}
		else if (command.equals(CANCEL_COMMAND))
			cancel();
		else if (command.equals(ADJUST_WIDTH_COMMAND))
			adjustWidth();
		else if (command.equals(ADJUST_HEIGHT_COMMAND))
			adjustHeight();
		else if (command.equals(SET_COMMAND))
			set();
		else if (command.equals(SCALE_COMMAND))
			scale();
		else if (command.equals(AREA_COMMAND))
			area();
		else if (command.equals(DISTANCE_COMMAND))
			distance();
		else if (command.equals(ABSOLUTE_SCALE_COMMAND))
			absoluteScale();
	} // End of actionPerformed(ActionEvent)

	//-------------------------------------------------------------------------
	//--------------------------------PRIVATE METHODS--------------------------

	/**
	 * Loads up the preference values for the size of the viewable screen area on this computer, which was previously entered
	 * by the user.
	 *
	 */
	protected void setRecordedViewableScreenDimension ()
	{
		InsightSettings settings = Insight.getInsightSettings();

		// Set the screen's unit of measure.
		try
		{
			// Each setting is read in its own try block, so a missing or bad value keeps the
			// current constant while the other values still load.
			InsightConstants.VIEWABLE_SCREEN_METRIC = settings.getScreenMetric();
		}
		catch (Exception exc)
		{
			// Just leave the current value in there.
		}

		// Set the screen's width dimension.
		try
		{
			InsightConstants.VIEWABLE_SCREEN_WIDTH = ObjectDimension.parseFloat(settings.getScreenWidth());

			// Adjust screen size value based on the saved screen metric.
			if (absoluteScaleMetric != InsightConstants.VIEWABLE_SCREEN_METRIC)
			{
				InsightConstants.VIEWABLE_SCREEN_WIDTH = ObjectDimension.convertMetric(InsightConstants.VIEWABLE_SCREEN_WIDTH,
					InsightConstants.VIEWABLE_SCREEN_METRIC, absoluteScaleMetric);
			}

			// Let the user see the saved value in the fields.
			if (InsightConstants.USE_RESOURCE_BUNDLE)
			{
				((LocaleAwareJTextField)screenWidthEntryField).setText(
					new ValueString(""+InsightConstants.VIEWABLE_SCREEN_WIDTH));
			}
			else
				screenWidthEntryField.setText(InsightConstants.VIEWABLE_SCREEN_WIDTH+"");
		}
		catch (Exception exc)
		{
			// Just leave the current value in there.
		}

		// Set the screen's height dimension.
		try
		{
			InsightConstants.VIEWABLE_SCREEN_HEIGHT = ObjectDimension.parseFloat(settings.getScreenHeight());

			// Adjust screen size value based on the saved screen metric.
			if (absoluteScaleMetric != InsightConstants.VIEWABLE_SCREEN_METRIC)
			{
				InsightConstants.VIEWABLE_SCREEN_HEIGHT = ObjectDimension.convertMetric(
					InsightConstants.VIEWABLE_SCREEN_HEIGHT, InsightConstants.VIEWABLE_SCREEN_METRIC, absoluteScaleMetric);
			}


			if (InsightConstants.USE_RESOURCE_BUNDLE)
			{
				((LocaleAwareJTextField)screenHeightEntryField).setText(new ValueString(""+InsightConstants.VIEWABLE_SCREEN_HEIGHT));
			}
			else
				screenHeightEntryField.setText(InsightConstants.VIEWABLE_SCREEN_HEIGHT+"");
		}
		catch (Exception exc)
		{
			// Just leave the current value in there.
		}
	} // End of setRecordedViewableScreenDimension()

	/**
	 * Saves the current value for the viewablke screen area on this computer. These values are stored in the insight settings
	 * area of the a user's preferences.
	 *
	 */
	protected void recordViewableScreenDimension ()
	{
		// We don't save the values in the fields because it may be that the user entered text illegal characters and so the
		// values are not currently reflected in the constants anyhow.

		InsightSettings settings = Insight.getInsightSettings();
		// Values are saved from the constants rather than the fields, together with the current
		// absolute-scale metric, so the next load can convert them.
		settings.setScreenDimension(absoluteScaleMetric, InsightConstants.VIEWABLE_SCREEN_WIDTH+"",
			InsightConstants.VIEWABLE_SCREEN_HEIGHT+"");
		Insight.saveInsightSettings();
	} // End of recordViewableScreenDimension()

	/**
	 * Set up the tool to show the dimensions of the currently selected image viewer window. If we have starting dimensions,
	 * show those. Otherwise, simply prompt the user to adjust the height or width.
	 *
	 * Note: This method only calibrates the rulers based on the current dimension object. It does not do a calculation based
	 * on them.
	 *
	 */
	protected void calibrateTool ()
	{
		// The Image Dimensions panel is enabled by default and appropriate values are entered automatically when they are
		// available. But the fields should not be given focus until the object dimension is adjust buttons are used.
		widthEntryField.setEnabled(false);
		heightEntryField.setEnabled(false);

		// Restore the combobox to display the units that matched the dimension being viewed.
		for (int i = 0; i < METRICS.length; i++)
		{
			// If no entry matches the dimension's metric, the menu keeps its previous selection.
			if (METRICS[i].metric == ivObjectDimension.metric)
			{
				unitsMenu.setSelectedIndex(i);
				break;
			}
		}
		unitsMenu.doLayout();

		// Put if available, in the width field.
		if (ivObjectDimension.isWidthValid())
		{
			if (InsightConstants.USE_RESOURCE_BUNDLE)
				((LocaleAwareJTextField)widthEntryField).setText(ivObjectDimension.width+"");
			else
				widthEntryField.setText(ivObjectDimension.width+"");

			// Check if the movable line needs to be configured.
			if (!ivObjectDimension.isHzLineDefined())
			{
				// With no saved reference line, a default one is made spanning the full image
				// width. It is centred vertically, allowing for the 8-pixel line thickness.
				ivObjectDimension.setHzLine(imageViewer.getTotalImageSize().width,
					new Point(0, (imageViewer.getTotalImageSize().height - 8) / 2), imageViewer.getTotalImageSize());
			}

			// Calibrate the horizontal ruler.
			hRuler.calibrateRuler(ivObjectDimension.getHzLineLength(imageViewer.getTotalImageSize()),
				Math.round(ivObjectDimension.width));

			// If an image viewer is currently showing, then calibrate its hRuler too, but don't turn it on yet.
			if (imageViewer != null && imageViewer.getHRuler() != null)
			{
				imageViewer.getHRuler().calibrateRuler(
					ivObjectDimension.getHzLineLength(imageViewer.getTotalImageSize()),
					Math.round(ivObjectDimension.width));
			}
		}
		else
			hRuler.wipeRuler();

		// Put if available, in the height field.
		if (ivObjectDimension.isHeightValid())
		{
			if (InsightConstants.USE_RESOURCE_BUNDLE)
				((LocaleAwareJTextField)heightEntryField).setText(new ValueString(""+ivObjectDimension.height));
			else
				heightEntryField.setText(ivObjectDimension.height+"");

			// Check if the movable line needs to be configured.
			if (!ivObjectDimension.isVtLineDefined())
			{
				// The default vertical line spans the full image height and is centred
				// horizontally, allowing for its 8-pixel thickness.
				ivObjectDimension.setVtLine(imageViewer.getTotalImageSize().height,
					new Point((imageViewer.getTotalImageSize().width - 8) / 2, 0), imageViewer.getTotalImageSize());
			}

			// Calibrate the vertical ruler.
			vRuler.calibrateRuler(ivObjectDimension.getVtLineLength(imageViewer.getTotalImageSize()),
				Math.round(ivObjectDimension.height));

			// If an image viewer is currently showing, then calibrate its vRuler too, but don't turn it on yet.
			if (imageViewer != null && imageViewer.getVRuler() != null)
			{
				imageViewer.getVRuler().calibrateRuler(
					ivObjectDimension.getVtLineLength(imageViewer.getTotalImageSize()),
					Math.round(ivObjectDimension.height));
			}
		}
		else
			vRuler.wipeRuler();

		// If the object dimensions are both valid, enable all the buttons that are to the area calculation, scaling and
		// absolute scaling panels. Else disable them, depending on what is and is not defined for the dimension object.
		if (ivObjectDimension.isValid())
		{
			areaButton.setEnabled(true);
			distanceButton.setEnabled(true);
			scaleButton.setEnabled(true);

			// The following enables the absolute scaling button only if previously entered information is valid and
			// available for use.
			try
			{
				// If a screen size does not parse, the button keeps its previous enabled state.
				absoluteScaleButton.setEnabled(
					screenWidthEntryField.getText().length() > 0 &&
						ObjectDimension.parseFloat(screenWidthEntryField.getText()) > 0 &&
					screenHeightEntryField.getText().length() > 0 &&
						ObjectDimension.parseFloat(screenHeightEntryField.getText()) > 0);
			}
			catch (Exception exc)
			{
			}

			if (InsightConstants.USE_RESOURCE_BUNDLE)
			{
				((LocaleAwareJLabel)instruction).setText(
					new ResourceBundleString[] {new KeyString("T_DIMENSION_DEFINED")});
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

			if (!ivObjectDimension.isHeightValid())
			{
				if (InsightConstants.USE_RESOURCE_BUNDLE)
				{
					((LocaleAwareJLabel)instruction).setText(
						new ResourceBundleString[] {new KeyString("T_DEFINE_HEIGHT_CLICK")});
					((LocaleAwareJLabel)instruction).setFont("D_TEXT_FONT");
				}
				else
					instruction.setText("Define height for the object. Click 'adjust height' button.");
			}
			else if (!ivObjectDimension.isWidthValid())
			{
				if (InsightConstants.USE_RESOURCE_BUNDLE)
				{
					((LocaleAwareJLabel)instruction).setText(
						new ResourceBundleString[] {new KeyString("T_DEFINE_WIDTH_CLICK")});
					((LocaleAwareJLabel)instruction).setFont("D_TEXT_FONT");
				}
				else
					instruction.setText("Define width for the object. Click 'adjust width' button.");
			}
		}
	} // End of calibrateTool()

	/**
	 * Terminates any adjustment or calculation in progress for this tool and removes its lines and markers from the image.
	 * This method also clears the results shown in distanceAreaResultLabel.
	 *
	 */
	protected void cancel ()
	{
		wipeImageViewer();

		if (InsightConstants.USE_RESOURCE_BUNDLE)
			((LocaleAwareJLabel)distanceAreaResultLabel).setText(new ValueString(""));
		else
			distanceAreaResultLabel.setText("");

		// Re-show the rulers on the image, if needed.
		if (ivObjectDimension != null && ivObjectDimension.isWidthValid() && ivObjectDimension.isHeightValid())
			imageViewer.showRulers(true);

		// The set button is disabled on a later event-queue pass. Text changes made during
		// calibrateTool() fire document events, and insertUpdate may re-enable the button if it
		// runs after a direct disable.
		Runnable r = new Runnable()
		{
			public void run ()
			{
				setButton.setEnabled(false);
			}
		};

		SwingUtilities.invokeLater(r);
		// calculationMode is reset so that a later set() does not recalculate a measurement that
		// was cancelled.
		calculationMode = NO_CALC_MODE;
		calibrateTool();
	} // End of cancel()

	/**
	 * Processes the choice made from the measure menu.
	 *
	 * @param newMetric the new metric for ivObjectDimension.
	 */
	protected void changeMetric (int newMetric)
	{
		// The stored distance or area must be converted before ivObjectDimension changes its
		// metric, because convertDistArea reads ivObjectDimension.metric as the source unit.
		// Swapping these two calls would convert from the new unit to itself and leave the shown
		// result unchanged.
		convertDistArea(newMetric);
		ivObjectDimension.convertMetric(newMetric);

		// While a width or height adjustment is open, the new metric is committed through set().
		// That ends the adjustment and removes the movable lines, and set() also calls
		// calibrateTool() itself.
		if (!adjustingWidth && !adjustingHeight)
			calibrateTool();
		else
			set(); // Force an update to the orientation line lengths.
	} // End of changeMetric(int)

	/**
	 * Converts the last computed distance or area to the new metric and shows it.
	 *
	 * @param newMetric the new metric for ivObjectDimension.
	 */
	protected void convertDistArea (int newMetric)
	{
		if (areaLastComputed)
		{
			// Area goes through convertMetricArea, not convertMetric, since an area scales by the
			// square of the length factor.
			computedArea = ObjectDimension.convertMetricArea(computedArea, ivObjectDimension.metric, newMetric);
			if (InsightConstants.USE_RESOURCE_BUNDLE)
				((LocaleAwareJLabel)distanceAreaResultLabel).setText(new ValueString(""+computedArea));
			else
				distanceAreaResultLabel.setText(computedArea+"");
		}
		else if (distanceLastComputed)
		{
			computedDistance = ObjectDimension.convertMetric(computedDistance, ivObjectDimension.metric, newMetric);
			if (InsightConstants.USE_RESOURCE_BUNDLE)
				((LocaleAwareJLabel)distanceAreaResultLabel).setText(new ValueString(""+computedDistance));
			else
				distanceAreaResultLabel.setText(computedDistance+"");
		}
	} // End of convertDistArea(int)

	/**
	 * Adjust width of the image being measured. Shows a movable horizontal line on the image and lets the user enter a
	 * new width.
	 *
	 */
	protected void adjustWidth ()
	{
		adjustingWidth = true;
		imageViewer.showRulers(false);

		Point hPoint = ivObjectDimension.getHzLinePoint(imageViewer.getTotalImageSize());
		int hLength = ivObjectDimension.getHzLineLength(imageViewer.getTotalImageSize());

		if (hLine == null)
			hLine = new MovableLine(1);
		Rectangle hLineBounds = new Rectangle(hPoint.x, hPoint.y, hLength, 8);
		Rectangle viewRect = imageViewer.getViewportRectangle();
		// The line is moved only if it lies wholly outside the visible area. It is first centred
		// vertically when its row is off screen, then centred horizontally if it is still not
		// visible.
		if (!viewRect.intersects(hLineBounds))
		{
			if (hPoint.y < viewRect.y || hPoint.y >= viewRect.y + viewRect.height)  // Not a good place for this.
			{
				hPoint.y = viewRect.y + (viewRect.height - hLineBounds.height) / 2;
				hLineBounds.y = hPoint.y;
			}

			if (!viewRect.intersects(hLineBounds))
			{
				hPoint.x = viewRect.x + (viewRect.width - hLineBounds.width) / 2;
				hLineBounds.x = hPoint.x;
			}
		}
		hLine.setBounds(hLineBounds);
		imageViewer.addMovableLine(hLine);

		// An existing width value is enough to allow Set immediately.
		setButton.setEnabled(widthEntryField.getText().length() > 0);

		if (InsightConstants.USE_RESOURCE_BUNDLE)
		{
			((LocaleAwareJLabel) instruction).setText(
				new ResourceBundleString[] {new KeyString("T_ENTER_WIDTH_CLICK")});
			((LocaleAwareJLabel)instruction).setFont("D_TEXT_FONT");
		}
		else
			instruction.setText("Enter the new width. Then click the 'set' button.");

		widthEntryField.setEnabled(true);
		widthEntryField.selectAll();
		widthEntryField.requestFocus();
	} // End of adjustWidth()

	/**
	 * Adjust height of the image being measured. Shows a movable vertical line on the image and lets the user enter a
	 * new height.
	 *
	 */
	protected void adjustHeight ()
	{
		adjustingHeight = true;
		imageViewer.showRulers(false);

		Point vPoint = ivObjectDimension.getVtLinePoint(imageViewer.getTotalImageSize());
		int vLength = ivObjectDimension.getVtLineLength(imageViewer.getTotalImageSize());

		// Configure the vertical line.
		if (vLine == null)
			vLine = new MovableLine(0);
		Rectangle vLineBounds = new Rectangle(vPoint.x, vPoint.y, 8, vLength);
		Rectangle viewRect = imageViewer.getViewportRectangle();
		// The vertical line is handled the same way with the axes swapped: its column is centred
		// first, then its row if it is still not visible.
		if (!viewRect.intersects(vLineBounds))
		{
			if (vPoint.x < viewRect.x || vPoint.x >= viewRect.x + viewRect.width)
			{
				vPoint.x = viewRect.x + (viewRect.width - vLineBounds.width) / 2;
				vLineBounds.x = vPoint.x;
			}

			if (!viewRect.intersects(vLineBounds))
			{
				vPoint.y = viewRect.y + (viewRect.height - vLineBounds.height) / 2;
				vLineBounds.y = vPoint.y;
			}
		}
		vLine.setBounds(vLineBounds);
		imageViewer.addMovableLine(vLine);

		setButton.setEnabled(heightEntryField.getText().length() > 0);

		if (InsightConstants.USE_RESOURCE_BUNDLE)
		{
			((LocaleAwareJLabel) instruction).setText(
				new ResourceBundleString[] {new KeyString("T_ENTER_HEIGHT_CLICK")});
			((LocaleAwareJLabel)instruction).setFont("D_TEXT_FONT");
		}
		else
			instruction.setText("Enter the new height. Then click the 'set' button.");

		heightEntryField.setEnabled(true);
		heightEntryField.selectAll();
		heightEntryField.requestFocus();
	} // End of adjustHeight()

	/**
	 * Commits any change to height, width or both of the image being measured, then calibrates the tool's display of the
	 * image's dimensions.
	 *
	 */
	protected void set ()
	{
		// Possible changes were made in adjust mode. Record them.
		if (adjustingWidth)
		{
			String widthStr = widthEntryField.getText();
			// The typed text is parsed by the dimension object. The line's length and position are
			// stored only if the result is valid.
			ivObjectDimension.convertWidth(widthStr);

			if (ivObjectDimension.isWidthValid())
				ivObjectDimension.setHzLine(hLine.getLength(), hLine.getLocation(), imageViewer.getTotalImageSize());
		}

		if (adjustingHeight)
		{
			String heightStr = heightEntryField.getText();
			ivObjectDimension.convertHeight(heightStr);

			if (ivObjectDimension.isHeightValid())
				ivObjectDimension.setVtLine(vLine.getLength(), vLine.getLocation(), imageViewer.getTotalImageSize());
		}

		// Remove any lines on the image.
		if (hLine != null)
			imageViewer.removeMovableLine(hLine);

		if (vLine != null)
			imageViewer.removeMovableLine(vLine);

		adjustingWidth = false;
		adjustingHeight = false;

		// Disable changes to entry fields until the adjust width or height button is clicked again. Also disable the set button
		// too.
		widthEntryField.setEnabled(false);
		heightEntryField.setEnabled(false);
		Runnable r = new Runnable()
		{
			public void run ()
			{
				setButton.setEnabled(false);
			}
		};
		// Deferred for the same reason as in cancel(): calibrateTool() below refills the fields,
		// and their document events must not leave the set button enabled.
		SwingUtilities.invokeLater(r);

		// Re-show the rulers on the image, if needed.
		if (ivObjectDimension != null && ivObjectDimension.isWidthValid() && ivObjectDimension.isHeightValid())
			imageViewer.showRulers(true);

		// Update the tool's display and the active image viewers display, if needed.
		calibrateTool();

		// Let any tool based calculations do their thing.
		updateCalculations();
	} // End of set()

	/**
	 * Scales every other open image viewer relative to the current image viewer, based on the dimensions of both images.
	 *
	 */
	protected void scale ()
	{
		Vector openImages = mediaWorkspace.getOpenImages();
		for (int i = 0; i < openImages.size(); i++)
		{
			OpenImage oi = (OpenImage)(openImages.elementAt(i));
			if (oi.mediaViewer instanceof ImageViewer)
			{
				ImageViewer viewer = (ImageViewer)oi.mediaViewer;

				// Each other viewer scales itself against this tool's viewer, and this viewer is
				// left as it is.
				if (viewer != imageViewer)
					viewer.scaleImage(imageViewer);
			}
		}
	} // End of scale()

	/**
	 * Start a method to set the image to the known dimensions of a viewable screen area and of the image itself. The result
	 * is a scaling of the image to its actual sized based on dpi values determined from the screen and image dimensions.
	 *
	 */
	protected void absoluteScale ()
	{
		// Pick up values from the entry fields. If they are blank or unset, then just pick up values already placed in the
		// constants from the last known good run. If there are blank entries or illegal values in the text fields, the
		// STATE of the actual previously stored values should still be used.
		String widthValue = screenWidthEntryField.getText();
		String heightValue = screenHeightEntryField.getText();

		// An empty field falls back to the last stored constant.
		if (widthValue == null || widthValue.length() == 0)
			widthValue = InsightConstants.VIEWABLE_SCREEN_WIDTH+"";

		if (heightValue == null || heightValue.length() == 0)
			heightValue = InsightConstants.VIEWABLE_SCREEN_HEIGHT+"";

		// Set the constants to parsed values, regardless of whether they are legal or not.
		try
		{
			// A value that does not parse becomes 0, and the check below treats that as invalid.
			InsightConstants.VIEWABLE_SCREEN_WIDTH = ObjectDimension.parseFloat(widthValue);
		}
		catch (Exception exc)
		{
			// Make sure the screen dimension is considered invalid for during this run and eventual abort of the absolute
			// scaling operation.
			InsightConstants.VIEWABLE_SCREEN_WIDTH = 0;
		}

		try
		{
			InsightConstants.VIEWABLE_SCREEN_HEIGHT = ObjectDimension.parseFloat(heightValue);
		}
		catch (Exception exc)
		{
			// Make sure the screen dimension is considered invalid for during this run and eventual abort of the absolute
			// scaling operation.
			InsightConstants.VIEWABLE_SCREEN_HEIGHT = 0;
		}

		// If we have valid values to work with, scale the image.
		if (InsightConstants.VIEWABLE_SCREEN_WIDTH > 0 && InsightConstants.VIEWABLE_SCREEN_HEIGHT > 0)
		{
			// This just true up to what the user sees in the entry fields.
			if (InsightConstants.USE_RESOURCE_BUNDLE)
			{
				((LocaleAwareJTextField)screenWidthEntryField).setText(
					new ValueString(InsightConstants.VIEWABLE_SCREEN_WIDTH+""));
				((LocaleAwareJTextField)screenHeightEntryField).setText(
					new ValueString(InsightConstants.VIEWABLE_SCREEN_HEIGHT+""));
			}
			else
			{
				screenWidthEntryField.setText(InsightConstants.VIEWABLE_SCREEN_WIDTH+"");
				screenHeightEntryField.setText(InsightConstants.VIEWABLE_SCREEN_HEIGHT+"");
			}

			// A dimension object describes the screen. Its line lengths are the physical sizes
			// truncated to whole numbers.
			ObjectDimension screenObjectDimension = new ObjectDimension();
			screenObjectDimension.width = InsightConstants.VIEWABLE_SCREEN_WIDTH;
			screenObjectDimension.height = InsightConstants.VIEWABLE_SCREEN_HEIGHT;
			screenObjectDimension.setHLineLength((new Float(InsightConstants.VIEWABLE_SCREEN_WIDTH)).intValue());
			screenObjectDimension.setVLineLength((new Float(InsightConstants.VIEWABLE_SCREEN_HEIGHT)).intValue());
			screenObjectDimension.metric = absoluteScaleMetric;

			// The screen dimension is declared to be the screen's resolution.
			Dimension screenResolution = Toolkit.getDefaultToolkit().getScreenSize();

			imageViewer.scaleImage(screenObjectDimension, screenResolution);

			// Record the screen dimension values only if they have been set to a legal non-zero values.
			recordViewableScreenDimension();
		}
		else
		{
			if (InsightConstants.USE_RESOURCE_BUNDLE)
			{
				((LocaleAwareJLabel)instruction).setText(
					new ResourceBundleString[] {new KeyString("T_SCREEN_SIZE_GREATER")});
				((LocaleAwareJLabel)instruction).setFont("D_TEXT_FONT");
				((LocaleAwareJTextField)screenWidthEntryField).setText(
					new ValueString(InsightConstants.VIEWABLE_SCREEN_WIDTH+""));
				((LocaleAwareJTextField)screenHeightEntryField).setText(
					new ValueString(InsightConstants.VIEWABLE_SCREEN_HEIGHT+""));
			}
			else
			{
				instruction.setText("Screen size values must be greater than 0.");
				screenWidthEntryField.setText(InsightConstants.VIEWABLE_SCREEN_WIDTH+"");
				screenHeightEntryField.setText(InsightConstants.VIEWABLE_SCREEN_HEIGHT+"");
			}
		}
	} // End of absoluteScale()

	/**
	 * Instructs the image viewer to show a region marker it can move with accurate measurements to calculate area on the
	 * image.
	 *
	 */
	protected void area ()
	{
		// cancel() runs first so that a previous marker, line or listener is removed before a new
		// area selection starts. It also resets calculationMode, so the mode has to be set after
		// it.
		cancel();
		calculatingArea = true;
		calculationMode = AREA_CALC_MODE;
		// The tool listens for clicks only while a selection is in progress. The listener is
		// removed after the second point, or by wipeImageViewer().
		imageViewer.addMediaViewerToolListener(this);
		awaitingPointOne = true;

		if (InsightConstants.USE_RESOURCE_BUNDLE)
		{
			((LocaleAwareJLabel) instruction).setText(new ResourceBundleString[] {new KeyString("T_CLICK_FIRST_POINT")});
				((LocaleAwareJLabel)instruction).setFont("D_TEXT_FONT");
		}
		else
			instruction.setText("Click the first point on the image.");
	} // End of area()

	/**
	 * Calculate the area of the objectDimension that the currently defined area marker represents.
	 *
	 */
	protected void calculateArea ()
	{
		calculatingArea = false;

		// The real size of a marked region is its pixel size times the real width per pixel of the
		// reference line. Example: a width of 10 inches spread over a 200-pixel line gives 0.05
		// inches per pixel, so a region 50 pixels wide is 2.5 inches. A zero line length would
		// divide by zero, giving an infinite or NaN float rather than an exception.
		float unitWidth = (ivObjectDimension.width * regionMarker.getRegionSize().width) / ivObjectDimension.getHzLineLength(
			imageViewer.getTotalImageSize());
		// Example: a height of 8 inches over a 160-pixel vertical line makes a 40-pixel-tall
		// region 2.0 inches. Together with the 2.5-inch width above, computedArea is 5.0 square
		// inches.
		float unitHeight = (ivObjectDimension.height * regionMarker.getRegionSize().height) /
			ivObjectDimension.getVtLineLength(imageViewer.getTotalImageSize());

		// The area is always that of the marker's bounding width and height, in the units
		// currently held by ivObjectDimension.
		computedArea = unitWidth*unitHeight;

		// Only one of the two "last computed" flags is set at a time, so convertDistArea converts
		// only the result that is actually shown.
		areaLastComputed = true;
		distanceLastComputed = false;

		if (InsightConstants.USE_RESOURCE_BUNDLE)
		{
			((LocaleAwareJLabel) distanceAreaResultLabel).setText(new ValueString(""+computedArea));
			((LocaleAwareJLabel)instruction).setText(new ResourceBundleString[] {new KeyString("T_AREA_CALCULATED")});
			((LocaleAwareJLabel)instruction).setFont("D_TEXT_FONT");
		}
		else
		{
			distanceAreaResultLabel.setText(computedArea+"");
			instruction.setText("Area calculated.");
		}
	} // End of calculateArea()

	/**
	 * Activate accurate measurements of distance along a marking line drawn on the image.
	 *
	 */
	protected void distance ()
	{
		// As in area(), cancel() clears any earlier state before the distance mode is set.
		cancel();
		calculatingDistance = true;
		calculationMode = DISTANCE_CALC_MODE;
		imageViewer.addMediaViewerToolListener(this);
		awaitingPointOne = true;

		if (InsightConstants.USE_RESOURCE_BUNDLE)
		{
			((LocaleAwareJLabel) instruction).setText(new ResourceBundleString[] {new KeyString("T_CLICK_FIRST_POINT")});
			((LocaleAwareJLabel)instruction).setFont("D_TEXT_FONT");
		}
		else
			instruction.setText("Click the first point on the image.");
	} // End of distance()

	/**
	 * Calculate the disance represented by the measurement marker placed on an image.
	 *
	 */
	protected void  calculateDistance ()
	{
		calculatingDistance = false;

		float distance = 0;

		float unitWidth = (ivObjectDimension.width * regionMarker.getRegionSize().width) / ivObjectDimension.getHzLineLength(
			imageViewer.getTotalImageSize());
		float unitHeight = (ivObjectDimension.height * regionMarker.getRegionSize().height) /
			ivObjectDimension.getVtLineLength(imageViewer.getTotalImageSize());

		// The orientation comes from the marker. For any value not listed here, distance stays 0.
		switch (regionMarker.getMarkLineOrientation())
		{
			case 0: // Horizontal mark.
			{
				distance = unitWidth;
				break;
			}
			case 20: // Vertical mark.
			{
				distance = unitHeight;
				break;
			}
			case -1: // Slanted marks.
			case 1:
			{
				// A slanted mark is the diagonal of its bounding box. Example: 3 inches across and
				// 4 inches down gives 5 inches.
				distance = (float)Math.sqrt((Math.pow(unitWidth, 2) + Math.pow(unitHeight, 2)));
				break;
			}
		}

		if (InsightConstants.USE_RESOURCE_BUNDLE)
		{
			((LocaleAwareJLabel) distanceAreaResultLabel).setText(new ValueString(""+distance));
			((LocaleAwareJLabel)instruction).setText(new ResourceBundleString[] {new KeyString("T_DISTANCE_CALCULATED")});
			((LocaleAwareJLabel)instruction).setFont("D_TEXT_FONT");
		}
		else
		{
			distanceAreaResultLabel.setText(distance + "");
			instruction.setText("Distance calculated.");
		}

		// The result is stored after display so that a later change of units can convert it
		// through convertDistArea.
		computedDistance = distance;
		distanceLastComputed = true;
		areaLastComputed = false;
	} // End of calculateDistance()

	/**
	 * Updates any tool-based calculations that may already be in progress.
	 *
	 */
	public void updateCalculations ()
	{
		// A calculation whose points have not both been placed yet has nothing to update.
		if (regionMarker == null || awaitingPointOne || awaitingPointTwo)
			return;

		if (calculationMode == AREA_CALC_MODE)
			calculateArea();
		else if (calculationMode == DISTANCE_CALC_MODE)
		 	 calculateDistance();
	} // End of updateCalculations()

	//-------------------------------------------------------------------------
	//--------------------------GUI ELEMENT CREATION---------------------------

	/**
	 * Creates components for the calculator and sets their initial properties.
	 */
	protected void createComponents ()
	{
		createButtons();

		if (InsightConstants.USE_RESOURCE_BUNDLE)
		{
			widthLabel = createLabel(new ResourceBundleString[] {new KeyString("T_WIDTH")});
			heightLabel = createLabel(new ResourceBundleString[] {new KeyString("T_HEIGHT")});
			distanceAreaLabel = createLabel(new ResourceBundleString[] {new KeyString("T_DISTANCE_AREA")});
			dimensionsLabel = createLabel(new ResourceBundleString[] {new KeyString("T_IMAGE_DIMENSIONS")});
			scalingLabel = createLabel(new ResourceBundleString[] {new KeyString("T_IMAGE_SCALING")});
		}
		else
		{
			widthLabel = createLabel("Width");
			heightLabel = createLabel("Height");
			distanceAreaLabel = createLabel("Distance/Area");
			dimensionsLabel = createLabel("Image Dimensions");
			scalingLabel = createLabel("Image Scaling");
		}

		widthEntryField = createTextEntryField();
		heightEntryField = createTextEntryField();

		if (InsightConstants.USE_RESOURCE_BUNDLE)
			distanceAreaResultLabel = createLabel(new ResourceBundleString[] {new ValueString("")});
		else
			distanceAreaResultLabel = createLabel("");
		distanceAreaResultLabel.setHorizontalAlignment(SwingConstants.LEFT);
		distanceAreaResultLabel.setBorder(new CompoundBorder(BorderFactory.createLineBorder(
			distanceAreaResultLabel.getForeground()), new EmptyBorder(0, 3, 0, 2)));

		if (InsightConstants.USE_RESOURCE_BUNDLE)
		{
			screenAreaLabel = createLabel(new ResourceBundleString[] {new KeyString("T_VIEWABLE_SCREEN_AREA")});
			screenWidthLabel = createLabel(new ResourceBundleString[] {new KeyString("T_WIDTH")});
			screenHeightLabel = createLabel(new ResourceBundleString[] {new KeyString("T_HEIGHT")});

			if (absoluteScaleMetric == 2)
			{
				screenWidthUnitsLabel = createLabel(new ResourceBundleString[] {new KeyString("T_INCHES")});
				screenHeightUnitsLabel = createLabel(new ResourceBundleString[] {new KeyString("T_INCHES")});
			}
			else if (absoluteScaleMetric == 4)
			{
				screenWidthUnitsLabel = createLabel(new ResourceBundleString[] {new KeyString("T_CENTIMETERS")});
				screenHeightUnitsLabel = createLabel(new ResourceBundleString[] {new KeyString("T_CENTIMETERS")});
			}
			else if (absoluteScaleMetric == 1)
			{
				screenWidthUnitsLabel = createLabel(new ResourceBundleString[] {new KeyString("T_FEET")});
				screenHeightUnitsLabel = createLabel(new ResourceBundleString[] {new KeyString("T_FEET")});
			}
			else if (absoluteScaleMetric == 3)
			{
				screenWidthUnitsLabel = createLabel(new ResourceBundleString[] {new KeyString("T_METERS")});
				screenHeightUnitsLabel = createLabel(new ResourceBundleString[] {new KeyString("T_METERS")});
			}

			unitsLabel = createLabel(new ResourceBundleString[] {new KeyString("T_METRIC")});

			((LocaleAwareJLabel)screenAreaLabel).setFont("D_TEXT_FONT");
			((LocaleAwareJLabel)screenWidthLabel).setFont("D_TEXT_FONT");
			((LocaleAwareJLabel)screenWidthUnitsLabel).setFont("D_TEXT_FONT");
			((LocaleAwareJLabel)screenHeightLabel).setFont("D_TEXT_FONT");
			((LocaleAwareJLabel)screenHeightUnitsLabel).setFont("D_TEXT_FONT");
			((LocaleAwareJLabel)unitsLabel).setFont("D_TEXT_FONT");
		}
		else
		{

			screenAreaLabel = createLabel("Viewable Screen Area:");
			screenWidthLabel = createLabel("Width");
			screenWidthUnitsLabel = createLabel("inches");
			screenHeightLabel = createLabel("Height");
			screenHeightUnitsLabel = createLabel("inches");
			unitsLabel = createLabel("Metric");
		}

		screenWidthEntryField = createTextEntryField();
		screenHeightEntryField = createTextEntryField();

		// Initialize the screen entry fields with saved values or constant defaults.
		if (InsightConstants.USE_RESOURCE_BUNDLE)
		{
			((LocaleAwareJTextField)screenWidthEntryField).setText(
				new ValueString(InsightConstants.VIEWABLE_SCREEN_WIDTH+""));
			((LocaleAwareJTextField)screenHeightEntryField).setText(
				new ValueString(InsightConstants.VIEWABLE_SCREEN_HEIGHT+""));
		}
		else
		{
			screenWidthEntryField.setText(InsightConstants.VIEWABLE_SCREEN_WIDTH+"");
			screenHeightEntryField.setText(InsightConstants.VIEWABLE_SCREEN_HEIGHT+"");
		}

		if (InsightConstants.USE_RESOURCE_BUNDLE)
		{
			unitsMenu = new LocaleAwareJComboBox(RBS_METRICS);
			((LocaleAwareJComboBox)unitsMenu).setSize(94, "D_MENU_HEIGHT");
			((LocaleAwareJComboBox)unitsMenu).setFont("D_BUTTON_FONT");
		}
		else
		{
			unitsMenu = new JComboBox(METRICS);
			unitsMenu.setSize(94, menuHeight);
		}
		unitsMenu.addItemListener(this);
	} // End of createComponents()

	/**
	 * Create buttons and their localized equivilents for the measurement and scaling tool.
	 *
	 */
	protected void createButtons ()
	{
		if (InsightConstants.USE_RESOURCE_BUNDLE)
		{
			distanceButton = createButton(new ResourceBundleString[]{new KeyString("T_DISTANCE")}, DISTANCE_COMMAND);
			areaButton = createButton(new ResourceBundleString[]{new KeyString("T_AREA")}, AREA_COMMAND);
			scaleButton = createButton(new ResourceBundleString[]{new KeyString("T_RELATIVE_SIZE")}, SCALE_COMMAND);
			cancelButton = createButton(new ResourceBundleString[]{new KeyString("T_CANCEL")}, CANCEL_COMMAND);
			adjustWidthButton = createButton(new ResourceBundleString[]{new KeyString("T_ADJUST_WIDTH")},
				ADJUST_WIDTH_COMMAND);
			adjustHeightButton = createButton(new ResourceBundleString[]{new KeyString("T_ADJUST_HEIGHT")},
				ADJUST_HEIGHT_COMMAND);
			setButton = createButton(new ResourceBundleString[]{new KeyString("T_SET")}, SET_COMMAND);
			absoluteScaleButton = createButton(new ResourceBundleString[]{new KeyString("T_ACTUAL_SIZE")},
				ABSOLUTE_SCALE_COMMAND);
		}
		else
		{
			distanceButton = createButton("distance", DISTANCE_COMMAND);
			areaButton = createButton("area", AREA_COMMAND);
			scaleButton = createButton("relative size", SCALE_COMMAND);
			cancelButton = createButton("cancel", CANCEL_COMMAND);
			adjustWidthButton = createButton("adjust width", ADJUST_WIDTH_COMMAND);
			adjustHeightButton = createButton("adjust height", ADJUST_HEIGHT_COMMAND);
			setButton = createButton("set", SET_COMMAND);
			absoluteScaleButton = createButton("actual size", ABSOLUTE_SCALE_COMMAND);
		}

		// The buttons in the dimension and distance panels share the widest preferred width, so
		// their columns line up.
		int maxWidth = 0;

		if (distanceButton.getPreferredSize().width > maxWidth)
			maxWidth = distanceButton.getPreferredSize().width;
		if (areaButton.getPreferredSize().width > maxWidth)
			maxWidth = areaButton.getPreferredSize().width;
		if (adjustWidthButton.getPreferredSize().width > maxWidth)
			maxWidth = adjustWidthButton.getPreferredSize().width;
		if (adjustHeightButton.getPreferredSize().width > maxWidth)
			maxWidth = adjustHeightButton.getPreferredSize().width;
		if (setButton.getPreferredSize().width > maxWidth)
			maxWidth = setButton.getPreferredSize().width;
		if (cancelButton.getPreferredSize().width > maxWidth)
			maxWidth = cancelButton.getPreferredSize().width;

		distanceButton.setSize(maxWidth, menuHeight);
		areaButton.setSize(maxWidth, menuHeight);
		adjustWidthButton.setSize(maxWidth, menuHeight);
		adjustHeightButton.setSize(maxWidth, menuHeight);
		setButton.setSize(maxWidth, menuHeight);
		cancelButton.setSize(maxWidth, menuHeight);

		// The two scaling buttons are sized to match only each other.
		maxWidth = 0;
		if (absoluteScaleButton.getPreferredSize().width > maxWidth)
			maxWidth = absoluteScaleButton.getPreferredSize().width;
		if (scaleButton.getPreferredSize().width > maxWidth)
			maxWidth = scaleButton.getPreferredSize().width;
		scaleButton.setSize(maxWidth, menuHeight);
		absoluteScaleButton.setSize(maxWidth, menuHeight);
	} // End of createButtons()

	/**
	 * Create the three panels that hold this tool's elements and group contents logically. Positions each button within its
	 * panel.
	 */
	protected void createPanelsAndPositionComponents ()
	{
		final int leftInset = 10;
		final int rightInset = 10;
		final int topInset = 10;
		final int bottomInset = 10;
		final int spacing = 5;
		final int wideSpace = spacing * 2;

		// The distance/area panel.
		distanceAreaPanel = new NoLayoutPanel();
		distanceAreaPanel.setBackground(CollectionConfiguration.CONTROL_BACKGROUND);
		distanceAreaPanel.add(distanceAreaLabel);
		distanceAreaPanel.add(distanceAreaResultLabel);
		distanceAreaPanel.add(distanceButton);
		distanceAreaPanel.add(areaButton);

		distanceAreaLabel.setLocation(leftInset - FONT_INSET, topInset - 5);
		distanceAreaResultLabel.setLocation(leftInset,
			distanceAreaLabel.getY() + distanceAreaLabel.getHeight() + spacing + 5);
		areaButton.setLocation(panelWidth - (areaButton.getWidth() + rightInset), distanceAreaResultLabel.getY());
		distanceButton.setLocation(areaButton.getX() - (distanceButton.getWidth() + wideSpace), areaButton.getY());
		distanceAreaResultLabel.setSize(distanceButton.getX() - wideSpace - distanceAreaResultLabel.getX(),
			distanceAreaResultLabel.getHeight());

		distanceAreaPanel.setSize(panelWidth,
			distanceAreaResultLabel.getY() + distanceAreaResultLabel.getHeight() + bottomInset);

		// The image dimensions panel.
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


		dimensionsLabel.setLocation(leftInset - FONT_INSET, topInset - 5);
		heightLabel.setLocation(leftInset - FONT_INSET,
			dimensionsLabel.getY() + dimensionsLabel.getHeight() + spacing + 5);
		heightEntryField.setLocation(heightLabel.getX() + heightLabel.getWidth() + spacing + 2,
			heightLabel.getY());
		// Both entry fields use the same width, ending one wide space before the distance button's
		// x position.
		int efWidth = distanceButton.getX() - wideSpace - heightEntryField.getX();
		heightEntryField.setSize(efWidth, heightEntryField.getHeight());

		widthLabel.setLocation(heightEntryField.getX() + heightEntryField.getWidth() + wideSpace - FONT_INSET,
			heightLabel.getY());
		widthEntryField.setLocation(widthLabel.getX() + widthLabel.getWidth() + spacing,
			widthLabel.getY());
		// The width field is clipped so that it ends inside the right inset.
		widthEntryField.setSize(Math.min(panelWidth - rightInset - widthEntryField.getX(), efWidth),
			widthEntryField.getHeight());

		setButton.setLocation(panelWidth - setButton.getWidth() - rightInset,
			topInset + widthEntryField.getY() + widthEntryField.getHeight());
		cancelButton.setLocation(setButton.getX(), setButton.getY() + setButton.getHeight() + spacing);
		adjustHeightButton.setLocation(setButton.getX() - adjustHeightButton.getWidth() - wideSpace, setButton.getY());
		adjustWidthButton.setLocation(adjustHeightButton.getX(), adjustHeightButton.getY() +
			adjustHeightButton.getHeight() + spacing);

		unitsLabel.setLocation(leftInset - FONT_INSET, setButton.getY());
		unitsMenu.setLocation(unitsLabel.getX() + unitsLabel.getWidth() + spacing, unitsLabel.getY());
		unitsMenu.setSize(adjustHeightButton.getX() - wideSpace - unitsMenu.getX(), unitsMenu.getHeight());

		widthHeightPanel.setSize(panelWidth, adjustWidthButton.getY() + adjustWidthButton.getHeight() + bottomInset);

		// The absolute scaling panel.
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
		scalingLabel.setLocation(leftInset - FONT_INSET, topInset - 5);
		screenAreaLabel.setLocation(leftInset - FONT_INSET,
			scalingLabel.getY() + scalingLabel.getHeight() + spacing + 5);

		screenHeightLabel.setLocation(screenAreaLabel.getX() + screenAreaLabel.getWidth() + wideSpace * 3,
			screenAreaLabel.getY());
		screenHeightEntryField.setLocation(screenHeightLabel.getX() + screenHeightLabel.getWidth() + spacing * 2,
			screenHeightLabel.getY());
		screenHeightEntryField.setSize(50, screenHeightEntryField.getHeight());
		screenHeightUnitsLabel.setLocation(
			screenHeightEntryField.getX() + screenHeightEntryField.getWidth() + spacing - FONT_INSET,
			screenHeightLabel.getY());
		screenWidthLabel.setLocation(screenHeightLabel.getX(), screenHeightLabel.getY() +
			screenHeightLabel.getHeight() + spacing);
		screenWidthEntryField.setLocation(screenHeightEntryField.getX(), screenHeightLabel.getY() +
			screenHeightLabel.getHeight() + spacing);
		screenWidthEntryField.setSize(50, screenWidthEntryField.getHeight());
		screenWidthUnitsLabel.setLocation(screenWidthEntryField.getX() + screenWidthEntryField.getWidth() + spacing -
			FONT_INSET, screenHeightLabel.getY() + screenHeightLabel.getHeight() + spacing);
		scaleButton.setLocation(adjustHeightButton.getX() - scaleButton.getWidth() - wideSpace,
			screenWidthLabel.getY() + screenWidthLabel.getHeight() + topInset + spacing);
		absoluteScaleButton.setLocation(adjustHeightButton.getX(), scaleButton.getY());

		absoluteScalingPanel.setSize(panelWidth,
			absoluteScaleButton.getY() + absoluteScaleButton.getHeight() + bottomInset);
	} // End of createPanelsAndPositionComponents()

	/**
	 * Creates a label with the given text.
	 * @param text the text for the label.
	 * @return a JLabel that has reasonable attributes fro this window.
	 */
	protected JLabel createLabel (String text)
	{
		JLabel aLabel = new JLabel(text, SwingConstants.LEFT);
 		aLabel.setFont(CollectionConfiguration.BUTTON_FONT);
		aLabel.setOpaque(false);
		aLabel.setForeground(CollectionConfiguration.TEXT_COLOR);
		aLabel.setFont(CollectionConfiguration.BUTTON_FONT);
		aLabel.setBorder(new EmptyBorder(0, 2, 0, 0));
		// Labels take their preferred width at menu height, and the panel layout relies on this
		// fixed size.
		aLabel.setSize(aLabel.getPreferredSize().width, menuHeight);

		return aLabel;
	} // End of createLabel(String)

	/**
	 * Creates a LocaleAwareJLabel and initializes its attributes.
	 *
	 * @param text the ID of the resource from which this label will take its text.
	 * @return a newly created and initialized LocaleAwareJLabel.
	 */
	protected JLabel createLabel (ResourceBundleString[] text)
	{
		JLabel aLabel = new LocaleAwareJLabel(text, SwingConstants.LEFT);

		aLabel.setOpaque(false);
		aLabel.setForeground(CollectionConfiguration.TEXT_COLOR);
		((LocaleAwareJLabel)aLabel).setFont("D_BUTTON_FONT");
		aLabel.setBorder(new EmptyBorder(0, 2, 0, 0));
		((LocaleAwareJLabel)aLabel).setSize(aLabel.getPreferredSize().width, "D_MENU_HEIGHT");

		return aLabel;
	} // End of createLabel(ResourceBundleString[])

	/**
	 * Create a button that has a different appearance when it ia passive, rollover'ed and pressed. Used for creating small
	 * button by using icons just a couple pixels high and wide.
	 *
	 * @param passive an ImageIcon with the passive state of this button.
	 * @param rollover the ImageIcon that is shown when the button is in rollover state.
	 * @param pressed the ImageIcon for the button when it is pressed.
	 * @param action a string used to determine what this button was focused on when it was pressed.
	 * @return a newly created button with the passed properties.
	 */
	protected JButton createImageButton (ImageIcon passive, ImageIcon rollover, ImageIcon pressed, String action)
	{
		return createImageButton(passive, rollover, pressed, action, this);
	} // End of createImageButton(ImageIcon, ImageIcon, ImageIcon, String)

	/**
	 * Create a button that has a different appearance when it ia passive, rollover'ed and pressed. Used for creating small
	 * button by using icons just a couple pixels high and wide.
	 *
	 * @param passive an ImageIcon with the passive state of this button.
	 * @param rollover the ImageIcon that is shown when the button is in rollover state.
	 * @param pressed the ImageIcon for the button when it is pressed.
	 * @param action a string used to determine what this button was focused on when it was pressed.
	 * @param al the ActionListener to assign to the button.
	 * @return a newly created button with the passed properties.
	 */
	protected JButton createImageButton (ImageIcon passive, ImageIcon rollover, ImageIcon pressed, String action,
		ActionListener al)
	{
		JButton aButton = null;

		if (InsightConstants.USE_RESOURCE_BUNDLE)
			aButton = new LocaleAwareJButton(passive);
		else
			aButton = new JButton(passive);
		aButton.setRolloverIcon(rollover);
		aButton.setPressedIcon(pressed);
		aButton.setFocusPainted(false);
		aButton.setActionCommand(action);
		aButton.addActionListener(al);
		aButton.addMouseListener(this);
		aButton.setMargin(new Insets(0, 0, 0, 0));
		aButton.setBorderPainted(false);
		aButton.setContentAreaFilled(false);
		aButton.setBorder(null);
		// The button's size is taken from the passive icon, so passive must not be null.
		aButton.setSize(passive.getIconWidth(), passive.getIconHeight());

		return aButton;
	} // End of createImageButton(ImageIcon, ImageIcon, ImageIcon, String, ActionListener)

	/**
	 * Creates a rollover button and initializes its attributes.
	 *
	 * @param label the text for the button to use.
	 * @param action a String describing the actions of the button.
	 * @return a newly created and initialized RolloverButton.
	 */
	protected JButton createButton (String label, String action)
	{
		return (createButton(label, action, 105, SwingConstants.LEFT));
	}

	/**
	 * Creates a rollover button and initializes its attributes.
	 *
	 * @param label the text for the button to use.
	 * @param action a String describing the actions of the button.
	 * @param width the width of the button.
	 * @return a newly created and initialized RolloverButton.
	 */
	protected JButton createButton (String label, String action, int width)
	{
		return createButton(label, action, width, SwingConstants.LEFT);
	}

	/**
	 * Creates a rollover button and initializes its attributes.
	 *
	 * @param label the text for the button to use.
	 * @param action a String describing the actions of the button.
	 * @param width the width of the button.
	 * @param hAlign the horizontal alignment of the button's content.
	 * @return a newly created and initialized RolloverButton.
	 */
	protected JButton createButton (String label, String action, int width, int hAlign)
	{
		JButton aButton = new RolloverButton(new ValueString(label))
		{
			// Disabled buttons get a dimmed outer border, so an unavailable action looks different
			// while passive.
			protected void setPassive()
			{
				if (isEnabled())
				{
					setForeground(passiveForeground);
					setBackground(passiveBackground);
					setBorder(new CompoundBorder(new MatteBorder(1, 1, 1, 1, Color.white),
						new MatteBorder(0, 2, 0, 2, Color.black)) );
				}
				else
				{

					setForeground(disabledForeground);
					setBackground(disabledBackground);
					setBorder(new CompoundBorder(new MatteBorder(1, 1, 1, 1, LinkEditorWindow.DISABLED_COLOR),
						new MatteBorder(0, 2, 0, 2, Color.black)) );
				}
		    }
		};

		aButton.putClientProperty("Button.disabledText", LinkEditorWindow.DISABLED_COLOR);
		aButton.setFont(CollectionConfiguration.BUTTON_FONT);
		aButton.setOpaque(true);
		aButton.setFocusPainted(false);
		aButton.setActionCommand(action);
		aButton.addActionListener(this);
		aButton.setSize(width, menuHeight);
		aButton.setHorizontalAlignment(hAlign);

		return aButton;
	} // End of createButton(String, String, int, int)

	/**
	 * Creates a localized rollover button and initializes its attributes.
	 *
	 * @param label an array of ResourceBundleStrings representing the text for the button.
	 * @param action a String describing the actions of the button.
	 * @return a newly created and initialized RolloverButton.
	 */
	protected JButton createButton (ResourceBundleString[] label, String action)
	{
		return createButton(label, action, 105, SwingConstants.LEFT);
	} // End of createButton(ResourceBundleString[], String)

	/**
	 * Creates a localized rollover button and initializes its attributes.
	 *
	 * @param label an array of ResourceBundleStrings representing the text for the button.
	 * @param action a String describing the actions of the button.
	 * @param width the width to make the button.
	 * @return a newly created and initialized RolloverButton.
	 */
	protected JButton createButton (ResourceBundleString[] label, String action, int width)
	{
		return createButton(label, action, width, SwingConstants.LEFT);
	} // End of createButton(ResourceBundleString[], String, int)

	/**
	 * Creates a localized rollover button and initializes its attributes.
	 *
	 * @param label an array of ResourceBundleStrings representing the text for the button.
	 * @param action a String describing the actions of the button.
	 * @param width the width to make the button.
	 * @param hAlign the horizontal alignment of the button's content.
	 * @return a newly created and initialized RolloverButton.
	 */
	protected JButton createButton (ResourceBundleString[] label, String action, int width, int hAlign)
	{
		JButton aButton = new RolloverButton(label)
		{
			protected void setPassive()
			{
				if (isEnabled())
				{
					setForeground(passiveForeground);
					setBackground(passiveBackground);
					setBorder(new CompoundBorder(new MatteBorder(1, 1, 1, 1, Color.white),
						new MatteBorder(0, 2, 0, 2, Color.black)) );
				}
				else
				{

					setForeground(disabledForeground);
					setBackground(disabledBackground);
					setBorder(new CompoundBorder(new MatteBorder(1, 1, 1, 1, LinkEditorWindow.DISABLED_COLOR),
						new MatteBorder(0, 2, 0, 2, Color.black)) );
				}
		    }
		};

		aButton.putClientProperty("Button.disabledText", LinkEditorWindow.DISABLED_COLOR);

		// This branch is taken only when RolloverButton is a LocaleAwareJButton. Then the font and
		// height come from the resource bundle keys.
		if (aButton instanceof LocaleAwareJButton)
		{
			((LocaleAwareJButton)aButton).setFont("D_BUTTON_FONT");
			((LocaleAwareJButton)aButton).setSize(width, "D_MENU_HEIGHT");
		}
		else
		{
			aButton.setFont(CollectionConfiguration.BUTTON_FONT);
			aButton.setSize(width, menuHeight);
		}

		aButton.setOpaque(true);
		aButton.setFocusPainted(false);
		aButton.setActionCommand(action);
		aButton.addActionListener(this);
		aButton.setHorizontalAlignment(hAlign);

		return aButton;
	} // End of createButton(ResourceBundleString[], String, int, int)

	/**
	 * @return a JTextField with the default usual case width.
	 */
	public JTextField createTextEntryField ()
	{
		return createTextEntryField(105);
	} // End of createTextEntryField()

	/**
	 * @param width - the width to make the text field.
	 * @return a newly created and initialized JTextField.
	 */
	public JTextField createTextEntryField (int width)
	{
		JTextField aTextField = new LocaleAwareJTextField();
		aTextField.setBackground(CollectionConfiguration.CONTROL_BACKGROUND);
		aTextField.setForeground(CollectionConfiguration.TEXT_COLOR);
		aTextField.setCaretColor(CollectionConfiguration.TEXT_COLOR);
		aTextField.setBorder(new CompoundBorder(new MatteBorder(1, 1, 1, 1, CollectionConfiguration.TEXT_COLOR),
			new MatteBorder(0, 4, 0, 4, CollectionConfiguration.CONTROL_BACKGROUND) ) );

		if (InsightConstants.USE_RESOURCE_BUNDLE)
		{
			((LocaleAwareJTextField)aTextField).setFont("D_ALT_TITLE_FONT");
			((LocaleAwareJTextField)aTextField).setSize(width, irb.getHeightValue("D_MENU_HEIGHT"));
		}
		else
		{
			aTextField.setFont(CollectionConfiguration.ALT_TITLE_FONT);
			aTextField.setSize(width, menuHeight);
		}

		// Every entry field reports both document changes and key releases to this tool. This is
		// how the button enabling and the Enter and Escape handling are driven.
		aTextField.getDocument().addDocumentListener(this);
		aTextField.addKeyListener(this);

		return aTextField;
	} // End of createTextEntryField(int)

	/**
	 * @return the ImageViewer the tool is currently assigned to.
	 */
	public ImageViewer getImageViewer ()
	{
		return imageViewer;
	} // End of getImageViewer()

	//-------------------------------------------------------------------------
	//--------------------------------DEBUG METHODS----------------------------
	public static void debugOut (String s)
	{
		debugOut(s, 2);
	}

	public static void debugOut (String s, int level)
	{
		Debug.debugOut("MSTool: " + s, level);
	}
} // End of MeasurementScalingTool class.
