/*
 * Blocking HTTP and file helpers built on HttpURLConnection and java.io. httpput sends a
 * form-encoded body with a given method and returns the response lines joined together; http_post
 * and http_put wrap it. httpput_get_file sends the same kind of request but returns the open
 * response stream, which the caller must read and close. http_get catches its own request errors
 * and returns whatever text it collected. The writeFile overloads create missing parent
 * directories and overwrite the target, readFile decodes a whole file as UTF-8, and replaceFile
 * writes a sibling ".new" file and renames it onto the target.
 */
package com.galvabex.android.sdk.internal;

import com.galvabex.android.sdk.PassportLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Http {

    public static final String TAG = "Http";

    /**
     * Only connecting is limited, to 9000 ms; reading waits as long as the connection's default
     * read timeout allows. For error status codes getInputStream throws an IOException, so error
     * bodies are never returned.
     */
    public static String httpput(String urlStr, String body, String method) throws Exception {

        StringBuffer sb = new StringBuffer();

        URL url = new URL(urlStr);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod(method);
        conn.setRequestProperty("charset", "UTF-8");
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        conn.setConnectTimeout(9000);
        conn.setDoOutput(true);
        conn.setDoInput(true);
        OutputStream output = null;
        InputStream input = null;

        output = conn.getOutputStream();
        // The body must be written before getInputStream, which sends the request and waits for
        // the response.
        output.write(body.getBytes("UTF8"));

        input = conn.getInputStream();
        BufferedReader in = new BufferedReader(
                new InputStreamReader(input));
        String line;
        // readLine drops line terminators, so the response lines "a" and "b" come back as "ab".
        while ((line = in.readLine()) != null) {
            sb.append(line);
        }

        if (output != null) {
            output.close();
        }
        if (input != null) {
            input.close();
        }

        PassportLog.debug(Http.TAG, "RepStr= " + sb);

        return new String(sb);
    }

    /**
     * Any failure, including an error status, is printed and not rethrown. The caller gets the
     * text read so far, often an empty string. Only closing the stream can throw out of this
     * method.
     */
    public static String http_get(String urlStr) throws Exception {

        InputStream input = null;

        StringBuffer sb = new StringBuffer();

        try {
            URL url = new URL(urlStr);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setRequestProperty("charset", "UTF-8");
            conn.setConnectTimeout(9000);

            input = conn.getInputStream();
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(input));
            String line;
            while ((line = in.readLine()) != null) {
                sb.append(line);
            }
        } catch (Exception e) {
            System.out.println("http_get exception " + e.toString());
            e.printStackTrace();
        } finally {
            if (input != null) {
                input.close();
            }
        }

        return new String(sb);
    }

    public static String http_post(String urlStr, String body) throws Exception {

        PassportLog.debug(Http.TAG, "ReqUri= " + urlStr);
        PassportLog.debug(Http.TAG, "Entity= " + body);

        return Http.httpput(urlStr, body, "POST");
    }

    /**
     * Sends a POST and returns the open response stream; the caller must read and close it.
     */
    public static InputStream http_post_get_file(String urlStr, String body) throws Exception {

        return Http.httpput_get_file(urlStr, body, "POST");
    }

    public static String http_put(String urlStr, String body) throws Exception {

        return Http.httpput(urlStr, body, "PUT");
    }

    /**
     * Returns the raw response stream of a GET on urlStr through getInputStreamFromURL; the caller
     * reads and closes it.
     */
    public static InputStream downFile(String urlStr, String path, String fileName) throws Exception {

        return Http.getInputStreamFromURL(urlStr);
    }

    public static void writeFile(File file, InputStream in) throws Exception {

        File parentDir = file.getParentFile();
        // mkdirs creates every missing ancestor. Its result is not checked, so a failure shows up
        // only when FileOutputStream throws.
        if (!parentDir.exists()) {
            parentDir.mkdirs();
        }

        byte[] buffer = new byte[4096];

        int read_size;
        FileOutputStream fos = new FileOutputStream(file);
        try {
            // Copies in 4096-byte chunks until read returns -1. A zero-length read writes nothing
            // and the loop continues.
            while ((read_size = in.read(buffer, 0, 4096)) >= 0) {
                fos.write(buffer, 0, read_size);
            }
            fos.flush();
        } finally {
            fos.close();

            // The input stream is closed along with the file even when copying fails, so the
            // caller must not use in afterwards.
            in.close();
        }
    }

    /**
     * 从文件读出字符串
     */
    public static String readFile(File file) throws Exception {

        if (file.exists()) {
            // The length is read once and cast to int. The loop handles short reads and stops
            // early if the file shrinks; only the pos bytes actually read are decoded.
            int size = (int) file.length();
            byte[] buffer = new byte[size];
            InputStream in = new FileInputStream(file);

            int pos = 0;
            int read_size = 0;

            while (pos < size) {
                read_size = in.read(buffer, pos, size - pos);
                if (read_size < 0) {
                    break;
                }
                pos += read_size;
            }

            in.close();

            return new String(buffer, 0, pos, "UTF-8");
        } else {
            // A missing file reads as an empty string rather than throwing.
            return "";
        }
    }

    /**
     * 字符串写入文件
     */
    public static void writeFile(File file, String content) throws Exception {
        File parentDir = file.getParentFile();
        if (!parentDir.exists()) {
            parentDir.mkdirs();
        }

        // Encoding as UTF-8 matches the decoding in readFile, so a round trip keeps non-ASCII text
        // intact.
        byte[] bytes = content.getBytes("UTF8");

        int pos = 0;
        int length = bytes.length;

        FileOutputStream fos = new FileOutputStream(file);
        fos.write(bytes, pos, length);
        fos.flush();
        fos.close();
    }

    /**
     * Writes content to a new file beside file first, which then takes file's place, so a failed
     * write leaves the old file as it was.
     */
    public static void replaceFile(File file, String content) throws Exception {
        File written = new File(file.getPath() + ".new");
        writeFile(written, content);
        // Between this delete and the rename, the target name holds no file. If the rename then
        // fails, the content is left in the ".new" file and an IOException is thrown.
        if (file.exists()) {
            file.delete();
        }
        if (!written.renameTo(file)) {
            throw new java.io.IOException("cannot replace " + file);
        }
    }

    /**
     * Writes the bytes unchanged with no encoding step, replacing any existing file.
     */
    public static void writeFile(File file, byte[] bytes) throws Exception {
        File parentDir = file.getParentFile();
        if (!parentDir.exists()) {
            parentDir.mkdirs();
        }

        int pos = 0;
        int length = bytes.length;

        FileOutputStream fos = new FileOutputStream(file);
        fos.write(bytes, pos, length);
        fos.flush();
        fos.close();
    }

    public static InputStream httpput_get_file(String urlStr, String body, String method) throws Exception {

        URL url = new URL(urlStr);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod(method);
        conn.setRequestProperty("charset", "UTF-8");
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        conn.setConnectTimeout(9000);
        conn.setDoOutput(true);
        conn.setDoInput(true);
        OutputStream output = null;
        InputStream input = null;

        output = conn.getOutputStream();
        output.write(body.getBytes("UTF8"));

        // Only the request stream is closed here. The response stream stays open and is handed to
        // the caller, who must close it.
        input = conn.getInputStream();

        if (output != null) {
            output.close();
        }

        return input;
    }

    public static InputStream getInputStreamFromURL(String urlPath) throws Exception {

        URL url = new URL(urlPath);
        HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
        // A new connection defaults to GET, and no timeouts are set on it.
        return urlConn.getInputStream();
    }
}
