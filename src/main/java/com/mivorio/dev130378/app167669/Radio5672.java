/*
 * Shows a fixed radio playlist as a list. Playback goes through AudioService, downloads through
 * AudioCacheService, and loading, expanding and saving through Radio5672_PlaylistManager. onCreate
 * picks the playlist source; onStart binds the services and registers three broadcast receivers,
 * and onStop undoes both, so the receivers update the screen only between start and stop. User
 * actions become intents to the services. Service and manager broadcasts flow back through the
 * receiver classes into package-visible fields such as playlist, audioService, seekBar and
 * statusText. Many paths first check isServicePlayingPlaylist or a null audioService.
 */
package com.mivorio.dev130378.app167669;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.IOException;

public class Radio5672  extends SherlockListActivity implements View.OnClickListener
{
    private static boolean debugFlag = true;

    private static HomeAsUpHelper actionBarHelper = new HomeAsUpHelper();

    /**
     * -1 means not yet resolved; onCreate fills it from ActionBarHelper only while it is still -1,
     * and it is reused for the action bar theme and share titles.
     */
    int themeId = -1;
    private TextView trackTitleView = null;
    /**
     * Package-visible so AudioServiceReceiver can move or reset it. onStop nulls it, and it is
     * looked up again on demand.
     */
    SeekBar seekBar;
    TextView timeCurrentView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * The activity's playlist object. The service may hold a different object for the same
     * playlist, so ownership checks go through isSamePlaylist rather than identity.
     */
    Playlist playlist;
    AudioService audioService;
    AudioCacheService audioCacheService;
    boolean cacheServiceBound;
    /**
     * When true, the next bindListAdapter call that has both a playlist and a service may start
     * track 0. onCreate resets it to false.
     */
    boolean needsSync;
    /**
     * Created and registered in onStart only while null, then unregistered and nulled in onStop,
     * so each receiver is registered at most once per start.
     */
    private Radio5672$AudioServiceReceiver audioServiceReceiver;
    private Radio5672$SetRingtoneReceiver ringtoneReceiver;
    private Radio5672$PlaylistManagerReceiver playlistReceiver;
    private PlaybackMode playerType = PlaybackMode.STREAM;
    private Toast toast = null;
    /**
     * bindPending marks a bindService call made before a connection is known. onStart binds only
     * when both flags are false, and onStop unbinds when either is set.
     */
    boolean serviceBound = false;
    private boolean bindPending = false;
    /**
     * Track info dialog contents live in fields so that onSaveInstanceState can write them and
     * onCreate can restore them after recreation.
     */
    boolean showingTrackInfo;
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose track info is being fetched. Non-null means a lookup was requested; it is saved
     * under GettingTrackInfo, and onCreate then refuses a cached playlist.
     */
    AudioItem pendingItem;

    TrackInfoTask2 infoTask;
    TrackInfoTask infoLoader;
    private CacheStateUpdateTask loadTask;
    /**
     * Last value checked by hasNewInfoHtml, saved and restored under the key LastBad7Html.
     */
    volatile String lastInfoHtml;
    private View trackInfoView;
    /**
     * With these initial values the context menu offers only sharing, and onCreateOptionsMenu
     * removes the share action item.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    private boolean shareEnabled = false;
    boolean dialogShowing = false;
    private boolean playlistExpandable;
    /**
     * Added to list positions to get playlist indexes. With offset 0, list position 2 selects
     * playlist item 2.
     */
    private int indexOffset;
    private boolean needRefreshAction;
    /**
     * List scroll state from onRestoreInstanceState, applied once in onResume and then cleared so
     * later resumes keep the current scroll.
     */
    private Parcelable listState;
    private MenuItem refreshMenuItem;
    /**
     * Records a refresh-progress request made before the refresh menu item exists;
     * onCreateOptionsMenu replays it once the item is created.
     */
    private boolean progressWanted;
    private boolean retainingConfig;
    /**
     * Built when the activity is constructed, so posted runnables run on the main thread, where
     * dialog and view work must happen.
     */
    final private Handler handler = new Handler();
    private int displayRotation = -1;

    /**
     * Ids passed to showDialog and matched in onCreateDialog and onPrepareDialog; id 0 is built by
     * DialogFactory.
     */
    private static final int TRACK_INFO_DIALOG_ID = 2;
    private static final int GET_TRACK_INFO_DIALOG_ID = 3;


    /**
     * Builds the listening_to text for an item. An untitled item uses its URI alone. A titled item
     * gets its non-empty subtitle, subdescription and media name joined by commas in parentheses,
     * plus the URI when the item shares it. Example: title Jazz, subtitle Live, no subdescription,
     * media name FM gives Jazz (Live, FM). A null item formats an empty title.
     */
    private String buildNowPlayingText(AudioItem currentItem)
    {
        String nowPlaying = "";
        String currentTitle;

        if (currentItem != null)
        {
            currentTitle = currentItem.getTitle();
            // Without a title the URI stands in, or an empty string when the URI is missing too.
            // The parenthesised details and the shared URI are skipped on this path.
            if (currentTitle == null || currentTitle.length() == 0)
            {
                currentTitle = currentItem.getUri();
                if (currentTitle != null && currentTitle.length() > 0)
                {
                    currentTitle = currentItem.getUri();
                }
                else
                    currentTitle = "";
            }
            else
            {
                String subTitle = null;
                String subDescription = null;
                String mediaName = null;

                subTitle = currentItem.getSubtitle();
                subDescription = currentItem.getSubDescription();
                mediaName = currentItem.getMediaName();

                boolean haveSubTitle = subTitle != null && subTitle.length() > 0;
                boolean haveSubDescription = subDescription != null && subDescription.length() > 0;
                boolean haveMediaName = mediaName != null && mediaName.length() > 0;
                // The first present detail opens the parentheses without a comma, and each later
                // one is prefixed by a comma and space.
                if (haveSubTitle || haveSubDescription || haveMediaName)
                {
                    currentTitle += " (";
                    if (haveSubTitle)
                    {
                        currentTitle += subTitle;
                        if (haveSubDescription)
                        {
                            currentTitle += ", " + subDescription;
                        }
                        if (haveMediaName)
                        {
                            currentTitle += ", " + mediaName;
                        }
                    }
                    else if (haveSubDescription)
                    {
                        currentTitle += subDescription;
                        if (haveMediaName)
                        {
                            currentTitle += ", " + mediaName;
                        }
                    }
                    else if (haveMediaName)
                    {
                        currentTitle += mediaName;
                    }
                    currentTitle += ")";
                }

                // A space separates the URI only when some text comes before it.
                if (currentItem.shouldShareUri())
                {
                    if (currentTitle.length() > 0)
                        currentTitle += " ";
                    currentTitle += currentItem.getUri();
                }
            }
        }
        else
        {
            currentTitle = "";
        }
        nowPlaying = getString(R.string.listening_to, currentTitle);
        return nowPlaying;
    }

    /**
     * Asks SetRingtoneService to install the item at index as the given tone type. It needs
     * mounted external storage, a playlist and a valid index. Live streams are refused, and so is
     * a ringtone when isWifiOnlyDevice returns false. Each refusal shows a long toast instead of
     * starting the service.
     */
    private void setAsSound(int index, int toneType)
    {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            if (playlist != null)
            {
                AudioItem itemToCopy = playlist.isValidIndex(index) ? playlist.getItem(index) : null;
                if (itemToCopy != null)
                {
                    if (itemToCopy.getSource().isLiveStream())
                    {
                        // getSoundTypeName throws IllegalArgumentException for any type other than
                        // ringtone, notification or alarm, so toneType must be one of those three.
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(toneType)),
                                Toast.LENGTH_LONG).show();
                    }
                    else if (!isWifiOnlyDevice() && toneType == RingtoneManager.TYPE_RINGTONE)
                    {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);

                        // The service receives the item itself, the playlist folder and the tone
                        // type.
                        setRingtoneIntent.putExtra("com.mivorio.dev130378.app167669.SetRingtoneService.AUDIO_ITEM", itemToCopy);
                        setRingtoneIntent.putExtra("com.mivorio.dev130378.app167669.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        setRingtoneIntent.putExtra("com.mivorio.dev130378.app167669.SetRingtoneService.RINGTONE_TYPE", toneType);
                        startService(setRingtoneIntent);
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(toneType)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Starts the manager's LOAD action on the shared JSON file. maxAgeMilliseconds limits how old
     * a saved file may be; onCreate passes 0 when track info is pending. PlaylistManagerReceiver
     * handles the manager's loaded and not-loaded broadcasts.
     */
    private void loadPlaylistFile(long maxAgeMilliseconds)
    {
        Intent loadPlaylistIntent = new Intent("com.mivorio.dev130378.app167669.Radio5672.PlaylistManager.action.LOAD", null, this,
                Radio5672_PlaylistManager.class);

        loadPlaylistIntent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.FILENAME", "Radio5672_playlist.json");
        loadPlaylistIntent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliseconds);
        startService(loadPlaylistIntent);
    }

    /**
     * Creates the PlaylistAdapter on first use and otherwise swaps the current playlist into the
     * existing adapter. It then restores the saved scroll and runs a pending sync. A null view
     * skips everything.
     */
    void bindListAdapter(ListView view)
    {
        if (view != null)
        {
            if (getListAdapter() == null)
            {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio5672));
            }
            else
            {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();

                if (adapter != null)
                {
                    adapter.setPlaylist(playlist);
                }
            }

            // Try to restore the last saved position.
            SharedPreferences saveState = getPreferences(Context.MODE_PRIVATE);

            if (saveState != null)
            {
                // listIndex and listTop come from savePlaybackState; both default to 0, the top of
                // the list.
                int listIndex = saveState.getInt("listIndex", 0);
                int listTop = saveState.getInt("listTop", 0);

                getListView().setSelectionFromTop(listIndex, listTop);
            }
            // Pending sync starts track 0 when the service is idle, or when it is paused on a
            // different playlist. The flag is cleared either way, so this runs once.
            if (needsSync && playlist != null && audioService != null)
            {
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());

                if (audioService.isIdle() || (audioService.isPaused() && !samePlaylist))
                    playTrack(0);
                needsSync = false;
            }
        }
    }

    /**
     * Drops the running lookup and the pending item, then posts a runnable that shows the result
     * through the handler, so the dialog update runs on the main thread.
     */
    void requestTrackInfo(AudioItem selectedItem, ShoutcastMetadata shoutcastInfo)
    {
        infoTask = null;
        pendingItem = null;
        if (handler != null)
        {
            handler.post(new Radio5672_ShowTrackInfoRunnable(this, selectedItem, shoutcastInfo));
        }
    }

    /**
     * Fills the info dialog fields from the item and optional Shoutcast metadata. Metadata that is
     * not ShoutcastMetadata.empty() adds the song title after a blank line and a status block;
     * otherwise the item title stands alone with no Shoutcast text. Artist, album and year are
     * cleared on both paths.
     */
    void setTrackInfo(AudioItem selectedItem, ShoutcastMetadata shoutcastInfo)
    {
        if (shoutcastInfo != null && shoutcastInfo != ShoutcastMetadata.empty())
        {
            String lineSeparator = System.getProperty("line.separator");

            if (shoutcastInfo.getSongTitle().length() > 0)
            {
                trackInfoTitle = selectedItem.getTitle() + lineSeparator + lineSeparator + shoutcastInfo.getSongTitle();
            }
            else
            {
                trackInfoTitle = selectedItem.getTitle();
            }
            // One line each for online or offline (status non-zero means online), current and
            // unique listeners, peak listeners, maximum listeners and bitrate, joined by the
            // platform line separator with no trailing separator.
            trackInfoShoutcast = new StringBuilder()
                    .append(shoutcastInfo.getStatus() != 0
                    ? getString(R.string.metadata_status_online)
                    : getString(R.string.metadata_status_offline))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                    Integer.valueOf(shoutcastInfo.getCurrentListeners()), Integer.valueOf(shoutcastInfo.getUniqueListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners,
                    Integer.valueOf(shoutcastInfo.getPeakListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners,
                    Integer.valueOf(shoutcastInfo.getMaxListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate,
                    Integer.valueOf(shoutcastInfo.getBitrate()))).toString();
        }
        else
        {
            trackInfoTitle = selectedItem.getTitle();
            trackInfoShoutcast = "";
        }
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = selectedItem.getDescription();
    }

    /**
     * Applies the mode to the activity playlist and to the service playlist, which may be separate
     * objects. It stores the enum name under PLAYLIST_MODE, which getPlaylistMode reads back
     * first, so the choice outlives this activity. A non-empty message is shown as a toast.
     */
    private void setPlaylistMode(PlaylistMode newMode, String confirmMessage)
    {
        if (playlist != null)
            playlist.setPlaylistMode(newMode);
        Playlist servicePlaylist =  audioService != null ? audioService.getPlaylist() : null;
        if (servicePlaylist != null)
            servicePlaylist.setPlaylistMode(newMode);

        SharedPreferences savePlaylist = getSharedPreferences("com.mivorio.dev130378.app167669.AudioActivity",
                Context.MODE_PRIVATE);

        if (savePlaylist != null)
        {
            SharedPreferences.Editor playlistEditor = savePlaylist.edit();

            if (playlistEditor != null)
            {
                playlistEditor.putString("PLAYLIST_MODE", newMode.name());
                playlistEditor.commit();
            }
        }

        if (confirmMessage != null && confirmMessage.length() > 0)
        {
            showToast(confirmMessage);
        }
    }

    /**
     * Same pattern for repeat mode: the service gets it through its own setter, the activity
     * playlist directly, and the name is stored under REPEAT_MODE. A null or empty message shows
     * no toast.
     */
    private void setRepeatMode(RepeatMode newMode, String confirmMessage)
    {
        if (audioService != null)
            audioService.setRepeatMode(newMode);
        if (playlist != null)
            playlist.setRepeatMode(newMode);

        SharedPreferences savePlaylist = getSharedPreferences("com.mivorio.dev130378.app167669.AudioActivity",
                Context.MODE_PRIVATE);

        if (savePlaylist != null)
        {
            SharedPreferences.Editor repeatEditor = savePlaylist.edit();

            if (repeatEditor != null)
            {
                repeatEditor.putString("REPEAT_MODE", newMode.name());
                repeatEditor.commit();
            }
        }

        if (confirmMessage != null && confirmMessage.length() > 0)
        {
            showToast(confirmMessage);
        }
    }

    /**
     * Shows pause and hides play only when asked for the active state and the service is playing
     * this playlist; otherwise play shows and pause hides. The buttons come from the ViewStub
     * inflated in onCreate and are looked up on demand.
     */
    void updateControlButtons(boolean isActive)
    {
        if (isActive && isServicePlayingPlaylist())
            isActive = true;
        else
            isActive = false;

        if (playButton == null)
        {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null)
        {
            playButton.setVisibility(isActive ? View.GONE : View.VISIBLE);
        }
        if (pauseButton == null)
        {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null)
        {
            pauseButton.setVisibility(isActive ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * True only when the cache service is available, the URI is non-empty, and a file exists at
     * the path the service maps that URI to.
     */
    boolean isCachedFile(String uri)
    {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * True when html is non-null and differs from lastInfoHtml; a null input gives false.
     * onPrepareDialog passes a stream URI here.
     */
    boolean hasNewInfoHtml(String html)
    {
        boolean changed = html != null && !html.equals(lastInfoHtml);

        return changed;
    }

    /**
     * Moves the playlist cursor, then continues only if the list adapter has an item at that index
     * and the service is available. The service gets the playlist with auto-resume off, followed
     * by the play action with TRACK_INDEX. getListAdapter must be non-null at this point.
     */
    void playTrack(int trackNumber)
    {
        if (playlist != null)
            playlist.setCurrentIndex(trackNumber);
        AudioItem item = (AudioItem) this.getListAdapter().getItem(trackNumber);

        if (item != null && audioService != null)
        {
            audioService.setPlaylist(playlist);
            audioService.prepare();
            audioService.setAutoResume(false);
            Intent playTrackIntent = new Intent(audioService.getPlayAction(), null, this, audioService
                    .getClass());

            playTrackIntent.putExtra("com.mivorio.dev130378.app167669.extra.TRACK_INDEX", trackNumber);
            startService(playTrackIntent);
            // Dropping the cached title view makes refreshNowPlaying see null and rewrite the
            // title from the service's now-playing text.
            trackTitleView = null;
            // When not yet bound, the same play intent is used to bind, and bindPending stops
            // onStart from binding a second time.
            if (!serviceBound)
            {
                bindPending = true;
                bindService(playTrackIntent, playerConnection, Context.BIND_AUTO_CREATE);
            }
            else
            {
                refreshNowPlaying();
            }
        }
    }

    /**
     * Hands newPlaylist to the service while keeping the service's current track selected. The
     * service keeps its playlist untouched when that playlist differs from the activity's and is
     * not the same playlist as newPlaylist. On every other path the service playlist's player
     * state is copied over when one exists, and newPlaylist is set and prepared.
     */
    void syncServicePlaylist(Playlist newPlaylist)
    {
        if (audioService != null && newPlaylist != null)
        {
            Playlist servicePlaylist = audioService.getPlaylist();

            if (servicePlaylist != null)
            {
                Playlist.prepare();
                if (!servicePlaylist.isSameAs(playlist))
                {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist))
                    {
                        return;
                    }
                    // The service playlist's own index is trusted only while it still points at
                    // the service's current item. Otherwise that item is searched in newPlaylist,
                    // first as an object and then by URI; -1 means no match.
                    int index = servicePlaylist.getCurrentIndex();

                    // Example: the service index is 2, but its current item sits at 4 in
                    // newPlaylist. indexOf returns 4 and indexOfUri is skipped. If neither search
                    // matches, the index stays -1 and the cursor is left alone.
                    if (index == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(index), audioService.getCurrentItem()))
                    {
                        AudioItem currentItem = audioService.getCurrentItem();

                        if (currentItem != null)
                        {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1)
                                index = newPlaylist.indexOfUri(currentItem.getUri());
                        }
                        else
                            index = -1;
                    }
                    // Keep the service's current track selected in the new playlist.
                    if (newPlaylist.isValidIndex(index))
                        newPlaylist.setCurrentIndex(index);
                }
                newPlaylist.setPlayerState(audioService.getState());
            }
            // Also reached when the service has no playlist, so a fresh service adopts newPlaylist
            // directly.
            audioService.setPlaylist(newPlaylist);
            audioService.prepare();
        }
    }

    /**
     * Reuses one Toast object and only replaces its text for each message. Null or empty messages
     * are ignored.
     */
    private void showToast(String message)
    {
        if (message != null && message.length() > 0)
        {
            if (toast == null)
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

            if (toast != null)
            {
                toast.setText(message);
                toast.show();
            }
        }
    }

    private String getSoundTypeName(int toneType)
    {
        String name;

        switch (toneType)
        {
            case RingtoneManager.TYPE_RINGTONE:
                name = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                name = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                name = getString(R.string.alarm_sound);
                break;
            default:
                throw (new IllegalArgumentException("Invalid type: " + toneType));
        }
        return name;
    }

    /**
     * The clock view is looked up on demand because onCreate never stores it, and
     * AudioServiceReceiver calls this as well.
     */
    void setTimeText(String formattedTime)
    {
        if (timeCurrentView == null)
        {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null)
        {
            timeCurrentView.setText(formattedTime);
        }
    }

    /**
     * Last text passed to setTrackTitle. It is saved as StatusText, and the receivers compare it
     * with the no-track string before blanking the title.
     */
    String statusText;

    final void setTrackTitle(String newText)
    {
        statusText = newText;
        if (trackTitleView == null)
        {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null)
            trackTitleView.setText(newText);
    }

    /**
     * Builds an empty named playlist and publishes it as the manager's current playlist. It then
     * asks the manager to fill it from the four track resource arrays and to save the JSON file
     * afterwards, showing refresh progress meanwhile. The expanded broadcast reads the result back
     * through getCurrentPlaylist. If the builder returns null, a toast is shown and the existing
     * playlist is bound instead.
     */
    final void expandPlaylist()
    {
        Intent expandIntent = new Intent("com.mivorio.dev130378.app167669.Radio5672.PlaylistManager.action.EXPAND", null, getApplicationContext(),
                Radio5672_PlaylistManager.class);
        Playlist newPlaylist = new PlaylistBuilder(this).setName("Radio5672/radio_playlist_167669_130378_5672")
                .setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF)
                .setOwner(this.getClass().getName()).build();

        if (newPlaylist != null)
        {
            Radio5672_PlaylistManager.setCurrentPlaylist(newPlaylist);
            expandIntent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.FILES_RES_ID", R.array.Radio5672_track_files);
            expandIntent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio5672_track_titles);
            expandIntent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio5672_track_descriptions);
            expandIntent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio5672_track_types);

            expandIntent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.FILENAME", "Radio5672_playlist.json");
            expandIntent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(expandIntent);
            showRefreshProgress();
        }
        else
        {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            bindListAdapter(getListView());
        }
    }

    /**
     * The stored preference wins, then the activity playlist's mode, then the service's, and
     * finally SEQUENTIAL. valueOf throws if the stored text is not a PlaylistMode constant name.
     */
    final PlaylistMode getPlaylistMode()
    {
        String saved = getSharedPreferences("com.mivorio.dev130378.app167669.AudioActivity", Context.MODE_PRIVATE).getString("PLAYLIST_MODE", null);
        PlaylistMode mode = saved != null ? PlaylistMode.valueOf(saved) : null;

        if (mode == null)
        {
            if (playlist != null)
            {
                mode = playlist.getPlaylistMode();
            }
            else if (audioService != null)
            {
                mode = audioService.getPlaylistMode();
            }
            else
            {
                mode = PlaylistMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * Stores the first visible row and its pixel offset, which bindListAdapter restores. When a
     * playlist exists it also stores the player state name and current index. Example: row 5
     * scrolled 12 pixels out of view saves listIndex 5 and listTop -12.
     */
    private void savePlaybackState()
    {
        int index = getListView().getFirstVisiblePosition();
        View mainView = getListView().getChildAt(0);
        int top = mainView == null ? 0 : mainView.getTop();
        SharedPreferences savePlayerState = getPreferences(Context.MODE_PRIVATE);

        if (savePlayerState != null)
        {
            SharedPreferences.Editor restoreState = savePlayerState.edit();

            if (restoreState != null)
            {
                restoreState.putInt("listIndex", index);
                restoreState.putInt("listTop", top);
                if (playlist != null)
                {
                    restoreState.putString("playerState", playlist.getPlayerState().name());
                    restoreState.putInt("currentTrack", playlist.getCurrentIndex());
                }
                restoreState.commit();
            }
        }
    }

    /**
     * True only when both objects exist and the service holds the same playlist as the activity.
     * The receivers, control buttons and refreshNowPlaying all check this first.
     */
    final boolean isServicePlayingPlaylist()
    {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Created with the activity instance. tickerHelper blinks the clock while paused, and
     * refreshNowPlaying posts positionUpdater one second ahead while playing.
     */
    private ServiceConnection playerConnection = new Radio5672_AudioServiceConnection(this);
    private ServiceConnection cacheConnection = new Radio5672_CacheServiceConnection(this);
    ControlsHelper tickerHelper = new ControlsHelper(new BlinkCallback(this));
    Runnable positionUpdater = new Radio5672_PositionUpdater(this);


    /**
     * True when there is no telephony service or its phone type is anything other than
     * PHONE_TYPE_NONE. setAsSound and onCreateContextMenu use it to decide ringtone handling.
     */
    private boolean isWifiOnlyDevice()
    {
        TelephonyManager telephonyService = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);

        return telephonyService == null || telephonyService.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Share text comes from the service when it has a track: its now-playing text wrapped in
     * listening_to unless empty or the no-track string, plus the URI if the item shares it.
     * Otherwise it comes from the playlist's current item. If the text is still empty,
     * listening_to wraps the action bar title, so the intent never carries empty text.
     */
    private Intent createShareIntent()
    {
        String nowPlaying = "";

        if (audioService != null && audioService.hasCurrentTrack())
        {
            String activeTitle = audioService.getNowPlayingText();

            if (activeTitle == null || activeTitle.length() == 0 || activeTitle.equals(getString(R.string.no_track)))
            {
                activeTitle = "";
            }
            else
            {
                activeTitle = getString(R.string.listening_to, activeTitle);
            }

            AudioItem currentItem = audioService.getCurrentItem();

            if (currentItem != null)
            {
                boolean includeUri = currentItem.shouldShareUri();
                if (includeUri)
                {
                    if (activeTitle.length() > 0)
                        activeTitle += " ";
                    activeTitle += currentItem.getUri();
                }
            }
            nowPlaying = activeTitle;
        }
        else if (playlist != null && playlist.getCurrentIndex() != -1)
        {
            nowPlaying = buildNowPlayingText(playlist.getCurrentItem());
        }
        if (nowPlaying.length() == 0)
            nowPlaying = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
        Intent shareIntent = new Intent(Intent.ACTION_SEND);

        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
        return shareIntent;
    }

    /**
     * Replaces the refresh action with an indeterminate spinner. Before the options menu exists,
     * the request is kept in progressWanted for onCreateOptionsMenu.
     */
    private void showRefreshProgress()
    {
        if (refreshMenuItem != null)
        {
            progressWanted = false;
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
        }
        else
        {
            progressWanted = true;
        }
    }

    /**
     * Clears both the spinner and any remembered request, so a menu built later shows the plain
     * refresh action.
     */
    final void hideRefreshProgress()
    {
        if (refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(null);
        }
        progressWanted = false;
    }

    /**
     * Acts only while the service plays this playlist. It rewrites the title if the cached view
     * was dropped and shows the position, or 0:00 when the position is -1 or there is no track.
     * While playing, it schedules positionUpdater one second ahead, then syncs the buttons with
     * the playing flag.
     */
    final void refreshNowPlaying()
    {
        if (audioService != null && isServicePlayingPlaylist())
        {
            if (audioService.hasCurrentTrack())
            {
                if (trackTitleView == null)
                {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int position = audioService.getPosition();
                if (position != -1)
                {
                    setTimeText(TimeFormat.format(position));
                }
                else
                {
                    setTimeText("0:00");
                }
                if (audioService.isPlaying() && timeCurrentView != null)
                {
                    timeCurrentView.postDelayed(positionUpdater, 1000L);
                }
            }
            else
            {
                setTimeText("0:00");
            }
            updateControlButtons(audioService.isPlaying());
        }
    }

    /**
     * The SAVE intent carries only the file name. The playlist itself goes through the manager's
     * current-playlist slot, so that slot is set before the service starts.
     */
    final void savePlaylistFile()
    {
        Intent saveIntent = new Intent("com.mivorio.dev130378.app167669.Radio5672.PlaylistManager.action.SAVE", null, this,
                Radio5672_PlaylistManager.class);

        saveIntent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.FILENAME", "Radio5672_playlist.json");
        Radio5672_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed()
    {
        ActivityLifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Play hands the activity playlist to the service and resumes at its current index, or 0
     * without a playlist. Pause and stop only send the action; none of the three does anything
     * while audioService is null.
     */
    @Override
    public void onClick(View sender)
    {
        if (sender != null)
        {
            int senderId = sender.getId();

            if (senderId == R.id.play)
            {
                if (audioService != null)
                {
                    audioService.setPlaylist(playlist);
                    audioService.prepare();
                    Intent resumeIntent = new Intent(audioService.getPlayAction(), null, this, audioService
                            .getClass());

                    resumeIntent.putExtra("com.mivorio.dev130378.app167669.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    resumeIntent.putExtra("com.mivorio.dev130378.app167669.extra.PLAYER_TYPE", 3);
                    startService(resumeIntent);
                }
            }
            else if (senderId == R.id.pause)
            {
                if (audioService != null)
                {
                    Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());

                    startService(pauseIntent);
                }
            }
            else if (senderId == R.id.stop)
            {
                if (audioService != null)
                {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());

                    startService(stopIntent);
                }
            }
            else if (senderId == R.id.prev)
            {
                // While the service is on another playlist, prev and next only move this
                // playlist's cursor and redraw the list, without starting playback.
                if (this.isServicePlayingPlaylist())
                {
                    Intent stopIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());

                    startService(stopIntent);
                }
                else
                {
                    if (playlist != null)
                    {
                        playlist.previous();
                        BaseAdapter adapter = (BaseAdapter) this.getListAdapter();

                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                    else
                    {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (senderId == R.id.next)
            {
                if (this.isServicePlayingPlaylist())
                {
                    Intent stopIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());

                    startService(stopIntent);
                }
                else
                {
                    if (playlist != null)
                    {
                        playlist.next(AdvanceReason.MANUAL);
                        BaseAdapter adapter = (BaseAdapter) this.getListAdapter();

                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                    else
                    {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (senderId == R.id.indicator_shuffle_box)
            {
                // Any mode other than SEQUENTIAL counts as shuffle here, so the toggle always
                // returns to SEQUENTIAL from it.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
                {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                }
                else
                {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (senderId == R.id.indicator_repeat_box)
            {
                // Cycles OFF, ONE_TRACK, ALL_TRACKS, then OFF again. Without a playlist the cycle
                // starts from OFF, so the result is ONE_TRACK.
                RepeatMode currentRepeat = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
                String confirmText = "";

                switch (currentRepeat)
                {
                    case OFF:
                        currentRepeat = RepeatMode.ONE_TRACK;
                        confirmText = getString(R.string.repeating_current_song);
                        break;
                    case ONE_TRACK:
                        currentRepeat = RepeatMode.ALL_TRACKS;
                        confirmText = getString(R.string.repeating_all_songs);
                        break;
                    case ALL_TRACKS:
                        currentRepeat = RepeatMode.OFF;
                        confirmText = getString(R.string.repeat_is_off);
                        break;
                }
                setRepeatMode(currentRepeat, confirmText);
            }
        }
    }

    /**
     * The group id picks the action and the item id carries the list position. An id of -1 goes to
     * the superclass. An unknown group returns the superclass result directly; every known group
     * reports handled even when it did nothing.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
        boolean handled = false;
        int groupId = item.getGroupId();
        int index = item.getItemId();

        if (index != -1)
        {
            // onCreateContextMenu stores the raw list position, so the offset is added here. With
            // offset 0, position 3 acts on playlist index 3.
            index += indexOffset;
            switch (groupId)
            {
                // Groups 1 to 3 act only when the matching permission flag is set, and still count
                // as handled when they skip.
                case 1:
                    if (ringtoneAllowed)
                    {
                        setAsSound(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (notificationAllowed)
                    {
                        setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (alarmAllowed)
                    {
                        setAsSound(index, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                {
                    // Shares the chosen row's text rather than the playing track, with a toast for
                    // a missing playlist or item.
                    if (shareAllowed)
                    {
                        String nowPlaying = "";
                        Intent shareIntent = null;

                        if (playlist != null)
                        {
                            AudioItem item1 = playlist.getItem(index);
                            if (item1 != null)
                            {
                                nowPlaying = buildNowPlayingText(item1);
                                if (nowPlaying.length() == 0)
                                    nowPlaying = getString(R.string.listening_to, ActionBarHelper.getTitle
                                            (this, themeId));
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
                            }
                            else
                            {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
                                        .show();
                            }
                        }
                        else
                        {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (shareIntent != null)
                            this.startActivity(shareIntent);
                    }
                }
                break;
                // Remembers the item and opens the progress dialog; onPrepareDialog then starts
                // the lookup from pendingItem.
                case 6:
                {
                    if (playlist != null)
                    {
                        AudioItem itemToBuy = playlist.getItem(index);

                        if (itemToBuy != null)
                        {
                            itemToBuy.getSource().isLiveStream();
                            pendingItem = itemToBuy;
                            showDialog(GET_TRACK_INFO_DIALOG_ID);
                        }
                    }
                }
                break;
                // Group 11 caches the item, either through the bound cache service or with a
                // DOWNLOAD intent carrying AUTOPLAY true; group 12 does the same with AUTOPLAY
                // false. Live streams and non-cacheable items are skipped.
                case 11:
                    if (playlist != null)
                    {
                        AudioItem item1 = playlist.getItem(index);
                        if (item1 != null && item1.isCacheable() && !item1.getSource().isLiveStream())
                        {
                            if (audioCacheService != null)
                            {
                                audioCacheService.download(item1.getUri(), false, true);
                            }
                            else
                            {
                                Intent downloadIntent = new Intent("com.mivorio.dev130378.app167669.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);

                                downloadIntent.putExtra("com.mivorio.dev130378.app167669.extra.FROM_URI", item1.getUri());
                                downloadIntent.putExtra("com.mivorio.dev130378.app167669.extra.AUTOPLAY", true);
                                startService(downloadIntent);
                            }
                        }
                    }
                    break;
                case 12:
                    if (playlist != null)
                    {
                        AudioItem item1 = playlist.getItem(index);
                        if (item1 != null && item1.isCacheable() && !item1.getSource().isLiveStream())
                        {
                            if (audioCacheService != null)
                            {
                                audioCacheService.download(item1.getUri(), false, false);
                            }
                            else
                            {
                                Intent downloadIntent = new Intent("com.mivorio.dev130378.app167669.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);

                                downloadIntent.putExtra("com.mivorio.dev130378.app167669.extra.FROM_URI", item1.getUri());
                                downloadIntent.putExtra("com.mivorio.dev130378.app167669.extra.AUTOPLAY", false);
                                startService(downloadIntent);
                            }
                        }
                    }
                    break;
                // Cancelling needs the bound cache service; without it the request is dropped.
                case 13:
                    if (playlist != null && audioCacheService != null)
                    {
                        AudioItem item1 = playlist.getItem(index);
                        if (item1 != null)
                        {
                            audioCacheService.cancelDownload(item1.getUri());
                        }
                    }
                    break;
                // Groups 14 and 15 both start playback of the chosen row.
                case 14:
                    playTrack(index);
                    break;
                case 15:
                    playTrack(index);
                    break;
                // Pause and stop act only when the row is the current track of the playlist the
                // service is playing; other rows are ignored.
                case 16:
                {
                    boolean currentTrack = false;

                    if (audioService != null && playlist != null)
                    {
                        currentTrack = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);

                        if (currentTrack)
                        {
                            audioService.prepare();
                            audioService.setAutoResume(false);
                            Intent playIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());

                            startService(playIntent);
                        }
                    }
                }
                break;
                case 17:
                {
                    boolean currentTrack = false;

                    if (audioService != null && playlist != null)
                    {
                        currentTrack = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);

                        if (currentTrack)
                        {
                            audioService.prepare();
                            audioService.setAutoResume(false);
                            Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());

                            startService(stopIntent);
                        }
                    }
                }
                break;
                case 18:
                {
                    boolean currentTrack;
                    boolean refreshList = false;

                    if (audioService != null && playlist != null)
                    {
                        currentTrack = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);

                        // Resets the item's cache progress to 0; if it is the current track the
                        // service also rewinds it first. The list redraws only when something
                        // changed.
                        if (currentTrack)
                        {
                            audioService.prepare();
                            audioService.setAutoResume(false);
                            audioService.resetPosition();
                            if (audioCacheService != null)
                            {
                                audioCacheService.setProgress(playlist.getItemUri(index), 0);
                            }
                            refreshList = true;
                        }
                        else if (audioCacheService != null)
                        {
                            audioCacheService.setProgress(playlist.getItemUri(index), 0);
                            refreshList = true;
                        }
                        if (refreshList)
                        {
                            BaseAdapter adapter = (BaseAdapter) this.getListAdapter();

                            if (adapter != null)
                                adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
                // Deletes the cached file directly when the cache service is bound, otherwise
                // through a DELETE intent.
                case 19:
                    if (playlist != null)
                    {
                        AudioItem item1 = playlist.getItem(index);
                        if (item1 != null)
                        {
                            if (audioCacheService != null)
                            {
                                audioCacheService.deleteItem(item1.getUri());
                            }
                            else
                            {
                                Intent deleteIntent = new Intent("com.mivorio.dev130378.app167669.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);

                                deleteIntent.putExtra("com.mivorio.dev130378.app167669.extra.FROM_URI", item1.getUri());
                                startService(deleteIntent);
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            handled = true;
        }
        else
        {
            handled = super.onContextItemSelected(item);
        }

        return handled;

    }

    /**
     * Inflates the radio controls into the stub, wires the buttons, applies the theme and restores
     * dialog and title state. It then picks the playlist source. An expandable playlist is loaded
     * from the saved JSON file, and one built from resource arrays is bound at once. While the
     * manager is already loading, only the flags and progress are restored, and the playlist is
     * left to the manager's broadcasts.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        ViewStub musicControls = (ViewStub) findViewById(R.id.music_controls);
        if (musicControls != null)
        {
            musicControls.setLayoutResource(R.layout.radio_controls);
            // NO_ID (-1) lets the inflated layout keep its own root id.
            musicControls.setInflatedId(-1);
            View controlsView = musicControls.inflate();

            if (controlsView == null)
                musicControls.setVisibility(View.GONE);
            else
            {
                TextView titleView = (TextView) controlsView.findViewById(R.id.track_title);

                if (titleView != null)
                {
                    // parseColor throws IllegalArgumentException on a bad color string, which
                    // leaves the title's default color.
                    try
                    {
                        int intColor = Color.parseColor("#bebebe");

                        titleView.setTextColor(intColor);
                    }
                    catch (IllegalArgumentException parserError)
                    {
                        // Keep the default color.
                    }
                }
            }
        }
        if (playButton == null)
        {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null)
        {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null)
        {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null)
        {
            pauseButton.setOnClickListener(this);
        }

        if (stopButton == null)
        {
            stopButton = (ImageButton) findViewById(R.id.stop);
        }

        if (stopButton != null)
        {
            stopButton.setOnClickListener(this);
        }
        if (themeId == -1)
            themeId = ActionBarHelper.getThemeId(this);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            ActionBarHelper.setupHomeButton(actionBar, false, actionBarHelper.shouldUseHomeAsUp(this, "button_grid"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }


        ListView view = getListView();

        registerForContextMenu(view);
        // Tint the frosting behind the controls.
        View opaque = findViewById(R.id.background_frosting);

        if (opaque != null)
            opaque.setBackgroundColor(2134061875);

        if (savedInstanceState != null)
        {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastInfoHtml = savedInstanceState.getString("LastBad7Html");

            pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            // The state bundle will have its saved value or 0 if == null.
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            // The saved title goes back through setTrackTitle so that statusText and the view
            // agree.
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null)
                setTrackTitle(statusText);
            progressWanted = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        needsSync = false;

        if (!Radio5672_PlaylistManager.isLoading(this))
        {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio5672_track_types,
                    R.array.Radio5672_track_files);
            if (playlistExpandable)
            {
                // 24 * 60 * 60 * 1000 = 86,400,000 ms, so a saved file up to one day old is
                // accepted.
                long maxAge = 24 * 60 * 60 * 1000;

                needRefreshAction = true;
                if (showingTrackInfo || pendingItem != null)
                {
                    // Track info is pending, so don't accept a cached playlist.
                    maxAge = 0;
                }
                loadPlaylistFile(maxAge);
            }
            else
            {
                playlist = new PlaylistBuilder(this).setName("Radio5672/radio_playlist_167669_130378_5672")
                        .setTracks(this, R.array
                        .Radio5672_track_files, R.array.Radio5672_track_titles, R.array
                        .Radio5672_track_descriptions, R.array.Radio5672_track_types).setSource
                        (PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF)
                        .setOwner(this.getClass().getName()).build();
                bindListAdapter(view);
            }
        }
        else
        {
            // After recreation the restored flags stand; only a first start computes them from the
            // resource arrays.
            if (savedInstanceState == null)
            {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio5672_track_types,
                        R.array.Radio5672_track_files);
                needRefreshAction = playlistExpandable;
            }

            if (Radio5672_PlaylistManager.isExpanding(this))
            {
                // Show the progress again when the activity is recreated while the playlist is getting expanded.
                showRefreshProgress();
            }
        }
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityLifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
        EulaChecker.showEula(this);
        Display display = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null)
            displayRotation = display.getRotation();
    }

    /**
     * Adds entries for a valid playlist index only, using the group as the action and the raw list
     * position as the item id. The track info entry needs a non-null item. The ringtone entry
     * needs ringtoneAllowed and isWifiOnlyDevice to both be true.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int selectedItem = info.position + indexOffset;

        if (playlist != null && playlist.isValidIndex(selectedItem))
        {
            AudioItem selectedItem1 = playlist.getItem(selectedItem);
            if (selectedItem1 != null)
            {
                menu.setHeaderTitle(selectedItem1.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            }
            else
            {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneAllowed && isWifiOnlyDevice())
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            if (notificationAllowed)
                menu.add(2, info.position, 0,
                        R.string.audio_context_menu_notification_sound);
            if (alarmAllowed)
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            if (shareAllowed)
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
        }
    }

    /**
     * Builds each dialog once per id. The info view is kept in trackInfoView so onPrepareDialog
     * can fill it, and onSaveInstanceState reads its scroll from it. The OK, cancel and
     * progress-cancel listeners are helper objects bound to this activity.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;

        switch (id)
        {
            case 0:
                dialog = DialogFactory.createDialog(this);
                break;
            case TRACK_INFO_DIALOG_ID:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView
                        (trackInfoView).setPositiveButton(android.R.string.ok, new ClearLoadingOnClick
                        (this)).setOnCancelListener(new ClearLoadingOnCancel(this)).create();
                break;
            case GET_TRACK_INFO_DIALOG_ID:
                ProgressDialog progressDialog = new ProgressDialog(this);

                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new CancelTaskOnCancel(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * The share item is kept only when shareEnabled, with its provider given the current share
     * intent. The refresh item is kept when needRefreshAction is set, and a remembered progress
     * request is replayed now that the item exists. Otherwise the refresh item is removed and
     * refreshMenuItem is cleared.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getSupportMenuInflater();

        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (shareEnabled)
        {
            MenuItem shareItem = menu.findItem(R.id.share);

            if (shareItem != null)
            {
                ShareActionProvider actionProvider = (ShareActionProvider) shareItem.getActionProvider();

                if (actionProvider != null)
                {
                    actionProvider.setShareHistoryFileName("share_history.xml");
                    actionProvider.setShareIntent(createShareIntent());
                }
            }
        }
        else
        {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);

        if (needRefreshAction)
        {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressWanted)
            {
                showRefreshProgress();
            }
        }
        else
        {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a running track info task, forgets the pending item and service, and releases the
     * background image drawables.
     */
    @Override
    protected void onDestroy()
    {
        ActivityLifecycleHelper.onDestroy(this);
        super.onDestroy();
        AudioService activeService;

        activeService = audioService;
        if (infoTask != null)
        {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingItem = null;
        audioService = null;
        if (backgroundImage != null)
        {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * A tap plays the playlist row at indexOffset + position; negative results are ignored.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        int selectedIndex = indexOffset + position;

        if (selectedIndex >= 0)
        {
            playTrack(selectedIndex);
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Ids handled here set handled; the rest go to ActionBarHelper and then to the superclass. The
     * shuffle entries change the mode but leave handled false, so they are passed on as well.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = false;
        int id = item.getItemId();

        switch (id)
        {
            // This entry shows the no-current-track toast on every path.
            case R.id.goto_current_track:
                if (playlist != null)
                {
                    AudioService activeService = audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            // Repeat entries act, and count as handled, only while a playlist exists.
            case R.id.repeat_mode_off:
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            case R.id.share:
                Intent shareIntent = createShareIntent();
                startActivity(shareIntent);
                handled = true;
                break;
            // The scroll position is saved first, so bindListAdapter can restore it once the
            // expanded playlist arrives.
            case R.id.refresh:
                savePlaybackState();
                expandPlaylist();
                handled = true;
                break;
            case R.id.stop:
                if (audioService != null)
                {
                    Intent service = new Intent(audioService.getStopAction(), null, this, audioService.getClass());

                    startService(service);
                }
                handled = true;
                break;
            default:
                break;
        }
        if (!handled)
        {
            handled = ActionBarHelper.handleOptionsItem(this, item);
        }
        if (!handled)
        {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onPause()
    {
        ActivityLifecycleHelper.onPause(this);
        super.onPause();
        // Scroll and player state are saved every time the activity leaves the foreground, so a
        // later bindListAdapter finds recent values.
        savePlaybackState();
        retainingConfig = false;
    }

    /**
     * For the info dialog, each section's heading, rule and text are shown only when its value is
     * non-empty, and the title falls back to track_has_no_title. For the progress dialog, the
     * lookup for pendingItem starts here: Shoutcast metadata for live streams, asset metadata for
     * packaged files and URI metadata otherwise. Without a pending item a clear runnable is
     * posted.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);

        if (id == TRACK_INFO_DIALOG_ID)
        {
            if (showingTrackInfo && trackInfoView != null)
            {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);

                if (titleText != null)
                {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                    {
                        titleText.setText(trackInfoTitle);
                    }
                    else
                    {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }

                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);

                if (trackInfoArtist != null && trackInfoArtist.length() > 0)
                {
                    if (artistHeading != null)
                        artistHeading.setVisibility(View.VISIBLE);
                    if (artistLine != null)
                        artistLine.setVisibility(View.VISIBLE);
                    if (artistText != null)
                    {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (artistHeading != null)
                        artistHeading.setVisibility(View.GONE);
                    if (artistLine != null)
                        artistLine.setVisibility(View.GONE);
                    if (artistText != null)
                        artistText.setVisibility(View.GONE);
                }

                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);

                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
                {
                    if (albumHeading != null)
                        albumHeading.setVisibility(View.VISIBLE);
                    if (albumLine != null)
                        albumLine.setVisibility(View.VISIBLE);
                    if (albumText != null)
                    {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (albumHeading != null)
                        albumHeading.setVisibility(View.GONE);
                    if (albumLine != null)
                        albumLine.setVisibility(View.GONE);
                    if (albumText != null)
                        albumText.setVisibility(View.GONE);
                }

                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);

                if (trackInfoYear != null && trackInfoYear.length() > 0)
                {
                    if (yearHeading != null)
                        yearHeading.setVisibility(View.VISIBLE);
                    if (yearLine != null)
                        yearLine.setVisibility(View.VISIBLE);
                    if (yearText != null)
                    {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (yearHeading != null)
                        yearHeading.setVisibility(View.GONE);
                    if (yearLine != null)
                        yearLine.setVisibility(View.GONE);
                    if (yearText != null)
                        yearText.setVisibility(View.GONE);
                }

                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
                {
                    if (shoutcastHeading != null)
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    if (shoutcastLine != null)
                        shoutcastLine.setVisibility(View.VISIBLE);
                    if (shoutcastText != null)
                    {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (shoutcastHeading != null)
                        shoutcastHeading.setVisibility(View.GONE);
                    if (shoutcastLine != null)
                        shoutcastLine.setVisibility(View.GONE);
                    if (shoutcastText != null)
                        shoutcastText.setVisibility(View.GONE);
                }

                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);

                if (trackInfoDescription != null && trackInfoDescription.length() > 0)
                {
                    if (descriptionHeading != null)
                        descriptionHeading.setVisibility(View.VISIBLE);
                    if (descriptionLine != null)
                        descriptionLine.setVisibility(View.VISIBLE);
                    if (descriptionText != null)
                    {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);

                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);

                        if (scrollView != null)
                        {
                            // Posted so the scroll is restored after the dialog lays out its text.
                            scrollView.post(new ScrollToPosition(this, scrollView));
                        }
                    }
                }
                else
                {
                    if (descriptionHeading != null)
                        descriptionHeading.setVisibility(View.GONE);
                    if (descriptionLine != null)
                        descriptionLine.setVisibility(View.GONE);
                    if (descriptionText != null)
                        descriptionText.setVisibility(View.GONE);
                }
            }
        }
        else if (id == GET_TRACK_INFO_DIALOG_ID)
        {
            AudioItem itemToBuy = pendingItem;

            if (itemToBuy != null)
            {
                if (itemToBuy.getSource().isLiveStream())
                {
                    // Live streams are queried only when hasNewInfoHtml reports a URI different
                    // from lastInfoHtml. Otherwise an empty metadata result is shown at once.
                    if (hasNewInfoHtml(itemToBuy.getUri()))
                    {
                        pendingItem = itemToBuy;
                        ShoutcastCallback callback = new ShoutcastCallback(this, itemToBuy);
                        MetadataTask4 loader = new MetadataTask4(callback);

                        infoTask = loader;
                        loader.execute(new String[]{itemToBuy.getUri()});
                    }
                    else
                    {
                        requestTrackInfo(itemToBuy, ShoutcastMetadata.empty());
                    }
                }
                else
                {

                    pendingItem = itemToBuy;
                    Radio5672_MetadataCallback callback = new Radio5672_MetadataCallback(this, itemToBuy);
                    if (itemToBuy.isAsset())
                    {
                        MetadataTask metadataTask = new MetadataTask(callback);

                        infoTask = metadataTask;
                        try
                        {
                            String fileName = itemToBuy.getUri();
                            // Without a playlist, the builder's playlist name is used as the asset
                            // folder.
                            String audioFolder = playlist != null ? playlist.getFolder() : "Radio5672/radio_playlist_167669_130378_5672";

                            // Example: folder "music" and URI "a.mp3" open "music/a.mp3"; an empty
                            // folder opens "a.mp3".
                            if (audioFolder != null && !"".equals(audioFolder))
                                fileName = audioFolder + "/" + fileName;
                            metadataTask.execute(new AssetFileDescriptor[]{this.getAssets().openFd(fileName)});
                        }
                        catch (IOException fe)
                        {
                            fe.printStackTrace();
                            infoTask = null;
                            pendingItem = null;
                            if (handler != null)
                            {
                                handler.post(new Radio5672_TrackInfoErrorRunnable(this, itemToBuy));
                            }
                        }
                    }
                    else
                    {
                        // Items that are neither live streams nor assets are read from their URI.
                        MetadataTask2 metadataTask2 = new MetadataTask2(callback);

                        infoTask = metadataTask2;
                        metadataTask2.execute(new String[]{itemToBuy.getUri()});
                    }
                }
            }
            else
            {
                if (handler != null)
                {
                    handler.post(new ClearTrackInfoRunnable(this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * For an expandable playlist, reads the manager's status. EXPANDED expands again, and SAVED
     * reloads the file with the one-day age limit; any other status changes nothing.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();
        if (playlistExpandable)
        {
            ActivityLifecycleHelper.onRestart();
            PlaylistStatus playlistStatus = Radio5672_PlaylistManager.readStatus(this);

            if (playlistStatus == PlaylistStatus.EXPANDED)
            {
                expandPlaylist();
            }
            else if (playlistStatus == PlaylistStatus.SAVED)
            {
                loadPlaylistFile(24 * 60 * 60 * 1000);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        // Kept until onResume, which applies it to the list and clears it.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (listState != null)
        {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        ActivityLifecycleHelper.onResume(this);

    }

    @Override
    public Object onRetainNonConfigurationInstance()
    {
        // Marks a recreation for a configuration change; onPause resets the flag.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves everything onCreate restores. The dialog scroll is read from the live view only while
     * the info dialog is showing; otherwise TrackInfoScrollY is not written and restores as 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (pendingItem != null)
        {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putString("LastBad7Html", lastInfoHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null)
        {
            View sv = trackInfoView.findViewById(R.id.scrollview);

            if (sv != null)
            {
                trackInfoScrollY = sv.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressWanted);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds both services once per start, registers the three receivers, then refreshes the
     * now-playing display. The start intent carries the same PLAYER_TYPE value as the play
     * button's intent.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        ActivityLifecycleHelper.onStart(this);

        ActionBarHelper.updateTheme(this.getSupportActionBar(), themeId);

        playerType = PodcastPreferences.getPlaybackMode(this);

        // bindPending stays set until the connection reports, so a second start before that does
        // not bind again.
        if (!serviceBound && !bindPending)
        {
            bindPending = true;
            Intent startIntent = new Intent("com.mivorio.dev130378.app167669.audio.action.START", null, this, AudioService.class);

            startIntent.putExtra("com.mivorio.dev130378.app167669.extra.PLAYER_TYPE", 3);
            bindService(startIntent, playerConnection, Context.BIND_AUTO_CREATE);
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.mivorio.dev130378.app167669.broadcast.STATE_CHANGED");

            filter.addAction("com.mivorio.dev130378.app167669.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev130378.app167669.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev130378.app167669.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev130378.app167669.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio5672$AudioServiceReceiver(this);
            if (audioServiceReceiver != null)
            {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (ringtoneReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.mivorio.dev130378.app167669.SetRingtoneService.RINGTONE_SET");

            filter.addAction("com.mivorio.dev130378.app167669.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio5672$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null)
            {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.mivorio.dev130378.app167669.Radio5672.PlaylistManager.broadcast.PLAYLIST_LOADED");

            filter.addAction("com.mivorio.dev130378.app167669.Radio5672.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev130378.app167669.Radio5672.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev130378.app167669.Radio5672.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev130378.app167669.Radio5672.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Radio5672$PlaylistManagerReceiver(this);
            if (playlistReceiver != null)
            {
                registerReceiver(playlistReceiver, filter);
            }
        }
        // Runs after binding is requested, so it updates the screen only if audioService is
        // already set.
        refreshNowPlaying();
    }

    /**
     * Mirrors onStart. It saves an expandable playlist unless the manager is already saving,
     * cancels the cache state task, unbinds, unregisters the receivers and drops cached views.
     */
    @Override
    protected void onStop()
    {
        super.onStop();
        if (playlistExpandable && !Radio5672_PlaylistManager.isSaving(this))
        {
            // Save the playlist state if it is expandable and it isn't already getting saved by the
            // playlist manager service.
            savePlaylistFile();
        }

        if (loadTask != null)
        {
            loadTask.cancel(true);
            loadTask = null;
        }
        // Both connections were bound together in onStart, so both are unbound whenever either
        // flag is set, and both flags are reset.
        if (serviceBound || bindPending)
        {
            unbindService(playerConnection);
            unbindService(cacheConnection);
            serviceBound = false;
            bindPending = false;
        }

        if (audioServiceReceiver != null)
        {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null)
        {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null)
        {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        // The title view and seek bar are dropped here; setTrackTitle and the receiver look them
        // up again when needed.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        ActivityLifecycleHelper.onStop(this);
    }

    /**
     * Reads the service reference into a local and takes no further action.
     */
    @Override
    protected void onUserLeaveHint()
    {
        AudioService activeService;

        activeService = audioService;
    }
}
