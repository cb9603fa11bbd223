package IxviNo;

/*
 * The connection a session works for; sessions such as IdcrlClient are created with it as their parent.
 */
public class ConnectionInfo {
}
