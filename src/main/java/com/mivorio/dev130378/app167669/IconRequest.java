/*
 * One queued icon request: the icon id to load and the callback to notify, where a null callback
 * skips delivery.
 */
package com.mivorio.dev130378.app167669;

final class IconRequest {
    final IconLoader owner;
    public IconReadyCallback callback;
    public int iconId;

    private IconRequest(IconLoader owner) {
        this.owner = owner;
    }

    IconRequest(IconLoader owner, byte b) {
        this(owner);
    }
}
