// Stand-in for the legacy OpenGIS CS_LinearUnit interface (not served), as Info$LinearUnit_Stub calls it.
package org.opengis.cs;

import java.rmi.RemoteException;

public interface CS_LinearUnit extends CS_Unit {
    double getMetersPerUnit() throws RemoteException;
}
