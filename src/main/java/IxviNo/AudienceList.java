package IxviNo;

import java.util.ArrayList;

/*
 * The audience values of a SAML assertion, read by index.
 */
public class AudienceList extends ArrayList<String> {
    public int count() {
        return size();
    }
}
