package com.selmevia.insight.core;

/**
 * The keys of the messages (page urls) the web views look up in their message source.
 */
public class MessageManager {

	public enum MessageKeys {
		VIEW_HOME_URL("view.home.url"),
		VIEW_GROUP_URL("view.group.url"),
		VIEW_DETAIL_URL("view.detail.url"),
		VIEW_MEDIA_COLLECTION_URL("view.media.collection.url"),
		VIEW_PRESENTATION_URL("view.presentation.url"),
		MEDIA_COLLECTION_HOMEPAGE_URL("media.collection.homepage.url"),
		BROWSE_BY_CATEGORY_URL("browse.by.category.url"),
		BROWSE_BY_TITLE_URL("browse.by.title.url");

		/**
		 * The key as it is written in the message source, such as "view.home.url" for
		 * VIEW_HOME_URL.
		 */
		protected String value;

		private MessageKeys(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}
}
