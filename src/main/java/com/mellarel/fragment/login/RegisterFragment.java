/*
 * Runs the registration screen: it collects a nickname, password, birthday, sex, optional share
 * code and a cropped avatar, checks them, and posts them to the app server while a separate thread
 * creates a chat account with the same nickname and password. When the server accepts, getPerson
 * fetches the profile, waits for the chat-account thread, and then loginHuanXin signs in to the
 * chat service with the server's username. After sign-in it loads groups, conversations and
 * contacts into memory and the local database, then opens the home page and finishes the activity.
 * The avatar goes from camera (request 128) or gallery (129) into a crop (127) whose output file
 * at mCropParams.uri is both shown and uploaded. mCropParams is created in onAttach, so the result
 * handling, doRegister and onDestroy all rely on that having run.
 */
package com.mellarel.fragment.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.EMLog;
import com.easemob.util.HanziToPinyin;
import com.lidroid.xutils.http.HttpHandler;
import com.mellarel.R;
import com.mellarel.YotaApplication;
import com.mellarel.activity.HomePageActivity;
import com.mellarel.chat.chatuidemo.Constant;
import com.mellarel.chat.chatuidemo.db.UserDao;
import com.mellarel.chat.chatuidemo.domain.User;
import com.mellarel.dialog.LoadingDialog;
import com.mellarel.dialog.PhotoDialog;
import com.mellarel.mine.PersonManager;
import com.mellarel.net.NetManager;
import com.mellarel.net.listener.JSONObjectRequestCallBack;
import com.mellarel.net.params.Register;
import com.mellarel.net.parser.PersionInfoParser;
import com.mellarel.net.parser.RegisterParser;
import com.mellarel.photo.CropHandler;
import com.mellarel.photo.CropHelper;
import com.mellarel.photo.CropParams;
import com.mellarel.pickerview.OptionsPopupWindow;
import com.mellarel.pickerview.TimePopupWindow;
import com.mellarel.pickerview.TimePopupWindow.Type;
import com.mellarel.pickerview.lib.WheelView;
import com.mellarel.util.BitmapUtil;
import com.mellarel.util.CameraUtil;
import com.mellarel.util.LogUtil;
import com.mellarel.util.PreferencesManager;
import com.mellarel.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A simple {@link Fragment} subclass. Use the
 * {@link RegisterFragment#newInstance} factory method to create an instance of
 * this fragment.
 */
public class RegisterFragment extends Fragment implements View.OnClickListener, CropHandler {
	/**
	 * Bundle key for the first newInstance argument; onCreate reads it back into mEmail, which
	 * doRegister sends as params.email.
	 */
	private static final String ARG_EMAIL = "param1";
	private static final String ARG_PARAM2 = "param2";

	private String mEmail;
	private String mParam2;

	private TextView mTitleTv;// 顶部标题
	private EditText mEditName;// 名字
	private TextView mTxtBirthday;// 生日
	private TextView mTxtSexSelect;// 性别
	private EditText mEditPsd;// 密码
	private EditText mEditShareCode;// 分享码
	private TextView mTxtUserTerms, mTxtPrivacyPolicy;// 用户条款、隐私条款
	private TextView mTxtNext;// 下一步标题
	private CheckBox mCheckAgree;// 同意条款checkbox
	private Button mBtnLogin;// 提交注册信息按钮
	private ImageView mImgAvatar;// 用户头像

	/**
	 * Built in onAttach because it needs a Context. Its uri names one cache file that is shared by
	 * the camera capture, the crop output, the avatar check in doRegister and the cleanup in
	 * onDestroy.
	 */
	CropParams mCropParams = null;// 裁剪照片所需要的参数
	/**
	 * Assigned in doRegister. getPerson joins it before the chat login, so chat sign-in never
	 * starts before account creation has finished or failed.
	 */
	private Thread mChatAccountThread;// 注册环信帐号的线程

	/**
	 * 0 means nothing has been picked, and doRegister rejects that. The picker stores its index
	 * plus one, so 男 at index 0 gives 1 and 女 at index 1 gives 2.
	 */
	private int sex = 0;// 男性为1，女性为2，通过性别选择后再赋值
	private int sexual = 0;

	/**
	 * The values travel in the arguments Bundle rather than in fields, so onCreate can still read
	 * them after the system recreates the fragment.
	 */
	public static RegisterFragment newInstance(String param1, String param2) {
		RegisterFragment fragment = new RegisterFragment();
		Bundle args = new Bundle();
		args.putString(ARG_EMAIL, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A fragment built without newInstance has no arguments, and mEmail then stays null all
		// the way into the register request.
		if (getArguments() != null) {
			mEmail = getArguments().getString(ARG_EMAIL);
			mParam2 = getArguments().getString(ARG_PARAM2);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.fragment_register, container, false);
		init(rootView);
		return rootView;
	}

	/**
	 * Binds every view and listener. The register button starts disabled and only the text watcher
	 * enables it.
	 */
	private void init(View rootView) {

		mEditShareCode = (EditText) rootView.findViewById(R.id.edit_person_share_code);
		// On the IME "next" action the keyboard is hidden. Returning true marks the action as
		// handled, so the keyboard's default move to the next field does not happen. The same
		// pattern is used on the name and password fields.
		mEditShareCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				switch (actionId) {
				case EditorInfo.IME_ACTION_NEXT:
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mEditPsd.getWindowToken(), 0);
					break;
				default:
					break;
				}
				return true;
			}
		});

		mImgAvatar = (ImageView) rootView.findViewById(R.id.img_register_avatar);
		mImgAvatar.setOnClickListener(this);

		mEditName = (EditText) rootView.findViewById(R.id.edit_person_name);// 昵称
		mEditName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				switch (actionId) {
				case EditorInfo.IME_ACTION_NEXT:
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mEditName.getWindowToken(), 0);
					break;
				default:
					break;
				}
				return true;
			}
		});

		mTxtBirthday = (TextView) rootView.findViewById(R.id.txt_register_birthday);
		mTxtBirthday.setOnClickListener(this);

		mEditPsd = (EditText) rootView.findViewById(R.id.edit_person_password);// 密码
		mEditPsd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				switch (actionId) {
				case EditorInfo.IME_ACTION_NEXT:
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mEditPsd.getWindowToken(), 0);
					break;
				default:
					break;
				}
				return true;
			}
		});

		mEditPsd.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View view, int i, KeyEvent keyEvent) {
				return false;
			}
		});

		mCheckAgree = (CheckBox) rootView.findViewById(R.id.check_person_agree);

		rootView.findViewById(R.id.layout_title_left).setOnClickListener(this);// 返回按钮

		mTitleTv = (TextView) rootView.findViewById(R.id.txt_title_title);// 顶部标题
		mTxtNext = (TextView) rootView.findViewById(R.id.txt_title_right);// 下一步
		mTxtNext.setOnClickListener(this);

		mTxtUserTerms = (TextView) rootView.findViewById(R.id.txt_user_terms);
		mTxtUserTerms.setOnClickListener(this);

		mTxtPrivacyPolicy = (TextView) rootView.findViewById(R.id.txt_privacy_policy);
		mTxtPrivacyPolicy.setOnClickListener(this);

		mTxtSexSelect = (TextView) rootView.findViewById(R.id.txt_sex_select);
		mTxtSexSelect.setOnClickListener(this);

		mBtnLogin = (Button) rootView.findViewById(R.id.btn_login);
		mBtnLogin.setOnClickListener(this);
		// Starts disabled. It is enabled once any of the three watched fields gets text; it is
		// never disabled again, even if the text is cleared, so doRegister's checks are what
		// actually gate submission.
		mBtnLogin.setEnabled(false);

		// Only name, password and share code are watched. Birthday and sex are set from pickers
		// and are checked only in doRegister.
		mEditName.addTextChangedListener(watcher);
		mEditPsd.addTextChangedListener(watcher);
		mEditShareCode.addTextChangedListener(watcher);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Uses the application context, so the crop parameters do not hold a reference to the
		// activity itself.
		mCropParams = new CropParams(getActivity().getApplicationContext());
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * 实时获取输入框内容，任一输入框有内容时，即可点击提交按钮
	 */
	private TextWatcher watcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// s is the field's full current text, so any non-empty field turns the button on.
			// Clearing a field later does not turn it off again.
			if (!TextUtils.isEmpty(s)) {
				mBtnLogin.setEnabled(true);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_login:
			doRegister();
			break;
		case R.id.img_register_avatar:
			// The dialog offers gallery and camera. Both lead into the same crop step through
			// onActivityResult, and the delete and big-picture choices do nothing here.
			final PhotoDialog photoDialog = new PhotoDialog(getActivity());

			photoDialog.setOnClickPhotoItemListener(new PhotoDialog.OnClickPhotoItemListener() {
				@Override
				public void onClickGralley() {
					// Request 129 returns a content Uri; onActivityResult resolves it to a file
					// path and passes that file to the crop.
					Intent it = new Intent(Intent.ACTION_GET_CONTENT);
					it.setType("image/*");
					startActivityForResult(it, 129);
				}

				@Override
				public void onClickCamera() {
					// 调用系统相机
					mCropParams.uri = CropHelper.buildUri(getContext());
					// A fresh uri is built before each capture. The camera writes there, and
					// request 128 then crops from that same uri.
					Intent it = CropHelper.buildCaptureIntent(mCropParams.uri);
					startActivityForResult(it, 128);
				}

				@Override
				public void onClickDelete() {

				}

				@Override
				public void onClickBigPic() {

				}
			});

			photoDialog.show();

			break;

		case R.id.txt_register_birthday:
			hideSoftInput(view);
			// INIT_TYPE is a static setting read by the wheel views, so each picker sets it just
			// before it is built: SHORT here for the date, LONG for the sex options.
			WheelView.INIT_TYPE = WheelView.INIT_SHORT;
			// A static range applied before the popup is constructed, so it also affects any later
			// time pickers.
			TimePopupWindow.setTime(1910, 1997);
			final TimePopupWindow popupWindow = new TimePopupWindow(getActivity(), Type.YEAR_MONTH_DAY);
			popupWindow.setYear(1990);
			popupWindow.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {
				@Override
				public void onTimeSelect(Date date) {
					// The formatted text is what doRegister sends as the birthday. Until a date is
					// chosen the text is empty and registration is refused.
					mTxtBirthday.setText(Utils.getTime(date));
				}
			});
			popupWindow.showAtLocation(mTxtBirthday, Gravity.BOTTOM, 0, 0, new Date());
			break;

		case R.id.txt_sex_select:
			hideSoftInput(view);
			WheelView.INIT_TYPE = WheelView.INIT_LONG;
			final OptionsPopupWindow pwOptions = new OptionsPopupWindow(getActivity());
			final ArrayList<String> options1Items = new ArrayList<String>();
			options1Items.add("男");
			options1Items.add("女");
			pwOptions.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {
				@Override
				public void onOptionsSelect(int options1, int option2, int options3) {
					mTxtSexSelect.setText(options1Items.get(options1));
					// Maps the picked index to the stored code: index 0 gives sex 1 and index 1
					// gives sex 2, which is then sent as the string "1" or "2".
					sex = options1 + 1;
				}
			});
			pwOptions.setPicker(options1Items);
			// The birthday view is used only to reach the window; the popup itself is placed at
			// the bottom.
			pwOptions.showAtLocation(mTxtBirthday, Gravity.BOTTOM, 0, 0);
			break;

		case R.id.txt_user_terms:
			Utils.showToast("点击用户条款");
			break;
		case R.id.txt_privacy_policy:
			Utils.showToast("点击隐私条款");
			break;
		case R.id.layout_title_left:
			getActivity().onBackPressed();
			break;
		default:
			break;
		}
	}

	/**
	 * 隐藏软键盘
	 */
	private void hideSoftInput(View v) {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancel from any of the three requests ends here, and onCropCancel does nothing, so the
		// avatar stays as it was.
		if (resultCode == Activity.RESULT_CANCELED) {
			onCropCancel();
		} else if (resultCode == Activity.RESULT_OK) {
			CropParams cropParams = getCropParams();

			// Null only if onAttach has not run, because that is where mCropParams is created.
			if (cropParams == null) {
				onCropFailed("CropHandler's params MUST NOT be null!");
				return;
			}

			// There are two chains, each ending in the same crop request: camera 128 → crop 127,
			// and gallery 129 → crop 127. Request 127 then shows the cropped file.
			switch (requestCode) {
			case 128:
				Intent intent = CropHelper.buildCropFromUriIntent(getCropParams());
				startActivityForResult(intent, 127);
				break;
			case 127:
				onPhotoCropped(getCropParams().uri);
				break;
			case 129:
				// data is non-null for a successful ACTION_GET_CONTENT. CameraUtil turns the
				// content Uri into a filesystem path for the crop input.
				String path = CameraUtil.getImagePath(getActivity(), data.getData());
				File file = new File(path);
				// The picked file is only the crop's input: the crop writes to the cache file at
				// mCropParams.uri, which 127 and the later avatar upload then use.
				Intent gralleyIntent = CropHelper.buildCropFromUriIntent(getCropParams());
				gralleyIntent.setDataAndType(Uri.fromFile(file), getCropParams().type);
				startActivityForResult(gralleyIntent, 127);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public Activity getContext() {
		return getActivity();
	}

	@Override
	public void onDestroy() {
		/* 删除裁剪生成的临时文件 */
		if (getCropParams() != null) {
			// Deletes the crop cache file, whether or not it was ever written or uploaded.
			CropHelper.clearCachedCropFile(getCropParams().uri);
		}
		super.onDestroy();
	}

	@Override
	public CropParams getCropParams() {
		return mCropParams;
	}

	@Override
	public void onPhotoCropped(Uri uri) {
		// Decodes the crop output and shows a rounded copy of it. The file itself is left
		// unchanged for upload.
		Bitmap bitmap = CropHelper.decodeUriAsBitmap(getActivity().getApplicationContext(), uri);
		Bitmap photo = BitmapUtil.toRoundCorner(bitmap, 360);
		mImgAvatar.setImageBitmap(photo);
	}

	@Override
	public void onCropCancel() {
	}

	@Override
	public void onCropFailed(String message) {
		// 图片裁剪失败
		Utils.showToast(message);
	}

	/**
	 * Checks run in a fixed order (name, password, terms box, sex, avatar, birthday). Each failure
	 * shows one toast and returns before any network call. Once all pass, the HTTP register
	 * request and the chat-account thread both start.
	 */
	private void doRegister() {
		final String userName = mEditName.getText().toString();
		final String passWord = mEditPsd.getText().toString();
		String errorMsg = null;
		if (TextUtils.isEmpty(userName)) {
			errorMsg = "昵称不能为空";
		} else if (userName.length() < 1 || userName.length() > 30) {
			errorMsg = "用户名为1-30个字符";
		}

		if (!TextUtils.isEmpty(errorMsg)) {
			Utils.showToast(errorMsg);
			return;
		}

		if (TextUtils.isEmpty(passWord)) {
			errorMsg = "密码不能为空";
		} else if (passWord.length() < 8 || passWord.length() > 15) {
			errorMsg = "密码长度为8-15位";
		}
		if (!TextUtils.isEmpty(errorMsg)) {
			Utils.showToast(errorMsg);
			return;
		}

		if (!mCheckAgree.isChecked()) {
			Utils.showToast("请勾选用户条款及隐私条款");
			return;
		}

		if (sex == 0) {
			Utils.showToast("请选择性别");
			return;
		}

		Register params = new Register();
		params.username = userName;
		params.birthday = mTxtBirthday.getText().toString();
		params.password = mEditPsd.getText().toString();
		params.shareCode = mEditShareCode.getText().toString();// 分享码ShareCode
		params.sex = sex + "";

		params.email = mEmail;

		// The avatar check is whether the crop output file exists. Without a finished crop it does
		// not exist and registration stops here.
		File avatar = new File(getCropParams().uri.getPath());
		if (avatar.exists()) {
			params.avatar = avatar;
		} else {
			Utils.showToast("请上传头像");
			return;
		}

		// ---------------------do network------------------------
		if (TextUtils.isEmpty(params.birthday)) {
			Utils.showToast("请选择生日");
			return;
		}

		final LoadingDialog dialog = new LoadingDialog(getActivity());

		// errCode 0 moves on to getPerson; any other code clears the stored KEY_SID and the cached
		// person info and shows the server message.
		HttpHandler handler = NetManager.doRegister(params, new JSONObjectRequestCallBack<RegisterParser>(
				new RegisterParser()) {
			@Override
			public void onFinish(int errCode, String message, RegisterParser result) {
				dialog.dismiss();
				if (errCode == 0) {
					getPerson();
				} else {
					// Wiping the session id and profile means a rejected registration leaves no
					// partial login state behind.
					PreferencesManager.getInstance(YotaApplication.getContext()).saveString("KEY_SID", "");
					PersonManager.getInstances().getPersonInfo().clear();
					Utils.showToast(message);
				}
			}

			@Override
			public void onError(String message) {
				dialog.dismiss();
				Utils.showToast(message);
			}
		});

		// Chat account creation runs on its own thread alongside the HTTP register call; the chat
		// login in getPerson waits for it. A chat-side failure is only logged and does not stop the
		// HTTP flow.
		mChatAccountThread = new Thread(new Runnable() {
			@Override
			public void run() {

				try {
					// call createAccountOnServer 将用户名和密码注册到环信服务器
					EMChatManager.getInstance().createAccountOnServer(userName, passWord);
					// Only a successful chat-account creation records the username in the
					// application. On failure only a debug log is written.
					YotaApplication.getInstance().setUserName(userName);
				} catch (final EaseMobException e) {
					LogUtil.d("CRL", "注册失败");
				}
			}
		});
		mChatAccountThread.start();

		// The dialog gets the request handler before it is shown; both callbacks dismiss it.
		dialog.setHttpHandler(handler);
		dialog.show();
	}

	/**
	 * 获取个人信息
	 */
	private void getPerson() {
		// Second request in the chain, run only after the server accepted the registration. Chat
		// login happens only if this also returns errCode 0.
		final LoadingDialog dialog = new LoadingDialog(getActivity());
		HttpHandler handler = NetManager.doGetPersonInfo(new JSONObjectRequestCallBack<PersionInfoParser>(
				new PersionInfoParser()) {
			@Override
			public void onFinish(int errCode, String message, PersionInfoParser result) {
				dialog.dismiss();
				if (errCode == 0) {
					// The chat login uses the username returned by the server, not the typed
					// nickname, together with the password still in the field. It starts once the
					// chat account thread is done, waited for off the main thread.
					final String username = result.personInfo.username;
					// join blocks, so the wait runs on its own thread rather than on the UI
					// thread.
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								// An interrupt is swallowed, and the login below still goes ahead.
								mChatAccountThread.join();
							} catch (InterruptedException e) {
							}
							// loginHuanXin creates and shows a dialog, so the call is posted back
							// to the UI thread.
							getActivity().runOnUiThread(new Runnable() {
								public void run() {
									loginHuanXin(username, mEditPsd.getText().toString());
								}
							});
						}
					}).start();
				} else {
					// Same reset as a failed registration: cleared session id and profile, then
					// the server message.
					PreferencesManager.getInstance(YotaApplication.getContext()).saveString("KEY_SID", "");
					PersonManager.getInstances().getPersonInfo().clear();
					Utils.showToast(message);
				}
			}

			@Override
			public void onError(String message) {
				dialog.dismiss();
				Utils.showToast(message);
			}
		});

		dialog.setHttpHandler(handler);
		dialog.show();
	}

	/**
	 * Builds the in-memory contact map from the server's contact names and adds three fixed
	 * entries. It stores the map in the application and in UserDao, then saves the blacklist and
	 * fetches groups. Any EaseMobException propagates to loginHuanXin, which logs it and still
	 * opens the home page.
	 */
	private void processContactsAndGroups() throws EaseMobException {
		// 每次登陆都去获取好友list
		List<String> usernames = EMContactManager.getInstance().getContactUserNames();
		EMLog.d("roster", "contacts size: " + usernames.size());
		Map<String, User> userlist = new HashMap<String, User>();
		for (String username : usernames) {
			User user = new User();
			user.setUsername(username);
			// No nick has been set yet, so the header is always derived from the username here.
			setUserHearder(username, user);
			userlist.put(username, user);
		}
		// 添加user"申请与通知"
		User newFriends = new User();
		newFriends.setUsername(Constant.NEW_FRIENDS_USERNAME);
		String strChat = getString(R.string.Application_and_notify);
		newFriends.setNick(strChat);
		// The fixed entries are put after the real contacts, so a contact with the same key would
		// be replaced.
		userlist.put(Constant.NEW_FRIENDS_USERNAME, newFriends);
		// 添加"群聊"
		User groupUser = new User();
		String strGroup = getString(R.string.group_chat);
		groupUser.setUsername(Constant.GROUP_USERNAME);
		groupUser.setNick(strGroup);
		// An empty header keeps these fixed entries out of the letter groups.
		groupUser.setHeader("");
		userlist.put(Constant.GROUP_USERNAME, groupUser);

		// 添加"聊天室"
		User chatRoomItem = new User();
		String strChatRoom = getString(R.string.chat_room);
		chatRoomItem.setUsername(Constant.CHAT_ROOM);
		chatRoomItem.setNick(strChatRoom);
		chatRoomItem.setHeader("");
		userlist.put(Constant.CHAT_ROOM, chatRoomItem);

		// 存入内存
		YotaApplication.getInstance().setContactList(userlist);
		// 存入db
		System.out.println("----------------" + userlist.values().toString());
		UserDao dao = new UserDao(getActivity());
		List<User> users = new ArrayList<User>(userlist.values());
		// Persists the same values that were just placed in memory, including the three fixed
		// entries.
		dao.saveContactList(users);

		// 获取黑名单列表
		List<String> blackList = EMContactManager.getInstance().getBlackListUsernamesFromServer();

		// The blacklist fetched from the server is saved through the contact manager.
		EMContactManager.getInstance().saveBlackList(blackList);

		// 获取群聊列表
		EMGroupManager.getInstance().getGroupsFromServer();
	}

	/**
	 * Sets the section letter used to group a contact. The nick is used if present, otherwise the
	 * username. A leading digit gives "#", e.g. "3abc" → "#". Otherwise the first character's
	 * pinyin target is used, uppercased, and anything outside a–z falls back to "#".
	 */
	protected void setUserHearder(String username, User user) {
		String headerName = null;
		if (!TextUtils.isEmpty(user.getNick())) {
			headerName = user.getNick();
		} else {
			headerName = user.getUsername();
		}

		// The new-friends entry gets an empty header, matching the other fixed entries.
		if (username.equals(Constant.NEW_FRIENDS_USERNAME)) {
			user.setHeader("");
		} else if (Character.isDigit(headerName.charAt(0))) {
			user.setHeader("#");
		} else {
			user.setHeader(HanziToPinyin.getInstance().get(headerName.substring(0, 1)).get(0).target.substring(0, 1)
					.toUpperCase());
			char header = user.getHeader().toLowerCase().charAt(0);
			// Compares the lowercase form, so a first letter such as 'Z' from 'z' passes while
			// symbols fall back to "#".
			if (header < 'a' || header > 'z') {
				user.setHeader("#");
			}
		}
	}

	/**
	 * 登陆环信
	 */
	private void loginHuanXin(final String userName, final String psw) {
		final LoadingDialog dialog = new LoadingDialog(getActivity());
		EMChatManager.getInstance().login(userName, psw, new EMCallBack() {

			@Override
			public void onSuccess() {
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						// Credentials are stored in the application only after a successful login.
						YotaApplication.getInstance().setUserName(userName);
						YotaApplication.getInstance().setPassword(psw);

						// A failure while loading groups, conversations or contacts is only
						// printed. The nick update and the move to the home page still follow.
						try {
							// 加载所有本地群和会话，并获取好友list
							EMGroupManager.getInstance().loadAllGroups();
							EMChatManager.getInstance().loadAllConversations();
							processContactsAndGroups();
						} catch (Exception e) {
							e.printStackTrace();
						}
						// 更新当前用户的nickname
						boolean updatenick = EMChatManager.getInstance().updateCurrentUserNick(
								YotaApplication.currentUserNick.trim());
						dialog.dismiss();
						// Starting the home page and finishing this activity means Back does not
						// return to registration.
						Intent intent = new Intent(getActivity(), HomePageActivity.class);
						startActivity(intent);

						getActivity().finish();
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {

			}

			@Override
			public void onError(int code, final String message) {
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						Utils.showToast(message);
						dialog.dismiss();
					}
				});
			}
		});
		// Shown after login has been requested; either callback dismisses it.
		dialog.show();
	}
}
