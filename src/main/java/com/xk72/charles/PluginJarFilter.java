package com.xk72.charles;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the .jar files of the plugins directory.
 */
final class PluginJarFilter implements FilenameFilter {
    public final boolean accept(File dir, String name) {
        // Case is ignored, so "Plugin.JAR" is accepted as well.
        return name.toLowerCase().endsWith(".jar");
    }
}
