/*
 * Pop-up with up to three wheels for picking indices from nested string lists. setPicker stores
 * the lists and the linkage flag and then refreshes the wheels. updateOptions2 reloads wheel 2 and
 * then always calls updateOptions3, which reloads wheel 3. In linked mode, scrolling wheel 1 or
 * wheel 2 triggers these refreshes through the changing listeners. The submit button reports the
 * three current indices to the listener, and either button dismisses the pop-up.
 */
package com.mellarel.pickerview;

import java.util.ArrayList;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.mellarel.R;
import com.mellarel.pickerview.lib.ArrayWheelAdapter;
import com.mellarel.pickerview.lib.OnWheelChangedListener;
import com.mellarel.pickerview.lib.WheelView;

/**
 * 一到三级的条目选择弹窗. 联动时第二、三级跟随上一级的选中项(省 -> 市 -> 区);
 * 不联动时第二级固定显示列表 0, 第三级显示列表 [0][0].
 * 确定时把各级选中的下标交给 OnOptionsSelectListener 并关闭.
 */
public class OptionsPopupWindow extends PopupWindow implements View.OnClickListener {

    public interface OnOptionsSelectListener {
        public void onOptionsSelect(int options1, int option2, int options3);
    }

    /**
     * All three wheels are looked up once in the constructor; setPicker hides wheels 2 and 3 when
     * their lists are null.
     */
    private final WheelView wvOption1, wvOption2, wvOption3;
    /**
     * Indexed by the wheel-1 index: element i is the list that wheel 2 shows while wheel 1 is at
     * i.
     */
    private ArrayList<ArrayList<String>> mOptions2Items;
    /**
     * Indexed first by the wheel-1 index and then by the wheel-2 index.
     */
    private ArrayList<ArrayList<ArrayList<String>>> mOptions3Items;
    private boolean mLinkage;
    private OnOptionsSelectListener mListener;

    public OptionsPopupWindow(Context context) {
        super(context);
        View root = LayoutInflater.from(context).inflate(R.layout.pw_options, null);
        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Being focusable and outside-touchable with a background drawable lets a tap outside the
        // pop-up or the Back key dismiss it.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        root.findViewById(R.id.pw_btn_submit).setOnClickListener(this);
        root.findViewById(R.id.pw_btn_cancel).setOnClickListener(this);
        wvOption1 = (WheelView) root.findViewById(R.id.pw_wheel_options1);
        wvOption2 = (WheelView) root.findViewById(R.id.pw_wheel_options2);
        wvOption3 = (WheelView) root.findViewById(R.id.pw_wheel_options3);

        wvOption1.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Only linked pickers react here; in unlinked mode wheel 2 keeps list 0 whatever
                // wheel 1 shows.
                if (mLinkage) {
                    updateOptions2();
                }
            }
        });
        wvOption2.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (mLinkage) {
                    updateOptions3();
                }
            }
        });
    }

    public void setOnoptionsSelectListener(OnOptionsSelectListener listener) {
        mListener = listener;
    }

    public void setPicker(ArrayList<String> options1Items) {
        // With a single level both nested lists are null, so wheels 2 and 3 are hidden.
        setPicker(options1Items, null, null, false);
    }

    public void setPicker(ArrayList<String> options1Items, ArrayList<ArrayList<String>> options2Items,
            boolean linkage) {
        setPicker(options1Items, options2Items, null, linkage);
    }

    public void setPicker(ArrayList<String> options1Items, ArrayList<ArrayList<String>> options2Items,
            ArrayList<ArrayList<ArrayList<String>>> options3Items, boolean linkage) {
        mLinkage = linkage;
        mOptions2Items = options2Items;
        mOptions3Items = options3Items;
        wvOption1.setAdapter(new ArrayWheelAdapter<String>(options1Items));
        // Resetting wheel 1 to its first item makes linked lists load at index 0.
        wvOption1.setCurrentItem(0);
        wvOption2.setVisibility(options2Items == null ? View.GONE : View.VISIBLE);
        wvOption3.setVisibility(options3Items == null ? View.GONE : View.VISIBLE);
        // This must run after the fields above are set, because it reads mOptions2Items and
        // mOptions3Items.
        updateOptions2();
    }

    public void setSelectOptions(int option1, int option2) {
        // The third index defaults to 0.
        setSelectOptions(option1, option2, 0);
    }

    public void setSelectOptions(int option1, int option2, int option3) {
        wvOption1.setCurrentItem(option1);
        // Wheel 2's list depends on wheel 1's position and wheel 3's list on wheel 2's, so each
        // list is loaded before the next position is set. For setSelectOptions(2, 1, 0) in linked
        // mode, list 2 is loaded into wheel 2, item 1 is selected, and then list [2][1] is loaded
        // into wheel 3.
        updateOptions2();
        wvOption2.setCurrentItem(option2);
        updateOptions3();
        wvOption3.setCurrentItem(option3);
    }

    /** 第二级显示上一级选中项(不联动时为 0)的列表 */
    private void updateOptions2() {
        if (mOptions2Items != null) {
            // In linked mode with wheel 1 at 4 this shows mOptions2Items.get(4); an index at or
            // past the list size hands the adapter null.
            int i = mLinkage ? wvOption1.getCurrentItem() : 0;
            wvOption2.setAdapter(new ArrayWheelAdapter<String>(i < mOptions2Items.size() ? mOptions2Items.get(i) : null));
        }
        // This runs even without a second level; updateOptions3 returns at once when there are no
        // third-level lists.
        updateOptions3();
    }

    private void updateOptions3() {
        if (mOptions3Items == null) {
            return;
        }
        ArrayList<String> items = null;
        int i = mLinkage ? wvOption1.getCurrentItem() : 0;
        int j = mLinkage ? wvOption2.getCurrentItem() : 0;
        // The bounds check leaves items null when i or j is out of range; with i=1 and j=3 and
        // only two lists under index 1, wheel 3 gets null.
        if (i < mOptions3Items.size() && j < mOptions3Items.get(i).size()) {
            items = mOptions3Items.get(i).get(j);
        }
        wvOption3.setAdapter(new ArrayWheelAdapter<String>(items));
    }

    @Override
    public void onClick(View v) {
        // Cancel, or submit with no listener, only dismisses the pop-up; the current index of a
        // hidden wheel is still reported.
        if (v.getId() == R.id.pw_btn_submit && mListener != null) {
            mListener.onOptionsSelect(wvOption1.getCurrentItem(), wvOption2.getCurrentItem(),
                    wvOption3.getCurrentItem());
        }
        dismiss();
    }
}
