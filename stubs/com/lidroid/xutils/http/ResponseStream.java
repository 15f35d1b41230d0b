// Stand-in for the xUtils HTTP library's reply stream (com.lidroid.xutils, not served by any
// registry): the body of a successful reply, read once as text in the reply's charset.
package com.lidroid.xutils.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ResponseStream extends InputStream {

    private final InputStream body;
    private final String charset;

    public ResponseStream(InputStream body, String charset) {
        this.body = body;
        this.charset = charset;
    }

    /** Reads the rest of the body as text and closes the stream. */
    public String readString() throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = body.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString(charset);
        } finally {
            close();
        }
    }

    @Override
    public int read() throws IOException {
        return body.read();
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        return body.read(b, off, len);
    }

    @Override
    public void close() throws IOException {
        body.close();
    }
}
