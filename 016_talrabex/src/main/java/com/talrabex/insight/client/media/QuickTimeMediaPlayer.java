/*
 * Plays QuickTime movies and QTVR scenes for one media item. startLoading gets a URL from
 * SecureMediaURL and passes it to mediaFileLoadComplete. That method opens a QuickTime session and
 * calls createNewMovieFromURL, which builds the shared movie, movieController, qtCanvas and, for
 * VR content, qtvrInstance, then starts a loader thread. The loader thread polls load progress,
 * reports it to the load listeners, and then sets callBacksEnabled. QTVR callbacks stay ignored
 * until that flag is set; after that they become events on the QuickTimeCallBackHandler, which
 * setQtvrListener creates, or direct QtvrListener calls. Playback, stepping, volume and zoom
 * methods act on the shared fields and push updates through the current MediaTimeReporter.
 */
package com.talrabex.insight.client.media;

import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.InsightHelper;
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

import quicktime.QTException;
import quicktime.QTRuntimeException;
import quicktime.QTRuntimeHandler;
import quicktime.QTSession;
import quicktime.app.view.QTFactory;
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
* Media player for QuickTime movies and QTVR scenes.  It controls playback,
* frame stepping and volume, reports load progress to its listeners, and
* forwards QTVR node and hot spot callbacks to the registered QtvrListener.
**/

public class QuickTimeMediaPlayer implements InsightQuickTimeVRPlayer, MediaFileLoadListener,
    QTRuntimeHandler, QTVRMouseOverHotSpot, QTVREnteringNode, QTVRLeavingNode, QTVRImagingComplete,
    QTVRInterceptor
{
	/**
	 * Logs at level 2 by way of the level overload.
	 */
	public static void debugOut(String message)
	{
		debugOut(message, 2);
	}

	/**
	 * Prefixes every message with the class name so its lines can be told apart in the Debug
	 * output.
	 */
	public static void debugOut(String message, int level)
	{
		Debug.debugOut("QuickTimeMediaPlayer: " + message, level);
	}

	/**
	 * Indents the message by the given number of spaces and always logs at level 3; the atom
	 * walkers use it to show tree depth.
	 */
	private static void debugOut(int indention, String message)
	{
		StringBuffer prefix = new StringBuffer(indention + message.length());
		for (int i=0; i<indention; i++) { prefix.append(" "); }
		Debug.debugOut(prefix + message, 3);
	}

	/**
	 * Recursive debug dump of an atom container. It steps through the children of parentAtom with
	 * nextChildAnyType until that returns null. For each child it tries every AtomData accessor. A
	 * StdQTException from getAtomData marks the child as a non-leaf, and the walk recurses into it
	 * two spaces deeper. Starting at indentation 0 puts children at 2 and grandchildren at 4. A
	 * null parent does nothing, and any other exception ends the walk with one log line.
	 */
	protected static void traverseAtomTree(int indentation, Atom parentAtom, AtomContainer ac)
	{
		try
		{
			if (parentAtom != null)
			{
				indentation += 2;

				// Passing Atom(0) as the previous child asks nextChildAnyType for the first child.
				Atom nextChild = new Atom(0);

				for (int sibling = 0; nextChild != null; sibling++)
				{
					debugOut(indentation, "");

					nextChild = ac.nextChildAnyType(parentAtom, nextChild);

					if (nextChild != null)
					{
						debugOut(indentation, "At sibling number " + sibling + "...");
						debugOut(indentation, "atom info ==> " + getAtomInfo(nextChild, ac));

						try
						{
							AtomData childData = ac.getAtomData(nextChild);

							// Each accessor reads at offset 0 inside its own try, so one accessor
							// that cannot read this data does not stop the others.
							try { debugOut(indentation, "getCString(): " + childData.getCString(0)); } catch (Exception exc) {}
							try { debugOut(indentation, "getPString(): " + childData.getPString(0)); } catch (Exception exc) {}
							try { debugOut(indentation, "getShort()  : " + childData.getShort(0)); } catch (Exception exc) {}
							try { debugOut(indentation, "getInt()    : " + childData.getInt(0)); } catch (Exception exc) {}
							try { debugOut(indentation, "getLong()   : " + childData.getLong(0)); } catch (Exception exc) {}
							try { debugOut(indentation, "getFloat()  : " + childData.getFloat(0)); } catch (Exception exc) {}
							try { debugOut(indentation, "getDouble() : " + childData.getDouble(0)); } catch (Exception exc) {}
						}
						catch (StdQTException exc)
						{
							debugOut(indentation, "Not a leaf node, exploring children...");

							traverseAtomTree(indentation, nextChild, ac);
						}
					}
				}

				debugOut(indentation, "No more siblings, go back up the tree...");
			}
		}
		catch (Exception exc) { debugOut("Exception in traverseAtomTree(): " + exc); }
	}

	/**
	 * Finds a hot spot's URL along a fixed three-step path. From the root it takes the child of
	 * one type with ID 1, then the child of a second type whose ID is hotSpotID, then the child of
	 * a third type with ID 1, whose data holds the URL. It returns null if any lookup or read
	 * throws.
	 */
	protected static String extractHotSpotUrl(int hotSpotID, AtomContainer ac)
	{
		try
		{
			// i only sets the indentation of the debug lines, growing by 2 for each level
			// descended.
			int i=0;

			debugOut("Traversing atom tree in search of URL for hotSpotID: " + hotSpotID);

			Atom hotSpotParent = new Atom(0);

			hotSpotParent = ac.findChildByID_Atom(new Atom(0), 1752395873, 1);
			debugOut(i, "hotSpotParent: " + getAtomInfo(hotSpotParent, ac));
			i += 2;

			Atom hotSpotAtom = new Atom(0);

			hotSpotAtom = ac.findChildByID_Atom(hotSpotParent, 1752134771, hotSpotID);
			debugOut(i, "hotSpotAtom: " + getAtomInfo(hotSpotAtom, ac));
			i += 2;

			Atom hotSpotUrl = new Atom(0);

			hotSpotUrl = ac.findChildByID_Atom(hotSpotAtom, 1970433056, 1);
			debugOut(i, "hotSpotUrl: " + getAtomInfo(hotSpotUrl, ac));

			AtomData urlData = ac.getAtomData(hotSpotUrl);
			String url = urlData.getCString(0);

			// Reads the data as a C string first and falls back to a Pascal string when that gives
			// null or an empty string.
			if (url == null || url.length() == 0)
			{
				url = urlData.getPString(0);
			}

			debugOut(i, "url: " + url);

			return url;
		}
		catch (Exception exc)
		{
			debugOut("Exception in extractHotSpotUrl(): " + exc);

			return null;
		}
	}

	/**
	 * Builds a one-line description with the type as OSType text and in hex, plus the atom ID. It
	 * returns an empty string for a null atom or container, or when a lookup throws, so callers
	 * can concatenate the result without checks.
	 */
	protected static String getAtomInfo(Atom theAtom, AtomContainer ac)
	{
		String toReturn = "";
		try
		{
			if (theAtom != null && ac != null)
			{
				int atomType = ac.getAtomType(theAtom);

				toReturn = "type: " + QTUtils.fromOSType(atomType) + " (0x" + Integer.toHexString(atomType) + ")" + ", id: " + ac.getAtomID(theAtom);
			}
		}
		catch (Exception exc) { debugOut("Exception in getAtomInfo(): " + exc); }

		return toReturn;
	}

	/// CLASS VARIABLES ///
	protected boolean loadStarted = false;

	/**
	 * Describes the media; cacheToDisk builds its file name from these fields, and startLoading
	 * hands the object to SecureMediaURL.
	 */
	protected ImageFile imageFile = null;
	protected long imageID = 0;
	protected String institutionID;
	protected String collectionID;
	/**
	 * May be null; getVCID replaces null with "NA" on first use.
	 */
	protected String vcID;

	/**
	 * Set only when createNewMovieFromURL finds a VR track; the node, zoom and jump methods return
	 * null or false, or do nothing, while it is null.
	 */
	protected QTVRInstance qtvrInstance = null;

	/**
	 * Shared by the playback methods and the loader thread, which reads its duration and loaded
	 * time.
	 */
	protected Movie movie = null;
	protected Component qtCanvas = null;
	protected MovieController movieController = null;

	/**
	 * start() replaces this with a fresh reporter; the frame, volume and seek methods report
	 * through whichever reporter is current.
	 */
	protected MediaTimeReporter mediaTimeReporter = null;

	/**
	 * The add methods keep these lists free of duplicates, since Vector.contains compares with
	 * equals.
	 */
	protected Vector mediaFileLoadListeners = new Vector();
	protected Vector mediaRealizationListeners = new Vector();
	protected Vector mediaTimeListeners = new Vector();
	/**
	 * Only one QTVR listener is held; setting the first non-null one also starts callBackHandler.
	 */
	protected QtvrListener qtvrListener = null;

	protected MediaFileLoader mediaFileLoader;
	protected QuickTimeCallBackHandler callBackHandler = null;

	/**
	 * close() clears this, and the loader thread checks it before each one-second poll.
	 */
	protected boolean continueLoading = true;
	/**
	 * Set by the sound track lookup; when false, the volume methods do nothing and getVolumeLevel
	 * returns -1.
	 */
	protected boolean hasAudio = false;
	/**
	 * Stays false until the loader thread finishes polling; until then the hot spot, leaving-node
	 * and intercept callbacks do nothing.
	 */
	protected boolean callBacksEnabled = false;
	protected boolean cacheWhenFullyLoaded = false;

	/**
	 * Both stay -1 until the first leaving-node callback records a transition; jumpBack goes to
	 * previousNodeID.
	 */
	protected int previousNodeID = -1;
	protected int currentNodeID = -1;

	protected CollectionKey collectionKey;


	/// CONSTRUCTORS ///

    /**
    * Constructs a new MediaPlayer for the appropriate quicktime media type.
    *
    * @param imageFile the media file to be loaded/played
    * @param imageID the image primary key
    * @param key the key of the collection the media belongs to
    **/
	public QuickTimeMediaPlayer(ImageFile imageFile, long imageID, CollectionKey key)
	{
		this.imageFile = imageFile;
		this.imageID = imageID;
		this.institutionID = key.getInstitutionID();
		this.collectionID = key.getCollectionID();
		this.vcID = key.getVCID();
		this.collectionKey = key;

		// Makes exceptionOccurred receive QuickTime runtime exceptions through the static
		// registration method.
		QTRuntimeException.registerHandler (this);
	}

	/// INTERFACE OVERLOADS ///

	public void exceptionOccurred(QTRuntimeException e, Object eGenerator, String methodNameIfKnown, boolean unrecoverableFlag)
	{
		// Recoverable exceptions are only logged. Unrecoverable ones notify the load listeners of
		// failure and are then rethrown wrapped.
		debugOut("Runtime exception occurred: " + e +
							"\neGenerator: " + eGenerator +
							"\nmethodName: " + methodNameIfKnown +
							"\nunrecoverable: " + unrecoverableFlag);

		if (unrecoverableFlag)
		{
			mediaFileLoadFailed();

			throw (new QTRuntimeException(e));
		}
	}

	/**
	 * Queues a MouseOverHotSpotEvent only when callbacks are enabled and both the listener and the
	 * handler exist. A hit value of 2 gives enter=false; 0, 1 and any other value count as
	 * entering. It always returns 0.
	 */
	public int execute(QTVRInstance vr, int hotSpotID, int hit)
	{
		try
		{
			if (callBacksEnabled && qtvrListener != null && callBackHandler != null)
			{
				boolean enter = true;

				if (hit == 0) { enter = true; }
				else if (hit == 1) { enter = true; }
				else if (hit == 2) { enter = false; }

				callBackHandler.addEvent(new MouseOverHotSpotEvent(hotSpotID, enter));
			}
		}
		catch (Exception exc) { debugOut("Exception in QTMouseOverHotSpot.execute(): " + exc); }

		return 0;
	}

	/**
	 * Only logs the node ID and returns 0.
	 */
	public int execute(QTVRInstance vr, int nodeID)
	{
		try
		{
			debugOut("Entering a QTVR node, nodeID: " + nodeID, 3);
		}
		catch (Exception exc) { debugOut("Exception in QTVREnteringNode.execute(): " + exc); }

		return 0;
	}

	/**
	 * Records the node transition and calls nodeEntered on a new thread, so this callback returns
	 * without waiting on the listener. The cancel array is left unchanged.
	 */
	public int execute(QTVRInstance vr, int fromNodeID, int toNodeID, boolean[] cancel)
	{
		try
		{
			if (callBacksEnabled)
			{
				previousNodeID = fromNodeID;
				currentNodeID = toNodeID;

				Runnable r = new Runnable()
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
						catch (Exception exc)
						{
							debugOut("Exception while calling qtvrListener.nodeEntered(): " + exc);
						}
					}
				};

				Thread t = new Thread(r);

				t.start();

				debugOut("Leaving a QTVR node, from node: " + fromNodeID + ", to node: " + toNodeID, 3);
			}
		}
		catch (Exception exc) { debugOut("Exception in QTVRLeavingNode.execute(): " + exc); }

		return 0;
	}

	public int execute(QTVRInstance vr, QDGraphics qd)
	{
		try
		{
			debugOut("Imaging complete", 3);
		}
		catch (Exception exc) { debugOut("Exception in QTVRImagingComplete.execute(): " + exc); }

		return 0;
	}

	/**
	 * Returning false is the path logged as letting QuickTime handle the call. Every other path
	 * returns true, after running the intercepted call itself with callInterceptedProc where the
	 * case does so. Before callbacks are enabled it returns true at once, without queuing an event
	 * or calling callInterceptedProc.
	 */
	public boolean execute(QTVRInstance vr, QTVRInterceptRecord ir)
	{
		if (!callBacksEnabled) { return true; }

		String selectorName = "<unknown>";

		try
		{
			int selector = ir.getSelector();

			String info = "";

			// createNewMovieFromURL installs this interceptor only for selector 8202, so the other
			// cases run only if further selectors are installed elsewhere.
			switch (selector)
			{
				case 8192:
				{
					selectorName = "SetPanAngleSelector";

					float panAngle = ir.getAngle();
					info = "panAngle: " + panAngle;

					vr.callInterceptedProc(ir);

					break;
				}

				case 8193:
				{
					selectorName = "SetTiltAngleSelector";

					float tiltAngle = ir.getAngle();
					info = "tiltAngle: " + tiltAngle;

					vr.callInterceptedProc(ir);

					break;
				}

				case 8194:
				{
					selectorName = "SetFieldOfViewSelector";

					float fieldOfView = ir.getFieldOfView();
					info = "fieldOfView: " + fieldOfView;

					vr.callInterceptedProc(ir);

					break;
				}

				case 8195:
				{
					selectorName = "SetViewCenterSelector";

					QDPoint viewCenter = ir.getViewCenter();
					info = "viewCenter: " + viewCenter;

					vr.callInterceptedProc(ir);

					break;
				}

				case 8196:
				{
					selectorName = "MouseEnterSelector";

					vr.callInterceptedProc(ir);

					break;
				}

				case 8197:
				{
					selectorName = "MouseWithinSelector";

					vr.callInterceptedProc(ir);

					break;
				}

				case 8198:
				{
					selectorName = "MouseLeaveSelector";

					vr.callInterceptedProc(ir);

					break;
				}

				case 8199:
				{
					selectorName = "MouseDownSelector";

					vr.callInterceptedProc(ir);

					break;
				}

				case 8200:
				{
					selectorName = "MouseStillDownSelector";

					vr.callInterceptedProc(ir);

					break;
				}

				case 8201:
				{
					selectorName = "MouseUpSelector";

					vr.callInterceptedProc(ir);

					break;
				}

				case 8202:
				{
					selectorName = "TriggerHotSpotSelector";

					int hotSpotID;

					synchronized (qtvrInstance)
					{
						hotSpotID = ir.getHotSpotID();
					}

					info = "hotSpotID: " + hotSpotID;

					// Insight hot spots become a queued HotSpotActivatedEvent and the method
					// returns true without callInterceptedProc; other hot spots return false.
					if (qtvrListener.isInsightHotSpot(hotSpotID))
					{
						if (callBackHandler != null)
						{
							callBackHandler.addEvent(new HotSpotActivatedEvent(hotSpotID));
						}
					}
					else
					{
						debugOut("Let QuickTime handle it.", 3);

						return false;
					}

					break;
				}

				case 8203:
				{
					selectorName = "GetHotSpotTypeSelector";

					int hotSpotID;

					synchronized (qtvrInstance)
					{
						hotSpotID = ir.getHotSpotID();
					}

					int hotSpotType = ir.getHotSpotType();
					String hotSpotTypeString = QTUtils.fromOSType(hotSpotType);

					info = "hotSpotID: " + hotSpotID + ", hotSpotType: " + hotSpotType + ", hotSpotTypeString: " + hotSpotTypeString;

					// Let the system do its thing.
					vr.callInterceptedProc(ir);

					break;
				}
			}

			// A selector with no case logs "<unknown>" with empty info and still returns true.
			debugOut("Intercepted " + selectorName);
			debugOut("     info ==> " + info);
		}
		catch (Exception e)
		{
			debugOut("Exception handling case " + selectorName + ": " + InsightUtilities.getStackTrace(e));
		}

		return true;
	}

	/// OVERRIDE METHODS ///
	public Vector getHotSpotUrls() { return qtvrInstance == null ? null : getHotSpotUrls(qtvrInstance, qtvrInstance.getCurrentNodeID()); }

	public Vector getHotSpotUrls(QTVRInstance vr, int nodeID)
	{
		try
		{
			if (vr == null) { return null; }

			Vector hotSpotUrls = new Vector();
			AtomContainer ac = null;

			try { ac = vr.getNodeInfo(nodeID); }
			catch (QTVRException e)
			{
				debugOut("Unable to locate a hotSpotUrl: " + e);

				// If the node info cannot be fetched, the caller gets an empty list rather than
				// null.
				return hotSpotUrls;
			}

			int i=0;

			debugOut("Traversing atom tree to generate hot spot list.");

			Atom hotSpotParent = new Atom(0);

			hotSpotParent = ac.findChildByID_Atom(new Atom(0), 1752395873, 1);
			debugOut(i, "hotSpotParent: " + getAtomInfo(hotSpotParent, ac));
			i += 2;

			Atom hotSpotAtom = new Atom(0);

			// Starts from Atom(0) and ends when nextChildAnyType returns null; the last debug line
			// prints empty info for that null.
			while (hotSpotAtom != null)
			{
				hotSpotAtom = ac.nextChildAnyType(hotSpotParent, hotSpotAtom);

				debugOut(i, "hotSpotAtom: " + getAtomInfo(hotSpotAtom, ac));

				if (hotSpotAtom != null && ac.getAtomType(hotSpotAtom) == 1752134771)
				{
					int atomID = ac.getAtomID(hotSpotAtom);

					if (vr.getHotSpotType(atomID) == 1970433056)
					{
						debugOut("It is a URL hot spot, let's extract the URL.", 3);

						try
						{
							String url = extractHotSpotUrl(atomID, ac);

							// A null URL from extractHotSpotUrl makes startsWith throw, and the
							// inner catch skips that hot spot.
							if (url.startsWith("insight://"))
							{
								HotSpotUrl hsUrl = new HotSpotUrl(url);

								hsUrl.setHotSpotID(atomID);

								hotSpotUrls.addElement(hsUrl);
							}
						}
						catch (Exception exc) {}
					}
				}
			}

			return hotSpotUrls;
		}
		catch (Exception exc)
		{
			debugOut("Exception in getHotSpotUrls():\n" + InsightUtilities.getStackTrace(exc));

			return null;
		}
	}

	public Vector getNodeList() { return getNodeList(qtvrInstance); }

	/**
	 * Lists the node IDs of the VR world as Integers in container order. It takes the children of
	 * one typed parent atom and keeps only those of the node ID type. It returns null for a null
	 * vr or on any exception.
	 */
	public Vector getNodeList(QTVRInstance vr)
	{
		try
		{
			if (vr == null) { return null; }

			AtomContainer ac = vr.getVRWorld();
			Vector nodeIDs = new Vector();

			int i=0;

			debugOut("Traversing atom tree to generate node list.");

			Atom nodeParent = new Atom(0);

			nodeParent = ac.findChildByID_Atom(new Atom(0), 1987210864, 1);
			debugOut(i, "nodeParent: " + getAtomInfo(nodeParent, ac));
			i += 2;

			Atom nodeIDAtom = new Atom(0);

			while (nodeIDAtom != null)
			{
				nodeIDAtom = ac.nextChildAnyType(nodeParent, nodeIDAtom);

				debugOut(i, "nodeIDAtom: " + getAtomInfo(nodeIDAtom, ac));

				if (nodeIDAtom != null && ac.getAtomType(nodeIDAtom) == 1987210857)
				{
					nodeIDs.addElement(new Integer(ac.getAtomID(nodeIDAtom)));
				}
			}

			return nodeIDs;
		}
		catch (Exception exc)
		{
			debugOut("Exception in getNodeList(): " + exc);

			return null;
		}
	}

	/**
	 * The handler is built only once, with the first non-null listener. Later calls replace
	 * qtvrListener, but the running handler keeps the listener it was built with. A null listener
	 * starts nothing.
	 */
	public void setQtvrListener(QtvrListener ql)
	{
		qtvrListener = ql;

		if (callBackHandler == null && qtvrListener != null)
		{
			debugOut("Starting callBackHandler");

			callBackHandler = new QuickTimeCallBackHandler(qtvrListener);
			callBackHandler.start();
		}
	}

	public void addMediaFileLoadListener(MediaFileLoadListener mfll)
	{
		if (!mediaFileLoadListeners.contains(mfll))
		{
			mediaFileLoadListeners.addElement(mfll);
		}
	}

	public void addMediaRealizationListener(MediaRealizationListener mrl)
	{
		if (!mediaRealizationListeners.contains(mrl))
		{
			mediaRealizationListeners.addElement(mrl);
		}
	}

	public void addMediaTimeListener(MediaTimeListener mtl)
	{
		if (!mediaTimeListeners.contains(mtl))
		{
			mediaTimeListeners.addElement(mtl);
		}
	}

	public boolean isLoadStarted() { return loadStarted; }

	/**
	 * Does not download through a loader. It gets a URL from SecureMediaURL and passes it straight
	 * to mediaFileLoadComplete, so QuickTime opens the media from that URL. loadStarted is set
	 * even when this throws.
	 */
	public void startLoading()
	{
		try
		{
			URL secureImageURL =
				SecureMediaURL.getSecureImageURL(imageFile, this);
			debugOut("=========ticket for quicktime "+secureImageURL.toExternalForm());
			cacheWhenFullyLoaded = true;
			mediaFileLoadComplete(secureImageURL);
		}
		catch (Exception e) { debugOut("Error in startLoading(): " + InsightUtilities.getStackTrace(e)); }

		loadStarted = true;
	}

	public Component getVisualComponent() { return qtCanvas; }

	/**
	 * Each call builds a new MovieController from the current movie, stores it in movieController,
	 * and wraps it in a QuickTime AWT component. It returns null if QuickTime throws.
	 */
	public Component createVisualComponent()
	{
		qtCanvas = null; // set qtCanvas to a QTComponent.

		try
		{
			movieController = new MovieController(movie);
			qtCanvas = QTFactory.makeQTComponent(movieController).asComponent();
		}
		catch (QTException e) { e.printStackTrace(); }

		return qtCanvas;
	}

	/**
	 * Requires createVisualComponent to have produced qtCanvas; otherwise this throws a
	 * NullPointerException.
	 */
	public Dimension getMediaSize() { return qtCanvas.getPreferredSize(); }

	/**
	 * Only activation triggers a report; deactivating does nothing.
	 */
	public void setActive(boolean active)
	{
		if (active && mediaTimeReporter != null)
		{
			mediaTimeReporter.reportToMediaTimeListeners();
		}
	}

	/**
	 * Plays at rate 1. It gives the previous reporter a final report and retires it, then starts a
	 * fresh reporter, so each play run has its own. Exceptions are swallowed, so nothing happens
	 * without a controller.
	 */
	public void start() // used for PLAY functionality for QT.
	{
		try
		{
			movieController.play(1);

			if (mediaTimeReporter != null)
			{
				mediaTimeReporter.setStillNeeded(false); // Set current reporter as no longer needed.
				mediaTimeReporter.reportToMediaTimeListeners();
			}

			mediaTimeReporter = new MediaTimeReporter(this, mediaTimeListeners);
			mediaTimeReporter.start();
		}
		catch (Exception exc) {}
	}

	public void stop() // used for STOP functionality for QT.
	{
		try
		{
			// Rate 0 halts playback. The reporter is retired but kept, so the frame and volume
			// methods can still report through it.
			movieController.play(0); // STOP

			if (mediaTimeReporter != null)
			{
				mediaTimeReporter.setStillNeeded(false); // Set current reporter as no longer needed.
			}
		}
		catch (Exception exc) {}
	}

	public void pause() // toggle between STOP and PLAY.
	{
		try
		{
			float playRate = movieController.getPlayRate();

			// A zero or negative rate restarts forward play at rate 1; any positive rate stops
			// playback.
			if (playRate <= 0)
			{
				start();
			}
			else
			{
				stop();
			}
		}
		catch (Exception exc) {}
	}

	/**
	 * When a session and a movie exist, it stops playback, removes the three QTVR procs
	 * createNewMovieFromURL installed, and closes the session. continueLoading is cleared in every
	 * case, so the loader thread leaves its poll loop within about a second.
	 */
	public void close()
	{
		debugOut("Closing.");

		if (QTSession.isInitialized())
		{
			if (movie != null)
			{
				try
				{
					stop();

					if (qtvrInstance != null)
					{
						try
						{
							qtvrInstance.removeLeavingNodeProc();
							qtvrInstance.removeInterceptProc(8202);
							qtvrInstance.removeMouseOverHotSpotProc();
						}
						catch (Exception exc) {}
					}

					QTSession.close();
				}
				catch (Exception exc) {}
			}
		}

		continueLoading = false;
	}

	public void firstFrame() // Go to the beginning of the move.
	{
		try
		{
			if (movie != null)
			{
				movie.goToBeginning();

				if (mediaTimeReporter != null)
				{
					// Uses the full report, while the stepping methods below report only the time.
					mediaTimeReporter.reportToMediaTimeListeners();
				}
			}
		}
		catch (Exception exc) { }
	}

	public void lastFrame() // Go to the end of the movie (the last frame).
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
		catch (Exception exc) {}
	}

	/**
	 * Steps 50 movie time units, so the step in seconds depends on the time scale; at a scale of
	 * 600 it is 50/600, about 0.083 s. The time is not clamped at zero here.
	 */
	public void frameBack()
	{
		try
		{
			if (movie != null)
			{
				movie.setTimeValue(movie.getTime() - 50);

				if (mediaTimeReporter != null)
				{
					mediaTimeReporter.reportTimeToMediaTimeListeners();
				}
			}
		}
		catch (Exception exc) {}
	}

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
		catch (Exception exc) {}
	}

	// Media times are given in seconds.

	public Time getMediaTime()
	{
		// Seconds are movie time divided by the time scale; for example, 1200 at a scale of 600
		// gives 2.0 s. It returns 0 without a session or movie, and each call also gives QuickTime
		// up to 1000 to service the movie.
		double time = 0;

		try
		{
			if (QTSession.isInitialized() && movie != null)
			{
				time = (double)movie.getTime() / (double)movie.getTimeScale();
			}

			// Give QuickTime a chance to service the movie.
			movie.task(1000);
		}
		catch (Exception exc) {}

		return new Time(time);
	}

	/**
	 * Converts seconds to movie units, truncating, and clamps only at the top. For example, 12.5 s
	 * at a scale of 600 is 7500, which a duration of 6000 reduces to 6000. Playback is stopped
	 * before the seek.
	 */
	public void setMediaTime(Time time)
	{
		try
		{
			if (QTSession.isInitialized() && movie != null)
			{
				int duration = movie.getDuration();
				int timeScale = movie.getTimeScale();
				int newTime = (int)(time.getSeconds() * timeScale);

				if (newTime > duration)
				{
					newTime = duration;
				}

				stop();
				movie.setTimeValue(newTime);

				if (mediaTimeReporter != null)
				{
					mediaTimeReporter.reportTimeToMediaTimeListeners();
				}
			}
		}
		catch (Exception exc) { debugOut("Exception in setMediaTime(): " + exc); }
	}

	public Time getDuration()
	{
		double duration = 0;

		try
		{
			if (QTSession.isInitialized() && movie != null)
			{
				// Same conversion as getMediaTime; 0 is returned when there is no movie or
				// session.
				duration = (double)movie.getDuration() / (double)movie.getTimeScale();
			}
		}
		catch (Exception exc) {}

		return new Time(duration);
	}

	public float getVolumeLevel()
	{
		float volumeLevel = 0.0f;

		try
		{
			// -1 signals that there is no movie or no audio; 0.0 is returned if getVolume throws.
			if (movie != null && hasAudio) { volumeLevel = movie.getVolume(); }
			else { volumeLevel = -1; }
		}
		catch (Exception exc) {}

		return volumeLevel;
	}

	/**
	 * Raises the volume by 0.1 up to 1.0; for example, 0.5 becomes 0.6 and 0.95 becomes 1.0. It
	 * does nothing without audio.
	 */
	public void incrementVolumeLevel()
	{
		try
		{
			if (hasAudio)
			{
				float currentLevel = movie.getVolume();

				if (currentLevel + 0.1f <= 1.0f)
				{
					currentLevel += 0.1f;
				}
				else
				{
					currentLevel = 1.0f;
				}

				movie.setVolume(currentLevel);

				if (mediaTimeReporter != null)
				{
					mediaTimeReporter.reportVolumeToMediaTimeListeners();
				}
			}
		}
		catch (Exception exc) {}
	}

	/**
	 * Lowers the volume by 0.1 down to 0.0; for example, 0.05 becomes 0.0.
	 */
	public void decrementVolumeLevel()
	{
		try
		{
			if (hasAudio)
			{
				float currentLevel = movie.getVolume();

				if (currentLevel - 0.1f >= 0.0f)
				{
					currentLevel -= 0.1f;
				}
				else
				{
					currentLevel = 0.0f;
				}

				movie.setVolume(currentLevel);

				if (mediaTimeReporter != null)
				{
					mediaTimeReporter.reportVolumeToMediaTimeListeners();
				}
			}
		}
		catch (Exception exc) {}
	}

	/**
	 * Goes to the node that the leaving-node callback recorded last. Error code -30544 is logged
	 * as having no previous node; other QTVR errors are rethrown to the outer catch and logged.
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
			catch (QTVRException qtvre)
			{
				if (qtvre.errorCode() != -30544)
				{
					throw qtvre;
				}
				else
				{
					debugOut("There is no previous node to jump back to.", 3);
				}
			}
		}
		catch (Exception exc) { debugOut("Exception in jumpBack(): " + exc); }
	}

	/**
	 * Narrows the field of view by 5. If the result would drop below 0, it keeps the original; for
	 * example, 3 would give -2 and so stays 3, while 5 may reach exactly 0.
	 */
	public void zoomIn()
	{
		try
		{
			if (qtvrInstance != null)
			{
				float originalFOV = qtvrInstance.getFieldOfView();
				float targetFOV = originalFOV - 5.0f;

				if (targetFOV < 0.0f)
				{
					targetFOV = originalFOV;
				}

				qtvrInstance.setFieldOfView(targetFOV);
			}
		}
		catch (Exception exc) {}
	}

	/**
	 * Widens the field of view by 5, but refuses anything above 360; for example, 358 would give
	 * 363 and so stays 358.
	 */
	public void zoomOut()
	{
		try
		{
			if (qtvrInstance != null)
			{
				float originalFOV = qtvrInstance.getFieldOfView();
				float targetFOV = originalFOV + 5.0f;

				if (targetFOV > 360.0f)
				{
					targetFOV = originalFOV;
				}

				qtvrInstance.setFieldOfView(targetFOV);
			}
		}
		catch (Exception exc) {}
	}

	/**
	 * Paints each visible hot spot region solid yellow into the movie's graphics port. Both
	 * methods are found by reflection, so a QTVRInstance without them gives a logged exception
	 * instead of a link error.
	 */
	public void showHotSpots()
	{
		debugOut("in showHotSpots()", 3);

		try
		{
			QDGraphics g = QDGraphics.fromMovie(movie);

			int hotSpots[] = (int[])qtvrInstance.getClass().getMethod("getVisibleHotSpots").
				invoke(qtvrInstance);

			for (int i = 0; i < hotSpots.length; i++)
			{
				g.setForeColor(QDColor.yellow);

				// Get the hot spot's region...
				Region hotSpotRegion = (Region)
					qtvrInstance.getClass().getMethod("getHotSpotRegion", int.class).invoke(qtvrInstance, new Integer(hotSpots[i]));

				// Paint it a solid color...
				g.paintRgn(hotSpotRegion);
			}
		}
		catch (Exception exc) { debugOut("Exception in showHotSpots(): " + exc); }
	}

	public boolean isObjectType()
	{
		if (qtvrInstance != null)
		{
			// Compares the current node's type with a fixed OSType constant; without a VR instance
			// the answer is false.
			return qtvrInstance.getNodeType(qtvrInstance.getCurrentNodeID()) == 1868720741;
		}

		return false;
	}

	public boolean isPanoramaType()
	{
		if (qtvrInstance != null)
		{
			return qtvrInstance.getNodeType(qtvrInstance.getCurrentNodeID()) == 1885433455;
		}

		return false;
	}

	protected void createNewMovieFromURL(String theURL)
	{
		try
		{
			QTSession.open();

			DataRef urlMovie = new DataRef(theURL);
			movie = Movie.fromDataRef(urlMovie, 1);

			movieController = new MovieController(movie);
			movieController.setKeysEnabled(true);
			movieController.setLooping(false);

			// createVisualComponent replaces the controller configured just above with one of its
			// own, so activate() below acts on that new controller.
			qtCanvas = createVisualComponent();

			movie.setActive(true);
			movieController.activate();
			qtCanvas.setVisible(true);

			// VR initialisation errors are only logged, so plain movies still load.
			try { QTSession.initializeVR(); } catch (Exception exc) { debugOut("Exception while attempting to initialize QTVR: " + exc); }
			try { debugOut("Is QTVR available: " + QTSession.isQTVRAvailable() + ", initialized: " + QTSession.isVRInitialized(), 3); }
			catch (Exception exc) { debugOut("Exception while probing for QTVR availability: " + exc); }

			// Is there an audio track?...
			try
			{
				Track soundTrack = movie.getIndTrackType(1, 1700885107, 2);

				if (soundTrack != null)
				{
					hasAudio = true;
				}
				else
				{
					hasAudio = false;
				}

				// Is there a VR track?
				try
				{
					Track vrTrack = null;

					int tracks = movie.getTrackCount();

					// Tracks are numbered from 1. The loop stops at the first index where
					// getQTVRTrack returns non-null, and errors at an index are ignored.
					for (int i = 1; i <= tracks; i++)
					{
						movie.getTrack(i);

						try
						{
							vrTrack = movie.getQTVRTrack(i);
						}
						catch (Exception exc) { }

						if (vrTrack != null)
						{
							break;
						}
					}

					if (vrTrack != null)
					{
						debugOut("Found a VR track: " + vrTrack, 3);

						qtvrInstance = new QTVRInstance(vrTrack, movieController);

						if (qtvrInstance != null)
						{
							// Registers this object for the hot spot, leaving-node and 8202
							// intercept callbacks, which close() removes.
							qtvrInstance.setMouseOverHotSpotProc(this, 0);
							qtvrInstance.setLeavingNodeProc(this, 0);
							qtvrInstance.installInterceptProc(8202, this, 0);
						}
					}
					else
					{
						debugOut("Did not find a VR track.", 3);
					}
				}
				catch (Exception exc) { debugOut("Exception while trying to get QTVR track: " + exc); }

				if (hasAudio) {}

				// The volume starts at 0.5 whether or not an audio track was found.
				movie.setVolume(0.5f);
			}
			catch (Exception qexc)
			{
			    // A failure while probing tracks closes the session, opens the URL in a browser,
			    // and notifies failure. It returns before the loader thread starts and before the
			    // realization listeners are told.
			    QTSession.close();

			    debugOut("Exception in createNewMovieFromURL: " + qexc);
			    debugOut("Launch QTVR using Browser");

			    InsightHelper.launchBrowser(theURL);

			    mediaFileLoadFailed();

			    return;
			}

			// Report the load progress of the movie to the listeners from a background thread.
			Runnable r = new Runnable()
			{
				public void run()
				{
					// Example: with a duration of 6000 and 4500 loaded after a few seconds, the
					// listeners receive (4500, 6000); both values are movie time units.
					int progress = 0;
					int duration = 0;

					try
					{
						duration = (int)movie.getDuration();

						long loadTime = System.currentTimeMillis();

						try
						{
							while (continueLoading && progress < duration)
							{
								Thread.sleep(1000);

								progress = (int)(movie.maxLoadedTimeInMovie());

								Debug.debugOutStay("qt download progress: " + progress + ", duration: " + duration + "\r", 3);

								setMediaLoadProgress(progress, duration);

								// Lets QuickTime service the movie between polls.
								movie.task(10);
							}
						}
						catch (Exception exc) { debugOut("Exception monitoring load progress: " + exc); }

						// Sent whether the loop ended because the movie was fully loaded, because
						// close() was called, or because of an exception.
						setMediaLoadProgress(100, 100);

						debugOut("Time taken to load QT movie: "+(System.currentTimeMillis()-loadTime), 3);

						// Only from here on are hot spot and node callbacks acted on.
						enableCallBacks();

						// Going to call node entered bit on our own for the first node...
						if (qtvrInstance != null && qtvrListener != null)
						{
							qtvrListener.nodeEntered(qtvrInstance.getCurrentNodeID());
						}
					}
					catch (Exception exc) {}
				}
			};

			Thread t = new Thread(r, "QTMediaPlayer loader");

			t.start();

			// Once the movie has been realized, we can notify the listeners.
			for (int i = 0; i < mediaRealizationListeners.size(); i++)
			{
				((MediaRealizationListener)mediaRealizationListeners.elementAt(i)).realizationComplete();
			}
		}
		catch (Exception exc)
		{
		  // Unlike the inner failure path, this path also calls close(), which clears
		  // continueLoading.
		  QTSession.close();

		  debugOut("Exception in createNewMovieFromURL: " + exc);
		  debugOut("Launch Media using Browser");

		  InsightHelper.launchBrowser(theURL);

		  close();

		  mediaFileLoadFailed();
		}
	}

	/**
	 * Nothing in the shown code sets the flag back to false.
	 */
	protected void enableCallBacks()
	{
		callBacksEnabled = true;
	}

	/**
	 * Builds a cache file name from the image fields and connects to the media URL to read its
	 * content length. It treats the cache as stale when the file is missing or its length differs;
	 * an unknown content length of -1 never matches. In that case it creates a QTFile for the path
	 * and logs its state. Errors are only logged.
	 */
	protected void cacheToDisk(Movie movie)
	{
		cacheWhenFullyLoaded = false;

		try
		{
			String cacheFileName = MediaFileCache.generateFilename(imageFile.mediaType, imageFile.resolution,
									       "" + imageID,
									       imageFile.format, institutionID, collectionID, imageFile.URL.toString());
			debugOut("cacheFileName: " + cacheFileName);

			File cacheFile = new File(MediaFileCache.cacheDirectory + File.separator + cacheFileName);
			URLConnection urlConnection = InsightUtilities.getUrl(imageFile.URL).openConnection();

			urlConnection.connect();

			long contentLength = urlConnection.getContentLength();

			debugOut("contentLength: " + contentLength + ", cacheFile.length(): " + cacheFile.length());

			if (!cacheFile.exists() || (contentLength != cacheFile.length()))
			{
				debugOut("About to create file...");

				QTFile qtFile = new QTFile(cacheFile);

				debugOut("Cache file created: " + qtFile + ", exists: " + qtFile.exists() + ", canWrite: " + qtFile.canWrite());

				debugOut("...Done.");
			}
			else
			{
				debugOut("File already exists in cache.  Using cached version.");
			}
		}
		catch (Exception exc)
		{
			debugOut("Exception in cacheToDisk(): " + exc);
		}
	}

	private String qtMassageUrl(String url)
	{
	   String theUrl = url;
	   if (theUrl.startsWith("file:") && theUrl.length()>6)
	   {
	      String extraStuff = "/";

	      if (InsightConstants.EXECUTING_ON_MACINTOSH)
	      {
	        extraStuff = "//";
	      }

	      theUrl = theUrl.substring(0, 6)+extraStuff+theUrl.substring(6);
	   }
	   return theUrl;
	}

	/**
	* Called whenever media file loading finishes.<p>
	*
	* Opens the QuickTime session if needed and creates the movie from
	* the given URL.
	*
	* @param newMediaFile the URL of the media file to load
	**/
	public void mediaFileLoadComplete(java.net.URL newMediaFile)
	{
		// The saved manager is restored after the try/catch, so the restore runs on both the
		// success and the exception path.
		SecurityManager savedSecurityManager = System.getSecurityManager();
		try
		{
			String preppedUrl = qtMassageUrl(newMediaFile.toString());
			// Removes any installed security manager before QuickTime opens the URL; it is put back
			// once the load is done.
			System.setSecurityManager(null);

			// Opens a session only when none is initialised yet.
			if(!QTSession.isInitialized())
			    QTSession.open();
			debugOut("Using QuickTime version: " + QTSession.getQTMajorVersion() + "." + QTSession.getQTMinorVersion());

			debugOut("About to create new movie from URL: " + preppedUrl);
			createNewMovieFromURL(preppedUrl);

			// Start up the media-time reporter...
			debugOut("Creating MediaTimeReporter.");
			// Created after the movie exists, so the first report reads the real time and
			// duration.
			mediaTimeReporter = new MediaTimeReporter(this, mediaTimeListeners);
			mediaTimeReporter.reportToMediaTimeListeners();

			// Showing hot spots is only enabled for QuickTime major versions above 4.
			if (qtvrListener != null)
			{
				// Only a listener set before this call receives the flag; a listener set later
				// does not.
				qtvrListener.setShotHotSpotsEnabled(QTSession.getQTMajorVersion() > 4);
			}
		}
		catch (Exception exc)
		{
			debugOut("Error trying to play qt movie:" + exc);

			// close() still clears continueLoading even after the session has been closed here.
			QTSession.close();
			close();
		}
		System.setSecurityManager(savedSecurityManager);

		debugOut("Media file load complete.");
	}

	/**
	* Notifies the load listeners that loading the media failed.
	**/
	public void mediaFileLoadFailed()
	{
		// Called from exceptionOccurred and from the failure paths of createNewMovieFromURL; each
		// listener is notified in the order it was added.
		for (int i = 0; i < mediaFileLoadListeners.size(); i++)
		{
			((MediaFileLoadListener)mediaFileLoadListeners.elementAt(i)).mediaFileLoadFailed();
		}
	}

	/**
	* Passes the current load progress of the media on to the load listeners.<p>
	*
	* This is used by the controller to update the loading progress bar.<P>
	*
	* @param progress the amount of the media loaded so far
	* @param progressEnd the amount at which loading is complete
	**/
	public void setMediaLoadProgress(int progress, int progressEnd)
	{
		// Runs on the loader thread, so listeners are called off the AWT event thread. Values are
		// movie time units, ending with (100, 100).
		for (int i = 0; i < mediaFileLoadListeners.size(); i++)
		{
			((MediaFileLoadListener)mediaFileLoadListeners.elementAt(i)).setMediaLoadProgress(progress, progressEnd);
		}
	}

	// Get Methods

	/**
	* Gets the institutionID for the media loaded by the player.
	*
	* @return the id of the institution that the collection related to
	*	this player item is located in.
	**/
	public String getInstitutionID() { return institutionID; }

	/**
	* Gets the collectionID for the media loaded by the player.
	*
	* @return the id of the collection that this player item is located
	*	in.
	**/
	public String getCollectionID() { return collectionID; }

	/**
	* Gets the vcID for the media loaded by the player.
	*
	* @return the vcID, or "NA" if none is set.
	**/
	public String getVCID()
	{
		// Stores "NA" in the field, so later calls, and anything else reading vcID, see "NA"
		// rather than null.
		if (vcID == null)
		{
			vcID = "NA";
		}

		return vcID;
	}

	public String toKeyString() { return CollectionKeyWrapper.toKeyString(this); }

}
