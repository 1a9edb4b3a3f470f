package com.google.android.gms.internal;

/**
 * One step that works on two byte arrays. The rounds in this package implement it over a shared
 * BitsliceState and ignore both arrays.
 */
interface BytesTransform {
    void process(byte[] input, byte[] output);
}
