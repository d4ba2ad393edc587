package com.miritix.camera.android.filter.shader;

import java.util.LinkedList;

/**
 * Work posted from any thread to run on the GL thread, at the next runPendingTasks.
 */
public class GLTaskQueue {

    private final LinkedList<Runnable> tasks = new LinkedList<>();

    public void post(Runnable task) {
        synchronized (tasks) {
            tasks.addLast(task);
        }
    }

    public void runPendingTasks() {
        while (true) {
            Runnable task;
            synchronized (tasks) {
                if (tasks.isEmpty()) {
                    return;
                }
                task = tasks.removeFirst();
            }
            task.run();
        }
    }

    /**
     * Drops the tasks not yet run.
     */
    public void release() {
        synchronized (tasks) {
            tasks.clear();
        }
    }
}
