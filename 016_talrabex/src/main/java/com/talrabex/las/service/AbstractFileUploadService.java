package com.talrabex.las.service;

import com.talrabex.las.LASException;
import com.talrabex.las.security.Login;
import com.talrabex.las.util.ExceptionUtil;
import com.talrabex.las.util.io.InsightWriter;

import java.io.File;
import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.fileupload.util.Streams;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Base file upload service implementation.
 */
public abstract class AbstractFileUploadService implements FileUploadService
{
	protected final Log logger = LogFactory.getLog(getClass());

	protected String outputDirectoryPath = null;
	protected InsightWriter insightWriter = null;

	/**
	 * Do initializing (instantiate, build non-memory resources)
	 * @throws LASException
	 */
	public abstract void init()
	throws LASException;

	/**
	 * Gets the InsightWriter.
	 * @return insightWriter
	 */
	public InsightWriter getInsightWriter() {
		return insightWriter;
	}

	/**
	 * Sets the InsightWriter.
	 * @param theInsightWriter
	 */
	public void setInsightWriter(InsightWriter theInsightWriter) {
		insightWriter = theInsightWriter;
	}

	/**
	 * Gets the output directory path.
	 * @return outputDirectoryPath
	 */
	public String getOutputDirectoryPath() {
		return outputDirectoryPath;
	}

	/**
	 * Sets the output directory path.
	 * @param path The file writer output directory patm
	 */
	public void setOutputDirectoryPath(String path) {
		outputDirectoryPath = path;
	}

	/**
	 * Writes all parts defined in the given request.
	 * @param request The HTTP servlet request
	 * @throws LASException
	 */
	public abstract void write(HttpServletRequest request)
	throws LASException;

	/**
	 * Writes all parts defined in the given request.
	 * @param request The HTTP servlet request
	 * @param outputDir Target directory where new files are stored
	 * @throws LASException error.file-upload-failed
	 */
	public void write(HttpServletRequest request, String outputDir)
	throws LASException
	{
		ServletFileUpload upload = new ServletFileUpload();
        FileItemStream item = null;
        InputStream stream = null;
        try {
            FileItemIterator iter = upload.getItemIterator(request);
            while (iter.hasNext()) {
                item = iter.next();
                String name = item.getFieldName();
                stream = item.openStream();

                if (item.isFormField()) {
                    // Form fields are read fully and only logged; their values are not used.
                    logger.info("Form field = "+name+", value = "+Streams.asString(stream));
                }
                else {
                    logger.info("File field = "+name+", file name = "+item.getName());
                    String separator = System.getProperty("file.separator");
                    String dirPath = outputDir+separator;
                    // The client-supplied file name is appended to the directory, so it may
                    // contain relative parts.
                    String filePath = dirPath+item.getName();
                    // Both paths are made canonical so that names such as ../x resolving outside
                    // outputDir are rejected below.
                    String basePath = new File(dirPath).getCanonicalPath();
                    // A trailing separator keeps a sibling directory sharing the prefix, e.g.
                    // /data/up2 against /data/up, from passing the check.
                    if (!basePath.endsWith(separator)) {
                        basePath = basePath+separator;
                    }
                    if (!new File(filePath).getCanonicalPath().startsWith(basePath)) {
                        ExceptionUtil.throwLASException("error.file-upload-failed");
                    }
                    write(stream, filePath);

                    // The last six characters of the written path decide whether this upload is an
                    // image; e.g. name.jpeg ends with .jpeg and is renamed.
                    String srcFilePath = insightWriter.getResource().toString();
                    if (srcFilePath.substring(srcFilePath.length() - 6).contains(".jpg") || srcFilePath.substring(srcFilePath.length() - 6).contains(".jpeg")) {
						Login login = (Login)request.getSession().getAttribute("login");
						// The target name is built from the session login, so an image upload
						// needs a login attribute in the session.
						String targetFileName = "luna-"+login.getInstitutionId()+"-"+login.getCollectionId()+"-"+login.getVcId()+".jpg";
						// Any older image with the same target name is removed first so the rename
						// can take its place.
						removeFile(outputDirectoryPath + "/" + targetFileName);
						renameFile(insightWriter.getResource().toString(), outputDirectoryPath + "/" + targetFileName);
					}
                }
            }
        }
        catch (LASException le) {
            throw le;
        }
        catch (Exception e) {
        	ExceptionUtil.throwLASException("error.file-upload-failed");
        }
        finally {
            // Only the last opened stream is closed here; each earlier item's stream is replaced
            // when the next item is opened.
            try {
				stream.close();
			}
            catch (Exception e) {
				e.printStackTrace();
			}
        }
	}

	/**
	 * Writes to the underlying Insight output stream.
	 * @param stream Any InputStream such as HTTP multi-part upload stream
	 * @param filePath file Path to store data
	 * @throws LASException error.directory-path-required, error.file-upload-output
	 */
	protected void write(InputStream stream, String filePath)
	throws LASException {
		// The check runs before each write, so an unset output directory fails every file part.
		if (outputDirectoryPath == null || outputDirectoryPath.length() == 0) {
			ExceptionUtil.throwLASException("error.directory-path-required");
		}
		insightWriter.setResource(filePath);
		insightWriter.init();
		// Data is copied in chunks of at most this many bytes; only the count read each time is
		// written.
		byte[] b = new byte[1024000];
		int num = -1;

		try {
			while ((num = stream.read(b, 0, b.length)) != -1) {
				insightWriter.write(b, num);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			ExceptionUtil.throwLASException("error.file-upload-output", e.getMessage());
		}
		finally {
			// Flush and close run even after a failed read, so the writer is released in all
			// cases.
			insightWriter.flush();
			insightWriter.close();
		}
    }

	/**
	 * Finalizes all indexes to merge existing segments.
	 * @throws Exception
	 */
	public void finalizeIndexes()
	throws Exception {
	}

	/**
	 * Removes the given path.
	 * @param path path of the file to be removed
	 * @return boolean true if file was successfully removed, false otherwise
	 * @throws Exception
	 */
	public boolean removeFile(String path)
	throws Exception {
		boolean removed = false;
		if (path == null) return false;
		File file = new File(path);
		boolean fileExists = false;
		if (file != null) {
			fileExists = file.exists();
			// Only the directory's direct entries are deleted; a nested directory is not emptied
			// and its delete fails.
			if (file.isDirectory()) {
				String[] fileList = file.list();
				if (fileList != null) {
					for (int i = 0; i < fileList.length; i++) {
						if (fileList[i] != null) {
							File f = new File(path+System.getProperty("file.separator")+fileList[i]);
							boolean fileRemoved = false;
							if (f != null) {
								fileRemoved = f.delete();
							}
						}
					}
				}
			}
			// A directory still holding entries is not removed, and false is returned.
			if (fileExists) removed = file.delete();
		}
		if (!fileExists) logger.info("did not remove "+path+" (does not exist)");
		else if (removed) logger.info("removed "+path);
		else logger.info("could not remove "+path);

		return removed;
	}

	/**
	 * Renames old dir to new given path.
	 * @param fromPath path of the file to be renamed
	 * @param toPath path of the file after renaming
	 * @return boolean true if file was successfully renamed, false otherwise
	 * @throws Exception
	 */
	public boolean renameFile(String fromPath, String toPath)
	throws Exception {
		boolean renamed = false;
		File dir = new File(fromPath);
		// Rename may fail across file systems or when the target exists; the result is only logged
		// and returned.
		renamed = dir.renameTo(new File(toPath));
		if (renamed) logger.info("renamed "+fromPath+" to "+toPath);
		else logger.info("could not rename "+fromPath+" to "+toPath);

		return renamed;
	}

	/**
	 * Gets the command used to process the request. 
	 * @return command
	 */
	public String getCommand() {
		return null;
	}

	/**
	 * Sets the command name used to process the request. 
	 * @param command The command used to process the request
	 */
	public void setCommand(String command) {
	}

	/**
	 * Checks whether the given file name exists.
	 * @param filename The file name to be checked.
	 * @return true if exists, false otherwise
	 */
	public boolean exists(String filename) {
		boolean exists = false;
		if (filename != null) {
			// The name is resolved against the configured output directory, not against any
			// per-request directory.
			String path = outputDirectoryPath + System.getProperty("file.separator") + filename;
			File f = new File(path);
			exists = f.exists();
		}
		return exists;
	}
}
