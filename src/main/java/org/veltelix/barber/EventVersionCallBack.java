package org.veltelix.barber;

/**
 * Callback signalled when the version dialog has finished.
 */
public interface EventVersionCallBack {
    /**
     * Invoked once the version dialog has closed, letting its caller go on.
     */
    void dialogVersionFinished();
}
