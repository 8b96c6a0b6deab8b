/*
 * Holds a record key as either a Long or a GUID string.
 */
package els.android.asent.Helper;

public class PrimaryKey
{
    public Long pkLong;
    public String pkGuid;
}
