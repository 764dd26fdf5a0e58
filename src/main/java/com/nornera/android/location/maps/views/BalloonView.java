/*
 * Builds a balloon view for one store from a given layout, fills in the store's name and anchors
 * the balloon at the store's point through getContentBounds. The route button's click handler is
 * set from outside, and messages appear on a line that a timed call hides again.
 */
package com.nornera.android.location.maps.views;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nornera.android.core.resources.ui.views.InteractiveView;
import com.nornera.android.location.R;
import com.nornera.android.location.models.Store;

/**
 * The balloon shown over a clicked store: the store's name, a route button and a line for
 * messages. Its layout must hold the views {@code ilm_balloon_title}, {@code ilm_balloon_message}
 * and {@code ilm_balloon_route}.
 */
public class BalloonView extends FrameLayout implements InteractiveView.ContentChild
{
    private final Store mStore;
    private final TextView mMessageView;

    /**
     * Shared by both showMessage calls, so that a pending hide can be cancelled by this very
     * instance.
     */
    private final Runnable mHideMessage = new Runnable()
    {
        @Override
        public void run()
        {
            mMessageView.setVisibility(GONE);
        }
    };

    public BalloonView(Context context, Store store, int layoutResId)
    {
        super(context);
        mStore = store;
        LayoutInflater.from(context).inflate(layoutResId, this, true);
        ((TextView) findViewById(R.id.ilm_balloon_title)).setText(store.getName());
        mMessageView = (TextView) findViewById(R.id.ilm_balloon_message);
    }

    public void setOnRouteClickListener(View.OnClickListener listener)
    {
        findViewById(R.id.ilm_balloon_route).setOnClickListener(listener);
    }

    public void showMessage(String message)
    {
        // Cancels a hide still pending from an earlier timed message; without this, that hide
        // would cut the new message short.
        removeCallbacks(mHideMessage);
        mMessageView.setText(message);
        mMessageView.setVisibility(VISIBLE);
    }

    /**
     * Shows the message for the given time.
     */
    public void showMessage(String message, int durationMillis)
    {
        showMessage(message);
        postDelayed(mHideMessage, durationMillis);
    }

    /**
     * @return the store's point: the balloon points at it.
     */
    @Override
    public RectF getContentBounds()
    {
        PointF point = mStore.getPoint();
        // A zero-size rectangle at the store's point, so the balloon is anchored to that point
        // rather than to an area.
        return new RectF(point.x, point.y, point.x, point.y);
    }
}
