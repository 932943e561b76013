/*
 * Drives one MediaRecorder or one MediaPlayer at a time and reports state changes to a single
 * listener. Every start call first stops whatever is running, then records the start time that
 * progress measures from. Playback returns to idle by itself through onCompletion. State only
 * changes through setState, so the listener sees each transition, while a failed start stays idle
 * and calls onError instead.
 */
package com.dalrotia.xiaotanle;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.SystemClock;

/**
 * 录音与播放：state() 0 空闲，1 录音中，2 播放中
 */
public class Recorder implements MediaPlayer.OnCompletionListener {
	private static final int IDLE_STATE = 0;
	private static final int RECORDING_STATE = 1;
	private static final int PLAYING_STATE = 2;

	private int mState = IDLE_STATE;
	private long mSampleStart = 0;
	private MediaRecorder mRecorder = null;
	private MediaPlayer mPlayer = null;
	private OnStateChangedListener mOnStateChangedListener = null;

	public interface OnStateChangedListener {
		public void onStateChanged(int state);

		public void onError(int error);
	}

	public void setOnStateChangedListener(OnStateChangedListener listener) {
		mOnStateChangedListener = listener;
	}

	public int state() {
		return mState;
	}

	/** 已录音或已播放的秒数 */
	public int progress() {
		if (mState == IDLE_STATE)
			return 0;
		// Whole seconds since the last successful start; for example, a start at 10000 ms read at
		// 12500 ms gives 2.
		return (int) ((SystemClock.elapsedRealtime() - mSampleStart) / 1000);
	}

	public int getMaxAmplitude() {
		// The amplitude is only read while recording, since mRecorder is null in the idle and
		// playing states.
		if (mState != RECORDING_STATE)
			return 0;
		return mRecorder.getMaxAmplitude();
	}

	public void startRecording(int outputFormat, String extension, Context context, String path) {
		// Stopping first releases any earlier recorder or player, so the two fields never both
		// hold live objects.
		stop();
		mRecorder = new MediaRecorder();
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFormat(outputFormat);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		mRecorder.setOutputFile(path);
		try {
			mRecorder.prepare();
			mRecorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			// On failure the recorder is released and cleared, and the state is left idle.
			mRecorder.release();
			mRecorder = null;
			signalError();
			return;
		}
		mSampleStart = SystemClock.elapsedRealtime();
		setState(RECORDING_STATE);
	}

	public void startPlayback(String path) {
		stop();
		mPlayer = new MediaPlayer();
		try {
			mPlayer.setDataSource(path);
			mPlayer.setOnCompletionListener(this);
			mPlayer.prepare();
			mPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
			mPlayer.release();
			mPlayer = null;
			signalError();
			return;
		}
		mSampleStart = SystemClock.elapsedRealtime();
		setState(PLAYING_STATE);
	}

	/** 停止录音或播放，空闲时不做处理 */
	public void stop() {
		if (mState == IDLE_STATE)
			return;
		if (mRecorder != null) {
			try {
				// MediaRecorder.stop throws when no audio has been recorded yet.
				mRecorder.stop();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			mRecorder.release();
			mRecorder = null;
		}
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
		}
		setState(IDLE_STATE);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		stop();
	}

	private void setState(int state) {
		mState = state;
		if (mOnStateChangedListener != null)
			mOnStateChangedListener.onStateChanged(state);
	}

	private void signalError() {
		if (mOnStateChangedListener != null)
			mOnStateChangedListener.onError(1);
	}
}
