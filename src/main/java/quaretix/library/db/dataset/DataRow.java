/*
 * Holds one record's column values in a ContentValues map together with a change state that the
 * owning DataTable reads when it writes to the database. A row starts as added. The typed
 * updateValue overloads look the column up in the schema reached through getTable().getTable(),
 * store the value and move an unchanged row to modified. Once a row is deleted, setId and every
 * updateValue overload do nothing. DataTable.submitChanges then issues the database call that
 * matches each row's state and resets that state to unchanged.
 */
package quaretix.library.db.dataset;

import android.content.ContentValues;
import android.util.Log;

import quaretix.library.db.Table;

/**
 * A row in a table in a set of data
 * 
 *
 */
public class DataRow {

	/**
	 * The row starts as added whatever the values hold, and it only joins the table once the
	 * caller passes it to addNewRow or addRow.
	 */
	public DataRow(ContentValues values, DataTable table) {
		m_values = values;
		m_state = State.stateAdded;

		m_table = table;
	}
	
	public DataTable getTable() {
		return m_table;
	}
	
	/**
	 * Maps column names to values. getValues hands out this same object, and submit passes it to
	 * the adapter, so edits made through it skip the type checks and the state change that
	 * updateValue applies.
	 */
	protected ContentValues m_values;

	/**
	 * DataTable calls this after an insert returns the new key; it writes the "_id" column but
	 * leaves the state unchanged.
	 */
	public synchronized void setId(long id) {
		if (m_state != State.stateDeleted) {
			m_values.put("_id", id);
		}
	}
	
	public long getId() {
		return m_values.getAsInteger("_id");
	}
	
	public synchronized void delete() {
		setState(State.stateDeleted);
	}
	
	/**
	 * @return the m_values
	 */
	public ContentValues getValues() {
		if (m_state == State.stateDeleted) {
			Log.d("DataRow","getValues() called while row is deleted");
		}
		
		return m_values;
	}

	/**
	 * Unlike the numeric overloads, this one also accepts null for a column of any type that is
	 * not marked not-null, so a nullable long column can be cleared with a null String. A wrong
	 * type or an unknown name is only logged.
	 */
	public synchronized void updateValue(String name, String value) {
		
		if (m_state != State.stateDeleted) {			
			Table.Attribute attrib = m_table.getTable().getAttribute(name);
		
			if (attrib != null) {
				if (attrib.m_attribType == Table.AttributeType.typeText ||
					(value == null && !attrib.m_not_null)) {
					m_values.put(name, value);

					// Only an unchanged row becomes modified; an added row stays added.
					if(m_state == State.stateUnchanged) {
						m_state = State.stateModified;
					}			
				}
				else {
					Log.e("DataRow","Wrong type passed in for TEXT attribute "+name+" - '"+value+"'");
				}			
			}	
			else {
				Log.e("DataRow", "Could not find attribute - '"+name+"'");
			}
		}
	}
	
	/**
	 * Each numeric and boolean overload needs the column's declared type to match exactly, so an
	 * int passed for a long column is logged and ignored.
	 */
	public synchronized void updateValue(String name, long value) {
		
		if (m_state != State.stateDeleted) {			
			Table.Attribute attrib = m_table.getTable().getAttribute(name);

			if (attrib != null) {
				if (attrib.m_attribType == Table.AttributeType.typeLong) {
					m_values.put(name, value);

					if(m_state == State.stateUnchanged) {
						m_state = State.stateModified;
					}
				}
				else {
					Log.e("DataRow","Wrong type passed in for LONG attribute "+name+" - '"+value+"'");
				}
			}
			else {
				Log.e("DataRow", "Could not find attribute - '"+name+"'");
			}
		}
	}

	public synchronized void updateValue(String name, short value) {
		
		if (m_state != State.stateDeleted) {			
			Table.Attribute attrib = m_table.getTable().getAttribute(name);
			
			if (attrib != null) {
				if (attrib.m_attribType == Table.AttributeType.typeShort) {
					m_values.put(name, value);

					if (m_state == State.stateUnchanged) {
						m_state = State.stateModified;
					}
				}
				else {
					Log.e("DataRow","Wrong type passed in for SHORT attribute "+name+" - '"+value+"'");
				}
			}
			else {
				Log.e("DataRow", "Could not find attribute - '"+name+"'");
			}
		}
	}

	public synchronized void updateValue(String name, int value) {
		
		if (m_state != State.stateDeleted) {			
			Table.Attribute attrib = m_table.getTable().getAttribute(name);

			if (attrib != null) {
				if (attrib.m_attribType == Table.AttributeType.typeInt) {
					m_values.put(name, value);

					if(m_state == State.stateUnchanged) {
						m_state = State.stateModified;
					}
				}
				else {
					Log.e("DataRow","Wrong type passed in for INTEGER attribute "+name+" - '"+value+"'");
				}
			}
			else {
				Log.e("DataRow", "Could not find attribute - '"+name+"'");
			}
		}
	}

	public synchronized void updateValue(String name, boolean value) {
		
		if (m_state != State.stateDeleted) {			
			Table.Attribute attrib = m_table.getTable().getAttribute(name);

			if (attrib != null) {
				if (attrib.m_attribType == Table.AttributeType.typeBool) {
					m_values.put(name, value);

					if (m_state == State.stateUnchanged) {
						m_state = State.stateModified;
					}
				}
				else {
					Log.e("DataRow","Wrong type passed in for BOOLEAN attribute "+name+" - '"+value+"'");
				}
			}
			else {
				Log.e("DataRow", "Could not find attribute - '"+name+"'");
			}
		}
	}

	public synchronized void updateValue(String name, float value) {
		
		if (m_state != State.stateDeleted) {			
			Table.Attribute attrib = m_table.getTable().getAttribute(name);
			
			if (attrib != null) {
				if (attrib.m_attribType == Table.AttributeType.typeFloat) {
					m_values.put(name, value);

					if (m_state == State.stateUnchanged) {
						m_state = State.stateModified;
					}
				}
				else {
					Log.e("DataRow","Wrong type passed in for FLOAT attribute "+name+" - '"+value+"'");
				}
			}
			else {
				Log.e("DataRow", "Could not find attribute - '"+name+"'");
			}
		}
	}

	public synchronized void updateValue(String name, double value) {
		
		if (m_state != State.stateDeleted) {			
			Table.Attribute attrib = m_table.getTable().getAttribute(name);
			
			if (attrib != null) {
				if (attrib.m_attribType == Table.AttributeType.typeDouble) {
					m_values.put(name, value);

					if (m_state == State.stateUnchanged) {
						m_state = State.stateModified;
					}
				}
				else {
					Log.e("DataRow","Wrong type passed in for DOUBLE attribute "+name+" - '"+value+"'");
				}
			}
			else {
				Log.e("DataRow", "Could not find attribute - '"+name+"'");
			}
		}
	}

	/**
	 * DataTable acts on these states: added rows wait in its new-row list, modified rows are
	 * updated, deleted rows are removed from the database and unchanged rows are skipped.
	 */
	public enum State {
		stateUnchanged,
		stateModified,
		stateAdded,
		stateDeleted
	}

	protected State m_state;
	
	protected DataTable m_table;
	
	public State getState() { return m_state; }
	
	/**
	 * Sets any state with no transition check; DataTable uses it in truncate and after a submit.
	 */
	public synchronized void setState(State state) {
		m_state = state;		
	}
}
