/*
 * Package-private callback taking three strings: station, title and detail.
 */
package idu.com.exoplayer.shoutcastlib;

interface MetadataListener {
    void onMetadataReceived(String station, String title, String detail);
}
