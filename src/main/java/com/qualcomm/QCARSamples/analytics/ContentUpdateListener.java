/*
 * Listener told whether the cloud reported newer content than the last sync.
 */
package com.qualcomm.QCARSamples.analytics;

/**
 * 最新のデータ更新完了イベントを知るためのインタフェース
 */
public interface ContentUpdateListener {
    public void onContentUpdated(boolean hasUpdate);
}
