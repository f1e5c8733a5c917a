/*
 * Plays one short clip from res/raw through a SoundPool limited to a single stream at a time. The
 * constructor loads the clip under key 1 and reads the music-stream volume once as a 0 to 1 ratio;
 * getInstance builds that object on first use and returns it afterwards. setSoundPlay runs the
 * play call on the shared AsyncTask thread pool, which reads the pool, sound ID and ratio from
 * static fields.
 */
package com.solvetra.o2o.users.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;

import com.solvetra.o2o.users.R;
import com.solvetra.o2o.users.core.MyApplication;

import java.util.HashMap;

public class SoundUtil {
	public static SoundUtil sound;
	private static SoundPool sp;// 声明一个SoundPool
	private static HashMap<Integer, Integer> spMap;
	private static float audioMaxVolumn = 0;// 返回当前AudioManager对象的最大音量值
	private static float audioCurrentVolumn = 0;// 返回当前AudioManager对象的音量值
	private static float volumnRatio = 0;// 音量调节
	public SoundUtil(){
		System.out.println("suussssssssssssssssssssssssssssssssssssssssss");
		sp = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);// 第一个参数为同时播放数据流的最大个数，第二数据流类型，第三为声音质量
		spMap = new HashMap<Integer, Integer>();
		spMap.put(1, sp.load(MyApplication.getInstance(), R.raw.water, 1));// 把你的声音素材放到res/raw里，第2个参数即为资源文件，第3个为音乐的优先级
		AudioManager am = (AudioManager)MyApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
		audioMaxVolumn=am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		audioCurrentVolumn=am.getStreamVolume(AudioManager.STREAM_MUSIC);
		// Read once here: current volume 5 of a maximum 15 gives 0.33 for both channels on every
		// later play until a new SoundUtil is built.
		volumnRatio=audioCurrentVolumn/audioMaxVolumn;
	}
	
	public static SoundUtil getInstance(){
		if (sound != null) {
			return sound;
		}else {
			sound = new SoundUtil();
			return sound;
		}
	}
	
	public void setSoundPlay(){
		new SoundTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	public class SoundTask extends AsyncTask<String, Void , Void >{
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}

		@Override
		protected Void doInBackground(String... params) {
			// Priority 1 and loop 0 play the clip once, and rate 1f keeps its normal speed.
			sp.play(spMap.get(1), volumnRatio, volumnRatio, 1, 0 ,1f);
			return null;
		}
	}
	
	
}
