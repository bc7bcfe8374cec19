/*
 * Connects the table-relation analysis to data masking. Masked-column and table-relation callbacks
 * are forwarded to the DataMaskingConfig, the relation callback only after the base handling, and
 * check compares two attached masking objects.
 */
package telnerex.datamasking;

import archive.Controller;

import graphtraversal.TableRelation;
import graphtraversal.TableRelationAnalyzer;

import org.apache.ddlutils.model.Database;

class MyTableRelationAnalyzer extends TableRelationAnalyzer {
	
	 protected DataMaskingConfig cfg;

	 public MyTableRelationAnalyzer( String dbName, Database db, DataMaskingConfig cfg, Controller controller )
	 throws Exception
     { 
		 super( dbName, db, controller );
		 this.cfg = cfg;
     }
	
	 @Override
	 public void	handleMaskedColumn(DMTable table, String columnName, Object attachedObject)
	 throws Exception
	 {
		 cfg.handleMaskedColumn( this, table, columnName, attachedObject );
	 }
	 
	 
	 @Override
	 public void	handleTableRelation(String dbName, TableRelation rel)
	 throws Exception
	 {
		 super.handleTableRelation( dbName, rel );
		 cfg.handleTableRelation( dbName, rel );
	 }
	 
	 
	 /**
	  * A null on either side means there is nothing to compare. Otherwise both objects must be
	  * DMColumn or an exception is thrown, and DMColumn.checkConsistency decides whether they
	  * agree.
	  */
	 @Override
	 protected void check( String longName, Object obj1, Object obj2 )
	 throws Exception
	 {
		 if ( ( obj1 == null ) || (obj2 == null ) )
			 return;
		 if ( !( ( obj1 instanceof DMColumn )&&( obj2 instanceof DMColumn ) ) )
			 throw new Exception( "Invalid masking object for " + longName );
		 DMColumn.checkConsistency( longName, (DMColumn) obj1, (DMColumn) obj2, true );
	 }
}
