/*
 * Feeds JSON strings to AlertJsonParser.parseAlerts as UTF-8 streams, then checks which alerts it
 * keeps and how it fills each GMAlertItem. It also checks that malformed input or a missing key
 * ends in a JSONException.
 */
package com.allevan.android.goevent.modules.richpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.allevan.android.goevent.AppTestCase;
import com.allevan.android.goevent.gcframework.db.QueryHelper;

import org.json.JSONException;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class AlertJsonParserTest extends AppTestCase {

    private static List<GMAlertItem> parse(String json) {
        return AlertJsonParser.parseAlerts(new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void alertsWithoutTextsAreSkipped() {
        // The first alert has an empty pushtexti18n_set and is expected to be dropped. The second
        // has two texts, and only the first text's message and extra message are expected on the
        // item.
        List<GMAlertItem> alerts = parse("[{\"pk\": 1, \"golink\": \"a\", \"target\": \"5\", \"date\": \"2025-06-01\", \"pushtexti18n_set\": []},"
                + " {\"pk\": 2, \"golink\": \"http://example.com/\", \"target\": \"5\", \"date\": \"2025-06-02\","
                + " \"pushtexti18n_set\": [{\"message\": \"Gates open\", \"extra_message\": \"<b>Now</b>\"}, {\"message\": \"x\", \"extra_message\": \"\"}]}]");
        assertEquals(1, alerts.size());
        assertEquals("Gates open", alerts.get(0).getMessage());
        assertEquals("<b>Now</b>", alerts.get(0).getExtraMessage());
        assertEquals("http://example.com/", alerts.get(0).getGoLink());
        // The expected date comes from QueryHelper.parseDate and is compared as epoch
        // milliseconds.
        assertEquals(QueryHelper.parseDate("2025-06-02").getTime(), alerts.get(0).getDate());
    }

    @Test
    public void badJsonOrAMissingFieldIsThrown() {
        // The first string is an object where an array is expected; the second holds one alert
        // with no pk.
        for (String json : new String[] { "{\"pk\": 1}", "[{\"golink\": \"a\", \"target\": \"5\", \"date\": \"2025-06-01\", \"pushtexti18n_set\": []}]" }) {
            try {
                parse(json);
                // fail throws an AssertionError, which is an Error and not an Exception, so the
                // catch below does not swallow it.
                fail(json);
            } catch (Exception e) {
                assertTrue(e instanceof JSONException);
            }
        }
    }
}
