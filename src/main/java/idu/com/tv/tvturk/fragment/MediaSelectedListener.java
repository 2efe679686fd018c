/*
 * Callback that a host activity implements so station lists can ask it to open playback.
 */
package idu.com.tv.tvturk.fragment;

public interface MediaSelectedListener {
    void showPlayActivity();
}
