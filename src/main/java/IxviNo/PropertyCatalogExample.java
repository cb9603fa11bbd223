package IxviNo;

/*
 * The README's example: prints a connection property's row from the catalog.
 * Run: java -cp target/classes IxviNo.PropertyCatalogExample AsyncTimeout
 */
public class PropertyCatalogExample {
    public static void main(String[] args) {
        String name = args.length > 0 ? args[0] : "AsyncTimeout";
        String[] table = ReckonAccountsHostedPropertyMetadata.instance.getPropertyMetadata();
        for (int i = 0; i < table.length; i += 19) {
            if (table[i].equalsIgnoreCase(name)) {
                System.out.println(table[i] + " (" + table[i + 1] + ")");
                System.out.println("  type:        " + table[i + 2]);
                System.out.println("  default:     " + table[i + 3]);
                System.out.println("  description: " + table[i + 5]);
                return;
            }
        }
        System.out.println("error: no connection property named " + name);
    }
}
