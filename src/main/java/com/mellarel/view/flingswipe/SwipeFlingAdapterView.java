/*
 * Shows up to the first four adapter items as stacked cards and lets the user drag the top card
 * sideways to dismiss it. A data change only sets mNeedRebuild and requests layout, and onLayout
 * then rebuilds the children from positions 0 to 3 and places each one like a FrameLayout child.
 * Touches go through onInterceptTouchEvent and onTouchEvent, which move and rotate mActiveCard
 * and, on release, either animate it back or fling it off. mAnimating blocks new drags until the
 * exit animation ends and hands the removal to the listener, and a later adapter change then
 * triggers the next rebuild.
 */
package com.mellarel.view.flingswipe;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;

/**
 * 卡片堆叠: 适配器的前几项叠在一起, 第0项在最上面. 拖动顶部卡片, 松手时超过宽度的1/4就从那一侧飞出,
 * 先 removeFirstObjectInAdapter() 再 onLeftCardExit/onRightCardExit(该项), 否则回到原位.
 * 轻点顶部卡片调用 OnItemClickListener.onItemClicked(0, 该项).
 */
public class SwipeFlingAdapterView extends AdapterView<Adapter> {

    private static final int MAX_VISIBLE = 4;// 最多同时显示的卡片数
    private static final int MIN_ADAPTER_STACK = 6;// 剩余不超过此数时通知 onAdapterAboutToEmpty
    /**
     * Duration in ms of both the snap-back and the fling-off animations.
     */
    private static final int ANIM_DURATION = 200;

    private Adapter mAdapter;
    private onFlingListener mFlingListener;
    private OnItemClickListener mItemClickListener;
    /**
     * The top card is the last child added, which is adapter item 0; it is null when there are no
     * cards and after an exit animation has ended.
     */
    private View mActiveCard;
    /**
     * Set by setAdapter and by the data observer, and consumed in onLayout, so views are rebuilt
     * only after a change and not on every layout pass.
     */
    private boolean mNeedRebuild;
    /**
     * True from the start of an exit animation until it ends; canDrag returns false during that
     * time.
     */
    private boolean mAnimating;
    /**
     * Becomes true once the pointer has moved more than mTouchSlop from the down point, which
     * separates a tap from a drag.
     */
    private boolean mDragging;
    /**
     * Down position in this view's coordinates; the dx and dy values in onTouchEvent are measured
     * from it.
     */
    private float mDownX, mDownY;
    private final int mTouchSlop;
    /**
     * Scratch rect reused for hit tests and as the output of gravity placement.
     */
    private final Rect mRect = new Rect();

    /**
     * Both notifications only flag a rebuild and request layout, so several changes in a row lead
     * to one rebuild.
     */
    private final DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mNeedRebuild = true;
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public SwipeFlingAdapterView(Context context) {
        this(context, null);
    }

    public SwipeFlingAdapterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeFlingAdapterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public Adapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Unregistering from the old adapter stops its later changes from triggering rebuilds
        // here.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataSetObserver);
        }
        // A rebuild is requested even for a null adapter, and that rebuild leaves no children.
        mNeedRebuild = true;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return mActiveCard;
    }

    @Override
    public void setSelection(int position) {
        // The selected view is always the top card, so choosing another position is rejected.
        throw new UnsupportedOperationException("Not supported");
    }

    public void setFlingListener(onFlingListener listener) {
        mFlingListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Later layout passes without a change only re-place the existing cards, and a dragged
        // card keeps its translation.
        if (mNeedRebuild) {
            mNeedRebuild = false;
            // Dropping all children also abandons a running exit animation; its end listener then
            // finds card != mActiveCard and does nothing.
            removeAllViewsInLayout();
            mActiveCard = null;
            mAnimating = false;
            mDragging = false;
            int count = mAdapter == null ? 0 : mAdapter.getCount();
            // 倒序添加, 第0项最后加入, 位于最上层
            for (int i = Math.min(count, MAX_VISIBLE) - 1; i >= 0; i--) {
                // No convert view is passed, so the adapter is given nothing to reuse on a
                // rebuild.
                View child = mAdapter.getView(i, null, this);
                ViewGroup.LayoutParams lp = child.getLayoutParams();
                // Params that are not FrameLayout params are copied into FrameLayout params, and
                // null params become MATCH_PARENT in both directions.
                addViewInLayout(child, -1, checkLayoutParams(lp) ? lp : generateLayoutParams(lp), true);
            }
            if (getChildCount() > 0) {
                // With a count of 10, the loop adds items 3, 2, 1 and 0 in that order, so item 0
                // is the last child and is drawn on top.
                mActiveCard = getChildAt(getChildCount() - 1);
            }
            // This runs on every rebuild while 6 or fewer items remain, including 0, so the
            // listener can hear the same count more than once.
            if (mAdapter != null && mFlingListener != null && count <= MIN_ADAPTER_STACK) {
                mFlingListener.onAdapterAboutToEmpty(count);
            }
        }
        int width = right - left, height = bottom - top;
        // Each child is measured against this view's exact size less the padding and its margins,
        // then placed by gravity inside the same inset box.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) child.getLayoutParams();
            int hPad = getPaddingLeft() + getPaddingRight() + lp.leftMargin + lp.rightMargin;
            int vPad = getPaddingTop() + getPaddingBottom() + lp.topMargin + lp.bottomMargin;
            child.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), hPad, lp.width),
                    getChildMeasureSpec(MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY), vPad, lp.height));
            Rect container = new Rect(getPaddingLeft() + lp.leftMargin, getPaddingTop() + lp.topMargin,
                    width - getPaddingRight() - lp.rightMargin, height - getPaddingBottom() - lp.bottomMargin);
            // Without a gravity, a card sits at the top and is centred horizontally, unlike
            // FrameLayout's top-start default.
            int gravity = lp.gravity == FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY ? Gravity.TOP | Gravity.CENTER_HORIZONTAL : lp.gravity;
            Gravity.apply(gravity, child.getMeasuredWidth(), child.getMeasuredHeight(), container, mRect);
            child.layout(mRect.left, mRect.top, mRect.right, mRect.bottom);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only moves are stolen; a down event just records the start so that a child such as a
        // button can still get a tap.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // 子控件(按钮)按下后开始拖动, 由本控件接管
                if (canDrag() && Math.hypot(ev.getX() - mDownX, ev.getY() - mDownY) > mTouchSlop) {
                    mDragging = true;
                    // Returning true sends the rest of the gesture to onTouchEvent, which
                    // continues the drag from the down point recorded here.
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Nothing is handled while a card is flying off or when there is no card, so a new down
        // event is refused.
        if (!canDrag()) {
            return false;
        }
        // dx and dy are computed before the switch; for a down event they are stale and go unused.
        float dx = ev.getX() - mDownX, dy = ev.getY() - mDownY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                mActiveCard.getHitRect(mRect);
                // The gesture is claimed only if it starts on the top card. The hit rect includes
                // the card's current translation.
                return mRect.contains((int) mDownX, (int) mDownY);
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && Math.hypot(dx, dy) > mTouchSlop) {
                    mDragging = true;
                }
                if (mDragging) {
                    mActiveCard.setTranslationX(dx);
                    mActiveCard.setTranslationY(dy);
                    // Tilt grows with distance: a 270 px drag on a 1080 px wide view gives 15 ×
                    // 270 / 1080 = 3.75 degrees, and a zero width gives no tilt.
                    mActiveCard.setRotation(getWidth() == 0 ? 0 : 15f * dx / getWidth());
                    if (mFlingListener != null) {
                        // The value is clamped to the range -1 to 1. With a threshold of 270, dx =
                        // -135 reports -0.5, and any drag past 270 reports ±1.
                        mFlingListener.onScroll(Math.max(-1f, Math.min(1f, dx / threshold())));
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                // A release that never passed the slop counts as a tap. The position is always 0
                // because only the top card takes touches.
                if (!mDragging) {
                    if (mItemClickListener != null) {
                        mItemClickListener.onItemClicked(0, mAdapter.getItem(0));
                    }
                } else if (Math.abs(dx) >= threshold()) {
                    exitTopCard(dx < 0);
                } else {
                    resetTopCard();
                }
                mDragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled drag brings the card back, while a cancelled tap does nothing.
                if (mDragging) {
                    resetTopCard();
                }
                mDragging = false;
                return true;
        }
        return true;
    }

    /**
     * 代码调用: 把顶部卡片从右侧扔出, 回调与拖出相同
     */
    public void movedBeyondRightBorder() {
        // The call is ignored while another exit is running or when there is no card to throw.
        if (canDrag()) {
            exitTopCard(false);
        }
    }

    private boolean canDrag() {
        return mActiveCard != null && !mAnimating && mAdapter != null && mAdapter.getCount() > 0;
    }

    /**
     * The threshold is a quarter of the width, but at least 1 px, so the division in onScroll has
     * a non-zero divisor even before the view has a size.
     */
    private float threshold() {
        return Math.max(1f, getWidth() / 4f);
    }

    private void resetTopCard() {
        // The snap-back does not set mAnimating, so a new drag can grab the card while it is
        // returning.
        ObjectAnimator.ofPropertyValuesHolder(mActiveCard, PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 0),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0), PropertyValuesHolder.ofFloat(View.ROTATION, 0))
                .setDuration(ANIM_DURATION).start();
        if (mFlingListener != null) {
            // Reports a neutral scroll once the card starts to return.
            mFlingListener.onScroll(0);
        }
    }

    private void exitTopCard(final boolean left) {
        // The card and item are captured now because mActiveCard and the adapter may change before
        // the animation ends.
        final View card = mActiveCard;
        final Object dataObject = mAdapter.getItem(0);
        mAnimating = true;
        // Moving by this view's width plus the card's own width takes a card that starts inside
        // the view fully past the edge.
        float distance = getWidth() + card.getWidth();
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(card,
                PropertyValuesHolder.ofFloat(View.TRANSLATION_X, left ? -distance : distance),
                PropertyValuesHolder.ofFloat(View.ROTATION, left ? -15f : 15f));
        animator.setDuration(ANIM_DURATION);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (card != mActiveCard) {
                    return;// 期间已重新布局, 卡片已不在
                }
                mAnimating = false;
                // Clearing the top card makes canDrag false until a rebuild picks a new one.
                mActiveCard = null;
                if (mFlingListener != null) {
                    // Removal comes before the exit callback, so by the time onLeftCardExit or
                    // onRightCardExit runs, the adapter has already been asked to drop the item.
                    mFlingListener.removeFirstObjectInAdapter();
                    if (left) {
                        mFlingListener.onLeftCardExit(dataObject);
                    } else {
                        mFlingListener.onRightCardExit(dataObject);
                    }
                }
            }
        });
        animator.start();
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Only FrameLayout params are accepted because onLayout casts every child's params to that
        // type.
        return p instanceof FrameLayout.LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return p == null ? generateDefaultLayoutParams() : new FrameLayout.LayoutParams(p);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new FrameLayout.LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // By default a card fills this view in both directions.
        return new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * Receives taps on the top card; the position passed is always 0.
     */
    public interface OnItemClickListener {
        void onItemClicked(int itemPosition, Object dataObject);
    }

    /**
     * After a fling, removeFirstObjectInAdapter comes first and then the exit callback for the
     * side. onAdapterAboutToEmpty is called on a rebuild with few items left. onScroll gets a
     * value from -1 to 1 during drags and 0 on a snap-back.
     */
    public interface onFlingListener {
        void removeFirstObjectInAdapter();

        void onLeftCardExit(Object dataObject);

        void onRightCardExit(Object dataObject);

        void onAdapterAboutToEmpty(int itemsInAdapter);

        void onScroll(float scrollProgressPercent);
    }
}
