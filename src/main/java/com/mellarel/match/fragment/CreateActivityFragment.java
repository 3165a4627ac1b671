/*
 * Collects a theme, description, time and address for a new activity and submits them to the
 * server. The theme and address arrive as EventBus CreateMessage events. The description arrives
 * either as an event or as the result of EditActivity, and the time comes from a wheel popup and
 * is kept in milliseconds. One shared text watcher recolours the next button whenever the fields
 * change. Submitting checks the fields and sends a CreateActive request behind a loading dialog.
 * On success it posts messages that return the container to the match page and reload the publish
 * list, then clears the form, as closing and going back also do.
 */
package com.mellarel.match.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.http.HttpHandler;
import com.mellarel.R;
import com.mellarel.dialog.LoadingDialog;
import com.mellarel.fragment.BaseFragment;
import com.mellarel.match.message.CreateMessage;
import com.mellarel.match.message.MatchContainerMessage;
import com.mellarel.mine.activity.EditActivity;
import com.mellarel.net.NetManager;
import com.mellarel.net.listener.JSONObjectRequestCallBack;
import com.mellarel.net.params.CreateActive;
import com.mellarel.net.parser.ActiveThemeParser;
import com.mellarel.net.parser.SimpParser;
import com.mellarel.pickerview.TimePopupWindow;
import com.mellarel.pickerview.lib.WheelView;
import com.mellarel.util.Utils;

import de.greenrobot.event.EventBus;

import java.util.Calendar;
import java.util.Date;

/**
 * Receives CreateMessage events only while registered with the default EventBus, which lasts from
 * onCreate to onDestroy.
 */
public class CreateActivityFragment extends BaseFragment implements View.OnClickListener {

    private View mCreateTitle;

    private ImageView mImgCreateClose;

    private TextView mTxtCreateTitle;
    private TextView mTxtCreateNext;
    private TextView mTxtTheme;
    private EditText mTxtDesc;
    private TextView mTxtTime;
    private EditText mTxtAddress;

    /**
     * 毫秒
     */
    private long time;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled edit returns early and leaves the current description in place.
        if (resultCode != Activity.RESULT_OK) return;
        switch (requestCode) {
            // The request code is the edit type passed to Utils.openEditActivity.
            case EditActivity.TYPE_ACTIVE_DESC:
                if (data != null) {
                    String text = data.getStringExtra(EditActivity.KEY_RESULT_STRING);
                    mTxtDesc.setText(text);
                }
                break;
        }
    }

    @Override
    public int getContentViewId() {
        return R.layout.fragment_create_activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void initViews(View contentView) {
        mCreateTitle = getViewById(contentView, R.id.layout_create_active_title);
        mImgCreateClose = (ImageView) getViewById(contentView, R.id.img_create_active_close);
        mTxtCreateNext = (TextView) getViewById(contentView, R.id.txt_create_active_next);

        mTxtTheme = (TextView) getViewById(contentView, R.id.txt_select_theme);
        mTxtDesc = (EditText) getViewById(contentView, R.id.txt_select_desc);
        mTxtTime = (TextView) getViewById(contentView, R.id.txt_select_time);
        mTxtAddress = (EditText) getViewById(contentView, R.id.txt_select_address);

        // One watcher is attached to all four fields, so an edit in any of them re-checks every
        // field, not just the one that changed.
        mTxtTheme.addTextChangedListener(textWatcher);
        mTxtDesc.addTextChangedListener(textWatcher);
        mTxtTime.addTextChangedListener(textWatcher);
        mTxtAddress.addTextChangedListener(textWatcher);

        mTxtTime.setOnClickListener(this);
        mTxtTheme.setOnClickListener(this);
        mTxtDesc.setOnClickListener(this);
        mTxtCreateNext.setOnClickListener(this);
        mImgCreateClose.setOnClickListener(this);
        mTxtAddress.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Clearing the fields fires the watcher, so the next button goes back to white. Resetting
        // time to 0 makes createActive reject the form until a new time is picked.
        mTxtTheme.setText("");
        mTxtDesc.setText("");
        mTxtTime.setText("");
        mTxtAddress.setText("");
        time = 0;
    }


    TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // White marks a form with at least one empty field, and the dark grey colour marks a
            // form with all four filled. Only the colour changes: the button stays clickable, and
            // createActive runs its own checks.
            if (TextUtils.isEmpty(mTxtTheme.getText().toString())
                    || TextUtils.isEmpty(mTxtDesc.getText().toString())
                    || TextUtils.isEmpty(mTxtTime.getText().toString())
                    || TextUtils.isEmpty(mTxtAddress.getText().toString())) {
                mTxtCreateNext.setTextColor(getResources().getColor(R.color.white));
            } else {
                mTxtCreateNext.setTextColor(getResources().getColor(R.color.color_414141));
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public void onClick(View v) {
        MatchContainerMessage message;
        switch (v.getId()) {
            // Close throws away everything entered, then switches the container back to the match
            // page.
            case R.id.img_create_active_close:
                initData();
                message = new MatchContainerMessage();
                message.type = MatchContainerMessage.TYPE.MATCH;
                EventBus.getDefault().post(message);
                break;
            case R.id.txt_create_active_next:
                createActive();
                break;
            // Choosing a theme is left to the container. The chosen theme comes back as a THEME
            // CreateMessage handled in onEventMainThread.
            case R.id.txt_select_theme:
                message = new MatchContainerMessage();
                message.type = MatchContainerMessage.TYPE.SELECT_THEME;
                EventBus.getDefault().post(message);
                break;
            case R.id.txt_select_desc:
                Utils.openEditActivity(getActivity(), EditActivity.TYPE_ACTIVE_DESC);
                break;
            case R.id.txt_select_time:
                // INIT_TYPE and setTime are set on the classes rather than on this popup, so they
                // are applied before the popup is constructed.
                WheelView.INIT_TYPE = WheelView.INIT_SHORT;
                final Calendar instance = Calendar.getInstance();
                instance.setTimeInMillis(System.currentTimeMillis());

                // The years offered run from the current year up to 2100.
                TimePopupWindow.setTime(instance.get(Calendar.YEAR), 2100);
                TimePopupWindow pw = new TimePopupWindow(getActivity(), TimePopupWindow.Type.MONTH_DAY_HOUR_MIN);

                int year = instance.get(Calendar.YEAR);
                int month = instance.get(Calendar.MONTH);
                int day = instance.get(Calendar.DAY_OF_MONTH);
                int hour = instance.get(Calendar.HOUR_OF_DAY);
                int minute = instance.get(Calendar.MINUTE);

                // Hides the keyboard, which the description or address EditText may have opened,
                // before the popup appears at the bottom.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mTxtDesc.getWindowToken(), 0);

                pw.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date) {
                        // The raw milliseconds feed createActive. The formatted text only fills
                        // the field and wakes the watcher.
                        time = date.getTime();
                        mTxtTime.setText(Utils.getTimeMonthDayActive(date));
                        mTxtTime.setTextColor(getResources().getColor(R.color.login_mail_text));
                    }
                });
                pw.showAtLocation(mTxtTime, Gravity.BOTTOM, 0, 0, new Date());

                // Preselects the current moment. Calendar.MONTH counts from zero, so March is
                // passed as 2.
                pw.setTime(year, month, day, hour, minute);
                break;
        }
    }

    /**
     * Under the EventBus onEventMainThread convention this runs on the UI thread, so setText can
     * be called directly. The cast of message.data depends on message.type, and types not listed
     * here are ignored.
     */
    public void onEventMainThread(CreateMessage message) {
        switch (message.type) {
            case THEME:
                ActiveThemeParser.ActiveTheme theme = (ActiveThemeParser.ActiveTheme) message.data;
                mTxtTheme.setText(theme.name);
                break;
            case DESC:
                String desc = (String) message.data;
                mTxtDesc.setText(desc);
                break;
            case ADDRESS:
                String address = (String) message.data;
                mTxtAddress.setText(address);
                break;
        }
    }

    private void createActive() {
        // The dialog is created before validation. If validation fails, it is never shown.
        final LoadingDialog loadingDialog = new LoadingDialog(getActivity());
        CreateActive active = new CreateActive();
        // Checks run in the order theme, description, address, time, so only the first missing
        // item gets a toast. Time is judged by the time field, not by the text shown in mTxtTime.
        if (TextUtils.isEmpty(mTxtTheme.getText())) {
            Utils.showToast("请添加主题");
            return;
        } else if (TextUtils.isEmpty(mTxtDesc.getText())) {
            Utils.showToast("请添加描述");
            return;
        } else if (TextUtils.isEmpty(mTxtAddress.getText())) {
            Utils.showToast("请添加地址");
            return;
        } else if (time == 0) {
            Utils.showToast("请选择日期");
            return;
        } else {
            active.topic = mTxtTheme.getText().toString();
            active.desc = mTxtDesc.getText().toString();
            // The server gets whole seconds as a string: 1700000000123 ms becomes "1700000000",
            // and integer division drops the leftover 123 ms.
            active.time = time / 1000 + "";
            active.place = mTxtAddress.getText().toString();
        }
        HttpHandler handler = NetManager.doCreateActive(active, new JSONObjectRequestCallBack<SimpParser>(new SimpParser()) {
            @Override
            public void onFinish(int code, String message, SimpParser t) {
                loadingDialog.dismiss();
                // A nonzero code comes with a message that is shown, and the form is kept so the
                // user can try again.
                if (code != 0) {
                    Utils.showToast(message);
                    return;
                }
                MatchContainerMessage containerMessage = new MatchContainerMessage();
                containerMessage.type = MatchContainerMessage.TYPE.MATCH;
                // Returns to the match page and marks the switch as a publish, then asks
                // MatchFragment to reload the publish list. The form is cleared last.
                containerMessage.data = MatchContainerMessage.TYPE.PUBLISH;
                EventBus.getDefault().post(containerMessage);
                MatchFragment.MatchFragmentMessage matchFragmentMessage = new MatchFragment.MatchFragmentMessage();
                matchFragmentMessage.type = MatchFragment.MatchFragmentMessage.SHUAXIN_PUBLISH;
                EventBus.getDefault().post(matchFragmentMessage);
                initData();
            }

            @Override
            public void onError(String error) {
                loadingDialog.dismiss();
                Utils.showToast(error);
            }
        });
        // The dialog is given the request's handler, then shown. Both callbacks dismiss it.
        loadingDialog.setHttpHandler(handler);
        loadingDialog.show();
    }

    /**
     * Does the same as the close button: the container returns to the match page and the form and
     * time are cleared.
     */
    public void backPer() {
        MatchContainerMessage message = new MatchContainerMessage();
        message.type = MatchContainerMessage.TYPE.MATCH;
        EventBus.getDefault().post(message);
        initData();
    }
}
