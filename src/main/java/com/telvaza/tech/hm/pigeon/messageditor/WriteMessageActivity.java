/*
 * Screen for editing the postcard's message text. It receives the current message in the
 * postcard.message.text extra and puts it in the EditText. The OK button returns the typed text in
 * the same extra with RESULT_OK, which MessageEditorActivity reads in its message branch. The back
 * key and the return button finish without setting a result, so the editor gets the default
 * RESULT_CANCELED and redraws from its stored message. The keyboard button switches back to typed
 * input, while the hand-write button only shows a notice.
 */
package com.telvaza.tech.hm.pigeon.messageditor;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.dorravio.utility.BitmapUtils;
import com.telvaza.tech.hm.pigeon.R;
import com.telvaza.tech.hm.pigeon.imageeditor.ImageViewEx;

public class WriteMessageActivity extends Activity implements View.OnTouchListener {

	private ImageView matrixImage = null;
	private ImageViewEx handwriteView = null;
	private String messageText = "";
	
	/**
	 * Frees the image in the iv_matrix view before finishing; every exit from this screen goes
	 * through here.
	 */
	private void closeScreen() {
    	ImageView matrixImage = (ImageView)findViewById(R.id.iv_matrix);
    	BitmapUtils.recycleImageView(matrixImage);
		finish();
	}
	
    /**
     * setCompoundDrawables draws with the drawable's own bounds, so the bounds are set from its
     * minimum size first. The icon is placed above the button's text.
     */
    private void setButtonIcon(int ButtonId, int resId) {
    	Button button = (Button) findViewById(ButtonId);
    	Drawable drawable = getResources().getDrawable(resId);
    	drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
    	button.setCompoundDrawables(null, drawable, null, null);
    }

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}
    
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		closeScreen();
	}

	public void onClick(View v) {
    	int id = v.getId();
    	switch(id) {
    	// setResult runs before closeScreen calls finish, so the editor receives the text.
    	case R.id.button_ok:
			try {
	        	EditText messageEdit = (EditText)findViewById(R.id.editTextMsg);
	        	
				String result = messageEdit.getText().toString();
				Intent intent = new Intent();
				intent.putExtra("postcard.message.text", result);
				setResult(RESULT_OK, intent);
				closeScreen();
			} catch (Exception e) {
				e.printStackTrace();
			}
    		break;
    		
    	// Swaps the two input icons and shows the text field. handwriteView may be null, so it is
    	// hidden only when set.
    	case R.id.button_keyboard_write:
    		setButtonIcon(R.id.button_hand_write, R.drawable.icon_input_handwrite_off);
    		setButtonIcon(R.id.button_keyboard_write, R.drawable.icon_input_keyboard_on);
    		
    		EditText postcardMessage = (EditText)findViewById(R.id.editTextMsg);
    		postcardMessage.setVisibility(View.VISIBLE);
    		if(handwriteView != null) {
    			handwriteView.setVisibility(View.GONE);
    		}
			break;
			
    	// Shows a long notice at the top center and leaves the input mode as it is.
    	case R.id.buttonHandWrite:
			Toast toast = Toast.makeText(this, "體驗版!", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
			toast.show();
			break;
			
    	case R.id.btn_return:
    		closeScreen();
			break;
    	}
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	
    	try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	        setContentView(R.layout.activity_write_message);
	    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	        // With no extras, messageText stays empty and the field keeps its layout text.
	        Bundle bundle = getIntent().getExtras();
	        if(bundle != null) {
	        	messageText = bundle.getString("postcard.message.text");
            	EditText postcardMessage = (EditText)findViewById(R.id.editTextMsg);
            	postcardMessage.setText(messageText);
	        }
    	} catch(Exception e) {
    		e.printStackTrace();
    	}
    }
}
