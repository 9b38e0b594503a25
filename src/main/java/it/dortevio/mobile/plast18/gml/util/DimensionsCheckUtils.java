/*
 * Static checks on geometry consistency. Each container check compares the srsDimension of every
 * part with the container's own value and returns false at the first mismatch. An empty container
 * passes. isLinearRingClosed separately tests that a ring has enough points and ends where it
 * starts.
 */
package it.dortevio.mobile.plast18.gml.util;

import it.dortevio.mobile.plast18.gml.geometry.LineString;
import it.dortevio.mobile.plast18.gml.geometry.LinearRing;
import it.dortevio.mobile.plast18.gml.geometry.MultiLineString;
import it.dortevio.mobile.plast18.gml.geometry.MultiPolygon;
import it.dortevio.mobile.plast18.gml.geometry.Point;
import it.dortevio.mobile.plast18.gml.geometry.Polygon;

import java.util.List;

public class DimensionsCheckUtils {

    /**
     * Returns true for an empty list and stops at the first point whose dimension differs.
     */
    private static boolean checkPoints(List<Point> points, int srsDimension) {
        for (Point point : points) {
            if (point.getSrsDimension() != srsDimension) {
                return false;
            }
        }
        return true;
    }

    public static boolean checkLineString(LineString lineString) {
        return checkPoints(lineString.getPoints(), lineString.getSrsDimension());
    }

    public static boolean checkLinearRing(LinearRing linearRing) {
        return checkPoints(linearRing.getPoints(), linearRing.getSrsDimension());
    }

    /**
     * Compares only each ring's declared dimension, not the dimensions of the points inside the
     * rings.
     */
    public static boolean checkPolygon(Polygon polygon) {
        for (LinearRing linearRing : polygon.getLinearRings()) {
            if (linearRing.getSrsDimension() != polygon.getSrsDimension()) {
                return false;
            }
        }
        return true;
    }

    public static boolean checkMultiLineString(MultiLineString multiLineString) {
        for (LineString lineString : multiLineString.getLineStrings()) {
            if (lineString.getSrsDimension() != multiLineString.getSrsDimension()) {
                return false;
            }
        }
        return true;
    }

    public static boolean checkMultiPolygon(MultiPolygon multiPolygon) {
        for (Polygon polygon : multiPolygon.getPolygon()) {
            if (polygon.getSrsDimension() != multiPolygon.getSrsDimension()) {
                return false;
            }
        }
        return true;
    }

    public static boolean isLinearRingClosed(LinearRing linearRing) {
        List<Point> points = linearRing.getPoints();
        // A closed ring needs at least four points: for example, a triangle needs its three
        // corners plus the first point repeated at the end.
        if (points.size() < 4) {
            return false;
        }
        Point first = points.get(0);
        Point last = points.get(points.size() - 1);
        // Uses exact double equality. z is compared as well, so two 2D points, whose z stays 0.0,
        // match on x and y alone.
        return first.getX() == last.getX() && first.getY() == last.getY() && first.getZ() == last.getZ();
    }
}
