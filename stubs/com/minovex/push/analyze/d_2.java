// Stand-in for the maker's push library (com.minovex.push.analyze.d_2): records a push click event.
// The push analytics service is not rebuilt; the event is written to the push log.
package com.minovex.push.analyze;

import com.minovex.push.util.c_2;

public class d_2 {

    public static void a(String eventId, String source, String type, String contentId) {
        c_2.a("push click event_id:" + eventId + " source:" + source + " type:" + type + " content_id:" + contentId);
    }
}
