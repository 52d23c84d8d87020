/*
 * A Swing panel that shows and edits the authorship details of a link. It has three required text
 * fields (author, organization, email), two optional text fields (subject, category), and
 * read-only labels for link type, saved-in folder and date. The panel uses a null layout, and
 * doLayout stacks labels in a left column and fields in a right column. Edits to the required
 * fields fire document events that recolor their labels and report to the owning LinkEditorWindow
 * whether all three are filled. InsightConstants.USE_RESOURCE_BUNDLE chooses between locale-aware
 * components fed ResourceBundleString arrays and plain components fed strings, and the paired
 * setter overloads follow the same split.
 */
package com.talrabex.insight.client.links;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.DeadMouseAdapter;
import com.talrabex.insight.client.FocusableTextField;
import com.talrabex.insight.client.FullyJustifiedTextIconLabel;
import com.talrabex.insight.client.Insight;
import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.InsightResourceBundleManager;
import com.talrabex.insight.client.LocaleAwareJLabel;
import com.talrabex.insight.client.LocaleAwareJTextField;
import com.talrabex.insight.client.groupworkspace.FileMenuHandler;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightResourceBundle;
import com.talrabex.insight.server.KeyString;
import com.talrabex.insight.server.ResourceBundleString;
import com.talrabex.insight.server.ValueString;
import com.talrabex.insight.server.links.LinkAuthorshipInfo;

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
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * The panel is its own key, focus and document listener, so the handlers tell event sources apart
 * by component type rather than by which field fired.
 */
public class LinkAuthorFieldsWindow extends JPanel implements KeyListener, FocusListener, DocumentListener {

    /**
     * Both borders pair a 1-pixel frame with 4-pixel side padding and differ only in frame color.
     * Swapping between them on focus therefore never changes a component's insets or moves its
     * text.
     */
    public static final Border NORMAL_BORDER = new CompoundBorder(new MatteBorder(1, 1, 1, 1, CollectionConfiguration.WINDOW_BACKGROUND), new EmptyBorder(0, 4, 0, 4));
    public static final Border FOCUS_BORDER = new CompoundBorder(new MatteBorder(1, 1, 1, 1, CollectionConfiguration.HIGHLIGHT_COLOR), new EmptyBorder(0, 4, 0, 4));

    /**
     * SPACING is the vertical gap between rows in doLayout and also the right margin of the field
     * column.
     */
    public static final int SPACING = 5;

    //protecteds

    protected LinkEditorWindow editorWindow;
    /**
     * Each label's width is fixed at creation from its preferred size, and doLayout uses the
     * widest of them to place the field column.
     */
    protected JLabel authorLabel;
    protected JLabel orgLabel;
    protected JLabel emailLabel;
    protected JLabel subjectLabel;
    protected JLabel categoryLabel;
    protected JLabel linkTypeLabel;
    protected JLabel usernameLabel;
    protected JLabel savedInLabel;
    protected JLabel dateLabel;
    protected JTextField authorField;
    protected JTextField orgField;
    protected JTextField emailField;
    protected JTextField subjectField;
    protected JTextField categoryField;
    /**
     * Link type, username and date are shown in JLabels, so the user cannot edit them. They still
     * get a border and the focus listener so they show the focus highlight like the text fields.
     */
    protected JLabel linkTypeField;
    protected JLabel usernameField;
    /**
     * savedInField shows the folder name together with an icon that setSavedIn picks from the
     * folder type.
     */
    protected FullyJustifiedTextIconLabel savedInField;
    protected JLabel dateField;
    /**
     * protectiveCover is a transparent panel placed over everything while the panel is disabled.
     * Its DeadMouseAdapter takes the mouse events the fields underneath would otherwise get.
     */
    protected JPanel protectiveCover;
    /**
     * currentDateStamp holds the milliseconds last passed to setDateField. getLinkAuthorshipInfo
     * returns this value instead of parsing the formatted date text.
     */
    protected long currentDateStamp;
    /**
     * dateFieldThread is created by startDateFieldThread to run dateFieldRunnable, which refreshes
     * the date label once a minute.
     */
    protected Thread dateFieldThread = null;
    protected Runnable dateFieldRunnable = null;
    /**
     * irb supplies the language and country codes used to format dates and the height values used
     * in resource-bundle mode.
     */
    protected InsightResourceBundle irb = InsightResourceBundleManager.getInstance().getInsightResourceBundle();


    //constructors

    public LinkAuthorFieldsWindow(LinkEditorWindow editorWindow) {
        // Passing null as the layout manager means nothing is positioned automatically. Sizes are
        // set when components are created, and locations are set in doLayout.
        super(null);

        setOpaque(true);
        setBackground(CollectionConfiguration.CONTROL_BACKGROUND);

        // editorWindow must be assigned before any field is filled in, because text set into a
        // required field fires insertUpdate, which calls editorWindow.
        this.editorWindow = editorWindow;

        // Resource Bundle
        if (InsightConstants.USE_RESOURCE_BUNDLE) {
            // In bundle mode the labels hold KeyString keys that the bundle turns into localized
            // text. The plain branch uses fixed English text. Both forms end in a colon, which
            // getNextRequiredFieldName strips.
            authorLabel = createLabel(new ResourceBundleString[]{new KeyString("T_AUTHOR")});
            orgLabel = createLabel(new ResourceBundleString[]{new KeyString("T_ORGANIZATION")});
            emailLabel = createLabel(new ResourceBundleString[]{new KeyString("T_EMAIL")});
            subjectLabel = createLabel(new ResourceBundleString[]{new KeyString("T_SUBJECT")});
            categoryLabel = createLabel(new ResourceBundleString[]{new KeyString("T_CATEGORY")});
            linkTypeLabel = createLabel(new ResourceBundleString[]{new KeyString("T_LINK_TYPE")});
            usernameLabel = createLabel(new ResourceBundleString[]{new KeyString("T_USER_NAME")});
            dateLabel = createLabel(new ResourceBundleString[]{new KeyString("T_DATE")});
            savedInLabel = createLabel(new ResourceBundleString[]{new KeyString("T_SAVED_IN")});
        }
        // String Version
        else {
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


        // The fields start empty in both modes. Bundle mode wraps the empty text in a ValueString
        // so the locale-aware components take it as a literal value rather than a key.
        if (InsightConstants.USE_RESOURCE_BUNDLE) {
            authorField = createTextField(new ResourceBundleString[]{new ValueString("")});
            orgField = createTextField(new ResourceBundleString[]{new ValueString("")});
            emailField = createTextField(new ResourceBundleString[]{new ValueString("")});
            subjectField = createTextField(new ResourceBundleString[]{new ValueString("")});
            categoryField = createTextField(new ResourceBundleString[]{new ValueString("")});
            linkTypeField = createLabel(new ResourceBundleString[]{new ValueString("")});
            usernameField = createLabel(new ResourceBundleString[]{new ValueString("")});
            dateField = createLabel(new ResourceBundleString[]{new ValueString("")});
            savedInField = createTextIconLabel(new ResourceBundleString[]{new ValueString("")});
        } else {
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



        // Text fields get NORMAL_BORDER in createTextField. These read-only labels get it here so
        // all rows share the same insets.
        linkTypeField.setBorder(NORMAL_BORDER);
        usernameField.setBorder(NORMAL_BORDER);
        savedInField.setBorder(NORMAL_BORDER);
        dateField.setBorder(NORMAL_BORDER);

        linkTypeField.addFocusListener(this);
        usernameField.addFocusListener(this);
        savedInField.addFocusListener(this);
        dateField.addFocusListener(this);

        // Only the author, organization and email documents are watched, so typing in subject or
        // category never re-runs the required-field check.
        authorField.getDocument().addDocumentListener(this);
        orgField.getDocument().addDocumentListener(this);
        emailField.getDocument().addDocumentListener(this);

        // When focus leaves the date label, it goes back to the author field, so keyboard
        // traversal cycles within the panel.
        dateField.setNextFocusableComponent(authorField);

        // Components are added in no layout order. Their positions come only from doLayout.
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

        // The cover is built here but not added. setEnabled(false) adds it on top, sized to the
        // panel at that moment.
        protectiveCover = new JPanel(null);
        protectiveCover.setOpaque(false);
        protectiveCover.setLocation(0, 0);
        protectiveCover.addMouseListener(new DeadMouseAdapter());
        // The runnable refreshes the date and then sleeps 60000 ms, in a loop with no exit
        // condition. Any exception from the sleep, including an interrupt, is caught and ignored,
        // so the loop carries on.
        dateFieldRunnable = new Runnable() {

            public void run() {
                while (true) {
                    setDateFieldToCurrentTime();
                    try {
                        Thread.sleep((long) 60000); // sleep for a minute
                    } catch (Exception ex) {
                        // do nothing
                    }
                }
            }

        };

        // Stored values are loaded last because they need the fields, their document listeners and
        // editorWindow to exist already.
        setStoredRequiredFieldValues();
    }

//overrides

    public void setEnabled(boolean enabled) {
        // Enabling removes the cover. Disabling sizes the cover to the panel's current size and
        // adds it at index 0, the front of the z-order, so it lies above every field.
        super.setEnabled(enabled);
        if (enabled) {
            remove(protectiveCover);
        } else {
            protectiveCover.setSize(getSize());
            add(protectiveCover, 0);
        }
    }

    /**
     * Labels are stacked from (5, 5), and each row moves down by its own height plus SPACING while
     * the widest label width is tracked. Fields are stacked the same way from y = 5, so each row
     * lines up with its label only while the label and field heights match. The create methods
     * give both the menu height.
     */
    public void doLayout() {
        int labelX = 5;
        int labelY = 5;
        int labelWidth = 0;

        authorLabel.setLocation(labelX, labelY);
        labelY += (authorLabel.getHeight() + SPACING);
        if (authorLabel.getWidth() > labelWidth) {
            labelWidth = authorLabel.getWidth();
        }

        orgLabel.setLocation(labelX, labelY);
        labelY += (orgLabel.getHeight() + SPACING);
        if (orgLabel.getWidth() > labelWidth) {
            labelWidth = orgLabel.getWidth();
        }

        emailLabel.setLocation(labelX, labelY);
        labelY += (emailLabel.getHeight() + SPACING);
        if (emailLabel.getWidth() > labelWidth) {
            labelWidth = emailLabel.getWidth();
        }

        subjectLabel.setLocation(labelX, labelY);
        labelY += (subjectLabel.getHeight() + SPACING);
        if (subjectLabel.getWidth() > labelWidth) {
            labelWidth = subjectLabel.getWidth();
        }

        categoryLabel.setLocation(labelX, labelY);
        labelY += (categoryLabel.getHeight() + SPACING);
        if (categoryLabel.getWidth() > labelWidth) {
            labelWidth = categoryLabel.getWidth();
        }

        linkTypeLabel.setLocation(labelX, labelY);
        labelY += (linkTypeLabel.getHeight() + SPACING);
        if (linkTypeLabel.getWidth() > labelWidth) {
            labelWidth = linkTypeLabel.getWidth();
        }

        savedInLabel.setLocation(labelX, labelY);
        labelY += (savedInLabel.getHeight() + SPACING);
        if (savedInLabel.getWidth() > labelWidth) {
            labelWidth = savedInLabel.getWidth();
        }

        dateLabel.setLocation(labelX, labelY);
        labelY += (dateLabel.getHeight() + SPACING);
        if (dateLabel.getWidth() > labelWidth) {
            labelWidth = dateLabel.getWidth();
        }

        // The field column takes the width left after the widest label and three 5-pixel gaps. For
        // example, a panel 300 wide with a widest label of 80 gives a field width of 300 - 80 - 15
        // = 205.
        int fieldWidth = (int) (getWidth() - labelWidth - (labelX * 3));
        // Continuing the example, fieldX = 300 - 205 - 5 = 90. That leaves a 5-pixel gap after the
        // label column, which ends at 5 + 80 = 85, and a 5-pixel right margin.
        int fieldX = getWidth() - fieldWidth - SPACING;
        int fieldY = 5;

        authorField.setBounds(fieldX, fieldY, fieldWidth, authorField.getHeight());
        fieldY += (authorField.getHeight() + SPACING);

        orgField.setBounds(fieldX, fieldY, fieldWidth, orgField.getHeight());
        fieldY += (orgField.getHeight() + SPACING);

        emailField.setBounds(fieldX, fieldY, fieldWidth, emailField.getHeight());
        fieldY += (emailField.getHeight() + SPACING);

        subjectField.setBounds(fieldX, fieldY, fieldWidth, subjectField.getHeight());
        fieldY += (subjectField.getHeight() + SPACING);

        categoryField.setBounds(fieldX, fieldY, fieldWidth, categoryField.getHeight());
        fieldY += (categoryField.getHeight() + SPACING);

        linkTypeField.setBounds(fieldX, fieldY, fieldWidth, linkTypeField.getHeight());
        fieldY += (linkTypeField.getHeight() + SPACING);

        savedInField.setBounds(fieldX, fieldY, fieldWidth, savedInField.getHeight());
        fieldY += (savedInField.getHeight() + SPACING);

        dateField.setBounds(fieldX, fieldY, fieldWidth, dateField.getHeight());
        fieldY += (dateField.getHeight() + SPACING);

    }

    /**
     * Requests for focus on the panel are passed to the author field, the first required entry.
     */
    public void requestFocus() {
        authorField.requestFocus();
    }


//public method

    public String getNextRequiredFieldName() {
        String fieldName = null;

        if (authorField.getText().length() == 0) {
            fieldName = authorLabel.getText();
        } else if (orgField.getText().length() == 0) {
            fieldName = orgLabel.getText();
        } else if (emailField.getText().length() == 0) {
            fieldName = emailLabel.getText();
        }

        if (fieldName != null) {
            if (fieldName.endsWith(":")) {
                fieldName = fieldName.substring(0, fieldName.length() - 1);
            }
        }

        return fieldName;
    }

    /**
     * Uses the same author, organization, email order as getNextRequiredFieldName. The focus
     * request is queued with invokeLater, so it runs on the event dispatch thread after the events
     * already queued. Nothing is queued when all three are filled.
     */
    public void focusNextRequiredField() {
        Runnable requester = null;

        if (authorField.getText().length() == 0) {
            requester = new Runnable() {

                public void run() {
                    authorField.requestFocus();
                }

            };
        } else if (orgField.getText().length() == 0) {
            requester = new Runnable() {

                public void run() {
                    orgField.requestFocus();
                }

            };
        } else if (emailField.getText().length() == 0) {
            requester = new Runnable() {

                public void run() {
                    emailField.requestFocus();
                }

            };
        }

        if (requester != null) {
            SwingUtilities.invokeLater(requester);
        }
    }

    /**
     * True exactly when getNextRequiredFieldName finds no empty required field.
     */
    public boolean areRequiredFieldsFilled(){
        return((getNextRequiredFieldName() == null));
    }


    /**
     * This overload casts the fields to the locale-aware classes, so it fits only components built
     * in bundle mode. The username always comes from the current Insight user, not from info.
     * Date, link type and saved-in go through their own setters, which also updates
     * currentDateStamp.
     */
    public void setAuthorshipInfo(LinkAuthorshipInfo info, int linkType, int savedInType, ResourceBundleString[] savedInFolderName) {
        ((LocaleAwareJTextField) authorField).setText(new ValueString("" + info.getAuthor()));
        ((LocaleAwareJTextField) orgField).setText(new ValueString(info.getOrganization()));
        ((LocaleAwareJTextField) emailField).setText(new ValueString(info.getEmail()));
        ((LocaleAwareJTextField) subjectField).setText(new ValueString(info.getSubject()));
        ((LocaleAwareJTextField) categoryField).setText(new ValueString(info.getCategory()));
        ((LocaleAwareJLabel) usernameField).setText(new ValueString(InsightConstants.main.getInsightUsername()));
        setDateField(info.getDateStamp());
        setLinkType(linkType);
        setSavedIn(savedInType,savedInFolderName);
    }

     /**
      * This is the plain-string counterpart. It fills the same fields in the same order and also
      * takes the username from the current user.
      */
     public void setAuthorshipInfo(LinkAuthorshipInfo info, int linkType, int savedInType, String savedInFolderName) {

        authorField.setText(info.getAuthor());
        orgField.setText(info.getOrganization());
        emailField.setText(info.getEmail());
        subjectField.setText(info.getSubject());
        categoryField.setText(info.getCategory());
        usernameField.setText(InsightConstants.main.getInsightUsername());
        setDateField(info.getDateStamp());
        setLinkType(linkType);
        setSavedIn(savedInType, savedInFolderName);
    }

    /**
     * Clears the optional and read-only entries and resets the username to the current user. The
     * author, organization and email are left as they are, and currentDateStamp keeps its last
     * value.
     */
    public void resetAuthorshipInfo() {
        if (InsightConstants.USE_RESOURCE_BUNDLE) {
            ((LocaleAwareJTextField) subjectField).setText(new ValueString(""));
            ((LocaleAwareJTextField) categoryField).setText(new ValueString(""));
            ((LocaleAwareJLabel) usernameField).setText(InsightConstants.main.getInsightUsername());
            ((LocaleAwareJLabel) linkTypeField).setText(new ValueString(""));
            ((LocaleAwareJLabel) dateField).setText(new ValueString(""));
        } else {
            subjectField.setText("");
            categoryField.setText("");
            usernameField.setText(InsightConstants.main.getInsightUsername());
            linkTypeField.setText("");
            dateField.setText("");
        }
        clearSavedIn();
    }

    /**
     * The date runnable calls this every minute, so the label follows the clock while that thread
     * runs.
     */
    public void setDateFieldToCurrentTime() {
        setDateField(System.currentTimeMillis());
    }

    /**
     * The stamp is stored before formatting so getLinkAuthorshipInfo matches what is displayed.
     * Bundle mode uses the FULL date style in the bundle's locale, which shows the date only.
     * Plain mode uses Date.toString, which also shows the time.
     */
    public void setDateField(long dateStamp) {
        currentDateStamp = dateStamp;
        if (InsightConstants.USE_RESOURCE_BUNDLE) {
            DateFormat df = DateFormat.getDateInstance(DateFormat.FULL, new Locale(irb.languageCode, irb.countryCode));
            ((LocaleAwareJLabel) dateField).setText(new ResourceBundleString[]{new ValueString(df.format(new Date(dateStamp)))});
        } else {
            dateField.setText(new Date(dateStamp).toString());
        }
    }

    /**
     * The text comes from Link's static lookups, a bundle string in one mode and a plain string in
     * the other.
     */
    public void setLinkType(int type) {
        if (InsightConstants.USE_RESOURCE_BUNDLE) {
            ((LocaleAwareJLabel) linkTypeField).setText(Link.getLinkTypeResourceBundleString(type));
        } else {
            linkTypeField.setText(Link.getLinkTypeString(type));
        }
    }

    /**
     * Sets plain text only. Unlike setAuthorshipInfo, it does not look up the current user.
     */
    public void setUsername(String username) {
        usernameField.setText(username);
    }

    /**
     * This overload and the ResourceBundleString one share the same icon rule and differ only in
     * how the folder name text is given.
     */
    public void setSavedIn(int savedInType, String savedInFolderName) {
        savedInField.setText(savedInFolderName);

        // type 2 is shown with the local disk folder icon
        if (savedInType == 2) {
            savedInField.setIcon(FileMenuHandler.LOCAL_DISK_FOLDER_ICON);
        } else {
            savedInField.setIcon(FileMenuHandler.FOLDER_ICON);
        }
    }

    public void setSavedIn(int savedInType, ResourceBundleString[] savedInFolderName) {
        savedInField.setText(savedInFolderName);

        // type 2 is shown with the local disk folder icon
        if (savedInType == 2) {
            savedInField.setIcon(FileMenuHandler.LOCAL_DISK_FOLDER_ICON);
        } else {
            savedInField.setIcon(FileMenuHandler.FOLDER_ICON);
        }
    }

    /**
     * The icon is removed as well as the text, so a cleared entry shows nothing.
     */
    public void clearSavedIn() {
        savedInField.setText("");
        savedInField.setIcon(null);
    }

    /**
     * The constructor takes author, subject, category, organization, email, username, then stamp,
     * which is not the on-screen order. The date is the stored stamp, not the label text.
     */
    public LinkAuthorshipInfo getLinkAuthorshipInfo() {
        return (new LinkAuthorshipInfo(authorField.getText(), subjectField.getText(), categoryField.getText(), orgField.getText(),
                                       emailField.getText(), usernameField.getText(), currentDateStamp));
    }

    public void keyPressed(KeyEvent event) {
    }

    /**
     * Letter keys still type into the field, because text is inserted on key-typed events. Only
     * the release event for A to Z is consumed, so later handling of that release sees it as
     * consumed.
     */
    public void keyReleased(KeyEvent event) {
        consumeKeyEvent(event);
    }

    public void keyTyped(KeyEvent event) {
    }

    /**
     * Both text fields and read-only labels go back to the unfocused frame color.
     */
    public void focusLost(FocusEvent event) {

       if (event.getSource() instanceof JTextField){
           ((JTextField)event.getSource()).setBorder(NORMAL_BORDER);
       }else if (event.getSource() instanceof JLabel){
           ((JLabel)event.getSource()).setBorder(NORMAL_BORDER);
       }
    }

    /**
     * Selecting all text on focus means the first keystroke replaces the whole entry instead of
     * adding to it.
     */
    public void focusGained(FocusEvent event) {

        if (event.getSource() instanceof JTextField){
            JTextField textField = (JTextField)event.getSource();
            textField.setBorder(FOCUS_BORDER);
            textField.selectAll();
        }else if (event.getSource() instanceof JLabel){
            ((JLabel)event.getSource()).setBorder(FOCUS_BORDER);
        }

    }

    /**
     * changedUpdate reports only attribute changes, not text edits, so the required-field state
     * cannot change here.
     */
    public void changedUpdate(DocumentEvent event) {
    }

    /**
     * This runs on every inserted character. It recolors the required labels first and then tells
     * the editor window whether all three are now filled.
     */
    public void insertUpdate(DocumentEvent event) {
        highlightRequiredFieldsAsNeeded();
        editorWindow.setRequiredAuthorFieldsSet(areRequiredFieldsFilled());
    }

    public void removeUpdate(DocumentEvent event) {
        // Deleting text can empty a required field, so removal triggers the same recheck as
        // insertion.
        highlightRequiredFieldsAsNeeded();
        editorWindow.setRequiredAuthorFieldsSet(areRequiredFieldsFilled());
    }


//protected method

    /** highlightRequiredFieldsAsNeeded ********************************************
     *
     * Sets the label color to the highlight color if its field is empty, since
     * the author, organization and email fields are required.
     ******************************************************************************/

    protected void highlightRequiredFieldsAsNeeded() {
        authorLabel.setForeground((authorField.getText().length() > 0) ? CollectionConfiguration.TEXT_COLOR
                                  : CollectionConfiguration.HIGHLIGHT_COLOR);

        orgLabel.setForeground((orgField.getText().length() > 0) ? CollectionConfiguration.TEXT_COLOR
                               : CollectionConfiguration.HIGHLIGHT_COLOR);

        // you HAVE to put in an email, so highlight it if it is empty.
        emailLabel.setForeground((emailField.getText().length() > 0) ? CollectionConfiguration.TEXT_COLOR
                                 : CollectionConfiguration.HIGHLIGHT_COLOR);
    }

    /** setStoredRequiredFieldValues ***********************************************
     *
     * Sets the stored author, organization and email of the current user in
     * this window, highlights the empty ones and focuses the first empty one.
     ******************************************************************************/

    protected void setStoredRequiredFieldValues() {

        // The settings hold authorship info per username. When none is stored, the three fields
        // stay empty, all three labels get highlighted, and the author field receives focus.
        LinkAuthorshipInfo info = Insight.getInsightSettings().getAuthorshipInfo(InsightConstants.main.getInsightUsername());
        if (info != null) {
            authorField.setText(info.getAuthor());
            orgField.setText(info.getOrganization());
            emailField.setText(info.getEmail());
        }

        // Setting text above has already fired the document listener for each non-empty value.
        // This call also colors the labels when nothing was stored and no event fired.
        highlightRequiredFieldsAsNeeded();
        focusNextRequiredField();

    }

    protected void stopDateFieldThread() {
        if (dateFieldThread != null) {

        }
    }

    protected void startDateFieldThread() {
        stopDateFieldThread();
        // Each call builds a new thread around the same shared runnable. The thread name
        // identifies it in thread listings.
        dateFieldThread = new Thread(dateFieldRunnable, "LinkAuthorFieldsWindow dateFieldThread");
        dateFieldThread.start();
    }

    /** consumeKeyEvent ************************************************************
     *
     * Consumes the event if its key code is one of the letter keys A to Z.
     ******************************************************************************/

    protected void consumeKeyEvent(KeyEvent event) {
        // VK_A to VK_Z are contiguous key codes, so one range test covers every letter. Digits,
        // punctuation and control keys pass through.
        if ((event.getKeyCode() >= KeyEvent.VK_A) && (event.getKeyCode() <= KeyEvent.VK_Z)) {
            event.consume();
        }
    }

    /** createLabel ****************************************************************
     *
     * Creates and returns a new JLabel with the specified text, using default
     * colors and fonts.  The JLabel width will be exactly wide enough to
     * display the specified text.
     ******************************************************************************/

    protected JLabel createLabel(String text) {
        // The width is fixed to the preferred width of the text at creation. The height is the
        // shared menu height, which gives every row the same height in doLayout.
        JLabel label = new JLabel(text, JLabel.LEFT);

        label.setOpaque(false);
        label.setForeground(CollectionConfiguration.TEXT_COLOR);
        label.setFont(CollectionConfiguration.BUTTON_FONT);

        label.setSize(label.getPreferredSize().width, CollectionConfiguration.MENU_HEIGHT);

        return (label);
    }

    /** createLabel ****************************************************************
     *
     * Creates and returns a new JLabel with the specified text, using default
     * colors and fonts.  The JLabel width will be exactly wide enough to display
     * the specified text.
     ******************************************************************************/
    protected JLabel createLabel(ResourceBundleString[] rbstring) {
        // The bundle version passes font and height as bundle keys, which LocaleAwareJLabel
        // resolves for the current locale.
        JLabel label = new LocaleAwareJLabel(rbstring, JLabel.LEFT);

        label.setOpaque(false);
        label.setForeground(CollectionConfiguration.TEXT_COLOR);
        ((LocaleAwareJLabel) label).setFont("D_BUTTON_FONT");

        ((LocaleAwareJLabel) label).setSize(label.getPreferredSize().width, "D_MENU_HEIGHT");

        return (label);
    }

    /** createTextIconLabel ********************************************************
     *
     * Creates and returns a new JLabel with the specified text, using default
     * colors and fonts.  The JLabel width will be exactly wide enough to display
     * the specified text.
     ******************************************************************************/

    protected FullyJustifiedTextIconLabel createTextIconLabel(String text) {
        // The width is sized to the initial text, but doLayout later gives this label the full
        // field width.
        FullyJustifiedTextIconLabel label = new FullyJustifiedTextIconLabel(text);

        label.setOpaque(false);
        label.setForeground(CollectionConfiguration.TEXT_COLOR);
        label.setFont(CollectionConfiguration.BUTTON_FONT);

        label.setSize(label.getPreferredSize().width, CollectionConfiguration.MENU_HEIGHT);

        return (label);
    }

    /** createTextIconLabel ********************************************************
     *
     * Creates and returns a new JLabel with the specified text, using default
     * colors and fonts.  The JLabel width will be exactly wide enough to display
     * the specified text.
     ******************************************************************************/

    protected FullyJustifiedTextIconLabel createTextIconLabel(ResourceBundleString[] rbstring) {
        // Unlike the LocaleAwareJLabel version, this sets the font from the constant and reads the
        // height from irb directly.
        FullyJustifiedTextIconLabel label = new FullyJustifiedTextIconLabel(rbstring);

        label.setOpaque(false);
        label.setForeground(CollectionConfiguration.TEXT_COLOR);
        label.setFont(CollectionConfiguration.BUTTON_FONT);

        label.setSize(label.getPreferredSize().width, irb.getHeightValue("D_MENU_HEIGHT"));

        return (label);
    }

    /** createTextField ************************************************************
     *
     * Creates and returns a new empty JTextField, using default colors and
     * fonts.  The JTextField width will be a default width.
     ******************************************************************************/

    protected JTextField createTextField() {
        // The 105-pixel width only applies until the first layout, because doLayout replaces each
        // field's width.
        return (createTextField("", 105));
    }

    /** createTextField ************************************************************
     *
     * Creates and returns a new JTextField with the specified default text,
     * using default colors and fonts.
     *
     * The JTextField width will be a default width.
     ******************************************************************************/

    protected JTextField createTextField(String text) {
        return (createTextField(text, 105));
    }

    /** createTextField ************************************************************
     *
     * Creates and returns a new JTextField with the specified default text,
     * using default colors and fonts.  The JTextField will have the specified
     * width.
     ******************************************************************************/

    protected JTextField createTextField(String text, int width) {
        // Each field registers this panel as its key and focus listener, which gives it the
        // letter-release filtering and the focus border swap.
        JTextField textfield = new FocusableTextField(text);

        textfield.setOpaque(false);
        textfield.setForeground(CollectionConfiguration.TEXT_COLOR);

        textfield.setCaretColor(CollectionConfiguration.HIGHLIGHT_COLOR);
        textfield.setSelectedTextColor(CollectionConfiguration.WINDOW_BACKGROUND);
        textfield.setSelectionColor(CollectionConfiguration.HIGHLIGHT_COLOR);

        textfield.setBorder(NORMAL_BORDER);

        textfield.setFont(CollectionConfiguration.ALT_TITLE_FONT);

        // Only the height set here lasts, because doLayout keeps each field's current height and
        // replaces its width and location.
        textfield.setSize(width, CollectionConfiguration.MENU_HEIGHT);

        textfield.addKeyListener(this);
        textfield.addFocusListener(this);

        return (textfield);
    }

    protected JTextField createTextField(ResourceBundleString[] rbstring) {
        return (createTextField(rbstring, 105));
    }

    /** createTextField ************************************************************
     *
     * Creates and returns a new JTextField with the specified default text,
     * using default colors and fonts.  The JTextField will have the specified
     * width.
     ******************************************************************************/
    protected JTextField createTextField(ResourceBundleString[] rbstring, int width) {
        // This is the bundle-mode counterpart. The font key and the menu height are resolved
        // through the bundle.
        JTextField textfield = new LocaleAwareJTextField(rbstring);

        textfield.setOpaque(false);
        textfield.setForeground(CollectionConfiguration.TEXT_COLOR);

        textfield.setCaretColor(CollectionConfiguration.HIGHLIGHT_COLOR);
        textfield.setSelectedTextColor(CollectionConfiguration.WINDOW_BACKGROUND);
        textfield.setSelectionColor(CollectionConfiguration.HIGHLIGHT_COLOR);

        textfield.setBorder(NORMAL_BORDER);

        ((LocaleAwareJTextField) textfield).setFont("D_ALT_TITLE_FONT");

        ((LocaleAwareJTextField) textfield).setSize(width, irb.getHeightValue("D_MENU_HEIGHT"));

        textfield.addKeyListener(this);
        textfield.addFocusListener(this);

        return (textfield);
    }


//static methods

    public static void debugOut(String msg) {
        // Messages without an explicit level are sent at level 2.
        debugOut(msg, 2);
    }

    public static void debugOut(String msg, int debugLevel) {
        // The class name is prefixed so the message can be traced to this panel in shared debug
        // output.
        Debug.debugOut("LinkAuthorFieldsWindow: " + msg, debugLevel);
    }

  public static void main(String[] args){
    // Prints the current time with Date.toString, the same format the plain-mode date field uses.
    Date d = new Date(System.currentTimeMillis());
    System.out.println("date: " + d);
  }

}
