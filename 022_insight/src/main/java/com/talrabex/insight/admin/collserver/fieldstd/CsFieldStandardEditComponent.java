package com.talrabex.insight.admin.collserver.fieldstd;

import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.verifier.IntegerJTextComponentVerifier;
import com.talrabex.insight.admin.verifier.NonEmptyJTextComponentVerifier;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
* This is a component for editing and creating CollectionServer CsFieldStandard objects.
*/

public class CsFieldStandardEditComponent extends EditComponent {

	/**
	* The CsFieldStandard being edited.
	*/
	protected CsFieldStandard fieldStandard = null;

	/**
	* The prompt for the CsFieldStandard name.
	*/
	private JLabel standardNameLabel;

	/**
	* The textfield for the CsFieldStandard name.
	*/
	private JTextField standardNameField;

	/**
	* The prompt for the CsFieldStandard type.
	*/
	private JLabel typeLabel;

	/**
	* The combo box for the CsFieldStandard type.
	*/
	private JComboBox typeComboBox;

	/**
	* The prompt for the version.
	*/
	private JLabel versionLabel;

	/**
	* The textfield for the version.
	*/
	private JTextField versionField;

	/**
	* The prompt for the version info.
	*/
	private JLabel versionInfoLabel;

	/**
	* The textfield for the version info.
	*/
	private JTextField versionInfoField;

	/**
	* The prompt for the description URL.
	*/
	private JLabel descriptionUrlLabel;

	/**
	* The textfield for the description URL.
	*/
	private JTextField descriptionUrlField;

	/**
	* The prompt for order position.
	*/
	private JLabel orderPositionLabel;

	/**
	* The textfield for order position.
	*/
	private JTextField orderPositionField;

	/**
	* The CsFieldStandard published template prompt.
	*/
	private JLabel publishedTemplateLabel;

	/**
	* The CsFieldStandard published template checkbox.
	*/
	private JCheckBox publishedTemplateCheckBox;

	/**
	* The CsFieldStandard createThumbCache prompt.
	*/
	private JLabel createThumbCacheLabel;

	/**
	* The CsFieldStandard createThumbCache checkbox.
	*/
	private JCheckBox createThumbCacheCheckBox;

	/**
	* The sort fields prompt.
	*/
	private JLabel sortFieldsLabel;

	/**
	* The sort1 combo box for the CsFieldStandard.
	*/
	private JComboBox sort1ComboBox;

	/**
	* The sort2 combo box for the CsFieldStandard.
	*/
	private JComboBox sort2ComboBox;

	/**
	* The sort3 combo box for the CsFieldStandard.
	*/
	private JComboBox sort3ComboBox;

	/**
	* The sort4 combo box for the CsFieldStandard.
	*/
	private JComboBox sort4ComboBox;

	/**
	* The thumbnail fields prompt.
	*/
	private JLabel thumbnailFieldsLabel;

	/**
	* The thumbnail1 combo box for the CsFieldStandard.
	*/
	private JComboBox thumbnail1ComboBox;

	/**
	* The thumbnail2 combo box for the CsFieldStandard.
	*/
	private JComboBox thumbnail2ComboBox;

	/**
	* The thumbnail3 combo box for the CsFieldStandard.
	*/
	private JComboBox thumbnail3ComboBox;

	/**
	* The thumbnail4 combo box for the CsFieldStandard.
	*/
	private JComboBox thumbnail4ComboBox;


	/**
	* Construct a new CsFieldStandardEditComponent for the passed in CsFieldStandard.
	*
	* @param fieldStandard the CsFieldStandard being edited.
	*/
	public CsFieldStandardEditComponent(CsFieldStandard fieldStandard) {
		// The EditComponent setup runs first, then the standard is stored, then the widgets are
		// built.
		super();

		// No null check is made; initComponents does not use the standard, so a null value causes
		// no failure during construction.
		this.fieldStandard = fieldStandard;

		initComponents();
	}

	/**
	* Initialize the GUI components.
	*/
	private void initComponents() {
		GridBagConstraints gridBagConstraints;

		//instantiate the components to display
		standardNameLabel = new JLabel();
		standardNameField = new JTextField();

		typeLabel = new JLabel();
		typeComboBox = new JComboBox();

		versionLabel = new JLabel();
		versionField = new JTextField();

		versionInfoLabel = new JLabel();
		versionInfoField = new JTextField();

		descriptionUrlLabel = new JLabel();
		descriptionUrlField = new JTextField();

		orderPositionLabel = new JLabel();
		orderPositionField = new JTextField();

		publishedTemplateLabel = new JLabel();
		publishedTemplateCheckBox = new JCheckBox();

		createThumbCacheLabel = new JLabel();
		createThumbCacheCheckBox = new JCheckBox();

		sortFieldsLabel = new JLabel();
		sort1ComboBox = new JComboBox();
		sort2ComboBox = new JComboBox();
		sort3ComboBox = new JComboBox();
		sort4ComboBox = new JComboBox();

		thumbnailFieldsLabel = new JLabel();
		thumbnail1ComboBox = new JComboBox();
		thumbnail2ComboBox = new JComboBox();
		thumbnail3ComboBox = new JComboBox();
		thumbnail4ComboBox = new JComboBox();

		//set the layout for the component
		setLayout(new GridBagLayout());

		//the CsFieldStandard standard name prompt
		standardNameLabel.setText("Standard Name:");

		// Every label sits in column 0 and every editor in column 2, spanning columns 2 and 3.
		// Rows advance by two, from 2 to 32. GridBagLayout gives empty rows and columns zero size,
		// so the unused odd rows and column 1 add no space. A new row can take an odd index
		// without renumbering the rest.
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		// EAST anchoring right-aligns each prompt so it sits against its editor in column 2.
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		add(standardNameLabel, gridBagConstraints);

		//the CsFieldStandard standard name textfield
		standardNameField.setPreferredSize(new Dimension(150, 22));
		// Under fill HORIZONTAL the field can stretch wider than 150 to match its column.
		// GridBagLayout does not consult the maximum size.
		standardNameField.setMaximumSize(new Dimension(150, 22));
		//CsFieldStandards are required to have a standard name
		standardNameField.setInputVerifier(new NonEmptyJTextComponentVerifier());

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		add(standardNameField, gridBagConstraints);

		//the CsFieldStandard type prompt
		typeLabel.setText("Type:");

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		add(typeLabel, gridBagConstraints);

		//the CsFieldStandard type combo box
		typeComboBox.setPreferredSize(new Dimension(200, 26));
		// The type box has no fill and no insets, so it keeps its 200 pixel preferred width and is
		// centred in its two columns.
		typeComboBox.setMaximumSize(new Dimension(200, 26));

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.gridwidth = 2;
		add(typeComboBox, gridBagConstraints);

		//the CsFieldStandard version prompt
		versionLabel.setText("Version:");

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 6;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		add(versionLabel, gridBagConstraints);

		//the CsFieldStandard version textfield
		versionField.setPreferredSize(new Dimension(150, 22));
		versionField.setMaximumSize(new Dimension(150, 22));

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 6;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		add(versionField, gridBagConstraints);

		//the CsFieldStandard version info prompt
		versionInfoLabel.setText("Version Info:");

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 8;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		add(versionInfoLabel, gridBagConstraints);

		//the CsFieldStandard version info textfield
		versionInfoField.setPreferredSize(new Dimension(150, 22));
		versionInfoField.setMaximumSize(new Dimension(150, 22));

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 8;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		add(versionInfoField, gridBagConstraints);

		//the CsFieldStandard description URL prompt
		descriptionUrlLabel.setText("Description URL:");

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 10;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		add(descriptionUrlLabel, gridBagConstraints);

		//the CsFieldStandard description URL textfield
		descriptionUrlField.setPreferredSize(new Dimension(200, 22));
		// The description URL field prefers 200 pixels rather than 150, the same width as the
		// combo boxes.
		descriptionUrlField.setMaximumSize(new Dimension(200, 22));

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 10;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		add(descriptionUrlField, gridBagConstraints);

		//the CsFieldStandard order position prompt
		orderPositionLabel.setText("Order Position:");

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 12;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		add(orderPositionLabel, gridBagConstraints);

		//the CsFieldStandard order position textfield
		orderPositionField.setPreferredSize(new Dimension(150, 22));
		orderPositionField.setMaximumSize(new Dimension(150, 22));
		// Only whole numbers are meant to leave this field. The Swing InputVerifier is consulted
		// when focus tries to move away, so an entry that fails verification holds the focus
		// there.
		orderPositionField.setInputVerifier(new IntegerJTextComponentVerifier());

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 12;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		add(orderPositionField, gridBagConstraints);

		//the CsFieldStandard published template prompt
		publishedTemplateLabel.setText("Published Template:");

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 14;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		add(publishedTemplateLabel, gridBagConstraints);

		//the CsFieldStandard published template checkbox
		gridBagConstraints = new GridBagConstraints();
		// The checkbox has no text of its own; its prompt is the label in column 0 on row 14.
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 14;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		add(publishedTemplateCheckBox, gridBagConstraints);

		//the CsFieldStandard createThumbCache prompt
		createThumbCacheLabel.setText("Create Thumb Cache:");

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 16;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		add(createThumbCacheLabel, gridBagConstraints);

		//the CsFieldStandard createThumbCache checkbox
		gridBagConstraints = new GridBagConstraints();
		// As with the published template checkbox, the prompt is the separate label on row 16.
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 16;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		add(createThumbCacheCheckBox, gridBagConstraints);

		//the sort fields prompt
		sortFieldsLabel.setText("Sort Fields:");

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 18;
		// The top inset of 10 instead of 3 opens a gap above the sort group. Sort1 uses the same
		// top inset of 10, so the prompt and the first box stay level on row 18.
		gridBagConstraints.insets = new Insets(10, 3, 3, 3);
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		add(sortFieldsLabel, gridBagConstraints);

		//the CsFieldStandard sort1 combo box
		sort1ComboBox.setPreferredSize(new Dimension(200, 26));
		sort1ComboBox.setMaximumSize(new Dimension(200, 26));

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 18;
		gridBagConstraints.gridwidth = 2;
		// This top inset must stay equal to the one on sortFieldsLabel, or the first sort box and
		// the prompt on row 18 drift apart vertically.
		gridBagConstraints.insets = new Insets(10, 0, 0, 0);
		add(sort1ComboBox, gridBagConstraints);

		//the CsFieldStandard sort2 combo box
		sort2ComboBox.setPreferredSize(new Dimension(200, 26));
		sort2ComboBox.setMaximumSize(new Dimension(200, 26));

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 20;
		gridBagConstraints.gridwidth = 2;
		// Sort boxes 2 to 4 sit on rows 20, 22 and 24 under the first box with no prompt of their
		// own. A 3 pixel top inset spaces them, and there is no left inset, unlike the text
		// fields.
		gridBagConstraints.insets = new Insets(3, 0, 0, 0);
		add(sort2ComboBox, gridBagConstraints);

		//the CsFieldStandard sort3 combo box
		sort3ComboBox.setPreferredSize(new Dimension(200, 26));
		sort3ComboBox.setMaximumSize(new Dimension(200, 26));

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 22;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.insets = new Insets(3, 0, 0, 0);
		add(sort3ComboBox, gridBagConstraints);

		//the CsFieldStandard sort4 combo box
		sort4ComboBox.setPreferredSize(new Dimension(200, 26));
		sort4ComboBox.setMaximumSize(new Dimension(200, 26));

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 24;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.insets = new Insets(3, 0, 0, 0);
		add(sort4ComboBox, gridBagConstraints);

		//the thumbnail fields prompt
		thumbnailFieldsLabel.setText("Thumbnail Fields:");

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 26;
		// As with the sort group, the 10 pixel top inset separates the thumbnail group. The first
		// thumbnail box shares row 26 and the same inset so the two stay aligned.
		gridBagConstraints.insets = new Insets(10, 3, 3, 3);
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		add(thumbnailFieldsLabel, gridBagConstraints);

		//the CsFieldStandard thumbnail1 combo box
		thumbnail1ComboBox.setPreferredSize(new Dimension(200, 26));
		thumbnail1ComboBox.setMaximumSize(new Dimension(200, 26));

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 26;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.insets = new Insets(10, 0, 0, 0);
		add(thumbnail1ComboBox, gridBagConstraints);

		//the CsFieldStandard thumbnail2 combo box
		thumbnail2ComboBox.setPreferredSize(new Dimension(200, 26));
		thumbnail2ComboBox.setMaximumSize(new Dimension(200, 26));

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 28;
		gridBagConstraints.gridwidth = 2;
		// Thumbnail boxes 2 to 4 stack on rows 28, 30 and 32. Row 32 is the last row of the form.
		gridBagConstraints.insets = new Insets(3, 0, 0, 0);
		add(thumbnail2ComboBox, gridBagConstraints);

		//the CsFieldStandard thumbnail3 combo box
		thumbnail3ComboBox.setPreferredSize(new Dimension(200, 26));
		thumbnail3ComboBox.setMaximumSize(new Dimension(200, 26));

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 30;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.insets = new Insets(3, 0, 0, 0);
		add(thumbnail3ComboBox, gridBagConstraints);

		//the CsFieldStandard thumbnail4 combo box
		thumbnail4ComboBox.setPreferredSize(new Dimension(200, 26));
		thumbnail4ComboBox.setMaximumSize(new Dimension(200, 26));

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 32;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.insets = new Insets(3, 0, 0, 0);
		add(thumbnail4ComboBox, gridBagConstraints);
	}

	/**
	 * The getters return the live widgets, not copies. A caller that changes one changes what is
	 * shown in this form.
	 */
	protected JTextField getStandardNameField() {
		return standardNameField;
	}

	protected JComboBox getTypeComboBox() {
		return typeComboBox;
	}

	protected JTextField getVersionField() {
		return versionField;
	}

	protected JTextField getVersionInfoField() {
		return versionInfoField;
	}

	protected JTextField getDescriptionUrlField() {
		return descriptionUrlField;
	}

	protected JTextField getOrderPositionField() {
		return orderPositionField;
	}

	protected JCheckBox getPublishedTemplateCheckBox() {
		return publishedTemplateCheckBox;
	}

	protected JCheckBox getCreateThumbCacheCheckBox() {
		return createThumbCacheCheckBox;
	}

	protected JComboBox getSort1ComboBox() {
		return sort1ComboBox;
	}

	protected JComboBox getSort2ComboBox() {
		return sort2ComboBox;
	}

	protected JComboBox getSort3ComboBox() {
		return sort3ComboBox;
	}

	protected JComboBox getSort4ComboBox() {
		return sort4ComboBox;
	}

	protected JComboBox getThumbnail1ComboBox() {
		return thumbnail1ComboBox;
	}

	protected JComboBox getThumbnail2ComboBox() {
		return thumbnail2ComboBox;
	}

	protected JComboBox getThumbnail3ComboBox() {
		return thumbnail3ComboBox;
	}

	protected JComboBox getThumbnail4ComboBox() {
		return thumbnail4ComboBox;
	}
}
