/*
 * Runs a radio playlist screen: it builds or loads the playlist, shows it in a list, and starts,
 * pauses and stops tracks by sending intents to a bound audio service. onCreate either builds the
 * playlist from resource arrays or asks Radio6566_PlaylistManager to load or expand a JSON copy.
 * That result comes back through the playlist receiver and ends in updateCurrentPlaylist and
 * updateAdapter. onStart binds the audio and cache services and registers three receivers, which
 * write straight into package-visible fields such as playlist, seekBar and timeText; onStop undoes
 * all of this. Context menus cover track info, sharing, ringtones and the cache, and background
 * metadata tasks fill the track info dialog.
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

/**
 * Activity for a streaming radio playlist.
 * 
 * This class manages the audio service and processing of audio events. It also
 * implements basic playlist loading.
 */
public class Radio6566
    extends SherlockListActivity
    implements View.OnClickListener
{
    private static final int DIALOG_ABOUT_ID      = 0;
    private static final int DIALOG_INFO_ID       = 2;
    private static final int DIALOG_LOADING_TRACK = 3;
    
    private static boolean sStartupFlag = true;
    
    private static HomeAsUpHelper sButtonStyleHelper = new HomeAsUpHelper();

    /**
     * This screen plays no cached copies: the flag the service gets with its playlist.
     */
    static boolean usesAudioCache() {
        return false;
    }

    /**
     * -1 means the theme has not been read yet. onCreate fills it from ActionBarHelper, and it is
     * later used for theme updates and for the station title in share text.
     */
    int themeIndex = -1;
    
    // preferences for streaming
    private PlaybackMode streamType = PlaybackMode.STREAM;

    // listeners & async tasks
    private CacheSyncTask4                       metadataTask;
    private Radio6566$AudioServiceReceiver       audioReceiver;
    private Radio6566$PlaylistManagerReceiver    playlistReceiver;
    private Radio6566$SetRingtoneReceiver        ringtoneReceiver;
    AudioService                                 audioService;
    AudioCacheService                            cacheService;

    // UI components and dialogs
    private TextView            trackTitleView;
    private ImageView           albumArtView;    
    TextView                    timeText;    
    /**
     * Set to true in onRetainNonConfigurationInstance and back to false in each onPause.
     */
    private boolean             retainingConfig;
    boolean                     isUiActive;
    private Toast               statusToast = null;
    SeekBar                     seekBar;
    /**
     * Posted on the time text one second after updateNowPlaying finds the service playing.
     */
    Runnable progressTicker = new RadioProgressTicker(this);

    private View                infoDialogView;
    /**
     * True while refresh progress has been asked for but the refresh menu item does not exist yet.
     * onCreateOptionsMenu shows the progress once the item exists, and the flag is saved across
     * rotation.
     */
    private boolean             progressPending;
    /**
     * Saved across rotation. When true, onCreate reloads the playlist with a max age of 0, and
     * onPrepareDialog fills the info dialog.
     */
    boolean                     showingTrackInfo;
    // String fields for track info dialog
    volatile String lastHtml;
    String infoDescription;
    String infoShoutcast;
    String infoYear;
    String infoArtist;
    String infoAlbum;
    String infoTitle;
    int     infoScrollY;

    /**
     * Holds the text last given to setTrackTitle. It is saved across rotation and compared with
     * the no_track string by the audio receiver.
     */
    String              statusText;
    
    /**
     * Assumes a phone when no TelephonyManager is available. Only a phone type of NONE returns
     * false, which hides the ringtone menu entry and blocks setting a ringtone.
     */
    private boolean hasPhoneService() {
        boolean hasService = true;
        TelephonyManager telman = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        if (telman != null) {
            hasService = telman.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        }
        return hasService;
    }
    
    // audio controls
    private ImageButton         playButton;
    private ImageButton		    pauseButton;
    private ImageButton		    stopButton;

    private MenuItem            refreshMenuItem;
    /**
     * refreshPending keeps the refresh menu item. playlistExpandable records whether the playlist
     * goes through the playlist manager instead of being built from the arrays in memory. Both
     * flags survive rotation.
     */
    private boolean             refreshPending;
    private boolean             playlistExpandable;

	AudioItem infoItem;
	Playlist playlist;
	TrackInfoTask albumArtLoader;
	
    /**
     * These connection objects hold this activity, and the same instances are passed to
     * bindService and unbindService.
     */
    private ServiceConnection         audioConnection = new AudioServiceConnectionAlt(this);
    private ServiceConnection         cacheConnection = new CacheServiceConnectionAlt(this);
    private boolean                   hasShareAction = false;
    
    // save list position
    private Parcelable         listState;
    
    boolean                    pendingPlay = false;
    
    TrackInfoTask2 trackInfoTask;
    private final Handler handler = new Handler();
    private int rotation = -1;
    
    /**
     * Reset to false in onCreate. When set, updateAdapter starts the first track on an idle
     * service once the list is filled.
     */
    boolean pendingSync;

	/**
	 * Makes the time text blink while paused; the audio and playlist receivers start and stop the
	 * blinking.
	 */
	ControlsHelper controlsHider = new ControlsHelper(new BlinkRunnableAlt(this));

	/**
	 * Added to list positions to turn them into playlist indexes for item clicks and context menu
	 * actions.
	 */
	private int listOffset;
    
    /**
     * Selects trackIndex in the playlist, hands the whole playlist to the service and starts it
     * with a play intent that carries the index. The list adapter must already be set, because the
     * item is read from it. Nothing starts when the item or the service is null, although the
     * playlist index has already moved.
     */
    void playTrack(int trackIndex) {
    	// set current index in playlist
    	if(playlist != null) {
    		playlist.setCurrentIndex(trackIndex);
    	}
        AudioItem item = (AudioItem)getListAdapter().getItem(trackIndex);
        if(item != null && audioService != null){
            // call the service to get it started
            audioService.setPlaylist(playlist);
            audioService.prepare();
            audioService.setAutoResume(false);
            
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev130378.app167669.extra.TRACK_INDEX", trackIndex);
            startService(intent);
            
            // clear previous title
            trackTitleView = null;
            
            // Clearing trackTitleView makes the next updateNowPlaying take the title from the
            // service again. If no binding exists yet, the play intent itself is used to bind, and
            // serviceBindRequested stops onStart from binding a second time.
            if(!serviceBound) {
                // bind to the service
                serviceBindRequested = true;
                Intent bindintent = intent;
                bindService(bindintent, audioConnection, BIND_AUTO_CREATE);
            }
            else {
            	updateNowPlaying();
            }
        }
    }
    
    /**
     * onStop clears serviceBound and serviceBindRequested together after unbinding; onStart binds
     * only when neither is set.
     */
    boolean serviceBound = false;
    private boolean serviceBindRequested = false;

    // configuration settings
    private boolean ringtoneAllowed = false;
    /**
     * These flags, together with ringtoneAllowed above, decide which entries onCreateContextMenu
     * adds and whether onContextItemSelected acts on them.
     */
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    
	/**
	 * Inflates the radio controls into their stub, wires the buttons, applies the theme, restores
	 * rotation state and then gets the playlist in one of three ways. If the playlist manager is
	 * still busy, only the refresh flags and progress are set and its broadcast supplies the list.
	 * An expandable playlist is loaded from JSON. Any other playlist is built from the resource
	 * arrays at once.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if(stub != null){
        	// prepare and inflate
        	stub.setLayoutResource(R.layout.radio_controls);
        	// NO_ID lets the inflated layout keep its own id instead of taking the stub's id.
        	stub.setInflatedId(View.NO_ID);
        	View controlsView = stub.inflate();
        	if(controlsView == null){
        		stub.setVisibility(View.GONE);
        	} else {
                // title display
                TextView title = (TextView)controlsView.findViewById(R.id.track_title);
                if(title != null) {
                	// parseColor throws IllegalArgumentException on a bad color string; the title
                	// then keeps its layout color.
                	try {
                		title.setTextColor(Color.parseColor("#bebebe"));
                	} catch(IllegalArgumentException e) {}
                }
        	}
        }
        // hook up button clicks for play, pause and stop
        if(playButton == null) {
            // The buttons live in the inflated controls, so they can only be found after the stub
            // has been inflated.
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if(playButton != null) {
            playButton.setOnClickListener(this);
        }
        if(pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if(pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        if(stopButton == null) {
            stopButton = (ImageButton)findViewById(R.id.stop);
        }
        if(stopButton != null) {
            stopButton.setOnClickListener(this);
        }
        // get theme and apply
        if(themeIndex == -1) {
        	themeIndex = ActionBarHelper.getThemeId(this);
        }
        // setup action bar
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
        	ActionBarHelper.setupHomeButton(actionBar, false, sButtonStyleHelper.shouldUseHomeAsUp(this, "button_grid"));
    		ActionBarHelper.applyTheme(this, actionBar, themeIndex);
        }
        ListView list = getListView();
        // connect context menu
        registerForContextMenu(list);
        View frostedbg = findViewById(R.id.background_frosting);
        if(frostedbg != null) {
        	frostedbg.setBackgroundColor(0x7F333333);
        }
        
        // tryFetch becomes true when rotation interrupted an open info dialog or a pending fetch,
        // and it forces a fresh playlist load below.
        boolean tryFetch = false;
        // restore state after rotation
        if(savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastHtml = savedInstanceState.getString("LastBad7Html");
            if(showingTrackInfo)
            	tryFetch = true;
            infoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if(infoItem != null) {
            	tryFetch = true;
            }
            infoTitle = savedInstanceState.getString("TrackInfoTitle");
            infoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            infoArtist = savedInstanceState.getString("TrackInfoArtist");
            infoYear = savedInstanceState.getString("TrackInfoYear");
            infoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            infoDescription = savedInstanceState.getString("TrackInfoDescription");
            infoScrollY = savedInstanceState.getInt("TrackInfoScrollY");
            // update title
            statusText = savedInstanceState.getString("StatusText");
            if(statusText != null) {
            	setTrackTitle(statusText);
            }
            // The restored progress flag lets onCreateOptionsMenu show the refresh spinner again
            // after rotation.
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshPending = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        pendingSync = false;
        // While the manager is still loading, its broadcast will supply the playlist. On a fresh
        // start refreshPending follows playlistExpandable; after rotation both flags come from the
        // bundle.
        if(Radio6566_PlaylistManager.isLoading(this)) {
        	if(savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio6566_track_types, R.array.Radio6566_track_files);
                refreshPending = playlistExpandable;
        	}
        	if(Radio6566_PlaylistManager.isExpanding(this)) {
        		showRefreshProgress();
        	}
        } else {
        	// check if playlist from res or json
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio6566_track_types, R.array.Radio6566_track_files);
        	if(playlistExpandable) {
        		refreshPending = true;
        		
        		// The max age sent to the manager is 24 × 60 × 60 × 1000 = 86,400,000 ms, which
        		// fits in an int. An active info dialog or fetch asks for a max age of 0 instead.
        		int ageMillis = 24 * 60 * 60 * 1000; // 1 day
                if(tryFetch || showingTrackInfo) {
                	// reload current track when dialog active
                	ageMillis = 0;
                }
                
                loadPlaylist(ageMillis);
        	} else {
                // build playlist from the resource arrays
                playlist = new PlaylistBuilder(this).setName("Radio6566/radio_playlist_167669_130378_6566")
                		.setTracks(this, R.array.Radio6566_track_files, R.array.Radio6566_track_titles, R.array.Radio6566_track_descriptions, R.array.Radio6566_track_types)
                		.setSource(PlaylistSource.AUTOMATIC)
                		.setPlaylistMode(getPlaylistMode())
                		.setRepeatMode(RepeatMode.OFF)
                        .setOwner(getClass().getName())
                        .build();
                // Only this branch fills the adapter during onCreate; the other two branches wait
                // for a playlist manager broadcast.
                updateAdapter(list);
        	}
        
        }
        // volume keys change the music stream
        setVolumeControlStream(AudioManager.STREAM_MUSIC); 
        
        ActivityLifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
        EulaChecker.showEula(this);
        
        WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        if(display != null) {
        	rotation = display.getRotation();
        }
	}
	
	/**
	 * Returns the stored shuffle choice first, then the current playlist's mode, then the
	 * service's mode, and otherwise SEQUENTIAL. The stored text must name a PlaylistMode constant,
	 * because valueOf throws on anything else. setPlaylistMode writes the same key, so a toggle
	 * persists across launches.
	 */
	final PlaylistMode getPlaylistMode(){
		String saved = getSharedPreferences("com.mivorio.dev130378.app167669.AudioActivity", MODE_PRIVATE).getString("PLAYLIST_MODE", null);
		PlaylistMode mode = saved != null ? PlaylistMode.valueOf(saved) : null;
		
		if(mode == null) {
			if(playlist != null) {
				mode = playlist.getPlaylistMode();
			} else if(audioService != null) {
				mode = audioService.getPlaylistMode();
			} else {
				mode = PlaylistMode.SEQUENTIAL;
			}
		}
		
		return mode;
	}
	
	
    /**
     * Creates the playlist adapter on first use and otherwise swaps in the current playlist. It
     * then scrolls to the position that savePlaybackState stored, which is item 0 at offset 0 when
     * nothing was saved. A null list view does nothing.
     */
    void updateAdapter(ListView lv) {
    	if(lv != null) {
            if(getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio6566));
            } else {
            	PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
            	if(adapter != null) {
            		adapter.setPlaylist(playlist);
            	}
            }
            // restore list position
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if(prefs != null) {
            	int itemIndex = prefs.getInt("listIndex", 0);
            	int top = prefs.getInt("listTop", 0);
            	getListView().setSelectionFromTop(itemIndex, top);
            }
            // With pendingSync set, an idle service starts the first track once the list is ready.
            // The flag is cleared whether or not playback starts.
            if(pendingSync && playlist != null && audioService != null) {
            	boolean ourPlaylist = playlist.matches(audioService.getPlaylist());
            	if(audioService.isIdle() || audioService.isIdle() && !ourPlaylist) {
    				playTrack(0);
            	}
            	pendingSync = false;
            }
    	}
    }

	/**
	 * Clears the running task and the pending item first, so onSaveInstanceState stops saving the
	 * item and asking for a refetch. Then it posts a runnable with the item and metadata to the
	 * handler.
	 */
	void postTrackInfo(AudioItem item, ShoutcastMetadata meta) {
		trackInfoTask = null;
		infoItem = null;
		if(handler != null) {
			handler.post(new PlayTrackWithInfoRunnable(this, item, meta));
		}
	}

	/*
	 * Fills the track info dialog fields from the item and the stream metadata
	 */
	void setTrackInfo(AudioItem item, ShoutcastMetadata meta) {
		// The identity check against ShoutcastMetadata.empty() treats that shared instance as
		// having no metadata. For example, item title Radio with song Tune gives Radio, two line
		// separators, then Tune.
		if(meta != null && meta != ShoutcastMetadata.empty()) {
			String newline = System.getProperty("line.separator");
			if(meta.getSongTitle().length() > 0) {
				infoTitle = item.getTitle() + newline + newline + meta.getSongTitle();
			} else {
				infoTitle = item.getTitle();
			}
			// Builds five lines joined by the platform line separator: online or offline (any
			// non-zero status counts as online), current and unique listeners, peak, maximum, and
			// bitrate.
			infoShoutcast = new StringBuilder()
					.append(meta.getStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(newline)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(meta.getCurrentListeners()), Integer.valueOf(meta.getUniqueListeners())))
					.append(newline)
					.append(getString(R.string.metadata_peak_listeners, Integer.valueOf(meta.getPeakListeners())))
					.append(newline)
					.append(getString(R.string.metadata_max_listeners, Integer.valueOf(meta.getMaxListeners())))
					.append(newline)
					.append(getString(R.string.metadata_bitrate, Integer.valueOf(meta.getBitrate())))
					.toString();
		} else {
			infoTitle = item.getTitle();
			infoShoutcast = "";
		}
		// No artist, album or year is set here, so onPrepareDialog hides those rows.
		infoArtist = "";
		infoAlbum = "";
		infoYear = "";
		infoDescription = item.getDescription();
	}

	/**
	 * True only when the cache service is bound, the URI is non-empty, and the file at the
	 * service's path for that URI exists.
	 */
	boolean isCached(String uri) {
		return cacheService != null && uri != null && uri.length() > 0 && new File(cacheService.getFilePath(uri)).exists();
	}

	/**
	 * Builds an item's share text inside the listening_to string. With artist A and album B but no
	 * year, title Song becomes Song (A, B); with only a year it becomes the title followed by the
	 * year in brackets. Items that share their URI get the URI appended after a space. An empty
	 * title falls back to the URI, and a missing item or URI gives the empty string.
	 */
	private String formatItemTitle(AudioItem item) {
		String title;
		if(item != null) {
			title = item.getTitle();
			if(title != null && title.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				if(hasArtist || hasAlbum || hasYear) {
					String details = title + " (";
					if(hasArtist) {
						details = details + artist;
						if(hasAlbum) {
							details = details + ", " + album;
						}
						if(hasYear) {
							details = details + ", " + year;
						}
					} else if(hasAlbum) {
						details = details + album;
						if(hasYear) {
							details = details + ", " + year;
						}
					} else if(hasYear) {
						details = details + year;
					}
					title = details + ")";
				}
				if(item.shouldShareUri()) {
					if(title.length() > 0) {
						title = title + " ";
					}
					title = title + item.getUri();
				}
			} else {
				String uri = item.getUri();
				if(uri != null && uri.length() > 0) {
					title = item.getUri();
				} else {
					title = "";
				}
			}
		} else {
			title = "";
		}
		return getString(R.string.listening_to, title);
	}

	@Override
	public void onBackPressed() {
		ActivityLifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Play hands the playlist to the service and starts its current index, which is 0 without a
	 * playlist. Prev and next go through the service only when it is playing this playlist.
	 * Otherwise they move the local index and redraw the list.
	 */
	@Override
	public void onClick(View button) {
		if(button != null) {
			int id = button.getId();
			if(id == R.id.play) {
				if(audioService != null){
					// set current index in audio service
					audioService.setPlaylist(playlist);
					// reset playback
					audioService.prepare();
					// create play intent
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					int currentIndex = 0;
					if(playlist != null) currentIndex = playlist.getCurrentIndex();
					intent.putExtra("com.mivorio.dev130378.app167669.extra.TRACK_INDEX", currentIndex);
					intent.putExtra("com.mivorio.dev130378.app167669.extra.PLAYER_TYPE", 3);
					
					startService(intent);
				}
			} else if(id == R.id.pause){
				if(audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			} else if(id == R.id.stop){
				if(audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			} else if(id == R.id.prev) {
				if(isPlayingOurPlaylist()){
					// create previous intent
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				} else {
					// step back
					if(playlist != null) {
						playlist.previous();
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if(adapter != null) adapter.notifyDataSetChanged();
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if(id == R.id.next) {
				if(isPlayingOurPlaylist()){
					// create next intent
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				} else {
					// step forward
					if(playlist != null){
						playlist.next(AdvanceReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if(adapter != null) adapter.notifyDataSetChanged();
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if(id == R.id.indicator_shuffle_box) {
				// toggle shuffle
				if(getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					// Sequential becomes shuffle; any other mode, in the else branch, becomes
					// sequential.
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if(id == R.id.indicator_repeat_box) {
				// cycle repeat modes: off -> repeat single -> repeat all -> off
				RepeatMode repeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
				// Without a playlist the cycle starts from OFF, so the first tap selects
				// ONE_TRACK.
				switch(repeatMode){
					case OFF:
						setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK:
						setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;
					case ALL_TRACKS:
						setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
					default:
						break;
				}

			}	
		}
	}

	/**
	 * Each menu item carries the list position as its id and the action as its group, and
	 * listOffset turns the position into a playlist index. Id -1 and groups without a case go to
	 * the superclass. The ringtone, notification and alarm groups act only when their flag is set.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem mi) {
		boolean ret = true;
		int id = mi.getItemId();
		if(id != -1) {
			int group = mi.getGroupId();
			int index = listOffset + id;
			
			AudioItem item;
			switch(group) {
			case 1:
				if(ringtoneAllowed ) setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
				break;
			case 2:
				if(notificationAllowed ) setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				break;
			case 3:
				if(alarmAllowed ) setAsRingtone(index, RingtoneManager.TYPE_ALARM);
				break;
			case 4:
				if(shareAllowed){
					Intent shareIntent;
					if(playlist != null) {
						item = playlist.getItem(index);
						if(item != null) {
							String title = formatItemTitle(item);
							String text;
							if(title.length() > 0){
								// we have an item title
								text = title;
							} else {
								// use the station title when empty
								text = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeIndex));
							}
					        shareIntent = new Intent(Intent.ACTION_SEND);
					        shareIntent.setType("text/plain");
					        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							shareIntent = null;
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						shareIntent = null;
					}
					if(shareIntent != null) {
		                startActivity(shareIntent);
					}
				}
				break;
			case 6:
				if(playlist != null) {
					item = playlist.getItem(index);
					if(item != null) {
						item.getSource().isLiveStream();
						// infoItem must be stored before showDialog, because onPrepareDialog reads
						// it to choose and start the metadata fetch.
						infoItem = item;
						showDialog(DIALOG_LOADING_TRACK);
					}
				}
				break;
			case 11:
				if(playlist != null) {
					item = playlist.getItem(index);
					// Only cacheable items that are not live streams are downloaded. With the
					// cache service bound the call is direct; otherwise a DOWNLOAD intent starts
					// AudioCacheService with the URI and the autoplay flag, which is true here and
					// false in the next group.
					if(item != null && item.isCacheable() && !item.getSource().isLiveStream()) {
						if(cacheService != null) {
							cacheService.download(item.getUri(), false, true);
						} else {
							Intent intent = new Intent("com.mivorio.dev130378.app167669.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev130378.app167669.extra.FROM_URI", item.getUri());
							intent.putExtra("com.mivorio.dev130378.app167669.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				break;
			case 12:
				if(playlist != null) {
					item = playlist.getItem(index);
					if(item != null && item.isCacheable() && !item.getSource().isLiveStream()) {
						if(cacheService != null) {
							cacheService.download(item.getUri(), false, false);
						} else {
							Intent intent = new Intent("com.mivorio.dev130378.app167669.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev130378.app167669.extra.FROM_URI", item.getUri());
							intent.putExtra("com.mivorio.dev130378.app167669.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;
			case 13:
				// Cancelling needs a bound cache service; this group has no intent fallback.
				if(playlist != null && cacheService != null) {
					item = playlist.getItem(index);
					if(item != null) {
						cacheService.cancelDownload(item.getUri());
					}
				}
				break;
			case 14:
				playTrack(index);
				break;
			case 15:
				playTrack(index);
				break;
			case 16:
				// Pause and stop apply only when the service plays this playlist and the selected
				// row is its current track.
				if(audioService != null && playlist != null
						&& playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
					audioService.prepare();
					audioService.setAutoResume(false);
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
				break;
			case 17:
				if(audioService != null && playlist != null
						&& playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
					audioService.prepare();
					audioService.setAutoResume(false);
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				break;
			case 18:
				// Resets a track's saved progress to 0. For the current track of the service's own
				// playlist the service is also stopped; for any other track a bound cache service
				// is required. The list is redrawn only when something changed.
				if(audioService != null && playlist != null) {
					boolean changed;
					if(playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
						audioService.prepare();
						audioService.setAutoResume(false);
						audioService.stop();
						if(cacheService != null) {
							cacheService.setProgress(playlist.getItemUri(index), 0);
						}
						changed = true;
					} else if(cacheService != null) {
						cacheService.setProgress(playlist.getItemUri(index), 0);
						changed = true;
					} else {
						changed = false;
					}
					if(changed) {
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if(adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 19:
				if(playlist != null) {
					item = playlist.getItem(index);
					if(item != null) {
						if(cacheService != null) {
							// Without a bound cache service, a DELETE intent with the URI starts
							// AudioCacheService instead.
							cacheService.deleteItem(item.getUri());
						} else {
							Intent intent = new Intent("com.mivorio.dev130378.app167669.AudioCache.action.DELETE", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev130378.app167669.extra.FROM_URI", item.getUri());
							startService(intent);
						}
					}
				}
				break;
			default:
				ret = super.onContextItemSelected(mi);
			}
		} else {
			ret = super.onContextItemSelected(mi);
		}
		
		return ret;
	}

	/**
	 * Adds entries only for a valid playlist index. The item id is the raw list position, and
	 * onContextItemSelected adds listOffset to it. The ringtone entry also needs phone service,
	 * while the notification, alarm and share entries depend only on their flags.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int index = info.position + listOffset;
		if(playlist != null && playlist.isValidIndex(index)) {
			AudioItem item = playlist.getItem(index);
			if(item != null) {
				menu.setHeaderTitle(item.getTitle());
				// The track info entry is offered only when the item exists; otherwise the header
				// falls back to the generic menu title.
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if(ringtoneAllowed && hasPhoneService()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if(notificationAllowed) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if(alarmAllowed) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if(shareAllowed) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * The loading dialog is only created here, and its fetch starts in onPrepareDialog each time
	 * the dialog is shown. Cancelling it goes to LoadTaskCancelListener.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch(id) {
		case DIALOG_ABOUT_ID:
			dialog = DialogFactory.createDialog(this);
			break;
		case DIALOG_INFO_ID:
			// infoDialogView is kept so that onPrepareDialog and onSaveInstanceState can reach its
			// text fields and scroll view.
			infoDialogView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(infoDialogView)
					.setPositiveButton(android.R.string.ok, new DialogClickListener4(this))
					.setOnCancelListener(new DialogCancelListener4(this))
					.create();
			break;
		case DIALOG_LOADING_TRACK:
			{
				ProgressDialog progress = new ProgressDialog(this);
				dialog = progress;
				progress.setMessage(getString(R.string.getting_track_info));
				progress.setIndeterminate(true);
				progress.setOnCancelListener(new LoadTaskCancelListener(this));
				break;
			}
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	/**
	 * Prefers the service's now-playing text unless it is empty or equals the no_track string, and
	 * then adds the current item's URI when that item shares it. Without a current service track,
	 * the playlist's current item is formatted instead. An empty result falls back to listening_to
	 * with the station title.
	 */
	private Intent createShareIntent() {
		Intent shareIntent = null;
		
		String text = "";
		if(audioService != null && audioService.hasCurrentTrack()) {
			String streamTitle = audioService.getNowPlayingText();
			
			if(streamTitle != null && streamTitle.length() > 0 && !streamTitle.equals(getString(R.string.no_track))) {
				text = getString(R.string.listening_to, streamTitle);
			}
			AudioItem item = audioService.getCurrentItem();
			if(item != null && item.shouldShareUri()){
	        	if(text.length() > 0){
	        		text = text + " ";
	        	}
	        	text = text + item.getUri();
			}
		} else if(playlist != null && playlist.getCurrentIndex() != -1) {
			AudioItem item = playlist.getCurrentItem();
			text = formatItemTitle(item);
		}
		
		if(text.length() == 0) {
			// use the station title when empty
			String stationName = ActionBarHelper.getTitle(this, themeIndex);
			text = getString(R.string.listening_to, stationName);
		}

        shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);

        return shareIntent;
	}
	
	/**
	 * Shows the indeterminate progress in the refresh action when that menu item exists. Otherwise
	 * it records progressPending so that onCreateOptionsMenu shows the progress once the item is
	 * found.
	 */
	private void showRefreshProgress(){
		if(refreshMenuItem != null){
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}

	/**
	 * Also clears progressPending, so a later menu creation does not bring the spinner back.
	 */
	final void hideRefreshProgress(){
		if(refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressPending = false;
	}
	
	/**
	 * The share provider gets a fresh intent each time the menu is built. The refresh item is
	 * kept, and its reference stored, only when refreshPending is set. Otherwise the item is
	 * removed and the reference cleared, so the progress helpers fall back to progressPending.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		
		if(hasShareAction) {
			MenuItem item = menu.findItem(R.id.share);
			if(item != null) {
				ShareActionProvider provider = (ShareActionProvider)item.getActionProvider();
				if(provider != null) {
					provider.setShareHistoryFileName("share_history.xml");
					provider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		// add common items
		inflater.inflate(R.menu.default_options_menu, menu);
		if(refreshPending) {
		    refreshMenuItem = menu.findItem(R.id.refresh);
		    if(progressPending){
		    	showRefreshProgress();
		    }
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Cancels a running track info fetch and drops the service and album art references.
	 */
	@Override
	protected void onDestroy() {
		ActivityLifecycleHelper.onDestroy(this);
		super.onDestroy();
		AudioService service = audioService;
		if(trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		infoItem = null;
		audioService = null;
		if(albumArtView != null) {
			albumArtView.setImageDrawable(null);
			albumArtView.setBackgroundDrawable(null);
			albumArtView = null;
		}
	}
	
	/*
	 * Starts an intent to play a track
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Negative indexes are ignored; any other position starts playback of that track.
		int index = listOffset + position;
		if(index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(l, v, position, id);
	}

	
	/**
	 * action 1 marks the item as handled here. Shuffle items leave it at 0, so after the mode
	 * changes they are still offered to ActionBarHelper and the superclass. Repeat items count as
	 * handled only when a playlist exists.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int action = 0;
		switch(item.getItemId()) {
		case R.id.stop:
			if(audioService != null){
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			action = 1;
			break;
		case R.id.refresh:
			// The list position is saved first, so updateAdapter can scroll back to it after the
			// expanded playlist arrives.
			savePlaybackState();
			expandPlaylist();
			action = 1;
			break;
		case R.id.share:
			startActivity(createShareIntent());
			action = 1;
			break;
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			if(playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				action = 1;
			}
			break;
		case R.id.repeat_mode_single:
			if(playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				action = 1;
			}
				break;
		case R.id.repeat_mode_all:
			if(playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				action = 1;
			}
				break;
		case R.id.goto_current_track:
			if(playlist != null) {
				AudioService service = audioService;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			action = 1;
			break;
		default:
			break;
		}
		if(action == 1 || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Saves the list position and player state each time the screen leaves the foreground.
	 */
	@Override
	protected void onPause() {
		ActivityLifecycleHelper.onPause(this);
		super.onPause();
		// save scroll position
		savePlaybackState();
		retainingConfig = false;
	}

	/**
	 * For the info dialog, the artist, album, year, stream and description sections each show
	 * their heading, line and text views only when their field is non-empty, and hide all three
	 * otherwise. For the loading dialog, the item type picks the fetch: live streams get stream
	 * metadata by URI, assets are read through a file descriptor, and other items are read by URI.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if(id == DIALOG_INFO_ID) {
			if(showingTrackInfo && infoDialogView != null) {
				TextView titleText = (TextView)infoDialogView.findViewById(R.id.title_text);
				if(titleText != null) {
					if(infoTitle != null && infoTitle.length() > 0) {
						titleText.setText(infoTitle);
					} else {
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}
				View artistHeading = infoDialogView.findViewById(R.id.artist_heading);
				View artistLine = infoDialogView.findViewById(R.id.artist_line);
				TextView artistText = (TextView)infoDialogView.findViewById(R.id.artist_text);
				if(infoArtist != null && infoArtist.length() > 0) {
					if(artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
					if(artistLine != null) artistLine.setVisibility(View.VISIBLE);
					if(artistText != null) {
						artistText.setText(infoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if(artistHeading != null) artistHeading.setVisibility(View.GONE);
					if(artistLine != null) artistLine.setVisibility(View.GONE);
					if(artistText != null) artistText.setVisibility(View.GONE);
				}
				View albumHeading = infoDialogView.findViewById(R.id.album_heading);
				View albumLine = infoDialogView.findViewById(R.id.album_line);
				TextView albumText = (TextView)infoDialogView.findViewById(R.id.album_text);
				if(infoAlbum != null && infoAlbum.length() > 0) {
					if(albumHeading != null) albumHeading.setVisibility(View.VISIBLE);
					if(albumLine != null) albumLine.setVisibility(View.VISIBLE);
					if(albumText != null) {
						albumText.setText(infoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if(albumHeading != null) albumHeading.setVisibility(View.GONE);
					if(albumLine != null) albumLine.setVisibility(View.GONE);
					if(albumText != null) albumText.setVisibility(View.GONE);
				}
				View yearHeading = infoDialogView.findViewById(R.id.year_heading);
				View yearLine = infoDialogView.findViewById(R.id.year_line);
				TextView yearText = (TextView)infoDialogView.findViewById(R.id.year_text);
				if(infoYear != null && infoYear.length() > 0) {
					if(yearHeading != null) yearHeading.setVisibility(View.VISIBLE);
					if(yearLine != null) yearLine.setVisibility(View.VISIBLE);
					if(yearText != null) {
						yearText.setText(infoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if(yearHeading != null) yearHeading.setVisibility(View.GONE);
					if(yearLine != null) yearLine.setVisibility(View.GONE);
					if(yearText != null) yearText.setVisibility(View.GONE);
				}
				View shoutcastHeading = infoDialogView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = infoDialogView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView)infoDialogView.findViewById(R.id.shoutcast_text);
				if(infoShoutcast != null && infoShoutcast.length() > 0) {
					if(shoutcastHeading != null) shoutcastHeading.setVisibility(View.VISIBLE);
					if(shoutcastLine != null) shoutcastLine.setVisibility(View.VISIBLE);
					if(shoutcastText != null) {
						shoutcastText.setText(infoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if(shoutcastHeading != null) shoutcastHeading.setVisibility(View.GONE);
					if(shoutcastLine != null) shoutcastLine.setVisibility(View.GONE);
					if(shoutcastText != null) shoutcastText.setVisibility(View.GONE);
				}
				View descriptionHeading = infoDialogView.findViewById(R.id.description_heading);
				View descriptionLine = infoDialogView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView)infoDialogView.findViewById(R.id.description_text);
				if(infoDescription != null && infoDescription.length() > 0) {
					if(descriptionHeading != null) descriptionHeading.setVisibility(View.VISIBLE);
					if(descriptionLine != null) descriptionLine.setVisibility(View.VISIBLE);
					if(descriptionText != null) {
						descriptionText.setText(infoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView)infoDialogView.findViewById(R.id.scrollview);
						if(scrollView != null) {
							// restore the saved scroll position once laid out
							scrollView.post(new ScrollToPositionRunnable2(this, scrollView));
						}
					}
				} else {
					if(descriptionHeading != null) descriptionHeading.setVisibility(View.GONE);
					if(descriptionLine != null) descriptionLine.setVisibility(View.GONE);
					if(descriptionText != null) descriptionText.setVisibility(View.GONE);
				}
			}
		} else if(id == DIALOG_LOADING_TRACK) {
			AudioItem item = infoItem;
			if(item != null) {
				if(item.getSource().isLiveStream()) {
					// A live URI equal to lastHtml skips the fetch and posts empty metadata, which
					// setTrackInfo turns into the bare title.
					if(isNewHtml(item.getUri())) {
						infoItem = item;
						TrackEventHandler callback = new TrackEventHandler(this, item);
						MetadataTask4 task = new MetadataTask4(callback);
						trackInfoTask = task;
						task.execute(new String[]{item.getUri()});
					} else {
						postTrackInfo(item, ShoutcastMetadata.empty());
					}
				} else {
					infoItem = item;
					TrackInfoCallback3 callback = new TrackInfoCallback3(this, item);
					if(item.isAsset()) {
						MetadataTask task = new MetadataTask(callback);
						trackInfoTask = task;
						try {
							String uri = item.getUri();
							// The asset path is folder/uri, and the folder defaults to the
							// playlist name. An empty folder leaves the URI alone. For example,
							// folder F and URI a.mp3 open F/a.mp3.
							String folder = playlist != null ? playlist.getFolder() : "Radio6566/radio_playlist_167669_130378_6566";
							String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
							task.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
						} catch(IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							infoItem = null;
							if(handler != null) {
								handler.post(new ShowTrackDialogTask(this, item));
							}
						}
					} else {
						MetadataTask2 task = new MetadataTask2(callback);
						trackInfoTask = task;
						task.execute(new String[]{item.getUri()});
					}
				}
			} else if(handler != null) {
				// With no pending item, an error toast runnable is posted instead.
				handler.post(new TrackInfoErrorToast(this));
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		
		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * For manager-backed playlists this re-syncs on return. An EXPANDED status expands again, and
	 * a SAVED status reloads the JSON with a one-day max age of 86,400,000 ms. Any other status
	 * does nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if(playlistExpandable) {
			ActivityLifecycleHelper.onRestart();
			PlaylistStatus status = Radio6566_PlaylistManager.readStatus(this);
			if(status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if(status == PlaylistStatus.SAVED) {
				int rehydrationTimeMillis = 1 * 24 * 60 * 60 * 1000;
				loadPlaylist(rehydrationTimeMillis);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// restore list position
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityLifecycleHelper.onResume(this);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks that a configuration change is retaining this instance; onPause clears the flag.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Saves everything that onCreate restores. infoItem is saved only while a fetch is pending,
	 * which makes onCreate request a fresh playlist load. The scroll position is read from the
	 * open info dialog.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// save list state
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		
		if(infoItem != null) {
			outState.putParcelable("GettingTrackInfo", infoItem);
		}
		outState.putString("LastBad7Html", lastHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if(showingTrackInfo && infoDialogView!=null){
			View infoScrollView = infoDialogView.findViewById(R.id.scrollview);
			if(infoScrollView!=null){
				infoScrollY = infoScrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", infoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", infoTitle);
		outState.putString("TrackInfoAlbum", infoAlbum);
		outState.putString("TrackInfoArtist", infoArtist);
		outState.putString("TrackInfoYear", infoYear);
		outState.putString("TrackInfoShoutcast", infoShoutcast);
		outState.putString("TrackInfoDescription", infoDescription);
		outState.putBoolean("StartProgressWhenActionReady", progressPending);
		outState.putBoolean("NeedRefreshAction", refreshPending);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds the audio service, using a START intent that carries the player type, and the cache
	 * service, unless a bind is already done or pending. It registers the three receivers that
	 * onStop removes and then refreshes the now-playing display.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		ActivityLifecycleHelper.onStart(this);
		// apply theme index
		ActionBarHelper.updateTheme(getSupportActionBar(), themeIndex);
		// shared preferences for streaming option
		streamType = PodcastPreferences.getPlaybackMode(this);
		if(!serviceBound && !serviceBindRequested) {
            // bind to the service
			serviceBindRequested = true;
			Intent bindIntent = new Intent("com.mivorio.dev130378.app167669.audio.action.START", null, this, AudioService.class);
			bindIntent.putExtra("com.mivorio.dev130378.app167669.extra.PLAYER_TYPE", 3);
            bindService(bindIntent, audioConnection, BIND_AUTO_CREATE);
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
        }
		
		// Each receiver is registered only when its field is null. onStop sets the fields back to
		// null, so each onStart after an onStop registers the receivers again.
		if(audioReceiver == null){
	    	IntentFilter receiveFilter = new IntentFilter("com.mivorio.dev130378.app167669.broadcast.STATE_CHANGED");
			receiveFilter.addAction("com.mivorio.dev130378.app167669.broadcast.NOW_PLAYING_TEXT_CHANGED");
			receiveFilter.addAction("com.mivorio.dev130378.app167669.broadcast.POSITION_CHANGED");
			receiveFilter.addAction("com.mivorio.dev130378.app167669.broadcast.TRACK_CHANGED");
			receiveFilter.addAction("com.mivorio.dev130378.app167669.broadcast.ERROR");
			receiveFilter.addCategory(Intent.CATEGORY_DEFAULT);
			// create
			audioReceiver = new Radio6566$AudioServiceReceiver(this);
			if(audioReceiver != null) {
	            registerReceiver(audioReceiver, receiveFilter);
			}
		}

		if(ringtoneReceiver == null){
	    	IntentFilter receiveFilter = new IntentFilter("com.mivorio.dev130378.app167669.SetRingtoneService.RINGTONE_SET");
			receiveFilter.addAction("com.mivorio.dev130378.app167669.SetRingtoneService.ERROR");
			receiveFilter.addCategory(Intent.CATEGORY_DEFAULT);
			// create
			ringtoneReceiver = new Radio6566$SetRingtoneReceiver(this);
			if(ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, receiveFilter);
			}
		}
		// register playlist manager receiver
		if(playlistReceiver == null){
	    	IntentFilter receiveFilter = new IntentFilter("com.mivorio.dev130378.app167669.Radio6566.PlaylistManager.broadcast.PLAYLIST_LOADED");
			receiveFilter.addAction("com.mivorio.dev130378.app167669.Radio6566.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			receiveFilter.addAction("com.mivorio.dev130378.app167669.Radio6566.PlaylistManager.broadcast.PLAYLIST_SAVED");
			receiveFilter.addAction("com.mivorio.dev130378.app167669.Radio6566.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			receiveFilter.addAction("com.mivorio.dev130378.app167669.Radio6566.PlaylistManager.broadcast.ERROR");
			receiveFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Radio6566$PlaylistManagerReceiver(this);
			if(playlistReceiver != null) {
	            registerReceiver(playlistReceiver, receiveFilter);
			}
		}
		
		// get current state
		updateNowPlaying();
	}
	
	/**
	 * Saves an expandable playlist unless the manager is already saving, cancels the metadata
	 * task, unbinds both services and unregisters the receivers. It also drops view references,
	 * which are looked up again on next use.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if(playlistExpandable && !Radio6566_PlaylistManager.isSaving(this)) {
	        savePlaylistFile();
	    }
		
		if(metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
		}
		// stop listening to the service
		if(serviceBound || serviceBindRequested) {
			// Unbinds when a bind completed or is still pending. Both flags are reset together.
			unbindService(audioConnection);
			unbindService(cacheConnection);
            serviceBound = false;
            serviceBindRequested = false;
		}
		if(audioReceiver != null) {
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if(ringtoneReceiver != null){
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if(playlistReceiver != null){
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		
		// clear references
		trackTitleView = null;
		// setTrackTitle, the receivers and updatePlayPauseVisibility look these views up again
		// with findViewById when they are null.
		seekBar = null;
		hideRefreshProgress();
		
		ActivityLifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}
	
	/**
	 * True only with a bound service and a playlist that matches the service's playlist. The
	 * receivers and controls use it to decide whether service events concern this screen.
	 */
	final boolean isPlayingOurPlaylist(){
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
	}

	/**
	 * Finds the time view on first use and skips the update when the layout has no such view.
	 */
	void setTimeText(String string) {
		if(timeText == null){
			timeText = (TextView) findViewById(R.id.time_current);
		}
		if(timeText != null){
			timeText.setText(string);
		}
	}
	
	/**
	 * Refreshes the title, time and buttons from the service when it is playing this playlist. The
	 * title is set only when trackTitleView is null, which playTrack arranges. A position of -1
	 * shows 0:00, and while playing, progressTicker is posted one second later.
	 */
	final void updateNowPlaying(){
		if(audioService != null && isPlayingOurPlaylist()){
			if(audioService.hasCurrentTrack()) {
				if(trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int position = audioService.getPosition();
				if(position != -1) {
					setTimeText(TimeFormat.format(position));
				} else {
					setTimeText("0:00");
				}
				if(audioService.isPlaying() && timeText != null){
					timeText.postDelayed(progressTicker, 1000);
				}
			} else {
				setTimeText("0:00");
			}
	        updatePlayPauseVisibility(audioService.isPlaying());
		}
	}

	/**
	 * Saves the list scroll position and the playlist state to the preferences
	 */
	private void savePlaybackState() {
		int itemIndex = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		// top is the first visible row's offset, or 0 when the list has no children; updateAdapter
		// passes both values to setSelectionFromTop.
		int top = (v == null) ? 0 : v.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if(prefs != null){
			SharedPreferences.Editor editor = prefs.edit();
			if(editor != null){
				editor.putInt("listIndex", itemIndex);
				editor.putInt("listTop", top);
				if(playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}
    
    /**
     * Shows pause only when isPlaying is true and the service plays this playlist; in every other
     * case play is shown. Buttons are looked up again when their fields are null.
     */
    void updatePlayPauseVisibility(boolean isPlaying) {
    	boolean isCurrentPlaylist = isPlaying && isPlayingOurPlaylist();
        if(playButton == null) {
        	playButton = (ImageButton)findViewById(R.id.play);
        }
        if(playButton != null) {
        	if(isCurrentPlaylist){
        		playButton.setVisibility(View.GONE);
        	} else {
        		playButton.setVisibility(View.VISIBLE);
        	}
        }
        if(pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if(pauseButton != null) {
        	if(isCurrentPlaylist){
        		pauseButton.setVisibility(View.VISIBLE);
        	} else {
        		pauseButton.setVisibility(View.GONE);
        	}
        }
	}
	
	/**
	 * A null URI counts as not new, so no fetch starts for it.
	 */
	boolean isNewHtml(String newHtml) {
        // compare source w/last known value
		return newHtml != null && !newHtml.equals(lastHtml);
	}

	/**
	 * Applies the mode to both the screen's playlist and the service's playlist, which can be
	 * different objects. It then stores the mode name under PLAYLIST_MODE for getPlaylistMode. The
	 * toast appears only for non-empty text, and menu items pass null.
	 */
	private void setPlaylistMode(PlaylistMode mode, String toastText) {
		if(playlist != null){
			playlist.setPlaylistMode(mode);
		}
		Playlist serviceList = null;
		if(audioService != null){
			serviceList = audioService.getPlaylist();
		}
		if(serviceList != null){
			serviceList.setPlaylistMode(mode);
		}
		SharedPreferences store = getSharedPreferences("com.mivorio.dev130378.app167669.AudioActivity", MODE_PRIVATE);
		if(store != null) {
			SharedPreferences.Editor editor = store.edit();
			if(editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}

		// show toast
		if(toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}
	
	/**
	 * Sets repeat on the service and on the screen's playlist and stores the mode name under
	 * REPEAT_MODE. Menu items pass null, which skips the toast.
	 */
	private void setRepeatMode(RepeatMode mode, String toastText) {
		if(audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if(playlist != null) {
			playlist.setRepeatMode(mode);
		}

		SharedPreferences store = getSharedPreferences("com.mivorio.dev130378.app167669.AudioActivity", MODE_PRIVATE);
		if(store != null) {
			SharedPreferences.Editor editor = store.edit();
			if(editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		// show toast
		if(toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}

	/**
	 * Creates one Toast lazily and reuses it for every later message.
	 */
	private void showToast(String text) {
		if(text != null && text.length() > 0) {
			if(statusToast == null) {
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if(statusToast != null) {
				statusToast.setText(text);
				statusToast.show();
			}
		}
	}

	/**
	 * Any type other than ringtone, notification or alarm throws IllegalArgumentException;
	 * setAsRingtone is only called with these three types.
	 */
	private String getRingtoneLabel(int type) {
		String ret;
		switch(type) {
		case RingtoneManager.TYPE_RINGTONE:
			ret = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			ret = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			ret = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return ret;
	}

	/**
	 * Checks, in order, for mounted external storage, a playlist, a valid index with an item, a
	 * source that is not a live stream, and phone service when the type is ringtone. Each failed
	 * check shows its own toast. On success, SetRingtoneService receives the item, the playlist
	 * folder and the type.
	 */
	private void setAsRingtone(int index, final int type) {
		String status = Environment.getExternalStorageState();
		if(!Environment.MEDIA_MOUNTED.equals(status)) {
			// show error
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneLabel(type)), Toast.LENGTH_LONG).show();
		} else if(playlist != null) {
			// get item
			AudioItem item = null;
			if(playlist.isValidIndex(index)) {
				item = playlist.getItem(index);
			}
			// pass item to service
			if(item != null) {
				
				if(!item.getSource().isLiveStream()) {
					
						if(hasPhoneService() || type != RingtoneManager.TYPE_RINGTONE){
							Intent ringToneIntent = new Intent(this, SetRingtoneService.class);
							ringToneIntent.putExtra("com.mivorio.dev130378.app167669.SetRingtoneService.AUDIO_ITEM", item);
		    				ringToneIntent.putExtra("com.mivorio.dev130378.app167669.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
		    				ringToneIntent.putExtra("com.mivorio.dev130378.app167669.SetRingtoneService.RINGTONE_TYPE", type);
		    				startService(ringToneIntent);
		    			} else {
		    				Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
		    			}
				} else {
					// show msg
					Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneLabel(type)), Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Stores the text in statusText even when no title view exists, so the text still survives
	 * rotation.
	 */
	final void setTrackTitle(String text) {
        // store
		statusText = text;
		// set text
		if(trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if(trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	/**
	 * Asks the playlist manager to load the JSON file with the given max age in milliseconds. The
	 * playlist receiver reacts to the manager's LOADED, NOT_LOADED and ERROR broadcasts.
	 */
	private void loadPlaylist(long expireTime) {
        Intent loadListIntent = new Intent("com.mivorio.dev130378.app167669.Radio6566.PlaylistManager.action.LOAD", null, this, Radio6566_PlaylistManager.class);
        loadListIntent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.FILENAME", "Radio6566_playlist.json");
        loadListIntent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.MAX_AGE_MILLISECS", expireTime);
        startService(loadListIntent);
	}

	/*
	 * Asks the playlist manager to expand the playlist from the resource arrays and save it
	 */
	final void expandPlaylist() {
	Intent expandIntent = new Intent("com.mivorio.dev130378.app167669.Radio6566.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio6566_PlaylistManager.class);
	// A playlist built without tracks is placed in the manager's static holder first. The intent
	// then carries the resource array ids and asks the manager to save after expanding.
	Playlist pl = new PlaylistBuilder(this).setName("Radio6566/radio_playlist_167669_130378_6566")
		.setSource(PlaylistSource.AUTOMATIC)
		.setPlaylistMode(getPlaylistMode())
		.setRepeatMode(RepeatMode.OFF)
		.setOwner(getClass().getName())
		.build();
	if(pl != null){
		Radio6566_PlaylistManager.setCurrentPlaylist(pl);
		expandIntent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.FILES_RES_ID", R.array.Radio6566_track_files);
		expandIntent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio6566_track_titles);
		expandIntent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio6566_track_descriptions);
		expandIntent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio6566_track_types);
		expandIntent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.FILENAME", "Radio6566_playlist.json");
		expandIntent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(expandIntent);
		// show refresh progress when the action is defined
		showRefreshProgress();
	} else {
		// If the builder returns null, the current list is redrawn and an error toast is shown.
		Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
		updateAdapter(getListView());
	}
	}
	
	/**
	 * Syncs a loaded or expanded playlist with the playlist of the audio service.
	 * @param newPlaylist
	 */
	void updateCurrentPlaylist(Playlist newPlaylist) {
		if(audioService != null && newPlaylist != null) {
        	Playlist acqPlaylist = audioService.getPlaylist();
        	if(acqPlaylist != null) {
        		Playlist.prepare();
        		// When the service holds a different playlist object, that playlist must match
        		// newPlaylist; otherwise nothing changes, not even the service's playlist.
        		if(!acqPlaylist.isSameAs(playlist)) {
        			if(!acqPlaylist.matches(newPlaylist)) {
        				return;
        			}
        			// get the service's current index in its list
        			int assMarkedIndex = acqPlaylist.getCurrentIndex();
        			// The service's own index is trusted only if it points at the item the service
        			// is playing. Otherwise the current item is looked up in newPlaylist, first
        			// exactly and then by URI. For example, a service at index 3 whose playing
        			// track now sits at 5 gives 5.
        			if(assMarkedIndex == -1 || !AudioItem.isSameItem(acqPlaylist.getItem(assMarkedIndex), audioService.getCurrentItem())) {
        				AudioItem currentItem = audioService.getCurrentItem();
        				if(currentItem != null) {
        					assMarkedIndex = newPlaylist.indexOf(currentItem);
        					if(assMarkedIndex == -1) {
        						// no exact matches so try to match uri only
        						assMarkedIndex = newPlaylist.indexOfUri(currentItem.getUri());
        					}
        				} else {
        					assMarkedIndex = -1;
        				}
        			}
        			// An index that was not found (-1) leaves newPlaylist's own current index as
        			// it is.
        			if(newPlaylist.isValidIndex(assMarkedIndex)) {
        				newPlaylist.setCurrentIndex(assMarkedIndex);
        			}
        		}
				// store state from service
        		newPlaylist.setPlayerState(audioService.getState());
        	}
            // Reached whenever the service exists and the early return was not taken; a service
            // without a playlist simply receives newPlaylist.
            audioService.setPlaylist(newPlaylist);
            audioService.prepare();
		}
	}

	/**
	 * The manager reads the playlist from its static holder, so the holder is set before the SAVE
	 * intent starts.
	 */
	final void savePlaylistFile() {
        Intent intent = new Intent("com.mivorio.dev130378.app167669.Radio6566.PlaylistManager.action.SAVE", null, this, Radio6566_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.FILENAME", "Radio6566_playlist.json");
        Radio6566_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
    
}
