/*
 * Builds the personal page: it shows the signed-in user's nickname, avatar and signature from
 * PersonManager, and turns each entry into a jump to another screen or to logout. initData fills
 * the header only when a stored session id is present. It runs both when the view is created and
 * on every onResume, so edits made elsewhere appear on return. Logout clears local session state
 * and opens the login screen without waiting for the server reply.
 */
package com.mellarel.fragment.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.mellarel.R;
import com.mellarel.YotaApplication;
import com.mellarel.activity.LoginActivity;
import com.mellarel.activity.WebViewActivity;
import com.mellarel.chat.chatuidemo.activity.ChatActivity;
import com.mellarel.mine.PersonManager;
import com.mellarel.mine.activity.PersonSettingActivity;
import com.mellarel.net.NetManager;
import com.mellarel.net.listener.JSONObjectRequestCallBack;
import com.mellarel.net.parser.LogOutParser;
import com.mellarel.net.parser.PersionInfoParser;
import com.mellarel.util.BitmapUtil;
import com.mellarel.util.PreferencesManager;
import com.mellarel.util.Utils;

public class MineFragment extends Fragment implements View.OnClickListener {
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";

	private String mParam1;
	private String mParam2;

	private OnFragmentInteractionListener mListener;
	private ImageView mImgAvatar;
	private TextView mTxtName;
	private TextView mTxtSig;
	PersionInfoParser.PersonInfo info;

	/**
	 * Factory that passes the two strings through the argument Bundle, which the framework keeps
	 * across re-creation; onCreate reads them back.
	 */
	public static MineFragment newInstance(String param1, String param2) {
		MineFragment fragment = new MineFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}

	public MineFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mParam1 = getArguments().getString(ARG_PARAM1);
			mParam2 = getArguments().getString(ARG_PARAM2);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.fragment_mime, container,
				false);
		initUI(rootView);
		initData();
		return rootView;
	}

	/**
	 * Every clickable entry routes to this fragment's onClick, so the ids found here must match
	 * the cases there.
	 */
	private void initUI(View rootView) {
		rootView.findViewById(R.id.layout_avatar)
				.setOnClickListener(this);
		mTxtName = (TextView) rootView
				.findViewById(R.id.mine_name_tv);
		mImgAvatar = (ImageView) rootView
				.findViewById(R.id.mine_head_pic_imageview);
		rootView.findViewById(R.id.txt_mine_active)
				.setOnClickListener(this);
		rootView.findViewById(R.id.txt_mine_tips_set).setOnClickListener(this);
		rootView.findViewById(R.id.mine_advanced_functions_textview)
				.setOnClickListener(this);
		rootView.findViewById(R.id.mine_shared_programs_textview)
				.setOnClickListener(this);
		rootView.findViewById(R.id.btn_mine_log_out).setOnClickListener(this);
		// The signature text goes into the view with id mine_name_textview, while the nickname
		// uses mine_name_tv.
		mTxtSig = (TextView) rootView.findViewById(R.id.mine_name_textview);
	}

	private void initData() {
		// The info reference read here is the one logout later empties with clear().
		info = PersonManager.getInstances().getPersonInfo();
		String sid = PreferencesManager.getInstance(YotaApplication.getContext()).getString("KEY_SID", "");
		// An empty KEY_SID means signed out; the views then keep whatever they showed before.
		if (!TextUtils.isEmpty(sid)) {
			mTxtName.setText(info.nickname);
			if (!TextUtils.isEmpty(info.avatar)) {
				// A new BitmapUtils is built on each call, and the avatar is skipped entirely when
				// its URL is empty.
				BitmapUtils bitmapUtils = new BitmapUtils(getActivity());
				bitmapUtils.display(mImgAvatar, info.avatar,
						new BitmapLoadCallBack<ImageView>() {

							// Failure leaves the image view as it was.
							@Override
							public void onLoadFailed(ImageView container,
									String uri, Drawable drawable) {

							}

							@Override
							public void onLoadCompleted(ImageView container,
									String uri, Bitmap bitmap,
									BitmapDisplayConfig config, BitmapLoadFrom from) {
								// The loaded bitmap is set here after passing through
								// BitmapUtil.toRoundCorner(bitmap, 360), rather than as fetched.
								container.setImageBitmap(BitmapUtil
										.toRoundCorner(bitmap, 360));
							}
						});
			}
			mTxtSig.setText(info.mini_signature);
		}

	}

	/**
	 * Does nothing when no listener is set.
	 */
	public void onButtonPressed(Uri uri) {
		if (mListener != null) {
			mListener.onFragmentInteraction(uri);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Dropping the listener reference lets the detached host be released.
		mListener = null;
	}

	public interface OnFragmentInteractionListener {
		public void onFragmentInteraction(Uri uri);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opens the profile settings; on return, onResume reloads the header.
		case R.id.layout_avatar: {
			Intent cardIntent = new Intent(getActivity(),
					PersonSettingActivity.class);
			startActivity(cardIntent);
		}
			break;
		case R.id.txt_mine_active: {
			Intent webIntent = new Intent(getActivity(), WebViewActivity.class);
			// The KEY_TYPE value chooses which page WebViewActivity opens for each entry.
			webIntent.putExtra(WebViewActivity.KEY_TYPE, WebViewActivity.TYPE_ADAVANCED);
			startActivity(webIntent);
		}
			break;
		case R.id.txt_mine_tips_set: {
			Intent webIntent = new Intent(getActivity(), WebViewActivity.class);
			webIntent.putExtra(WebViewActivity.KEY_TYPE, WebViewActivity.TYPE_QUESTION);
			startActivity(webIntent);
		}
			break;
		case R.id.mine_advanced_functions_textview: {
			Intent webIntent = new Intent(getActivity(), WebViewActivity.class);
			webIntent.putExtra(WebViewActivity.KEY_TYPE, WebViewActivity.TYPE_UNDERSTAND_YOTA);
			startActivity(webIntent);
		}
			break;
		case R.id.mine_shared_programs_textview: {
			Intent chatIntent = new Intent(getActivity(), ChatActivity.class);
			chatIntent.putExtra("userId", "Yota");
			startActivity(chatIntent);
		}
			break;
		case R.id.btn_mine_log_out: {
			// The logout request is sent and not awaited: the stored session id, the cached info
			// and this activity are cleared right after, so onFinish has nothing left to update
			// and only errors are shown as a toast.
			NetManager.doLogOut(new JSONObjectRequestCallBack<LogOutParser>(
					new LogOutParser()) {

				@Override
				public void onError(String message) {
					Utils.showToast(message);
				}

				@Override
				public void onFinish(int code, String message, LogOutParser parser) {

				}
			});
			// Saving an empty KEY_SID is what initData treats as signed out.
			PreferencesManager.getInstance(YotaApplication.getContext()).saveString("KEY_SID", "");
			info.clear();
			Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
			startActivity(loginIntent);
			// Finishing the host activity removes this page from the task, so Back from the login
			// screen doesn't land on it.
			getActivity().finish();
		}
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		initData();
	}

}
