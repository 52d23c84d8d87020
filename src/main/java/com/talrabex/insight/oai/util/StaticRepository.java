package com.talrabex.insight.oai.util;

import com.talrabex.insight.oai.iface.IMessageWriter;

import java.io.File;
import java.io.Serializable;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A static repository registered with the gateway: its URL (without "http://"), the result of
 * the last read of that URL, the local copy of the data and the parsed repository document.
 * The registry file holds these objects serialized; the document is parsed again from the local
 * copy after a restart.
 */
public class StaticRepository implements Serializable
{
	/**
	 * Changing this makes registry files written before unreadable.
	 */
	static final long serialVersionUID = 1L;

	/** Status while the document is being parsed. */
	public static final int STATUS_INITIALIZING = -1;
	/** Status of a repository whose document is parsed and usable. */
	public static final int STATUS_OK = 0;
	/** Status of a repository whose data could not be parsed. */
	public static final int STATUS_ERROR = 1;

	protected String baseUrl;
	/**
	 * A new repository counts as OK; setInitializing marks the parse, and setRepositoryDocument
	 * settles it.
	 */
	protected int status = STATUS_OK;
	protected URLResponseResult responseResult;
	protected File fileData;
	/**
	 * Not serialized; null after reading back until the document is parsed again from fileData.
	 */
	protected transient Document repositoryDocument;
	/**
	 * Field initializers do not run on deserialization, so after reading back this is null until
	 * setLogger is called.
	 */
	protected transient IMessageWriter logger = IMessageWriter.NULL_MESSAGE_WRITER;

	/**
	 * @param baseUrl the URL of the repository without its "http://"
	 */
	public StaticRepository(String baseUrl)
	{
		this.baseUrl = baseUrl;
	}

	public String getBaseUrl()
	{
		return baseUrl;
	}

	public String getRepositoryUrl()
	{
		return "http://" + baseUrl;
	}

	public void setLogger(IMessageWriter logger)
	{
		// A null argument gives the writer that drops everything, so the field is not null after
		// this call.
		this.logger = (logger != null ? logger : IMessageWriter.NULL_MESSAGE_WRITER);
	}

	public int getStatus()
	{
		return status;
	}

	public void setInitializing()
	{
		status = STATUS_INITIALIZING;
	}

	public URLResponseResult getResponseResult()
	{
		return responseResult;
	}

	public void setResponseResult(URLResponseResult responseResult)
	{
		this.responseResult = responseResult;
	}

	public File getFileData()
	{
		return fileData;
	}

	public void setFileData(File fileData)
	{
		this.fileData = fileData;
	}

	public Document getRepositoryDocument()
	{
		return repositoryDocument;
	}

	/**
	 * Takes the parsed document of the repository served through the given gateway URL; a null
	 * document (the data did not parse) marks the repository as failed.
	 */
	public void setRepositoryDocument(String gatewayURL, Document document)
	{
		repositoryDocument = document;
		// A null document marks the repository as failed; any other document marks it usable.
		status = (document != null ? STATUS_OK : STATUS_ERROR);
	}

	/**
	 * Returns the number of records in the (first) ListRecords section of the document.
	 */
	public long getRecordCount()
	{
		long count = 0;
		if (repositoryDocument != null)
		{
			// Only the first ListRecords section counts.
			Node records = repositoryDocument.getDocumentElement().getElementsByTagName("ListRecords").item(0);
			if (records != null)
			{
				NodeList children = records.getChildNodes();
				for (int i = 0; i < children.getLength(); i++)
				{
					// Only elements count: three records indented on their own lines make seven
					// child nodes but a count of 3.
					if (children.item(i).getNodeType() == Node.ELEMENT_NODE)
						count++;
				}
			}
		}
		return count;
	}

	/**
	 * Drops the document and the local copy of the data, when the repository leaves the
	 * registry.
	 */
	public void cleanup()
	{
		repositoryDocument = null;
		// The result of the delete is ignored; fileData, status and the response result are kept.
		if (fileData != null)
			fileData.delete();
	}
}
