package it.taldalor.flipper.download;

import it.taldalor.flipper.models.Page;
import it.taldalor.utility.PDFUtility;

import java.io.File;
import java.io.IOException;

import timber.log.Timber;

/**
 * Renders one page PDF into the page's low-resolution image (Page.getPathLow of the permanent
 * folder), through a temporary file in the cache folder, then reports the outcome.
 */
public class RendererThread implements Runnable {

    private final String cacheDirPath;
    private final Page page;
    private final String permanentPath;
    private final String pdfPath;
    private IRendererEvents iRendererEvents;

    /**
     * @param cacheDirPath  folder for the temporary image
     * @param page          page to render
     * @param permanentPath folder the page's image belongs in (the version folder)
     * @param pdfPath       path of the page's PDF
     */
    public RendererThread(String cacheDirPath, Page page, String permanentPath, String pdfPath) {
        this.cacheDirPath = cacheDirPath;
        this.page = page;
        this.permanentPath = permanentPath;
        this.pdfPath = pdfPath;
    }

    public void setiRendererEvents(IRendererEvents iRendererEvents) {
        this.iRendererEvents = iRendererEvents;
    }

    @Override
    public void run() {
        if (Thread.currentThread().isInterrupted())
            return;

        File target = new File(page.getPathLow(permanentPath));
        File parent = target.getParentFile();
        if (parent != null && !parent.exists())
            parent.mkdirs();

        File temp = new File(cacheDirPath, "render_" + page.getPgnum() + "_" + Thread.currentThread().getId() + ".tmp");
        try {
            PDFUtility.saveImage(temp.getPath(), page, pdfPath, target.getPath());
        } catch (IOException e) {
            Timber.e(e, "Render of page %s failed", page.getPgnum());
        } catch (OutOfMemoryError outOfMemoryError) {
            Timber.e(outOfMemoryError, "Render of page %s failed", page.getPgnum());
        }
        if (temp.exists())
            temp.delete();

        if (iRendererEvents != null) {
            if (target.exists())
                iRendererEvents.onRenderCompleted(page);
            else
                iRendererEvents.onRenderFailed(page);
        }
    }
}
