package com.pelvonor.chat.modules.chatroom.model;

import android.text.TextUtils;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads an unpacked gift effect (the resource folder of one gift) into what GiftEffectHelper
 * plays: one actor with its frame pictures in order, the sounds to play with it, how many passes
 * it makes and how long a frame and a pass take. The frames are the folder's pictures ordered by
 * the number in their names, the sounds its audio files; an optional json file in the folder may
 * set "repeat", "frame_rate" (ms per frame) and "duration" (ms per pass).
 */
public class GiftEffectAnalyzer {
    private static final int DEFAULT_FRAME_RATE = 80;
    private static final Pattern NUMBER = Pattern.compile("(\\d+)");

    public static class Frame {
        public String img_path;
    }

    public static class Actor {
        public List<Frame> frameBmps = new ArrayList<>();
        public List<String> sound = new ArrayList<>();
        /** Milliseconds each frame is shown. */
        public int frameRate = DEFAULT_FRAME_RATE;
        /** Passes the animation makes. */
        public int repeat = 1;
        /** Passes made so far. */
        public int times;
        /** Milliseconds one pass takes. */
        public long duration;
    }

    public static class GiftAni {
        public List<Actor> actors = new ArrayList<>();
    }

    /**
     * The effect in this folder, or null when the folder holds no picture.
     */
    public GiftAni analyzeResourceFile(String dirPath) {
        File dir = new File(dirPath);
        File[] files = dir.listFiles();
        if (files == null || files.length == 0) {
            return null;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                long na = number(a.getName());
                long nb = number(b.getName());
                if (na != nb) {
                    return na < nb ? -1 : 1;
                }
                return a.getName().compareTo(b.getName());
            }
        });
        Actor actor = new Actor();
        JSONObject config = null;
        for (File file : files) {
            if (!file.isFile()) {
                continue;
            }
            String name = file.getName().toLowerCase(Locale.ROOT);
            if (name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".webp")) {
                Frame frame = new Frame();
                frame.img_path = file.getAbsolutePath();
                actor.frameBmps.add(frame);
            } else if (name.endsWith(".mp3") || name.endsWith(".aac") || name.endsWith(".wav") || name.endsWith(".ogg") || name.endsWith(".m4a")) {
                actor.sound.add(file.getAbsolutePath());
            } else if (name.endsWith(".json") && config == null) {
                config = readJson(file);
            }
        }
        if (actor.frameBmps.isEmpty()) {
            return null;
        }
        if (config != null) {
            actor.repeat = Math.max(1, config.optInt("repeat", actor.repeat));
            actor.frameRate = Math.max(1, config.optInt("frame_rate", actor.frameRate));
        }
        actor.duration = (long) actor.frameBmps.size() * actor.frameRate;
        if (config != null && config.optLong("duration", 0) > 0) {
            actor.duration = config.optLong("duration");
        }
        GiftAni giftAni = new GiftAni();
        giftAni.actors.add(actor);
        return giftAni;
    }

    private static long number(String name) {
        Matcher matcher = NUMBER.matcher(name);
        long last = Long.MAX_VALUE;
        while (matcher.find()) {
            try {
                last = Long.parseLong(matcher.group(1));
            } catch (NumberFormatException e) {
                last = Long.MAX_VALUE;
            }
        }
        return last;
    }

    private static JSONObject readJson(File file) {
        try (InputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            String text = new String(data, 0, read, StandardCharsets.UTF_8);
            return TextUtils.isEmpty(text) ? null : new JSONObject(text);
        } catch (Exception e) {
            return null;
        }
    }
}
