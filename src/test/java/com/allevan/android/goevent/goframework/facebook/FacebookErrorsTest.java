/*
 * Checks how FacebookErrors maps each Facebook request error category to a message shown to the
 * user. Six categories share one fixed connection message, while throttling and other fall back to
 * a text looked up in StringResources.
 */
package com.allevan.android.goevent.goframework.facebook;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.allevan.android.goevent.AppTestCase;
import com.allevan.android.goevent.goframework.manager.StringResources;
import com.facebook.FacebookRequestError.Category;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class FacebookErrorsTest extends AppTestCase {

    @Test
    public void eachCategoryGetsItsMessage() {
        Context app = RuntimeEnvironment.getApplication();
        for (Category category : new Category[] { Category.AUTHENTICATION_REOPEN_SESSION, Category.AUTHENTICATION_RETRY,
                Category.BAD_REQUEST, Category.CLIENT, Category.SERVER, Category.PERMISSION }) {
            assertEquals(category.name(), "Could not connect to Facebook", FacebookErrors.getErrorMessage(app, category));
        }
        // Text 112 is read from StringResources instead of being written as a literal, so the last
        // two assertions follow whatever that table holds.
        String other = StringResources.getInstance(app).getText(112);
        assertEquals(other, FacebookErrors.getErrorMessage(app, Category.THROTTLING));
        assertEquals(other, FacebookErrors.getErrorMessage(app, Category.OTHER));
    }
}
