/*
 * IdcrlClient is driven only through config: "name=value" sets a setting, and "name" reads a
 * value. Setting AppUrn and SecurityToken and then reading SPOnlineCookie posts the token to a
 * local endpoint stub, returns the cookie it answers with, and keeps the raw request and response
 * for reading. Error cases check code 401 for an empty token and 602 when AppUrn is missing.
 */
package IxviNo;

import static org.junit.jupiter.api.Assertions.*;

import IxviNo.stubs.IdcrlEndpointStub;
import org.junit.jupiter.api.Test;

class IdcrlClientTest {

    @Test
    void postsTheTokenAndReturnsTheCookie() throws Exception {
        // Port 0 lets the stub take a free port, which getPort reports for AppUrn.
        IdcrlEndpointStub endpoint = new IdcrlEndpointStub(0);
        try {
            IdcrlClient client = new IdcrlClient(new ConnectionInfo(), null);
            client.config("AppUrn=http://127.0.0.1:" + endpoint.getPort());
            client.config("SecurityToken=<wsse:BinarySecurityToken Id=\"Compact0\">t=EwB4==&p=</wsse:BinarySecurityToken>");
            assertEquals(IdcrlEndpointStub.cookieFor("t=EwB4==&p="), client.config("SPOnlineCookie"));
            String request = client.config("RawRequest");
            assertTrue(request.startsWith("POST /_vti_bin/idcrl.svc/ HTTP/1.1\r\n"), request);
            assertTrue(request.contains("Authorization: BPOSIDCRL t=EwB4==&p=\r\n"), request);
            String response = client.config("RawResponse");
            assertTrue(response.startsWith("HTTP/1.1 200 OK\r\n"), response);
            assertTrue(response.contains(IdcrlEndpointStub.cookieFor("t=EwB4==&p=")), response);

            // With an empty token the same lookup fails with code 401 instead of returning a
            // cookie.
            client.config("SecurityToken=");
            ServiceException e = assertThrows(ServiceException.class, () -> client.config("SPOnlineCookie"));
            assertEquals(401, e.getCode());
        } finally {
            endpoint.stop();
        }
    }

    @Test
    void anEmptyApplicationUrnIsError602() throws Exception {
        IdcrlClient client = new IdcrlClient(new ConnectionInfo(), null);
        // Before any exchange both raw values read as empty strings; without AppUrn the cookie
        // lookup fails with 602.
        assertEquals("", client.config("RawRequest"));
        assertEquals("", client.config("RawResponse"));
        ServiceException e = assertThrows(ServiceException.class, () -> client.config("SPOnlineCookie"));
        assertEquals(602, e.getCode());
    }
}
