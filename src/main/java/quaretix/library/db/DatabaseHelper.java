/*
 * Keeps the list of registered tables and uses it for SQLiteOpenHelper's lifecycle callbacks:
 * onCreate issues each table's create statement in registration order and then lets the subclass
 * insert initial rows, while onUpgrade drops every registered table and recreates it through
 * onCreate, so stored data is lost on any version change. Tables must be added before the database
 * is first opened for the create step to include them.
 */
package quaretix.library.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

public abstract class DatabaseHelper extends SQLiteOpenHelper{
	/**
	 * Registration order is the order of creation and of DataSet loading.
	 */
	protected ArrayList<Table> m_tables = new ArrayList<Table>();
	
	public DatabaseHelper(Context context, String name, int version) {		
		super(context, name, null, version);
		m_tables.clear();
	}
	
	public void addTable(Table table) {
		m_tables.add(table);
	}
	
	protected abstract void addTableData(SQLiteDatabase db);
	
	/**
	 * An SQLException is logged at debug level and reported as false rather than thrown, so one
	 * bad table does not stop the others.
	 */
	protected boolean createTable(SQLiteDatabase db, Table table) {
		String cmd = table.getDBCreateQuery();
		boolean status = true;
		try
		{
			Log.d("CreateTable", cmd);
			db.execSQL(cmd);
		}
		catch(SQLException e)
		{
			Log.d("CreateTable", e.toString());
			status = false;
		}
		
		return status;
	}
	
	public Table getTable(String name)
	{
		for (int i=0; i<m_tables.size(); ++i)
		{
			// Exact, case-sensitive name match; returns the first match or null.
			if (m_tables.get(i).getName().compareTo(name) == 0)
				return m_tables.get(i);
		}
		
		return null;
	}

	@Override
    public void onCreate(SQLiteDatabase db) {
		for (int i=0; i<m_tables.size(); ++i)
		{
			if (!createTable(db, m_tables.get(i)))
				Log.e("OnCreate", "Failed to create table " + m_tables.get(i).getName());
		}
		
		// Runs after all create attempts, even failed ones.
		addTableData(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		for (int i=0; i<m_tables.size(); ++i)
		{
			try
			{
				// The versions are ignored; each registered table is dropped, and an error on one
				// table is logged and the loop continues.
				db.execSQL("DROP TABLE IF EXISTS " + m_tables.get(i).getName());
			}
			catch(SQLException e)
			{
				Log.d("onUpgrade", e.toString());
			}
		}
		
		onCreate(db);
	}
}
