/*
 * Empty package-private class that declares no members or behaviour.
 */
package com.xk72.proxy.ssl;

final class SslMarker {
}
