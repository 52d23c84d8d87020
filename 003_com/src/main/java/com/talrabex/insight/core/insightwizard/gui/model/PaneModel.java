package com.talrabex.insight.core.insightwizard.gui.model;

import com.talrabex.insight.core.iface.CoreConsts;
import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.UIManager;
import com.talrabex.insight.core.insightwizard.gui.event.IWEnableEvent;
import com.talrabex.insight.core.insightwizard.gui.event.IWNavigationEvent;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.iface.StatusView;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.core.insightwizard.gui.iface.WizardPane;
import com.talrabex.insight.core.insightwizard.gui.util.SelectionItem;
import com.talrabex.insight.core.util.CoreUtilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * This class provides a base class for Panes to manage general Pane-oriented operations, such as:
 * <UL><LI>Adding events to the Pane for standard Activation, Deactivation, and Refresh operations</LI>
 * <LI>Provide a generic method for displaying status information on the current Pane</LI></UL>
 *
 */

public class PaneModel extends DefaultModel implements WizardPane, CoreConsts
{
	/**
	 * Severity codes run from least to most important. The message queue keeps higher codes first,
	 * so an error outranks a warning, which outranks info.
	 */
	public static final int STATUS_INFO = 1;
	public static final int STATUS_WARNING = 2;
	public static final int STATUS_ERROR = 3;

	/**
	 * This method helps the UI dynamically generate HTML tables
	 * by providing a common way to start a new table and add a title to it.
	 * A call to this method must always be followed with calls to
	 * writeTableHeader (some number of times), followed by calls
	 * to writeTableRow (some number of times), followed by a
	 * call to writeTableFooter.
	 *
	 * @param sb the StringBuffer to which the generated code should be appended
	 * @param title the title to display across the top of the table
	 * @param colspan the number of columns in the table (a column is required for the table header label)
	 */
	protected static void writeTableHeader(StringBuffer sb, String title, int colspan)
	{
		// The colspan should match the number of cells passed to the later header and row calls,
		// or the title row will not span the table.
		sb.append("<table border=\"1px\" width=\"100%\">" + NL);
		sb.append("<tr><th colspan=\"").append("" + colspan).append("\" align=\"center\">").append(title).append("</th></tr>" + NL);
	}

	/**
	 * This method helps the UI dynamically generate HTML tables
	 * by providing a common way to add a row of column headers to a table.
	 * A call to this method must always be followed by calls
	 * to writeTableRow (some number of times), followed by a
	 * call to writeTableFooter.
	 *
	 * @param sb the StringBuffer to which the generated code should be appended
	 * @param cells the list of column headers to display across the top of the table
	 */
	protected static void writeTableHeader(StringBuffer sb, String[] cells)
	{
		// Widths are whole percentages. The last column absorbs the remainder so the total is
		// exactly 100; for 3 cells, pct = 33, rem = 1, giving 33, 33, 34. An empty array divides
		// by zero and throws ArithmeticException.
		int pct = 100 / cells.length;
		int rem = (100 - (pct * cells.length));
		sb.append("<tr>" + NL);
		for (int ix = 0; ix < cells.length; ix++)
		{
			int width = (ix == (cells.length - 1)) ? (pct + rem) : pct;
			sb.append("<th width=\"").append("" + width).append("%\" align='left'");
			// Padding is added only with several columns, so a single-column header stays flush
			// left.
			if (cells.length > 1)
			{
				sb.append(" style='padding-left: 6px;'");
			}
			sb.append(">").append(cells[ix]).append("</th>" + NL);
		}
		sb.append("</tr>" + NL);
	}

	/**
	 * This method helps the UI dynamically generate HTML tables
	 * by providing a common way to add a row of column headers to a table.
	 * A call to this method must always be followed by calls
	 * to writeTableRow (some number of times), followed by a
	 * call to writeTableFooter.
	 *
	 * @param sb the StringBuffer to which the generated code should be appended
	 * @param first the label for the first (left) column
	 * @param second the label for the second (right) column
	 */
	protected static void writeTableHeader(StringBuffer sb, String first, String second)
	{
		// A third, empty column is appended, so the two labels get 33% each and the empty column
		// takes 34%. Rows written with the two-value writeTableRow line up with this.
		writeTableHeader(sb, new String[] { first, second, "" });
	}

	/**
	 * This method helps the UI dynamically generate HTML tables
	 * by providing a common way to close a table that has just had header(s)
	 * and row detail(s) added to it.
	 * A call to this method must always be preceded with calls to
	 * writeTableHeader (some number of times), followed by calls
	 * to writeTableRow (some number of times).
	 *
	 * @param sb the StringBuffer to which the generated code should be appended
	 */
	protected static void writeTableFooter(StringBuffer sb)
	{
		sb.append("</table>" + NL);
		sb.append("<p>" + NL);
	}

	/**
	 * This method helps the UI dynamically generate HTML tables
	 * by providing a common way to add a row to a table.
	 * A call to this method must always be preceded by a call to
	 * writeTableHeader and must be followed by a call
	 * to writeTableFooter.
	 *
	 * @param sb the StringBuffer to which the generated code should be appended
	 * @param first the value for the first (left) column
	 * @param second the value for the second (right) column
	 */
	protected static void writeTableRow(StringBuffer sb, String first, String second)
	{
		// Pads to three cells to match the three-column layout of the two-label writeTableHeader.
		writeTableRow(sb, new String[] { first, second, "" });
	}

	/**
	 * This method helps the UI dynamically generate HTML tables
	 * by providing a common way to add a row to a table.
	 * A call to this method must always be preceded by a call to
	 * writeTableHeader and must be followed by a call
	 * to writeTableFooter.
	 *
	 * @param sb the StringBuffer to which the generated code should be appended
	 * @param cells the cell values of the row; the first one is shown as the row label
	 */
	protected static void writeTableRow(StringBuffer sb, String[] cells)
	{
		// This uses the same width split as writeTableHeader, so columns line up with the header
		// row. An empty cells array throws ArithmeticException.
		int pct = 100 / cells.length;
		int rem = (100 - (pct * cells.length));

		sb.append("<tr>" + NL);
		for (int ix = 0; ix < cells.length; ix++)
		{
			int width = (ix == (cells.length - 1)) ? (pct + rem) : pct;

			// The first cell is written as a row-label th with its own styling, and the rest as
			// data td cells. Here the width is emitted without a percent sign.
			if (ix == 0)
			{
				sb.append("<th bgcolor='#f8f8f8'")
				  .append(" width='" + width + "' align='left'")
				  .append(" valign='top'")
				  .append(" style='font-style: italic; font-family: roman; padding-left: 6px;'>")
				  .append(cells[ix])
				  .append("</th>" + NL);
			}
			else
			{
				sb.append("<td ")
				  .append(" width='" + width + "' align='left'")
				  .append(" valign='top'")
				  .append(" style='font-variant: small-caps; font-family: Verdana, Helvetica, sans-serif; padding-left: 6px;'>")
				  .append(cells[ix])
				  .append("</td>" + NL);
			}
		}
		sb.append("</tr>" + NL);
	}

	/**
	 * This method creates an HTML 4.01-compatible page
	 *
	 * @param title the title to display on the page
	 * @param htmlCode the HTML code to place in the page body
	 */
	protected static String createConformantHTMLPage(String title, String htmlCode)
	{
		// The buffer is sized ahead for the body plus the fixed page markup to limit regrowth.
		StringBuffer sb = new StringBuffer(htmlCode.length() + 4096);

		sb.append("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">" + NL);
		sb.append("<html>" + NL);
		sb.append("<head>" + NL);

		// A null or blank title leaves out the title element entirely.
		if ((title != null) &&
			(!title.trim().equals("")))
		{
			sb.append("<title>" + title + "</title>" + NL);
		}

		sb.append("<META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=UTF-8\">" + NL);
		sb.append("</head>" + NL);
		sb.append("<body>" + NL);
		sb.append(htmlCode);
		sb.append("</body></html>" + NL);

		return sb.toString();
	}

	/**
	* Creates a new instance of a PaneModel. PaneModel provides
	* a way for WizardPane objects to control standard Pane behavior, such as:
	* <UL><LI>Adding events to the Pane for standard Activation, Deactivation, and Refresh operations</LI>
	* <LI>Provide a generic method for displaying status information on the current Pane</LI></UL>
	*/
	public PaneModel(UINode uiNode)
	{
		super(uiNode);
	}

	/**
	* Sets the valid flag for this pane. In some cases, this may enable/disable
	* the NEXT button on navigation panes. This method calls the setValid
	* method of the peer controller.
	*/
	public void setValid(boolean valid) throws InsightWizardException
	{
		((WizardPane)getPeerController()).setValid(valid);
	}

	/**
	* Overrides onActivate() to add dynamic events defined in the .xml file
	* for the enable attribute.
	*
	* @param activateEvent The standard onActivate event to use.
	*/
	public void onActivate(IWEventBase activateEvent) throws InsightWizardException
	{
		// The superclass runs first, and only then are the status and enable listener set up.
		super.onActivate(activateEvent);

		if (activateEvent instanceof IWNavigationEvent)
		{
			// Extract the severity message from any IWNavigationEvent we receive.
			IWNavigationEvent evt = (IWNavigationEvent)activateEvent;
			if (evt.getMessage() != null)
			{
				// Severities other than the three STATUS codes are ignored, and no message is
				// queued.
				switch (evt.getSeverity())
				{
					case STATUS_INFO:
						showInfoStatus(evt.getMessage());
						break;
					case STATUS_WARNING:
						showWarningStatus(evt.getMessage());
						break;
					case STATUS_ERROR:
						showErrorStatus(evt.getMessage());
						break;
				}
			}
		}
		// This runs even when no message was queued, so an activated pane redisplays the top
		// message it already holds.
		updateStatus();
		String listen = getAttribute("enable");
		if (listen != null)
		{
			listenOnEvent(listen, "onEnable");
			// This flag records that a listener was added, so onDeactivate removes it only when
			// one exists. The flag is not reset here or in onDeactivate.
			isRegistered = true;
		}
	}

	/**
	* Overrides onDeactivate() to remove dynamic events defined in the .xml
	* file for the enable attribute.
	*
	* @param deactivateEvent The standard onDeactivate event to use.
	*/
	public void onDeactivate(IWEventBase deactivateEvent) throws InsightWizardException
	{
		super.onDeactivate(deactivateEvent);

		if (isRegistered)
		{
			// The attribute is read again here, so it must still match the value used when
			// registering.
			deregisterEvent(this.getAttribute("enable"));
		}
	}

	/**
	* Handles enabling or disabling a WizardPane when an "enable" attribute is
	* defined for the Pane.
	*
	* @param enableEvent This is the standard IWEnableEvent message.
	*/
	public void onEnable(IWEventBase enableEvent)
	{
		try
		{
			setEnabled(((IWEnableEvent)enableEvent).getEnabledState());
		}
		catch (ClassCastException exc)
		{
			if (exc == null)
			{
				exc.printStackTrace();
			}
		}
	}

	/**
	 * Handles a finish operation, which is called whenever the user presses the 'Finish'
	 * button on the Wizard.
	 *
	 * @param event The standard IWEventBase event object that was triggered.
	 */
	public void onFinish(IWEventBase event) throws InsightWizardException
	{
	}

	/**
	 * Handles a goto operation. A goto event is called whenever the user selects a list item
	 * or directly historyLinks to a Pane.
	 *
	 * @param event The standard IWEventBase event object that was triggered.
	 */
	public void onGoto(IWEventBase event) throws InsightWizardException
	{
	}

	/**
	* This overloaded method provides a way to simply put messages in the status
	* bar on the bottom of the screen. The status bar may already be used if the
	* navigation bar is present, but it is always located in the bottom of the
	* window so you may choose to write other non-navigation status data from
	* time to time.
	*
	* @param msgID The message ID to display in the status bar.
	*/
	public int showInfoStatus(String msgID)
	{
		// Each show*Status overload returns the key of the queued message, which can later be
		// passed to clearMessage or updateStatus(int).
		return showInfoStatus(msgID, CoreUtilities.NULL_OBJECT_ARRAY);
	}

	/**
	* This overloaded method provides a way to simply put messages in the status
	* bar on the bottom of the screen. The status bar may already be used if the
	* navigation bar is present, but it is always located in the bottom of the
	* window so you may choose to write other non-navigation status data from
	* time to time. This method also accepts an optional object.
	*
	* @param msgID The message ID to display in the status bar.
	* @param arg The optional object to pass along with the message.
	*/
	public int showInfoStatus(String msgID, Object arg)
	{
		return showInfoStatus(msgID, new Object[] {arg});
	}

	/**
	* This overloaded method provides a way to simply put messages in the status
	* bar on the bottom of the screen. The status bar may already be used if the
	* navigation bar is present, but it is always located in the bottom of the
	* window so you may choose to write other non-navigation status data from
	* time to time. This method also accepts an optional list of objects to pass
	* along with the message.
	*
	* @param msgID The message ID to display in the status bar.
	* @param args The optional list of objects to pass along with the message.
	*/
	public int showInfoStatus(String msgID, Object[] args)
	{
		return updateStatus(STATUS_INFO, msgID, args);
	}

	/**
	* This overloaded method provides a way to simply put messages in the status
	* bar on the bottom of the screen. The status bar may already be used if the
	* navigation bar is present, but it is always located in the bottom of the
	* window so you may choose to write other non-navigation status data from
	* time to time.
	*
	* @param msgID The message ID to display in the status bar.
	*/
	public int showWarningStatus(String msgID)
	{
		return showWarningStatus(msgID, CoreUtilities.NULL_OBJECT_ARRAY);
	}

	/**
	* This overloaded method provides a way to simply put messages in the status
	* bar on the bottom of the screen. The status bar may already be used if the
	* navigation bar is present, but it is always located in the bottom of the
	* window so you may choose to write other non-navigation status data from
	* time to time. This method also accepts an optional object.
	*
	* @param msgID The message ID to display in the status bar.
	* @param arg The optional object to pass along with the message.
	*/
	public int showWarningStatus(String msgID, Object arg)
	{
		return showWarningStatus(msgID, new Object[] {arg});
	}

	/**
	* This overloaded method provides a way to simply put messages in the status
	* bar on the bottom of the screen. The status bar may already be used if the
	* navigation bar is present, but it is always located in the bottom of the
	* window so you may choose to write other non-navigation status data from
	* time to time. This method also accepts an optional list of objects to pass
	* along with the message.
	*
	* @param msgID The message ID to display in the status bar.
	* @param args The optional list of objects to pass along with the message.
	*/
	public int showWarningStatus(String msgID, Object[] args)
	{
		return updateStatus(STATUS_WARNING, msgID, args);
	}

	/**
	* This overloaded method provides a way to simply put messages in the status
	* bar on the bottom of the screen. The status bar may already be used if the
	* navigation bar is present, but it is always located in the bottom of the
	* window so you may choose to write other non-navigation status data from
	* time to time.
	*
	* @param msgID The message ID to display in the status bar.
	*/
	public int showErrorStatus(String msgID)
	{
		return showErrorStatus(msgID, CoreUtilities.NULL_OBJECT_ARRAY);
	}

	/**
	* This overloaded method provides a way to simply put messages in the status
	* bar on the bottom of the screen. The status bar may already be used if the
	* navigation bar is present, but it is always located in the bottom of the
	* window so you may choose to write other non-navigation status data from
	* time to time. This method also accepts an optional object.
	*
	* @param msgID The message ID to display in the status bar.
	* @param arg The optional object to pass along with the message.
	*/
	public int showErrorStatus(String msgID, Object arg)
	{
		return showErrorStatus(msgID, new Object[] {arg});
	}

	/**
	* This overloaded method provides a way to simply put messages in the status
	* bar on the bottom of the screen. The status bar may already be used if the
	* navigation bar is present, but it is always located in the bottom of the
	* window so you may choose to write other non-navigation status data from
	* time to time. This method also accepts an optional list of objects to pass
	* along with the message.
	*
	* @param msgID The message ID to display in the status bar.
	* @param args The optional list of objects to pass along with the message.
	*/
	public int showErrorStatus(String msgID, Object[] args)
	{
		return updateStatus(STATUS_ERROR, msgID, args);
	}

	private Vector msgList = new Vector();
	protected Vector getMessageList()
	{
		return msgList;
	}

	/**
	 * This holds one queued status message. Its key is the identity hash code captured at
	 * construction.
	 */
	private class MsgHeader
	{
		protected int msgType;
		protected int hashCode;
		protected String msgValue;
		protected Object[] msgArgs;
		MsgHeader(int type, String value, Object[] args)
		{
			msgType = type;
			msgValue = value;
			msgArgs = args;
			hashCode = this.hashCode();
		}

		/**
		 * This drops the text and arguments once the message leaves the queue.
		 */
		void terminate()
		{
			msgValue = null;
			msgArgs = null;
		}
	};

	// This interface is implemented by panes to indicate that they can accept
	// multiple messages.
	public interface MessageManager { }

	/**
	 * Panes that implement MessageManager keep a queue ordered by severity, and the head is the
	 * displayed message. Other panes keep only the latest message. This returns the new message's
	 * key. msgID must not be null.
	 */
	protected int updateStatus(int type, String msgID, Object[] args)
	{
		// Expand the message if needed
		if (msgID.indexOf("$S") >= 0)
		{
			// When the ID contains the $S marker, it is expanded with args before being stored.
			// The stored value is then the expanded text, not the ID.
			msgID = UIManager.expandMacro(msgID, args);
		}

		Vector messageList = getMessageList();
		int index = 0;

		MsgHeader newMsg = new MsgHeader(type, msgID, args);
		if (this instanceof MessageManager)
		{
			// Stick the message in the queue at an appropriate priority level.
			// Advance through the list of known messages until the new one is
			// not less important than the current one (i.e. the type code is not less)
			// and then insert it there.
			while (index < messageList.size())
			{
				MsgHeader nextMsg = (MsgHeader)messageList.get(index);
				// Using >= places a new message ahead of existing ones of equal severity, so the
				// newest of a level is shown first. For example, with the queue [ERROR, INFO],
				// adding a WARNING gives [ERROR, WARNING, INFO].
				if (type >= nextMsg.msgType)
					break; // Important to put the new message before this one
				index++;
			}
		}
		else
		{
			// This pane cannot do multiple messages, so we
			// should just empty the list
			messageList.clear();
		}

		// Now add the message to the list
		if (index == messageList.size())
			messageList.add(newMsg);
		else
			messageList.insertElementAt(newMsg, index);

		// Now update the Pane's status message, which may be the one we just added
		updateStatus();
		return newMsg.hashCode();
	}

	/**
	 * The status view is looked up lazily from the wizard on first use and then cached.
	 */
	StatusView statusView = null;

	public void clearStatus()
	{
		if (statusView == null)
		{
			statusView = getUINode().getUIManager().getWizard().getStatusView();
		}

		if (msgList != null)
		{
			msgList.clear();
			statusView.clearStatus();
			// Clearing all messages also fires a navigation enable event with true.
			fireNavigationEnableEvent(true);
		}
	}

	/**
	 * Unlike clearStatus, this blanks only the display and leaves the queued messages in place.
	 */
	public void eraseStatus()
	{
		if (statusView == null)
		{
			statusView = getUINode().getUIManager().getWizard().getStatusView();
		}
		statusView.clearStatus();
	}

	public int getMessageCount()
	{
		return ((msgList != null) ? msgList.size() : 0);
	}

	/**
	 * This is returned by clearMessage so callers can reset their stored key in one assignment.
	 */
	public static final int NULL_MSG_ID = Integer.MIN_VALUE;

	/**
	 * This removes the first message whose key matches, then redisplays the new head. An unknown
	 * key changes nothing but still refreshes the display.
	 */
	public int clearMessage(int msgKey)
	{
		Vector messageList = getMessageList();
		for (int index = 0; index < messageList.size(); index++)
		{
			MsgHeader nextMsg = (MsgHeader)messageList.get(index);
			if (nextMsg.hashCode() == msgKey)
			{
				messageList.remove(nextMsg);
				nextMsg.terminate();
				break;
			}
		}
		updateStatus();
		return NULL_MSG_ID;
	}

	/**
	 * Only the head of the queue is shown. An empty queue leaves the current display untouched.
	 */
	protected void updateStatus()
	{
		if (statusView == null)
		{
			statusView = getUINode().getUIManager().getWizard().getStatusView();
		}

		if (msgList != null && msgList.size() > 0)
		{
			MsgHeader msg = (MsgHeader)msgList.get(0);
			statusView.clearStatus();
			statusView.setStatusMessage(msg.msgType, msg.msgValue, msg.msgArgs);
			// When the head is an error, navigation is disabled until the status is cleared.
			if (msg.msgType == STATUS_ERROR)
			{
				fireNavigationEnableEvent(false);
			}
		}
	}
	/**
	 * This shows a specific queued message by key without reordering the queue. It returns the
	 * shown text, or null when the key is not found.
	 */
	protected String updateStatus(int msgID)
	{
		if (statusView == null)
		{
			statusView = getUINode().getUIManager().getWizard().getStatusView();
		}
		if (msgList != null)
		{
			Iterator iter = msgList.iterator();
			while (iter.hasNext())
			{
				MsgHeader msg = (MsgHeader)iter.next();
				if (msg.hashCode() == msgID)
				{
					statusView.clearStatus();
					statusView.setStatusMessage(msg.msgType, msg.msgValue, msg.msgArgs);
					return msg.msgValue;
				}
			}
		}
		return null;
	}

	/**
	 * Converts a String[] to a list of selectable elements.
	 *
	 * @param dataList The String[] to convert.
	 */
	public List convertArrayToListElements(String [] dataList)
	{
		return convertArrayToListElements(dataList, "");
	}

	/**
	 * Converts a List to a list of selectable elements.
	 *
	 * @param dataList The List to convert.
	 */
	public List convertListToListElements(List dataList, Object  selector)
	{
		// A null list yields an empty, fixed-size list.
		return (dataList != null) ? convertArrayToListElements(dataList.toArray(), selector) : Arrays.asList(EMPTY_STRING_ARRAY);
	}

	/**
	 * Converts an Object[] array to a list of selectable elements. If a selector is
	 * specified, the element that matches the selector object becomes selected.
	 *
	 * @param array The array to convert.
	 * @param selector An object that is compared to elements within the array looking for a match.
	 * @return The list of elements in the array.
	 */
	public List convertArrayToListElements(Object[] array, Object selector)
	{
		if (array == null)
		{
			array = EMPTY_STRING_ARRAY;
		}
		ArrayList retList = new ArrayList(array.length);
		for (int ix = 0; ix < array.length; ix++)
		{
			Object element = array[ix];
			// Matching uses element.equals(selector), so every element must be non-null. All
			// elements equal to the selector become selected, not just the first.
			boolean select = (selector != null) && element.equals(selector);
			retList.add(new SelectionItem(element, select));
		}
		return retList;
	}
	/**
	* Overrides onRefresh() to schedule updates to TitledBorders.
	*
	* @param event The standard onRefresh event.
	*/
	public void onRefresh(IWEventBase event) throws InsightWizardException
	{
		// The titled border is updated before the superclass refresh runs.
		updateTitledBorder();
		super.onRefresh(event);
	}

	/**
	* Tell the peer Pane to update the Titled Border.
	*/
	public void updateTitledBorder()
	{
		((WizardPane)getPeerController()).updateTitledBorder();
	}
	boolean isRegistered = false;
}
