/*
 * Holds one DdlUtils Table together with per-table state set by callers. That state is the role
 * flags (child, parent, driving, delete rows), a list of ForeignKeyWrapper objects with a modified
 * flag, and an injected where clause. Apart from storing these, the class only counts keys by
 * their virtual flag and recreates a null list when a key is added.
 */
package org.apache.ddlutils;

import java.util.ArrayList;

import org.apache.ddlutils.model.Table;

public class TableWrapper
{
    private Table table;

    public TableWrapper(Table t)
    {
        table = t;
    }

    public Table getTable()
    {
        return table;
    }
    public boolean isChild()
    {
        return child;
    }   

    public void setChild(boolean b)
    {
        child = b;
    }

    public boolean isParent()
    {
        return parent;
    }

    public void setParent(boolean b)
    {
        parent = b;
    }

    public boolean isDeleteRows()
    {
        return deleteRows;
    }

    public void setDeleteRows(boolean b)
    {
        deleteRows = b;
    }

    public boolean isDriving()
    {
        return driving;
    }

    public void setDriving(boolean b)
    {
        driving = b;
    }

    private boolean queryFlag = false;
    private boolean child = false;
    private boolean parent = false;
    private boolean deleteRows = false;
    private boolean driving = false;
    /**
     * setForeignKeys may replace this with null. getNumForeignKeys and addForeignKey allow for
     * that.
     */
    private ArrayList<ForeignKeyWrapper> foreignKeys = new ArrayList<ForeignKeyWrapper>();

    /**
     * Indicate if the foreign keys have been modified
     */
    private boolean foreignKeysModified=false;
    public boolean isForeignKeysModified()
    {
        return foreignKeysModified;
    }

    public void setForeignKeysModified(boolean foreignKeysModified)
    {
        this.foreignKeysModified=foreignKeysModified;
    }

    public ArrayList<ForeignKeyWrapper> getForeignKeys()
    {
        return foreignKeys;
    }

    /**
     * Stores the caller's list itself, so later changes made by either side are shared.
     */
    public void setForeignKeys(ArrayList<ForeignKeyWrapper> foreignKeys)
    {
        this.foreignKeys = foreignKeys;
    }

    /**
     * Counts the keys whose virtual flag equals the argument. With two real keys and one virtual
     * key, false gives 2 and true gives 1. A null or empty list gives 0.
     */
    public int getNumForeignKeys(boolean virtualFlag)
    {
        if (foreignKeys == null || foreignKeys.isEmpty()) return 0;
        int count =0;
        for(ForeignKeyWrapper fkw : foreignKeys)
        {
            if(virtualFlag==fkw.isVirtualFlag())count++;
        }
        return count;
    }

    /**
     * Recreates the list if it was set to null, so adding works after setForeignKeys(null).
     */
    public void addForeignKey(ForeignKeyWrapper key)
    {
        if (foreignKeys == null)
        {
            foreignKeys = new ArrayList<ForeignKeyWrapper>();
        }
        foreignKeys.add(key);
    }

    public void clearForeignKeys()
    {
        this.foreignKeys.clear();
    }

    /**
     * Where-clause text kept for callers; this class only stores it.
     */
    private String whereClauseToInject = null;

    public String getWhereClauseToInject()
      {
        return whereClauseToInject;
    }

    public void setWhereClauseToInject(String whereClauseToInject)
      {
        this.whereClauseToInject = whereClauseToInject;
    }

    /**
     * Shows the table's long name, or a placeholder when the table is null.
     */
    @Override
    public String toString()
    {
        if (table == null) return "***NoTable***";
        return table.getLongName();
    }
}
