/*
 * Sends a fixed HostQueryRq through ReckonRequestHelper and reads the answer as XML with the JDK's
 * DOM parser, taking the first HostRet element. It emits one output row for each
 * SupportedQBXMLVersion under it, and each row repeats the host's ProductName and Country. Any
 * failure in parsing or reading the answer is reported as a data source error that carries the raw
 * answer.
 */
package IxviNo;

import java.io.StringReader;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/*
 * SupportedVersions: asks the Reckon service, for the connection's company file, which QBXML
 * versions its host supports (a HostQueryRq through ReckonRequestHelper); a row "Version" each,
 * with the host's "ProductName" and "Country".
 */
public class SupportedVersionsOperation implements Operation {
    private static final String HOST_QUERY = "<?xml version=\"1.0\"?><?qbxml version=\"1.0\"?><QBXML>"
            + "<QBXMLMsgsRq onError=\"stopOnError\"><HostQueryRq/></QBXMLMsgsRq></QBXML>";

    public void execute(OperationContext context) throws ProviderException {
        // Outside the try block, so a ProviderException from the request itself passes through
        // without being wrapped.
        String data = ReckonRequestHelper.executeAsyncRequest(context.getRequest(), HOST_QUERY);
        try {
            // item(0) is null when the answer has no HostRet, so the next line throws
            // NullPointerException, which the catch below turns into the no-HostRet error.
            Element host = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(data))).getElementsByTagName("HostRet").item(0);
            NodeList versions = host.getElementsByTagName("SupportedQBXMLVersion");
            for (int i = 0; i < versions.getLength(); i++) {
                context.setOutput("Version", versions.item(i).getTextContent().trim());
                context.setOutput("ProductName", text(host, "ProductName"));
                context.setOutput("Country", text(host, "Country"));
                // Each version is flushed as its own row before the columns are set again for the
                // next one.
                context.flushOutput();
            }
        } catch (Exception e) {
            throw ErrorUtils.wrap(e, 0, ErrorType.DATA_SOURCE, "The host query's answer has no HostRet: " + data);
        }
    }

    /**
     * The first descendant element of that name, trimmed, or an empty string when the host lists
     * none.
     */
    private static String text(Element parent, String name) {
        NodeList nodes = parent.getElementsByTagName(name);
        return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim();
    }
}
