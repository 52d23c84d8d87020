/*
 * Fetches XML documents from http URLs, saves each document's raw text to a file in the registry
 * directory, parses it into a DOM, and keeps a map of these repositories that is persisted with
 * Java serialization. The constructor calls restoreRegistry, which reloads the saved map and
 * refreshes each entry through refreshRegistryUrl; that method calls URLUtils.readURL, and on a
 * 200 response put writes the data to disk and calls processDocument. Every change to registryMap
 * notifies it, waking the daemon thread in run, which re-serializes the whole map to the registry
 * file. restoreRegistry must run before that thread starts, because it sets registryFile and
 * repositoryParent.
 */
package com.talrabex.insight.oai.util;

import com.talrabex.insight.oai.iface.IMessageWriter;
import com.talrabex.insight.oai.iface.IOAIConstants;
import com.talrabex.insight.oai.iface.IRegistry;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.rmi.server.UID;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 *	oaidirectory - OAI Registry Manager.<br>
 *	<br>
 */

public class URLRegistry implements IRegistry, IOAIConstants, Runnable
{
	protected HashMap registryMap;
	/**
	 * Filled only in restoreRegistry, keyed by each repository's own URL, for restored entries
	 * that already carry a parsed document.
	 */
	protected HashMap repositoryMap;
	protected File registryFile;
	/**
	 * In the shown code this is used only as a lock, so that only one document is parsed at a time
	 * across threads.
	 */
	protected DocumentBuilder builder;
	protected String gatewayURL;
	protected IMessageWriter logger = IMessageWriter.NULL_MESSAGE_WRITER;
	/**
	 * Static, so each new instance's restoreRegistry replaces the directory seen by every instance
	 * and by getRepositoryParent.
	 */
	protected static File repositoryParent = null;
	
	/**
	 * Return the location of repository data
	 */
	public static File getRepositoryParent()
	{
		return repositoryParent;
	}

	/**
	 * Public access to the global Registry
	 */
	public URLRegistry(IMessageWriter logger, String path, String gatewayUrl, DocumentBuilder docBuilder) throws IOException
	{
		Assert.notNull(path);
		Assert.notNull(docBuilder);
		Assert.notNull(gatewayUrl);

		if (logger != null)
		{
			this.logger = logger;
		}

		builder = docBuilder;
		gatewayURL = gatewayUrl;
		// The gateway URL always ends with '/' after this, whatever the caller passed.
		if (!gatewayURL.endsWith("/"))
		{
			gatewayURL = gatewayURL + "/";
		}
		restoreRegistry(path);
		// The writer thread starts only after the restore, and as a daemon it does not keep the
		// JVM alive.
		Thread t = new Thread(this, "URLRegistry");
		t.setDaemon(true);
		t.start();
	}

	/**
	 * Restore registry from disk or create it if it does not exist
	 */
	protected void restoreRegistry(String path) throws IOException
	{
		registryFile = new File(path);

		// Repository data files created by put sit next to the registry file in this directory; a
		// failed mkdirs is only logged, and later writes may then fail.
		repositoryParent = registryFile.getParentFile();
		if (!repositoryParent.exists())
		{
			if(repositoryParent.mkdirs())
			{
				logger.writeInfo("soai.registry.path.create", new Object[]{registryFile.getParent()});
			} 
			else
			{
				logger.writeWarning("soai.registry.path.badcreate", new Object[]{registryFile.getParent()});
			}
		} 
		else
		{
			if (!(repositoryParent.canRead() && repositoryParent.canWrite()))
			{
				logger.writeWarning("soai.registry.path.perms", new Object[]{registryFile.getParent()});
			}
		}
		repositoryMap = new HashMap();
		if (registryFile.exists())
		{
			// The loader returns null when the file is unreadable or not a serialized object, and
			// that null is replaced by an empty map.
			registryMap = (HashMap) loadSerializeableObjectFromFS(repositoryParent, registryFile.getName());
			if (registryMap == null)
				registryMap = new HashMap();
			logger.writeInfo("soai.registry.restore");

	        // loop through list of repositories from when we last ran and refresh them
	        Iterator i = registryMap.keySet().iterator();
			// Keys are copied out first because refreshRegistryUrl can put into or remove from
			// registryMap, which would break an iterator still open on its key set.
			Vector mapKeysV = new Vector();
			while (i.hasNext())
			{
				String mapKey = (String) i.next();
				// Stored keys lack the scheme, so it is added back here to form a fetchable URL.
				mapKeysV.add("http://" + mapKey);
			}

	        for (Iterator j = mapKeysV.iterator(); j.hasNext();)
	        {
	        	String key = (String) j.next();
	        	StaticRepository repo = refreshRegistryUrl(key);
				if (repo == null)
					continue;
				repo.setLogger(logger);
	        	// An entry without a parsed document is parsed on its own background thread from
	        	// its saved file, so the constructor does not wait for it.
	        	if (repo.getRepositoryDocument() == null)
	        		loadDocument(repo, key);
	        	else
	        		repositoryMap.put(repo.getRepositoryUrl(), repo);
	        }
		} 
		else
		{
			registryMap = new HashMap();
			logger.writeInfo("soai.registry.create");
		}
	}

	/**
	 * Refresh a particular URL Repository
	 */
	public StaticRepository refreshRegistryUrl(String url) throws IOException
	{
		StaticRepository repo = null;
		URLResponseResult urlResult = null;
		long lastModified = Long.MIN_VALUE;
		if (url != null)
		{
			boolean newRepository = false;
			String mapKey = url.substring(7);
			synchronized (this)
			{
				repo = (StaticRepository) get(mapKey);
				if (repo == null)
				{
					repo = new StaticRepository(mapKey);
					newRepository = true;
				}
				repo.setLogger(logger);
			}
			// An existing repository still being parsed is returned without fetching again.
			if (newRepository == false && repo.getStatus() == StaticRepository.STATUS_INITIALIZING)
			{
				return repo;
			}
			urlResult = repo.getResponseResult();
			// Long.MIN_VALUE tells readURL to send no If-Modified-Since header, which is the case
			// for a new repository.
			lastModified = (urlResult != null ? urlResult.getLastModifiedDate() : Long.MIN_VALUE);
			logger.writeInfo("soai.registry.read", new Object[]{url});
			long now = System.currentTimeMillis();
			urlResult = URLUtils.readURL(url, lastModified);
			repo.setResponseResult(urlResult);
			// A failed connection or read leaves the map unchanged; only the failed result is
			// stored on the repository.
			if (urlResult.isValidResponse() == false)
			{
				return repo;
			}

			switch (urlResult.getResponseCode())
			{
			case URLResponseResult.HTTP_NOT_FOUND:
			case URLResponseResult.HTTP_FORBIDDEN:
				remove(mapKey);
				logger.writeInfo("soai.registry.unavailable", new Object[]{url});
				break;

			case URLResponseResult.HTTP_OK:
				logger.writeInfo("soai.registry.readcomplete", new Object[]{url, "" + (System.currentTimeMillis() - now)});
				// Replaces the date sent with the request by the current time, so the next refresh
				// asks only for changes made after this fetch.
				urlResult.setLastModifiedDate(System.currentTimeMillis());
				put(mapKey, repo);
				break;

			case URLResponseResult.HTTP_NOT_MODIFIED:
				logger.writeInfo("soai.registry.unchanged", new Object[]{url});
				break;

			// For any other status code null is returned, and restoreRegistry then skips that key.
			default:
				return null;
			}
		}
		return repo;
	}

	/**
	 * Read Object in from disk
	 */
	public Serializable loadSerializeableObjectFromFS(File baseDir, String fileName)
	{
		// Returns null for missing arguments, a directory, a missing or unreadable file, or any
		// read or deserialization error.
		if (baseDir == null || fileName == null || fileName.trim().equals(""))
			return null;

		File oFile = new File(baseDir, fileName);

		if (oFile.isDirectory() || !oFile.exists() || !oFile.canRead())
			return null;

		ObjectInputStream oi;
		Serializable so;
		try
		{
			oi = new ObjectInputStream(new BufferedInputStream(new FileInputStream(oFile), 4096));
			so = (Serializable) oi.readObject();
			oi.close();
		} 
		catch (Exception e)
		{
			so = null;
		}
		return so;
	}

	/**
	 * Write Object out to disk
	 */
	public boolean writeSerializeableObjectToFS(File baseDir, String fileName, Serializable obj, boolean overwrite)
	{
		if (baseDir == null || obj == null)
			return false;

		File oFile = new File(baseDir, fileName);

		// Returns false instead of throwing for a directory, an existing file when overwrite is
		// false, or the listed permission case; an IOException while writing also gives false.
		if (oFile.isDirectory() || (oFile.exists() && !overwrite) || (!oFile.canRead() && oFile.canWrite()))
			return false;

		ObjectOutputStream os;
		try
		{
			os = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(oFile), 4096));
			os.writeObject(obj);
			os.flush();
			os.close();
		} 
		catch (IOException e)
		{
			return false;
		}
		return true;
	}

	// Delegate map functionality

	public int size()
	{
		return registryMap.size();
	}

	public boolean isEmpty()
	{
		return registryMap.isEmpty();
	}

	public boolean containsKey(Object key)
	{
		return registryMap.containsKey(key);
	}

	public boolean containsValue(Object value)
	{
		return registryMap.containsValue(value);
	}

	public Object get(Object key)
	{
		return registryMap.get(key);
	}

	public Object put(Object key, Object value)
	{
		// A null key is neither stored nor signalled.
		if (key == null)
			return null;
		StaticRepository prev;
		synchronized (registryMap)
		{
			prev = (StaticRepository) registryMap.put(key, value);
		}
		StaticRepository rep = (StaticRepository) value;
		URLResponseResult result = rep.getResponseResult();

		try
		{
			if (result.getUrlData() != null)
			{
				// copy data locally so we can release the reference to large block of data ASAP
				String tData = result.getUrlData();
				result.clearUrlData();
				if (rep.getFileData() == null)
				{
					// Reuses the repository's earlier file on refresh; a new file is named from a
					// UID with ':' replaced by '_', because some file systems reject colons in
					// names.
					rep.setFileData(new File(repositoryParent, (new UID()).toString().replace(':', '_')));
				}
				BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(rep.getFileData()), "UTF8"));
				// The writer thread cannot save the map until this block exits, so the map on disk
				// already holds the entry with its URL data cleared.
				synchronized (registryMap)
				{
					registryMap.notify();
				}
				out.write(tData);
				out.flush();
				out.close();
				processDocument(rep);
				// A document that fails to parse leads to its file being deleted and its entry
				// removed, and the map is saved again without it.
				if (rep.getStatus() == StaticRepository.STATUS_OK)
				{
					logger.writeInfo("soai.registry.file.saved", new Object[]{rep.getFileData().getCanonicalPath()});
					logger.writeInfo("soai.registry.register", new Object[]{key});
				} 
				else
				{
					rep.getFileData().delete();
					synchronized (registryMap)
					{
						registryMap.remove(key);
						registryMap.notify();
					}
					logger.writeInfo("soai.registry.file.deregistered", new Object[]{rep.getFileData().getCanonicalPath()});
				}
			} 
			else
			{
				// With no new data the entry was still replaced, so the map is saved all the same.
				synchronized (registryMap)
				{
					registryMap.notify();
				}
			}
		} 
		catch (IOException e)
		{
			logger.writeError("soai.registry.file.error", e);
		}
		return prev;
	}

	protected void loadDocument(StaticRepository rep, String url)
	{
		final StaticRepository repository = rep;
		// Each call starts a separate non-daemon thread; parses still run one at a time because of
		// the lock in processDocument.
		Thread t = new Thread("Repository Loader")
		{
			public void run()
			{
				// skip repositories that are already being parsed
				if (repository.getStatus() != 1)
				{
					processDocument(repository);
					logger.writeInfo("soai.registry.restore.url", new Object[]{url});
				}
			}
		};
		t.start();
	}

	protected void processDocument(StaticRepository rep)
	{
		Document repDoc = null;
		DocumentBuilder dBuilder;
		BufferedInputStream in;
		InputStreamReader inStream;
		try
		{
			// A new factory and builder are made for each parse, so the shared builder is never
			// used for parsing.
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// repository documents come from remote hosts; do not resolve external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setExpandEntityReferences(false);
			dBuilder = factory.newDocumentBuilder();
			synchronized(builder)
			{
				long now = System.currentTimeMillis();
				// Marks the repository as initializing before parsing, so a concurrent
				// refreshRegistryUrl returns it without fetching.
				rep.setInitializing();
				logger.writeInfo("soai.registry.parsing", new Object[]{"http://" + rep.getBaseUrl()});
				in = new BufferedInputStream(new FileInputStream(rep.getFileData()), 4096);
				inStream = new InputStreamReader(in, "UTF8");
	
				try
				{
					repDoc = dBuilder.parse(new InputSource(inStream));
				}
				finally
				{
					inStream.close();
				}
				rep.setRepositoryDocument(gatewayURL, repDoc);
				if (rep.getRepositoryDocument() != null)
				{
					logger.writeInfo("soai.registry.parsing.complete", new Object[]{"http://" + rep.getBaseUrl(),  "" + (System.currentTimeMillis() - now)});
				}
			}
		} catch (Exception e)
		{
			// Any failure, including a parser that rejects one of the features set above, leaves
			// the repository with a null document.
			rep.setRepositoryDocument(gatewayURL, null);
			logger.writeInfo("soai.registry.parsing.exception", new Object[]{"http://" + rep.getBaseUrl(), e.getLocalizedMessage()});
		}
	}

	public Object remove(Object key)
	{
		Object removed = null;
		synchronized (registryMap)
		{
			removed = registryMap.remove(key);
			// A key that is not present gives null with no cleanup and no save.
			if (removed != null)
			{
				((StaticRepository) removed).cleanup();
				logger.writeInfo("soai.registry.deregister", new Object[]{key});
				registryMap.notify();
			}
		}
		return removed;
	}

	public void run()
	{
		while (true)
		{
			// Holding the lock while writing blocks put and remove until the file is written.
			synchronized (registryMap)
			{
				try
				{
					// Each notify leads to one full rewrite of the registry file; an interrupt is
					// ignored and the loop waits again.
					registryMap.wait();
					writeSerializeableObjectToFS(repositoryParent, registryFile.getName(), registryMap, true);
					logger.writeInfo("soai.registry.rewrite");
				} 
				catch (InterruptedException e)
				{
				}
			}
		}
	}
}
