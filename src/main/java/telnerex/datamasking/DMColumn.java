/*
 * Describes how one database column is masked: its name, a masking type code from DMType, and an
 * ordered list of DMArgument values. The static checks compare two settings attached to the same
 * column and throw when their type or arguments differ. For columns tied by a foreign key they
 * also throw when either side uses a type other than shuffling or FPE alphanumeric. The argument
 * list is created lazily, so getArguments never returns null.
 */
package telnerex.datamasking;

import java.util.ArrayList;
import java.util.List;

import utilities.SystemOut;

public class DMColumn {

    private String name;
    private int type;

    private List<DMArgument> arguments;

    public DMColumn() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<DMArgument> getArguments() {
        if (arguments == null) {
            arguments = new ArrayList<DMArgument>();
        }
        return arguments;
    }

    public void setArguments(List<DMArgument> arguments) {
        this.arguments = arguments;
    }

    @Override
    public String toString() {
        // Example: name ssn, type 1 and the two arguments a and b give "Column name: ssn, type 1,
        // args: {a, b}". The braces part is left out when there are no arguments.
        String ret = "Column name: " + getName() + ", type " + type;
        if ((arguments != null) && (arguments.size() > 0)) {
            ret += ", args: {";
            
            for (int i = 0; i < arguments.size(); ++i) {
                DMArgument a = arguments.get(i);
                if (i == 0) {
                    ret += a;
                } else {
                    ret += ", " + a;
                }
            }
            
            ret += "}";
        }
        return ret;
    }

    @Override
    /**
     * Return a deeper copy of this object
     */
    public DMColumn clone() {
        DMColumn newOne = new DMColumn();
        
        newOne.setName(this.getName());
        newOne.setType(this.getType());
        // The list is new, so adding or removing arguments on the copy leaves the original alone,
        // but the copy holds the same DMArgument instances.
        newOne.setArguments(new ArrayList<DMArgument>(this.getArguments()));
        
        return newOne;
    }

    /**
     * The checks run in the order type, then arguments, then foreign-key rules. The first failure
     * prints details and then throws. A null on either side skips every check.
     */
    public static void checkConsistency(String columnLongName,
                                        DMColumn previouslyAttached,
                                        DMColumn attachedObject,
                                        boolean fkRelated) throws Exception {
        if ((previouslyAttached == null) || (attachedObject == null)) {
            return;
        }
        
        if (previouslyAttached.type != attachedObject.type) {
            SystemOut.println("Inconsistent masking for " + columnLongName);
            SystemOut.println("Inconsistent types: " + 
                              previouslyAttached.type + " != " + attachedObject.type);
            throw new Exception("Inconsistent masking types for " + columnLongName);
        }

        // compareArgs returns true when the two lists differ.
        if (compareArgs(previouslyAttached, attachedObject)) {
            SystemOut.println("Inconsistent masking for " + columnLongName);
            SystemOut.println("Inconsistent arguments: " + 
                              previouslyAttached + "; " + attachedObject);
            throw new Exception("Inconsistent masking arguments for " + columnLongName);
        }

        if (!fkRelated) {
            return;
        }

        // Both sides are checked, so a foreign-key pair passes only when each uses shuffling or
        // FPE alphanumeric. Their types are already known to be equal at this point.
        boolean good1 = isDMAllowedForRelatedColumn(previouslyAttached);
        boolean good2 = isDMAllowedForRelatedColumn(attachedObject);
        
        if (good1 && good2) {
            // This is fine
            return;
        }

        SystemOut.println("Bad masking type detected, type1=" + previouslyAttached.type
                          + ", type2=" + attachedObject.type + " for column " + columnLongName);
        throw new Exception("An illegal masking type has been detected for foreign-key related " +
                            "column " + columnLongName);
    }

    public static boolean isDMAllowedForRelatedColumn(DMColumn obj) throws Exception {
        // An unknown type code throws from fromInt instead of returning false.
        DMType type = DMType.fromInt(obj.type);
        
        switch (type) {
        case FPE_ALPHANUMERIC:
        case SHUFFLING:
            return true;
        default:
            return false;
        }
    }

    /**
     * Returns true when the argument lists differ in length or at any position, compared in order
     * with equals. The same arguments in another order therefore count as different.
     */
    protected static boolean compareArgs(DMColumn first,
                                         DMColumn second) {
        List<DMArgument> secondArgs = second.getArguments();

        if (first.getArguments().size() != secondArgs.size()) {
            return true;
        }

        for (int i = 0; i < first.getArguments().size(); ++i) {
            if (!first.getArguments().get(i).equals(secondArgs.get(i))) {
                return true;
            }
        }

        return false;
    }
}
