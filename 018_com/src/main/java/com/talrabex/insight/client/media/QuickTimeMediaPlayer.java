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
 * This is a QuickTime player implemented using the InsightMediaPlayer
 * This player allows playback of QuickTime VR and regular quicktime media.
 */
public class QuickTimeMediaPlayer implements InsightQuickTimeVRPlayer, MediaFileLoadListener, QTRuntimeHandler, QTVRMouseOverHotSpot, QTVREnteringNode, QTVRLeavingNode, QTVRImagingComplete, QTVRInterceptor
{
	protected boolean loadStarted = false;
	protected ImageFile imageFile = null;
	protected long imageID = 0;

	/** The institution ID of the collection this QT image file is in.*/
	protected String institutionID;

	/** The collection ID of the collection this QT image file is in.*/
	protected String collectionID;

	protected String vcID;

	/** The QuickTime VR instance for the image file.*/
	protected QTVRInstance qtvrInstance = null;

	/** The QuickTime movie for the image file.*/
	protected Movie movie = null;

	/** The Component that will hold the qtCanvas.*/
	protected Component qtCanvas = null;

	/** The controller for this quick time movie.*/
	protected MovieController movieController = null;

	/** Object that notifies MediaTimeListeners as program runs.*/
	protected MediaTimeReporter mediaTimeReporter = null;

	/** Vector of MediaFileLoadListeners.*/
	protected Vector mediaFileLoadListeners = new Vector();

	/** Vector of MediaRealizationListeners.*/
	protected Vector mediaRealizationListeners = new Vector();

	/** Vector of MediaTimeListeners.*/
	protected Vector mediaTimeListeners = new Vector();

	/** The QTVR Listener.*/
	protected QtvrListener qtvrListener = null;

	/** Object that locates and gets media files.*/
	protected MediaFileLoader mediaFileLoader;

	/** Object to place call backs into a queue for delayed handling.*/
	protected QuickTimeCallBackHandler callBackHandler = null;

	/** Flag to indicate if we should continue loading a quick time movie.*/
	protected boolean continueLoading = true;

	/** Flag to indicate if this quick time movie has an audio track.*/
	protected boolean hasAudio = false;

	/** Flag to indicate that it is ok to handle call backs.*/
	protected boolean callBacksEnabled = false;

	/** Should we cache movie when finished loading?*/
	protected boolean cacheWhenFullyLoaded = false;

	/** Keeps track of the previous node, so that we can support the back/jumpBack method.*/
	protected int previousNodeID = -1;

	/** Keeps track of the current node, used when sending off nodeEntered updates.*/
	protected int currentNodeID = -1;

	/** The collection key.*/
	protected CollectionKey collectionKey;

	/**
	 * Constructor
	 * @param imageFile The ImageFile with URL pointing to the media we want to play
	 * @param imageID The image id of the image we want to play.
	 * @param collectionKey The collection key.
	 */
	public QuickTimeMediaPlayer(ImageFile imageFile, long imageID, CollectionKey collectionKey)
	{
		this.imageFile = imageFile;
		this.imageID = imageID;

		this.institutionID = collectionKey.getInstitutionID();
		this.collectionID = collectionKey.getCollectionID();
		this.vcID = collectionKey.getVCID();
		this.collectionKey = collectionKey;

		// Registers this player as the process-wide handler for QuickTime runtime exceptions, so
		// exceptionOccurred() receives them from the time the player is constructed.
		QTRuntimeException.registerHandler(this);
	}

	public void exceptionOccurred(QTRuntimeException e, Object eGenerator, String methodName, boolean unrecoverable)
	{
		debugOut("Runtime exception occurred: " + e + "\neGenerator: " + eGenerator + "\nmethodName: " + methodName + "\nunrecoverable: " + unrecoverable);
		if (unrecoverable)
		{
			// Load listeners are told about the failure before the exception is rethrown, because
			// the rethrow leaves this handler.
			mediaFileLoadFailed();
			throw new QTRuntimeException(e);
		}
	}

	public int execute(QTVRInstance instance, int hotSpotID, int event)
	{
		try
		{
			if (callBacksEnabled && qtvrListener != null && callBackHandler != null)
			{
				// Events 0 and 1 count as entering and 2 as leaving. Any other value also reports
				// entering, because of the initial value.
				boolean mouseEnter = true;

				if (event == 0)
					mouseEnter = true;

				else if (event == 1)
					mouseEnter = true;

				else if (event == 2)
					mouseEnter = false;

				callBackHandler.addEvent(new MouseOverHotSpotEvent(hotSpotID, mouseEnter));
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in QTMouseOverHotSpot.execute(): " + e);
		}

		//Not sure what the argument returned from this method does, just return 0.
		return 0;
	}

	public int execute(QTVRInstance instance, int nodeID)
	{
		try
		{
			debugOut("Entering a QTVR node, nodeID: " + nodeID, Debug.HIGH);
		}
		catch (Exception e)
		{
			debugOut("Exception in QTVREnteringNode.execute(): " + e);
		}

		//Not sure what the argument returned from this method does, just return 0.
		return 0;
	}

	public int execute(QTVRInstance instance, int previousNodeID, int nodeID, boolean[] nodeWasInitialized)
	{
		try
		{
			if (callBacksEnabled)
			{
				// Both node IDs are stored before the thread starts. jumpBack() later uses
				// previousNodeID as its target.
				this.previousNodeID = previousNodeID;
				this.currentNodeID = nodeID;

				// The runnable reads currentNodeID when it runs, not when it is created. If
				// another node change happens first, it reports the newer node.
				Runnable nodeEnterer = new Runnable()
				{
					public void run()
					{
						try
						{
							if (qtvrListener != null)
								qtvrListener.nodeEntered(currentNodeID);
						}
						catch (Exception e)
						{
							debugOut("Exception while calling qtvrListener.nodeEntered(): " + e);
						}
					}
				};

				// The listener is called on its own thread, so QuickTime's leaving-node callback
				// returns without waiting on listener code.
				Thread nodeEntererThread = new Thread(nodeEnterer);
				nodeEntererThread.start();

				debugOut("Leaving a QTVR node, from node: " + previousNodeID + ", to node: " + nodeID, Debug.HIGH);
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in QTVRLeavingNode.execute(): " + e);
		}

		//Not sure what the argument returned from this method does, just return 0.
		return 0;
	}

	public int execute(QTVRInstance instance, QDGraphics graphics)
	{
		try
		{
			debugOut("Imaging complete", Debug.HIGH);
		}
		catch (Exception e)
		{
			debugOut("Exception in QTVRImagingComplete.execute(): " + e);
		}

		//Not sure what the argument returned from this method does, just return 0.
		return 0;
	}

	/**
	 * Intercepts QTVR messages once call backs are enabled.
	 */
	public boolean execute(QTVRInstance instance, QTVRInterceptRecord rec)
	{
		// Until the loader thread calls enableCallBacks(), every intercepted message returns true
		// without being forwarded to QuickTime.
		if (!callBacksEnabled)
			return true;

		String selectorName = "<unknown>";
		try
		{
			String info = "";
			switch (rec.getSelector())
			{
				//Zoom changes (panoramic and object nodes).
				case 8194:
					selectorName = "SetFieldOfViewSelector";
					float fieldOfView = rec.getFieldOfView();
					info = "fieldOfView: " + fieldOfView;

					//Forward on the instruction to change qtvr fieldOfView.
					instance.callInterceptedProc(rec);
					break;


				//Pan changes (panoramic nodes).
				case 8192:
					selectorName = "SetPanAngleSelector";
					float panAngle = rec.getAngle();
					info = "panAngle: " + panAngle;

					//Forward on the instruction to change qtvr panAngle.
					instance.callInterceptedProc(rec);
					break;


				//Tilt changes (panoramic nodes).
				case 8193:
					selectorName = "SetTiltAngleSelector";
					float tiltAngle = rec.getAngle();
					info = "tiltAngle: " + tiltAngle;

					//Forward on the instruction to change qtvr tiltAngle.
					instance.callInterceptedProc(rec);
					break;


				//Scroll changes (object nodes).
				case 8195:
					selectorName = "SetViewCenterSelector";
					QDPoint viewCenter = rec.getViewCenter();
					info = "viewCenter: " + viewCenter;

					//Forward on the instruction to change qtvr viewCenter.
					instance.callInterceptedProc(rec);
					break;


				//Used for detecting when mouse enters a hotSpot.
				case 8196:
					selectorName = "MouseEnterSelector";

					//Forward on the instruction so that QuickTime can do it's magic.
					instance.callInterceptedProc(rec);
					break;


				//Used for detecting when mouse is inside a hotSpot.
				case 8197:
					selectorName = "MouseWithinSelector";

					//Forward on the instruction so that QuickTime can do it's magic.
					instance.callInterceptedProc(rec);
					break;


				//Used for detecting when mouse leaves a hotSpot.
				case 8198:
					selectorName = "MouseLeaveSelector";

					//Forward on the instruction so that QuickTime can do it's magic.
					instance.callInterceptedProc(rec);
					break;


				//Used for detecting when mouse is down.
				case 8199:
					selectorName = "MouseDownSelector";

					//Forward on the instruction so that QuickTime can do it's magic.
					instance.callInterceptedProc(rec);
					break;


				//Used for detecting when mouse is held down.
				case 8200:
					selectorName = "MouseStillDownSelector";

					//Forward on the instruction so that QuickTime can do it's magic.
					instance.callInterceptedProc(rec);
					break;


				//Used for detecting when mouse is up.
				case 8201:
					selectorName = "MouseUpSelector";

					//Forward on the instruction so that QuickTime can do it's magic.
					instance.callInterceptedProc(rec);
					break;


				//Used for detecting when a mouse hits a hotSpot.
				case 8202:
					selectorName = "TriggerHotSpotSelector";
					int hotSpotID = -1;

					// Reads the hot spot ID while holding the qtvrInstance lock, so it does not
					// overlap with other code that synchronizes on the same instance.
					synchronized (qtvrInstance)
					{
						hotSpotID = rec.getHotSpotID();
					}
					info = "hotSpotID: " + hotSpotID;

					// Hot spots the listener does not claim return false here, so QuickTime
					// handles them itself. Insight hot spots are queued for the listener and
					// swallowed by the final return true.
					if (!qtvrListener.isInsightHotSpot(hotSpotID))
					{
						//This is not an Insight hot spot, let QuickTime handle it.
						debugOut("Let QuickTime handle it.", Debug.HIGH);
						return false;
					}
					else
					{
						if (callBackHandler != null)
							callBackHandler.addEvent(new HotSpotActivatedEvent(hotSpotID));
					}
					break;


				//Used for detecting the type of a hotSpot.
				case 8203:
					selectorName = "GetHotSpotTypeSelector";
					hotSpotID = -1;

					synchronized (qtvrInstance)
					{
						hotSpotID = rec.getHotSpotID();
					}
					int hotSpotType = rec.getHotSpotType();
					String hotSpotTypeString = QTUtils.fromOSType(hotSpotType);
					info = "hotSpotID: " + hotSpotID + ", hotSpotType: " + hotSpotType + ", hotSpotTypeString: " + hotSpotTypeString;

					//Forward on the instruction so that QuickTime can do it's magic.
					instance.callInterceptedProc(rec);
					break;
			}

			debugOut("Intercepted "+ selectorName);
			debugOut("     info ==> " + info);
		}
		catch (Exception e)
		{
			debugOut("Exception handling case " + selectorName + ": " + InsightUtilities.getStackTrace(e));
		}

		//We return false when we expect QuickTime to finish the processing we requested.
		//We return true when we have completed processing this message and do not want QuickTime to respond.
		//Returning true indicates that we want to swallow this message.
		return true;
	}

	/**
	 * Method to return a Vector of HotSpotUrls in the current node.
	 */
	public Vector getHotSpotUrls()
	{
		// Without a VR track there are no hot spots (null).
		return qtvrInstance == null ? null : getHotSpotUrls(qtvrInstance, qtvrInstance.getCurrentNodeID());
	}

	/**
	 * Returns a Vector of the insight HotSpotUrls in the given node.
	 */
	public Vector getHotSpotUrls(QTVRInstance qtvrInstance, int nodeID)
	{
		try
		{
			if (qtvrInstance == null)
				return null;

			Vector hotSpotUrls = new Vector();
			AtomContainer nodeInfo = null;
			try
			{
				nodeInfo = qtvrInstance.getNodeInfo(nodeID);
			}
			catch (QTVRException qtvre)
			{
				debugOut("Unable to locate a hotSpotUrl: " + qtvre);
				// A node whose info cannot be read gives an empty list rather than null. Other
				// failures return null.
				return hotSpotUrls;
			}

			int level = 0;
			debugOut("Traversing atom tree to generate hot spot list.");

			//Get the hotspot master parent ('hspa').
			Atom parentID = new Atom(0);
			// Starts from Atom(0), the container root, and looks up the single hot spot parent
			// atom with ID 1.
			Atom hotSpotParent = nodeInfo.findChildByID_Atom(parentID, 1752395873, 1);
			debugOut(level, "hotSpotParent: " + getAtomInfo(hotSpotParent, nodeInfo));
			level += 2;

			//Loop through all children looking for url hotspots.
			Atom hotSpotAtom = new Atom(0);
			// nextChildAnyType with Atom(0) returns the first child. The loop ends when it returns
			// null, so the final pass logs an empty atom description.
			while (hotSpotAtom != null)
			{
				hotSpotAtom = nodeInfo.nextChildAnyType(hotSpotParent, hotSpotAtom);
				debugOut(level, "hotSpotAtom: " + getAtomInfo(hotSpotAtom, nodeInfo));

				//'hots' atom type.
				if (hotSpotAtom != null && nodeInfo.getAtomType(hotSpotAtom) == 1752134771)
				{
					//We got a hotspot atom, now check to see if it is a url hotspot ('url ').
					int hotSpotID = nodeInfo.getAtomID(hotSpotAtom);
					if (qtvrInstance.getHotSpotType(hotSpotID) == 1970433056)
					{
						debugOut("It is a URL hot spot, let's extract the URL.", Debug.HIGH);

						//Traverse the tree to find and extract the url.
						try
						{
							String url = extractHotSpotUrl(hotSpotID, nodeInfo);
							if (url.startsWith("insight://"))
							{
								HotSpotUrl hotSpotUrl = new HotSpotUrl(url);
								hotSpotUrl.setHotSpotID(hotSpotID);
								hotSpotUrls.addElement(hotSpotUrl);
							}
						}
						catch (Exception e)
						{
						}
					}
				}
			}

			return hotSpotUrls;
		}
		catch (Exception e)
		{
			debugOut("Exception in getHotSpotUrls():\n" + InsightUtilities.getStackTrace(e));
			return null;
		}
	}

	/**
	 * Method to return a Vector of QTVR node id's
	 */
	public Vector getNodeList()
	{
		return getNodeList(qtvrInstance);
	}

	/**
	 * Returns a Vector of the QTVR node id's of the given instance.
	 */
	public Vector getNodeList(QTVRInstance qtvrInstance)
	{
		try
		{
			if (qtvrInstance == null)
				return null;

			AtomContainer vrWorld = qtvrInstance.getVRWorld();
			Vector nodeList = new Vector();

			int level = 0;
			debugOut("Traversing atom tree to generate node list.");

			//Get the node master parent ('vrnp').
			Atom parentID = new Atom(0);
			// Node IDs are collected from children of the node parent atom, whose ID is 1, in atom
			// order.
			Atom nodeParent = vrWorld.findChildByID_Atom(parentID, 1987210864, 1);
			debugOut(level, "nodeParent: " + getAtomInfo(nodeParent, vrWorld));
			level += 2;

			Atom nodeIDAtom = new Atom(0);
			while (nodeIDAtom != null)
			{
				nodeIDAtom = vrWorld.nextChildAnyType(nodeParent, nodeIDAtom);
				debugOut(level, "nodeIDAtom: " + getAtomInfo(nodeIDAtom, vrWorld));

				//'vrni' atom type.
				if (nodeIDAtom != null && vrWorld.getAtomType(nodeIDAtom) == 1987210857)
				{
					//Add an integer node id to the nodelist.
					nodeList.addElement( new Integer(vrWorld.getAtomID(nodeIDAtom)) );
				}
			}

			return nodeList;
		}
		catch (Exception e)
		{
			debugOut("Exception in getNodeList(): " + e);
			return null;
		}
	}

	/**
	 * Method to set the QTVR Listener.
	 */
	public void setQtvrListener(QtvrListener qtvrListener)
	{
		this.qtvrListener = qtvrListener;
		// The callback handler is created and started only once. Setting a different listener
		// later does not change the listener that the running handler was built with.
		if (callBackHandler == null && this.qtvrListener != null)
		{
			debugOut("Starting callBackHandler");
			callBackHandler = new QuickTimeCallBackHandler(this.qtvrListener);
			callBackHandler.start();
		}
	}

	/**
	 * Method used to add a MediaFileLoadListener to our list of MediaFileLoadListeners.
	 *@param mediaFileLoadListener The object that will be listening for Media File Load messages.
	 */
	public void addMediaFileLoadListener(MediaFileLoadListener mediaFileLoadListener)
	{
		// A listener that is already registered is not added again, so each listener gets one
		// notification per event.
		if (!mediaFileLoadListeners.contains(mediaFileLoadListener))
			mediaFileLoadListeners.addElement(mediaFileLoadListener);
	}

	/**
	 * Method used to add a MediaRealizationListener to our list of MediaRealizationListeners.
	 *@param mediaRealizationListener The object that will be listening for Media Realization messages.
	 */
	public void addMediaRealizationListener(MediaRealizationListener mediaRealizationListener)
	{
		if (!mediaRealizationListeners.contains(mediaRealizationListener))
			mediaRealizationListeners.addElement(mediaRealizationListener);
	}

	/**
	 * Method used to add a MediaTimeListener to our list of MediaTimeListeners.
	 *@param mediaTimeListener The object that will be listening for MediaTime messages.
	 */
	public void addMediaTimeListener(MediaTimeListener mediaTimeListener)
	{
		if (!mediaTimeListeners.contains(mediaTimeListener))
			mediaTimeListeners.addElement(mediaTimeListener);
	}


	/**
	*  Get flag indicating if the load process started.
	*
	*@return    The loadStarted value
	*/
	public boolean isLoadStarted() {
		return loadStarted;
	}

	/**
	 * Method used to start loading an image.
	 */
	public void startLoading()
	{
		try
		{
			//Locate the secure media URL.
			URL imageFileUrl = SecureMediaURL.getSecureImageURL(imageFile, this);

			debugOut("=========ticket for quicktime "+imageFileUrl.toExternalForm());

			// The flag is set just before the load starts.
			cacheWhenFullyLoaded = true;

			// The URL is handed straight to the load-complete path, so QuickTime streams the movie
			// itself instead of waiting for a separate file loader.
			mediaFileLoadComplete(imageFileUrl);
		}
		catch (Exception e)
		{
			debugOut("Error in startLoading(): " +  InsightUtilities.getStackTrace(e));
		}

		// This is set even if locating the URL or loading failed, so it means "attempted", not
		// "succeeded".
		loadStarted = true;
	}

	/**
	 * Method used to get the component a listener should place on it's panel to display this
	 * image.  If createVisualComponent() has not yet be called this will return null.
	 */
	public Component getVisualComponent()
	{
		return qtCanvas;
	}

	/**
	 * Method used to create the visual componet of this image.
	 */
	public Component createVisualComponent()
	{
		// Builds a new MovieController on every call and replaces movieController. Returns null if
		// QuickTime throws.
		qtCanvas = null;

		try
		{
			movieController = new MovieController(movie);
			qtCanvas = QTFactory.makeQTComponent(movieController).asComponent();
		}
		catch (QTException qte){ qte.printStackTrace(); }

		return qtCanvas;
	}

	public Dimension getMediaSize()
	{
		// Needs createVisualComponent() to have produced a component first; otherwise qtCanvas is
		// null.
		return qtCanvas.getPreferredSize();
	}


	/**
	 *  Method used to set this mediaType active - need when running in multi-viewport mode
	 *
	 *@param  active - true = active, false = not
	 */
	public void setActive(boolean active) {

		if (active)
		{
			if (mediaTimeReporter != null)
				mediaTimeReporter.reportToMediaTimeListeners();
		}
	}

	/**
	 * Method used to set the movie in motion.
	 */
	public void start()
	{
		try
		{
			// A rate of 1 plays forward at normal speed. Each start() retires the old time
			// reporter after a final report, then starts a fresh one.
			movieController.play(1F);

			if (mediaTimeReporter != null)
			{
				mediaTimeReporter.setStillNeeded(false);
				mediaTimeReporter.reportToMediaTimeListeners();
			}
			mediaTimeReporter = new MediaTimeReporter(this, mediaTimeListeners);
			mediaTimeReporter.start();
		}
		catch (Exception qte)
		{
		}
	}

	/**
	 * Method used to stop the movie in it's tracks.
	 */
	public void stop()
	{
		try
		{
			movieController.play(0F);

			if (mediaTimeReporter != null)
				mediaTimeReporter.setStillNeeded(false);
		}
		catch (Exception e)
		{
		}
	}


	/** Method to pause/play the media timer*/
	public void pause()
	{
		try
		{
			double rate = movieController.getPlayRate();
			// Any rate of zero or below is treated as stopped, so the call toggles between play
			// and stop.
			if (rate <= 0)
			{
				start();
			}
			else
			{
				stop();
			}
		}
		catch (Exception e)
		{
		}
	}


	/**
	 * Method to close the movie and movieController.
	 */
	public void close()
	{
		debugOut("Closing.");

		if (QTSession.isInitialized() && (movie != null))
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
					catch (Exception e) {}
				}

				// Closing the QuickTime session also ends every movie in the session, not just
				// this one.
				QTSession.close();
			}
			catch (Exception e)
			{
			}
		}

		// This is always cleared, even when the session was not open, so a running loader thread
		// stops polling.
		continueLoading = false;
	}

	/**
	 * Method used to go to first frame in movie.
	 */
	public void firstFrame()
	{
		try
		{
			if (movie != null)
			{
				movie.goToBeginning();

				if (mediaTimeReporter != null)
					mediaTimeReporter.reportToMediaTimeListeners();
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Method used to go to last frame in movie.
	 */
	public void lastFrame()
	{
		try
		{
			if (movie != null)
			{
				movie.goToEnd();
				if (mediaTimeReporter != null)
					mediaTimeReporter.reportToMediaTimeListeners();
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Method used to go back a few frames in movie.
	 */
	public void frameBack()
	{
		try
		{
			if (movie != null)
			{
				// The step of 50 is in the movie's own time units. For example, with a time scale
				// of 600, 50 units is about 0.083 seconds.
				int timeValue = movie.getTime() - 50;
				movie.setTimeValue(timeValue);

				if (mediaTimeReporter != null)
					mediaTimeReporter.reportTimeToMediaTimeListeners();
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Method used to go forward a few frames in movie.
	 */
	public void frameForward()
	{
		try
		{
			if (movie != null)
			{
				int timeValue = movie.getTime() + 50;
				movie.setTimeValue(timeValue);

				if (mediaTimeReporter != null)
					mediaTimeReporter.reportTimeToMediaTimeListeners();
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Method used to get the current time of the movie.
	 * @return The time since beginning of movie as this InsightMediaPlayer thinks of time.
	 */
	public Time getMediaTime()
	{
		double mediaTime = 0;

		try
		{
			if (QTSession.isInitialized() && (movie != null))
				mediaTime = ((double)movie.getTime()) / movie.getTimeScale();

			// Runs outside the initialization check. If movie is null, the exception is swallowed
			// and 0 seconds is returned.
			movie.task(1000);
		}
		catch(Exception e)
		{
		}

		return new Time(mediaTime);
	}

	/**
	 * Method used to set the time for the current movie.
	 * @param floatTime The time to set this movie to in seconds as this InsightMediaPlayer thinks of time.
	 */
	public void setMediaTime(Time floatTime)
	{
		try
		{
			if (QTSession.isInitialized() && (movie != null))
			{
				int timeDuration = movie.getDuration();
				int timeScale = movie.getTimeScale();
				// Converts seconds to movie units and caps them at the duration. For example, 2.5
				// s at a scale of 600 gives 1500, and if the duration is 1200 the value becomes
				// 1200.
				int timeValue = (int)(floatTime.getSeconds() * timeScale);

				if(timeValue > timeDuration)
					timeValue = timeDuration;

				// Playback is stopped before seeking, so a seek always leaves the movie paused.
				stop();
				movie.setTimeValue(timeValue);

				if (mediaTimeReporter != null)
					mediaTimeReporter.reportTimeToMediaTimeListeners();
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in setMediaTime(): " + e);
		}
	}

	/**
	 * Method to return the duration of the movie.
	 * @return The duration of the movie as this InsightMediaPlayer thinks of time.
	 */
	public Time getDuration()
	{
		double duration = 0;

		try
		{
			if(QTSession.isInitialized() && (movie != null))
				duration = ((double)movie.getDuration()) / movie.getTimeScale();
		}
		catch(Exception e)
		{
		}

		return new Time(duration);
	}

	/**
	 * Method used to get the current volume level of a movie.
	 * @return float value of the volume level for the media (0.0 min to 1.0 max).
	 * @return -1 indicates the currently loaded media does not contain an audio track.(this is here so we can disable the change volume UI action)
	 */
	public float getVolumeLevel()
	{
		float volume = (float)0;

		try
		{
			if(movie != null && hasAudio)
				volume = movie.getVolume();
			else
				volume = -1;
		}
		catch(Exception e)
		{
		}

		return volume;
	}

	/**
	 * Method used to increment the volume level for the media.
	 * Increases the volume 10% for each increment press, up to a maximum of 1.0.
	 */
	public void incrementVolumeLevel()
	{
		try
		{
			if(hasAudio)
			{
				float volume = movie.getVolume();
				float newVolume = volume;
				// Steps up by 0.1 and caps at 1.0. For example, 0.95 becomes 1.0, not 1.05.
				if((volume + 0.1f) <= (float)1)
					newVolume += 0.1f;
				else
					newVolume = (float)1;

				movie.setVolume(newVolume);

				if(mediaTimeReporter != null)
					mediaTimeReporter.reportVolumeToMediaTimeListeners();
			}
		}
		catch(Exception e)
		{
		}
	}

	/**
	 * Method used to decrement the volume level for the media.
	 * Decreases the volume 10% for each decrement press, down to a minimum of 0.
	 */
	public void decrementVolumeLevel()
	{
		try
		{
			if(hasAudio)
			{
				float volume = movie.getVolume();
				float newVolume = volume;
				// Steps down by 0.1 with a floor of 0. For example, 0.05 becomes 0.
				if((volume - 0.1f) >= (float)0)
					newVolume -= 0.1f;
				else
					newVolume = (float)0;

				movie.setVolume(newVolume);

				if(mediaTimeReporter != null)
					mediaTimeReporter.reportVolumeToMediaTimeListeners();
			}
		}
		catch(Exception e)
		{
		}
	}

	/**
	 * Method to jump back to the previous node.
	 */
	public void jumpBack()
	{
		try
		{
			try
			{
				if ( qtvrInstance != null )
					qtvrInstance.goToNodeID(previousNodeID);
			}
			catch (QTVRException qtvre)
			{
				//-30544 means there is no previous node.
				if (qtvre.errorCode() != -30544)
					throw qtvre;

				debugOut("There is no previous node to jump back to.", Debug.HIGH);
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in jumpBack(): " + e);
		}
	}

	/**
	 * Method to zoom in on a QuickTime VR movie.
	 */
	public void zoomIn()
	{
		try
		{
			if ( qtvrInstance != null )
			{
				float currentFOV = qtvrInstance.getFieldOfView();
				float newFOV = currentFOV - 5;
				// A step that would go below 0 leaves the field of view unchanged. For example, 3
				// stays 3 rather than being clamped.
				if ( newFOV < 0 )
					newFOV = currentFOV;

				qtvrInstance.setFieldOfView(newFOV);
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Method to zoom out on a QuickTime VR movie.
	 */
	public void zoomOut()
	{
		try
		{
			if ( qtvrInstance != null )
			{
				float currentFOV = qtvrInstance.getFieldOfView();
				float newFOV = currentFOV + 5;
				// A step above 360 leaves the field of view unchanged. For example, 358 stays 358.
				if ( newFOV > 360 )
					newFOV = currentFOV;

				qtvrInstance.setFieldOfView(newFOV);
			}
		}
		catch (Exception e)
		{
		}
	}

	public void showHotSpots()
	{
		debugOut("in showHotSpots()", Debug.HIGH);

		try
		{
			//Get any hotspots that are currently loaded.
			QDGraphics gw = QDGraphics.fromMovie( movie );
			// These methods are looked up by name at run time. If the installed QuickTime for Java
			// lacks them, the exception is caught and logged instead of failing to link.
			int[] hotSpotIDs = (int[])qtvrInstance.getClass().getMethod("getVisibleHotSpots", new Class[]{}).invoke(qtvrInstance, new Object[]{});

			//Loop through each loaded hot spot and display a visual hot spot.
			for ( int i = 0; i < hotSpotIDs.length; i++ )
			{
				gw.setForeColor(QDColor.yellow);
				// Paints each visible hot spot's region in yellow directly into the movie's
				// graphics world.
				gw.paintRgn((Region)qtvrInstance.getClass().getMethod("getHotSpotRegion", new Class[]{Integer.TYPE}).invoke(qtvrInstance, new Object[]{new Integer(hotSpotIDs[i])}));
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in showHotSpots(): " + e);
		}
	}

	public boolean isObjectType()
	{
		//'obje' node type.
		if (qtvrInstance != null)
			return qtvrInstance.getNodeType(qtvrInstance.getCurrentNodeID()) == 1868720741;
		return false;
	}

	public boolean isPanoramaType()
	{
		//'pano' node type.
		if (qtvrInstance != null)
			return qtvrInstance.getNodeType(qtvrInstance.getCurrentNodeID()) == 1885433455;
		return false;
	}

	/**
	 * Method to create a quick time movie from a URL.
	 * @param urlString The URL for the quick time movie.
	 */
	protected void createNewMovieFromURL(String urlString)
	{
		try
		{
			// Opens the session even when the caller has already opened it.
			QTSession.open();
			DataRef dataRef = new DataRef( urlString );
			// The flag 1 is passed to QuickTime as the movie creation flags.
			movie = quicktime.std.movies.Movie.fromDataRef( dataRef, 1 );
			movieController = new MovieController(movie);
			movieController.setKeysEnabled (true);
			movieController.setLooping(false);
			// The controller created just above is replaced by the one built inside
			// createVisualComponent().
			qtCanvas = createVisualComponent();
			movie.setActive( true );
			movieController.activate();
			qtCanvas.setVisible(true);

			try
			{
				//Initialize QTVR.
				QTSession.initializeVR();
			}
			catch (Exception e)
			{
				debugOut("Exception while attempting to initialize QTVR: " + e);
			}

			try
			{
				//Probe for QTVR.
				debugOut("Is QTVR available: " + QTSession.isQTVRAvailable() + ", initialized: " + QTSession.isVRInitialized(), Debug.HIGH);
			}
			catch (Exception e)
			{
				debugOut("Exception while probing for QTVR availability: " + e);
			}

			try
			{
				//Determine if this movie has audio (track with the 'ears' characteristic).
				if (movie.getIndTrackType(1, 1700885107, 2) != null)
					hasAudio = true;
				else
					hasAudio = false;

				//Attempt to get a QuickTime VR track.
				try
				{
					Track track = null;
					int trackCount = movie.getTrackCount();
					// Track indices are 1-based. The first track that yields a VR track is used,
					// and exceptions for non-VR tracks are ignored.
					for (int i = 1; i <= trackCount; i++)
					{
						// The return value of getTrack is not used.
						movie.getTrack(i);
						try
						{
							track = movie.getQTVRTrack(i);
						}
						catch (Exception e) {}

						if (track != null)
							break;
					}

					if (track != null)
					{
						debugOut("Found a VR track: " + track, Debug.HIGH);
						qtvrInstance = new QTVRInstance(track, movieController);

						if (qtvrInstance != null)
						{
							// These three registrations are the ones close() removes. The
							// intercept is installed only for the trigger selector 8202.
							qtvrInstance.setMouseOverHotSpotProc(this, 0);
							qtvrInstance.setLeavingNodeProc(this, 0);
							qtvrInstance.installInterceptProc(8202, this, 0);
						}
					}
					else
						debugOut("Did not find a VR track.", Debug.HIGH);

				}
				catch (Exception e)
				{
					debugOut("Exception while trying to get QTVR track: " + e);
				}

				//Set the volume to the middle.
				if (hasAudio)
				{
				}
				// The volume is set to 0.5 whether or not an audio track was found.
				movie.setVolume(0.5f);
			}
			catch (Exception e)
			{
				//Close the QuickTime movie that did not load.
				QTSession.close();

				debugOut("Exception in createNewMovieFromURL: "+e);
				debugOut ("Launch QTVR using Browser");

				//Launch the media in a browser.
				InsightHelper.launchBrowser(urlString);

				//Notify the listeners that the load failed.
				mediaFileLoadFailed();

				return;
			}

			Runnable loader = new Runnable()
			{
				public void run()
				{
					int loadCount = 0;

					try
					{
						//Get the duration for the movie.
						int duration = movie.getDuration();

						//Log the time that we're starting the download.
						long startTime = System.currentTimeMillis();

						try
						{
							// Polls once a second until the loaded time reaches the movie
							// duration, or until close() clears continueLoading. Both values are
							// in the movie's time scale, so a close() is seen within about one
							// second.
							while(continueLoading && loadCount < duration)
							{
								Thread.sleep(1000);
								loadCount = movie.maxLoadedTimeInMovie();

								Debug.debugOutStay("qt download progress: " + loadCount + ", " + "duration: " + duration + "\r", Debug.HIGH);

								//Report the amount loaded so far.
								setMediaLoadProgress(loadCount, duration);

								// Gives QuickTime up to 10 ms to do pending work on each pass, so
								// the download keeps progressing while this thread is the only one
								// driving the movie.
								movie.task(10);
							}
						}
						catch (Exception e)
						{
							debugOut("Exception monitoring load progress: " + e);
						}

						//Mark loading as complete.
						setMediaLoadProgress(100, 100);

						//Log time taken to download this movie.
						debugOut("Time taken to load QT movie: " + (System.currentTimeMillis() - startTime), Debug.HIGH);

						//Enable callBacks.
						enableCallBacks();

						if (qtvrInstance != null && qtvrListener != null)
						{
							//Notify the qtvrListener that we've entered a node.
							qtvrListener.nodeEntered(qtvrInstance.getCurrentNodeID());
						}
					}
					catch (Exception e) {}
				}
            };

            Thread loaderThread = new Thread(loader, "QTMediaPlayer loader");
            loaderThread.start();

			// Realization listeners are notified as soon as the loader thread starts, not when the
			// download finishes.
			for(int i=0; i<mediaRealizationListeners.size(); i++)
			{
				((MediaRealizationListener)mediaRealizationListeners.elementAt(i)).realizationComplete();
			}
		}
		catch (Exception e)
		{
			//Close the QuickTime movie that did not load.
			QTSession.close();

			//This code is reached when a QuickTime movie is not found at the given URL.
			//This indicates that we should launch the media file in the user's browser.
			debugOut("Exception in createNewMovieFromURL: "+e);
			debugOut ("Launch Media using Browser");
			InsightHelper.launchBrowser(urlString);
			close();
			mediaFileLoadFailed();
		}
	}

	/**
	 * Enable call backs.
	 */
	protected void enableCallBacks()
	{
		callBacksEnabled = true;
	}

	/**
	 * Method used to cache a media file to disk.
	 * @param movie The movie to place into the cache.
	 */
	protected void cacheToDisk(Movie movie)
	{
		cacheWhenFullyLoaded = false;

		try
		{
			// The cache name is derived from the media type, resolution, image ID, format,
			// institution, collection and URL, so the same media maps to the same file.
			String cacheFileName = MediaFileCache.generateFilename(imageFile.mediaType, imageFile.resolution, ""+imageID, imageFile.format, institutionID, collectionID, imageFile.URL.toString());
			debugOut("cacheFileName: " + cacheFileName);
			File cacheFile = new File(MediaFileCache.cacheDirectory + File.separator + cacheFileName);

			URLConnection urlConnection = InsightUtilities.getUrl(imageFile.URL).openConnection();
			urlConnection.connect();

			long contentLength = urlConnection.getContentLength();
			debugOut("contentLength: " + contentLength + ", cacheFile.length(): " + cacheFile.length());

			// An existing cache file is reused only when its length equals the server's content
			// length. An unknown length (-1) never matches.
			if (cacheFile.exists() && contentLength == cacheFile.length())
			{
				debugOut("File already exists in cache.  Using cached version.");
			}
			else
			{
				debugOut("About to create file...");
				QTFile qtFile = new QTFile(cacheFile);
				debugOut("Cache file created: " + qtFile + ", exists: " + qtFile.exists() + ", canWrite: " + qtFile.canWrite());

				debugOut("...Done.");
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in cacheToDisk(): " + e);
		}
	}

	/**
	 * Method to massage the URL we're passing to quick time.
	 */
	private String qtMassageUrl(String url)
	{
		String retString = url;
		if(retString.startsWith("file:") && retString.length() > 6)
		{
			String betweenInChar = "/";
			//The mac version of QT needs the // instead of a just one.
			if (InsightConstants.EXECUTING_ON_MACINTOSH)
				betweenInChar = "//";
			retString = retString.substring(0,6) + betweenInChar + retString.substring(6);
		}
		return retString;
	}

	/**
	 * Method used as callback from MediaFileLoader when media is ready to display.
	 *@param url The URL pointing to the first frame for this media item.
	 */
	public void mediaFileLoadComplete(URL url)
	{
		SecurityManager savedSecurityManager = System.getSecurityManager();
		try
		{
			String urlString = qtMassageUrl(url.toString());
			// Removes the security manager before QuickTime is opened; it is put back once the load is done.
			System.setSecurityManager(null);

			//Only open a QuickTimeSession once!
			if (!QTSession.isInitialized())
				QTSession.open();
			debugOut("Using QuickTime version: " + QTSession.getQTMajorVersion() + "." + QTSession.getQTMinorVersion());
			debugOut("About to create new movie from URL: " + urlString);
			createNewMovieFromURL(urlString);

			debugOut("Creating MediaTimeReporter.");
			// This reporter is replaced by a new one on every start().
			mediaTimeReporter = new MediaTimeReporter(this, mediaTimeListeners);
			mediaTimeReporter.reportToMediaTimeListeners();

			//Shot hot spots are only enabled for QuickTime 5 or newer.
			if(qtvrListener != null)
			{
				// Enabled only when the QuickTime major version is greater than 4.
				qtvrListener.setShotHotSpotsEnabled((QTSession.getQTMajorVersion() > 4));
			}
    	}
    	catch (Exception e)
    	{
			debugOut("Error trying to play qt movie:" + e);
			QTSession.close();
			// close() runs after the session has already been closed, so its isInitialized() check
			// skips the movie teardown and only stops the loader.
			close();
    	}
		System.setSecurityManager(savedSecurityManager);

    	debugOut("Media file load complete.");
	}

	/**
	 * Method used as call back from MediaFileLoader when media file can not be found.
	 */
	public void mediaFileLoadFailed()
	{
		for (int i = 0; i < mediaFileLoadListeners.size(); i++)
			((MediaFileLoadListener)mediaFileLoadListeners.elementAt(i)).mediaFileLoadFailed();
	}


	/**
	 *  Passes the load progress of this media on to the MediaFileLoadListeners.
	 *
	 *@param  currentTimeLoaded the amount loaded so far
	 *@param  duration the total amount
	 */
	public void setMediaLoadProgress(int currentTimeLoaded, int duration)
	{
		for(int i=0; i < mediaFileLoadListeners.size(); i++)
			((MediaFileLoadListener)mediaFileLoadListeners.elementAt(i)).setMediaLoadProgress(currentTimeLoaded, duration);
	}

	public String getInstitutionID() { return institutionID; }

	public String getCollectionID() { return collectionID; }

	public String getVCID()
	{
		// A null VC ID is replaced by "NA" and stored, so later calls return the same value.
		if(vcID == null)
			vcID = "NA";
		return vcID;
	}

	public String toKeyString()
	{
		return CollectionKeyWrapper.toKeyString(this);
	}

	public static void debugOut(String msg)
	{
		debugOut(msg, Debug.MEDIUM);
	}

	public static void debugOut(String msg, int level)
	{
		Debug.debugOut("QuickTimeMediaPlayer" + ": " + msg, level);
	}

	/**
	 * Indents the message by level spaces and always logs at debug level 3.
	 */
	private static void debugOut(int level, String msg)
	{
		//Create a new StringBuffer with a size to match the needed number of spaces.
		StringBuffer indent = new StringBuffer(level + msg.length());

		//Put spaces into the string buffer.
		for (int x = 0; x < level; x++)
			indent.append(" ");

		Debug.debugOut(indent + msg, Debug.HIGH);
	}

	protected static void traverseAtomTree(int level, Atom parentID, AtomContainer atomContainer)
	{
		try
		{
			// A null parent ends the recursion, which happens when a lookup found no atom.
			if (parentID == null)
				return;
			level += 2;

			Atom siblingID = new Atom(0);
			int siblingNumber = 0;

			while (siblingID != null)
			{
				debugOut(level, "");
				siblingID = atomContainer.nextChildAnyType(parentID, siblingID);
				if (siblingID != null)
				{
					debugOut(level, "At sibling number " + siblingNumber + "...");
					debugOut(level, "atom info ==> " + getAtomInfo(siblingID, atomContainer));
					try
					{
						AtomData atomData = atomContainer.getAtomData(siblingID);
						try{debugOut(level, "getCString(): " + atomData.getCString(0));}catch (Exception e){}
						try{debugOut(level, "getPString(): " + atomData.getPString(0));}catch (Exception e){}
						try{debugOut(level, "getShort()  : " + atomData.getShort(0));}catch (Exception e){}
						try{debugOut(level, "getInt()    : " + atomData.getInt(0));}catch (Exception e){}
						try{debugOut(level, "getLong()   : " + atomData.getLong(0));}catch (Exception e){}
						try{debugOut(level, "getFloat()  : " + atomData.getFloat(0));}catch (Exception e){}
						try{debugOut(level, "getDouble() : " + atomData.getDouble(0));}catch (Exception e){}
					}
					catch (StdQTException qte)
					{
						//Exception means there is not data at this level.
						//There must be more atoms nest in this one, traverse that tree of atoms.
						debugOut(level, "Not a leaf node, exploring children...");
						// getAtomData failing with StdQTException is taken to mean the atom has
						// children, so the method recurses one level deeper.
						traverseAtomTree(level, siblingID, atomContainer);
					}
				}

				// siblingNumber counts from 0 and is also incremented on the final pass that finds
				// no sibling.
				siblingNumber++;
			}

			debugOut(level, "No more siblings, go back up the tree...");
		}
		catch (Exception e)
		{
			debugOut("Exception in traverseAtomTree(): " + e);
		}
	}

	protected static String extractHotSpotUrl(int hotSpotID, AtomContainer atomContainer)
	{
		try
		{
			int level = 0;
			debugOut("Traversing atom tree in search of URL for hotSpotID: " + hotSpotID);

			//Get the hotspot master parent ('hspa').
			Atom parentID = new Atom(0);
			Atom hotSpotParent = atomContainer.findChildByID_Atom(parentID, 1752395873, 1);
			debugOut(level, "hotSpotParent: " + getAtomInfo(hotSpotParent, atomContainer));
			level += 2;

			//Get the hotspot atom for this id ('hots').
			Atom hotSpotAtom = new Atom(0);
			// Walks from the hot spot parent to the hot spot with this ID, then to its URL atom
			// with ID 1. A missing atom makes a later call throw, and the method returns null.
			hotSpotAtom = atomContainer.findChildByID_Atom(hotSpotParent, 1752134771, hotSpotID);
			debugOut(level, "hotSpotAtom: " + getAtomInfo(hotSpotAtom, atomContainer));
			level += 2;

			//Get the url atom of the hotspot ('url ').
			Atom hotSpotUrl = new Atom(0);
			hotSpotUrl = atomContainer.findChildByID_Atom(hotSpotAtom, 1970433056, 1);
			debugOut(level, "hotSpotUrl: " + getAtomInfo(hotSpotUrl, atomContainer));

			//Get the url cString.
			AtomData atomData = atomContainer.getAtomData(hotSpotUrl);
			String urlString = atomData.getCString(0);
			// Falls back to reading a Pascal string when the C string is null or empty.
			if (urlString == null || urlString.length() == 0)
				urlString = atomData.getPString(0);
			debugOut(level, "url: " + urlString);
			return urlString;
		}
		catch (Exception e)
		{
			debugOut("Exception in extractHotSpotUrl(): " + e);
			return null;
		}
	}

	/**
	 * Returns an empty string for a null atom or container, and on any failure.
	 */
	protected static String getAtomInfo(Atom atomID, AtomContainer atomContainer)
	{
		String info = "";
		try
		{
			if (atomID != null && atomContainer != null)
			{
				int atomType = atomContainer.getAtomType(atomID);
				info = "type: " + QTUtils.fromOSType(atomType) + " (0x" + Integer.toHexString(atomType) + ")" + ", id: " + atomContainer.getAtomID(atomID);
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in getAtomInfo(): " + e);
		}

		return info;
	}
}
