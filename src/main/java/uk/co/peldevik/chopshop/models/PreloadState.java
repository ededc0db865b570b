/*
 * Three preload states: idle, cancelled, or preloading.
 */
package uk.co.peldevik.chopshop.models;

public enum PreloadState {
    IDLE,

    CANCELLED,

    PRELOADING;
}
