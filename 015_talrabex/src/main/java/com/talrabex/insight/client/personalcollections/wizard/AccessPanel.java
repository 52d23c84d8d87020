/*
 * Builds a wizard page where the user grants read, write and delete rights to two groups, members
 * of their user group and other collection users, plus an optional upload choice. The constructor
 * creates and adds every label and checkbox. doLayout then places them by absolute coordinates
 * derived from the panel insets and the spacing constants. Permission checkbox clicks reach
 * actionPerformed, which keeps write or delete from being selected without read and then reruns
 * doLayout. Callers exchange each group's permissions as a three-element boolean array ordered
 * read, write, delete.
 */
package com.talrabex.insight.client.personalcollections.wizard;

import com.talrabex.insight.server.Debug;
import com.talrabex.wizard.AbstractWizardPanel;
import com.talrabex.wizard.Wizard;
import com.talrabex.wizard.WizardComponentFactory;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

public class AccessPanel extends AbstractWizardPanel implements ActionListener
{
	/**
	 * Debug stuff
	 */
	public static void debugOut(String msg)
	{
		// The one-argument form uses debug level 2, and both forms prefix the message with the
		// class name.
		debugOut(msg, 2);
	}
	public static void debugOut(String msg, int debugLevel)
	{
		Debug.debugOut("AccessPanel: " + msg, debugLevel);
	}

	/**
	 * Constants for layout management and formatting.
	 */
	public static final int BORDER_WIDTH = 25;
	/**
	 * With MIN_COLUMN_LABEL_WIDTH, each permission column takes 40 + 15 = 55 pixels, which is the
	 * stride doLayout adds from one column to the next.
	 */
	public static final int MIN_X_SPACING = 15;
	public static final int MIN_Y_SPACING = 15;
	public static final int MIN_COLUMN_LABEL_WIDTH = 40;
	/**
	 * Width reserved for the row labels; the first permission column starts after it, at
	 * insets.left + 200 + 15.
	 */
	public static final int MIN_ROW_LABEL_WIDTH = 200;

	/**
	 * Other Constants
	 */
	public static final String COMMAND_MEMBER_READ = "command-member-read";
	public static final String COMMAND_MEMBER_WRITE = "command-member-write";
	public static final String COMMAND_MEMBER_DELETE = "command-member-delete";
	public static final String COMMAND_OTHER_READ = "command-other-read";
	public static final String COMMAND_OTHER_WRITE = "command-other-write";
	public static final String COMMAND_OTHER_DELETE = "command-other-delete";

	/**
	 * Components
	 */
	protected JLabel mAccessTitleLabel;
	protected JLabel mReadLabel;
	protected JLabel mWriteLabel;
	protected JLabel mDeleteLabel;
	protected JLabel mMemberLabel;
	protected JLabel mOtherLabel;
	protected JLabel mUploadTitleLabel;
	protected JLabel mUploadLabel;
	/**
	 * Each of the six permission boxes has this panel as its ActionListener and one of the
	 * COMMAND_ constants as its command. mUploadCheckBox has no listener, so its state is only
	 * read or changed through getShouldUpload and setShouldUpload.
	 */
	protected JCheckBox mMemberReadCheckBox;
	protected JCheckBox mMemberWriteCheckBox;
	protected JCheckBox mMemberDeleteCheckBox;
	protected JCheckBox mOtherReadCheckBox;
	protected JCheckBox mOtherWriteCheckBox;
	protected JCheckBox mOtherDeleteCheckBox;
	protected JCheckBox mUploadCheckBox;

	/**
	 * Constructor.
	 * @param wizard Wizard
	 */
	public AccessPanel(Wizard wizard)
	{
		// constructComponents must run before any layout, since doLayout dereferences every
		// component field.
		super(wizard);
		constructComponents();

	}

	/**
	 * Custom layout
	 */
	public void doLayout()
	{
		// Positions each child with setBounds. Later blocks read getHeight or getWidth from
		// components placed earlier in the same pass, so the blocks depend on their order: moving
		// one ahead of a block it reads would use stale or zero bounds.
		Insets insets = getInsets();
		int defaultX, x, y;
		int width;
		int height;
		int availableWidth = getWidth()-insets.left-insets.right;
		int availableHeight = getHeight()-insets.top-insets.bottom;

		// access permissions
		x = insets.left;
		y = insets.top;
		width = (int)mAccessTitleLabel.getPreferredSize().getWidth();
		height = (int)mAccessTitleLabel.getPreferredSize().getHeight();
		mAccessTitleLabel.setBounds(x, y, width, height);
		// The column headers begin to the right of the row-label area. With the 25-pixel border as
		// insets this is x = 25 + 200 + 15 = 240, just below the title, whose height was set by
		// the setBounds above.
		x = insets.left + MIN_ROW_LABEL_WIDTH + MIN_X_SPACING;
		y = insets.top + mAccessTitleLabel.getHeight();

		// read label
		width = MIN_COLUMN_LABEL_WIDTH;
		// Each header is given MIN_COLUMN_LABEL_WIDTH rather than its preferred width, so the
		// columns keep an even 55-pixel stride: with insets of 25 they start at 240, 295 and 350.
		height = (int)mReadLabel.getPreferredSize().getHeight();
		mReadLabel.setBounds(x, y, width, height);
		x = x + mReadLabel.getWidth() + MIN_X_SPACING; // set for next component

		// write label
		width = MIN_COLUMN_LABEL_WIDTH;
		height = (int)mWriteLabel.getPreferredSize().getHeight();
		mWriteLabel.setBounds(x, y, width, height);
		x = x + mWriteLabel.getWidth() + MIN_X_SPACING; // set for next component

		// delete label
		width = MIN_COLUMN_LABEL_WIDTH;
		height = (int)mDeleteLabel.getPreferredSize().getHeight();
		mDeleteLabel.setBounds(x, y, width, height);

		// member label
		x = insets.left + MIN_X_SPACING;
		y = y + mDeleteLabel.getHeight() + MIN_Y_SPACING;
		width = MIN_ROW_LABEL_WIDTH;
		height = (int)mMemberLabel.getPreferredSize().getHeight();
		mMemberLabel.setBounds(x, y, width, height);

		// member read checkbox
		x = insets.left + MIN_X_SPACING + MIN_ROW_LABEL_WIDTH + MIN_COLUMN_LABEL_WIDTH/2 - (int)mMemberReadCheckBox.getPreferredSize().getWidth()/2;
		// The x above centers the checkbox under the Read header. The header's middle is 25 + 15 +
		// 200 + 40/2 = 260, and half the checkbox's preferred width is subtracted, so a 20-pixel
		// box lands at 250.
		width = (int)mMemberReadCheckBox.getPreferredSize().getWidth();
		height = (int)mMemberReadCheckBox.getPreferredSize().getHeight();
		mMemberReadCheckBox.setBounds(x, y, width, height);
		// Later boxes step 55 from this x, the same stride as the headers, so each stays centered
		// under its column while all boxes share one preferred width.
		defaultX = x; // remember for next component

		// member write checkbox
		x = defaultX + MIN_COLUMN_LABEL_WIDTH + MIN_X_SPACING;
		width = (int)mMemberWriteCheckBox.getPreferredSize().getWidth();
		height = (int)mMemberWriteCheckBox.getPreferredSize().getHeight();
		mMemberWriteCheckBox.setBounds(x, y, width, height);
		defaultX = x; // remember for next component

		// member delete checkbox
		x = defaultX + MIN_COLUMN_LABEL_WIDTH + MIN_X_SPACING;
		width = (int)mMemberDeleteCheckBox.getPreferredSize().getWidth();
		height = (int)mMemberDeleteCheckBox.getPreferredSize().getHeight();
		mMemberDeleteCheckBox.setBounds(x, y, width, height);

		// other label
		x = insets.left + MIN_X_SPACING;
		// Rows advance by the previous row label's height plus 15; checkbox heights play no part
		// in the spacing.
		y = y + mMemberLabel.getHeight() + MIN_Y_SPACING;
		width = MIN_ROW_LABEL_WIDTH;
		height = (int)mOtherLabel.getPreferredSize().getHeight();
		mOtherLabel.setBounds(x, y, width, height);

		// other read checkbox
		x = insets.left + MIN_X_SPACING + MIN_ROW_LABEL_WIDTH + MIN_COLUMN_LABEL_WIDTH/2 - (int)mOtherReadCheckBox.getPreferredSize().getWidth()/2;
		width = (int)mOtherReadCheckBox.getPreferredSize().getWidth();
		height = (int)mOtherReadCheckBox.getPreferredSize().getHeight();
		mOtherReadCheckBox.setBounds(x, y, width, height);
		defaultX = x; // remember for next component

		// other write checkbox
		x = defaultX + MIN_COLUMN_LABEL_WIDTH + MIN_X_SPACING;
		width = (int)mOtherWriteCheckBox.getPreferredSize().getWidth();
		height = (int)mOtherWriteCheckBox.getPreferredSize().getHeight();
		mOtherWriteCheckBox.setBounds(x, y, width, height);
		defaultX = x; // remember for next component

		// other delete checkbox
		x = defaultX + MIN_COLUMN_LABEL_WIDTH + MIN_X_SPACING;
		width = (int)mOtherDeleteCheckBox.getPreferredSize().getWidth();
		height = (int)mOtherDeleteCheckBox.getPreferredSize().getHeight();
		mOtherDeleteCheckBox.setBounds(x, y, width, height);

		// upload label
		x =  insets.left;
		// The upload section is positioned even when setIsUploadSupported has hidden it, because
		// hidden components keep their bounds but are not painted.
		y = y + mOtherLabel.getHeight() + MIN_Y_SPACING;
		width = (int)mUploadTitleLabel.getPreferredSize().getWidth();
		height = (int)mUploadTitleLabel.getPreferredSize().getHeight();
		mUploadTitleLabel.setBounds(x, y, width, height);

		// upload description label
		x = insets.left + MIN_X_SPACING;
		y = y + mUploadTitleLabel.getHeight() + MIN_Y_SPACING;
		width = (int)mUploadLabel.getPreferredSize().getWidth();
		height = (int)mUploadLabel.getPreferredSize().getHeight();
		mUploadLabel.setBounds(x, y, width, height);

		// upload checkbox
		x = insets.left + MIN_X_SPACING + MIN_ROW_LABEL_WIDTH + MIN_COLUMN_LABEL_WIDTH/2 - (int)mOtherReadCheckBox.getPreferredSize().getWidth()/2;
		// Uses the same centering formula as the read column, so this box lines up under the Read
		// header on the upload description's row.
		width = (int)mUploadCheckBox.getPreferredSize().getWidth();
		height = (int)mUploadCheckBox.getPreferredSize().getHeight();
		mUploadCheckBox.setBounds(x, y, width, height);

	}

    /**
	 * This method handles construction of the individual components displayed
	 * in the panel.
	 */
	protected void constructComponents()
	{
		WizardComponentFactory factory = getComponentFactory();
		// This empty border becomes the panel's insets, which doLayout uses as the origin for
		// every position.
		EmptyBorder panelBorder = new EmptyBorder(BORDER_WIDTH, BORDER_WIDTH, BORDER_WIDTH, BORDER_WIDTH);
		Border titleBorder = factory.createUnderlineBorder();

		// access labels
		mAccessTitleLabel = factory.createLabel("Access Permissions");
		mAccessTitleLabel.setBorder(titleBorder);

		// upload labels
		mUploadTitleLabel = factory.createLabel("Media Upload");
		mUploadTitleLabel.setBorder(titleBorder);

		mMemberLabel = factory.createLabel("Members of Your User Group");
		mOtherLabel = factory.createLabel("Other Personal Collection Users");
		// Header text is centered because doLayout gives each header a fixed 40-pixel width above
		// a centered checkbox.
		mReadLabel = factory.createLabel("Read", SwingConstants.CENTER);
		mWriteLabel = factory.createLabel("Write", SwingConstants.CENTER);
		mDeleteLabel = factory.createLabel("Delete", SwingConstants.CENTER);

		// Initialize upload field
		mUploadLabel = factory.createLabel("Upload to Collection Server");

		// Initialize checkboxes
		mMemberReadCheckBox = factory.createCheckBox();
		// The listener and the command string together tie each box to its rule in
		// actionPerformed; a command that matches none of the constants only triggers the
		// relayout.
		mMemberReadCheckBox.addActionListener(this);
		mMemberReadCheckBox.setActionCommand(COMMAND_MEMBER_READ);

		mMemberWriteCheckBox = factory.createCheckBox();
		mMemberWriteCheckBox.addActionListener(this);
		mMemberWriteCheckBox.setActionCommand(COMMAND_MEMBER_WRITE);

		mMemberDeleteCheckBox = factory.createCheckBox();
		mMemberDeleteCheckBox.addActionListener(this);
		mMemberDeleteCheckBox.setActionCommand(COMMAND_MEMBER_DELETE);

		mOtherReadCheckBox = factory.createCheckBox();
		mOtherReadCheckBox.addActionListener(this);
		mOtherReadCheckBox.setActionCommand(COMMAND_OTHER_READ);

		mOtherWriteCheckBox = factory.createCheckBox();
		mOtherWriteCheckBox.addActionListener(this);
		mOtherWriteCheckBox.setActionCommand(COMMAND_OTHER_WRITE);

		mOtherDeleteCheckBox = factory.createCheckBox();
		mOtherDeleteCheckBox.addActionListener(this);
		mOtherDeleteCheckBox.setActionCommand(COMMAND_OTHER_DELETE);

		// upload checkbox
		mUploadCheckBox = factory.createCheckBox();

		// Add required components
		setBorder(panelBorder);
		// Because doLayout is overridden, any layout manager on the panel is not consulted, and
		// these children get their bounds only there.
		add(mAccessTitleLabel);
		add(mMemberLabel);
		add(mOtherLabel);
		add(mReadLabel);
		add(mWriteLabel);
		add(mDeleteLabel);

		add(mUploadTitleLabel);
		add(mUploadLabel);

		add(mMemberReadCheckBox);
		add(mMemberWriteCheckBox);
		add(mMemberDeleteCheckBox);
		add(mOtherReadCheckBox);
		add(mOtherWriteCheckBox);
		add(mOtherDeleteCheckBox);

		add(mUploadCheckBox);

	}

	/**
	 * Returns the member permissions
	 * @return boolean[] Member permissions - read, write, delete.
	 */
	protected boolean[] getMembersPermissions()
	{
		// Builds a new array on each call, so the caller can keep or modify it without touching
		// the checkboxes.
		boolean[] perms = new boolean[3];
		perms[0] = mMemberReadCheckBox.isSelected();
		perms[1] = mMemberWriteCheckBox.isSelected();
		perms[2] = mMemberDeleteCheckBox.isSelected();
		return perms;
	}

	/**
	 * Returns the others permissions
	 * @return boolean[] Other permissions - read, write, delete.
	 */
	protected boolean[] getOthersPermissions()
	{
		// Same order as getMembersPermissions, read from the other-users row.
		boolean[] perms = new boolean[3];
		perms[0] = mOtherReadCheckBox.isSelected();
		perms[1] = mOtherWriteCheckBox.isSelected();
		perms[2] = mOtherDeleteCheckBox.isSelected();
		return perms;
	}

	/**
	 * Returns whether the upload checkbox is selected.
	 */
	protected boolean getShouldUpload()
	{
		return mUploadCheckBox.isSelected();
	}

	/**
	 * Sets the members permissions
	 * @param permissions boolean[] Member permissions - read, write, delete.
	 */
	protected void setMembersPermissions(boolean[] permissions)
	{
		// Needs a non-null array of at least three elements, or Java throws NullPointerException
		// or ArrayIndexOutOfBoundsException. setSelected fires no ActionEvent, so the read rule is
		// not applied here: {false, true, false} shows write checked without read.
		mMemberReadCheckBox.setSelected(permissions[0]);
		mMemberWriteCheckBox.setSelected(permissions[1]);
		mMemberDeleteCheckBox.setSelected(permissions[2]);

	}

	/**
	 * Sets the others permissions
	 * @param permissions boolean[] Other permissions - read, write, delete.
	 */
	protected void setOthersPermissions(boolean[] permissions)
	{
		// Same preconditions and behavior as setMembersPermissions, applied to the other-users
		// row.
		mOtherReadCheckBox.setSelected(permissions[0]);
		mOtherWriteCheckBox.setSelected(permissions[1]);
		mOtherDeleteCheckBox.setSelected(permissions[2]);
	}

	/**
	 * Shows or hides the upload prompt.
	 * @param isUploadSupported boolean
	 */
	protected void setIsUploadSupported(boolean isUploadSupported)
	{
		// Hiding leaves the checkbox's selection unchanged, so getShouldUpload still reports it.
		mUploadTitleLabel.setVisible(isUploadSupported);
		mUploadLabel.setVisible(isUploadSupported);
		mUploadCheckBox.setVisible(isUploadSupported);
	}

	/**
	 * Sets the upload permissions
	 * @param permission boolean
	 */
	protected void setShouldUpload(boolean permission)
	{
		mUploadCheckBox.setSelected(permission);
	}

	/**
	 * Handle checkbox action events.
	 * @param evt
	 */
	public void actionPerformed(ActionEvent evt)
	{
		String cmd = evt.getActionCommand();
		// Unchecking read clears write and delete for that group, while checking write or delete
		// turns read on. For example, ticking member delete with nothing set leaves read and
		// delete checked, and then unticking read clears both.
		if (cmd.equals(COMMAND_MEMBER_READ)) // set minimums for read
		{
			if (!mMemberReadCheckBox.isSelected())
			{
				mMemberWriteCheckBox.setSelected(false);
				mMemberDeleteCheckBox.setSelected(false);
			}
		}
		else if (cmd.equals(COMMAND_MEMBER_WRITE)) // set minimums for write
		{
			if (mMemberWriteCheckBox.isSelected())
			{
				mMemberReadCheckBox.setSelected(true);
			}
		}
		else if (cmd.equals(COMMAND_MEMBER_DELETE)) // set minimums for delete
		{
			if (mMemberDeleteCheckBox.isSelected())
			{
				mMemberReadCheckBox.setSelected(true);
			}
		}
		else if (cmd.equals(COMMAND_OTHER_READ)) // set minimums for read
		{
			// Same rules for the other-users row, independent of the member row.
			if (!mOtherReadCheckBox.isSelected())
			{
				mOtherWriteCheckBox.setSelected(false);
				mOtherDeleteCheckBox.setSelected(false);
			}
		}
		else if (cmd.equals(COMMAND_OTHER_WRITE)) // set minimums for write
		{
			if (mOtherWriteCheckBox.isSelected())
			{
				mOtherReadCheckBox.setSelected(true);
			}
		}
		else if (cmd.equals(COMMAND_OTHER_DELETE)) // set minimums for delete
		{
			if (mOtherDeleteCheckBox.isSelected())
			{
				mOtherReadCheckBox.setSelected(true);
			}
		}

		// lay out the panel again
		doLayout();

	}

}
