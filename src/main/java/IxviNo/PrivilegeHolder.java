/*
 * Base for named objects that store a value for each PrivilegeType; subclasses decide how values
 * are set, read and cloned. A static table, built once when the class loads, maps privilege types
 * to SQL privilege keywords, such as Grant_priv to GRANT OPTION and Create_tmp_table_priv to
 * CREATE TEMPORARY TABLES.
 */
package IxviNo;

import java.util.HashMap;

/**
 * A common base type for named holders of privilege values.
 */
abstract class PrivilegeHolder {
  /**
   * Set only in the constructor and exposed read-only, so a holder keeps its name for its whole
   * life.
   */
  private final String name;
  /**
   * Shared by all instances of every subclass; filled once in the static initializer and not
   * changed afterwards in this class.
   */
  private static final HashMap<PrivilegeType, String> privilegeNames;

  static {
    privilegeNames = new HashMap<PrivilegeType, String>();
    privilegeNames.put(PrivilegeType.All_priv, "ALL");
    privilegeNames.put(PrivilegeType.Alter_priv, "ALTER");
    privilegeNames.put(PrivilegeType.Alter_routine_priv, "ALTER ROUTINE");
    privilegeNames.put(PrivilegeType.Create_priv, "CREATE");
    privilegeNames.put(PrivilegeType.Create_routine_priv, "CREATE ROUTINE");
    privilegeNames.put(PrivilegeType.Create_tablespace_priv,
        "CREATE TABLESPACE");
    privilegeNames.put(PrivilegeType.Create_tmp_table_priv,
        "CREATE TEMPORARY TABLES");
    privilegeNames.put(PrivilegeType.Create_user_priv, "CREATE USER");
    privilegeNames.put(PrivilegeType.Create_view_priv, "CREATE VIEW");
    privilegeNames.put(PrivilegeType.Delete_priv, "DELETE");
    privilegeNames.put(PrivilegeType.Drop_priv, "DROP");
    privilegeNames.put(PrivilegeType.Event_priv, "EVENT");
    privilegeNames.put(PrivilegeType.Execute_priv, "EXECUTE");
    privilegeNames.put(PrivilegeType.File_priv, "FILE");
    privilegeNames.put(PrivilegeType.Grant_priv, "GRANT OPTION");
    privilegeNames.put(PrivilegeType.Index_priv, "INDEX");
    privilegeNames.put(PrivilegeType.Insert_priv, "INSERT");
    privilegeNames.put(PrivilegeType.Lock_tables_priv, "LOCK TABLES");
    privilegeNames.put(PrivilegeType.Proxies_priv, "PROXY");
    privilegeNames.put(PrivilegeType.References_priv, "REFERENCES");
    privilegeNames.put(PrivilegeType.Reload_priv, "RELOAD");
    privilegeNames.put(PrivilegeType.Repl_client_priv, "REPLICATION CLIENT");
    privilegeNames.put(PrivilegeType.Repl_slave_priv, "REPLICATION SLAVE");
    privilegeNames.put(PrivilegeType.Select_priv, "SELECT");
    privilegeNames.put(PrivilegeType.Show_db_priv, "SHOW DATABASES");
    privilegeNames.put(PrivilegeType.Show_view_priv, "SHOW VIEW");
    privilegeNames.put(PrivilegeType.Shutdown_priv, "SHUTDOWN");
    privilegeNames.put(PrivilegeType.Super_priv, "SUPER");
    privilegeNames.put(PrivilegeType.Trigger_priv, "TRIGGER");
    privilegeNames.put(PrivilegeType.Update_priv, "UPDATE");
  }

  protected PrivilegeHolder(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  /**
   * Subclasses define how val is stored for the given privilege type, including whether a later
   * call for the same type replaces it.
   */
  abstract public void setPrivilege(
      PrivilegeType privilege, PrivilegeValue val);

  abstract public PrivilegeValue getPrivilege(PrivilegeType privilege);

  /**
   * Redeclared public and abstract, so each concrete holder must supply its own copy instead of
   * inheriting Object's shallow clone.
   */
  @Override
  abstract public Object clone();
}
