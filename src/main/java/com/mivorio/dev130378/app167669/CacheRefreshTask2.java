/*
 * Restarts the holder's radio cache sync, cancelling any running sync before starting a new one.
 */
package com.mivorio.dev130378.app167669;

final class CacheRefreshTask2 implements Runnable {
  final RadioHolder holder;
  
  CacheRefreshTask2(RadioHolder holder) {
    this.holder = holder;
  }
  
  @Override
  public final void run() {
    holder.radio.cancelCacheSync();
    holder.radio.startCacheSync();
  }
}
