/*
 * Shows the recommended-seller list under an action bar whose back icon closes the screen.
 * onCreate fills items with nine RecommendInfo entries built from empty strings and 1, then passes
 * them to a NearbyListAdapter.
 */
package com.melsadex.join.minibay.personinfo;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.melsadex.join.minibay.BaseActivity;
import com.melsadex.join.minibay.R;
import com.melsadex.join.minibay.adapter.NearbyListAdapter;
import com.melsadex.join.minibay.jsondata.RecommendInfo;
import com.melsadex.join.minibay.widget.ActionBar;

import java.util.ArrayList;
import java.util.List;

public class RecommendActivity extends BaseActivity
{
    ListView mListView;
    List<RecommendInfo> items = new ArrayList<RecommendInfo>();
    ActionBar mActionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myinfo_rec_layout);
        mActionBar = (ActionBar) findViewById(R.id.myinfo_rec_actionbar);
        mActionBar.getTitleView().setText(getResources().getString(R.string.rec_seller));
        mActionBar.getBackImage().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        mListView = (ListView) findViewById(R.id.my_info_rec_lv);
        // The items must be filled before the adapter is created, because the adapter is given
        // this same list and nothing notifies it of later additions.
        initData();
        mListView.setAdapter(new NearbyListAdapter(this, items));
    }

    private void initData()
    {
        items.add(new RecommendInfo("", "", 1));
        items.add(new RecommendInfo("", "", 1));
        items.add(new RecommendInfo("", "", 1));
        items.add(new RecommendInfo("", "", 1));
        items.add(new RecommendInfo("", "", 1));
        items.add(new RecommendInfo("", "", 1));
        items.add(new RecommendInfo("", "", 1));
        items.add(new RecommendInfo("", "", 1));
        items.add(new RecommendInfo("", "", 1));
    }
}
