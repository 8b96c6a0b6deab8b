package els.android.asent.DB;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Hashtable;

public class DbObjectHelper {

	/**
	 * Maps each table name to a map from column name, as SQLite reports it, to that column's
	 * description.
	 */
	private static Hashtable<String, Hashtable<String, DbDataColumn> > _columnsCache = new Hashtable<String, Hashtable<String, DbDataColumn> >();
	private static SQLiteDatabase _columnsCacheDb = null;
	/**
	 * Reads a table's columns once and serves later calls from the cache. With a null database and
	 * nothing cached it returns null; a missing table gives an empty map, which is cached too.
	 */
	public static Hashtable<String, DbDataColumn> GetColumns(SQLiteDatabase _db, String _tableName) {
		
		// the cache belongs to one database: another one (a new install in the same process) starts it afresh
		if(_db != null && _db != _columnsCacheDb) { _columnsCache.clear(); _columnsCacheDb = _db; }
		// Normalizes the key so that "phvan " and "PHVAN" share one entry; column names inside the
		// map are not normalized.
		_tableName = (_tableName == null ? "" : _tableName).trim().toUpperCase();
				
		if(!_columnsCache.containsKey(_tableName))
		{			
			Hashtable<String, DbDataColumn> columns = new Hashtable<String, DbDataColumn>();
			
			if(_db != null){
				Cursor cu  = _db.rawQuery("PRAGMA table_info( " + _tableName + " ); ", null);
				for(boolean next = cu.moveToFirst(); next; next = cu.moveToNext()) {							
					     
					DbDataColumn obj = new DbDataColumn();
					obj.Name = cu.getString(cu.getColumnIndex("name"));
					obj.ColumnType = cu.getString(cu.getColumnIndex("type"));
					obj.IsNull = (cu.getInt(cu.getColumnIndex("notnull")) == 0);
					obj.Default = cu.getString(cu.getColumnIndex("dflt_value"));
					
					columns.put(obj.Name, obj);
				}
				_columnsCache.put(_tableName, columns);
				cu.close();

			}
		}
				
		return _columnsCache.get(_tableName);
	}

	/**
	 * True when the database is non-null and returns a row for "select 1".
	 */
	public static boolean IsValidConnection(SQLiteDatabase _db) {
		
		boolean IsValidConnection = false;
		
		if(_db != null) {
			Cursor c = _db.rawQuery("select 1", null);
			IsValidConnection = c.moveToFirst();
			c.close();
		}
		
		return IsValidConnection;
	}  
	
	/**
	 * A missing table makes the count query throw, which is caught and reported as false; an
	 * existing table always yields one count row.
	 */
	public static Boolean TableExists(SQLiteDatabase _db, String _tableName) {	
		boolean tableExists = false;
		if(IsValidConnection(_db)) {
			try {
				Cursor c = _db.rawQuery("select count(*) from " + _tableName, null);			
				tableExists = c.moveToFirst();
				c.close();
			}
			catch(Exception e) {
				e.getMessage();
			}			
		}
	    
	    return tableExists;
	}
	
	public static Boolean IndexExists(SQLiteDatabase _db, String _indexName) {	
	    boolean indexExists = false;
	    if(IsValidConnection(_db)) {    	    
	    	try {
	    		// String.valueOf turns a null name into the text "null", so the query still runs.
	    		Cursor c = _db.rawQuery("select count(*) as ile from sqlite_master where type = 'index' AND name = ?", new String[] { String.valueOf(_indexName) });
	    		if(c.moveToFirst()){
	    			if(c.getInt(c.getColumnIndex("ile")) > 0) { indexExists = true; }
	    		}
	    		c.close();
	        }
	        catch(Exception e) {
	        	e.getMessage();
	        }		    	    	    	
	    }
	    
	    return indexExists;
	}
	
	/**
	 * Only value is bound as a parameter; the table and column names go into the SQL text and must
	 * be valid identifiers.
	 */
	public static Boolean RowExists(SQLiteDatabase _db, String _tableName, String column, String value) {	
	    boolean IsExists = false;
	    if(IsValidConnection(_db)) {
	    	try {	                
	    		Cursor c = _db.rawQuery("select count(*) as ile from " + _tableName + " where " + column + " = ?", new String[] { String.valueOf(value) });
	    		if(c.moveToFirst()){
	    			if(c.getInt(c.getColumnIndex("ile")) > 0) { IsExists = true; }
	    		}
	    		c.close();
	        }
	        catch(Exception e) {
	        	e.getMessage();
	    	}		    	    	    	
	    }
	    
	    return IsExists;
	}
	
	/**
	 * Column names are matched case-sensitively against what SQLite reports. On a miss it drops
	 * the cached entry and rereads once, so a column added by other code since the last read is
	 * still found.
	 */
	public static Boolean ColumnExists(SQLiteDatabase _db, String _tableName, String columnToFind) {	
	    boolean IsExists = false;
	    if(IsValidConnection(_db))
	    {
	    	Hashtable<String, DbDataColumn> ht = GetColumns(_db, _tableName);
	    	if(!ht.containsKey(columnToFind)) {
	    		_columnsCache.remove((_tableName == null ? "" : _tableName).trim().toUpperCase());
	    		ht = GetColumns(_db, _tableName);
	    	}
	    	IsExists = ht.containsKey(columnToFind);	    	    	
	    }	
	    return IsExists;
	}
	
	/**
	 * Adds a column with ALTER TABLE ... ADD name type NULL, plus DEFAULT (value) when a default
	 * is given, then optionally backfills it. Returns false when the connection is invalid or the
	 * column already exists; any other SQL error is rethrown.
	 */
	public static Boolean CreateColumn(SQLiteDatabase _db, String _tableName, String _columnName, String _typ, Boolean isNull, String _defaultV, String _updateValue) throws Exception {	
	    boolean result = false;
	    if(IsValidConnection(_db))
	    {	
	    	String qry = " ALTER TABLE " + _tableName + " ADD " + _columnName + " " + _typ + " ";	
	    	qry = (isNull ? qry + " NULL " : qry + " NULL ");
	    	
	    	_defaultV = (_defaultV == null ? "" : _defaultV);
	    	if(!_defaultV.equals("")) { qry += " DEFAULT (" + _defaultV + ") "; }
	    			    	
	    	try {	    		
	    		_db.execSQL(qry);
	    		// Drops the cached listing so the new column shows up on the next lookup.
	    		_columnsCache.remove((_tableName == null ? "" : _tableName).trim().toUpperCase());
	    	}
	    	catch(Exception e) {
	    		// SQLite's duplicate-column error is treated as a column that already exists, not
	    		// as a failure.
	    		if(e.getMessage().toLowerCase().contains("duplicate column")) { 
	    			return false; 
	    		}
	    		else { throw(e); }
	    	}
	    	
	    	_updateValue = (_updateValue == null ? "" : _updateValue); 
	    	if(!_updateValue.equals("")) {
	    		// _updateValue is inserted as raw SQL, so text values need their own quotes; with
	    		// "0" this runs update T set C = 0 where C is NULL.
	    		_db.execSQL(" update " + _tableName + " set " + _columnName + " = " + _updateValue + " where " + _columnName + " is NULL ");
	    	}
	    	
	    	result = true;
	    }
	    
	    return result;
	}
    
}
