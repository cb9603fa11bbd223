/*
 * Runs a loopback HTTP server under /RAH that rejects any request lacking the configured
 * subscription-key header or bearer token, lists the in-memory company files, and takes POSTed
 * JSON requests against them. A POST that matches a file's login and country version stores a
 * Pending under a random RequestId with the extraPolls value current at that moment, so
 * setExtraPolls only affects requests posted afterwards. Each other request to that id counts
 * toward getPolls and answers RetryLater until pollsLeft reaches zero; the next poll removes the
 * request and runs its QBXML message set while holding the company file's lock, so a later poll of
 * the same id finds nothing. A response holding a positive statusCode comes back with Success
 * false and the QBXML as Message, otherwise as Data. addAdjustment and hasAdjustment need
 * addCompanyFile to have been called first with the same file name, compared case-insensitively.
 */
package IxviNo.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/*
 * Stand-in for the Reckon Accounts Hosted API, the asynchronous QBXML service. An HTTP server on
 * 127.0.0.1 that checks the Ocp-Apim-Subscription-Key header and the bearer token, takes a POST of
 * the JSON body (FileName, Operation, UserName, Password, CountryVersion), answers it with RetryLater
 * and a RequestId, and answers GET {url}/{RequestId} with the QBXML response it computes from the
 * Operation against a company file held in memory (InventoryAdjustmentQueryRq by TxnID, TxnDelRq).
 * A response with an error status comes back with Success false and the QBXML as Message.
 * HostQueryRq answers the host of the file's country version and the QBXML versions it supports;
 * GET {url}/userfiles lists the company files (fileName, filePath, lastWrite_datetime).
 * Start (README, Stand-ins): java -cp ... IxviNo.stubs.ReckonApiStub PORT [TOKEN KEY], on 127.0.0.1.
 */
public class ReckonApiStub {
    public static final String PATH = "/RAH";

    private final HttpServer server;
    private final String token;
    private final String subscriptionKey;
    private final Map<String, CompanyFile> files = new ConcurrentHashMap<>();
    private final Map<String, Pending> requests = new ConcurrentHashMap<>();
    private final AtomicInteger polls = new AtomicInteger();
    private volatile int extraPolls;

    // A company file: its login and its InventoryAdjustments by TxnID (each a map of element to text).
    private static class CompanyFile {
        final String user;
        final String password;
        final String countryVersion;
        final Map<String, Map<String, String>> adjustments = new LinkedHashMap<>();
        String path;
        volatile String lastWrite = OffsetDateTime.now().truncatedTo(ChronoUnit.SECONDS).toString();

        CompanyFile(String user, String password, String countryVersion) {
            this.user = user;
            this.password = password;
            this.countryVersion = countryVersion;
        }
    }

    // A request taken by POST, waiting to be polled for.
    private static class Pending {
        final CompanyFile file;
        final String operation;
        int pollsLeft;

        Pending(CompanyFile file, String operation, int pollsLeft) {
            this.file = file;
            this.operation = operation;
            this.pollsLeft = pollsLeft;
        }
    }

    public ReckonApiStub(int port, String token, String subscriptionKey) throws IOException {
        this.token = token;
        this.subscriptionKey = subscriptionKey;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(PATH, this::handle);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    public void stop() {
        server.stop(0);
    }

    public void addCompanyFile(String fileName, String user, String password, String countryVersion) {
        CompanyFile file = new CompanyFile(user, password, countryVersion);
        file.path = fileName;
        files.put(fileName.toLowerCase(), file);
    }

    public void addAdjustment(String fileName, String txnId, String refNumber, String memo) {
        Map<String, String> adjustment = new LinkedHashMap<>();
        adjustment.put("TxnID", txnId);
        adjustment.put("TxnDate", "2024-07-01");
        adjustment.put("RefNumber", refNumber);
        adjustment.put("Memo", memo);
        files.get(fileName.toLowerCase()).adjustments.put(txnId, adjustment);
    }

    public boolean hasAdjustment(String fileName, String txnId) {
        return files.get(fileName.toLowerCase()).adjustments.containsKey(txnId);
    }

    // How many polls of each request get RetryLater before its response is ready.
    public void setExtraPolls(int extraPolls) {
        this.extraPolls = extraPolls;
    }

    // How many polls (GETs) the stub has answered.
    public int getPolls() {
        return polls.get();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if (!subscriptionKey.equals(exchange.getRequestHeaders().getFirst("Ocp-Apim-Subscription-Key"))) {
                JsonObject error = new JsonObject();
                error.addProperty("statusCode", 401);
                error.addProperty("message", "Access denied due to invalid subscription key.");
                send(exchange, 401, error);
            } else if (!("Bearer " + token).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                JsonObject error = new JsonObject();
                error.addProperty("Message", "Authorization has been denied for this request.");
                send(exchange, 401, error);
            } else if (exchange.getRequestURI().getPath().equalsIgnoreCase(PATH + "/userfiles")) {
                send(exchange, 200, userFiles());
            } else if (exchange.getRequestMethod().equals("POST")) {
                send(exchange, 200, post(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            } else {
                send(exchange, 200, poll(exchange.getRequestURI().getPath().substring(PATH.length()).replaceFirst("^/", "")));
            }
        } finally {
            exchange.close();
        }
    }

    private JsonObject post(String body) {
        JsonObject json = JsonParser.parseString(body).getAsJsonObject();
        String fileName = text(json, "FileName");
        CompanyFile file = fileName == null ? null : files.get(fileName.toLowerCase());
        String version = text(json, "CountryVersion");
        if (file == null)
            return failure(null, "The company file " + fileName + " could not be found.");
        if (!file.user.equals(text(json, "UserName")) || !file.password.equals(text(json, "Password")))
            return failure(null, "The user name or password is not valid for the company file " + fileName + ".");
        if (version != null && !version.equals(file.countryVersion))
            return failure(null, "The company file " + fileName + " is not of country version " + version + ".");
        String id = UUID.randomUUID().toString();
        requests.put(id, new Pending(file, text(json, "Operation"), extraPolls));
        return answer(id, true, true, "Message", "The request is being processed.");
    }

    private JsonObject poll(String id) {
        polls.incrementAndGet();
        Pending pending = requests.get(id);
        if (pending == null)
            return failure(id, "There is no request " + id + ".");
        synchronized (pending) {
            if (pending.pollsLeft > 0) {
                pending.pollsLeft--;
                return answer(id, true, true, "Message", "The request is being processed.");
            }
        }
        requests.remove(id);
        String qbxml;
        try {
            qbxml = run(pending.file, pending.operation);
        } catch (Exception e) {
            return failure(id, "The Operation is not a QBXML request: " + e.getMessage());
        }
        boolean ok = !qbxml.matches("(?s).*statusCode=\"[1-9][0-9]*\".*");
        return answer(id, ok, false, ok ? "Data" : "Message", qbxml);
    }

    // Runs each request of the QBXML message set against the company file; gives the QBXML response.
    private String run(CompanyFile file, String operation) throws Exception {
        Element messages = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(operation)))
                .getElementsByTagName("QBXMLMsgsRq").item(0);
        StringBuilder out = new StringBuilder("<?xml version=\"1.0\" ?><QBXML><QBXMLMsgsRs>");
        for (Node node = messages.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (!(node instanceof Element))
                continue;
            Element rq = (Element) node;
            String name = rq.getTagName().replaceFirst("Rq$", "Rs");
            synchronized (file) {
                if (rq.getTagName().equals("InventoryAdjustmentQueryRq"))
                    queryAdjustments(file, rq, name, out);
                else if (rq.getTagName().equals("TxnDelRq"))
                    deleteTransaction(file, rq, name, out);
                else if (rq.getTagName().equals("HostQueryRq"))
                    hostQuery(file, name, out);
                else
                    status(out, name, "3", "Error", "The request " + rq.getTagName() + " is not supported.").append("/>");
            }
        }
        return out.append("</QBXMLMsgsRs></QBXML>").toString();
    }

    private void queryAdjustments(CompanyFile file, Element rq, String name, StringBuilder out) {
        List<String> ids = texts(rq, "TxnID");
        if (ids.isEmpty())
            ids.addAll(file.adjustments.keySet());
        for (String id : ids) {
            if (!file.adjustments.containsKey(id)) {
                status(out, name, "500", "Warn", "The query request has not been fully completed. There was a required element (\""
                        + id + "\") that could not be found in QuickBooks.").append("/>");
                return;
            }
        }
        status(out, name, "0", "Info", "Status OK").append('>');
        for (String id : ids) {
            out.append("<InventoryAdjustmentRet>");
            for (Map.Entry<String, String> field : file.adjustments.get(id).entrySet())
                element(out, field.getKey(), field.getValue());
            out.append("</InventoryAdjustmentRet>");
        }
        out.append("</").append(name).append('>');
    }

    private void deleteTransaction(CompanyFile file, Element rq, String name, StringBuilder out) {
        String type = texts(rq, "TxnDelType").stream().findFirst().orElse("");
        String id = texts(rq, "TxnID").stream().findFirst().orElse("");
        if (!type.equals("InventoryAdjustment") || file.adjustments.remove(id) == null) {
            status(out, name, "3120", "Error", "Object \"" + id + "\" specified in the request cannot be found.").append("/>");
            return;
        }
        status(out, name, "0", "Info", "Status OK").append('>');
        element(out, "TxnDelType", type);
        element(out, "TxnID", id);
        file.lastWrite = OffsetDateTime.now().truncatedTo(ChronoUnit.SECONDS).toString();
        element(out, "TimeDeleted", file.lastWrite);
        out.append("</").append(name).append('>');
    }

    // The host of a file's country version ("2021.R2.AU"): QBXML up to 6.1 from the 2020 releases on, else 6.0.
    private void hostQuery(CompanyFile file, String name, StringBuilder out) {
        String[] version = file.countryVersion.split("\\.");
        status(out, name, "0", "Info", "Status OK").append("><HostRet>");
        element(out, "ProductName", "Reckon Accounts Hosted " + version[0] + " " + version[1]);
        element(out, "MajorVersion", version[0]);
        element(out, "MinorVersion", version[1].substring(1));
        element(out, "Country", version[2]);
        for (String v : new String[] {"1.0", "1.1", "2.0", "2.1", "3.0", "4.0", "4.1", "5.0", "6.0", "6.1"}) {
            if (!v.equals("6.1") || Integer.parseInt(version[0]) >= 2020)
                element(out, "SupportedQBXMLVersion", v);
        }
        out.append("</HostRet></").append(name).append('>');
    }

    // The company files the token's user can open.
    private JsonObject userFiles() {
        JsonArray list = new JsonArray();
        for (CompanyFile file : files.values()) {
            JsonObject entry = new JsonObject();
            entry.addProperty("fileName", file.path.substring(Math.max(file.path.lastIndexOf('\\'), file.path.lastIndexOf('/')) + 1));
            entry.addProperty("filePath", file.path);
            entry.addProperty("lastWrite_datetime", file.lastWrite);
            list.add(entry);
        }
        JsonObject json = new JsonObject();
        json.addProperty("numberOfFiles", list.size());
        json.add("availableFiles", list);
        return json;
    }

    private static StringBuilder status(StringBuilder out, String name, String code, String severity, String message) {
        return out.append('<').append(name).append(" statusCode=\"").append(code).append("\" statusSeverity=\"")
                .append(severity).append("\" statusMessage=\"").append(escape(message).replace("\"", "&quot;")).append('"');
    }

    private static void element(StringBuilder out, String name, String value) {
        out.append('<').append(name).append('>').append(escape(value)).append("</").append(name).append('>');
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static List<String> texts(Element parent, String name) {
        List<String> values = new ArrayList<>();
        NodeList nodes = parent.getElementsByTagName(name);
        for (int i = 0; i < nodes.getLength(); i++)
            values.add(nodes.item(i).getTextContent().trim());
        return values;
    }

    private static String text(JsonObject json, String name) {
        return json.has(name) && !json.get(name).isJsonNull() ? json.get(name).getAsString() : null;
    }

    private static JsonObject failure(String id, String message) {
        return answer(id, false, false, "Message", message);
    }

    private static JsonObject answer(String id, boolean success, boolean retryLater, String field, String value) {
        JsonObject json = new JsonObject();
        json.addProperty("RequestId", id);
        json.addProperty("Success", success);
        json.addProperty("RetryLater", retryLater);
        json.addProperty(field, value);
        return json;
    }

    private static void send(HttpExchange exchange, int status, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // Serves a sample company file "Sample\Stock.QBW" (user Admin, password secret) with two adjustments.
    public static void main(String[] args) throws IOException {
        ReckonApiStub stub = new ReckonApiStub(Integer.parseInt(args[0]),
                args.length > 1 ? args[1] : "token", args.length > 2 ? args[2] : "key");
        stub.addCompanyFile("Sample\\Stock.QBW", "Admin", "secret", "2021.R2.AU");
        stub.addAdjustment("Sample\\Stock.QBW", "1A-1001", "ADJ-1", "Stocktake");
        stub.addAdjustment("Sample\\Stock.QBW", "1A-1002", "ADJ-2", "Damaged goods");
        System.out.println("Reckon Accounts Hosted stand-in at " + stub.getUrl());
    }
}
