/*
 * Makes an image button that sets the header button drawable as its background in each
 * constructor, so it looks the same whether it is created in code or from layout XML.
 */
package quaretix.library.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

import quaretix.library.R;

public class SSHeaderButton extends ImageButton {

	public SSHeaderButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setBackgroundResource(R.drawable.xml_header_button);
	}

	public SSHeaderButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundResource(R.drawable.xml_header_button);
	}

	public SSHeaderButton(Context context) {
		super(context);
		setBackgroundResource(R.drawable.xml_header_button);
	}
	
}
