package com.mivorio.dev130378.app167669;

/**
 * Receives a Radio5672 stream's status page and hands it on to the track info dialog.
 */
final class ShoutcastCallback implements PlaybackListener
{
    final Radio5672 radio;
    final AudioItem item;

    ShoutcastCallback(Radio5672 radio, AudioItem item)
    {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onResult(ShoutcastMetadata metadata)
    {
        radio.requestTrackInfo(item, metadata);
    }

    @Override
    public final void onError(String url, int code)
    {
        // A stream with no status page (-1) or an unsupported URL (-3) is not asked again.
        switch (code)
        {
            case -1:
            case -3:
                radio.lastInfoHtml = url;
                break;
            default:
                break;
        }
    }
}
