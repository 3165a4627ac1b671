/*
 * Shows another user's profile: a square, swipeable photo pager with dot indicators, a text
 * description built from profile fields, and action buttons whose visibility depends on the yota
 * state with that user. onCreate runs initView before init, so every view, the adapter and the
 * page listener exist before init fills them from the profile that PersonManager holds as the
 * other person. The action buttons start network calls through NetManager, each shown behind a
 * LoadingDialog that is given the call's HttpHandler. A successful yota sets the status to 2 and
 * re-runs init, so init is written to be run more than once on the same views.
 */
package com.mellarel.match.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.http.HttpHandler;
import com.mellarel.R;
import com.mellarel.YotaApplication;
import com.mellarel.activity.WebViewActivity;
import com.mellarel.chat.chatuidemo.activity.ChatActivity;
import com.mellarel.dialog.LoadingDialog;
import com.mellarel.dialog.YotaDialog;
import com.mellarel.dialog.YotaPlusDialog;
import com.mellarel.mine.PersonManager;
import com.mellarel.net.NetManager;
import com.mellarel.net.listener.JSONObjectRequestCallBack;
import com.mellarel.net.parser.PersionInfoParser;
import com.mellarel.net.parser.SimpParser;
import com.mellarel.util.PreferencesManager;
import com.mellarel.util.Utils;
import com.mellarel.view.PlusItem;

import java.util.ArrayList;

/**
 * Activity that owns the profile page; it is its own click listener, and onClick dispatches on the
 * clicked view's id.
 */
public class UserInfoActivity extends Activity implements View.OnClickListener {
	private ViewPager mViewPager;
	private LinearLayout mLayoutIndex;
	private RelativeLayout mLayoutAvatar;
	private TextView mTxtTitle;
	private TextView mTxtAge;
	private TextView mTxtConstellation;
	private TextView mTxtFrom;
	private TextView mTxtDesc;
	private LinearLayout mLayoutMessage;
	private LinearLayout mLayoutYota;
	private RelativeLayout mImgTitleRight;

	private LinearLayout mLayoutZhijieliaotian;
	private LinearLayout mLayoutYotaed;
	private BitmapUtils utils;
	/**
	 * Profile being viewed, read in init; init, onClick, the dialogs and the network callbacks all
	 * read it, and doYota's callbacks change its yotaStatus.
	 */
	PersionInfoParser.PersonInfo personInfo;
	private ViewPagerAdapter adapter;
	/**
	 * Index of the highlighted indicator dot; the page listener clears the dot at this index
	 * before it highlights the dot of the new page.
	 */
	private int selsec = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);
		// The request is made with a null callback, so any result is not handled in this class.
		NetManager.doGetPersonInfo(null);
		// Must come before init, because init uses mTxtTitle, mLayoutIndex, mViewPager and the
		// adapter that initView assigns.
		initView();
		init();
	}

	/**
	 * Fills every view from personInfo; it runs from onCreate and again after a successful yota,
	 * so each step sets its state outright instead of adding to what is already there.
	 */
	private void init() {
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();

		// Setting the avatar area's height to the screen width makes it square; on a screen 1080
		// pixels wide the area is 1080 by 1080.
		RelativeLayout.LayoutParams paramsAvatar = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, width);
		mLayoutAvatar = (RelativeLayout) findViewById(R.id.layout_user_info_top);

		mLayoutAvatar.setLayoutParams(paramsAvatar);
		mLayoutAvatar.getParent().requestLayout();

		utils = new BitmapUtils(getApplicationContext());
		personInfo = PersonManager.getInstances().getOtherPerson();
		if (!TextUtils.isEmpty(personInfo.nickname))
			mTxtTitle.setText(personInfo.nickname);
		// Image URLs in display order: the avatar first, then image0 to image4, skipping empty
		// ones, so the list holds 0 to 6 entries.
		ArrayList<String> list = new ArrayList<String>();
		if (!TextUtils.isEmpty(personInfo.avatar))
			list.add(personInfo.avatar);
		if (!TextUtils.isEmpty(personInfo.image0))
			list.add(personInfo.image0);
		if (!TextUtils.isEmpty(personInfo.image1))
			list.add(personInfo.image1);
		if (!TextUtils.isEmpty(personInfo.image2))
			list.add(personInfo.image2);
		if (!TextUtils.isEmpty(personInfo.image3))
			list.add(personInfo.image3);
		if (!TextUtils.isEmpty(personInfo.image4))
			list.add(personInfo.image4);

		// Clearing the dots first keeps a second run of init from adding a second set.
		mLayoutIndex.removeAllViews();
		// A single photo, or none, gets no dots; with three photos, three dots are added, each
		// with a 20 pixel right margin.
		if (list.size() > 1) {
			for (int i = 0; i < list.size(); i++) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				params.setMargins(0, 0, 20, 0);
				ImageView imgIndex = new ImageView(getApplicationContext());
				imgIndex.setImageResource(R.drawable.user_xiaoyuandian_other);
				if (i == mViewPager.getCurrentItem()) {
					// The dot of the page shown is the highlighted one, so selsec is reset to match
					// it on every rebuild.
					selsec = i;
					imgIndex.setImageResource(R.drawable.user_xiaoyuandian);
				}
				mLayoutIndex.addView(imgIndex, i, params);
			}
		}

		adapter.setData(list);
		adapter.notifyDataSetChanged();

		// sex stays 1 when the field is null or not a number, so those profiles get the boy
		// background like sex "1"; any other number gets the girl background.
		int sex = 1;
		try {
			sex = Integer.parseInt(personInfo.sex);
		} catch (Exception e) {

		}

		if (sex == 1)
			mTxtAge.setBackgroundResource(R.drawable.profile_boy);
		else
			mTxtAge.setBackgroundResource(R.drawable.profile_girl);

		mTxtAge.setText(personInfo.age);

		mTxtConstellation.setText(personInfo.constellation);

		mTxtFrom.setText(personInfo.from);
		StringBuilder builder = new StringBuilder();
		// The fallback text is used only when all the fields the description shows are empty. from
		// is shown in mTxtFrom, not in the description, so district and province stand for it here.
		if (TextUtils.isEmpty(personInfo.height)
				&& TextUtils.isEmpty(personInfo.weight)
				&& TextUtils.isEmpty(personInfo.district) && TextUtils.isEmpty(personInfo.province)
				&& TextUtils.isEmpty(personInfo.school)
				&& TextUtils.isEmpty(personInfo.company)
				&& TextUtils.isEmpty(personInfo.signature)) {
			builder.append("我很神秘哟，你猜一猜。");
		} else {
			builder.append("我");
			// A height or weight of "0" counts as absent. After the height, a comma follows when a
			// weight is shown, otherwise a newline. Height 175 and weight 65 give "我身高175cm,体重65kg"
			// plus a newline.
			if (!TextUtils.isEmpty(personInfo.height)
					&& !"0".equals(personInfo.height)) {
				builder.append("身高");
				builder.append(personInfo.height);
				builder.append("cm");
				if (!TextUtils.isEmpty(personInfo.weight) && !"0".equals(personInfo.weight)) {
					builder.append(",");
				} else {
					builder.append("\n");
				}
			}

			// Weight is shown only next to a non-empty height; weight 65 with an empty height
			// leaves the weight out.
			if (!TextUtils.isEmpty(personInfo.weight)
					&& !"0".equals(personInfo.weight)
					&& !TextUtils.isEmpty(personInfo.height)) {
				builder.append("体重");
				builder.append(personInfo.weight);
				builder.append("kg");
				builder.append("\n");
			}

			if (!TextUtils.isEmpty(personInfo.district)
					|| !TextUtils.isEmpty(personInfo.province)) {
				builder.append("来自于");
				// The two parts are joined with no separator between them.
				builder.append(personInfo.district + personInfo.province);
				builder.append("\n");
			}

			if (!TextUtils.isEmpty(personInfo.school)) {
				builder.append("就读");
				builder.append(personInfo.school);
				builder.append("\n");
			}

			if (!TextUtils.isEmpty(personInfo.company)) {
				builder.append("工作于");
				builder.append(personInfo.company);
				builder.append("\n");
			}

			if (!TextUtils.isEmpty(personInfo.signature)) {
				builder.append(personInfo.signature);
			}
		}

		// Every action is made visible again before the switch hides some of them, so a re-run of
		// init with a new status does not keep buttons hidden by the previous one.
		mLayoutZhijieliaotian.setVisibility(View.VISIBLE);
		mLayoutYotaed.setVisibility(View.VISIBLE);
		mLayoutYota.setVisibility(View.VISIBLE);
		mLayoutMessage.setVisibility(View.VISIBLE);

		mTxtDesc.setText(builder.toString());

		// which action buttons are shown depends on the yota state with this user
		switch (personInfo.yotaStatus) {
		// Status 1 leaves the yota and message actions visible.
		case 1:
			mLayoutZhijieliaotian.setVisibility(View.GONE);
			mLayoutYotaed.setVisibility(View.GONE);
			break;
		// Status 2, the value set after a successful yota, leaves the yotaed and message actions
		// visible.
		case 2:
			mLayoutZhijieliaotian.setVisibility(View.GONE);
			mLayoutYota.setVisibility(View.GONE);
			break;
		// Status 3 leaves only the direct chat action visible.
		case 3:
			mLayoutYotaed.setVisibility(View.GONE);
			mLayoutYota.setVisibility(View.GONE);
			mLayoutMessage.setVisibility(View.GONE);
			break;
		// Status 4 and any unlisted status show the same buttons as status 1.
		case 4:
			mLayoutZhijieliaotian.setVisibility(View.GONE);
			mLayoutYotaed.setVisibility(View.GONE);
			break;
		default:
			mLayoutZhijieliaotian.setVisibility(View.GONE);
			mLayoutYotaed.setVisibility(View.GONE);
			break;
		}

	}

	/**
	 * Looks up the views, registers this activity as click listener on the title and action views,
	 * and attaches the adapter and the page listener; it fills in no profile data.
	 */
	private void initView() {
		mImgTitleRight = (RelativeLayout) findViewById(R.id.img_title_user_right);
		mImgTitleRight.setVisibility(View.VISIBLE);
		mImgTitleRight.setOnClickListener(this);
		mTxtTitle = (TextView) findViewById(R.id.txt_title_title);
		mTxtTitle.setTextColor(getResources().getColor(R.color.white));
		findViewById(R.id.layout_title_left).setOnClickListener(this);
		((ImageView) findViewById(R.id.ivBtnBack))
				.setBackgroundResource(R.drawable.back_iocn_white);

		mViewPager = (ViewPager) findViewById(R.id.viewpager_user_avatar);
		mLayoutIndex = (LinearLayout) findViewById(R.id.layout_user_avatar_index);
		mTxtConstellation = (TextView) findViewById(R.id.txt_user_constellation);
		mTxtFrom = (TextView) findViewById(R.id.txt_user_from);
		mTxtDesc = (TextView) findViewById(R.id.txt_user_info_desc);
		mLayoutMessage = (LinearLayout) findViewById(R.id.layout_user_message);
		mLayoutMessage.setOnClickListener(this);
		mLayoutYota = (LinearLayout) findViewById(R.id.layout_user_yota_yixia);
		mLayoutYota.setOnClickListener(this);
		mLayoutYotaed = (LinearLayout) findViewById(R.id.layout_user_yotaed);
		mLayoutYotaed.setOnClickListener(this);
		mLayoutZhijieliaotian = (LinearLayout) findViewById(R.id.layout_user_zhijieliaotian);
		mLayoutZhijieliaotian.setOnClickListener(this);

		adapter = new ViewPagerAdapter();
		mTxtAge = (TextView) findViewById(R.id.txt_user_age);

		mViewPager.setAdapter(adapter);

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				((ImageView) mLayoutIndex.getChildAt(selsec))
						.setImageResource(R.drawable.user_xiaoyuandian_other);
				selsec = position;
				((ImageView) mLayoutIndex.getChildAt(selsec))
						.setImageResource(R.drawable.user_xiaoyuandian);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_title_left:
			finish();
			break;
		case R.id.img_title_user_right:
			showPlusDialog();
			break;
		case R.id.layout_user_yota_yixia:
			doYota();
			break;
		case R.id.layout_user_message:
			// The count belongs to the signed-in user's own profile, not to the person being
			// viewed.
			int force_yota_count = PersonManager.getInstances().getPersonInfo().force_yota_count;
			// With no chances left, the dialog only offers to open WebViewActivity and starts no
			// chat.
			if (force_yota_count == 0) {
				final YotaDialog dialog = new YotaDialog(this);
				dialog.setTitle("直接聊天");
				dialog.setContent("您的聊天机会已使用完");
				dialog.setLeftText("知道了");
				dialog.setRightText("更多机会");
				dialog.setOnClickYotaDialogListener(new YotaDialog.OnClickYotaDialogListener() {

					@Override
					public void onClickRight() {
						dialog.dismiss();
						Intent intent = new Intent(UserInfoActivity.this,
								WebViewActivity.class);
						startActivity(intent);
					}

					@Override
					public void onClickLeft() {
						dialog.dismiss();
					}
				});
				dialog.show();
			} else {
				final YotaDialog dialog = new YotaDialog(this);
				dialog.setTitle("直接聊天");
				dialog.setContent("您还有" + force_yota_count + "机会直接聊天，是否使用？");
				dialog.setLeftText("取消");
				dialog.setRightText("确定");
				dialog.setOnClickYotaDialogListener(new YotaDialog.OnClickYotaDialogListener() {

					@Override
					public void onClickRight() {
						dialog.dismiss();
						// The chance is spent and saved locally before the chat opens and before
						// the server call, whatever that call returns.
						PersonManager.getInstances().getPersonInfo().force_yota_count--;
						PersonManager.getInstances().getPersonInfo().save();
						Intent intent = new Intent(UserInfoActivity.this,
								ChatActivity.class);
						intent.putExtra("userId", personInfo.username);
						startActivity(intent);
						// With an activeId the server call is doActiveYota, otherwise doDateYota;
						// both callbacks are empty, so their results and errors are ignored.
						if (!TextUtils.isEmpty(personInfo.activeId)) {
							NetManager
									.doActiveYota(
											personInfo.uid,
											personInfo.activeId,
											new JSONObjectRequestCallBack<SimpParser>(
													new SimpParser()) {

												@Override
												public void onFinish(int code,
														String message,
														SimpParser parser) {
												}

												@Override
												public void onError(
														String message) {

												}
											});
						} else {
							NetManager
									.doDateYota(
											personInfo.uid,
											new JSONObjectRequestCallBack<SimpParser>(
													new SimpParser()) {
												@Override
												public void onFinish(int code,
														String message,
														SimpParser parser) {
												}

												@Override
												public void onError(
														String message) {
												}

											});
						}
					}

					@Override
					public void onClickLeft() {
						dialog.dismiss();
					}
				});
				dialog.show();
			}
			break;
		case R.id.layout_user_zhijieliaotian:
			// Opens the chat with no chance check and no server call.
			Intent intent = new Intent(this, ChatActivity.class);
			intent.putExtra("userId", personInfo.username);
			startActivity(intent);
			break;
		}
	}

	/**
	 * Sends a yota through doYotaActive when personInfo has an activeId and through doMatchDate
	 * when it does not, both with the loading dialog showing until the callback runs.
	 */
	private void doYota() {
		if (!TextUtils.isEmpty(personInfo.activeId)) {
			final LoadingDialog loadingDialog = new LoadingDialog(this);
			HttpHandler httpHandler = NetManager.doYotaActive(personInfo.uid,
					personInfo.activeId,
					new JSONObjectRequestCallBack<SimpParser>(new SimpParser()) {

						@Override
						public void onFinish(int code, String message,
								SimpParser parser) {
							loadingDialog.dismiss();
							// Only code 0 counts as success: yotaStatus becomes 2 and init runs
							// again, which switches the buttons to the status 2 set; on any other
							// code the page stays unchanged.
							if (code == 0) {
								personInfo.yotaStatus = 2;
								init();
							}
						}

						@Override
						public void onError(String message) {
							// The activeId branch shows the error message as a toast, while the
							// doMatchDate branch only dismisses the dialog.
							Utils.showToast(message);
							loadingDialog.dismiss();
						}
					});
			loadingDialog.setHttpHandler(httpHandler);
			loadingDialog.show();
		} else {
			final LoadingDialog loadingDialog = new LoadingDialog(this);
			HttpHandler httpHandler = NetManager.doMatchDate(personInfo.uid,
					new JSONObjectRequestCallBack<SimpParser>(new SimpParser()) {

						@Override
						public void onFinish(int code, String message,
								SimpParser parser) {
							loadingDialog.dismiss();
							if (code == 0) {
								personInfo.yotaStatus = 2;
								init();
							}
						}

						@Override
						public void onError(String message) {
							loadingDialog.dismiss();
						}
					});
			loadingDialog.setHttpHandler(httpHandler);
			loadingDialog.show();
		}
	}

	/**
	 * Builds a two-item dialog for reporting or blocking the viewed user; each item sends its own
	 * request for personInfo.uid.
	 */
	private void showPlusDialog() {
		LayoutInflater inflater = LayoutInflater.from(this);
		final YotaPlusDialog plusDialog = new YotaPlusDialog(this);
		plusDialog.setTitle("举报和屏蔽");
		PlusItem item = new PlusItem();
		View v1 = item.getPlusItem(inflater.getContext(),
				plusDialog.getContentGroup());
		item.setConent(R.drawable.tousu, "举报");
		PlusItem item2 = new PlusItem();
		View v2 = item2.getPlusItem(inflater.getContext(),
				plusDialog.getContentGroup());
		item2.setConent(R.drawable.pingbi, "屏蔽");
		plusDialog.addItem(v1);
		plusDialog.addItem(v2);
		v1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final LoadingDialog loadingDialog = new LoadingDialog(
						UserInfoActivity.this);
				HttpHandler httpHandler = NetManager.doReport(personInfo.uid,
						new JSONObjectRequestCallBack<SimpParser>(
								new SimpParser()) {

							@Override
							public void onFinish(int code, String message,
									SimpParser parser) {
								// The success toast appears only for code 0, but both dialogs
								// close on any code and on error.
								if (code == 0) {
									Utils.showToast("举报成功");
								}
								loadingDialog.dismiss();
								plusDialog.dismiss();
							}

							@Override
							public void onError(String message) {
								loadingDialog.dismiss();
								plusDialog.dismiss();
							}
						});
				loadingDialog.setHttpHandler(httpHandler);
				loadingDialog.show();
			}
		});

		v2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final LoadingDialog loadingDialog = new LoadingDialog(
						UserInfoActivity.this);
				HttpHandler httpHandler = NetManager.doBlock(personInfo.uid,
						new JSONObjectRequestCallBack<SimpParser>(
								new SimpParser()) {

							@Override
							public void onFinish(int code, String message,
									SimpParser parser) {
								if (code == 0) {
									// A successful block stores true in preferences under the key
									// of the username followed by "delete".
									PreferencesManager
											.getInstance(
													YotaApplication.getContext())
											.saveBoolean(
													personInfo.username + "delete",
													true);
									Utils.showToast(message);
								}
								loadingDialog.dismiss();
								plusDialog.dismiss();
							}

							@Override
							public void onError(String message) {
								loadingDialog.dismiss();
								plusDialog.dismiss();
							}
						});
				loadingDialog.setHttpHandler(httpHandler);
				loadingDialog.show();
			}
		});
		plusDialog.show();
	}

	/**
	 * Pager adapter that shows one page per image URL in data, each loaded through the activity's
	 * BitmapUtils.
	 */
	private class ViewPagerAdapter extends PagerAdapter {
		private LayoutInflater inflater;
		private ArrayList<String> data = new ArrayList<String>();

		public ViewPagerAdapter() {
			inflater = LayoutInflater.from(UserInfoActivity.this);
		}

		/**
		 * Replaces the list reference instead of copying it; init calls notifyDataSetChanged right
		 * after this.
		 */
		public void setData(ArrayList<String> data) {
			this.data = data;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Inflated with attachToRoot false so that the addView call below adds the page to the
			// container once.
			View imageLayout = inflater.inflate(
					R.layout.item_user_avatar_layout, container, false);
			final ProgressBar spinner = (ProgressBar) imageLayout
					.findViewById(R.id.progressbar_item_user);
			final ImageView img = (ImageView) imageLayout
					.findViewById(R.id.img_item_user_avatar);

			// The spinner stays visible until loading either completes or fails; both callbacks
			// hide it.
			utils.display(img, data.get(position),
					new BitmapLoadCallBack<ImageView>() {

						@Override
						public void onLoadCompleted(ImageView container,
								String uri, Bitmap bitmap,
								BitmapDisplayConfig config,
								BitmapLoadFrom from) {
							container.setImageBitmap(bitmap);
							spinner.setVisibility(View.INVISIBLE);
						}

						@Override
						public void onLoadFailed(ImageView container,
								String uri, Drawable drawable) {
							spinner.setVisibility(View.INVISIBLE);
						}
					});
			// The inflated view is itself the page key, which is why destroyItem removes the
			// object as a view and isViewFromObject compares the two directly.
			container.addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}
	}
}
