package com.mivorio.dev130378.app167669;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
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
 * List screen for one radio playlist. onStart binds to AudioService
 * and AudioCacheService and registers the player and playlist-manager receivers; onStop undoes each
 * of them. Context-menu item ids are adapter positions, and listOffset turns them into playlist
 * indexes.
 */
public class Radio15608 extends SherlockListActivity implements View.OnClickListener {
	private static final String P = "com.mivorio.dev130378.app167669.";
	private static final String MANAGER = P + "Radio15608.PlaylistManager.";
	private static final String EXTRA = P + "PlaylistManager.extra.";
	private static final String FOLDER = "Radio15608/radio_playlist_167669_130378_15608";
	private static final String FILENAME = "Radio15608_playlist.json";
	private static final long ONE_DAY = 24L * 60L * 60L * 1000L;

	private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();

	private int themeId = -1;
	private Toast statusToast;
	private int listOffset;
	boolean serviceBound;
	private boolean serviceBinding;
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareProviderEnabled = false;

	private final Handler handler = new Handler();
	private ServiceConnection playerConnection = new PlaybackServiceConnection(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection2(this);
	ControlsHelper loadingIndicator = new ControlsHelper(new ToggleVisibilityTask(this));
	Runnable positionUpdater = new ProgressUpdateTask2(this);
	boolean blinkVisible;
	TrackCacheSyncTask loadTask;

	private View trackInfoView;
	private MenuItem refreshMenuItem;
	private Parcelable listState;
	private boolean progressPending;
	private boolean refreshPending;
	private boolean playlistExpandable;
	boolean showingTrackInfo;
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	String trackInfoImage;
	AudioItem trackInfoItem;
	TrackInfoTask2 trackInfoTask;
	volatile String lastHtml;
	boolean pendingStateSync;

	Playlist playlist;
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView trackTitleView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	String statusText;
	AudioService audioService;
	AudioCacheService cacheService;
	boolean cacheBound;
	private AudioServiceReceiver audioServiceReceiver;
	private PlaylistManagerReceiver playlistReceiver;

	/**
	 * The audio connection hands this to AudioService.setPlaybackMode: this screen plays no
	 * cached copies.
	 */
	static boolean usesAudioCache() {
		return false;
	}

	/**
	 * Plain-text ACTION_SEND: the service's track title (not the "no track" placeholder) and the
	 * item's URI where the item allows it; else the playlist's current item; else the app title.
	 */
	private Intent createShareIntent() {
		String subject = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String trackTitle = audioService.getNowPlayingText();
			if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
				subject = getString(R.string.listening_to, trackTitle);
			}
			AudioItem ai = audioService.getCurrentItem();
			if (ai != null && ai.shouldShareUri()) {
				if (subject.length() > 0) {
					subject += " ";
				}
				subject += ai.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			subject = getNowPlayingText(playlist.getCurrentItem());
		}
		if (subject.length() == 0) {
			subject = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
		}
		return textIntent(subject);
	}

	private static Intent textIntent(String text) {
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("text/plain");
		i.putExtra(Intent.EXTRA_TEXT, text);
		return i;
	}

	/** Sends one of AudioService's actions (pause, stop, next, ...) while the service is bound. */
	private void startAudioAction(String action) {
		startService(new Intent(action, null, this, audioService.getClass()));
	}

	@Override
	public void onBackPressed() {
		ActivityLifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if (v == null) {
			return;
		}
		int id = v.getId();
		if (id == R.id.play) {
			if (audioService != null) {
				// The service gets this screen's playlist first, so play starts on this list.
				audioService.setPlaylist(playlist);
				audioService.prepare();
				Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				i.putExtra(P + "extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
				i.putExtra(P + "extra.PLAYER_TYPE", 3);
				startService(i);
			}
		} else if (id == R.id.pause || id == R.id.stop) {
			if (audioService != null) {
				startAudioAction(id == R.id.pause ? audioService.getPauseAction() : audioService.getStopAction());
			}
		} else if (id == R.id.prev || id == R.id.next) {
			// Through the service when it is on this playlist; otherwise only the selection moves.
			boolean next = id == R.id.next;
			if (isPlayingPlaylist()) {
				startAudioAction(next ? audioService.getNextAction() : audioService.getPreviousAction());
			} else if (playlist != null) {
				if (next) {
					playlist.next(AdvanceReason.MANUAL);
				} else {
					playlist.previous();
				}
				notifyListChanged();
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else if (id == R.id.indicator_shuffle_box) {
			if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
				setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
			} else {
				setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			}
		} else if (id == R.id.indicator_repeat_box) {
			RepeatMode repeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
			switch (repeatMode) {
			case OFF:
				setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
				break;
			case ONE_TRACK:
				setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
				break;
			default:
				setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
				break;
			}
		}
	}

	private void notifyListChanged() {
		BaseAdapter adapter = (BaseAdapter) getListAdapter();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Group ids: 1 ringtone, 2 notification, 3 alarm (each behind its flag), 4 share, 6 track
	 * info. An id of -1, or an unknown group, goes to super.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		int index = item.getItemId();
		if (index == -1) {
			return super.onContextItemSelected(item);
		}
		index += listOffset;
		switch (item.getGroupId()) {
		case 1:
			if (ringtoneEnabled) {
				setAsSound(index, RingtoneManager.TYPE_RINGTONE);
			}
			break;
		case 2:
			if (notificationEnabled) {
				setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
			}
			break;
		case 3:
			if (alarmEnabled) {
				setAsSound(index, RingtoneManager.TYPE_ALARM);
			}
			break;
		case 4:
			if (shareEnabled) {
				if (playlist == null) {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				} else if (playlist.getItem(index) == null) {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				} else {
					String subject = getNowPlayingText(playlist.getItem(index));
					if (subject.length() == 0) {
						subject = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
					}
					startActivity(textIntent(subject));
				}
			}
			break;
		case 6:
			if (playlist != null && playlist.getItem(index) != null) {
				// onPrepareDialog(3) reads trackInfoItem and starts the fetch.
				trackInfoItem = playlist.getItem(index);
				showDialog(3);
			}
			break;
		default:
			return super.onContextItemSelected(item);
		}
		return true;
	}

	/**
	 * The controls are inflated and wired, then the theme is set. Saved state is restored before
	 * choosing between waiting for the playlist manager, loading the saved expandable playlist and
	 * building the fixed playlist from resources.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(-1);
			View inflated = stub.inflate();
			TextView titleView = inflated == null ? null : (TextView) inflated.findViewById(R.id.track_title);
			if (titleView != null) {
				titleView.setTextColor(Color.parseColor("#bebebe"));
			}
		}
		playButton = (ImageButton) findViewById(R.id.play);
		pauseButton = (ImageButton) findViewById(R.id.pause);
		for (View button : new View[] { playButton, pauseButton, findViewById(R.id.stop) }) {
			if (button != null) {
				button.setOnClickListener(this);
			}
		}

		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}
		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ActionBarHelper.setupHomeButton(ab, false, homeAsUpHelper.shouldUseHomeAsUp(this, "button_grid"));
			ActionBarHelper.applyTheme(this, ab, themeId);
		}

		ListView lv = getListView();
		registerForContextMenu(lv);
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(0x7F333333);
		}

		boolean shouldGetInfo = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastHtml = savedInstanceState.getString("LastBad7Html");
			trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			shouldGetInfo = trackInfoItem != null || showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			refreshPending = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		pendingStateSync = false;

		// While the manager is loading or expanding, no second load starts; the spinner shows
		// only while it expands.
		if (Radio15608_PlaylistManager.isLoading(this)) {
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio15608_track_types, R.array.Radio15608_track_files);
				refreshPending = playlistExpandable;
			}
			if (Radio15608_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		} else {
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio15608_track_types, R.array.Radio15608_track_files);
			if (playlistExpandable) {
				refreshPending = true;
				// A saved list up to a day old, any age while track info is shown or pending.
				loadPlaylist((showingTrackInfo || shouldGetInfo) ? 0L : ONE_DAY);
			} else {
				playlist = newPlaylistBuilder()
						.setTracks(this, R.array.Radio15608_track_files, R.array.Radio15608_track_titles, R.array.Radio15608_track_descriptions, R.array.Radio15608_track_types)
						.build();
				updateList(lv);
			}
		}
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityLifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		EulaChecker.showEula(this);
	}

	private PlaylistBuilder newPlaylistBuilder() {
		return new PlaylistBuilder(this).setName(FOLDER).setSource(PlaylistSource.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF)
				.setOwner(getClass().getName());
	}

	/**
	 * Item ids are adapter positions; the group ids match onContextItemSelected. The ringtone entry
	 * needs a phone.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem ai = playlist.getItem(position);
			if (ai != null) {
				menu.setHeaderTitle(ai.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled && hasPhone()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * 3: progress while track info is fetched; 2: the track info; 0: the common dialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 3:
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new CancelTaskDialogListenerAlt(this));
			return progressDialog;
		case 2:
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			return new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new DialogClickListenerAlt(this))
					.setOnCancelListener(new DialogCancelListenerAlt(this)).create();
		case 0:
			return DialogFactory.createDialog(this);
		default:
			return super.onCreateDialog(id);
		}
	}

	/**
	 * The share item goes unless the provider is enabled. The refresh item stays only for an
	 * expandable playlist, and a spinner asked for before the menu existed shows now.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		if (shareProviderEnabled) {
			MenuItem mi = menu.findItem(R.id.share);
			ShareActionProvider sap = mi == null ? null : (ShareActionProvider) mi.getActionProvider();
			if (sap != null) {
				sap.setShareHistoryFileName("share_history.xml");
				sap.setShareIntent(createShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		if (refreshPending) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		ActivityLifecycleHelper.onDestroy(this);
		super.onDestroy();
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		audioService = null;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int playIndex = position + listOffset;
		if (playIndex >= 0) {
			playTrackAt(playIndex);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		int id = item.getItemId();
		if (id == R.id.stop) {
			if (audioService != null) {
				startAudioAction(audioService.getStopAction());
			}
		} else if (id == R.id.refresh) {
			// The scroll position is saved so updateList restores it after expanding.
			savePlaylistState();
			expandPlaylist();
		} else if (id == R.id.share) {
			startActivity(createShareIntent());
		} else if (id == R.id.shuffle_mode_on || id == R.id.shuffle_mode_off) {
			setPlaylistMode(id == R.id.shuffle_mode_on ? PlaylistMode.SHUFFLE : PlaylistMode.SEQUENTIAL, null);
			handled = false;
		} else if (id == R.id.repeat_mode_off || id == R.id.repeat_mode_single || id == R.id.repeat_mode_all) {
			handled = playlist != null;
			if (handled) {
				setRepeatMode(id == R.id.repeat_mode_off ? RepeatMode.OFF
						: id == R.id.repeat_mode_single ? RepeatMode.ONE_TRACK : RepeatMode.ALL_TRACKS, null);
			}
		} else if (id == R.id.goto_current_track) {
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
		} else {
			handled = false;
		}
		// Home/up is tried before handing the item to super.
		return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		ActivityLifecycleHelper.onPause(this);
		super.onPause();
		savePlaylistState();
	}

	/**
	 * Dialog 2 fills the info sections; dialog 3 starts the metadata fetch for trackInfoItem.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView tv = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (tv != null) {
					tv.setText(trackInfoTitle == null || trackInfoTitle.length() == 0
							? getString(R.string.track_has_no_title) : trackInfoTitle);
				}
				showSection(R.id.artist_heading, R.id.artist_line, R.id.artist_text, trackInfoArtist);
				showSection(R.id.album_heading, R.id.album_line, R.id.album_text, trackInfoAlbum);
				showSection(R.id.year_heading, R.id.year_line, R.id.year_text, trackInfoYear);
				showSection(R.id.shoutcast_heading, R.id.shoutcast_line, R.id.shoutcast_text, trackInfoShoutcast);
				if (showSection(R.id.description_heading, R.id.description_line, R.id.description_text, trackInfoDescription)) {
					ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
					if (sv != null) {
						// Posted so the scroll happens after the dialog has been laid out.
						sv.post(new ScrollToPositionTaskAlt(this, sv));
					}
				}
			}
		} else if (id == 3) {
			// A live stream is asked only when its URI differs from lastHtml; otherwise empty
			// metadata is posted at once. trackInfoTask is kept so onDestroy can cancel it.
			final AudioItem item = trackInfoItem;
			if (item == null) {
				handler.post(new ShowToastErrorTask(this));
			} else if (item.getSource().isLiveStream()) {
				if (isNewHtml(item.getUri())) {
					MetadataTask4 task = new MetadataTask4(new ItemResultListenerAlt(this, item));
					trackInfoTask = task;
					task.execute(item.getUri());
				} else {
					showTrackInfo(item, ShoutcastMetadata.empty());
				}
			} else if (item.isAsset()) {
				MetadataTask task = new MetadataTask(new TrackInfoLoadedListenerAlt(this, item));
				trackInfoTask = task;
				try {
					String folder = playlist != null ? playlist.getFolder() : FOLDER;
					String path = folder != null && folder.length() > 0 ? folder + "/" + item.getUri() : item.getUri();
					AssetFileDescriptor afd = getAssets().openFd(path);
					task.execute(new AssetFileDescriptor[] { afd });
				} catch (IOException e) {
					// The task and item are cleared before the fallback is posted, so a later
					// request starts fresh.
					cancelTrackInfoRequest();
					clearTrackInfo();
					handler.post(new ApplyTrackInfoTaskAlt(this, item));
				}
			} else {
				MetadataTask2 task = new MetadataTask2(new TrackInfoLoadedListenerAlt(this, item));
				trackInfoTask = task;
				task.execute(new String[] { item.getUri() });
			}
		}
	}

	/**
	 * Shows a heading, its divider and its text, or hides all three when the text is empty. True
	 * when shown.
	 */
	private boolean showSection(int headingId, int lineId, int textId, String text) {
		boolean show = text != null && text.length() > 0;
		int visibility = show ? View.VISIBLE : View.GONE;
		for (int viewId : new int[] { headingId, lineId, textId }) {
			View view = trackInfoView.findViewById(viewId);
			if (view != null) {
				view.setVisibility(visibility);
			}
		}
		TextView tv = (TextView) trackInfoView.findViewById(textId);
		if (show && tv != null) {
			tv.setText(text);
		}
		return show;
	}

	/**
	 * Only expandable playlists reload: EXPANDED expands again, SAVED loads the file.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			ActivityLifecycleHelper.onRestart();
			PlaylistStatus status = Radio15608_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(ONE_DAY);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityLifecycleHelper.onResume(this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putString("LastBad7Html", lastHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View v = trackInfoView.findViewById(R.id.scrollview);
			if (v != null) {
				trackInfoScrollY = v.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", progressPending);
		outState.putBoolean("NeedRefreshAction", refreshPending);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds AudioService, and the audio cache with it, only once: serviceBinding blocks a second
	 * bind while the connection callback is pending.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		ActivityLifecycleHelper.onStart(this);
		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
		if (!serviceBound && !serviceBinding) {
			serviceBinding = true;
			Intent i = new Intent(P + "audio.action.START", null, this, AudioService.class);
			i.putExtra(P + "extra.PLAYER_TYPE", 3);
			bindService(i, playerConnection, Context.BIND_AUTO_CREATE);
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
		}
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter(P + "broadcast.STATE_CHANGED");
			filter.addAction(P + "broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction(P + "broadcast.POSITION_CHANGED");
			filter.addAction(P + "broadcast.TRACK_CHANGED");
			filter.addAction(P + "broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver(this);
			registerReceiver(audioServiceReceiver, filter);
		}
		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter(MANAGER + "broadcast.PLAYLIST_LOADED");
			filter.addAction(MANAGER + "broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction(MANAGER + "broadcast.PLAYLIST_SAVED");
			filter.addAction(MANAGER + "broadcast.PLAYLIST_EXPANDED");
			filter.addAction(MANAGER + "broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver(this);
			registerReceiver(playlistReceiver, filter);
		}
		updateNowPlaying();
	}

	/**
	 * An expandable playlist is saved unless the manager is saving. The cached views
	 * are dropped so they are looked up again after a restart.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (playlistExpandable && !Radio15608_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		if (serviceBound || serviceBinding) {
			unbindService(playerConnection);
			unbindService(cacheConnection);
			serviceBound = false;
			serviceBinding = false;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		ActivityLifecycleHelper.onStop(this);
	}

	/**
	 * True only when the service is bound and holds this playlist.
	 */
	final boolean isPlayingPlaylist() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Title "Song", album "A", year "1999" give "Song (A, 1999)", then the URI when the item shares
	 * it; without a title, the URI alone. Always wrapped in listening_to.
	 */
	private String getNowPlayingText(AudioItem ai) {
		String title = "";
		if (ai != null && ai.getTitle() != null && ai.getTitle().length() > 0) {
			StringBuilder details = new StringBuilder();
			for (String part : new String[] { ai.getAlbum(), ai.getArtist(), ai.getYear() }) {
				if (part != null && part.length() > 0) {
					details.append(details.length() > 0 ? ", " : "").append(part);
				}
			}
			title = details.length() > 0 ? ai.getTitle() + " (" + details + ")" : ai.getTitle();
			if (ai.shouldShareUri()) {
				title += " " + ai.getUri();
			}
		} else if (ai != null && ai.getUri() != null) {
			title = ai.getUri();
		}
		return getString(R.string.listening_to, title);
	}

	/**
	 * Saves the first visible row and its offset, and the player state and current track.
	 */
	private void savePlaylistState() {
		ListView lv = getListView();
		View v = lv.getChildAt(0);
		SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
		editor.putInt("listIndex", lv.getFirstVisiblePosition());
		editor.putInt("listTop", v == null ? 0 : v.getTop());
		if (playlist != null) {
			editor.putString("playerState", playlist.getPlayerState().name());
			editor.putInt("currentTrack", playlist.getCurrentIndex());
		}
		editor.commit();
	}

	private boolean hasPhone() {
		TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	private String getTypeLabel(int type) {
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			return getString(R.string.ringtone);
		case RingtoneManager.TYPE_NOTIFICATION:
			return getString(R.string.notification_sound);
		case RingtoneManager.TYPE_ALARM:
			return getString(R.string.alarm_sound);
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
	}

	/**
	 * Needs mounted external storage; live streams are refused, and the ringtone type without a
	 * phone. SetRingtoneService does the work.
	 */
	private void setAsSound(int position, int type) {
		AudioItem item = playlist != null && playlist.isValidIndex(position) ? playlist.getItem(position) : null;
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeLabel(type)), Toast.LENGTH_LONG).show();
		} else if (playlist == null) {
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		} else if (item == null) {
			Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
		} else if (item.getSource().isLiveStream()) {
			Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeLabel(type)), Toast.LENGTH_LONG).show();
		} else if (!hasPhone() && type == RingtoneManager.TYPE_RINGTONE) {
			Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
		} else {
			Intent set = new Intent(this, SetRingtoneService.class);
			set.putExtra(P + "SetRingtoneService.AUDIO_ITEM", item);
			set.putExtra(P + "SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
			set.putExtra(P + "SetRingtoneService.RINGTONE_TYPE", type);
			startService(set);
		}
	}

	/**
	 * Hands this playlist to the service and plays the track at index; binds first if needed.
	 */
	void playTrackAt(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		AudioItem ai = (AudioItem) getListAdapter().getItem(index);
		if (ai != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.prepare();
			audioService.setAutoResume(false);
			Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			i.putExtra(P + "extra.TRACK_INDEX", index);
			startService(i);
			trackTitleView = null;
			if (!serviceBound) {
				serviceBinding = true;
				bindService(i, playerConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateNowPlaying();
			}
		}
	}

	/**
	 * Clears the task and item, then shows the result on the handler's thread.
	 */
	void showTrackInfo(AudioItem item, ShoutcastMetadata md) {
		cancelTrackInfoRequest();
		clearTrackInfo();
		handler.post(new ApplyRadioInfoTask(this, item, md));
	}

	boolean isNewHtml(String uri) {
		return uri != null && !uri.equals(lastHtml);
	}

	/**
	 * Asks isNewHtml about the item whose metadata was just shown; lastHtml is set only when a
	 * status page fails.
	 */
	boolean loadTrackInfo(String uri) {
		return isNewHtml(uri);
	}

	/** Drops the item whose track info is being fetched. */
	void clearTrackInfo() {
		trackInfoItem = null;
	}

	/** Drops the running track-info task. */
	void cancelTrackInfoRequest() {
		trackInfoTask = null;
	}

	/** Dialog 2 opens at its top. */
	void updateTrackInfoView() {
		trackInfoScrollY = 0;
	}

	/** Plays the first track once the service is bound, when a start asked for it. */
	void applyPendingState() {
		playTrackAt(0);
	}

	void clearPendingState() {
		pendingStateSync = false;
	}

	/** The cache service is gone: its sync task is dropped. */
	void resetCacheState() {
		loadTask = null;
	}

	/**
	 * One Toast is reused, so a new message replaces the old one.
	 */
	private void showToast(String msg) {
		if (msg != null && msg.length() > 0) {
			if (statusToast == null) {
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			statusToast.setText(msg);
			statusToast.show();
		}
	}

	void setTimeText(String s) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(s);
		}
	}

	final void setTrackTitle(String text) {
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	/**
	 * The manager gets an unexpanded playlist and the resource ids, expands and saves it, and
	 * answers PLAYLIST_EXPANDED.
	 */
	final void expandPlaylist() {
		Playlist list = newPlaylistBuilder().build();
		if (list != null) {
			Radio15608_PlaylistManager.setCurrentPlaylist(list);
			Intent expand = new Intent(MANAGER + "action.EXPAND", null, getApplicationContext(), Radio15608_PlaylistManager.class);
			expand.putExtra(EXTRA + "FILES_RES_ID", R.array.Radio15608_track_files);
			expand.putExtra(EXTRA + "TITLES_RES_ID", R.array.Radio15608_track_titles);
			expand.putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Radio15608_track_descriptions);
			expand.putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Radio15608_track_types);
			expand.putExtra(EXTRA + "FILENAME", FILENAME);
			expand.putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
			startService(expand);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateList(getListView());
		}
	}

	/**
	 * Acts only while the service plays this playlist: title, time ("0:00" without a position),
	 * the time ticker while playing, and the play/pause buttons.
	 */
	final void updateNowPlaying() {
		if (isPlayingPlaylist()) {
			if (audioService.hasCurrentTrack()) {
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int position = audioService.getPosition();
				setTimeText(position != -1 ? TimeFormat.format(position) : "0:00");
				if (audioService.isPlaying() && currentTimeView != null) {
					currentTimeView.postDelayed(positionUpdater, 1000);
				}
			} else {
				setTimeText("0:00");
			}
			updatePlayButtons(audioService.isPlaying());
		}
	}

	private void loadPlaylist(long maxAgeMillis) {
		Intent load = new Intent(MANAGER + "action.LOAD", null, this, Radio15608_PlaylistManager.class);
		load.putExtra(EXTRA + "FILENAME", FILENAME);
		load.putExtra(EXTRA + "MAX_AGE_MILLISECS", maxAgeMillis);
		startService(load);
	}

	final void savePlaylist() {
		Intent save = new Intent(MANAGER + "action.SAVE", null, this, Radio15608_PlaylistManager.class);
		save.putExtra(EXTRA + "FILENAME", FILENAME);
		// The playlist goes through the manager's static field.
		Radio15608_PlaylistManager.setCurrentPlaylist(playlist);
		startService(save);
	}

	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressPending = false;
	}

	/**
	 * The saved PLAYLIST_MODE, else this list's mode, else the service's.
	 */
	final PlaylistMode getPlaylistMode() {
		String saved = getSharedPreferences(P + "AudioActivity", Context.MODE_PRIVATE).getString("PLAYLIST_MODE", null);
		if (saved != null) {
			return PlaylistMode.valueOf(saved);
		}
		return playlist != null ? playlist.getPlaylistMode() : audioService != null ? audioService.getPlaylistMode() : PlaylistMode.SEQUENTIAL;
	}

	/**
	 * Creates the adapter or swaps its playlist, restores the scroll from preferences, and once
	 * after pendingStateSync plays track 0 when the service is preparing or paused on another list.
	 */
	void updateList(ListView lv) {
		if (lv == null) {
			return;
		}
		if (getListAdapter() == null) {
			setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio15608));
		} else {
			((PlaylistAdapter) getListAdapter()).setPlaylist(playlist);
		}
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		lv.setSelectionFromTop(prefs.getInt("listIndex", 0), prefs.getInt("listTop", 0));
		if (pendingStateSync && playlist != null && audioService != null) {
			boolean matched = playlist.isSamePlaylist(audioService.getPlaylist());
			if (audioService.isIdle() || (audioService.isPaused() && !matched)) {
				playTrackAt(0);
			}
			pendingStateSync = false;
		}
	}

	private void setRepeatMode(RepeatMode mode, String msg) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		getSharedPreferences(P + "AudioActivity", Context.MODE_PRIVATE).edit().putString("REPEAT_MODE", mode.name()).commit();
		showToast(msg);
	}

	/**
	 * The service's own playlist gets the mode too, since it may be another object.
	 */
	private void setPlaylistMode(PlaylistMode mode, String msg) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		if (audioService != null && audioService.getPlaylist() != null) {
			audioService.getPlaylist().setPlaylistMode(mode);
		}
		getSharedPreferences(P + "AudioActivity", Context.MODE_PRIVATE).edit().putString("PLAYLIST_MODE", mode.name()).commit();
		showToast(msg);
	}

	/**
	 * Exactly one of play and pause shows; pause only while playing this playlist.
	 */
	void updatePlayButtons(boolean isPlaying) {
		boolean playing = isPlaying && isPlayingPlaylist();
		if (playButton != null) {
			playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Before the menu exists the request waits in progressPending for onCreateOptionsMenu.
	 */
	final void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}

	/**
	 * Fills the track info from the item and the stream's metadata: the song after a blank line,
	 * then online or offline and the listener and bitrate lines.
	 */
	final void setTrackInfoFromMetadata(AudioItem item, ShoutcastMetadata metadata) {
		trackInfoTitle = item.getTitle();
		trackInfoShoutcast = "";
		if (metadata != null && metadata != ShoutcastMetadata.empty()) {
			String separator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				trackInfoTitle += separator + separator + metadata.getSongTitle();
			}
			trackInfoShoutcast = getString(metadata.getStatus() != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)
					+ separator + getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners())
					+ separator + getString(R.string.metadata_peak_listeners, metadata.getPeakListeners())
					+ separator + getString(R.string.metadata_max_listeners, metadata.getMaxListeners())
					+ separator + getString(R.string.metadata_bitrate, metadata.getBitrate());
		}
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * True only with a bound cache service, a non-empty URI and an existing cached file.
	 */
	final boolean isCached(String uri) {
		return cacheService != null && uri != null && uri.length() > 0
				&& new File(cacheService.getFilePath(uri)).exists();
	}

	/**
	 * Hands a new playlist to the service, keeping the service's current track selected and its
	 * state.
	 */
	final void updateServicePlaylist(Playlist list) {
		if (audioService == null || list == null) {
			return;
		}
		Playlist current = audioService.getPlaylist();
		if (current != null) {
			if (!current.isIdentical(playlist)) {
				if (!current.isSamePlaylist(list)) {
					return;
				}
				// Where the service's index does not point at its item, the item is looked up by
				// value, then by URI.
				int index = current.getCurrentIndex();
				AudioItem currentItem = audioService.getCurrentItem();
				if (index == -1 || !AudioItem.isSameItem(current.getItem(index), currentItem)) {
					index = currentItem == null ? -1 : list.indexOf(currentItem);
					if (index == -1 && currentItem != null) {
						index = list.indexOfUri(currentItem.getUri());
					}
				}
				if (list.isValidIndex(index)) {
					list.setCurrentIndex(index);
				}
			}
			list.setPlayerState(audioService.getState());
		}
		audioService.setPlaylist(list);
		audioService.prepare();
	}

	/** The time stops blinking and shows. */
	final void stopLoadingIndicator() {
		if (loadingIndicator != null && currentTimeView != null) {
			loadingIndicator.stopBlinking();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/** The time blinks while the service is paused on this playlist. */
	final void resumePlayback() {
		if (loadingIndicator != null) {
			loadingIndicator.startBlinking();
		}
	}

	final void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setTimeText("0:00");
	}

	/**
	 * Follows AudioService broadcasts while the service plays this screen's playlist.
	 */
	static final class AudioServiceReceiver extends BroadcastReceiver {
		private final Radio15608 activity;

		AudioServiceReceiver(Radio15608 activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!activity.isPlayingPlaylist()) {
				return;
			}
			String noTrack = activity.getString(R.string.no_track);
			if ((P + "broadcast.STATE_CHANGED").equals(action)) {
				// valueOf throws when the STATE extra is missing or not a PlayerState name.
				switch (PlayerState.valueOf(intent.getStringExtra(P + "extra.STATE"))) {
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					activity.updatePlayButtons(true);
					activity.stopLoadingIndicator();
					activity.resetSeekBar();
					break;
				case Stopped:
					activity.resetSeekBar();
					activity.updatePlayButtons(false);
					activity.stopLoadingIndicator();
					if (activity.statusText != null && !activity.statusText.equals(noTrack)) {
						activity.setTrackTitle("");
					}
					break;
				case Playing:
					activity.updateNowPlaying();
					activity.updatePlayButtons(true);
					activity.stopLoadingIndicator();
					break;
				case Paused:
					activity.updatePlayButtons(false);
					activity.resumePlayback();
					break;
				}
				activity.notifyListChanged();
			} else if ((P + "broadcast.POSITION_CHANGED").equals(action)) {
				int position = intent.getIntExtra(P + "extra.SEEK_POSITION", 0);
				if (activity.seekBar != null) {
					activity.seekBar.setProgress(position);
				}
				activity.setTimeText(TimeFormat.format(position));
			} else if ((P + "broadcast.NOW_PLAYING_TEXT_CHANGED").equals(action)) {
				// Empty text becomes the placeholder; while stopped, new text is blanked unless the
				// title is the placeholder.
				String text = intent.getStringExtra(P + "extra.NOW_PLAYING_TEXT");
				if (text == null || text.length() == 0) {
					text = noTrack;
				} else if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped
						&& activity.statusText != null && !activity.statusText.equals(noTrack)) {
					text = "";
				}
				activity.setTrackTitle(text);
			} else if ((P + "broadcast.ERROR").equals(action)) {
				String message = intent.getStringExtra(P + "extra.ERROR_MESSAGE");
				if (message != null) {
					activity.setTrackTitle(message);
				}
			}
		}
	}

	/**
	 * Applies the playlist manager's results to the screen and to the service.
	 */
	static final class PlaylistManagerReceiver extends BroadcastReceiver {
		private final Radio15608 activity;

		PlaylistManagerReceiver(Radio15608 activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			boolean loaded = (MANAGER + "broadcast.PLAYLIST_LOADED").equals(action);
			if (loaded || (MANAGER + "broadcast.PLAYLIST_EXPANDED").equals(action)) {
				// Whether the service gets the new list: it has none, or it had the old one.
				AudioService service = activity.audioService;
				boolean handOver = service != null
						&& (service.getPlaylist() == null || service.getPlaylist().isSamePlaylist(activity.playlist));
				Playlist list = Radio15608_PlaylistManager.getCurrentPlaylist();
				if (list != null) {
					activity.playlist = list;
					list.setRepeatMode(RepeatMode.OFF);
					list.setPlaylistMode(activity.getPlaylistMode());
					activity.updateServicePlaylist(list);
					activity.updateList(activity.getListView());
					if (loaded) {
						activity.savePlaylist();
					}
					if (handOver) {
						service.setPlaylist(list);
						service.prepare();
					}
					if (loaded) {
						activity.updateNowPlaying();
						if (activity.isPlayingPlaylist() && service.getState() == PlayerState.Paused) {
							activity.resumePlayback();
						}
					}
				}
				if (!loaded) {
					// The spinner goes even when no playlist came back.
					activity.hideRefreshProgress();
				}
			} else if ((MANAGER + "broadcast.PLAYLIST_NOT_LOADED").equals(action)) {
				// No saved playlist, or one too old: expand from the resource arrays.
				activity.expandPlaylist();
			} else if ((MANAGER + "broadcast.ERROR").equals(action)) {
				String status = intent.getStringExtra(EXTRA + "STATUS");
				if (status != null && PlaylistStatus.valueOf(status) == PlaylistStatus.ERROR_EXPANDING) {
					activity.hideRefreshProgress();
				}
			}
		}
	}
}
