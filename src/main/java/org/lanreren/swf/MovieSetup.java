/*
 * Provides a final hook that initializes a movie by calling its initialize method; the static
 * lifecycle methods have empty bodies.
 */
package org.lanreren.swf;

public abstract class MovieSetup {
    public final void initMovie(SwfMovie movie) {
        movie.initialize();
    }

    public static void init() {
    }

    public static void release() {
    }

    private static void dispose() {
    }

    public static void flush() {
    }

    public static void close() {
    }
}
