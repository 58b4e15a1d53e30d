/*
 * Plays one video whose address arrives in an intent bundle, with a popup control bar that holds a
 * play/pause button, a seek bar and elapsed and total time labels. onCreate wires the VideoView
 * listeners and then sets the URI. onPrepared sizes the view, shows the bar, fills in the
 * duration, starts playback and begins a handler loop that refreshes the progress every 100 ms. A
 * second handler message hides the bar after a delay, and a touch brings it back. The static
 * preVideoUrl and playedTime outlive each activity instance, so reopening the same address resumes
 * from the last paused position.
 */
package com.cq.videoplayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.telsavan.R;

public class VideoPlayerActivity extends Activity {
	/**
	 * The caller passes a Bundle under this extra name, and the video address string sits under
	 * BUNDLE_URL_KEY inside it.
	 */
	private static String BUNDLE_NAME = "video_info";
	private static String BUNDLE_URL_KEY = "url";
	private final static int PROGRESS_CHANGED = 0;
	private final static int HIDE_CONTROLER = 1;
	/**
	 * These are overwritten in onCreate from the default display, and both setVideoScale and
	 * showController size against them.
	 */
	private static int screenWidth = 0;
	private static int screenHeight = 580;
	/**
	 * The last opened address, kept across instances. onCreate compares it to set videoCurrState,
	 * and error and completion clear it so the next open starts from zero.
	 */
	private static String preVideoUrl = null;

	private static final int SCREEN_FULL = 0;
	private static final int SCREEN_DEFAULT = 1;
	/**
	 * Delay in milliseconds before a scheduled HIDE_CONTROLER message hides the bar.
	 */
	private static final int TIME = 6000;

	private VideoView videoview;
	private View controlView = null;
	private View pb;
	private SeekBar seekBar = null;
	private TextView durationTextView = null;
	private TextView playedTextView = null;
	private ImageButton playbt = null;

	private boolean isOnline = false;// 是否网络视屏
	private boolean isControllerShow = true;// 控制栏是否显示
	/**
	 * Allows one user seek at a time. It is cleared when seekTo is issued and set again in
	 * onSeekComplete, so drag events that arrive mid-seek are dropped.
	 */
	private boolean seekbarState = true;// 进度条状态
	private String videoUrl = null;// 视屏地址
	private boolean videoCurrState = false;// 当前视频是否与上次播放的视频相同
	private boolean videoPreState = false;// 视频是否已准备好
	private static int playedTime = 0;// 视频已经播放的时间
	private boolean isPaused = false;
	private PopupWindow controler = null; // 控制条
	private String error = "error";

	/**
	 * Created without a Looper argument, the handler runs on the thread that builds the activity,
	 * so both message types may touch views.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PROGRESS_CHANGED:// 进度更新
				int position = videoview.getCurrentPosition();
				seekBar.setProgress(position);
				if (isOnline) {
					// The buffer percentage is scaled to the seek bar's max, which is the duration
					// in ms. For example, a max of 120000 at 25% buffered gives 30000.
					seekBar.setSecondaryProgress(seekBar.getMax() * videoview.getBufferPercentage() / 100);
				} else {
					seekBar.setSecondaryProgress(0);
				}
				position = position / 1000;

				// Example: a position of 3725000 ms becomes 3725 s, which shows as 01:02:05.
				int hour = position / 60 / 60;
				int minute = position / 60 % 60;
				int second = position % 60;

				playedTextView.setText(String.format("%02d:%02d:%02d", hour,
						minute, second));
				// The update reposts itself, so the loop runs until onDestroy removes
				// PROGRESS_CHANGED.
				sendEmptyMessageDelayed(PROGRESS_CHANGED, 100);
				break;
			case HIDE_CONTROLER:// 隐藏控制栏
				hideController();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main);

		final Display display = getWindowManager().getDefaultDisplay();
		screenHeight = display.getHeight();
		screenWidth = display.getWidth();

		pb = this.findViewById(R.id.spinner);
		pb.setVisibility(View.VISIBLE);
		videoview = (VideoView) this.findViewById(R.id.vedioview);
		error = getString(R.string.error_string);

		controlView = getLayoutInflater().inflate(R.layout.controler, null);
		controler = new PopupWindow(controlView);
		durationTextView = (TextView) controlView.findViewById(R.id.duration);
		playedTextView = (TextView) controlView.findViewById(R.id.has_played);
		playbt = (ImageButton) controlView.findViewById(R.id.play);
		playbt.setImageResource(R.drawable.pause);

		seekBar = (SeekBar) controlView.findViewById(R.id.seekbar);
		seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// fromUser filters out the handler's own setProgress calls, so only drags cause a
				// seek.
				if (fromUser && seekbarState) {
					videoview.seekTo(progress);
					seekbarState = false;
				}
			}
		});

		videoview.setOnErrorListener(new OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				videoview.stopPlayback();
				isOnline = false;
				
				 AlertDialog.Builder dialog = new AlertDialog.Builder(
						 VideoPlayerActivity.this); dialog.setTitle("sorry");
						 dialog.setMessage(error);
						 dialog.setPositiveButton("知道了",new DialogInterface.OnClickListener() {  
				           @Override  
				         //关闭时停止播放
				         public void onClick(DialogInterface dialog, int which) {  
				        	 videoview.stopPlayback();
				                        }  
				                }).setCancelable(false).show();
				 // Clearing both addresses keeps a retry of the same URL from being treated as a
				 // repeat that resumes at playedTime.
				 videoUrl =null;
				 preVideoUrl = null;
				return false;
			}
		});

		videoview.setOnSeekCompleteListener(new OnSeekCompleteListener() {
			@Override
			public void onSeekComplete(MediaPlayer mp) {
				seekbarState = true;
			}
		});

		videoview.setOnPreparedListener(new OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				videoPreState = true;
				pb.setVisibility(View.INVISIBLE);
				setVideoScale(SCREEN_DEFAULT);
				if(isControllerShow){
					showController();
				}
				int duration = videoview.getDuration();// 获取视频长度
				seekBar.setMax(duration);
				duration = duration / 1000;// 秒

				int hour = duration / 60 / 60;
				int minute = duration / 60 % 60;
				int second = duration % 60;

				durationTextView.setText(String.format("%02d:%02d:%02d", hour,
						minute, second));
				// videoPreState was just set to true, so this resumes only when onCreate found the
				// same address as last time.
				if (videoCurrState &&videoPreState) {
					videoview.seekTo(playedTime);
				}
				videoview.start();
				playbt.setImageResource(R.drawable.pause);
				isPaused = false;
				// The bar hides TIME ms after playback starts, and the progress loop starts only
				// once the duration and max are known.
				hideControllerDelay();
				myHandler.sendEmptyMessage(PROGRESS_CHANGED);
			}
		});
		videoview
				.setVideoSizeChangeLinstener(new VideoView.VideoSizeChangeLinstener() {
					@Override
					public void doVideoThings() {
						// Rescales when the video's size changes, using the same fit rules as
						// after preparation.
						setVideoScale(SCREEN_DEFAULT);
					}
				});

		videoview.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				videoview.stopPlayback();
				videoUrl =null;
				preVideoUrl = null;
			}
		});

		playbt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A pending hide is cancelled on every press. Resuming schedules a fresh hide,
				// while pausing leaves the bar showing.
				cancelDelayHide();
				if (isPaused) {
					videoview.start();
					playbt.setImageResource(R.drawable.pause);
					hideControllerDelay();
				} else {
					videoview.pause();
					playbt.setImageResource(R.drawable.play);
				}
				isPaused = !isPaused;
			}
		});

		// 获取传递的参数：视频地址
		Bundle bundle = getIntent().getBundleExtra(BUNDLE_NAME);
		if (bundle != null) {
			videoUrl = bundle.getString(BUNDLE_URL_KEY);
		}
		Log.d("VIDEO_PLAYER", "  @@@@@@@@@@@@@videoUrl=" + videoUrl);

		if (videoUrl == null) {
			Toast.makeText(this, "视频地址为空，请换其他的试试！", Toast.LENGTH_LONG).show();
		} else {
			// A repeat is the same address as the one opened last, even by an earlier instance of
			// this activity.
			if ((preVideoUrl != null) && (preVideoUrl.equals(videoUrl))) {// 重复播
				videoCurrState = true;
			} else {
				videoCurrState = false;
			}
			preVideoUrl = videoUrl;
			Uri url = Uri.parse(videoUrl);
			Log.d("VIDEO_PLAYER", "vIDEO  URL=" + videoUrl);
			if (url != null) {
				// Any current video is stopped before the new URI is set.
				videoview.stopPlayback();// 播放下一视频时，停止当前视频
				videoview.setVideoURI(url);
				// Every address that reaches here counts as online, which turns on the buffer bar.
				isOnline = true;
				seekbarState = true;
				playbt.setImageResource(R.drawable.pause);
			}
		}
	}

	// 显示控制条
	private void showController() {
		// The popup is attached only while the video view is visible. The update then sizes it to
		// the full screen width and the dimension-defined height.
		if (controler != null && videoview.isShown()) {
			controler.showAtLocation(videoview, Gravity.BOTTOM, 0, 0);
		}
		int cHeight = this.getResources().getDimensionPixelSize(
				R.dimen.video_view_controler_height);
		controler.update(0, 0, screenWidth, cHeight);
		isControllerShow = true;
	}

	/**
	 * 设置视频的显示大小
	 */
	private void setVideoScale(int flag) {
		videoview.getLayoutParams();

		switch (flag) {
		case SCREEN_DEFAULT:
			// 获取视频的宽和高
			int videoWidth = videoview.getVideoWidth();
			int videoHeight = videoview.getVideoHeight();

			int mWidth = screenWidth;
			// The available area is the full screen width and the screen height less 30 pixels.
			int mHeight =screenHeight - 30;
			// 按视频宽高比缩放以适应屏幕
			if (videoWidth > 0 && videoHeight > 0) {
				// This keeps the aspect ratio. For example, on a 1280x720 screen the area is
				// 1280x690; a 1920x1080 video gives 1324800 < 1382400, so the width becomes
				// 690*1920/1080 = 1226, for 1226x690.
				if (videoWidth * mHeight > mWidth * videoHeight) {
					mHeight = mWidth * videoHeight / videoWidth;
				} else if (videoWidth * mHeight < mWidth * videoHeight) {
					mWidth = mHeight * videoWidth / videoHeight;
				}
			}
			// 设置视频的显示尺寸
			videoview.setVideoScale(mWidth, mHeight);
			break;
		default:
			break;
		}
	}

	private void hideControllerDelay() {
		myHandler.sendEmptyMessageDelayed(HIDE_CONTROLER, TIME);
	}

	private void cancelDelayHide() {
		myHandler.removeMessages(HIDE_CONTROLER);
	}

	private void hideController() {
		if (isControllerShow) {
			// The bar is shrunk to zero size instead of dismissed, so showController can bring it
			// back through update.
			controler.update(0, 0, 0, 0);
			isControllerShow = false;
		}
	}

	/**
	 * Every touch is consumed. A hidden bar reappears and gets a fresh hide timer.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		if (!isControllerShow) {
			// 只要有动作就显示控制条
			showController();
			isControllerShow = true;
			cancelDelayHide();
			hideControllerDelay();
		}
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// The popup is dismissed before the window goes away, and both message types are removed
		// so the handler stops touching views.
		if (controler.isShowing()) {
			controler.dismiss();
		}
		myHandler.removeMessages(PROGRESS_CHANGED);
		myHandler.removeMessages(HIDE_CONTROLER);
		if (videoview.isPlaying()) {
			videoview.stopPlayback();
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// The position is saved here and restored in onResume, but only when this is a repeat of
		// the same URL. It is static, so a later launch with the same URL resumes from it too.
		playedTime = videoview.getCurrentPosition();
		videoview.pause();
		playbt.setImageResource(R.drawable.play);
		// Marking the player paused lets the play button resume it.
		isPaused = true;
		super.onPause();
	}

	@Override
	protected void onResume() {
		// This also runs right after onCreate, so for a repeated address it seeks before
		// preparation and onPrepared seeks again. For other addresses, playback stays paused after
		// a pause until the button is pressed.
		if (videoCurrState) {
			videoview.seekTo(playedTime);
			videoview.start();
			playbt.setImageResource(R.drawable.pause);
			isPaused = false;
		}
		super.onResume();
	}
}
