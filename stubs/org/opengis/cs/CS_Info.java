// Stand-in for the legacy OpenGIS CS_Info interface (not served): the descriptive fields every
// org.geotools.cs RMI stub looks up by reflection and calls remotely.
package org.opengis.cs;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface CS_Info extends Remote {
    String getAbbreviation() throws RemoteException;

    String getAlias() throws RemoteException;

    String getAuthority() throws RemoteException;

    String getAuthorityCode() throws RemoteException;

    String getName() throws RemoteException;

    String getRemarks() throws RemoteException;

    String getWKT() throws RemoteException;

    String getXML() throws RemoteException;
}
