/*
 * The calls must run in order: start writes the header, addFrame writes the screen blocks on its
 * first call and one image per call, and finish writes the trailer. Each frame flows from pixels
 * through medianCutPalette to a palette, then mapToPalette turns the pixels into indices, and
 * writeLzwData compresses them into sub-blocks. mStarted gates addFrame and finish, and
 * mFirstFrame decides when the screen descriptor and the loop extension are written. finish also
 * closes the stream it was given.
 */
package com.pelvonor.chat.encoder;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes an animated GIF (GIF89a): start opens the stream, each addFrame adds one picture shown
 * for the delay, finish writes the trailer and closes the stream. Every frame has its own
 * 256-colour table made by median cut of its pixels, and is LZW-compressed. The size of the first
 * frame is the size of the animation; later frames are scaled to it. setRepeat sets how often the
 * animation plays again (0, or more than 65535, for ever); without it the animation plays once.
 */
public class AnimatedGifEncoder {

    /**
     * Belongs to the encoder from start to finish; finish closes it and nulls it.
     */
    private OutputStream mOut;
    private boolean mStarted;
    /**
     * true until a frame is written; the first successful addFrame sets the size and writes the
     * screen blocks.
     */
    private boolean mFirstFrame = true;
    private int mWidth;
    private int mHeight;
    /**
     * -1 means no loop extension is written, so the animation plays once.
     */
    private int mRepeat = -1;
    /**
     * Hundredths of a second, written into each frame's graphic control block.
     */
    private int mDelay;

    /**
     * Delay between frames in milliseconds (stored in hundredths of a second).
     */
    public void setDelay(int ms) {
        // For example, 75 ms gives 7.5, which rounds to 8 hundredths.
        mDelay = Math.round(ms / 10.0f);
    }

    public void setRepeat(int iter) {
        mRepeat = iter;
    }

    public boolean start(OutputStream os) {
        if (os == null) {
            return false;
        }
        mOut = os;
        // Reset so the first frame after a new start writes the screen descriptor again.
        mFirstFrame = true;
        try {
            // The GIF89a header; only a successful write lets frames be added.
            writeString("GIF89a");
            mStarted = true;
        } catch (IOException e) {
            mStarted = false;
        }
        return mStarted;
    }

    public boolean addFrame(Bitmap image) {
        if (image == null || !mStarted) {
            return false;
        }
        try {
            if (mFirstFrame) {
                // The first frame fixes the canvas size for all later frames.
                mWidth = image.getWidth();
                mHeight = image.getHeight();
                writeLogicalScreenDescriptor();
                // The loop block must come before the first image, so it is written here, only
                // once.
                if (mRepeat >= 0) {
                    writeNetscapeExtension();
                }
            }
            Bitmap frame = image;
            if (image.getWidth() != mWidth || image.getHeight() != mHeight) {
                // Frames of another size are scaled to the canvas, and the scaled copy is recycled
                // as soon as its pixels are read.
                frame = Bitmap.createScaledBitmap(image, mWidth, mHeight, true);
            }
            int[] pixels = new int[mWidth * mHeight];
            // The stride is mWidth, so the array holds the rows one after another.
            frame.getPixels(pixels, 0, mWidth, 0, 0, mWidth, mHeight);
            if (frame != image) {
                frame.recycle();
            }
            int[] palette = medianCutPalette(pixels);
            byte[] indexed = mapToPalette(pixels, palette);
            writeGraphicControlExtension();
            writeImageDescriptor();
            writePalette(palette);
            writeLzwData(indexed);
            // Cleared only after the whole frame was written; an IOException returns false
            // earlier.
            mFirstFrame = false;
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public boolean finish() {
        if (!mStarted) {
            return false;
        }
        // Cleared before writing, so even after a failed write, further addFrame and finish calls
        // return false.
        mStarted = false;
        boolean ok = true;
        try {
            // 0x3B is the GIF trailer that ends the file.
            mOut.write(0x3B);
            mOut.flush();
        } catch (IOException e) {
            ok = false;
        }
        try {
            // Closed even when the trailer write failed; either failure makes finish return false.
            mOut.close();
        } catch (IOException e) {
            ok = false;
        }
        mOut = null;
        mFirstFrame = true;
        return ok;
    }

    // ------------------------------------------------------------------ blocks

    private void writeLogicalScreenDescriptor() throws IOException {
        writeShort(mWidth);
        writeShort(mHeight);
        mOut.write(0x00); // no global colour table, each frame brings its own
        mOut.write(0);    // background colour index
        mOut.write(0);    // pixel aspect ratio
    }

    private void writeNetscapeExtension() throws IOException {
        // Application extension (0x21 0xFF) with an 11-byte identifier, followed by a 3-byte
        // sub-block: 1, then the loop count, then the terminator.
        mOut.write(0x21);
        mOut.write(0xFF);
        mOut.write(11);
        writeString("NETSCAPE2.0");
        mOut.write(3);
        mOut.write(1);
        // Counts above 0xFFFF do not fit in the short field and are written as 0, which loops for
        // ever.
        writeShort(mRepeat > 0xFFFF ? 0 : mRepeat);
        mOut.write(0);
    }

    private void writeGraphicControlExtension() throws IOException {
        // Graphic control extension: packed flags, the delay, a transparent index (unused here),
        // then the block terminator.
        mOut.write(0x21);
        mOut.write(0xF9);
        mOut.write(4);
        mOut.write(0x04); // disposal: leave the frame in place; no transparency
        writeShort(mDelay);
        mOut.write(0);
        mOut.write(0);
    }

    private void writeImageDescriptor() throws IOException {
        // 0x2C is the image separator; the frame is placed at 0,0 and fills the canvas.
        mOut.write(0x2C);
        writeShort(0);
        writeShort(0);
        writeShort(mWidth);
        writeShort(mHeight);
        mOut.write(0x80 | 0x07); // local colour table of 2^(7+1) = 256 entries, not interlaced
    }

    private void writePalette(int[] palette) throws IOException {
        // The descriptor declares 256 entries, so a shorter palette is padded with black.
        for (int i = 0; i < 256; i++) {
            int c = i < palette.length ? palette[i] : 0;
            mOut.write((c >> 16) & 0xFF);
            mOut.write((c >> 8) & 0xFF);
            mOut.write(c & 0xFF);
        }
    }

    // ------------------------------------------------------------------ colours

    /**
     * Up to 256 colours for the frame: the pixels (reduced to 5 bits a channel) are split into
     * boxes, always cutting the box with the widest channel range at its median, and each box gives
     * the average of its pixels.
     */
    private static int[] medianCutPalette(int[] pixels) {
        Map<Integer, int[]> histogram = new HashMap<>();
        for (int p : pixels) {
            // The top 5 bits of each channel form a 15-bit key. For example, 0xFF8000 gives r=31,
            // g=16, b=0 and key 31<<10 | 16<<5 = 32256.
            int key = (((p >> 19) & 0x1F) << 10) | (((p >> 11) & 0x1F) << 5) | ((p >> 3) & 0x1F);
            int[] count = histogram.get(key);
            if (count == null) {
                histogram.put(key, new int[]{1});
            } else {
                count[0]++;
            }
        }
        // Each entry is {r5, g5, b5, pixel count}.
        int[][] colors = new int[histogram.size()][];
        int n = 0;
        for (Map.Entry<Integer, int[]> e : histogram.entrySet()) {
            int k = e.getKey();
            colors[n++] = new int[]{(k >> 10) & 0x1F, (k >> 5) & 0x1F, k & 0x1F, e.getValue()[0]};
        }
        List<int[][]> boxes = new ArrayList<>();
        boxes.add(colors);
        while (boxes.size() < 256) {
            int best = -1;
            int bestRange = 0;
            int bestChannel = 0;
            for (int i = 0; i < boxes.size(); i++) {
                int[][] box = boxes.get(i);
                // A box with one colour cannot be split. Colours in a box are distinct keys, so a
                // box of two or more always has a range above 0, and best stays -1 only when every
                // box holds one colour.
                if (box.length < 2) continue;
                for (int ch = 0; ch < 3; ch++) {
                    int min = 31, max = 0;
                    for (int[] c : box) {
                        min = Math.min(min, c[ch]);
                        max = Math.max(max, c[ch]);
                    }
                    if (max - min > bestRange) {
                        bestRange = max - min;
                        best = i;
                        bestChannel = ch;
                    }
                }
            }
            if (best < 0) break;
            final int ch = bestChannel;
            int[][] box = boxes.remove(best);
            // Sorting on the chosen channel puts the box in order, so a cut index splits it into a
            // lower and an upper part.
            Arrays.sort(box, Comparator.comparingInt(c -> c[ch]));
            long total = 0;
            for (int[] c : box) total += c[3];
            long half = total / 2;
            long acc = 0;
            // The cut always falls between 1 and length-1, so both halves are non-empty. For
            // example, counts 5,1,1,1 give a total of 8 and a half of 4; 5 >= 4 at i=0, so the cut
            // is 1.
            int cut = 1;
            for (int i = 0; i < box.length - 1; i++) {
                acc += box[i][3];
                if (acc >= half) {
                    cut = i + 1;
                    break;
                }
                cut = i + 1;
            }
            boxes.add(Arrays.copyOfRange(box, 0, cut));
            boxes.add(Arrays.copyOfRange(box, cut, box.length));
        }
        int[] palette = new int[boxes.size()];
        for (int i = 0; i < boxes.size(); i++) {
            long r = 0, g = 0, b = 0, w = 0;
            for (int[] c : boxes.get(i)) {
                r += (long) c[0] * c[3];
                g += (long) c[1] * c[3];
                b += (long) c[2] * c[3];
                w += c[3];
            }
            // Keeps the division defined for an empty box, which happens only when there are no
            // pixels.
            if (w == 0) w = 1;
            // The 5-bit average is shifted back to 8 bits, and |4 moves it to the middle of its
            // bucket of 8, e.g. 31 becomes 252.
            int rr = (int) (r / w) << 3 | 4;
            int gg = (int) (g / w) << 3 | 4;
            int bb = (int) (b / w) << 3 | 4;
            palette[i] = (rr << 16) | (gg << 8) | bb;
        }
        return palette;
    }

    /**
     * Each pixel as the index of the nearest palette colour (looked up once per 15-bit colour).
     */
    private static byte[] mapToPalette(int[] pixels, int[] palette) {
        byte[] indexed = new byte[pixels.length];
        // One slot per 15-bit key; -1 marks keys not yet looked up.
        short[] cache = new short[1 << 15];
        Arrays.fill(cache, (short) -1);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int key = (((p >> 19) & 0x1F) << 10) | (((p >> 11) & 0x1F) << 5) | ((p >> 3) & 0x1F);
            int index = cache[key];
            if (index < 0) {
                // The nearest colour is searched with the first pixel seen for this key, and that
                // result is reused for every pixel sharing the key.
                int r = (p >> 16) & 0xFF, g = (p >> 8) & 0xFF, b = p & 0xFF;
                int bestDist = Integer.MAX_VALUE;
                index = 0;
                for (int j = 0; j < palette.length; j++) {
                    int dr = ((palette[j] >> 16) & 0xFF) - r;
                    int dg = ((palette[j] >> 8) & 0xFF) - g;
                    int db = (palette[j] & 0xFF) - b;
                    int d = dr * dr + dg * dg + db * db;
                    if (d < bestDist) {
                        bestDist = d;
                        index = j;
                    }
                }
                cache[key] = (short) index;
            }
            // Indices up to 255 fit in a byte; values above 127 turn negative here and are read
            // back with & 0xFF in the LZW step.
            indexed[i] = (byte) index;
        }
        return indexed;
    }

    // ------------------------------------------------------------------ LZW

    /**
     * The frame's indices LZW-compressed with 8-bit minimum code size (clear code 256, end code
     * 257, codes of 9 up to 12 bits, the table restarted with a clear code when it is full), in
     * sub-blocks of at most 255 bytes.
     */
    private void writeLzwData(byte[] indexed) throws IOException {
        final int minCodeSize = 8;
        final int clearCode = 1 << minCodeSize;
        final int endCode = clearCode + 1;
        // The minimum code size byte comes first in the image data.
        mOut.write(minCodeSize);

        BitWriter bits = new BitWriter();
        Map<Integer, Integer> table = new HashMap<>();
        int codeSize = minCodeSize + 1;
        int nextCode = endCode + 1;
        // A clear code starts the stream, so the decoder begins with an empty table.
        bits.write(clearCode, codeSize);
        if (indexed.length == 0) {
            bits.write(endCode, codeSize);
        } else {
            int prefix = indexed[0] & 0xFF;
            for (int i = 1; i < indexed.length; i++) {
                int k = indexed[i] & 0xFF;
                // The prefix code (up to 4095) shifted past the 8-bit index gives each pair its
                // own key.
                int key = (prefix << 8) | k;
                Integer code = table.get(key);
                if (code != null) {
                    prefix = code;
                    continue;
                }
                // The longest match found is written, and its extension becomes the next table
                // code.
                bits.write(prefix, codeSize);
                if (nextCode < 4096) {
                    table.put(key, nextCode);
                    // The width grows once the code just assigned reaches 2^codeSize, e.g. code
                    // 512 moves from 9 to 10 bits, and never past 12.
                    if (nextCode == (1 << codeSize) && codeSize < 12) {
                        codeSize++;
                    }
                    nextCode++;
                } else {
                    // With all 4096 codes used, a clear code resets the table and the width to 9
                    // bits, and the pair that did not fit is not added.
                    bits.write(clearCode, codeSize);
                    table.clear();
                    codeSize = minCodeSize + 1;
                    nextCode = endCode + 1;
                }
                prefix = k;
            }
            // The last pending match is written, followed by the end code, at the width the same
            // growth rule gives.
            bits.write(prefix, codeSize);
            if (nextCode == (1 << codeSize) && codeSize < 12) {
                codeSize++;
            }
            bits.write(endCode, codeSize);
        }
        byte[] data = bits.toByteArray();
        // Sub-blocks start with a length byte of 1 to 255, e.g. 600 bytes become 255, 255 and 90;
        // a 0 ends the image data.
        for (int off = 0; off < data.length; off += 255) {
            int len = Math.min(255, data.length - off);
            mOut.write(len);
            mOut.write(data, off, len);
        }
        mOut.write(0);
    }

    /**
     * Packs codes least significant bit first, as GIF wants.
     */
    private static class BitWriter {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();
        private int buffer;
        private int count;

        void write(int code, int size) {
            // At most 7 bits are pending and codes are at most 12 bits, so 19 bits fit in the int.
            buffer |= code << count;
            count += size;
            while (count >= 8) {
                out.write(buffer & 0xFF);
                buffer >>>= 8;
                count -= 8;
            }
        }

        byte[] toByteArray() {
            // A partly filled last byte is written with its high bits as zero.
            if (count > 0) {
                out.write(buffer & 0xFF);
                buffer = 0;
                count = 0;
            }
            return out.toByteArray();
        }
    }

    // ------------------------------------------------------------------ helpers

    private void writeShort(int value) throws IOException {
        // GIF numbers are little-endian, so the low byte goes first.
        mOut.write(value & 0xFF);
        mOut.write((value >> 8) & 0xFF);
    }

    private void writeString(String s) throws IOException {
        for (int i = 0; i < s.length(); i++) {
            // Each char is written as one byte, which holds only for ASCII text such as the header
            // and the identifier.
            mOut.write((byte) s.charAt(i));
        }
    }
}
