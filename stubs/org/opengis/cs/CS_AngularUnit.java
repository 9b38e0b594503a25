// Stand-in for the legacy OpenGIS CS_AngularUnit interface (not served), as Info$AngularUnit_Stub calls it.
package org.opengis.cs;

import java.rmi.RemoteException;

public interface CS_AngularUnit extends CS_Unit {
    double getRadiansPerUnit() throws RemoteException;
}
