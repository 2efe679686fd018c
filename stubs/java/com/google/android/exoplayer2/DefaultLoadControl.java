// Stand-in for ExoPlayer 2.8's DefaultLoadControl.
package com.google.android.exoplayer2;

public class DefaultLoadControl implements LoadControl {
}
