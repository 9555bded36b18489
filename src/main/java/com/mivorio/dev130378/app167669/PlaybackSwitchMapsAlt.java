/*
 * Static tables that turn enum constants into small case numbers for switch dispatch:
 * PlaylistStatus error values map to 1 to 3, PlayerState values to 1 to 4 and RepeatMode values to
 * 1 to 3. Each array is indexed by ordinal and sized to its enum's value count. Constants not
 * listed stay 0, which no case number uses. For example, RepeatMode.ONE_TRACK gives 2.
 */
package com.mivorio.dev130378.app167669;

final class PlaybackSwitchMapsAlt {

	static final int[] $SwitchMap$com$mivorio$dev130378$app167669$PlaylistError = new int[PlaylistStatus.values().length];

	static final int[] $SwitchMap$com$mivorio$dev130378$app167669$PlayerState;

	static final int[] $SwitchMap$com$mivorio$dev130378$app167669$RepeatMode;

	static {
		try {
			// If a named constant is absent at run time, NoSuchFieldError is swallowed so the
			// other entries still fill in, and the missing one stays 0.
			$SwitchMap$com$mivorio$dev130378$app167669$PlaylistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$mivorio$dev130378$app167669$PlaylistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$mivorio$dev130378$app167669$PlaylistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
		// Allocated here, after the first table, so each table is sized by its own enum.
		$SwitchMap$com$mivorio$dev130378$app167669$PlayerState = new int[PlayerState.values().length];
		try {
			$SwitchMap$com$mivorio$dev130378$app167669$PlayerState[PlayerState.Preparing.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$mivorio$dev130378$app167669$PlayerState[PlayerState.Stopped.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$mivorio$dev130378$app167669$PlayerState[PlayerState.Playing.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$mivorio$dev130378$app167669$PlayerState[PlayerState.Paused.ordinal()] = 4;
		} catch (NoSuchFieldError e) {
		}
		$SwitchMap$com$mivorio$dev130378$app167669$RepeatMode = new int[RepeatMode.values().length];
		try {
			$SwitchMap$com$mivorio$dev130378$app167669$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$mivorio$dev130378$app167669$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$mivorio$dev130378$app167669$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
	}
}
