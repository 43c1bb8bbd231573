/*
 * Groups DataTables by name so that their pending changes can be written in one database
 * transaction and rows can be followed across schema relations. submitChanges opens an outer
 * transaction and lets each table run its own nested one. SQLiteDatabase rolls back the outer
 * transaction when a nested one ends without being marked successful, so a failing table undoes
 * the writes of every table.
 */
package quaretix.library.db.dataset;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import quaretix.library.db.DBAdapter;
import quaretix.library.db.Table;

public class DataSet {

	protected Hashtable<String, DataTable> m_tables = new Hashtable<String, DataTable>();
	
	public DataSet() {
		
	}
	
	public DataTable getTable(String table_name) {
		return m_tables.get(table_name);
	}
	
	public synchronized void addDataTable(String table_name, DataTable dataTable) {
		m_tables.put(table_name, dataTable);
	}
			
	public boolean hasChanges() {
		boolean result = false;
		
		Enumeration<String> elements = m_tables.keys();
		
		while(elements.hasMoreElements() && !result) {
			DataTable table = m_tables.get(elements.nextElement());
			
			if (table.hasChanges()) {
				result = true;
			}
		}
		
		return result;
	}
	
	public synchronized boolean submitChanges(DBAdapter adapter) {
		
		boolean result = true;

		// With nothing pending, the method returns true without touching the database.
		if (hasChanges()) {					
			adapter.getDatabase().beginTransaction();

			try {
				Enumeration<String> elements = m_tables.keys();

				// Stops at the first table that reports failure, so the remaining tables are not
				// submitted.
				while(elements.hasMoreElements() && result) {
					DataTable table = m_tables.get(elements.nextElement());

					if (table != null) {
						result &= table.submitChanges(adapter);
					}
				}

				if (result) {
					adapter.getDatabase().setTransactionSuccessful();
				}
			} finally {
				adapter.getDatabase().endTransaction();
			}			
		}
		
		return result;
	}
	
	/**
	 * Returns the related table's rows whose relation column equals this row's own column by
	 * equals(), so an own Long 7 matches other rows that hold Long 7. The list is empty when the
	 * relation is unknown or the own value is null.
	 */
	public List<DataRow>getRelationRows(DataRow row, String relationName) {
		
		List<DataRow> rows = new ArrayList<DataRow>();
		
		Table.Relation relation = row.getTable().getTable().getRelation(relationName);

		if (relation != null) {
			Object selfValue = row.getValues().get(relation.m_ownAttribute.m_name);
			
			if (selfValue != null) {
				DataTable otherTable = 	getTable(relation.m_otherTable.getName());				
				Collection<DataRow> otherRows = otherTable.getRows();

				for (DataRow otherRow:otherRows) {
					Object otherValue = otherRow.getValues().get(relation.m_otherAttribute.m_name);
					if (otherValue != null) {
						if (otherValue.equals(selfValue)) {
							rows.add(otherRow);
							
						}
					}
				}
			}			
		}
		
		return rows;
	}
}
