/*
 * Exports two dynamic proxies as RMI remote objects on loopback and calls them through the
 * hand-built Info$LinearUnit_Stub and CoordinateSystemFactory$Export_Stub. The test checks plain
 * return values and an exception thrown on the remote side. It also checks a call whose argument
 * is itself a stub. Both exports are withdrawn in finally, even when an assertion fails.
 */
package org.geotools.cs;

import org.junit.Test;
import org.opengis.cs.CS_CoordinateSystemFactory;
import org.opengis.cs.CS_Ellipsoid;
import org.opengis.cs.CS_LinearUnit;

import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.RemoteObjectInvocationHandler;
import java.rmi.server.RemoteRef;
import java.rmi.server.UnicastRemoteObject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/** Job 29: calls through the RMI stubs reach objects exported on loopback. */
public class RemoteStubsTest {

    /**
     * Serializable so the factory's result is sent back by value and can be cast back to this
     * class on the caller's side.
     */
    static class Ellipsoid implements CS_Ellipsoid, Serializable {
        final String name;
        final double semiMajorMetres;

        Ellipsoid(String name, double semiMajorMetres) {
            this.name = name;
            this.semiMajorMetres = semiMajorMetres;
        }
    }

    @Test
    public void stubCallsReturnRemoteValuesAndRemoteExceptions() throws Exception {
        // Set before exporting, so the references embedded in the stubs point at 127.0.0.1.
        System.setProperty("java.rmi.server.hostname", "127.0.0.1");
        CS_LinearUnit foot = (CS_LinearUnit) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{CS_LinearUnit.class},
                (InvocationHandler) (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getMetersPerUnit": return 0.3048;
                        case "getName": return "International foot";
                        default: throw new RemoteException("no " + method.getName());
                    }
                });
        CS_CoordinateSystemFactory factory = (CS_CoordinateSystemFactory) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{CS_CoordinateSystemFactory.class}, (InvocationHandler) (proxy, method, args) ->
                        new Ellipsoid((String) args[0], (Double) args[1] * ((CS_LinearUnit) args[3]).getMetersPerUnit()));
        RemoteRef footRef = export(foot), factoryRef = export(factory);
        try {
            Info$LinearUnit_Stub unit = new Info$LinearUnit_Stub(footRef);
            assertEquals(0.3048, unit.getMetersPerUnit(), 0);
            assertEquals("International foot", unit.getName());
            try {
                unit.getAbbreviation();
                fail();
            } catch (RemoteException e) {
                // RMI wraps a RemoteException thrown by the server in a ServerException, so the
                // original message is on the cause.
                assertEquals("no getAbbreviation", e.getCause().getMessage());
            }

            CS_Ellipsoid ellipsoid = new CoordinateSystemFactory$Export_Stub(factoryRef).createEllipsoid("Sphere (ft)", 20000000, 20000000, unit);
            assertEquals("Sphere (ft)", ((Ellipsoid) ellipsoid).name);
            assertEquals(6096000, ((Ellipsoid) ellipsoid).semiMajorMetres, 1e-6);
        } finally {
            // Passing force=true unexports the object even if calls are still in progress.
            UnicastRemoteObject.unexportObject(foot, true);
            UnicastRemoteObject.unexportObject(factory, true);
        }
    }

    private static RemoteRef export(Remote object) throws RemoteException {
        // Port 0 lets RMI pick a free port. With no generated stub class for the proxy, the
        // returned stub is a dynamic proxy, which the next line's cast relies on.
        Remote proxy = UnicastRemoteObject.exportObject(object, 0);
        // The raw RemoteRef is taken out so the test can build the stub classes on it directly.
        return ((RemoteObjectInvocationHandler) Proxy.getInvocationHandler(proxy)).getRef();
    }
}
