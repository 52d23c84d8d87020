/*
 * Describes one stored file of a media: the server number and URL it is served from, its file
 * name, its resolution size, its format and pixel dimensions, and its media type. Through JAXB it
 * reads and writes as an imageResFile element, and ImageResFileList holds these objects as a list.
 */
package com.selmevia.inscribe.domain;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * One stored resolution (or supplemental file) of a media: the SPS number and URL it is served
 * from, its file name, resolution size (0 = thumbnail ... 4 = largest), format, media type and
 * pixel dimensions.
 */
@XmlRootElement(name = "imageResFile")
public class ImageResFile implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Defaults to 1, so an object built with the no-argument constructor, which is what JAXB does
	 * when reading XML, names server 1 until a value is set.
	 */
	private int spsNum = 1;
	private String resFileName;
	private int resolutionSize;
	private String format;
	private int width;
	private int height;
	private String spsUrl;
	/**
	 * Remains 0 unless the eight-argument constructor or setMediaType sets it.
	 */
	private int mediaType;

	/**
	 * JAXB needs this constructor to create the object before filling its properties from XML.
	 */
	public ImageResFile() {
	}

	/**
	 * Delegates with a null spsUrl, so the file knows its server number but not its URL.
	 */
	public ImageResFile(int spsNum, String resFileName, int resolutionSize, String format, int width, int height) {
		this(spsNum, resFileName, resolutionSize, format, width, height, null);
	}

	public ImageResFile(int spsNum, String resFileName, int resolutionSize, String format, int width, int height,
			String spsUrl) {
		this.spsNum = spsNum;
		this.resFileName = resFileName;
		this.resolutionSize = resolutionSize;
		this.format = format;
		this.width = width;
		this.height = height;
		this.spsUrl = spsUrl;
	}

	public ImageResFile(int spsNum, String resFileName, int resolutionSize, String format, int width, int height,
			String spsUrl, int mediaType) {
		// Runs the seven-argument constructor for the shared fields first and then sets the media
		// type, the one field it does not cover.
		this(spsNum, resFileName, resolutionSize, format, width, height, spsUrl);
		this.mediaType = mediaType;
	}

	public int getSpsNum() {
		return spsNum;
	}

	public void setSpsNum(int spsNum) {
		this.spsNum = spsNum;
	}

	public String getResFileName() {
		return resFileName;
	}

	public void setResFileName(String resFileName) {
		this.resFileName = resFileName;
	}

	public int getResolutionSize() {
		return resolutionSize;
	}

	public void setResolutionSize(int resolutionSize) {
		this.resolutionSize = resolutionSize;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public String getSpsUrl() {
		return spsUrl;
	}

	public void setSpsUrl(String spsUrl) {
		this.spsUrl = spsUrl;
	}

	public int getMediaType() {
		return mediaType;
	}

	public void setMediaType(int mediaType) {
		this.mediaType = mediaType;
	}
}
