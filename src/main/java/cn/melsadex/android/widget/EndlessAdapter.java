package cn.melsadex.android.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

/**
 * Wraps a ListAdapter and adds a "pending" row at the end. When that row is shown,
 * cacheInBackground() runs on a worker thread and then appendCachedData() on the UI thread.
 * This repeats until cacheInBackground returns false or throws; then the pending row goes away.
 */
public abstract class EndlessAdapter extends BaseAdapter {
	private static final String TAG = "EndlessAdapter";

	private final Context mContext;
	private final ListAdapter mWrapped;
	private final int mPendingResource;
	private View mPendingView;
	private boolean mKeepOnAppending = true;
	private boolean mLoading = false;

	public EndlessAdapter(Context context, ListAdapter wrapped, int pendingResource) {
		mContext = context;
		mWrapped = wrapped;
		mPendingResource = pendingResource;
		mWrapped.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		});
	}

	/**
	 * Runs off the UI thread and fetches the next data.
	 * 
	 * @return true if there may be more data after this
	 */
	protected abstract boolean cacheInBackground() throws Exception;

	/**
	 * Runs on the UI thread after cacheInBackground, to add the fetched data to the wrapped
	 * adapter.
	 */
	protected abstract void appendCachedData();

	public ListAdapter getWrappedAdapter() {
		return mWrapped;
	}

	private boolean isPending(int position) {
		return mKeepOnAppending && position == mWrapped.getCount();
	}

	@Override
	public int getCount() {
		return mWrapped.getCount() + (mKeepOnAppending ? 1 : 0);
	}

	@Override
	public Object getItem(int position) {
		if (isPending(position)) {
			return null;
		}
		return mWrapped.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		if (isPending(position)) {
			return -1;
		}
		return mWrapped.getItemId(position);
	}

	@Override
	public int getViewTypeCount() {
		return mWrapped.getViewTypeCount();
	}

	@Override
	public int getItemViewType(int position) {
		if (isPending(position)) {
			// the pending row is kept here, not recycled by the list
			return IGNORE_ITEM_VIEW_TYPE;
		}
		return mWrapped.getItemViewType(position);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		if (isPending(position)) {
			return false;
		}
		return mWrapped.isEnabled(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (isPending(position)) {
			if (mPendingView == null) {
				mPendingView = LayoutInflater.from(mContext).inflate(mPendingResource, parent, false);
			}
			if (!mLoading) {
				startLoading();
			}
			return mPendingView;
		}
		return mWrapped.getView(position, convertView, parent);
	}

	private void startLoading() {
		mLoading = true;
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				boolean more;
				boolean failed = false;
				try {
					more = cacheInBackground();
				} catch (Exception e) {
					Log.w(TAG, "cacheInBackground failed", e);
					more = false;
					failed = true;
				}
				final boolean keepOn = more;
				final boolean append = !failed;
				handler.post(new Runnable() {
					@Override
					public void run() {
						mKeepOnAppending = keepOn;
						if (append) {
							appendCachedData();
						}
						mLoading = false;
						notifyDataSetChanged();
					}
				});
			}
		}.start();
	}
}
