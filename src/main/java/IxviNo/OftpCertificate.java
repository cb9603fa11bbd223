package IxviNo;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/*
 * A certificate of the OFTP server, named by store type, store, password and subject.
 * The store is a certificate file (PEM or DER) or the certificate's PEM text itself.
 */
public class OftpCertificate {
	private final int storeType;
	private final String store;
	private final String password;
	private final String subject;

	public OftpCertificate(int storeType, String store, String password, String subject) {
		this.storeType = storeType;
		this.store = store;
		this.password = password;
		this.subject = subject;
	}

	public X509Certificate getCertificate() throws Exception {
		File file = new File(store);
		byte[] encoded = file.isFile() ? Files.readAllBytes(file.toPath()) : store.getBytes(StandardCharsets.ISO_8859_1);
		return (X509Certificate) CertificateFactory.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(encoded));
	}
}
