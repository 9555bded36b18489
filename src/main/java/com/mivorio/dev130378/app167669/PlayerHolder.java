/*
 * Holds a final reference to one PlayerController, fixed at construction.
 */
package com.mivorio.dev130378.app167669;

public final class PlayerHolder {
    final PlayerController player;

    public PlayerHolder(PlayerController player) {
        this.player = player;
    }
}
