/*
 * Holds one column's name, declared type, nullability and default value.
 */
package els.android.asent.DB;

public class DbDataColumn {
	public String Name;
	public String ColumnType;
	public Boolean IsNull;
	public String Default;
	public String ValueForNull;
}
