// Stand-in for the legacy OpenGIS CS_Unit interface (not served): a unit of measure.
package org.opengis.cs;

public interface CS_Unit extends CS_Info {
}
