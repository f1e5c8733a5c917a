/*
 * Shows a three-button dialog that takes a picture with the camera, picks one through the system
 * image picker, or just closes. Both actions start from the given Fragment, so results arrive in
 * that fragment's onActivityResult: request code 1 for a camera capture and 2 for a picked image.
 * The fragment has to handle both codes. The static isAvaiableSpace check gates the camera action,
 * and every button dismisses the dialog.
 */
package com.solvetra.o2o.users.uictrl;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.solvetra.o2o.users.R;

import java.io.File;

public class SetTouDialog extends Dialog implements View.OnClickListener {

	private File file;
	private File path;
	private String nameTmp = "";
	Button play, photo, quit;
	Activity activity;
	private Fragment fragment;

	public SetTouDialog(Activity activity, Fragment fragment) {
		super(activity);
		this.activity = activity;
		this.fragment = fragment;
	}

	public SetTouDialog(Activity activity, Fragment fragment, int theme) {
		super(activity, theme);
		this.activity = activity;
		this.fragment = fragment;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_dialog_tou);
		// 内存卡路径
		path = Environment.getExternalStorageDirectory();
		// 文件路径
		file = new File(path + "/MapGIS/myImg/");
		// mkdirs also creates missing parent folders. It returns false rather than throwing if the
		// folder already exists or cannot be made.
		file.mkdirs();

		play = (Button) findViewById(R.id.tou_play);
		play.setOnClickListener(this);
		photo = (Button) findViewById(R.id.tou_photo);
		photo.setOnClickListener(this);
		quit = (Button) findViewById(R.id.tou_quit);
		quit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tou_play:
			// The camera opens only when mounted external storage has more than 10 MB free;
			// otherwise a toast is shown. The dialog closes either way.
			if (isAvaiableSpace(10)) {
				// 启动MediaStore照相机应用程序
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// Started from the fragment, not the activity, so request code 1 comes back to
				// that fragment.
				fragment.startActivityForResult(intent, 1);
			} else {
				MyToast.makeText(activity, "SD卡不可用！", Toast.LENGTH_SHORT).show();
			}
			dismiss();
			break;

		case R.id.tou_photo:
			Intent intent = new Intent();
			/* 开启Pictures画面Type设定为image */
			intent.setType("image/*");
			/* 使用Intent.ACTION_GET_CONTENT这个Action */
			intent.setAction(Intent.ACTION_GET_CONTENT);
			/* 取得相片后返回本画面 */
			fragment.startActivityForResult(intent, 2);
			dismiss();
			break;

		case R.id.tou_quit:
			dismiss();
			break;
		}
	}

	/**
	 * Returns true only when external storage is mounted and its free space, in whole megabytes,
	 * is strictly greater than sizeMb. An unmounted state gives false without touching StatFs.
	 */
	public static boolean isAvaiableSpace(int sizeMb) {
		boolean ishasSpace = false;
		// 判断sdcard上的空间
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			String sdcard = Environment.getExternalStorageDirectory().getPath();
			StatFs statFs = new StatFs(sdcard);
			long blockSize = statFs.getBlockSize();
			long blocks = statFs.getAvailableBlocks();
			// Free bytes are available blocks times block size, divided by 1048576 and truncated.
			// For example, 5000 blocks of 4096 bytes is 20480000 bytes, which gives 19.
			long availableSpare = (blocks * blockSize) / (1024 * 1024);

			Log.d("剩余空间", "availableSpare = " + availableSpare);
			// Strict comparison: exactly 10 MB free with sizeMb 10 returns false.
			if (availableSpare > sizeMb) {
				ishasSpace = true;
			}
		}

		return ishasSpace;
	}
}
