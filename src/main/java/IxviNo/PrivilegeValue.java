package IxviNo;

/**
 * The value of one privilege in a PrivilegeHolder: granted (Y) or not (N).
 */
enum PrivilegeValue {
  N,
  Y
}
