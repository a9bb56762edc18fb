// Stand-in for DeckView (vikramkakkar/DeckView, the app's fork; not served): a stack of cards over the callback's
// data, the last item in front and up to three cards peeking out behind it. A tap on the front card is an item
// click, a tap on a card behind brings it to the front; dragging the front card sideways dismisses it, dragging
// down shows the card behind and dragging up brings the previous front card back.
package com.appeaser.deckview.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class DeckView<T> extends FrameLayout {

    public interface Callback<T> {
        ArrayList<T> getData();

        void loadViewData(WeakReference<DeckChildView<T>> dcv, T item);

        void unloadViewData(T item);

        void onViewDismissed(T item);

        void onItemClick(T item);

        void onNoViewsToDeck();
    }

    private static final int VISIBLE_CARDS = 4;

    private final ArrayList<T> mItems = new ArrayList<>();
    private final ArrayList<T> mShown = new ArrayList<>();
    private final int mTouchSlop;
    private Callback<T> mCallback;
    private int mFront;
    private float mDownX;
    private float mDownY;

    public DeckView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void initialize(Callback<T> callback) {
        mCallback = callback;
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        mItems.clear();
        mItems.addAll(mCallback.getData());
        mFront = mItems.size() - 1;
        layoutCards();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = event.getX();
            mDownY = event.getY();
            return false;
        }
        return event.getActionMasked() == MotionEvent.ACTION_MOVE
                && Math.hypot(event.getX() - mDownX, event.getY() - mDownY) > mTouchSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dx = event.getX() - mDownX;
        float dy = event.getY() - mDownY;
        View front = getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (front != null && Math.abs(dx) > Math.abs(dy)) {
                    front.setTranslationX(dx);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (front != null && Math.abs(dx) > Math.abs(dy) && Math.abs(dx) > getWidth() / 3f) {
                    dismissFront();
                } else if (Math.abs(dy) > Math.abs(dx) && dy > mTouchSlop && mFront > 0) {
                    mFront--;
                    layoutCards();
                } else if (Math.abs(dy) > Math.abs(dx) && dy < -mTouchSlop && mFront < mItems.size() - 1) {
                    mFront++;
                    layoutCards();
                } else if (front != null) {
                    front.setTranslationX(0);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (front != null) {
                    front.setTranslationX(0);
                }
                break;
        }
        return true;
    }

    private void dismissFront() {
        T item = mItems.remove(mFront);
        mCallback.onViewDismissed(item);
        mFront = Math.max(0, mFront - 1);
        layoutCards();
        if (mItems.isEmpty()) {
            mCallback.onNoViewsToDeck();
        }
    }

    /**
     * Each pass here unloads and removes all cards and builds new DeckChildViews for at most four
     * items, with no animation, while DeckView's own stack reuses its card views and animates
     * moves and dismissals.
     */
    private void layoutCards() {
        for (T item : mShown) {
            mCallback.unloadViewData(item);
        }
        mShown.clear();
        removeAllViews();
        if (mItems.isEmpty()) {
            return;
        }
        int step = (int) (16 * getResources().getDisplayMetrics().density);
        for (int i = Math.max(0, mFront - VISIBLE_CARDS + 1); i <= mFront; i++) {
            final T item = mItems.get(i);
            final int index = i;
            int depth = mFront - i;
            DeckChildView<T> card = new DeckChildView<>(getContext());
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            lp.topMargin = (VISIBLE_CARDS - 1 - depth) * step;
            card.setScaleX(1f - 0.05f * depth);
            card.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (index == mFront) {
                        mCallback.onItemClick(item);
                    } else {
                        mFront = index;
                        layoutCards();
                    }
                }
            });
            addView(card, lp);
            mShown.add(item);
            mCallback.loadViewData(new WeakReference<>(card), item);
        }
    }
}
