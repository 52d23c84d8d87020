/*
 * Builds a one-image annotate request and turns its answer into an ImageAnalysis. The URL overload
 * points the service at the image's absolute address, while the local overload embeds the Base64
 * bytes of a resolution file found under baseMediaDir. Both hand the image object to annotate,
 * which adds the feature types, POSTs the JSON to apiUrl and gathers labels, landmark names and a
 * transcript. With no apiUrl set, or on any failure, callers get null.
 */
package com.selmevia.orion.editor.domain.service;

import com.selmevia.inscribe.domain.ImageResFile;
import com.selmevia.inscribe.domain.LunaCollectionId;
import com.selmevia.orion.editor.domain.ImageAnalysis;
import com.selmevia.orion.editor.domain.InscribeMedia;
import com.selmevia.orion.editor.domain.MediaVo;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Base64;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Asks an image annotation service (the Google Cloud Vision "images:annotate" REST call at apiUrl)
 * for the labels, landmarks and text of a media image, sent by its URL or as the bytes of its
 * largest local resolution. Feature numbers: 1 labels, 2 text, 3 landmarks, 8 document text.
 */
public class GoogleVisionService {

	private static final Logger logger = Logger.getLogger(GoogleVisionService.class);

	private String apiUrl;
	/**
	 * Empty means no key query parameter is appended.
	 */
	private String apiKey = "";
	private String baseMediaDir = "";

	public void setApiUrl(String apiUrl) {
		this.apiUrl = apiUrl;
	}

	public void setApiKey(String apiKey) {
		this.apiKey = apiKey;
	}

	public void setBaseMediaDir(String baseMediaDir) {
		this.baseMediaDir = baseMediaDir;
	}

	/**
	 * Analyses the image at the media's URL; null when it has no absolute URL or the call fails.
	 */
	public ImageAnalysis requestAnalysis(InscribeMedia media, List<Integer> features) {
		String url = media.getLargestUrlAvailable();
		// A null or relative URL, or one with any other scheme, gives null before any request is
		// built.
		if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
			return null;
		}
		JSONObject image = new JSONObject();
		image.element("source", new JSONObject().element("imageUri", url));
		return annotate(image, features);
	}

	/**
	 * Analyses the media's largest local resolution; null when there is none or the call fails.
	 */
	public ImageAnalysis requestAnalysis(InscribeMedia media, LunaCollectionId lunaCollectionId, MediaVo mediaXml,
			List<Integer> features) {
		File file = null;
		// Each candidate sits at baseMediaDir / "Size" plus the resolution size / lps value / file
		// name; the loop keeps the existing non-SOURCE file whose Size folder name sorts highest.
		for (ImageResFile res : mediaXml.getMediaInfoList()) {
			File candidate = new File(new File(new File(baseMediaDir, "Size" + res.getResolutionSize()),
					mediaXml.getLpsValue()), res.getResFileName());
			// Folder names compare as strings, so Size9 ranks above Size10; on equal names the
			// first file found is kept.
			if (candidate.isFile() && !"SOURCE".equals(res.getFormat())
					&& (file == null || candidate.getParentFile().getParentFile().getName().compareTo(
							file.getParentFile().getParentFile().getName()) > 0)) {
				file = candidate;
			}
		}
		if (file == null) {
			return null;
		}
		try {
			JSONObject image = new JSONObject();
			// The whole file is read into memory and sent as Base64 content; a read error is
			// logged and gives null.
			image.element("content", Base64.getEncoder().encodeToString(FileUtils.readFileToByteArray(file)));
			return annotate(image, features);
		} catch (Exception e) {
			logger.error("Could not read " + file, e);
			return null;
		}
	}

	/**
	 * Unknown numbers give null and annotate leaves them out, so features [1, 5, 8] send only
	 * LABEL_DETECTION and DOCUMENT_TEXT_DETECTION.
	 */
	private static String featureType(int feature) {
		switch (feature) {
		case 1:
			return "LABEL_DETECTION";
		case 2:
			return "TEXT_DETECTION";
		case 3:
			return "LANDMARK_DETECTION";
		case 8:
			return "DOCUMENT_TEXT_DETECTION";
		default:
			return null;
		}
	}

	private ImageAnalysis annotate(JSONObject image, List<Integer> features) {
		if (StringUtils.isEmpty(apiUrl)) {
			return null;
		}
		JSONArray featureList = new JSONArray();
		for (Integer f : features) {
			if (featureType(f) != null) {
				featureList.add(new JSONObject().element("type", featureType(f)));
			}
		}
		JSONObject request = new JSONObject().element("image", image).element("features", featureList);
		// The body holds a batch of exactly one request, which is why only responses[0] is read
		// below.
		JSONObject body = new JSONObject().element("requests", new JSONArray().element(request));
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(apiUrl
					+ (StringUtils.isEmpty(apiKey) ? "" : "?key=" + apiKey)).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			// Any status but 200 is logged and gives null without reading the body.
			if (conn.getResponseCode() != 200) {
				logger.error("Image analysis refused: HTTP " + conn.getResponseCode());
				return null;
			}
			InputStream in = conn.getInputStream();
			JSONObject response = JSONObject.fromObject(IOUtils.toString(in, "UTF-8"));
			in.close();
			JSONObject result = response.getJSONArray("responses").getJSONObject(0);
			ImageAnalysis analysis = new ImageAnalysis();
			if (result.has("labelAnnotations")) {
				for (Object o : result.getJSONArray("labelAnnotations")) {
					analysis.addLabel(((JSONObject) o).getString("description"));
				}
			}
			if (result.has("landmarkAnnotations")) {
				for (Object o : result.getJSONArray("landmarkAnnotations")) {
					analysis.addLandmark(((JSONObject) o).getString("description"));
				}
			}
			if (result.has("fullTextAnnotation")) {
				analysis.setTranscript(result.getJSONObject("fullTextAnnotation").getString("text"));
			} else if (result.has("textAnnotations") && result.getJSONArray("textAnnotations").size() > 0) {
				analysis.setTranscript(result.getJSONArray("textAnnotations").getJSONObject(0).getString("description"));
			}
			return analysis;
		} catch (Exception e) {
			logger.error("Image analysis failed", e);
			return null;
		}
	}
}
