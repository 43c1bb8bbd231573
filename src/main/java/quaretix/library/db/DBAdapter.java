/*
 * Wraps one writable SQLite database, plus an optional read-only second database file, behind
 * table-based helpers for inserting, querying, updating and deleting rows by their _id key. Each
 * subclass registers its tables in createDatabase, and the constructors run that before opening
 * the writable database, so DatabaseHelper's onCreate or onUpgrade sees the full table list.
 * Queries return cursors already moved to their first row. fillDataSet walks every registered
 * table into a DataSet, and submitDataSet hands the DataSet back so its changes are written
 * through this adapter.
 */
package quaretix.library.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.util.List;

import quaretix.library.db.dataset.DataRow;
import quaretix.library.db.dataset.DataSet;
import quaretix.library.db.dataset.DataTable;

public abstract class DBAdapter extends DatabaseHelper {
	/**
	 * Returned by both addItem overloads on failure, and also the value SQLiteDatabase.insert
	 * gives for a failed insert, so callers need to test for only one value.
	 */
	public final static long s_invalidId = -1;
	
    // Database fields
    protected Context m_context = null;
    /**
     * Writable database opened in the constructors and used by every non-external helper; it is
     * never reassigned after construction.
     */
    private SQLiteDatabase m_Db = null;
    /**
     * Read-only database opened only by the four-argument constructor; it stays null when opening
     * fails, and getExternalItem then returns null.
     */
    private SQLiteDatabase m_externalDb = null;
    
    /**
     * createDatabase is called here, during construction, so any field initializers of the
     * subclass have not run yet when it executes.
     */
    public DBAdapter(Context ctx, String databaseName, int databaseVersion) {
    	super(ctx, databaseName, databaseVersion);
    	m_context = ctx;
    	// Must come before getWritableDatabase, because that call may run onCreate, which creates
    	// only the tables already registered.
    	createDatabase();
    	m_Db = this.getWritableDatabase();
    }
    
    public DBAdapter(Context ctx, String databaseName, int databaseVersion, String pathToExternalDb) {
    	super(ctx, databaseName, databaseVersion);
    	m_context = ctx;
    	createDatabase();
    	m_Db = this.getWritableDatabase();
 
    	// Opened after the main database; a failure here is only logged, and the adapter is still
    	// usable for the main database.
    	openExternalDatabase(pathToExternalDb, databaseName);
    }
    
    protected abstract void createDatabase();
    
    public SQLiteDatabase getDatabase()
    {
    	return m_Db;
    }
 
    /**
     * The file path is pathToExternalDb followed directly by databaseName, so the directory string
     * must end with a separator. If opening throws SQLiteException, the error is logged and
     * m_externalDb keeps its previous value, null on first use.
     */
    protected void openExternalDatabase(String pathToExternalDb, String databaseName)
    {
    	try
    	{
	        m_externalDb = SQLiteDatabase.openDatabase(pathToExternalDb + databaseName, null, SQLiteDatabase.OPEN_READONLY);
    	}
    	catch(SQLiteException e)
    	{
    		Log.e("DBAdapter", "Could not open external database " + pathToExternalDb + databaseName, e);
    	}
    }
    
    @Override
    protected void finalize() throws Throwable
    {
    	// Closes both handles when the object is collected; the external one is checked because it
    	// may never have opened.
    	m_Db.close();
    	if (m_externalDb != null)
    		m_externalDb.close();
    	super.finalize();
    }
    
    /**
     * The values are checked only by count against the required attributes, not by name. The count
     * check and the insert share the s_invalidId result on failure.
     */
    public long addItem(SQLiteDatabase db, Table table, ContentValues values)
    {
    	if (table.checkCreateValues(values))
    		return db.insert(table.getName(), null, values);
    	else {
			Log.e("addItem", "Number of required attributes for table " + table.getName() + " is " + table.getNumRequiredAttributes());
			return s_invalidId;
		}    	
    }
    
    /**
     * Same count check as the public overload, but on the adapter's own database, and it also
     * returns s_invalidId when that database is null.
     */
    protected long addItem(Table table, ContentValues values) {
    	if (m_Db != null)
    	{
	    	if (table.checkCreateValues(values))
	    		return m_Db.insert(table.getName(), null, values);
	    	else
				Log.e("addItem", "Number of required attributes for table " + table.getName() + " is " + table.getNumRequiredAttributes());
    	}
    	else
    		Log.e("addItem", "Internal database not set!");
    	
    	return s_invalidId;
    }
    
    //called to delete an item with given rowId
    public boolean deleteItem(Table table, long rowId) {    	 
        // The key is concatenated into the clause, e.g. rowId 5 gives "_id=5"; the result is true
        // when at least one row was removed.
        return m_Db.delete(table.getName(), Table.DB_TABLE_KEY_ID + "=" + rowId, null) > 0;    	
    }
    
    //called to get an item from table with given rowId
    protected Cursor getItem(Table table, long rowId) throws SQLException {    	
        return getItem(table, Table.DB_TABLE_KEY_ID + "=" + rowId, null);         
    }   
    
    //get item from external db
    protected Cursor getExternalItem(Table table, long rowId) throws SQLException {    	
        return getExternalItem(table, Table.DB_TABLE_KEY_ID + "=" + rowId, null);         
    }
 
    //return a filtered set
    protected Cursor getItem(Table table, String where, String orderBy) throws SQLException {
    	// The first argument requests DISTINCT rows, and every registered column, including _id,
    	// is selected.
    	Cursor mCursor = m_Db.query(true, table.getName(), table.getColumnsStr(), where, null, null, null, orderBy, null);        
        if (mCursor != null) {
            // Positions on the first row so callers can read at once; on an empty result callers
            // must check getCount before reading.
            mCursor.moveToFirst();
        }
        return mCursor;
    }
    
    //item filtering by 'where' only
    protected Cursor getItem(Table table, String where) throws SQLException {
    	// Same as the three-argument overload with no ordering.
    	Cursor mCursor = m_Db.query(true, table.getName(), table.getColumnsStr(), where, null, null, null, null, null);        
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }
    
  //return a filtered set
    protected Cursor getExternalItem(Table table, String where, String orderBy) throws SQLException {
    	// Without this guard the query would dereference a null handle when the external file
    	// failed to open or was never requested.
    	if (m_externalDb == null) {
    		Log.e("getExternalItem", "External database not set!");
    		return null;
    	}
    	Cursor mCursor = m_externalDb.query(true, table.getName(), table.getColumnsStr(), where, null, null, null, orderBy, null);        
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }
    
    //return all the table data
    protected Cursor getTableData(Table table) {    	
        // A null where and orderBy select every row in the table's natural order.
        return getItem(table, null, null);  	
    }
    
      //return filtered table data
    protected Cursor getTableData(Table table, String where, String orderBy) {
        return getItem(table, where, orderBy);  	
    }
    
    protected Cursor getTableData(String tableName)
    {
    	// getTable returns null for an unknown or differently cased name.
    	return getItem(getTable(tableName), null, null);
    } 
    
    protected Cursor getExternalTableData(Table table, String orderBy)
    {
    	return getExternalItem(table, null, orderBy);
    }
    
    //called for updating specified rowId with data provided by args
    public boolean updateItem(Table table, ContentValues args, long rowId) {    	
        // Returns true only if at least one row matched "_id=" + rowId.
        return m_Db.update(table.getName(), args, Table.DB_TABLE_KEY_ID + "=" + rowId, null) > 0;
    }  
    
    protected boolean createTable(Table table) {
    	return createTable(m_Db, table);
    }
    
    protected void executeSQL(String sqlCommand) {
    	m_Db.execSQL(sqlCommand);
    }
    
    protected Cursor queryRaw(String query, String[] selectionArgs) {
    	Cursor cursor = m_Db.rawQuery(query, selectionArgs);
    	return cursor;
    }
    
    protected int delete(String table, String whereClause, String[] whereArgs) {
    	return m_Db.delete(table, whereClause, whereArgs);
    }
    
    protected int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
    	return m_Db.update(table, values, whereClause, whereArgs);
    }
    
    /**
     * The same where clause is applied to every registered table, so it may only name columns that
     * all of them have. The result is false if any attribute's column was missing from a cursor;
     * loading still goes on and the other values are kept.
     */
    public boolean fillDataSet(DataSet dataSet, String where) {
    	boolean success = true;
    	
    	// The transaction wraps only reads; endTransaction is reached without
    	// setTransactionSuccessful being called.
    	getDatabase().beginTransaction();
    	
    	for (Table table : m_tables) {
    		DataTable dataTable = new DataTable(table);
    		Cursor recordsCursor = getTableData(table, where, null);
    		
    		// A do-while is used because getItem already moved the cursor to the first row; on an
    		// empty table the loop is skipped and an empty DataTable is still added.
    		if (recordsCursor.getCount() > 0) {
	    		List<Table.Attribute> attribs = table.getAttribs();
	    		
	    		do {
	    			DataRow row = dataTable.newRow();
	    			ContentValues rowValues = row.getValues();
	    			// Stays s_invalidId when the key column cannot be found.
	    			Long idVal = s_invalidId;
	    			
	    			//collect values for current row
	    			for (Table.Attribute attrib : attribs) {
	    				// The key is matched without regard to case and always read as a long,
	    				// whatever its attribute type says.
	    				if (attrib.m_name.equalsIgnoreCase(Table.DB_TABLE_KEY_ID) ) { //key - always set and treated as long value
	    					int column = recordsCursor.getColumnIndex(attrib.m_name);
	    					if (column >= 0) {
	    						idVal = recordsCursor.getLong(column);
	    						rowValues.put(Table.DB_TABLE_KEY_ID, idVal);
	    					}
	    					else
	    						success = false;
	    				}
	    				else {
		    				int column = recordsCursor.getColumnIndex(attrib.m_name);
		    				if (column >= 0) {
			    				switch (attrib.m_attribType) {
			    					case typeInt:
			    						rowValues.put(attrib.m_name, recordsCursor.getInt(column));			    						
			    						break;
			    					case typeFloat:
			    						rowValues.put(attrib.m_name, recordsCursor.getFloat(column));
			    						break;
			    					case typeText:
			    						rowValues.put(attrib.m_name, recordsCursor.getString(column));
			    						break;
			    					case typeDouble:
			    						rowValues.put(attrib.m_name, recordsCursor.getDouble(column));
			    						break;
			    					case typeShort:
			    						rowValues.put(attrib.m_name, recordsCursor.getShort(column));
			    						break;
			    					case typeLong:
			    						rowValues.put(attrib.m_name, recordsCursor.getLong(column));
			    						break;
			    					case typeBool:
			    						// Booleans are stored as integers, so only a stored 1
			    						// becomes true; 0, 2 or null read as 0 all become false.
			    						rowValues.put(attrib.m_name, (recordsCursor.getShort(column) == 1));
			    						break;		    					
			    					// Reached by typeId attributes other than _id, which are left
			    					// out of the row.
			    					default:
			    						break;
			    				}
		    				}
		    				else
		    					success = false;
	    				}
	    			}
	    			dataTable.addRow(row);
	    		}
	    		while (recordsCursor.moveToNext());    		
    		}
    		
    		recordsCursor.close();
    		//update dataSet
    		dataSet.addDataTable(table.getName(), dataTable);
    		//mark the loaded rows as already submitted
    		dataTable.submitted();
    	}
    	
    	getDatabase().endTransaction();    	
    	
    	return success;
    }
    
    public boolean submitDataSet(DataSet dataSet) {
    	// The DataSet drives the write-back and calls back into this adapter.
    	return dataSet.submitChanges(this);
    }
}
