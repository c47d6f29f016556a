/*
 * File and string helpers: splitting a file into fixed-size parts, copying, saving a bitmap or
 * string, left padding, recursive deletion and reading an extension. Most helpers print I/O errors
 * and swallow them, signalling failure with false or not at all. write and splitBySize pass
 * IOException on to the caller. splitBySize and its part writer are instance members; every other
 * helper is static.
 */
package com.pelvonor.chat.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class FileUtils {

    /***
     * @param filepath file to split
     * @param K        size of per package
     * @return list of part file paths
     */
    public ArrayList<String> splitBySize(String filepath, int K) throws IOException {
        ArrayList<String> partFiles = new ArrayList<>();
        File originFile = new File(filepath);
        // For example, a 2500-byte file with K = 1000 gives 3 parts starting at 0, 1000 and 2000,
        // the last one holding 500 bytes. An empty file gives 0 parts and an empty list. K must be
        // positive.
        int partCount = (int) Math.ceil(originFile.length() / (double) K);
        int nThreads = Math.max(partCount, 1);

        ThreadPoolExecutor executor = new ThreadPoolExecutor(nThreads, nThreads * 3, 1, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(nThreads * 2));

        int startPos;
        for (int i = 0; i < partCount; i++) {
            String partFileName = originFile.getName() + "." + i + ".part";
            // Part names follow name.index.part, for example a.bin.0.part, and the path is only
            // File.separator plus that name.
            String partFilePath = File.separator + partFileName;
            startPos = i * K;
            SplitRunnable splitRunnable = new SplitRunnable(K, startPos, partFilePath, originFile);
            // run is called directly, so parts are written one after another on the caller's
            // thread and any error can be checked right away.
            splitRunnable.run();
            if (splitRunnable.error != null) {
                // The first failing part stops the split, and parts already written stay on disk.
                throw splitRunnable.error;
            }
            partFiles.add(partFilePath);
        }
        return partFiles;
    }

    /**
     * Copies byteSize bytes starting at startPos into its own part file. It stores any IOException
     * in error, because run cannot throw a checked exception.
     */
    private class SplitRunnable implements Runnable {
        int byteSize;
        String partFileName;
        File originFile;
        IOException error;
        int startPos;

        public SplitRunnable(int i, int startPos, String partFileName, File originFile) {
            this.startPos = startPos;
            this.byteSize = i;
            this.partFileName = partFileName;
            this.originFile = originFile;
        }

        public void run() {
            try {
                RandomAccessFile rFile = new RandomAccessFile(originFile, "r");
                byte[] b = new byte[byteSize];
                rFile.seek(startPos);// 移动指针到每一段开头
                // The last part may read fewer bytes than the buffer holds, so only s bytes are
                // written, for example 500.
                int s = rFile.read(b);
                rFile.close();
                OutputStream out = new FileOutputStream(partFileName);
                out.write(b, 0, s);
                out.flush();
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
                error = e;
            }
        }
    }

    /**
     * Left-pads to a fixed width; for example, ("42", 5, '0') fills five zeros and copies "42"
     * into positions 3 and 4, giving "00042". A value already at or above the width is returned
     * unchanged.
     */
    public static String leftPad(String originValue, int fillNumber, char appendChar) {
        if (originValue.length() >= fillNumber) {
            return originValue;
        }
        char[] result = new char[fillNumber];
        Arrays.fill(result, appendChar);
        char[] originChar = originValue.toCharArray();
        System.arraycopy(originChar, 0, result, fillNumber - originValue.length(),
                originValue.length());
        return new String(result);
    }

    /**
     * 保存一个文件到相应路径。
     *
     * @param source 源文件
     * @param dest   目标文件路径
     */
    public static boolean saveFile(File source, String dest) {
        if (source == null || dest == null) {
            return false;
        }
        File destFile = new File(dest);
        if (destFile.exists()) {
            return true;
        }
        try {
            destFile.createNewFile();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        FileChannel inputChannel = null;
        FileChannel outputChannel = null;
        boolean success = false;
        try {
            inputChannel = new FileInputStream(source).getChannel();
            outputChannel = new FileOutputStream(destFile).getChannel();
            inputChannel.transferTo(0, inputChannel.size(), outputChannel);
            success = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputChannel != null) inputChannel.close();
                if (outputChannel != null) outputChannel.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return success;
    }

    /**
     * 将字符串写入文件
     */
    public static boolean write(String path, String contents) throws IOException {
        File file = new File(path);
        FileOutputStream fileOutputStream = new FileOutputStream(file);
        fileOutputStream.write(contents.getBytes());
        fileOutputStream.flush();
        fileOutputStream.close();
        return true;
    }

    /**
     * Does nothing when the source is missing, copies in 1444-byte chunks and only prints errors;
     * try-with-resources closes both streams.
     */
    public static void copyFile(String oldPath, String newPath) {
        try {
            int byteread = 0;
            File oldfile = new File(oldPath);
            if (oldfile.exists()) {
                try (InputStream inStream = new FileInputStream(oldPath); // 读入原文件
                     FileOutputStream fs = new FileOutputStream(newPath)) {
                    byte[] buffer = new byte[1444];
                    while ((byteread = inStream.read(buffer)) != -1) {
                        fs.write(buffer, 0, byteread);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void saveBitToLocal(Bitmap bitmap, String filename) {
        File file = new File(filename);
        if (file.exists()) {
            // Any existing file is deleted before the bitmap is written.
            file.delete();
        }
        FileOutputStream out;
        try {
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality value of 90 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static long getFileSize(String path) {
        // File.length returns 0 for a path that does not exist.
        return new File(path).length();
    }

    /**
     * Deletes recursively, children first, because deleting a directory fails while it still has
     * entries; listFiles gives null on an I/O error, and then the children are skipped.
     */
    public static void deleteFile(File file) {
        if (file.exists()) {//判断文件是否存在
            if (file.isFile()) {//判断是否是文件
                file.delete();//删除文件
            } else if (file.isDirectory()) {//否则如果它是一个目录
                File[] files = file.listFiles();//声明目录下所有的文件 files[];
                if (files != null) {
                    for (int i = 0; i < files.length; i++) {//遍历目录下所有的文件
                        deleteFile(files[i]);//把每个文件用这个方法进行迭代
                    }
                }
            }
            file.delete();//删除文件夹
        }
    }

    /**
     * Empties a directory but keeps the directory itself, and subdirectories are removed along
     * with their contents. A plain file passed in is simply deleted.
     */
    public static void deleteFileNoDirectory(File file) {
        if (file.exists()) {//判断文件是否存在
            if (file.isFile()) {//判断是否是文件
                file.delete();//删除文件
            } else if (file.isDirectory()) {//否则如果它是一个目录
                File[] files = file.listFiles();//声明目录下所有的文件 files[];
                if (files != null) {
                    for (int i = 0; i < files.length; i++) {//遍历目录下所有的文件
                        deleteFile(files[i]);//把每个文件用这个方法进行迭代
                    }
                }
            }
        }
    }

    /**
     * Returns the trimmed text after the last dot, for example "photo.JPG " gives "JPG". A name
     * with no dot gives null, and a trailing dot gives an empty string.
     */
    public static String getExtension(String fileName) {
        if (fileName.lastIndexOf('.') == -1) {
            return null;
        } else {
            return fileName.substring(fileName.lastIndexOf('.') + 1).trim();
        }
    }
}
