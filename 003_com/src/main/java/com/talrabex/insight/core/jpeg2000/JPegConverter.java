/*
 * Converts image files to JPEG or JPEG2000 using the shared default encoding options that the
 * static initializer loads once. The enabled flag is set only when the codec configures and those
 * defaults load without an exception. convertToJpeg writes a .jpg into the destination folder,
 * re-encoding other formats through ImageIO or the JAI reader and copying .jpg files byte for
 * byte, and returns the image size. That size can be handed to convertToJpeg2000, so the encoder
 * can take the size from it instead of reading the file. convertToJpeg2000Insight instead opens
 * the image in ImageJ, falling back to JAI, and encodes the in-memory image.
 */
package com.talrabex.insight.core.jpeg2000;

import com.talrabex.insight.core.util.CoreUtilities;

import ij.IJ;
import ij.ImagePlus;
import ij.io.FileInfo;
import ij.io.Opener;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import net.sf.ij.jaiio.JAIReader;
import net.sf.ij.jaiio.JAIWriter;

public class JPegConverter {

	/**
	 * Stays false when configuration or the defaults throw. The setter can change it without any
	 * check.
	 */
	private static boolean isJpeg2000Enabled;

	/**
	 * One instance is shared by every conversion in this class, and the encoder writes computed
	 * levels back into it.
	 */
	private static IJPEG2KEncodeParam params;

	static {
		try {
			JPEG2KCodec.configure();
			params = JPEG2KCodec.getDefaultJPEG2KEncodeParam();
			isJpeg2000Enabled = true;
		} catch (Exception e) {
			// On failure params stays null, so later conversions pass null options to the encoder.
			System.out.println("Jpeg2000 is not available");
		}
	}

	/**
	 * Takes width and height from the first ImageIO reader for the file without decoding pixels,
	 * and falls back to a full JAI decode. Returns null when both fail.
	 */
	public static Dimension getImageDimension(File f) {
		Dimension d = null;
		ImageInputStream in = null;
		try {

			in = ImageIO.createImageInputStream(f);

			Iterator readers = ImageIO.getImageReaders(in);

			if (readers.hasNext()) {
				ImageReader reader = (ImageReader) readers.next();
				try {
					reader.setInput(in);
					// Index 0 is the first image in the file, for example the first page of a
					// multi-page TIFF.
					d = new Dimension(reader.getWidth(0), reader.getHeight(0));
					System.out.println("w=" + d.width + ", h=" + d.height);
				} finally {
					reader.dispose();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(e.toString());
		} finally {
			try {

				if (in != null) {
					in.close();
				}
			} catch (Exception e) {}
		}

		// d is still null here when ImageIO found no reader or the reader threw.
		if (d == null) {
			try {
				ImagePlus[] imps = JAIReader.read(f);
				d = new Dimension(imps[0].getWidth(), imps[0].getHeight());
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println(e.toString());
			}
		}

		return d;
	}

	/**
	 * A non-.jpg name gets its last extension replaced, so "a.b.tif" becomes "a.b.jpg". A name
	 * with no dot makes lastIndexOf return -1, and substring then throws. An existing output file
	 * is overwritten.
	 */
	public static Dimension convertToJpeg(String srcFolder,
			String inputFilename, String destinationFolder) throws Exception {
		String outputFilename = inputFilename;
		int width = 0, height = 0;
		Dimension imageDimension = null;
		if (!outputFilename.toLowerCase().endsWith(".jpg")) {
			outputFilename = outputFilename.substring(0,
					outputFilename.lastIndexOf("."))
					+ ".jpg";
			File inputImageFile = new File(srcFolder, inputFilename);
			try {
				BufferedImage image = ImageIO.read(inputImageFile);
				System.err.println(new Date().getTime() + " - image read");

				File tmpJpgFile = new File(destinationFolder, outputFilename);

				if (image != null) {
					// ImageIO.write returns false rather than throwing when no registered writer
					// accepts the image.
					if (!ImageIO.write(image, "jpg", tmpJpgFile)) {
						throw new IOException("No jpg writer for image: " + inputFilename);
					}
					System.err.println(new Date().getTime()
							+ " - image written");
					width = image.getWidth();
					height = image.getHeight();
				} else {
					// fall back to the JAI reader
					JAIWriter writer = new JAIWriter();
					ImagePlus[] imps = JAIReader.read(inputImageFile);
					height = imps[0].getHeight();
					width = imps[0].getWidth();
					writer.setFormatName("jpg");
					writer.write(tmpJpgFile.getPath(), imps[0]);
				}

				// A zero width or height, such as the 0 left after a failed read, makes the method
				// return null instead of an empty Dimension.
				if (height > 0 && width > 0) {
					imageDimension = new Dimension(width, height);
				}

			} catch (Exception e) {
				CoreUtilities.logException(
						"exception generating bitmap input file for kdu_compress",
						e);
				throw new JPEG2KException(e);
			}
		} else {
			// The image is already in JPG format,
			// so we just copy the file from src folder to dest folder
			try {
				// The .jpg is copied unchanged. Its size comes from the source file through
				// getImageDimension.
				File f1 = new File(srcFolder, inputFilename);
				File f2 = new File(destinationFolder, inputFilename);
				InputStream in = new FileInputStream(f1);

				// For Overwrite the file.
				OutputStream out = new FileOutputStream(f2);

				byte[] buf = new byte[1024];
				int len;
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
				in.close();
				out.close();
				System.out.println("File copied.");
				imageDimension = getImageDimension(f1);
			} // File not found
			catch (FileNotFoundException ex) {
				System.out.println(ex.getMessage()
						+ " in the specified directory.");
				// A missing source file is passed on to the caller.
				throw ex;
			} catch (IOException e) {
				System.out.println(e.getMessage());
			}
		}
		return imageDimension;
	}

	/**
	 * Writes destFolder/<name without extension>.jp2. A null imgDimension makes the encoder read
	 * the size itself when it needs one.
	 */
	public static void convertToJpeg2000(String srcFolder,
			String inputFilename, String destFolder, Dimension imgDimension)
			throws Exception {
		String processingStatus = null;
		String outputFilename = destFolder + File.separator
				+ inputFilename.substring(0, inputFilename.lastIndexOf("."))
				+ ".jp2";
		System.err.println(new Date().getTime());

		try {
			System.out.println(new Date().getTime());
			IJPEG2KImageEncoder encoder = JPEG2KCodec
					.createJPEG2KEncoder(outputFilename);
			System.err.println(new Date().getTime());
			// A level count of 0 makes the encoder derive the levels from the image size, and it
			// stores the result in this shared object. Resetting it here keeps the previous
			// image's level count from being reused.
			params.setLevels(0);
			encoder.encode(new File(srcFolder + File.separator + inputFilename), params, imgDimension);

		} catch (IOException e) {
			processingStatus = "PROCESSED_FAIL_OTHER";
			System.out.println("JP2 creation failed: " + e);
			throw e;
		} catch (Exception e) {
			processingStatus = "PROCESSED_FAIL_NODECODER";
			System.out.println("JP2 creation failed: " + e);
			throw e;
		} catch (OutOfMemoryError e) {
			processingStatus = "PROCESSED_FAIL_OUTOFMEMORY";
			System.out.println("JP2 creation failed due to memory limitation: "
					+ e);
			throw e;
		}
	}

	/**
	 * Output goes beside the input with "1.jp2" in place of the extension, so "scan.tif" becomes
	 * "scan1.jp2".
	 */
	public static void convertToJpeg2000Insight(String inputFileName)
			throws Exception {
		ImagePlus ijSource = new Opener().openImage(inputFileName);

		String processingStatus = null;
		if (ijSource == null) {

			try {
				File f = new File(inputFileName);
				ImagePlus[] imps = JAIReader.read(f);
				ijSource = imps[0];
				// An image read through JAI has no original file info. Giving it this file's
				// directory and name lets the encoder, which reads that info, find the source
				// file.
				if (ijSource.getOriginalFileInfo() == null) {
					FileInfo info = ijSource.getFileInfo();
					info.directory = f.getParent();
					info.fileName = f.getName();
					ijSource.setFileInfo(info);
				}

			} catch (Throwable e) {
				processingStatus = "PROCESSED_FAIL_OTHER";
				System.err.println("JAI Failed too...\n" + e.getStackTrace());
				System.runFinalization();
				System.gc();

			}

		}

		String outputFilename = inputFileName.substring(0, inputFileName
				.lastIndexOf("."))
				+ "1.jp2";
		JPEG2KCodec.configure();
		try {
			IJPEG2KImageEncoder encoder = JPEG2KCodec
					.createJPEG2KEncoder(outputFilename);
			encoder.encode(ijSource, params);

			System.out.println("JP2 creation done");
		} catch (IOException e) {
			processingStatus = "PROCESSED_FAIL_OTHER";
			System.out.println("JP2 creation failed: " + e);
			throw e;
		} catch (Exception e) {
			processingStatus = "PROCESSED_FAIL_NODECODER";
			System.out.println("JP2 creation failed: " + e);
			throw e;
		} catch (OutOfMemoryError e) {
			processingStatus = "PROCESSED_FAIL_OUTOFMEMORY";
			System.out.println("JP2 creation failed due to memory limitation: "
					+ e);
			throw e;
		}
	}

	/**
	 * Runs both conversion paths on a sample TIFF and prints each one's elapsed milliseconds. The
	 * second call receives the bare file name, so it resolves against the working directory.
	 */
	public static void main(String[] args) {
		try {
			String srcFolder = "C:\\Documents and Settings\\jdoe\\workspace\\SampleTest\\bookSrcFolder";
			String inputImageName = "0001.tif";
			IJ.openImage(srcFolder + File.separator + inputImageName);

			Date startTime = new Date();
			convertToJpeg2000(srcFolder, inputImageName, srcFolder, null);
			Date endTime = new Date();
			System.err.println("Total time for conversion "
					+ (endTime.getTime() - startTime.getTime()));

			startTime = new Date();
			convertToJpeg2000Insight(inputImageName);
			endTime = new Date();

			System.err.println("Total time for conversion (traditional way) "
					+ (endTime.getTime() - startTime.getTime()));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			System.out.println("Error:" + e.toString());
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println("Error:" + e.toString());
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(e.toString());
		}
	}

	public static boolean isJpeg2000Enabled() {
		return isJpeg2000Enabled;
	}

	public static void setJpeg2000Enabled(boolean isJpeg2000Enabled) {
		JPegConverter.isJpeg2000Enabled = isJpeg2000Enabled;
	}

}
