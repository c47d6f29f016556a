package com.torvalia.roomlibrary.entity;

/**
 * Quality report of a played stream, passed to the player callback. The app reads none of it.
 */
public class ZegoPlayStreamQuality {
}
