package com.xk72.charles;

import com.xk72.cert.CertificateEntry;
import com.xk72.charles.config.ClientSSLCertificatesConfiguration;
import com.xk72.charles.config.ClientSSLCertificatesConfiguration.ClientSSLCertificate;
import com.xk72.net.CertificateMatcher;
import com.xk72.net.Location;

import java.io.File;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.util.Collection;
import java.util.Iterator;

/**
 * Manages loading of client-certificates based on credentials supplied for a specific site - these are specified
 * through {@link com.xk72.charles.config.ClientSSLCertificatesConfiguration}.
 */
public final class ClientCertificateLoader {
	/**
	 * @param host
	 * @param port
	 * @param keyStore
	 * @param password
	 * @throws KeyStoreException
	 */
	public final void loadClientCertificates(String host, int port, KeyStore keyStore, char[] password) throws KeyStoreException {
		ClientSSLCertificatesConfiguration clientCertificatesConfiguration = CharlesContext.getInstance().getConfiguration().getClientSSLCertificatesConfiguration();
		Location location = new Location("https", host, port);
		// Only configured certificates whose location matches https on this host and port are
		// considered.
		Collection matchingCertificates = CertificateMatcher.findMatches(location, clientCertificatesConfiguration.getCertificates());
		for (Iterator i = matchingCertificates.iterator(); i.hasNext(); ) {
			ClientSSLCertificate certificate = (ClientSSLCertificate) i.next();
			// Entries without a certificate path are skipped.
			if (certificate.getCertificatePath() != null) {
				loadCertificateFile(certificate, host, port, keyStore, password);
			}
		}
	}
	
	/**
	 * @param certificate
	 * @param host
	 * @param port
	 * @param keyStore
	 * @param password
	 * @return true if certificates were loaded from the file
	 * @throws KeyStoreException
	 */
	private static boolean loadCertificateFile(ClientSSLCertificate certificate, String host, int port, KeyStore keyStore, char[] password) throws KeyStoreException {
		PKCS12CertificateLoader certificateLoader = CharlesContext.getInstance().getPCKS12CertificateLoader();
		String message = "Attempting secure connection to " + host + ":" + port;
		// A null result means nothing was loaded, and the method returns false.
		Collection certificates = certificateLoader.loadCertificates(new File(certificate.getCertificatePath()), message);
				
		if (certificates != null) {
			for (Iterator i2 = certificates.iterator(); i2.hasNext(); ) {
				CertificateEntry clientCertificateEntry = (CertificateEntry) i2.next();
				// add the client certificate to the KeyStore under the first free numeric alias
				int index = 1;
				while (keyStore.containsAlias("" + index)) {
					index++;
				}
				String alias = "" + index;
				keyStore.setCertificateEntry(alias, clientCertificateEntry.getCertificate());
				// The private key is stored under the same alias and protected with the keystore
				// password passed in.
				keyStore.setKeyEntry(alias, clientCertificateEntry.getPrivateKey(), password, clientCertificateEntry.getCertificateChain());
			}
			return true;
		} else {
			return false;
		}
	}
}
