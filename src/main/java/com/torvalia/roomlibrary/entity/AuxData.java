package com.torvalia.roomlibrary.entity;

/**
 * Auxiliary audio data a publisher callback may hand to the engine to mix into the stream. The
 * app hands none (its callbacks return null), so no member of it is read.
 */
public class AuxData {
}
