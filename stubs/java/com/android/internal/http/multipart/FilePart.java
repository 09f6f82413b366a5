// Stand-in for Android's hidden com.android.internal.http.multipart.FilePart: a file sent as application/octet-stream.
package com.android.internal.http.multipart;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FilePart extends Part {
    private final File mFile;

    public FilePart(String name, File file) throws FileNotFoundException {
        super(name);
        if (file == null || !file.isFile() || !file.canRead()) {
            throw new FileNotFoundException("cannot read " + file);
        }
        mFile = file;
    }

    @Override
    protected String getFileName() {
        return mFile.getName();
    }

    @Override
    protected String getContentType() {
        // The library's FilePart adds "; charset=ISO-8859-1" to this type and sends a binary
        // Content-Transfer-Encoding header; this stub sends neither.
        return "application/octet-stream";
    }

    @Override
    protected long lengthOfData() {
        return mFile.length();
    }

    @Override
    protected void sendData(OutputStream out) throws IOException {
        InputStream in = new FileInputStream(mFile);
        try {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
    }
}
