package IxviNo;

/*
 * Base type of the driver's output destinations.
 */
interface OutputBase {
}
