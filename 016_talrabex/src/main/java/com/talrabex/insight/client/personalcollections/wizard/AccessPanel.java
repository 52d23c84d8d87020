/*
 * Wizard panel that lays out a permissions grid by hand. It shows an underlined title,
 * Read/Write/Delete column labels and two rows of three check boxes, one for the user's own group
 * and one for other collection users, then an underlined upload section with a single check box.
 * constructComponents builds and adds every component once, from the constructor. doLayout later
 * positions them with absolute bounds computed from the border insets and the spacing constants.
 * The six permission boxes report to actionPerformed, which keeps write and delete tied to read
 * within each row, and the protected getters and setters pass the states as read/write/delete
 * boolean triples.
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

/**
 * <b>Title:</b>        Access Panel
 *
 * <b>Description:</b>  Gets the read, write and delete permissions for members of the user group and for other
 *						personal collection users, and whether media should be uploaded to the collection server.
 */
public class AccessPanel extends AbstractWizardPanel
						   implements ActionListener
{

	// Class Constants
	//////////////////

	public static final int BORDER_WIDTH = 25;
	/**
	 * Pixel gaps used by doLayout between columns (X) and between rows (Y).
	 */
	public static final int MIN_X_SPACING = 15;
	public static final int MIN_Y_SPACING = 15;
	/**
	 * Fixed width given to each Read/Write/Delete column label; check box positions advance by
	 * this plus MIN_X_SPACING, 55 pixels per column.
	 */
	public static final int MIN_COLUMN_LABEL_WIDTH = 40;
	/**
	 * Fixed width of the row labels; the permission columns start this far, plus MIN_X_SPACING, to
	 * the right of the left inset.
	 */
	public static final int MIN_ROW_LABEL_WIDTH = 200;
	/**
	 * Action commands set on the six permission check boxes; actionPerformed compares against them
	 * to tell which box was clicked.
	 */
	public static final String COMMAND_MEMBER_READ = "command-member-read";
	public static final String COMMAND_MEMBER_WRITE = "command-member-write";
	public static final String COMMAND_MEMBER_DELETE = "command-member-delete";
	public static final String COMMAND_OTHER_READ = "command-other-read";
	public static final String COMMAND_OTHER_WRITE = "command-other-write";
	public static final String COMMAND_OTHER_DELETE = "command-other-delete";

	// Instance Variables
	/////////////////////

	protected JLabel mAccessTitleLabel;
	protected JLabel mReadLabel;
	protected JLabel mWriteLabel;
	protected JLabel mDeleteLabel;
	protected JLabel mMemberLabel;
	protected JLabel mOtherLabel;
	protected JLabel mUploadTitleLabel;
	protected JLabel mUploadLabel;
	protected JCheckBox mMemberReadCheckBox;
	protected JCheckBox mMemberWriteCheckBox;
	protected JCheckBox mMemberDeleteCheckBox;
	protected JCheckBox mOtherReadCheckBox;
	protected JCheckBox mOtherWriteCheckBox;
	protected JCheckBox mOtherDeleteCheckBox;
	/**
	 * The upload check box gets no listener or command, so toggling it never reaches
	 * actionPerformed.
	 */
	protected JCheckBox mUploadCheckBox;

	public static void debugOut(String out)
	{
		// Logs at Debug.MEDIUM when no level is given.
		debugOut(out, Debug.MEDIUM);
	}

	public static void debugOut(String out, int debugLevel)
	{
		// Every message goes out prefixed with the class name.
		Debug.debugOut("AccessPanel: " + out, debugLevel);
	}

	public AccessPanel(Wizard pWizard)
	{
		super(pWizard);
		// Components are built right after the superclass constructor, so every field that
		// doLayout, the getters and the setters read is non-null from then on.
		constructComponents();
	}

	/**
	 *	Overridden from superclass to place the components
	 */
	public void doLayout()
	{
		// With the 25-pixel EmptyBorder set in constructComponents, these insets are 25 on each
		// side, so the grid starts 25 pixels in from the top-left corner.
		Insets insets = getInsets();
		int x = insets.left;
		int y = insets.top;
		int width = getWidth() - insets.left - insets.right;
		int height = getHeight() - insets.top - insets.bottom;
		int panelWidth = width;
		int panelHeight = height;

		// The title keeps its preferred size and sits at the top-left inset with no indent.
		width = (int) mAccessTitleLabel.getPreferredSize().getWidth();
		height = (int) mAccessTitleLabel.getPreferredSize().getHeight();
		mAccessTitleLabel.setBounds(x, y, width, height);

		// Column labels start past the row-label column: with a left inset of 25, x = 25 + 200 +
		// 15 = 240.
		x = x + MIN_ROW_LABEL_WIDTH + MIN_X_SPACING;
		// getHeight already holds the preferred height, because setBounds has just set it.
		y = y + mAccessTitleLabel.getHeight();

		width = MIN_COLUMN_LABEL_WIDTH;
		height = (int) mReadLabel.getPreferredSize().getHeight();
		mReadLabel.setBounds(x, y, width, height);

		// Next column: 240 + 40 + 15 = 295, and Delete follows at 350.
		x = x + mReadLabel.getWidth() + MIN_X_SPACING;

		width = MIN_COLUMN_LABEL_WIDTH;
		height = (int) mWriteLabel.getPreferredSize().getHeight();
		mWriteLabel.setBounds(x, y, width, height);

		x = x + mWriteLabel.getWidth() + MIN_X_SPACING;

		width = MIN_COLUMN_LABEL_WIDTH;
		height = (int) mDeleteLabel.getPreferredSize().getHeight();
		mDeleteLabel.setBounds(x, y, width, height);

		// Row labels are indented by MIN_X_SPACING (x = 40), and the row sits one label height
		// plus MIN_Y_SPACING below the column labels.
		x = insets.left + MIN_X_SPACING;
		y = y + mDeleteLabel.getHeight() + MIN_Y_SPACING;

		width = MIN_ROW_LABEL_WIDTH;
		height = (int) mMemberLabel.getPreferredSize().getHeight();
		mMemberLabel.setBounds(x, y, width, height);

		// center the check box under its column label
		x = x + MIN_ROW_LABEL_WIDTH + (MIN_COLUMN_LABEL_WIDTH / 2) -
		 (int) mMemberReadCheckBox.getPreferredSize().getWidth() / 2;
		// The x just computed centers the box on the Read label: from x = 40 it becomes 40 + 200 +
		// 20 - w/2 = 260 - w/2, and the Read label spans 240 to 280 with its center at 260.
		width = (int) mMemberReadCheckBox.getPreferredSize().getWidth();
		height = (int) mMemberReadCheckBox.getPreferredSize().getHeight();
		mMemberReadCheckBox.setBounds(x, y, width, height);

		// Stepping by the 55-pixel column pitch keeps each box centered under Write (center 315)
		// and Delete (center 370).
		x = x + MIN_COLUMN_LABEL_WIDTH + MIN_X_SPACING;
		width = (int) mMemberWriteCheckBox.getPreferredSize().getWidth();
		height = (int) mMemberWriteCheckBox.getPreferredSize().getHeight();
		mMemberWriteCheckBox.setBounds(x, y, width, height);

		x = x + MIN_COLUMN_LABEL_WIDTH + MIN_X_SPACING;
		width = (int) mMemberDeleteCheckBox.getPreferredSize().getWidth();
		height = (int) mMemberDeleteCheckBox.getPreferredSize().getHeight();
		mMemberDeleteCheckBox.setBounds(x, y, width, height);

		// The second row repeats the first, one row-label height plus MIN_Y_SPACING lower.
		x = insets.left + MIN_X_SPACING;
		y = y + mMemberLabel.getHeight() + MIN_Y_SPACING;

		width = MIN_ROW_LABEL_WIDTH;
		height = (int) mOtherLabel.getPreferredSize().getHeight();
		mOtherLabel.setBounds(x, y, width, height);

		// Same centering as the member row, so both rows share the three column centers.
		x = x + MIN_ROW_LABEL_WIDTH + (MIN_COLUMN_LABEL_WIDTH / 2) -
		 (int) mOtherReadCheckBox.getPreferredSize().getWidth() / 2;
		width = (int) mOtherReadCheckBox.getPreferredSize().getWidth();
		height = (int) mOtherReadCheckBox.getPreferredSize().getHeight();
		mOtherReadCheckBox.setBounds(x, y, width, height);

		x = x + MIN_COLUMN_LABEL_WIDTH + MIN_X_SPACING;
		width = (int) mOtherWriteCheckBox.getPreferredSize().getWidth();
		height = (int) mOtherWriteCheckBox.getPreferredSize().getHeight();
		mOtherWriteCheckBox.setBounds(x, y, width, height);

		x = x + MIN_COLUMN_LABEL_WIDTH + MIN_X_SPACING;
		width = (int) mOtherDeleteCheckBox.getPreferredSize().getWidth();
		height = (int) mOtherDeleteCheckBox.getPreferredSize().getHeight();
		mOtherDeleteCheckBox.setBounds(x, y, width, height);

		// The upload title goes back to the bare left inset, aligned with the access title;
		// doLayout places the upload components whether or not they are visible.
		x = insets.left;
		y = y + mOtherLabel.getHeight() + MIN_Y_SPACING;
		width = (int) mUploadTitleLabel.getPreferredSize().getWidth();
		height = (int) mUploadTitleLabel.getPreferredSize().getHeight();
		mUploadTitleLabel.setBounds(x, y, width, height);

		x = insets.left + MIN_X_SPACING;
		y = y + mUploadTitleLabel.getHeight() + MIN_Y_SPACING;

		width = (int) mUploadLabel.getPreferredSize().getWidth();
		height = (int) mUploadLabel.getPreferredSize().getHeight();

		// The upload label keeps its preferred width, unlike the fixed-width row labels above.
		mUploadLabel.setBounds(x, y, width, height);

		// From x = 40 this gives 260 - w/2, computed from mOtherReadCheckBox's preferred width,
		// the same x as the Read column's check boxes.
		x = x + MIN_ROW_LABEL_WIDTH + (MIN_COLUMN_LABEL_WIDTH / 2) -
		 (int) mOtherReadCheckBox.getPreferredSize().getWidth() / 2;
		width = (int) mUploadCheckBox.getPreferredSize().getWidth();
		height = (int) mUploadCheckBox.getPreferredSize().getHeight();
		mUploadCheckBox.setBounds(x, y, width, height);
	}

	/**
	 *	Creates all the required components, initializes them, and adds them to the panel
	 */
	protected void constructComponents()
	{
		// Every label and check box comes from the wizard's component factory.
		WizardComponentFactory componentFactory = getComponentFactory();
		EmptyBorder border = new EmptyBorder(BORDER_WIDTH, BORDER_WIDTH, BORDER_WIDTH, BORDER_WIDTH);
		// One underline border instance is shared by both section titles.
		Border underline = componentFactory.createUnderlineBorder();

		mAccessTitleLabel = componentFactory.createLabel("Access Permissions");
		mAccessTitleLabel.setBorder(underline);

		mUploadTitleLabel = componentFactory.createLabel("Media Upload");
		mUploadTitleLabel.setBorder(underline);

		mMemberLabel = componentFactory.createLabel("Members of Your User Group");
		mOtherLabel = componentFactory.createLabel("Other Personal Collection Users");

		mReadLabel = componentFactory.createLabel("Read", SwingConstants.CENTER);
		mWriteLabel = componentFactory.createLabel("Write", SwingConstants.CENTER);
		mDeleteLabel = componentFactory.createLabel("Delete", SwingConstants.CENTER);

		mUploadLabel = componentFactory.createLabel("Upload to Collection Server");

		// Each permission box gets this panel as its listener and a distinct action command, and
		// the command is all that actionPerformed uses to identify the box.
		mMemberReadCheckBox = componentFactory.createCheckBox();
		mMemberReadCheckBox.addActionListener(this);
		mMemberReadCheckBox.setActionCommand(COMMAND_MEMBER_READ);

		mMemberWriteCheckBox = componentFactory.createCheckBox();
		mMemberWriteCheckBox.addActionListener(this);
		mMemberWriteCheckBox.setActionCommand(COMMAND_MEMBER_WRITE);

		mMemberDeleteCheckBox = componentFactory.createCheckBox();
		mMemberDeleteCheckBox.addActionListener(this);
		mMemberDeleteCheckBox.setActionCommand(COMMAND_MEMBER_DELETE);

		mOtherReadCheckBox = componentFactory.createCheckBox();
		mOtherReadCheckBox.addActionListener(this);
		mOtherReadCheckBox.setActionCommand(COMMAND_OTHER_READ);

		mOtherWriteCheckBox = componentFactory.createCheckBox();
		mOtherWriteCheckBox.addActionListener(this);
		mOtherWriteCheckBox.setActionCommand(COMMAND_OTHER_WRITE);

		mOtherDeleteCheckBox = componentFactory.createCheckBox();
		mOtherDeleteCheckBox.addActionListener(this);
		mOtherDeleteCheckBox.setActionCommand(COMMAND_OTHER_DELETE);

		mUploadCheckBox = componentFactory.createCheckBox();

		// This border supplies the insets that doLayout reads.
		setBorder(border);

		// All fifteen components are added here, and doLayout assigns their positions.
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
	 *	Returns the read, write and delete states for the member user group.
	 */
	protected boolean[] getMembersPermissions()
	{
		// Index 0 is read, 1 is write and 2 is delete, the same order the set methods expect.
		boolean[] states = new boolean[3];
		states[0] = mMemberReadCheckBox.isSelected();
		states[1] = mMemberWriteCheckBox.isSelected();
		states[2] = mMemberDeleteCheckBox.isSelected();
		return states;
	}

	/**
	 *	Returns the read, write and delete states for other personal collection users.
	 */
	protected boolean[] getOthersPermissions()
	{
		boolean[] states = new boolean[3];
		states[0] = mOtherReadCheckBox.isSelected();
		states[1] = mOtherWriteCheckBox.isSelected();
		states[2] = mOtherDeleteCheckBox.isSelected();
		return states;
	}

	/**
	 *	Returns true if the media should be uploaded to the Collection server
	 */
	protected boolean getShouldUpload()
	{
		return mUploadCheckBox.isSelected();
	}

	/**
	 *	Sets the states of the three CheckBoxes that effect the member user group.  The first index represents the read box
	 *	while the third one represents the delete box.
	 */
	protected void setMembersPermissions(boolean[] pStates)
	{
		// pStates needs at least three entries. setSelected fires no action event, so the read
		// dependency from actionPerformed is not applied here; for example, {false, true, false}
		// leaves write checked with read unchecked.
		mMemberReadCheckBox.setSelected(pStates[0]);
		mMemberWriteCheckBox.setSelected(pStates[1]);
		mMemberDeleteCheckBox.setSelected(pStates[2]);
	}

	/**
	 *	Sets the states of the three check boxes that effect other personal collection users.  The first index represents the
	 * 	read check box and the third index represents the delete check box.
	 */
	protected void setOthersPermissions(boolean[] pStates)
	{
		// Uses the same index order and three-entry minimum as setMembersPermissions.
		mOtherReadCheckBox.setSelected(pStates[0]);
		mOtherWriteCheckBox.setSelected(pStates[1]);
		mOtherDeleteCheckBox.setSelected(pStates[2]);
	}

	/**
	 *	Shows or hides the media upload components.
	 */
	protected void setIsUploadSupported(boolean pIsSupported)
	{
		// The title, label and check box are hidden or shown together; the check box keeps its
		// selected state while hidden, and getShouldUpload still reports it.
		mUploadTitleLabel.setVisible(pIsSupported);
		mUploadLabel.setVisible(pIsSupported);
		mUploadCheckBox.setVisible(pIsSupported);
	}

	/**
	 *	Sets if the media should be uploaded to the collection server
	 */
	protected void setShouldUpload(boolean pUpload)
	{
		mUploadCheckBox.setSelected(pUpload);
	}

	/**
	 *	Keeps write and delete permissions dependent on read permission
	 */
	public void actionPerformed(ActionEvent e)
	{
		// Rules for each row: clearing Read clears Write and Delete, checking Write or Delete
		// checks Read, and clearing Write or Delete leaves Read alone. For example, a click that
		// checks member Delete while member Read is clear sets Read, giving read=true,
		// write=false, delete=true.
		String action = e.getActionCommand();

		if (action.equals(COMMAND_MEMBER_READ))
		{
			if (!mMemberReadCheckBox.isSelected())
			{
				// These programmatic setSelected calls raise no further action events, so the
				// handler does not re-enter itself.
				mMemberWriteCheckBox.setSelected(false);
				mMemberDeleteCheckBox.setSelected(false);
			}
		}
		else if (action.equals(COMMAND_MEMBER_WRITE))
		{
			if ( mMemberWriteCheckBox.isSelected() )
			{
				mMemberReadCheckBox.setSelected(true);
			}
		}
		else if (action.equals(COMMAND_MEMBER_DELETE))
		{
			if ( mMemberDeleteCheckBox.isSelected() )
			{
				mMemberReadCheckBox.setSelected(true);
			}
		}
		else if (action.equals(COMMAND_OTHER_READ))
		{
			if (!mOtherReadCheckBox.isSelected())
			{
				mOtherWriteCheckBox.setSelected(false);
				mOtherDeleteCheckBox.setSelected(false);
			}
		}
		else if (action.equals(COMMAND_OTHER_WRITE))
		{
			if ( mOtherWriteCheckBox.isSelected() )
			{
				mOtherReadCheckBox.setSelected(true);
			}
		}
		else if (action.equals(COMMAND_OTHER_DELETE))
		{
			if ( mOtherDeleteCheckBox.isSelected() )
			{
				mOtherReadCheckBox.setSelected(true);
			}
		}
		// Layout is redone after every permission click, whichever branch ran.
		doLayout();
	}
}
