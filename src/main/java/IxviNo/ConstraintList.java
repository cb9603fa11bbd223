package IxviNo;

import java.util.ArrayList;

/**
 * The value constraints put on one column, all of which hold.
 */
public class ConstraintList extends ArrayList<ValueConstraint> {
}
