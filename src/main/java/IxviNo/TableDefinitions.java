/*
 * Builds an in-memory catalog of table and view metadata as plain string arrays, with no parsing
 * or I/O. Each array starts with its kind, "TABLE" or "VIEW", followed by alternating key and
 * value strings: title, description, an optional other:supportgetdeleted flag, and three other:is
 * flags for insert, update and delete. The one method, addTables, appends all 89 entries in
 * case-insensitive alphabetical order of title to a list its caller supplies, and returns nothing,
 * so the caller keeps the result. A static map of string-keyed string maps sits beside it as
 * class-wide state shared by every caller.
 */
package IxviNo;
import java.util.Hashtable;
import java.util.List;

// Holds the table and view definitions for the Reckon Accounts API, which are added
// to a list as flat string arrays.
public class TableDefinitions {
  
  /**
   * Hashtable synchronizes each call and rejects null keys and null values with
   * NullPointerException, so anything stored here needs both a non-null key and a non-null inner
   * map. Because it is static, one instance lives as long as the class and is seen by every caller
   * and thread.
   */
  private static Hashtable<String,Hashtable<String,String>> tables = new Hashtable<String,Hashtable<String,String>>();
  /**
   * Only adds. It neither clears nor deduplicates, so a second call on the same list appends the
   * same 89 titles again. The list must accept add: a null list fails with NullPointerException at
   * the first entry, and an unmodifiable list such as one from List.of() throws
   * UnsupportedOperationException. Each call builds fresh arrays, so a caller that edits one array
   * does not affect the arrays from another call. The method is private, so only code inside this
   * class can call it.
   */
  private static void addTables (List<String[]> list) {
  // Index 0 holds the kind, and the pairs start at index 1: the title key is at 1 with its value
  // at 2, the description is at 3 and 4, and the flags follow. With seven pairs the array has 1 +
  // 2 × 7 = 15 elements. Code that walks pairs from index 1 in steps of two depends on the length
  // staying odd. A dropped value would shift every later key into a value slot.
  list.add(new String[] {"TABLE",
      "title", "Accounts",
      "description", "Create, update, delete, and query Reckon Accounts.",
      "other:supportgetdeleted", "true",
      "other:isInsertable", "true",
      "other:isUpdateable", "true",
      "other:isDeletable", "true"
 });
    // This entry leaves out other:supportgetdeleted instead of setting it to "false", so it has
    // six pairs and 1 + 2 × 6 = 13 elements. Only three TABLE entries take this shape: this one,
    // CustomColumns and PriceLevelPerItem.
    list.add(new String[] {"TABLE",
      "title", "BillExpenseItems",
      "description", "Create, update, delete, and query Reckon Bill Expense Line Items.",
      "other:isInsertable", "true",
      "other:isUpdateable", "true",
      "other:isDeletable", "true"
 });
    // Flag values are the strings "true" and "false", not booleans, so anything reading them has
    // to compare them as text.
    list.add(new String[] {"TABLE",
      "title", "BillLineItems",
      "description", "Create, update, delete, and query Reckon Bill Line Items.",
      "other:supportgetdeleted", "true",
      "other:isInsertable", "true",
      "other:isUpdateable", "true",
      "other:isDeletable", "true"
 });
    // This is the first VIEW. All 17 VIEW entries set every is-flag to "false", and all 72 TABLE
    // entries set other:isInsertable to "true", so the kind and the insert flag agree across the
    // whole list.
    list.add(new String[] {"VIEW",
      "title", "BillLinkedTransactions",
      "description", "Query Reckon Bill Linked Transactions.",
      "other:supportgetdeleted", "true",
      "other:isInsertable", "false",
      "other:isUpdateable", "false",
      "other:isDeletable", "false"
 });
    // Titles sort without regard to case. After the shared prefix "Bill", the "L" of
    // BillLinkedTransactions comes before the "P" here, which places this entry right after it.
    list.add(new String[] {"TABLE",
      "title", "BillPaymentChecks",
      "description", "Create, update, delete, and query Reckon Bill Payment Checks.",
      "other:supportgetdeleted", "true",
      "other:isInsertable", "true",
      "other:isUpdateable", "true",
      "other:isDeletable", "true"
 });
    // An AppliedTo title follows its parent directly because the parent title is a prefix of it,
    // and a prefix sorts before any longer string that starts with it.
    list.add(new String[] {"TABLE",
      "title", "BillPaymentChecksAppliedTo",
      "description", "Create, update, delete, and query Reckon Bill Payment AppliedTo aggregates. In a Bill Payment, each AppliedTo aggregate represents the Bill transaction to which this part of the payment is being applied.",
      "other:supportgetdeleted", "true",
      "other:isInsertable", "true",
      "other:isUpdateable", "true",
      "other:isDeletable", "true"
 });
    // Here other:isUpdateable is "false" while insert and delete stay "true". The three flags are
    // independent strings, and 16 TABLE entries use this same mix.
    list.add(new String[] {"TABLE",
      "title", "BillPaymentCreditCards",
      "description", "Create, update, delete, and query Reckon Bill Payments.",
      "other:supportgetdeleted", "true",
      "other:isInsertable", "true",
      "other:isUpdateable", "false",
      "other:isDeletable", "true"
 });
    // This entry sits after BillPaymentCreditCards for the same prefix reason. It sets update to
    // "true" although its parent sets it to "false", because nothing here ties a child entry's
    // flags to its parent's.
    list.add(new String[] {"TABLE",
      "title", "BillPaymentCreditCardsAppliedTo",
      "description", "Create, update, delete, and query Reckon Bill Payment AppliedTo aggregates. In a Bill Payment, each AppliedTo aggregate represents the Bill transaction to which this part of the payment is being applied.",
      "other:supportgetdeleted", "true",
      "other:isInsertable", "true",
      "other:isUpdateable", "true",
      "other:isDeletable", "true"
 });
    // Bills comes after every BillPayment title because, after "Bill", "p" sorts before "s".
    list.add(new String[] {"TABLE",
      "title", "Bills",
      "description", "Create, update, delete, and query Reckon Bills.",
      "other:supportgetdeleted", "true",
      "other:isInsertable", "true",
      "other:isUpdateable", "true",
      "other:isDeletable", "true"
 });
    // BuildAssemblies comes before BuildAssemblyLineItems because, at the first difference after
    // "BuildAssembl", "i" sorts before "y".
    list.add(new String[] {"TABLE",
      "title", "BuildAssemblies",
      "description", "Create, update, delete, and query Reckon Build Assembly transactions.",
      "other:supportgetdeleted", "true",
      "other:isInsertable", "true",
      "other:isUpdateable", "true",
      "other:isDeletable", "true"
 });
    // Insert and update are "true" but other:isDeletable is "false". Among the TABLE entries, only
    // this one and PriceLevelPerItem turn delete off.
    list.add(new String[] {"TABLE",
      "title", "BuildAssemblyLineItems",
      "description", "Create, update, and query Reckon Build Assembly transactions.",
      "other:supportgetdeleted", "true",
      "other:isInsertable", "true",
      "other:isUpdateable", "true",
      "other:isDeletable", "false"
 });
    list.add(new String[] {"TABLE",
      "title", "CheckExpenseItems",
      "description", "Create, update, delete, and query Reckon Check Expense Line Items.",
      "other:supportgetdeleted", "true",
      "other:isInsertable", "true",
      "other:isUpdateable", "true",
      "other:isDeletable", "true"
 });
    list.add(new String[] {"TABLE",
      "title", "CheckLineItems",
      "description", "Create, update, delete, and query Reckon Check Line Items.",
      "other:supportgetdeleted", "true",
      "other:isInsertable", "true",
      "other:isUpdateable", "true",
      "other:isDeletable", "true"
 });
    // Checks follows CheckExpenseItems and CheckLineItems because, after the shared "Check", both
    // "e" and "l" sort before "s".
    list.add(new String[] {"TABLE",
      "title", "Checks",
      "description", "Create, update, delete, and query Reckon Checks.",
      "other:supportgetdeleted", "true",
      "other:isInsertable", "true",
      "other:isUpdateable", "true",
      "other:isDeletable", "true"
 });
    // The title Class is only a string value here, so it needs no special handling even though
    // class is a Java keyword.
    list.add(new String[] {"TABLE",
      "title", "Class",
      "description", "Create, delete, and query Reckon Classes.",
      "other:supportgetdeleted", "true",
      "other:isInsertable", "true",
      "other:isUpdateable", "false",
      "other:isDeletable", "true"
 });
    list.add(new String[] {"TABLE",
      "title", "CreditCardChargeExpenseItems",
      "description", "Create, update, delete, and query Reckon Credit Card Charge Expense Line Items.",
      "other:supportgetdeleted", "true",
      "other:isInsertable", "true",
      "other:isUpdateable", "true",
      "other:isDeletable", "true"
 });
    list.add(new String[] {"TABLE",
      "title", "CreditCardChargeLineItems",
      "description", "Create, update, delete, and query Reckon Credit Card Charge Line Items.",
      "other:supportgetdeleted", "true",
      "other:isInsertable", "true",
      "other:isUpdateable", "true",
      "other:isDeletable", "true"
 });
    list.add(new String[] {"TABLE",
      "title", "CreditCardCharges",
      "description", "Create, update, delete, and query Reckon Credit Card Charges.",
      "other:supportgetdeleted", "true",
      "other:isInsertable", "true",
      "other:isUpdateable", "true",
      "other:isDeletable", "true"
 });
    list.add(new String[] {"TABLE",
      "title", "CreditCardCreditExpenseItems",
      "description", "Create, update, delete, and query Reckon Credit Card Credit Expense Line Items.",
      "other:supportgetdeleted", "true",
      "other:isInsertable", "true",
      "other:isUpdateable", "true",
      "other:isDeletable", "true"
 });
    list.add(new String[] {"TABLE",
      "title", "CreditCardCreditLineItems",
      "description", "Create, update, delete, and query Reckon Credit Card Credit Line Items.",
      "other:supportgetdeleted", "true",
      "other:isInsertable", "true",
      "other:isUpdateable", "true",
      "other:isDeletable", "true"
 });
    list.add(new String[] {"TABLE",
      "title", "CreditCardCredits",
      "description", "Create, update, delete, and query Reckon Credit Card Credits.",
      "other:supportgetdeleted", "true",
      "other:isInsertable", "true",
      "other:isUpdateable", "true",
      "other:isDeletable", "true"
 });
    // The CreditCard titles end before the CreditMemo titles because, after "Credit", "C" sorts
    // before "M".
    list.add(new String[] {"TABLE",
      "title", "CreditMemoLineItems",
      "description", "Create, update, delete, and query Reckon Credit Memo Line Items.",
      "other:supportgetdeleted", "true",
      "other:isInsertable", "true",
      "other:isUpdateable", "true",
      "other:isDeletable", "true"
 });
    // This entry has no other:supportgetdeleted pair, so it has 13 elements. Of the 17 VIEWs, 8
    // leave the key out and 9 carry it as "true". No entry anywhere sets it to "false".
    list.add(new String[] {"VIEW",
      "title", "CreditMemoLinkedTransactions",
      "description", "Query Reckon Credit Memo Linked Transactions.",
      "other:isInsertable", "false",
      "other:isUpdateable", "false",
      "other:isDeletable", "false"
 });
    list.add(new String[] {"TABLE",
      "title", "CreditMemos",
      "description", "Create, update, delete, and query Reckon Credit Memos.",
      "other:supportgetdeleted", "true",
      "other:isInsertable", "true",
      "other:isUpdateable", "true",
      "other:isDeletable", "true"
 });
    // Like BillExpenseItems, this entry has all three is-flags set to "true" yet no
    // supportgetdeleted pair, so the two kinds of key vary independently.
    list.add(new String[] {"TABLE",
      "title", "CustomColumns",
      "description", "Create, update, delete, and query Reckon Custom Columns.",
      "other:isInsertable", "true",
      "other:isUpdateable", "true",
      "other:isDeletable", "true"
 });
    // CustomColumns comes before CustomerMessages because, after "Custom", "C" sorts before "e"
    // both by char code and when case is ignored.
    list.add(new String[] {"TABLE",
      "title", "CustomerMessages",
      "description", "Create, delete, and query Customer Messages.",
      "other:supportgetdeleted", "true",
      "other:isInsertable", "true",
      "other:isUpdateable", "false",
      "other:isDeletable", "true"
 });
    // Customers comes before CustomerTypes only when case is ignored. By char code, uppercase "T"
    // (84) sorts before lowercase "s" (115), which would swap them. Vendors and VendorTypes at the
    // end follow the same rule.
    list.add(new String[] {"TABLE",
      "title", "Customers",
      "description", "Create, update, delete, and query Reckon Customers.",
      "other:supportgetdeleted", "true",
      "other:isInsertable", "true",
      "other:isUpdateable", "true",
      "other:isDeletable", "true"
 });
    list.add(new String[] {"TABLE",
      "title", "CustomerTypes",
      "description", "Create, update, delete, and query Reckon Customer Types.",
      "other:supportgetdeleted", "true",
      "other:isInsertable", "true",
      "other:isUpdateable", "false",
      "other:isDeletable", "true"
 });
    // DateDrivenTerms leads the D titles because, in the second position, "a" sorts before "e".
    list.add(new String[] {"TABLE",
      "title", "DateDrivenTerms",
      "description", "Create, delete, and query Reckon Date Driven Terms.",
      "other:supportgetdeleted", "true",
      "other:isInsertable", "true",
      "other:isUpdateable", "false",
      "other:isDeletable", "true"
 });
    // DeletedEntities and DeletedTransactions are VIEWs without the supportgetdeleted key. Each
    // has 13 elements, with all three is-flags set to "false".
    list.add(new String[] {"VIEW",
      "title", "DeletedEntities",
      "description", "Query deleted Entities.",
      "other:isInsertable", "false",
      "other:isUpdateable", "false",
      "other:isDeletable", "false"
 });
    list.add(new String[] {"VIEW",
      "title", "DeletedTransactions",
      "description", "Query deleted Transactions.",
      "other:isInsertable", "false",
      "other:isUpdateable", "false",
      "other:isDeletable", "false"
 });
    list.add(new String[] {"TABLE",
      "title", "DepositLineItems",
      "description", "Create, update, delete, and query Reckon Deposit Line Items.",
      "other:supportgetdeleted", "true",
      "other:isInsertable", "true",
      "other:isUpdateable", "false",
      "other:isDeletable", "true"
 });
    // Deposits follows DepositLineItems because, after "Deposit", "L" sorts before "s". Both use
    // the insert-and-delete-only mix, with update set to "false".
    list.add(new String[] {"TABLE",
      "title", "Deposits",
      "description", "Create, update, delete, and query Reckon Deposits.",
      "other:supportgetdeleted", "true",
      "other:isInsertable", "true",
      "other:isUpdateable", "false",
      "other:isDeletable", "true"
 });
    list.add(new String[] {"TABLE",
      "title", "EmployeeEarnings",
      "description", "Create, update, delete, and query Reckon Employee Earnings.",
      "other:supportgetdeleted", "true",
      "other:isInsertable", "true",
      "other:isUpdateable", "true",
      "other:isDeletable", "true"
 });
    list.add(new String[] {"TABLE",
      "title", "Employees",
      "description", "Create, update, delete, and query Reckon Employees.",
      "other:supportgetdeleted", "true",
      "other:isInsertable", "true",
      "other:isUpdateable", "true",
      "other:isDeletable", "true"
 });
    list.add(new String[] {"TABLE",
      "title", "EstimateLineItems",
      "description", "Create, update, delete, and query Reckon Estimate Line Items.",
      "other:supportgetdeleted", "true",
      "other:isInsertable", "true",
      "other:isUpdateable", "true",
      "other:isDeletable", "true"
 });
    // A linked-transactions view sits between its transaction's line-item entry and the
    // transaction's plural entry. This is because "LineItems" sorts before "LinkedTransactions"
    // ("e" before "k"), and both sort before a trailing "s".
    list.add(new String[] {"VIEW",
      "title", "EstimateLinkedTransactions",
      "description", "Query Reckon Estimate Linked transactions.",
      "other:supportgetdeleted", "true",
      "other:isInsertable", "false",
      "other:isUpdateable", "false",
      "other:isDeletable", "false"
 });
    list.add(new String[] {"TABLE",
      "title", "Estimates",
      "description", "Create, update, delete, and query Reckon Estimates.",
      "other:supportgetdeleted", "true",
      "other:isInsertable", "true",
      "other:isUpdateable", "true",
      "other:isDeletable", "true"
 });
    // Host is a VIEW with no supportgetdeleted pair, so its length is 13. Its description is
    // stored as one string and is not parsed here.
    list.add(new String[] {"VIEW",
      "title", "Host",
      "description", "Query the Reckon host process. The Host represents information about the Reckon process currently being executed.",
      "other:isInsertable", "false",
      "other:isUpdateable", "false",
      "other:isDeletable", "false"
 });
    list.add(new String[] {"TABLE",
      "title", "InventoryAdjustmentLineItems",
      "description", "Create and query ReckonAccountsHosted Inventory Adjustment Line Items.",
      "other:supportgetdeleted", "true",
      "other:isInsertable", "true",
      "other:isUpdateable", "false",
      "other:isDeletable", "true"
 });
    // InventoryAdjustmentLineItems comes before InventoryAdjustments because, after the shared
    // prefix, "L" sorts before "s".
    list.add(new String[] {"TABLE",
      "title", "InventoryAdjustments",
      "description", "Create, query, and delete ReckonAccountsHosted Inventory Adjustments.",
      "other:supportgetdeleted", "true",
      "other:isInsertable", "true",
      "other:isUpdateable", "false",
      "other:isDeletable", "true"
 });
    list.add(new String[] {"TABLE",
      "title", "InvoiceLineItems",
      "description", "Create, update, delete, and query Reckon Invoice Line Items.",
      "other:supportgetdeleted", "true",
      "other:isInsertable", "true",
      "other:isUpdateable", "true",
      "other:isDeletable", "true"
 });
    list.add(new String[] {"VIEW",
      "title", "InvoiceLinkedTransactions",
      "description", "Query Reckon Invoice Linked Transactions.",
      "other:isInsertable", "false",
      "other:isUpdateable", "false",
      "other:isDeletable", "false"
 });
    list.add(new String[] {"TABLE",
      "title", "Invoices",
      "description", "Create, update, delete, and query Reckon Invoices.",
      "other:supportgetdeleted", "true",
      "other:isInsertable", "true",
      "other:isUpdateable", "true",
      "other:isDeletable", "true"
 });
    list.add(new String[] {"TABLE",
      "title", "ItemLineItems",
      "description", "Create, update, delete, and query Reckon Item Line Items.",
      "other:supportgetdeleted", "true",
      "other:isInsertable", "true",
      "other:isUpdateable", "true",
      "other:isDeletable", "true"
 });
    list.add(new String[] {"TABLE",
      "title", "ItemReceiptExpenseItems",
      "description", "Create, update, delete, and query Reckon Item Receipt Expense Line Items.",
      "other:supportgetdeleted", "true",
      "other:isInsertable", "true",
      "other:isUpdateable", "true",
      "other:isDeletable", "true"
 });
    list.add(new String[] {"TABLE",
      "title", "ItemReceiptLineItems",
      "description", "Create, update, delete, and query Reckon Item Receipt Line Items.",
      "other:supportgetdeleted", "true",
      "other:isInsertable", "true",
      "other:isUpdateable", "true",
      "other:isDeletable", "true"
 });
    list.add(new String[] {"VIEW",
      "title", "ItemReceiptLinkedTransactions",
      "description", "Query Reckon Item Receipt Linked Transactions.",
      "other:supportgetdeleted", "true",
      "other:isInsertable", "false",
      "other:isUpdateable", "false",
      "other:isDeletable", "false"
 });
    list.add(new String[] {"TABLE",
      "title", "ItemReceipts",
      "description", "Create, update, delete, and query Reckon Item Receipts.",
      "other:supportgetdeleted", "true",
      "other:isInsertable", "true",
      "other:isUpdateable", "true",
      "other:isDeletable", "true"
 });
    // Items comes after every ItemReceipt title because, after "Item", "r" sorts before "s" when
    // case is ignored.
    list.add(new String[] {"TABLE",
      "title", "Items",
      "description", "Create, update, delete, and query Reckon Items.",
      "other:supportgetdeleted", "true",
      "other:isInsertable", "true",
      "other:isUpdateable", "true",
      "other:isDeletable", "true"
 });
    // A description may hold several sentences and commas, but it is still a single array element,
    // so the commas inside it never create extra pairs.
    list.add(new String[] {"TABLE",
      "title", "JournalEntries",
      "description", "Create, update, delete, and query Reckon Journal Entries. Note that while Journal Entry Lines can be created with a new Journal Entry, they can also be added, modified, or deleted on an existing Journal Entry.",
      "other:supportgetdeleted", "true",
      "other:isInsertable", "true",
      "other:isUpdateable", "true",
      "other:isDeletable", "true"
 });
    // JournalEntries comes before JournalEntryLines because, after "JournalEntr", "i" sorts before
    // "y".
    list.add(new String[] {"TABLE",
      "title", "JournalEntryLines",
      "description", "Create, update, delete, and query Reckon Journal Entries. Note that while Journal Entry Lines can be created with a new Journal Entry, they can also be added, modified, or deleted on an existing Journal Entry.",
      "other:supportgetdeleted", "true",
      "other:isInsertable", "true",
      "other:isUpdateable", "true",
      "other:isDeletable", "true"
 });
    list.add(new String[] {"TABLE",
      "title", "OtherNames",
      "description", "Create, update, delete, and query Reckon Other Name entities.",
      "other:supportgetdeleted", "true",
      "other:isInsertable", "true",
      "other:isUpdateable", "true",
      "other:isDeletable", "true"
 });
    list.add(new String[] {"TABLE",
      "title", "PaymentMethods",
      "description", "Create, delete, and query Reckon Payment Methods.",
      "other:supportgetdeleted", "true",
      "other:isInsertable", "true",
      "other:isUpdateable", "false",
      "other:isDeletable", "true"
 });
    list.add(new String[] {"TABLE",
      "title", "PayrollNonWageItems",
      "description", "Create, update, delete, and query Reckon Non-Wage Payroll Items.",
      "other:supportgetdeleted", "true",
      "other:isInsertable", "true",
      "other:isUpdateable", "true",
      "other:isDeletable", "true"
 });
    list.add(new String[] {"TABLE",
      "title", "PayrollWageItems",
      "description", "Create, update, delete, and query Reckon Wage Payroll Items.",
      "other:supportgetdeleted", "true",
      "other:isInsertable", "true",
      "other:isUpdateable", "true",
      "other:isDeletable", "true"
 });
    // Preferences is a VIEW without the supportgetdeleted key, which gives it 13 elements.
    list.add(new String[] {"VIEW",
      "title", "Preferences",
      "description", "Query information about many of the preferences the Reckon user has set in the company file.",
      "other:isInsertable", "false",
      "other:isUpdateable", "false",
      "other:isDeletable", "false"
 });
    // This entry leaves out supportgetdeleted and turns delete off while insert and update stay
    // "true", which gives it 13 elements. It sorts before PriceLevels because, after "PriceLevel",
    // "p" comes before "s" when case is ignored.
    list.add(new String[] {"TABLE",
      "title", "PriceLevelPerItem",
      "description", "Create and query Reckon Price Levels Per Item. Only Reckon Premier and Enterprise support Per-Item Price Levels. Note that while Price Levels can be added from this table, you may only add Per-Item Price Levels from this table. Price Levels may be deleted from the PriceLevels table. ",
      "other:isInsertable", "true",
      "other:isUpdateable", "true",
      "other:isDeletable", "false"
 });
    // PriceLevels keeps all seven pairs, so it has 15 elements, while the entry above it has six
    // pairs.
    list.add(new String[] {"TABLE",
      "title", "PriceLevels",
      "description", "Create, delete, and query Reckon Price Levels. Note that while Price Levels can be added and deleted from this table, you may add only fixed-percentage Price Levels from this table. Per-Item Price Levels may be added via the PriceLevelPerItem table. ",
      "other:supportgetdeleted", "true",
      "other:isInsertable", "true",
      "other:isUpdateable", "true",
      "other:isDeletable", "true"
 });
    list.add(new String[] {"TABLE",
      "title", "PurchaseOrderLineItems",
      "description", "Create, update, delete, and query Reckon Purchase Order Line Items.",
      "other:supportgetdeleted", "true",
      "other:isInsertable", "true",
      "other:isUpdateable", "true",
      "other:isDeletable", "true"
 });
    list.add(new String[] {"VIEW",
      "title", "PurchaseOrderLinkedTransactions",
      "description", "Query Reckon Purchase Order Linked Transactions.",
      "other:supportgetdeleted", "true",
      "other:isInsertable", "false",
      "other:isUpdateable", "false",
      "other:isDeletable", "false"
 });
    list.add(new String[] {"TABLE",
      "title", "PurchaseOrders",
      "description", "Create, update, delete, and query Reckon Purchase Orders.",
      "other:supportgetdeleted", "true",
      "other:isInsertable", "true",
      "other:isUpdateable", "true",
      "other:isDeletable", "true"
 });
    list.add(new String[] {"TABLE",
      "title", "ReceivePayments",
      "description", "Create, update, delete, and query Reckon Receive Payment transactions.",
      "other:supportgetdeleted", "true",
      "other:isInsertable", "true",
      "other:isUpdateable", "true",
      "other:isDeletable", "true"
 });
    // Its parent, ReceivePayments, is a prefix of its title, so it follows directly. All three
    // is-flags and supportgetdeleted are "true".
    list.add(new String[] {"TABLE",
      "title", "ReceivePaymentsAppliedTo",
      "description", "Create, update, and query Reckon Receive Payment AppliedTo aggregates. In a Receive Payment, each AppliedTo aggregate represents the transaction to which this part of the payment is being applied.",
      "other:supportgetdeleted", "true",
      "other:isInsertable", "true",
      "other:isUpdateable", "true",
      "other:isDeletable", "true"
 });
    list.add(new String[] {"TABLE",
      "title", "SalesOrderLineItems",
      "description", "Create, update, delete, and query Reckon Sales Order Line Items.",
      "other:supportgetdeleted", "true",
      "other:isInsertable", "true",
      "other:isUpdateable", "true",
      "other:isDeletable", "true"
 });
    list.add(new String[] {"VIEW",
      "title", "SalesOrderLinkedTransactions",
      "description", "Query Reckon Sales Order Linked Transactions.",
      "other:supportgetdeleted", "true",
      "other:isInsertable", "false",
      "other:isUpdateable", "false",
      "other:isDeletable", "false"
 });
    list.add(new String[] {"TABLE",
      "title", "SalesOrders",
      "description", "Create, update, delete, and query Reckon Sales Orders.",
      "other:supportgetdeleted", "true",
      "other:isInsertable", "true",
      "other:isUpdateable", "true",
      "other:isDeletable", "true"
 });
    list.add(new String[] {"TABLE",
      "title", "SalesReceiptLineItems",
      "description", "Create, update, delete, and query Reckon Sales Receipt Line Items.",
      "other:supportgetdeleted", "true",
      "other:isInsertable", "true",
      "other:isUpdateable", "true",
      "other:isDeletable", "true"
 });
    list.add(new String[] {"TABLE",
      "title", "SalesReceipts",
      "description", "Create, update, delete, and query Reckon Sales Receipts.",
      "other:supportgetdeleted", "true",
      "other:isInsertable", "true",
      "other:isUpdateable", "true",
      "other:isDeletable", "true"
 });
    // SalesReps follows SalesReceipts because, after "SalesRe", "c" sorts before "p".
    list.add(new String[] {"TABLE",
      "title", "SalesReps",
      "description", "Create, update, delete, and query Reckon Sales Rep entities.",
      "other:supportgetdeleted", "true",
      "other:isInsertable", "true",
      "other:isUpdateable", "true",
      "other:isDeletable", "true"
 });
    list.add(new String[] {"TABLE",
      "title", "SalesTaxCodes",
      "description", "Create, update, delete, and query Reckon Sales Tax Codes.",
      "other:supportgetdeleted", "true",
      "other:isInsertable", "true",
      "other:isUpdateable", "true",
      "other:isDeletable", "true"
 });
    list.add(new String[] {"TABLE",
      "title", "SalesTaxItems",
      "description", "Create, update, delete, and query Reckon Sales Tax Items.",
      "other:supportgetdeleted", "true",
      "other:isInsertable", "true",
      "other:isUpdateable", "true",
      "other:isDeletable", "true"
 });
    list.add(new String[] {"TABLE",
      "title", "ShippingMethods",
      "description", "Create, update, delete, and query Reckon Shipping Methods.",
      "other:supportgetdeleted", "true",
      "other:isInsertable", "true",
      "other:isUpdateable", "true",
      "other:isDeletable", "true"
 });
    list.add(new String[] {"TABLE",
      "title", "StandardTerms",
      "description", "Create, update, delete, and query Reckon Standard Terms.",
      "other:supportgetdeleted", "true",
      "other:isInsertable", "true",
      "other:isUpdateable", "false",
      "other:isDeletable", "true"
 });
    // StatementChargeLinkedTransactions comes before StatementCharges because, after
    // "StatementCharge", "L" sorts before "s".
    list.add(new String[] {"VIEW",
      "title", "StatementChargeLinkedTransactions",
      "description", "Query Reckon Statement Charge Linked Transactions.",
      "other:supportgetdeleted", "true",
      "other:isInsertable", "false",
      "other:isUpdateable", "false",
      "other:isDeletable", "false"
 });
    list.add(new String[] {"TABLE",
      "title", "StatementCharges",
      "description", "Create, update, delete, and query Reckon Statement Charges.",
      "other:supportgetdeleted", "true",
      "other:isInsertable", "true",
      "other:isUpdateable", "true",
      "other:isDeletable", "true"
 });
    // SupportedVersions, UserFiles and the other VIEWs without supportgetdeleted make up 8 of the
    // 11 entries that have 13 elements. The other 3 are TABLEs.
    list.add(new String[] {"VIEW",
      "title", "SupportedVersions",
      "description", "Query Reckon SupportedVersions.",
      "other:isInsertable", "false",
      "other:isUpdateable", "false",
      "other:isDeletable", "false"
 });
    // Templates is a VIEW that still carries supportgetdeleted "true", so it has 15 elements even
    // though all three is-flags are "false".
    list.add(new String[] {"VIEW",
      "title", "Templates",
      "description", "Query Reckon templates.",
      "other:supportgetdeleted", "true",
      "other:isInsertable", "false",
      "other:isUpdateable", "false",
      "other:isDeletable", "false"
 });
    list.add(new String[] {"TABLE",
      "title", "TimeTracking",
      "description", "Create, update, delete, and query Reckon Time Tracking events.",
      "other:supportgetdeleted", "true",
      "other:isInsertable", "true",
      "other:isUpdateable", "true",
      "other:isDeletable", "true"
 });
    list.add(new String[] {"TABLE",
      "title", "ToDo",
      "description", "Create, update, delete, and query Reckon To Do entries.",
      "other:supportgetdeleted", "true",
      "other:isInsertable", "true",
      "other:isUpdateable", "false",
      "other:isDeletable", "true"
 });
    // Transactions is a VIEW that keeps the full seven pairs. Its description lists searchable
    // values, but nothing in this method reads or enforces them.
    list.add(new String[] {"VIEW",
      "title", "Transactions",
      "description", "Query Reckon transactions. You may search the Transactions using a number of values including Type, Entity, Account, ReferenceNumber, Item, Class, Date, and TimeModified.",
      "other:supportgetdeleted", "true",
      "other:isInsertable", "false",
      "other:isUpdateable", "false",
      "other:isDeletable", "false"
 });
    list.add(new String[] {"VIEW",
      "title", "UserFiles",
      "description", "Query Reckon UserFiles.",
      "other:isInsertable", "false",
      "other:isUpdateable", "false",
      "other:isDeletable", "false"
 });
    // VehicleMileage comes before the Vendor titles because, after "Ve", "h" sorts before "n".
    list.add(new String[] {"TABLE",
      "title", "VehicleMileage",
      "description", "Create, update, delete, and query Reckon Vehicle Mileage entities.",
      "other:supportgetdeleted", "true",
      "other:isInsertable", "true",
      "other:isUpdateable", "false",
      "other:isDeletable", "true"
 });
    list.add(new String[] {"TABLE",
      "title", "VendorCreditExpenseItems",
      "description", "Create, update, delete, and query Reckon Vendor Credit Expense Line Items.",
      "other:supportgetdeleted", "true",
      "other:isInsertable", "true",
      "other:isUpdateable", "true",
      "other:isDeletable", "true"
 });
    list.add(new String[] {"TABLE",
      "title", "VendorCreditLineItems",
      "description", "Create, update, delete, and query Reckon Vendor Credit Line Items.",
      "other:supportgetdeleted", "true",
      "other:isInsertable", "true",
      "other:isUpdateable", "false",
      "other:isDeletable", "true"
 });
    // The VendorCredit titles run ExpenseItems, LineItems, LinkedTransactions and then
    // VendorCredits. They are ordered by the letter after "VendorCredit" and by the "Line" versus
    // "Link" split.
    list.add(new String[] {"VIEW",
      "title", "VendorCreditLinkedTransactions",
      "description", "Query Reckon Vendor Credit Linked Transactions.",
      "other:supportgetdeleted", "true",
      "other:isInsertable", "false",
      "other:isUpdateable", "false",
      "other:isDeletable", "false"
 });
    list.add(new String[] {"TABLE",
      "title", "VendorCredits",
      "description", "Create, update, delete, and query Reckon Vendor Credits.",
      "other:supportgetdeleted", "true",
      "other:isInsertable", "true",
      "other:isUpdateable", "false",
      "other:isDeletable", "true"
 });
    list.add(new String[] {"TABLE",
      "title", "Vendors",
      "description", "Create, update, delete, and query Reckon Vendors.",
      "other:supportgetdeleted", "true",
      "other:isInsertable", "true",
      "other:isUpdateable", "true",
      "other:isDeletable", "true"
 });
    // This is the last entry. Nothing follows it, so after one call the list has grown by exactly
    // 89 arrays: 72 of kind TABLE and 17 of kind VIEW.
    list.add(new String[] {"TABLE",
      "title", "VendorTypes",
      "description", "Create, delete, and query Reckon Vendor Types.",
      "other:supportgetdeleted", "true",
      "other:isInsertable", "true",
      "other:isUpdateable", "false",
      "other:isDeletable", "true"
 });
  }
}
