/*
 * Tests the database adapter and its in-memory DataSet under Robolectric, against a two-table
 * schema of authors and books linked by author_id. The tests open a database file built
 * beforehand, read-only, from a given directory, and add, update, read and delete single items.
 * They load every table into a DataSet, edit rows there and submit the edits back. They check that
 * updates of the wrong value type leave a row untouched, that one failing change rolls the whole
 * submit back, and that a failed insert stays pending until a later submit succeeds.
 */
package quaretix.library.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import quaretix.library.db.dataset.DataRow;
import quaretix.library.db.dataset.DataSet;
import quaretix.library.db.dataset.DataTable;

@RunWith(RobolectricTestRunner.class)
public class DBAdapterTest {
	private final Context app = RuntimeEnvironment.getApplication();

	/** Authors and their books, related by books.author_id. */
	static class LibraryDb extends DBAdapter {
		Table authors, books; // no initializers: createDatabase runs before them

		LibraryDb(Context ctx, String externalDir) {
			// The database is named library.db with version 1; the first test shows that the
			// external directory is searched for a file of that same name.
			super(ctx, "library.db", 1, externalDir);
		}

		@Override
		protected void createDatabase() {
			authors = new Table("authors");
			authors.addAtribute("name", "text", true);
			authors.addAtribute("born", "int", false);
			books = new Table("books");
			books.addAtribute("title", "text", true);
			books.addAtribute("author_id", "long", true);
			books.addAtribute("price", "double", false);
			books.addAtribute("lent", "boolean", false);
			books.addAtribute("due", "time", false);
			// Links each author's key id to books.author_id under the name "books", the name
			// getRelationRows uses later.
			authors.addRelation("books", Table.DB_TABLE_KEY_ID, books, "author_id");
			addTable(authors);
			addTable(books);
		}

		@Override
		protected void addTableData(SQLiteDatabase db) {
		}

		/**
		 * nameValue alternates column name and value, and each value is stored as its toString
		 * text, so 1775 goes in as "1775"; an odd count throws on nameValue[i + 1]. The result is
		 * addItem's id, or -1 when the row is refused.
		 */
		long add(Table t, Object... nameValue) {
			ContentValues v = new ContentValues();
			for (int i = 0; i < nameValue.length; i += 2)
				v.put((String) nameValue[i], nameValue[i + 1].toString());
			return addItem(t, v);
		}
	}

	@Test
	public void itemsDataSetSubmitAndReadOnlyExternalDatabase() {
		// the external copy: a database file made elsewhere, opened read-only by path + name
		File dir = new File(app.getFilesDir(), "external");
		dir.mkdirs();
		// Built with plain SQLite rather than the adapter, so the file holds only an authors table
		// with the single row id 7.
		SQLiteDatabase ext = SQLiteDatabase.openOrCreateDatabase(new File(dir, "library.db"), null);
		ext.execSQL("create table authors(_id integer primary key, name text, born int)");
		ext.execSQL("insert into authors values(7, 'Homer', -750)");
		ext.close();
		LibraryDb db = new LibraryDb(app, dir.getPath() + "/");
		Cursor c = db.getExternalTableData(db.authors, null);
		// Only Homer comes back, so the query read the external file and not the app's own
		// database.
		assertEquals(1, c.getCount());
		assertEquals("Homer", c.getString(c.getColumnIndex("name")));
		c.close();

		// single items
		long austen = db.add(db.authors, "name", "Austen", "born", 1775);
		long bronte = db.add(db.authors, "name", "Bronte", "born", 1816);
		// born is optional, so an author without it is accepted.
		long ghost = db.add(db.authors, "name", "Ghost");
		long old = db.add(db.books, "title", "Old", "author_id", bronte);
		assertEquals(-1, db.addItem(db.books, new ContentValues())); // title and author_id are required
		ContentValues born = new ContentValues();
		born.put("born", 1776);
		// Only the columns in the ContentValues change: name stays "Austen" while born becomes
		// 1776.
		assertTrue(db.updateItem(db.authors, born, austen));
		c = db.getItem(db.authors, austen);
		assertEquals("Austen", c.getString(c.getColumnIndex("name")));
		assertEquals(1776, c.getInt(c.getColumnIndex("born")));
		c.close();
		// No author has id 99, so the delete reports false.
		assertFalse(db.deleteItem(db.authors, 99));

		DataSet ds = new DataSet();
		assertTrue(db.fillDataSet(ds, null));
		DataTable authors = ds.getTable("authors"), books = ds.getTable("books");
		// Austen, Bronte and Ghost; a freshly filled set has no pending changes.
		assertEquals(3, authors.getRows().size());
		assertFalse(ds.hasChanges());

		// a new book: updates of the wrong type are refused, the row stays "added"
		DataRow emma = addEmma(books, austen);
		assertEquals(DataRow.State.stateAdded, emma.getState());

		DataRow a = authors.getRow(austen);
		a.updateValue("born", "1775"); // text into an int column
		// The refused update leaves the row unchanged, where an accepted one makes it modified.
		assertEquals(DataRow.State.stateUnchanged, a.getState());
		a.updateValue("name", "Jane Austen");
		assertEquals(DataRow.State.stateModified, a.getState());
		authors.getRow(bronte).delete();
		// Marks every book row, including Old, for removal; the last check of this test shows Old
		// gone after a successful submit.
		books.truncate();

		// an update that finds its row gone fails and rolls the whole set back
		authors.getRow(ghost).updateValue("name", "Boo");
		// Deleted directly in the database, behind the set, so the pending update on Ghost finds
		// no row.
		assertTrue(db.deleteItem(db.authors, ghost));
		assertFalse(ds.submitChanges(db));
		c = db.getItem(db.authors, austen);
		assertEquals("Austen", c.getString(c.getColumnIndex("name")));
		c.close();
		c = db.getTableData(db.authors);
		// Two rows: Austen with the old name and Bronte, whose pending delete was undone; Ghost is
		// gone because it was deleted outside the set.
		assertEquals(2, c.getCount());
		c.close();

		// insert, update and delete together
		ds = new DataSet();
		db.fillDataSet(ds, null);
		authors = ds.getTable("authors");
		books = ds.getTable("books");
		authors.getRow(austen).updateValue("name", "Jane Austen");
		authors.getRow(bronte).delete();
		books.truncate();
		addEmma(books, austen);
		assertTrue(ds.submitChanges(db));
		assertFalse(ds.hasChanges());

		ds = new DataSet();
		db.fillDataSet(ds, null);
		authors = ds.getTable("authors");
		// Only Jane Austen is left once Bronte's deletion has gone through.
		assertEquals(1, authors.getRows().size());
		DataRow jane = authors.getRow("name", "Jane Austen");
		List<DataRow> janesBooks = ds.getRelationRows(jane, "books");
		assertEquals(1, janesBooks.size());
		ContentValues book = janesBooks.get(0).getValues();
		assertEquals("Emma", book.getAsString("title"));
		assertEquals(9.5, book.getAsDouble("price"), 0);
		assertTrue(book.getAsBoolean("lent"));
		// The "time" column keeps the full millisecond long through the round trip.
		assertEquals(1700000000000L, (long) book.getAsLong("due"));
		// Old was removed by the truncate, so no row has its id.
		assertEquals(null, ds.getTable("books").getRow(old));
		db.close();
	}

	@Test
	public void missingExternalDatabaseIsLoggedAndItsQueriesGiveNoCursor() {
		// The directory is never created, so no external file exists.
		LibraryDb db = new LibraryDb(app, new File(app.getFilesDir(), "absent").getPath() + "/");
		boolean logged = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DBAdapter"))
			logged |= item.type == Log.ERROR;
		assertTrue(logged);
		assertNull(db.getExternalTableData(db.authors, null));
		db.close();
	}

	@Test
	public void insertThatFailsStaysPendingForTheNextSubmit() {
		LibraryDb db = new LibraryDb(app, app.getFilesDir().getPath() + "/");
		DataSet ds = new DataSet();
		db.fillDataSet(ds, null);
		DataTable books = ds.getTable("books");
		DataRow untitled = books.newRow();
		untitled.updateValue("title", (String) null); // title is required
		books.addNewRow(untitled);
		// The row lacks its required title, so the submit fails.
		assertFalse(ds.submitChanges(db));
		// The failed insert is still the table's only added row, ready to be retried.
		assertEquals(Arrays.asList(untitled), books.getRows(DataRow.State.stateAdded));
		untitled.updateValue("title", "Persuasion");
		assertTrue(ds.submitChanges(db));
		assertEquals("Persuasion", books.getRows().iterator().next().getValues().getAsString("title"));
		db.close();
	}

	/**
	 * Fills every book column, with refused updates mixed in, and adds the row; the caller checks
	 * the resulting state.
	 */
	private static DataRow addEmma(DataTable books, long author) {
		DataRow emma = books.newRow();
		emma.updateValue("title", "Emma");
		emma.updateValue("author_id", author);
		emma.updateValue("price", 9); // an int into a double column is refused
		emma.updateValue("price", 9.5);
		emma.updateValue("lent", true);
		emma.updateValue("due", 1700000000000L);
		emma.updateValue("title", 3); // and an int into a text column
		// newRow alone does not put the row among the table's added rows; only addNewRow does.
		assertEquals(0, books.getRows(DataRow.State.stateAdded).size());
		books.addNewRow(emma);
		return emma;
	}
}
