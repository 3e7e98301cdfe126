/*
 * Stand-in for FFmpegAndroid's handler of loadBinary (see FFmpeg in this folder).
 */
package com.github.hiteshsondhi88.libffmpeg;

public interface FFmpegLoadBinaryResponseHandler {

    void onStart();

    void onSuccess();

    void onFailure();

    void onFinish();
}
