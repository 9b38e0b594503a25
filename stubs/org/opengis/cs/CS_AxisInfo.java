// Stand-in for the legacy OpenGIS CS_AxisInfo type (not served): only named by CoordinateSystemFactory$Export_Stub.
package org.opengis.cs;

public interface CS_AxisInfo {
}
