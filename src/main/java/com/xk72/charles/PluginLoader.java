package com.xk72.charles;

import com.xk72.charles.lib.ServiceLookup;
import com.xk72.charles.tools.Plugin;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The plugin loader is responsible for loading plugins from the "plugins" directory
 * that augment Charles via a defined API.
 */
public final class PluginLoader {
	private static final String PLUGINS_DIR = "plugins";
	/**
	 * Built once on first use and kept for the life of the class; stays null while the plugins
	 * directory is missing.
	 */
	private static ClassLoader pluginClassLoader;
	private static Class pluginClass;

	/**
	 * @return a list of {@link com.xk72.charles.tools.Plugin} objects found in
	 * files located in the "plugins" directory
	 */
	public static List loadPlugins() {
		// With no plugins directory an immutable empty list comes back.
		ClassLoader cl = getPluginClassLoader();
		if (cl == null) {
			return Collections.EMPTY_LIST;
		}
		if (pluginClass == null) {
			pluginClass = new Plugin[0].getClass().getComponentType();
		}
		Iterator providers = ServiceLookup.loadServices(pluginClass, new ClassLoader[] { cl });
		List v = new ArrayList();
		while (providers.hasNext()) {
			v.add(providers.next());
		}
		return v;
	}

	private static ClassLoader getPluginClassLoader() {
		if (pluginClassLoader == null) {
			// Resolved against the process working directory.
			File pluginDir = new File(PLUGINS_DIR);
			if (pluginDir.exists()) {
				// listFiles returns null if the path is not a readable directory, which would fail
				// at files.length.
				File[] files = pluginDir.listFiles(new PluginJarFilter());
				URL[] urls = new URL[files.length];
				for (int i = 0; i < files.length; i++) {
					try {
						urls[i] = files[i].toURI().toURL();
					} catch (MalformedURLException e) {
						// A jar whose URL cannot be formed leaves a null entry in the array.
						e.printStackTrace();
					}
				}
				pluginClassLoader = new URLClassLoader(urls);
			}
		}
		return pluginClassLoader;
	}

}
