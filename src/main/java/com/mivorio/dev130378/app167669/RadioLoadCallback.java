package com.mivorio.dev130378.app167669;

final class RadioLoadCallback implements InfoListener {

    final Radio5760 radio;
    final AudioItem item;

    RadioLoadCallback(Radio5760 radio, AudioItem audioitem) {
        this.radio = radio;
        this.item = audioitem;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo trackinfo) {
        radio.removeDialog(3);
        Radio5760.access$4800(radio);
        radio.trackInfoTitle = item.getTitle();
        // A null trackinfo still shows the dialog, with empty artist, album and year.
        if (trackinfo != null) {
            radio.trackInfoArtist = trackinfo.getArtist();
            radio.trackInfoAlbum = trackinfo.getAlbum();
            radio.trackInfoYear = trackinfo.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        // Title and image always come from the item, never from the loaded metadata.
        radio.trackInfoShoutcast = "";
        radio.trackInfoImage = item.getImage();
        Radio5760.access$4400(radio);
        radio.showingTrackInfo = true;
        Radio5760.access$5200(radio);
        radio.showDialog(2);
    }
}
