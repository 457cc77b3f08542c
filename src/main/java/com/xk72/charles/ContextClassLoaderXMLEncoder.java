/*
 * XMLEncoder that switches the thread's context class loader to the loader of the object being
 * written, for the duration of each write, and then restores the previous loader.
 */
package com.xk72.charles;

import java.beans.XMLEncoder;
import java.io.OutputStream;

final class ContextClassLoaderXMLEncoder
extends XMLEncoder {
    private CharlesConfigIO configIO;

    ContextClassLoaderXMLEncoder(CharlesConfigIO charlesConfigIO, OutputStream outputStream) {
        super(outputStream);
    }

    @Override
    public final void writeObject(Object object) {
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        try {
            Class clazz;
            ClassLoader classLoader2;
            // A null object, or a class loaded by the bootstrap loader whose getClassLoader() is
            // null, leaves the context loader as it was.
            if (object != null && (classLoader2 = (clazz = object.getClass()).getClassLoader()) != null) {
                Thread.currentThread().setContextClassLoader(classLoader2);
            }
            super.writeObject(object);
        }
        finally {
            // Restoring in finally keeps the caller's loader even if encoding throws.
            Thread.currentThread().setContextClassLoader(classLoader);
        }
    }
}
