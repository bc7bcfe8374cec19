/*
 * Masks SQL reserved words used as identifiers by putting a prefix in front of them, and strips
 * that prefix off again. Both operations read two pieces of static state that every caller shares:
 * the prefix and a set of upper-cased keywords. maskKeyword checks the set without regard to case.
 * unmaskKeyword ignores the set and only tests for the prefix, so a name is unmasked correctly
 * only while the current prefix matches the one used to mask it. setPrefix, addMandatedKey and
 * addSkipKey change the results of all later calls across the process.
 */
package telnerex.cte.util.db;

import java.util.Arrays;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * SQL Keyword Masker to Mask/Unmask keyword parameters
 */
public final class DBKeywordMasker {
    /**
     * Mutable and shared by mask and unmask; changing it through setPrefix between the two calls
     * leaves earlier masked names unrecognised.
     */
    private static String prefix = "DFLT_";

    /**
     * Each entry is upper-cased on load so lookups can compare against keyword.toUpperCase();
     * repeated entries such as Join collapse to a single member of the set.
     */
    private static final Set<String> SQL_KEYWORDS = Arrays.asList("Add", "All", "Allocate", "Alter", "And", "Any", "Are",
            "Array", "As", "Asensitive", "Asymmetric", "At", "Atomic", "Authorization", "Begin", "Between", "Bigint",
            "Binary", "Blob", "Boolean", "Both", "By", "Call", "Called", "Cascaded", "Case", "Cast", "Char", "Character",
            "Check", "Clob", "Close", "Collate", "Column", "Commit", "Condition",  "Connect", "Constraint", "Continue",
            "Corresponding", "Create", "Cross","Cube","Current", "Current_Date", "Current_Default_Transform_Group",
            "Current_Path","Current_Role","Current_Time","Current_Timestamp","Current_Transform_Group_For_Type",
            "Current_User","Cursor", "Cycle", "Date", "Day", "Deallocate", "Dec","Decimal","Declare", "Default",
            "Delete", "Deref", "Describe", "Deterministic", "Disconnect", "Distinct", "Do", "Double", "Drop","Dynamic",
            "Each", "Element", "Else", "Elseif", "End", "Escape", "Except", "Exec", "Execute", "Exists","Exit",
            "External", "False", "Fetch", "Filter", "Float", "For", "Foreign", "Free", "From", "Full", "Function",
            "Get", "Global", "Grant", "Group","Grouping", "Handler","Having","Hold", "Hour", "Identity", "If",
            "Immediate", "In", "Indicator", "Inner", "Inout", "Input", "Insensitive", "Insert", "Int", "Integer",
            "Intersect", "Interval", "Into", "Is","Iterate","Join","Language","Large","Lateral","Leading","Leave",
            "Left", "Like", "Local", "Localtime", "Localtimestamp", "Loop","Match","Member","Merge","Method","Minute",
            "Modifies","Module","Month", "Multiset", "National", "Natural", "Nchar", "Nclob", "New", "No",
            "None", "Not", "Null", "Numeric", "Of", "Old", "On", "Only", "Open", "Or",
            "Order","Out","Outer","Output","Over","Overlaps","Parameter","Partition","Precision","Prepare",
            "Primary","Procedure","Range","Reads","Real","Recursive","Ref","References","Referencing",
            "Release","Repeat","Resignal","Result","Return","Returns","Revoke","Right","Rollback","Rollup",
            "Row","Rows","Savepoint","Scope","Scroll","Search","Second","Select","Sensitive","Session_User",
            "Set","Signal","Similar","Smallint","Some","Specific","Specifictype","Sql","Sqlexception",
            "Sqlstate","Sqlwarning","Start","Static","Submultiset","Symmetric","System","System_User",
            "Table","Tablesample","Then","Time","Timestamp","Timezone_Hour","Timezone_Minute","To","Trailing",
            "Translation","Treat","Trigger","True","Undo","Union","Unique","Unknown","Unnest","Until",
            "Update","User","Using","Value","Values","Varchar","Varying","When","Whenever","Where",
            "While","Window","With","Within","Without","Year", "Offset", "Key", "Join", "Public", "File",
            "FillFactor", "Reconfigure", "Replication", "Restrict", "Identity_Insert", "Rule",
            "Checkpoint", "IdentityCol", "Schema", "Statistics", "Offsets").stream()
            .map(String::toUpperCase)
            .collect(Collectors.toSet());

    public static String getPrefix() {
        return prefix;
    }

    /**
     * A null prefix is accepted here, but the next maskKeyword or unmaskKeyword call then throws
     * NullPointerException.
     */
    public static void setPrefix(String prefix) {
        DBKeywordMasker.prefix = prefix;
    }

    public static String maskKeyword(final String keyword) {
        Objects.requireNonNull(DBKeywordMasker.prefix);
        Objects.requireNonNull(keyword);
        // The case of the input is kept: with the default prefix, "order" becomes "DFLT_order"
        // because ORDER is in the set, while "customer" comes back unchanged.
        return (SQL_KEYWORDS.contains(keyword.toUpperCase()) ) ? DBKeywordMasker.prefix + keyword : keyword;
    }

    public static String unmaskKeyword(final String keyword) {
        Objects.requireNonNull(prefix);
        Objects.requireNonNull(keyword);
        // Matching ignores case and drops prefix.length() leading characters, so "dflt_order"
        // gives "order"; any name that starts with the prefix loses it even when the rest is not a
        // keyword.
        return ( keyword.toUpperCase().startsWith(DBKeywordMasker.prefix.toUpperCase())) ? keyword.substring(DBKeywordMasker.prefix.length()) : keyword;
    }

    public static void addMandatedKey(String key) {
        // Stored upper-cased so that later masking matches the key in any case; a null key throws
        // from toUpperCase.
        SQL_KEYWORDS.add(key.toUpperCase());
    }

    public static void addSkipKey(String key) {
        // Affects only maskKeyword; unmaskKeyword still strips the prefix from names that were
        // masked before the removal.
        SQL_KEYWORDS.remove(key.toUpperCase());
    }

}
