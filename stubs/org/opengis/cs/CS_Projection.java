// Stand-in for the legacy OpenGIS CS_Projection type (not served): only named by CoordinateSystemFactory$Export_Stub.
package org.opengis.cs;

public interface CS_Projection {
}
