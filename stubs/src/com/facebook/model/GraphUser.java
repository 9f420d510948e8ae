/*
 * Stand-in for the Facebook Android SDK 3.x GraphUser: a Graph user object.
 */
package com.facebook.model;

public interface GraphUser extends GraphObject {
    String getId();
}
