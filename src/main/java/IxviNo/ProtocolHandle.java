package IxviNo;

/**
 * Declares nothing beyond BaseHandle; it serves only as a distinct type.
 */
public interface ProtocolHandle extends BaseHandle {

}
