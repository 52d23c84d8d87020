/*
 * Converts source images into JPEG or JPEG2000 files. A static block configures the JPEG2000 codec
 * once and keeps one default parameter object, which both JPEG2000 methods hand to the encoder. If
 * configuring throws, the enabled flag stays false and that object stays null. convertToJpeg
 * re-encodes non-JPEG input through ImageIO, or through the JAI reader and writer when ImageIO
 * cannot decode it, and copies .jpg input byte for byte. getImageDimension supplies sizes by the
 * same two routes.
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
	 * Becomes true only when the static block finishes without an exception; setJpeg2000Enabled
	 * can override it later.
	 */
	private static boolean isJpeg2000Enabled = false;

	/**
	 * One instance is shared by every conversion call, so a setting changed on it by one call
	 * stays in place for the next.
	 */
	private static IJPEG2KEncodeParam params = null;

	static {
		try {
			JPEG2KCodec.configure();
			params = JPEG2KCodec.getDefaultJPEG2KEncodeParam();
			isJpeg2000Enabled = true;
		} catch (Exception ex) {
			System.out.println("Jpeg2000 is not available");
		}

	}

	/**
	 * Takes width and height of the first image from the first ImageIO reader that accepts the
	 * stream. If no reader matches or reading fails, it decodes the whole file with JAIReader and
	 * uses its first image. Failures are printed, not thrown, and the result is null if both
	 * routes fail.
	 */
	public static Dimension getImageDimension(File imgFile) {
		Dimension result = null;
		ImageInputStream iis=null;
		try {
			iis = ImageIO.createImageInputStream(imgFile);
			Iterator readers = ImageIO.getImageReaders(iis);
			if (readers.hasNext()) {
				ImageReader reader = (ImageReader) readers.next();
				try {
					reader.setInput(iis);
					result = new Dimension(reader.getWidth(0), reader
							.getHeight(0));
					System.out.println("w=" + result.width + ", h="
							+ result.height);
				} finally {
					// Disposing in finally releases the reader even when getWidth or getHeight
					// throws.
					reader.dispose();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(e.toString());
		}
		finally{
			// Errors while closing are swallowed so they cannot replace an already computed
			// result.
			try{
				if(iis!=null){
					iis.close();
				}
			}catch(Exception e){
			}
		}
		if (result == null) {
			try {
				ImagePlus[] myImages = JAIReader.read(imgFile);
				result = new Dimension(myImages[0].getWidth(), myImages[0]
						.getHeight());
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println(e.toString());
			}
		}

		return result;
	}

	
	/**
	 * Converts the original images into JPEG format
	 * @param srcFolder
	 * @param fileName
	 * @param dstFolder
	 * @return the image dimension, or null if it could not be determined
	 * @throws Exception
	 */
	public static Dimension convertToJpeg(String srcFolder, String fileName, String dstFolder) throws Exception {

		String outfilename = fileName;
		File outfile = null;

		int resol = 0;
		int h = 0;
		int w = 0;
		Dimension result = null;

		// The check ignores case, so "a.JPG" is copied unchanged under its own name, while
		// "page.tif" is written as "page.jpg" in dstFolder.
		if (!outfilename.toLowerCase().endsWith(".jpg")) {
			outfilename = outfilename.substring(0, outfilename.lastIndexOf("."))
					+ ".jpg";

			File imageFile = new File(srcFolder, fileName);
			try {
				BufferedImage bufferedImage = ImageIO.read(imageFile);

				System.err.println(new Date().getTime() + " - image read");
				outfile = new File(dstFolder, outfilename);

				// ImageIO.read returns null when no registered reader recognises the file; only
				// then is the JAI route used, and it keeps just the first image.
				if (bufferedImage != null) {
					// ImageIO.write returns false rather than throwing when no writer accepts the
					// image; turning that into an exception stops an unwritten file from being
					// reported as a success.
					if (!ImageIO.write(bufferedImage, "jpg", outfile)) {
						throw new IOException("No jpg writer for image: " + fileName);
					}
					System.err
							.println(new Date().getTime() + " - image written");
					w = bufferedImage.getWidth();
					h = bufferedImage.getHeight();
				} else {

					JAIWriter writer=new JAIWriter();
					ImagePlus myImages[] = JAIReader.read(imageFile);
					h = myImages[0].getHeight();
					w = myImages[0].getWidth();
					writer.setFormatName("jpg");
					writer.write(outfile.getPath(), myImages[0]);

				}

				// A Dimension is built only for positive sizes; otherwise the method returns null.
				if(h>0 && w>0){
					result = new Dimension(w, h);
				}
				bufferedImage = null;

			} catch (Exception exp) {
				CoreUtilities.logException(
						"exception generating bitmap input file for kdu_compress",
						exp);
				throw new JPEG2KException(exp);
			}
		} else {
			try {
				File srcFile = new File(srcFolder, fileName);
				File dstFile = new File(dstFolder, fileName);
				InputStream in = new FileInputStream(srcFile);
				OutputStream out = new FileOutputStream(dstFile);

				// Transfer bytes from in to out
				byte[] buf = new byte[1024];
				int len;
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
				in.close();
				out.close();
				System.out.println("File copied.");
				// The size comes from the source file, which the copy leaves untouched.
				result = getImageDimension(srcFile);
			} catch (FileNotFoundException ex) {
				System.out.println(ex.getMessage() + " in the specified directory.");
				// A missing source or destination is passed on to the caller.
				throw ex;
			} catch (IOException e) {
				// Other I/O errors are only printed, and the method then returns result, which is
				// still null unless the copy completed.
				System.out.println(e.getMessage());
			}
		}

		return result;
	}

	
	
	
	/**
	 * Converts the original images into JPEG2000 format
	 * @param srcFolder
	 * @param fileName
	 * @param dstFolder
	 * @param dim
	 * @throws Exception
	 */
	public static void convertToJpeg2000(String srcFolder, String fileName, String dstFolder, Dimension dim) throws Exception {

		File outfile = null;
		// For example, "0001.tif" with dstFolder "out" gives "out/0001.jp2". A name without a dot
		// makes substring throw before the encoder is created.
		String outfilename = dstFolder+File.separator+fileName.substring(0, fileName.lastIndexOf("."))+".jp2";
		

		System.err.println(new Date().getTime());

		try {
			System.out.println(new Date().getTime());
			IJPEG2KImageEncoder encoder = JPEG2KCodec
					.createJPEG2KEncoder(outfilename);

			System.err.println(new Date().getTime());
			// Zero levels makes the encoder work out the decomposition levels from the image's
			// width and height. Because params is shared, this zero also applies to later
			// convertToJpeg2000Insight calls.
			params.setLevels(0);
			
			
			// dim is used only when the source is a BMP: a non-null value saves the encoder from
			// reading the image just to learn its size, while null makes it read the file.
			encoder.encode(new File(srcFolder+File.separator+fileName), params, dim);

		} catch (java.io.IOException e) {
			
			String errorCode = "PROCESSED_FAIL_OTHER";
			System.out.println("JP2 creation failed: " + e);
			throw e;
		} catch (Exception e) {
			
			String errorCode = "PROCESSED_FAIL_NODECODER";
			System.out.println("JP2 creation failed: " + e);
			throw e;
		} catch (OutOfMemoryError e) {

			String errorCode = "PROCESSED_FAIL_OUTOFMEMORY";
			System.out
					.println("JP2 creation failed due to memory limitation: "
							+ e);
			throw e;
		}

	}

	
	
	/**
	 * Converts the original images into JPEG2000 format using the Insight way
	 * @param fileName
	 * @throws Exception
	 */
	public static void convertToJpeg2000Insight(String fileName) throws Exception {

		// Opener returns null when ImageJ cannot open the file; in that case the JAI reader below
		// is tried.
		ImagePlus imagePlus = new Opener().openImage(fileName);
		File outfile = null;

		if (imagePlus == null) {

			try {
				// try one more time to read this standard graphics file.
				File inputFile = new File(fileName);
				ImagePlus myImages[] = JAIReader.read(inputFile);
				imagePlus = myImages[0];
				// A JAI-read image has no original file info, so the source's directory and name
				// are stored in its file info for the encoder to find.
				if (imagePlus.getOriginalFileInfo() == null) {
					FileInfo fi = imagePlus.getFileInfo();
					fi.directory = inputFile.getParent();
					fi.fileName = inputFile.getName();
					imagePlus.setFileInfo(fi);
				}

			} catch (Throwable awt) {
				String errorCode = "PROCESSED_FAIL_OTHER";
				System.err.println("JAI Failed too...\n"
						+ awt.getStackTrace());
				System.runFinalization();
				System.gc();
			}
		}

		// For example, "scan/p.tif" becomes "scan/p1.jp2", next to the input and distinct from the
		// "p.jp2" that convertToJpeg2000 would produce.
		String newFile2 = fileName.substring(0, fileName.lastIndexOf(".")) + "1.jp2";


		JPEG2KCodec.configure();

		try {

			IJPEG2KImageEncoder encoder = JPEG2KCodec
					.createJPEG2KEncoder(newFile2);

			// The ImagePlus overload does not flush the caller's image after encoding.
			encoder.encode(imagePlus, params);
			System.out.println("JP2 creation done");

		} catch (java.io.IOException e) {
			String errorCode = "PROCESSED_FAIL_OTHER";
			System.out.println("JP2 creation failed: " + e);
			throw e;
		} catch (Exception e) {
			String errorCode = "PROCESSED_FAIL_NODECODER";
			System.out.println("JP2 creation failed: " + e);
			throw e;
		} catch (OutOfMemoryError e) {

			String errorCode = "PROCESSED_FAIL_OUTOFMEMORY";
			System.out
					.println("JP2 creation failed due to memory limitation: "
							+ e);
			throw e;

		}

	}

	public static void main(String[] args) {
		try {
			String srcFolder = "C:\\Documents and Settings\\jdoe\\workspace\\SampleTest\\bookSrcFolder";
			String fileName = "0001.tif";
			
			IJ.openImage(srcFolder+File.separator+fileName);
			
			Date startTime = new Date();
			// A null dimension makes the encoder read BMP input itself to find its size.
			convertToJpeg2000(srcFolder, fileName, srcFolder, null);
			Date endTime = new Date();
			System.err.println("Total time for conversion "+(endTime.getTime()-startTime.getTime()));
			
			Date startTime1 = new Date();
			// Only the file name is passed here, so it is resolved against the working directory,
			// not srcFolder.
			convertToJpeg2000Insight(fileName);
			Date endTime1 = new Date();
			System.err.println("Total time for conversion (traditional way) "+(endTime1.getTime()-startTime1.getTime()));

			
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

	/**
	 * Changes only the flag; the codec is not configured again.
	 */
	public static void setJpeg2000Enabled(boolean isJpeg2000Enabled) {
		JPegConverter.isJpeg2000Enabled = isJpeg2000Enabled;
	}
}
