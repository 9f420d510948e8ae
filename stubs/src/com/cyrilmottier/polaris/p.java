/*
 * Stand-in for Polaris' annotation selection listener (obfuscated name p): told when a pin is
 * selected or deselected and when its callout is clicked.
 */
package com.cyrilmottier.polaris;

public interface p {

    void onAnnotationSelected(PolarisMapView mapView, MapCalloutView calloutView, int position, Annotation annotation);

    void onAnnotationDeselected(PolarisMapView mapView, MapCalloutView calloutView, int position, Annotation annotation);

    void onAnnotationClicked(PolarisMapView mapView, MapCalloutView calloutView, int position, Annotation annotation);
}
