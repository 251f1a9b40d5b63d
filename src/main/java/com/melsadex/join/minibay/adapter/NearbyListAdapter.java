/*
 * Binds a list of RecommendInfo items to rows inflated from a layout chosen at construction: the
 * public constructor uses the nearby row, and subclasses such as CardbarListAdapter pass their own
 * layout. getView inflates a row only when none is recycled, caches its two text views and their
 * layout texts in a Holder stored as the row's tag, and reuses that holder for recycled rows.
 */
package com.melsadex.join.minibay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melsadex.join.minibay.R;
import com.melsadex.join.minibay.jsondata.RecommendInfo;

import java.util.List;

/**
 * Nearby merchants, one row per item (R.layout.nearby_list_item). An item's title and
 * description replace the row's placeholder texts when they are not empty.
 */
public class NearbyListAdapter extends BaseAdapter {

	private final Context mContext;
	private final List<RecommendInfo> mItems;
	private final int mRowLayout;

	public NearbyListAdapter(Context context, List<RecommendInfo> items) {
		this(context, items, R.layout.nearby_list_item);
	}

	/** For lists of the same rows in another row layout, which holds item_title and item_des. */
	protected NearbyListAdapter(Context context, List<RecommendInfo> items, int rowLayout) {
		mContext = context;
		mItems = items;
		mRowLayout = rowLayout;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(mRowLayout, parent, false);
			holder = new Holder();
			holder.title = (TextView) convertView.findViewById(R.id.item_title);
			holder.des = (TextView) convertView.findViewById(R.id.item_des);
			// Keeps the layout's placeholder texts before any item overwrites them, so a recycled
			// row can show them again instead of the previous item's text.
			holder.defaultTitle = holder.title.getText();
			holder.defaultDes = holder.des.getText();
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		RecommendInfo item = mItems.get(position);
		// An empty title or description, such as "", falls back to the saved placeholder; both
		// fields must be non-null, or length() throws.
		holder.title.setText(item.title.length() > 0 ? item.title : holder.defaultTitle);
		holder.des.setText(item.des.length() > 0 ? item.des : holder.defaultDes);
		return convertView;
	}

	static class Holder {
		TextView title;
		TextView des;
		CharSequence defaultTitle;
		CharSequence defaultDes;
	}
}
