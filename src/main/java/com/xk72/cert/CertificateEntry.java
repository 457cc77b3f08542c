package com.xk72.cert;

import java.security.Key;
import java.security.cert.Certificate;

/**
 * A certificate with its private key and chain, as read from a key store.
 */
public class CertificateEntry {
   private Certificate certificate;
   /**
    * Typed as Key rather than PrivateKey, so any key the store returns can be held.
    */
   private Key privateKey;
   private Certificate[] certificateChain;

   public CertificateEntry(Certificate certificate, Key privateKey, Certificate[] certificateChain) {
      this.certificate = certificate;
      this.privateKey = privateKey;
      // All three are kept as given, and the getters return the same objects, not copies.
      this.certificateChain = certificateChain;
   }

   public Certificate getCertificate() {
      return certificate;
   }

   public Key getPrivateKey() {
      return privateKey;
   }

   public Certificate[] getCertificateChain() {
      return certificateChain;
   }
}
