package com.mivorio.dev130378.app167669;

/**
 * Where an ItemInfo was read from.
 */
final class ItemInfoSource {
}
