package com.talrabex.insight.server.inscribe;

import com.talrabex.insight.server.CollectionConnection;
import com.talrabex.insight.server.CriterionValue;
import com.talrabex.insight.server.Field;
import com.talrabex.insight.server.FieldCriterion;
import com.talrabex.insight.server.InsightRequest;
import com.talrabex.insight.server.InsightSmartClient;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.ResultsProgressListener;
import com.talrabex.insight.server.ThreadedGetter;
import com.talrabex.insight.server.UniqueListResultCollector;

import java.util.Vector;

/**
 * Backend thread to retrieve unique list values from the server, one at a time.
 */
public class EntityUniqueListGetter extends ThreadedGetter
{
  // instance variables
  protected int entityTypeID;
  protected Field field;
  protected int relationship;
  protected String comparator;
  protected int threshold;
  protected UniqueListResultCollector ulrc;
  protected ResultsProgressListener rpl;

  /**
   * Constructor for EntityUniqueListGetter -- specifies the parameters you would send to the
   * searcher, the extra conversion info, and the CollectionConnection you want to get your criterion
   * values from.
   *
   * @param entityTypeID the ID of the entity type that is selected by the criterion
   * @param field the Field against which we wish to match the search term
   * @param relationship the special relationship between entities to search for (0 indicates no special relationship)
   * @param comparator the comparator by which we will be limiting field values
   * @param threshold the number by which to limit how many criterion to retrieve
   * @param ulrc a reference to the UniqueListResultCollector so we can directly store results in it
   * @param rpl a reference to the ResultsProgressListener so we can directly report our status to the GUI
   * @param cc the CollectionConnection that will carry the request and
   *           response to and from the server
   * @param isc the client that decides whether retrieval should continue
   */
  public EntityUniqueListGetter(int entityTypeID, Field field, int relationship, String comparator,
      int threshold, UniqueListResultCollector ulrc, ResultsProgressListener rpl, CollectionConnection cc,
      InsightSmartClient isc)
  {
    this.entityTypeID = entityTypeID;
    this.field = field;
    this.relationship = relationship;
    this.comparator = comparator;
    this.threshold = threshold;
    this.ulrc = ulrc;
    this.rpl = rpl;
    this.cc = cc;
    this.isc = isc;

    // Registers with the collector at construction, before run starts. The removeClient at the end
    // of run pairs with this.
    ulrc.addClient(); // increment the count of requestors need results for data to dribble in.
  }

  /**
   * This method will get called when this thread is started via its start() method.
   * Will read in CriterionValue details from the socket.
   * Also sets whether or not the list is complete in UniqueListResultCollector
   */
  public void run()
  {
    Vector records = new Vector(0);
    // Starts true, so a timeout or an exception reports the list as intact with whatever values
    // arrived.
    boolean thresholdIntact = true;

    try
    {
      // Checked before the request is written, so a stopped retrieval sends nothing on the socket.
      if (!this.isc.continueUniqueListRetrieval())
      {
         return;
      }

      // Check in to the socket
      InsightRequest req = InsightRequest.newRequest(103,
          cc.tci, this.isc.getLocalAddress());

      // Write the parameters into the socket.
      req.addIntegerParam("ENTITY_TYPE_ID", entityTypeID);
      req.addObjectParam("FIELD", field);
      req.addIntegerParam("RELATIONSHIP", relationship);

      // The comparator is sent only with a relationship, so the parameter list differs by
      // relationship.
      if (relationship != FieldCriterion.NO_RELATIONSHIP)
      {
        req.addStringParam("COMPARATOR", comparator);
      }
      req.addIntegerParam("THRESHOLD", threshold);

      // Flush pushes the request out before blocking on the reply.
      cc.oos.writeObject(req);
      cc.oos.flush();

      debugOut("Waiting for data -> " + cc.tci.toKeyString(),
          3);
      if (waitWhileKeepAlive(1) > 0)
      {
        if (rpl != null)
        {
          rpl.serverContacted(true);
        }

        // Checked again once the reply is ready, before anything is read from it.
        if (!this.isc.continueUniqueListRetrieval())
        {
          return;
        }

        // Find out if threshold is intact
        thresholdIntact = cc.ois.readBoolean();

        // When false, no count or values follow the flag. Records stays empty and false goes to
        // the collector.
        if (thresholdIntact != false)
        {
          // Read the number of CriterionValue's
          int arraySize = cc.ois.readInt();
          // Total and loaded are both set to the count; for example, 40 values gives (40, 40).
          if (rpl != null)
            rpl.setResultCounts(arraySize, arraySize);

          // Read the values and add them to the list of good ones
          CriterionValue value = null;
          // Every object is read, even empty ones, to keep the stream aligned. Progress is
          // zero-based, so the last report is arraySize - 1.
          for (int i = 0; i < arraySize; i++)
          {
            if (!this.isc.continueUniqueListRetrieval())
            {
              return;
            }

            value = (CriterionValue) cc.ois.readObject();

            if (value != null && !value.isEmpty())
              records.add(value);

            if (rpl != null)
              rpl.setResultProgress(i);
          }

          if (rpl != null)
            rpl.resultLoadComplete();
        }
      }
      else // if waitWhileKeepAlive(1) <= 0
      {
        debugOut("(waitWhileKeepAlive(1) > 0) returned false -> " + cc.tci.toKeyString(),
            3);
      }
    }
    catch (Exception ex)
    {
      // Values read before the failure are still handed to the collector below.
      debugOut("Exception in run():\n" + InsightUtilities.getStackTrace(ex), 2);
      if (rpl != null)
        rpl.resultLoadFailed();
    }

    // Add the values and thresholdIntact status to the ResultCollector
    ulrc.addResult(records, thresholdIntact);
    // Remove the client
    debugOut("Calling remove client -> " + cc.tci.toKeyString(), 3);
    ulrc.removeClient();
  }
}
