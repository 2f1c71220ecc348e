/*
 * Small file helpers. They append a string to a file, creating parent folders and the file first;
 * read a file back as a string; and read a file into a byte array. The string helpers log I/O
 * errors and do not throw, while readFileToBytes lets errors escape. Each method opens and closes
 * its own stream.
 */
package com.misarel.gsp.android.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * FilesUtil 本地文件操作工具类
 */

public class FileUtils{
    private static final String TAG = "FileUtils";
    private static final String SEPARATOR = File.separator;

    /**
     * 将文件内容写入缓存
     *
     * @param content
     * @param filePath
     */
    public static void writeFilesToCache(String content, String filePath) {
        File file = new File(filePath);
        try {
            if (!file.exists()){
                File fileDir = new File(file.getParent());
                if(!fileDir.exists()){
                    fileDir.mkdirs();
                }
                file.createNewFile();
            }
            // Opened in append mode, so repeated calls add to the file rather than replace it.
            // content.getBytes() uses the platform default charset.
            FileOutputStream outStream = new FileOutputStream(file, true);
            try {
                outStream.write(content.getBytes());
            } finally {
                outStream.close();
            }
        }catch (IOException e) {
            HeLog.e(TAG, " 读写异常 " + e.getMessage(), e);
        }
    }

    /**
     * 将缓存中的内容读出
     *
     * @param filePath
     * @return
     */
    public static String readFilesFromCache(String filePath) {
        // Stays null when the file is missing or reading fails, so callers must check for null.
        String content = null;
        try {
            File file = new File(filePath);
            FileInputStream inStream = new FileInputStream(file);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();

            byte[] buffer = new byte[1024];
            int length = -1;
            try {
                while ((length = inStream.read(buffer)) != -1) {
                    stream.write(buffer, 0, length);
                }
            } finally {
                inStream.close();
            }

            // Decodes with the platform default charset, the same one writeFilesToCache encodes
            // with.
            content = stream.toString();

            stream.close();
        }catch (FileNotFoundException e) {
            HeLog.e(TAG, " 文件不存在 " + e.getMessage(), e);
        }catch (IOException e) {
            HeLog.e(TAG, " 读写异常 " + e.getMessage(), e);
        }
        return content;
    }

    /**
     * Read the specified file fully.
     *
     * @param file input file
     * @return file content
     * @throws IOException
     */
    public static byte[] readFileToBytes(final File file) throws IOException {
        // Returns null instead of throwing for a missing file. The array is sized from
        // file.length() cast to int.
        if (!file.exists()) {
            return null;
        }

        byte[] bytes = new byte[(int) file.length()];
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(file);
            // Loops because a single read may fill only part of the array. A -1 before the array
            // is full means fewer bytes were available than file.length() reported, which is
            // turned into an IOException.
            for (int offset = 0, count; offset < bytes.length; offset += count) {
                if ((count = fileInputStream.read(bytes, offset, bytes.length - offset)) == -1) {
                    throw new IOException("EOF reached while trying to read the whole file");
                }
            }
        } finally {
            // Errors while closing are ignored so they do not replace an exception thrown by the
            // read loop.
            try {
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
            } catch (IOException e) {
            }
        }
        return bytes;
    }
}
