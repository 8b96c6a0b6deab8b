/*
 * A ListView that grows to the full height of all its rows instead of scrolling inside its own
 * bounds.
 */
package els.android.asent.Helper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ListView;

public class NonScrollListView extends ListView
{
    public NonScrollListView(Context context, AttributeSet attrs,
            int defStyle)
    {
        super(context,attrs,defStyle);
    }

    public NonScrollListView(Context context, AttributeSet attrs)
    {
        super(context,attrs);
    }

    public NonScrollListView(Context context)
    {
        super(context);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {

        // MeasureSpec keeps the mode in the top two bits of an int, so the largest size that fits
        // is Integer.MAX_VALUE >> 2. AT_MOST with that size lets the list measure every row.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                    MeasureSpec.AT_MOST);

        super.onMeasure(widthMeasureSpec, expandSpec);

        ViewGroup.LayoutParams params = getLayoutParams();

        // The measured height is stored in the layout params so the parent lays the list out at
        // its full height.
        params.height = getMeasuredHeight();

    }
}
