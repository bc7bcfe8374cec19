/*
 * Pairs a DdlUtils Reference with display text naming its two columns. The arrow direction depends
 * on whether the reference is seen from the parent table.
 */
package org.apache.ddlutils;

import org.apache.ddlutils.model.Column;
import org.apache.ddlutils.model.Reference;

public class ReferenceWrapper
{
    private Reference reference;
    private boolean parentFlag= false;
    /**
     * Rebuilt only by setParentFlag, so a later setReference leaves it unchanged.
     */
    private String stringRepresentation=null;

    public String getStringRepresentation()
    {
        return stringRepresentation;
    }

    public void setStringRepresentation(String stringRepresentation)
    {
        this.stringRepresentation = stringRepresentation;
    }


    @Override
    public String toString()
    {
        return getStringRepresentation();
    }

    public Reference getReference()
    {
        return reference;
    }

    public void setReference(Reference reference)
    {
        this.reference = reference;
    }

    public boolean isParentFlag()
    {
        return parentFlag;
    }

    public void setParentFlag(boolean parentFlag)
    {
        this.parentFlag = parentFlag;
        stringRepresentation = refToString(reference,parentFlag,false);
    }  
    
    /**
     * The reference is assigned first because setParentFlag reads its column names.
     */
    public ReferenceWrapper( Reference reference, boolean parentFlag)
    {
        this.reference = reference;
        this.setParentFlag(parentFlag);
    }

    
  /**
   * switchReferences swaps which name counts as local. Example: with local ID and foreign
   * PARENT_ID, parentFlag false gives "ID → PARENT_ID" and true gives "PARENT_ID ← ID". Equal
   * names give the name alone, and a missing name gives a placeholder.
   */
  public static String refToString(Reference ref, boolean parentFlag, boolean switchReferences)
  {
    String s;
    {
      String localCol = switchReferences ? ref.getForeignColumnName() : ref.getLocalColumnName();
      String foreignCol = switchReferences ? ref.getLocalColumnName() : ref.getForeignColumnName();
      if (localCol == null) return "***No Local Column***";
      if (foreignCol == null) return "***No Foreign Column***";
      if (localCol.equals(foreignCol)) return localCol;
      if (!parentFlag) s = localCol + " \u2192 " + foreignCol;
      else s = foreignCol + " \u2190 " + localCol;
    }
    return s;
  }  
    
/**
 * These getters forward to the wrapped reference, so they need it to be non-null.
 */
public int getSequenceValue()
{
    return reference.getSequenceValue();
}

public Column getLocalColumn()
{
    return reference.getLocalColumn();
}

public Column getForeignColumn()
{
    return reference.getForeignColumn();
}

public String getLocalColumnName()
{
    return reference.getLocalColumnName();
}

public String getForeignColumnName()
{
    return reference.getForeignColumnName();
}
    
}
