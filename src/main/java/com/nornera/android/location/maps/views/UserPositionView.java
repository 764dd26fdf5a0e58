/*
 * Stores the user's last location and derives a heading from each move. onDraw maps the location
 * through the parent InteractiveView's content matrix and draws a shadow circle and a pin in
 * screen pixels, so their size does not change with zoom. The constructor loads the default pin,
 * arrow pin and shadow color through the same setters a caller can use to replace them.
 */
package com.nornera.android.location.maps.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.nornera.android.core.resources.ui.views.InteractiveView;
import com.nornera.android.location.R;
import com.nornera.android.location.models.Location;

/**
 * Draws the user's position with a pin over a round shadow. Once the user has moved on the same
 * floor, the arrow pin is drawn instead, turned to the direction of the last move.
 */
public class UserPositionView extends View implements InteractiveView.ContentChild
{
    private static final float PIN_SIZE_DP = 24f;
    private static final float SHADOW_RADIUS_DP = 20f;

    private final Paint mShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity;

    private Location mUserPosition;
    private Drawable mPin;
    private Drawable mArrowPin;

    /**
     * Direction of the last move in degrees clockwise from up, or null before the user has moved.
     */
    private Float mHeading;

    public UserPositionView(Context context)
    {
        super(context);
        mDensity = context.getResources().getDisplayMetrics().density;
        setUserNavigationPin(R.drawable.ilm_user_pin);
        setUserNavigationArrowPin(R.drawable.ilm_user_arrow_pin);
        setUserShadowColor(Color.argb(0x40, 0x19, 0x76, 0xD2));
    }

    public Location getUserPosition()
    {
        return mUserPosition;
    }

    public void setUserPosition(Location userPosition)
    {
        // A first position, a cleared one or a floor change has no earlier point on the same floor
        // to measure a move from, so the plain pin comes back.
        if(userPosition == null || mUserPosition == null || userPosition.getFloor() != mUserPosition.getFloor())
        {
            mHeading = null;
        }
        else if(!userPosition.getPoint().equals(mUserPosition.getPoint()))
        {
            // Taking atan2 of the x move over the upward y move gives degrees clockwise from up,
            // since y grows downward. For example, moving from (0,10) to (0,0) gives 0 and from
            // (0,0) to (5,0) gives 90. An unchanged point keeps the last heading.
            mHeading = (float) Math.toDegrees(Math.atan2(userPosition.getPoint().x - mUserPosition.getPoint().x,
                                                         mUserPosition.getPoint().y - userPosition.getPoint().y));
        }
        mUserPosition = userPosition;
        invalidate();
    }

    public void setUserNavigationPin(int resId)
    {
        mPin = getContext().getResources().getDrawable(resId, null);
        invalidate();
    }

    public void setUserNavigationArrowPin(int resId)
    {
        mArrowPin = getContext().getResources().getDrawable(resId, null);
        invalidate();
    }

    public void setUserShadowColor(int color)
    {
        mShadowPaint.setColor(color);
        invalidate();
    }

    @Override
    public RectF getContentBounds()
    {
        if(mUserPosition == null)
        {
            return null;
        }
        PointF point = mUserPosition.getPoint();
        return new RectF(point.x, point.y, point.x, point.y);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        if(mUserPosition == null || !(getParent() instanceof InteractiveView))
        {
            return;
        }
        float[] point = {mUserPosition.getPoint().x, mUserPosition.getPoint().y};
        ((InteractiveView) getParent()).getContentMatrix().mapPoints(point);
        // The shadow radius is in pixels after mapping; for example, 20 dp is 60 pixels at density
        // 3.
        canvas.drawCircle(point[0], point[1], SHADOW_RADIUS_DP * mDensity, mShadowPaint);

        Drawable pin = mHeading != null ? mArrowPin : mPin;
        // Half the pin's side in pixels, 36 at density 3, so the pin is centered on the point.
        int half = (int) (PIN_SIZE_DP * mDensity / 2);
        canvas.save();
        // Translating first makes the rotation turn the pin around the user's point instead of the
        // view's origin.
        canvas.translate(point[0], point[1]);
        if(mHeading != null)
        {
            canvas.rotate(mHeading);
        }
        pin.setBounds(-half, -half, half, half);
        pin.draw(canvas);
        canvas.restore();
    }
}
