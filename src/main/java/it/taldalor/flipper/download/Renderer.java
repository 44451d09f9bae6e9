/*
 * Schedules PDF page render jobs (RendererThread) on thread pools held in a list. A new pool is
 * appended only when the list is empty or the last pool is null or shut down, and jobs always go
 * to the last pool. interrupt sets a flag that stays set and shuts down every pool, after which
 * addPDFRender does nothing.
 */
package it.taldalor.flipper.download;

import android.util.Log;

import it.taldalor.flipper.models.Page;

import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Renderer {

    private boolean interrupted = false;

    private LinkedList<ExecutorService> executorService = new LinkedList<>();

    public void addPDFRender(String cacheDirPath, Page p, String PERMANENT_PATH, String pdfPath, IRendererEvents iRendererEvents) {

        if (!interrupted)
            try {
                if (executorService.size() == 0 || executorService.getLast() == null || executorService.getLast().isShutdown()) {
                    Log.wtf("Renderer", "Aggiunto executor");
                    // The pool gets 2 threads when the maximum heap is at least 100,000,000 bytes
                    // and 1 otherwise; with a 256 MB heap, it gets 2.
                    int maxThreads = Runtime.getRuntime().maxMemory() >= 100000000 && Runtime.getRuntime().maxMemory() > 100000000 ? 2 : 1;
                    executorService.addLast(Executors.newFixedThreadPool(maxThreads));
                }
                RendererThread r = new RendererThread(cacheDirPath, p, PERMANENT_PATH, pdfPath);
                r.setiRendererEvents(iRendererEvents);

                executorService.getLast().execute(r);
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    public void interrupt() {
        interrupted = true;
        if (executorService.size() > 0)
            for (ExecutorService es : executorService) {
                es.shutdownNow();
            }
    }
}
