/*
 * Acts as a spinner built from a button: a click opens a list dialog over a sorted adapter, and
 * picking a row stores its position and shows that row's text on the button. setObjects must run
 * before the button is clicked or the selected item is read, because it creates the adapter.
 * Positions refer to the sorted order, not to the order of the list passed in.
 */
package quaretix.library.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import java.util.List;

import quaretix.library.AlphabeticSectionedAdapter;
import quaretix.library.R;
import quaretix.library.utils.Utils;

public class SSFastScrollSpinner extends Button {
	
	private Context mContext;
	private int mSelected = 0;
	private List<String> mObjects;
	private AlphabeticSectionedAdapter mAdapter;

	public SSFastScrollSpinner(Context context) {
		super(context);
		init(context);
	}

	public SSFastScrollSpinner(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		init(context);
	}
	
	private void init(Context context) {
		mContext = context;
		
		setBackgroundResource(R.drawable.xml_spinner);
		
		setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		
		// The text color and size come from the SpinnerText style, falling back to black and 16
		// px.
		TypedArray tv = context.getApplicationContext().getTheme().obtainStyledAttributes(R.style.SpinnerText, new int[]{android.R.attr.textColor});
		setTextColor(tv.getColor(0, Color.BLACK));
		tv.recycle();
		
		tv = context.getApplicationContext().getTheme().obtainStyledAttributes(R.style.SpinnerText, new int[]{android.R.attr.textSize});
		setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, tv.getDimension(0, 16));
		tv.recycle();
		
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setAdapter(mAdapter, new  DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int position) {
						mSelected = position;
						setText(mAdapter.getItem(position));
					}
				});
				
				// create and show the alert dialog
				AlertDialog ad = builder.create();
				ad.show();
				
				// extract the listview so that we can have the same functionality as if used in a spinner
				ListView lv = ad.getListView();
				// Single-choice mode, with the stored row checked and scrolled into view, marks
				// the current pick as a spinner dropdown would.
				lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
				lv.setItemChecked(mSelected, true);
				lv.setSelection(mSelected);
				lv.setFastScrollEnabled(true);
			}
		});
	}
	
	/**
	 * Only the stored position changes; the button text is updated on the next setObjects call or
	 * pick.
	 */
	public void setSelected(int selected) {
		this.mSelected = selected;
	}
	
	public int getSelectedItemPosition() {
		return mSelected;
	}
	
	public String getSelectedItem() {
		return mAdapter.getItem(mSelected);
	}
	
	public void setObjects(List<String> objects) {
		mObjects = objects;
		mAdapter = new AlphabeticSectionedAdapter(mContext, android.R.layout.simple_spinner_dropdown_item, mObjects);
		mAdapter.sort(Utils.ascAlpanumericComparator);
		
		// Shows the item at the stored position after sorting; if the comparator puts "a" before
		// "b", then for ["b", "a"] and position 0 the button reads "a".
		setText(mAdapter.getItem(mSelected));
	}
}
