/*
 * Three int arrays are filled once, when the class is initialised. Each array is sized from its
 * enum's values().length, so any constant not listed keeps 0. A zero entry matches no case and
 * falls through to a switch's default.
 */
package com.mivorio.dev130378.app167669;

/**
 * Tables from enum ordinal to a fixed 1-based case number for PlaylistStatus, PlayerState and
 * RepeatMode. A switch over these enums keeps its cases if the constant order changes.
 */
final class PlaybackStateSwitchMap {
   /**
    * Indexed by PlaylistStatus ordinal; only ERROR_SAVING, ERROR_LOADING and ERROR_EXPANDING get
    * nonzero entries: 1, 2 and 3.
    */
   static final int[] $SwitchMap$com$mivorio$dev130378$app167669$PlaylistError = new int[PlaylistStatus.values().length];
   /**
    * Indexed by PlayerState ordinal: Preparing 1, Stopped 2, Playing 3, Paused 4.
    */
   static final int[] $SwitchMap$com$mivorio$dev130378$app167669$PlayerState;
   static final int[] $SwitchMap$com$mivorio$dev130378$app167669$RepeatMode;

   static {
      // Each entry sits in its own try block that ignores NoSuchFieldError, so a constant missing
      // at run time leaves only its slot at 0. For example, without ERROR_LOADING, ERROR_SAVING
      // still maps to 1 and ERROR_EXPANDING to 3.
      try {
         $SwitchMap$com$mivorio$dev130378$app167669$PlaylistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
      } catch (NoSuchFieldError e) {}
      try {
         $SwitchMap$com$mivorio$dev130378$app167669$PlaylistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
      } catch (NoSuchFieldError e) {}
      try {
         $SwitchMap$com$mivorio$dev130378$app167669$PlaylistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
      } catch (NoSuchFieldError e) {}
      // The PlayerState and RepeatMode arrays are created here, in the static block, after the
      // PlaylistStatus entries.
      $SwitchMap$com$mivorio$dev130378$app167669$PlayerState = new int[PlayerState.values().length];
      try {
         $SwitchMap$com$mivorio$dev130378$app167669$PlayerState[PlayerState.Preparing.ordinal()] = 1;
      } catch (NoSuchFieldError e) {}
      try {
         $SwitchMap$com$mivorio$dev130378$app167669$PlayerState[PlayerState.Stopped.ordinal()] = 2;
      } catch (NoSuchFieldError e) {}
      try {
         $SwitchMap$com$mivorio$dev130378$app167669$PlayerState[PlayerState.Playing.ordinal()] = 3;
      } catch (NoSuchFieldError e) {}
      try {
         $SwitchMap$com$mivorio$dev130378$app167669$PlayerState[PlayerState.Paused.ordinal()] = 4;
      } catch (NoSuchFieldError e) {}
      // RepeatMode numbering is OFF 1, ONE_TRACK 2, ALL_TRACKS 3.
      $SwitchMap$com$mivorio$dev130378$app167669$RepeatMode = new int[RepeatMode.values().length];
      try {
         $SwitchMap$com$mivorio$dev130378$app167669$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
      } catch (NoSuchFieldError e) {}
      try {
         $SwitchMap$com$mivorio$dev130378$app167669$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
      } catch (NoSuchFieldError e) {}
      try {
         $SwitchMap$com$mivorio$dev130378$app167669$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
      } catch (NoSuchFieldError e) {}
   }
}
