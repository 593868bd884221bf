/*
 * Stand-in for the outside download-task library (no registry here serves it): the tasks now running.
 */
package transfer;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class TransferRegistry {
    public static final TransferRegistry shared = new TransferRegistry();

    public final Set<TransferTask> running = ConcurrentHashMap.newKeySet();
}
