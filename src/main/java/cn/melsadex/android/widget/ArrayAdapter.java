package cn.melsadex.android.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Collection;
import java.util.List;

/**
 * A list adapter backed by the given list. By default each row is the resource inflated as a
 * TextView showing the item's toString(); subclasses usually override getView.
 */
public class ArrayAdapter<T> extends BaseAdapter {

	private final Context mContext;
	private final int mResource;
	private final List<T> mObjects;

	public ArrayAdapter(Context context, int resource, List<T> objects) {
		mContext = context;
		mResource = resource;
		mObjects = objects;
	}

	/**
	 * Appends the items to the backing list and notifies observers.
	 */
	public void addAll(Collection<? extends T> collection) {
		mObjects.addAll(collection);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mObjects.size();
	}

	@Override
	public T getItem(int position) {
		return mObjects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView text;
		if (convertView == null) {
			text = (TextView) LayoutInflater.from(mContext).inflate(mResource, parent, false);
		} else {
			text = (TextView) convertView;
		}
		text.setText(String.valueOf(getItem(position)));
		return text;
	}
}
