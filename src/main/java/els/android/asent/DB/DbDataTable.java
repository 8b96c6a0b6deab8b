/*
 * Pairs a table name with its list of column descriptions.
 */
package els.android.asent.DB;

import java.util.Vector;

public class DbDataTable {
	public Vector<DbDataColumn> Columns = new Vector<DbDataColumn>();
	public String Name;
}
