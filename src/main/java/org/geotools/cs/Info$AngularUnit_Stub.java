package org.geotools.cs;

import java.rmi.RemoteException;

/**
 * Client proxy for a remote {@link org.opengis.cs.CS_AngularUnit} object.
 *
 */
public final class Info$AngularUnit_Stub extends java.rmi.server.RemoteStub implements org.opengis.cs
    .CS_AngularUnit, org.opengis.cs.CS_Unit,
        org.geotools.resources.RemoteProxy,
        org.opengis.cs.CS_Info, java.rmi.Remote {
    // ------------------------------------------------------------------
    // Remote methods, looked up in the static initializer below.
    // ------------------------------------------------------------------
    private static java.lang.reflect.Method getAbbreviationMethod;
    private static java.lang.reflect.Method getAliasMethod;
    private static java.lang.reflect.Method getAuthorityMethod;
    private static java.lang.reflect.Method getAuthorityCodeMethod;
    private static java.lang.reflect.Method getImplementationMethod;
    private static java.lang.reflect.Method getNameMethod;
    private static java.lang.reflect.Method getRadiansPerUnitMethod;
    private static java.lang.reflect.Method getRemarksMethod;
    private static java.lang.reflect.Method getWKTMethod;
    private static java.lang.reflect.Method getXMLMethod;
    static java.lang.Class csInfoClass;
    static java.lang.Class remoteProxyClass;
    static java.lang.Class csAngularUnitClass;
    private static final long serialVersionUID = 2L;

    // ------------------------------------------------------------------
    // Stub constructors.
    // ------------------------------------------------------------------

    /**
     * Create a new stub.
     *
     * @param ref The remote reference.
     */
    public Info$AngularUnit_Stub(final java.rmi.server.RemoteRef ref) {
        super(ref);
    }

    // ------------------------------------------------------------------
    // Internal stub initialization.
    // ------------------------------------------------------------------
    static {
        try {
            csInfoClass = loadClass("org.opengis.cs.CS_Info");
            getAbbreviationMethod = csInfoClass.getMethod("getAbbreviation");
            csInfoClass = loadClass("org.opengis.cs.CS_Info");
            getAliasMethod = csInfoClass.getMethod("getAlias");
            csInfoClass = loadClass("org.opengis.cs.CS_Info");
            getAuthorityMethod = csInfoClass.getMethod("getAuthority");
            csInfoClass = loadClass("org.opengis.cs.CS_Info");
            getAuthorityCodeMethod = csInfoClass.getMethod("getAuthorityCode");
            remoteProxyClass = loadClass("org.geotools.resources.RemoteProxy");
            getImplementationMethod = remoteProxyClass.getMethod("getImplementation");
            csInfoClass = loadClass("org.opengis.cs.CS_Info");
            getNameMethod = csInfoClass.getMethod("getName");
            csAngularUnitClass = loadClass("org.opengis.cs.CS_AngularUnit");
            getRadiansPerUnitMethod = csAngularUnitClass.getMethod("getRadiansPerUnit");
            csInfoClass = loadClass("org.opengis.cs.CS_Info");
            getRemarksMethod = csInfoClass.getMethod("getRemarks");
            csInfoClass = loadClass("org.opengis.cs.CS_Info");
            getWKTMethod = csInfoClass.getMethod("getWKT");
            csInfoClass = loadClass("org.opengis.cs.CS_Info");
            getXMLMethod = csInfoClass.getMethod("getXML");
        } catch (java.lang.NoSuchMethodException cause) {
            throw new java.lang.NoSuchMethodError("stub class initialization failed");
        }
    }

    static Class loadClass(final String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException exception) {
            throw new NoClassDefFoundError(exception.getMessage());
        }
    }

    // ------------------------------------------------------------------
    // Remote method --
    // Implementation of 'CS_Info'.
    // ------------------------------------------------------------------

    /**
     * Returns the authority's abbreviation.
     *
     * @return the authority's abbreviation.
     * @throws RemoteException if the operation failed.
     */
    public String getAbbreviation() throws java.rmi.RemoteException {
        try {
            final Object $result = ref.invoke(this, getAbbreviationMethod, null, -8240317204830924216L);

            return ((java.lang.String) $result);
        } catch (java.lang.RuntimeException ex) {
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            throw ex;
        } catch (java.lang.Exception ex) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
        }
    }

    // ------------------------------------------------------------------
    // Remote method --
    // Implementation of 'CS_Info'.
    // ------------------------------------------------------------------

    /**
     * Returns the alias.
     *
     * @return the unit's alias.
     * @throws RemoteException if the operation failed.
     */
    public String getAlias() throws java.rmi.RemoteException {
        try {
            final Object $result = ref.invoke(this, getAliasMethod, null, 4656532785810303280L);

            return ((java.lang.String) $result);
        } catch (java.lang.RuntimeException ex) {
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            throw ex;
        } catch (java.lang.Exception ex) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
        }
    }

    // ------------------------------------------------------------------
    // Remote method --
    // Implementation of 'CS_Info'.
    // ------------------------------------------------------------------

    /**
     * Returns the authority.
     *
     * @return the authority's name.
     * @throws RemoteException if the operation failed.
     */
    public String getAuthority() throws java.rmi.RemoteException {
        try {
            final Object $result = ref.invoke(this, getAuthorityMethod, null, 7305216714006159782L);

            return ((java.lang.String) $result);
        } catch (java.lang.RuntimeException ex) {
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            throw ex;
        } catch (java.lang.Exception ex) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
        }
    }

    // ------------------------------------------------------------------
    // Remote method --
    // Implementation of 'CS_Info'.
    // ------------------------------------------------------------------

    /**
     * Returns the authority's code.
     *
     * @return the authority's code.
     * @throws RemoteException if the operation failed.
     */
    public String getAuthorityCode() throws java.rmi.RemoteException {
        try {
            final Object $result = ref.invoke(this, getAuthorityCodeMethod, null, -3025755753954045728L);

            return ((java.lang.String) $result);
        } catch (java.lang.RuntimeException ex) {
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            throw ex;
        } catch (java.lang.Exception ex) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
        }
    }

    // ------------------------------------------------------------------
    // Remote method --
    // Implementation of 'RemoteProxy'.
    // ------------------------------------------------------------------

    /**
     * Get the implementation of this remote proxy on the server.
     *
     * @return The implementation on the server.
     * @throws RemoteException if the operation failed.
     */
    public java.io.Serializable getImplementation() throws java.rmi.RemoteException {
        try {
            final Object $result = ref.invoke(this, getImplementationMethod, null, -1071102986351691429L);

            return ((java.io.Serializable) $result);
        } catch (java.lang.RuntimeException ex) {
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            throw ex;
        } catch (java.lang.Exception ex) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
        }
    }

    // ------------------------------------------------------------------
    // Remote method --
    // Implementation of 'CS_Info'.
    // ------------------------------------------------------------------

    /**
     * Returns the name.
     *
     * @return the unit's name.
     * @throws RemoteException if the operation failed.
     */
    public String getName() throws java.rmi.RemoteException {
        try {
            final Object $result = ref.invoke(this, getNameMethod, null, 6317137956467216454L);

            return ((java.lang.String) $result);
        } catch (java.lang.RuntimeException ex) {
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            throw ex;
        } catch (java.lang.Exception ex) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
        }
    }

    // ------------------------------------------------------------------
    // Remote method --
    // Implementation of 'CS_AngularUnit'.
    // ------------------------------------------------------------------

    /**
     * Returns the number of radians per unit.
     *
     * @return The number of radians per unit.
     * @throws RemoteException if the operation failed.
     */
    public double getRadiansPerUnit() throws java.rmi.RemoteException {
        try {
            final Object $result = ref.invoke(this, getRadiansPerUnitMethod, null, 3508170288201925586L);

            return ((java.lang.Double) $result).doubleValue();
        } catch (java.lang.RuntimeException ex) {
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            throw ex;
        } catch (java.lang.Exception ex) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
        }
    }

    // ------------------------------------------------------------------
    // Remote method --
    // Implementation of 'CS_Info'.
    // ------------------------------------------------------------------

    /**
     * Returns the remarks.
     *
     * @return the unit's remarks.
     * @throws RemoteException if the operation failed.
     */
    public String getRemarks() throws java.rmi.RemoteException {
        try {
            final Object $result = ref.invoke(this, getRemarksMethod, null, -9027161330452182081L);

            return ((java.lang.String) $result);
        } catch (java.lang.RuntimeException ex) {
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            throw ex;
        } catch (java.lang.Exception ex) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
        }
    }

    // ------------------------------------------------------------------
    // Remote method --
    // Implementation of 'CS_Info'.
    // ------------------------------------------------------------------

    /**
     * Returns WKT (Well Known Text) for this object.
     *
     * @return The Well Known Text for this object.
     * @throws RemoteException if the operation failed.
     */
    public String getWKT() throws java.rmi.RemoteException {
        try {
            final Object $result = ref.invoke(this, getWKTMethod, null, -5094784302014300777L);

            return ((java.lang.String) $result);
        } catch (java.lang.RuntimeException ex) {
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            throw ex;
        } catch (java.lang.Exception ex) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
        }
    }

    // ------------------------------------------------------------------
    // Remote method --
    // Implementation of 'CS_Info'.
    // ------------------------------------------------------------------

    /**
     * Returns the XML for this object.
     *
     * @return The XML for this object.
     * @throws RemoteException if the operation failed.
     */
    public String getXML() throws java.rmi.RemoteException {
        try {
            final Object $result = ref.invoke(this, getXMLMethod, null, 555161009133233837L);

            return ((java.lang.String) $result);
        } catch (java.lang.RuntimeException ex) {
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            throw ex;
        } catch (java.lang.Exception ex) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
        }
    }
}
