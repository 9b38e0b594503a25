// Stand-in for the legacy OpenGIS CS_CoordinateSystemFactory interface (not served): the factory methods
// CoordinateSystemFactory$Export_Stub looks up by reflection and calls remotely.
package org.opengis.cs;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface CS_CoordinateSystemFactory extends Remote {
    CS_CompoundCoordinateSystem createCompoundCoordinateSystem(String name, CS_CoordinateSystem head, CS_CoordinateSystem tail)
            throws RemoteException;

    CS_Ellipsoid createEllipsoid(String name, double semiMajorAxis, double semiMinorAxis, CS_LinearUnit linearUnit)
            throws RemoteException;

    CS_FittedCoordinateSystem createFittedCoordinateSystem(String name, CS_CoordinateSystem base, String toBaseWKT,
            CS_AxisInfo[] axes) throws RemoteException;

    CS_Ellipsoid createFlattenedSphere(String name, double semiMajorAxis, double inverseFlattening, CS_LinearUnit linearUnit)
            throws RemoteException;

    CS_CoordinateSystem createFromWKT(String wellKnownText) throws RemoteException;

    CS_CoordinateSystem createFromXML(String xml) throws RemoteException;

    CS_GeographicCoordinateSystem createGeographicCoordinateSystem(String name, CS_AngularUnit angularUnit,
            CS_HorizontalDatum horizontalDatum, CS_PrimeMeridian primeMeridian, CS_AxisInfo axis0, CS_AxisInfo axis1)
            throws RemoteException;

    CS_HorizontalDatum createHorizontalDatum(String name, CS_DatumType horizontalDatumType, CS_Ellipsoid ellipsoid,
            CS_WGS84ConversionInfo toWGS84) throws RemoteException;

    CS_LocalCoordinateSystem createLocalCoordinateSystem(String name, CS_LocalDatum datum, CS_Unit unit, CS_AxisInfo[] axes)
            throws RemoteException;

    CS_LocalDatum createLocalDatum(String name, CS_DatumType localDatumType) throws RemoteException;

    CS_PrimeMeridian createPrimeMeridian(String name, CS_AngularUnit angularUnit, double longitude) throws RemoteException;

    CS_ProjectedCoordinateSystem createProjectedCoordinateSystem(String name, CS_GeographicCoordinateSystem gcs,
            CS_Projection projection, CS_LinearUnit linearUnit, CS_AxisInfo axis0, CS_AxisInfo axis1) throws RemoteException;

    CS_Projection createProjection(String name, String wktProjectionClass, CS_ProjectionParameter[] parameters)
            throws RemoteException;

    CS_VerticalCoordinateSystem createVerticalCoordinateSystem(String name, CS_VerticalDatum verticalDatum,
            CS_LinearUnit verticalUnit, CS_AxisInfo axis) throws RemoteException;

    CS_VerticalDatum createVerticalDatum(String name, CS_DatumType verticalDatumType) throws RemoteException;
}
