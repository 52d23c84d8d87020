/*
 * Stand-in for Apple MRJ Toolkit (com.apple.mrj, Mac OS Runtime for Java; no
 * registry serves it): MRJFileUtils.
 * File type and creator codes are kept where Mac OS X keeps them, in the
 * file's "com.apple.FinderInfo" extended attribute (type: bytes 0-3,
 * creator: bytes 4-7). There is no creator code database here, so no
 * application is found by its creator code.
 */
package com.apple.mrj;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.attribute.UserDefinedFileAttributeView;

public class MRJFileUtils
{
	/** The extended attribute holding the Finder info */
	static final String FINDER_INFO = "com.apple.FinderInfo";

	/** Size of the Finder info */
	static final int FINDER_INFO_SIZE = 32;

	private MRJFileUtils() {}

	/**
	 * Finds the application that has the given creator code.
	 *
	 * @throws FileNotFoundException always: there is no creator code database here
	 */
	public static File findApplication(MRJOSType creator) throws FileNotFoundException
	{
		throw new FileNotFoundException("No application with creator code " + creator);
	}

	/**
	 * Gets the creator code of the file; four zero characters if it has none.
	 */
	public static MRJOSType getFileCreator(File file) throws IOException
	{
		byte[] info = readFinderInfo(file);
		return new MRJOSType(new String(info, 4, 4, StandardCharsets.ISO_8859_1));
	}

	/**
	 * Sets the creator code of the file.
	 */
	public static void setFileCreator(File file, MRJOSType creator) throws IOException
	{
		byte[] info = readFinderInfo(file);
		byte[] code = creator.toString().getBytes(StandardCharsets.ISO_8859_1);
		for (int i = 0; i < 4; i++)
			info[4 + i] = (i < code.length) ? code[i] : (byte) ' ';

		view(file).write(FINDER_INFO, ByteBuffer.wrap(info));
	}

	static UserDefinedFileAttributeView view(File file) throws IOException
	{
		if (!file.exists())
			throw new FileNotFoundException(file.getPath());

		UserDefinedFileAttributeView view = Files.getFileAttributeView(file.toPath(), UserDefinedFileAttributeView.class);
		if (view == null)
			throw new IOException("The file system keeps no file attributes: " + file);
		return view;
	}

	static byte[] readFinderInfo(File file) throws IOException
	{
		UserDefinedFileAttributeView view = view(file);
		byte[] info = new byte[FINDER_INFO_SIZE];

		if (view.list().contains(FINDER_INFO))
		{
			ByteBuffer buffer = ByteBuffer.allocate(Math.max(view.size(FINDER_INFO), FINDER_INFO_SIZE));
			view.read(FINDER_INFO, buffer);
			buffer.flip();
			buffer.get(info, 0, Math.min(buffer.remaining(), FINDER_INFO_SIZE));
		}
		return info;
	}
}
