/*
 * Removes dialog 3 on Radio6565 and shows a long toast saying the track info could not be loaded.
 */
package com.mivorio.dev130378.app167669;

import android.widget.Toast;

final class ShowTrackInfoErrorRunnable implements Runnable {
  final Radio6565 radio;

  ShowTrackInfoErrorRunnable(Radio6565 radio) {
    this.radio = radio;
  }

  @Override
  public final void run() {
    radio.removeDialog(3);
    Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
