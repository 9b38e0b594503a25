/*
 * Bounding box given by its minimum and maximum corners, written as a closed rectangular WKT
 * polygon.
 */
package it.dortevio.mobile.plast18.gml.geometry;

public class Envelope extends AbstractGeometry {

    private double minX;

    private double minY;

    private double maxX;

    private double maxY;

    public Envelope(double minX, double minY, double maxX, double maxY) {

        this.minX = minX;

        this.minY = minY;

        this.maxX = maxX;

        this.maxY = maxY;

        this.srsDimension = 2;
    }

    @Override
    public String asWKT() {
        StringBuilder sb = new StringBuilder();

        sb.append("POLYGON");

        if (srsDimension == 3) {
            sb.append(" Z");
        }
        sb.append("((");

        // The corners go min-min, max-min, max-max, min-max and then back to the first, because a
        // WKT ring must close. For example, Envelope(0, 0, 2, 1) gives POLYGON((0.0 0.0, 2.0 0.0,
        // 2.0 1.0, 0.0 1.0, 0.0 0.0)).
        sb.append((minX + " " + minY + ", "));
        sb.append((maxX + " " + minY + ", "));
        sb.append((maxX + " " + maxY + ", "));
        sb.append((minX + " " + maxY + ", "));
        sb.append((minX + " " + minY));

        sb.append("))");

        return sb.toString();
    }

    @Override
    public String getType() {
        return "";
    }
}
