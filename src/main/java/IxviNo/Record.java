package IxviNo;

import java.util.LinkedHashMap;

/**
 * A record a query returns: its values by column name, in column order.
 */
public class Record extends LinkedHashMap<String, Object> {
}
