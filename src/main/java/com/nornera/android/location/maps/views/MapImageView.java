/*
 * Keeps the parsed map objects and records halls, store shapes and all labels once into a Picture.
 * Every draw replays that picture through the parent InteractiveView's content matrix, so map
 * coordinates are used throughout. Only the highlighted store is drawn live on top, with its
 * labels drawn again so they stay readable over the highlight fill. Changing a color baked into
 * the picture (stores, halls, text) records it again, while the highlight color only needs a
 * redraw. Store lookups combine the shape hit test of MapSvgObjectManager with the list given to
 * setStores.
 */
package com.nornera.android.location.maps.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.view.View;

import com.nornera.android.core.resources.ui.views.InteractiveView;
import com.nornera.android.location.models.MapSvgObjectManager;
import com.nornera.android.location.models.RetailMap;
import com.nornera.android.location.models.Store;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a retail map (halls, stores and labels, recorded once into a picture) and its highlighted
 * store, and finds the store at a point of the map.
 */
public class MapImageView extends View implements InteractiveView.ContentChild
{
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private RetailMap mRetailMap;
    private MapSvgObjectManager mMapObjects;
    private PictureDrawable mMapDrawable;
    private MapSvgObjectManager.Shape mHighlightedShape;
    /**
     * Stores of any map may be held here; getStore keeps only those whose map id is the shown
     * map's.
     */
    private List<Store> mStores = new ArrayList<>();

    private int mStoresColor = Color.rgb(0xB3, 0xC7, 0xE6);
    private int mHighlightColor = Color.rgb(0xFF, 0x98, 0x00);
    private int mTextColor = Color.rgb(0x21, 0x21, 0x21);
    private int mHallColor = Color.rgb(0xEE, 0xEE, 0xEE);

    public MapImageView(Context context)
    {
        super(context);
    }

    /**
     * Shows the given map.
     */
    public void setMap(RetailMap retailMap, MapSvgObjectManager mapObjects)
    {
        mRetailMap = retailMap;
        mMapObjects = mapObjects;
        // The old highlight is a shape of the previous map objects, so it is dropped.
        mHighlightedShape = null;
        recordMap();
    }

    public Drawable getMapDrawable()
    {
        return mMapDrawable;
    }

    /**
     * Drops the drawn map; nothing is shown until the next {@link #setMap}.
     */
    public void releaseMapDrawable()
    {
        mMapDrawable = null;
        mMapObjects = null;
        mHighlightedShape = null;
        invalidate();
    }

    /**
     * Returns the store of the shown map whose shape contains the point, or null.
     *
     * @param point point in map coordinates
     */
    public Store getStore(PointF point)
    {
        // A hit shape is not linked to a store directly. The store is the first one in mStores
        // that is on the shown map and whose point lies inside that shape, so a store whose point
        // is outside its own shape is never returned.
        MapSvgObjectManager.Shape shape = mMapObjects != null ? mMapObjects.findStore(point.x, point.y) : null;
        if(shape != null)
        {
            for(Store store : mStores)
            {
                if(store.getRetailMapId().equals(mRetailMap.getId()) && shape.contains(store.getPoint().x, store.getPoint().y))
                {
                    return store;
                }
            }
        }
        return null;
    }

    /**
     * Highlights the store shape containing the point.
     */
    public void highlightStore(PointF point)
    {
        // A point on no store clears the highlight, since findStore returns null there.
        mHighlightedShape = mMapObjects != null ? mMapObjects.findStore(point.x, point.y) : null;
        invalidate();
    }

    public void clearHighlight()
    {
        mHighlightedShape = null;
        invalidate();
    }

    public void setStores(List<Store> stores)
    {
        // No redraw is needed, because stores are only read by getStore.
        mStores = stores;
    }

    public void setStoresColor(int color)
    {
        mStoresColor = color;
        // The store fill is part of the recorded picture, so the picture must be recorded again;
        // with no map set, only the color is kept.
        recordMap();
    }

    public void setHighlightColor(int color)
    {
        mHighlightColor = color;
        // The highlight is painted in onDraw, so a redraw is enough.
        invalidate();
    }

    public void setTextColor(int color)
    {
        mTextColor = color;
        recordMap();
    }

    public void setHallColor(int color)
    {
        mHallColor = color;
        recordMap();
    }

    @Override
    public RectF getContentBounds()
    {
        // Bounds are the SVG's declared size from the origin, for example 0,0 to 800,600. They are
        // null while no map is set or after releaseMapDrawable.
        return mMapObjects != null ? new RectF(0, 0, mMapObjects.getWidth(), mMapObjects.getHeight()) : null;
    }

    private void recordMap()
    {
        if(mMapObjects == null)
        {
            return;
        }
        // Drawing order sets the stacking: halls first, stores over them, labels on top.
        Picture picture = new Picture();
        // The picture size is rounded up so a fractional map size is not cut off; for example,
        // 412.3 by 300 becomes 413 by 300.
        Canvas canvas = picture.beginRecording((int) Math.ceil(mMapObjects.getWidth()), (int) Math.ceil(mMapObjects.getHeight()));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(mHallColor);
        for(MapSvgObjectManager.Shape shape : mMapObjects.getHallShapes())
        {
            canvas.drawPath(shape.getPath(), paint);
        }
        paint.setColor(mStoresColor);
        for(MapSvgObjectManager.Shape shape : mMapObjects.getStoreShapes())
        {
            canvas.drawPath(shape.getPath(), paint);
        }
        // A null shape means no filter, so every label is recorded.
        drawLabels(canvas, paint, null);
        picture.endRecording();
        mMapDrawable = new PictureDrawable(picture);
        // Explicit bounds make the drawable draw the picture at its own size, in map coordinates.
        mMapDrawable.setBounds(0, 0, picture.getWidth(), picture.getHeight());
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // Without an InteractiveView parent there is no content matrix to place the map on the
        // view, so nothing is drawn.
        if(mMapDrawable == null || !(getParent() instanceof InteractiveView))
        {
            return;
        }
        canvas.save();
        canvas.concat(((InteractiveView) getParent()).getContentMatrix());
        mMapDrawable.draw(canvas);
        if(mHighlightedShape != null)
        {
            // mPaint is shared with drawLabels, which leaves it in the text color and a label
            // size, so the highlight color must be set again on every draw.
            mPaint.setColor(mHighlightColor);
            canvas.drawPath(mHighlightedShape.getPath(), mPaint);
            // The store's name is drawn again over the highlight.
            drawLabels(canvas, mPaint, mHighlightedShape);
        }
        canvas.restore();
    }

    /**
     * Draws the map's labels, only those inside the given shape unless it is null.
     */
    private void drawLabels(Canvas canvas, Paint paint, MapSvgObjectManager.Shape within)
    {
        // The text color is set here so the same paint can go from filling shapes to writing
        // labels; each label's own size is applied just before it is drawn.
        paint.setColor(mTextColor);
        for(MapSvgObjectManager.Label label : mMapObjects.getLabels())
        {
            if(within == null || within.contains(label.x, label.y))
            {
                paint.setTextSize(label.size);
                canvas.drawText(label.text, label.x, label.y, paint);
            }
        }
    }
}
