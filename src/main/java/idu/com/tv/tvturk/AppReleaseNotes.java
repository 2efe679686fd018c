/*
 * Supplies the release notes handed to the release-notes library; each call builds a new list, and
 * since nothing is added it is always returned empty.
 */
package idu.com.tv.tvturk;

import idu.com.releasenoteslib.ReleaseNote;

import java.util.ArrayList;

public class AppReleaseNotes {

    public static ArrayList<ReleaseNote> getReleaseNotes() {
        ArrayList<ReleaseNote> notes = new ArrayList<ReleaseNote>();

        return notes;
    }

}
