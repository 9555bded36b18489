package com.mivorio.dev130378.app167669;

/**
 * Declares no methods, so implementing it requires nothing.
 */
public interface PlaybackListener {

}
