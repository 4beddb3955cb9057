/*
 * Start screen that draws two decorative images placed with image matrices, starts an update check
 * and sets up photo picking through PhotoPickClickListener. Results for the gallery and camera
 * request codes arrive in onActivityResult. There the image URI string is passed under the key
 * src.img.path to ImageEditorActivity, started for result with the edit request code. The history
 * button only shows a trial-version toast.
 */
package com.telvaza.tech.hm.pigeon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.Toast;

import com.dorravio.utility.BitmapUtils;
import com.telvaza.tech.hm.pigeon.facebook.Utility;
import com.telvaza.tech.hm.pigeon.imageeditor.ImageEditorActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class MainActivity extends Activity {

	private final int galleryRequest = 1;
	private final int cameraRequest = 2;
	private final int editRequest = 3;
	private String imagePath;
  	
	/**
	 * Returns external storage/package name/temp.jpg and creates only the last folder if it is
	 * missing. The file itself is not created here, and the camera branch reads the shot back from
	 * this path.
	 */
	static File getTempImageFile(Context context) {
		File dir = new File(Environment.getExternalStorageDirectory(),
				context.getPackageName());
		if (!dir.exists()) {
			dir.mkdir();
		}
		// 暫存照相存檔
		File tempFile = new File(dir, "temp.jpg");
		return tempFile;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A gallery result carries the picked image's content URI in data, and its string form is
		// passed on unchanged.
		if (requestCode == galleryRequest && resultCode == RESULT_OK) {
			Uri uri = data.getData();
			Intent intent = new Intent();
			intent.setClass(MainActivity.this, ImageEditorActivity.class);
			intent.putExtra("src.img.path", uri.toString());
			startActivityForResult(intent, editRequest);
	    } else if (requestCode == cameraRequest && resultCode == RESULT_OK) {
	    	File camFile = MainActivity.getTempImageFile(MainActivity.this);
	    	try {
				// The decoded bitmap is discarded; the call only matters because it throws on a
				// missing or unreadable file, which skips opening the editor, silently for a
				// missing one.
				MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.fromFile(camFile));
				imagePath = Uri.fromFile(camFile).toString();
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, ImageEditorActivity.class);
				intent.putExtra("src.img.path", imagePath);
				startActivityForResult(intent, editRequest);
			} catch (FileNotFoundException e) {
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
	    
	    // The editor's own result, other codes and non-OK results get no handling here beyond the
	    // superclass.
	    super.onActivityResult(requestCode, resultCode, data);
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnHistory:
			// 給出體驗版字樣
			Toast toast = Toast.makeText(this, "體驗版!", Toast.LENGTH_LONG);
			// 能夠自己定坐標
			toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 0);
			toast.show();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// remove title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// remove notification bar
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_main);

		Button startButton = (Button) this.findViewById(R.id.button_post_card_start);
		Button.OnClickListener pickClickListener = new PhotoPickClickListener(MainActivity.this);
		startButton.setOnClickListener(pickClickListener);
		
		ImageView imageViewMain = (ImageView) this.findViewById(R.id.imageViewMain1);
		// Scale is applied before translation, so the offsets are in view pixels and not scaled:
		// the image's origin lands at (160, 30).
		Matrix mat = imageViewMain.getImageMatrix();
		imageViewMain.setScaleType(ScaleType.MATRIX);
		mat.postScale(0.75f, 0.75f); // **** 繪圖的縮放
		mat.postTranslate(160, 30);
		imageViewMain.setImageMatrix(mat);
		BitmapUtils.clearImageView(imageViewMain);
		imageViewMain.setImageBitmap(BitmapUtils.loadBitmap(this, R.drawable.frame_back));
		
		ImageView imageViewTop = (ImageView) this.findViewById(R.id.imageViewTower);
		Matrix matrix = imageViewTop.getImageMatrix();
		imageViewTop.setScaleType(ScaleType.MATRIX);
		
		// Scales to 45%, rotates 350° about the origin (10° counter-clockwise on screen), then
		// shifts down 80 px.
		matrix.postScale(0.45f, 0.45f); // **** 繪圖的縮放
		matrix.postRotate(350f);
		matrix.postTranslate(0, 80f);
		imageViewTop.setImageMatrix(matrix);
		BitmapUtils.clearImageView(imageViewTop);
		imageViewTop.setImageBitmap(BitmapUtils.loadBitmap(this, R.drawable.tower));
		
		// Each onCreate starts a new update check bound to this activity.
		new AppUpdater(this).checkForUpdate();
		
		// init Facebook instance
		try {
			// The session is kept in a static field of Utility so other screens can reach it; any
			// construction error is ignored and the field is left as it was.
			Utility.session = new com.facebook.android.Facebook("YOUR_FACEBOOK_APP_ID");
		} catch (Exception ex) {}
		
	}
	
	String[] facebookPermissions = {
		"offline_access",
		"publish_stream",
		"user_photos",
		"publish_checkins",
		"photo_upload",
		};

}
