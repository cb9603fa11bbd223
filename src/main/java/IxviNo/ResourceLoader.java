package IxviNo;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads the text resources the driver ships (instructions.md) from its class path.
 */
class ResourceLoader {
    private static final ResourceLoader INSTANCE = new ResourceLoader();

    static ResourceLoader getInstance() {
        return INSTANCE;
    }

    // The resource's text as UTF-8; a missing resource is a FileNotFoundException.
    String readResource(String name) throws IOException {
        try (InputStream in = ResourceLoader.class.getClassLoader().getResourceAsStream(name)) {
            if (in == null) {
                throw new FileNotFoundException("Resource not found: " + name);
            }
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
