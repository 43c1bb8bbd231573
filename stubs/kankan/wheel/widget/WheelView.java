// Stand-in for the wheel widget's WheelView (kankan.wheel.widget.WheelView): a small working wheel that
// draws three rows (the items above, at and below the current one), moves by dragging a row's height,
// and reports taps on a row to its clicking listeners.
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;

public class WheelView extends View {

	private static final int ROWS = 3;

	private WheelViewAdapter mAdapter;
	private int mCurrentItem = 0;
	private boolean mCyclic = false;
	private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelClickedListener> mClickingListeners = new ArrayList<OnWheelClickedListener>();

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int mTouchSlop;
	private float mDownY;
	private float mLastY;
	private boolean mDragged;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 22,
				context.getResources().getDisplayMetrics()));
		mPaint.setTextAlign(Paint.Align.CENTER);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		mAdapter = adapter;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		mCyclic = cyclic;
		invalidate();
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/**
	 * Clamps the index to the adapter's range, or wraps it when cyclic. There is no animation.
	 */
	public void setCurrentItem(int index, boolean animated) {
		int count = itemsCount();
		if (count == 0) {
			return;
		}
		if (mCyclic) {
			index = ((index % count) + count) % count;
		} else {
			index = Math.max(0, Math.min(index, count - 1));
		}
		if (index != mCurrentItem) {
			int old = mCurrentItem;
			mCurrentItem = index;
			for (OnWheelChangedListener listener : mChangingListeners) {
				listener.onChanged(this, old, index);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		mChangingListeners.add(listener);
	}

	public void addClickingListener(OnWheelClickedListener listener) {
		mClickingListeners.add(listener);
	}

	private int itemsCount() {
		return mAdapter != null ? mAdapter.getItemsCount() : 0;
	}

	/**
	 * The item index shown at the given offset from the current item, or -1 when there is none.
	 */
	private int itemAt(int offset) {
		int count = itemsCount();
		int index = mCurrentItem + offset;
		if (mCyclic && count > 0) {
			return ((index % count) + count) % count;
		}
		return (index >= 0 && index < count) ? index : -1;
	}

	private int rowHeight() {
		return (int) Math.ceil((mPaint.descent() - mPaint.ascent()) * 1.6f);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float textWidth = 0;
		for (int i = 0; i < itemsCount(); i++) {
			textWidth = Math.max(textWidth, mPaint.measureText(mAdapter.getItemText(i)));
		}
		int width = (int) Math.ceil(textWidth) + rowHeight() + getPaddingLeft() + getPaddingRight();
		int height = ROWS * rowHeight() + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (itemsCount() == 0) {
			return;
		}
		float row = getHeight() / (float) ROWS;
		float x = getWidth() / 2f;
		float baselineShift = -(mPaint.ascent() + mPaint.descent()) / 2f;
		for (int r = 0; r < ROWS; r++) {
			int index = itemAt(r - 1);
			if (index < 0) {
				continue;
			}
			boolean current = r == 1;
			mPaint.setColor(current ? Color.BLACK : Color.GRAY);
			mPaint.setTypeface(current ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
			canvas.drawText(mAdapter.getItemText(index), x, row * r + row / 2f + baselineShift, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || itemsCount() == 0) {
			return false;
		}
		float row = getHeight() / (float) ROWS;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = event.getY();
			mLastY = mDownY;
			mDragged = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(event.getY() - mDownY) > mTouchSlop) {
				mDragged = true;
			}
			// Dragging down brings the item above to the middle; dragging up the one below.
			while (row > 0 && event.getY() - mLastY >= row) {
				setCurrentItem(mCurrentItem - 1);
				mLastY += row;
			}
			while (row > 0 && mLastY - event.getY() >= row) {
				setCurrentItem(mCurrentItem + 1);
				mLastY -= row;
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (!mDragged && row > 0) {
				int r = Math.max(0, Math.min(ROWS - 1, (int) (event.getY() / row)));
				int index = itemAt(r - 1);
				if (index >= 0) {
					for (OnWheelClickedListener listener : mClickingListeners) {
						listener.onItemClicked(this, index);
					}
				}
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			return true;
		}
		return super.onTouchEvent(event);
	}
}
