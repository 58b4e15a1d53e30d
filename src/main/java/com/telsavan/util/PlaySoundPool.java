/*
 * Plays short sound effects by a number the caller chooses. resIds keeps each number's raw
 * resource for good, while soundIds holds the ids in the current SoundPool and is cleared when the
 * pool is released. getSoundPool builds the pool lazily, so after release a call to play rebuilds
 * it from resIds.
 */
package com.telsavan.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

/**
 * 音效播放：把 raw 资源里的短音效按编号载入 SoundPool，再按编号播放。
 */
public class PlaySoundPool {

	/**
	 * At most four effects can sound at the same time.
	 */
	private static final int MAX_STREAMS = 4;

	private Context context;
	private SoundPool soundPool;
	/** 编号 -> raw 资源 id */
	private SparseIntArray resIds = new SparseIntArray();
	/** 编号 -> SoundPool 中的 sound id */
	private SparseIntArray soundIds = new SparseIntArray();

	public PlaySoundPool(Context context) {
		this.context = context;
	}

	/**
	 * 载入音效，之后用 index 播放。
	 */
	public void loadSfx(int resId, int index) {
		resIds.put(index, resId);
		// SoundPool loads the sample in the background, but its id is stored at once. Loading the
		// same index again points that index at the new sample.
		soundIds.put(index, getSoundPool().load(context, resId, 1));
	}

	/**
	 * 播放编号为 index 的音效。loop 为 0 播放一次，-1 循环播放。
	 * 
	 * @return 播放流的 id（用于 stop），失败时为 0
	 */
	public int play(int index, int loop) {
		if (soundPool == null) {
			// Released earlier: load the sounds again. They become playable once loading
			// finishes, so this first call may stay silent.
			for (int i = 0; i < resIds.size(); i++) {
				loadSfx(resIds.valueAt(i), resIds.keyAt(i));
			}
		}
		// An index that was never loaded reads as 0 here, so play returns 0 without touching the
		// pool.
		int soundId = soundIds.get(index, 0);
		if (soundId == 0) {
			return 0;
		}
		// Plays at full volume on both channels, at priority 1 and normal speed.
		return soundPool.play(soundId, 1f, 1f, 1, loop, 1f);
	}

	/**
	 * 停止 play 返回的播放流
	 */
	public void stop(int streamId) {
		if (soundPool != null) {
			soundPool.stop(streamId);
		}
	}

	/**
	 * 释放 SoundPool。之后再调用 play 会重新载入已登记的音效。
	 */
	public void release() {
		if (soundPool != null) {
			soundPool.release();
			soundPool = null;
		}
		// Only the pool ids are cleared; resIds stays so that play can reload the same numbers.
		soundIds.clear();
	}

	private SoundPool getSoundPool() {
		if (soundPool == null) {
			// The last argument is srcQuality, which is given as 0.
			soundPool = new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC, 0);
		}
		return soundPool;
	}
}
