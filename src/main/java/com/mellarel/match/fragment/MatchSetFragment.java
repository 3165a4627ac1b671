/*
 * Lets the user choose whether activity matches and date matches each show men, women or both,
 * using two pairs of checkboxes. Each tick is saved to preferences at once, and the listener
 * re-checks the partner box when a box is cleared while its partner is already clear. The server
 * is told only when the page is hidden: selectDate and selectActive compare the boxes with the
 * snapshot, send a mode code if they differ, and on success post a MatchFragmentMessage so
 * MatchFragment reloads the matching list.
 */
package com.mellarel.match.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.mellarel.R;
import com.mellarel.fragment.BaseFragment;
import com.mellarel.net.NetManager;
import com.mellarel.net.listener.JSONObjectRequestCallBack;
import com.mellarel.net.parser.SimpParser;
import com.mellarel.util.LogUtil;
import com.mellarel.util.PreferencesManager;
import com.mellarel.util.Utils;

import de.greenrobot.event.EventBus;

public class MatchSetFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private CheckBox mCheckActiveMan, mCheckActiveWomen, mCheckDateMan, mCheckDateeWomen;

    private String mParam1;
    private String mParam2;

    private boolean selectActiveMan, selectActiveWomen, selectDateMan, selectDateWomen;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment MatchSetFragment.
     */
    public static MatchSetFragment newInstance(String param1, String param2) {
        MatchSetFragment fragment = new MatchSetFragment();
        // The parameters are kept in the arguments Bundle so they survive the framework recreating
        // the fragment.
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public MatchSetFragment() {
        // Required empty public constructor
    }

    @Override
    public int getContentViewId() {
        return R.layout.fragment_match_set;
    }

    @Override
    public void initViews(View rootView) {
        // Each checkbox is looked up inside its own section layout rather than the whole root.
        View dateView = getViewById(rootView, R.id.layout_set_date);
        View ActiveView = getViewById(rootView, R.id.layout_set_active);

        mCheckActiveMan = getViewById(ActiveView, R.id.check_set_active_man);
        mCheckActiveWomen = getViewById(ActiveView, R.id.check_set_active_women);
        mCheckDateMan = getViewById(dateView, R.id.check_set_date_man);
        mCheckDateeWomen = getViewById(dateView, R.id.check_set_date_women);

        // These snapshot values default to true when nothing is stored and are the baseline for
        // getDateResult and getActiveResult. selectDate and selectActive move them to what they
        // send, so each later comparison is against the setting last sent.
        selectActiveMan = PreferencesManager.getInstance(getActivity().getApplicationContext()).getBoolean("KEY_ACTIVE_MAN", true);
        selectActiveWomen = PreferencesManager.getInstance(getActivity().getApplicationContext()).getBoolean("KEY_ACTIVE_WOMEN", true);
        selectDateMan = PreferencesManager.getInstance(getActivity().getApplicationContext()).getBoolean("KEY_DATE_MAN", true);
        selectDateWomen = PreferencesManager.getInstance(getActivity().getApplicationContext()).getBoolean("KEY_DATE_WOMEN", true);

        // The stored states are applied before the listeners are attached, so restoring them
        // neither re-saves preferences nor triggers the re-check rule in onCheckedChanged.
        mCheckActiveMan.setChecked(selectActiveMan);
        mCheckActiveWomen.setChecked(selectActiveWomen);
        mCheckDateMan.setChecked(selectDateMan);
        mCheckDateeWomen.setChecked(selectDateWomen);

        mCheckActiveMan.setOnCheckedChangeListener(this);
        mCheckActiveWomen.setOnCheckedChangeListener(this);
        mCheckDateMan.setOnCheckedChangeListener(this);
        mCheckDateeWomen.setOnCheckedChangeListener(this);


    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogUtil.d("CRL", "设置fragment " + hidden);
        if (hidden) {
            selectDate();
            selectActive();
        }
    }

    @Override
    public void initData() {
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Each box writes its new state to its preference key at once, before and regardless of
        // any server reply.
        if (mCheckActiveMan == compoundButton) {
            PreferencesManager.getInstance(getActivity().getApplicationContext()).saveBoolean("KEY_ACTIVE_MAN", b);
            // If a box is cleared while its partner is also clear, the partner is re-checked. That
            // setChecked calls this listener again, which saves the partner's true value. For
            // example, with the active pair at man on and women off, clearing man re-checks women
            // and saves KEY_ACTIVE_WOMEN as true.
            if (!b) {
                if (!mCheckActiveWomen.isChecked()) {
                    mCheckActiveWomen.setChecked(true);
                }
            }

        } else if (mCheckActiveWomen == compoundButton) {
            PreferencesManager.getInstance(getActivity().getApplicationContext()).saveBoolean("KEY_ACTIVE_WOMEN", b);

            if (!b) {
                if (!mCheckActiveMan.isChecked()) {
                    mCheckActiveMan.setChecked(true);
                }
            }

        } else if (mCheckDateMan == compoundButton) {
            PreferencesManager.getInstance(getActivity().getApplicationContext()).saveBoolean("KEY_DATE_MAN", b);

            if (!b) {
                if (!mCheckDateeWomen.isChecked()) {
                    mCheckDateeWomen.setChecked(true);
                }
            }
        } else if (mCheckDateeWomen == compoundButton) {
            PreferencesManager.getInstance(getActivity().getApplicationContext()).saveBoolean("KEY_DATE_WOMEN", b);

            if (!b) {
                if (!mCheckDateMan.isChecked()) {
                    mCheckDateMan.setChecked(true);
                }
            }
        }
    }

    /*
    * 4 没有变化, 0 男女都选, 1 只选男生, 2 只选女生
    * */
    public int getDateResult() {

        // Traced example: the snapshot is man true and women true, and the user clears man. The
        // boxes are now false and true, which differs from the snapshot and is not both, nor man
        // only, so the result is 2. Clearing man and ticking it again before leaving restores the
        // snapshot and gives 4.
        return selectDateMan == mCheckDateMan.isChecked() && selectDateWomen == mCheckDateeWomen.isChecked() ? 4 : ((mCheckDateMan.isChecked() && mCheckDateeWomen.isChecked()) ? 0 : (mCheckDateMan.isChecked() && !mCheckDateeWomen.isChecked() ? 1 : 2));

    }

    /*
    * 4 没有变化, 0 男女都选, 1 只选男生, 2 只选女生
    * */
    public int getActiveResult() {

        // Uses the same codes and the same comparison as getDateResult, applied to the activity
        // pair and its snapshot.
        return (selectActiveMan == mCheckActiveMan.isChecked()) && (selectActiveWomen == mCheckActiveWomen.isChecked()) ? 4 : (mCheckActiveMan.isChecked() && mCheckActiveWomen.isChecked() ? 0 : (mCheckActiveMan.isChecked() && !mCheckActiveWomen.isChecked() ? 1 : 2));
    }

    private void selectDate() {
        int setResult = getDateResult();
        // No request is made when nothing changed. The toast appears before the server replies;
        // a failure then shows its own.
        if (setResult != 4) {
            // The snapshot moves before the reply arrives, so a rejected or failed request is not
            // sent again on the next hide unless a box changes again.
            selectDateMan = mCheckDateMan.isChecked();
            selectDateWomen = mCheckDateeWomen.isChecked();
            Utils.showToast("设置已保存");
            // The mode code goes out as its decimal string, such as "1" for men only.
            NetManager.doSetDate(setResult + "", new JSONObjectRequestCallBack<SimpParser>(new SimpParser()) {
                @Override
                public void onFinish(int code, String message, SimpParser simpParser) {
                    // Only code 0 tells MatchFragment to reload the date list. On any other code
                    // or on error, nothing reloads and the server's message is shown.
                    if (code == 0) {
                        MatchFragment.MatchFragmentMessage message1 = new MatchFragment.MatchFragmentMessage();
                        message1.type = MatchFragment.MatchFragmentMessage.TYPE_DATE_CHANGED;
                        EventBus.getDefault().post(message1);
                    } else {
                        Utils.showToast(message);
                    }
                }

                @Override
                public void onError(String message) {
                    Utils.showToast(message);
                }
            });
        }
    }

    private void selectActive() {
        int setResult = getActiveResult();
        // Mirrors selectDate for the activity pair, with its own toast text. A success posts
        // TYPE_ACTIVE_CHANGED so that MatchFragment reloads the activity list.
        if (setResult != 4) {
            selectActiveMan = mCheckActiveMan.isChecked();
            selectActiveWomen = mCheckActiveWomen.isChecked();
            Utils.showToast("设置已保存，重新获取数据中……");
            NetManager.doSetActive(setResult + "", new JSONObjectRequestCallBack<SimpParser>(new SimpParser()) {
                @Override
                public void onFinish(int code, String message, SimpParser simpParser) {
                    // Only code 0 triggers the reload. Any other code shows the server's message
                    // and reloads nothing.
                    if (code == 0) {
                        MatchFragment.MatchFragmentMessage message1 = new MatchFragment.MatchFragmentMessage();
                        message1.type = MatchFragment.MatchFragmentMessage.TYPE_ACTIVE_CHANGED;
                        EventBus.getDefault().post(message1);
                    } else {
                        Utils.showToast(message);
                    }
                }

                @Override
                public void onError(String message) {
                    Utils.showToast(message);
                }
            });
        }
    }

}
