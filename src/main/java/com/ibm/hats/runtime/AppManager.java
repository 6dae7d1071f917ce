package com.ibm.hats.runtime;

import java.io.InputStream;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilderFactory;

import com.ibm.hats.common.Application;
import com.ibm.hats.util.Ras;

/**
 * Loads and keeps the application definitions. An application's definition is
 * /WEB-INF/applications/&lt;name&gt;.xml, or /WEB-INF/applications/default.xml when it has
 * none of its own.
 */
public class AppManager {

	private static final String CLASSNAME = AppManager.class.getName();
	private static final AppManager instance = new AppManager();

	private final Hashtable<String, Application> applications = new Hashtable<String, Application>();

	public static AppManager getInstance() {
		return instance;
	}

	/** Returns the named application, or null when no definition can be read. */
	public synchronized Application getApplication(String appName, IContext context) {
		Application app = applications.get(appName);
		if (app == null) {
			try (InputStream in = context.getResourceAsStream(new String[] {
					"/WEB-INF/applications/" + appName + ".xml", "/WEB-INF/applications/default.xml" })) {
				if (in == null) {
					return null;
				}
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				factory.setExpandEntityReferences(false);
				app = new Application(appName, factory.newDocumentBuilder().parse(in).getDocumentElement());
				applications.put(appName, app);
			} catch (Exception e) {
				Ras.traceException(CLASSNAME, "getApplication", 1, e);
			}
		}
		return app;
	}
}
