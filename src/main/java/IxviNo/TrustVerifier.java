package IxviNo;

import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Vector;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/*
 * Checks that a certificate is valid now and trusted: issued by (or one of) the given trusted
 * certificates, or by the JDK's trusted roots when none are given. Throws when it is not.
 */
class TrustVerifier {
	static void verify(OftpCertificate cert, Vector trusted) throws Exception {
		X509Certificate certificate = cert.getCertificate();
		certificate.checkValidity();
		KeyStore anchors = null;
		if (!trusted.isEmpty()) {
			anchors = KeyStore.getInstance(KeyStore.getDefaultType());
			anchors.load(null, null);
			for (int i = 0; i < trusted.size(); i++)
				anchors.setCertificateEntry("trusted" + i, ((OftpCertificate) trusted.get(i)).getCertificate());
		}
		TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		factory.init(anchors);
		for (TrustManager manager : factory.getTrustManagers()) {
			if (manager instanceof X509TrustManager) {
				((X509TrustManager) manager).checkClientTrusted(new X509Certificate[] { certificate },
						certificate.getPublicKey().getAlgorithm());
				return;
			}
		}
	}
}
