/*
 * Stand-in for Fresco's NativeJpegTranscoderFactory (nativeimagetranscoder), whose transcoder needs
 * the native library libnative-imagetranscoder.so, which cannot load on the JVM. Fresco's pipeline
 * finds this factory by name for every JPEG it resizes or rotates; this one hands out Fresco's own
 * Java transcoder (SimpleImageTranscoder: decodes with a sample size, rotates, encodes the JPEG again).
 * The build leaves Fresco's class out of the unpacked AAR, so this one is used.
 */
package com.facebook.imagepipeline.nativecode;

import com.facebook.imagepipeline.transcoder.SimpleImageTranscoderFactory;

public class NativeJpegTranscoderFactory extends SimpleImageTranscoderFactory {

    public NativeJpegTranscoderFactory(int maxBitmapSize, boolean useDownSamplingRatio, boolean ensureTranscoderLibraryLoaded) {
        super(maxBitmapSize);
    }
}
