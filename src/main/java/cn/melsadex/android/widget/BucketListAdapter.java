package cn.melsadex.android.widget;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the items in rows ("buckets") of bucketSize equal-width cells. Each cell comes from
 * getBucketElement; the position given there is the item's index in the whole list.
 */
public abstract class BucketListAdapter<T> extends BaseAdapter {

	private Activity ctx;
	private int bucketSize;
	private List<T> elements = new ArrayList<T>();

	public BucketListAdapter(Activity ctx) {
		this(ctx, 1);
	}

	public BucketListAdapter(Activity ctx, int bucketSize) {
		this.ctx = ctx;
		this.bucketSize = bucketSize;
	}

	public void setBucketSize(int bucketSize) {
		this.bucketSize = bucketSize;
		notifyDataSetChanged();
	}

	public void setItems(List<T> items) {
		elements = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (elements.size() + bucketSize - 1) / bucketSize;
	}

	/**
	 * @return the items of the bucket at that position
	 */
	@Override
	public Object getItem(int bucketPosition) {
		int start = bucketPosition * bucketSize;
		return elements.subList(start, Math.min(start + bucketSize, elements.size()));
	}

	@Override
	public long getItemId(int bucketPosition) {
		return bucketPosition;
	}

	@Override
	public View getView(int bucketPosition, View convertView, ViewGroup parent) {
		BucketRow row;
		if (convertView instanceof BucketRow) {
			row = (BucketRow) convertView;
		} else {
			row = new BucketRow(ctx);
		}
		for (int i = 0; i < bucketSize; i++) {
			int index = bucketPosition * bucketSize + i;
			View old = i < row.getChildCount() ? row.getChildAt(i) : null;
			View cell;
			if (index < elements.size()) {
				cell = getBucketElement(old instanceof Filler ? null : old, index, elements.get(index), row);
			} else {
				cell = old instanceof Filler ? old : new Filler(ctx);
			}
			if (cell != old) {
				if (old != null) {
					row.removeViewAt(i);
				}
				ViewGroup.LayoutParams lp = cell.getLayoutParams();
				int height = lp != null ? lp.height : ViewGroup.LayoutParams.WRAP_CONTENT;
				row.addView(cell, i, new LinearLayout.LayoutParams(0, height, 1));
			}
		}
		while (row.getChildCount() > bucketSize) {
			row.removeViewAt(row.getChildCount() - 1);
		}
		return row;
	}

	/**
	 * Makes the cell for one item.
	 * 
	 * @param convertView a cell to reuse, or null
	 * @param position the item's index in the list
	 * @param currentElement the item
	 * @param parent the row the cell goes into
	 */
	protected abstract View getBucketElement(View convertView, int position, T currentElement, ViewGroup parent);

	/** The horizontal row holding one bucket's cells. */
	private static class BucketRow extends LinearLayout {
		BucketRow(Context context) {
			super(context);
			setOrientation(HORIZONTAL);
		}
	}

	/** An empty cell that keeps the widths equal in the last, partly filled bucket. */
	private static class Filler extends View {
		Filler(Context context) {
			super(context);
			setVisibility(INVISIBLE);
		}
	}
}
