/*
 * Acts as the client-side proxy for a remote linear unit. Each getter passes no arguments, a
 * Method object and an operation number to the inherited RemoteRef, then casts the returned Object
 * to its declared type. The static initializer looks up the Method objects once, from the
 * interfaces that declare them, and loadClass fills the cached Class fields the first time each
 * interface is needed. All getters handle exceptions the same way: runtime and remote exceptions
 * pass through unchanged, and any other checked exception is wrapped in UnexpectedException,
 * because the interfaces declare only RemoteException.
 */
package org.geotools.cs;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

import org.geotools.resources.RemoteProxy;
import org.opengis.cs.CS_Info;
import org.opengis.cs.CS_LinearUnit;
import org.opengis.cs.CS_Unit;

/**
 * Implements the remote interfaces so callers can hold it as a CS_LinearUnit or CS_Info. It keeps
 * no state of its own beyond the reference held by RemoteStub, and every getter delegates to that
 * reference.
 */
public final class Info$LinearUnit_Stub extends RemoteStub
  implements CS_LinearUnit, CS_Unit, RemoteProxy, CS_Info, Remote
{

    // constructors
    public Info$LinearUnit_Stub(RemoteRef remoteRef)
    {
        // Stores the reference in the inherited ref field, which is the only channel the getters
        // use to reach the remote object.
        super(remoteRef);
    }

    /**
     * Loads a class by name with Class.forName and turns a ClassNotFoundException into
     * NoClassDefFoundError. Because that is an Error, the static initializer, which catches only
     * NoSuchMethodException, aborts class loading instead of having to declare a checked
     * exception.
     */
    static Class loadClass(String className)
    {
        Class class1;
        try
        {
            class1 = Class.forName(className);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            // Only the message is carried over; the original exception is not attached as a cause.
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
        return class1;
    }

    public String getAbbreviation()
        throws RemoteException
    {
        try
        {
            // The null argument array matches the zero-parameter method. The long constant is the
            // operation number that RemoteRef.invoke takes to identify the method on the remote
            // side, and each getter passes its own.
            Object obj = ref.invoke(this, getAbbreviationMethod, null, -8240317204830924216L);
            // The remote result comes back as Object; a result of another type fails here with
            // ClassCastException, which the RuntimeException clause rethrows as is.
            return (String)obj;
        }
        catch(RuntimeException runtimeexception)
        {
            // This clause comes before the generic Exception clause so that unchecked failures,
            // including the cast above, are not wrapped.
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            // RemoteException is the one checked exception the interface declares, so it
            // propagates unchanged.
            throw remoteexception;
        }
        catch(Exception exception)
        {
            // Any other checked exception from invoke cannot be thrown by a method that declares
            // only RemoteException, so it is wrapped; UnexpectedException is itself a
            // RemoteException, which keeps the declaration valid.
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    public String getAlias()
        throws RemoteException
    {
        try
        {
            // Same pattern as getAbbreviation, using its own Method field and operation number;
            // the remaining String getters below follow it too.
            Object obj = ref.invoke(this, getAliasMethod, null, 4656532785810303280L);
            return (String)obj;
        }
        catch(RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch(Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    public String getAuthority()
        throws RemoteException
    {
        try
        {
            Object obj = ref.invoke(this, getAuthorityMethod, null, 7305216714006159782L);
            return (String)obj;
        }
        catch(RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch(Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    public String getAuthorityCode()
        throws RemoteException
    {
        try
        {
            Object obj = ref.invoke(this, getAuthorityCodeMethod, null, -3025755753954045728L);
            return (String)obj;
        }
        catch(RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch(Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    public Serializable getImplementation()
        throws RemoteException
    {
        try
        {
            Object obj = ref.invoke(this, getImplementationMethod, null, -1071102986351691429L);
            // getImplementation is declared by RemoteProxy rather than CS_Info, and its result is
            // cast to Serializable instead of String.
            return (Serializable)obj;
        }
        catch(RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch(Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    public double getMetersPerUnit()
        throws RemoteException
    {
        try
        {
            Object obj = ref.invoke(this, getMetersPerUnitMethod, null, -6480435751079530138L);
            // The remote double arrives boxed as a Double and is unboxed here, so a remote value
            // of 0.3048 arrives as a Double holding 0.3048 and is returned as the primitive
            // 0.3048.
            return ((Double)obj).doubleValue();
        }
        catch(RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch(Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    public String getName()
        throws RemoteException
    {
        try
        {
            Object obj = ref.invoke(this, getNameMethod, null, 6317137956467216454L);
            return (String)obj;
        }
        catch(RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch(Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    public String getRemarks()
        throws RemoteException
    {
        try
        {
            Object obj = ref.invoke(this, getRemarksMethod, null, -9027161330452182081L);
            return (String)obj;
        }
        catch(RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch(Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    public String getWKT()
        throws RemoteException
    {
        try
        {
            Object obj = ref.invoke(this, getWKTMethod, null, -5094784302014300777L);
            return (String)obj;
        }
        catch(RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch(Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    public String getXML()
        throws RemoteException
    {
        try
        {
            Object obj = ref.invoke(this, getXMLMethod, null, 555161009133233837L);
            return (String)obj;
        }
        catch(RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch(Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * Fixes the serial form version of the stub, which is serialized when it is passed between
     * virtual machines, so both ends agree on it.
     */
    private static final long serialVersionUID = 2L;
    /**
     * Method handles are shared by all instances and assigned once in the static initializer
     * before any getter can run; each is passed to ref.invoke to name the remote call.
     */
    private static Method getAbbreviationMethod;
    private static Method getAliasMethod;
    private static Method getAuthorityMethod;
    private static Method getAuthorityCodeMethod;
    private static Method getImplementationMethod;
    private static Method getMetersPerUnitMethod;
    private static Method getNameMethod;
    private static Method getRemarksMethod;
    private static Method getWKTMethod;
    private static Method getXMLMethod;
    /**
     * Cached interface classes stay null until first looked up in the static initializer, so each
     * interface is loaded only once even though several methods need it.
     */
    static Class class$org$opengis$cs$CS_Info;
    static Class class$org$geotools$resources$RemoteProxy;
    static Class class$org$opengis$cs$CS_LinearUnit;

    // Resolves the remote interface methods invoked through the stub's reference.
    static 
    {
        try
        {
            Class class1;
            // The null check reuses the class loaded for an earlier method, so only the first
            // lookup of CS_Info calls loadClass.
            if(class$org$opengis$cs$CS_Info != null)
                class1 = class$org$opengis$cs$CS_Info;
            else
                class1 = class$org$opengis$cs$CS_Info = loadClass("org.opengis.cs.CS_Info");
            // An empty parameter array selects the no-argument form of the method; getMethod
            // throws NoSuchMethodException if the interface has none.
            getAbbreviationMethod = class1.getMethod("getAbbreviation", new Class[0]);
            Class class2;
            if(class$org$opengis$cs$CS_Info != null)
                class2 = class$org$opengis$cs$CS_Info;
            else
                class2 = class$org$opengis$cs$CS_Info = loadClass("org.opengis.cs.CS_Info");
            getAliasMethod = class2.getMethod("getAlias", new Class[0]);
            Class class3;
            if(class$org$opengis$cs$CS_Info != null)
                class3 = class$org$opengis$cs$CS_Info;
            else
                class3 = class$org$opengis$cs$CS_Info = loadClass("org.opengis.cs.CS_Info");
            getAuthorityMethod = class3.getMethod("getAuthority", new Class[0]);
            Class class4;
            if(class$org$opengis$cs$CS_Info != null)
                class4 = class$org$opengis$cs$CS_Info;
            else
                class4 = class$org$opengis$cs$CS_Info = loadClass("org.opengis.cs.CS_Info");
            getAuthorityCodeMethod = class4.getMethod("getAuthorityCode", new Class[0]);
            // getImplementation is the one method resolved against RemoteProxy, so this branch
            // loads that interface on its first and only use.
            Class class5;
            if(class$org$geotools$resources$RemoteProxy != null)
                class5 = class$org$geotools$resources$RemoteProxy;
            else
                class5 = class$org$geotools$resources$RemoteProxy = loadClass("org.geotools.resources.RemoteProxy");
            getImplementationMethod = class5.getMethod("getImplementation", new Class[0]);
            // Likewise, getMetersPerUnit is the only method looked up on CS_LinearUnit.
            Class class6;
            if(class$org$opengis$cs$CS_LinearUnit != null)
                class6 = class$org$opengis$cs$CS_LinearUnit;
            else
                class6 = class$org$opengis$cs$CS_LinearUnit = loadClass("org.opengis.cs.CS_LinearUnit");
            getMetersPerUnitMethod = class6.getMethod("getMetersPerUnit", new Class[0]);
            Class class7;
            if(class$org$opengis$cs$CS_Info != null)
                class7 = class$org$opengis$cs$CS_Info;
            else
                class7 = class$org$opengis$cs$CS_Info = loadClass("org.opengis.cs.CS_Info");
            getNameMethod = class7.getMethod("getName", new Class[0]);
            Class class8;
            if(class$org$opengis$cs$CS_Info != null)
                class8 = class$org$opengis$cs$CS_Info;
            else
                class8 = class$org$opengis$cs$CS_Info = loadClass("org.opengis.cs.CS_Info");
            getRemarksMethod = class8.getMethod("getRemarks", new Class[0]);
            Class class9;
            if(class$org$opengis$cs$CS_Info != null)
                class9 = class$org$opengis$cs$CS_Info;
            else
                class9 = class$org$opengis$cs$CS_Info = loadClass("org.opengis.cs.CS_Info");
            getWKTMethod = class9.getMethod("getWKT", new Class[0]);
            Class class10;
            if(class$org$opengis$cs$CS_Info != null)
                class10 = class$org$opengis$cs$CS_Info;
            else
                class10 = class$org$opengis$cs$CS_Info = loadClass("org.opengis.cs.CS_Info");
            // Once this last lookup succeeds, all ten Method fields are set; a failure at any
            // earlier step skips the rest and leaves the class uninitialized.
            getXMLMethod = class10.getMethod("getXML", new Class[0]);
        }
        catch(NoSuchMethodException nosuchmethodexception)
        {
            // A missing method becomes an Error that makes class initialization fail, so no getter
            // can ever run with an unset Method field.
            throw new NoSuchMethodError("stub class initialization failed");
        }
    }
}
