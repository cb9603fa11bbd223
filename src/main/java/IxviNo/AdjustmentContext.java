package IxviNo;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The state of a command on an InventoryAdjustment: it sends the command's QBXML requests to
 * Reckon Accounts Hosted for the request, and keeps the last response (the query result), its
 * status code (the query state) and the TxnID it is about.
 */
public class AdjustmentContext {
  private final Request request;
  private String txnId;
  private String queryState;
  private String queryResult;

  public AdjustmentContext(Request request) {
    this.request = request;
  }

  public String getTxnType() {
    return "InventoryAdjustment";
  }

  public String getTxnId() {
    return txnId;
  }

  public String getQueryState() {
    return queryState;
  }

  public String getQueryResult() {
    return queryResult;
  }

  /**
   * Sends one QBXML request, given by its name and pairs of element name and value, and reads the
   * response. A status other than 0 raises the service's error with the status message.
   */
  void send(String requestName, String... fields) throws ProviderException {
    StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?><?qbxml version=\"6.1\"?>"
        + "<QBXML><QBXMLMsgsRq onError=\"stopOnError\"><" + requestName + ">");
    for (int i = 0; i + 1 < fields.length; i += 2) {
      xml.append('<').append(fields[i]).append('>').append(escape(fields[i + 1]))
          .append("</").append(fields[i]).append('>');
    }
    xml.append("</").append(requestName).append("></QBXMLMsgsRq></QBXML>");
    queryResult = ReckonRequestHelper.executeAsyncRequest(request, xml.toString());

    Element response;
    try {
      Element messages = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
          .parse(new InputSource(new StringReader(queryResult)))
          .getElementsByTagName("QBXMLMsgsRs").item(0);
      Node child = messages.getFirstChild();
      while (!(child instanceof Element)) {
        child = child.getNextSibling();
      }
      response = (Element) child;
    } catch (Exception e) {
      throw ErrorUtils.wrap(e, ReckonErrors.SERVICE_ERROR, ErrorType.DATA_SOURCE,
          "The response is not a QBXML response: " + queryResult);
    }
    queryState = response.getAttribute("statusCode");
    if (!"0".equals(queryState)) {
      throw ReckonErrors.serviceError(response.getAttribute("statusMessage"));
    }
    NodeList ids = response.getElementsByTagName("TxnID");
    if (ids.getLength() > 0) {
      txnId = ids.item(0).getTextContent();
    }
  }

  private static String escape(String text) {
    return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
  }
}
