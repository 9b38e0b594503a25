/*
 * Client-side proxy for a remote coordinate system factory. Each factory call packs its arguments
 * into an object array and forwards them through the remote reference supplied at construction,
 * together with a reflected Method and a fixed long key, then casts whatever comes back to the
 * declared return type. The Method objects are looked up once, during class initialization,
 * against the CS_CoordinateSystemFactory interface, and every instance shares them. Class objects
 * needed for those lookups are cached in static fields, so each name is loaded at most once. All
 * methods translate failures the same way, so callers see only unchecked exceptions, errors, or
 * RemoteException and its subclasses.
 */
package org.geotools.cs;

import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

import org.opengis.cs.CS_AngularUnit;
import org.opengis.cs.CS_AxisInfo;
import org.opengis.cs.CS_CompoundCoordinateSystem;
import org.opengis.cs.CS_CoordinateSystem;
import org.opengis.cs.CS_CoordinateSystemFactory;
import org.opengis.cs.CS_DatumType;
import org.opengis.cs.CS_Ellipsoid;
import org.opengis.cs.CS_FittedCoordinateSystem;
import org.opengis.cs.CS_GeographicCoordinateSystem;
import org.opengis.cs.CS_HorizontalDatum;
import org.opengis.cs.CS_LinearUnit;
import org.opengis.cs.CS_LocalCoordinateSystem;
import org.opengis.cs.CS_LocalDatum;
import org.opengis.cs.CS_PrimeMeridian;
import org.opengis.cs.CS_ProjectedCoordinateSystem;
import org.opengis.cs.CS_Projection;
import org.opengis.cs.CS_ProjectionParameter;
import org.opengis.cs.CS_Unit;
import org.opengis.cs.CS_VerticalCoordinateSystem;
import org.opengis.cs.CS_VerticalDatum;
import org.opengis.cs.CS_WGS84ConversionInfo;

/**
 * Being final and declaring no instance fields, an instance carries only the RemoteRef inherited
 * from RemoteStub, and every method below reads that reference.
 */
public final class CoordinateSystemFactory$Export_Stub extends RemoteStub
    implements CS_CoordinateSystemFactory, Remote
{

    /**
     * RemoteStub is serializable, so this fixes the stream version; changing it makes previously
     * serialized instances of this class fail to deserialize with an InvalidClassException.
     */
    private static final long serialVersionUID = 2L;
    /**
     * One reflected interface method per remote operation, each assigned only in the static
     * initializer and passed to ref.invoke so the reference knows which interface method a call
     * stands for; if any lookup fails, class initialization throws and no method here can run.
     */
    private static Method createCompoundCoordinateSystemMethod;
    private static Method createEllipsoidMethod;
    private static Method createFittedCoordinateSystemMethod;
    private static Method createFlattenedSphereMethod;
    private static Method createFromWKTMethod;
    private static Method createFromXMLMethod;
    private static Method createGeographicCoordinateSystemMethod;
    private static Method createHorizontalDatumMethod;
    private static Method createLocalCoordinateSystemMethod;
    private static Method createLocalDatumMethod;
    private static Method createPrimeMeridianMethod;
    private static Method createProjectedCoordinateSystemMethod;
    private static Method createProjectionMethod;
    private static Method createVerticalCoordinateSystemMethod;
    private static Method createVerticalDatumMethod;
    /**
     * Class objects used as getMethod parameter types; each starts null and is filled by loadClass
     * the first time the static initializer needs it, so later parameter lists reuse the same
     * object.
     */
    static Class csFactoryClass;
    /**
     * Every factory operation takes a String first, so this is loaded by the first lookup and
     * reused by all fifteen.
     */
    static Class stringClass;
    static Class csCoordinateSystemClass;
    static Class linearUnitClass;
    /**
     * Holds an array type, loaded by its binary name in the "[L...;" form that Class.forName
     * expects for arrays of objects; projectionParameterArrayClass is loaded the same way.
     */
    static Class axisInfoArrayClass;
    static Class angularUnitClass;
    static Class horizontalDatumClass;
    static Class primeMeridianClass;
    static Class axisInfoClass;
    static Class datumTypeClass;
    static Class ellipsoidClass;
    static Class wgs84ConversionInfoClass;
    static Class localDatumClass;
    static Class unitClass;
    static Class geographicCoordinateSystemClass;
    static Class projectionClass;
    static Class projectionParameterArrayClass;
    static Class verticalDatumClass;

    /**
     * Receives the reference that carries every call; the superclass stores it in the inherited
     * ref field read by each method below.
     */
    public CoordinateSystemFactory$Export_Stub(RemoteRef ref)
    {
        super(ref);
    }

    /**
     * Sends the name and two component systems as a three-element array; a reply of another type
     * fails the cast with ClassCastException, which the RuntimeException branch passes on
     * unchanged.
     */
    public CS_CompoundCoordinateSystem createCompoundCoordinateSystem(String a0,
                                                                      CS_CoordinateSystem a1, CS_CoordinateSystem a2)
        throws RemoteException
    {
        // The catch clauses must stay in this order, because RuntimeException and RemoteException
        // are both subclasses of Exception and would otherwise be caught by the wrapping branch.
        try
        {
            // ref.invoke marshals the arguments, performs the call and returns the unmarshalled
            // result; the long argument is the operation key the RemoteRef contract carries
            // alongside the Method, so it belongs to createCompoundCoordinateSystem and must not
            // be copied to another operation.
            Object result = ref.invoke(this, createCompoundCoordinateSystemMethod,
                                       new Object[] { a0, a1, a2 }, 1576386110174961346L);
            return (CS_CompoundCoordinateSystem)result;
        }
        catch (RuntimeException e)
        {
            // Unchecked exceptions, including a failed cast, are rethrown as they are rather than
            // wrapped.
            throw e;
        }
        catch (RemoteException e)
        {
            // RemoteExceptions keep their own type, so callers can still tell marshalling,
            // connection and server-side failures apart.
            throw e;
        }
        catch (Exception e)
        {
            // Any other checked exception is not declared by the interface method, so it is
            // wrapped in UnexpectedException, a RemoteException subclass that fits the throws
            // clause, with the original kept as its cause.
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The two doubles are boxed because the argument array holds only objects; for example,
     * createEllipsoid("e", 10.0, 9.0, u) sends {"e", Double(10.0), Double(9.0), u}, and the
     * Method's Double.TYPE parameters tell the receiving side to unbox them.
     */
    public CS_Ellipsoid createEllipsoid(String a0, double a1, double a2, CS_LinearUnit a3)
        throws RemoteException
    {
        try
        {
            Object result = ref.invoke(this, createEllipsoidMethod,
                                       new Object[] { a0, new Double(a1), new Double(a2), a3 },
                                       -8720882142799433330L);
            return (CS_Ellipsoid)result;
        }
        catch (RuntimeException e)
        {
            throw e;
        }
        catch (RemoteException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }

    }

    /**
     * The axis array travels as one element, so the argument array always has four elements
     * however many axes are given; a null or empty axis array is forwarded as is.
     */
    public CS_FittedCoordinateSystem createFittedCoordinateSystem(String a0,
                                                                  CS_CoordinateSystem a1, String a2, CS_AxisInfo a3[])
        throws RemoteException
    {
        try
        {
            Object result = ref.invoke(this, createFittedCoordinateSystemMethod,
                                       new Object[] { a0, a1, a2, a3 }, -7697482409253469153L);
            return (CS_FittedCoordinateSystem)result;
        }
        catch (RuntimeException e)
        {
            throw e;
        }
        catch (RemoteException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * This has the same parameter shape as createEllipsoid and differs only in its Method field
     * and key, so swapping those two would call the other remote operation without any type error.
     */
    public CS_Ellipsoid createFlattenedSphere(String a0, double a1, double a2, CS_LinearUnit a3)
        throws RemoteException
    {
        try
        {
            // The Method and key here must belong to createFlattenedSphere; the arguments
            // themselves would also fit createEllipsoid.
            Object result = ref.invoke(this, createFlattenedSphereMethod,
                                       new Object[] { a0, new Double(a1), new Double(a2), a3 },
                                       7951936445348076927L);
            return (CS_Ellipsoid)result;
        }
        catch (RuntimeException e)
        {
            throw e;
        }
        catch (RemoteException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The text is sent without any checking here; a null string becomes a null element of the
     * one-element argument array.
     */
    public CS_CoordinateSystem createFromWKT(String a0)
        throws RemoteException
    {
        try
        {
            Object result = ref.invoke(this, createFromWKTMethod,
                                       new Object[] { a0 }, -2766452555434576728L);
            return (CS_CoordinateSystem)result;
        }
        catch (RuntimeException e)
        {
            throw e;
        }
        catch (RemoteException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Same one-string shape as createFromWKT, told apart only by the Method field and key passed
     * to invoke.
     */
    public CS_CoordinateSystem createFromXML(String a0)
        throws RemoteException
    {
        try
        {
            Object result = ref.invoke(this, createFromXMLMethod,
                                       new Object[] { a0 }, -8965564783017017823L);
            return (CS_CoordinateSystem)result;
        }
        catch (RuntimeException e)
        {
            throw e;
        }
        catch (RemoteException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The six arguments are placed in parameter order, because the receiving side matches them by
     * position against the Method's parameter list; the two CS_AxisInfo values are the fifth and
     * sixth elements.
     */
    public CS_GeographicCoordinateSystem createGeographicCoordinateSystem(String a0,
                                                                          CS_AngularUnit a1, CS_HorizontalDatum a2, CS_PrimeMeridian a3,
                                                                          CS_AxisInfo a4, CS_AxisInfo a5)
        throws RemoteException
    {
        try
        {
            Object result = ref.invoke(this, createGeographicCoordinateSystemMethod,
                                       new Object[] { a0, a1, a2, a3, a4, a5 }, -1860296258837495507L);
            return (CS_GeographicCoordinateSystem)result;
        }
        catch (RuntimeException e)
        {
            throw e;
        }
        catch (RemoteException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }

    }

    /**
     * Forwards the name, datum type, ellipsoid and WGS84 conversion info as a four-element array
     * and casts the reply to CS_HorizontalDatum.
     */
    public CS_HorizontalDatum createHorizontalDatum(String a0, CS_DatumType a1,
                                                    CS_Ellipsoid a2, CS_WGS84ConversionInfo a3)
        throws RemoteException
    {
        try
        {
            Object result = ref.invoke(this, createHorizontalDatumMethod,
                                       new Object[] { a0, a1, a2, a3 }, 3065253584607152851L);
            return (CS_HorizontalDatum)result;
        }
        catch (RuntimeException e)
        {
            throw e;
        }
        catch (RemoteException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * As in createFittedCoordinateSystem, the axis array is a single fourth element, not spread
     * over the argument array.
     */
    public CS_LocalCoordinateSystem createLocalCoordinateSystem(String a0, CS_LocalDatum a1,
                                                                CS_Unit a2, CS_AxisInfo a3[])
        throws RemoteException
    {
        try
        {
            Object result = ref.invoke(this, createLocalCoordinateSystemMethod,
                                       new Object[] { a0, a1, a2, a3 }, -3360155529569728457L);
            return (CS_LocalCoordinateSystem)result;
        }
        catch (RuntimeException e)
        {
            throw e;
        }
        catch (RemoteException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * A two-element call; createVerticalDatum has the same parameter types, so only its Method
     * field and key separate the two operations.
     */
    public CS_LocalDatum createLocalDatum(String a0, CS_DatumType a1)
        throws RemoteException
    {
        try
        {
            Object result = ref.invoke(this, createLocalDatumMethod,
                                       new Object[] { a0, a1 }, -3071610760245312694L);
            return (CS_LocalDatum)result;
        }
        catch (RuntimeException e)
        {
            throw e;
        }
        catch (RemoteException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }

    }

    /**
     * The double comes last and is boxed; for example, an offset of 0.0 travels as Double(0.0) in
     * the third slot.
     */
    public CS_PrimeMeridian createPrimeMeridian(String a0, CS_AngularUnit a1, double a2)
        throws RemoteException
    {
        try
        {
            Object result = ref.invoke(this, createPrimeMeridianMethod,
                                       new Object[] { a0, a1, new Double(a2) }, -5946041332692202501L);
            return (CS_PrimeMeridian)result;
        }
        catch (RuntimeException e)
        {
            throw e;
        }
        catch (RemoteException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Six elements in parameter order, with the geographic system second and the two axes last;
     * the reply must be a CS_ProjectedCoordinateSystem or the cast fails.
     */
    public CS_ProjectedCoordinateSystem createProjectedCoordinateSystem(String a0,
                                                                        CS_GeographicCoordinateSystem a1, CS_Projection a2,
                                                                        CS_LinearUnit a3, CS_AxisInfo a4, CS_AxisInfo a5)
        throws RemoteException
    {
        try
        {
            Object result = ref.invoke(this, createProjectedCoordinateSystemMethod,
                                       new Object[] { a0, a1, a2, a3, a4, a5 }, 3601217812568802919L);
            return (CS_ProjectedCoordinateSystem)result;
        }
        catch (RuntimeException e)
        {
            throw e;
        }
        catch (RemoteException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }

    }

    /**
     * The two strings come first and the parameter array is forwarded as the third element,
     * whatever its length.
     */
    public CS_Projection createProjection(String a0, String a1,
                                          CS_ProjectionParameter a2[])
        throws RemoteException
    {
        try
        {
            Object result = ref.invoke(this, createProjectionMethod,
                                       new Object[] { a0, a1, a2 }, 7779886018867219987L);
            return (CS_Projection)result;
        }
        catch (RuntimeException e)
        {
            throw e;
        }
        catch (RemoteException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Forwards the name, vertical datum, linear unit and a single axis as four elements.
     */
    public CS_VerticalCoordinateSystem createVerticalCoordinateSystem(String a0,
                                                                      CS_VerticalDatum a1, CS_LinearUnit a2, CS_AxisInfo a3)
        throws RemoteException
    {
        try
        {
            Object result = ref.invoke(this, createVerticalCoordinateSystemMethod,
                                       new Object[] { a0, a1, a2, a3 }, 997760044680840235L);
            return (CS_VerticalCoordinateSystem)result;
        }
        catch (RuntimeException e)
        {
            throw e;
        }
        catch (RemoteException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }

    }

    /**
     * Mirrors createLocalDatum in shape but is bound to a different Method and key.
     */
    public CS_VerticalDatum createVerticalDatum(String a0, CS_DatumType a1)
        throws RemoteException
    {
        try
        {
            Object result = ref.invoke(this, createVerticalDatumMethod,
                                       new Object[] { a0, a1 }, 6271928937409324607L);
            return (CS_VerticalDatum)result;
        }
        catch (RuntimeException e)
        {
            throw e;
        }
        catch (RemoteException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    // Resolves the remote interface methods invoked through the remote reference.
    static
    {
        // Only NoSuchMethodException is caught here; a NoClassDefFoundError raised by loadClass
        // passes through unchanged and also aborts class initialization.
        try
        {
            // getMethod matches on the exact parameter types, so any list that disagrees with the
            // interface declaration throws NoSuchMethodException; this first lookup also loads and
            // caches the factory interface and String classes.
            createCompoundCoordinateSystemMethod = (csFactoryClass != null ? csFactoryClass
                               : (csFactoryClass = loadClass("org.opengis.cs.CS_CoordinateSystemFactory")))
                .getMethod(
                           "createCompoundCoordinateSystem",
                           new Class[]
                {
                 (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))),
                 (csCoordinateSystemClass != null ? csCoordinateSystemClass : (csCoordinateSystemClass = loadClass("org.opengis.cs.CS_CoordinateSystem"))),
                 (csCoordinateSystemClass != null ? csCoordinateSystemClass : (csCoordinateSystemClass = loadClass("org.opengis.cs.CS_CoordinateSystem")))
                }); 
            // Double.TYPE is the primitive double class; the Double wrapper class would not match
            // the interface's double parameters and the lookup would fail.
            createEllipsoidMethod = (csFactoryClass != null ? csFactoryClass
                               : (csFactoryClass = loadClass("org.opengis.cs.CS_CoordinateSystemFactory")))
                .getMethod("createEllipsoid",
                           new Class[]
                {
                 (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))),
                 Double.TYPE, Double.TYPE, (linearUnitClass != null ? linearUnitClass
                                                    : (linearUnitClass = loadClass("org.opengis.cs.CS_LinearUnit")))
                }); 
            // The fourth parameter type is the CS_AxisInfo array class, not CS_AxisInfo itself,
            // matching the array parameter of the interface method.
            createFittedCoordinateSystemMethod = (csFactoryClass != null ? csFactoryClass
                               : (csFactoryClass = loadClass("org.opengis.cs.CS_CoordinateSystemFactory")))
                .getMethod(
                           "createFittedCoordinateSystem",
                           new Class[]
                {
                 (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))),
                 (csCoordinateSystemClass != null ? csCoordinateSystemClass : (csCoordinateSystemClass = loadClass("org.opengis.cs.CS_CoordinateSystem"))),
                 (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))),
                 (axisInfoArrayClass != null ? axisInfoArrayClass
                          : (axisInfoArrayClass = loadClass("[Lorg.opengis.cs.CS_AxisInfo;")))
                }); 
            createFlattenedSphereMethod = (csFactoryClass != null ? csFactoryClass
                               : (csFactoryClass = loadClass("org.opengis.cs.CS_CoordinateSystemFactory")))
                .getMethod("createFlattenedSphere",
                           new Class[]
                {
                 (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))),
                 Double.TYPE, Double.TYPE, (linearUnitClass != null ? linearUnitClass
                                                    : (linearUnitClass = loadClass("org.opengis.cs.CS_LinearUnit")))
                }); 
            createFromWKTMethod = (csFactoryClass != null ? csFactoryClass
                               : (csFactoryClass = loadClass("org.opengis.cs.CS_CoordinateSystemFactory")))
                .getMethod("createFromWKT",
                           new Class[]
                {
                 (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")))
                }); 
            createFromXMLMethod = (csFactoryClass != null ? csFactoryClass
                               : (csFactoryClass = loadClass("org.opengis.cs.CS_CoordinateSystemFactory")))
                .getMethod("createFromXML",
                           new Class[]
                {
                 (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")))
                }); 
            // axisInfoClass is listed twice, once for each axis; the second occurrence reuses the
            // class loaded by the first.
            createGeographicCoordinateSystemMethod = (csFactoryClass != null ? csFactoryClass
                               : (csFactoryClass = loadClass("org.opengis.cs.CS_CoordinateSystemFactory")))
                .getMethod(
                           "createGeographicCoordinateSystem",
                           new Class[]
                {
                 (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))),
                 (angularUnitClass != null ? angularUnitClass : (angularUnitClass = loadClass("org.opengis.cs.CS_AngularUnit"))),
                 (horizontalDatumClass != null ? horizontalDatumClass
                          : (horizontalDatumClass = loadClass("org.opengis.cs.CS_HorizontalDatum"))),
                 (primeMeridianClass != null ? primeMeridianClass
                          : (primeMeridianClass = loadClass("org.opengis.cs.CS_PrimeMeridian"))),
                 (axisInfoClass != null ? axisInfoClass : (axisInfoClass = loadClass("org.opengis.cs.CS_AxisInfo"))),
                 (axisInfoClass != null ? axisInfoClass : (axisInfoClass = loadClass("org.opengis.cs.CS_AxisInfo")))
                }); 
            createHorizontalDatumMethod = (csFactoryClass != null ? csFactoryClass
                               : (csFactoryClass = loadClass("org.opengis.cs.CS_CoordinateSystemFactory")))
                .getMethod(
                           "createHorizontalDatum",
                           new Class[]
                {
                 (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))),
                 (datumTypeClass != null ? datumTypeClass : (datumTypeClass = loadClass("org.opengis.cs.CS_DatumType"))),
                 (ellipsoidClass != null ? ellipsoidClass : (ellipsoidClass = loadClass("org.opengis.cs.CS_Ellipsoid"))),
                 (wgs84ConversionInfoClass != null ? wgs84ConversionInfoClass
                          : (wgs84ConversionInfoClass = loadClass("org.opengis.cs.CS_WGS84ConversionInfo")))
                }); 
            // Reuses axisInfoArrayClass, which was already loaded for
            // createFittedCoordinateSystem.
            createLocalCoordinateSystemMethod = (csFactoryClass != null ? csFactoryClass
                               : (csFactoryClass = loadClass("org.opengis.cs.CS_CoordinateSystemFactory")))
                .getMethod(
                           "createLocalCoordinateSystem",
                           new Class[]
                {
                 (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))),
                 (localDatumClass != null ? localDatumClass : (localDatumClass = loadClass("org.opengis.cs.CS_LocalDatum"))),
                 (unitClass != null ? unitClass : (unitClass = loadClass("org.opengis.cs.CS_Unit"))),
                 (axisInfoArrayClass != null ? axisInfoArrayClass
                          : (axisInfoArrayClass = loadClass("[Lorg.opengis.cs.CS_AxisInfo;")))
                }); 
            createLocalDatumMethod = (csFactoryClass != null ? csFactoryClass
                               : (csFactoryClass = loadClass("org.opengis.cs.CS_CoordinateSystemFactory")))
                .getMethod(
                           "createLocalDatum",
                           new Class[]
                {
                 (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))),
                 (datumTypeClass != null ? datumTypeClass : (datumTypeClass = loadClass("org.opengis.cs.CS_DatumType")))
                }); 
            // The primitive double comes last here, unlike createEllipsoid, where the two doubles
            // sit in the middle.
            createPrimeMeridianMethod = (csFactoryClass != null ? csFactoryClass
                               : (csFactoryClass = loadClass("org.opengis.cs.CS_CoordinateSystemFactory")))
                .getMethod(
                           "createPrimeMeridian",
                           new Class[]
                {
                 (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))),
                 (angularUnitClass != null ? angularUnitClass : (angularUnitClass = loadClass("org.opengis.cs.CS_AngularUnit"))),
                 Double.TYPE
                }); 
            createProjectedCoordinateSystemMethod = (csFactoryClass != null ? csFactoryClass
                               : (csFactoryClass = loadClass("org.opengis.cs.CS_CoordinateSystemFactory")))
                .getMethod(
                           "createProjectedCoordinateSystem",
                           new Class[]
                {
                 (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))),
                 (geographicCoordinateSystemClass != null ? geographicCoordinateSystemClass
                          : (geographicCoordinateSystemClass = loadClass("org.opengis.cs.CS_GeographicCoordinateSystem"))),
                 (projectionClass != null ? projectionClass : (projectionClass = loadClass("org.opengis.cs.CS_Projection"))),
                 (linearUnitClass != null ? linearUnitClass : (linearUnitClass = loadClass("org.opengis.cs.CS_LinearUnit"))),
                 (axisInfoClass != null ? axisInfoClass : (axisInfoClass = loadClass("org.opengis.cs.CS_AxisInfo"))),
                 (axisInfoClass != null ? axisInfoClass : (axisInfoClass = loadClass("org.opengis.cs.CS_AxisInfo")))
                }); 
            // Two String parameters precede the projection parameter array, which is loaded by its
            // array binary name.
            createProjectionMethod = (csFactoryClass != null ? csFactoryClass
                               : (csFactoryClass = loadClass("org.opengis.cs.CS_CoordinateSystemFactory")))
                .getMethod(
                           "createProjection",
                           new Class[]
                {
                 (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))),
                 (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))),
                 (projectionParameterArrayClass != null ? projectionParameterArrayClass
                          : (projectionParameterArrayClass = loadClass("[Lorg.opengis.cs.CS_ProjectionParameter;")))
                }); 
            createVerticalCoordinateSystemMethod = (csFactoryClass != null ? csFactoryClass
                               : (csFactoryClass = loadClass("org.opengis.cs.CS_CoordinateSystemFactory")))
                .getMethod(
                           "createVerticalCoordinateSystem",
                           new Class[]
                {
                 (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))),
                 (verticalDatumClass != null ? verticalDatumClass : (verticalDatumClass = loadClass("org.opengis.cs.CS_VerticalDatum"))),
                 (linearUnitClass != null ? linearUnitClass : (linearUnitClass = loadClass("org.opengis.cs.CS_LinearUnit"))),
                 (axisInfoClass != null ? axisInfoClass : (axisInfoClass = loadClass("org.opengis.cs.CS_AxisInfo")))
                }); 
            // This is the last lookup, so by now every cached Class field used below has been
            // loaded.
            createVerticalDatumMethod = (csFactoryClass != null ? csFactoryClass
                               : (csFactoryClass = loadClass("org.opengis.cs.CS_CoordinateSystemFactory")))
                .getMethod("createVerticalDatum",
                           new Class[]
                {
                 (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))),
                 (datumTypeClass != null ? datumTypeClass : (datumTypeClass = loadClass("org.opengis.cs.CS_DatumType")))
                }); 
        }
        catch (NoSuchMethodException e)
        {
            // Being an Error, this leaves class initialization as it is rather than wrapped in
            // ExceptionInInitializerError; later attempts to use the class get
            // NoClassDefFoundError, and only this fixed message is kept, not the original
            // exception.
            throw new NoSuchMethodError("stub class initialization failed");
        }
    }

    // Loads a class by name, turning a missing class into a linkage error.
    static Class loadClass(String className)
    {
        try
        {
            // The one-argument Class.forName resolves the name through this class's defining
            // loader and initializes the named class; array names yield the array type.
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            // An Error is needed because the static initializer cannot throw the checked
            // ClassNotFoundException; only its message is carried over.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
