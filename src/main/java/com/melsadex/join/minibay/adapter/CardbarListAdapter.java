package com.melsadex.join.minibay.adapter;

import android.content.Context;

import com.melsadex.join.minibay.R;
import com.melsadex.join.minibay.jsondata.RecommendInfo;

import java.util.List;

/**
 * Card bar entries (member cards), one row per item (R.layout.cardbar_list_item), filled as
 * NearbyListAdapter fills its rows.
 */
public class CardbarListAdapter extends NearbyListAdapter {

	public CardbarListAdapter(Context context, List<RecommendInfo> items) {
		super(context, items, R.layout.cardbar_list_item);
	}
}
