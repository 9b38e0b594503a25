/*
 * Ordered list of points written as a WKT LINESTRING. The constructor throws a plain Exception
 * when DimensionsCheckUtils.checkLineString rejects the new instance.
 */
package it.dortevio.mobile.plast18.gml.geometry;

import it.dortevio.mobile.plast18.gml.util.DimensionsCheckUtils;

import java.util.List;

public class LineString extends AbstractGeometry {

    private List<Point> points;

    public LineString(List<Point> points, int srsDimension) throws Exception {

        // The list is stored as given, not copied, so later changes by the caller show up in
        // asWKT.
        this.points = points;

        this.srsDimension = srsDimension;

        if (!DimensionsCheckUtils.checkLineString(this)) {

            throw new Exception("Can not mix 2d and 3d points");

        }

    }

    public List<Point> getPoints() {
        return points;
    }

    @Override
    public String asWKT() {
        StringBuilder sb = new StringBuilder();

        sb.append("LINESTRING");

        if (this.srsDimension == 3) {

            sb.append(" Z");
        }

        sb.append("(");

        // Writes "x y" for each point, adds z only when srsDimension is 3, and puts commas only
        // between points. Two 2D points (0,0) and (1,2) give LINESTRING(0.0 0.0, 1.0 2.0), and an
        // empty list gives LINESTRING().
        for (int i = 0; i < points.size(); i++) {

            sb.append(points.get(i).getX() + " " + points.get(i).getY());

            if (this.srsDimension == 3) {

                sb.append(" " + points.get(i).getZ());
            }

            if (i < points.size() - 1) {

                sb.append(", ");
            }

        }

        sb.append(")");

        return sb.toString();
    }

    @Override
    public String getType() {
        return "LINESTRING";
    }
}
