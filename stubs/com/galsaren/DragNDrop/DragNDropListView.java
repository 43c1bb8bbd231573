// Stand-in for the DragNDrop library's DragNDropListView (com.galsaren.DragNDrop.DragNDropListView):
// a ListView whose rows are dragged by their handle, the view R.id.ImageView01 inside the row. A
// touch that starts on a handle moves that row with the finger; on release the DropListener is
// told the row's position and the position of the row under the finger. Other touches are the
// ListView's own.
package com.galsaren.DragNDrop;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class DragNDropListView extends ListView {

	private DropListener mDropListener;
	// The row being dragged, null when no drag is on.
	private View mDragView;
	private int mDragPosition;
	private float mDownY;

	public DragNDropListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDropListener(DropListener listener) {
		mDropListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Taking the gesture here keeps it from the rows and from the list's own scrolling.
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && startDrag((int) ev.getX(), (int) ev.getY()))
			return true;
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mDragView == null)
			return super.onTouchEvent(ev);

		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			mDragView.setTranslationY(ev.getY() - mDownY);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragView.setTranslationY(0);
			mDragView.setTranslationZ(0);
			mDragView = null;
			if (ev.getActionMasked() == MotionEvent.ACTION_UP && mDropListener != null) {
				int to = positionAt(ev.getY());
				if (to != mDragPosition)
					mDropListener.onDrop(mDragPosition, to);
			}
			break;
		}
		return true;
	}

	private boolean startDrag(int x, int y) {
		int position = pointToPosition(x, y);
		if (position == INVALID_POSITION)
			return false;
		View row = getChildAt(position - getFirstVisiblePosition());
		View handle = row.findViewById(R.id.ImageView01);
		if (handle == null)
			return false;
		Rect handleRect = new Rect(0, 0, handle.getWidth(), handle.getHeight());
		offsetDescendantRectToMyCoords(handle, handleRect);
		if (!handleRect.contains(x, y))
			return false;

		mDragView = row;
		mDragPosition = position;
		mDownY = y;
		// Raised, the row is drawn over the rows it passes.
		row.setTranslationZ(8 * getResources().getDisplayMetrics().density);
		return true;
	}

	/**
	 * The row whose bottom is the first below y: above the first row that is the first shown row,
	 * below the last one the last shown row.
	 */
	private int positionAt(float y) {
		for (int i = 0; i < getChildCount(); i++) {
			if (y < getChildAt(i).getBottom())
				return getFirstVisiblePosition() + i;
		}
		return getLastVisiblePosition();
	}
}
