package com.mivorio.dev130378.app167669;

/**
 * Progress of a PlaylistFile or PlaylistExpander run. A playlist manager sets CANCELLED from
 * another thread; the running task checks it between steps.
 */
public enum TaskState {
    PENDING,
    RUNNING,
    FINISHED,
    FAILED,
    CANCELLED;
}
