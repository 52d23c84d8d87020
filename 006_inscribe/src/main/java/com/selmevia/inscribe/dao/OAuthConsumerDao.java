/*
 * Stores, looks up, lists and deletes OAuth consumer rows in one SQL table, and the caller passes
 * in the JDBC connection on every call. All callers share one instance from getInstance. Every
 * query puts that instance's table name field into its SQL, so setOAuthConsumerTable changes the
 * table for every later call from any caller. The three read methods map rows to OAuthConsumer the
 * same way and parse the stored timestamp text back into a Long. Writes let SQLException reach the
 * caller, while reads log and swallow any exception and return whatever they had built.
 */
package com.selmevia.inscribe.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.oauth.OAuthConsumer;

import org.apache.log4j.Logger;

// Add methods for interacting with the OAuth consumer database here.
public class OAuthConsumerDao extends BaseDao
{
    private static final Logger log = Logger.getLogger(OAuthConsumerDao.class);

    /**
     * Created lazily by getInstance; the second null check inside the lock keeps two threads that
     * both saw null from each building an instance.
     */
    private static OAuthConsumerDao thisInstance = null;
    /**
     * This name is joined into every SQL string rather than bound as a parameter, so it must hold
     * a plain table name; the default applies until setOAuthConsumerTable is called.
     */
    private String oAuthConsumerTable = "LL_OAUTHCONSUMERS";

    /**
     * Private, so instances come only from getInstance.
     */
    private OAuthConsumerDao(){
    }

    public static OAuthConsumerDao getInstance() {
        if (thisInstance == null) {
            synchronized (OAuthConsumerDao.class) {
                // only do this once
                if (thisInstance == null) {
                    thisInstance = new OAuthConsumerDao();
                }
            }
        }
        return thisInstance;
    }

    public void createOAuthConsumer(OAuthConsumer inOAuthConsumer,Connection conn) throws SQLException
    {
        PreparedStatement pstmt = null;
        // The seven placeholders are filled in column order below; consumerId is not in the column
        // list, yet the readers later take it from the row.
        String query = "INSERT INTO " + oAuthConsumerTable +
            "( consumerName, consumerKey, consumerSecret, callBackUrl, " +
            "description, createdTimeStamp, userId ) " +
            " values (?, ?, ?, ?, ?, ?, ? )";
        try
        {
            pstmt = conn.prepareStatement(query);
            int i=1;
            pstmt.setString(i++, inOAuthConsumer.getConsumerName());
            pstmt.setString(i++, inOAuthConsumer.getConsumerKey());
            pstmt.setString(i++, inOAuthConsumer.getConsumerSecret());
            pstmt.setString(i++, inOAuthConsumer.getCallbackURL());
            pstmt.setString(i++, inOAuthConsumer.getDescription());
            // The timestamp is stored as its decimal text, for example 1500000000000 becomes
            // "1500000000000", and the readers turn it back with new Long(...).
            pstmt.setString(i++, String.valueOf(inOAuthConsumer.getCreatedTimeStamp()));
            pstmt.setInt(i++, inOAuthConsumer.getUserId());
            
            // Any SQLException reaches the caller after the finally block passes the statement to
            // closeResources; no commit is issued here, so the connection's commit mode decides
            // when the row becomes visible.
            pstmt.execute();
        }
        finally
        {
        	closeResources(pstmt);
        }
    }

    /**
     * Returns the consumer with the matching key, or null when no row matches or when any
     * exception occurs, since the catch block logs it and goes on.
     */
    public OAuthConsumer getOAuthConsumer(String inConsumerKey,Connection conn) throws SQLException
    {
        String selectSql = "SELECT consumerId, consumerName, consumerKey, consumerSecret, callBackUrl, description, createdTimeStamp, userId FROM "  + oAuthConsumerTable + " WHERE consumerKey=?";
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        OAuthConsumer consumer = null;
        
        try
        {
            pstmt = conn.prepareStatement(selectSql);
            int i=1;
            pstmt.setString(i++, inConsumerKey);
            rs =  pstmt.executeQuery();
            // Only the first matching row is mapped; any further rows with the same key are
            // ignored.
            if (rs != null && rs.next()) 
            {
                // JDBC matches column labels without regard to case, so callbackUrl reads the
                // selected callBackUrl column. A null stored timestamp stays null, while
                // non-numeric text makes new Long throw NumberFormatException, which the catch
                // below turns into a null result.
                consumer = new OAuthConsumer (rs.getString("callbackUrl"),
										      rs.getString("consumerName"), 
										      rs.getString("consumerKey"), 
										      rs.getString("consumerSecret"), 
										      null, 
										      rs.getInt("consumerId"), 
										      rs.getString("description"), 
										      rs.getString("createdTimeStamp") == null ? null : new Long(rs.getString("createdTimeStamp")), 
										      rs.getInt("userId")); 
            }
        }
        catch (Exception e)
        {
            log.error("Error in getOAuthConsumer()");
            e.printStackTrace();
        }
        finally
        {
        	closeResources(pstmt, rs);
        }
        
        return consumer;
    }
    
    
    /**
     * Returns every row of the table, or an empty list for an empty table; if an exception comes
     * partway through, the rows already mapped are returned in place of an error.
     */
    public List<OAuthConsumer> getOAuthConsumers(Connection conn) throws SQLException
    {
        List<OAuthConsumer> consumers = new ArrayList<OAuthConsumer>();
        String selectSql = "SELECT consumerId, consumerName, consumerKey, consumerSecret, callBackUrl, description, createdTimeStamp, userId FROM "  + oAuthConsumerTable;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        
        try
        {
            pstmt = conn.prepareStatement(selectSql);
            rs =  pstmt.executeQuery();
            while (rs.next()) 
            {
            	consumers.add(new OAuthConsumer (rs.getString("callbackUrl"),
			            							  rs.getString("consumerName"), 
			            							  rs.getString("consumerKey"), 
			            							  rs.getString("consumerSecret"), 
			            							  null, 
			            							  rs.getInt("consumerId"), 
			            							  rs.getString("description"), 
			            							  rs.getString("createdTimeStamp") == null ? null : new Long(rs.getString("createdTimeStamp")), 
			            							  rs.getInt("userId"))); 
            }
        }
        catch (Exception e)
        {
            log.error("Error in getOAuthConsumers()");
            e.printStackTrace();
        }
        finally
        {
        	closeResources(pstmt, rs);
        }
        
        return consumers;
    }
    

    /**
     * Uses the same row mapping as getOAuthConsumers, limited to rows whose userId equals the
     * argument; when nothing matches the list is empty.
     */
    public List<OAuthConsumer> getOAuthConsumersByUserId(Connection conn, int userId) throws SQLException
    {
        List<OAuthConsumer> consumers = new ArrayList<OAuthConsumer>();
        String selectSql = "SELECT consumerId, consumerName, consumerKey, consumerSecret, callBackUrl, description, createdTimeStamp, userId FROM "  + oAuthConsumerTable + " WHERE userId = ?";
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        
        try
        {
            pstmt = conn.prepareStatement(selectSql);
            int i=1;
            pstmt.setInt(i++, userId);
            rs =  pstmt.executeQuery();
            while (rs.next()) 
            {
            	consumers.add(new OAuthConsumer (rs.getString("callbackUrl"),
			            							  rs.getString("consumerName"),                 
			            							  rs.getString("consumerKey"),                  
			            							  rs.getString("consumerSecret"),               
			            							  null,                                              
			            							  rs.getInt("consumerId"),  
			            							  rs.getString("description"),                               
			            							  rs.getString("createdTimeStamp") == null ? null : new Long(rs.getString("createdTimeStamp")), 
			            							  rs.getInt("userId"))); 
            }
        }
        catch (Exception e)
        {
            log.error("Error in getOAuthConsumers()");
            e.printStackTrace();
        }
        finally
        {
        	closeResources(pstmt, rs);
        }
        
        return consumers;
    }
    

    /**
     * Removes every row with the given key; the count from executeUpdate is not used, and
     * SQLException reaches the caller.
     */
    public boolean deleteConsumerByKey(String inConsumerKey,Connection conn) throws SQLException
    {
        boolean isConsumerKeyDeleted=false;	
        String deleteSql = "DELETE FROM "  + oAuthConsumerTable + " WHERE consumerKey = ?";
    	PreparedStatement pstmt = null;
    	try
    	{
		    pstmt = conn.prepareStatement(deleteSql);
		    pstmt.setString(1, inConsumerKey);
		    pstmt.executeUpdate();
    	}
    	finally
    	{
        	closeResources(pstmt);
    	}

        return isConsumerKeyDeleted;
    }
	
	/**
	 * Acts on the shared instance, so every later query from any caller uses the new table.
	 */
	public void setOAuthConsumerTable(String oAuthConsumerTable)
	{
		this.oAuthConsumerTable = oAuthConsumerTable;
	}
	
	public String getOAuthConsumerTable()
	{
		return this.oAuthConsumerTable;
	}
	
}
