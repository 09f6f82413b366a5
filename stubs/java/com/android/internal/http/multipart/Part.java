// Stand-in for Android's hidden com.android.internal.http.multipart.Part: one part of a multipart/form-data body.
package com.android.internal.http.multipart;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public abstract class Part {
    static final byte[] CRLF = "\r\n".getBytes(StandardCharsets.US_ASCII);

    private final String mName;

    protected Part(String name) {
        if (name == null) {
            throw new IllegalArgumentException("Name may not be null");
        }
        mName = name;
    }

    public String getName() {
        return mName;
    }

    /** The file name sent in Content-Disposition, or null for a plain field. */
    protected String getFileName() {
        return null;
    }

    /** The part's Content-Type, or null to send none. */
    protected abstract String getContentType();

    protected abstract long lengthOfData() throws IOException;

    protected abstract void sendData(OutputStream out) throws IOException;

    /**
     * The header never carries a Content-Transfer-Encoding line in this stub, unlike the library's
     * Part, which writes one whenever a part names an encoding.
     */
    private byte[] header(String boundary) {
        StringBuilder sb = new StringBuilder();
        sb.append("--").append(boundary).append("\r\n");
        sb.append("Content-Disposition: form-data; name=\"").append(mName).append('"');
        if (getFileName() != null) {
            sb.append("; filename=\"").append(getFileName()).append('"');
        }
        sb.append("\r\n");
        if (getContentType() != null) {
            sb.append("Content-Type: ").append(getContentType()).append("\r\n");
        }
        sb.append("\r\n");
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    long length(String boundary) throws IOException {
        return header(boundary).length + lengthOfData() + CRLF.length;
    }

    void send(OutputStream out, String boundary) throws IOException {
        out.write(header(boundary));
        sendData(out);
        out.write(CRLF);
    }
}
