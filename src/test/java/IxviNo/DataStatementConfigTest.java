/*
 * Builds DataStatementConfig from ConfigProperties through its builder and checks how each setting
 * is read. The tests cover given values, defaults when a property is missing, and how
 * ReportMetadataExceptions maps onto MetadataExceptionMode. They also cover clamping and fallback
 * for bad numbers, and copying through toBuilder.
 */
package IxviNo;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class DataStatementConfigTest {

    @Test
    void readsEachProperty() {
        ConfigProperties props = new ConfigProperties();
        props.setProperty("ThrowsKeyNotFound", "true");
        props.setProperty("ReportMetadataExceptions", "Fatal");
        props.setProperty("QueryPassthrough", "true");
        props.setProperty("MaxThreads", "8");
        props.setProperty("Timeout", "42");
        DataStatementConfig config = DataStatementConfig.newBuilder(props).build();
        // ThrowsKeyNotFound set to true turns isIgnoreKeyNotFound off, so the two flags are
        // opposites.
        assertFalse(config.isIgnoreKeyNotFound());
        assertEquals(MetadataExceptionMode.Fatal, config.getMetadataExceptionMode());
        assertTrue(config.isQueryPassThrough());
        assertEquals(8, config.getMaxThreads());
        assertTrue(config.isTimeoutSet());
        // Once a timeout is set, getTimeoutOrDefault returns it and ignores the default passed in.
        assertEquals(42, config.getTimeoutOrDefault(7));
    }

    @Test
    void defaultsWhenUnset() {
        DataStatementConfig config = DataStatementConfig.newBuilder(new ConfigProperties()).build();
        // With no properties, key-not-found errors are ignored, metadata exceptions are not
        // reported, pass-through is off, five threads are allowed and no timeout is set.
        assertTrue(config.isIgnoreKeyNotFound());
        assertEquals(MetadataExceptionMode.None, config.getMetadataExceptionMode());
        assertFalse(config.isQueryPassThrough());
        assertEquals(5, config.getMaxThreads());
        assertFalse(config.isTimeoutSet());
    }

    @Test
    void reportMetadataExceptionsValues() {
        ConfigProperties props = new ConfigProperties();
        for (String value : new String[] {"None", "Fatal", "All"}) {
            props.setProperty("ReportMetadataExceptions", value);
            // Each value that matches a constant's name exactly gives that constant; the reused
            // props object is overwritten on each pass.
            assertEquals(value, DataStatementConfig.newBuilder(props).build().getMetadataExceptionMode().name());
        }
        props.setProperty("ReportMetadataExceptions", "all");
        // Matching ignores case: "all" still gives All.
        assertEquals(MetadataExceptionMode.All, DataStatementConfig.newBuilder(props).build().getMetadataExceptionMode());
    }

    @Test
    void timeoutNotANumberStaysUnsetAndMaxThreadsAtLeastOne() {
        ConfigProperties props = new ConfigProperties();
        props.setProperty("Timeout", "soon");
        props.setProperty("MaxThreads", "0");
        DataStatementConfig config = DataStatementConfig.newBuilder(props).build();
        // "soon" does not parse as a number, so the timeout counts as unset and
        // getTimeoutOrDefault(7) returns 7; MaxThreads 0 is raised to the minimum of 1.
        assertFalse(config.isTimeoutSet());
        assertEquals(7, config.getTimeoutOrDefault(7));
        assertEquals(1, config.getMaxThreads());
    }

    @Test
    void toBuilderCopies() {
        ConfigProperties props = new ConfigProperties();
        props.setProperty("MaxThreads", "3");
        props.setProperty("Timeout", "9");
        props.setProperty("ReportMetadataExceptions", "All");
        DataStatementConfig config = DataStatementConfig.newBuilder(props).build();
        DataStatementConfig copy = config.toBuilder().setQueryPassThrough(true).build();
        // The toString comparison shows the copy matches the original in every field except
        // queryPassThrough, which only the copy's builder changed; the original keeps false.
        assertEquals(config.toString().replace("queryPassThrough=false", "queryPassThrough=true"), copy.toString());
        assertFalse(config.isQueryPassThrough());
    }
}
