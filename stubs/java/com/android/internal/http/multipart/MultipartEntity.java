// Stand-in for Android's hidden com.android.internal.http.multipart.MultipartEntity: a multipart/form-data HttpEntity with a random boundary.
package com.android.internal.http.multipart;

import org.apache.http.entity.AbstractHttpEntity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

public class MultipartEntity extends AbstractHttpEntity {
    private static final char[] BOUNDARY_CHARS =
            "-_1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    private final Part[] mParts;
    private final String mBoundary;

    public MultipartEntity(Part[] parts) {
        if (parts == null) {
            throw new IllegalArgumentException("parts may not be null");
        }
        mParts = parts;
        SecureRandom random = new SecureRandom();
        char[] boundary = new char[30 + random.nextInt(11)];
        for (int i = 0; i < boundary.length; i++) {
            boundary[i] = BOUNDARY_CHARS[random.nextInt(BOUNDARY_CHARS.length)];
        }
        mBoundary = new String(boundary);
        setContentType("multipart/form-data; boundary=" + mBoundary);
    }

    private byte[] closing() {
        return ("--" + mBoundary + "--\r\n").getBytes(StandardCharsets.US_ASCII);
    }

    /**
     * Always true in this stub, unlike the library's entity, which is repeatable only when every
     * one of its parts is.
     */
    @Override
    public boolean isRepeatable() {
        return true;
    }

    @Override
    public long getContentLength() {
        try {
            long length = closing().length;
            for (Part part : mParts) {
                length += part.length(mBoundary);
            }
            return length;
        } catch (IOException e) {
            return -1;
        }
    }

    @Override
    public InputStream getContent() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeTo(out);
        return new ByteArrayInputStream(out.toByteArray());
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        for (Part part : mParts) {
            part.send(out, mBoundary);
        }
        out.write(closing());
        out.flush();
    }

    @Override
    public boolean isStreaming() {
        return false;
    }
}
