/*
 * Holds a ring's point list and its coordinate dimension. DimensionsCheckUtils.checkLinearRing
 * runs during construction, and a failed check throws a plain Exception.
 */
package it.dortevio.mobile.plast18.gml.geometry;

import it.dortevio.mobile.plast18.gml.util.DimensionsCheckUtils;

import java.util.List;

public class LinearRing extends AbstractGeometry {

    private List<Point> points;

    public LinearRing(List<Point> points, int srsDimension) throws Exception {
        this.points = points;

        this.srsDimension = srsDimension;

        if (!DimensionsCheckUtils.checkLinearRing(this)) {

            throw new Exception("Can not mix 2d and 3d points");
        }
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public List<Point> getPoints() {
        return points;
    }

    @Override
    public String asWKT() {
        return "";
    }

    @Override
    public String getType() {
        return "";
    }
}
