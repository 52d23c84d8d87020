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
 * This class provides a base level of Functionality for all InsightWizard Panes.
 * <p>
 * For more detailed documentation see the com.talrabex.insight.core.insightwizard.gui package.
 * @see  Wizard
 * @see  Page
 * @see  UIManager
 */

public class PaneModel extends DefaultModel
	implements WizardPane, CoreConsts
{

// Static Fields

	/**
	 * message type
	 */
	public static final int STATUS_INFO = 1;

	/**
	 * message type
	 */
	public static final int STATUS_WARNING = 2;

	/**
	 * message type
	 */
	public static final int STATUS_ERROR = 3;

// Static HTML Table Methods

	/**
	 * Writes a table header to this string buffer.
	 * @param  sb  StringBuffer
	 * @param  title  Titletext
	 * @param  colspan  Number of columns
	 */

	protected static void writeTableHeader( StringBuffer sb,
										String title, int colspan )
	{
		sb.append("<table border=\"1px\" width=\"100%\">" + NL);
		sb.append("<tr><th colspan=\""+colspan+"\" align=\"center\">" + title + "</th></tr>"+NL);
	}

	/**
	 * Writes a table header to this string buffer.
	 * @param  sb  StringBuffer
	 * @param  stringArray  String
	 */

	protected static void writeTableHeader( StringBuffer sb, String[] stringArray )
	{
		// Integer division leaves a remainder, which is given to the last column so the widths add
		// up to 100. For example, 3 columns give 33, 33 and 34 percent. An empty array divides by
		// zero.
		int pct = 100/stringArray.length;
		int rem = 100-(pct*stringArray.length);

		sb.append( "<tr>"+NL);

		for (int ix = 0; ix < stringArray.length; ix++)
		{
			int width = ((ix == stringArray.length-1) ? pct+rem : pct);

			sb.append( "<th width=\""+width+"%\" align='left'");

			if (stringArray.length > 1)
				sb.append(" style='padding-left: 6px;'");
			sb.append(">" + stringArray[ix]+"</th>"+NL);
		}
		sb.append( "</tr>"+NL);
	}

	/**
	 * Writes a table header to this string buffer.
	 * @param  sb  StringBuffer
	 * @param  name  String
	 * @param  value  String
	 */

	protected static void writeTableHeader( StringBuffer sb, String name, String value )
	{
		// The third, empty column is added so the header matches the three-cell rows written by
		// writeTableRow(sb, name, value).
		writeTableHeader(sb, new String[]{name, value, ""});
	}

	/**
	 * Closes a table to this string buffer.
	 * @param  sb  StringBuffer
	 */

	protected static void writeTableFooter( StringBuffer sb )
	{
		sb.append("</table>"+NL);
		sb.append("<p>"+NL);
	}

	/**
	 * Writes a table row to this string buffer.
	 * @param  sb  StringBuffer
	 * @param  name  String
	 * @param  value  String
	 */

	protected static void writeTableRow( StringBuffer sb, String name, String value )
	{
		writeTableRow(sb, new String[]{name, value, ""});
	}

	/**
	 * Writes a table row to this string buffer.
	 * @param  sb  StringBuffer
	 * @param  stringArray  String
	 */

	protected static void writeTableRow( StringBuffer sb, String[] stringArray )
	{
		// This uses the same width split as the header, 33/33/34 for three cells. Only the first
		// cell is rendered as a shaded th label and the rest as td.
		int pct = 100/stringArray.length;
		int rem = 100-(pct*stringArray.length);

		sb.append( "<tr>"+NL);

		for (int ix = 0; ix < stringArray.length; ix++)
		{
			int width = (ix == stringArray.length-1) ? pct+rem : pct;
			if (ix == 0)
			{
				sb.append("<th bgcolor='#f8f8f8'") // Slightly gray
					.append(" width='"+width+"' align='left'")
					.append( " valign='top'")
					.append( " style='font-style: italic; font-family: roman; padding-left: 6px;'>")
					.append(stringArray[ix])
					.append("</th>"+NL);
			}
			else
			{
				sb.append( "<td ")
					.append(" width='"+width+"' align='left'")
					.append( " valign='top'")
					.append( " style='font-variant: small-caps; font-family: Verdana, Helvetica, sans-serif; padding-left: 6px;'>")
					.append(stringArray[ix])
					.append("</td>"+NL);
			}
		}

		sb.append( "</tr>"+NL);
	}

	/**
	 * Wrap the above generated HTML into a complete HTML 4.01 document.
	 * 
	 * @param  title  a title for the HTML document generated, may be <code>null</code> or blank
	 * @param  htmlCode  body content, not <code>null</code>
	 * @return  String
	 */

	protected static String createConformantHTMLPage( String title, String htmlCode )
	{
		StringBuffer sb = new StringBuffer( htmlCode.length()+4096 );
		sb.append("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">"+NL);
		sb.append("<html>"+NL);
		sb.append("<head>"+NL);

		// The title element is left out when the title is null or blank.
		if (title!=null && !title.trim().equals(""))
		{
			sb.append("<title>"+title+"</title>"+NL);
		}

		sb.append( "<META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=UTF-8\">"+NL);

		sb.append("</head>"+NL );
		sb.append("<body>"+NL );
		sb.append( htmlCode );
		sb.append( "</body></html>"+NL );
		return sb.toString();
	}

// Fields

	boolean isRegistered = false;

	StatusView statusView = null;

	/**
	 * Message ID constant
	 */

	public static final int NULL_MSG_ID = Integer.MIN_VALUE;

// Methods

	/**
	 * Constructor for PaneModel.
	 * @param  _node  UINode for this Model
	 */

	public PaneModel( UINode _node )
	{
		super(_node);
	}

	/**
	 * Sets whether this pane is valid (used by the controller)
	 * @param  valid  boolean
	 * @exception  InsightWizardException  Exception
	 */

	public void setValid( boolean valid )
		throws InsightWizardException
	{
		((WizardPane)getPeerController()).setValid(valid);
	}

	/**
	 * Called when a Page is "activated" we will use this opportunity to display any
	 * messages that may be required depending on the navigation event that we last
	 * received.  Register for the "enabled" event.
	 * @param  activateEvent  IWEventBase this is called
	 */

	public void onActivate( IWEventBase activateEvent )
		throws InsightWizardException
	{
		super.onActivate(activateEvent);

		// Only a navigation event can carry a queued message. Other activate events skip straight
		// to redisplaying the current queue.
		if (activateEvent instanceof IWNavigationEvent)
		{
			IWNavigationEvent evt = (IWNavigationEvent)activateEvent;

			// Only show messages if there was something queued up
			if (evt.getMessage() != null)
			{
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
					// Severities outside 1 to 3 are dropped without being queued.
					default:
						//ignore
						break;
				}
			}
		}

		// This redisplays the head of the queue even when no new message arrived, so a message
		// queued before this page was left shows again on return.
		updateStatus();

		// The event named by the "enable" attribute drives onEnable. isRegistered remembers the
		// subscription so that onDeactivate only deregisters what was registered.
		String listen = getAttribute("enable");

		if (listen != null)
		{
			listenOnEvent(listen, "onEnable");
			isRegistered = true;
		}
	}

	/**
	 * Called when the Page is deactivated.  Stop listening on the "enabled" event.
	 * @param  deactivateEvent  IWEventBase this is called
	 */

	public void onDeactivate( IWEventBase deactivateEvent )
		throws InsightWizardException
	{
		super.onDeactivate(deactivateEvent);

		if (isRegistered)
			deregisterEvent(getAttribute("enable"));
	}

	/**
	 * Called when an event is received that instructs any control listening on the event
	 * to set its own enabled state.  If a typecast fails, this will make no assumptions
	 * about the enabled state and just leave things alone.
	 * @param  enableEvent  IWEventBase that we're acting on
	 */

	public void onEnable( IWEventBase enableEvent )
	{
		// An event that is not an IWEnableEvent leaves the enabled state unchanged.
		try
		{
			setEnabled( ((IWEnableEvent)enableEvent).getEnabledState() );
		}
		catch( ClassCastException exc )
		{
			if (exc == null)
				exc.printStackTrace();
		}
	}

	/**
	 * Define the onFinish method
	 * @param  event  IWEventBase this is called
	 */

	public void onFinish( IWEventBase event )
		throws InsightWizardException
	{
		
	}

	/**
	 * Called as a result of the "goto" event.
	 * @param  event  IWEventBase that we're acting on
	 */

	public void onGoto( IWEventBase event )
		throws InsightWizardException
	{
		
	}

	/**
	 * Show a status message - Info type
	 * @param  msgID  String
	 * @return  int
	 */

	public int showInfoStatus( String msgID )
	{
		return showInfoStatus(msgID, CoreUtilities.NULL_OBJECT_ARRAY);
	}

	/**
	 * Show a status message - Info type
	 * @param  msgID  String
	 * @param  arg  Object
	 * @return  int
	 */

	public int showInfoStatus( String msgID, Object arg )
	{
		return showInfoStatus(msgID, new Object[]{arg});
	}

	/**
	 * Show a status message - Info type
	 * @param  msgID  String
	 * @param  args  Object[]
	 * @return  int
	 */

	public int showInfoStatus( String msgID, Object[] args )
	{
		return updateStatus(STATUS_INFO, msgID, args);
	}

	/**
	 * Show a status message - Warning type
	 * @param  msgID  String
	 * @return  int
	 */

	public int showWarningStatus( String msgID )
	{
		return showWarningStatus(msgID, CoreUtilities.NULL_OBJECT_ARRAY);
	}

	/**
	 * Show a status message - Warning type
	 * @param  msgID  String
	 * @param  arg  Object
	 * @return  int
	 */

	public int showWarningStatus( String msgID, Object arg )
	{
		return showWarningStatus(msgID, new Object[]{arg});
	}

	/**
	 * Show a status message - Warning type
	 * @param  msgID  String
	 * @param  args  Object[]
	 * @return  int
	 */

	public int showWarningStatus( String msgID, Object[] args )
	{
		return updateStatus(STATUS_WARNING, msgID, args);
	}

	/**
	 * Show a status message - Error type
	 * 
	 * @param  msgID  String
	 * 
	 * @return  int
	 */

	public int showErrorStatus( String msgID )
	{
		return showErrorStatus(msgID, CoreUtilities.NULL_OBJECT_ARRAY);
	}

	/**
	 * Show a simple status message - Error type
	 * 
	 * @param  msgID  String
	 * @param  arg  Object
	 * 
	 * @return  int
	 */

	public int showErrorStatus( String msgID, Object arg )
	{
		return showErrorStatus(msgID, new Object[]{arg});
	}

	/**
	 * Show a status message - Error type
	 * @param  msgID  String
	 * @param  args  Object[]
	 * @return  int
	 */

	public int showErrorStatus( String msgID, Object[] args )
	{
		return updateStatus(STATUS_ERROR, msgID, args);
	}

	/** Instance variables for the priority stack that holds pending error messages */

	private Vector msgList = new Vector();

	/**
	 * Gets the Vector that holds the pending messages.
	 * @return  Vector
	 */

	protected Vector getMessageList()
	{
		return msgList;
	}

	/** Used to hold the pending messages so that we can print these on a model enter event */

	private class MsgHeader
	{
		protected int msgType;

		protected int hashCode;

		protected String msgValue;

		protected Object[] msgArgs;

		/**
		 * @param  msgType  int
		 * @param  msgValue  String
		 * @param  msgArgs  Object[]
		 */

		MsgHeader(
			int msgType,
			String msgValue,
			Object[] msgArgs )
		{
			this.msgType = msgType;
			this.msgValue = msgValue;
			this.msgArgs = msgArgs;

			hashCode = hashCode();
		}

		void terminate()
		{
			msgValue = null;
			msgArgs = null;
		}
	}

	/**
	 * Marker interface to distinguish any class that may implement a two way interface to
	 * the messaging system.
	 */

	public interface MessageManager
	{

	}

	/**
	 * Queue a message and display the next message in priority order.
	 */

	protected int updateStatus( int type, String msgID, Object[] args )
	{
		// Macro expansion only happens when the text contains "$S". Otherwise args are kept as
		// they are and passed on to the status view when the message is shown.
		if (msgID.indexOf("$S") >= 0)
			msgID = UIManager.expandMacro(msgID, args);

		Vector messageList = getMessageList();

		int index = 0;
		MsgHeader nextMsg;

		// Keep a copy of the message in case it has to be rendered
		MsgHeader newMsg = new MsgHeader(type,
										 msgID,
										 args);

		// Stack order according by priority
		if (this instanceof MessageManager)
		{
			for(; index < messageList.size(); index++)
			{
				nextMsg = (MsgHeader)messageList.get(index);

				if (type >= nextMsg.msgType)
					break;
			}
		}

		// Replace entire message stack with new message
		else
			messageList.clear();

		// Index equals the size both for an empty list and when every queued message outranks the
		// new one. In either case the message is appended.
		if (index == messageList.size())
			messageList.add(newMsg);

		else
			messageList.insertElementAt(newMsg, index);

		updateStatus();

		// The returned key is the identity hash of the header. Passing it to clearMessage or
		// updateStatus(int) finds this exact message.
		return newMsg.hashCode();
	}

	/**
	 * Clear the messaging queue.
	 */

	public void clearStatus()
	{
		if (statusView == null)
			statusView = getUINode().getUIManager().getWizard().getStatusView();

		// Clearing the status also fires a navigation enable event with true.
		if (msgList != null)
		{
			msgList.clear();
			statusView.clearStatus();

			// Enable the navigation buttons if they are disabled
			fireNavigationEnableEvent(true);
		}
	}

	/**
	 * Clear the visual presentation of the queue.
	 */

	public void eraseStatus()
	{
		if (statusView == null)
			statusView = getUINode().getUIManager().getWizard().getStatusView();

		statusView.clearStatus();
	}

	/**
	 * Returns number of messages in the Message queue.
	 * @return  int
	 */

	public int getMessageCount()
	{
		return ( (msgList != null)
			? msgList.size()
			: 0);
	}

	/**
	 * Remove specified message from queue.
	 * @param  msgKey  int
	 * @return  int
	 */

	public int clearMessage( int msgKey )
	{
		Vector messageList = getMessageList();

		for (int index = 0; index < messageList.size(); index++)
		{
			MsgHeader nextMsg = (MsgHeader)messageList.get(index);

			// The key is compared against hashCode(), so only the header created by that
			// updateStatus call matches. A key that matches nothing removes nothing, but the
			// display is still refreshed.
			if (nextMsg.hashCode() == msgKey)
			{
				messageList.remove(nextMsg);
				nextMsg.terminate();
				break;
			}
		}

		// The top message is shown again after removal. If the queue is now empty the status view
		// keeps whatever it was last showing.
		updateStatus();
		// NULL_MSG_ID (Integer.MIN_VALUE) is returned whether or not a message was found.
		return NULL_MSG_ID;
	}

	/**
	 * Display the next message in priority order.
	 */

	protected void updateStatus()
	{
		// The status view is fetched from the wizard the first time it is needed and cached. Every
		// method that displays or clears status repeats this check.
		if (statusView == null)
			statusView = getUINode().getUIManager().getWizard().getStatusView();

		// Only index 0 is shown, which is the highest priority message in a MessageManager.
		if ( (msgList != null) && (msgList.size() > 0))
		{
			MsgHeader msg = (MsgHeader)msgList.get(0);
			statusView.clearStatus();
			statusView.setStatusMessage(msg.msgType, msg.msgValue, msg.msgArgs);

			// Fire a navigation enable event when showing an error msg.
			if (msg.msgType == STATUS_ERROR)
				fireNavigationEnableEvent(false);
		}
	}

	/**
	 * Display the message associated with the passed in message ID.
	 * @param  msgID  int
	 * @return  String
	 */

	protected String updateStatus( int msgID )
	{
		if (statusView == null)
			statusView = getUINode().getUIManager().getWizard().getStatusView();

		if (msgList != null)
		{
			for (Iterator iter = msgList.iterator(); iter.hasNext();)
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
	 * Convert a String array of data to a List of SelectionItems, any equal to the
	 * empty string being selected
	 * @param  dataList  String[]
	 * @return  List
	 */

	public List convertArrayToListElements( String[] dataList )
	{
		return convertArrayToListElements(dataList, "");
	}

	/**
	 * Convert a list of Objects to a List of SelectionItems, one of which will be selected
	 * @param  dataList  List
	 * @param  initialSelection  Object
	 * @return  List
	 */

	public List convertListToListElements( List dataList,
			final Object initialSelection )
	{
		// A null list yields an empty list made from EMPTY_STRING_ARRAY.
		return (dataList != null)
			? convertArrayToListElements(dataList.toArray(), initialSelection)
			: Arrays.asList(EMPTY_STRING_ARRAY);
	}

	/**
	 * Convert an array of Objects to a List of SelectionItems, one of which will be selected
	 * @param  array  Object[]
	 * @param  initialSelection  Object
	 * @return  List
	 */

	public List convertArrayToListElements( Object[] array,
			final Object initialSelection )
	{
		if (array == null)
			array = EMPTY_STRING_ARRAY;

		ArrayList retList = new ArrayList(array.length);

		for (int ix = 0; ix < array.length; ix++)
		{
			Object element = array[ix];
			// Every element equal to initialSelection is marked as selected, so duplicates all get
			// selected. A null initialSelection selects nothing. A null element in the array
			// throws a NullPointerException.
			boolean select = ((initialSelection != null) && (element.equals(initialSelection)));
			retList.add(new SelectionItem(element, select));
		}

		return retList;
	}

	/**
	 * Refresh the model display
	 * @param  _event  IWEventBase that we're acting on
	 */

	public void onRefresh( IWEventBase _event )
		throws InsightWizardException
	{
		updateTitledBorder();
		super.onRefresh(_event);
	}

	/**
	 * Update titled border
	 */
	public void updateTitledBorder()
	{
		((WizardPane)getPeerController()).updateTitledBorder();
	}

}
