/*
 * Hosts three screens in one container and switches between them on MatchContainerMessage events
 * from EventBus. initViews adds all three in one transaction and posts a MATCH message.
 * onEventMainThread passes each of the four handled types to showFragment, which hides all three
 * screens and shows the chosen one. Registering in onCreate and unregistering in onDestroy mark
 * the period in which messages reach it.
 */
package com.mellarel.match.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.mellarel.R;
import com.mellarel.fragment.BaseFragment;
import com.mellarel.match.message.MatchContainerMessage;

import de.greenrobot.event.EventBus;

public class MatchContainerFragment extends BaseFragment implements View.OnClickListener {

    private FragmentManager mFragmentManager;
    private MatchFragment matchFragment;

    private CreateActivityFragment mFragmentCreate;
    private SelectTitleFragment selectTitleFragment;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The subscription stays active while the fragment is hidden, so messages still switch
        // screens then.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {

    }


    @Override
    public int getContentViewId() {
        return R.layout.fragment_match_container;
    }

    @Override
    public void initViews(View rootView) {
        // Uses the manager this fragment belongs to, not getChildFragmentManager, so the three
        // screens sit beside this fragment in that manager.
        mFragmentManager = getFragmentManager();
        matchFragment = new MatchFragment();
        mFragmentCreate = new CreateActivityFragment();
        selectTitleFragment = new SelectTitleFragment();
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        // All three are added visible to the same container; the MATCH message posted below is
        // what hides the create and theme screens.
        fragmentTransaction.add(R.id.layout_match_container, matchFragment);
        fragmentTransaction.add(R.id.layout_match_container, mFragmentCreate);
        fragmentTransaction.add(R.id.layout_match_container, selectTitleFragment);
        fragmentTransaction.commit();
        MatchContainerMessage message = new MatchContainerMessage();
        message.type = MatchContainerMessage.TYPE.MATCH;
        EventBus.getDefault().post(message);
    }

    @Override
    public void initData() {

    }


    private void showFragment(MatchContainerMessage message) {
        // Hiding all three first leaves only the chosen screen visible after the commit.
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        transaction.hide(matchFragment);
        transaction.hide(mFragmentCreate);
        transaction.hide(selectTitleFragment);

        Fragment fragment = null;
        switch (message.type) {
            case MATCH:
                fragment = matchFragment;
                if (message.data != null) {
                    MatchContainerMessage.TYPE matchType = (MatchContainerMessage.TYPE) message.data;
                }
                break;
            case PUBLISH:
                // The publish list is one of the match screen's tabs.
                fragment = matchFragment;
                break;
            case CREATE_ACTIVE:
                fragment = mFragmentCreate;
                break;
            case SELECT_THEME:
                fragment = selectTitleFragment;
                break;

        }
        transaction.show(fragment).commit();
    }

    public void onEventMainThread(MatchContainerMessage message) {
        switch (message.type) {
            case MATCH:
                showFragment(message);
                break;
            case PUBLISH:
                showFragment(message);
                break;
            case CREATE_ACTIVE:
                showFragment(message);
                break;
            case SELECT_THEME:
                showFragment(message);
                break;
        }
    }


    /**
     * Forwards to the match screen; matchFragment is null until initViews runs.
     */
    public void refreshPushActive() {
        matchFragment.refreshPushActive();
    }

    public boolean isShowCreate() {
        // Reads the create screen's hidden flag, so this is true from the add in initViews until a
        // showFragment call hides it.
        return !mFragmentCreate.isHidden();
    }

    public CreateActivityFragment getmFragmentCreate() {
        return mFragmentCreate;
    }

    public MatchFragment getMatchFragment(){
        return matchFragment;
    }
}
