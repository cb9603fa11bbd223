package IxviNo;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;

/*
 * Writes HTTP exchanges to a test file, one entry each, with the values of secret keys masked:
 * what the "__genhttptestfile" inputs ask for. A relative file goes in the stream directory given;
 * the params name further keys to mask, comma separated.
 */
public class TestRecorder {
    private final Path file;
    private final LogScrubber scrubber = new LogScrubber();

    private TestRecorder(Path file, ArrayList<String> keys) {
        this.file = file;
        scrubber.setKeys(keys);
    }

    public static TestRecorder create(String file, String dir, String params) throws ProviderException {
        Path path = StringUtils2.isEmpty(dir) ? Paths.get(file) : Paths.get(dir).resolve(file);
        ArrayList<String> keys = new ArrayList<String>(WebClient.SCRUB_KEYS);
        if (!StringUtils2.isEmpty(params)) {
            keys.addAll(Arrays.asList(params.split("\\s*,\\s*")));
        }
        return new TestRecorder(path, keys);
    }

    public void record(String request, String requestBody, int status, String responseBody) throws ProviderException {
        String entry = "> " + scrub(request) + "\n> " + scrub(requestBody) + "\n< " + status + "\n< "
                + scrub(responseBody) + "\n\n";
        try {
            Files.write(file, entry.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            throw ErrorUtils.wrap(e, ErrorFactory.builder("Cannot write the test file " + file + ": "
                    + ServiceException.describe(e)).code(196612).build());
        }
    }

    private String scrub(String text) {
        return scrubber.scrub(scrubber.scrub(text, "key_value"), "json");
    }
}
