/*
 * Brings the audio cache's per-URI records into line with radio's playlist and the player's live
 * state on a background thread, then refreshes the list on the UI thread. doInBackground returns
 * Boolean true only when it cleared a cached flag or set a state, and onPostExecute calls
 * notifyDataSetChanged on that result. The radio field must be assigned before execute because
 * both methods read it without a null check.
 */
package com.mivorio.dev130378.app167669;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Referenced classes of package com.mivorio.dev130378.app167669:
//            Radio19137, AudioCacheService, AudioService, Playlist, 
//            CacheState, CacheItem, AudioItem

final class Radio19137CacheSyncTask extends AsyncTask
{

    Radio19137 radio;

    Radio19137CacheSyncTask()
    {
    }

    @Override
    protected final Object doInBackground(Object aobj[])
    {
        boolean flag;
        // With no playlist or no cache service the task does nothing and returns false.
        if (radio.playlist != null && radio.audioCacheService != null)
        {
            // Read once per run: if storage is not readable every cached flag met below is
            // cleared, and if it is not writable no queued download starts.
            boolean flag1 = NetworkState.isReadable();
            boolean flag2 = NetworkState.isWritable();
            if (radio.audioService != null)
            {
                // Rows are matched against the player's current item only when the player holds
                // this same playlist; otherwise they are compared with AudioItem.empty().
                boolean flag3 = radio.playlist.isSameAs(radio.audioService.getPlaylist());
                AudioItem audioitem;
                if (flag3)
                    audioitem = radio.audioService.getCurrentItem();
                else
                    audioitem = AudioItem.empty();
                int i = radio.playlist.size();
                flag = false;
                // isCancelled is checked before each row, so a cancel stops between rows and
                // earlier changes remain.
                for (int j = 0; j < i && !isCancelled(); j++)
                {
                    AudioItem audioitem1 = radio.playlist.getItem(j);
                    if (audioitem1 != null)
                    {
                        String s = audioitem1.getUri();
                        boolean flag4 = audioitem1.isSameAs(audioitem);
                        if (radio.audioCacheService.hasItem(s))
                        {
                            CacheItem cacheitem = radio.audioCacheService.getItem(s);
                            if (cacheitem.isCached() && (!flag1 || !Radio19137.isCached(radio, s)))
                            {
                                radio.audioCacheService.setFlag(s, false);
                                flag = true;
                            }
                            CacheState cachestate = cacheitem.getState();
                            // A queued download starts only on writable storage for a cacheable,
                            // non-local source, and does not set the result flag.
                            if (flag2 && cachestate == CacheState.QUEUED)
                            {
                                if (audioitem1.isCacheable() && !audioitem1.getSource().isLocal())
                                {
                                    radio.audioCacheService.download(audioitem1.getUri(), false, false);
                                }
                            } else
                            if ((cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING) && (!flag3 || !flag4))
                            {
                                // A record still in PLAYING or STREAMING becomes STOPPED unless it
                                // is the player's current item on this same playlist.
                                radio.audioCacheService.setStatus(s, CacheState.STOPPED);
                                flag = true;
                            }
                        }
                        // This check sits outside hasItem, so setStatus is called for the current
                        // row even without a prior record; a stopped player sets nothing. Example:
                        // the player streams row 2 of this playlist while row 1 is still PLAYING,
                        // giving row 1 STOPPED, row 2 STREAMING and a true result.
                        if (flag3 && flag4)
                            if (radio.audioService.isPlaying())
                            {
                                if (radio.audioService.isStreaming())
                                {
                                    radio.audioCacheService.setStatus(s, CacheState.STREAMING);
                                    flag = true;
                                } else
                                {
                                    radio.audioCacheService.setStatus(s, CacheState.PLAYING);
                                    flag = true;
                                }
                            } else
                            if (radio.audioService.isPaused())
                            {
                                radio.audioCacheService.setStatus(s, CacheState.PAUSED);
                                flag = true;
                            }
                    }
                }
            } else
            {
                // With no player bound only the cached-flag rule runs, using the same readability
                // test.
                int k = radio.playlist.size();
                flag = false;
                int j1 = 0;
                while (j1 < k && !isCancelled()) 
                {
                    AudioItem audioitem2 = radio.playlist.getItem(j1);
                    if (audioitem2 != null)
                    {
                        String s1 = audioitem2.getUri();
                        if (radio.audioCacheService.hasItem(s1) && radio.audioCacheService.getItem(s1).isCached() && (!flag1 || !Radio19137.isCached(radio, s1)))
                        {
                            radio.audioCacheService.setFlag(s1, false);
                            flag = true;
                        }
                    }
                    j1++;
                }
            }
        } else
        {
            flag = false;
        }
        return new Boolean(flag);
    }

    @Override
    protected final void onCancelled()
    {
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
        Boolean boolean1 = (Boolean)obj;
        if (!isCancelled() && boolean1.booleanValue())
        {
            BaseAdapter baseadapter = (BaseAdapter)radio.getListAdapter();
            if (baseadapter != null)
                baseadapter.notifyDataSetChanged();
        }
    }
}
