package com.talrabex.insight.client.links;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.DeadMouseAdapter;
import com.talrabex.insight.client.FocusableTextField;
import com.talrabex.insight.client.FullyJustifiedTextIconLabel;
import com.talrabex.insight.client.Insight;
import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.InsightResourceBundleManager;
import com.talrabex.insight.client.InsightSettings;
import com.talrabex.insight.client.LocaleAwareJLabel;
import com.talrabex.insight.client.LocaleAwareJTextField;
import com.talrabex.insight.client.groupworkspace.FileMenuHandler;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightResourceBundle;
import com.talrabex.insight.server.KeyString;
import com.talrabex.insight.server.ResourceBundleString;
import com.talrabex.insight.server.ValueString;
import com.talrabex.insight.server.links.LinkAuthorshipInfo;
import com.talrabex.insight.server.links.LinkData;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class LinkAuthorFieldsWindow extends JPanel implements KeyListener, FocusListener, DocumentListener
{
	//***********************************************************************
	// Constants
	//***********************************************************************

	/** Our "normal" mode border. */
	public static final Border NORMAL_BORDER = new CompoundBorder(new MatteBorder(1, 1, 1, 1, CollectionConfiguration.WINDOW_BACKGROUND), new EmptyBorder(0, 4, 0, 4));

	/** Our "in focus" mode border. */
	public static final Border FOCUS_BORDER = new CompoundBorder(new MatteBorder(1, 1, 1, 1, CollectionConfiguration.HIGHLIGHT_COLOR), new EmptyBorder(0, 4, 0, 4));

	/** The spacing to use both between the fields and their labels and between the fields and the window edges. */
	public static final int SPACING = 5;

	//***********************************************************************
	// Attributes
	//***********************************************************************

	protected LinkEditorWindow editorWindow;

	/** The "author:" label. */
	protected JLabel authorLabel;

	/** The "organization:" label. */
	protected JLabel orgLabel;

	/** The "email:" label. */
	protected JLabel emailLabel;

	/** The "subject:" label. */
	protected JLabel subjectLabel;

	/** The "category:" label. */
	protected JLabel categoryLabel;

	/** The "link type:" label. */
	protected JLabel linkTypeLabel;

	/** The "user name:" label. */
	protected JLabel usernameLabel;

	/** The "saved in:" label. */
	protected JLabel savedInLabel;

	/** The "date:" label. */
	protected JLabel dateLabel;

	/** The text field for the "author" value. */
	protected JTextField authorField;

	/** The text field for the "organization" value. */
	protected JTextField orgField;

	/** The text field for the "email" value. */
	protected JTextField emailField;

	/** The text fields for the "subject" value. */
	protected JTextField subjectField;

	/** The text fields for the "category" value. */
	protected JTextField categoryField;

	/** The label for the "link type" value. */
	protected JLabel linkTypeField;

	/** The label for the "user name" value. */
	protected JLabel usernameField;

	/** The label for the "saved in" value. */
	protected FullyJustifiedTextIconLabel savedInField;

	/** The label for the "date" value. */
	protected JLabel dateField;

	/** Used to disable the UI. */
	protected JPanel protectiveCover;

	/** What the date was as of the last time it was updated. */
	protected long currentDateStamp;

	/** Thread for updating the date field once every minute. */
	protected Thread dateFieldThread = null;

	/** Updates the date field once every minute, forever. */
	protected Runnable dateFieldRunnable = null;

	/** A local reference to the global InsightResourceBundle. */
	protected InsightResourceBundle irb = InsightResourceBundleManager.getInstance().getInsightResourceBundle();


	//***********************************************************************
	// Constructors
	//***********************************************************************

	/**
	 * Creates this panel.
	 *
	 */
	public LinkAuthorFieldsWindow(LinkEditorWindow window)
	{
		// Null layout manager: every child is positioned by hand in doLayout, so each child must
		// already carry its height (set when created) before layout runs.
		super(null);
		setOpaque(true);
		setBackground(CollectionConfiguration.CONTROL_BACKGROUND);

		editorWindow = window;

		if (InsightConstants.USE_RESOURCE_BUNDLE)
		{
			authorLabel = createLabel(new ResourceBundleString[] {new KeyString("T_AUTHOR")} );
			orgLabel = createLabel(new ResourceBundleString[] {new KeyString("T_ORGANIZATION")} );
			emailLabel = createLabel(new ResourceBundleString[] {new KeyString("T_EMAIL")} );
			subjectLabel = createLabel(new ResourceBundleString[] {new KeyString("T_SUBJECT")} );
			categoryLabel = createLabel(new ResourceBundleString[] {new KeyString("T_CATEGORY")} );
			linkTypeLabel = createLabel(new ResourceBundleString[] {new KeyString("T_LINK_TYPE")} );
			usernameLabel = createLabel(new ResourceBundleString[] {new KeyString("T_USER_NAME")} );
			dateLabel = createLabel(new ResourceBundleString[] {new KeyString("T_DATE")} );
			savedInLabel = createLabel(new ResourceBundleString[] {new KeyString("T_SAVED_IN")} );
		}
		else
		{
			authorLabel = createLabel("Author:");
			orgLabel = createLabel("Organization:");
			emailLabel = createLabel("Email:");
			subjectLabel = createLabel("Subject:");
			categoryLabel = createLabel("Category:");
			linkTypeLabel = createLabel("Link Type:");
			usernameLabel = createLabel("Username:");
			dateLabel = createLabel("Date:");
			savedInLabel = createLabel("Saved in:");
		}

		if (InsightConstants.USE_RESOURCE_BUNDLE)
		{
			authorField = createTextField(new ResourceBundleString[] {new ValueString("")});
			orgField = createTextField(new ResourceBundleString[] {new ValueString("")});
			emailField = createTextField(new ResourceBundleString[] {new ValueString("")});
			subjectField = createTextField(new ResourceBundleString[] {new ValueString("")});
			categoryField = createTextField(new ResourceBundleString[] {new ValueString("")});
			linkTypeField = createLabel(new ResourceBundleString[] {new ValueString("")} );
			usernameField = createLabel(new ResourceBundleString[] {new ValueString("")} );
			dateField = createLabel(new ResourceBundleString[] {new ValueString("")} );
			savedInField = createTextIconLabel(new ResourceBundleString[] {new ValueString("")} );
		}
		else
		{
			authorField = createTextField();
			orgField = createTextField();
			emailField = createTextField();
			subjectField = createTextField();
			categoryField = createTextField();
			linkTypeField = createLabel("");
			usernameField = createLabel("");
			dateField = createLabel("");
			savedInField = createTextIconLabel("");
		}

		linkTypeField.setBorder(NORMAL_BORDER);
		usernameField.setBorder(NORMAL_BORDER);
		savedInField.setBorder(NORMAL_BORDER);
		dateField.setBorder(NORMAL_BORDER);

		// the read-only fields also show the focus border when they get focus
		linkTypeField.addFocusListener(this);
		usernameField.addFocusListener(this);
		savedInField.addFocusListener(this);
		dateField.addFocusListener(this);

		// keep track of when "required" fields are filled in or not
		authorField.getDocument().addDocumentListener(this);
		orgField.getDocument().addDocumentListener(this);
		emailField.getDocument().addDocumentListener(this);

		// after the date field, wrap focus back around to the author field
		dateField.setNextFocusableComponent(authorField);

		// The username label and field are created but never added, so they are neither laid out
		// nor shown. Only the eight rows added here appear, in the same order doLayout places
		// them.
		add(authorLabel);
		add(orgLabel);
		add(emailLabel);
		add(subjectLabel);
		add(categoryLabel);
		add(linkTypeLabel);
		add(savedInLabel);
		add(dateLabel);
		add(authorField);
		add(orgField);
		add(emailField);
		add(subjectField);
		add(categoryField);
		add(linkTypeField);
		add(savedInField);
		add(dateField);

		// Transparent panel laid over the children while disabled. Its dead mouse listener
		// receives the clicks, so the fields below never get them. It is sized when added and
		// starts at the origin.
		protectiveCover = new JPanel(null);
		protectiveCover.setOpaque(false);
		protectiveCover.setLocation(0, 0);
		protectiveCover.addMouseListener(new DeadMouseAdapter());

		// Loops forever, refreshing the date once a minute. An interrupt only cuts one sleep short
		// and the loop carries on. The label is updated from this background thread, not the event
		// thread.
		dateFieldRunnable = new Runnable()
			{
				public void run()
				{
					while (true)
					{
						setDateFieldToCurrentTime();

						try
						{
							// 1000 * 60 ms is one minute.
							Thread.sleep(1000 * 60);
						}
						catch (Exception exc) { }
					}
				}
			};

		// Must run after the document listeners are attached. Otherwise the prefilled values would
		// not reach editorWindow through insertUpdate.
		setStoredRequiredFieldValues();
    }


	//***********************************************************************
	// Superclass overrides.
	//***********************************************************************


	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);

		if (enabled)
		{
			// Removing a component that is not a child does nothing, so enabling twice is
			// harmless.
			remove(protectiveCover);
		}
		else
		{
			// The cover is sized to the panel only at the moment it is disabled, so a resize while
			// disabled leaves part of the panel uncovered. Index 0 puts it first in z-order, above
			// every field.
			protectiveCover.setSize(getSize());
			add(protectiveCover, 0);
		}
	}


	public void doLayout()
	{
		int xPos, yPos, fieldWidth, labelWidth;

		xPos = SPACING;
		yPos = SPACING;
		labelWidth = 0;

		// Labels are stacked top to bottom while the widest label width is tracked, because the
		// field column's x position depends on that width. The label order here must match the
		// field order below, or rows will not line up.
		authorLabel.setLocation(xPos, yPos);
		yPos += authorLabel.getHeight() + SPACING;
		if (authorLabel.getWidth() > labelWidth)
			labelWidth = authorLabel.getWidth();

		orgLabel.setLocation(xPos, yPos);
		yPos += orgLabel.getHeight() + SPACING;
		if (orgLabel.getWidth() > labelWidth)
			labelWidth = orgLabel.getWidth();

		emailLabel.setLocation(xPos, yPos);
		yPos += emailLabel.getHeight() + SPACING;
		if (emailLabel.getWidth() > labelWidth)
			labelWidth = emailLabel.getWidth();

		subjectLabel.setLocation(xPos, yPos);
		yPos += subjectLabel.getHeight() + SPACING;
		if (subjectLabel.getWidth() > labelWidth)
			labelWidth = subjectLabel.getWidth();

		categoryLabel.setLocation(xPos, yPos);
		yPos += categoryLabel.getHeight() + SPACING;
		if (categoryLabel.getWidth() > labelWidth)
			labelWidth = categoryLabel.getWidth();

		linkTypeLabel.setLocation(xPos, yPos);
		yPos += linkTypeLabel.getHeight() + SPACING;
		if (linkTypeLabel.getWidth() > labelWidth)
			labelWidth = linkTypeLabel.getWidth();

		savedInLabel.setLocation(xPos, yPos);
		yPos += savedInLabel.getHeight() + SPACING;
		if (savedInLabel.getWidth() > labelWidth)
			labelWidth = savedInLabel.getWidth();

		dateLabel.setLocation(xPos, yPos);
		yPos += dateLabel.getHeight() + SPACING;
		if (dateLabel.getWidth() > labelWidth)
			labelWidth = dateLabel.getWidth();

		// The field column takes whatever width remains after the widest label. Example: a
		// 300-pixel panel with a widest label of 80 gives 300 - 80 - 15 = 205 for each field,
		// starting at x = 300 - 205 - 5 = 90. If the panel is narrower than the widest label plus
		// 15, fieldWidth goes negative.
		fieldWidth = getWidth() - labelWidth - 3*SPACING; // one space at each window edge plus one between labels and fields
		xPos = getWidth() - fieldWidth - SPACING;
		yPos = SPACING;

		// Each field keeps the height it was given at creation, so a field and its label only
		// share a row when both use the menu height.
		authorField.setBounds(xPos, yPos, fieldWidth, authorField.getHeight());
		yPos += authorField.getHeight() + SPACING;

		orgField.setBounds(xPos, yPos, fieldWidth, orgField.getHeight());
		yPos += orgField.getHeight() + SPACING;

		emailField.setBounds(xPos, yPos, fieldWidth, emailField.getHeight());
		yPos += emailField.getHeight() + SPACING;

		subjectField.setBounds(xPos, yPos, fieldWidth, subjectField.getHeight());
		yPos += subjectField.getHeight() + SPACING;

		categoryField.setBounds(xPos, yPos, fieldWidth, categoryField.getHeight());
		yPos += categoryField.getHeight() + SPACING;

		linkTypeField.setBounds(xPos, yPos, fieldWidth, linkTypeField.getHeight());
		yPos += linkTypeField.getHeight() + SPACING;

		savedInField.setBounds(xPos, yPos, fieldWidth, savedInField.getHeight());
		yPos += savedInField.getHeight() + SPACING;

		dateField.setBounds(xPos, yPos, fieldWidth, dateField.getHeight());
		yPos += dateField.getHeight() + SPACING;
	}


	/**
	 * Called when this window gets focus, to give that focus to the author field.
	 *
	 */
	public void requestFocus()
	{
		authorField.requestFocus();
	}


	/**
	 * Returns a String containing the name of the next "required" field that needs to be filled
	 * in (e.g., "Organization").  If all required fields are filled in, null is returned.
	 *
	 */
	public String getNextRequiredFieldName()
	{
		String fieldName;

		// The checks run in a fixed priority: author, then organization, then email. The name
		// returned is the label's text, so with resource bundles it is the localized label.
		if (authorField.getText().length() == 0)
			fieldName = authorLabel.getText();
		else if (orgField.getText().length() == 0)
			fieldName = orgLabel.getText();
		else if (emailField.getText().length() == 0)
			fieldName = emailLabel.getText();
		else
			fieldName = null;

		// strip off a trailing ":" before returning
		if ((fieldName != null) && (fieldName.endsWith(":")))
			fieldName = fieldName.substring(0, fieldName.length()-1);

		return fieldName;
	}


	/**
	 * Checks each required field ("Author", "Organization", "Email") and moves the focus
	 * to the first one that is still empty, if any.
	 *
	 */
	public void focusNextRequiredField()
	{
		Runnable r = null;

		// Uses the same order as getNextRequiredFieldName, so focus lands on the field that method
		// would name.
		if (authorField.getText().length() == 0)
		{
			r = new Runnable() { public void run() { authorField.requestFocus(); } };
		}
		else if (orgField.getText().length() == 0)
		{
			r = new Runnable() { public void run() { orgField.requestFocus(); } };
		}
		else if (emailField.getText().length() == 0)
		{
			r = new Runnable() { public void run() { emailField.requestFocus(); } };
		}

		// Focus is requested later on the event thread, so it happens after the current event
		// finishes, including during construction before the panel is visible. If all three
		// required fields are filled, focus does not move.
		if (r != null)
			SwingUtilities.invokeLater(r);
	}


	/**
	 * Returns true if all of the required fields ("Author", "Organization", and "Email") are filled out.
	 *
	 */
	public boolean areRequiredFieldsFilled()
	{
		// True exactly when no required field is empty. A field holding only spaces still counts
		// as filled.
		return (getNextRequiredFieldName() == null);
	}


	//************************************************
	// Methods to set and get our field values.
	//************************************************


	/**
	 * Used to fill all the LinkAuthorshipInfo-related fields with the values from the specified object.
	 *
	 */
	public void setAuthorshipInfo(LinkAuthorshipInfo authorInfo, int linkType, int saveLocation, ResourceBundleString[] location)
	{
		((LocaleAwareJTextField)authorField).setText( new ValueString("" + authorInfo.getAuthor()) );
		((LocaleAwareJTextField)orgField).setText(new ValueString(authorInfo.getOrganization()));
		((LocaleAwareJTextField)emailField).setText(new ValueString(authorInfo.getEmail()));
		((LocaleAwareJTextField)subjectField).setText(new ValueString(authorInfo.getSubject()));
		((LocaleAwareJTextField)categoryField).setText(new ValueString(authorInfo.getCategory()));
		((LocaleAwareJLabel)usernameField).setText(new ValueString(InsightConstants.main.getInsightUsername()));
		// Overwrites currentDateStamp, so getLinkAuthorshipInfo returns this stored stamp unless
		// the date thread later replaces it.
		setDateField(authorInfo.getDateStamp());
		setLinkType(linkType);
		setSavedIn(saveLocation, location);
	}


	/**
	 * Used to fill all the LinkAuthorshipInfo-related fields with the values from the specified object.
	 *
	 */
	public void setAuthorshipInfo(LinkAuthorshipInfo authorInfo, int linkType, int saveLocation, String location)
	{
		authorField.setText(authorInfo.getAuthor());
		orgField.setText(authorInfo.getOrganization());
		emailField.setText(authorInfo.getEmail());
		subjectField.setText(authorInfo.getSubject());
		categoryField.setText(authorInfo.getCategory());
		usernameField.setText(InsightConstants.main.getInsightUsername());
		setDateField(authorInfo.getDateStamp());
		setLinkType(linkType);
		setSavedIn(saveLocation, location);
	}


	/**
	 * Used to clear the non-required LinkAuthorshipInfo-related fields and reset the user name.
	 *
	 */
	public void resetAuthorshipInfo()
	{
		// Author, organization and email are left unchanged, so the required fields survive a
		// reset. The date text is cleared, but currentDateStamp keeps its previous value.
		if (InsightConstants.USE_RESOURCE_BUNDLE)
		{
			((LocaleAwareJTextField)subjectField).setText(new ValueString(""));
			((LocaleAwareJTextField)categoryField).setText(new ValueString(""));
			((LocaleAwareJLabel)usernameField).setText(InsightConstants.main.getInsightUsername());
			((LocaleAwareJLabel)linkTypeField).setText(new ValueString(""));
			((LocaleAwareJLabel)dateField).setText(new ValueString(""));
		}
		else
		{
			subjectField.setText("");
			categoryField.setText("");
			usernameField.setText(InsightConstants.main.getInsightUsername());
			linkTypeField.setText("");
			dateField.setText("");
		}
		clearSavedIn();
	}


	/**
	 * Used to set the date field to the current time (called once per minute by our thread).
	 *
	 */
	public void setDateFieldToCurrentTime()
	{
		setDateField(System.currentTimeMillis());
	}


	/**
	 * Sets our date field to display the specified date/time.  Once we've set it, currentDateStamp is updated
	 * to reflect the new date.
	 *
	 */
	public void setDateField(long date)
	{
		// The stamp is stored before formatting, so getLinkAuthorshipInfo reports the raw
		// millisecond value, not the displayed text.
		currentDateStamp = date;

		if (InsightConstants.USE_RESOURCE_BUNDLE)
		{
			// With resource bundles only the date is shown (FULL style, bundle locale). Without
			// them, Date.toString also shows the time and time zone.
			DateFormat df = DateFormat.getDateInstance(DateFormat.FULL, new Locale(irb.languageCode, irb.countryCode));
			((LocaleAwareJLabel)dateField).setText(new ResourceBundleString[] {new ValueString(df.format(new Date(date)))} );
		}
		else
			dateField.setText(new Date(date).toString());
	}


	/**
	 * Sets our "link type" field from the supplied value.
	 *
	 */
	public void setLinkType(int linkType)
	{
		if (InsightConstants.USE_RESOURCE_BUNDLE)
			((LocaleAwareJLabel)linkTypeField).setText(Link.getLinkTypeResourceBundleString(linkType));
		else
			linkTypeField.setText(Link.getLinkTypeString(linkType));
	}


	/**
	 * Sets our "user name" field from the supplied value.
	 *
	 */
	public void setUsername(String username)
	{
		usernameField.setText(username);
	}


	/**
	 * Sets the "saved in" field based on the supplied location.
	 *
	 */
	public void setSavedIn(int saveLocation, String location)
	{
		savedInField.setText(location);
		if (saveLocation == LinkData.LOCAL_DISK)
			savedInField.setIcon(FileMenuHandler.LOCAL_DISK_FOLDER_ICON);
		else
			savedInField.setIcon(FileMenuHandler.FOLDER_ICON);
	}


	/**
	 * Sets the "saved in" field based on the supplied location.
	 *
	 */
	public void setSavedIn(int saveLocation, ResourceBundleString[] location)
	{
		savedInField.setText(location);
		if (saveLocation == LinkData.LOCAL_DISK)
			savedInField.setIcon(FileMenuHandler.LOCAL_DISK_FOLDER_ICON);
		else
			savedInField.setIcon(FileMenuHandler.FOLDER_ICON);
	}


	/**
	 * Clears this field contents.
	 *
	 */
	public void clearSavedIn()
	{
		savedInField.setText("");
		savedInField.setIcon(null);
	}


	/**
	 * Returns a LinkAuthorshipInfo object containing the values selected in this window.
	 *
	 */
	public LinkAuthorshipInfo getLinkAuthorshipInfo()
	{
		// author, subject, category, organization, email address, user name, date

		return new LinkAuthorshipInfo( authorField.getText(),    // author
																	subjectField.getText(),   // subject
																	categoryField.getText(),  // category
																	orgField.getText(),       // organization
																	emailField.getText(),     // email address
																	usernameField.getText(),  // user name
																	currentDateStamp);        // date
	}


	//***********************************************************************
	// Implemented interface methods.
	//***********************************************************************


	// implementing KeyListener
	public void keyPressed(KeyEvent e) { }


	// implementing KeyListener
	public void keyReleased(KeyEvent e)
	{
		// A letter key is consumed only on release. keyPressed and keyTyped are left alone, so
		// typed letters still reach the text fields.
		consumeKeyEvent(e);
	}


	// implementing KeyListener
	public void keyTyped(KeyEvent e) { }


	// implementing FocusListener
	public void focusLost(FocusEvent e)
	{
		if (e.getSource() instanceof JTextField)
			((JTextField)e.getSource()).setBorder(NORMAL_BORDER);
		else if (e.getSource() instanceof JLabel)
			((JLabel)e.getSource()).setBorder(NORMAL_BORDER);
	}


	// implementing FocusListener
	public void focusGained(FocusEvent e)
	{
		// Entire contents are selected on focus, so typing replaces the old value rather than
		// adding to it.
		if (e.getSource() instanceof JTextField)
		{
			((JTextField)e.getSource()).setBorder(FOCUS_BORDER);
			((JTextField)e.getSource()).selectAll();
		}
		else if (e.getSource() instanceof JLabel)
			((JLabel)e.getSource()).setBorder(FOCUS_BORDER);
	}


	// implementing DocumentListener
	public void changedUpdate(DocumentEvent e)
	{

	}


	// implementing DocumentListener
	public void insertUpdate(DocumentEvent e)
	{
		// Inserts and removals both recolor the labels and push the current required state to the
		// editor window. Attribute-only changes, in changedUpdate, do neither.
		highlightRequiredFieldsAsNeeded();
		editorWindow.setRequiredAuthorFieldsSet(areRequiredFieldsFilled());
	}


	// implementing DocumentListener
	public void removeUpdate(DocumentEvent e)
	{
		highlightRequiredFieldsAsNeeded();
		editorWindow.setRequiredAuthorFieldsSet(areRequiredFieldsFilled());
	}


	/**
	 *	Takes a look at the required fields and tints the corresponding labels appropriately.
	 *
	 */
	protected void highlightRequiredFieldsAsNeeded()
	{
		// An empty required field tints its label with the highlight color, and filling it
		// restores the normal text color.
		authorLabel.setForeground((authorField.getText().length() > 0) ? CollectionConfiguration.TEXT_COLOR : CollectionConfiguration.HIGHLIGHT_COLOR);
		orgLabel.setForeground((orgField.getText().length() > 0) ? CollectionConfiguration.TEXT_COLOR : CollectionConfiguration.HIGHLIGHT_COLOR);
		emailLabel.setForeground((emailField.getText().length() > 0) ? CollectionConfiguration.TEXT_COLOR : CollectionConfiguration.HIGHLIGHT_COLOR);
	}


	/**
	 * Retrieves any previously saved authorship info and fills in what we have in our fields.
	 *
	 */
	protected void setStoredRequiredFieldValues()
	{
		InsightSettings settings = Insight.getInsightSettings();
		// Stored values are looked up by the current Insight username. If none are stored, the
		// fields stay empty and are highlighted.
		LinkAuthorshipInfo info = settings.getAuthorshipInfo(InsightConstants.main.getInsightUsername());

		if (info != null)
		{
			authorField.setText(info.getAuthor());
			orgField.setText(info.getOrganization());
			emailField.setText(info.getEmail());
		}

		// set up any initial colors and focus needs
		highlightRequiredFieldsAsNeeded();
		focusNextRequiredField();
	}


	/**
	 * Meant to stop the thread that updates the date field every minute; currently does nothing.
	 *
	 */
	protected void stopDateFieldThread()
	{
		if (dateFieldThread != null) { }
	}


	/**
	 * Starts the thread that updates the time in the date field every minute.
	 *
	 */
	protected void startDateFieldThread()
	{
		// The thread reference is replaced here. Each call starts another endless updater
		// alongside any earlier one.
		stopDateFieldThread();

		dateFieldThread = new Thread(dateFieldRunnable, "LinkAuthorFieldsWindow dateFieldThread");
		dateFieldThread.start();
	}


	/**
	 * Consumes the keyboard event if it is a letter.
	 *
	 */
	protected void consumeKeyEvent(KeyEvent e)
	{
		// Matches virtual key codes A through Z only. Digits, punctuation and modified keys pass
		// through.
		if ( (e.getKeyCode() >= KeyEvent.VK_A) &&
			 (e.getKeyCode() <= KeyEvent.VK_Z) )
		{
			e.consume();
		}
	}


	/**
	 * Convenience method for creating a label for use in our child panels, including
	 * setting its font, colors, opacity and initial size.
	 *
	 */
	protected JLabel createLabel(String text)
	{
		JLabel aLabel = new JLabel(text, SwingConstants.LEFT);
		aLabel.setOpaque(false);
		aLabel.setForeground(CollectionConfiguration.TEXT_COLOR);
		aLabel.setFont(CollectionConfiguration.BUTTON_FONT);
		// Height is fixed at the menu height and width at the preferred width of the initial text.
		// Later text changes do not resize the label, and doLayout relies on these sizes.
		aLabel.setSize(aLabel.getPreferredSize().width, CollectionConfiguration.MENU_HEIGHT);

		return aLabel;
	}


	/**
	 * Convenience method for creating a label for use in our child panels, including
	 * setting its font, colors, opacity and initial size.
	 *
	 */
	protected JLabel createLabel(ResourceBundleString[] text)
	{
		JLabel aLabel = new LocaleAwareJLabel(text, SwingConstants.LEFT);
		aLabel.setOpaque(false);
		aLabel.setForeground(CollectionConfiguration.TEXT_COLOR);
		((LocaleAwareJLabel)aLabel).setFont("D_BUTTON_FONT");
		((LocaleAwareJLabel)aLabel).setSize(aLabel.getPreferredSize().width, "D_MENU_HEIGHT");

		return aLabel;
	}


	/**
	 * Convenience method for creating a text icon label for use in our child panels, including
	 * setting its font, colors, opacity and initial size.
	 *
	 */
	protected FullyJustifiedTextIconLabel createTextIconLabel(String text)
	{
		FullyJustifiedTextIconLabel aLabel = new FullyJustifiedTextIconLabel(text);
		aLabel.setOpaque(false);
		aLabel.setForeground(CollectionConfiguration.TEXT_COLOR);
		aLabel.setFont(CollectionConfiguration.BUTTON_FONT);
		aLabel.setSize(aLabel.getPreferredSize().width, CollectionConfiguration.MENU_HEIGHT);

		return aLabel;
	}


	/**
	 * Convenience method for creating a text icon label for use in our child panels, including
	 * setting its font, colors, opacity and initial size.
	 *
	 */
	protected FullyJustifiedTextIconLabel createTextIconLabel(ResourceBundleString[] text)
	{
		FullyJustifiedTextIconLabel aLabel = new FullyJustifiedTextIconLabel(text);
		aLabel.setOpaque(false);
		aLabel.setForeground(CollectionConfiguration.TEXT_COLOR);
		aLabel.setFont(CollectionConfiguration.BUTTON_FONT);
		// Font comes from CollectionConfiguration, but height comes from the resource bundle.
		aLabel.setSize(aLabel.getPreferredSize().width, irb.getHeightValue("D_MENU_HEIGHT"));

		return aLabel;
	}


	/**
	 * Convenience method for creating a text field for use in our child panels, including
	 * setting its font, colors, opacity and initial size.
	 *
	 */
	protected JTextField createTextField() { return createTextField("", 105); }


	/**
	 * Convenience method for creating a text field for use in our child panels, including
	 * setting its font, colors, opacity and initial size.
	 *
	 */
	protected JTextField createTextField(String text) { return createTextField(text, 105); }


	/**
	 * Convenience method for creating a text field for use in our child panels, including
	 * setting its font, colors, opacity and initial size.
	 *
	 */
	protected JTextField createTextField(String text, int width)
	{
		// The panel registers itself for key and focus events on every field it creates, which
		// drives the letter consumption and the border swaps.
		JTextField aTextField = new FocusableTextField(text);

		aTextField.setOpaque(false);
		aTextField.setForeground(CollectionConfiguration.TEXT_COLOR);
		aTextField.setCaretColor(CollectionConfiguration.HIGHLIGHT_COLOR);
		aTextField.setSelectedTextColor(CollectionConfiguration.WINDOW_BACKGROUND);
		aTextField.setSelectionColor(CollectionConfiguration.HIGHLIGHT_COLOR);
		aTextField.setBorder(NORMAL_BORDER);
		aTextField.setFont(CollectionConfiguration.ALT_TITLE_FONT);
		aTextField.setSize(width, CollectionConfiguration.MENU_HEIGHT);

		aTextField.addKeyListener(this);
		aTextField.addFocusListener(this);

		return aTextField;
	}


	/**
	 * Convenience method for creating a text field for use in our child panels, including
	 * setting its font, colors, opacity and initial size.
	 *
	 */
	protected JTextField createTextField(ResourceBundleString[] kText) { return createTextField(kText, 105); }


	/**
	 * Convenience method for creating a text field for use in our child panels, including
	 * setting its font, colors, opacity and initial size.
	 *
	 */
	protected JTextField createTextField(ResourceBundleString[] kText, int width)
	{
		JTextField aTextField = new LocaleAwareJTextField(kText);

		aTextField.setOpaque(false);
		aTextField.setForeground(CollectionConfiguration.TEXT_COLOR);
		aTextField.setCaretColor(CollectionConfiguration.HIGHLIGHT_COLOR);
		aTextField.setSelectedTextColor(CollectionConfiguration.WINDOW_BACKGROUND);
		aTextField.setSelectionColor(CollectionConfiguration.HIGHLIGHT_COLOR);
		aTextField.setBorder(NORMAL_BORDER);
		((LocaleAwareJTextField)aTextField).setFont("D_ALT_TITLE_FONT");
		((LocaleAwareJTextField)aTextField).setSize(width, irb.getHeightValue("D_MENU_HEIGHT"));

		aTextField.addKeyListener(this);
		aTextField.addFocusListener(this);

		return aTextField;
	}


	/**
	 * Prints a debug statement at debug level 2.
	 *
	 */
	public static void debugOut(String s)
	{
		debugOut(s, Debug.MEDIUM);
	}


	/**
	 * Prints a debug statement at the given debug level.
	 *
	 */
	public static void debugOut(String s, int dbgLevel)
	{
		Debug.debugOut("LinkAuthorFieldsWindow: " + s, dbgLevel);
	}


	public static void main(String[] args)
	{
		Date date = new Date(System.currentTimeMillis());
		System.out.println("date: " + date);
	}

}
