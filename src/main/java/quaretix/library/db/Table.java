/*
 * Describes one SQLite table as an ordered list of typed columns, optional table constraints and
 * named relations to other tables, and turns that into a create statement and query column arrays.
 * Every table starts with an _id integer primary key autoincrement column at index 0, which the
 * other methods rely on by skipping or including position 0. Columns are added from a type string
 * that checkType must accept first; getNumRequiredAttributes feeds the insert count check used by
 * the adapter.
 */
package quaretix.library.db;

import android.content.ContentValues;
import android.util.Log;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class Table {
	public static final String DB_TABLE_KEY_ID = "_id";	
	
	private String m_name;
	private List<Attribute> m_attribs;
	private List<String> m_constraints;
	/**
	 * Keyed by relation name; adding a relation under a used name replaces the earlier one.
	 */
	protected Hashtable<String, Relation> m_relations;
	
	public Table(String name) {
		setName(name);
		m_attribs = new ArrayList<Attribute>();
		m_constraints = new ArrayList<String>();
		m_relations = new Hashtable<String, Relation>();
		// The key column is always first, and the index-based methods below depend on it.
		Attribute attrib = new Attribute();
		attrib.m_name = Table.DB_TABLE_KEY_ID;
		attrib.m_attribType = AttributeType.typeId;
		attrib.m_not_null = true;
		attrib.m_primaryKey = true;
		m_attribs.add(attrib);
	}
	
	public int getNumRequiredAttributes() {
		int num = 0;
		int attributesCount = getAttribs().size();
		// Starts at 1 to skip _id. Example: _id, title text not null and year int nullable give 1.
		for (int i=1; i<attributesCount; ++i) { //skip reserved key value - ID
			if (getAttribs().get(i).m_not_null && !getAttribs().get(i).m_primaryKey) //all attributes that have not_null constraint
				++num;
		}		
		
		return num;
	}
	
	public boolean checkCreateValues(ContentValues values) {
		// Only the count is compared, so with one required column a ContentValues holding any
		// single key, even a nullable column, passes.
		return values.size() >= getNumRequiredAttributes();
	}
	
	/**
	 * Only the first word picks the type; a time is kept as a long. The following words are
	 * validated by checkType but are not stored, and m_primaryKey stays false.
	 */
	public void addAtribute(String name, String attribTypeStr, boolean notNull) {
		if (checkType(attribTypeStr)) {
			Attribute attrib = new Attribute();
			attrib.m_name = name;
			// Example: "integer primary key" sets typeInt; the last two words only had to pass
			// checkType.
			String attribTypeArr[] = attribTypeStr.split(" ");
			if (attribTypeArr[0].equalsIgnoreCase("id"))
				attrib.m_attribType = AttributeType.typeId;
			else if (attribTypeArr[0].equalsIgnoreCase("integer") || attribTypeArr[0].equalsIgnoreCase("int"))
				attrib.m_attribType = AttributeType.typeInt;
			else if (attribTypeArr[0].equalsIgnoreCase("text"))
				attrib.m_attribType = AttributeType.typeText;
			else if (attribTypeArr[0].equalsIgnoreCase("double"))
				attrib.m_attribType = AttributeType.typeDouble;
			else if (attribTypeArr[0].equalsIgnoreCase("short"))
				attrib.m_attribType = AttributeType.typeShort;
			else if (attribTypeArr[0].equalsIgnoreCase("float"))
				attrib.m_attribType = AttributeType.typeFloat;
			else if (attribTypeArr[0].equalsIgnoreCase("long") || attribTypeArr[0].equalsIgnoreCase("time"))
				attrib.m_attribType = AttributeType.typeLong;
			else if (attribTypeArr[0].equalsIgnoreCase("boolean"))
				attrib.m_attribType = AttributeType.typeBool;
			else
				Log.e("TABLE", "Wrong attribute type " + attribTypeArr[0]);
			
			// Set even when no type was chosen, and the attribute is still added.
			attrib.m_not_null = notNull;
			m_attribs.add(attrib);
		}
		else
			Log.e("TABLE", "Invalid attribute type " + attribTypeStr + " for " + name);
	}
	
	public static boolean checkType(String attribTypeStr) { //TODO: more advanced checks
		boolean status = true;
		// The first word must be a known type and each later word must be primary, key or
		// autoincrement, e.g. "text unique" fails; a double space yields an empty word, which also
		// fails.
		String attribTypeArr[] = attribTypeStr.split(" ");	
		status &= (attribTypeArr[0].equalsIgnoreCase("integer") ||
				   attribTypeArr[0].equalsIgnoreCase("text") ||
				   attribTypeArr[0].equalsIgnoreCase("int") ||
				   attribTypeArr[0].equalsIgnoreCase("double") ||
				   attribTypeArr[0].equalsIgnoreCase("short") ||
				   attribTypeArr[0].equalsIgnoreCase("float") ||
				   attribTypeArr[0].equalsIgnoreCase("long") ||
				   attribTypeArr[0].equalsIgnoreCase("time") || //TODO: add custom parsing for date values
				   attribTypeArr[0].equalsIgnoreCase("boolean"));
		
		for (int i=1; i<attribTypeArr.length; ++i) {
			status &= (attribTypeArr[i].equalsIgnoreCase("primary") ||
					   attribTypeArr[i].equalsIgnoreCase("key") ||
					   attribTypeArr[i].equalsIgnoreCase("autoincrement"));
		}
		return status;
	}
	
	public List<Attribute> getAttribs() {
		return m_attribs;
	}
	
	/**
	 * Case-insensitive match returning the first such column, or null.
	 */
	public Attribute getAttribute(String name) {
		Attribute result = null;
		for (Attribute attrib : getAttribs()) {
			if (attrib.m_name.equalsIgnoreCase(name)) {
				result = attrib;
				break;
			}
		}
		return result;
	}
	
	public  void addConstraint(String constraint) {
		m_constraints.add(constraint);
	}
	
	/**
	 * Either attribute may be null when its name is not found; the result is always true.
	 */
	public boolean addRelation(String name, String attrib1Name, Table relWith, String attrib2Name) {
		Relation relation = new Relation();
		relation.m_ownTable = this;
		relation.m_ownAttribute = getAttribute(attrib1Name);
		relation.m_otherTable = relWith;
		relation.m_otherAttribute = relWith.getAttribute(attrib2Name);
		m_relations.put(name, relation);
		
		return true;
	}
	
	public Relation getRelation(String name) {
		return m_relations.get(name);
	}

	public void setName(String name) {
		this.m_name = name;
	}

	public String getName() {
		return m_name;
	}
	
	/**
	 * Includes _id first, then the other columns in the order they were added.
	 */
	public String[] getColumnsStr()
	{
		int attributesCount = getAttribs().size();
		String[] tableStrs = new String[attributesCount];
		for (int i=0; i<attributesCount; ++i) {
			tableStrs[i] = getAttribs().get(i).m_name;
		}
		return tableStrs;
	}
	
	//all column names except the leading id key
	public String[] getActiveColumnsStr()
	{
		int attributesCount = getAttribs().size();
		String[] tableStrs = new String[attributesCount-1];
		for (int i=0; i<attributesCount-1; ++i) {
			tableStrs[i] = getAttribs().get(i+1).m_name;
		}
		return tableStrs;
	}
	
	public String getDBCreateQuery() {
		// Example: table book with title text not null and constraint unique(title) gives "create
		// table if not exists book( _id integer primary key autoincrement not null, title text not
		// null,  unique(title) );".
		String ret = "create table if not exists " + m_name + "(";
		List<Attribute> attribs = getAttribs();
		int attribsCount = attribs.size();
		for (int i=0; i<attribsCount; ++i) {
			ret += " " + attribs.get(i).toString();
			if (i < attribsCount-1)
				ret += ",";
		}
		
		int constraintsCount = m_constraints.size();
		for (int i=0; i<constraintsCount; ++i) {
			// The separator before the first constraint closes the column list.
			if (i == 0)
				ret += ", ";
			
			ret += " " + m_constraints.get(i);
			if (i < constraintsCount-1)
				ret += ", ";
		}
				
		ret += " );";
		return ret;
	}
	
	public enum AttributeType {
		typeId,
		typeInt,
		typeFloat,
		typeText,
		typeDouble,
		typeShort,
		typeLong,
		typeBool,
	}
	
	/**
	 * An inner class, so each Attribute belongs to a Table instance.
	 */
	public class Attribute {
		public String m_name;
		public AttributeType m_attribType;
		public boolean m_not_null;
		public boolean m_primaryKey;
		@Override
		public String toString() {
			// Produces a column definition such as "title text not null".
			return m_name + " " + getTypeStr() + (m_not_null ? " not null" : "");
		}
		
		private String getTypeStr() {
			String ret = "";
			switch (m_attribType) {
				case typeId:
					// The key type carries its own primary key and autoincrement clause, so _id
					// needs no separate constraint.
					ret = "integer primary key autoincrement";
					break;
				case typeInt:
					ret = "integer";
					break;
				case typeFloat:
					ret = "float";
					break;
				case typeText:
					ret = "text";
					break;
				case typeDouble:
					ret = "double";
					break;
				case typeShort:
					ret = "short";
					break;
				case typeLong:
					ret = "long";
					break;
				case typeBool:
					ret = "boolean";
					break;
			}
			return ret;
		}
	}
	
	/**
	 * Links a column of this table to a column of another table under the name used in
	 * addRelation.
	 */
	public class Relation {
		public Table m_ownTable;
		public Attribute m_ownAttribute;
		public Table m_otherTable;
		public Attribute m_otherAttribute;
	}
}
