package com.mivorio.dev130378.app167669;

import android.app.Service;

/**
 * Sets a track as ringtone, notification or alarm sound. Only its name is written so far: the
 * radio screens start it from their ringtone menu items, which every screen has switched off, so
 * it is not declared in the manifest either.
 */
public abstract class SetRingtoneService extends Service {
}
