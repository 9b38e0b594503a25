/*
 * Turns a GML string into app geometry in two stages. parseFeatures pull-parses the XML and keeps,
 * for each featureMember that has coordinates, a pair of its codice text and a coordinate string
 * in the form "x,y x,y". parseGML then builds one Polygon per pair and stores the code with
 * setCodiceStand. parseGMLPoint builds one Point per pair from the first "x,y" only. Both public
 * entry points return features in document order, and a feature without coordinates produces no
 * element.
 */
package it.dortevio.mobile.plast18.gml;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import it.dortevio.mobile.plast18.gml.geometry.Point;
import it.dortevio.mobile.plast18.gml.geometry.Polygon;

/**
 * Reads GML feature collections: one feature per gml:featureMember, its code in a codice element.
 */
public class GMLParser {

    /**
     * Each pair's coordinate string goes straight to the Polygon constructor. An input with no
     * usable feature gives an empty list, not null.
     */
    public static List<Polygon> parseGML(String gml) throws Exception {
        List<Polygon> polygons = new ArrayList<Polygon>();
        for (String[] feature : parseFeatures(gml)) {
            Polygon polygon = new Polygon(feature[1]);
            polygon.setCodiceStand(feature[0]);
            polygons.add(polygon);
        }
        return polygons;
    }

    /**
     * Only delegates, so it returns exactly what parseGML returns.
     */
    public static List<Polygon> parseGML1(String gml) throws Exception {
        return parseGML(gml);
    }

    public static List<Point> parseGMLPoint(String gml) throws Exception {
        List<Point> points = new ArrayList<Point>();
        for (String[] feature : parseFeatures(gml)) {
            // Only the first pair is read. For example, "12.5,41.9 13,42" gives x 12.5 and y 41.9.
            // A pair without a comma makes xy[1] throw ArrayIndexOutOfBoundsException.
            String[] xy = feature[1].split(" ")[0].split(",");
            Point point = new Point(Double.parseDouble(xy[0]), Double.parseDouble(xy[1]));
            point.setCodice(feature[0]);
            points.add(point);
        }
        return points;
    }

    // {codice, "x,y x,y ..."} of each feature having coordinates (the first posList/pos/coordinates in it)
    private static List<String[]> parseFeatures(String gml) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(gml.trim()));
        List<String[]> features = new ArrayList<String[]>();
        String[] feature = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            String name = parser.getName();
            // Strips any namespace prefix so "gml:posList" and "posList" both match. With no
            // colon, indexOf returns -1 and substring(0) keeps the whole name. Text and document
            // events have a null name, which becomes "" so the equals checks below never throw.
            name = name == null ? "" : name.substring(name.indexOf(':') + 1);
            if (event == XmlPullParser.START_TAG) {
                if (name.equals("featureMember")) {
                    // Each featureMember starts a fresh {codice, coordinates} pair. Elements met
                    // outside a featureMember are ignored because feature is null there.
                    feature = new String[2];
                } else if (feature != null && name.equals("codice")) {
                    feature[0] = parser.nextText().trim();
                } else if (feature != null && feature[1] == null && (name.equals("posList") || name.equals("pos"))) {
                    String dimension = parser.getAttributeValue(null, "srsDimension");
                    // With no srsDimension attribute, tuples are taken as 2D.
                    feature[1] = toCoordinates(parser.nextText().trim().split("\\s+"), dimension == null ? 2 : Integer.parseInt(dimension));
                } else if (feature != null && feature[1] == null && name.equals("coordinates")) {
                    // Normalises gml:coordinates text, for example "1 , 2   3,4" becomes "1,2
                    // 3,4".
                    feature[1] = parser.nextText().trim().replaceAll("\\s*,\\s*", ",").replaceAll("\\s+", " ");
                }
            } else if (event == XmlPullParser.END_TAG && name.equals("featureMember") && feature != null) {
                // A feature whose coordinates are missing or empty is dropped, but one without a
                // codice is kept with a null code.
                if (feature[1] != null && feature[1].length() > 0) {
                    features.add(feature);
                }
                feature = null;
            }
        }
        return features;
    }

    private static String toCoordinates(String[] values, int dimension) {
        StringBuilder sb = new StringBuilder();
        // Steps one tuple at a time and keeps only its first two values. With dimension 3, "1 2 5
        // 3 4 5" becomes "1,2 3,4". A trailing value with no partner fails the i + 1 < length test
        // and is dropped.
        for (int i = 0; i + 1 < values.length; i += dimension) {
            if (sb.length() > 0) {
                sb.append(" ");
            }
            sb.append(values[i]).append(",").append(values[i + 1]);
        }
        return sb.toString();
    }
}
