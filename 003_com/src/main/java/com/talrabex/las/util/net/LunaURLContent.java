/*
 * Fetches the text behind a URL. Addresses ending in ".pdf", in any case, are loaded with PDFBox
 * and stripped to plain text; anything else is read line by line as characters. text() picks the
 * route by suffix and logs the elapsed seconds. pdfText() passes the underlying COSDocument to
 * closeCOSDocument() once stripping ends, then closes the PDDocument last.
 */
package com.talrabex.las.util.net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.pdfbox.cos.COSDocument;
import org.apache.pdfbox.exceptions.CryptographyException;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.util.PDFTextStripper;

public class LunaURLContent implements URLContent {

	public final Log logger = LogFactory.getLog(getClass());

	public LunaURLContent() {
	}
	
	/**
	 * Returns null for a null url, with no fetch. The suffix check ignores case, so "A.PDF" goes
	 * to pdfText.
	 */
	public String text(String url) throws Exception {
		
		long start = System.currentTimeMillis();
		String text = null;
		
		if (url != null) {
			String temp = url.toLowerCase();
			if (temp.endsWith(".pdf")) {
				text = pdfText(url);
			} else {
				text = textContent(url);
			}
		}
		long end = System.currentTimeMillis();
		// Elapsed milliseconds divided by 1000, so 1500 ms logs 1.5.
		logger.info("took(sec) = " + (float)(end-start)/1000.0);
		return text;
	}

	/**
	 * readLine strips the line breaks, so a newline is put back after each line.
	 */
	public String textContent(String url) throws Exception {
		StringBuffer buff = new StringBuffer();
		InputStream is = null;
		InputStreamReader isr = null;
		BufferedReader br = null;
		try {
			URL u = new URL(url);
			URLConnection uc = u.openConnection();
			is = uc.getInputStream();
			// Decodes with the platform default charset.
			isr = new InputStreamReader(is);
			br = new BufferedReader(isr);

			String line = null;
			while ((line = br.readLine()) != null) {
				buff.append(line).append('\n');
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			// Closes the outer reader first; an IOException from any close is rethrown to the
			// caller.
			try {
				if (br != null) {
					br.close();
				}
				if (isr != null) {
					isr.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (java.io.IOException ie) {
				throw ie;
			}
		}

		return buff.toString();
	}

	public String pdfText(String url) throws Exception {

		String text = null;
		logger.info("Obtaining the contents for: " + url);
		PDDocument document = null;

		try {
			URL u = new URL(url);
			document = PDDocument.load(u);

			if (document.isEncrypted()) {
				//just try using the default password and move on
				try {
					// If this fails, the CryptographyException is logged and rethrown, so no text
					// is returned.
					document.decrypt("");
				} catch (CryptographyException e) {
					logger.error("Document is encrypted with a password.");
					throw e;
				}
			}

			COSDocument cosDoc = null;			
			try {
				PDFTextStripper stripper = new PDFTextStripper();
				cosDoc = document.getDocument();
				
				//the pdBox PDFTextStripper closes the COSDocument in the finally 
				//of its getText(...), so need to create a new one here...
				//but, we close the original COSDocument (closeCOSDocument) in the finally below.
				text = stripper.getText(new PDDocument(document.getDocument()));	
				logger.info("Obtained the contents for: " + url);
				if (text != null) {
					logger.info("The content length = " + text.length());
				}
				logger.debug("text = " + text);

			} finally {
				// Runs whether stripping succeeds or fails, and before the outer finally closes
				// the document itself.
				closeCOSDocument(cosDoc);
			}
		} catch (Exception e) {
			throw e;
		} finally {
			if (document != null) {
				document.close();
			}
		}
		return text;
	}

	/**
	 * Close failures are printed and swallowed, so this cleanup never throws.
	 */
	protected void closeCOSDocument(COSDocument cosDoc) {
		if (cosDoc != null) {
			try {
				cosDoc.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
