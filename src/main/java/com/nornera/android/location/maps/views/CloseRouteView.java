/*
 * Inflates the given layout into itself, keeps its status text, and moves itself by translation so
 * that the offsets push the bar inward from the side its gravity names. The close button is looked
 * up only when a listener is set. setGoalReached changes the text and the activated state
 * together.
 */
package com.nornera.android.location.maps.views;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nornera.android.location.R;

/**
 * The bar shown while a route is traced: a line telling whether the user is on the way or has
 * arrived, and a button closing the route. Its layout must hold the views
 * {@code ilm_close_route_status} and {@code ilm_close_route_button}. Arrival activates the bar, so
 * its background can tell the two apart.
 */
public class CloseRouteView extends FrameLayout
{
    private final TextView mStatusView;

    /**
     * @param gravity gravity the bar is placed with; the offsets move it away from that side
     */
    public CloseRouteView(Context context, int layoutResId, int gravity, int xOffset, int yOffset)
    {
        super(context);
        LayoutInflater.from(context).inflate(layoutResId, this, true);
        mStatusView = (TextView) findViewById(R.id.ilm_close_route_status);
        // START and END are first resolved against the layout direction, so END becomes RIGHT in a
        // left-to-right layout; vertical gravity has no relative form to resolve.
        int horizontalGravity = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        // Offsets are negated on the right and bottom so that a positive offset always moves
        // inward. Example: gravity BOTTOM|END with offsets 16 and 24 in a left-to-right layout
        // gives a translation of (-16, -24).
        setTranslationX(horizontalGravity == Gravity.RIGHT ? -xOffset : xOffset);
        setTranslationY((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM ? -yOffset : yOffset);
    }

    public void setOnCloseClickListener(View.OnClickListener listener)
    {
        findViewById(R.id.ilm_close_route_button).setOnClickListener(listener);
    }

    public void setGoalReached(boolean goalReached)
    {
        setActivated(goalReached);
        mStatusView.setText(goalReached ? R.string.ilm_goal_reached : R.string.ilm_navigating);
    }
}
