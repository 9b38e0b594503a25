/*
 * Groups line strings into one WKT MULTILINESTRING. The constructor throws a plain Exception when
 * DimensionsCheckUtils.checkMultiLineString rejects the new instance.
 */
package it.dortevio.mobile.plast18.gml.geometry;

import it.dortevio.mobile.plast18.gml.util.DimensionsCheckUtils;

import java.util.List;

public class MultiLineString extends AbstractGeometry {
    private List<LineString> lineStrings;

    public MultiLineString(List<LineString> lineStrings, int srsDimension) throws Exception {
        this.lineStrings = lineStrings;

        this.srsDimension = srsDimension;

        if (!DimensionsCheckUtils.checkMultiLineString(this)) {

            throw new Exception("Can not mix 2d and 3d points");

        }
    }

    public List<LineString> getLineStrings() {
        return lineStrings;
    }

    @Override
    public String asWKT() {
        StringBuilder sb = new StringBuilder();

        sb.append("MULTILINESTRING");

        if (this.srsDimension == 3) {

            sb.append(" Z");
        }

        sb.append("(");

        // Each child's own WKT is reused with its type word removed, which leaves only its
        // bracketed coordinate list. The 3D branch removes "LINESTRING Z" because a 3D child also
        // writes that tag. For example, two 2D lines give MULTILINESTRING((0.0 0.0, 1.0 1.0), (2.0
        // 2.0, 3.0 3.0)).
        for (int i = 0; i < this.lineStrings.size(); i++) {

            if (this.srsDimension == 3) {

                sb.append(this.lineStrings.get(i).asWKT().replace("LINESTRING Z", ""));

            } else {

                sb.append(this.lineStrings.get(i).asWKT().replace("LINESTRING", ""));
            }

            if (i < this.lineStrings.size() - 1) {

                sb.append(", ");
            }

        }

        sb.append(")");

        return sb.toString();
    }

    @Override
    public String getType() {
        return "MULTILINESTRING";
    }
}
