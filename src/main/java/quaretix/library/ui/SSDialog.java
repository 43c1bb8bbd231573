/*
 * Builds a custom dialog from a fixed layout with a title row, a body and a button footer, which
 * callers fill in after construction. The body is either text in a scrolling panel or a caller's
 * view. Whichever setBody call runs last records its panel in mContent and hides the other panel.
 * The background and padding setters act on that recorded panel, so they need a setBody call
 * first. Titles, images and buttons are appended each time their methods are called.
 */
package quaretix.library.ui;

import android.app.Dialog;
import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import quaretix.library.R;

public class SSDialog extends Dialog {
	private LinearLayout mTitle;
	private LinearLayout mBody;
	private LinearLayout mFooter;
	private View mContent;
	private LinearLayout mView;
	private ScrollView mBodyGroup;
	
	public SSDialog(Context context) {
		super(context, R.style.QuareTixDialog);
		setContentView(R.layout.dialog);
		LinearLayout root = (LinearLayout)findViewById(R.id.dialog_root);
		
		ViewGroup.LayoutParams lp = root.getLayoutParams();
		int displayWidth = context.getResources().getDisplayMetrics().widthPixels;
		// The width is the screen width minus 20 density-independent pixels; for example, a 480 px
		// screen at density 1.5 gives 480 − 30 = 450 px.
		lp.width = (int) (displayWidth - (20 * context.getResources().getDisplayMetrics().density));
		
		mTitle = (LinearLayout)findViewById(R.id.dialog_title_group);
		mBody = (LinearLayout)findViewById(R.id.dialog_body);
		mBodyGroup = (ScrollView)findViewById(R.id.dialog_body_group);
		mView = (LinearLayout)findViewById(R.id.dialog_view);
		mFooter = (LinearLayout)findViewById(R.id.dialog_footer);
	}
	
	public void setTitleImage(int resId)
	{
		ImageView iv = new ImageView(getContext());
		iv.setImageResource(resId);
		// Only the right padding changes, to 5 dp, which spaces the image from a title text added
		// after it.
		iv.setPadding(iv.getPaddingLeft(), iv.getPaddingTop(), (int) (5 * getContext().getResources().getDisplayMetrics().density), iv.getPaddingBottom());
		mTitle.addView(iv);
	}
	
	@Override
	public void setTitle(CharSequence title)
	{
		TextView tv = new TextView(getContext());
		tv.setTextSize(20);
		tv.setText(title);
		mTitle.addView(tv);
	}
	
	@Override
	public void setTitle(int titleId)
	{
		setTitle(getContext().getResources().getString(titleId));
	}
	
	public void setBody(CharSequence body, boolean containsLink)
	{
		TextView tv = new TextView(getContext());
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		tv.setLayoutParams(lp);
		// This padding is in raw pixels, not scaled by density like the other sizes in this class.
		tv.setPadding(10, 0, 10, 0);
		tv.setText(body);
		// Link movement lets the user tap links inside the text; without it the links are shown
		// but do not respond.
		if (containsLink) tv.setMovementMethod(LinkMovementMethod.getInstance());
		mBody.addView(tv);
		mView.setVisibility(View.GONE);
		mContent = mBody;
	}
	
	public void setBody(int body, boolean containsLink)
	{
		setBody(getContext().getResources().getString(body), containsLink);
	}
	
	public void setBody(View view)
	{
		mView.addView(view);
		mBodyGroup.setVisibility(View.GONE);
		mContent = mView;
	}
	
	public void setBodyBackgroundColor(int color){
		mContent.setBackgroundColor(color);
	}
	
	public void setBodyPadding(int left, int top, int right, int bottom){
		mContent.setPadding(left, top, right, bottom);
	}
	
	/**
	 * Returns the button so the caller can attach its own click listener, since none is set here.
	 */
	public Button addButton(String label)
	{
		Button bt = new Button(getContext());
		bt.setText(label);
		mFooter.addView(bt);
		return bt;
	}
	
	public Button addButton(int strOk) {
		return addButton(getContext().getResources().getString(strOk));
	}
	
	public void addDismissButton(String label)
	{
		Button bt = new Button(getContext());
		bt.setText(label);
		bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		mFooter.addView(bt);
	}
	
	public void addDismissButton(int strOk) {
		addDismissButton(getContext().getResources().getString(strOk));
	}
}
