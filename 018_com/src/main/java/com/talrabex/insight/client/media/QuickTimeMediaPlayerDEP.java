package com.talrabex.insight.client.media;

import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.CollectionKeyWrapper;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.ImageFile;
import com.talrabex.insight.server.InsightUtilities;

import java.awt.Component;
import java.awt.Dimension;
import java.io.File;
import java.net.URL;
import java.net.URLConnection;
import java.util.Vector;

import javax.media.Time;

import quicktime.QTRuntimeException;
import quicktime.QTRuntimeHandler;
import quicktime.QTSession;
import quicktime.app.display.QTCanvas;
import quicktime.app.players.QTPlayer;
import quicktime.io.QTFile;
import quicktime.qd.QDColor;
import quicktime.qd.QDGraphics;
import quicktime.qd.QDPoint;
import quicktime.qd.Region;
import quicktime.std.StdQTException;
import quicktime.std.movies.Atom;
import quicktime.std.movies.AtomContainer;
import quicktime.std.movies.AtomData;
import quicktime.std.movies.Movie;
import quicktime.std.movies.MovieController;
import quicktime.std.movies.Track;
import quicktime.std.movies.media.DataRef;
import quicktime.util.QTUtils;
import quicktime.vr.QTVREnteringNode;
import quicktime.vr.QTVRException;
import quicktime.vr.QTVRImagingComplete;
import quicktime.vr.QTVRInstance;
import quicktime.vr.QTVRInterceptRecord;
import quicktime.vr.QTVRInterceptor;
import quicktime.vr.QTVRLeavingNode;
import quicktime.vr.QTVRMouseOverHotSpot;

/**
 *  This class wraps the QuickTime player functionality and provides
 *  insight play controls for basic QuickTime movies and QTVR movies.
 */
public class QuickTimeMediaPlayerDEP
		implements InsightQuickTimeVRPlayer, MediaFileLoadListener, QTRuntimeHandler,
							QTVRMouseOverHotSpot, QTVREnteringNode, QTVRLeavingNode,
							QTVRImagingComplete, QTVRInterceptor
{
	/**
	 *  Prints a debugging message to stdout with a precursor identifying the calling class
	 *
	 * @param  aStr  The debug message
	 */
	public static void debugOut(String aStr)
	{
		debugOut(aStr, Debug.MEDIUM);
	}


	/**
	 *  Prints a debugging message to stdout with a precursor identifying the calling class
	 *  if the Debug.debugLevel is set to a high enough number
		 *
	 * @param  aStr            the debug message
	 * @param  priority        used to limit the number of displayed error messages
	 * @see                    Debug
	 */
	public static void debugOut(String aStr, int priority)
	{
		Debug.debugOut("QuickTimeMediaPlayerDepricated: " + aStr, priority);
	} 


	private static void debugOut(int numSpaces, String aStr)
	{
		// Builds the indentation by hand. Output goes at debug priority 3.
		StringBuffer sb = new StringBuffer(numSpaces + aStr.length());

		for (int i = 0; i < numSpaces; i++)
		{
			sb.append(" ");
		}

		Debug.debugOut(sb + aStr, Debug.HIGH);
	} 


	/**
	 * Recursively logs an atom subtree, indenting each level by two spaces. Atoms whose data
	 * cannot be read are treated as parents and descended into. A null parent logs nothing.
	 */
	protected static void traverseAtomTree(int numSpaces, Atom parentAtom, AtomContainer container)
	{
		try
		{
			if (parentAtom == null)
			{
				return;
			}
			else
			{
				numSpaces += 2;
			}

			// Atom 0 asks nextChildAnyType for the first child. The loop ends when it returns
			// null.
			Atom sibling = new Atom(0);
			AtomData atomData = null;
			int siblingCount = 0;

			while (sibling != null)
			{
				debugOut(numSpaces, "");

				sibling = container.nextChildAnyType(parentAtom, sibling);

				if (sibling != null)
				{
					debugOut(numSpaces, "At sibling number " + siblingCount + "...");
					debugOut(numSpaces, "atom info ==> " + getAtomInfo(sibling, container));

					try
					{
						atomData = container.getAtomData(sibling);

						// Each typed read is attempted separately because only some of them suit a
						// given atom. Failures are ignored, so every readable interpretation gets
						// logged.
						try { debugOut(numSpaces, "getCString(): " + atomData.getCString(0)); }
						 catch (Exception e) {}  // exception expected
						try { debugOut(numSpaces, "getPString(): " + atomData.getPString(0)); }
						 catch (Exception e) {}  // exception expected
						try { debugOut(numSpaces, "getShort()  : " + atomData.getShort(0));   }
						 catch (Exception e) {}  // exception expected
						try { debugOut(numSpaces, "getInt()    : " + atomData.getInt(0));     }
						 catch (Exception e) {}  // exception expected
						try { debugOut(numSpaces, "getLong()   : " + atomData.getLong(0));    }
						 catch (Exception e) {}  // exception expected
						try { debugOut(numSpaces, "getFloat()  : " + atomData.getFloat(0));   }
						 catch (Exception e) {}  // exception expected
						try { debugOut(numSpaces, "getDouble() : " + atomData.getDouble(0));  }
						 catch (Exception e) {}  // exception expected
					}
					catch (StdQTException sqte)
					{
						debugOut(numSpaces, "Not a leaf node, exploring children...");

						traverseAtomTree(numSpaces, sibling, container);
					}
				}

				siblingCount++;
			}

			debugOut(numSpaces, "No more siblings, go back up the tree...");
		}
		catch (Exception e)
		{
			debugOut("Exception in traverseAtomTree(): " + e);
		}
	} 


	/**
	 * Follows three fixed levels of the container to find a hot spot's URL: the hot spot parent
	 * with ID 1, then the child matching hotSpotID, then its URL atom with ID 1. Returns null if
	 * any step throws.
	 */
	protected static String extractHotSpotUrl(int hotSpotID, AtomContainer container)
	{
		try
		{
			int numSpaces = 0;

			debugOut("Traversing atom tree in search of URL for hotSpotID: " + hotSpotID);

			Atom hotSpotParent = new Atom(0);
			Atom hotSpot = new Atom(0);
			Atom hotSpotUrl = new Atom(0);

			// find the hot spot parent
			hotSpotParent = container.findChildByID_Atom(new Atom(0), 1752395873, 1);

			debugOut(numSpaces, "hotSpotParent: " + getAtomInfo(hotSpotParent, container));
			numSpaces += 2;

			// find the hotSpotID (leaf node)
			hotSpot = container.findChildByID_Atom(hotSpotParent, 1752134771, hotSpotID);

			debugOut(numSpaces, "hotSpotAtom: " + getAtomInfo(hotSpot, container));
			numSpaces += 2;

			// find the hotSpotUrl for the desired hotSpotID (leaf node)
			hotSpotUrl = container.findChildByID_Atom(hotSpot, 1970433056, 1);

			debugOut(numSpaces, "hotSpotUrl: " + getAtomInfo(hotSpotUrl, container));

			AtomData atomData = container.getAtomData(hotSpotUrl);
			String url = atomData.getCString(0);

			// The stored string may be in C or Pascal form, so the Pascal read is tried whenever
			// the C read gives null or an empty string.
			if (url == null || url.length() == 0)
			{
				// java is not recognizing the string as c style, try pascal style
				url = atomData.getPString(0);
			}

			debugOut(numSpaces, "url: " + url);

			return url;
		}
		catch (Exception e)
		{
			debugOut("Exception in extractHotSpotUrl(): " + e);
		}

		return null;
	} 


	protected static String getAtomInfo(Atom atom, AtomContainer container)
	{
		String atomInfo = "";

		try
		{
			if (atom != null && container != null)
			{
				int atomType = container.getAtomType(atom);

				atomInfo =
					"type: " + QTUtils.fromOSType(atomType) + " (0x" + Integer.toHexString(atomType) + ")" +
					", id: " + container.getAtomID(atom);
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in getAtomInfo(): " + e);
		}

		return atomInfo;
	} 


	/**
	 *  Whether or not this instance of the media player has already started loading.
	 *  Set to true by startLoading() after load started.
	 */
	protected boolean loadStarted = false;

	/**
	 *  The image file to load.  Set in the constructor.
	 */
	protected ImageFile imageFile = null;

	/**
	 *  The image id of the image represented by the imageFile.  Set in the constructor.
	 */
	protected long imageID = 0;

	/**
	 *  institution, collection and virtual collection ids
	 */
	protected String institutionID;
	protected String collectionID;
	protected String vcID;

	/**
	 *  The qt player
	 */
	protected QTPlayer player = null;

	/**
	 *  The qtvr instance associated with this media player
	 */
	protected QTVRInstance qtvrInstance = null;

	/**
	 *  The qt movie
	 */
	protected Movie movie = null;

	/**
	 *  The qt canvas -- used to display the specified qt movie
	 */
	protected QTCanvas qtCanvas = null;

	/**
	 *  The qt controller for the qt movie
	 */
	protected MovieController movieController = null;


	/**
	 *  The timer used to report media time events to interested media time listeners
	 */
	protected MediaTimeReporter mediaTimeReporter = null;

	/**
	 *  List of MediaFileLoadListeners who will be notifed when the media file has been
	 *  loaded, or when it failed to load.
	 */
	protected Vector mediaFileLoadListeners = new Vector();

	/**
	 *  List of MediaRealizationListeners who will be notifed when the media realization
	 *  is complete.  This may happen before or after the media file load is complete.
	 */
	protected Vector mediaRealizationListeners = new Vector();

	/**
	 *  List of MediaTimeListeners who are interested in knowing about the progress of the
	 *  media.  This includes the current time of the media as well as the media's current
	 *  volume level.
	 */
	protected Vector mediaTimeListeners = new Vector();

	protected QtvrListener qtvrListener = null;

	/**
	 *  MediaFileLoader which loads the media file for this media player
	 */
	protected MediaFileLoader mediaFileLoader;

	protected QuickTimeCallBackHandler callBackHandler = null;

	protected boolean continueLoading = true;
	protected boolean hasAudio = false;
	protected boolean callBacksEnabled = false;
	protected boolean cacheWhenFullyLoaded = false;

	protected int previousNodeID = -1;
	protected int currentNodeID = -1;

	protected CollectionKey collectionKey;

	/**
	 *  The basic constructor.
	 */
	public QuickTimeMediaPlayerDEP(ImageFile argImageFile, long argImageID, CollectionKey argCollectionKey)
	{
		imageFile = argImageFile;
		imageID = argImageID;
		institutionID = argCollectionKey.getInstitutionID();
		collectionID = argCollectionKey.getCollectionID();
		vcID = argCollectionKey.getVCID();
		collectionKey = argCollectionKey;

		// Registers this instance as QuickTime's runtime exception handler, so unrecoverable
		// QuickTime errors are reported through mediaFileLoadFailed.
		QTRuntimeException.registerHandler(this);
	} 


	/**
	 * Called by the qt runtime when a runtime exception occurs
	 * @param  qte           the qt exception that occured
	 * @param  eGenerator    the object that threw the exception
	 * @param  methodName    the named of the method that threw the exception
	 * @param  unrecoverable whether or not this exception was reported as an unrecoverable exception
	 */
	public void exceptionOccurred(QTRuntimeException qte, Object eGenerator, String methodName, boolean unrecoverable)
	{
		debugOut("Runtime exception occurred: " + qte + "\neGenerator: " + eGenerator + "\nmethodName: " + methodName + "\nunrecoverable: " + unrecoverable);

		// Recoverable runtime exceptions are only logged.
		if (unrecoverable)
		{
			mediaFileLoadFailed();
		}
	}


	/************************************************************************************
	 *  
	 *  
	 *                  METHODS FOR HANDLING QTVR CALLBACKS
	 *  
	 *  
	************************************************************************************/

	public int execute(QTVRInstance aQTVRInstance, int hotSpotID, int mouseEntering)
	{
		try
		{
			if (callBacksEnabled && qtvrListener != null)
			{
				if (callBackHandler != null)
				{
					// true if they are entering it
					boolean isEntering = true;

					// Values 0 and 1 both count as entering. Only 2 counts as leaving, and any
					// other value also defaults to entering.
					if (mouseEntering == 0)
					{
						isEntering = true;
					}
					else if (mouseEntering == 1)
					{
						isEntering = true;
					}
					else if (mouseEntering == 2)
					{
						isEntering = false;
					}

					callBackHandler.addEvent(new MouseOverHotSpotEvent(hotSpotID, isEntering));
				}
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in QTMouseOverHotSpot.execute(): " + e);
		}

		// This handler always returns 0, even when the event was ignored or an exception occurred.
		return 0;
	} // end of execute()


	/**
	 *  QTVREnteringNode callback.  Called when the qtvr instance enters a
	 *  new node.
	 */
	public int execute(QTVRInstance aQTVRInstance, int nodeID)
	{
		try
		{
			debugOut("Entering a QTVR node, nodeID: " + nodeID, Debug.HIGH);
		}
		catch (Exception e)
		{
			debugOut("Exception in QTVREnteringNode.execute(): " + e);
		}

		return 0;
	} // end of execute()


	/**
	 *  QTVRLeavingNode callback.  Called when the qtvr instance leaves a
	 *  node and enters a new node.
	 */
	public int execute(QTVRInstance aQTVRInstance, int fromNode, int toNode, boolean[] cancel)
	{
		try
		{
			if (callBacksEnabled)
			{
				// Remembers the node being left so that jumpBack can return to it. These fields
				// only change while callbacks are enabled.
				previousNodeID = fromNode;
				currentNodeID = toNode;

				// The listener is called on a new thread, not on the QuickTime callback thread. It
				// reads currentNodeID when it runs, so a later node change may already have
				// overwritten it.
				Runnable edtBottling = new Runnable()
				{
					public void run()
					{
						try
						{
							if (qtvrListener != null)
							{
								qtvrListener.nodeEntered(currentNodeID);
							}
						}
						catch (Exception e)
						{
							debugOut("Exception while calling qtvrListener.nodeEntered(): " + e);
						}
					}
				};

				Thread edtFiller = new Thread(edtBottling);
				edtFiller.start();

				debugOut("Leaving a QTVR node, from node: " + fromNode + ", to node: " + toNode, Debug.HIGH);
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in QTVRLeavingNode.execute(): " + e);
		}

		return 0;
	} // end of execute()


	/**
	 *  QTVRImagingComplete callback.
	 */
	public int execute(QTVRInstance aQTVRInstance, QDGraphics aDisplay)
	{
		try
		{
			debugOut("Imaging complete", Debug.HIGH);
		}
		catch (Exception e)
		{
			debugOut("Exception in QTVRImagingComplete.execute(): " + e);
		}

		return 0;
	} // end of execute()


	/**
	 *  QTVRInterceptor callback.
	 */
	public boolean execute(QTVRInstance aQTVRInstance, QTVRInterceptRecord ir)
	{
		// Returning true here lets QuickTime handle the event itself. Before loading completes,
		// nothing is intercepted.
		if (!callBacksEnabled)
		{
			// pass the event on to quicktime so that it can handle it.
			return true;
		}

		String callbackName = "<unknown>";
		String additionalInfo = "";

		try
		{
			int selector = ir.getSelector();
			float panAngle;
			float tiltAngle;
			float fieldOfView;
			QDPoint viewCenter;
			int hotSpotID;
			int hotSpotType;
			String hotSpotTypeStr;

			switch(selector)
			{
				case 8192:
					callbackName = "SetPanAngleSelector";
					panAngle = ir.getAngle();
					additionalInfo = "panAngle: " + panAngle;
					aQTVRInstance.callInterceptedProc(ir);
					break;

				case 8193:
					callbackName = "SetTiltAngleSelector";
					tiltAngle = ir.getAngle();
					additionalInfo = "tiltAngle: " + tiltAngle;
					aQTVRInstance.callInterceptedProc(ir);
					break;

				case 8194:
					callbackName = "SetFieldOfViewSelector";
					fieldOfView = ir.getFieldOfView();
					additionalInfo = "fieldOfView: " + fieldOfView;
					aQTVRInstance.callInterceptedProc(ir);
					break;

				case 8195:
					callbackName = "SetViewCenterSelector";
					viewCenter = ir.getViewCenter();
					additionalInfo = "viewCenter: " + viewCenter;
					aQTVRInstance.callInterceptedProc(ir);
					break;

				case 8196:
					callbackName = "MouseEnterSelector";
					aQTVRInstance.callInterceptedProc(ir);
					break;

				case 8197:
					callbackName = "MouseWithinSelector";
					aQTVRInstance.callInterceptedProc(ir);
					break;

				case 8198:
					callbackName = "MouseLeaveSelector";
					aQTVRInstance.callInterceptedProc(ir);
					break;

				case 8199:
					callbackName = "MouseDownSelector";
					aQTVRInstance.callInterceptedProc(ir);
					break;

				case 8200:
					callbackName = "MouseStillDownSelector";
					aQTVRInstance.callInterceptedProc(ir);
					break;

				case 8201:
					callbackName = "MouseUpSelector";
					aQTVRInstance.callInterceptedProc(ir);
					break;

				case 8202:
					callbackName = "TriggerHotSpotSelector";
					// Requires qtvrInstance to be non-null. Only the trigger selector is installed
					// in createNewMovieFromURL, and it is installed only when qtvrInstance was
					// created.
					synchronized (qtvrInstance)
					{
						hotSpotID = ir.getHotSpotID();
					}

					// only intercept what we need to and let quicktime handle the rest
					additionalInfo = "hotSpotID: " + hotSpotID;
					// Hot spots that the listener does not claim return false so that QuickTime
					// runs its own default action.
					if (!qtvrListener.isInsightHotSpot(hotSpotID))
					{
						debugOut("Let QuickTime handle it.", Debug.HIGH);

						// pass the event on to quicktime so that it can handle it.
						return false;
					}

					// Do not call the callInterceptProc.
					if (callBackHandler != null)
					{
						callBackHandler.addEvent(new HotSpotActivatedEvent(hotSpotID));
					}

					break;

				case 8203:
					callbackName = "GetHotSpotTypeSelector";
					synchronized (qtvrInstance)
					{
						hotSpotID = ir.getHotSpotID();
					}

					hotSpotType = ir.getHotSpotType();
					hotSpotTypeStr = QTUtils.fromOSType(hotSpotType);
					additionalInfo = "hotSpotID: " + hotSpotID +
													", hotSpotType: " + hotSpotType +
													", hotSpotTypeString: " + hotSpotTypeStr;
					aQTVRInstance.callInterceptedProc(ir);
					break;
			}
			debugOut("Intercepted " + callbackName);
			debugOut("     info ==> " + additionalInfo);
		}
		catch (Exception e)
		{
			debugOut("Exception handling case " + callbackName + ": " + InsightUtilities.getStackTrace(e));
		}

		// Every intercepted selector other than an unclaimed hot spot ends here, including after
		// an exception.
		return true;
	} // end of execute()


	/************************************************************************************
	 *  
	 *  
	 *                   METHODS FOR HANDLING CUSTOM QTVR EVENTS
	 *  
	 *  
	************************************************************************************/

	public Vector getHotSpotUrls()
	{
		if(qtvrInstance == null) { return null; }
		return getHotSpotUrls(qtvrInstance, qtvrInstance.getCurrentNodeID());
	} // end of getHotSpotUrls()


	/**
	 *  Extracts the hot spot URLs associated with the specified movie node.
	 *
	 * @param  aQTVRInstance  the qtvr object from which we will retrieve the hot spot URLs
	 * @param  nodeID         the movie node from which we will retrieve the hot spot URLs
	 * @return                The hotSpotUrls value
	 */
	public Vector getHotSpotUrls(QTVRInstance aQTVRInstance, int nodeID)
	{
		try
		{
			if (aQTVRInstance == null)
			{
				return null;
			}

			AtomContainer ac = aQTVRInstance.getNodeInfo(nodeID);
			Vector hotSpotUrls = new Vector();
			int numSpaces = 0;

			debugOut("Traversing atom tree to generate hot spot list.");

			Atom hotSpotParent = new Atom(0);
			Atom hotSpot = new Atom(0);

			// find the hot spot parent
			hotSpotParent = ac.findChildByID_Atom(new Atom(0), 1752395873, 1);

			debugOut(numSpaces, "hotSpotParent: " + getAtomInfo(hotSpotParent, ac));
			numSpaces += 2;


			// iterate through hot spots (leaf nodes)
			hotSpot = new Atom(0);
			while (hotSpot != null)
			{
				hotSpot = ac.nextChildAnyType(hotSpotParent, hotSpot);

				debugOut(numSpaces, "hotSpotAtom: " + getAtomInfo(hotSpot, ac));

				if (hotSpot != null)
				{
					if (ac.getAtomType(hotSpot) == 1752134771)
					{
						int hotSpotID = ac.getAtomID(hotSpot);

						int hotSpotType = aQTVRInstance.getHotSpotType(hotSpotID);

						if (hotSpotType == 1970433056)
						{
							debugOut("It is a URL hot spot, let's extract the URL.", Debug.HIGH);

							try
							{
								String url = extractHotSpotUrl(hotSpotID, ac);

								// we're only interested in handling insight urls
								if (url.startsWith("insight://"))
								{
									HotSpotUrl hotSpotUrl = new HotSpotUrl(url);
									hotSpotUrl.setHotSpotID(hotSpotID);

									hotSpotUrls.addElement(hotSpotUrl);
								}
							}
							catch (Exception e) {}  // thrown if no url found
						}
					}
				}
			}

			return hotSpotUrls;
		}
		catch (Exception e)
		{
			debugOut("Exception in getHotSpotUrls():\n" + InsightUtilities.getStackTrace(e));
		}

		return null;
	} // end of getHotSpotUrls(QTVRInstance)


	/**
	 *  Gets the list of nodes used in the currently playing movie.  The list will contain all
	 *  nodes that are contained in the loaded movie, even if they aren't used.
	 *
	 * @return    The nodeList value
	 */
	public Vector getNodeList()
	{
		return getNodeList(qtvrInstance);
	} // end of getNodeList()


	/**
	 *  Gets the list of nodes used in the currently playing movie.  The list will contain all
	 *  nodes that are contained in the loaded movie, even if they aren't used.
	 */
	public Vector getNodeList(QTVRInstance aQTVRInstance)
	{
		try
		{
			if (aQTVRInstance == null)
			{
				return null;
			}

			AtomContainer ac = aQTVRInstance.getVRWorld();
			Vector nodeList = new Vector();

			int numSpaces = 0;

			debugOut("Traversing atom tree to generate node list.");

			Atom nodeParent = new Atom(0);
			Atom nodeIDAtom = new Atom(0);

			// find the node parent
			nodeParent = ac.findChildByID_Atom(new Atom(0), 1987210864, 1);

			debugOut(numSpaces, "nodeParent: " + getAtomInfo(nodeParent, ac));
			numSpaces += 2;

			// iterate through node ids (leaf nodes)
			nodeIDAtom = new Atom(0);
			while (nodeIDAtom != null)
			{
				nodeIDAtom = ac.nextChildAnyType(nodeParent, nodeIDAtom);

				debugOut(numSpaces, "nodeIDAtom: " + getAtomInfo(nodeIDAtom, ac));

				if (nodeIDAtom != null)
				{
					if (ac.getAtomType(nodeIDAtom) == 1987210857)
					{
						nodeList.addElement(new Integer(ac.getAtomID(nodeIDAtom)));
					}
				}
			}

			return nodeList;
		}
		catch (Exception e)
		{
			debugOut("Exception in getNodeList(): " + e);
		}

		return null;
	} // end of getNodeList(QTVRInstance)


	/**
	 *  Tells this media player wrapper to use the specified qtvr listener to communicate all
	 *  qt related callbacks.
	 * @param listener  the qtvr listener
	 */
	public void setQtvrListener(QtvrListener listener)
	{
		qtvrListener = listener;

		if (callBackHandler == null && qtvrListener != null)
		{
			debugOut("Starting callBackHandler");

			callBackHandler = new QuickTimeCallBackHandler(qtvrListener);
			callBackHandler.start();
		}
	}


	/************************************************************************************
	 *  
	 *  
	 *                      METHODS FOR ADDING LISTENERS
	 *  
	 *  
	************************************************************************************/
	/**
	 *  Adds a MediaFileLoadListener to the list of listeners who want to know about the
	 *  loading of the media file.
	 *
	 * @param  mediaFileLoadListener  the media file load listener to add
	 */
	public void addMediaFileLoadListener(MediaFileLoadListener mediaFileLoadListener)
	{
		if (!mediaFileLoadListeners.contains(mediaFileLoadListener))
		{
			mediaFileLoadListeners.addElement(mediaFileLoadListener);
		}
		// don't bother if already in there
	} 


	/**
	 *  Adds a MediaRealizationListener to the list of listeners who want to know about the
	 *  realization of the media.
	 *
	 * @param  mediaRealizationListener  the media realization listener to add
	 */
	public void addMediaRealizationListener(MediaRealizationListener mediaRealizationListener)
	{
		if (!mediaRealizationListeners.contains(mediaRealizationListener))
		{
			mediaRealizationListeners.addElement(mediaRealizationListener);
		}
		// don't bother if already in there
	} 


	/**
	 *  Adds a MediaTimeListener to the list of listeners who want to know the media
	 *  time as it elapses.
	 *
	 * @param  mediaReporter  the media reporter to add
	 */
	public void addMediaTimeListener(MediaTimeListener mediaReporter)
	{
		if (!mediaTimeListeners.contains(mediaReporter))
		{
			mediaTimeListeners.addElement(mediaReporter);
		}
		// don't bother if already in there
	} 


	/************************************************************************************
	 *  
	 *  
	 *                              STARTING AND STOPPING
	 *  
	 *  
	************************************************************************************/
	/**
	 *  Used to determine whether or not loading was already triggered.  If it was
	 *  the client should trigger the rest of the load process as if it the load
	 *  completed.
	 *
	 * @return    whether or not load started.
	 */
	public boolean isLoadStarted()
	{
		return loadStarted;
	}


	/**
	 *  Starts to load the given image file from the given url.
	 */
	public void startLoading()
	{
		try
		{
			URL url = SecureMediaURL.getSecureImageURL(imageFile, this);

			debugOut("=========ticket for quicktime " + url.toExternalForm());

			// enables cache to disk
			cacheWhenFullyLoaded = true;

			// quicktime streams the movie from the secure url itself
			mediaFileLoadComplete(url);
		}
		catch (Exception e)
		{
			debugOut("Error in startLoading(): " + InsightUtilities.getStackTrace(e));
		}

		loadStarted = true;
	} 


	/************************************************************************************
	 *  
	 *  
	 *                  MEDIA REALIZATION AND GENERAL METADATA PROVISION
	 *  
	 *  
	************************************************************************************/

	/**
	 *  Returns the visual component for this media.  Optional may return null.
	 *
	 * @return    the movie's java visual component or null if this media doesn't use
	 *      a visual component.
	 */
	public Component getVisualComponent()
	{
		return qtCanvas;
	} 


	/**
	 *  Returns the size of the media in a Dimension object.
	 *
	 * @return    the media size of this player, null if one is not available.
	 */
	public Dimension getMediaSize()
	{
		return (qtCanvas.getPreferredSize());
	} 


	/************************************************************************************
	 *  
	 *  
	 *                          BASIC MEDIA TIME CONTROLS
	 *  
	 *  
	************************************************************************************/

	/**
	 *  Reports the current media state to the media time listeners when activated.
	 *
	 * @param  activated  Whether or not the container has been activated.
	 */
	public void setActive(boolean activated)
	{
		if (activated)
		{
			if (mediaTimeReporter != null)
			{
				mediaTimeReporter.reportToMediaTimeListeners();
			}
		}
	} 


	/**
	 *  Starts timed media such as movies/sounds rolling from the current time.
	 */
	public void start()
	{
		try
		{
			// A rate of 1 plays at normal speed. Each start replaces the reporter, and the old one
			// is marked as no longer needed after its final report.
			player.setRate(1);

			if (mediaTimeReporter != null)
			{
				mediaTimeReporter.setStillNeeded(false);
				mediaTimeReporter.reportToMediaTimeListeners();
			}

			mediaTimeReporter = new MediaTimeReporter(this, mediaTimeListeners);
			mediaTimeReporter.start();
		}
		catch (Exception e) {}
	} 


	/**
	 *  Stops timed media such as movies/sounds rolling at their current time.
	 */
	public void stop()
	{
		try
		{
			player.setRate(0);

			if (mediaTimeReporter != null)
			{
				mediaTimeReporter.setStillNeeded(false);
			}
		}
		catch (Exception e) {}
	} 


	/**
	 *  Pauses timed media such as movies/sounds.  Toggles between pause and play if
	 *  methods are called repeatedly.  <code>stop()</code> should definitively pause
	 *  a running media.
	 */
	public void pause()
	{
		try
		{
			// A rate of zero or below counts as paused. In that case playback resumes; otherwise
			// it stops.
			if (player.getRate() <= 0)
			{
				start();
			}
			else
			{
				stop();
			}
		}
		catch (Exception e) {}
	} 


	/**
	 *  Stops all display and sound and free any resources associated with this player.
	 */
	public void close()
	{
		debugOut("Closing.");

		try
		{
			stop();

			if (player != null)
			{
				player.stopTasking();
			}

			if (qtvrInstance != null)
			{
				try
				{
					qtvrInstance.removeLeavingNodeProc();
					qtvrInstance.removeInterceptProc(8202);
					qtvrInstance.removeMouseOverHotSpotProc();
				}
				catch (Exception e)
				{
					// this is a call to quicktime-- who knows what will happen if we mess up
					// after qtsession.close() is called
				}
			}

			QTSession.close();

			QTUtils.reclaimMemory();
		}
		catch (Exception e) {}

		continueLoading = false;
	} 


	/**
	 *  Jumps to the beginning of the movie.  If no movie was set for this media
	 *  player this method has no effect.
	 */
	public void firstFrame()
	{
		try
		{
			if (movie != null)
			{
				movie.goToBeginning();

				if (mediaTimeReporter != null)
				{
					mediaTimeReporter.reportToMediaTimeListeners();
				}
			}
		}
		catch (Exception e) {}
	} 


	/**
	 *  Jumps to the end of the movie.  If no movie was set for this media
	 *  player this method has no effect.
	 */
	public void lastFrame()
	{
		try
		{
			if (movie != null)
			{
				movie.goToEnd();

				if (mediaTimeReporter != null)
				{
					mediaTimeReporter.reportToMediaTimeListeners();
				}
			}
		}
		catch (Exception e) {}
	} 


	/**
	 *  Steps the movie back by 50 time units.  If no movie was set for this media
	 *  player this method has no effect.
	 */
	public void frameBack()
	{
		try
		{
			if (movie != null)
			{
				// The step is 50 movie time units, not frames. Its length in seconds depends on
				// the movie's time scale; for example, with a scale of 600 it is about 0.083
				// seconds.
				movie.setTimeValue(movie.getTime() - 50);

				if (mediaTimeReporter != null)
				{
					mediaTimeReporter.reportTimeToMediaTimeListeners();
				}
			}
		}
		catch (Exception e) {}
	} 


	/**
	 *  Steps the movie forward by 50 time units.  If no movie was set for this media
	 *  player this method has no effect.
	 */
	public void frameForward()
	{
		try
		{
			if (movie != null)
			{
				movie.setTimeValue(movie.getTime() + 50);

				if (mediaTimeReporter != null)
				{
					mediaTimeReporter.reportTimeToMediaTimeListeners();
				}
			}
		}
		catch (Exception e) {}
	} 


	/**
	 *  Access method for returning the time between the start of the media and the current
	 *  position in the media.
	 *
	 * @return    The time value.
	 */
	public Time getMediaTime()
	{
		double currentTimeInSeconds = 0;

		try
		{
			if (QTSession.isInitialized() && movie != null)
			{
				// get the current time and the time scale it is measured in
				int currentTime = movie.getTime();
				int currentTimeScale = movie.getTimeScale();

				// Converts movie units to seconds. For example, a time of 1800 at a scale of 600
				// gives 3.0 seconds.
				currentTimeInSeconds = ((double)currentTime) / ((double)currentTimeScale);
			}
		}
		catch (Exception e) {}

		return (new Time(currentTimeInSeconds));
	} 


	/**
	 *  Access method for setting the time between the start of the media and the current
	 *  position in the media.
	 *
	 * @param  requestedTime  setMediaTime(new Time(60)) will cause the media to jump to 60 seconds.
	 */
	public void setMediaTime(Time requestedTime)
	{
		try
		{
			if (QTSession.isInitialized() && movie != null)
			{
				int movieDuration = movie.getDuration();
				int movieTimeScale = movie.getTimeScale();

				// Converts seconds to movie units and caps the result at the duration. For
				// example, 2.5 seconds at a scale of 600 gives 1500. Negative requests are not
				// clamped.
				int sanitizedTime = (int)(requestedTime.getSeconds() * movieTimeScale);
				if (sanitizedTime > movieDuration)
				{
					sanitizedTime = movieDuration;
				}

				// Playback is stopped before seeking, so a seek always leaves the movie paused.
				stop();

				movie.setTimeValue(sanitizedTime);

				if (mediaTimeReporter != null)
				{
					mediaTimeReporter.reportTimeToMediaTimeListeners();
				}
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in setMediaTime(): " + e);
		}
	} 


	/**
	 *  Access method for getting the duration of the media.  Returns 0 seconds if
	 *  no duration is applicable.
	 *
	 * @return    media's duration as a Time object.
	 */
	public Time getDuration()
	{
		double duration = 0;

		try
		{
			if (QTSession.isInitialized() && movie != null)
			{
				duration = (double)movie.getDuration() / (double)movie.getTimeScale();
			}
		}
		catch (Exception e) {}

		return (new Time(duration));
	} 


	/**
	 *  Returns the current volume level of the movie which should be in the range 0.0 and
	 *  1.0 where 1.0 indicates full volume.  If there is no sound track for the movie then
	 *  this method returns -1.0.
	 *
	 * @return    the movie volume according to the conditions described above.
	 */
	public float getVolumeLevel()
	{
		// -1 means there is no audio track, and callers rely on that value.
		float gainLevel = 0;

		try
		{
			if (movie != null && hasAudio)
			{
				gainLevel = movie.getVolume();
			}
			else
			{
				// this is how insight knows whether a movie has audio or not
				gainLevel = -1;
			}
		}
		catch (Exception e) {}

		return gainLevel;
	} 


	/**
	 *  Sets the volume of the movie one notch higher if possible.  If there is no sound
	 *  track for the movie then the increment has no effect.
	 */
	public void incrementVolumeLevel()
	{
		try
		{
			if (hasAudio)
			{
				float newGainLevel = 0;
				float currentGainLevel = movie.getVolume();

				// Steps the volume by 0.1, capped at 1.0. The decrement below floors it at 0.0 the
				// same way.
				if (currentGainLevel + 0.1f <= 1.0f)
				{
					newGainLevel = currentGainLevel + 0.1f;
				}
				else
				{
					newGainLevel = 1.0f;
				}

				movie.setVolume(newGainLevel);

				if (mediaTimeReporter != null)
				{
					mediaTimeReporter.reportVolumeToMediaTimeListeners();
				}
			}
		}
		catch (Exception e) {}
	} 


	/**
	 *  Sets the volume of the movie one notch lower if possible.  If there is no sound
	 *  track for the movie then the decrement has no effect.
	 */
	public void decrementVolumeLevel()
	{
		try
		{
			if (hasAudio)
			{
				float newGainLevel = 0;
				float currentGainLevel = movie.getVolume();

				if (currentGainLevel - 0.1f >= 0.0f)
				{
					newGainLevel = currentGainLevel - 0.1f;
				}
				else
				{
					newGainLevel = 0.0f;
				}

				movie.setVolume(newGainLevel);

				if (mediaTimeReporter != null)
				{
					mediaTimeReporter.reportVolumeToMediaTimeListeners();
				}
			}
		}
		catch (Exception e) {}
	} 


	/************************************************************************************
	 *  
	 *  
	 *                         QTVR CONTROL METHODS
	 *  
	 *  
	************************************************************************************/

	/**
	 *  Causes the panorama movie to jump back to the previous node.
	 */
	public void jumpBack()
	{
		try
		{
			try
			{
				if (qtvrInstance != null)
				{
					qtvrInstance.goToNodeID(previousNodeID);
				}
			}
			catch (QTVRException e)
			{
				// This error code is treated as meaning there is no previous node. Any other QTVR
				// error is rethrown to the outer catch and logged.
				if (e.errorCode() == -30544)
				{
					debugOut("There is no previous node to jump back to.", Debug.HIGH);
				}
				else
				{
					// rethrow the exception
					throw e;
				}
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in jumpBack(): " + e);
		}
	} // end of jumpBack()


	/**
	 *  Causes the panorama to zoom in by changing the field of view
	 */
	public void zoomIn()
	{
		try
		{
			if (qtvrInstance != null)
			{
				// get current field of view
				float fov = qtvrInstance.getFieldOfView();

				// decrease field of view
				float zoomInAmount = 5;

				float newFov = fov - zoomInAmount;
				// A step that would go below zero leaves the field of view unchanged rather than
				// clamping it. zoomOut does the same above 360.
				if (newFov < 0)
				{
					newFov = fov;
				}

				qtvrInstance.setFieldOfView(newFov);
			}
		}
		catch (Exception e) {}
	} 


	/**
	 *  Causes the panorama to zoom out by changing the field of view
	 */
	public void zoomOut()
	{
		try
		{
			if (qtvrInstance != null)
			{
				// get current field of view
				float fov = qtvrInstance.getFieldOfView();

				// increase field of view
				float zoomOutAmount = 5;

				float newFov = fov + zoomOutAmount;
				if (newFov > 360)
				{
					newFov = fov;
				}

				qtvrInstance.setFieldOfView(newFov);
			}
		}
		catch (Exception e) {}
	} 


	/**
	 *  Highlights all qtvr hot spots
	 */
	public void showHotSpots()
	{
		debugOut("in showHotSpots()", Debug.HIGH);

		try
		{
			// set up so we can paint to the movie
			QDGraphics qdCtx = QDGraphics.fromMovie(movie);

			// using Java reflection to get the currently visible hotspots
			int visibleHotSpots[] = (int[])qtvrInstance.getClass().getMethod("getVisibleHotSpots", new Class[0]).invoke(qtvrInstance, new Object[0]);

			Region hotSpotRegion = null;

			for (int i=0; i<visibleHotSpots.length; i++)
			{
				qdCtx.setForeColor(QDColor.yellow);

				// again via reflection
				hotSpotRegion = (Region)qtvrInstance.getClass().getMethod("getHotSpotRegion", new Class[] {int.class}).invoke(qtvrInstance, new Object[] {new Integer(visibleHotSpots[i])});

				qdCtx.paintRgn(hotSpotRegion);
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in showHotSpots(): " + e);
		}
	} // end of showHotSpots()


	/**
	 *  Returns true if the currently visible node in the currently loaded qtvr movie is
	 *  of type 'object'.
	 *
	 * @return    true if an object node is being displayed, false otherwise
	 */
	public boolean isObjectType()
	{
		if (qtvrInstance != null)
		{
			return (qtvrInstance.getNodeType(qtvrInstance.getCurrentNodeID()) == 1868720741);
		}

		return false;
	} 


	/**
	 *  Returns true if the currently visible node in the currently loaded qtvr movie is
	 *  of type 'panoramic'.
	 *
	 * @return    true if a panoramic node is being displayed, false otherwise
	 */
	public boolean isPanoramaType()
	{
		if (qtvrInstance != null)
		{
			return (qtvrInstance.getNodeType(qtvrInstance.getCurrentNodeID()) == 1885433455);
		}

		return false;
	} // end of isPanoramaType()


	/************************************************************************************
	 *  
	 *  
	 *                              REALIZING MEDIA
	 *  
	 *  
	************************************************************************************/

	/**
	 *  Responsible for creating a qt movie from the given url, and placing it
	 *  into the QTCanvas.
	 * @param  urlString  the string from which we will create a qt movie.
	 */
	protected void createNewMovieFromURL(String urlString)
	{
		try
		{
			// All of the player state below is built from this movie. If any step throws, the
			// outer catch closes the session and reports a load failure.
			movie = Movie.fromDataRef(new DataRef(urlString), 1);

			// create a movie controller to manage the raw Movie object
			movieController = new MovieController(movie);

			movieController.setKeysEnabled(true);
			movieController.setLooping(false);

			// use the QTPlayer to display the movie and controller in a Java component
			player = new QTPlayer(movieController);

			// Set to hide the controller (will be toggled by clicking the controller button)
			player.setControllerSizeReserved(false);
			player.setControllerVisible(false);

			// begin refreshing the movie controller
			player.startTasking();

			qtCanvas.setClient(player, true);


			try
			{
				QTSession.initializeVR();
			}
			catch (Exception e)
			{
				debugOut("Exception while attempting to initialize QTVR: " + e);
			}

			try
			{
				debugOut(
						"Is QTVR available: " + QTSession.isQTVRAvailable() + ", " +
						"initialized: " + QTSession.isVRInitialized(),
						Debug.HIGH);
			}
			catch (Exception e)
			{
				debugOut("Exception while probing for QTVR availability: " + e);
			}

			try
			{
				// index the first sound track, null if the movie has no sound
				Track myTrack = movie.getIndTrackType(1, 1700885107, 2);
				// hasAudio records whether the movie has a sound track. It gates every volume
				// method and makes getVolumeLevel return -1 when false.
				if (myTrack != null)
				{
					hasAudio = true;
				}
				else
				{
					hasAudio = false;
				}


				try
				{
					// see if there's a vr track in here
					Track qtvrTrack = null;
					int numTracks = movie.getTrackCount();
					// QuickTime track indices start at 1, so this loop runs from 1 to the track
					// count inclusive.
					for (int i=1; i<=numTracks; i++)
					{
						movie.getTrack(i);

						try
						{
							// Once qtvrTrack is set it stays set, so the loop stops at the first
							// track that yields a VR track.
							qtvrTrack = movie.getQTVRTrack(i);
						}
						catch (Exception e) {}  // not an exception, just means it isn't a vr track

						if (qtvrTrack != null)
						{
							// break out of the loop
							break;
						}
					}

					if (qtvrTrack != null)
					{
						debugOut("Found a VR track: " + qtvrTrack, Debug.HIGH);

						// The hot spot, leaving-node and trigger-hot-spot handlers are installed
						// only when a VR track exists. close() removes the same three handlers.
						qtvrInstance = new QTVRInstance(qtvrTrack, movieController);

						if (qtvrInstance != null)
						{
							qtvrInstance.setMouseOverHotSpotProc(this, 0);
							qtvrInstance.setLeavingNodeProc(this, 0);
							qtvrInstance.installInterceptProc(8202, this, 0);
						}
					}
					else
					{
						debugOut("Did not find a VR track.", Debug.HIGH);
					}
				}
				catch (Exception e)
				{
					debugOut("Exception while trying to get QTVR track: " + e);
				}


				if (hasAudio)
				{
				}

				// set the volume between 0.00f and 1.00f
				movie.setVolume(0.5f);
			}
			catch (Exception e)
			{
				debugOut("Exception in createNewMovieFromURL: " + e);
				mediaFileLoadFailed();
			}

			// Runs the download monitor on its own thread so that createNewMovieFromURL can return
			// and notify realization listeners straight away. Realization therefore usually
			// completes before loading does.
			Runnable runTarget = new Runnable()
			{
				public void run()
				{
					int loadTime = 0;
					int loadTimeCheckIncrement = 1000;

					try
					{
						int duration = movie.getDuration();
						long startLoadingTime = System.currentTimeMillis();

						// monitor the progress of the download
						try
						{
							// Polls once a second until the loaded movie time reaches the full
							// duration, or until close() clears continueLoading. Both values are
							// in movie time units, so 3000 of 6000 means half of the movie has
							// arrived.
							while (continueLoading && loadTime < duration)
							{
								Thread.sleep(loadTimeCheckIncrement);

								loadTime = movie.maxLoadedTimeInMovie();
								Debug.debugOutStay("qt download progress: " + loadTime + ", duration: " + duration + "\r", Debug.HIGH);

								setMediaLoadProgress(loadTime, duration);
							}
						}
						catch (Exception e)
						{
							debugOut("Exception monitoring load progress: " + e);
						}

						// Always reports 100 of 100 once polling ends, including after close() or
						// an exception. Listeners only learn that loading finished from this exact
						// pair.
						setMediaLoadProgress(100, 100);


						long finishLoadingTime = System.currentTimeMillis();
						debugOut("Time taken to load QT movie: " + (finishLoadingTime - startLoadingTime), Debug.HIGH);

						// do this AFTER all the above loading is done
						enableCallBacks();

						if (qtvrInstance != null && qtvrListener != null)
						{
							qtvrListener.nodeEntered(qtvrInstance.getCurrentNodeID());
						}
					}
					catch (Exception e) {}
				}
			};

			Thread loadingThread = new Thread(runTarget, "QTMediaPlayer loader");
			loadingThread.start();

			// Realization listeners are notified even when the inner audio or VR setup failed and
			// mediaFileLoadFailed was already sent.
			for (int i=0; i<mediaRealizationListeners.size(); i++)
			{
				((MediaRealizationListener)mediaRealizationListeners.elementAt(i)).realizationComplete();
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in createNewMovieFromURL: " + e);
			close();
			mediaFileLoadFailed();
		}
	} // end of createNewMovieFromURL()


	/**
	 *  Enables callback handling
	 */
	protected void enableCallBacks()
	{
		callBacksEnabled = true;
	}


	/**
	 *  Caches the specified quicktime movie to disk.
	 *
	 * @param  movie  the quick time movie to be store in cache.
	 */
	protected void cacheToDisk(Movie movie)
	{
		cacheWhenFullyLoaded = false;

		try
		{
			String cacheFileName = MediaFileCache.generateFilename(
					imageFile.mediaType,
					imageFile.resolution,
					imageID + "",
					imageFile.format,
					institutionID,
					collectionID,
					imageFile.URL.toString());

			debugOut("cacheFileName: " + cacheFileName);

			File cacheFile = new File(MediaFileCache.cacheDirectory + File.separator + cacheFileName);

			URL urlObj = InsightUtilities.getUrl(imageFile.URL);

			URLConnection urlConn = urlObj.openConnection();
			urlConn.connect();
			long contentLength = urlConn.getContentLength();

			debugOut("contentLength: " + contentLength + ", cacheFile.length(): " + cacheFile.length());

			if (cacheFile.exists() && contentLength == cacheFile.length())
			{
				debugOut("File already exists in cache.  Using cached version.");
			}
			else
			{
				debugOut("About to create file...");

				QTFile aFile = new QTFile(cacheFile);

				debugOut("Cache file created: " + aFile + ", exists: " + aFile.exists() + ", canWrite: " + aFile.canWrite());

				debugOut("...Done.");
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in cacheToDisk(): " + e);
		}
	} // end of cacheToDisk()



	/**
	* replace file: with file:// (OS appropriate) for
	* things that QT likes/needs
	*/
	private String qtMassageUrl(String url)
	{
		String ret = url;
		if (ret.startsWith("file:"))
		{
			if (ret.length() > 6)
			{
				String delim = "/";
				if (InsightConstants.EXECUTING_ON_MACINTOSH)
				{
					delim = "//";
				}
				ret = ret.substring(0,6) + delim + ret.substring(6);
			}
		}
		return ret;
	}


	/************************************************************************************
	 *  
	 *  
	 *                         FILE LOAD LISTENER METHODS
	 *  
	 *  
	************************************************************************************/

	/**
	 *  The media file was loaded successfully.
	 * Opens the QuickTime session and creates the movie from the given url.
	 */
	public void mediaFileLoadComplete(URL mediaUrl)
	{
		SecurityManager savedSecurityManager = System.getSecurityManager();
		try
		{
			String urlString = qtMassageUrl(mediaUrl.toString());

			// Clears the JVM security manager before opening the QuickTime session. This affects
			// the whole process until the load is done and it is put back.
			System.setSecurityManager(null);

			// The session must be open before a QTCanvas or any movie object is created. close()
			// undoes this with QTSession.close().
			QTSession.open();
			debugOut("Using QuickTime version: " + QTSession.getQTMajorVersion() + "." + QTSession.getQTMinorVersion());

			qtCanvas = new QTCanvas();

			debugOut("About to create new movie from URL: " + urlString);

			createNewMovieFromURL(urlString);

			debugOut("Creating MediaTimeReporter.");
			mediaTimeReporter = new MediaTimeReporter(this, mediaTimeListeners);
			mediaTimeReporter.reportToMediaTimeListeners();

			if (qtvrListener != null)
			{
				// Hot spot highlighting is only offered on QuickTime major versions above 4.
				// showHotSpots depends on methods it looks up by reflection.
				qtvrListener.setShotHotSpotsEnabled((QTSession.getQTMajorVersion() > 4));
			}
		}
		catch (Exception e)
		{
			debugOut("Error trying to play qt movie:" + e);

			close();
		}
		System.setSecurityManager(savedSecurityManager);

		debugOut("Media file load complete.");
	}


	/**
	 *  The media file load failed.
	 * This calls the MediaFileLoadListeners's so they can can know what is
	 * going on with loading the media.
	 */
	public void mediaFileLoadFailed()
	{
		// Listeners are notified in the order they were added. Duplicate listeners were rejected
		// when added.
		for (int i=0; i<mediaFileLoadListeners.size(); i++)
		{
			((MediaFileLoadListener)mediaFileLoadListeners.elementAt(i)).mediaFileLoadFailed();
		}
	}


	/**
	 *  Sets the mediaLoadProgress to the given value.  This method should notify any
	 * MediaFileLoadListeners of the progress.
	 * WARNING:  The calling class should always set it to 100,100 once the media has
	 * finished loading.  If it does not, then any listeners will be unaware that the
	 * load has finished.
	 * @param   mediaLoadProgress   The progress value.
	 * @param   mediaLoadTotal      The progress total value.
	 */
	public void setMediaLoadProgress(int mediaLoadProgress, int mediaLoadTotal)
	{
		for (int i=0; i<mediaFileLoadListeners.size(); i++)
		{
			((MediaFileLoadListener)mediaFileLoadListeners.elementAt(i)).setMediaLoadProgress(mediaLoadProgress, mediaLoadTotal);
		}
	}


	/************************************************************************************
	 *  
	 *  
	 *                                UTILITY METHODS
	 *  
	 *  
	************************************************************************************/
	/**
	 * @return   the institution id
	 */
	public String getInstitutionID()
	{
		return institutionID;
	}


	/**
	 * @return   the collection id
	 */
	public String getCollectionID()
	{
		return collectionID;
	}


	/**
	 * @return   the virtual collection id
	 */
	public String getVCID()
	{
		// Replaces a null virtual collection ID with "NA" on first read. The field keeps that
		// value afterwards.
		if (vcID == null)
		{
			vcID = "NA";
		}

		return vcID;
	}


	/************************************************************************************
	 *  
	 *  
	 *                             OVERRIDDEN METHODS
	 *  
	 *  
	************************************************************************************/
	/**
	* Returns a unique String that identifies this file and collection pair
	*/
	public String toKeyString()
	{
		// The key is built by CollectionKeyWrapper from this player's collection getters.
		return CollectionKeyWrapper.toKeyString(this);
	}

} // end of class
