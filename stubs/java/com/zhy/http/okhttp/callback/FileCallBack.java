// Stand-in for okhttputils (com.zhy.http.okhttp): saves the response body as destFileDir/destFileName
// and hands over that file.
package com.zhy.http.okhttp.callback;

import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Streams the body to the named file and reports progress on the main thread; unlike the library,
 * which reports after every buffer, it reports only for a known size, after each further hundredth
 * and at the end.
 */
public abstract class FileCallBack extends Callback<File> {

    private final String mDestFileDir;
    private final String mDestFileName;

    public FileCallBack(String destFileDir, String destFileName) {
        mDestFileDir = destFileDir;
        mDestFileName = destFileName;
    }

    @Override
    public File parseNetworkResponse(Response response, final int id) throws Exception {
        ResponseBody body = response.body();
        if (body == null) throw new IOException("empty response body");
        File dir = new File(mDestFileDir);
        if (!dir.exists() && !dir.mkdirs() && !dir.isDirectory()) {
            throw new IOException("cannot create " + dir);
        }
        File file = new File(dir, mDestFileName);
        // The body goes to a temporary file first, so a broken download never leaves a partial file
        // under the final name.
        File part = new File(dir, mDestFileName + ".part");
        final long total = body.contentLength();
        long written = 0;
        float lastReported = -1;
        byte[] buffer = new byte[8192];
        try (InputStream in = body.byteStream(); FileOutputStream out = new FileOutputStream(part)) {
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                written += read;
                if (total > 0) {
                    final float progress = written * 1.0f / total;
                    if (progress - lastReported >= 0.01f || written == total) {
                        lastReported = progress;
                        OkHttpUtils.getInstance().runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                inProgress(progress, total, id);
                            }
                        });
                    }
                }
            }
            out.flush();
        } catch (IOException e) {
            part.delete();
            throw e;
        }
        if (file.exists() && !file.delete()) {
            part.delete();
            throw new IOException("cannot replace " + file);
        }
        if (!part.renameTo(file)) {
            part.delete();
            throw new IOException("cannot write " + file);
        }
        return file;
    }
}
