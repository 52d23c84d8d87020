/*
 * Builds a Swing form panel of labelled inputs for a collection server's browser settings: four
 * sort-field combo boxes, four thumbnail-field combo boxes, a column of text fields for launch and
 * background values, and one security check box. The constructor calls initComponents once, which
 * creates every component, installs a GridBagLayout and places each control at explicit grid
 * coordinates. Labels sit right-aligned in column 0 and inputs in column 1, with text fields
 * stretching across columns 1 and 2. No values are loaded or read here; the protected getters hand
 * out the live components so other code can fill the combo boxes, set field text and read the
 * user's entries back.
 */
package com.talrabex.insight.admin.collserver.config;

import com.talrabex.insight.admin.EditComponent;

import java.awt.GridBagConstraints;

/**
 * setLayout and add are called unqualified on this object, so EditComponent must be an AWT
 * Container subtype and the form is built directly into this panel.
 */
public class CollectionServerConfigurationBrowserEditComponent extends EditComponent
{
	/**
	 * One caption serves all four sort combo boxes; only the first combo box shares its row, and
	 * the other three are stacked beneath it with no label of their own.
	 */
	private javax.swing.JLabel sortFieldsLabel;
	/**
	 * First of four sort selectors; the numbers 1 to 4 match their top-to-bottom order on screen,
	 * at grid rows 18, 20, 22 and 24.
	 */
	private javax.swing.JComboBox sort1ComboBox;
	private javax.swing.JComboBox sort2ComboBox;
	private javax.swing.JComboBox sort3ComboBox;
	private javax.swing.JComboBox sort4ComboBox;
	private javax.swing.JLabel thumbnailFieldsLabel;
	/**
	 * The thumbnail selectors follow the same pattern as the sort ones, at rows 26, 28, 30 and 32
	 * under one caption.
	 */
	private javax.swing.JComboBox thumbnail1ComboBox;
	private javax.swing.JComboBox thumbnail2ComboBox;
	private javax.swing.JComboBox thumbnail3ComboBox;
	private javax.swing.JComboBox thumbnail4ComboBox;
	private javax.swing.JLabel rtlUrlLabel;
	private javax.swing.JTextField rtlUrlField;
	private javax.swing.JLabel rtlImageLabel;
	private javax.swing.JTextField rtlImageField;
	private javax.swing.JLabel bgLoadingLabel;
	private javax.swing.JTextField bgLoadingField;
	private javax.swing.JLabel bgMenuLabel;
	private javax.swing.JTextField bgMenuField;
	private javax.swing.JLabel bgProgressOnLabel;
	private javax.swing.JTextField bgProgressOnField;
	private javax.swing.JLabel bgProgressOffLabel;
	private javax.swing.JTextField bgProgressOffField;
	private javax.swing.JTextField bgGroupLeftField;
	private javax.swing.JLabel bgGroupLeftLabel;
	private javax.swing.JLabel bgGroupLeftNSLabel;
	private javax.swing.JTextField bgGroupLeftNSField;
	private javax.swing.JTextField bgGroupRightField;
	private javax.swing.JTextField bgGWBottomField;
	private javax.swing.JTextField bgGWTopField;
	private javax.swing.JLabel bgGroupRightLabel;
	private javax.swing.JLabel bgProgressOffLabel2;
	private javax.swing.JLabel gwBottomLabel;
	private javax.swing.JLabel gwTopLabel;
	private javax.swing.JLabel bgGroupLeftHtmlLabel;
	private javax.swing.JTextField bgGroupLeftHtmlField;
	private javax.swing.JLabel securityLabel;
	/**
	 * The only boolean input on the form; unlike the other inputs it gets no explicit preferred
	 * size, so its width comes from its own preferred size and the horizontal fill.
	 */
	private javax.swing.JCheckBox securityCheckBox;

    /**
     * Builds the whole form eagerly, so every field is non-null once construction returns and each
     * getter below returns a component already placed in the layout.
     */
    public CollectionServerConfigurationBrowserEditComponent()
    {
		initComponents();
    }

    /**
     * Works in two phases: first every component is instantiated, then each is configured and
     * added with its own freshly created GridBagConstraints, so the second phase can touch any
     * field in any order. Grid rows step by 2 starting at 18; GridBagLayout gives rows that hold
     * no component zero height, so the unused rows add no space and only the insets set the
     * spacing. No constraint sets weightx or weighty, so a larger parent gives no extra space to
     * any cell and the grid keeps its preferred size, centred in the panel.
     */
    private void initComponents()
    {
        // Reassigned to a new GridBagConstraints before every add rather than mutated, so each
        // component starts from the defaults (gridwidth 1, fill NONE, anchor CENTER, zero insets)
        // and no setting carries over from the previous one.
        GridBagConstraints gridBagConstraints;

		sortFieldsLabel = new javax.swing.JLabel();
		sort1ComboBox = new javax.swing.JComboBox();
		sort2ComboBox = new javax.swing.JComboBox();
		sort3ComboBox = new javax.swing.JComboBox();
		sort4ComboBox = new javax.swing.JComboBox();
		thumbnailFieldsLabel = new javax.swing.JLabel();
		thumbnail1ComboBox = new javax.swing.JComboBox();
		thumbnail2ComboBox = new javax.swing.JComboBox();
		thumbnail3ComboBox = new javax.swing.JComboBox();
		thumbnail4ComboBox = new javax.swing.JComboBox();
		rtlUrlLabel = new javax.swing.JLabel();
		rtlUrlField = new javax.swing.JTextField();
		rtlImageLabel = new javax.swing.JLabel();
		rtlImageField = new javax.swing.JTextField();
		bgLoadingLabel = new javax.swing.JLabel();
		bgLoadingField = new javax.swing.JTextField();
		bgMenuLabel = new javax.swing.JLabel();
		bgMenuField = new javax.swing.JTextField();
		bgProgressOnLabel = new javax.swing.JLabel();
		bgProgressOnField = new javax.swing.JTextField();
		bgProgressOffLabel = new javax.swing.JLabel();
		bgProgressOffField = new javax.swing.JTextField();
		bgGroupLeftField = new javax.swing.JTextField();
		bgGroupLeftLabel = new javax.swing.JLabel();
		bgGroupLeftNSLabel = new javax.swing.JLabel();
		bgGroupLeftNSField = new javax.swing.JTextField();
		bgGroupRightField = new javax.swing.JTextField();
		bgGWBottomField = new javax.swing.JTextField();
		bgGWTopField = new javax.swing.JTextField();
		bgGroupRightLabel = new javax.swing.JLabel();
		bgProgressOffLabel2 = new javax.swing.JLabel();
		gwBottomLabel = new javax.swing.JLabel();
		gwTopLabel = new javax.swing.JLabel();
		bgGroupLeftHtmlLabel = new javax.swing.JLabel();
		bgGroupLeftHtmlField = new javax.swing.JTextField();
		securityLabel = new javax.swing.JLabel();
		securityCheckBox = new javax.swing.JCheckBox();

        // Must be installed before the add calls, because only a GridBagLayout interprets the
        // GridBagConstraints passed to add.
        setLayout(new java.awt.GridBagLayout());

        sortFieldsLabel.setText("Sort Fields:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 18;
        // A top inset of 10 instead of 3 opens a visible gap above each group; the sort and
        // thumbnail captions, the first combo box of each group and both Remote Launch URL
        // components all use 10, so label and input stay vertically aligned on that row.
        gridBagConstraints.insets = new java.awt.Insets(10, 3, 3, 3);
        // EAST pushes the label against column 1, so captions of different lengths line up flush
        // right beside their inputs.
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        add(sortFieldsLabel, gridBagConstraints);

        // The preferred size fixes the combo box at 200 by 26 pixels; with no fill it keeps that
        // width and, under the default CENTER anchor, stays centred in column 1 even when a wider
        // text field widens the column. GridBagLayout sizes from preferred and minimum sizes, so
        // the maximum size set next does not limit it in this layout.
        sort1ComboBox.setPreferredSize(new java.awt.Dimension(200, 26));
        sort1ComboBox.setMaximumSize(new java.awt.Dimension(200, 26));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 18;
        // Only the top inset is non-zero, unlike the labels' 3-pixel sides, so the combo boxes get
        // no side padding.
        gridBagConstraints.insets = new java.awt.Insets(10, 0, 0, 0);
        add(sort1ComboBox, gridBagConstraints);

        // Same sizing as the first combo box, but a 3-pixel top inset keeps the stacked selectors
        // close together below the group's first row.
        sort2ComboBox.setPreferredSize(new java.awt.Dimension(200, 26));
        sort2ComboBox.setMaximumSize(new java.awt.Dimension(200, 26));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 20;
        gridBagConstraints.insets = new java.awt.Insets(3, 0, 0, 0);
        add(sort2ComboBox, gridBagConstraints);

        sort3ComboBox.setPreferredSize(new java.awt.Dimension(200, 26));
        sort3ComboBox.setMaximumSize(new java.awt.Dimension(200, 26));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 22;
        gridBagConstraints.insets = new java.awt.Insets(3, 0, 0, 0);
        add(sort3ComboBox, gridBagConstraints);

        sort4ComboBox.setPreferredSize(new java.awt.Dimension(200, 26));
        sort4ComboBox.setMaximumSize(new java.awt.Dimension(200, 26));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 24;
        gridBagConstraints.insets = new java.awt.Insets(3, 0, 0, 0);
        add(sort4ComboBox, gridBagConstraints);

        // Row 26 starts the thumbnail group directly after the last sort row at 24, again set
        // apart by the 10-pixel top inset.
        thumbnailFieldsLabel.setText("Thumbnail Fields:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 26;
        gridBagConstraints.insets = new java.awt.Insets(10, 3, 3, 3);
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        add(thumbnailFieldsLabel, gridBagConstraints);

        thumbnail1ComboBox.setPreferredSize(new java.awt.Dimension(200, 26));
        thumbnail1ComboBox.setMaximumSize(new java.awt.Dimension(200, 26));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 26;
        gridBagConstraints.insets = new java.awt.Insets(10, 0, 0, 0);
        add(thumbnail1ComboBox, gridBagConstraints);

        thumbnail2ComboBox.setPreferredSize(new java.awt.Dimension(200, 26));
        thumbnail2ComboBox.setMaximumSize(new java.awt.Dimension(200, 26));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 28;
        gridBagConstraints.insets = new java.awt.Insets(3, 0, 0, 0);
        add(thumbnail2ComboBox, gridBagConstraints);

        thumbnail3ComboBox.setPreferredSize(new java.awt.Dimension(200, 26));
        thumbnail3ComboBox.setMaximumSize(new java.awt.Dimension(200, 26));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 30;
        gridBagConstraints.insets = new java.awt.Insets(3, 0, 0, 0);
        add(thumbnail3ComboBox, gridBagConstraints);

        thumbnail4ComboBox.setPreferredSize(new java.awt.Dimension(200, 26));
        thumbnail4ComboBox.setMaximumSize(new java.awt.Dimension(200, 26));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 32;
        gridBagConstraints.insets = new java.awt.Insets(3, 0, 0, 0);
        add(thumbnail4ComboBox, gridBagConstraints);

        rtlUrlLabel.setText("Remote Launch URL:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 34;
        gridBagConstraints.insets = new java.awt.Insets(10, 3, 3, 3);
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        add(rtlUrlLabel, gridBagConstraints);

        // Text fields prefer 250 by 22 pixels; with horizontal fill each one takes the full width
        // of its cell minus the insets.
        rtlUrlField.setPreferredSize(new java.awt.Dimension(250, 22));
        rtlUrlField.setMaximumSize(new java.awt.Dimension(300, 22));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 34;
        // Spanning two columns lets the text fields reach into column 2, which no other component
        // occupies; their preferred width plus the 3-pixel left and right insets asks for 256
        // pixels across the span.
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(10, 3, 3, 3);
        add(rtlUrlField, gridBagConstraints);

        rtlImageLabel.setText("Remote Launch Image:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 36;
        // From here on rows use a uniform 3-pixel inset on every side, so two adjacent rows end up
        // 6 pixels apart.
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        add(rtlImageLabel, gridBagConstraints);

        rtlImageField.setPreferredSize(new java.awt.Dimension(250, 22));
        rtlImageField.setMaximumSize(new java.awt.Dimension(300, 22));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 36;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        add(rtlImageField, gridBagConstraints);

        bgLoadingLabel.setText("Loading Background:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 38;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        add(bgLoadingLabel, gridBagConstraints);

        bgLoadingField.setPreferredSize(new java.awt.Dimension(250, 22));
        bgLoadingField.setMaximumSize(new java.awt.Dimension(300, 22));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 38;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        add(bgLoadingField, gridBagConstraints);

        bgMenuLabel.setText("Menu Background:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 40;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        add(bgMenuLabel, gridBagConstraints);

        bgMenuField.setPreferredSize(new java.awt.Dimension(250, 22));
        bgMenuField.setMaximumSize(new java.awt.Dimension(300, 22));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 40;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        add(bgMenuField, gridBagConstraints);

        bgProgressOnLabel.setText("Progress On Background:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 42;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        add(bgProgressOnLabel, gridBagConstraints);

        bgProgressOnField.setPreferredSize(new java.awt.Dimension(250, 22));
        bgProgressOnField.setMaximumSize(new java.awt.Dimension(300, 22));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 42;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        add(bgProgressOnField, gridBagConstraints);

        bgProgressOffLabel.setText("Progress Off Background:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 44;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        add(bgProgressOffLabel, gridBagConstraints);

        bgProgressOffField.setPreferredSize(new java.awt.Dimension(250, 22));
        bgProgressOffField.setMaximumSize(new java.awt.Dimension(300, 22));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 44;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        add(bgProgressOffField, gridBagConstraints);

        // The Group Left field is added before its label; placement comes from gridx and gridy
        // alone, so add order does not change where either one appears.
        bgGroupLeftField.setPreferredSize(new java.awt.Dimension(250, 22));
        bgGroupLeftField.setMaximumSize(new java.awt.Dimension(300, 22));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 46;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        add(bgGroupLeftField, gridBagConstraints);

        bgGroupLeftLabel.setText("Group Left Background:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 46;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        add(bgGroupLeftLabel, gridBagConstraints);

        // No component uses row 48, which costs no space because empty rows collapse to zero
        // height; the Group Left NS pair therefore lands directly below Group Left.
        bgGroupLeftNSLabel.setText("Group Left NS Background:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 50;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        add(bgGroupLeftNSLabel, gridBagConstraints);

        bgGroupLeftNSField.setPreferredSize(new java.awt.Dimension(250, 22));
        bgGroupLeftNSField.setMaximumSize(new java.awt.Dimension(300, 22));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 50;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        add(bgGroupLeftNSField, gridBagConstraints);

        // The Group Right, GW Bottom and GW Top fields are added ahead of their labels further
        // down; each label in column 0 shares its field's row number (52, 54, 56), which is what
        // pairs them visually.
        bgGroupRightField.setPreferredSize(new java.awt.Dimension(250, 22));
        bgGroupRightField.setMaximumSize(new java.awt.Dimension(300, 22));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 52;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        add(bgGroupRightField, gridBagConstraints);

        bgGWBottomField.setPreferredSize(new java.awt.Dimension(250, 22));
        bgGWBottomField.setMaximumSize(new java.awt.Dimension(300, 22));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 54;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        add(bgGWBottomField, gridBagConstraints);

        bgGWTopField.setPreferredSize(new java.awt.Dimension(250, 22));
        bgGWTopField.setMaximumSize(new java.awt.Dimension(300, 22));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 56;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        add(bgGWTopField, gridBagConstraints);

        bgGroupRightLabel.setText("Group Right Background:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 52;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        add(bgGroupRightLabel, gridBagConstraints);

        bgProgressOffLabel2.setText("Progress Off Background:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 44;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        add(bgProgressOffLabel2, gridBagConstraints);

        gwBottomLabel.setText("GW Bottom Background:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 54;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        add(gwBottomLabel, gridBagConstraints);

        gwTopLabel.setText("GW Top Background:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 56;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        add(gwTopLabel, gridBagConstraints);

        // Row 58 places Group Left HTML after the GW rows, below Group Left and Group Left NS
        // rather than next to them.
        bgGroupLeftHtmlLabel.setText("Group Left HTML:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 58;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        add(bgGroupLeftHtmlLabel, gridBagConstraints);

        bgGroupLeftHtmlField.setPreferredSize(new java.awt.Dimension(250, 22));
        bgGroupLeftHtmlField.setMaximumSize(new java.awt.Dimension(300, 22));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 58;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        add(bgGroupLeftHtmlField, gridBagConstraints);

        securityLabel.setText("Browser Security:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 60;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        add(securityLabel, gridBagConstraints);

        // The check box gets horizontal fill but no gridwidth, so it covers only column 1 and
        // takes that column's full width.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 60;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        add(securityCheckBox, gridBagConstraints);
    }

	/**
	 * Returns the live combo box, not a copy, so items added or selections read through it act
	 * directly on what the form shows; the combo boxes are created empty, so a caller must add
	 * items before any choice is possible. Protected access reaches subclasses and classes in this
	 * package.
	 */
	protected javax.swing.JComboBox getSort1ComboBox()
	{
		return sort1ComboBox;
	}

	/**
	 * Second sort selector, placed at row 20 below the first.
	 */
	protected javax.swing.JComboBox getSort2ComboBox()
	{
		return sort2ComboBox;
	}

	protected javax.swing.JComboBox getSort3ComboBox()
	{
		return sort3ComboBox;
	}

	protected javax.swing.JComboBox getSort4ComboBox()
	{
		return sort4ComboBox;
	}

	/**
	 * First thumbnail selector, at row 26 on the same row as its caption.
	 */
	protected javax.swing.JComboBox getThumbnail1ComboBox()
	{
		return thumbnail1ComboBox;
	}

	protected javax.swing.JComboBox getThumbnail2ComboBox()
	{
		return thumbnail2ComboBox;
	}

	protected javax.swing.JComboBox getThumbnail3ComboBox()
	{
		return thumbnail3ComboBox;
	}

	protected javax.swing.JComboBox getThumbnail4ComboBox()
	{
		return thumbnail4ComboBox;
	}

	/**
	 * Like every text-field getter here, returns the component itself; getText() on it reads the
	 * user's current entry and setText() changes what is displayed.
	 */
	protected javax.swing.JTextField getRtlUrlField()
	{
		return rtlUrlField;
	}

	protected javax.swing.JTextField getRtlImageField()
	{
		return rtlImageField;
	}

	protected javax.swing.JTextField getBgLoadingField()
	{
		return bgLoadingField;
	}

	protected javax.swing.JTextField getBgMenuField()
	{
		return bgMenuField;
	}

	protected javax.swing.JTextField getBgProgressOnField()
	{
		return bgProgressOnField;
	}

	/**
	 * Returns the field at row 44, the Progress Off Background row.
	 */
	protected javax.swing.JTextField getBgProgressOffField()
	{
		return bgProgressOffField;
	}

	protected javax.swing.JTextField getBgGroupLeftField()
	{
		return bgGroupLeftField;
	}

	protected javax.swing.JTextField getBgGroupLeftNSField()
	{
		return bgGroupLeftNSField;
	}

	protected javax.swing.JTextField getBgGroupRightField()
	{
		return bgGroupRightField;
	}

	protected javax.swing.JTextField getBgGWBottomField()
	{
		return bgGWBottomField;
	}

	protected javax.swing.JTextField getBgGWTopField()
	{
		return bgGWTopField;
	}

	protected javax.swing.JTextField getBgGroupLeftHtmlField()
	{
		return bgGroupLeftHtmlField;
	}

	/**
	 * Returns the security check box; isSelected() reads its current state and setSelected()
	 * changes it, since this class keeps no state besides its components.
	 */
	protected javax.swing.JCheckBox getSecurityCheckBox()
	{
		return securityCheckBox;
	}
	
}
