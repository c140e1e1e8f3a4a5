package jp.co.gu3.purchasekit.services.amazon;

/**
 * Work to run when the response to one request arrives. It receives itself first, so that it can
 * register itself again under a new request id, and then the SDK response.
 */
public interface Task {
    void exec(Task t, Object r);
}
