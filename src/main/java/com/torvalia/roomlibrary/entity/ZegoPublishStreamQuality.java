package com.torvalia.roomlibrary.entity;

/**
 * Quality report of the published stream, passed to the publisher callback. The app reads none of
 * it.
 */
public class ZegoPublishStreamQuality {
}
