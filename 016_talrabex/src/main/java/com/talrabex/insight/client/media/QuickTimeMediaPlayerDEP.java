/*
 * Plays a media file through a QuickTime session and, when the movie holds a QuickTime VR track,
 * exposes panorama and object navigation: nodes, hot spots, zoom and jump-back. Loading runs
 * startLoading, then mediaFileLoadComplete, then createNewMovieFromURL. That path opens the
 * session, builds the movie, controller, player and canvas, installs the VR callbacks, and starts
 * a loader thread that polls download progress. VR callbacks are ignored until that thread sets
 * callBacksEnabled, after which hot spot and node events are queued to the callback handler or
 * passed to the QtvrListener. Load progress and failure are fanned out to the registered load
 * listeners, and playback position is reported through a MediaTimeReporter.
 */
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

public class QuickTimeMediaPlayerDEP
	implements InsightQuickTimeVRPlayer, MediaFileLoadListener, QTRuntimeHandler, QTVRMouseOverHotSpot,
		QTVREnteringNode, QTVRLeavingNode, QTVRImagingComplete, QTVRInterceptor
{
	public static void debugOut(String message) {
		debugOut(message, 2);
	}
	public static void debugOut(String message, int level) {
		Debug.debugOut("QuickTimeMediaPlayerDepricated: "+message, level);
	}
	/**
	 * Writes the message at debug level 3 behind a run of spaces so nested atom dumps line up; for
	 * example, indention 4 and "id" produce "    id".
	 */
	private static void debugOut(int indention, String message) {
		StringBuffer textBuffer = new StringBuffer(indention + message.length());
		for(int i = 0; i < indention; i++) {
			textBuffer.append(" ");
		}
		Debug.debugOut(textBuffer + message, 3);
	}


	/**
	 * Dumps an atom subtree to the debug log for inspection and returns nothing. Each child is
	 * tried as a leaf; if getAtomData throws StdQTException, the child is treated as a container
	 * and the method recurses with the indent two spaces deeper. Any other failure ends the walk
	 * with one log line.
	 */
	protected static void traverseAtomTree(int indentation, Atom parentAtom, AtomContainer ac) {
		try {
			if(parentAtom != null) {
				int spaces = indentation + 2;
				// An Atom of 0 makes nextChildAnyType return the first child; the loop ends when
				// it returns null.
				Atom nextChild = new Atom(0);
				int sibling = 0;
				while(nextChild != null) {
					debugOut(spaces, "");
					nextChild = ac.nextChildAnyType(parentAtom, nextChild);
					if(nextChild != null) {
						debugOut(spaces, "At sibling number "+sibling+"...");
						debugOut(spaces, "atom info ==> "+getAtomInfo(nextChild, ac));
						try {
							AtomData childData = ac.getAtomData(nextChild);
							// Each decoding reads offset 0 and is attempted independently, because
							// a leaf's real type is unknown; a decoder that does not fit only
							// loses its own line.
							try { debugOut(spaces, "getCString(): "+childData.getCString(0)); } catch(Exception exc) {}
							try { debugOut(spaces, "getPString(): "+childData.getPString(0)); } catch(Exception exc) {}
							try { debugOut(spaces, "getShort()  : "+childData.getShort(0)); } catch(Exception exc) {}
							try { debugOut(spaces, "getInt()    : "+childData.getInt(0)); } catch(Exception exc) {}
							try { debugOut(spaces, "getLong()   : "+childData.getLong(0)); } catch(Exception exc) {}
							try { debugOut(spaces, "getFloat()  : "+childData.getFloat(0)); } catch(Exception exc) {}
							try { debugOut(spaces, "getDouble() : "+childData.getDouble(0)); } catch(Exception exc) {}
						}
						catch(StdQTException exc) {
							debugOut(spaces, "Not a leaf node, exploring children...");
							traverseAtomTree(spaces, nextChild, ac);
						}
					}
					sibling++;
				}
				debugOut(spaces, "No more siblings, go back up the tree...");
			}
		}
		catch(Exception exc) {
			debugOut("Exception in traverseAtomTree(): "+exc);
		}
	}
	
	/**
	 * Follows the fixed path 'hspa' (id 1), then 'hots' with id hotSpotID, then 'url ' (id 1), and
	 * reads the URL data. It returns null when any step throws, for instance when the node has no
	 * such hot spot.
	 */
	protected static String extractHotSpotUrl(int hotSpotID, AtomContainer ac) {
		try {
			int spaces = 0;
			debugOut("Traversing atom tree in search of URL for hotSpotID: "+hotSpotID);

			Atom hotSpotParent = new Atom(0);
			hotSpotParent = ac.findChildByID_Atom(new Atom(0), 0x68737061, 1);  // 0x68737061 = 'hspa'
			debugOut(spaces, "hotSpotParent: "+getAtomInfo(hotSpotParent, ac));
			spaces += 2;
			
			Atom hotSpotAtom = new Atom(0);
			hotSpotAtom = ac.findChildByID_Atom(hotSpotParent, 0x686f7473, hotSpotID);  // 0x686f7473 = 'hots'
			debugOut(spaces, "hotSpotAtom: "+getAtomInfo(hotSpotAtom, ac));
			spaces += 2;
			
			Atom hotSpotUrl = new Atom(0);
			hotSpotUrl = ac.findChildByID_Atom(hotSpotAtom, 0x75726c20, 1);  // 0x75726c20 = 'url '
			debugOut(spaces, "hotSpotUrl: "+getAtomInfo(hotSpotUrl, ac));
			AtomData urlData = ac.getAtomData(hotSpotUrl);
			// The URL is read first as a C string and, when that is null or empty, again as a
			// Pascal string at the same offset.
			String urlString = urlData.getCString(0);
			if(urlString == null || urlString.length() == 0) {
				urlString = urlData.getPString(0);
			}
			debugOut(spaces, "url: "+urlString);
			return urlString;
		}
		catch(Exception exc) {
			debugOut("Exception in extractHotSpotUrl(): "+exc);
			return null;
		}
	}
	
	/**
	 * Builds a one-line description of an atom's type (as an OSType and as hex) and id for
	 * logging. It returns an empty string when either argument is null or a lookup fails.
	 */
	protected static String getAtomInfo(Atom theAtom, AtomContainer ac) {
		String toReturn = "";
		try {
			if(theAtom != null && ac != null) {
				int atomType = ac.getAtomType(theAtom);
				toReturn = "type: " + QTUtils.fromOSType(atomType) +
					" (0x" + Integer.toHexString(atomType) + ")" +
					", id: " + ac.getAtomID(theAtom);
			}
		}
		catch(Exception exc) {
			debugOut("Exception in getAtomInfo(): " + exc);
		}
		return toReturn;
	}

	
	/**
	 * Set by startLoading whether or not the load succeeded; isLoadStarted reports it.
	 */
	protected boolean loadStarted = false;
	protected ImageFile imageFile = null;
	protected long imageID = 0;
	protected String institutionID;
	protected String collectionID;
	protected String vcID;
	protected QTPlayer player = null;
	protected QTVRInstance qtvrInstance = null;
	protected Movie movie = null;
	protected QTCanvas qtCanvas = null;
	protected MovieController movieController = null;
	protected MediaTimeReporter mediaTimeReporter = null;
	protected Vector mediaFileLoadListeners = new Vector();
	protected Vector mediaRealizationListeners = new Vector();
	protected Vector mediaTimeListeners = new Vector();
    /**
     * Receives node-entered and hot spot decisions. Setting it through setQtvrListener also starts
     * the callback handler.
     */
    protected QtvrListener qtvrListener = null;
    protected MediaFileLoader mediaFileLoader;
	protected QuickTimeCallBackHandler callBackHandler = null;

	/**
	 * Cleared only by close; the loader thread's polling loop tests it once per second.
	 */
	protected boolean continueLoading = true;
	protected boolean hasAudio = false;
	/**
	 * Stays false until the loader thread sees the movie fully loaded, so the VR callbacks ignore
	 * events that arrive during loading.
	 */
	protected boolean callBacksEnabled = false;
	/**
	 * Set by startLoading and cleared by cacheToDisk, which makes each request to cache run once.
	 */
	protected boolean cacheWhenFullyLoaded = false;

	/**
	 * Both stay -1 until the first node change with callbacks enabled; jumpBack goes to
	 * previousNodeID.
	 */
	protected int previousNodeID = -1;
	protected int currentNodeID = -1;

    protected CollectionKey collectionKey;

    /**
     * Copies the three key parts into fields for the getters and the cache file name, and
     * registers this object to receive QuickTime runtime errors through exceptionOccurred.
     */
    public QuickTimeMediaPlayerDEP(ImageFile imageFile, long imageID, CollectionKey key) {
		this.imageFile = imageFile;
        this.imageID = imageID;
		institutionID = key.getInstitutionID();
		collectionID = key.getCollectionID();
		vcID = key.getVCID();

        collectionKey = key;
		QTRuntimeException.registerHandler(this);
    }


	// Handle QT Runtime Errors
	public void exceptionOccurred(
		QTRuntimeException e, Object eGenerator, String methodNameIfKnown, boolean unrecoverableFlag
	)
	{
		debugOut("Runtime exception occurred: " + e +
			"\neGenerator: " + eGenerator +
			"\nmethodName: " + methodNameIfKnown +
			"\nunrecoverable: " + unrecoverableFlag
		);
		// Only unrecoverable errors are forwarded to the load listeners as a failed load; the
		// others are just logged.
		if(unrecoverableFlag) {
			mediaFileLoadFailed();
		}
	}
	
    
	/**
	 * implementation for the QTVRMouseOverHotSpot interface
	 */
	public int execute (QTVRInstance vr, int hotSpotID, int hotSpotEvent) {
		// Events 0 (enter) and 1 (within) both map to enter=true, 2 (leave) to false, and any
		// other value keeps the initial true. The event is queued on the callback handler rather
		// than sent to the listener from inside the QuickTime callback. It always returns 0.
		try {
			if(callBacksEnabled && qtvrListener != null && callBackHandler != null) {
				boolean enter = true;
				switch (hotSpotEvent) {
					case 0:  // enter
						enter = true;
						break;
					case 1:  // within
						enter = true;
						break;
					case 2:  // leave
						enter = false;
						break;
					default:
						break;
				}
				callBackHandler.addEvent(new MouseOverHotSpotEvent(hotSpotID, enter));
			}
		}
		catch(Exception exc) {
			debugOut("Exception in QTMouseOverHotSpot.execute(): "+exc);
		}
		return 0;
	}


    /**
	 * implementation for the QTVREnteringNode interface
	 */
	public int execute (QTVRInstance vr, int nodeID) {
		try {
			debugOut("Entering a QTVR node, nodeID: " + nodeID, 3);
		}
		catch(Exception exc) {
			debugOut("Exception in QTVREnteringNode.execute(): "+exc);
		}
		return 0;
	}

    /**
	 * implementation for the QTVRLeavingNode interface
	 */
	public int execute (QTVRInstance vr, int fromNodeID, int toNodeID, boolean[] cancel) {
		try {
			// Records the from/to pair for jumpBack before notifying the listener.
			if(callBacksEnabled) {
				previousNodeID = fromNodeID;
				currentNodeID = toNodeID;

				// The listener is called on a new thread, so this callback returns to QuickTime
				// without waiting for it. The runnable reads the currentNodeID field when it runs,
				// so a quicker second node change can make it report the newer node.
				Runnable r = new Runnable() {
					public void run() {
						try {
							if(qtvrListener != null) {
								qtvrListener.nodeEntered(currentNodeID);
							}
						}
						catch(Exception exc) {
							debugOut("Exception while calling qtvrListener.nodeEntered(): "+exc);
						}
					}
				};
				Thread t = new Thread(r);
				t.start();

				debugOut("Leaving a QTVR node, from node: " + fromNodeID + ", to node: " + toNodeID, 3);
			}
		}
		catch(Exception exc) {
			debugOut("Exception in QTVRLeavingNode.execute(): "+exc);
		}
		return 0;
	}


	/**
	 * implementation for the QTVRImagingComplete interface
	 */
	public int execute (QTVRInstance vr, QDGraphics qd) {
		try {
			debugOut("Imaging complete", 3);
		}
		catch(Exception exc) {
			debugOut("Exception in QTVRImagingComplete.execute(): "+exc);
		}
		return 0;
	}


	/**
	 * implementations for the QTVRInterceptor interface
	 */
	public boolean execute(QTVRInstance vr, QTVRInterceptRecord ir) {
		// Before loading finishes, returning true without calling callInterceptedProc leaves the
		// intercepted call unexecuted.
		if(!callBacksEnabled) { return true; }

		String selectorName = "<unknown>";
		try {
			int selector = ir.getSelector();
			String info = "";

			// Every selector except 8202 is logged and then passed on unchanged through
			// callInterceptedProc. This class installs the interceptor only for 8202, in
			// createNewMovieFromURL.
			switch(selector) {
				case 8192: {
					selectorName = "SetPanAngleSelector";
					float panAngle = ir.getAngle();
					info = "panAngle: "+panAngle;
					vr.callInterceptedProc(ir);
					break;
				}
				case 8193: {
					selectorName = "SetTiltAngleSelector";
					float tiltAngle = ir.getAngle();
					info = "tiltAngle: "+tiltAngle;
					vr.callInterceptedProc(ir);
					break;
				}
				case 8194: {
					selectorName = "SetFieldOfViewSelector";
					float fieldOfView = ir.getFieldOfView();
					info = "fieldOfView: "+fieldOfView;
					vr.callInterceptedProc(ir);
					break;
				}
				case 8195: {
					selectorName = "SetViewCenterSelector";
					QDPoint viewCenter = ir.getViewCenter();
					info = "viewCenter: "+viewCenter;
					vr.callInterceptedProc(ir);
					break;
				}
				case 8196:
					selectorName = "MouseEnterSelector";
					vr.callInterceptedProc(ir);
					break;
				case 8197:
					selectorName = "MouseWithinSelector";
					vr.callInterceptedProc(ir);
					break;
				case 8198:
					selectorName = "MouseLeaveSelector";
					vr.callInterceptedProc(ir);
					break;
				case 8199:
					selectorName = "MouseDownSelector";
					vr.callInterceptedProc(ir);
					break;
				case 8200:
					selectorName = "MouseStillDownSelector";
					vr.callInterceptedProc(ir);
					break;
				case 8201:
					selectorName = "MouseUpSelector";
					vr.callInterceptedProc(ir);
					break;
				case 8202: {
					selectorName = "TriggerHotSpotSelector";
					int hotSpotID = 0;
					// Reading the hot spot id is synchronized on qtvrInstance, which must be
					// non-null here because this interceptor is installed only after it is
					// created.
					synchronized(qtvrInstance) {
						hotSpotID = ir.getHotSpotID();
					}
					info = "hotSpotID: "+hotSpotID;

					// An Insight hot spot is queued as an activation event and not passed on to
					// QuickTime. Any other hot spot returns false here, before the log lines
					// below.
					if(qtvrListener.isInsightHotSpot(hotSpotID)) {
						if (callBackHandler != null) {
							callBackHandler.addEvent(new HotSpotActivatedEvent(hotSpotID));
						}
					} else {
						// Not an Insight hot spot - Delegate to QT
						debugOut("Let QuickTime handle it.", 3);
						return false;
					}
					break;
				}
				case 8203: {
					selectorName = "GetHotSpotTypeSelector";
					int hotSpotID = 0;
					synchronized(qtvrInstance) {
						hotSpotID = ir.getHotSpotID();
					}
					int hotSpotType = ir.getHotSpotType();
					String hotSpotTypeString = QTUtils.fromOSType(hotSpotType);
					info = "hotSpotID: "+hotSpotID+", hotSpotType: "+hotSpotType+", hotSpotTypeString: "+hotSpotTypeString;
					vr.callInterceptedProc(ir);
					break;
				}
			}
			debugOut("Intercepted "+selectorName);
			debugOut("     info ==> "+info);
		}
		catch(Exception e) {
			// A failure in any case is logged with its stack trace and still returns true.
			debugOut("Exception handling case "+selectorName+": "+
				InsightUtilities.getStackTrace(e));
		}
		return true;
	}


	/**
	 * Obtain the hot spot URLs from the current node.
	 */
	public Vector getHotSpotUrls() {
		// Returns null when no VR track was found.
		if(qtvrInstance == null) { return null; }
		return getHotSpotUrls(qtvrInstance, qtvrInstance.getCurrentNodeID());
	}


    /**
	 * Obtain the hot spot URLs from node with nodeID in the provided vr.
	 */
	public Vector getHotSpotUrls(QTVRInstance vr, int nodeID) {
		try {
			if(vr == null) { return null; }

			AtomContainer ac = vr.getNodeInfo(nodeID);
			Vector hotSpotUrls = new Vector();

			int spaces = 0;
			debugOut("Traversing atom tree to generate hot spot list.");
			Atom hotSpotParent = new Atom(0);
			hotSpotParent = ac.findChildByID_Atom(new Atom(0), 0x68737061, 1);  // 0x68737061 = 'hspa'
			debugOut(spaces, "hotSpotParent: "+getAtomInfo(hotSpotParent, ac));
			spaces += 2;

			Atom hotSpotAtom = new Atom(0);
			while(hotSpotAtom != null) {
				hotSpotAtom = ac.nextChildAnyType(hotSpotParent, hotSpotAtom);
				debugOut(spaces, "hotSpotAtom: "+getAtomInfo(hotSpotAtom, ac));
				if(hotSpotAtom != null) {
					if(ac.getAtomType(hotSpotAtom) == 0x686f7473) {  // 0x686f7473 = 'hots'
						int atomID = ac.getAtomID(hotSpotAtom);
						if(vr.getHotSpotType(atomID) == 0x75726c20) {  // 0x75726c20 = 'url '
							debugOut("It is a URL hot spot, let's extract the URL.", 3);
							// extractHotSpotUrl returns null on failure, so startsWith throws
							// here; the empty catch skips that hot spot and goes on with the rest.
							try {
								String url = extractHotSpotUrl(atomID, ac);
								if(url.startsWith("insight://")) {
									HotSpotUrl hsUrl = new HotSpotUrl(url);
									hsUrl.setHotSpotID(atomID);
									hotSpotUrls.addElement(hsUrl);
								}
							}
							catch(Exception exc) {
							}
						}
					}
				}
			}
			return hotSpotUrls;
		}
		catch(Exception exc) {
			debugOut("Exception in getHotSpotUrls():\n"+
				InsightUtilities.getStackTrace(exc));
			return null;
		}
	}


    /**
	 * Obtain the node list from the current object.
	 */
	public Vector getNodeList() {
		return getNodeList(qtvrInstance);
	}


    /**
	 * Obtain the node list from the specified vr.
	 */
	public Vector getNodeList(QTVRInstance vr) {
		// Collects the ids of the 'vrni' children under the VR world's 'vrnp' atom as Integer
		// objects, in atom order. It returns null when vr is null or any lookup throws.
		try {
			if(vr == null) { return null; }

			AtomContainer ac = vr.getVRWorld();
			Vector nodeIDs = new Vector();
			int spaces = 0;
			debugOut("Traversing atom tree to generate node list.");
			Atom nodeParent = new Atom(0);
			nodeParent = ac.findChildByID_Atom(new Atom(0), 0x76726e70, 1);  // 0x76726e70 = 'vrnp'
			debugOut(spaces, "nodeParent: "+getAtomInfo(nodeParent, ac));
			spaces += 2;
			Atom nodeIDAtom = new Atom(0);
			while(nodeIDAtom != null) {
				nodeIDAtom = ac.nextChildAnyType(nodeParent, nodeIDAtom);
				debugOut(spaces, "nodeIDAtom: "+getAtomInfo(nodeIDAtom, ac));
				if(nodeIDAtom != null) {
					if(ac.getAtomType(nodeIDAtom) == 0x76726e69) {  // 0x76726e69 = 'vrni'
						nodeIDs.addElement(new Integer(ac.getAtomID(nodeIDAtom)));
					}
				}
			}
			return nodeIDs;
		}
		catch(Exception exc) {
			debugOut("Exception in getNodeList(): "+exc);
			return null;
		}
	}


	/**
	 * Creates and starts the callback handler only on the first call with a non-null listener;
	 * later calls only replace the qtvrListener field.
	 */
	public void setQtvrListener(QtvrListener ql)
	{
		qtvrListener = ql;

		if(callBackHandler == null && qtvrListener != null)
		{
			debugOut("Starting callBackHandler");
			callBackHandler = new QuickTimeCallBackHandler(qtvrListener);
			callBackHandler.start();
		}
	}
	
	/**
	 * The three add methods ignore a listener already present, judged by equals through
	 * Vector.contains, so each listener is notified once per event.
	 */
	public void addMediaFileLoadListener(MediaFileLoadListener mfll)
	{
		if(!mediaFileLoadListeners.contains(mfll))
		{
			mediaFileLoadListeners.addElement(mfll);
		}
	}
	
	public void addMediaRealizationListener(MediaRealizationListener mrl)
	{
		if(!mediaRealizationListeners.contains(mrl))
		{
			mediaRealizationListeners.addElement(mrl);
		}
	}
	
	public void addMediaTimeListener(MediaTimeListener mtl)
	{
		if(!mediaTimeListeners.contains(mtl))
		{
			mediaTimeListeners.addElement(mtl);
		}
	}

	public boolean isLoadStarted()
	{
		return(loadStarted);
	}
	
	/**
	 * Loads synchronously by passing the secure URL straight to this object's own
	 * mediaFileLoadComplete. Failures are only logged, and loadStarted becomes true either way.
	 */
	public void startLoading()
	{
		try
		{
			URL secureImageURL = SecureMediaURL.getSecureImageURL(imageFile, this);
			debugOut("=========ticket for quicktime " + secureImageURL.toExternalForm());
			cacheWhenFullyLoaded = true;
			mediaFileLoadComplete(secureImageURL);
		}
		catch(Exception e)
		{
			debugOut("Error in startLoading(): "+InsightUtilities.getStackTrace(e));
		}
		loadStarted = true;
	}
	
	public Component getVisualComponent()
	{
		return(qtCanvas);
	}
	
	public Dimension getMediaSize()
	{
		return(qtCanvas.getPreferredSize());
	}
	
	/**
	 * Only activation triggers a report of the current time to the listeners; deactivation does
	 * nothing.
	 */
	public void setActive(boolean active)
	{
		if(active)
		{
			if(mediaTimeReporter != null)
			{
				mediaTimeReporter.reportToMediaTimeListeners();
			}
		}
	}
	
	/**
	 * Sets play rate 1.0, then retires the old reporter after one last report and starts a new
	 * reporter, so at most one reporter is marked as still needed. Any exception, such as a null
	 * player before loading, is swallowed.
	 */
	public void start()
	{
		try
		{
			player.setRate(1.0f);
			if(mediaTimeReporter != null)
			{
				mediaTimeReporter.setStillNeeded(false);
				mediaTimeReporter.reportToMediaTimeListeners();
			}
			mediaTimeReporter = new MediaTimeReporter(this, mediaTimeListeners);
			mediaTimeReporter.start();
		}
		catch(Exception exc) {}
	}
	
	
	public void stop()
	{
		try
		{
			player.setRate(0.0f);

			if(mediaTimeReporter != null)
			{
				mediaTimeReporter.setStillNeeded(false);
			}
		}
		catch(Exception exc) {}
	}
	
	
	/**
	 * Toggles playback: a rate of zero or less starts, and any positive rate stops.
	 */
	public void pause()
	{
		try
		{
			float playRate = player.getRate();
			if(playRate <= 0.0)
			{
				start();
			}
			else
			{
				stop();
			}
		}
		catch(Exception exc) {}
	}
	
	
	
	/**
	 * Stops playback and tasking, removes the three VR procs installed in createNewMovieFromURL,
	 * and closes the QuickTime session. continueLoading is cleared outside the try, so the loader
	 * thread stops polling even when a teardown step throws.
	 */
	public void close()
	{
		debugOut("Closing.");
		try
		{
			stop();
			player.stopTasking();
			
			if(qtvrInstance != null)
			{
				try
				{
					qtvrInstance.removeLeavingNodeProc();
					qtvrInstance.removeInterceptProc(8202);  // trigger hot spot selector
					qtvrInstance.removeMouseOverHotSpotProc();
				}
				catch(Exception exc) {}
			}
			
			QTSession.close();
			QTUtils.reclaimMemory();
		}
		catch(Exception exc) {}
		
		continueLoading = false;
	}
	
	
	public void firstFrame()
	{
		try
		{
			if(movie != null)
			{
				movie.goToBeginning();
				if(mediaTimeReporter != null)
				{
					mediaTimeReporter.reportToMediaTimeListeners();
				}
			}
		}
		catch(Exception exc) {}
	}
	

	public void lastFrame()
	{
		try
		{
			if(movie != null)
			{
				movie.goToEnd();
				if(mediaTimeReporter != null)
				{
					mediaTimeReporter.reportToMediaTimeListeners();
				}
			}
		}
		catch(Exception exc) {}
	}
	

	public void frameBack()
	{
		try
		{
			if(movie != null)
			{
				// Steps back 50 movie time units, not one frame; at a time scale of 600 that is
				// about 0.083 s. The listeners get only a time report.
				movie.setTimeValue(movie.getTime() - 50);
				if(mediaTimeReporter != null)
				{
					mediaTimeReporter.reportTimeToMediaTimeListeners();
				}
			}
		}
		catch(Exception exc) {}
	}
	

	public void frameForward()
	{
		try
		{
			if(movie != null)
			{
				movie.setTimeValue(movie.getTime() + 50);
				if(mediaTimeReporter != null)
				{
					mediaTimeReporter.reportTimeToMediaTimeListeners();
				}
			}
		}
		catch(Exception exc) {}
	}
	

	/**
	 * Converts movie time units to seconds, e.g. 1200 units at scale 600 gives 2.0 s. It returns 0
	 * when the session is not initialized, the movie is missing, or a call throws.
	 */
	public Time getMediaTime()
	{
		double time = 0;
		try
		{
			if(QTSession.isInitialized() && movie != null)
			{
				time = (double)movie.getTime() / (double)movie.getTimeScale();
			}
		}
		catch(Exception exc) {}
		
		return(new Time(time));
	}
	
	
	public void setMediaTime(Time time)
	{
		try
		{
			if(QTSession.isInitialized() && movie != null)
			{
				int duration = movie.getDuration();
				int timeScale = movie.getTimeScale();
				
				// Converts seconds to movie units, e.g. 2.5 s at scale 600 gives 1500, and caps
				// the result at the duration. Playback is stopped before seeking.
				int newTime = (int)(time.getSeconds() * (double)timeScale);
				if(newTime > duration) { newTime = duration; }
				stop();
				
				movie.setTimeValue((int)newTime);
				if(mediaTimeReporter != null)
				{
					mediaTimeReporter.reportTimeToMediaTimeListeners();
				}
			}
		}
		catch(Exception exc)
		{
			debugOut("Exception in setMediaTime(): "+exc);
		}
	}
	

	public Time getDuration()
	{
		double duration = 0;
		try
		{
			if(QTSession.isInitialized() && movie != null)
			{
				// For example, a duration of 18000 units at scale 600 gives 30.0 s; without a
				// session or movie the result is 0.
				duration = (double)movie.getDuration() / movie.getTimeScale();
			}
		}
		catch(Exception exc) {}
		
		return(new Time(duration));
	}
	
	public float getVolumeLevel()
	{
		float volumeLevel = 0;
		try
		{
			// Returns -1 when there is no movie or no sound track, and 0 when getVolume throws.
			if(movie != null && hasAudio)
			{
				volumeLevel = movie.getVolume();
			}
			else
			{
				volumeLevel = -1;
			}
		}
		catch(Exception exc) {}
		
		return(volumeLevel);
	}
	
	
	public void incrementVolumeLevel()
	{
		try
		{
			if(hasAudio)
			{
				float currentLevel = movie.getVolume();
				
				// Raises the volume in 0.1 steps capped at 1.0; for example, 0.95 becomes 1.0
				// instead of 1.05.
				if((currentLevel + 0.1f) <= 1.0f)
				{
					currentLevel = currentLevel + 0.1f;
				}
				else
				{
					currentLevel = 1.0f;
				}
				movie.setVolume(currentLevel);
				if(mediaTimeReporter != null)
				{
					mediaTimeReporter.reportVolumeToMediaTimeListeners();
				}
			}
		}
		catch(Exception exc) {}
	}
	
	
	public void decrementVolumeLevel()
	{
		try
		{
			if(hasAudio)
			{
				float currentLevel = movie.getVolume();
				
				// Lowers the volume in 0.1 steps floored at 0.0; for example, 0.05 becomes 0.0.
				if((currentLevel - 0.1f) >= 0.0f)
				{
					currentLevel = currentLevel - 0.1f;
				}
				else
				{
					currentLevel = 0.0f;
				}
				movie.setVolume(currentLevel);
				if(mediaTimeReporter != null)
				{
					mediaTimeReporter.reportVolumeToMediaTimeListeners();
				}
			}
		}
		catch(Exception exc) {}
	}


	public void jumpBack() {
		try {
			try {
				if(qtvrInstance != null) {
					qtvrInstance.goToNodeID(previousNodeID);
				}
			}
			catch(QTVRException qtvre) {
				// Error -30544 is logged as having no previous node, which covers the initial -1;
				// any other VR error is rethrown to the outer catch and logged.
				if(qtvre.errorCode() == -30544) { // invalid node ID
					debugOut("There is no previous node to jump back to.", 3);
				}
				else {
					throw qtvre;
				}
			}
		}
		catch(Exception exc) {
			debugOut("Exception in jumpBack(): " + exc);
		}
	}


	public void zoomIn() {
		try {
			if(qtvrInstance != null) {
				float originalFOV = qtvrInstance.getFieldOfView();
				// Narrows the field of view by 5; a result below 0 keeps the original value. For
				// example, 3 gives -2, so 3 stays.
				float targetFOV = originalFOV - 5;
				if(targetFOV < 0) {
					targetFOV = originalFOV;
				}
				qtvrInstance.setFieldOfView(targetFOV);
			}
		}
		catch(Exception exc) {
		}
	}


	public void zoomOut() {
		try {
			if(qtvrInstance != null) {
				float originalFOV = qtvrInstance.getFieldOfView();
				float targetFOV = originalFOV + 5;
				// Widens the field of view by 5; a result above 360 keeps the original value. For
				// example, 358 gives 363, so 358 stays.
				if(targetFOV > 360) {
					targetFOV = originalFOV;
				}
				qtvrInstance.setFieldOfView(targetFOV);
			}
		}
		catch(Exception exc) {
		}
	}


	public void showHotSpots() {
		debugOut("in showHotSpots()", 3);
		try {
			QDGraphics g =  QDGraphics.fromMovie(movie);

			// Both VR methods are looked up by reflection at run time; if the QTVRInstance class
			// lacks them, the exception is caught and logged and nothing is painted.
			int[] hotSpots =
				(int[]) qtvrInstance.getClass().getMethod("getVisibleHotSpots").invoke(qtvrInstance);

			for (int i = 0; i < hotSpots.length; i++) {
				// Each visible hot spot region is filled in yellow on the movie's graphics port.
				g.setForeColor(QDColor.yellow);
				
				Region hotSpotRegion =
					(Region) qtvrInstance.getClass().getMethod("getHotSpotRegion", new Class[] {Integer.TYPE}).invoke(
						qtvrInstance,
						new Integer[] {new Integer(hotSpots[i])}
					);
				
				g.paintRgn(hotSpotRegion);
			}
		}
		catch(Exception exc) {
			debugOut("Exception in showHotSpots(): "+exc);
		}
	}


	/**
	 * Both type checks read the current node's type and return false when no VR track was loaded.
	 */
	public boolean isObjectType() {
		if(qtvrInstance != null) {
			return(qtvrInstance.getNodeType(qtvrInstance.getCurrentNodeID()) ==
				0x6f626a65);  // 0x6f626a65 = 'obje'
		}
		return false;
	}

	public boolean isPanoramaType() {
		if(qtvrInstance != null) {
			return(qtvrInstance.getNodeType(qtvrInstance.getCurrentNodeID()) ==
				0x70616e6f);  // 0x70616e6f = 'pano'
		}
		return false;
	}


	/**
	 * Requires qtCanvas to exist already; mediaFileLoadComplete creates it. The controller is
	 * built first, then the player, then tasking is started before the player is attached to the
	 * canvas.
	 */
	protected void createNewMovieFromURL(final String theURL)
	{
		try
		{
			DataRef urlMovie = new DataRef(theURL);
			
			movie = Movie.fromDataRef(urlMovie, 1);  // newMovieActive
			
			movieController = new MovieController(movie);
			movieController.setKeysEnabled(true);
			movieController.setLooping(false);
			player = new QTPlayer(movieController);
			player.setControllerSizeReserved(false);
			player.setControllerVisible(false);
			
			player.startTasking();
			
			qtCanvas.setClient(player, true);			
			
			try { QTSession.initializeVR(); }
			catch(Exception exc) { debugOut("Exception while attempting to initialize QTVR: "+exc); }

			try {
				debugOut("Is QTVR available: "+QTSession.isQTVRAvailable()+
					", initialized: "+QTSession.isVRInitialized(), 3);
			}
			catch(Exception exc) { debugOut("Exception while probing for QTVR availability: "+exc); }

			
			
			try
			{
				// Look for sound tracks (0x65617273 = 'ears', the audio characteristic).
				Track soundTrack = movie.getIndTrackType(1, 0x65617273, 2);
				// hasAudio gates the volume methods and getVolumeLevel.
				if(soundTrack != null)
				{
					hasAudio = true;
				}
				else
				{
					hasAudio = false;
				}

				
				try {
					
					// Look for VR tracks.
					Track vrTrack = null;
					int tracks = movie.getTrackCount();
					// Track indexes are 1-based. A track that is not a VR track throws, which is
					// ignored, and the first VR track found ends the search.
					for(int i = 1; i <= tracks; i++) {
						movie.getTrack(i);
						try {
							vrTrack = movie.getQTVRTrack(i);
						}
						catch(Exception exc) {
						}
						if(vrTrack != null) {
							break;
						}
					}
					if(vrTrack != null) {
						debugOut("Found a VR track: "+vrTrack, 3);
						qtvrInstance = new QTVRInstance(vrTrack, movieController);
						if(qtvrInstance != null) {
							// These three registrations are the ones close removes; callback
							// events are ignored until callBacksEnabled is set.
							qtvrInstance.setMouseOverHotSpotProc(this, 0);
							qtvrInstance.setLeavingNodeProc(this, 0);
							qtvrInstance.installInterceptProc(8202, this, 0);  // trigger hot spot selector
						}
					}
					else {
						debugOut("Did not find a VR track.", 3);
					}
				}
				catch(Exception exc) {
					debugOut("Exception while trying to get QTVR track: "+exc);
				}
				
				if(hasAudio)
				{
				}
				movie.setVolume(0.5f);
			}
			catch(Exception qexc)
			{
				debugOut("Exception in createNewMovieFromURL: "+qexc);
				
				// This failure is reported, but the method still goes on to start the loader
				// thread and notify realization listeners.
				mediaFileLoadFailed();
			}
			
			Runnable r = new Runnable()
			{
				public void run()
				{
					int progress = 0;
					int duration = 0;
					try
					{
						duration = movie.getDuration();

						long loadTime = System.currentTimeMillis();
						try
						{
							// Polls once per second until the loaded time reaches the duration or
							// close clears continueLoading. Each poll forwards the raw pair, e.g.
							// 3000 of 6000.
							while(continueLoading && progress < duration)
							{
								Thread.sleep(1000);
								progress = movie.maxLoadedTimeInMovie();
								Debug.debugOutStay("qt download progress: "+progress+", duration: "+duration+"\r", 3);
								setMediaLoadProgress(progress, duration);
							}
						}
						catch(Exception exc)
						{
							debugOut("Exception monitoring load progress: "+exc);
						}
						// Reports 100 of 100 even when the loop ended early or threw, and only
						// then enables callbacks and announces the starting node.
						setMediaLoadProgress(100, 100);
						
						debugOut("Time taken to load QT movie: "+(System.currentTimeMillis() - loadTime), 3);

						enableCallBacks();

						if(qtvrInstance != null && qtvrListener != null) {
							qtvrListener.nodeEntered(qtvrInstance.getCurrentNodeID());
						}
					}
					catch(Exception exc)
					{
					}
				}
			};
			
			Thread t = new Thread(r, "QTMediaPlayer loader");
			t.start();
			
			// Realization listeners are told right after the loader thread starts, before the
			// download has finished.
			for(int i = 0; i < mediaRealizationListeners.size(); i++)
			{
				((MediaRealizationListener)mediaRealizationListeners.elementAt(i)).realizationComplete();
			}
		}
		catch(Exception exc)
		{
			debugOut("Exception in createNewMovieFromURL: "+exc);
			
			// Any failure while building the movie tears down the session and then reports the
			// failed load.
			close();
			mediaFileLoadFailed();
		}
	}
	
	
	protected void enableCallBacks()
	{
		callBacksEnabled = true;
	}
	
	
	protected void cacheToDisk(Movie movie)
	{
		// Cleared first, so the request is used up even if the steps below fail.
		cacheWhenFullyLoaded = false;
		
		try
		{
			String cacheFileName = MediaFileCache.generateFilename(
				imageFile.mediaType, imageFile.resolution, ""+imageID, imageFile.format,
				institutionID, collectionID, imageFile.URL.toString());
			
			debugOut("cacheFileName: "+cacheFileName);
			
			File cacheFile = new File(MediaFileCache.cacheDirectory + File.separator + cacheFileName);
			
			URLConnection urlConnection = InsightUtilities.getUrl(imageFile.URL).openConnection();
			urlConnection.connect();
			long contentLength = urlConnection.getContentLength();
			
			debugOut("contentLength: "+contentLength+", cacheFile.length(): "+cacheFile.length());
			// The cached copy is reused only when it exists and its length equals the server's
			// Content-Length; a length of -1, reported when the server gives none, never matches.
			if(cacheFile.exists() && contentLength == cacheFile.length())
			{
				debugOut("File already exists in cache.  Using cached version.");
			}
			else
			{
				debugOut("About to create file...");
				
				QTFile qtFile = new QTFile(cacheFile);
	
				debugOut("Cache file created: "+qtFile+", exists: "+qtFile.exists()+", canWrite: "+qtFile.canWrite());
				debugOut("...Done.");
			}
		}
		catch(Exception exc)
		{
			debugOut("Exception in cacheToDisk(): "+exc);
		}
	}

	
	private String qtMassageUrl(String url)
	{
		String theUrl = url;
		
		if(theUrl.startsWith("file:") && (theUrl.length() > 6))
		{
			String extraStuff = "/";
			if(InsightConstants.EXECUTING_ON_MACINTOSH)
			{
				extraStuff = "//";
			}
			theUrl = theUrl.substring(0, 6) + extraStuff + theUrl.substring(6);
		}
		
		return(theUrl);
	}
	
	
	/**
	 * Opens the QuickTime session, builds the canvas and movie, then creates the time reporter and
	 * sends a first report. The listener is told hot spots can be shown only when the QuickTime
	 * major version is above 4. Any failure closes the session.
	 */
	public void mediaFileLoadComplete(URL newMediaFile)
	{
		SecurityManager savedSecurityManager = System.getSecurityManager();
		try
		{
			String preppedUrl = qtMassageUrl(newMediaFile.toString());
			
			// Clears the JVM security manager before opening the QuickTime session; it is put back
			// once the load is done.
			System.setSecurityManager(null);
			QTSession.open();
			
			debugOut("Using QuickTime version: "+QTSession.getQTMajorVersion()+"."+QTSession.getQTMinorVersion());
			qtCanvas = new QTCanvas();
			
			debugOut("About to create new movie from URL: "+preppedUrl);
			createNewMovieFromURL(preppedUrl);
			debugOut("Creating MediaTimeReporter.");
			mediaTimeReporter = new MediaTimeReporter(this, mediaTimeListeners);
			mediaTimeReporter.reportToMediaTimeListeners();

			if(qtvrListener != null) {
				qtvrListener.setShotHotSpotsEnabled(QTSession.getQTMajorVersion() > 4);
			}
		}
		catch(Exception exc)
		{
			debugOut("Error trying to play qt movie:"+exc);
			close();
		}
		// Runs after the try/catch, so the saved security manager is restored whether the load
		// succeeded or failed.
		System.setSecurityManager(savedSecurityManager);
		debugOut("Media file load complete.");
	}
	

	public void mediaFileLoadFailed()
	{
		for(int i = 0; i < mediaFileLoadListeners.size(); i++)
		{
			((MediaFileLoadListener)mediaFileLoadListeners.elementAt(i)).mediaFileLoadFailed();
		}
	}
	
	
	/**
	 * Forwards the pair unchanged; the loader thread sends movie time units, and a final 100 of
	 * 100 when it finishes.
	 */
	public void setMediaLoadProgress(int progress, int progressEnd) {
		for(int i = 0; i < mediaFileLoadListeners.size(); i++) {
			((MediaFileLoadListener)mediaFileLoadListeners.elementAt(i)).
				setMediaLoadProgress(progress, progressEnd);
		}
	}
	

	public String getInstitutionID() {
		return institutionID;
	}

	public String getCollectionID() {
		return collectionID;
	}

	public String getVCID() {
		// A null VC id is replaced once by "NA" and stored, so later calls return the same value.
		if(vcID == null) {
			vcID = "NA";
		}
		return vcID;
	}

	public String toKeyString ()
	{
		return CollectionKeyWrapper.toKeyString (this);
	}
}
