/*
 * Lets the user build the front of a postcard and send it, with the back image, to a contact's
 * Facebook id. The front is a background asset with the recipient's address, the message text and
 * a stamp drawn over it. The chosen contact id and the message live in HMPigeonApp. The contact
 * and message buttons open child screens, and onActivityResult stores what they return and redraws
 * the front. Sending restores or authorizes a Facebook session, then UploadThread renders a PNG
 * off the UI thread and reports back through ResultHandler, which dismisses sendingDialog.
 */
package com.telvaza.tech.hm.pigeon.messageditor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dorravio.utility.BitmapUtils;
import com.dorravio.utility.MemoryUtils;
import com.dorravio.utility.TextWrapper;
import com.telvaza.tech.hm.pigeon.HMPigeonApp;
import com.telvaza.tech.hm.pigeon.R;
import com.telvaza.tech.hm.pigeon.address.AddContactActivity;
import com.telvaza.tech.hm.pigeon.contacts.Contact;
import com.telvaza.tech.hm.pigeon.contacts.ContactDao;
import com.telvaza.tech.hm.pigeon.facebook.FacebookHelper;
import com.telvaza.tech.hm.pigeon.facebook.FacebookSessionHelper;
import com.telvaza.tech.hm.pigeon.facebook.Utility;
import com.telvaza.tech.hm.pigeon.preview.ActivityPreview;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Vector;

public class MessageEditorActivity extends Activity {
	/**
	 * These request codes are matched by onActivityResult, which routes the literal request code 4
	 * to the Facebook session instead.
	 */
	private final int contactRequestCode = 1;
	private final int messageRequestCode = 2;
	private final int previewRequestCode = 3;
	
	private final int stampX = 1350;
	private final int margin = 50;
	private final int maxWidth = 1800;
	private final int maxHeight = 1200;
	
	/**
	 * Message box in front-image pixels. Its width and height, 1040 by 940, size the message
	 * bitmap, and its left and top, 17 and 75, become the first line's x and baseline inside that
	 * bitmap.
	 */
	private final Rect textArea = new Rect(17, 75, 1057, 1015);
	private final String frontImageName = "postcard.front.address.image.name";
	private final String facebookPageUrl = "postcards.example/page";
	
	/**
	 * Taken from the launching intent in onCreate; the preview button passes it on and
	 * UploadThread reads it for the second upload.
	 */
	String backImagePath;
	/**
	 * Set to the JPEG that composeFrontImage saves, and passed to the preview; a compose that
	 * throws before saving leaves the previous value in place.
	 */
	private String frontImagePath;
	
	private Bitmap frontBitmap = null;
	private Bitmap backBitmap = null;
	
	HMPigeonApp app = null;
	ProgressDialog loginDialog;
	
	Runnable busyToast = new BusyToastRunnable(this);
	
	ProgressDialog loadingDialog;
	/**
	 * Built during construction, so the Handler binds to the main thread's looper, and
	 * UploadThread's messages are handled where dialogs may be dismissed.
	 */
	Handler resultHandler = new ResultHandler(this);
	
	/**
	 * Shown by startFacebookSend and dismissed by ResultHandler on status 6 or 7.
	 */
	ProgressDialog sendingDialog = null;
	/**
	 * Written by UploadThread with the exported PNG's path, which is an empty string when the
	 * export failed.
	 */
	String exportedPngPath = null;
	
	/**
	 * Size of the address bitmap, which is drawn at (1240, 350), so on the front it covers x 1240
	 * to 1710 and y 350 to 1020.
	 */
	private final int addressWidth = 470;
	private final int addressHeight = 670;
	private final int messageOffsetX = 1270;
	private final int messageOffsetY = 370;
	
	/**
	 * Opened and closed around each contact lookup, both here and in UploadThread.
	 */
	ContactDao postcardDb = null;
	
	/**
	 * Looks up the contact and draws its address as dark grey 60-pixel text on a white 470 by 670
	 * ARGB_8888 bitmap. A negative id means no recipient and returns null, and drawOverlays skips
	 * a null overlay. A lookup that throws is only logged, and drawing goes on with the Contact as
	 * read so far.
	 */
	private Bitmap renderAddressBitmap(long contactId) {
		final int width = addressWidth;
		final int height = addressHeight;
		if(contactId < 0) {
			return null;
		}
		
        Contact contact = new Contact();
		// The database is closed after the cursor, even when the query throws an exception.
		postcardDb.open();
		if(contactId > -1) {
			Cursor result = null;
	        try {
	        	result = postcardDb.queryById(contactId);
	        	Contact.readFromCursor(result, contact);
	        } catch(SQLException e) {
	        	e.printStackTrace();
	        } catch(Exception e) {
	        	e.printStackTrace();
	        } finally {
	        	if(result != null) {
	        		result.close();
	        	}
	        }
		}
		postcardDb.close();
		
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		
        Paint textPaint = new Paint();
        textPaint.setARGB(255, 77, 77, 77);
        textPaint.setTextSize(60);
        
        String text = new String();
        // A contact with a Facebook id gets a two-line label, the word Facebook and then the last
        // name; any other contact gets a postal block.
        if(contact.hasFbId()) {
        	text = "Facebook\n";
            if(!contact.lastName.isEmpty()) {
            	text += contact.lastName;
            }
        } else {
            // Fields are joined with newlines in the order zip code, country, state, town, address
            // and first name, and the last name follows the first name after a space. For example,
            // zip 100, town T, first A and last B with the rest empty give "100\nT\nA B". An empty
            // zip code leaves a leading newline.
            if(!contact.zipcode.isEmpty()) {
            	text = contact.zipcode;
            }
            if(!contact.country.isEmpty()) { 
            	text += ("\n" + contact.country);
            }
            if(!contact.state.isEmpty()) {
            	text += ("\n" + contact.state);
            }
            if(!contact.town.isEmpty()) {
            	text += ("\n" + contact.town);
            }
            if(!contact.address1.isEmpty()) {
            	text += ("\n" + contact.address1);
            }
            if(!contact.firstName.isEmpty()) {
            	text += ("\n" + contact.firstName);
            }
            if(!contact.lastName.isEmpty()) {
            	text += (" " + contact.lastName);
            }
        }

        // Lines are wrapped to the full 470-pixel width, though each one is drawn 2 pixels in.
        Vector<String> lines = TextWrapper.wrapText(text, textPaint, width);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // The line pitch is the font's extent from top to descent, rounded up, plus 4 pixels.
        // FontMetrics.top is negative, so the subtraction adds the two parts. Baselines fall at
        // 60, 60 plus the pitch, and so on.
        int lineHeight = (int)Math.ceil(metrics.descent - metrics.top) + 4;
        
        int lineCount = 0;
        int lines_length = lines.size();
        for (int i = 0; i < lines_length; i++) {
        	canvas.drawText(lines.elementAt(i), 2, lineCount++ * lineHeight + 60, textPaint);
        }
        
        return bitmap;
	}
	
	/**
	 * Draws the message as dark grey 80-pixel text on a white 1040 by 940 bitmap. A reported heap
	 * usage above 9 MB selects ARGB_8888, and 9 MB or less selects RGB_565, which uses 2 bytes a
	 * pixel instead of 4.
	 */
	private Bitmap renderMessageBitmap(String message) {
		final int width = textArea.width();
		final int height = textArea.height();
		
		Double usedMemoryMb = MemoryUtils.getHeapUsageMb();
		
		Bitmap.Config imageConfig = Bitmap.Config.RGB_565;
		if(usedMemoryMb > 9) {
			imageConfig = Bitmap.Config.ARGB_8888;
		}
		
		Bitmap bitmap = Bitmap.createBitmap(width, height, imageConfig);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		
        Paint paint = new Paint();
        int red = 77;
        int green = 77;
        int blue = 77;
        paint.setARGB(255, red, green, blue);
        paint.setTextSize(80);
        
        Paint.FontMetrics metrics = paint.getFontMetrics();
        
        String text = message;
        
        // Lines start textArea.left pixels in, so they wrap at the bitmap width less that offset.
        int maxLineWidth = width - textArea.left;
        Vector<String> lines = TextWrapper.wrapText(text, paint, maxLineWidth);
        int lineHeight = (int)Math.ceil(metrics.descent - metrics.top) + 4;
        
        int lineCount = 0;
        int lines_length = lines.size();
        int x = textArea.left;
        int y = textArea.top;
        
        for (int i = 0; i < lines_length; i++) {
        	// Line i has its baseline at 75 plus i times the pitch. Lines whose baseline goes past
        	// the 940-pixel height are clipped by the canvas.
        	canvas.drawText(lines.elementAt(i), x, lineCount++ * lineHeight + y, paint);
        }
        
        return bitmap;
	}
	
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }
    
	/**
	 * Frees the preview image before finishing. It is called by the return button, the back key,
	 * ExitDialogListener's positive button and ResultHandler's error path.
	 */
	final void closeEditor() {
    	ImageView imageViewPostcardFront = (ImageView)findViewById(R.id.imageViewPostcardFront);
    	BitmapUtils.recycleImageView(imageViewPostcardFront);
    	System.gc();
		finish();
	}
	
	/**
	 * Rebuilds the on-screen front. It copies the background into an RGB_565 bitmap, draws the
	 * address, the message and the stamp onto it in that order, saves the result as a JPEG into
	 * frontImagePath and shows it. On an exception or an OutOfMemoryError, both full-size bitmaps
	 * are freed and the error is logged.
	 */
	private void composeFrontImage(long contactId, String message) {
		Bitmap bitmapFront = null;
		Bitmap bitmapLegacy = null;
		try {
			bitmapLegacy = BitmapUtils.loadAsset(this, "real_postcard_front_bg.png");
			// Passing true to copy gives a mutable bitmap, which a Canvas needs in order to draw
			// onto it.
			bitmapFront = bitmapLegacy.copy(Bitmap.Config.RGB_565, true);
			
			Bitmap bitmapAddress = renderAddressBitmap(contactId);
			// Each overlay is made, drawn and freed before the next one is made, so only one
			// overlay bitmap is held at a time.
			drawOverlays(bitmapFront, null, null, bitmapAddress);
			BitmapUtils.recycleBitmap(bitmapAddress);
			
			Bitmap bitmapMessage = renderMessageBitmap(message);
			drawOverlays(bitmapFront, bitmapMessage, null, null);
			BitmapUtils.recycleBitmap(bitmapMessage);
			
			Bitmap bitmapStamp = BitmapUtils.loadAsset(this, "stamp_allx2.png");
			drawOverlays(bitmapFront, null, bitmapStamp, null);
			BitmapUtils.recycleBitmap(bitmapStamp);
			
			frontImagePath = BitmapUtils.saveBitmap(this, bitmapFront, "postcard.front.image.jpg", Bitmap.CompressFormat.JPEG);
		    ImageView imageViewPostcardFront = (ImageView)findViewById(R.id.imageViewPostcardFront);
		    // The old preview bitmap is freed before the new front replaces it in the view.
		    BitmapUtils.recycleImageView(imageViewPostcardFront);
		    imageViewPostcardFront.setImageBitmap(bitmapFront);
		} catch(Exception e) {
			BitmapUtils.recycleBitmap(bitmapLegacy);
			BitmapUtils.recycleBitmap(bitmapFront);
			e.printStackTrace();
		} catch(OutOfMemoryError e) {
			BitmapUtils.recycleBitmap(bitmapLegacy);
			BitmapUtils.recycleBitmap(bitmapFront);
			e.printStackTrace();
		}
	}
	
	/**
	 * Draws each non-null overlay onto mainBitmap at a fixed position: the message at (50, 50),
	 * the address at (1240, 350) and the stamp at (1350, 50). Callers pass one overlay per call,
	 * so the order of their calls decides which overlay lands on top.
	 */
	private static void drawOverlays(Bitmap mainBitmap, Bitmap messageBitmap, Bitmap stampBitmap, Bitmap addressBitmap) {
		if(messageBitmap != null) {
			mainBitmap.getConfig();
			BitmapUtils.drawOverlay(mainBitmap, messageBitmap, 50, 50);
		}
		
		if(addressBitmap != null) {
			mainBitmap.getConfig();
			BitmapUtils.drawOverlay(mainBitmap, addressBitmap, 1240, 350);
		}
		
		if(stampBitmap != null) {
			mainBitmap.getConfig();
			BitmapUtils.drawOverlay(mainBitmap, stampBitmap, 1350, 50);
		}
	}

	/**
	 * Renders a fresh full-size front as composeFrontImage does, but draws the message before the
	 * address and picks the pixel format from heap usage as renderMessageBitmap does. It writes
	 * the result as a PNG to DCIM/postcard.png on external storage, replacing any earlier export.
	 * UploadThread calls it. It returns the absolute path, or an empty string if anything throws
	 * or memory runs out.
	 */
	final String exportPostcardPng(long contactId, String message) {
		Bitmap bitmapFront = null;
		Bitmap bitmapLegacy = null;
		String resultPath = "";
		try {
			Double usedMemoryMb = MemoryUtils.getHeapUsageMb();
			Bitmap.Config imageConfig = Bitmap.Config.RGB_565;
			if(usedMemoryMb > 9) {
				imageConfig = Bitmap.Config.ARGB_8888;
			}
			
			bitmapLegacy = BitmapUtils.loadAsset(this, "real_postcard_front_bg.png");
			bitmapFront = bitmapLegacy.copy(imageConfig, true);
			
			Bitmap bitmapMessage = renderMessageBitmap(message);
			drawOverlays(bitmapFront, bitmapMessage, null, null);
			BitmapUtils.recycleBitmap(bitmapMessage);
			
			Bitmap bitmapAddress = renderAddressBitmap(contactId);
			drawOverlays(bitmapFront, null, null, bitmapAddress);
			BitmapUtils.recycleBitmap(bitmapAddress);
			
			Bitmap bitmapStamp = BitmapUtils.loadAsset(this, "stamp_allx2.png");
			drawOverlays(bitmapFront, null, bitmapStamp, null);
			BitmapUtils.recycleBitmap(bitmapStamp);
			
			final Bitmap.CompressFormat imageFormat = Bitmap.CompressFormat.PNG;
			final int imageQuality = 100;
			final String imageFileName = new StringBuilder()
				.append(Environment.getExternalStorageDirectory().getAbsolutePath())
				.append("/").append("DCIM/postcard").append(".png")
				.toString();
			File imageFile = new File(imageFileName);
			FileOutputStream fos = new FileOutputStream(imageFile);
			bitmapFront.compress(imageFormat, imageQuality, fos);
			fos.flush();
			fos.close();
			
			resultPath = imageFile.getAbsolutePath();
			BitmapUtils.recycleBitmap(bitmapFront);
			
		} catch(Exception e) {
			BitmapUtils.recycleBitmap(bitmapLegacy);
			BitmapUtils.recycleBitmap(bitmapFront);
			e.printStackTrace();
		} catch(OutOfMemoryError e) {
			BitmapUtils.recycleBitmap(bitmapLegacy);
			BitmapUtils.recycleBitmap(bitmapFront);
			e.printStackTrace();
		}
		
		return resultPath;
	}
	
    /**
     * Given to authorize when the send button finds no valid session.
     */
    private FacebookLoginCallback loginCallback = new FacebookLoginCallback(this);
    
    String[] facebookPermissions = new String[] {"offline_access", "publish_stream", "user_photos", "photo_upload"};
    
    /**
     * Runs only once a valid session exists, either from the send button or after a sign-in
     * result. The indeterminate dialog stays up until ResultHandler receives status 6 or 7.
     */
    private void startFacebookSend() {
		ImageView imageViewPostcardFront = (ImageView)findViewById(R.id.imageViewPostcardFront);
		// The preview is taken off the view and freed here, on the UI thread, to free memory for
		// the second full-size copy of the front image that the upload thread renders.
		BitmapUtils.clearImageView(imageViewPostcardFront);
		sendingDialog = ProgressDialog.show(MessageEditorActivity.this, " 信 鴿 ", "Facebook 寄出中，請等候...", true);
		final Thread thread = new UploadThread(this);
		thread.start();
    }
	
	/**
	 * An OK contact result stores the id and redraws the front, and an OK message result redraws
	 * the front and then stores the text. Request code 4 goes to the Facebook session, and every
	 * other case redraws from the stored values. That last branch also covers a contact or message
	 * screen closed without OK; for example, request 2 with RESULT_CANCELED redraws the preview
	 * that was freed when that screen opened.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == contactRequestCode && resultCode == RESULT_OK) {
			try {
				// Stays -1 when the result carries no extras, so the recipient counts as not
				// chosen.
				long contactId = -1;
				Bundle bundle = data.getExtras();
				if(bundle != null) {
					contactId = bundle.getLong("contact.id");
				}
				composeFrontImage(contactId, app.getMessage());
				// The app keeps the chosen contact id; buttonSend treats a negative value as no
				// recipient picked.
				app.setContactId(contactId);
				bundle.clear();
			} catch(Exception e) {
				e.printStackTrace();
			} catch(OutOfMemoryError e) {
				e.printStackTrace();
			}
			
		} else if (requestCode == messageRequestCode && resultCode == RESULT_OK) {
			try {
				Bundle bundle = data.getExtras();
				String message = bundle.getString("postcard.message.text");
				composeFrontImage(app.getContactId(), message);
				app.setMessage(message);
				bundle.clear();
			} catch(Exception e) {
				e.printStackTrace();
				BitmapUtils.recycleBitmap(null);
			} catch(OutOfMemoryError e) {
				e.printStackTrace();
				BitmapUtils.recycleBitmap(null);
			}
		} else if(requestCode == 4) {
	        Utility.session.authorizeCallback(requestCode, resultCode, data);
	        
	        // Only a sign-in that gave a valid session starts the upload.
	        if(Utility.session.isSessionValid()) {
	        	startFacebookSend();
	        }
		} else {
			composeFrontImage(app.getContactId(), app.getMessage());
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		closeEditor();
	}
	
    /**
     * Window features must be requested before setContentView, which is why the no-title request
     * comes first. onCreate reads the back-image path from the intent and draws the front from the
     * app's stored contact and message. Failures are only logged, and the screen then shows no
     * composed front.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    	try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        	setContentView(R.layout.activity_mesaage_editor);
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        	postcardDb = new ContactDao(this);
        	
        	app = (HMPigeonApp)getApplicationContext();
        	
        	Bundle bundle = getIntent().getExtras();
        	
        	if(bundle != null) {
        		backImagePath = bundle.getString("postcard.back.image.path");
        	}
        	composeFrontImage(app.getContactId(), app.getMessage());
    	} catch(Exception e) {
    		e.printStackTrace();
    	} catch(OutOfMemoryError e) {
    		e.printStackTrace();
    	}
        	
    	// Setting portrait again here keeps the orientation fixed even when the block above threw
    	// before its own call.
    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * The three buttons that open screens free the preview image after starting them, releasing
     * its memory while the child screen runs; onActivityResult redraws the front when they return.
     */
    public void onClick(View v) {
    	int id = v.getId();
    	Intent intent;
    	
    	switch(id) {
    	case R.id.button_add_contact:
    		intent = new Intent();
    		try {
	    		intent.setClass(this, AddContactActivity.class);
	    		startActivityForResult(intent, contactRequestCode);
	        	ImageView imageViewPostcardFront = (ImageView)findViewById(R.id.imageViewPostcardFront);
	        	BitmapUtils.recycleImageView(imageViewPostcardFront);
    		} catch(Exception e) {
    			e.printStackTrace();
    		}
    		break;
    	case R.id.buttonMsg:
    		intent = new Intent();
    		intent.setClass(this, WriteMessageActivity.class);
    		intent.putExtra("postcard.message.text", app.getMessage());
    		startActivityForResult(intent, messageRequestCode);
        	ImageView imageViewPostcardFront2 = (ImageView)findViewById(R.id.imageViewPostcardFront);
        	BitmapUtils.recycleImageView(imageViewPostcardFront2);
    		break;
    	case R.id.buttonPreview:
    		intent = new Intent();
    		intent.putExtra("postcard.back.image.path", backImagePath);
    		intent.putExtra("postcard.front.image.path", frontImagePath);
    		intent.setClass(this, ActivityPreview.class);
    		startActivityForResult(intent, previewRequestCode);
        	ImageView imageViewPostcardFront3 = (ImageView)findViewById(R.id.imageViewPostcardFront);
        	BitmapUtils.recycleImageView(imageViewPostcardFront3);
    		break;
    	case R.id.buttonSend:
    		// A negative contact id means no recipient has been chosen, so a toast asks for one
    		// and nothing is sent.
    		if(app.getContactId() < 0) {
    			MemoryUtils.showToast(MessageEditorActivity.this, "  請選擇收信人!  ");
    		} else {
    			try {
    				// Each send builds a fresh runner, restores the saved session and swaps in one
    				// new login listener, then sends at once when the session is valid or else
    				// asks the user to sign in.
    				Utility.asyncRunner = new com.facebook.android.AsyncFacebookRunner(Utility.session);
    				FacebookSessionHelper.restoreSession(Utility.session, this);
    				FacebookHelper.clearLoginListeners();
                    FacebookHelper.addLoginListener(new FacebookLoginListener(MessageEditorActivity.this));
                    
                    if(Utility.session.isSessionValid()) {
                        startFacebookSend();
                    } else {
                    	Utility.session.authorize(this, facebookPermissions, loginCallback);
                    }
    			} catch(Exception e) {
    			}
    		}
    		break;
    	case R.id.btn_return:
    		closeEditor();
    		break;
    	case R.id.bottom_history:
    		MemoryUtils.showToast(this, "   體驗版!   ");
    		break;
		}
    }
    
    DialogInterface.OnClickListener exitListener = new ExitDialogListener(this);
    
}
