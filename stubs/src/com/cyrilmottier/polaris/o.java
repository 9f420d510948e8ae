/*
 * Stand-in for Polaris' region listener (obfuscated name o): told when the shown region moves.
 */
package com.cyrilmottier.polaris;

public interface o {

    void onRegionChanged(PolarisMapView mapView);

    void onRegionChangeConfirmed(PolarisMapView mapView);
}
