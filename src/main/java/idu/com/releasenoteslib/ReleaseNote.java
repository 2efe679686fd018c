/*
 * Plain data holder for one release note: its version, display window, order, texts and optional
 * video id.
 */
package idu.com.releasenoteslib;

public class ReleaseNote {
    public long Version;
    public long ShowUntilVersion;
    public byte OrderInVersion;
    public String Title;
    public String Description;
    @SuppressWarnings("SpellCheckingInspection")
    public String VideoGuideYoutubeId;
    public String VerionName;
}
