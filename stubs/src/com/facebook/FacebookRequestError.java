/*
 * Stand-in for the Facebook Android SDK 3.x FacebookRequestError: why a Graph request failed,
 * sorted into the SDK's categories.
 */
package com.facebook;

public final class FacebookRequestError {

    public enum Category {
        AUTHENTICATION_RETRY, AUTHENTICATION_REOPEN_SESSION, PERMISSION, SERVER, THROTTLING, OTHER, BAD_REQUEST, CLIENT
    }

    private final Category category;

    FacebookRequestError(Category category) {
        this.category = category;
    }

    public Category getCategory() {
        return category;
    }
}
