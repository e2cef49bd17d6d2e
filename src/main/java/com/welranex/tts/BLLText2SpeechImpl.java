/*
 * Wraps a SpeechSynthesizer behind IBLLText2Speech. The constructor creates the engine from the UI
 * context. onInit applies the cloud voice settings once the engine reports ready, and speak starts
 * synthesis with this object as the listener. release stops and destroys the engine and sets the
 * field to null, so speak must not run after release.
 */
package com.welranex.tts;

import android.os.Bundle;
import android.util.Log;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;

public class BLLText2SpeechImpl implements IBLLText2Speech, InitListener, SynthesizerListener {
	// 科大讯飞
	private SpeechSynthesizer speechSynthesizer;
	private IUIText2Speech iuiText2Speech;

	public BLLText2SpeechImpl(IUIText2Speech iuiSignInSucceed) {
		this.iuiText2Speech = iuiSignInSucceed;
		// init runs inside the constructor, so the UI object's getContext must already return a
		// usable Context.
		init();
	}

	@Override
	public void init() {
		// 创建SpeechSynthesizer对象, 第二个参数：本地合成时传InitListener
		speechSynthesizer = SpeechSynthesizer.createSynthesizer(iuiText2Speech.getContext(), this);
	}

	@Override
	public void release() {
		if (null != speechSynthesizer) {
			speechSynthesizer.stopSpeaking();
			speechSynthesizer.destroy();
			speechSynthesizer = null;
		}
	}

	@Override
	public void speak(String text) {
		// 开始合成
		int code = speechSynthesizer.startSpeaking(text, this);
		// A non-zero code means synthesis did not start; it is only logged, and the caller gets no
		// signal.
		if (code != 0) {
			Log.e("speak", "语音合成失败,错误码: " + code);
		}
	}

	/**
	 * 初始化回调
	 */
	@Override
	public void onInit(int sCode) {
		// The settings below are applied only when the init code is zero.
		if (sCode != 0) {
			Log.e("speak", "语音合成初始化失败,错误码：" + sCode);
		} else {
			Log.d("speak", "语音合成初始化成功");
			// Any exception from this call is swallowed, so the individual settings that follow
			// still run.
			try {
				speechSynthesizer.setParameter("params", null);
			} catch (Exception e) {
			}
			// 设置合成
			// 云端
			speechSynthesizer.setParameter("engine_type", "cloud");
			// 设置发音人
			speechSynthesizer.setParameter("voice_name", "xiaoyan");
			// 设置合成语速
			speechSynthesizer.setParameter("speed", 50 + "");
			// 设置合成音调
			speechSynthesizer.setParameter("pitch", 50 + "");
			// 设置合成音量
			speechSynthesizer.setParameter("volume", 50 + "");
			// 设置播放器音频流类型
			speechSynthesizer.setParameter("stream_type", "3");
		}
	}

	/**
	 * All listener callbacks are empty, so progress, completion and synthesis errors are not acted
	 * on.
	 */
	@Override
	public void onSpeakBegin() {
	}

	@Override
	public void onSpeakPaused() {
	}

	@Override
	public void onSpeakResumed() {
	}

	@Override
	public void onSpeakProgress(int i, int i1, int i2) {
	}

	@Override
	public void onCompleted(SpeechError speechError) {
	}

	@Override
	public void onBufferProgress(int i, int i1, int i2, String s) {
	}

	@Override
	public void onEvent(int i, int i1, int i2, Bundle bundle) {
	}
}
