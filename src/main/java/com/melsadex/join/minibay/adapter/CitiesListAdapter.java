package com.melsadex.join.minibay.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melsadex.join.minibay.R;

/**
 * The city list of LocationActivity, one row per city (R.layout.cities_list_item), in the
 * alphabetical order of their pinyin. The names are held here because ListView asks for
 * getCount() when the adapter is set, before any getView could supply a Context.
 */
public class CitiesListAdapter extends BaseAdapter {

	private static final String[] CITIES = { "北京", "成都", "重庆", "广州", "杭州", "南京", "上海", "深圳", "苏州", "天津",
			"武汉", "西安" };

	public CitiesListAdapter() {
	}

	@Override
	public int getCount() {
		return CITIES.length;
	}

	@Override
	public Object getItem(int position) {
		return CITIES[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cities_list_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.city_name)).setText(CITIES[position]);
		return convertView;
	}
}
