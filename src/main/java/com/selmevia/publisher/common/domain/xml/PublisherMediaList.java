package com.selmevia.publisher.common.domain.xml;

import com.selmevia.publisher.common.domain.PublisherMedia;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A list of media records, the body of a request that replaces several records at once.
 */
@XmlRootElement(name = "publisherMedias")
public class PublisherMediaList {

	/**
	 * Starts empty, so a new list is never null unless setPublisherMedias is given null.
	 */
	protected List<PublisherMedia> publisherMedias = new ArrayList<PublisherMedia>();

	/**
	 * Each item is written and read as a "publisherMedia" element inside the "publisherMedias"
	 * root.
	 */
	@XmlElement(name = "publisherMedia")
	public List<PublisherMedia> getPublisherMedias() {
		return publisherMedias;
	}

	public void setPublisherMedias(List<PublisherMedia> list) {
		publisherMedias = list;
	}
}
