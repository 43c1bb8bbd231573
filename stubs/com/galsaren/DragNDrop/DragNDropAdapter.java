// Stand-in for the DragNDrop library's DragNDropAdapter (com.galsaren.DragNDrop.DragNDropAdapter):
// an ArrayAdapter over rows of R.layout.dragitem, each item's text in R.id.TextView01 beside the
// drag handle R.id.ImageView01. onDrop moves an item; the list given is the one changed.
package com.galsaren.DragNDrop;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

public class DragNDropAdapter extends ArrayAdapter<String> implements DropListener {

	public DragNDropAdapter(Context context, List<String> content) {
		super(context, R.layout.dragitem, R.id.TextView01, content);
	}

	@Override
	public void onDrop(int from, int to) {
		String item = getItem(from);
		// remove() drops the first equal item, so the names are expected to be unique.
		remove(item);
		insert(item, to);
	}
}
