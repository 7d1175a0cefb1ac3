/*
 * Shows a profile page for the user whose id arrives as the "uid" extra. The page loads that user
 * with a type-5 Task and fills its views when the result reaches refresh. refresh then decides
 * whether this is the signed-in user's own page by comparing MainService.user with the loaded
 * user, and that choice drives which buttons, unread badges and labels appear. Clicks open other
 * screens or send Tasks: type-32 results flip the follow state, and type-41 requests go with
 * resetting the shared unread counters in MainService. Screens opened under NEWUSER that return
 * RESULT_OK replace uid and reload the page in place.
 */
package com.landedor.ui.single;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.landedor.fenzu.ui.R;
import com.landedor.logic.MainService;
import com.landedor.manager.SendObjManager;
import com.landedor.model.Task;
import com.landedor.model.User;
import com.landedor.ui.base.BaseActivity;
import com.landedor.ui.user.UserActivity;
import com.landedor.ui.useritem.UserGroupActivity;
import com.landedor.utils.StringUtils;
import com.landedor.utils.UrlUtils;
import com.landedor.view.CircularImage;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

/**
 * fansFl, messageFl, noticeFl, avatarLl and avatarCiv are looked up only in refresh, so they stay
 * null until the first type-5 result arrives; user is also null until then.
 */
public class UserInfoActivity extends BaseActivity {

	/**
	 * Request code for screens that may hand back another user's id; onActivityResult reloads the
	 * page with it.
	 */
	public final static int NEWUSER = 1;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private User user;
	/**
	 * Id of the profile shown: 0 when the intent has no "uid" extra, -1 when a NEWUSER result
	 * lacks one, otherwise the id passed in or returned.
	 */
	private long uid;
	private Button editBt, followBt;
	private ImageButton moreBt;
	private ListView listView;
	/**
	 * Exposed through getPage; the refresh button resets it to 1 and nothing else in this class
	 * changes it.
	 */
	private int page = 1;
	private LinearLayout avatarLl, progressLl;
	private CircularImage avatarCiv;
	private TextView noneTv;
	private FrameLayout fansFl, noticeFl, messageFl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userinfo);
		uid = getIntent().getLongExtra("uid", 0);

		editBt = (Button) findViewById(R.id.userinfo_bt_edit);
		followBt = (Button) findViewById(R.id.userinfo_bt_follow);
		followBt.setOnClickListener(this);

		progressLl = (LinearLayout) findViewById(R.id.userinfo_ll_progress);
		// The progress layout stays visible until refresh has filled the page from a type-5
		// result.
		progressLl.setVisibility(View.VISIBLE);

		moreBt = findImageButtonById(R.id.userinfo_ib_more);
		moreBt.setOnClickListener(this);

		findImageButtonById(R.id.userinfo_ib_back).setOnClickListener(this);
		findImageButtonById(R.id.userinfo_ib_refresh).setOnClickListener(this);

		findLinearLayoutById(R.id.userinfo_ll_fans).setOnClickListener(this);
		findLinearLayoutById(R.id.userinfo_ll_message).setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		// onStart runs on every return to the foreground, so coming back from any screen opened
		// here fetches the profile again.
		super.onStart();
		// The more button is shown only when the signed-in user's id equals the requested uid;
		// this checks uid before loading, while refresh later checks the loaded user.
		if(MainService.user != null&&MainService.user.getId() == uid){
			moreBt.setVisibility(View.VISIBLE);
		}else{
			moreBt.setVisibility(View.GONE);
		}
		// task type 5: load user info
		new Task(actID, 5, UrlUtils.getUserInfo(uid));
	}

	@Override
  public void onClick(View v) {
	  switch (v.getId()) {
	    case R.id.userinfo_ib_back:
	    	finishThis();
	    	break;
	    case R.id.userinfo_ib_refresh:
	    	progressLl.setVisibility(View.VISIBLE);
	    	// Resets paging before reloading the same uid.
	    	page = 1;
	    	new Task(actID, 5, UrlUtils.getUserInfo(uid));
	    	break;
	    case R.id.userinfo_ib_more:
	    	Intent intentUserInfoMore = new Intent(UserInfoActivity.this, UserInfoMoreActivity.class);
				startActivity(intentUserInfoMore);
				animationForNew();
	    	break;
	    // Without a signed-in user this opens login instead; otherwise the request is built from
	    // the follow state at click time, and the type-32 result flips that state in refresh.
	    case R.id.userinfo_bt_follow:
	    	if(MainService.user==null){//没有登录
	    		Intent intentLogin = new Intent(this, LoginActivity.class);
					startActivity(intentLogin);
					animationForNew();
	    	}else{
	    		// task type 32: follow / unfollow
	    		new Task(actID, 32, UrlUtils.follow(user.isIs_followed(), user.getId()));
	    	}
	    	break;
	    case R.id.userinfo_bt_edit:
	    	Intent intentInfoSet = new Intent(UserInfoActivity.this, InfoSetActivity.class);
				startActivity(intentInfoSet);
				animationForNew();
	    	break;
	    case R.id.userinfo_tv_follow:
	    	Intent intent = new Intent(this, UserActivity.class);
	  		intent.putExtra("uid", user.getId());
	  		intent.putExtra("title", "关注");
	  		intent.putExtra("action", "follow_list");
	  		// Started for a result so that a screen reached from here can return RESULT_OK with a
	  		// new uid under NEWUSER.
	  		startActivityForResult(intent, NEWUSER);
	  		animationForNew();
	  		break;
	    case R.id.userinfo_ll_fans:
	    	if(user == null) break;//资料还没有加载
	    	// On the signed-in user's own page with unread fans, a type-41 request for "fans" is
	    	// sent and the shared counter and badge are reset before the list opens, so the badge
	    	// is gone on return.
	    	if(MainService.newFans > 0 && user.getId()==MainService.user.getId()){
					// task type 41: clear unread count
					new Task(actID, 41, UrlUtils.clearMessageCount("fans"));
					MainService.newFans = 0;
					fansFl.setVisibility(View.GONE);
				}
	    	Intent intentFans = new Intent(this, UserActivity.class);
	  		intentFans.putExtra("uid", user.getId());
	  		intentFans.putExtra("title", "粉丝");
	  		intentFans.putExtra("action", "fans_list");
	  		startActivityForResult(intentFans, NEWUSER);
	  		animationForNew();
	  		break;
	    case R.id.userinfo_ll_message:
	    	if(user == null) break;
	    	// Same clearing step as for fans, using the "leaveword" counter and the message badge.
	    	if(MainService.newMessage > 0 && user.getId()==MainService.user.getId()){
					new Task(actID, 41, UrlUtils.clearMessageCount("leaveword"));
					MainService.newMessage = 0;
					messageFl.setVisibility(View.GONE);
				}
	    	Intent intentMessage = new Intent(this, MessageActivity.class);
	  		intentMessage.putExtra("uid", user.getId());		
	  		startActivityForResult(intentMessage, NEWUSER);
	  		animationForNew();
	  		break;
	    case R.id.userinfo_tv_favorite:
	    	// Favorites open only on the signed-in user's own page; on another user's page the
	    	// click does nothing.
	    	if(MainService.user!=null&&user.getId()==MainService.user.getId()){
	    		Intent intentFavorite = new Intent(this, FavoriteActivity.class);
				startActivity(intentFavorite);
				animationForNew();
	    	}
	    	break;
	    case R.id.userinfo_ll_notice:
	    	// Same clearing step for notices; refresh makes the notice layout visible only on the
	    	// own page.
	    	if(MainService.newNotice > 0 && user.getId()==MainService.user.getId()){
					new Task(actID, 41, UrlUtils.clearMessageCount("notice"));
					MainService.newNotice = 0;
					noticeFl.setVisibility(View.GONE);
				}
	    	Intent intentNotice = new Intent(this, NoticeActivity.class);
	  		// Notices open for the signed-in user, not for the profile shown.
	  		intentNotice.putExtra("uid", MainService.user.getId());
	  		startActivity(intentNotice);
	  		animationForNew();
	  		break;
	    case R.id.userinfo_tv_group://qq分组
	    	startUserItemAct(UserGroupActivity.class, "fenzu", "QQ分组");
	    	break;
	  }
  }
	
	//通用投稿进入界面，只做进入，不做其他操作
	private void startUserItemAct(Class userItemActClass,String type,String typeName){
		// With a user signed in, the shown user is added to SendObjManager under this activity's
		// actID, and that actID is passed as an extra with the user's id and nickname; without
		// one, login opens and this page closes.
		if(MainService.hasUser()){
			SendObjManager.getInstance().add(actID, user);
			Intent shaituIntent = new Intent(UserInfoActivity.this, userItemActClass);
			shaituIntent.putExtra("actID", actID);
			shaituIntent.putExtra("uid", user.getId());
			shaituIntent.putExtra("nickname", user.getNickname());
			shaituIntent.putExtra("type", type);
			shaituIntent.putExtra("typeName", typeName);
			startActivity(shaituIntent);
			animationForNew();
		}else{
			startActivityForNew(new Intent(UserInfoActivity.this, LoginActivity.class));
			finish();
		}
	}

	private void finishThis() {
		finish();
		animationForOld();
	}

	@Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	  super.onActivityResult(requestCode, resultCode, data);
	  // Only RESULT_OK is handled; any other result leaves the page as it was.
	  if(resultCode==RESULT_OK)	{
		  switch (requestCode) {
          case NEWUSER:   // 打开新主页返回
          	progressLl.setVisibility(View.VISIBLE);
          	// The returned id replaces uid, so the refresh button and later onStart calls load
          	// this user too.
          	uid = data.getLongExtra("uid", -1);
          	new Task(actID, 5, UrlUtils.getUserInfo(uid));	  
	        break;
	      default:
	        break;
	    }
	  }
  }

	@Override
	public void refresh(Task task) {
		switch (task.getTaskType()) {
			case 5:
				user = (User)task.getData();	
				//判断是否为自己的页面：看加载到的用户，uid 可能已换成别的用户
				if(MainService.user != null&&MainService.user.getId() == user.getId()){
					//自己的页面
					user.setVerify(MainService.user.getVerify());//用于显示认证信息
					// Replaces the shared signed-in user object with the freshly loaded one, so
					// code reading MainService.user sees current counts and fields.
					MainService.user = user;
					// Edit stays hidden on both branches; the follow button shows only on another
					// user's page.
					editBt.setVisibility(View.GONE);
					followBt.setVisibility(View.GONE);
				}else{
					//朋友的页面
					followBt.setVisibility(View.VISIBLE);	
					editBt.setVisibility(View.GONE);
				}	
				// Each type-5 result replaces the CircularImage in avatarLl. A late image is set
				// only while it is still the avatar of the newest view, whose tag holds its URL.
				avatarLl = findLinearLayoutById(R.id.userinfo_ll_avatar);
				// Clearing the layout drops the previous avatar view, so repeated loads never
				// stack two images.
				avatarLl.removeAllViews();
				avatarCiv = new CircularImage(this);
				avatarLl.addView(avatarCiv, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
				// The default image stays when the URL is blank or loading fails, since
				// onLoadingFailed does nothing.
				avatarCiv.setImageDrawable(getDrawable(R.drawable.default_avatar));
				String avatar = user.getAvatar();
				avatarCiv.setTag(avatar);
				if(StringUtils.isNotBlank(avatar)){
					imageLoader.loadImage(avatar, new ImageLoadingListener() {	
						@Override
						public void onLoadingStarted(String imageUri, View view) {}							
						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {}								
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							// The tag check drops images from an earlier load: if user A's avatar
							// finishes after user B's view was added with B's URL as its tag, A's
							// URI differs and the bitmap is ignored.
							if(avatarCiv!=null && loadedImage!=null && imageUri.equals(avatarCiv.getTag())){
								avatarCiv.setImageBitmap(loadedImage);
							}
						}								
						@Override
						public void onLoadingCancelled(String imageUri, View view) {}
					});
				}
				
				String nickname = user.getNickname();
				TextView nicknameTv = (TextView) findViewById(R.id.userinfo_tv_nickname);
				nicknameTv.setText(nickname);
				
				// Only the title is shortened: a 6-character nickname like "abcdef" becomes
				// "abcd..." before the page suffix, while the nickname view keeps the full name;
				// length counts Java chars.
				if(nickname.length() > 4){
					nickname = nickname.substring(0, 4) + "...";
				}
				TextView titleTv = (TextView) findViewById(R.id.userinfo_tv_title);
				titleTv.setText(nickname + " 的主页");
				
				TextView locationTv = (TextView) findViewById(R.id.userinfo_tv_location);
				locationTv.setText(user.getGenderString() + " " + user.getPosition());
				
				TextView xuanyanTv = (TextView) findViewById(R.id.userinfo_tv_xuanyan);
				xuanyanTv.setText(user.getDeclaration());
				
				TextView followTv = (TextView) findViewById(R.id.userinfo_tv_follow);
				followTv.setOnClickListener(this);
				followTv.setText("关注 " + user.getFollow_count());

				// Unread badges read counters held in MainService and show only for a positive
				// count on the own page; fansFl is kept so the fans click can hide it.
				int newFans = MainService.newFans;
				fansFl = (FrameLayout) findViewById(R.id.userinfo_fl_fans_new);
				if(newFans > 0 && user.getId()==MainService.user.getId()){
					fansFl.setVisibility(View.VISIBLE);
					TextView fansNewTv = findTextViewById(R.id.userinfo_tv_fans_new);
					fansNewTv.setText("" + newFans);
				}else{
					fansFl.setVisibility(View.GONE);
				}

				TextView fansTv = (TextView) findViewById(R.id.userinfo_tv_fans);
				fansTv.setText("粉丝 " + user.getFans_count());
				
				int newMessage = MainService.newMessage;
				messageFl = (FrameLayout) findViewById(R.id.userinfo_fl_message_new);
				if(newMessage > 0 && user.getId()==MainService.user.getId()){
					messageFl.setVisibility(View.VISIBLE);
					TextView messageNewTv = findTextViewById(R.id.userinfo_tv_message_new);					
					messageNewTv.setText("" + newMessage);
				}else{
					messageFl.setVisibility(View.GONE);
				}

				TextView messageTv = (TextView) findViewById(R.id.userinfo_tv_message);
				messageTv.setText("留言 " + user.getMessage_count());
				
				TextView flowerTv = (TextView) findViewById(R.id.userinfo_tv_flower);
				flowerTv.setText("鲜花 " + user.getBei_favorite_count());
				
				TextView eggTv = (TextView) findViewById(R.id.userinfo_tv_egg);
				eggTv.setText("鸡蛋 " + user.getEgg_count());
				
				TextView favoriteTv = (TextView) findViewById(R.id.userinfo_tv_favorite);
				favoriteTv.setOnClickListener(this);
				// The own page shows the user's collection count; another user's page shows
				// getBei_collection_count under a different label.
				if(MainService.user!=null && user.getId()==MainService.user.getId()){
					favoriteTv.setText("收藏 " + user.getCollection_count());
				}else{
					favoriteTv.setText("被收藏 " + user.getBei_collection_count());
				}
				
				TextView shaituTv = findTextViewById(R.id.userinfo_tv_shaitu);
				shaituTv.setOnClickListener(this);
				shaituTv.setText("美图（" + user.getShaitu_count() + "）");
				
				TextView zipaiTv = findTextViewById(R.id.userinfo_tv_zipai);
				zipaiTv.setOnClickListener(this);
				zipaiTv.setText("自拍（" + user.getZipai_count() + "）");
				
				TextView bizhiTv = findTextViewById(R.id.userinfo_tv_bizhi);
				bizhiTv.setOnClickListener(this);
				bizhiTv.setText("壁纸（" + user.getBizhi_count() + "）");
				
				TextView rijiTv = findTextViewById(R.id.userinfo_tv_riji);
				rijiTv.setOnClickListener(this);
				rijiTv.setText("日记（" + user.getRiji_count() + "）");
				
				TextView touxiangTv = findTextViewById(R.id.userinfo_tv_touxiang);
				touxiangTv.setOnClickListener(this);
				touxiangTv.setText("个性头像（" + user.getTouxiang_count() + "）");
				
				TextView qianmingTv = findTextViewById(R.id.userinfo_tv_qianming);
				qianmingTv.setOnClickListener(this);
				qianmingTv.setText("个性签名（" + user.getQianming_count() + "）");
				
				TextView wangmingTv = findTextViewById(R.id.userinfo_tv_wangming);
				wangmingTv.setOnClickListener(this);
				wangmingTv.setText("个性网名（" + user.getWangming_count() + "）");
				
				TextView groupTv = findTextViewById(R.id.userinfo_tv_group);
				groupTv.setOnClickListener(this);
				groupTv.setText("QQ分组（" + user.getFenzu_count() + "）");
				
				LinearLayout noticeLl = findLinearLayoutById(R.id.userinfo_ll_notice);
				noticeLl.setOnClickListener(this);
				// The notice section exists only on the own page, so noticeFl is assigned only on
				// that branch.
				if(MainService.user!=null&&user.getId()==MainService.user.getId()){
					noticeLl.setVisibility(View.VISIBLE);
					TextView noticeTv = findTextViewById(R.id.userinfo_tv_notice);
					noticeTv.setText("通知（" + user.getNotice_count() + "）");
					
					int newNotice = MainService.newNotice;
					noticeFl = (FrameLayout) findViewById(R.id.userinfo_fl_notice_new);
					if(newNotice > 0&&user.getId()==MainService.user.getId()){
						noticeFl.setVisibility(View.VISIBLE);
						TextView noticeNewTv = findTextViewById(R.id.userinfo_tv_notice_new);
						noticeNewTv.setText("" + newNotice);
					}else{
						noticeFl.setVisibility(View.GONE);
					}
				}else{
					noticeLl.setVisibility(View.GONE);
				}
				
				// The progress layout is hidden only after every field is set, and the follow
				// button is then styled from the loaded flag.
				progressLl.setVisibility(View.GONE);
				
				setFollowed();
			break;
			case 32:
				// The type-32 result toggles the local flag instead of reloading, so the button
				// follows each completed request while the counts shown stay as last loaded.
				boolean followed = user.isIs_followed();
				user.setIs_followed(!followed);
				setFollowed();
				break;
			default:
			  break;
		}
	}
	
	private void setFollowed(){
		// Reads user, so it runs only after a type-5 result has set it; a followed user gets the
		// unfollow label and style, any other gets the add-follow label and style.
		if(user.isIs_followed()){
			followBt.setText("取消关注");
			followBt.setBackgroundDrawable(getDrawable(R.drawable.write_bt_bg_unpress));
		}else{
			followBt.setText("加关注");
			followBt.setBackgroundDrawable(getDrawable(R.drawable.bt_write_add_follow));
		}
	}
	
	/**
	 * 获得页数
	 */
	public int getPage() {
		return page;
	}

	/**
	 * 获得用户ID
	 */
	public long getUid() {
		return uid;
	}
}
