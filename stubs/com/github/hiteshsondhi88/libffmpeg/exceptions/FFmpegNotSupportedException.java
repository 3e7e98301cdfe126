/*
 * Stand-in for FFmpegAndroid's exception for a machine that cannot run ffmpeg (see FFmpeg).
 */
package com.github.hiteshsondhi88.libffmpeg.exceptions;

public class FFmpegNotSupportedException extends Exception {
}
