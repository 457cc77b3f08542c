/*
 * Reads and writes a CharlesConfiguration as JavaBeans XML, and installs handlers for the TERM and
 * INT process signals. Reading is static and reports failures only on standard error. Writing goes
 * through ContextClassLoaderXMLEncoder, so the configuration's own class loader is in effect while
 * it is encoded.
 */
package com.xk72.charles;

import com.xk72.charles.config.CharlesConfiguration;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import sun.misc.Signal;

public class CharlesConfigIO {
    private CharlesContext context;

    /**
     * Any failure returns null, including a missing file or a root object of another type, after
     * the exception is printed. Callers must therefore handle a null configuration.
     */
    public static CharlesConfiguration readConfiguration(File file) {
        CharlesConfiguration charlesConfiguration = null;
        try {
            XMLDecoder xMLDecoder = new XMLDecoder(new BufferedInputStream(new FileInputStream(file)));
            charlesConfiguration = (CharlesConfiguration)xMLDecoder.readObject();
            xMLDecoder.close();
        }
        catch (Exception exception) {
            System.err.println(exception);
        }
        return charlesConfiguration;
    }

    /**
     * A FileNotFoundException from opening the target file reaches the caller.
     */
    public final void writeConfiguration(CharlesConfiguration charlesConfiguration, File file) throws FileNotFoundException {
        XMLEncoder xMLEncoder = new ContextClassLoaderXMLEncoder(this, new BufferedOutputStream(new FileOutputStream(file)));
        xMLEncoder.writeObject(charlesConfiguration);
        xMLEncoder.close();
    }

    CharlesConfigIO(CharlesContext charlesContext) {
    }

    public CharlesConfigIO() {
    }

    public static void installTerminateHooks(CharlesContext charlesContext) {
        // sun.misc.Signal is a JDK-internal API. Any Throwable is caught and printed, such as an
        // unknown signal name on the platform, so startup continues without the hooks.
        try {
            new TerminateSignalHandler(charlesContext).install(new Signal("TERM"));
            new TerminateSignalHandler(charlesContext).install(new Signal("INT"));
        }
        catch (Throwable throwable) {
            System.err.println(new StringBuffer().append("Failed to install terminate hooks: ").append(throwable).toString());
        }
    }
}
