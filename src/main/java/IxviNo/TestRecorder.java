package IxviNo;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/*
 * Writes HTTP exchanges to a test file, one entry each, with the values of secret keys masked:
 * what the "__genhttptestfile" inputs ask for. A relative file goes in the stream directory given;
 * the params name further keys to mask, comma separated. An entry is the request line and body
 * ("> " lines), then the status, the response headers, an empty line and the body ("< " lines),
 * then an empty line. Replays such a file for "__httptestfile" (HTTPTestFile).
 */
public class TestRecorder {
    /**
     * Entries are appended, so a file already there gains the new exchanges after its old ones.
     */
    private final Path file;
    private final LogScrubber scrubber = new LogScrubber();
    private List<Map.Entry<String, OAuthResponse>> entries;

    private TestRecorder(Path file, ArrayList<String> keys) {
        this.file = file;
        scrubber.setKeys(keys);
    }

    public static TestRecorder create(String file, String dir, String params) throws ProviderException {
        // A relative file with no stream directory is resolved against the working directory.
        Path path = StringUtils.isEmpty(dir) ? Paths.get(file) : Paths.get(dir).resolve(file);
        // This copies the shared list, which is fixed-size, so that the keys from params can be
        // added to it.
        ArrayList<String> keys = new ArrayList<String>(WebClient.SCRUB_KEYS);
        if (!StringUtils.isEmpty(params)) {
            // Whitespace around each comma is dropped, so "a , b" gives the keys "a" and "b".
            keys.addAll(Arrays.asList(params.split("\\s*,\\s*")));
        }
        return new TestRecorder(path, keys);
    }

    public void record(String request, String requestBody, int status, String responseHeaders, String responseBody)
            throws ProviderException {
        // Every written line carries a "> " or "< " prefix, and headers skip empty lines. So
        // "\n\n" occurs only at the end of an entry, which is where read splits.
        StringBuilder entry = new StringBuilder("> " + scrub(request) + "\n");
        prefixLines(entry, "> ", scrub(requestBody));
        entry.append("< ").append(status).append("\n");
        for (String header : scrub(responseHeaders).split("\r?\n")) {
            if (!header.isEmpty()) {
                entry.append("< ").append(header).append("\n");
            }
        }
        // A lone "< " line ends the headers; read starts the body at the first "<" line that is
        // empty after its prefix.
        entry.append("< \n");
        prefixLines(entry, "< ", scrub(responseBody));
        entry.append("\n");
        try {
            Files.write(file, entry.toString().getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            throw ErrorUtils.wrap(e, ErrorFactory.builder("Cannot write the test file " + file + ": "
                    + ServiceException.describe(e)).code(196612).build());
        }
    }

    private static void prefixLines(StringBuilder out, String prefix, String text) {
        // The -1 limit keeps trailing empty lines. An empty text still writes one prefixed line,
        // which reads back as "".
        for (String line : text.split("\n", -1)) {
            out.append(prefix).append(line).append("\n");
        }
    }

    // The answer the file recorded for a request ("METHOD url", masked as it was recorded): the
    // first entry not yet taken that holds it, in the order recorded; an error names one it lacks.
    public OAuthResponse replay(String request) throws ProviderException {
        // The file is read once, on the first replay. Taken entries are removed, so a request sent
        // twice gets its second recorded answer the second time.
        if (entries == null) {
            entries = read();
        }
        // The request is masked the same way as when it was recorded, so that keys with secrets
        // still match.
        String key = scrub(request);
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).getKey().equals(key)) {
                return entries.remove(i).getValue();
            }
        }
        throw ErrorUtils.toException(ErrorFactory.builder("The test file " + file + " holds no answer to " + key + ".")
                .code(196612).build());
    }

    private List<Map.Entry<String, OAuthResponse>> read() throws ProviderException {
        String text;
        try {
            text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw ErrorUtils.wrap(e, ErrorFactory.builder("Cannot read the test file " + file + ": "
                    + ServiceException.describe(e)).code(196612).build());
        }
        List<Map.Entry<String, OAuthResponse>> recorded = new ArrayList<Map.Entry<String, OAuthResponse>>();
        for (String block : text.split("\n\n")) {
            String request = null;
            int status = -1;
            Map<String, List<String>> headers = new LinkedHashMap<String, List<String>>();
            List<String> body = null;
            for (String line : block.split("\n")) {
                // A line shorter than the prefix, such as a bare "<", reads as an empty value.
                String value = line.length() < 2 ? "" : line.substring(2);
                if (line.startsWith(">")) {
                    // Only the first ">" line is the request; later ">" lines are its body and are
                    // skipped.
                    request = request == null ? value : request;
                } else if (!line.startsWith("<")) {
                    continue;
                } else if (status < 0) {
                    // The first "<" line is the status; text that is not a number gives 0.
                    status = StringUtils.toInt(value, 0);
                } else if (body != null) {
                    body.add(value);
                } else if (value.isEmpty()) {
                    body = new ArrayList<String>();
                } else {
                    // "Content-Type: text/html" gives the key "Content-Type" and the value
                    // "text/html". A line without ": " goes under the null key with the whole text
                    // as its value.
                    int colon = value.indexOf(": ");
                    headers.computeIfAbsent(colon < 0 ? null : value.substring(0, colon), k -> new ArrayList<String>())
                            .add(value.substring(colon + 1).trim());
                }
            }
            // Blocks with no ">" line, such as what comes after the final separator, add no entry.
            if (request != null) {
                recorded.add(new AbstractMap.SimpleEntry<String, OAuthResponse>(request,
                        new OAuthResponse(status, headers, body == null ? "" : String.join("\n", body))));
            }
        }
        return recorded;
    }

    private String scrub(String text) {
        // Key-value masking runs first, then JSON masking; record and replay both use this order.
        return scrubber.scrub(scrubber.scrub(text, "key_value"), "json");
    }
}
