package IxviNo;

/*
 * Base type of the handles the driver hands out for its protocols.
 */
public interface BaseHandle {
}
