package com.selmevia.publisher.common.dao;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

import org.apache.solr.client.solrj.SolrServer;
import org.apache.solr.client.solrj.embedded.EmbeddedSolrServer;
import org.apache.solr.client.solrj.impl.CommonsHttpSolrServer;
import org.apache.solr.core.CoreContainer;
import org.springframework.beans.factory.FactoryBean;

/**
 * Gives the Solr server of the media index: the Solr at url when one is set, else an embedded Solr
 * whose home is solrHome (set up from las/solr on the classpath when empty). One embedded server a
 * home is shared by every application context of the JVM.
 */
public class SolrServerFactory implements FactoryBean<SolrServer> {

	protected static final Map<String, SolrServer> embedded = new HashMap<String, SolrServer>();

	protected String url = null;
	protected String solrHome = null;
	protected String coreName = "media";

	public SolrServer getObject() throws Exception {
		if (url != null && url.length() > 0) {
			// Each call builds a new client. The factory is a singleton, so Spring asks only once
			// per context.
			return new CommonsHttpSolrServer(url);
		}
		synchronized (embedded) {
			// The map is keyed by the absolute path, so relative and absolute spellings of one
			// home share a server.
			File home = new File(solrHome).getAbsoluteFile();
			SolrServer server = embedded.get(home.getPath());
			if (server == null) {
				// Only missing files are copied from the classpath. Files already in the home are
				// kept as they are.
				for (String f : new String[] {"solr.xml", "conf/solrconfig.xml", "conf/schema.xml"}) {
					File target = new File(home, f);
					if (!target.exists()) {
						target.getParentFile().mkdirs();
						InputStream in = getClass().getResourceAsStream("/las/solr/" + f);
						try {
							Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
						} finally {
							in.close();
						}
					}
				}
				CoreContainer container = new CoreContainer(home.getPath(), new File(home, "solr.xml"));
				// coreName counts only when a home is first opened. Later factories on the same
				// home get that server, whatever their coreName.
				server = new EmbeddedSolrServer(container, coreName);
				embedded.put(home.getPath(), server);
			}
			return server;
		}
	}

	public Class<?> getObjectType() {
		return SolrServer.class;
	}

	public boolean isSingleton() {
		return true;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setSolrHome(String solrHome) {
		this.solrHome = solrHome;
	}

	public void setCoreName(String coreName) {
		this.coreName = coreName;
	}
}
