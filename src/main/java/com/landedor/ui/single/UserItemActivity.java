/*
 * Shows one user's profile page and routes taps from it to related screens. The uid comes from the
 * launching intent, and onStart asks for that user's info as a type-5 Task. refresh receives the
 * result, stores it in the user field and fills every view from it, including the follow button
 * through setFollowed. onClick reads that stored user to send follow toggles (type 32) or
 * count-clearing requests (type 41), or to open list screens. Whether the page is the session
 * user's own is decided by comparing ids with the static MainService.user, and the new-item badges
 * come from MainService's static counters.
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

import com.landedor.app.GexingClient;
import com.landedor.config.Urls;
import com.landedor.fenzu.ui.R;
import com.landedor.logic.MainService;
import com.landedor.manager.SendObjManager;
import com.landedor.model.Task;
import com.landedor.model.User;
import com.landedor.ui.base.BaseActivity;
import com.landedor.ui.favorite.GroupFavriteActivity;
import com.landedor.ui.user.UserActivity;
import com.landedor.ui.useritem.UserGroupActivity;
import com.landedor.utils.StringUtils;
import com.landedor.utils.UrlUtils;
import com.landedor.view.CircularImage;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UserItemActivity extends BaseActivity {

	/**
	 * Request code for the follow, fans and message screens; a RESULT_OK reply carrying a "uid"
	 * extra makes onActivityResult reload the page for that user.
	 */
	public static final int NEWUSER = 1;
	/**
	 * Shared loader singleton used only to fetch the avatar bitmap in refresh.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	
	/**
	 * Badge frames for new fans, messages and notices; they are looked up in refresh, so they stay
	 * null until a profile has loaded, and noticeFl is set only when the profile is the session
	 * user's.
	 */
	private FrameLayout fansFl;
	private FrameLayout messageFl;
	private FrameLayout noticeFl;
	
	
	/**
	 * Id of the profile being shown; 0 when the intent has no "uid" extra, and replaced by the id
	 * returned in onActivityResult.
	 */
	private long uid;
	/**
	 * Reset to 1 by the refresh button and exposed through getPage; nothing else in this class
	 * changes it.
	 */
	private int page = 1;

	private Button editBt; // 编辑资料按钮
	private Button followBt; // 关注按钮
	private LinearLayout progressLl;
	private ImageButton moreBt;

	/**
	 * Last profile delivered by a type-5 task; null until the first result reaches refresh.
	 */
	private User user;

	private LinearLayout avatarLl;
	private CircularImage avatarCiv;

	@SuppressWarnings("unused")
	private TextView noneTv;
	@SuppressWarnings("unused")
	private ListView listView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.useritem);

		uid = getIntent().getLongExtra("uid", 0);

		editBt = (Button) findViewById(R.id.userinfo_bt_edit);
		editBt.setOnClickListener(this);

		followBt = (Button) findViewById(R.id.userinfo_bt_follow);
		followBt.setOnClickListener(this);

		progressLl = (LinearLayout) findViewById(R.id.userinfo_ll_progress);
		// The spinner stays visible until refresh has filled in a type-5 result.
		progressLl.setVisibility(View.VISIBLE);

		moreBt = findImageButtonById(R.id.userinfo_ib_more);
		moreBt.setOnClickListener(this);

		findImageButtonById(R.id.userinfo_ib_back).setOnClickListener(this);
		findImageButtonById(R.id.userinfo_ib_refresh).setOnClickListener(this);
		findLinearLayoutById(R.id.userinfo_ll_fans).setOnClickListener(this);
		findLinearLayoutById(R.id.userinfo_ll_message).setOnClickListener(this);
		findLinearLayoutById(R.id.userinfo_ll_wangming).setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// The "more" button is shown only when the requested uid is the logged-in user's own id;
		// this uses uid, not the fetched record.
		if (MainService.user != null && MainService.user.getId() == uid) {
			moreBt.setVisibility(View.VISIBLE);
		} else {
			moreBt.setVisibility(View.GONE);
		}

		// onStart runs on every return to this screen, so the profile is fetched again each time,
		// for example after the edit screen closes.
		new Task(actID, 5, UrlUtils.getUserInfo(uid));

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.userinfo_ib_back:
			finishThis();
			break;

		// 刷新本页面
		case R.id.userinfo_ib_refresh:
			// Shows the spinner again and re-requests the same uid; refresh hides it once the data
			// arrives.
			progressLl.setVisibility(View.VISIBLE);
			page = 1;
			new Task(actID, 5, UrlUtils.getUserInfo(uid));
			break;

		// 跳转到更多页面
		case R.id.userinfo_ib_more:
			Intent intentUserInfoMore = new Intent(this,
					UserInfoMoreActivity.class);
			startActivity(intentUserInfoMore);
			animationForNew();
			break;

		// 关注或取消关注按钮
		case R.id.userinfo_bt_follow:
			// 没登录时
			if (MainService.user == null) {
				// Following needs a session, so a guest is sent to the login screen instead.
				Intent intentLogin = new Intent(this, LoginActivity.class);
				startActivity(intentLogin);
				animationForNew();
				break;
			}

			// 发送关注或取消关注消息
			new Task(actID, 32, UrlUtils.follow(
					user.isIs_followed(), user.getId()));

			// The button is not changed here; it flips only when refresh receives the type-32
			// result.
			break;

		// 编辑资料页面
		case R.id.userinfo_bt_edit:
			Intent intentInfoSet = new Intent(this, InfoSetActivity.class);
			startActivity(intentInfoSet);
			animationForNew();
			break;

		// 关注页面
		case R.id.userinfo_tv_follow:
			// The follow list is started for a result so that picking a user there can reload this
			// page with that user's id.
			Intent intent = new Intent(this, UserActivity.class);
			intent.putExtra("uid", user.getId());
			intent.putExtra("title", "关注");
			intent.putExtra("action", "follow_list");
			startActivityForResult(intent, NEWUSER);
			animationForNew();
			break;

		// 粉丝页面
		case R.id.userinfo_ll_fans:
			if (user == null) break; // 资料还没有加载
			// Viewing your own fans clears the server-side new-fans count, zeroes the static
			// counter and hides the badge at once, without waiting for the type-41 reply.
			if (MainService.newFans > 0 && user.getId() == MainService.user.getId()) {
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

		// 留言
		case R.id.userinfo_ll_message:
			if (user == null) break;
			// Same clearing pattern as for fans, using the "leaveword" count and the message
			// badge.
			if (MainService.newMessage > 0 && user.getId() == MainService.user.getId()) {
				new Task(actID, 41, UrlUtils.clearMessageCount("leaveword"));
				MainService.newMessage = 0;
				messageFl.setVisibility(View.GONE);
			}
			Intent intentMessage = new Intent(this, MessageActivity.class);
			intentMessage.putExtra("uid", user.getId());
			startActivityForResult(intentMessage, NEWUSER);
			animationForNew();
			break;

		// 收藏的QQ分组
		case R.id.userinfo_tv_favorite:
			// 只对自己的收藏跳转
			if (MainService.user != null && user.getId() == MainService.user.getId()) {
				startFavoriteAct(GroupFavriteActivity.class, "fenzu", "QQ分组");
			}
			break;

		// 通知
		case R.id.userinfo_ll_notice:
			// The notice row is hidden in refresh whenever the shown profile is not the session
			// user's, and its click listener is attached only there.
			if (MainService.newNotice > 0 && user.getId() == MainService.user.getId()) {
				new Task(actID, 41, UrlUtils.clearMessageCount("notice"));
				MainService.newNotice = 0;
				noticeFl.setVisibility(View.GONE);
			}
			Intent intentNotice = new Intent(this, NoticeActivity.class);
			intentNotice.putExtra("uid", MainService.user.getId());
			startActivity(intentNotice);
			animationForNew();
			break;

		// QQ分组页面
		case R.id.userinfo_tv_qianming:
		// The signature text and the nickname row both open the group list for this profile.
		case R.id.userinfo_ll_wangming:
			if (user == null) break;
			startUserItemAct(UserGroupActivity.class, "fenzu", "QQ分组");
			break;

		}
	}

	/**
	 * Opens a favorites screen, passing the content type key and its display label as extras.
	 */
	protected void startFavoriteAct(Class favoriteActClass, String type, String typeName) {
		Intent intent = new Intent(this, favoriteActClass);
		intent.putExtra("type", type);
		intent.putExtra("typeName", typeName);
		startActivity(intent);
		animationForNew();

	}

	/**
	 * 启动用户内容页面
	 * @param userItemActClass 
	 * @param type type类型
	 * @param typeName type的中文名
	 */
	private void startUserItemAct(Class userItemActClass, String type, String typeName) {
		// Registers the whole User object with SendObjManager under this activity's actID, then
		// passes that same actID in the intent along with the uid and nickname.
		SendObjManager.getInstance().add(actID, user);
		Intent shaituIntent = new Intent(this, userItemActClass);
		shaituIntent.putExtra("actID", actID);
		shaituIntent.putExtra("uid", user.getId());
		shaituIntent.putExtra("nickname", user.getNickname());
		shaituIntent.putExtra("type", type);
		shaituIntent.putExtra("typeName", typeName);
		startActivity(shaituIntent);
		animationForNew();
	}

	/**
	 * Closes the page and plays the backward transition animation.
	 */
	private void finishThis() {
		finish();
		animationForOld();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only the NEWUSER request code is handled; when the result has no "uid" extra, -1 is used
		// as the id.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case NEWUSER:
				progressLl.setVisibility(View.VISIBLE);
				uid = data.getLongExtra("uid", -1);
				new Task(actID, 5, UrlUtils.getUserInfo(uid));
				break;

			}
		}

	}

	@Override
	public void refresh(Task task) {
		// Dispatches on the task type: 5 carries a User to display, and 32 is the reply to a
		// follow toggle.
		switch (task.getTaskType()) {

		// 获得用户信息
		case 5:
			user = (User) task.getData();
			// On the user's own profile the fetched record replaces the session user, so the
			// verify value is copied over first to keep the session's value; on any other profile
			// the session user stays untouched. The fetched record decides, since uid may already
			// name another user.
			if (MainService.user != null && MainService.user.getId() == user.getId()) {
				user.setVerify(MainService.user.getVerify());
				MainService.user = user;
				editBt.setVisibility(View.VISIBLE);
				followBt.setVisibility(View.GONE);
			} else {
				followBt.setVisibility(View.VISIBLE);
				editBt.setVisibility(View.GONE);
			}
			// The avatar container is emptied and given a new CircularImage on every load, so the
			// field always points at the newest view.
			avatarLl = findLinearLayoutById(R.id.userinfo_ll_avatar);
			avatarLl.removeAllViews();
			avatarCiv = new CircularImage(this);
			avatarLl.addView(avatarCiv, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			avatarCiv.setImageDrawable(getDrawable(R.drawable.default_avatar));
			String avatar = user.getAvatar();
			// The avatar view starts with the default image and carries the URL as its tag; the
			// loaded bitmap replaces it only when both are non-null and the tag is still its URL.
			avatarCiv.setTag(avatar);
			if (StringUtils.isNotBlank(avatar)) {
                // The listener reads the avatarCiv field, not a local, so a late bitmap from an
                // earlier load is compared against the newest view's tag and dropped when the URLs
                // differ.
                imageLoader.loadImage(avatar, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }
                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    }
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        if (avatarCiv != null && loadedImage != null && imageUri.equals(avatarCiv.getTag())) {
                            avatarCiv.setImageBitmap(loadedImage);
                        }
                    }
                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                });
			}

			String nickname = user.getNickname();
			TextView nicknameTv = (TextView) findViewById(R.id.userinfo_tv_nickname);
			nicknameTv.setText(nickname);

			// Only the title is shortened: for example "abcdefg" becomes "abcd..." followed by "
			// 的主页", while the nickname view keeps the full name. length counts UTF-16 units.
			if (nickname.length() > 4) {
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

			// The new-fans badge appears only on the user's own profile and only while the static
			// counter is above zero.
			int newFans = MainService.newFans;
			fansFl = (FrameLayout) findViewById(R.id.userinfo_fl_fans_new);
			if (newFans > 0 && user.getId() == MainService.user.getId()) {
				fansFl.setVisibility(View.VISIBLE);
				TextView fansNewTv = findTextViewById(R.id.userinfo_tv_fans_new);
				fansNewTv.setText("" + newFans);
			} else {
				fansFl.setVisibility(View.GONE);
			}

			TextView fansTv = (TextView) findViewById(R.id.userinfo_tv_fans);
			fansTv.setText("粉丝 " + user.getFans_count());

			// The message badge follows the same rule, using MainService.newMessage.
			int newMessage = MainService.newMessage;
			messageFl = (FrameLayout) findViewById(R.id.userinfo_fl_message_new);
			if (newMessage > 0 && user.getId() == MainService.user.getId()) {
				messageFl.setVisibility(View.VISIBLE);
				TextView messageNewTv = findTextViewById(R.id.userinfo_tv_message_new);
				messageNewTv.setText("" + newMessage);
			} else {
				messageFl.setVisibility(View.GONE);
			}

			TextView messageTv = (TextView) findViewById(R.id.userinfo_tv_message);
			messageTv.setText("留言 " + user.getMessage_count());

			TextView flowerTv = (TextView) findViewById(R.id.userinfo_tv_flower);
			flowerTv.setText("鲜花 " + user.getBei_favorite_count());

			TextView eggTv = (TextView) findViewById(R.id.userinfo_tv_egg);
			eggTv.setText("鸡蛋 " + user.getEgg_count());

			final TextView favoriteTv = (TextView) findViewById(R.id.userinfo_tv_favorite);
			favoriteTv.setOnClickListener(this);
			// On your own profile the favorites count is requested from the server; on other
			// profiles the "被收藏" total from the User is shown instead.
			if (MainService.user != null && user.getId() == MainService.user.getId()) {
				RequestParams params = new RequestParams();
				params.put("abaca_action", "api_my_favor");
				params.put("abaca_module", "myfavor");
				params.put("uid", Long.toString(user.getId()));

				GexingClient.getInstance().get(Urls.Z_MOBILE_GEXING_COM, params, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						try {
							JSONObject jsonObject = new JSONObject(content);
							if(jsonObject.has("data")) {
								// The count is read from data.favorite_type.fenzu.num. If any of
								// those keys is missing, a JSONException sends control to the
								// catch branch below.
								int count = jsonObject.getJSONObject("data").getJSONObject("favorite_type").getJSONObject("fenzu").getInt("num");
								favoriteTv.setText("收藏 " + count);
							} else {
								// 总收藏数减去其他类型的收藏数
								favoriteTv.setText("收藏 "
										+ (user.getCollection_count()
												- user.getBizhi_collection_count()
												- user.getQianming_collection_count() 
												- user.getRiji_collection_count()
												- user.getShaitu_collection_count()
												- user.getWangming_collection_count()
												- user.getSingle_touxiang_collection_count()
												- user.getZipai_collection_count()
												- user.getTouxiang_collection_count()));
							}
						} catch (JSONException e) {
							// The fallback subtracts the eight other collection counts from the
							// total, so a total of 20 with the others summing to 15 shows 5.
							// onFailure leaves the text as the layout or an earlier load set it.
							favoriteTv.setText("收藏 "
									+ (user.getCollection_count()
												- user.getBizhi_collection_count()
												- user.getQianming_collection_count() 
												- user.getRiji_collection_count()
												- user.getShaitu_collection_count()
												- user.getWangming_collection_count()
												- user.getSingle_touxiang_collection_count()
												- user.getZipai_collection_count()
												- user.getTouxiang_collection_count()));
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
					}

				});
			} else {
				favoriteTv.setText("被收藏 " + user.getBei_collection_count());
			}

			// Each category label shows the count from the fetched User inside full-width
			// parentheses.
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
			qianmingTv.setText("QQ分组（" + user.getFenzu_count() + "）");

			TextView wangmingTv = findTextViewById(R.id.userinfo_tv_wangming);
			wangmingTv.setOnClickListener(this);
			wangmingTv.setText("个性网名（" + user.getWangming_count() + "）");

			LinearLayout noticeLl = findLinearLayoutById(R.id.userinfo_ll_notice);
			noticeLl.setOnClickListener(this);
			// The notice row and its badge are shown only on your own profile; otherwise the whole
			// row is hidden.
			if (MainService.user != null && user.getId() == MainService.user.getId()) {
				TextView noticeTv = findTextViewById(R.id.userinfo_tv_notice);
				noticeTv.setText("通知（" + user.getNotice_count() + "）");

				int newNotice = MainService.newNotice;
				noticeFl = (FrameLayout) findViewById(R.id.userinfo_fl_notice_new);
				if (newNotice > 0 && user.getId() == MainService.user.getId()) {
					noticeFl.setVisibility(View.VISIBLE);
					TextView noticeNewTv = findTextViewById(R.id.userinfo_tv_notice_new);
					noticeNewTv.setText("" + newNotice);
				} else {
					noticeFl.setVisibility(View.GONE);
				}
			} else {
				noticeLl.setVisibility(View.GONE);
			}
			// The spinner is hidden only after all views are filled, and the follow button is then
			// drawn from the fetched is_followed flag.
			progressLl.setVisibility(View.GONE);
			setFollowed();
			break;

		// 关注与取消关注
		case 32:
			// The task's data is not read here; every type-32 result inverts the local flag, and
			// setFollowed redraws the button.
			boolean followed = user.isIs_followed();
			user.setIs_followed(!followed);
			setFollowed();
			break;

		}
	}

	/**
	 * Chooses the follow button's label and background from the current user's is_followed flag;
	 * it needs user to be set.
	 */
	private void setFollowed() {
		if (user.isIs_followed()) {
			followBt.setText("取消关注");
			followBt.setBackgroundDrawable(getDrawable(R.drawable.write_bt_bg_unpress));
		} else {
			followBt.setText("加关注");
			followBt.setBackgroundDrawable(getDrawable(R.drawable.bt_write_add_follow));
		}
	}

	/**
	 * Returns the page number, which this class only ever sets to 1.
	 */
	public int getPage() {
		return page;
	}

	/**
	 * Returns the uid currently shown, which onActivityResult may have replaced since onCreate.
	 */
	public long getUid() {
		return uid;
	}

}
