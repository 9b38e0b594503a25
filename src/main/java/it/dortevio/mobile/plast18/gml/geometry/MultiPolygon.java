/*
 * Groups polygons into one WKT MULTIPOLYGON. DimensionsCheckUtils.checkMultiPolygon runs in the
 * constructor, and a plain Exception is thrown if it fails.
 */
package it.dortevio.mobile.plast18.gml.geometry;

import it.dortevio.mobile.plast18.gml.util.DimensionsCheckUtils;

import java.util.List;

public class MultiPolygon extends AbstractGeometry {

    private List<Polygon> polygons;

    public MultiPolygon(List<Polygon> polygons, int srsDimension) throws Exception {

        this.polygons = polygons;

        this.srsDimension = srsDimension;

        if (!DimensionsCheckUtils.checkMultiPolygon(this)) {

            throw new Exception("Can not mix 2d and 3d polygons");

        }

    }

    public List<Polygon> getPolygon() {
        return polygons;
    }

    @Override
    public String asWKT() {
        StringBuilder sb = new StringBuilder();

        sb.append("MULTIPOLYGON");

        if (srsDimension == 3) {

            sb.append(" Z");
        }

        sb.append("(");

        // Each polygon's own WKT is reused with "POLYGON" removed, or "POLYGON Z" in 3D, so only
        // its bracketed rings remain; these are joined with commas inside one outer pair of
        // brackets. replace removes every occurrence of the text, not only the leading one.
        for (int i = 0; i < polygons.size(); i++) {

            if (srsDimension == 3) {

                sb.append(polygons.get(i).asWKT().replace("POLYGON Z", ""));

            } else {

                sb.append(polygons.get(i).asWKT().replace("POLYGON", ""));
            }

            if (i < polygons.size() - 1) {

                sb.append(", ");
            }

        }

        sb.append(")");

        return sb.toString();
    }

    @Override
    public String getType() {
        return "MULTIPOLYGON";
    }
}
