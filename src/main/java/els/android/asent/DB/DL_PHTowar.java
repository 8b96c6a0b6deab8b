/*
 * Declares DL_PHTowar in the DB package with no members.
 */
package els.android.asent.DB;

public class DL_PHTowar {
}
