/*
 * ObjectInputStream that first resolves classes the default way. Only if that throws
 * ClassNotFoundException does it retry through the current thread's context class loader.
 */
package com.xk72.charles;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

final class FallbackObjectInputStream
extends ObjectInputStream {
    private CharlesContext context;

    FallbackObjectInputStream(CharlesContext charlesContext, InputStream inputStream) throws IOException {
        super(inputStream);
    }

    @Override
    protected final Class resolveClass(ObjectStreamClass objectStreamClass) throws IOException, ClassNotFoundException {
        try {
            return super.resolveClass(objectStreamClass);
        }
        catch (ClassNotFoundException classNotFoundException) {
            // Passing false skips static initialization. If the context loader also lacks the
            // class, its ClassNotFoundException reaches the reader.
            return Class.forName(objectStreamClass.getName(), false, Thread.currentThread().getContextClassLoader());
        }
    }
}
