/*
 * Builds a fixed-size internal frame that tells the user to copy generated media from one location
 * to a list of server locations. The constructor lays out the components, sets the frame icon when
 * one loads and draws a bottom line on the outer scroll pane. A caller then fills the location
 * label and the read-only text area through the protected getters and calls show, which adds the
 * frame to the administrator desktop. The OK button hides and disposes the frame.
 */
package com.talrabex.insight.admin.collserver.mediacreation;

import com.talrabex.insight.admin.InsightAdministrator;
import com.talrabex.insight.client.IconMaker;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * Shows where the generated media has to be copied to after a batch
 * has been published.
 */
public class CcPublishMediaBatchUrlListDialog extends javax.swing.JInternalFrame {
    /** Creates new form CcPublishMediaBatchUrlListDialog */
    public CcPublishMediaBatchUrlListDialog(InsightAdministrator admin)
	{
        // The flags make the frame closable but not resizable, maximizable or iconifiable, so its
        // size comes only from pack.
        super("Copy Images To Web Server", false, true, false, false);

		ImageIcon icon = IconMaker.createImage("images/insight-icon.gif");
		// The icon is set only when image loading returns one; otherwise the frame keeps its
		// default icon.
		if (icon != null)
		{
			setFrameIcon(icon);
		}

        // This has to run first, because fieldPane, which gets the border below, is created inside
        // initComponents.
        initComponents();

		// Set a line border on the bottom of the scroller
		ColorUIResource borderColor = MetalLookAndFeel.getControlDarkShadow();
		if (UIManager.getLookAndFeel() instanceof MetalLookAndFeel)
		{
			// This color resource changes based on the active theme, so it
			// is read again here.
			MetalLookAndFeel lf = (MetalLookAndFeel)UIManager.getLookAndFeel();
			borderColor = MetalLookAndFeel.getControlDarkShadow();
		}

		// The matte border adds a one pixel bottom inset, which the following pack includes in the
		// frame size.
		this.fieldPane.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, borderColor));

        pack();
    }

    /**
     * An internal frame displays only inside a container, so it is added to the desktop before
     * super.show; callers should set the label and list text before calling this.
     */
    public void show()
	{
		InsightAdministrator admin = InsightAdministrator.getInsightAdministrator();
		admin.getDesktop().add(this);
		super.show();
	}

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents()
    {
        java.awt.GridBagConstraints gridBagConstraints;

        fieldPane = new javax.swing.JScrollPane();
        publishPanel = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        currentLocationLabel = new javax.swing.JLabel();
        jLabel4 = new javax.swing.JLabel();
        jLabel5 = new javax.swing.JLabel();
        urlListScrollPane = new javax.swing.JScrollPane();
        urlListTextArea = new javax.swing.JTextArea();
        okButton = new javax.swing.JButton();

        // With default constraints the single fieldPane cell is centred at its preferred size.
        getContentPane().setLayout(new java.awt.GridBagLayout());

        publishPanel.setLayout(new java.awt.GridBagLayout());

        jLabel1.setText("Finish publishing the generated media by copying the media files");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.insets = new java.awt.Insets(20, 20, 0, 20);
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        publishPanel.add(jLabel1, gridBagConstraints);

        // The gridy values skip numbers; GridBagLayout gives empty rows no height, so rows 1 to 3,
        // 5 and 9 take no space.
        jLabel2.setText("from  ");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.insets = new java.awt.Insets(0, 20, 0, 0);
        publishPanel.add(jLabel2, gridBagConstraints);

        // The fixed 300 pixel width keeps a long source path from widening the dialog; text beyond
        // it is cut short.
        currentLocationLabel.setPreferredSize(new java.awt.Dimension(300, 17));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 20);
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        publishPanel.add(currentLocationLabel, gridBagConstraints);

        jLabel4.setText("to the corresponding media server locations listed below.");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.insets = new java.awt.Insets(0, 20, 0, 20);
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        publishPanel.add(jLabel4, gridBagConstraints);

        // A label of spaces acts as a blank spacer row one text line high between the instructions
        // and the list.
        jLabel5.setText("                      ");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.insets = new java.awt.Insets(0, 20, 0, 20);
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        publishPanel.add(jLabel5, gridBagConstraints);

        // The fixed 370 by 200 size keeps the dialog the same size for any number of URLs; longer
        // lists scroll.
        urlListScrollPane.setPreferredSize(new java.awt.Dimension(370, 200));
        // With line wrap on, the text area tracks the viewport width, so long URLs wrap instead of
        // scrolling sideways.
        urlListTextArea.setLineWrap(true);
        urlListTextArea.setEditable(false);
        urlListTextArea.setColumns(20);
        // This row count sets the least height of the text area's scrolled extent, so short lists
        // leave blank space below them; a longer list extends it.
        urlListTextArea.setRows(250);
        // Style 1 is Font.BOLD.
        urlListTextArea.setFont(new java.awt.Font("Dialog", 1, 12));
        urlListTextArea.setBackground(new java.awt.Color(204, 204, 204));
        urlListScrollPane.setViewportView(urlListTextArea);

        // The list and the OK button start at column 0 and span three columns, while the labels
        // start at column 1, so the list is laid out wider than the text above it.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.insets = new java.awt.Insets(3, 20, 3, 20);
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        publishPanel.add(urlListScrollPane, gridBagConstraints);

        okButton.setText("OK");
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.insets = new java.awt.Insets(20, 0, 20, 0);
        publishPanel.add(okButton, gridBagConstraints);

        fieldPane.setViewportView(publishPanel);

        gridBagConstraints = new java.awt.GridBagConstraints();
        getContentPane().add(fieldPane, gridBagConstraints);

        pack();
    }

    /**
     * Only hides and disposes; nothing else is told that the frame closed.
     */
    private void okButtonActionPerformed(java.awt.event.ActionEvent evt)
	{
		setVisible(false);
		dispose();
	}


    /**
     * CcPublishMediaBatchDialog sets this label to the quoted batch destination directory before
     * showing the frame.
     */
    protected JLabel getCurrentLocationLabel()
	{
		return currentLocationLabel;
	}

	protected JScrollPane getUrlListScrollPane()
	{
		return urlListScrollPane;
	}

	/**
	 * CcPublishMediaBatchDialog fills this area with the SPS list text before showing the frame.
	 */
	protected JTextArea getUrlListTextArea()
	{
		return urlListTextArea;
	}

    /**
     * Outer scroll pane that holds publishPanel and carries the bottom border.
     */
    private JScrollPane fieldPane;
    private JPanel publishPanel;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel currentLocationLabel;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JScrollPane urlListScrollPane;
    private JTextArea urlListTextArea;
    private JButton okButton;

}
