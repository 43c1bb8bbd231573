/*
 * Base for typed wrappers around a DataRow, exposing the row's id.
 */
package quaretix.library.db.dataset;

public abstract class IDataItem {

	protected DataRow m_row;
	
	public IDataItem(DataRow row) {
		this.m_row = row;
	}
	
	public long getId() {
		return m_row.getId();
	}	
}
