/*
 * Shows the account screen: a header that switches between logged-in and logged-out states, a
 * points total, and a list of function rows whose contents depend on
 * MiniBayDataManager.member_type. onCreateView wires the views, then getData builds the adapter
 * and item list. onResume rebuilds the list when member_type has changed since the previous
 * resume, and picks the header state from whether access_token is empty. When logged in, two async
 * requests run: one fetches member details into MiniBayDataManager's static fields, the other
 * fetches points. The fragment and its adapter share mItems, which the adapter's constructor
 * creates, so the adapter must exist before any list-building method runs.
 */
package com.melsadex.join.minibay.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.melsadex.android.net.http.RequestParams;

import com.melsadex.join.minibay.BaseFragment;
import com.melsadex.join.minibay.IntegralQueryActivity;
import com.melsadex.join.minibay.LoginActivity;
import com.melsadex.join.minibay.MiniBayDataManager;
import com.melsadex.join.minibay.R;
import com.melsadex.join.minibay.cooperator.CardManagerActivity;
import com.melsadex.join.minibay.cooperator.RelativeProjectActivity;
import com.melsadex.join.minibay.jsondata.PersonInfo;
import com.melsadex.join.minibay.jsondata.TradeListInfo;
import com.melsadex.join.minibay.personinfo.ActiveCardActivity;
import com.melsadex.join.minibay.personinfo.ModifyControlActivity;
import com.melsadex.join.minibay.personinfo.MyWalletActivity;
import com.melsadex.join.minibay.personinfo.PersonInfoActivity;
import com.melsadex.join.minibay.personinfo.RecommendActivity;
import com.melsadex.join.minibay.personinfo.SettingActivity;
import com.melsadex.join.minibay.personinfo.TradeRecordActivity;
import com.melsadex.join.minibay.utils.DialogUtils;
import com.melsadex.join.protocol.a7.ServiceHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows are ItemInfo entries rendered by MyAdapter; each clickable row dispatches on its displayed
 * title, so titles double as action keys.
 */
public class MyInfoFragment extends BaseFragment {

	TextView mLoginNow;//马上登陆

	TextView mIntegralTextView;//积分

	LinearLayout mLoginNote;//登陆以后的提示界面
	LinearLayout mNotLoginNote;//没有登陆时的提示界面
	
	LinearLayout mIntegralLayout;//积分区域
	LinearLayout mCollectLayout;//收藏区域
	ListView mListView;//功能列表
	/**
	 * Created by the MyAdapter constructor, not here, so it is null until getData first runs.
	 */
	List<ItemInfo> mItems;
	
	//头像
	ImageView mAccountImg;
	/**
	 * Starts at -1, meaning no resume has happened yet; afterwards it holds the member_type seen
	 * at the last resume.
	 */
	int lastMemberType = -1;
	MyAdapter mAdapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initViews must run before getData, because getData attaches the adapter to mListView,
		// which initViews assigns.
		View root = inflater.inflate(R.layout.frag_myinfo, container, false);
		initViews(root);
		getData();
		return root;
	}
	
	/**
	 * A new adapter replaces mItems with a fresh list and fills it with the personal rows, so
	 * member types 0 and 1 rebuild the same list again and only type 2 switches to the partner
	 * rows; any other value keeps the personal rows from the constructor.
	 */
	private void getData(){
		mAdapter = new MyAdapter();
		mListView.setAdapter(mAdapter);
		switch (MiniBayDataManager.member_type) {
		case 0:
		case 1:
			initPersonView();
			mAdapter.notifyDataSetChanged();
			break;

		case 2:
			initParterView();
			mAdapter.notifyDataSetChanged();
			break;
		}
	}
	
	 @Override
	    public void onResume()
	    {
	    	super.onResume();
	    	
	    	System.out.println("onResume");
	    	
	    	// The first resume is skipped because onCreateView has just built the list. A
	    	// member_type change made by getPersonInfo's reply after this point is picked up on
	    	// the next resume, not now.
	    	if ( lastMemberType != -1 &&lastMemberType != MiniBayDataManager.member_type ){
	    		getData();
	    	}
	    	lastMemberType = MiniBayDataManager.member_type;
	    	
			//判断正在使用的帐号是否为登陆帐号
	     	//如果没有登陆显示未登陆状态
			if( MiniBayDataManager.access_token.equals("") ){		
				notLogin();
			} else {//如果已登陆初始化个人信息
				hasLogin();
			}
				
			
	    }
	 private void hasLogin(){
		 mNotLoginNote.setVisibility(View.INVISIBLE);
		 mLoginNote.setVisibility(View.VISIBLE);
		 // The two requests are independent and their replies may arrive in either order; each
		 // callback only touches its own views.
		 getPersonInfo();
		 getIntegralInfo();
	 }
	 
	 private void getIntegralInfo(){
		RequestParams params = new RequestParams();
	 	params.put(MiniBayDataManager.ACCESSTOKEN, MiniBayDataManager.access_token);
	 	// Asks for the first page of 20 records, though only the points total from the reply is
	 	// shown.
	 	params.put("pagenum", "20");
	 	params.put("pageidx", "1");
	 	
	 	ServiceHelper helper = ServiceHelper.getHelper();
	 	// The root URL and serializer are set on the helper right before the call, as
	 	// getPersonInfo also does, so each request configures it itself.
	 	helper.setRootUrl(MiniBayDataManager.API_MEMBER_QUERY_CONSUMPTION);
	 	helper.setSerializerType(ServiceHelper.SerializerType.JSON);
	 	helper.callServiceAsync(getActivity(), params, TradeListInfo.class , new ServiceHelper.ResponseHandlerT<TradeListInfo>() {
			
			@Override
			public void onResponse(boolean isSuccess, TradeListInfo result) {
				if ( getActivity() == null ){
					return;//the screen was left before the reply came
				}
				if(!isSuccess){
		 			Toast.makeText( getActivity(), "访问失败", 3000).show();
		 		} else if ( result == null ){
		 			Toast.makeText( getActivity(), "服务器异常，请稍后再试", 3000).show();
		 		} else if ( result.getRet() == 0 ){
					mIntegralTextView.setText(result.getTotal_minipay_points()+"");	
		 		} 
			}
		});
	 }
	 
	 /**
	  * Reads from the static fields, so it only shows current data once getPersonInfo's success
	  * branch has stored them.
	  */
	 private void initLoginView(){
		 TextView tvName =(TextView)mLoginNote.findViewById(R.id.my_name);
		 TextView tvAccount = (TextView)mLoginNote.findViewById(R.id.my_count);
		 tvName.setText(MiniBayDataManager.member_name);
		 tvAccount.setText(MiniBayDataManager.cellphone);
	 }
	 
	 private void getPersonInfo(){
	    	RequestParams params = new RequestParams();
		 	params.put(MiniBayDataManager.ACCESSTOKEN, MiniBayDataManager.access_token);
		 	ServiceHelper helper = ServiceHelper.getHelper();
		 	helper.setSerializerType( ServiceHelper.SerializerType.JSON );
		 	helper.setRootUrl( MiniBayDataManager.API_QUERY_MEMBERINFO );
		 	helper.callServiceAsync(getActivity(), params, PersonInfo.class, new ServiceHelper.ResponseHandlerT<PersonInfo>() {
				
		 		@Override
		 		public void onResponse(boolean isSuccess, PersonInfo result) {
		 			if ( getActivity() == null ){
		 				return;//the screen was left before the reply came
		 			}
		 			if(!isSuccess){
		 				Log.i("MyInfoFragment", "request issuccess:" + isSuccess);
		 				Toast.makeText( getActivity(), "访问失败", 3000).show();
		 			} else if ( result == null ){
		 				Toast.makeText( getActivity(), "服务器异常，请稍后再试", 3000).show();
		 			} else if ( result.getRet() == 0 ){
		 				// These static fields are read elsewhere, such as authorized_flag by the
		 				// wallet row and member_type by onResume, so they are stored before the
		 				// header is redrawn.
		 				MiniBayDataManager.member_name = result.getMember_name();//姓名
		 				MiniBayDataManager.cellphone = result.getCell_phone();//手机号
		 				MiniBayDataManager.email = result.getEmail();//邮箱
		 				MiniBayDataManager.idtype = result.getId_type();//身份证类型
		 				MiniBayDataManager.idno = result.getId_no();//身份证号
		 				MiniBayDataManager.member_type = result.getMember_type();//用户类型
		 				MiniBayDataManager.authorized_flag = result.getAuthorized_flag();
		 				// An empty name is replaced with the default string resource so the header
		 				// never shows a blank name.
		 				if ( MiniBayDataManager.member_name.equals("") ){
		 					MiniBayDataManager.member_name = getResources().getString(R.string.default_name);
		 				}
		 				
		 				initLoginView();
		 			} else {
		 				// Any nonzero ret is treated as a lost session: clearing the token makes
		 				// isLogin false, so later row and header taps route to LoginActivity.
		 				MiniBayDataManager.access_token = "";
		 				notLogin();
		 				// Code 10022 gets a fixed message; any other code shows the server's own
		 				// ret_msg text.
		 				if ( result.getRet() == 10022){
		 					Toast.makeText( getActivity(), "服务器认证失败", 3000).show();
		 				} else {
		 					Toast.makeText( getActivity(),result.getRet_msg(), 3000).show();
		 				}
		 				
		 			}
		 		}
		 	});
	 }
	 
	 private void notLogin(){
		 mNotLoginNote.setVisibility(View.VISIBLE);
		 mLoginNote.setVisibility(View.INVISIBLE);
		 // Resets the points text because the last logged-in value would otherwise stay visible
		 // after logout.
		 mIntegralTextView.setText("0");
	 }

	private void initViews(View root){
		mLoginNow = (TextView) root.findViewById(R.id.login_now);
		mLoginNow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent( getActivity(), LoginActivity.class);
				getActivity().startActivity(intent);
			}
		});
		//通知界面
		mLoginNote = (LinearLayout) root.findViewById(R.id.login_note);
		mNotLoginNote = (LinearLayout) root.findViewById(R.id.not_login_note);
		
		mIntegralLayout = (LinearLayout) root.findViewById(R.id.my_integral_ll);
		mCollectLayout = (LinearLayout) root.findViewById(R.id.my_collect_ll);
		mIntegralTextView = (TextView) root.findViewById(R.id.my_integral);
		
		//头像
		mAccountImg = (ImageView) root.findViewById(R.id.header_img);
		
		mAccountImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The header image and the "go" view share this rule: logged-out users go to the
				// login screen, logged-in users to their profile.
				if( !isLogin() ){
					Intent i = new Intent( getActivity(), LoginActivity.class );
					getActivity().startActivity(i);
				} else {
					Intent i = new Intent( getActivity(), PersonInfoActivity.class );
					getActivity().startActivity(i);
				}
			}
		});
		
		root.findViewById(R.id.go).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if( !isLogin() ){
					Intent i = new Intent( getActivity(), LoginActivity.class );
					getActivity().startActivity(i);
				} else {
					Intent i = new Intent( getActivity(), PersonInfoActivity.class );
					getActivity().startActivity(i);
				}
				
			}
		});
	
		
		//积分查询点击事件
		mIntegralLayout.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Points lookup needs a session, so without a token the tap opens the login screen
				// instead.
				if( !isLogin() ){
					Intent i = new Intent( getActivity(), LoginActivity.class );
					getActivity().startActivity(i);
				} else {
					Intent intent = new Intent( getActivity(), IntegralQueryActivity.class);
					getActivity().startActivity(intent);
				}

			}
		});
		//收藏点击事件
		mCollectLayout.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Collections open no screen; the tap only shows a tips dialog.
				DialogUtils.showDialog(getActivity(),
						getResources().getString(R.string.tips),
						getResources().getString(R.string.ok));
				

			}
		});
		
		// Assigned last, but before getData, which needs it non-null.
		mListView = (ListView) root.findViewById(R.id.my_info_lv);
	}
	/**
	 * Builds 8 rows: type 1 rows at positions 0, 3 and 6, with clickable type 2 rows at 1, 2, 4, 5
	 * and 7. The row click handler rewrites positions 1, 4 and 7 by index, so that layout must
	 * stay fixed.
	 */
	public void initPersonView(){
		mItems.clear();
		//默认item
		mItems.add( new ItemInfo( 1, 0, "", "" ));	
		mItems.add( new ItemInfo( 2, R.drawable.icon_mycard, getResources().getString(R.string.my_wallet), "0"));
		mItems.add( new ItemInfo( 2, R.drawable.icon_cardactive, getResources().getString(R.string.active_card), "0"));
		
		mItems.add( new ItemInfo( 1, 0, "", ""));
		
		
		mItems.add( new ItemInfo( 2, R.drawable.icon_transaction, getResources().getString(R.string.trade_detail), "0"));
		mItems.add( new ItemInfo( 2, R.drawable.icon_rec, getResources().getString(R.string.rec_seller), ""));
		mItems.add( new ItemInfo( 1, 0, "", ""));
		
		mItems.add(new ItemInfo( 2, R.drawable.icon_mysettign, getResources().getString(R.string.my_setting), "0"));
		
		

		
	}
	
	/**
	 * Same layout as the personal list with one extra row: the partner row sits at position 7 and
	 * settings moves to 8, giving 9 rows.
	 */
	public void initParterView(){
		mItems.clear();
		//默认item
		mItems.add( new ItemInfo( 1, 0, "", "" ));	
		mItems.add( new ItemInfo( 2, R.drawable.icon_mycard, getResources().getString(R.string.my_wallet), "0"));
		mItems.add( new ItemInfo( 2, R.drawable.icon_cardactive, getResources().getString(R.string.active_card), "0"));
		mItems.add( new ItemInfo( 1, 0, "", ""));
		
		mItems.add( new ItemInfo( 2, R.drawable.icon_transaction, getResources().getString(R.string.trade_detail), "0"));
		mItems.add( new ItemInfo( 2, R.drawable.icon_rec, getResources().getString(R.string.rec_seller), ""));
		mItems.add( new ItemInfo( 1, 0, "", ""));
		
		mItems.add( new ItemInfo( 2, R.drawable.icon_stuffaccount, getResources().getString(R.string.coo_partner), "0"));
		mItems.add(new ItemInfo( 2, R.drawable.icon_mysettign, getResources().getString(R.string.my_setting), "0"));
		

		
	}
	
	
	/**
	 * True for any token other than the empty string; the whole screen uses the empty token as the
	 * logged-out marker.
	 */
	public boolean isLogin(){
		if ( !"".equals(MiniBayDataManager.access_token) ){
			return true;
		}
		return false;
		
	}
	/**
	 * type picks the row layout (1 or 2); iconId is a drawable resource; title is both the
	 * displayed text and the key the click handler matches on.
	 */
	private class ItemInfo {
		private int type;
		private int iconId;
		private String title;
		private String count;
		
		public ItemInfo( int type, int iconId, String title, String count){
			this.type = type;
			this.iconId = iconId;
			this.title = title;
			this.count = count;
		}
	}
	
	class MyAdapter extends BaseAdapter{

		/**
		 * Creating mItems here means each new adapter discards the previous list; the constructor
		 * fills it with the personal rows as a default.
		 */
		public MyAdapter(){
			mItems = new ArrayList<MyInfoFragment.ItemInfo>();
			initPersonView();
		}
		
		/**
		 * Returns the ItemInfo type, which getView uses to choose between the two row layouts.
		 */
		public int getType(int position){return mItems.get(position).type;}
		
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
			
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			LayoutInflater inflater;
			// A fresh view is inflated on every call, so each type 2 row's listener captures the
			// position it was drawn at.
			switch( getType(position)){
			case 1:
				inflater = LayoutInflater.from(parent.getContext());
				convertView = inflater.inflate(R.layout.my_info_list_item_1, parent, false);
				break;
			case 2:

				inflater = LayoutInflater.from(parent.getContext());
				convertView = inflater.inflate(R.layout.my_info_list_item_2, parent, false);
				convertView.setOnClickListener( new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Settings, recommendation and card-manager rows are checked before the
						// login test, so they open even without a token; every title checked after
						// isLogin needs a session.
						if( mItems.get(position).title.equals(getResources().getString(R.string.my_setting))){
							Intent i = new Intent( getActivity(), SettingActivity.class );
							getActivity().startActivity(i);
						} else if ( mItems.get(position).title.equals(getResources().getString(R.string.rec_seller))){
							Intent i = new Intent( getActivity(), RecommendActivity.class);
							getActivity().startActivity(i);
						} else if ( mItems.get(position).title.equals(getResources().getString(R.string.card_manager))){
							Intent i = new Intent( getActivity(), CardManagerActivity.class );
							getActivity().startActivity(i);
						}
						else if ( !isLogin() ){
							Intent i = new Intent( getActivity(), LoginActivity.class );
							getActivity().startActivity(i);
						} else if ( mItems.get(position).title.equals( getResources().getString(R.string.person_user) )){
							//个人用户
							mItems.get(1).title = getResources().getString(R.string.my_wallet);
							mItems.get(4).iconId = R.drawable.icon_transaction;
							mItems.get(4).title = getResources().getString(R.string.trade_detail);
							mItems.get(7).iconId = R.drawable.icon_stuffaccount;
							mItems.get(7).title = getResources().getString(R.string.coo_partner);
							mAdapter.notifyDataSetChanged();
						} else if ( mItems.get(position).title.equals(getResources().getString(R.string.coo_partner))) {
							//合作商
							mItems.get(1).title = getResources().getString(R.string.card_manager);
							mItems.get(4).iconId = R.drawable.icon_glzh;
							mItems.get(4).title = getResources().getString(R.string.relative_project_list);
							mItems.get(7).iconId = R.drawable.icon_user;
							mItems.get(7).title = getResources().getString(R.string.person_user);
							mAdapter.notifyDataSetChanged();
						} else if ( mItems.get(position).title.equals( getResources().getString(R.string.active_card))){
							Intent i = new Intent( getActivity(), ActiveCardActivity.class );
							getActivity().startActivity(i);
						} else if ( mItems.get(position).title.equals( getResources().getString(R.string.trade_detail))){
							Intent i = new Intent( getActivity(), TradeRecordActivity.class );
							getActivity().startActivity(i);
						} else if ( mItems.get(position).title.equals( getResources().getString(R.string.relative_project_list))){
							Intent i = new Intent( getActivity(), RelativeProjectActivity.class );
							getActivity().startActivity(i);
						} else if ( mItems.get(position).title.equals( getResources().getString(R.string.my_wallet))){
							// An authorized_flag of 0 gets the real-name prompt instead of the
							// wallet; the flag comes from the last member-info reply.
							if( MiniBayDataManager.authorized_flag == 0 ){
								showDialog();
							} else {
								Intent i = new Intent( getActivity(), MyWalletActivity.class );
								getActivity().startActivity(i);
							}
							
						}     
					}
				});
				ImageView img = (ImageView) convertView.findViewById(R.id.info_icon);
				TextView title = (TextView) convertView.findViewById(R.id.info_title);
				// The icon is set as the background rather than the image source.
				img.setBackgroundResource(mItems.get(position).iconId);
				title.setText(mItems.get(position).title);
				break;

			}
			return convertView;
		}

		
	}
	
	private void showDialog(){
		 // show() comes before setContentView on the window, so the dialog's content is replaced
		 // with the custom layout after it is displayed.
		 final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
		 dialog.show();
		 Window window = dialog.getWindow();
		 window.setContentView(R.layout.auth_tips_dialog);
		 window.setGravity(Gravity.CENTER);
		 // Sizes the window to wrap its content instead of the default dialog width.
		 window.setLayout( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	      window.setWindowAnimations( android.R.style.Animation_Dialog );
	      
	      TextView authtv = ( TextView ) window.findViewById( R.id.auth_tip );
	      Button auth = (Button) window.findViewById(R.id.go_auth);
	      
	      authtv.setText( getResources().getString( R.string.auth_tip ));
	      auth.setText( getResources().getString(R.string.real_name_auth));
	      
	      auth.setOnClickListener( new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					 Intent i = new Intent( getActivity(),ModifyControlActivity.class );
				     // The extra tells ModifyControlActivity to open in its real-name
				     // authentication mode; the dialog is dismissed after the activity is started.
				     i.putExtra( "type", ModifyControlActivity.INFO_REALNAME_AUTH );
				     getActivity().startActivity(i);
				     dialog.dismiss();
					
				}
			});
	}
}
