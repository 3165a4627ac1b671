/*
 * Inflates a menu layout holding two buttons and wires both buttons' clicks to this view. It then
 * turns those clicks into onClickLeft or onClickRight calls on a single registered listener.
 * Clicks that arrive before setOnClickBtnListener is called, or after it is given null, are
 * dropped.
 */
package com.mellarel.match.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mellarel.R;
import com.mellarel.view.BaseMenuView;

public class ConveyView extends BaseMenuView implements View.OnClickListener {
	private ViewGroup root;
	// 左右按钮点击监听
	private OnClickBtnListener clickBtnListener = null;

	public ConveyView(Context context, ViewGroup root) {
		super(context);
		this.root = root;
	}

	@Override
	public View createContentView() {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// root is still null here, as BaseMenuView's constructor calls this before it is set.
		View view = inflater.inflate(R.layout.layout_convey_menu, root, false);
		
		View msgBtn = view.findViewById(R.id.layout_send_message);
		msgBtn.setOnClickListener(this);
		
		View chanceBtn = view.findViewById(R.id.layout_get_chance);
		chanceBtn.setOnClickListener(this);
		return view;
	}

	/**
	 * 按钮监听
	 */
	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id; any other id is ignored.
		switch (v.getId()) {
		// 左边的按钮
		case R.id.layout_send_message:
			if (clickBtnListener != null)
				clickBtnListener.onClickLeft();
			break;
		// 右边的按钮
		case R.id.layout_get_chance:
			if (clickBtnListener != null)
				clickBtnListener.onClickRight();
			break;
		default:
			break;
		}
	}

	/**
	 * Callback pair: onClickLeft fires for layout_send_message and onClickRight for
	 * layout_get_chance.
	 */
	public interface OnClickBtnListener {
		void onClickLeft();

		void onClickRight();
	}

	/**
	 * Replaces any earlier listener, since only one is kept.
	 */
	public void setOnClickBtnListener(OnClickBtnListener listener) {
		this.clickBtnListener = listener;
	}

}
