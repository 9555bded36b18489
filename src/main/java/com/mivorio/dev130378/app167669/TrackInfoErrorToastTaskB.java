/*
 * Closes dialog 3, then shows a long toast with the unable_to_get_track_info text. It needs a
 * Looper thread.
 */
package com.mivorio.dev130378.app167669;

import android.widget.Toast;

final class TrackInfoErrorToastTaskB implements Runnable {
  final Radio5670 radio;
  
  TrackInfoErrorToastTaskB(Radio5670 radio) {
    this.radio = radio;
  }
  
  @Override
  public final void run() {
    radio.removeDialog(3);
    Toast.makeText(radio, R.string.unable_to_get_track_info, 1).show();
  }
}
