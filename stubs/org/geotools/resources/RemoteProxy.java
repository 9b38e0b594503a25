// Stand-in for geotools' RemoteProxy (not served): a remote object that can hand back its serializable implementation.
package org.geotools.resources;

import java.io.Serializable;
import java.rmi.Remote;
import java.rmi.RemoteException;

public interface RemoteProxy extends Remote {
    Serializable getImplementation() throws RemoteException;
}
