// Stand-in for android-gif-drawable's pl.droidsonroids.gif.GifDrawable (it decodes with native code): it shows the
// GIF's first frame, decoded by the platform, and does not animate; start/stop only switch the running state;
// recycle frees the frame.
// A file that is not a readable GIF throws IOException, as the app expects.
package pl.droidsonroids.gif;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class GifDrawable extends BitmapDrawable implements Animatable {

    private boolean running;

    public GifDrawable(File file) throws IOException {
        super(null, decodeFirstFrame(file));
    }

    private static Bitmap decodeFirstFrame(File file) throws IOException {
        byte[] magic = new byte[4];
        try (InputStream in = new FileInputStream(file)) {
            if (in.read(magic) != 4 || magic[0] != 'G' || magic[1] != 'I' || magic[2] != 'F' || magic[3] != '8') {
                throw new IOException("Not a GIF file: " + file);
            }
        }
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeFile(file.getPath());
        } catch (RuntimeException e) {
            throw new IOException("Cannot decode GIF: " + file, e);
        }
        if (bitmap == null) {
            throw new IOException("Cannot decode GIF: " + file);
        }
        return bitmap;
    }

    @Override
    public void start() {
        running = true;
    }

    @Override
    public void stop() {
        running = false;
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    public void recycle() {
        running = false;
        getBitmap().recycle();
    }
}
