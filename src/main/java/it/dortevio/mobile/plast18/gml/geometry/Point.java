/*
 * A 2D or 3D point with an optional codice label that can print itself as WKT. The constructor
 * used decides srsDimension, and that value chooses the WKT form.
 */
package it.dortevio.mobile.plast18.gml.geometry;

public class Point extends AbstractGeometry {

    private double x;

    private double y;

    private double z;

    private String codice;

    public Point(double x, double y) {
        this.x = x;

        this.y = y;

        // srsDimension is inherited from AbstractGeometry.
        this.srsDimension = 2;
    }

    public Point(double x, double y, double z) {
        this(x, y);

        this.z = z;

        // Overrides the 2 that this(x, y) has just set.
        this.srsDimension = 3;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public String getCodice() {
        return codice;
    }

    public void setCodice(String codice) {
        this.codice = codice;
    }

    @Override
    public String asWKT() {
        // Point(1, 2) gives "POINT(1.0 2.0)". A 3D point gives "POINT Z(1.0 2.0 3.0)".
        return "POINT" + (srsDimension == 3 ? " Z(" + x + " " + y + " " + z : "(" + x + " " + y) + ")";
    }

    @Override
    public String getType() {
        return "POINT";
    }
}
