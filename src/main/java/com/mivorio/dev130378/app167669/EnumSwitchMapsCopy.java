/*
 * Builds three ordinal-keyed case tables in its static block, one each for PlaylistStatus (in the
 * field named for ErrorType), PlayerState and RepeatMode, so switch code can map a constant to a
 * case number by indexing with ordinal(). Case numbers run from 1 in the order the constants are
 * listed here, and any ordinal not listed stays 0.
 */
package com.mivorio.dev130378.app167669;

final class EnumSwitchMapsCopy
{

    static final int $SwitchMap$com$mivorio$dev130378$app167669$ErrorType[];
    static final int $SwitchMap$com$mivorio$dev130378$app167669$PlayerState[];
    static final int $SwitchMap$com$mivorio$dev130378$app167669$RepeatMode[];

    static 
    {
        $SwitchMap$com$mivorio$dev130378$app167669$ErrorType = new int[PlaylistStatus.values().length];
        // Every store is wrapped alone in a try; if the named constant does not exist at run time
        // NoSuchFieldError is caught, that slot stays 0, and class initialisation goes on with the
        // next store.
        try
        {
            $SwitchMap$com$mivorio$dev130378$app167669$ErrorType[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch (NoSuchFieldError nosuchfielderror9) { }
        try
        {
            $SwitchMap$com$mivorio$dev130378$app167669$ErrorType[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch (NoSuchFieldError nosuchfielderror8) { }
        try
        {
            $SwitchMap$com$mivorio$dev130378$app167669$ErrorType[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch (NoSuchFieldError nosuchfielderror7) { }
        $SwitchMap$com$mivorio$dev130378$app167669$PlayerState = new int[PlayerState.values().length];
        try
        {
            $SwitchMap$com$mivorio$dev130378$app167669$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        }
        catch (NoSuchFieldError nosuchfielderror6) { }
        try
        {
            $SwitchMap$com$mivorio$dev130378$app167669$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        }
        catch (NoSuchFieldError nosuchfielderror5) { }
        try
        {
            $SwitchMap$com$mivorio$dev130378$app167669$PlayerState[PlayerState.Playing.ordinal()] = 3;
        }
        catch (NoSuchFieldError nosuchfielderror4) { }
        try
        {
            $SwitchMap$com$mivorio$dev130378$app167669$PlayerState[PlayerState.Paused.ordinal()] = 4;
        }
        catch (NoSuchFieldError nosuchfielderror3) { }
        // Example: RepeatMode.ALL_TRACKS is the third constant listed, so its slot holds 3,
        // ONE_TRACK's holds 2 and OFF's holds 1.
        $SwitchMap$com$mivorio$dev130378$app167669$RepeatMode = new int[RepeatMode.values().length];
        try
        {
            $SwitchMap$com$mivorio$dev130378$app167669$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch (NoSuchFieldError nosuchfielderror2) { }
        try
        {
            $SwitchMap$com$mivorio$dev130378$app167669$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch (NoSuchFieldError nosuchfielderror1) { }
        try
        {
            $SwitchMap$com$mivorio$dev130378$app167669$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch (NoSuchFieldError nosuchfielderror) { }
    }
}
