/*
 * Fills three int tables once, when the class loads, so a switch over an enum can turn a constant
 * into a small case number with one array read at its ordinal(). Each table is sized by
 * values().length of its enum, and the field whose name ends in ErrorType is sized and indexed by
 * PlaylistStatus. An ordinal that gets no assignment keeps the int default 0, which no case here
 * uses, so it lands in a switch's default branch.
 */
package com.mivorio.dev130378.app167669;

/**
 * Lookup tables for switch statements over PlaylistStatus, PlayerState and RepeatMode. Each array is
 * indexed by ordinal() and holds a case number counting up from 1.
 */
final class EnumSwitchMaps
{

    static final int $SwitchMap$com$mivorio$dev130378$app167669$ErrorType[];
    static final int $SwitchMap$com$mivorio$dev130378$app167669$PlayerState[];
    static final int $SwitchMap$com$mivorio$dev130378$app167669$RepeatMode[];

    static 
    {
        // Each store has its own try, so a constant missing at run time throws NoSuchFieldError
        // for that slot only; the catch leaves it at 0 and the remaining slots and tables still
        // fill.
        $SwitchMap$com$mivorio$dev130378$app167669$ErrorType = new int[PlaylistStatus.values().length];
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
        // Example: a switch on PlayerState.Paused reads this table at Paused.ordinal() and gets
        // case 4, while Preparing gets 1.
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
