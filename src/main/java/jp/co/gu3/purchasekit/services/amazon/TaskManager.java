package jp.co.gu3.purchasekit.services.amazon;

import com.amazon.device.iap.model.RequestId;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps each Task under the request id of the SDK request it waits for.
 */
public class TaskManager {

    static final ConcurrentHashMap<RequestId, Task> tasks = new ConcurrentHashMap<RequestId, Task>();

    public static void add(RequestId requestId, Task task) {
        tasks.put(requestId, task);
    }

    /**
     * Runs the task registered for the request id once: it is removed before it runs, so a task
     * may add itself again. A response with no task does nothing.
     */
    public static void exec(RequestId requestId, Object response) {
        Task task = tasks.remove(requestId);
        if (task != null) {
            task.exec(task, response);
        }
    }
}
