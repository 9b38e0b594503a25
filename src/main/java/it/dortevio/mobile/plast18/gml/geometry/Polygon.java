/*
 * Builds a polygon either from linear rings, which are validated, or from a raw coordinate string,
 * and renders the ring form as WKT text. The ring constructor checks that every ring is closed and
 * that 2D and 3D points are not mixed, throwing an Exception otherwise.
 */
package it.dortevio.mobile.plast18.gml.geometry;

import it.dortevio.mobile.plast18.gml.util.DimensionsCheckUtils;

import java.util.List;

/**
 * Represents a Polygon geometry.
 */
public class Polygon extends AbstractGeometry {
    private List<LinearRing> linearRings;
    private String coordinates;
    private String codiceStand;

    public Polygon(List<LinearRing> linearRings, int srsDimension) throws Exception {

        for (int i = 0; i < linearRings.size(); i++) {

            if (!DimensionsCheckUtils.isLinearRingClosed(linearRings.get(i))) {

                throw new Exception("Linear-ring not closed");

            }

        }

        this.linearRings = linearRings;

        // checkPolygon receives this object, so both rings and dimension must be assigned before
        // it runs.
        this.srsDimension = srsDimension;

        if (!DimensionsCheckUtils.checkPolygon(this)) {

            throw new Exception("Can not mix 2d and 3d points");

        }

    }

    public Polygon(String coordinates) {

        this.coordinates = coordinates;
    }

    public String getCoordinates() {
        return coordinates;
    }

    public String getCodiceStand() {
        return codiceStand;
    }

    public void setCodiceStand(String codiceStand) {
        this.codiceStand = codiceStand;
    }

    public List<LinearRing> getLinearRings() {
        return linearRings;
    }

    @Override
    public String asWKT() {
        StringBuilder sb = new StringBuilder(getType());

        // Only a dimension of exactly 3 adds the Z marker and Z values; any other value writes X
        // and Y only.
        if (srsDimension == 3) {

            sb.append(" Z");
        }

        sb.append(" (");

        for (int i = 0; i < linearRings.size(); i++) {
            List<Point> points = linearRings.get(i).getPoints();
            // Two rings give "POLYGON ((x y, ...), (x y, ...))": the first ring opens with "(" and
            // each later ring with ", (".
            sb.append(i > 0 ? ", (" : "(");

            for (int j = 0; j < points.size(); j++) {
                sb.append((points.get(j).getX() + " " + points.get(j).getY()));

                if (srsDimension == 3) {

                    sb.append(" " + points.get(j).getZ());
                }

                // This puts a separator between points but none after the last one.
                if (j < points.size() - 1) {

                    sb.append(", ");
                }

            }
            sb.append(")");
        }

        sb.append(")");
        return sb.toString();
    }

    @Override
    public String getType() {
        return "POLYGON";
    }
}
