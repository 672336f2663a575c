/*
 * Web view that tracks whether it is viewable for MRAID and reports each change to one listener.
 * On API levels above 22 it hands itself to a VisibilityTracker whenever it becomes visible, and
 * the tracker's callback sets the flag from whether this view is in the visible list. On API 22
 * and below, or after destroy, the flag follows the view's own visibility instead.
 * setMraidViewable is the single place the flag changes, and it calls the listener only on a real
 * change. A tracker report of a missing root view is forwarded to the IRooterViewNon given to the
 * constructor, if any.
 */
package com.tradplus.ads.mraid_ads.frame;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.View;

import com.tradplus.ads.common.Preconditions;
import com.tradplus.ads.mraid_ads.VisibilityTracker;

import java.util.List;

public class TPMraidWebView extends TPBaseWebView {
    /**
     * Passed to the tracker as the minimum visible pixel count.
     */
    static final private int DEFAULT_MIN_VISIBLE_PX = 1;
    public interface OnVisibilityChangedListener {
        void onVisibilityChanged(boolean isVisible);
    }
    private boolean mMraidViewable;
    private VisibilityTracker mVisibilityTracker;
    private OnVisibilityChangedListener mOnVisibilityChangedListener;
    /**
     * Field initializers run before constructor bodies, so this object already exists when the
     * constructors hand it to VisibilityTracker. It reads rooterViewNon at call time, so it does
     * nothing for instances built with the one-argument constructor, where that field stays null.
     */
    final VisibilityTracker.RooterViewNon mRooterViewNon=new VisibilityTracker.RooterViewNon() {
        @Override
        public void rooterViewNull() {
            Log.i("rootviewnull22", "rooterViewNull: "+String.valueOf(rooterViewNon));
            if (TPMraidWebView.this.rooterViewNon!=null)
            {
                TPMraidWebView.this.rooterViewNon.rooterViewNon();
            }
        }
    };
    void setVisibilityChangedListener(final OnVisibilityChangedListener onVisibilityChangedListener) {
        mOnVisibilityChangedListener = onVisibilityChangedListener;
    }

    private IRooterViewNon rooterViewNon;


    public interface IRooterViewNon{
        void rooterViewNon();
    }
    public TPMraidWebView(Context context, IRooterViewNon rooterViewNon) {
        super(context);
        // Returns before rooterViewNon is stored, so on these API levels the passed callback is
        // never kept.
        if (Build.VERSION.SDK_INT<=22)
        {
            // No visibility tracker on API 22 and below; use the plain view visibility
            mMraidViewable = getVisibility() == View.VISIBLE;
            return;
        }
        this.rooterViewNon=rooterViewNon;
        mVisibilityTracker = new VisibilityTracker(context,mRooterViewNon);
        mVisibilityTracker.setVisibilityTrackerListener(new VisibilityTracker.VisibilityTrackerListener() {
            @Override
            public void onVisibilityChanged(final List<View> visibleViews,
                                            final List<View> invisibleViews) {
                Log.i("mraid_test", "onVisibilityChanged: ");
                Preconditions.checkNotNull(visibleViews);
                Preconditions.checkNotNull(invisibleViews);

                final TPMraidWebView webView = TPMraidWebView.this;
                // Viewable means this web view is among the views the tracker reports as visible.
                final boolean isVisible = visibleViews.contains(webView);
                setMraidViewable(isVisible);
            }
        });
    }

    public TPMraidWebView(Context context) {
        super(context);
        if (Build.VERSION.SDK_INT<=22)
        {
            // No visibility tracker on API 22 and below; use the plain view visibility
            mMraidViewable = getVisibility() == View.VISIBLE;
            return;
        }
        mVisibilityTracker = new VisibilityTracker(context,mRooterViewNon);
        mVisibilityTracker.setVisibilityTrackerListener(new VisibilityTracker.VisibilityTrackerListener() {
            @Override
            public void onVisibilityChanged(final List<View> visibleViews,
                                            final List<View> invisibleViews) {
                Log.i("mraid_test", "onVisibilityChanged: ");
                Preconditions.checkNotNull(visibleViews);
                Preconditions.checkNotNull(invisibleViews);

                final TPMraidWebView webView = TPMraidWebView.this;
                final boolean isVisible = visibleViews.contains(webView);
                setMraidViewable(isVisible);
            }
        });
    }

    private void setMraidViewable(final boolean isMraidViewable) {
        // Repeated reports of the same state are dropped. Starting from false, the sequence
        // visible, visible, hidden gives two listener calls: true, then false.
        if (mMraidViewable == isMraidViewable) {
            return;
        }

        mMraidViewable = isMraidViewable;

        if (mOnVisibilityChangedListener != null) {
            mOnVisibilityChangedListener.onVisibilityChanged(isMraidViewable);
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        // Without a tracker the flag follows the view's own visibility directly.
        if (mVisibilityTracker == null) {
            setMraidViewable(visibility == View.VISIBLE);
            return;
        }

        if (visibility == View.VISIBLE) {
            // Clears the tracked views first, so repeated visible changes leave only this view
            // registered.
            mVisibilityTracker.clear();
            mVisibilityTracker.addView(changedView, this, 0, 0, DEFAULT_MIN_VISIBLE_PX);
        }
    }

    public boolean isMraidViewable() {
        return mMraidViewable;
    }

    @Override
    public void destroy() {
        super.destroy();

        // With the tracker gone, later visibility changes take the direct path, and with the
        // listener gone they notify no one.
        mVisibilityTracker = null;
        mOnVisibilityChangedListener = null;
    }
}
