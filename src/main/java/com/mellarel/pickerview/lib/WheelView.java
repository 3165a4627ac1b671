/*
 * A vertical picker view that draws adapter items around a highlighted center row and keeps its
 * position as a selected index (mCurrentItem) plus a pixel offset (mOffset). Drags come in through
 * the GestureDetector and flings through the Scroller; both feed pixel deltas into doScroll, which
 * moves the index one row at a time and notifies change listeners whenever the index changes.
 * After the finger lifts, justify animates the offset back to zero. computeScroll drives each
 * animation frame and reports the finish once the wheel rests. Cyclic wheels wrap around; others
 * stop at their ends.
 */
package com.mellarel.pickerview.lib;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

/**
 * 滚轮控件: 在 WheelAdapter 上滚动, 当前项居中高亮; 拖动/抛动后停在某一项上.
 */
public class WheelView extends View {

    /** 条目短(数字、日期), 字号大 */
    public static final int INIT_SHORT = 0;
    /** 条目长(地址、身高体重等), 字号小 */
    public static final int INIT_LONG = 1;
    /** 字号模式, 静态: 在创建弹窗之前设置, 之后创建的滚轮采用 */
    public static int INIT_TYPE = INIT_SHORT;

    /** 可见条目数 */
    private static final int VISIBLE_ITEMS = 5;
    private static final int COLOR_CENTER = 0xFF333333;
    private static final int COLOR_OTHER = 0xFFAAAAAA;
    private static final int COLOR_LINE = 0xFFDDDDDD;
    private static final int JUSTIFY_DURATION = 250;

    private WheelAdapter mAdapter;
    private int mCurrentItem;
    private boolean mCyclic;
    private String mLabel;
    /** 内容相对当前项居中位置向上滚动的像素, 保持在 (-mItemHeight/2, mItemHeight/2] */
    private float mOffset;

    private final float mTextSize;
    private final int mItemHeight;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint();
    private final Scroller mScroller;
    private final GestureDetector mGestureDetector;
    /**
     * The Scroller Y value already passed to doScroll; fling and justify both start the Scroller
     * at 0, so each resets this to 0 first.
     */
    private int mLastScrollY;
    /**
     * True from ACTION_DOWN until UP or CANCEL; computeScroll neither snaps nor finishes while a
     * finger is down.
     */
    private boolean mTouching;
    /**
     * Set by startScrolling and cleared when the wheel comes to rest, so scroll listeners get one
     * start and one finish notice for each such span.
     */
    private boolean mScrolling;

    private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();
    private final List<OnWheelScrollListener> mScrollingListeners = new ArrayList<OnWheelScrollListener>();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Text size is fixed per instance from INIT_TYPE at construction (16sp for INIT_LONG, 20sp
        // otherwise), and the row height is 2.2 times that size; 20sp at a scale of 2 gives 40px
        // text and 88px rows.
        mTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, INIT_TYPE == INIT_LONG ? 16 : 20,
                context.getResources().getDisplayMetrics());
        mItemHeight = (int) (mTextSize * 2.2f);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mLinePaint.setColor(COLOR_LINE);
        mLinePaint.setStrokeWidth(Math.max(1, mTextSize / 16));
        mScroller = new Scroller(context);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                doScroll(distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                mLastScrollY = 0;
                // The fling starts at 0 with its velocity negated, so an upward fling (negative
                // velocityY) produces a rising Y and positive deltas toward later items, matching
                // the sign of distanceY in onScroll. Bounds of plus or minus Integer.MAX_VALUE/2
                // leave the fling effectively unbounded; doScroll stops it at a non-cyclic end.
                mScroller.fling(0, 0, 0, (int) -velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                invalidate();
                return true;
            }
        });
        mGestureDetector.setIsLongpressEnabled(false);
    }

    public WheelAdapter getAdapter() {
        return mAdapter;
    }

    /** 设置数据, 当前项超出新数据范围时取最后一项 */
    public void setAdapter(WheelAdapter adapter) {
        mAdapter = adapter;
        // Stops any fling and clears the offset, then re-clamps the current index to the new
        // count, which may notify change listeners. requestLayout is needed because the measured
        // width depends on the longest item.
        mScroller.forceFinished(true);
        mOffset = 0;
        setCurrentItem(mCurrentItem);
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        mCyclic = cyclic;
        invalidate();
    }

    /** 每项后面显示的单位, 如 "年" */
    public void setLabel(String label) {
        mLabel = label;
        invalidate();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    /** 选中某项, 超出范围时取最近的有效项 */
    public void setCurrentItem(int index) {
        int count = getCount();
        // With an empty adapter count - 1 is -1, so the index becomes 0.
        index = Math.max(0, Math.min(index, count - 1));
        mOffset = 0;
        if (index != mCurrentItem) {
            int old = mCurrentItem;
            mCurrentItem = index;
            notifyChanged(old, index);
        }
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        mScrollingListeners.add(listener);
    }

    private int getCount() {
        return mAdapter == null ? 0 : mAdapter.getItemsCount();
    }

    private void notifyChanged(int oldValue, int newValue) {
        // Iterates over a copy, so a listener may add listeners during the callback.
        for (OnWheelChangedListener l : new ArrayList<OnWheelChangedListener>(mChangingListeners)) {
            l.onChanged(this, oldValue, newValue);
        }
    }

    /** 滚动 delta 像素(向上为正); 返回是否碰到非循环滚轮的两端 */
    private boolean doScroll(float delta) {
        int count = getCount();
        if (count == 0) {
            return true;
        }
        mOffset += delta;
        int item = mCurrentItem;
        // Each half-row of offset past center moves one item. With 88px rows, an offset of 30 plus
        // a delta of 20 gives 50 > 44, so the item advances and the offset becomes -38.
        while (mOffset > mItemHeight / 2f) {
            item++;
            mOffset -= mItemHeight;
        }
        while (mOffset < -mItemHeight / 2f) {
            item--;
            mOffset += mItemHeight;
        }
        boolean atEnd = false;
        if (mCyclic) {
            // Floor-style modulo keeps negative indexes in range: -1 among 12 items becomes 11.
            item = ((item % count) + count) % count;
        } else {
            // At either end the offset is zeroed only when pushing outward, and atEnd tells
            // computeScroll to stop the fling there.
            if (item <= 0) {
                item = 0;
                if (mOffset < 0) {
                    mOffset = 0;
                    atEnd = true;
                }
            }
            if (item >= count - 1) {
                item = count - 1;
                if (mOffset > 0) {
                    mOffset = 0;
                    atEnd = true;
                }
            }
        }
        if (item != mCurrentItem) {
            int old = mCurrentItem;
            mCurrentItem = item;
            notifyChanged(old, item);
        }
        invalidate();
        return atEnd;
    }

    private void startScrolling() {
        if (!mScrolling) {
            mScrolling = true;
            for (OnWheelScrollListener l : mScrollingListeners) {
                l.onScrollingStarted(this);
            }
        }
    }

    /** 回弹到最近的一项 */
    private void justify() {
        mLastScrollY = 0;
        mScroller.startScroll(0, 0, 0, Math.round(-mOffset), JUSTIFY_DURATION);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getCount() == 0) {
            return true;
        }
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            mScroller.forceFinished(true);
            mTouching = true;
            if (getParent() != null) {
                // Keeps a scrolling parent from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            startScrolling();
        }
        boolean handled = mGestureDetector.onTouchEvent(event);
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mTouching = false;
            // When UP was not consumed by a fling, the wheel snaps to the nearest row now; after a
            // fling, computeScroll snaps once the Scroller finishes.
            if (!handled) {
                justify();
            }
        }
        return true;
    }

    @Override
    public void computeScroll() {
        // The framework calls this while drawing, and each invalidate requests another frame, so
        // the Scroller keeps advancing until it is done.
        if (mScroller.computeScrollOffset()) {
            int y = mScroller.getCurrY();
            // Only the change since the last frame is fed to doScroll; a true result means a
            // non-cyclic end was hit, so the fling is cut short.
            if (doScroll(y - mLastScrollY)) {
                mScroller.forceFinished(true);
            }
            mLastScrollY = y;
            invalidate();
        } else if (mScrolling && !mTouching) {
            // Snapping repeats until the leftover offset is within 1px; then the offset is zeroed
            // and scroll listeners are told scrolling has finished.
            if (Math.abs(mOffset) > 1) {
                justify();
            } else {
                mOffset = 0;
                mScrolling = false;
                invalidate();
                for (OnWheelScrollListener l : mScrollingListeners) {
                    l.onScrollingFinished(this);
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int len = mAdapter == null ? -1 : mAdapter.getMaximumLength();
        // Allows one text size of width per character, with at least two characters plus the
        // label; years 1990..2100 with a one-character label give 5 * mTextSize.
        len = Math.max(len, 2) + (mLabel == null ? 0 : mLabel.length());
        int width = (int) (len * mTextSize) + getPaddingLeft() + getPaddingRight();
        int height = mItemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        canvas.drawLine(0, centerY - mItemHeight / 2f, getWidth(), centerY - mItemHeight / 2f, mLinePaint);
        canvas.drawLine(0, centerY + mItemHeight / 2f, getWidth(), centerY + mItemHeight / 2f, mLinePaint);
        int count = getCount();
        if (count == 0) {
            return;
        }
        float avail = getWidth() - getPaddingLeft() - getPaddingRight();
        // Draws three rows above and below center, one more than the visible five need on each
        // side, so rows sliding in during a scroll are already painted.
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = mCurrentItem + i;
            if (mCyclic) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            String text = mAdapter.getItem(index);
            if (text == null) {
                continue;
            }
            if (mLabel != null) {
                text += mLabel;
            }
            mPaint.setColor(i == 0 ? COLOR_CENTER : COLOR_OTHER);
            mPaint.setTextSize(mTextSize);
            mPaint.setFakeBoldText(i == 0);
            float w = mPaint.measureText(text);
            // Text wider than the content area is scaled down to fit; the size is reset for every
            // row.
            if (w > avail && avail > 0) {
                mPaint.setTextSize(mTextSize * avail / w);
            }
            Paint.FontMetrics fm = mPaint.getFontMetrics();
            float y = centerY + i * mItemHeight - mOffset;
            // Subtracting half of ascent plus descent puts the text's vertical middle on the row
            // center, and the row center itself shifts by -mOffset.
            canvas.drawText(text, centerX, y - (fm.ascent + fm.descent) / 2, mPaint);
        }
    }
}
