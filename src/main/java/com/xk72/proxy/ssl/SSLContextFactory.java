/*
 * All state is static, and the methods that read or change it are synchronized. Each server
 * context request first calls loadAuthority, which picks the signing CA and clears the cache when
 * the configured path changes. createServerContext then signs a host certificate, and the
 * resulting context is cached in contexts under a key built from the host name or from the
 * certificate digest. Client contexts are built anew on each call and never cached.
 */
package com.xk72.proxy.ssl;

import com.xk72.cert.CertificateEntry;
import com.xk72.charles.CharlesContext;
import com.xk72.charles.ClientCertificateLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * Makes the SSL contexts for SSL proxying. Server contexts present a certificate for the host,
 * signed by the proxy's certificate authority: the PKCS#12 file set as the custom CA in the proxy
 * settings, or else a CA the proxy makes once and keeps in the user's home directory (with its
 * certificate as a PEM file beside it, for clients to trust). Client contexts accept any server
 * certificate and offer the client certificates configured for the host.
 */
public final class SSLContextFactory {
  /**
   * Overrides the directory the generated CA is kept in.
   */
  public static final String CA_DIRECTORY_PROPERTY = "com.xk72.proxy.ssl.caDirectory";
  /**
   * File names inside the CA directory; the PEM file is written only when a new CA is generated.
   */
  private static final String CA_FILE = ".ssl-proxying-ca.p12";
  private static final String CA_PEM_FILE = ".ssl-proxying-ca.pem";
  private static final char[] CA_PASSWORD = "ssl-proxying".toCharArray();
  private static final char[] KEY_PASSWORD = "proxy".toCharArray();
  /**
   * One day in milliseconds, used to backdate the start of validity and to set its length.
   */
  private static final long DAY = 24L * 60 * 60 * 1000;

  /**
   * Set together with caChain by loadAuthority; caChain[0] is the certificate that signs host
   * certificates.
   */
  private static PrivateKey caKey;
  private static X509Certificate[] caChain;
  /**
   * Configured CA path at the last load, null when none was configured; loadAuthority compares it
   * to decide whether to reload.
   */
  private static String caPath;
  /**
   * Created on first use and shared by every host certificate; it is kept even when the CA
   * changes.
   */
  private static KeyPair hostKeyPair;
  /**
   * Keys are "host:" plus the lowercased host or "cert:" plus a hex digest; the map is cleared
   * whenever the CA is reloaded, so no context signed by a previous CA is handed out.
   */
  private static Map contexts = new HashMap();
  private static SecureRandom random = new SecureRandom();

  private SSLContextFactory() {
  }

  /**
   * A server context presenting a certificate for the host.
   */
  public static synchronized SSLContext createContextForHost(String host) {
    // Lowercasing makes host names that differ only in case share one context.
    String key = "host:" + host.toLowerCase();
    try {
      // Runs before the cache lookup because it may clear the cache.
      loadAuthority();
      SSLContext context = (SSLContext) contexts.get(key);
      if (context == null) {
        // The host is both the common name and the one subject alternative name.
        context = createServerContext(new X500Name("CN=" + host), new GeneralNames(toGeneralName(host)));
        contexts.put(key, context);
      }
      return context;
    } catch (GeneralSecurityException e) {
      // Checked failures are rethrown unchecked, so callers declare nothing.
      throw new IllegalStateException("Failed to create SSL certificate for " + host + ": " + e);
    } catch (IOException e) {
      throw new IllegalStateException("Failed to create SSL certificate for " + host + ": " + e);
    }
  }

  /**
   * A server context presenting a certificate with the subject and names of the given (remote
   * server's) certificate.
   */
  public static synchronized SSLContext createContextForCertificate(X509Certificate certificate) {
    try {
      loadAuthority();
      // The cache key is the SHA-256 of the certificate's encoded form as unsigned hex, so two
      // certificates share a context only if their encodings are the same.
      String key = "cert:" + new BigInteger(1, java.security.MessageDigest.getInstance("SHA-256").digest(certificate.getEncoded())).toString(16);
      SSLContext context = (SSLContext) contexts.get(key);
      if (context == null) {
        JcaX509CertificateHolder holder = new JcaX509CertificateHolder(certificate);
        Extension san = holder.getExtension(Extension.subjectAlternativeName);
        GeneralNames names = san != null ? GeneralNames.getInstance(san.getParsedValue()) : null;
        // clients check the host against the subject alternative names only, so a server that
        // names itself in its common name alone gets that name as an alternative name too
        RDN[] cn = holder.getSubject().getRDNs(BCStyle.CN);
        if (names == null && cn.length > 0)
          names = new GeneralNames(toGeneralName(IETFUtils.valueToString(cn[0].getFirst().getValue())));
        // Only the subject and names are copied; the issuer becomes the proxy's CA and the key
        // becomes hostKeyPair.
        context = createServerContext(holder.getSubject(), names);
        contexts.put(key, context);
      }
      return context;
    } catch (GeneralSecurityException e) {
      throw new IllegalStateException("Failed to copy SSL certificate " + certificate.getSubjectX500Principal() + ": " + e);
    } catch (IOException e) {
      throw new IllegalStateException("Failed to copy SSL certificate " + certificate.getSubjectX500Principal() + ": " + e);
    }
  }

  /**
   * The server context for a host name, as used by the local file server.
   */
  public static SSLContext getContext(String host) {
    // Not synchronized itself, but it only calls the synchronized method.
    return createContextForHost(host);
  }

  /**
   * A client context for connecting to the host: any server certificate is accepted, and the
   * client certificates configured for the host and port are offered.
   */
  public static SSLContext createClientContext(String host, int port) {
    try {
      KeyManagerFactory kmf = null;
      CharlesContext ctx = CharlesContext.getInstance();
      // Client certificates are looked up only when the configuration has a client-certificate
      // section.
      if (ctx != null && ctx.getConfiguration() != null && ctx.getConfiguration().getClientSSLCertificatesConfiguration() != null) {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(null, null);
        new ClientCertificateLoader().loadClientCertificates(host, port, keyStore, KEY_PASSWORD);
        // A key manager is made only if the loader added an entry; otherwise null is passed, and
        // SSLContext.init chooses the key managers.
        if (keyStore.size() > 0) {
          kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
          kmf.init(keyStore, KEY_PASSWORD);
        }
      }
      SSLContext context = SSLContext.getInstance("TLS");
      // The trust manager below accepts every server chain, so connections go ahead whatever
      // certificate the server presents.
      context.init(kmf != null ? kmf.getKeyManagers() : null, new TrustManager[] { new TrustAllManager() }, random);
      return context;
    } catch (GeneralSecurityException e) {
      throw new IllegalStateException("Failed to create SSL client context for " + host + ":" + port + ": " + e);
    } catch (IOException e) {
      throw new IllegalStateException("Failed to create SSL client context for " + host + ":" + port + ": " + e);
    }
  }

  /**
   * The certificate of the authority that signs host certificates.
   */
  public static synchronized X509Certificate getCACertificate() throws GeneralSecurityException, IOException {
    loadAuthority();
    return caChain[0];
  }

  private static SSLContext createServerContext(X500Name subject, GeneralNames names) throws GeneralSecurityException, IOException {
    // Generated once and reused, which saves making an RSA key for every host.
    if (hostKeyPair == null)
      hostKeyPair = generateKeyPair();
    Date now = new Date();
    // The serial is 64 random bits; validity starts a day before now, so a peer whose clock runs
    // slightly behind still accepts it, and lasts 365 days.
    X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(caChain[0], new BigInteger(64, random).abs(),
        new Date(now.getTime() - DAY), new Date(now.getTime() + 365 * DAY), subject, hostKeyPair.getPublic());
    JcaX509ExtensionUtils utils = new JcaX509ExtensionUtils();
    // Marked as not a CA, usable for signatures and key encipherment, and limited to server
    // authentication.
    builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(false));
    builder.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.digitalSignature | KeyUsage.keyEncipherment));
    builder.addExtension(Extension.extendedKeyUsage, false, new ExtendedKeyUsage(KeyPurposeId.id_kp_serverAuth));
    builder.addExtension(Extension.subjectKeyIdentifier, false, utils.createSubjectKeyIdentifier(hostKeyPair.getPublic()));
    // Derived from the CA certificate, this links the host certificate to the certificate that
    // signed it.
    builder.addExtension(Extension.authorityKeyIdentifier, false, utils.createAuthorityKeyIdentifier(caChain[0]));
    // names is null only for a copied certificate with neither subject alternative names nor a
    // common name; such a certificate gets no such extension.
    if (names != null)
      builder.addExtension(Extension.subjectAlternativeName, false, names);
    X509Certificate certificate = sign(builder, caKey);

    // The chain is the host certificate followed by the whole CA chain, as the key store entry
    // requires.
    X509Certificate[] chain = new X509Certificate[caChain.length + 1];
    chain[0] = certificate;
    System.arraycopy(caChain, 0, chain, 1, caChain.length);
    KeyStore keyStore = KeyStore.getInstance("PKCS12");
    keyStore.load(null, null);
    keyStore.setKeyEntry("host", hostKeyPair.getPrivate(), KEY_PASSWORD, chain);
    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    kmf.init(keyStore, KEY_PASSWORD);
    SSLContext context = SSLContext.getInstance("TLS");
    context.init(kmf.getKeyManagers(), null, random);
    return context;
  }

  private static GeneralName toGeneralName(String host) {
    // A colon or a name made only of digits and dots is treated as an IP address, and anything
    // else as a DNS name.
    boolean ip = host.indexOf(':') != -1 || host.matches("[0-9.]+");
    return new GeneralName(ip ? GeneralName.iPAddress : GeneralName.dNSName, host);
  }

  private static KeyPair generateKeyPair() throws GeneralSecurityException {
    KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
    generator.initialize(2048, random);
    return generator.generateKeyPair();
  }

  private static X509Certificate sign(X509v3CertificateBuilder builder, PrivateKey key) throws GeneralSecurityException {
    try {
      // The Bouncy Castle operator exception is rewrapped so callers handle only
      // GeneralSecurityException.
      ContentSigner signer = new JcaContentSignerBuilder("SHA256withRSA").build(key);
      return new JcaX509CertificateConverter().getCertificate(builder.build(signer));
    } catch (org.bouncycastle.operator.OperatorCreationException e) {
      throw new GeneralSecurityException(e.getMessage(), e);
    }
  }

  /**
   * Loads the custom CA when one is configured (again whenever the setting changes), else the
   * generated one.
   */
  private static void loadAuthority() throws GeneralSecurityException, IOException {
    String path = null;
    CharlesContext ctx = CharlesContext.getInstance();
    // path stays null when the context, its configuration or its proxy configuration is missing.
    if (ctx != null && ctx.getConfiguration() != null && ctx.getConfiguration().getProxyConfiguration() != null)
      path = ctx.getConfiguration().getProxyConfiguration().getSSLCACertificatePath();
    // Returns early when a CA is loaded and the path matches the last one, where both null counts
    // as a match; setting a path after the generated CA was loaded therefore forces a reload.
    if (caKey != null && (path == null ? caPath == null : path.equals(caPath)))
      return;
    contexts.clear();
    // Recorded before loading, so if a custom file fails and the generated CA is used, later calls
    // do not retry until the path changes.
    caPath = path;
    if (path != null) {
      Collection entries = null;
      try {
        // With no display the exception is caught and entries stays null, leading to the generated
        // CA.
        entries = ctx.getPCKS12CertificateLoader().loadCertificates(new File(path), "SSL CA Certificate for SSL Proxying");
      } catch (java.awt.HeadlessException e) {
        // no display to ask for the password on
      }
      if (entries != null && !entries.isEmpty()) {
        // Only the first entry of the file is used.
        CertificateEntry entry = (CertificateEntry) entries.iterator().next();
        Certificate[] chain = entry.getCertificateChain();
        caChain = new X509Certificate[chain.length];
        System.arraycopy(chain, 0, caChain, 0, chain.length);
        caKey = (PrivateKey) entry.getPrivateKey();
        return;
      }
      System.err.println("Could not load the custom SSL CA certificate " + path + "; using the generated CA");
    }
    loadGeneratedAuthority();
  }

  private static void loadGeneratedAuthority() throws GeneralSecurityException, IOException {
    // The directory comes from the system property if set, else from the user's home directory.
    String dir = System.getProperty(CA_DIRECTORY_PROPERTY, System.getProperty("user.home"));
    File file = new File(dir, CA_FILE);
    KeyStore keyStore = KeyStore.getInstance("PKCS12");
    // An existing file is reused, with its key and certificate read from the "ca" alias; no PEM
    // file is written in that case.
    if (file.exists()) {
      InputStream in = new FileInputStream(file);
      try {
        keyStore.load(in, CA_PASSWORD);
      } finally {
        in.close();
      }
      caKey = (PrivateKey) keyStore.getKey("ca", CA_PASSWORD);
      caChain = new X509Certificate[] { (X509Certificate) keyStore.getCertificate("ca") };
      return;
    }

    KeyPair keyPair = generateKeyPair();
    Date now = new Date();
    // The current time in milliseconds is part of the common name, so CAs generated at different
    // times get different names.
    X500Name name = new X500Name("CN=SSL Proxying CA " + now.getTime() + ", OU=Generated, O=Local Proxy");
    X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name, new BigInteger(64, random).abs(),
        new Date(now.getTime() - DAY), new Date(now.getTime() + 3650 * DAY), name, keyPair.getPublic());
    JcaX509ExtensionUtils utils = new JcaX509ExtensionUtils();
    // A CA with path length 0, so it can sign end-entity certificates but not further CAs.
    builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(0));
    builder.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign));
    builder.addExtension(Extension.subjectKeyIdentifier, false, utils.createSubjectKeyIdentifier(keyPair.getPublic()));
    X509Certificate certificate = sign(builder, keyPair.getPrivate());
    caKey = keyPair.getPrivate();
    caChain = new X509Certificate[] { certificate };

    // The key store is saved before the PEM file, so a PEM failure still leaves the CA in place
    // for the next load.
    keyStore.load(null, null);
    keyStore.setKeyEntry("ca", caKey, CA_PASSWORD, caChain);
    OutputStream out = new FileOutputStream(file);
    try {
      keyStore.store(out, CA_PASSWORD);
    } finally {
      out.close();
    }
    Writer pem = new OutputStreamWriter(new FileOutputStream(new File(dir, CA_PEM_FILE)), "US-ASCII");
    try {
      pem.write("-----BEGIN CERTIFICATE-----\n");
      // The MIME encoder breaks the Base64 text into 64-character lines separated by LF, the
      // layout of a PEM body.
      pem.write(Base64.getMimeEncoder(64, new byte[] { '\n' }).encodeToString(certificate.getEncoded()));
      pem.write("\n-----END CERTIFICATE-----\n");
    } finally {
      pem.close();
    }
  }

  /**
   * Both checks return without throwing, so every chain is accepted; no issuers are named as
   * accepted.
   */
  private static final class TrustAllManager implements X509TrustManager {
    public void checkClientTrusted(X509Certificate[] chain, String authType) {
    }

    public void checkServerTrusted(X509Certificate[] chain, String authType) {
    }

    public X509Certificate[] getAcceptedIssuers() {
      return new X509Certificate[0];
    }
  }
}
