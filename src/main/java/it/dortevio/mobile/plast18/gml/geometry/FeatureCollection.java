/*
 * Geometry subclass with no coordinates of its own, identified only by its FEATURE_COLLECTION type
 * name.
 */
package it.dortevio.mobile.plast18.gml.geometry;

public class FeatureCollection extends AbstractGeometry {

    public FeatureCollection() throws Exception {
    }

    @Override
    public String asWKT() {
        return null;
    }

    @Override
    public String getType() {
        return "FEATURE_COLLECTION";
    }
}
