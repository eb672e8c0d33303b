/*
 * Sends form fields and one file to a URL as a single multipart/form-data POST over
 * HttpURLConnection, and returns the response body as a UTF-8 string. Each text field, then each
 * file field, becomes a part that starts with a random UUID boundary, and a closing boundary ends
 * the body. The file is opened before the connection and is closed in the finally block. A non-200
 * status or any IOException yields null, while a missing file reaches the caller as
 * FileNotFoundException.
 */
package com.brivolin.app.utils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

/**
 * 文件上传：multipart/form-data 的 POST
 */
public class UploadUtil {

    private static final String LINE_END = "\r\n";
    private static final String PREFIX = "--";

    /**
     * @param url        上传地址
     * @param params     表单参数
     * @param fileParams 文件参数：表单名 -> 文件路径
     * @param filePath   上传的文件
     * @return 服务器返回的内容，失败时为null
     */
    public static String postFile(String url, Map<String, Object> params, Map<String, String> fileParams,
                                  String filePath) throws FileNotFoundException {
        File file = new File(filePath);
        // Opened outside the try, so a missing file throws FileNotFoundException to the caller
        // instead of returning null.
        InputStream fileIn = new FileInputStream(file);
        // A random UUID makes it very unlikely that the boundary text appears inside a field value
        // or inside the file bytes.
        String boundary = UUID.randomUUID().toString();
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            // Both timeouts are 30 seconds, given in milliseconds.
            conn.setConnectTimeout(30 * 1000);
            conn.setReadTimeout(30 * 1000);
            conn.setRequestMethod("POST");
            // This boundary has to match the one written before each part, or the server cannot
            // split the body.
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                // A field part is --boundary, CRLF, a Content-Disposition header, a blank line,
                // then the value and CRLF; a null value is written as the text null by string
                // concatenation.
                out.write((PREFIX + boundary + LINE_END
                        + "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END + LINE_END
                        + entry.getValue() + LINE_END).getBytes("UTF-8"));
            }
            // Each entry's key names the part, while the filename and the bytes come from the file
            // at filePath.
            for (Map.Entry<String, String> entry : fileParams.entrySet()) {
                out.write((PREFIX + boundary + LINE_END
                        + "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\""
                        + file.getName() + "\"" + LINE_END
                        + "Content-Type: application/octet-stream" + LINE_END + LINE_END).getBytes("UTF-8"));
                // Copies the file in 1 KB chunks until read returns -1.
                byte[] buffer = new byte[1024];
                int len;
                while ((len = fileIn.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                out.write(LINE_END.getBytes("UTF-8"));
            }
            // The closing delimiter is the boundary with -- on both sides.
            out.write((PREFIX + boundary + PREFIX + LINE_END).getBytes("UTF-8"));
            out.flush();
            out.close();
            // getResponseCode waits for the status line; anything other than 200 returns null
            // without reading the body.
            if (conn.getResponseCode() != 200) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                body.write(buffer, 0, len);
            }
            in.close();
            // The body is decoded as UTF-8 whatever charset the response declares.
            return body.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // A failure while closing the file is ignored, so it cannot replace the value the
            // method returns.
            try {
                fileIn.close();
            } catch (IOException e) {
            }
        }
    }
}
