/*
 * Shows and edits one room entry: the photo, name and color type arrive in the launching intent's
 * extras, and on save they go back to the caller as the activity result. onCreate fills the views,
 * wires the back and save buttons, then calls registerColorTypeBtns. The three check/label button
 * pairs write the shared colorType field. A long press on the photo starts CameraActivity, and
 * onActivityResult stores the returned URI in imageUri and shows the decoded image.
 */
package com.dalvirix.mainModuels;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.dalvirix.Constants.Constants;
import com.dalvirix.Utils.ResourceUtils;
import com.dalvirix.camera.CameraActivity;
import com.dalvirix.libs.ToastUtils;

import java.io.IOException;
import java.io.InputStream;

public class RoomActivity extends Activity {

	/**
	 * Stays null until the camera returns data; save attaches it only when set, so a result
	 * without data means the photo was not retaken.
	 */
	private Uri imageUri;
	/**
	 * The extras overwrite this default in onCreate before the check marks are drawn.
	 */
	private int colorType = Constants.COLORTYPE_RGB;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_room);
		
		ImageView roomPhotoImageView = (ImageView) findViewById(R.id.imageView1);
		// long press on the photo opens the camera to take a new room photo
		roomPhotoImageView.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				Intent intent = new Intent();
		        intent.setClass(RoomActivity.this, CameraActivity.class);
		        // Request code 3 is the value onActivityResult checks for. Returning false leaves
		        // the long press unconsumed.
		        startActivityForResult(intent, 3);
				return false;
			}
		});
		
		// The launching intent must carry extras: a null bundle makes the next line throw. A
		// missing photoBytes entry just keeps the layout's default image.
		Bundle bundle = this.getIntent().getExtras();
		byte[] photoBytes = bundle.getByteArray("photoBytes");
		if (photoBytes != null) {
			roomPhotoImageView.setImageBitmap(ResourceUtils.bytesToBitmap(photoBytes));
		}
		String deviceName = bundle.getString("deviceName");
		final EditText editText = (EditText) findViewById(R.id.editText1);
		editText.setText(deviceName);
		// Bundle.getInt returns 0 when the key is absent.
		colorType = bundle.getInt("colorType");
		final ImageButton backImageButton = (ImageButton) findViewById(R.id.imageButton1);
		backImageButton.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Swapping the image on down and up gives press feedback. Returning false lets the
				// view's own touch handling continue.
				if(event.getAction() == MotionEvent.ACTION_UP) {
					backImageButton.setImageResource(R.drawable.btn_back_white);
					finish();
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					backImageButton.setImageResource(R.drawable.btn_back);
				}
				return false;
			}
		});
		
		final ImageButton saveImageButton = (ImageButton) findViewById(R.id.imageButton2);
		saveImageButton.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_UP) {
					saveImageButton.setImageResource(R.drawable.btn_save_white);
					
					// An empty name blocks saving. Text is not trimmed, so a name of only spaces
					// passes.
					if (editText.getText().toString().length() == 0) {
						ToastUtils.showToast(RoomActivity.this, "Please input name");
					} else {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						if (imageUri != null) {
							intent.setData(imageUri);
						}
						bundle.putString("deviceName", editText.getText().toString());
						bundle.putInt("colorType", colorType);
						intent.putExtras(bundle);
						RoomActivity.this.setResult(RESULT_OK,intent);
						finish();
					}
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					saveImageButton.setImageResource(R.drawable.btn_save);
				}
				return false;
			}
		});
		
		// Must run after colorType is read from the extras, because it draws the mark for the
		// current choice.
		registerColorTypeBtns();
	}
	
	private void registerColorTypeBtns() {
		final ImageButton rgbCheckButton = (ImageButton) findViewById(R.id.imageButton6);
		final ImageButton rgbButton = (ImageButton) findViewById(R.id.imageButton3);
		final ImageButton rgbWCheckButton = (ImageButton) findViewById(R.id.ImageButton01);
		final ImageButton rgbWButton = (ImageButton) findViewById(R.id.imageButton4);
		final ImageButton cwwwCheckButton = (ImageButton) findViewById(R.id.ImageButton02);
		final ImageButton cwwwButton = (ImageButton) findViewById(R.id.imageButton5);
		
		// A colorType that matches none of the three constants shows no mark until the user picks
		// one.
		if (colorType == Constants.COLORTYPE_RGB) {
			rgbCheckButton.setBackgroundResource(R.drawable.gou);
		} else if (colorType == Constants.COLORTYPE_RGBW) {
			rgbWCheckButton.setBackgroundResource(R.drawable.gou);
		} else if (colorType == Constants.COLORTYPE_CWWW) {
			cwwwCheckButton.setBackgroundResource(R.drawable.gou);
		}
		OnTouchListener onTouchListener = new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Selection happens on press, not release. All three marks reset to baiquan, then
				// the touched pair's check button gets gou. The check button and its label button
				// select the same type.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					rgbCheckButton.setBackgroundResource(R.drawable.baiquan);
					rgbWCheckButton.setBackgroundResource(R.drawable.baiquan);
					cwwwCheckButton.setBackgroundResource(R.drawable.baiquan);
					ImageButton button = (ImageButton) v;
					if (button == rgbCheckButton || button == rgbButton) {
						rgbCheckButton.setBackgroundResource(R.drawable.gou);
						colorType = Constants.COLORTYPE_RGB;
					} else if (button == rgbWCheckButton || button == rgbWButton) {
						rgbWCheckButton.setBackgroundResource(R.drawable.gou);
						colorType = Constants.COLORTYPE_RGBW;
					} else if (button == cwwwCheckButton || button == cwwwButton) {
						cwwwCheckButton.setBackgroundResource(R.drawable.gou);
						colorType = Constants.COLORTYPE_CWWW;
					}
				}
				return false;
			}
		};
		rgbCheckButton.setOnTouchListener(onTouchListener);
		rgbButton.setOnTouchListener(onTouchListener);
		rgbWCheckButton.setOnTouchListener(onTouchListener);
		rgbWButton.setOnTouchListener(onTouchListener);
		cwwwCheckButton.setOnTouchListener(onTouchListener);
		cwwwButton.setOnTouchListener(onTouchListener);
		
		
	}
	
	private Bitmap decodeUriAsBitmap(Uri uri){
        Bitmap bitmap = null;
        // Try-with-resources closes the stream. A FileNotFoundException from openInputStream is an
        // IOException, so it ends in a null return, as does content BitmapFactory cannot decode.
        try (InputStream stream = getContentResolver().openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(stream);
        } catch (IOException e) {
                e.printStackTrace();
                return null;
        }
        return bitmap;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result code is accepted; only a null data intent is skipped.
		if (requestCode == 3) {
			if (data != null) {
				imageUri = data.getData();
				Bitmap bitmap = decodeUriAsBitmap(imageUri);//decode bitmap
				ImageView roomPhotoImageView = (ImageView) findViewById(R.id.imageView1);
				roomPhotoImageView.setImageBitmap(bitmap);
			}
		}
	}

	
}
