/*
 * Shows release notes in a dialog, one note at a time, for notes newer than the version last
 * recorded in shared preferences. The Builder collects notes, localized button texts, colors and
 * an icon. The constructor sorts the notes, and show() decides whether anything is due and picks
 * the first note before the window is created; onCreate then binds the views and fills them. The
 * positive button steps through further notes, and each step reruns the selection starting after
 * the current note. When a dialog that was actually shown is dismissed, the app version is stored
 * so the same notes are not offered again.
 */
package idu.com.releasenoteslib;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatDialog;
import android.text.Html;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ReleaseNotesDialog extends AppCompatDialog implements View.OnClickListener {


    /**
     * Fluent setup object; every setter returns the builder, and color fields left at 0 make the
     * dialog fall back to its default colors.
     */
    public static class Builder {
        private final Context context;
        private boolean showNotesIfLastVersionUnknown;
        private ArrayList<ReleaseNote> releaseNotes;
        private Drawable drawable;
        private String closeText;
        private int closeTextColor;
        private String nextText;
        private String videoGuideText;
        private int nextTextColor;
        private String finishText;
        private int finishTextColor;
        private int videoGuideTextColor;
        private int titleTextColor;
        private int descriptionTextColor;
        private int versionTextColor;
        private int closeBackgroundColor;
        private int nextBackgroundColor;
        private int finishBackgroundColor;
        private int videoGuideBackgroundColor;
        private long version;

        /**
         * Button texts are chosen from the language here, so text setters called afterwards
         * override them; showing notes when no last version is stored starts disabled.
         */
        public Builder(Context context, String language, long version) {
            this.context = context;
            this.version = version;
            this.initText(language);
            this.showNotesIfLastVersionUnknown = false;
        }

        /**
         * Matches "tr" and "de" after trimming and ignoring case, so " DE " gives German texts;
         * null or any other code gives the default strings.
         */
        private void initText(String language) {
            if (language != null && language.trim().equalsIgnoreCase("tr")) {
                closeText = context.getString(idu.com.releasenoteslib.R.string.releasenotes_dialog_close_tr);
                nextText = context.getString(idu.com.releasenoteslib.R.string.releasenotes_dialog_next_tr);
                finishText = context.getString(idu.com.releasenoteslib.R.string.releasenotes_dialog_finish_tr);
                videoGuideText = context.getString(idu.com.releasenoteslib.R.string.releasenotes_dialog_video_guide_tr);
            } else if (language != null && language.trim().equalsIgnoreCase("de")) {
                closeText = context.getString(idu.com.releasenoteslib.R.string.releasenotes_dialog_close_de);
                nextText = context.getString(idu.com.releasenoteslib.R.string.releasenotes_dialog_next_de);
                finishText = context.getString(idu.com.releasenoteslib.R.string.releasenotes_dialog_finish_de);
                videoGuideText = context.getString(idu.com.releasenoteslib.R.string.releasenotes_dialog_video_guide_de);
            } else {
                closeText = context.getString(idu.com.releasenoteslib.R.string.releasenotes_dialog_close);
                nextText = context.getString(idu.com.releasenoteslib.R.string.releasenotes_dialog_next);
                finishText = context.getString(idu.com.releasenoteslib.R.string.releasenotes_dialog_finish);
                videoGuideText = context.getString(idu.com.releasenoteslib.R.string.releasenotes_dialog_video_guide);
            }
        }

        public Builder setShowNotesIfLastVersionUnknown(boolean showNotesIfLastVersionUnknown) {
            this.showNotesIfLastVersionUnknown = showNotesIfLastVersionUnknown;
            return this;
        }

        /**
         * Keeps the given list itself, so the dialog later sorts the caller's list in place and
         * addReleaseNote appends to that same list.
         */
        public Builder setReleaseNotes(ArrayList<ReleaseNote> releaseNotes) {
            this.releaseNotes = releaseNotes;
            return this;
        }

        public Builder addReleaseNote(ReleaseNote releaseNote) {
            if (this.releaseNotes == null)
                this.releaseNotes = new ArrayList<>();
            this.releaseNotes.add(releaseNote);
            return this;
        }

        public Builder icon(Drawable drawable) {
            this.drawable = drawable;
            return this;
        }

        public Builder closeButtonText(String text) {
            this.closeText = text;
            return this;
        }

        public Builder nextButtonText(String text) {
            this.nextText = text;
            return this;
        }

        public Builder finishButtonText(String text) {
            this.finishText = text;
            return this;
        }

        public Builder videoGuideButtonText(String text) {
            this.videoGuideText = text;
            return this;
        }

        /**
         * Color values here are color resource ids, resolved with ContextCompat.getColor when a
         * note is shown; 0 leaves the default.
         */
        public Builder closeTextColor(int textColor) {
            this.closeTextColor = textColor;
            return this;
        }

        public Builder nextTextColor(int textColor) {
            this.nextTextColor = textColor;
            return this;
        }

        public Builder finishTextColor(int textColor) {
            this.finishTextColor = textColor;
            return this;
        }

        public Builder videoGuideTextColor(int textColor) {
            this.videoGuideTextColor = textColor;
            return this;
        }

        public Builder titleTextColor(int textColor) {
            this.titleTextColor = textColor;
            return this;
        }

        public Builder descriptionTextColor(int textColor) {
            this.descriptionTextColor = textColor;
            return this;
        }

        public Builder versionTextColor(int textColor) {
            this.versionTextColor = textColor;
            return this;
        }

        /**
         * Background values are resource ids passed to setBackgroundResource; 0 keeps the
         * background from the layout.
         */
        public Builder closeButtonBackgroundColor(int backgroundColor) {
            this.closeBackgroundColor = backgroundColor;
            return this;
        }

        public Builder nextButtonBackgroundColor(int backgroundColor) {
            this.nextBackgroundColor = backgroundColor;
            return this;
        }

        public Builder finishButtonBackgroundColor(int backgroundColor) {
            this.finishBackgroundColor = backgroundColor;
            return this;
        }

        public Builder videoGuideButtonBackgroundColor(int backgroundColor) {
            this.videoGuideBackgroundColor = backgroundColor;
            return this;
        }


        public ReleaseNotesDialog build() {
            return new ReleaseNotesDialog(this.context, this);
        }
    }


    /**
     * Preference key holding the app version up to which notes count as seen; when it is absent,
     * it reads as 0.
     */
    private static final String LAST_SHOWN_VERSION = "release_note_last_shown_version";
    private String MyPrefs = "ReleaseNotesDialog";
    /**
     * Set only when show() really displays the window, so dismissing a dialog that never appeared
     * stores nothing.
     */
    private boolean isDialogShowing = false;
    /**
     * Runs on any dismiss, whether by close, finish or back, and stores the app version rather
     * than the last note's version, so every note up to this version counts as seen, including
     * ones skipped with close.
     */
    private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            if (ReleaseNotesDialog.this.isDialogShowing)
                ReleaseNotesDialog.this.setLastShownVersion(ReleaseNotesDialog.this.version);
        }
    };

    public boolean getIsDialogShowing() {
        return this.isDialogShowing;
    }

    private SharedPreferences sharedpreferences;
    private TextView tvPositive;
    private TextView tvNegative;
    private TextView tvVideoGuide;
    private TextView tvDescription;
    private TextView tvTitle;
    private ImageView ivIcon;
    private ArrayList<ReleaseNote> releaseNotes;
    private long version;
    private Builder builder;
    private Context context;
    private boolean existMore;
    private ReleaseNote currentReleaseNote;

    public ReleaseNotesDialog(Context context, Builder builder) {
        super(context);
        this.context = context;
        this.builder = builder;
        this.version = builder.version;
        // A builder on which no note was set or added gives an empty list, so nothing is selected.
        this.releaseNotes = builder.releaseNotes != null ? builder.releaseNotes : new ArrayList<ReleaseNote>();
        // Sorting here is required because selectNextReleaseNote relies on ascending order to find
        // the note after the current one.
        this.sortReleaseNotes();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, as the platform requires for window features.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // A transparent window background lets the layout's own background give the dialog its
        // shape.
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.setContentView(R.layout.dialog_releasenotes);

        this.tvTitle = (TextView) this.findViewById(R.id.dialog_releasenotes_title);
        this.tvDescription = (TextView) this.findViewById(R.id.dialog_releasenotes_description);
        this.tvVideoGuide = (TextView) this.findViewById(R.id.dialog_releasenotes_video_guide);
        this.tvNegative = (TextView) this.findViewById(R.id.dialog_releasenotes_button_negative);
        this.tvPositive = (TextView) this.findViewById(R.id.dialog_releasenotes_button_positive);
        this.ivIcon = (ImageView) this.findViewById(R.id.dialog_releasenotes_icon);

        // The note was already chosen by show() before super.show() created the window.
        this.showReleaseNote();

    }

    private void sortReleaseNotes() {
        Collections.sort(releaseNotes, new Comparator<ReleaseNote>() {
            public int compare(ReleaseNote o1, ReleaseNote o2) {
                // Ascending by Version, with ties broken by OrderInVersion; for example (4,1)
                // comes before (5,1), which comes before (5,2).
                return (o1.Version == o2.Version) ? o1.OrderInVersion - o2.OrderInVersion : (int) (o1.Version - o2.Version);
            }
        });
    }


    // Picks the first note after the current one (in sorted order) that is not yet shown and
    // is relevant for this version; existMore tells whether another one follows it.
    private void selectNextReleaseNote() {
        // Example: app version 5, last shown 3, sorted notes 2, 4 (ShowUntilVersion 5), 5/1 and
        // 5/2. Note 2 fails because it is not above 3. The first call picks 4 and sets existMore
        // from 5/1; the next picks 5/1 and sets existMore from 5/2; the last picks 5/2 with
        // existMore false.
        long lastShownVersion = this.getLastShownVersion();
        // A zero start position lets the first call accept any note with a positive Version.
        long currentNoteVersion = 0;
        long currentOrderInVersion = 0;
        if (this.currentReleaseNote != null) {
            currentNoteVersion = this.currentReleaseNote.Version;
            currentOrderInVersion = this.currentReleaseNote.OrderInVersion;
        }
        this.currentReleaseNote = null;
        this.existMore = false;

        for (ReleaseNote note : this.releaseNotes) {

            // A note passes when it is newer than the last shown version, comes after the current
            // note by version and then by order, and either belongs to this exact version or is
            // older with a ShowUntilVersion that still reaches this version.
            if (lastShownVersion < note.Version &&
                    (note.Version > currentNoteVersion || note.Version == currentNoteVersion && note.OrderInVersion > currentOrderInVersion) &&
                    (note.Version == this.version || (note.Version < this.version && note.ShowUntilVersion >= this.version))) {

                // The first match becomes current, and a second match only proves that more exist,
                // so the loop stops there.
                if (this.currentReleaseNote == null) {
                    this.currentReleaseNote = note;
                } else {
                    this.existMore = true;
                    break;
                }
            }

        }
    }


    @SuppressWarnings("deprecation")
    private Spanned htmlToString(String htmlString) {
        // Legacy mode on Android N and later keeps the parsing of the older single-argument call.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(htmlString, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(htmlString);
    }

    private void showReleaseNote() {
        // Leaves the layout untouched when no note is selected.
        if (this.currentReleaseNote == null) {
            return;
        }


        this.tvTitle.setText(htmlToString(currentReleaseNote.Title));
        this.tvDescription.setText(htmlToString(currentReleaseNote.Description));
        this.tvNegative.setText(this.builder.closeText);
        this.tvVideoGuide.setText(this.builder.videoGuideText);
        // ORs the underline into the existing paint flags so the video text looks like a link.
        this.tvVideoGuide.setPaintFlags(this.tvVideoGuide.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // The positive button reads next while more notes follow and finish on the last one.
        if (this.existMore) {
            this.tvPositive.setText(this.builder.nextText);
        } else {
            this.tvPositive.setText(this.builder.finishText);
        }

        // The theme's colorAccent is resolved to a raw color value and used only as the positive
        // button's default text color.
        TypedValue typedValue = new TypedValue();
        this.context.getTheme().resolveAttribute(R.attr.colorAccent, typedValue, true);
        int accentColor = typedValue.data;

        // Builder values are resource ids and go through getColor; 0 selects the library's own
        // color resource.
        this.tvTitle.setTextColor(ContextCompat.getColor(this.context, builder.titleTextColor != 0 ? builder.titleTextColor : R.color.black));
        this.tvDescription.setTextColor(ContextCompat.getColor(this.context, builder.descriptionTextColor != 0 ? builder.descriptionTextColor : R.color.black));
        this.tvNegative.setTextColor(ContextCompat.getColor(this.context, builder.closeTextColor != 0 ? builder.closeTextColor : R.color.grey_500));
        this.tvVideoGuide.setTextColor(ContextCompat.getColor(this.context, builder.videoGuideTextColor != 0 ? builder.videoGuideTextColor : R.color.accent));

        if (this.existMore) {
            // Here the default is already a color value, so getColor is applied only to a resource
            // id set on the builder.
            this.tvPositive.setTextColor(builder.nextTextColor != 0 ? ContextCompat.getColor(this.context, builder.nextTextColor) : accentColor);
        } else {
            this.tvPositive.setTextColor(builder.finishTextColor != 0 ? ContextCompat.getColor(this.context, builder.finishTextColor) : accentColor);
        }

        // Hidden unless the note has a non-blank video id, so the video click can only happen for
        // a note that has one.
        if (this.currentReleaseNote.VideoGuideYoutubeId != null &&
                !this.currentReleaseNote.VideoGuideYoutubeId.trim().isEmpty()) {
            this.tvVideoGuide.setVisibility(View.VISIBLE);
        } else {
            this.tvVideoGuide.setVisibility(View.GONE);
        }


        // Backgrounds are applied only when set; with a next background set and no finish
        // background, the positive button keeps the next background on the last note.
        if (this.builder.closeBackgroundColor != 0) {
            this.tvNegative.setBackgroundResource(builder.closeBackgroundColor);
        }
        if (this.existMore) {
            if (this.builder.nextBackgroundColor != 0) {
                this.tvPositive.setBackgroundResource(builder.nextBackgroundColor);
            }
        } else {
            if (this.builder.finishBackgroundColor != 0) {
                this.tvPositive.setBackgroundResource(builder.finishBackgroundColor);
            }
        }


        // The builder's icon takes precedence over the application icon from the package manager.
        Drawable applicationIcon = this.context.getPackageManager().getApplicationIcon(this.context.getApplicationInfo());
        this.ivIcon.setImageDrawable(this.builder.drawable != null ? this.builder.drawable : applicationIcon);

        // Listeners are registered again on every redraw; onClick tells the buttons apart by view
        // id.
        this.tvPositive.setOnClickListener(this);
        this.tvNegative.setOnClickListener(this);
        this.tvVideoGuide.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.dialog_releasenotes_button_negative) {
            // Dismissing triggers the dismiss listener, so closing early still stores this version
            // and the remaining notes are not offered later.
            this.dismiss();
        } else if (view.getId() == R.id.dialog_releasenotes_button_positive) {
            // existMore describes the note shown now; stepping picks the next note and recomputes
            // existMore before redrawing.
            if (this.existMore) {
                this.selectNextReleaseNote();
                this.showReleaseNote();
            } else {
                this.dismiss();
            }
        } else if (view.getId() == R.id.dialog_releasenotes_video_guide) {
            watchYoutubeVideo(this.currentReleaseNote.VideoGuideYoutubeId);
        }

    }


    @SuppressWarnings("SpellCheckingInspection")
    private void watchYoutubeVideo(String id) {
        // Tries the YouTube app's URI scheme first and falls back to the web watch page when no
        // activity handles it; a failure of the web intent is not caught here.
        Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + id));
        Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + id));
        try {
            this.context.startActivity(appIntent);
        } catch (ActivityNotFoundException ex) {
            this.context.startActivity(webIntent);
        }
    }

    @Override
    public void show() {
        // Reset before deciding, so the dismiss listener only records a version for a dialog
        // displayed by this call.
        this.isDialogShowing = false;

        // 0 is the getLong default and means no version has been stored yet.
        Long lastShownVersion = this.getLastShownVersion();

        // Example: version 7, nothing stored and the flag false gives a stored 7 and no dialog, so
        // a fresh install sees no notes; when the last shown version is at or above this version,
        // neither branch runs and nothing changes.
        if (lastShownVersion == 0 && !this.builder.showNotesIfLastVersionUnknown) {
            this.setLastShownVersion(this.version);
        } else if (lastShownVersion < this.version) {

            this.selectNextReleaseNote();

            if (this.currentReleaseNote != null) {
                // super.show() creates the window and runs onCreate, which displays the note
                // selected just above; the dismiss listener is attached only afterwards.
                super.show();
                this.isDialogShowing = true;
                this.setOnDismissListener(this.dismissListener);
            } else {
                // Nothing is due for this version, so it is recorded and later calls stop at the
                // version comparison.
                this.setLastShownVersion(this.version);
            }

        }
    }


    /**
     * Lazily opens the private preferences file named by MyPrefs, once per dialog instance.
     */
    private SharedPreferences getSharedpreferences() {
        if (this.sharedpreferences == null)
            this.sharedpreferences = this.context.getSharedPreferences(MyPrefs, Context.MODE_PRIVATE);

        return this.sharedpreferences;
    }

    private Long getLastShownVersion() {
        return getSharedpreferences().getLong(LAST_SHOWN_VERSION, 0);
    }

    private void setLastShownVersion(long version) {
        SharedPreferences.Editor editor = getSharedpreferences().edit();
        editor.putLong(LAST_SHOWN_VERSION, version);
        // apply updates the in-memory values at once and writes to disk in the background, so an
        // immediate getLastShownVersion already sees the new value.
        editor.apply();
    }

}
