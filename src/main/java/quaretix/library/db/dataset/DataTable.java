/*
 * Keeps the in-memory rows of one database table. Stored rows sit in a map keyed by id, while rows
 * made by newRow and passed to addNewRow wait in a list until they are inserted. submitChanges
 * updates modified rows, deletes deleted rows and inserts pending rows. It then moves each
 * inserted row into the map under its new id.
 */
package quaretix.library.db.dataset;

import android.content.ContentValues;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import quaretix.library.db.DBAdapter;
import quaretix.library.db.Table;

public class DataTable {

	protected Table m_dbTable;

	protected List<DataRow> m_newRows = new ArrayList<DataRow>();
	protected Map<Long,DataRow> m_rows = new Hashtable<Long, DataRow>();
	
	public DataTable(Table dbTable) {
		m_dbTable = dbTable;
	}
	
	public Table getTable() {
		return m_dbTable;
	}
	
	/**
	 * Fills every non-key column with a zero, empty or false default and puts null in the primary
	 * key, which the insert later replaces. The row is not added to this table.
	 */
	public synchronized DataRow newRow() {

		ContentValues values = new ContentValues();
		
		List<Table.Attribute> attribs = m_dbTable.getAttribs();
		
		for(Table.Attribute attrib:attribs) {
			if (!attrib.m_primaryKey) {
				addContentValueForType(values, attrib.m_name, attrib.m_attribType);
			}
			else {
				values.putNull(attrib.m_name);
			}
		}
		
		return new DataRow(values, this);
	}
	
	/**
	 * The row's id must already be set because it is the map key; a second row with the same id
	 * replaces the first.
	 */
	public synchronized void addRow(DataRow row) {
		m_rows.put(row.getId(), row);
	}
	
	public synchronized void addNewRow(DataRow row) {		
		m_newRows.add(row);
	}
	
	public boolean hasChanges() {
		boolean result = false;
		
		if (m_newRows.size() > 0) {
			result = true;
		}
		
		if (!result) {
			for(DataRow row:m_rows.values()) {
				if (row.getState() != DataRow.State.stateUnchanged) {
					result = true;
					break;
				}
			}
		}
		
		return result;
	}

	
	
	/**
	 * Get all the rows, in the state supplied
	 * 
	 * @param state
	 * @return A list of {@link DataRow}s
	 */
	public List<DataRow> getRows(DataRow.State state) {
		
		List<DataRow> result = null;
		
		/*
		 * Special case for new rows
		 */
		if(state == DataRow.State.stateAdded) {
			// The live pending list itself is returned, so anything added to it is queued for
			// insertion; every other state gets a freshly built list.
			result = m_newRows;
		}
		else {
			result = new ArrayList<DataRow>();
			
			for(DataRow row:m_rows.values()) {
				
				if (row.getState() == state) {
					result.add(row);
				}
			}
		}
		
		return result;
	}
	
	public Collection<DataRow> getRows() {		
		return m_rows.values();
	}
	
	public DataRow getRow(long id) {		
		return m_rows.get(id);
	}
	
	public List<DataRow> getRows(String attribute, Object value) {
		
		List<DataRow> result = new ArrayList<DataRow>();
		
		for(DataRow row:m_rows.values()) {
			Object testValue = row.getValues().get(attribute);
						
			// The identity test lets a null value find rows where the attribute is missing or
			// null.
			if (testValue == value || (testValue != null && testValue.equals(value))) {
				result.add(row);
			}
		}
		
		return result;
	}
	
	public DataRow getRow(String attribute, Object value) {
		
		DataRow result = null;
			
		for(DataRow row:m_rows.values()) {
			Object testValueObject = row.getValues().get(attribute);
			// Compares string forms, so a stored Long 12 matches the value "12"; the first match
			// in map iteration order wins.
			String testValue = testValueObject.toString();
			String testForValue = value.toString();
			
			if (testValue.compareTo(testForValue) == 0) {
				result = row;
				break;
			}
		}
		
		return result;
	}
		
	
	/**
	 * A type with no case here gets no entry at all.
	 */
	public void addContentValueForType(	ContentValues values, String name, Table.AttributeType type) {
		
		switch(type) {
		case typeInt:
			values.put(name, 0);
			break;
			
		case typeFloat:
			values.put(name, 0.0f);
			break;
			
		case typeText:
			values.put(name, "");
			break;
			
		case typeDouble:
			values.put(name, 0.0d);
			break;
			
		case typeShort:
			values.put(name, (short)0);
			break;
			
		case typeLong:
			values.put(name, 0l);
			break;
			
		case typeBool:
			values.put(name, false);
			break;
		}
	}
	
	public synchronized void submitted() {
		for(DataRow row:m_rows.values()) {
			row.setState(DataRow.State.stateUnchanged);
		}
	}
	
	/**
	 * Only stored rows are marked; they leave the database and the map on the next submitChanges.
	 */
	public synchronized void truncate() {		
		for(DataRow row:m_rows.values()) {
			row.setState(DataRow.State.stateDeleted);
		}
	}
	
	public synchronized boolean submitChanges(DBAdapter adapter) {
		
		boolean result = true;
						
		if (hasChanges()) {
			adapter.getDatabase().beginTransaction();
			
			try {
				Iterator<DataRow> iter = m_rows.values().iterator();

				while(iter.hasNext()) {
					DataRow row = iter.next();

					switch(row.getState()) {
					
					case stateModified:
						if (adapter.updateItem(m_dbTable, row.getValues(), row.getId())) {
							result &= true;
						}
						else {				
							Log.w("DataTable", "Could not update row with id "+row.getId()+" in table "+getTable().getName());
							result &= false;
						}
						break;

					case stateDeleted:
						if (adapter.deleteItem(m_dbTable, row.getId())) {
							result &= true;
							iter.remove();
						}
						else {
							Log.w("DataTable", "Could not delete row with id "+row.getId()+" in table "+getTable().getName());
							result &= false;
						}
						break;
					}

					// Runs after every case, so each visited row leaves as unchanged, including
					// one whose update or delete failed.
					row.setState(DataRow.State.stateUnchanged);
				}

				// Rows that could not be added stay pending, to be inserted on the next submit.
				List<DataRow> failedRows = new ArrayList<DataRow>();
				for(DataRow row:m_newRows) {
					long new_id = adapter.addItem(adapter.getDatabase(), m_dbTable, row.getValues());

					if (new_id != DBAdapter.s_invalidId) {
						result &=true;
						row.setId(new_id);
						// Putting the row into the map under its new id lets later submits update
						// or delete it.
						m_rows.put(new_id, row);
					}
					else {
						Log.w("DataTable", "Could not add row in table "+getTable().getName());
						result &= false;
						failedRows.add(row);
					}

					row.setState(DataRow.State.stateUnchanged);

				}

				m_newRows.clear();
				m_newRows.addAll(failedRows);

				if(result) {
					adapter.getDatabase().setTransactionSuccessful();
				}
			} finally {
				adapter.getDatabase().endTransaction();
			}				
		}
		
		return result;
	}
}
