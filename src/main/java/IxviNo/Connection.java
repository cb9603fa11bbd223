package IxviNo;

/*
 * A connection of the driver.
 */
public class Connection {
}
