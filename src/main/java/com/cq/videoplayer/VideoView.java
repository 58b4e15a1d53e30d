/*
 * Wraps a MediaPlayer in a SurfaceView and tracks two states: currentState, what the player has
 * reached, and targetState, what the caller last asked for. A player is built only when both a URI
 * and a live surface exist, so setVideoURI and surfaceCreated both lead into openVideo.
 * surfaceDestroyed saves the position into seekWhenPrepared and tears the player down. Calls made
 * while preparing only record intent, and preparedListener later replays the pending seek and
 * start. The private listeners update this state and then forward to the page's listeners, and
 * onMeasure uses the video size they record.
 */
package com.cq.videoplayer;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.IOException;

/**
 * Video surface driven by a MediaPlayer, for the player screen and the exercise pages.
 * Besides the usual controls it passes on seek completion, reports video size changes through
 * VideoSizeChangeLinstener, and lets the page size the view with setVideoScale. As with a bare
 * MediaPlayer, an error the error listener does not handle (returns false) ends in completion.
 * Calls made before the player is prepared are kept: start plays once prepared, seekTo seeks then.
 */
public class VideoView extends SurfaceView {
	private static final String TAG = "VideoView";

	/**
	 * The player's stages; only PREPARED, PLAYING, PAUSED and PLAYBACK_COMPLETED let calls reach
	 * mediaPlayer, as isInPlaybackState decides.
	 */
	private static final int STATE_ERROR = -1;
	private static final int STATE_IDLE = 0;
	private static final int STATE_PREPARING = 1;
	private static final int STATE_PREPARED = 2;
	private static final int STATE_PLAYING = 3;
	private static final int STATE_PAUSED = 4;
	private static final int STATE_PLAYBACK_COMPLETED = 5;

	/**
	 * Told when the size of the video is known or changes.
	 */
	public interface VideoSizeChangeLinstener {
		void doVideoThings();
	}

	private Uri uri;
	private MediaPlayer mediaPlayer;
	private SurfaceHolder surfaceHolder;
	/**
	 * currentState is what the player has done and targetState what was requested, so onPrepared
	 * can start playback that was asked for during preparation.
	 */
	private int currentState = STATE_IDLE;
	private int targetState = STATE_IDLE;
	/**
	 * Position in milliseconds to seek to once prepared; 0 means no pending seek, which also
	 * covers a seek to the very start.
	 */
	private int seekWhenPrepared = 0;
	/**
	 * Last percentage reported by the buffering listener, reset to 0 for each new player.
	 */
	private int bufferPercentage = 0;
	/**
	 * Video size in pixels, 0 until the player reports it; onMeasure ignores it while either value
	 * is 0.
	 */
	private int videoWidth = 0;
	private int videoHeight = 0;

	private MediaPlayer.OnPreparedListener onPreparedListener;
	private MediaPlayer.OnCompletionListener onCompletionListener;
	private MediaPlayer.OnErrorListener onErrorListener;
	private MediaPlayer.OnSeekCompleteListener onSeekCompleteListener;
	private VideoSizeChangeLinstener videoSizeChangeLinstener;

	public VideoView(Context context) {
		super(context);
		init();
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public VideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// This callback is what creates the player when the surface appears and releases it when
		// the surface goes.
		getHolder().addCallback(surfaceCallback);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		onPreparedListener = l;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
		onCompletionListener = l;
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
		onErrorListener = l;
	}

	public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener l) {
		onSeekCompleteListener = l;
	}

	public void setVideoSizeChangeLinstener(VideoSizeChangeLinstener l) {
		videoSizeChangeLinstener = l;
	}

	public void setVideoURI(Uri uri) {
		this.uri = uri;
		// A new source drops any seek saved for the previous one.
		seekWhenPrepared = 0;
		// If the surface does not exist yet this returns early, and surfaceCreated opens the video
		// later.
		openVideo();
		requestLayout();
		invalidate();
	}

	/**
	 * Sizes the view to width x height pixels; the page computes them from the video's aspect.
	 */
	public void setVideoScale(int width, int height) {
		// Expects the view to already have layout params from its parent; they are changed in
		// place and set again, which requests a new layout.
		ViewGroup.LayoutParams params = getLayoutParams();
		params.width = width;
		params.height = height;
		setLayoutParams(params);
	}

	public int getVideoWidth() {
		return videoWidth;
	}

	public int getVideoHeight() {
		return videoHeight;
	}

	public void start() {
		// Before preparation only targetState changes; preparedListener then calls start again.
		if (isInPlaybackState()) {
			mediaPlayer.start();
			currentState = STATE_PLAYING;
		}
		targetState = STATE_PLAYING;
	}

	public void pause() {
		if (isInPlaybackState() && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			currentState = STATE_PAUSED;
		}
		// The pause is recorded even when nothing is playing, so a player still preparing will not
		// start on its own once prepared.
		targetState = STATE_PAUSED;
	}

	public void stopPlayback() {
		if (isInPlaybackState()) {
			mediaPlayer.stop();
		}
		// release sets currentState to IDLE only when a player exists; the explicit resets below
		// also clear ERROR or a pending request when there is none.
		release();
		currentState = STATE_IDLE;
		targetState = STATE_IDLE;
	}

	public void seekTo(int msec) {
		// Before the player is ready the position is saved and replayed in onPrepared; a later
		// call overwrites an earlier one.
		if (isInPlaybackState()) {
			mediaPlayer.seekTo(msec);
			seekWhenPrepared = 0;
		} else {
			seekWhenPrepared = msec;
		}
	}

	public boolean isPlaying() {
		return isInPlaybackState() && mediaPlayer.isPlaying();
	}

	public int getDuration() {
		// -1 signals an unknown duration while no prepared player exists.
		return isInPlaybackState() ? mediaPlayer.getDuration() : -1;
	}

	public int getCurrentPosition() {
		return isInPlaybackState() ? mediaPlayer.getCurrentPosition() : 0;
	}

	public int getBufferPercentage() {
		// Returns the last reported value whenever a player exists, even while it is still
		// preparing.
		return mediaPlayer != null ? bufferPercentage : 0;
	}

	private boolean isInPlaybackState() {
		// True only for a prepared player; IDLE, PREPARING and ERROR players must not receive
		// start, seek or position queries.
		return mediaPlayer != null && currentState != STATE_ERROR && currentState != STATE_IDLE
				&& currentState != STATE_PREPARING;
	}

	/**
	 * Keeps the video's aspect inside the space the layout gives, once the size is known.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// getDefaultSize gives the size the spec allows, or the video size when the spec is
		// unspecified.
		int width = getDefaultSize(videoWidth, widthMeasureSpec);
		int height = getDefaultSize(videoHeight, heightMeasureSpec);
		if (videoWidth > 0 && videoHeight > 0) {
			// Comparing cross products avoids division. For a 1280x720 video in a 1080x1920 space,
			// 1280*1920 > 1080*720, so the height shrinks to 1080*720/1280 = 607 and the width
			// stays 1080.
			if (videoWidth * height > width * videoHeight) {
				height = width * videoHeight / videoWidth;
			} else if (videoWidth * height < width * videoHeight) {
				width = height * videoWidth / videoHeight;
			}
		}
		setMeasuredDimension(width, height);
	}

	private void openVideo() {
		if (uri == null || surfaceHolder == null) {
			// Opened when the surface is created.
			return;
		}
		// Any previous player is reset and released first, so one view never holds two players.
		release();
		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnPreparedListener(preparedListener);
			mediaPlayer.setOnVideoSizeChangedListener(sizeChangedListener);
			mediaPlayer.setOnCompletionListener(completionListener);
			mediaPlayer.setOnErrorListener(errorListener);
			mediaPlayer.setOnBufferingUpdateListener(bufferingUpdateListener);
			mediaPlayer.setOnSeekCompleteListener(seekCompleteListener);
			// Reset because the new player has not buffered anything yet.
			bufferPercentage = 0;
			mediaPlayer.setDataSource(getContext(), uri);
			mediaPlayer.setDisplay(surfaceHolder);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setScreenOnWhilePlaying(true);
			// Preparation runs in the background and preparedListener finishes the job, so no
			// query may reach the player until then.
			mediaPlayer.prepareAsync();
			currentState = STATE_PREPARING;
		} catch (IOException e) {
			Log.w(TAG, "Unable to open " + uri, e);
			reportOpenError();
		} catch (IllegalArgumentException e) {
			Log.w(TAG, "Unable to open " + uri, e);
			reportOpenError();
		}
	}

	/**
	 * Told later, not from inside setVideoURI: a completion listener that opens the video again
	 * would otherwise recurse.
	 */
	private void reportOpenError() {
		currentState = STATE_ERROR;
		targetState = STATE_ERROR;
		// The player is captured so the posted task skips the report if setVideoURI or
		// stopPlayback has replaced or released it in the meantime.
		final MediaPlayer mp = mediaPlayer;
		post(new Runnable() {
			@Override
			public void run() {
				if (mediaPlayer == mp) {
					// Routed through errorListener so the page's error and completion listeners
					// run exactly as they do for a playback error.
					errorListener.onError(mp, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
				}
			}
		});
	}

	private void release() {
		if (mediaPlayer != null) {
			// reset before release brings the player back to idle. currentState follows, while
			// targetState is kept for the next player.
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
			currentState = STATE_IDLE;
		}
	}

	private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer mp) {
			// Marked prepared first, so the seekTo and start calls below reach the player.
			currentState = STATE_PREPARED;
			videoWidth = mp.getVideoWidth();
			videoHeight = mp.getVideoHeight();
			if (videoWidth > 0 && videoHeight > 0) {
				getHolder().setFixedSize(videoWidth, videoHeight);
				requestLayout();
			}
			// A seek asked for before, done first, so one the listener asks for wins.
			if (seekWhenPrepared != 0) {
				// Now that the player counts as prepared, seekTo passes this straight to it and
				// clears the saved value.
				seekTo(seekWhenPrepared);
			}
			if (onPreparedListener != null) {
				onPreparedListener.onPrepared(mp);
			}
			// The listener may have stopped playback.
			if (mediaPlayer != mp) {
				return;
			}
			// Starts only if start() was asked for before preparation and the page's listener has
			// not already started playback.
			if (targetState == STATE_PLAYING && currentState != STATE_PLAYING) {
				start();
			}
		}
	};

	private MediaPlayer.OnVideoSizeChangedListener sizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {
		@Override
		public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
			// Zero sizes are stored, but they neither resize the surface nor notify the page.
			videoWidth = width;
			videoHeight = height;
			if (videoWidth > 0 && videoHeight > 0) {
				// Fixing the buffer size to the video lets the surface scale it to whatever size
				// onMeasure gives the view.
				getHolder().setFixedSize(videoWidth, videoHeight);
				requestLayout();
				if (videoSizeChangeLinstener != null) {
					videoSizeChangeLinstener.doVideoThings();
				}
			}
		}
	};

	private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			currentState = STATE_PLAYBACK_COMPLETED;
			// Clears any pending play request, so the finished video is not restarted
			// automatically.
			targetState = STATE_PAUSED;
			if (onCompletionListener != null) {
				onCompletionListener.onCompletion(mp);
			}
		}
	};

	private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			Log.w(TAG, "Error: " + what + "," + extra);
			currentState = STATE_ERROR;
			targetState = STATE_ERROR;
			// The page's listener gets the first say; returning true from it suppresses the
			// completion call.
			boolean handled = onErrorListener != null && onErrorListener.onError(mp, what, extra);
			if (!handled && onCompletionListener != null) {
				onCompletionListener.onCompletion(mp);
			}
			// Completion was dealt with here, so the player must not call it again.
			return true;
		}
	};

	private MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			// The value is read back by getBufferPercentage.
			bufferPercentage = percent;
		}
	};

	private MediaPlayer.OnSeekCompleteListener seekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {
		@Override
		public void onSeekComplete(MediaPlayer mp) {
			if (onSeekCompleteListener != null) {
				onSeekCompleteListener.onSeekComplete(mp);
			}
		}
	};

	private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// The holder is kept for openVideo, which needs it for setDisplay; a URI set before
			// the surface existed is opened now.
			surfaceHolder = holder;
			openVideo();
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			// The player cannot outlive its surface; the place is kept for when it comes back.
			surfaceHolder = null;
			// The position is saved only from a prepared player. When the surface returns,
			// surfaceCreated opens the video again and onPrepared seeks there.
			if (isInPlaybackState()) {
				seekWhenPrepared = mediaPlayer.getCurrentPosition();
			}
			release();
		}
	};
}
