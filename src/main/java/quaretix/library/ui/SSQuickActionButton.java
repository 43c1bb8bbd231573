/*
 * Makes an image view with the frame drawable as its background in each constructor, plus an
 * integer position that a caller can store and read back.
 */
package quaretix.library.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import quaretix.library.R;

public class SSQuickActionButton extends ImageView {
	
	/**
	 * Stays 0 until setPosition is called; within this class only getPosition reads it.
	 */
	private int mPosition = 0;

	public SSQuickActionButton(Context context) {
		super(context);
		setBackgroundResource(R.drawable.frame);
	}

	public SSQuickActionButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundResource(R.drawable.frame);
	}

	public SSQuickActionButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setBackgroundResource(R.drawable.frame);
	}
	
	public void setPosition(int position) {
		mPosition = position;
	}
	
	public int getPosition() {
		return mPosition;
	}
}
