/*
 * Shows the signed-in member's profile as an editable list and saves the edits when the screen is
 * left. Each onResume fetches the member record through ServiceHelper and builds a new MyAdapter,
 * which fills mItems with rows in a fixed order: name at index 1, sex at 2, birthday at 3. Edits
 * live in the row views. The recycler listener copies them back into mItems, and onPause's
 * modifyPersonInfo reads rows 1–3 through getDesView and posts only the fields that differ from
 * the fetched record. Row taps toggle sex, open the date wheel dialog or start
 * ModifyControlActivity, and the exit button logs out and clears the stored credentials.
 */
package com.melsadex.join.minibay.personinfo;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.MessageQueue;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.http.AsyncHttpClient;
import cn.melsadex.android.net.http.AsyncHttpResponseHandler;
import cn.melsadex.android.net.http.RequestParams;

import com.melsadex.join.minibay.BaseActivity;
import com.melsadex.join.minibay.MiniBayDataManager;
import com.melsadex.join.minibay.R;
import com.melsadex.join.minibay.jsondata.PersonInfo;
import com.melsadex.join.minibay.utils.DialogUtils;
import com.melsadex.join.minibay.utils.SharedPreferencesHelper;
import com.melsadex.join.minibay.widget.ActionBar;
import com.melsadex.join.minibay.widget.WheelView;
import com.melsadex.join.protocol.a7.ServiceHelper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonInfoActivity extends BaseActivity
{
    MessageQueue.IdleHandler handler;
    ListView mListView;
    MyAdapter mAdapter;
    /**
     * Rows shown by MyAdapter, recreated by each MyAdapter constructor. modifyPersonInfo reads
     * indexes 1, 2 and 3 by position, so adding a row before them changes which view is read as
     * name, sex or birthday.
     */
    List<ItemInfo> mItems;
    ActionBar mActionBar;
    /**
     * Null until the first successful load; while it is null, modifyPersonInfo posts nothing.
     */
    PersonInfo mPersonInfo;
    /**
     * Receives what 0 (modify ret 0) or 1 (any other ret) from modifyPersonInfo's response; every
     * value falls through to a bare return.
     */
    Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
            default:
                return;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personinfo);
        mActionBar = (ActionBar) findViewById(R.id.personinfo_actionbar);
        mActionBar.getTitleView().setText(getResources().getString(R.string.person_info));
        mActionBar.getBackImage().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        mListView = (ListView) findViewById(R.id.person_info_lv);
        // getView never reuses convertView, so a scrapped row is dropped along with what was typed
        // into it. Copying its text into the matching mItems entry, found through the position tag
        // set in getView, lets a later re-inflated row or getDesView pick the edit up again.
        mListView.setRecyclerListener(new AbsListView.RecyclerListener()
        {
            @Override
            public void onMovedToScrapHeap(View view)
            {
                View des = view.findViewById(R.id.info_des);
                if (des != null)//a row scrolled off keeps what it showed, edits too
                {
                    mItems.get((Integer) view.getTag()).des = ((TextView) des).getText().toString();
                }
            }
        });
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Runs on every resume, so returning from ModifyControlActivity refetches the record and
        // rebuilds the adapter with the server's current values.
        getData();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Runs on every pause, including when a ModifyControlActivity screen is opened from a row
        // or the activity finishes, so edits are posted before the list can be rebuilt from fresh
        // data.
        modifyPersonInfo();//修改个人信息
        DialogUtils.hideLoadingDialog();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Loads the member record and shows the loading dialog until the callback runs. The adapter is
     * replaced only on a usable result, so after a failure the previous list and mPersonInfo stay
     * in place.
     */
    private void getData()
    {
        RequestParams params = new RequestParams();
        params.put(MiniBayDataManager.ACCESSTOKEN, MiniBayDataManager.access_token);
        // Serializer type and root URL are set on the returned helper before each call rather than
        // relying on earlier settings.
        final ServiceHelper helper = ServiceHelper.getHelper();
        helper.setSerializerType(ServiceHelper.SerializerType.JSON);
        helper.setRootUrl(MiniBayDataManager.API_QUERY_MEMBERINFO);
        DialogUtils.showLoadingDailog(this, getResources().getString(R.string.tip_loading));
        helper.callServiceAsync(this, params, PersonInfo.class,
            new ServiceHelper.ResponseHandlerT<PersonInfo>()
            {
                @Override
                public void onResponse(boolean success, PersonInfo result)
                {
                    DialogUtils.hideLoadingDialog();
                    if (!success)
                    {
                        Log.i(TAG, "request issuccess:" + success);
                        Toast.makeText(PersonInfoActivity.this, "加载失败", 3000).show();
                    }
                    else
                    {
                        // A null result and a ret of 10022 are both reported as a system error and
                        // leave the old adapter untouched.
                        if (result == null || result.getRet() == 10022)
                        {
                            Toast.makeText(PersonInfoActivity.this, "系统异常，请稍后重试", 3000).show();
                            return;
                        }
                        mPersonInfo = result;
                        // Builds mItems from the new mPersonInfo; the constructor needs
                        // mPersonInfo to be set first.
                        mAdapter = new MyAdapter();
                        mListView.setAdapter(mAdapter);
                    }
                }
            });
    }

    /**
     * Builds a JSON body holding the token, the member id, and only those of name, sex and
     * birthday whose shown value differs from mPersonInfo, then posts it as a string entity. The
     * request is sent even when no field changed.
     */
    private void modifyPersonInfo()
    {
        if (mPersonInfo != null)
        {
            JSONObject params = new JSONObject();
            try
            {
                params.put(MiniBayDataManager.ACCESSTOKEN, MiniBayDataManager.access_token);
                params.put("memberid", mPersonInfo.getMember_id() + "");
                // getDesView(1) is the EditText of the type-4 name row. Rows 2 and 3 are plain
                // TextViews changed by the sex toggle and the date dialog.
                String membername = ((EditText) mAdapter.getDesView(1)).getText().toString();
                // Maps the shown text back to the server code: the male label gives 1, and any
                // other text gives 2. This matches the adapter, which shows sex 2 as female and
                // every other value as male.
                int sex = ((TextView) mAdapter.getDesView(2)).getText().toString().equals("男") ? 1 : 2;
                String birthday = ((TextView) mAdapter.getDesView(3)).getText().toString();
                // The name is compared with the same anonymous-user substitution the adapter shows
                // for an empty name, so an untouched placeholder is not sent as the new name.
                if (!membername.equals(mPersonInfo.getMember_name().equals("") ? "匿名用户" : mPersonInfo.getMember_name()))
                {
                    params.put("membername", membername);
                }
                if (sex != mPersonInfo.getSex())
                {
                    params.put("sex", sex + "");
                }
                // Only the first 10 characters (yyyy-MM-dd, the form the date dialog writes) are
                // compared. A changed date keeps the server's remaining suffix, e.g. server
                // "1990-05-01 00:00:00" and picked "1991-02-03" sends "1991-02-03 00:00:00".
                if (!birthday.equals(mPersonInfo.getBirthday().substring(0, 10)))
                {
                    params.put("birthday", birthday + mPersonInfo.getBirthday().substring(10));
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            AsyncHttpClient mClient = new AsyncHttpClient();
            HttpEntity entity = null;
            try
            {
                entity = new StringEntity(params.toString(), "UTF-8");
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
            // The JSON text is posted as the body with content type "text/html". The response's
            // ret field is turned into a message on mHandler.
            mClient.post(getApplicationContext(), MiniBayDataManager.API_MODIFY_MEMBERINFO, entity, "text/html",
                new AsyncHttpResponseHandler()
                {
                    @Override
                    public void onSuccess(String content)
                    {
                        try
                        {
                            JSONObject root = new JSONObject(content);
                            int ret = root.getInt("ret");
                            if (ret == 0)
                            {
                                mHandler.sendEmptyMessage(0);
                            }
                            else
                            {
                                mHandler.sendEmptyMessage(1);
                            }
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                        // Passes the content on to the base handler after the ret check, including
                        // when parsing failed.
                        super.onSuccess(content);
                    }
                });
        }
    }

    /**
     * Builds the fixed row list and inflates a new row per position from the row's type. Each row
     * is tagged with its position, which getDesView and the recycler listener depend on.
     */
    class MyAdapter extends BaseAdapter
    {
        public MyAdapter()
        {
            mItems = new ArrayList<ItemInfo>();
            mItems.add(new ItemInfo(0, 0, "", ""));
            // Type 4 is the only editable row. An empty server name is shown as the anonymous-user
            // text, which modifyPersonInfo compares against.
            mItems.add(new ItemInfo(4, R.drawable.icon_username, getResources().getString(R.string.name),
                mPersonInfo.getMember_name().equals("") ? "匿名用户" : mPersonInfo.getMember_name()));
            mItems.add(new ItemInfo(1, R.drawable.icon_female,
                getResources().getString(R.string.sex), mPersonInfo.getSex() == 2 ? "女" : "男"));
            // Keeps only the yyyy-MM-dd prefix of the server birthday for display and editing.
            mItems.add(new ItemInfo(1, R.drawable.icon_calendar,
                getResources().getString(R.string.date_of_birth),
                mPersonInfo.getBirthday().substring(0, 10)));
            mItems.add(new ItemInfo(1, R.drawable.icon_realnmae,
                getResources().getString(R.string.real_name_auth),
                mPersonInfo.getAuthorized_flag() == 0 ? "立即认证" : "已认证"));
            mItems.add(new ItemInfo(2, 0, getResources().getString(R.string.account_security_set), ""));
            mItems.add(new ItemInfo(1, R.drawable.icon_tel,
                getResources().getString(R.string.already_bind_tel), mPersonInfo.getCell_phone()));
            mItems.add(new ItemInfo(1, R.drawable.icon_mail,
                getResources().getString(R.string.already_bind_email), mPersonInfo.getEmail()));
            mItems.add(new ItemInfo(1, R.drawable.icon_psw,
                getResources().getString(R.string.login_pwd), "修改"));

            mItems.add(new ItemInfo(0, 0, "", ""));
            mItems.add(new ItemInfo(3, 0, getResources().getString(R.string.exit_account), ""));
        }

        public int getType(int position)
        {
            return mItems.get(position).type;
        }

        @Override
        public int getCount()
        {
            return mItems.size();
        }

        @Override
        public Object getItem(int position)
        {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        /**
         * Returns the info_des view of a row. It uses the on-screen row whose tag equals the
         * position if there is one. Otherwise it inflates a detached row through getView, whose
         * text comes from mItems and so holds any edit the recycler listener saved.
         */
        public View getDesView(int position)
        {
            View row = mListView.findViewWithTag(position);
            return (row != null ? row : getView(position, null, mListView)).findViewById(R.id.info_des);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            // Type codes follow ItemInfo.type: 0 blank spacer, 4 editable name, 1 tappable value
            // row, 2 section title, 3 exit button. Each row is inflated fresh, and convertView is
            // ignored.
            switch (getType(position))
            {
            case 0:
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.my_info_list_item_1, parent, false);
                break;
            case 4:
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.person_info_list_item_1, parent, false);
                ImageView iv = (ImageView) convertView.findViewById(R.id.info_icon);
                TextView tvTitle = (TextView) convertView.findViewById(R.id.info_title);
                EditText tvDes = (EditText) convertView.findViewById(R.id.info_des);
                iv.setBackgroundResource(mItems.get(position).iconId);
                tvTitle.setText(mItems.get(position).title);
                tvDes.setText(mItems.get(position).des);
                break;
            case 1:
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.person_info_list_item_2, parent, false);
                final ImageView img = (ImageView) convertView.findViewById(R.id.info_icon);
                final TextView title = (TextView) convertView.findViewById(R.id.info_title);
                final TextView des = (TextView) convertView.findViewById(R.id.info_des);
                img.setBackgroundResource(mItems.get(position).iconId);
                title.setText(mItems.get(position).title);
                des.setText(mItems.get(position).des);
                final ItemInfo item = mItems.get(position);
                // One listener serves every type-1 row and picks its action by comparing the row
                // title with string resources. A title that matches none of them makes the tap do
                // nothing.
                convertView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (item.title.equals(getResources().getString(R.string.sex)))
                        {
                            // Flips between the two labels. Any text other than the female label
                            // becomes female.
                            String s = des.getText().toString().equals("女") ? "男" : "女";
                            des.setText(s);
                        }
                        if (item.title.equals(getResources().getString(R.string.date_of_birth)))
                        {
                            showWheelView(des);
                        }
                        // Checks the des stored at construction, not the current text, so a
                        // verified member's row opens nothing.
                        if (item.title.equals(getResources().getString(R.string.real_name_auth))
                            && !item.des.equals("已认证"))//实名认证
                        {
                            Intent i = new Intent(PersonInfoActivity.this, ModifyControlActivity.class);
                            i.putExtra("type", ModifyControlActivity.INFO_REALNAME_AUTH);
                            startActivity(i);
                        }
                        if (item.title.equals(getResources().getString(R.string.already_bind_tel)))//修改绑定手机号码
                        {
                            // Hands the currently bound number to the next screen through the
                            // shared MiniBayDataManager field before it starts.
                            MiniBayDataManager.cellphone = mItems.get(position).des;
                            Intent i = new Intent(PersonInfoActivity.this, ModifyControlActivity.class);
                            i.putExtra("type", ModifyControlActivity.INFO_BIND_TEL);
                            startActivity(i);
                        }
                        if (item.title.equals(getResources().getString(R.string.login_pwd)))//修改密码
                        {
                            Intent i = new Intent(PersonInfoActivity.this, ModifyControlActivity.class);
                            i.putExtra("type", ModifyControlActivity.INFO_MODIFY_LOGIN_PWD);
                            startActivity(i);
                        }
                    }
                });
                break;
            case 2:
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.person_info_list_item_3, parent, false);
                TextView text = (TextView) convertView.findViewById(R.id.title);
                text.setText(mItems.get(position).title);
                break;
            case 3:
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.person_info_list_item_4, parent, false);
                Button exit = (Button) convertView.findViewById(R.id.exit_account);
                exit.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        exitAccount();
                    }
                });
                break;
            default:
                break;
            }
            // The Integer position tag lets findViewWithTag and onMovedToScrapHeap map a view back
            // to its mItems index.
            convertView.setTag(position);
            return convertView;
        }
    }

    /**
     * One list row. des holds the text first shown and is overwritten by the recycler listener
     * with whatever the row showed when it was scrapped.
     */
    private class ItemInfo
    {
        private int type;// 0 null;1 data;2 text;3 button;4 edit
        private int iconId;
        private String title, des;

        public ItemInfo(int type, int iconid, String title, String des)
        {
            this.type = type;
            this.iconId = iconid;
            this.title = title;
            this.des = des;
        }
    }

    /**
     * Shared by the listeners of the open date dialog. They record whether the month or day wheel
     * is trimmed to the current date, so the full list is rebuilt only when leaving that state.
     * showWheelView resets both for each new dialog.
     */
    boolean monthsLimited = false;
    boolean daysLimited = false;

    /**
     * Opens a bottom dialog with year, month and day wheels. OK writes the picked date into des as
     * yyyy-MM-dd. The wheel listeners keep the choice from passing today.
     */
    public void showWheelView(final TextView des)
    {
        monthsLimited = false;
        daysLimited = false;
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.date_choose_dialog);
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView ok = (TextView) window.findViewById(R.id.dialog_ok);
        TextView cancel = (TextView) window.findViewById(R.id.dialog_cancel);
        Calendar cal = Calendar.getInstance();
        final ArrayList<String> yearItems = new ArrayList<String>();
        final ArrayList<String> monthItems = new ArrayList<String>();
        final ArrayList<String> dayItems = new ArrayList<String>();
        final int year = cal.get(Calendar.YEAR);
        final int month = cal.get(Calendar.MONTH) + 1;
        final int day = cal.get(Calendar.DAY_OF_MONTH);
        System.out.println(year + "-" + month + "-" + day);
        // Years run from 100 years ago up to the current year Y, 101 entries, so the selection
        // index 85 below is Y−15.
        for (int i = year - 100; i <= year; i++)
        {
            yearItems.add(i + "");
        }
        // Month and day lists are zero-padded. The default month index 6 is "07", and the default
        // day index 15 is "16".
        for (int i = 1; i < 13; i++)
        {
            String monthStr = String.format("%02d", i);
            monthItems.add(monthStr);
        }
        for (int i = 1; i < 32; i++)
        {
            String dayStr = String.format("%02d", i);
            dayItems.add(dayStr);
        }
        final WheelView wheelViewYear = (WheelView) window.findViewById(R.id.wheel_view_year);
        wheelViewYear.setItems(yearItems);
        wheelViewYear.setSeletion(85);
        final WheelView wheelViewMonth = (WheelView) window.findViewById(R.id.wheel_view_month);
        wheelViewMonth.setItems(monthItems);
        wheelViewMonth.setSeletion(6);
        final WheelView wheelViewDay = (WheelView) window.findViewById(R.id.wheel_view_day);
        wheelViewDay.setItems(dayItems);
        wheelViewDay.setSeletion(15);
        ok.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Log.i(TAG, wheelViewYear.getSeletedItem() + "-" + wheelViewMonth.getSeletedItem()
                    + "-" + wheelViewDay.getSeletedItem());
                // The wheel items are zero-padded strings; parsing and re-padding gives the
                // yyyy-MM-dd form that modifyPersonInfo compares by its first 10 characters.
                int choose_year = Integer.parseInt(wheelViewYear.getSeletedItem());
                int choose_month = Integer.parseInt(wheelViewMonth.getSeletedItem());
                int choose_day = Integer.parseInt(wheelViewDay.getSeletedItem());
                des.setText(choose_year + "-"
                    + (choose_month < 10 ? "0" + choose_month : choose_month) + "-"
                    + (choose_day < 10 ? "0" + choose_day : choose_day));
                dialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.cancel();
            }
        });
        // limits the days to today when the current year and month are selected
        final WheelView.OnWheelViewListener monthListener = new WheelView.OnWheelViewListener()
        {
            @Override
            public void onSelected(int selectedIndex, String item)
            {
                updateDays();
            }

            // When the selected year and month are the current ones, days shrink to 1..today with
            // the middle one selected. For example, today being the 9th gives 01–09 with index 4
            // ("05") selected. Leaving that state restores 01–31 with index 15, and only if the
            // list was trimmed.
            private void updateDays()
            {
                if (wheelViewYear.getSeletedItem().equals("" + year)
                    && wheelViewMonth.getSeletedItem()
                        .equals(String.format("%02d", month)))
                {
                    dayItems.clear();
                    for (int i = 1; i <= day; i++)
                    {
                        String dayStr = String.format("%02d", i);
                        dayItems.add(dayStr);
                    }
                    wheelViewDay.setItems(dayItems);
                    wheelViewDay.setSeletion(day / 2);
                    daysLimited = true;
                }
                else
                {
                    if (daysLimited)
                    {
                        dayItems.clear();
                        for (int i = 1; i <= 31; i++)
                        {
                            String dayStr = String.format("%02d", i);
                            dayItems.add(dayStr);
                        }
                        wheelViewDay.setItems(dayItems);
                        wheelViewDay.setSeletion(15);
                        daysLimited = false;
                    }
                }
            }
        };
        // limits the months to the current one when the current year is selected
        final WheelView.OnWheelViewListener yearListener = new WheelView.OnWheelViewListener()
        {
            @Override
            public void onSelected(int selectedIndex, String item)
            {
                System.out.println("onSelected:" + selectedIndex + "-" + item);
                updateMonths();
            }

            // Selecting the current year trims months to 1..current month and selects index
            // month/2. For example, month 3 gives 01–03 with "02" selected. Leaving the current
            // year restores 01–12 at index 6.
            private void updateMonths()
            {
                if (wheelViewYear.getSeletedItem().equals("" + year))
                {
                    monthItems.clear();
                    for (int i = 1; i <= month; i++)
                    {
                        String monthStr = String.format("%02d", i);
                        monthItems.add(monthStr);
                    }
                    wheelViewMonth.setItems(monthItems);
                    wheelViewMonth.setSeletion(month / 2);
                    monthsLimited = true;
                }
                else
                {
                    if (monthsLimited)
                    {
                        monthItems.clear();
                        for (int i = 1; i < 13; i++)
                        {
                            String monthStr = String.format("%02d", i);
                            monthItems.add(monthStr);
                        }
                        wheelViewMonth.setItems(monthItems);
                        wheelViewMonth.setSeletion(6);
                        // Reruns the day check by hand after the month list is restored, so a day
                        // list trimmed for the current month is widened again. This is why
                        // monthListener has to be declared before yearListener.
                        monthListener.onSelected(6, "06");
                        monthsLimited = false;
                    }
                }
            }
        };
        wheelViewYear.setOnWheelViewListener(yearListener);
        wheelViewMonth.setOnWheelViewListener(monthListener);
    }

    /**
     * Logs out with an uncached call. Only a ret of 0 clears the session token and the saved
     * username and password, then closes the screen. Other rets and unparsable replies just show a
     * toast.
     */
    public void exitAccount()
    {
        RequestParams params = new RequestParams();
        params.put(MiniBayDataManager.ACCESSTOKEN, MiniBayDataManager.access_token);
        DialogUtils.showLoadingDailog(this, getResources().getString(R.string.tip_loading));
        JSONApiHelper
            .callJSONAPI(this, JSONApiHelper.CallbackType.NoCache, MiniBayDataManager.API_LOGOUT, params,
                new JSONApiHelper.StringResponseListener()
                {
                    @Override
                    public void onResponse(String content)
                    {
                        DialogUtils.hideLoadingDialog();
                        try
                        {
                            JSONObject root = new JSONObject(content);
                            int ret = root.getInt("ret");
                            if (ret == 0)
                            {
                                Toast.makeText(getApplicationContext(), "退出成功", 3000)
                                    .show();
                                MiniBayDataManager.access_token = "";
                                SharedPreferencesHelper
                                    .putString(PersonInfoActivity.this, "username", "");
                                SharedPreferencesHelper
                                    .putString(PersonInfoActivity.this, "password", "");
                                finish();
                            }
                            else
                            {
                                Toast.makeText(getApplicationContext(), "退出失败", 3000).show();
                            }
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "服务器异常，请稍后再试", 3000).show();
                        }
                    }
                });
    }
}
