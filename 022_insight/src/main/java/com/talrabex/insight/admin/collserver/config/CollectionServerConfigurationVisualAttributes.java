/*
 * Holds the layout and background settings that a collection server configuration uses for its
 * visual display. The values start from DefaultCollectionConfiguration and can be replaced from a
 * Hashtable or through the full constructor. getEditComponent fills a fresh edit component with
 * the current values, and save later reads that same component back, parsing each text field and
 * then committing the record or cancelling the edit through the CollectionServer. The background
 * color is edited separately: a color chooser opened by chooseBgColor reports picks through
 * setNewColor into candidate RGB fields, which save copies into the stored color and cancel
 * discards. getEditComponent has to run before save or setNewColor, since both dereference
 * editComponent.
 */
package com.talrabex.insight.admin.collserver.config;

import com.talrabex.insight.admin.ColorChooser;
import com.talrabex.insight.admin.ColorChooserParent;
import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.EditDialog;
import com.talrabex.insight.admin.EditableDataObject;
import com.talrabex.insight.admin.IndexedObject;
import com.talrabex.insight.admin.InsightAdministrator;
import com.talrabex.insight.admin.collserver.CollectionServer;
import com.talrabex.insight.client.DefaultCollectionConfiguration;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.ImageIcon;

/**
 * Implements the editor, record and color-chooser callbacks for one configuration's visual
 * attributes; equals identifies objects by the linked configuration, while equalsRecord compares
 * the attribute values themselves.
 */
public class CollectionServerConfigurationVisualAttributes
extends EditableDataObject
implements IndexedObject, DatabaseRecord, ColorChooserParent
{
	/**
	 * May be null; toString, getName, getUniqueIdentifier and the edit window title then fall back
	 * to empty text.
	 */
	public CollectionServerConfiguration collectionServerConfiguration;
	/**
	 * Derived from the configuration's collection in both constructors and left null when no
	 * configuration is given; save and cancel call it without a check, so they need a
	 * configuration.
	 */
	public CollectionServer collectionServer;

	/**
	 * Each attribute starts at its DefaultCollectionConfiguration value, so an object built with
	 * the one-argument constructor carries the defaults until setVisualAttributes or the editor
	 * replaces them.
	 */
	protected int verticalBarX = DefaultCollectionConfiguration.VERTICAL_BAR_X;
	protected int horizontalBarY = DefaultCollectionConfiguration.HORIZONTAL_BAR_Y;
	/**
	 * The background color is kept as three separate ints rather than a Color, so out-of-range
	 * numbers can be stored; they only fail once a Color is built from them.
	 */
	protected int backgroundColorR =DefaultCollectionConfiguration.BACKGROUND_COLOR.getRed();
	protected int backgroundColorG =DefaultCollectionConfiguration.BACKGROUND_COLOR.getGreen();
	protected int backgroundColorB =DefaultCollectionConfiguration.BACKGROUND_COLOR.getBlue();
	protected int defaultViewResolution = DefaultCollectionConfiguration.DEFAULT_VIEW_RESOLUTION;
	protected int groupTopInset = DefaultCollectionConfiguration.GROUP_TOP_INSET;
	protected int groupLeftInset = DefaultCollectionConfiguration.GROUP_LEFT_INSET;
	protected int groupSpacingH = DefaultCollectionConfiguration.GROUP_SPACING_H;
	protected int groupSpacingV = DefaultCollectionConfiguration.GROUP_SPACING_V;
	protected int menuXPosition = DefaultCollectionConfiguration.MENU_X_POSITION;
	protected int maximumWindows = DefaultCollectionConfiguration.MAXIMUM_WINDOWS;
	protected int interWindowSpacing = DefaultCollectionConfiguration.INTERWINDOW_SPACING;
	protected int minImageWindowSizeWidth = DefaultCollectionConfiguration.MINIMUM_IMAGE_WINDOW_SIZE.width;
	protected int minImageWindowSizeHeight = DefaultCollectionConfiguration.MINIMUM_IMAGE_WINDOW_SIZE.height;
	protected int macWidthAdjustment = DefaultCollectionConfiguration.MACINTOSH_WIDTH_ADJUSTMENT;
	protected String bgUrl = DefaultCollectionConfiguration.BACKGROUND_IMAGE;

	//Not saved to DB or collConfig until user clicks Save
	protected int candidateBackgroundColorR = backgroundColorR;
	/**
	 * These initializers run after the background color fields above, in textual order, which is
	 * why the candidates start equal to the default color.
	 */
	protected int candidateBackgroundColorG = backgroundColorG;
	protected int candidateBackgroundColorB = backgroundColorB;

	/**
	 * Replaced by every getEditComponent call and cleared by cancel; save and setNewColor read it
	 * without a null check.
	 */
	protected CollectionServerConfigurationVisualEditComponent editComponent = null;
	/**
	 * Non-null while a color chooser is open; chooseBgColor uses it to allow one chooser at a
	 * time, and cancelColorChooserEdit clears it.
	 */
	protected EditDialog colorChooserEditDialog = null;


	/**
	 * The getCollection().getServer() chain is only followed when coll is non-null; with null,
	 * collectionServer stays null too.
	 */
	public CollectionServerConfigurationVisualAttributes(CollectionServerConfiguration coll)
	{
		collectionServerConfiguration = coll;
		if (collectionServerConfiguration != null)
		{
			collectionServer = collectionServerConfiguration.getCollection().getServer();
		}
	}

	/**
	 * Unlike the one-argument constructor, takes every attribute explicitly and syncs the
	 * candidate color to the given background so an edit starts from the stored color.
	 */
	public CollectionServerConfigurationVisualAttributes(
			CollectionServerConfiguration collectionServerConfiguration,
			int verticalBarX,
			int horizontalBarY,
			int backgroundColorR,
			int backgroundColorG,
			int backgroundColorB,
			int defaultViewResolution,
			int groupTopInset,
			int groupLeftInset,
			int groupSpacingH,
			int groupSpacingV,
			int menuXPosition,
			int maximumWindows,
			int interWindowSpacing,
			int minImageWindowSizeWidth,
			int minImageWindowSizeHeight,
			int macWidthAdjustment,
			String bgUrl)
			{
		this.collectionServerConfiguration = collectionServerConfiguration;
		if (collectionServerConfiguration != null)
		{
			collectionServer = collectionServerConfiguration.getCollection().getServer();
		}

		this.verticalBarX = verticalBarX;
		this.horizontalBarY = horizontalBarY;
		this.backgroundColorR = backgroundColorR;
		this.backgroundColorG = backgroundColorG;
		this.backgroundColorB = backgroundColorB;
		this.candidateBackgroundColorR = backgroundColorR;
		this.candidateBackgroundColorG = backgroundColorG;
		this.candidateBackgroundColorB = backgroundColorB;
		this.defaultViewResolution = defaultViewResolution;
		this.groupTopInset = groupTopInset;
		this.groupLeftInset = groupLeftInset;
		this.groupSpacingH = groupSpacingH;
		this.groupSpacingV = groupSpacingV;
		this.menuXPosition = menuXPosition;
		this.maximumWindows = maximumWindows;
		this.interWindowSpacing = interWindowSpacing;
		this.minImageWindowSizeWidth = minImageWindowSizeWidth;
		this.minImageWindowSizeHeight = minImageWindowSizeHeight;
		this.macWidthAdjustment = macWidthAdjustment;
		this.bgUrl = bgUrl;
			}

	/** Sets the visual attributes from the given values; missing entries become 0 or ""
	  * @param map A hashtable containing the attribute values
	  */
	public void setVisualAttributes(Hashtable map) {

		// Each lookup expects an Integer (a String for bgUrl); a value of another type fails the
		// cast with ClassCastException. A missing key yields 0, not the
		// DefaultCollectionConfiguration value, so a map holding only maximumWindows of 4 leaves
		// verticalBarX at 0 and maximumWindows at 4.
		verticalBarX = (map.get("verticalBarX") != null) ?  ( (Integer) map.get("verticalBarX")).intValue() : 0;
		horizontalBarY = (map.get("horizontalBarY") != null) ?  ( (Integer) map.get("horizontalBarY")).intValue() : 0;

		backgroundColorR = (map.get("backgroundColorR") != null) ?  ( (Integer) map.get("backgroundColorR")).intValue() : 0;
		backgroundColorG = (map.get("backgroundColorG") != null) ?  ( (Integer) map.get("backgroundColorG")).intValue() : 0;
		backgroundColorB = (map.get("backgroundColorB") != null) ?  ( (Integer) map.get("backgroundColorB")).intValue() : 0;
		// Resetting the candidate color keeps a later save from writing back a color picked before
		// this reload.
		candidateBackgroundColorR = backgroundColorR;
		candidateBackgroundColorG = backgroundColorG;
		candidateBackgroundColorB = backgroundColorB;

		defaultViewResolution = (map.get("defaultViewResolution") != null) ?  ( (Integer) map.get("defaultViewResolution")).intValue() : 0;
		groupTopInset = (map.get("groupTopInset") != null) ?  ( (Integer) map.get("groupTopInset")).intValue() : 0;
		groupLeftInset = (map.get("groupLeftInset") != null) ?  ( (Integer) map.get("groupLeftInset")).intValue() : 0;
		groupSpacingH = (map.get("groupSpacingH") != null) ?  ( (Integer) map.get("groupSpacingH")).intValue() : 0;
		groupSpacingV = (map.get("groupSpacingV") != null) ?  ( (Integer) map.get("groupSpacingV")).intValue() : 0;
		menuXPosition = (map.get("menuXPosition") != null) ?  ( (Integer) map.get("menuXPosition")).intValue() : 0;
		maximumWindows = (map.get("maximumWindows") != null) ?  ( (Integer) map.get("maximumWindows")).intValue() : 0;
		interWindowSpacing = (map.get("interWindowSpacing") != null) ?  ( (Integer) map.get("interWindowSpacing")).intValue() : 0;
		minImageWindowSizeWidth = (map.get("minImageWindowSizeWidth") != null) ?  ( (Integer) map.get("minImageWindowSizeWidth")).intValue() : 0;
		minImageWindowSizeHeight = (map.get("minImageWindowSizeHeight") != null) ?  ( (Integer) map.get("minImageWindowSizeHeight")).intValue() : 0;
		macWidthAdjustment = (map.get("macWidthAdjustment") != null) ?  ( (Integer) map.get("macWidthAdjustment")).intValue() : 0;
		// A missing bgUrl becomes the empty string rather than null, so the editor's URL field
		// shows blank.
		bgUrl = (map.get("bgUrl") != null) ?  ( (String) map.get("bgUrl")) : "";
	}

	public String toString()
	{
		// Gives the institution ID, not the collection name that getName returns.
		return (collectionServerConfiguration != null ? collectionServerConfiguration.institutionID : "");
	}

	public String getName()
	{
		return (collectionServerConfiguration != null ? collectionServerConfiguration.collectionName : "");
	}

	public int getIndex()
	{
		// Any failure, including a non-numeric collectionID or a null configuration, leaves the
		// index at 0: "42" gives 42, "4a" gives 0.
		int cID = 0;
		try
		{
			cID = Integer.parseInt(collectionServerConfiguration.collectionID);
		}
		catch(Exception e)
		{
		}
		return cID;
	}

	public String getUniqueIdentifier()
	{
		// Joins the institution, collection and vc IDs with dashes and a trailing "-V"; for
		// example IDs "A", "7" and "3" give "A-7-3-V".
		return (collectionServerConfiguration != null ?
				(collectionServerConfiguration.institutionID + "-" +
				collectionServerConfiguration.collectionID + "-" +
				collectionServerConfiguration.vcID + "-V") : "");
	}

	public EditComponent getEditComponent()
	{
		// A new component is built on every call, replacing any earlier one, so save and
		// setNewColor always act on the most recently returned component.
		editComponent = new CollectionServerConfigurationVisualEditComponent();

		//adding visual data
		editComponent.getBgColorDisplayPanel().setBackground(new Color(backgroundColorR, backgroundColorG, backgroundColorB));
		// The panel and label show the stored color, which equals the candidate after either
		// constructor, setVisualAttributes, save or cancel.
		editComponent.getBgColorRGBLabel().setText("[" + backgroundColorR + ", " + backgroundColorG + ", " + backgroundColorB + "]");
		editComponent.getBgColorRGBLabel().setForeground(new Color(50, 50, 50)); // Dark gray
		editComponent.getBgImageUrlField().setText(bgUrl);
		// Numbers are shown as their plain decimal text; save compares against that same text form
		// to detect edits.
		editComponent.getVerticalBarXField().setText("" + verticalBarX);
		editComponent.getHorizontalBarY().setText("" + horizontalBarY);
		editComponent.getDefaultViewResolution().setText("" + defaultViewResolution);
		editComponent.getGroupInsetsTopField().setText("" + groupTopInset);
		editComponent.getGroupInsetsLeftField().setText("" + groupLeftInset);
		editComponent.getGroupSpacingHField().setText("" + groupSpacingH);
		editComponent.getGroupSpacingVField().setText("" + groupSpacingV);
		editComponent.getInterWindowSpacingField().setText("" + interWindowSpacing);
		editComponent.getMaxWindowsField().setText("" + maximumWindows);
		editComponent.getMinImageWindowWidthField().setText("" + minImageWindowSizeWidth);
		editComponent.getMinImageWindowHeightField().setText("" + minImageWindowSizeHeight);
		editComponent.getMenuPositionXField().setText("" + menuXPosition);
		editComponent.getMacWidthAdjustmentField().setText("" + macWidthAdjustment);

		// The button opens the background color chooser, or selects it if one is already open;
		// picks arrive through setNewColor.
		editComponent.getBgColorButton().addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
				chooseBgColor();
				}
			}
		);

		return (editComponent);
	}

	/** Takes the edited values, then commits this record or cancels the edit if nothing changed */
	public void save()
	{
		debugOut("Save...", Debug.HIGH);

		// The flag is cleared before the field checks; only if requiresCommit is true afterwards
		// does commitDataObject run, otherwise the edit is cancelled.
		requiresCommit = false;

		// Collecting the background color.
		Color c = new Color(candidateBackgroundColorR, candidateBackgroundColorG, candidateBackgroundColorB);
		// Building the Color from the candidate throws IllegalArgumentException for any component
		// outside 0 to 255, before any field below is read.
		if (hasChanged(backgroundColorR, c.getRed()))
		{
			backgroundColorR = c.getRed();
		}
		if (hasChanged(backgroundColorG, c.getGreen()))
		{
			backgroundColorG = c.getGreen();
		}
		if (hasChanged(backgroundColorB, c.getBlue()))
		{
			backgroundColorB = c.getBlue();
		}

		//Collecting the other fields.
		if (hasChanged(bgUrl, editComponent.getBgImageUrlField().getText()))
		{
			bgUrl = editComponent.getBgImageUrlField().getText();
		}
		// Each field is compared as text against the current value, so "10" against 10 counts as
		// unchanged; a changed text that does not parse, such as "1O" or " 10", is dropped and the
		// old value kept.
		if (hasChanged("" + verticalBarX ,editComponent.getVerticalBarXField().getText()) )
		{
			try
			{
				verticalBarX = Integer.parseInt(editComponent.getVerticalBarXField().getText());
			}
			catch (Exception e) {}
		}
		if (hasChanged("" + horizontalBarY , editComponent.getHorizontalBarY().getText()) )
		{
			try
			{
				horizontalBarY = Integer.parseInt(editComponent.getHorizontalBarY().getText());
			}
			catch (Exception e) {}
		}
		if (hasChanged("" + defaultViewResolution , editComponent.getDefaultViewResolution().getText()))
		{
			try
			{
				defaultViewResolution = Integer.parseInt(editComponent.getDefaultViewResolution().getText());
			}
			catch (Exception e) {}
		}

		if (hasChanged("" + groupTopInset , editComponent.getGroupInsetsTopField().getText()))
		{
			try
			{
				groupTopInset = Integer.parseInt(editComponent.getGroupInsetsTopField().getText());
			}
			catch (Exception e) {}
		}
		if (hasChanged("" + groupLeftInset , editComponent.getGroupInsetsLeftField().getText()))
		{
			try
			{
				groupLeftInset = Integer.parseInt(editComponent.getGroupInsetsLeftField().getText());
			}
			catch (Exception e) {}
		}
		if (hasChanged("" + groupSpacingH , editComponent.getGroupSpacingHField().getText()))
		{
			try
			{
				groupSpacingH = Integer.parseInt(editComponent.getGroupSpacingHField().getText());
			}
			catch (Exception e) {}
		}
		if (hasChanged("" + groupSpacingV , editComponent.getGroupSpacingVField().getText()))
		{
			try
			{
				groupSpacingV = Integer.parseInt(editComponent.getGroupSpacingVField().getText());
			}
			catch (Exception e) {}
		}
		if (hasChanged("" + interWindowSpacing , editComponent.getInterWindowSpacingField().getText()))
		{
			try
			{
				interWindowSpacing = Integer.parseInt(editComponent.getInterWindowSpacingField().getText());
			}
			catch (Exception e) {}
		}
		if (hasChanged("" + maximumWindows , editComponent.getMaxWindowsField().getText()))
		{
			try
			{
				maximumWindows = Integer.parseInt(editComponent.getMaxWindowsField().getText());
			}
			catch (Exception e) {}
		}
		if (hasChanged("" + minImageWindowSizeWidth , editComponent.getMinImageWindowWidthField().getText()))
		{
			try
			{
				minImageWindowSizeWidth = Integer.parseInt(editComponent.getMinImageWindowWidthField().getText());
			}
			catch (Exception e) {}
		}
		if (hasChanged("" + minImageWindowSizeHeight , editComponent.getMinImageWindowHeightField().getText()))
		{
			try
			{
				minImageWindowSizeHeight = Integer.parseInt(editComponent.getMinImageWindowHeightField().getText());
			}
			catch (Exception e) {}
		}
		if (hasChanged("" + menuXPosition , editComponent.getMenuPositionXField().getText()))
		{
			try
			{
				menuXPosition = Integer.parseInt(editComponent.getMenuPositionXField().getText());
			}
			catch (Exception e) {}
		}
		if (hasChanged("" + macWidthAdjustment , editComponent.getMacWidthAdjustmentField().getText()))
		{
			try
			{
				macWidthAdjustment = Integer.parseInt(editComponent.getMacWidthAdjustmentField().getText());
			}
			catch (Exception e) {}
		}

		// Marked complete before either the commit or the cancel runs.
		creationCompleted = true;
		if(requiresCommit)
		{
			collectionServer.commitDataObject(this);
		}
		else
		{
			collectionServer.cancelEdit(this);
		}

		// An open color chooser is closed after the record is committed or cancelled, so it cannot
		// feed further picks into this finished edit.
		if (colorChooserEditDialog != null)
		{
			colorChooserEditDialog.cancel();
		}
	}

	/** Drops the edit component, cancels the edit and closes any open color chooser */
	public void cancel()
	{
		debugOut("Cancel...", Debug.HIGH);
		// Dropping the component means setNewColor must not run until getEditComponent builds a
		// new one.
		editComponent = null;
		// Candidates revert to the stored color so the next edit starts from what was last saved.
		candidateBackgroundColorR = backgroundColorR;
		candidateBackgroundColorG = backgroundColorG;
		candidateBackgroundColorB = backgroundColorB;
		collectionServer.cancelEdit(this);

		if (colorChooserEditDialog != null)
		{
			colorChooserEditDialog.cancel();
		}
	}

	/** Returns the title that will be displayed on the editor window */
	public String getEditWindowTitle()
	{
			return ((collectionServerConfiguration != null ? collectionServerConfiguration.collectionName : "") +
					" - Visual Attributes");
	}

	/** Returns the icon that will be displayed on the editor window */
	public ImageIcon getEditWindowIcon()
	{
		return IconMaker.createImage("images/collection-server-configurations-node-icon.gif");
	}

	public boolean equals(Object o)
	{
		if (o instanceof CollectionServerConfigurationVisualAttributes)
		{
			CollectionServerConfigurationVisualAttributes cscva = (CollectionServerConfigurationVisualAttributes)o;

			// Equality depends only on the linked configuration, not on attribute values;
			// equalsRecord is the value comparison.
			return (collectionServerConfiguration.equals(cscva.collectionServerConfiguration));
		}

		return (super.equals(o));
	}

	/** Record level equals check
	  *
	  * @param record The Record to compare this one against
	  *
	  * @return true if all of the visual attribute values of the Records equal one
	  * another
	  */
	public boolean equalsRecord(DatabaseRecord record) {

		if(record instanceof CollectionServerConfigurationVisualAttributes) {
			CollectionServerConfigurationVisualAttributes cscva_new = (CollectionServerConfigurationVisualAttributes) record;
			// Compares all 17 stored attributes, using stringsAreEqual for bgUrl; the candidate
			// color and the linked configuration are ignored, so unsaved color picks do not make
			// records differ.
			return ( (backgroundColorR == cscva_new.backgroundColorR) &&
						(backgroundColorG == cscva_new.backgroundColorG) &&
						(backgroundColorB == cscva_new.backgroundColorB) &&
						(verticalBarX == cscva_new.verticalBarX) &&
						(horizontalBarY == cscva_new.horizontalBarY) &&
						(stringsAreEqual(bgUrl, cscva_new.bgUrl)) &&
						(menuXPosition == cscva_new.menuXPosition) &&
						(maximumWindows == cscva_new.maximumWindows) &&
						(interWindowSpacing == cscva_new.interWindowSpacing) &&
						(minImageWindowSizeWidth == cscva_new.minImageWindowSizeWidth) &&
						(minImageWindowSizeHeight == cscva_new.minImageWindowSizeHeight) &&
						(macWidthAdjustment == cscva_new.macWidthAdjustment)   &&
						(defaultViewResolution == cscva_new.defaultViewResolution)   &&
						(groupTopInset == cscva_new.groupTopInset)   &&
						(groupLeftInset == cscva_new.groupLeftInset)   &&
						(groupSpacingH == cscva_new.groupSpacingH)   &&
						(groupSpacingV == cscva_new.groupSpacingV)
					);
		}
		else
			return false;
		}

	public void chooseBgColor()
	{
		// One chooser per object: while one is open, a second request only selects the existing
		// frame.
		if (colorChooserEditDialog == null)
		{
			String cstPrefix = "";
			if (collectionServerConfiguration != null)
			{
				// For a collection named "Maps" the title becomes "Maps - Background Color";
				// without a configuration it is just "Background Color".
				cstPrefix = collectionServerConfiguration.collectionName + " - ";
			}

			String frameTitle = cstPrefix + "Background Color";

			// This object is passed as the ColorChooser's parent, giving the chooser access to
			// getColor, setNewColor and cancelColorChooserEdit below.
			colorChooserEditDialog = new EditDialog(null, false, new ColorChooser(this, frameTitle, ""));
			colorChooserEditDialog.show();
		}
		else
		{
			InsightAdministrator.getInsightAdministrator().setSelectedFrame(colorChooserEditDialog);
		}
	}

	public Color getColor(ColorChooser chooserRef)
	{
		// Offers the candidate rather than the stored color, so a reopened chooser starts at the
		// latest unsaved pick; a component outside 0 to 255 makes the Color constructor throw, and
		// black is returned instead.
		Color color = null;
		try
		{ color = new Color(candidateBackgroundColorR, candidateBackgroundColorG, candidateBackgroundColorB); }
		catch (IllegalArgumentException iae)
		{ color = Color.black; }

		return color;
	}

	public void setNewColor(ColorChooser chooserRef, Color newColor)
	{
		// A null color is ignored and leaves the candidate unchanged.
		if (newColor != null)
		{
			candidateBackgroundColorR = newColor.getRed();
			candidateBackgroundColorG = newColor.getGreen();
			candidateBackgroundColorB = newColor.getBlue();

			//Show the candidate color in the edit component.
			editComponent.getBgColorDisplayPanel().setBackground(newColor);
			// The panel and label preview the pick, for example [255, 128, 0]; the stored color
			// only changes on save.
			String rgbString = "[" + newColor.getRed() + ", " + newColor.getGreen() + ", " + newColor.getBlue() + "]";
			editComponent.getBgColorRGBLabel().setText(rgbString);
		}
	}

	public void cancelColorChooserEdit(ColorChooser chooserRef)
	{
		// Clearing the reference lets the next chooseBgColor open a fresh dialog instead of
		// selecting the closed one.
		colorChooserEditDialog = null;
	}

	/** All debug output from this class goes through this method */
	public static void debugOut(String s)
	{
		// The single-argument form logs at Debug.MEDIUM.
		debugOut(s, Debug.MEDIUM);
	}

	/** All debug output from this class goes through this method */
	public static void debugOut(String s, int level)
	{
		// Prefixes each message with the class name so its lines can be told apart in the debug
		// output.
		Debug.debugOut("CollectionServerConfigurationVisualAttributes: " + s, level);
	}
}
