/*
 * Shows a settings screen as a list whose rows come from the SETS labels. onCreate sets the title
 * and makes the back image finish the screen. It then routes row clicks through IDS to onitemclick
 * and calls getData. getData reads the cache size and installs a SetAdapter. The adapter turns a
 * null or empty label into a blank separator row and gives every other label a title-and-note row,
 * whose note depends on the position or the label text.
 */
package com.melsadex.join.minibay.personinfo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.melsadex.join.minibay.AboutMinibayActivity;
import com.melsadex.join.minibay.BaseActivity;
import com.melsadex.join.minibay.R;
import com.melsadex.join.minibay.utils.CacheManager;
import com.melsadex.join.minibay.widget.ActionBar;

/**
 * 系统设置
 */
public class SettingActivity extends BaseActivity {
	// the first entry is a blank separator row
	static final String[] SETS = { null, "版本号", "关于我们"};
	/**
	 * Negative action ids, kept apart from 0, which IDS uses for rows that carry no action.
	 */
	static final int ID_ONLY_WIFI = -100,ID_NOTIFY = -102;
	static final int ID_SHARE = -101;
	static final int ID_CLEAN_CACHE = -103;   
	static final int ID_SUGGESTION = -104,ID_NOT_WIFI = -99;
	static final int ID_ABOUT = -105;
	static final int ID_COMMENT = -106;
	/**
	 * Indexed directly by the clicked row's list position in the item click listener.
	 */
	static final int[] IDS = new int[] { 0, 0, ID_SHARE, ID_NOTIFY,
			ID_CLEAN_CACHE, 0, ID_SUGGESTION, ID_ABOUT, ID_COMMENT };
	SharedPreferences.Editor mEditor,mMiniBayEditor;
	ActionBar mActionBar;
	ListView mSetListView;
	SetAdapter mSetAdapter;
	/**
	 * Starts empty, so the cache row's note shows nothing if reading the size fails.
	 */
	private String cacheSize = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		mActionBar = (ActionBar) findViewById(R.id.setting_actionbar);
		mActionBar.getTitleView().setText(
				getResources().getString(R.string.my_setting));
		mActionBar.getBackImage().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mSetListView = (ListView) findViewById(R.id.set_list);
		mSetListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list position is used as-is; it must be below IDS.length (9), and the list
				// itself has SETS.length rows (3).
				int typeId = IDS[position];
				onitemclick(typeId);
			}
		});
		// Must come after mSetListView is assigned, because getData sets the adapter on it.
		getData();
	}

	private void onitemclick(int typeId) {
	}

	public void getData() {
		try {
			// Any exception is only printed; cacheSize keeps its previous value ("" on the first
			// call) and the adapter is installed anyway.
			cacheSize = CacheManager.getCacheSize(getCacheDir());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Each call builds a fresh adapter, replacing the one shown before, and keeps it in
		// mSetAdapter.
		mSetListView.setAdapter(mSetAdapter = new SetAdapter());
	}

	class SetAdapter extends BaseAdapter {
		@Override
		public int getItemViewType(int position) {
			// TextUtils.isEmpty treats null and "" alike, so SETS[0] (null) becomes type 0, the
			// separator; every other label gets type 2.
			if (TextUtils.isEmpty(SETS[position])) {
				return 0;
			}
			return 2;
		}

		@Override
		public int getViewTypeCount() {
			// Three types (0, 1, 2) give the ListView separate recycle pools, so a convertView
			// handed to getView always matches its row's type; getItemViewType must stay below
			// this count.
			return 3;
		}

		@Override
		public int getCount() {
			return SETS.length;
		}

		@Override
		public Object getItem(int position) {

			return SETS[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled view comes from the same type's pool, so each branch inflates only when
			// convertView is null and otherwise refills the existing view.
			int type = getItemViewType(position);
			if (type == 0) {
				if (convertView == null) {
					convertView = LayoutInflater.from(parent.getContext())
							.inflate(R.layout.my_info_list_item_1, parent,
									false);
				}
			} else if (type == 1) {
				if (convertView == null) {
					convertView = LayoutInflater.from(parent.getContext())
							.inflate(R.layout.setting_list_item1, parent, false);
				}
				TextView text = (TextView) convertView
						.findViewById(R.id.setitem_title);
				String item = (String) getItem(position);
				text.setText(item);
				ToggleButton button = (ToggleButton) convertView
						.findViewById(R.id.set_button);
				button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
					}
				});
			} else if (type == 2) {
				if (convertView == null) {
					convertView = LayoutInflater.from(parent.getContext())
							.inflate(R.layout.setting_list_item2, parent, false);
				}
				CheckedTextView textView = (CheckedTextView) convertView
						.findViewById(R.id.list_item_center_text);
				TextView note = (TextView) convertView
						.findViewById(R.id.list_item_set_notify);
				String item = (String) getItem(position);
				textView.setText(item);
				// Positions are matched against SETS: 2 is 关于我们 and 1 is 版本号. INVISIBLE hides the
				// note but keeps its space, and the click listener covers the whole row.
				if (position == 2) {
					note.setVisibility(View.INVISIBLE);
					convertView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent i=new Intent(SettingActivity.this, AboutMinibayActivity.class);
							startActivity(i);							
						}
					});
				}else if (position == 1) {
					try {
						// Shows the package's versionName; on NameNotFoundException the note keeps
						// whatever text it already had.
						String versionCode = getApplicationContext().getPackageManager()
    				            .getPackageInfo(getPackageName(), 0).versionName;
						note.setText(versionCode);
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
				} else if (SETS[position].equals(getResources().getString(
						R.string.feedback))) {
					// The remaining rows are picked by comparing the label text rather than the
					// position.
					note.setText("您的建议让我们做得更好");
				} else if (SETS[position].equals("检查更新")) {
					try {
						String versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
						note.setText("当前版本:v" + versionCode);
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
				} else if (SETS[position].equals("清除缓存")) {
					// Shows the string read in getData; it is not re-read when the row is bound.
					note.setText(cacheSize);
				}
			}
			// A type 0 row is returned as inflated, with no text or listener set.
			return convertView;
		}
	}

	public void initButton(int id, ToggleButton button) {
		// The id argument is not read, so the toggle always ends unchecked.
		Boolean set = false;
		button.setChecked(set);
	}

}
