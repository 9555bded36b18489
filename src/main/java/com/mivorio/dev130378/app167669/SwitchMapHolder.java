/*
 * Holds three int tables indexed by enum ordinal that turn PlaylistStatus, PlayerState and
 * RepeatMode constants into case numbers starting at 1, for use by switch statements. Each entry
 * is set in its own try block that ignores NoSuchFieldError, so a missing constant leaves only its
 * own slot at 0. Constants that are not listed also map to 0.
 */
package com.mivorio.dev130378.app167669;

final class SwitchMapHolder {
  /**
   * This table is sized and indexed by PlaylistStatus despite its name. ERROR_SAVING,
   * ERROR_LOADING and ERROR_EXPANDING get 1, 2 and 3.
   */
  static final int[] $SwitchMap$com$mivorio$dev130378$app167669$ErrorType = new int[PlaylistStatus.values().length];
  static final int[] $SwitchMap$com$mivorio$dev130378$app167669$PlayerState;
  static final int[] $SwitchMap$com$mivorio$dev130378$app167669$RepeatMode;
  
  static {
    try {
      $SwitchMap$com$mivorio$dev130378$app167669$ErrorType[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
    } catch (NoSuchFieldError e) {}
    
    try {
      $SwitchMap$com$mivorio$dev130378$app167669$ErrorType[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
    } catch (NoSuchFieldError e) {}
    
    try {
      $SwitchMap$com$mivorio$dev130378$app167669$ErrorType[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
    } catch (NoSuchFieldError e) {}
    
    // Each table is sized from values().length, so every ordinal has a slot. For example, Paused
    // maps to 4 whatever its ordinal is.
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
    
    // OFF, ONE_TRACK and ALL_TRACKS map to 1, 2 and 3.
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
