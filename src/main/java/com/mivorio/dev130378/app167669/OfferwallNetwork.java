package com.mivorio.dev130378.app167669;

/**
 * Stand-in for an ad network that is not part of this build: never enabled, and it shows no ad.
 */
public final class OfferwallNetwork extends FallbackNetwork {
}
