/*
 * Plain package-private holder for a result, its parts, error and type.
 */
package els.android.asent.WCF;

public class ResultHelper {
	
	Object result;
	int partIndex;
	int partCount;
	String resultString;
	String error;
	String resultType;
	
	public ResultHelper()
	{
	}
}
