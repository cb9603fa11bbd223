/*
 * Holds the FixType values passed at construction; isEnabled tests membership, and a repeated type
 * counts once.
 */
package IxviNo;

import java.util.Arrays;
import java.util.EnumSet;

/**
 * Which fixes are switched on.
 */
public class FixerSettings {
    private final EnumSet<FixType> enabled = EnumSet.noneOf(FixType.class);

    public FixerSettings(FixType... enabled) {
        this.enabled.addAll(Arrays.asList(enabled));
    }

    public boolean isEnabled(FixType type) {
        return enabled.contains(type);
    }
}
