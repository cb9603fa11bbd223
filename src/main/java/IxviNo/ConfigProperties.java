package IxviNo;

import java.util.Properties;

/*
 * The connection properties a statement is configured from, by property name.
 */
public class ConfigProperties extends Properties {
}
