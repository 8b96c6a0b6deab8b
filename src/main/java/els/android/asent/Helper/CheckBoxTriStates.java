/*
 * A CheckBox that keeps its own three-valued state next to the platform checked flag and shows a
 * matching drawable. It starts at UNKNOW. Each checked-change event moves UNKNOW or CHECKED to
 * UNCHECKED, and UNCHECKED to CHECKED, ignoring isChecked. So UNKNOW comes back only through
 * setState.
 */
package els.android.asent.Helper;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import els.android.asent.R;

public class CheckBoxTriStates extends CheckBox 
{
	public static final int UNKNOW = -1;
	public static final int UNCHECKED =  0;
	public static final int CHECKED = 1;
	
	private int state;
	
	public CheckBoxTriStates(Context context) {
		super(context);
		
		init();
	}

	public CheckBoxTriStates(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init();
	}

	public CheckBoxTriStates(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		init();
	}
	
	private void init() 
	{
		state = UNKNOW;
		updateBtn();
		// Setting another listener from outside stops the cycling, because a CompoundButton holds
		// only one such listener.
		setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				switch (state) 
				{
					case UNKNOW:
						state = UNCHECKED;
						break;
						
					case UNCHECKED:
						state = CHECKED;
						break;
					
					case CHECKED:
						state = UNCHECKED;
						break;
				}
				updateBtn();			
			}
			
		});
	}
	
	private void updateBtn()
	{
		// Any state other than the three constants keeps the indeterminate drawable.
		int btnDrawable = R.drawable.ic_indeterminate_check_box_white_24dp;
		switch (state)
		{
			case UNKNOW:
				btnDrawable = R.drawable.ic_indeterminate_check_box_white_24dp;
				break;
			case UNCHECKED:
				btnDrawable = R.drawable.ic_check_box_outline_blank_white_24dp;
				break;
			case CHECKED:
				btnDrawable = R.drawable.ic_check_box_white_24dp;
				break;
		}
		setButtonDrawable( btnDrawable );
	}

	/**
	 * @return the state
	 */
	public int getState() {
		return state;
	}
	
	/**
	 * @param state the state to set
	 */
	public void setState(int state) {
		// This changes only the drawable, not isChecked, so the listener is not called.
		this.state = state;
		updateBtn();
	}	
	
}
