// Stand-in for MuPDF's MuPDFCore (mupdf-android-viewer), which is not served here. It is no
// renderer: it opens the file, checks it is a PDF, reads the page count and the first MediaBox
// from the file's text, and draws every page as a plain white page. Passwords are not checked.
package com.artifex.mupdf.viewer;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MuPDFCore {
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");
    private static final Pattern MEDIA_BOX = Pattern.compile(
            "/MediaBox\\s*\\[\\s*(-?[\\d.]+)\\s+(-?[\\d.]+)\\s+(-?[\\d.]+)\\s+(-?[\\d.]+)\\s*\\]");

    private String text;

    public MuPDFCore(String path) throws IOException {
        byte[] bytes;
        try (FileInputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            bytes = out.toByteArray();
        }
        text = new String(bytes, StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF-")) throw new IOException("not a PDF: " + path);
    }

    public boolean authenticatePassword(String password) {
        return true;
    }

    /** Page objects found in the file; 1 when they sit in compressed object streams. */
    public int countPages() {
        Matcher m = PAGE.matcher(text);
        int pages = 0;
        while (m.find()) pages++;
        return Math.max(pages, 1);
    }

    /** The first MediaBox of the file, in points; A4 when it is not readable as text. */
    public PointF getPageSize(int page) {
        Matcher m = MEDIA_BOX.matcher(text);
        if (!m.find()) return new PointF(595f, 842f);
        return new PointF(Float.parseFloat(m.group(3)) - Float.parseFloat(m.group(1)),
                Float.parseFloat(m.group(4)) - Float.parseFloat(m.group(2)));
    }

    public void drawPage(Bitmap bm, int page, int pageW, int pageH, int patchX, int patchY, int patchW, int patchH,
            Cookie cookie) {
        bm.eraseColor(Color.WHITE);
    }

    public void onDestroy() {
        text = null;
    }
}
