/*
 * Turns playback broadcasts from the audio service into updates on the owning Radio5672 screen.
 * State changes set the control buttons, ticker blinking, seek bar and clock; position broadcasts
 * move the bar and clock; text broadcasts set the title; error broadcasts show their message. All
 * handling is skipped unless the service is playing the activity's own playlist, so broadcasts
 * about another playlist leave the screen untouched. The receiver writes straight into the owner's
 * package-visible fields, including seekBar, which the activity clears in onStop.
 */
package com.mivorio.dev130378.app167669;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio5672$AudioServiceReceiver extends BroadcastReceiver 
{
	final Radio5672 owner;
	
	public Radio5672$AudioServiceReceiver(Radio5672 owner)
	{
		super();
		this.owner = owner;
	}
	
	/**
	 * Maps the STATE extra to a PlayerState by constant name. Null or an unknown name gives null,
	 * and onReceive then drops the broadcast instead of throwing.
	 */
	private static PlayerState parseState(String value)
	{
		if (value == null)
			return null;
		try
		{
			return PlayerState.valueOf(value);
		}
		catch (IllegalArgumentException e)
		{
			return null;
		}
	}
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		String action = intent.getAction();
		
		if (owner.isServicePlayingPlaylist())
		{
			if ("com.mivorio.dev130378.app167669.broadcast.STATE_CHANGED".equals(action))
			{
				String stateValue = intent.getStringExtra("com.mivorio.dev130378.app167669.extra.STATE");
				int activePlayerType = intent.getIntExtra("com.mivorio.dev130378.app167669.extra.PLAYER_TYPE", 0);
				PlayerState state = parseState(stateValue);
				
				if (state == null)
					return;
				switch (state)
				{
					// A track is starting. The title is refreshed from the service and pause is
					// shown. The paused blink is stopped so the clock stays visible, and the bar
					// and clock are rewound to 0:00.
					case Preparing:
						if (owner.audioService != null)
							owner.setTrackTitle(owner.audioService.getNowPlayingText());
						owner.updateControlButtons(true);
						if (owner.tickerHelper != null && owner.timeCurrentView != null)
						{
							owner.tickerHelper.stopBlinking();
							owner.timeCurrentView.setVisibility(View.VISIBLE);
						}
						if (owner.seekBar != null)
						{
							owner.seekBar.setProgress(0);
						}
						owner.setTimeText("0:00");
						break;
					case Playing:
						owner.refreshNowPlaying();
						owner.updateControlButtons(true);
						if (owner.tickerHelper != null && owner.timeCurrentView != null)
						{
							owner.tickerHelper.stopBlinking();
							owner.timeCurrentView.setVisibility(View.VISIBLE);
						}
						break;
					// Paused shows the play button and starts the ticker blink. The clock keeps
					// its last value.
					case Paused:
						owner.updateControlButtons(false);
						if (owner.tickerHelper != null)
							owner.tickerHelper.startBlinking();
						break;
					case Stopped:
						// onStop nulls seekBar, so it is looked up again here before being reset
						// to 0.
						if (owner.seekBar == null)
						{
							owner.seekBar = (SeekBar) owner.findViewById(R.id.seekbar);
						}
						if (owner.seekBar != null)
						{
							owner.seekBar.setProgress(0);
						}
						owner.setTimeText("0:00");
						owner.updateControlButtons(false);
						if (owner.tickerHelper != null && owner.timeCurrentView != null)
						{
							owner.tickerHelper.stopBlinking();
							owner.timeCurrentView.setVisibility(View.VISIBLE);
						}

						// The title is blanked only when it shows something other than the
						// no-track string, so an existing no-track message survives a stop.
						if (owner.statusText != null && !owner.statusText.equals(owner.getString(R.string.no_track)))
						{
							owner.setTrackTitle("");
						}
						break;
					default:
						break;
				}
				// Each recognised state ends by redrawing the list, so rows see the new player
				// state.
				BaseAdapter  adapter = (BaseAdapter) owner.getListAdapter();
				
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
			else if ("com.mivorio.dev130378.app167669.broadcast.POSITION_CHANGED".equals(action))
			{
				// SEEK_POSITION defaults to 0 when missing. The clock text is updated even when no
				// seek bar is available.
				if (owner.seekBar != null)
				{
					int progress = intent.getIntExtra("com.mivorio.dev130378.app167669.extra.SEEK_POSITION", 0);
					
					owner.seekBar.setProgress(progress);
					owner.setTimeText(TimeFormat.format(progress));
				}
				else
				{
					int progress = intent.getIntExtra("com.mivorio.dev130378.app167669.extra.SEEK_POSITION", 0);
					
					owner.setTimeText(TimeFormat.format(progress));
				}
			}
			else if ("com.mivorio.dev130378.app167669.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				String nowPlaying = intent.getStringExtra("com.mivorio.dev130378.app167669.extra.NOW_PLAYING_TEXT");
				
				// A missing or empty text becomes the no-track string. A real text is blanked
				// instead when the service is stopped and the title already shows something other
				// than the no-track string.
				if (nowPlaying != null && nowPlaying.length() != 0)
				{
					if (owner.audioService != null && owner.audioService.getState() == PlayerState.Stopped &&
							owner.statusText != null && !owner.statusText.equals(owner.getString(R.string.no_track)))
						nowPlaying = "";
				}
				else
				{
					nowPlaying = owner.getString(R.string.no_track);
				}
				owner.setTrackTitle(nowPlaying);
			}
			else if (!"com.mivorio.dev130378.app167669.broadcast.TRACK_CHANGED".equals(action)
					&& "com.mivorio.dev130378.app167669.broadcast.ERROR".equals(action))
			{
				String message = intent.getStringExtra("com.mivorio.dev130378.app167669.extra.ERROR_MESSAGE");
				
				if (message != null)
				{
					owner.setTrackTitle(message);
				}
			}
		}
	}
}
