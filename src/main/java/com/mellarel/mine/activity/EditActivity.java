/*
 * Shows one text editor whose title, starting text and length limit depend on the integer type
 * passed in the launching intent. On confirm, text for the four profile types is written into the
 * shared PersonManager profile object. The two activity types instead post a CreateMessage on the
 * default EventBus. Each successful save returns the text as a result and closes the screen, while
 * a live counter shows current length against the limit.
 */
package com.mellarel.mine.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mellarel.R;
import com.mellarel.match.message.CreateMessage;
import com.mellarel.mine.PersonManager;
import com.mellarel.net.parser.PersionInfoParser;
import com.mellarel.util.Utils;

import de.greenrobot.event.EventBus;

public class EditActivity extends Activity implements View.OnClickListener{

	// 编辑类型字段
	public static final String KEY_EDIT_TYPE = "KEY_EDIT_TYPE";
	/**
	 * Extra key under which the saved text is handed back to the caller through setResult.
	 */
	public static final String KEY_RESULT_STRING = "KEY_RESULT_STRING";
	// 标题类型
	public static final int TYPE_TITLE = 0;
	// 昵称类型
	public static final int TYPE_NICK = 1;
	// 学校类型
	public static final int TYPE_SCHOOL = 2;
	// 公司类型
	public static final int TYPE_COMPANY = 3;
	//活动描述
	public static final int TYPE_ACTIVE_DESC = 4;
	//活动地址
	public static final int TYPE_ACTIVE_ADDRESS = 5;

	
	
	private TextView mTxtTitle, mTxtTitleRight ,mTxtCount ;// 标题，右边确定按钮，字数统计
	
	private EditText mEdit;//输入框
	
	private int type;//  类型
	
	PersionInfoParser.PersonInfo info;
	
	/**
	 * Maximum accepted length for the current type: 250 for the signature and 10 for every other
	 * listed type.
	 */
	private int totolCount;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit);
		initView();
		initData();
	}
	
	// 初始化视图
	private void initView(){
			mTxtTitle = (TextView) findViewById(R.id.txt_title_title);
			mTxtTitleRight = (TextView) findViewById(R.id.txt_title_right);
			mTxtTitleRight.setVisibility(View.VISIBLE);
			mTxtTitleRight.setOnClickListener(this);
			mTxtTitleRight.setText("确定");

			findViewById(R.id.layout_title_left).setOnClickListener(this);
			
			mEdit = (EditText)findViewById(R.id.edit_content);

			mTxtCount  = (TextView)findViewById(R.id.txt_edit_count);
	}
	
	// 初始化值
	private void initData() {
		// A missing extra falls back to TYPE_TITLE; a value outside 0..5 matches no case, so the
		// title stays unset and the limit stays 0, making any non-empty input too long.
		int type = getIntent().getIntExtra(KEY_EDIT_TYPE, TYPE_TITLE);
		// This is the singleton's own object, so saveEdit changes the shared profile in place.
		info = PersonManager.getInstances().getPersonInfo();
		String editText = null;
		this.type = type ;
		switch (type) {
		case TYPE_TITLE:
			mTxtTitle.setText("修改个人签名");
			editText = info.signature;
			totolCount = 250;
			break;
		case TYPE_NICK:
			mTxtTitle.setText("修改昵称");
			editText = info.nickname;
			totolCount = 10;
			break;
		case TYPE_SCHOOL:
			mTxtTitle.setText("修改学校");
			editText = info.school;
			totolCount = 10;
			break;
		case TYPE_COMPANY:
			mTxtTitle.setText("修改公司");
			editText = info.company;
			totolCount = 10;
			break;
		// Activity description and address open with an empty field; nothing is prefilled.
		case TYPE_ACTIVE_DESC:
			mTxtTitle.setText("活动描述");
			totolCount = 10;
			break;
		case TYPE_ACTIVE_ADDRESS:
			mTxtTitle.setText("活动地址");
			totolCount = 10;
		default:
			break;
		}
		int textLength = 0;
		// Null or empty starting text leaves the field blank and the counter at 0/limit; a
		// nickname "Tom" shows 3/10.
		if (!TextUtils.isEmpty(editText)) {
			mEdit.setText(editText);
			textLength = editText.length();
		}
		mTxtCount.setText(""+textLength+"/"+totolCount);
		mEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The counter only updates while within the limit; past it a toast appears and the
				// counter keeps its last in-range value, e.g. an 11th nickname character leaves
				// 10/10, while the text itself is not trimmed here.
				if (s.length() <= totolCount) {
					mTxtCount.setText(""+s.toString().length()+"/"+totolCount);
				}else {
					Utils.showToast("超过输入最大限制了");
				}
			}
		});
	}


	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.layout_title_left:
			onBackPressed();// 直接返回
			break;
		case R.id.txt_title_right:
			saveEdit();
			break;

		default:
			break;
		}

	}

	// 设置之后保存数据
	private void saveEdit() {
		// Empty input, or input over the limit shown in the counter, is not saved and the screen
		// stays open.
		if (TextUtils.isEmpty(mEdit.getText().toString())) {
			Utils.showToast("请输入");
		} else if (mEdit.getText().length() > totolCount) {
			Utils.showToast("超过输入最大限制了");
		} else {
			// The raw field content is saved untrimmed, so whitespace-only input passes the empty
			// check.
			String getText = mEdit.getText().toString();
			// Profile types only set a field on the shared PersonInfo; nothing here writes it
			// anywhere else.
			switch (type) {
			case TYPE_TITLE:
				info.signature = getText;
				break;
			case TYPE_NICK:
				info.nickname = getText;
				break;
			case TYPE_SCHOOL:
				info.school = getText;
				break;
			case TYPE_COMPANY:
				info.company = getText;
				break;
			case TYPE_ACTIVE_DESC:
				// Activity fields go out as events tagged DESC or ADDRESS, for whatever
				// CreateMessage subscriber is registered.
				CreateMessage message = new CreateMessage();
				message.type = CreateMessage.TYPE.DESC;
				message.data = getText;
				EventBus.getDefault().post(message);
				break;
			case TYPE_ACTIVE_ADDRESS:
				CreateMessage message1 = new CreateMessage();
				message1.type = CreateMessage.TYPE.ADDRESS;
				message1.data = getText;
				EventBus.getDefault().post(message1);
				break;

			default:
				break;
			}

			// A result is returned for every type, including the ones that posted an event.
			Intent intent = new Intent();
			intent.putExtra(KEY_RESULT_STRING, getText);
			setResult(RESULT_OK, intent);
			finish();
		}
	}
}
