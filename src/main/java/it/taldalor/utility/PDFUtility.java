/*
 * Renders page index 1 of a password-protected PDF with MuPDF. getPatch returns a scaled region as
 * an in-memory bitmap, and saveImage writes the whole page as a JPEG to a temp file that it then
 * renames. Each call opens its own MuPDFCore, authenticates with the password getPassword derives
 * from the Page, and destroys the core in finally.
 */
package it.taldalor.utility;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;

import com.artifex.mupdf.viewer.MuPDFCore;

import it.taldalor.flipper.models.Page;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import timber.log.Timber;

public class PDFUtility {
    public static final String TAG = "PDFUtility";

    /**
     * img is the full page size and patch the region to draw, both scaled by scale. With img
     * 400×600, patch (100,50)-(300,250) and scale 2, the page is laid out at 800×1200 and a
     * 400×400 bitmap is drawn from offset (200,100). The result is null when any scaled size is
     * zero or the render throws. OutOfMemoryError is an Error, so the catch below does not stop it
     * and it reaches the caller after the core is destroyed.
     */
    public static Bitmap getPatch(Page page, String path_pdf, Rect img, Rect patch, float scale) throws OutOfMemoryError {
        String password = getPassword(page);

        // Resize scale
        if(Runtime.getRuntime().maxMemory() < 100000000 && scale > 4)
            scale = 4;

        Bitmap patch_bitmap = null;
        MuPDFCore core = null;

        try {
            core = new MuPDFCore(path_pdf);
            core.authenticatePassword(password);
            core.countPages();

            PointF dimensions = core.getPageSize(1);

            int img_h = (int) (img.height() * scale);
            int img_w = (int) (img.width() * scale);

            int patch_x = (int) (patch.left*scale);
            int patch_y = (int) (patch.top*scale);
            int patch_width = (int) (patch.width() * scale);
            int patch_height = (int) (patch.height() * scale);

            if(img_w > 0 && img_h > 0 && patch_width > 0 && patch_height > 0) {
                patch_bitmap = Bitmap.createBitmap(patch_width, patch_height, Bitmap.Config.ARGB_8888);
                core.drawPage(patch_bitmap, 1, img_w, img_h, patch_x, patch_y, patch_width, patch_height, null);
            }

            Timber.i(String.format("RENDER PAGE %s COMPLETED", page.getPgnum()));
        } catch (Exception e) {
            e.printStackTrace();
            // A failed render gives no bitmap.
            patch_bitmap = null;
        } finally {
            // The core is let go on every path, an out-of-memory error included.
            if (core != null)
                core.onDestroy();
        }

        return patch_bitmap;
    }

    /**
     * Renders at a fixed height and writes the JPEG to pathFileTemp, then renames it to pathFile,
     * so pathFile appears only after the write finishes. Exceptions are printed and not rethrown.
     */
    public static void saveImage(String pathFileTemp, Page page, String path_pdf, String pathFile) throws IOException {
        Timber.i("PDF: " + path_pdf + " FILE: " + pathFile + " FILETEMP: " + pathFileTemp);

        String password = getPassword(page);
        MuPDFCore core = null;
        FileOutputStream fos = null;
        try {
            core = new MuPDFCore(path_pdf);
            core.authenticatePassword(password);
            core.countPages();
            PointF dimensions = core.getPageSize(1);

            fos = new FileOutputStream(pathFileTemp);

            // Resize
            double ratio = (dimensions.y / dimensions.x);

            int h, w;
            // The height is 650 px when the heap limit is under 100,000,000 bytes, and 1024 px
            // otherwise.
            if(Runtime.getRuntime().maxMemory() < 100000000)
                h = 650;
            else
                h = (Runtime.getRuntime().maxMemory() > 150000000) ? 1024 : 1024;

            // The width keeps the page aspect. For a 595×842 page the ratio is about 1.415, so h
            // 1024 gives w 723 and h 650 gives w 459.
            w = (int) (h / ratio);


            Timber.i("PAGE NUM: " + page.getPgnum() + " SIZE: " + page.getPage_width() + " " + page.getPageHeight());
            Timber.i("PAGE NUM: " + page.getPgnum() + " SIZE CONVERTED: " + w + " " + h);

            Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            core.drawPage(bmp, 1, w, h, 0, 0, w, h, null);

            bmp.compress(Bitmap.CompressFormat.JPEG, 70, fos);
            fos.flush();
            fos.close();

            // change name
            File source = new File(pathFileTemp);
            File destination = new File(pathFile);

            Timber.i("FILE TEMP: " + pathFileTemp);
            Timber.i("FILE DEST: " + pathFile);

            source.renameTo(destination);

            // Frees the bitmap's pixel memory once the JPEG is written.
            bmp.recycle();
            Timber.i(String.format("RENDER PAGE %s COMPLETED", page.getPgnum()));

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stream (closed above when all went well; again, it does nothing) and the core are
            // let go on every path.
            try {
                if (fos != null)
                    fos.close();
            } catch (IOException e) {
            }
            if (core != null)
                core.onDestroy();
        }
    }

    /**
     * Passes the page secret joined to Params.SECRET_PDF to Utility.MD5. An underscore separator
     * is added only when the constant does not already start with one, so both cases give secret +
     * "_" + the rest.
     */
    public static String getPassword(Page page) {
        String password;
        if (Params.SECRET_PDF.startsWith("_"))
            password = Utility.MD5(page.getSecret() + Params.SECRET_PDF);
        else
            password = Utility.MD5(page.getSecret() + "_" + Params.SECRET_PDF);

        return password;
    }
}
