/*
 * Checks the issue-report screen end to end. It syncs data, stores station 3 as the current
 * station and builds the activity. It then submits a three-character message, which must only
 * raise a toast, and a longer one, which must reach the shared server's list of recorded reports.
 */
package idu.com.tv.tvturk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import idu.com.tv.tvturk.util.Utils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import webservice.WebServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class ReportIssueActivityTest {

    @BeforeClass
    public static void server() {
        Fixtures.server();
    }

    // job 15: a message of more than three characters is sent with the station id; a shorter one is not
    @Test
    public void reportIssue() {
        Fixtures.sync();
        Utils.setCurrentStationId(Fixtures.app(), 3L);
        ReportIssueActivity activity = Robolectric.buildActivity(ReportIssueActivity.class).setup().get();
        WebServiceStandIn server = Fixtures.server();
        // The server is shared by every test in the class, so the count is taken first and the
        // later checks are made against it, not against a fixed number.
        int sent = server.reports().size();
        EditText message = activity.findViewById(R.id.edit_message);
        // Three characters is the largest length that is still refused, so this checks the
        // boundary.
        message.setText("abc");
        activity.findViewById(R.id.btn_submit).performClick();
        assertEquals(activity.getString(R.string.activity_report_writemessage), ShadowToast.getTextOfLatestToast());
        message.setText("No sound");
        activity.findViewById(R.id.btn_submit).performClick();
        // The record is checked only once the activity is finishing, which happens after a message
        // is accepted.
        assertTrue(Fixtures.idleUntil(activity::isFinishing));
        assertEquals(sent + 1, server.reports().size());
        // The record joins the station id stored at the start with the exact message text.
        assertEquals("reportissue id=3 message=No sound", server.reports().get(sent));
    }
}
