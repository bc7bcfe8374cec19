/*
 * Wraps one foreign key between two tables for editing. References are held as ReferenceWrapper
 * entries, and getForeignKey builds a DdlUtils ForeignKey from them on first use and caches it,
 * looking up the target table through DatabaseAdditionalInfo. addReference, removeReference and
 * reset drop the cached key so that it is rebuilt. The parent flag swaps which table counts as
 * local. A virtual key is marked by writing a marker string into the key's local schema name.
 */
package org.apache.ddlutils;

import java.util.ArrayList;

import org.apache.ddlutils.model.Column;
import org.apache.ddlutils.model.ForeignKey;
import org.apache.ddlutils.model.Reference;
import org.apache.ddlutils.model.Table;

public class ForeignKeyWrapper
{
    /**
     * When true, the key is seen from the referenced table: getForeignKey swaps the table roles,
     * and each ReferenceWrapper shows its columns in reverse order.
     */
    private boolean parentFlag = false;

    public boolean isParentFlag()
    {
        return parentFlag;
    }

    private Table localTable;
    private Table foreignTable;
    private DatabaseAdditionalInfo dbInfo = null;

    public ForeignKeyWrapper(DatabaseAdditionalInfo dbInfo, boolean parentFlag, Table localTable, Table foreignTable)
    {
        this.dbInfo = dbInfo;
        this.parentFlag = parentFlag;
        this.localTable = localTable;
        this.foreignTable = foreignTable;
        this.virtualFlag = false;
    }


    /**
     * Shallow copy: the new list holds the same ReferenceWrapper objects and the same cached key.
     * The modified flag is not copied and starts false.
     */
    @Override
    public ForeignKeyWrapper clone()
    {
        ForeignKeyWrapper fkw = new ForeignKeyWrapper(dbInfo, parentFlag, localTable, foreignTable);
        for (ReferenceWrapper rw : references)
        {
            fkw.references.add(rw);
        }
        fkw.foreignKey = foreignKey;
        fkw.name = name;
        fkw.virtualFlag = this.virtualFlag;
        return fkw;
    }


    @Override
    public String toString()
    {
        return getName();
    }

    /**
     * With parentFlag true, localTable becomes the foreign table and foreignTable supplies the
     * local names. Otherwise foreignTable is the foreign table and localTable, if not null, gives
     * the local names. dbInfo must be set for the lookup.
     */
    public ForeignKey getForeignKey()
    {
        if (foreignKey != null) return foreignKey;

        foreignKey = new ForeignKey(name);
        for (ReferenceWrapper r : references)
        {
            foreignKey.addReference(r.getReference());
        }
        String schemaName;
        String tableName;
        if (parentFlag)
        {
            schemaName = localTable.getSchema();
            tableName = localTable.getName();
            foreignKey.setLocalTableNames(foreignTable.getSchema(), foreignTable.getName());
        }
        else
        {
            schemaName = foreignTable.getSchema();
            tableName = foreignTable.getName();
            if (localTable != null)
            {
                foreignKey.setLocalTableNames(localTable.getSchema(), localTable.getName());
            }
        }
        foreignKey.setForeignTable(dbInfo.getSchemaTable(schemaName, tableName));

        // Marking overwrites the local table names set above.
        if (isVirtualFlag())
        {
            markForeignKeyAsVirtual(foreignKey);
        }

        return foreignKey;
    }

    // Stored as the local schema name to mark a foreign key as virtual
    private static String virtualForeignKeyHackString = "__*→←→←*_VirtualFK_*←→←→*__";

    /**
     * Sets the local schema to the marker and the local table name to "none".
     */
    public static void markForeignKeyAsVirtual(ForeignKey fk)
    {
        fk.setLocalTableNames(virtualForeignKeyHackString,"none");
    }
    /**
     * True only on an exact match, so a null schema gives false.
     */
    public static boolean isMarkedAsVirtual(ForeignKey fk)
    {
        String s = fk.getLocalSchemaName();
        return s != null && s.equals(virtualForeignKeyHackString);
    }

    /**
     * Compares column objects by identity, not by name. The reference collides if it shares either
     * its local or its foreign column with any held reference. An empty list gives false.
     */
    public boolean referenceCollides(Reference r)
    {

        Column c1 = r.getLocalColumn();
        Column c2 = r.getForeignColumn();
        for (ReferenceWrapper rw : getReferences())
        {
            Column c3 = rw.getLocalColumn();
            Column c4 = rw.getForeignColumn();
            if ((c1 == c3) || (c2 == c4))
            {
                return true;
            }
        }
        return false;
    }

    private String name = null;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }
    private ForeignKey foreignKey = null;
    private ArrayList<ReferenceWrapper> references = new ArrayList<ReferenceWrapper>();


    /**
     * The key is stored after the loop because each addReference clears the cached key. The key is
     * virtual if the caller says so or if it carries the marker.
     */
    public void setForeignKey(ForeignKey foreignKey, boolean virtualFlag)
    {
        references.clear();
        for (Reference r : foreignKey.getReferences())
        {
            addReference(r, true);
        }
        this.foreignKey = foreignKey;
        this.virtualFlag = virtualFlag || isMarkedAsVirtual(foreignKey);
        name = foreignKey.getName();
    }

    public ArrayList<ReferenceWrapper> getReferences()
    {
        return references;
    }

    public void addReference(Reference r, boolean changeFKTableConstraint)
    {
        ReferenceWrapper rw = new ReferenceWrapper(r, parentFlag);
        references.add(rw);
        foreignKey = null;
        if (!changeFKTableConstraint) return;


    }


    /**
     * Keeps dbInfo, parentFlag and the modified flag.
     */
    public void reset()
    {
        references.clear();
        foreignKey = null;
        name = null;
        localTable = null;
        foreignTable = null;
        this.virtualFlag = false;
    }
    private boolean virtualFlag = false;

    public DatabaseAdditionalInfo getDbInfo()
    {
        return dbInfo;
    }

    public void setDbInfo(DatabaseAdditionalInfo dbInfo)
    {
        this.dbInfo = dbInfo;
    }


    public boolean isVirtualFlag()
    {
        return virtualFlag;
    }

    public void setVirtualFlag(boolean virtualFlag)
    {
        this.virtualFlag = virtualFlag;
    }

    /**
     * ReferenceWrapper does not override equals, so removal matches by identity. The cache is
     * dropped even when nothing is removed.
     */
    public boolean removeReference(ReferenceWrapper rw)
    {
        foreignKey = null;
        return this.references.remove(rw);
    }
    private boolean modified = false;

    public void setModified(boolean modified)
    {
        this.modified = modified;
    }

    public boolean isModified()
    {
        return modified;
    }
}
