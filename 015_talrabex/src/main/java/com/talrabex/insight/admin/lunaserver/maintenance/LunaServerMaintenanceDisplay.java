/*
 * Swing internal frame that collects a server host and a numeric port, and offers a "Send Request"
 * button. The frame does no sending itself. Its owner reads and fills the two text fields and
 * attaches listeners to the button through the getters. show() puts the frame on the
 * administrator's desktop before making it visible. The empty actionPerformed and itemStateChanged
 * methods are not registered with any component here.
 */
package com.talrabex.insight.admin.lunaserver.maintenance;

import com.talrabex.insight.admin.InsightAdministrator;
import com.talrabex.insight.admin.VerticalStackResizeWidthLayout;
import com.talrabex.insight.client.IntegerDocument;
import com.talrabex.insight.client.layouts.NoResizeCenterLayout;
import com.talrabex.insight.server.Debug;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;

import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EmptyBorder;

public class LunaServerMaintenanceDisplay extends JInternalFrame
{
    protected InsightAdministrator insightAdministrator;
    protected JLabel serverHostLabel;
    protected JTextField serverHost;
    protected JLabel serverPortLabel;
    protected JTextField serverPort;
    protected JButton startButton;

    public static void debugOut(String msg)
    {
        debugOut(msg, Debug.MEDIUM);
    }

    public static void debugOut(String msg, int tabExtra)
    {
        Debug.debugOut("LunaServerMaintenanceDisplay: " + msg, tabExtra);
    }

    public LunaServerMaintenanceDisplay(InsightAdministrator insAdmin)
    {
        // The four true flags make the frame resizable, closable, maximizable and iconifiable.
        super("Maintanence Mode", true, true, true, true);

        insightAdministrator = null;

        serverHostLabel = new JLabel("Server URL: ");
        serverHost = new JTextField(10);

        serverPortLabel = new JLabel("Port: ");
        serverPort = new JTextField(4);
        
        startButton = new JButton("Send Request");

        insightAdministrator = insAdmin;

        initComponents();
    }

    public void dispose()
    {
        super.dispose();
    }

    protected void initComponents()
    {
        // holder starts with a null layout. Its stacking layout is set only after the row panel
        // has been added and given its preferred size.
        JPanel holder = new JPanel(null);
        holder.setBorder(new EmptyBorder(5, 5, 5, 5));
        JPanel labelPanel = new JPanel(new GridLayout(1, 2));
        JPanel panel = new JPanel();
        panel.add(serverHostLabel);
        panel.add(serverHost);
        panel.add(serverPortLabel);
        panel.add(serverPort);

        // setDocument replaces the field's model. Text set by callers after construction therefore
        // goes into the IntegerDocument.
        serverPort.setDocument(new IntegerDocument());
        serverHost.setEnabled(true);
        serverPort.setEnabled(true);

        panel.setSize(panel.getPreferredSize());
        holder.add(panel);
        holder.setLayout(new VerticalStackResizeWidthLayout(3));
        JScrollPane scroller = new JScrollPane(holder);
        scroller.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        scroller.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        getContentPane().setLayout(new BorderLayout());
        startButton.setSize(startButton.getPreferredSize());
        JPanel startButtonPanel = new JPanel(new NoResizeCenterLayout());
        startButtonPanel.add(startButton);

        // "Center" and "South" are the string values of BorderLayout.CENTER and
        // BorderLayout.SOUTH.
        getContentPane().add(scroller, "Center");
        getContentPane().add(startButtonPanel, "South");
    }

    public void show()
    {
        // The frame is added to the shared desktop before super.show(), so it has a parent
        // container when it becomes visible.
        InsightAdministrator.getInsightAdministrator().getDesktop().add(this);
        super.show();
    }

    public JTextField getServerHost()
    {
        return serverHost;
    }

    public JTextField getServerPort()
    {
        return serverPort;
    }

    public JButton getStartButton()
    {
        return startButton;
    }

    public void actionPerformed(ActionEvent e)
    {
    }

    public void itemStateChanged(ItemEvent itemevent)
    {
    }

}
