/*
 * Parses the SVG text of a RetailMapImage once, in the constructor, with a pull parser. It fills
 * the size, the store and hall shape lists and the label list in document order; after that the
 * object is only read. Every parse problem leaves as a MapInvalidImageException, including a
 * missing attribute, a number that does not parse, or a missing or non-positive size. Each Shape
 * keeps its points for the even-odd hit test and a closed Path for drawing, and findStore returns
 * the first store shape in document order that contains a point.
 */
package com.nornera.android.location.models;

import android.graphics.Path;
import android.util.Xml;

import com.nornera.android.location.exception.MapInvalidImageException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/**
 * The objects of a retail map's vectorial image: its size, the store and hall shapes and the text
 * labels, in map coordinates.
 * <p>
 * The image is an SVG of which these elements are read: the root {@code <svg width height>},
 * {@code <rect x y width height>} and {@code <polygon points>} shapes (a shape of {@code class="store"}
 * is a store, any other is a hall) and {@code <text x y font-size>} labels. Other elements are
 * skipped.
 */
public class MapSvgObjectManager
{
    /**
     * Label size in map units for a text element with no font-size attribute.
     */
    private static final float DEFAULT_FONT_SIZE = 3f;

    private float width;
    private float height;
    private final List<Shape> storeShapes = new ArrayList<>();
    private final List<Shape> hallShapes = new ArrayList<>();
    private final List<Label> labels = new ArrayList<>();

    public MapSvgObjectManager(RetailMapImage image) throws MapInvalidImageException
    {
        try
        {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(image.getSvg()));
            for(int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next())
            {
                if(event == XmlPullParser.START_TAG)
                {
                    readElement(parser);
                }
            }
        }
        catch(XmlPullParserException | IOException | RuntimeException e)
        {
            // RuntimeException is caught too, because a missing attribute, a bad number or a shape
            // with too few points throws one from readElement or addShape.
            throw new MapInvalidImageException("The image of retail map " + image.getRetailMapId() + " can not be read", e);
        }
        // An image with no svg root element never sets the size, which stays 0 and is refused here
        // as well.
        if(width <= 0 || height <= 0)
        {
            throw new MapInvalidImageException("The image of retail map " + image.getRetailMapId() + " has no size");
        }
    }

    private void readElement(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        // Any other start tag falls through the switch, but its children are still visited by the
        // constructor's loop, so shapes nested in groups are read.
        switch(parser.getName())
        {
            case "svg":
                width = number(parser, "width");
                height = number(parser, "height");
                break;
            case "rect":
                float x = number(parser, "x");
                float y = number(parser, "y");
                float right = x + number(parser, "width");
                float bottom = y + number(parser, "height");
                // A rect becomes its four corners in order; for example, x=2, y=3, width=4,
                // height=5 gives (2,3), (6,3), (6,8), (2,8).
                addShape(parser, new float[]{x, y, right, y, right, bottom, x, bottom});
                break;
            case "polygon":
                // Coordinates may be separated by commas, spaces or both; for example, "0,0 10,0
                // 10,10" gives six numbers.
                String[] values = parser.getAttributeValue(null, "points").trim().split("[\\s,]+");
                float[] points = new float[values.length];
                for(int i = 0; i < values.length; i++)
                {
                    points[i] = Float.parseFloat(values[i]);
                }
                addShape(parser, points);
                break;
            case "text":
                // All attributes are read before nextText, which moves the parser on to the end
                // tag of the text element.
                String size = parser.getAttributeValue(null, "font-size");
                float textX = number(parser, "x");
                float textY = number(parser, "y");
                labels.add(new Label(parser.nextText().trim(), textX, textY,
                                     size != null ? Float.parseFloat(size) : DEFAULT_FONT_SIZE));
                break;
        }
    }

    private void addShape(XmlPullParser parser, float[] points)
    {
        // Fewer than three points, or an odd count of numbers, cannot form a polygon; the
        // constructor turns this exception into a MapInvalidImageException.
        if(points.length < 6 || points.length % 2 != 0)
        {
            throw new IllegalArgumentException("A shape needs at least three points");
        }
        (("store".equals(parser.getAttributeValue(null, "class"))) ? storeShapes : hallShapes).add(new Shape(points));
    }

    private static float number(XmlPullParser parser, String attribute)
    {
        // A px suffix is dropped, so "120.5px" reads as 120.5; any other unit makes parseFloat
        // throw.
        return Float.parseFloat(parser.getAttributeValue(null, attribute).replace("px", ""));
    }

    public float getWidth()
    {
        return width;
    }

    public float getHeight()
    {
        return height;
    }

    public List<Shape> getStoreShapes()
    {
        return storeShapes;
    }

    public List<Shape> getHallShapes()
    {
        return hallShapes;
    }

    public List<Label> getLabels()
    {
        return labels;
    }

    /**
     * Returns the store shape containing the point, or null when the point is on no store.
     */
    public Shape findStore(float x, float y)
    {
        // Where store shapes overlap, the one that came first in the SVG is returned.
        for(Shape shape : storeShapes)
        {
            if(shape.contains(x, y))
            {
                return shape;
            }
        }
        return null;
    }

    /**
     * A closed polygon of the map.
     */
    public static class Shape
    {
        private final float[] points;
        private final Path path = new Path();

        Shape(float[] points)
        {
            this.points = points;
            // points holds x and y values alternately, so they are read two at a time.
            path.moveTo(points[0], points[1]);
            for(int i = 2; i < points.length; i += 2)
            {
                path.lineTo(points[i], points[i + 1]);
            }
            path.close();
        }

        public Path getPath()
        {
            return path;
        }

        /**
         * Even-odd test of the point against the polygon's edges.
         */
        public boolean contains(float x, float y)
        {
            boolean inside = false;
            // j starts at the last vertex, so the first edge checked is the closing edge from the
            // last vertex to the first; each later edge runs from the previous vertex j to vertex
            // i.
            for(int i = 0, j = points.length - 2; i < points.length; j = i, i += 2)
            {
                float xi = points[i], yi = points[i + 1], xj = points[j], yj = points[j + 1];
                // The first test keeps only edges that cross the horizontal line through the
                // point, which also rules out horizontal edges and so any division by zero; the
                // second test checks that the crossing lies to the right of the point. Example:
                // for the square (0,0),(10,0),(10,10),(0,10) and the point (5,5), only the edge at
                // x=10 crosses to the right, giving one crossing, so the point is inside.
                if((yi > y) != (yj > y) && x < (xj - xi) * (y - yi) / (yj - yi) + xi)
                {
                    inside = !inside;
                }
            }
            return inside;
        }
    }

    /**
     * A text drawn on the map, starting at (x, y).
     */
    public static class Label
    {
        public final String text;
        public final float x;
        public final float y;
        public final float size;

        Label(String text, float x, float y, float size)
        {
            this.text = text;
            this.x = x;
            this.y = y;
            this.size = size;
        }
    }
}
