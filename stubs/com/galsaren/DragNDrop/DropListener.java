// Stand-in for the DragNDrop library's DropListener (com.galsaren.DragNDrop.DropListener):
// told by DragNDropListView which row was dragged and on which row it was dropped.
package com.galsaren.DragNDrop;

public interface DropListener {

	/**
	 * from is the dragged row's position, to the position of the row it was dropped on.
	 */
	void onDrop(int from, int to);
}
