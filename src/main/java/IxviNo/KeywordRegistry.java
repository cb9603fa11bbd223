package IxviNo;

import java.util.Hashtable;

/**
 * Keywords registered by name, with their descriptions, beside those that have element types.
 */
class KeywordRegistry {
    private static final Hashtable<String, String> keywords = new Hashtable<String, String>();

    static Hashtable<String, String> getKeywords() {
        return keywords;
    }
}
