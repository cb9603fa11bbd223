package IxviNo;

import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OftpServerConnectionTest {

    // A self-signed certificate that no trusted root issued
    private static final String UNTRUSTED = "-----BEGIN CERTIFICATE-----\nMIIBPzCB56ADAgECAgg2Qaq003GZ0TAKBggqhkjOPQQDAjAUMRIwEAYDVQQDEwl1bnRydXN0ZWQwIBcNMjYxMjEwMTk1NjA4WhgPMjEyNjExMTYxOTU2MDhaMBQxEjAQBgNVBAMTCXVudHJ1c3RlZDBZMBMGByqGSM49AgEGCCqGSM49AwEHA0IABDg+8G4mnZIXseU+OLPaSBYauJgttD2ka7LgwEw1qyOXWRDB4B5MpaEMhrugbNcA3SCr91b9oF50ms58WDvkvXWjITAfMB0GA1UdDgQWBBS2L5eVrK7H2UyyAGqfOa/YE+UXvTAKBggqhkjOPQQDAgNHADBEAiADqdZOWs3wfIslhC5Egbh2yhDYnaQ6VWFNR1IyLXBXXgIgFw8BK2q6DUJoWPHSUyoM+sVZ7SQstXaGpiXHUri4Ca8=\n-----END CERTIFICATE-----";

    static class Listener implements OftpServerListener {
        final BlockingQueue<String> events = new LinkedBlockingQueue<>();

        @Override
        public void onSessionEvent(String eventType, String sessionId, String localId, String remoteId,
                String remotePassword, boolean[] isBuffered, String[] subaddress, boolean[] isReceipt, int[] bufferSize,
                String[] responseText) {
            events.add(eventType + " " + sessionId + " " + (eventType.equals("EndSession") ? responseText[0]
                    : remoteId + " " + remotePassword + " " + subaddress[0] + " " + bufferSize[0]));
        }

        @Override
        public void onStatusEvent(String eventType, int progressId, String message) {
            events.add(eventType + " " + message);
        }

        @Override
        public void onErrorEvent(String eventType, int errorId, String message) {
            events.add(eventType + " " + errorId);
        }

        @Override
        public void onTransferEvent(String event, int direction, String sessionId, String remoteId,
                String fileDescription, String format, String virtualFilename, int recordSize, String cipherSuite,
                long fileSize, String id, boolean[] compress) {
            events.add(event + " " + direction + " " + remoteId + " " + fileDescription + " " + virtualFilename + " "
                    + fileSize + " " + id);
        }

        String next() throws InterruptedException {
            return events.poll(5, TimeUnit.SECONDS);
        }
    }

    private static String pad(String value, int length) {
        return String.format("%-" + length + "s", value);
    }

    // One OFTP stream transmission buffer: version 1, length of header and command
    private static void send(OutputStream out, String command) throws Exception {
        int length = command.length() + 4;
        out.write(new byte[] { 0x10, (byte) (length >> 16), (byte) (length >> 8), (byte) length });
        out.write(command.getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
    }

    private static String receive(InputStream in) throws Exception {
        byte[] header = in.readNBytes(4);
        assertEquals(0x10, header[0]);
        int length = ((header[1] & 0xff) << 16) | ((header[2] & 0xff) << 8) | (header[3] & 0xff);
        return new String(in.readNBytes(length - 4), StandardCharsets.ISO_8859_1);
    }

    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    // Starts the server listening on a free local port and gives the port
    private static int listen(OftpServerConnection server) throws Exception {
        int port = freePort();
        server.setLocalPort(port);
        server.setListening(true);
        return port;
    }

    @Test
    void clientOpensAndEndsSessionWithServersSettings() throws Exception {
        Listener listener = new Listener();
        OftpServerConnection server = new OftpServerConnection(listener, null);
        server.setServerSsidCode("O0013SERVER");
        server.setServerPassword("SRVPASS");
        server.config("TempPath=/tmp/in");
        int port = listen(server);
        try (Socket client = new Socket("127.0.0.1", port)) {
            InputStream in = client.getInputStream();
            OutputStream out = client.getOutputStream();
            assertEquals("IODETTE FTP READY \r", receive(in));
            assertEquals("Connected 1", listener.next());
            send(out, "X5" + pad("O0013CLIENT", 25) + pad("CLPASS", 8) + "02048BNNN099N    " + pad("USER", 8) + "\r");
            String ssid = receive(in);
            assertEquals(61, ssid.length());
            assertEquals("X5" + pad("O0013SERVER", 25) + pad("SRVPASS", 8) + "02048BNNN064N", ssid.substring(0, 48));
            assertEquals("StartSession 1 O0013CLIENT CLPASS USER 2048", listener.next());

            // settings per session: copied from the server, then the session's own
            assertEquals("O0013SERVER", server.config("ServerSSIDCode[1]"));
            assertEquals("/tmp/in", server.config("TempPath[1]"));
            server.config("CreditCount[1]=10");
            server.config("ServerPassword[1]=OTHER");
            assertEquals("10", server.config("CreditCount[1]"));
            assertEquals("OTHER", server.config("ServerPassword[1]"));
            assertEquals("4096", server.config("ExchangeBufferSize[1]"));
            assertEquals("0", server.config("ReceivedConnectionType[1]"));
            server.config("FileHashAlgorithm[1]=2");
            assertEquals("2", server.config("FileHashAlgorithm[1]"));
            server.config("SendingFileDateTime[1]=2024-01-02");
            assertEquals("2024-01-02", server.config("SendingFileDateTime[1]"));
            server.config("TempPath=/tmp/other");
            assertEquals("/tmp/other", server.config("TempPath[1]"));

            send(out, "F00003Bye\r");
            assertEquals(-1, in.read());
        }
        assertEquals("EndSession 1 ESID 00 Bye", listener.next());
        assertEquals("Disconnected 1", listener.next());
        assertTrue(server.getSessionTable().isEmpty());
        assertEquals("", server.config("TempPath[1]"));
        server.config("TempPath[1]=/tmp/gone");
        server.setListening(false);
    }

    @Test
    void clientSendsAFileIntoTempPathAndGetsItsEndToEndResponse(@TempDir Path temp) throws Exception {
        Listener listener = new Listener();
        OftpServerConnection server = new OftpServerConnection(listener, null);
        server.setServerSsidCode("O0013SERVER");
        server.config("TempPath=" + temp);
        server.config("ReceivedFileNameFormat=%VirtualFileName%.in");
        int port = listen(server);
        try (Socket client = new Socket("127.0.0.1", port)) {
            InputStream in = client.getInputStream();
            OutputStream out = client.getOutputStream();
            client.setSoTimeout(5000);
            receive(in);
            // credit 2: a CDT after every two DATA buffers
            send(out, "X5" + pad("O0013CLIENT", 25) + pad("", 8) + "02048BNNN002N" + pad("", 12) + "\r");
            receive(in);
            String sfid = "H" + pad("INVOICE", 29) + "202401021030450001" + pad("", 8) + pad("O0013SERVER", 25)
                    + pad("O0013CLIENT", 25) + "U00000" + "0000000000001".repeat(2) + "0".repeat(17) + "000000N005Bills";
            send(out, sfid);
            assertEquals("2" + "0".repeat(17), receive(in));
            // subrecords: 5 octets, then 3 ending the record; then 3 more
            send(out, "D\u0005hello\u0083 \u00e9!");
            send(out, "D\u0083abc");
            assertEquals("C  ", receive(in));
            send(out, "T" + "0".repeat(17) + String.format("%017d", 11));
            assertEquals("4N", receive(in));
            listener.next();
            listener.next();
            assertEquals("StartTransfer 1 O0013CLIENT Bills INVOICE 1024 202401021030450001", listener.next());
            assertEquals("EndTransfer 1 O0013CLIENT Bills INVOICE 11 202401021030450001", listener.next());
            Path received = temp.resolve("INVOICE.in");
            assertArrayEquals("hello \u00e9!abc".getBytes(StandardCharsets.ISO_8859_1), Files.readAllBytes(received));
            assertEquals(received.toString(), server.config("ReceivedFileName[1]"));
            assertEquals("01/02/2024 10:30:45", server.config("ReceivedFileDateTime[1]"));

            // refused (SFNA) when TempPath does not exist
            server.config("TempPath[1]=" + temp.resolve("missing"));
            send(out, sfid);
            assertTrue(receive(in).startsWith("312N"));
            // and when the name leaves TempPath
            Files.createDirectory(temp.resolve("in"));
            server.config("TempPath[1]=" + temp.resolve("in"));
            send(out, sfid.replace("INVOICE   ", "../BILLS  "));
            assertTrue(receive(in).startsWith("312N"));
            assertFalse(Files.exists(temp.resolve("BILLS.in")));

            send(out, "R");
            assertEquals("E" + pad("INVOICE", 26), receive(in).substring(0, 27));
            send(out, "P");
            assertEquals("F00000\r", receive(in));
            assertEquals(-1, in.read());
        }
        server.setListening(false);
    }

    @Test
    void aFileThePeerDoesNotEndIsDeleted(@TempDir Path temp) throws Exception {
        Listener listener = new Listener();
        OftpServerConnection server = new OftpServerConnection(listener, null);
        server.setServerSsidCode("O0013SERVER");
        server.config("TempPath=" + temp);
        int port = listen(server);
        try (Socket client = new Socket("127.0.0.1", port)) {
            InputStream in = client.getInputStream();
            OutputStream out = client.getOutputStream();
            receive(in);
            send(out, "X5" + pad("O0013CLIENT", 25) + pad("", 8) + "02048BNNN002N" + pad("", 12) + "\r");
            receive(in);
            send(out, "H" + pad("PART", 29) + "202401021030450001" + pad("", 8) + pad("O0013SERVER", 25)
                    + pad("O0013CLIENT", 25) + "U00000" + "0000000000001".repeat(2) + "0".repeat(17) + "000000N000");
            receive(in);
            send(out, "D\u0083abc");
        }
        while (!listener.next().startsWith("EndSession")) {
        }
        assertFalse(Files.exists(temp.resolve("PART")));
        server.setListening(false);
    }

    @Test
    void listeningNeedsServerSsidCode() {
        OftpServerConnection server = new OftpServerConnection(null, null);
        ServiceException e = assertThrows(ServiceException.class, () -> server.setListening(true));
        assertEquals(672, e.getCode());
    }

    @Test
    void serverSettingsWithoutSession() throws Exception {
        OftpServerConnection server = new OftpServerConnection(null, null);
        assertEquals("True", server.config("FriendlyLogFormat"));
        server.config("FriendlyLogFormat=false");
        assertEquals("False", server.config("FriendlyLogFormat"));
        server.config("FollowRedirects=2");
        assertEquals("2", server.config("FollowRedirects"));
        assertEquals("%VirtualFileName%", server.config("ReceivedFileNameFormat"));
        server.config("ReceivedFileNameFormat=%Date%");
        assertEquals("%Date%", server.config("ReceivedFileNameFormat"));
        server.config("CertificateType=3");
        assertEquals("3", server.config("CertificateType"));
        // session settings with no such session
        assertEquals("", server.config("CreditCount[9]"));
        assertEquals("", server.config("ReceivedFileName"));
        assertEquals(601, assertThrows(ServiceException.class, () -> server.config("NoSuchSetting")).getCode());
    }

    @Test
    void hashAlgorithmsOutside0To2Give682() throws Exception {
        OftpServerConnection server = new OftpServerConnection(null, null);
        server.config("DefaultReceiptHashAlgorithm=2");
        assertEquals("2", server.config("DefaultReceiptHashAlgorithm"));
        assertEquals(682, assertThrows(ServiceException.class,
                () -> server.config("DefaultReceiptHashAlgorithm=3")).getCode());
        assertEquals(682, assertThrows(ServiceException.class, () -> server.config("FileHashAlgorithm=-1")).getCode());
        assertEquals("2", server.config("DefaultReceiptHashAlgorithm"));
    }

    @Test
    void checkCertTrustedVerifiesTheGivenCertificate() throws Exception {
        Listener listener = new Listener();
        OftpServerConnection server = new OftpServerConnection(listener, null);
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init((java.security.KeyStore) null);
        X509Certificate root = null;
        for (X509Certificate issuer : ((X509TrustManager) factory.getTrustManagers()[0]).getAcceptedIssuers())
            if (root == null && issuer.getNotAfter().after(new java.util.Date()))
                root = issuer;
        String pem = "-----BEGIN CERTIFICATE-----\n" + Base64.getEncoder().encodeToString(root.getEncoded())
                + "\n-----END CERTIFICATE-----";
        assertEquals("", server.config("CheckCertTrusted=" + pem));
        assertFalse(server.config("CheckCertTrusted=" + UNTRUSTED).isEmpty());
        server.config("FailOnUntrustedCert=False");
        assertEquals("", server.config("CheckCertTrusted=" + UNTRUSTED));
        assertEquals("Error 690", listener.next());
    }
}
