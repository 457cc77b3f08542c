package com.xk72.proxy.ssl;

import java.util.Collection;

/**
 * A server that may decrypt SSL: whether it does, and for which locations.
 */
public interface CertificateSource {
  /**
   * False means the server does not decrypt SSL at all.
   */
  boolean hasCertificates();

  Collection getCertificates();
}
