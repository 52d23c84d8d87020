/*
 * Wraps a zip archive as a NIO zip file system. openArchiveFile must run before any entry call,
 * since each one goes through zipFileSystem. closeArchiveFile writes the archive out and drops it.
 * getReader and listFiles build on getFileFromZip and on a walk of the archive root.
 */
package com.selmevia.publisher.common.io;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/**
 * One zip archive opened for reading and writing text entries (UTF-8). Opening a file that does
 * not exist creates it; entries written replace entries of the same name.
 */
public class ZipHelper {

	protected String filePath = null;
	protected FileSystem zipFileSystem = null;

	public ZipHelper(String filePath) {
		this.filePath = filePath;
	}

	public boolean openArchiveFile() throws IOException {
		Path path = Paths.get(filePath).toAbsolutePath();
		Map<String, String> env = new HashMap<String, String>();
		env.put("create", "true");
		// The jar: URI scheme selects the zip file system provider, and create=true lets it start
		// a new archive.
		zipFileSystem = FileSystems.newFileSystem(URI.create("jar:" + path.toUri()), env);
		// Returns true in every case; a failure comes out as an IOException instead.
		return true;
	}

	public void closeArchiveFile() {
		if (zipFileSystem != null) {
			try {
				// Closing the zip file system is what writes the changed entries back to the file.
				zipFileSystem.close();
			} catch (IOException e) {
				e.printStackTrace();
				throw new UncheckedIOException(e);
			} finally {
				// Cleared even when close fails, so a second call does nothing.
				zipFileSystem = null;
			}
		}
	}

	public void writeFileIntoZipFile(String entryName, String contents) throws IOException {
		Files.write(zipFileSystem.getPath(entryName), contents.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * The contents of the entry, or null when the archive holds no such entry.
	 */
	public StringBuffer getFileFromZip(String entryName) throws IOException {
		Path entry = zipFileSystem.getPath(entryName);
		if (!Files.exists(entry)) {
			return null;
		}
		return new StringBuffer(new String(Files.readAllBytes(entry), StandardCharsets.UTF_8));
	}

	public Reader getReader(String entryName) throws IOException {
		StringBuffer contents = getFileFromZip(entryName);
		if (contents == null) {
			// Unlike getFileFromZip, which gives null, a missing entry is an IOException here.
			throw new IOException("no entry " + entryName + " in " + filePath);
		}
		return new StringReader(contents.toString());
	}

	public List<String> listFiles() throws IOException {
		List<String> names = new ArrayList<String>();
		try (Stream<Path> paths = Files.walk(zipFileSystem.getPath("/"))) {
			// Paths under the archive root start with a slash, which substring(1) drops:
			// /records/a.xml gives records/a.xml. Directories are left out.
			paths.filter(Files::isRegularFile).forEach(p -> names.add(p.toString().substring(1)));
		}
		return names;
	}

	public String getFilePath() {
		return filePath;
	}
}
