package IxviNo;

/**
 * Immutable statement settings read from ConfigProperties; use toBuilder to derive a changed copy.
 */
public class DataStatementConfig {

    private final boolean ignoreKeyNotFound;

    private final MetadataExceptionMode metadataExceptionMode;

    private final boolean queryPassThrough;

    private final int maxThreads;

    private final boolean timeoutSet;

    private final int timeout;

    private DataStatementConfig(Builder builder) {
        ignoreKeyNotFound = builder.isIgnoreKeyNotFound();
        metadataExceptionMode = builder.getMetadataExceptionMode();
        queryPassThrough = builder.isQueryPassThrough();
        maxThreads = builder.getMaxThreads();
        timeoutSet = builder.isTimeoutSet();
        timeout = builder.getTimeout();
    }

    public boolean isIgnoreKeyNotFound() {
        return ignoreKeyNotFound;
    }

    public MetadataExceptionMode getMetadataExceptionMode() {
        return metadataExceptionMode;
    }

    public boolean isQueryPassThrough() {
        return queryPassThrough;
    }

    public int getMaxThreads() {
        return maxThreads;
    }

    public boolean isTimeoutSet() {
        return timeoutSet;
    }

    /**
     * The stored timeout is used only when a Timeout property parsed successfully, so an explicit
     * 0 is kept apart from "not set".
     */
    public int getTimeoutOrDefault(int defaultValueForTimeout) {
        return timeoutSet ? timeout : defaultValueForTimeout;
    }

    public Builder toBuilder() {
        return new Builder(this);
    }

    @Override
    public String toString() {
        return "DataStatementConfig{" + "ignoreKeyNotFoundExceptions=" + ignoreKeyNotFound + ", reportMetadataExceptionMode=" + metadataExceptionMode
                + ", queryPassThrough=" + queryPassThrough + ", maxThreads=" + maxThreads + ", timeout="
                + (timeoutSet ? "" + timeout : "not set") + '}';
    }

    public static Builder newBuilder(ConfigProperties config) {
        return new Builder(config);
    }

    public static class Builder {

        private boolean ignoreKeyNotFound;

        private MetadataExceptionMode metadataExceptionMode;

        private boolean queryPassThrough;

        private int maxThreads;

        private boolean timeoutSet;

        private int timeout;

        /**
         * A null config yields the default for every setting.
         */
        private static boolean readBoolean(ConfigProperties config, String name, boolean defaultValue) {
            if (null == config) {
                return defaultValue;
            }
            return StringUtils.toBoolean(config.getProperty(name), defaultValue);
        }

        private static int readInt(ConfigProperties config, String name, int defaultValue) {
            if (null == config) {
                return defaultValue;
            }
            return StringUtils.toInt(config.getProperty(name), defaultValue);
        }

        private Builder(ConfigProperties config) {
            // The property says whether to throw, so the stored flag is its negation:
            // ThrowsKeyNotFound=true gives ignoreKeyNotFound=false.
            ignoreKeyNotFound = !readBoolean(config, "ThrowsKeyNotFound", false);
            metadataExceptionMode = (null == config) ? MetadataExceptionMode.None : MetadataSettings.readExceptionMode(config);
            queryPassThrough = readBoolean(config, "QueryPassthrough", false);
            maxThreads = readInt(config, "MaxThreads", 5);
            // At least one thread is always used; a configured 0 or -3 becomes 1.
            maxThreads = Math.max(maxThreads, 1);
            final String s = (null == config) ? null : config.getProperty("Timeout");
            // An absent or empty Timeout leaves timeoutSet false.
            if (!StringUtils.isEmpty(s)) {
                try {
                    timeout = StringUtils.parseInt(s, 0);
                    // Set only after parseInt returns, so a ValueFormatException leaves timeoutSet
                    // false and timeout at 0.
                    timeoutSet = true;
                } catch (ValueFormatException pe) {
                    // ignored; the timeout stays unset
                }
            }
        }

        /**
         * Copies every field so toBuilder().build() reproduces the config; only queryPassThrough
         * can then be changed.
         */
        private Builder(DataStatementConfig dataStatementConfig) {
            ignoreKeyNotFound = dataStatementConfig.ignoreKeyNotFound;
            metadataExceptionMode = dataStatementConfig.metadataExceptionMode;
            queryPassThrough = dataStatementConfig.queryPassThrough;
            maxThreads = dataStatementConfig.maxThreads;
            timeoutSet = dataStatementConfig.timeoutSet;
            timeout = dataStatementConfig.timeout;
        }

        public boolean isIgnoreKeyNotFound() {
            return ignoreKeyNotFound;
        }

        public MetadataExceptionMode getMetadataExceptionMode() {
            return metadataExceptionMode;
        }

        public Builder setQueryPassThrough(boolean queryPassThrough) {
            this.queryPassThrough = queryPassThrough;
            return this;
        }

        public boolean isQueryPassThrough() {
            return queryPassThrough;
        }

        public int getMaxThreads() {
            return maxThreads;
        }

        public boolean isTimeoutSet() {
            return timeoutSet;
        }

        public int getTimeout() {
            return timeout;
        }

        public DataStatementConfig build() {
            return new DataStatementConfig(this);
        }
    }
}
