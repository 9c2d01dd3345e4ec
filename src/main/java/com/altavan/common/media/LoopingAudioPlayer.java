/*
 * Wraps one MediaPlayer that repeats a configured audio source on the music stream. Callers set a
 * resource id, a data-source path and a volume, then call initPlayer to build the player, and
 * after that start, pause or stop it. Stop releases the player and drops the reference, so
 * initPlayer must run again before the next start does anything.
 */
package com.altavan.common.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;

/**
 * Plays a single audio source (a resource or a data source path) on a loop.
 */
public class LoopingAudioPlayer implements OnErrorListener, OnPreparedListener {
	private MediaPlayer player;
	private Context context;
	private int resId = -1;
	private String dataSource;
	private Uri uri;
	/**
	 * Volume is a percentage: initPlayer divides it by 100, so the default 30 becomes 0.3 on both
	 * channels.
	 */
	private int volume = 30;
	
	public LoopingAudioPlayer(Context cx)
	{
		context = cx;
	}
	
	public void initPlayer()
	{
		if ((dataSource != null && dataSource.length()>0) || uri != null || resId > 0) {
			try {
				// A positive resource id wins when both a resource id and a path are set.
				if (resId > 0) {
					player = MediaPlayer.create(context, resId);
					player.setAudioStreamType(AudioManager.STREAM_MUSIC);
				} else if (dataSource != null && dataSource.length()>0) {
					player = new MediaPlayer();
					player.setAudioStreamType(AudioManager.STREAM_MUSIC);
					player.setDataSource(dataSource);
				} else if (uri != null) {
					MediaPlayer.create(context, uri);
					player.setAudioStreamType(AudioManager.STREAM_MUSIC);
				}
				
				player.setVolume(volume/100.0f, volume/100.0f);
				
				player.setOnErrorListener(this);
				player.setOnPreparedListener(this);
				player.setLooping(true);
				// Only the path branch calls prepare here, because a player from
				// MediaPlayer.create comes back already prepared.
				if (dataSource != null && dataSource.length()>0)
					player.prepare();
			} catch (Exception ex) {
				android.util.Log.e("BMP", "init()", ex);
			}
		}
	}

	public void setVolume(int volume) {
		this.volume = volume;
	}

	public void setDataSource(String dataSource) {
		this.dataSource = dataSource;
	}
	
	public void start() {
		if (player != null)
			player.start();
	}

	public void setResId(int resId) {
		this.resId = resId;
	}
	
	public void pause() {
		if (player != null)
			player.pause();
	}
	
	public void stop() {
		if (player != null) {
			player.stop();
			player.release();
			player = null;
		}
	}

	public boolean onError(MediaPlayer mp, int what, int extra) {
		android.util.Log.d("BMP", "error " + what);
		
		return false;
	}

	public void onPrepared(MediaPlayer mp) {
		android.util.Log.d("BMP", "prepared");
	}
}
