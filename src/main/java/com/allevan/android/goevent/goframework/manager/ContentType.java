/*
 * Declares two enum constants, M and G, with no further members.
 */
package com.allevan.android.goevent.goframework.manager;

public enum ContentType {
	M,
	G
}
