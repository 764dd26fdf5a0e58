/*
 * Keeps a pan-and-zoom transform as a scale plus an x and y translation, and rebuilds a
 * content-to-screen matrix and its inverse from them in setTransform, the single place where
 * gestures, fitting and animation change them. Touches go to a scale detector and a gesture
 * detector: scrolls shift the translation, pinches change the scale around the fingers' focus, and
 * taps map back through the inverse to content points for the subclass. Each change, and each
 * layout, moves pinned children to follow the content. The lower zoom limit comes from fitting the
 * center view, which needs the view's size.
 */
package com.nornera.android.core.resources.ui.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A container whose content can be panned and zoomed by touch. The content has its own coordinates;
 * {@link #getContentMatrix()} maps them to the screen. Children showing content implement
 * {@link ContentChild}: a child filling the view draws through the content matrix, any other is
 * placed with its bottom centre on the middle of its content bounds. Children that are no
 * ContentChild keep their place on screen.
 */
public abstract class InteractiveView extends FrameLayout
{
    /**
     * The upper zoom limit, as a multiple of mMinScale rather than an absolute scale.
     */
    private static final float MAX_ZOOM = 5f;
    private static final long CENTRALIZE_DURATION_MILLIS = 300;

    /**
     * Maps content points to the screen: x times mScale plus mTranslationX, and the same for y.
     */
    private final Matrix mContentMatrix = new Matrix();
    /**
     * Maps screen points back to content, kept in step by setTransform for touch mapping.
     */
    private final Matrix mInverseMatrix = new Matrix();
    private GestureDetector mGestureDetector;
    private ScaleGestureDetector mScaleDetector;
    private ValueAnimator mAnimator;
    private View mCenterView;

    private float mScale = 1f;
    /**
     * The lower zoom limit; it stays 1 until fitCenterView succeeds, so pinch zoom first ranges
     * from 1 to 5.
     */
    private float mMinScale = 1f;
    private float mTranslationX;
    private float mTranslationY;
    private boolean mZoomEnabled = true;
    private boolean mTranslationEnabled = true;

    /**
     * A child showing a part of the content.
     */
    public interface ContentChild
    {
        /**
         * @return the part of the content shown, in content coordinates, or null when none.
         */
        RectF getContentBounds();
    }

    public InteractiveView(Context context)
    {
        super(context);
        init(context);
    }

    public InteractiveView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public InteractiveView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context)
    {
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
        {
            @Override
            public boolean onDown(MotionEvent e)
            {
                // A new touch stops a running centralize slide so it does not fight the finger.
                if(mAnimator != null)
                {
                    mAnimator.cancel();
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e)
            {
                // Fires only once a double tap has been ruled out.
                onPointClick(toContent(e));
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e)
            {
                InteractiveView.this.onLongPress(toContent(e));
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
            {
                if(mTranslationEnabled)
                {
                    // distanceX is the previous position minus the current one, so subtracting
                    // moves the content with the finger: dragging 10 px right gives distanceX -10
                    // and adds 10 to the translation.
                    setTransform(mScale, mTranslationX - distanceX, mTranslationY - distanceY);
                    InteractiveView.this.onScroll(distanceX, distanceY);
                }
                return true;
            }
        });
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener()
        {
            @Override
            public boolean onScale(ScaleGestureDetector detector)
            {
                if(mZoomEnabled)
                {
                    // Clamps the product to the range from mMinScale to 5 × mMinScale; at a limit
                    // the factor becomes 1 and the pinch stops zooming.
                    float scale = Math.max(mMinScale, Math.min(mMinScale * MAX_ZOOM, mScale * detector.getScaleFactor()));
                    float factor = scale / mScale;
                    // Keeps the content point under the focus fixed. Example: scale 1, translation
                    // 0, focus x 100 and factor 2 give a translation of 100 - 100 × 2 = -100, and
                    // content x 100 still maps to 100 × 2 - 100 = 100.
                    setTransform(scale, detector.getFocusX() - (detector.getFocusX() - mTranslationX) * factor,
                                 detector.getFocusY() - (detector.getFocusY() - mTranslationY) * factor);
                }
                return true;
            }
        });
    }

    /**
     * Called when the content is tapped.
     *
     * @param point the tapped point, in content coordinates
     */
    public abstract void onPointClick(PointF point);

    /**
     * Called when the content is long pressed.
     *
     * @param point the pressed point, in content coordinates
     */
    public abstract void onLongPress(PointF point);

    /**
     * Called after the user has moved the content by the given distances, in pixels.
     */
    public abstract void onScroll(float distanceX, float distanceY);

    public void setZoomEnabled(boolean zoomEnabled)
    {
        mZoomEnabled = zoomEnabled;
    }

    public void setTranslationEnabled(boolean translationEnabled)
    {
        mTranslationEnabled = translationEnabled;
    }

    /**
     * The matrix from content coordinates to this view's coordinates. Do not change it.
     */
    public Matrix getContentMatrix()
    {
        return mContentMatrix;
    }

    /**
     * Sets the child whose content bounds are the whole content: it is zoomed to fit the view, and
     * cannot be zoomed out further. Null leaves the zoom as it is.
     */
    public void setCenterView(View centerView)
    {
        // The view is kept even when it cannot be fitted yet, so onSizeChanged can fit it once the
        // view has a size.
        mCenterView = centerView;
        fitCenterView();
    }

    /**
     * Moves the content so that the middle of the child's content bounds is in the middle of the
     * view. Nothing happens for a child without content bounds.
     *
     * @param animate whether the content slides there rather than jumps
     */
    public void centralize(View child, boolean animate)
    {
        // Bounds are read once, so later changes to the child's bounds do not redirect a running
        // slide.
        final RectF bounds = child instanceof ContentChild ? ((ContentChild) child).getContentBounds() : null;
        if(bounds == null)
        {
            return;
        }
        // Cancels an earlier slide so that two animators do not set the translation in turn.
        if(mAnimator != null)
        {
            mAnimator.cancel();
        }
        final float startX = mTranslationX;
        final float startY = mTranslationY;
        // Puts the centre of the bounds at the centre of the view at the current scale. Example:
        // width 1000, centre x 200 and scale 2 give 500 - 400 = 100, and 200 × 2 + 100 = 500.
        final float endX = getWidth() / 2f - bounds.centerX() * mScale;
        final float endY = getHeight() / 2f - bounds.centerY() * mScale;
        if(!animate)
        {
            setTransform(mScale, endX, endY);
            return;
        }
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(CENTRALIZE_DURATION_MILLIS);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                float fraction = (Float) animation.getAnimatedValue();
                // Only the translation is interpolated; mScale is read on each frame, and the
                // fraction runs from 0 to 1 over 300 ms.
                setTransform(mScale, startX + (endX - startX) * fraction, startY + (endY - startY) * fraction);
            }
        });
        mAnimator.start();
    }

    private void fitCenterView()
    {
        RectF bounds = mCenterView instanceof ContentChild ? ((ContentChild) mCenterView).getContentBounds() : null;
        // Before the first measure, width and height are 0; onSizeChanged tries again then.
        if(bounds == null || bounds.isEmpty() || getWidth() == 0 || getHeight() == 0)
        {
            return;
        }
        // The smaller ratio makes the whole of the bounds fit. Example: a 1000×500 view and
        // 200×200 bounds at the origin give min(5, 2.5) = 2.5.
        mMinScale = Math.min(getWidth() / bounds.width(), getHeight() / bounds.height());
        // Centres the fitted content and drops any earlier pan and zoom: in the example the
        // content spans 500×500, so the translation is (1000 - 500) / 2 = 250 in x and 0 in y.
        setTransform(mMinScale, (getWidth() - bounds.width() * mMinScale) / 2f - bounds.left * mMinScale,
                     (getHeight() - bounds.height() * mMinScale) / 2f - bounds.top * mMinScale);
    }

    private void setTransform(float scale, float translationX, float translationY)
    {
        mScale = scale;
        mTranslationX = translationX;
        mTranslationY = translationY;
        // setScale replaces the whole matrix, so no earlier transform accumulates; the translation
        // is applied after the scaling.
        mContentMatrix.setScale(scale, scale);
        mContentMatrix.postTranslate(translationX, translationY);
        // Recomputed on each change so that toContent always matches what is drawn.
        mContentMatrix.invert(mInverseMatrix);
        placeChildren();
    }

    /**
     * Places the children shown at a point of the content and redraws the others.
     */
    private void placeChildren()
    {
        for(int i = 0; i < getChildCount(); i++)
        {
            View child = getChildAt(i);
            LayoutParams params = (LayoutParams) child.getLayoutParams();
            // A child that matches the parent in both dimensions covers the view and draws through
            // the matrix itself, so only smaller content children are moved.
            if(child instanceof ContentChild && (params.width != LayoutParams.MATCH_PARENT || params.height != LayoutParams.MATCH_PARENT))
            {
                RectF bounds = ((ContentChild) child).getContentBounds();
                if(bounds != null)
                {
                    float[] point = {bounds.centerX(), bounds.centerY()};
                    mContentMatrix.mapPoints(point);
                    // Translation is relative to the laid-out left and top. Example: mapped point
                    // (300, 400) and a child at 0,0 sized 40×60 give translations of 280 and 340.
                    child.setTranslationX(point[0] - child.getLeft() - child.getWidth() / 2f);
                    child.setTranslationY(point[1] - child.getTop() - child.getHeight());
                }
            }
            // Every child redraws, so those that draw through the matrix pick up the new
            // transform.
            child.invalidate();
        }
        invalidate();
    }

    private PointF toContent(MotionEvent event)
    {
        float[] point = {event.getX(), event.getY()};
        // Example: scale 2 and translation (100, 0) map a touch at (300, 50) to the content point
        // (100, 25).
        mInverseMatrix.mapPoints(point);
        return new PointF(point[0], point[1]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Both detectors see every event, the scale detector first; returning true keeps the view
        // receiving the rest of the gesture.
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new size, such as after rotation, refits the center view and so resets zoom and pan.
        fitCenterView();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        // Layout resets the children's left and top, which their translations are measured from,
        // so the pinned positions are recomputed afterwards.
        placeChildren();
    }
}
