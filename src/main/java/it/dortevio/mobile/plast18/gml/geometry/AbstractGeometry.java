/*
 * Base type for the GML geometries: it holds a spatial reference name and a coordinate dimension,
 * and each subclass renders itself as WKT.
 */
package it.dortevio.mobile.plast18.gml.geometry;

public abstract class AbstractGeometry {

    private String srsName;

    /**
     * Protected so subclass constructors set it, with no public setter; a value of 3 adds the " Z"
     * tag in WKT output.
     */
    protected int srsDimension;

    public final String getSrsName() {
        return srsName;
    }

    public final void setSrsName(String srsName) {
        this.srsName = srsName;
    }

    public final int getSrsDimension() {
        return srsDimension;
    }

    public abstract String asWKT();
    public abstract String getType();
}
