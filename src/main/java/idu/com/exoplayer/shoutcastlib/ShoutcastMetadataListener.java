package idu.com.exoplayer.shoutcastlib;

/**
 * Callback for Shoutcast/Icecast stream metadata.
 */
public interface ShoutcastMetadataListener {
    void onMetadataReceived(Metadata metadata);
}
