/*
 * A Callable that applies a DataSyncOutput and then stores its version, so the version is recorded
 * only after update() returns without throwing.
 */
package com.tortador.db;

import java.util.concurrent.Callable;

public class InstorzDBTransaction implements Callable<Void> {

    private final DataSyncOutput instorzData;

    public InstorzDBTransaction(DataSyncOutput instorzData) {
        this.instorzData = instorzData;
    }

    @Override
    public Void call() {
        instorzData.update();
        MarketVersion.updateMarketVersion(instorzData.getVersion());
        return null;
    }
}
