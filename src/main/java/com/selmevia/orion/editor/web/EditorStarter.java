package com.selmevia.orion.editor.web;

import com.selmevia.orion.editor.domain.service.Editor;

import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Starts the editor once its application context is up: hands it the context (its background
 * jobs look their beans up there) and calls Editor.initialize, which loads the collections and
 * starts the scheduler; shuts it down with the context.
 */
public class EditorStarter implements ApplicationContextAware, InitializingBean, DisposableBean {

	private Editor editor;
	private ApplicationContext applicationContext;

	public void setEditor(Editor editor) {
		this.editor = editor;
	}

	public void setApplicationContext(ApplicationContext applicationContext) {
		this.applicationContext = applicationContext;
	}

	/**
	 * Spring calls setApplicationContext before this method, so the context is set before
	 * initialize starts jobs that look beans up in it.
	 */
	public void afterPropertiesSet() throws Exception {
		Editor.setApplicationContext(applicationContext);
		editor.initialize();
	}

	public void destroy() throws Exception {
		// There may be no scheduler, for instance when initialize failed. It is stopped before the
		// editor so no job runs against a shut-down editor.
		if (editor.getScheduler() != null) {
			editor.getScheduler().shutdown(true);
		}
		editor.shutdown();
	}
}
