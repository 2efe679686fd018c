/*
 * Runs ReleaseNotesDialog under Robolectric on a real AppCompatActivity and its SharedPreferences.
 * The tests check which notes it shows, in what order, with which button labels, and which last
 * shown version it stores. Each test first sets that stored version, the state the dialog reads
 * and writes. show() builds the dialog with the app's code version and AppReleaseNotes, then adds
 * the test's notes.
 */
package idu.com.releasenoteslib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import idu.com.tv.tvturk.AppReleaseNotes;
import idu.com.tv.tvturk.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReleaseNotesDialogTest {
    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    private final SharedPreferences prefs = activity.getSharedPreferences("ReleaseNotesDialog", Context.MODE_PRIVATE);

    /**
     * Builds a note whose description is its title in bold HTML; the order is narrowed to a byte,
     * so only small values keep their meaning.
     */
    private static ReleaseNote note(long version, long until, int order, String title) {
        ReleaseNote n = new ReleaseNote();
        n.Version = version;
        n.ShowUntilVersion = until;
        n.OrderInVersion = (byte) order;
        n.Title = title;
        n.Description = "<b>" + title + "</b>";
        return n;
    }

    /** The dialog as MainActivity builds it (app version 100, AppReleaseNotes), with the given notes added. */
    private ReleaseNotesDialog show(ReleaseNote... notes) {
        ReleaseNotesDialog.Builder b = new ReleaseNotesDialog.Builder(activity, "tr", Utils.getAppCodeVersion())
                .setReleaseNotes(AppReleaseNotes.getReleaseNotes());
        for (ReleaseNote n : notes) b.addReleaseNote(n);
        ReleaseNotesDialog d = b.build();
        d.show();
        return d;
    }

    private static String text(ReleaseNotesDialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test // job 18: unseen notes for this version shown in order, Next then Finish, version then recorded
    public void showsUnseenNotesWithNextAndFinish() {
        prefs.edit().putLong("release_note_last_shown_version", 98).commit();
        // Traced: "seen" (98) is not newer than the stored 98, "future" (101) is above the app's
        // 100, and "expired" lasts only until 99. What remains is A (99), then B and C (100, order
        // 1 then 2), so an until of 0 hides neither B nor C.
        ReleaseNote[] notes = {note(100, 0, 2, "C"), note(98, 100, 1, "seen"), note(101, 101, 1, "future"),
                note(99, 99, 1, "expired"), note(100, 0, 1, "B"), note(99, 100, 1, "A")};
        ReleaseNotesDialog d = show(notes);
        for (String title : new String[]{"A", "B", "C"}) {
            assertTrue(d.isShowing());
            assertEquals(title, text(d, R.id.dialog_releasenotes_title));
            // Only the last note's positive button reads "Bitir"; earlier notes show "İleri", and
            // each click moves to the next note.
            assertEquals(title.equals("C") ? "Bitir" : "İleri", text(d, R.id.dialog_releasenotes_button_positive));
            d.findViewById(R.id.dialog_releasenotes_button_positive).performClick();
        }
        // Idling the main looper lets work queued by the last click run before isShowing is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(d.isShowing());
        assertEquals(100L, prefs.getLong("release_note_last_shown_version", 0));
        // A second dialog with the same notes shows nothing once 100 is stored, so the notes
        // appear once per version.
        assertFalse(show(notes).isShowing());
    }

    @Test // first start: nothing shown, the version only recorded
    public void firstStartShowsNothing() {
        // With no version stored, getLong falls back to 0 and the start counts as a first start:
        // note B is not shown and the app version is still recorded.
        assertFalse(show(note(100, 0, 1, "B")).isShowing());
        assertEquals(100L, prefs.getLong("release_note_last_shown_version", 0));
    }

    @Test // a builder without notes builds a dialog that shows nothing and records the version
    public void noNotes() {
        prefs.edit().putLong("release_note_last_shown_version", 99).commit();
        // Built without setReleaseNotes or addReleaseNote, so even with 99 stored there is nothing
        // newer to show.
        ReleaseNotesDialog d = new ReleaseNotesDialog.Builder(activity, "tr", Utils.getAppCodeVersion()).build();
        d.show();
        assertFalse(d.isShowing());
        assertEquals(100L, prefs.getLong("release_note_last_shown_version", 0));
    }
}
