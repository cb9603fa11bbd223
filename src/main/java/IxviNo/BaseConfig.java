package IxviNo;

/*
 * Base of the driver's settings objects (firewall, proxy, ...).
 */
public abstract class BaseConfig {
}
