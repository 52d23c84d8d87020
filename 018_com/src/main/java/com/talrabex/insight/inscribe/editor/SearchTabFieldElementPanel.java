/*
 * Shows one field of a search as a row: the field name, a drop-down of comparison choices, a text
 * area for the value and a vocabulary button, placed by hand in doLayout using label and drop-down
 * widths set from outside. The drop-down's choices depend on the field type and on
 * InsightMede.emptyCriteriaEnabled(). Choosing the entries with IDs 11 or 12 fills the text with a
 * fixed placeholder, and getFieldCriterion turns the current choice and text into a
 * FieldCriterion, or null when there is nothing to search. Selection changes and vocabulary
 * requests go to the SearchView, which also records the last focused row so its vocabulary panel
 * closes when focus moves to another row.
 */
package com.talrabex.insight.inscribe.editor;

import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.client.SimpleComponent;
import com.talrabex.insight.inscribe.InsightMede;
import com.talrabex.insight.inscribe.MedeComponentFactory;
import com.talrabex.insight.inscribe.MedeResources;
import com.talrabex.insight.inscribe.SearchListController;
import com.talrabex.insight.inscribe.medemetal.MedeMetalComboBoxUI;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.Field;
import com.talrabex.insight.server.FieldCriterion;
import com.talrabex.insight.server.StringCriterionValue;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

/**
*	A JPanel answering to the UI requirements for the SearchTab of Mede.  The layout is
*	a simple absolute layout.  The layout differs from element to element thus the need
*	for individually sized elements.
*/

public class SearchTabFieldElementPanel extends JPanel implements ActionListener, SearchListController, FocusListener
{
    public static void debugOut(String msg)
    { debugOut(msg, Debug.MEDIUM); }

    public static void debugOut(String msg, int level)
    { Debug.debugOut("SearchTabFieldElementPanel: " + msg, level); }

    protected JComponent fieldNameLabel;
    protected Field field;
    protected JTextArea searchText;
    protected JComboBox fieldConstraint;
    protected JButton vocabButton;

    /**
     * String comparison choices, each pairing a resource label with the relationship ID placed in
     * the criterion; IDs 11 and 12, paired with the empty and non-empty field labels, need no
     * typed text.
     */
    protected static final Object STRING_CONSTRAINTS[] = {
        new EntitySearchRelationship(MedeResources.SEARCH_CONSTRAINT_CONTAINS,
                                                          2),
        new EntitySearchRelationship(MedeResources.SEARCH_CONSTRAINT_BEGINS_WITH,
                                                          3),
        new EntitySearchRelationship(MedeResources.SEARCH_CONSTRAINT_ENDS_WITH,
                                                          4),
        new EntitySearchRelationship(MedeResources.SEARCH_CONSTRAINT_EQUALS,
                                                          1),
        new EntitySearchRelationship(MedeResources.SEARCH_CONSTRAINT_DOES_NOT_EQUAL,														10),
		new EntitySearchRelationship(MedeResources.SEARCH_CONSTRAINT_NOT_CONTAIN,														9),
		new EntitySearchRelationship(MedeResources.SEARCH_CONSTRAINT_EMPTY_FIELD,														11),
		new EntitySearchRelationship(MedeResources.SEARCH_CONSTRAINT_NONEMPTY_FIELD,														12)
	};
	
	/**
	 * Same string choices without IDs 11 and 12, used when empty-field criteria are disabled.
	 */
	protected static final Object STRING_CONSTRAINTS_V1[] = {
        new EntitySearchRelationship(MedeResources.SEARCH_CONSTRAINT_CONTAINS,
                                                          2),
        new EntitySearchRelationship(MedeResources.SEARCH_CONSTRAINT_BEGINS_WITH,
                                                          3),
        new EntitySearchRelationship(MedeResources.SEARCH_CONSTRAINT_ENDS_WITH,
                                                          4),
        new EntitySearchRelationship(MedeResources.SEARCH_CONSTRAINT_EQUALS,
                                                          1),
        new EntitySearchRelationship(MedeResources.SEARCH_CONSTRAINT_DOES_NOT_EQUAL,														10)	 ,
		new EntitySearchRelationship(MedeResources.SEARCH_CONSTRAINT_NOT_CONTAIN,														9)
   };

    /**
     * Integer comparison choices, with ordering comparisons added and the empty and non-empty
     * entries last.
     */
    protected static final Object INTEGER_CONSTRAINTS[] = {
        new EntitySearchRelationship(MedeResources.SEARCH_CONSTRAINT_EQUALS,
                                                          1),
        new EntitySearchRelationship(MedeResources.SEARCH_CONSTRAINT_DOES_NOT_EQUAL,														10),   
		new EntitySearchRelationship(MedeResources.SEARCH_CONSTRAINT_GREATER_THAN,
                                                          5),
        new EntitySearchRelationship(MedeResources.SEARCH_CONSTRAINT_GREATER_THAN_EQUALTO,
                                                          7),
        new EntitySearchRelationship(MedeResources.SEARCH_CONSTRAINT_LESS_THAN,
                                                          6),
        new EntitySearchRelationship(MedeResources.SEARCH_CONSTRAINT_LESS_THAN_EQUALTO,
                                                          8),
		new EntitySearchRelationship(MedeResources.SEARCH_CONSTRAINT_EMPTY_FIELD,														11),
		new EntitySearchRelationship(MedeResources.SEARCH_CONSTRAINT_NONEMPTY_FIELD,														12)
	};
	
    /**
     * Integer choices without the empty and non-empty entries.
     */
    protected static final Object INTEGER_CONSTRAINTS_V1[] = {
        new EntitySearchRelationship(MedeResources.SEARCH_CONSTRAINT_EQUALS,
                                                          1),
        new EntitySearchRelationship(MedeResources.SEARCH_CONSTRAINT_DOES_NOT_EQUAL,														10),   
		new EntitySearchRelationship(MedeResources.SEARCH_CONSTRAINT_GREATER_THAN,
                                                          5),
        new EntitySearchRelationship(MedeResources.SEARCH_CONSTRAINT_GREATER_THAN_EQUALTO,
                                                          7),
        new EntitySearchRelationship(MedeResources.SEARCH_CONSTRAINT_LESS_THAN,
                                                          6),
        new EntitySearchRelationship(MedeResources.SEARCH_CONSTRAINT_LESS_THAN_EQUALTO,
                                                          8)
    };

	public static final Hashtable constraintNameMapping = new Hashtable();

    /**
     * Widths used by doLayout; both stay 0 until setLabelWidth and setConstraintWidth are called,
     * which lets the caller align several rows.
     */
    private int labelWidth = 0;
    private int constraintWidth = 0;

    private static final ImageIcon VOCAB_IMAGE_ICON =
		            IconMaker.createImage("images/vocab-icon.gif");

    private static final ImageIcon ROLLOVER_VOCAB_IMAGE_ICON =
		            IconMaker.createImage("images/rollover-vocab-icon.gif");

    private SearchView searchView;
    private FieldCriterion fieldCriterion = null;

	public SearchTabFieldElementPanel(Field inField, SearchView searchView)
	{
		this(inField, searchView, null);
	}

    public SearchTabFieldElementPanel(Field inField, SearchView searchView, FieldCriterion fieldCriterion)
    {
        super(null); // layout will be handled in doLayout()
		this.searchView = searchView;
        this.field = inField;

        setBorder(new EmptyBorder(5 ,0, 5, 0));

		fieldNameLabel = MedeComponentFactory.createTextAreaLabel(field.fieldDisplayName + ":");

		Object[] constraintNames = null;

		// Any type other than integer gets the string choices, and each type's set depends on
		// whether empty-field criteria are enabled.
		switch(field.fieldType)
		{
		  case Field.TYPE_STRING:
			if(InsightMede.emptyCriteriaEnabled() ){
				constraintNames = STRING_CONSTRAINTS;
			}
			else{
				constraintNames = STRING_CONSTRAINTS_V1;
			};
			break;
		  case Field.TYPE_INTEGER:
			if(InsightMede.emptyCriteriaEnabled() ){
				constraintNames = INTEGER_CONSTRAINTS;
			}
			else{
				constraintNames = INTEGER_CONSTRAINTS_V1;
			};
			break;
		  default:
			if(InsightMede.emptyCriteriaEnabled() ){
				constraintNames = STRING_CONSTRAINTS;
			}
			else{
				constraintNames = STRING_CONSTRAINTS_V1;
			};
		}
        fieldConstraint = MedeComponentFactory.createConstraintDropDown(constraintNames);

        searchView.getTabManager().add(fieldConstraint);

		searchText = MedeComponentFactory.createTextArea();

		searchView.getTabManager().add(searchText);

		vocabButton = SimpleComponent.createImageButton(VOCAB_IMAGE_ICON, ROLLOVER_VOCAB_IMAGE_ICON, ROLLOVER_VOCAB_IMAGE_ICON, "Vocabulary");
		vocabButton.addActionListener(this);
		fieldConstraint.addActionListener(this);
		// Focus on the text area and, when the drop-down uses MedeMetalComboBoxUI, on its arrow
		// button drives the focus handlers below.
		searchText.addFocusListener(this);
		if(fieldConstraint.getUI() instanceof MedeMetalComboBoxUI)
			((MedeMetalComboBoxUI)fieldConstraint.getUI()).getArrowButton().addFocusListener(this);
		// Runs after the action listener is attached, so the selection made here also runs
		// actionPerformed, which may replace the text with a placeholder and always notifies the
		// view.
		populateFields(fieldCriterion);

		add(fieldNameLabel);
		add(searchText);
		add(fieldConstraint);
		add(vocabButton);
	}

	public void setSearchText(String text)
	{
		searchText.setText(text);
	}


	public void populateFields(FieldCriterion fieldCriterion)
	{
		if(fieldCriterion != null){

			// Restores the saved value text, then selects the entry whose ID matches the saved
			// relationship; if none matches, the current selection stays.
			String searchString = fieldCriterion.equivalence.getSearchValue();

			searchText.setText(searchString);

			int relationshipID = fieldCriterion.relationship;

			for(int i = 0; i < fieldConstraint.getItemCount(); i++){

				EntitySearchRelationship relationshipItem = (EntitySearchRelationship)fieldConstraint.getItemAt(i);

				if(relationshipItem.getID() == relationshipID)
				{
					fieldConstraint.setSelectedItem(relationshipItem);
				}


			}

		}
		else{
			// A null criterion resets the row to empty text and the first choice.
			searchText.setText("");
			fieldConstraint.setSelectedIndex(0);
		}

	}

    /**
     * Lays out left to right with 10px gaps: the label at labelWidth, the drop-down at
     * constraintWidth and 20 high, the text area filling up to the button, and the button at its
     * preferred size. E.g. width 500 with zero side insets, labelWidth 100, constraintWidth 120
     * and a 24px button place the drop-down at 110, the text area at 240 with width 500 - 24 - 10
     * - 240 = 226, and the button at 476.
     */
    public void doLayout()
    {
        Insets insets = getInsets();
        int startX = insets.left;
        int startY = insets.top;
        int workingWidth = getWidth() - insets.left - insets.right;
        int workingHeight = 0;

        int x = startX;
        int y = startY;

        fieldNameLabel.setBounds(x,y,labelWidth, fieldNameLabel.getPreferredSize().height);
        fieldNameLabel.doLayout();

        //Size heights just in case the preferredSize value has changed
        fieldNameLabel.setSize(fieldNameLabel.getWidth(), fieldNameLabel.getPreferredSize().height);

		if(fieldNameLabel.getHeight() > workingHeight)
			workingHeight = fieldNameLabel.getHeight();

		x += fieldNameLabel.getWidth() + 10;

		int fieldConstraintXStart = x;
		int fieldConstraintAreaWidth = getWidth() - insets.right - x;

		fieldConstraint.setBounds(fieldConstraintXStart, startY, constraintWidth, 20);

		if(fieldConstraint.getHeight() > workingHeight)
			workingHeight = fieldConstraint.getHeight();

		x += fieldConstraint.getWidth() + 10;

		int searchTextareaXStart = x;
		int searchTextareaWidth = getWidth() -
										vocabButton.getPreferredSize().width -
											10 - insets.right - x;


		// The text area keeps its current height while it is placed, then takes its preferred
		// height at the new width.
		searchText.setBounds(searchTextareaXStart, startY, searchTextareaWidth, searchText.getHeight());
		searchText.doLayout();

		searchText.setSize(searchText.getWidth(), searchText.getPreferredSize().height);

		if(searchText.getHeight() > workingHeight)
			workingHeight = searchText.getHeight();

		x += searchText.getWidth() + 10;

		int buttonXStart = x;
		int buttonAreaWidth = getWidth() - insets.right - x;

        vocabButton.setBounds(buttonXStart, startY, vocabButton.getPreferredSize().width, vocabButton.getPreferredSize().height);

		if(vocabButton.getHeight() > workingHeight)
			workingHeight = vocabButton.getHeight();

		// The panel sets its own height to the tallest child plus the top and bottom insets, e.g.
		// a 40px text area gives 5 + 40 + 5 = 50; setSize is skipped when the height is unchanged.
		int desHeight = insets.top + workingHeight + insets.bottom;
		if(desHeight != getHeight()){
			setSize(getWidth(), desHeight);
		}
    }

    public void setLabelWidth(int width)
    {
	    labelWidth = width;
    }

    public void setConstraintWidth(int width)
    {
		constraintWidth = width;
	}

	public Field getField()
	{
		return field;
	}

	public String getSearchText()
	{
		return searchText.getText();
	}

	public JTextArea getInputComponent()
	{
		return searchText;
	}

	public boolean haveSearchCriteria()
	{
		// Any non-empty text counts, spaces included; IDs 11 and 12 count with no text.
		return (getSearchText().length() > 0 || (getFieldConstraintID() == 11) ||(getFieldConstraintID() == 12) );
	}

	public int getFieldConstraintID()
	{
		// Assumes the selected item is an EntitySearchRelationship, which every choice list built
		// here supplies.
		return ((EntitySearchRelationship)fieldConstraint.getSelectedItem()).getID();
	}

	public FieldCriterion getFieldCriterion()
	{

		// IDs 11 and 12 send their placeholder text as the value; otherwise empty text yields
		// null, meaning no criterion for this row. In each branch the field is set on the
		// criterion after it is built.
		if(getFieldConstraintID() == 11){
			FieldCriterion tempFieldCriterion = new FieldCriterion(1, getFieldConstraintID(), new StringCriterionValue(MedeResources.SEARCH_TEXT_EMPTY_FIELD));
			
			tempFieldCriterion.field = field;

			return tempFieldCriterion;
			
		}
		else if(getFieldConstraintID() == 12){

			FieldCriterion tempFieldCriterion = new FieldCriterion(1, getFieldConstraintID(), new StringCriterionValue(MedeResources.SEARCH_TEXT_NONEMPTY_FIELD));
			
			tempFieldCriterion.field = field;

			return tempFieldCriterion;
		}
		else if(getSearchText().length() == 0){
			return null;
		}
		else{
			FieldCriterion tempFieldCriterion = new FieldCriterion(1, getFieldConstraintID(), new StringCriterionValue(getSearchText()));
				
			tempFieldCriterion.field = field;

			return tempFieldCriterion;
		}
	}

	public void clearFields(){

		fieldConstraint.setSelectedIndex(0);
		searchText.setText("");

	}

	public void actionPerformed(ActionEvent event){

		// Only the drop-down and the vocabulary button carry this listener, so any other source is
		// the button.
		if(event.getSource() == fieldConstraint){
			if(getFieldConstraintID() == 11 ){
				setSearchText(MedeResources.SEARCH_TEXT_EMPTY_FIELD);
			}else if (getFieldConstraintID() == 12 ){
				setSearchText(MedeResources.SEARCH_TEXT_NONEMPTY_FIELD);
			}else if (getSearchText() != null ){
				if(getSearchText().equals(MedeResources.SEARCH_TEXT_EMPTY_FIELD) || getSearchText().equals(MedeResources.SEARCH_TEXT_NONEMPTY_FIELD)){
					setSearchText("");
				}
			}
		
			// The view is told after every selection, including those made by populateFields and
			// clearFields.
			searchView.searchCriteriaChanged();
		}
		else{
			// Rollover is cleared and this row recorded as last focused before the vocabulary
			// panel opens for the data editor window's entity type.
			vocabButton.getModel().setRollover( false );
			searchView.setLastFocusedPanel(this);
			searchView.openVocabPanel(this, searchView.getDataEditorWindow().getEntityType());
		}
	}

	// the last focused panel is tracked so the vocab panel closes when focus moves to another panel
	public void focusLost(FocusEvent event)
	{
		// Recording happens as focus leaves, so the row that gains focus next can compare itself
		// against this one.
		searchView.setLastFocusedPanel(this);
	}

	public void focusGained(FocusEvent event)
	{
		// Focus returning to the row that was last recorded keeps the vocabulary panel open.
		if(searchView.getLastFocusedPanel() != this)
			searchView.closeVocabPanel();
	}

	/**
	 * No metadata is kept: setMetaData ignores its input and getMetaData returns null.
	 */
	public void setMetaData(Map metaData){}

	public Map getMetaData()
	{
		return null;
	}

	public void closeSpeedSearch()
	{
		searchView.closeVocabPanel();
	}
	
	public void setEnabled(boolean enabled)
	{
		// Only the four child components change; super.setEnabled is not called, so the panel's
		// own enabled flag is left as it was.
		if (enabled)
		{
			fieldNameLabel.setEnabled(true);
			searchText.setEnabled(true);
			fieldConstraint.setEnabled(true);
			vocabButton.setEnabled(true);
		}
		else
		{
			fieldNameLabel.setEnabled(false);
			searchText.setEnabled(false);
			fieldConstraint.setEnabled(false);
			vocabButton.setEnabled(false);
		}				
	}

}
