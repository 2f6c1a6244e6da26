/*
 * Holds one TextToSpeech engine for the whole process. The engine is created lazily on the first
 * getInstance call, with the application as context and this object as its init listener. The
 * engine starts asynchronously; onInit then selects Chinese and only logs if the language or the
 * engine is unavailable. play speaks at once and drops whatever is queued.
 */
package com.valritia.productions.gardenworld.mcheck.utils;

import android.speech.tts.TextToSpeech;
import android.util.Log;

import com.valritia.productions.gardenworld.mcheck.BaseApplication;

import java.util.Locale;

/**
 * 语音播报（中文）
 */
public class TextToSpeechUtil implements TextToSpeech.OnInitListener {

	private static final String TAG = "TextToSpeechUtil";

	private static TextToSpeechUtil instance;

	private TextToSpeech textToSpeech;

	private TextToSpeechUtil(BaseApplication application) {
		textToSpeech = new TextToSpeech(application, this);
	}

	/**
	 * The one engine of the app, created on first use.
	 */
	public static synchronized TextToSpeechUtil getInstance() {
		if (instance == null) {
			instance = new TextToSpeechUtil(BaseApplication.getInstance());
		}
		return instance;
	}

	/**
	 * 引擎就绪后设置为中文
	 */
	@Override
	public void onInit(int status) {
		if (status == TextToSpeech.SUCCESS) {
			int result = textToSpeech.setLanguage(Locale.CHINA);
			if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
				Log.w(TAG, "不支持中文语音");
			}
		} else {
			Log.e(TAG, "语音引擎初始化失败:" + status);
		}
	}

	/**
	 * 播报文字，打断正在播报的内容
	 */
	@SuppressWarnings("deprecation")
	public void play(String text) {
		if (StringUtils.isEmpty(text)) {
			return;
		}
		// QUEUE_FLUSH discards the current and queued utterances before speaking. The
		// three-argument speak is the deprecated form, which is why the method suppresses the
		// warning.
		textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null);
	}
}
