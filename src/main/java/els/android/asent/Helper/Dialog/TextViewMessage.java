/*
 * A TextView that shows the given message at 18 dip.
 */
package els.android.asent.Helper.Dialog;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

public class TextViewMessage extends TextView {

	public TextViewMessage(Context context, String message) {
		super(context);
		setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		setText(message);
	}
}
