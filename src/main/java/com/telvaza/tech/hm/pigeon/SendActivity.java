/*
 * Portrait screen that builds a card across four pages of a custom pager: the source image, an
 * address page, a preview image, and a location list with a flippable picture and the send button.
 * Four text labels register TabClickListener with indices 0 to 3. The source arrives as a content
 * URI string under src.img.path; page 0 shows it decoded, and page 2 shows a preview bitmap from
 * ImageEditorUtils. Picking a location or tapping the picture flips the preview container in 3D,
 * and sendByEmail mails a file as an attachment through MailSender.
 */
package com.telvaza.tech.hm.pigeon;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorravio.utility.IBonService;
import com.dorravio.utility.mail.MailSender;
import com.telvaza.tech.hm.pigeon.imageeditor.ImageEditorUtils;
import com.telvaza.tech.hm.pigeon.imageeditor.ImageViewEx;
import com.telvaza.tech.hm.pigeon.preview.Rotate3dAnimation;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class SendActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener
{
	/**
	 * Holds the four inflated page views, indexed 0–3 in the order they are added; the adapter and
	 * the page lookups below depend on that order.
	 */
	private List pages;
	CustomViewPager pager;
	ListView listView;
	ImageView pictureView;
	ViewGroup previewContainer;
	
	private TextView editorText;
	private TextView addressText;
	private TextView messageText;
	
	int screenWidth;
	int screenHeight;
	private ViewTreeObserver treeObserver;
	int statusBarHeight;
	/**
	 * LOCATIONS and ICON_RES are parallel: list row n shows LOCATIONS[n] and displays ICON_RES[n],
	 * so both must keep the same length, six.
	 */
	private static final String[] LOCATIONS = new String[] {
		"Lyon", "Livermore", "Tahoe Pier", "Lake Tahoe", "Grand Canyon", "Bodie"
	};

	private static final int[] ICON_RES = new int[] {
		R.drawable.heart, R.drawable.huoying, R.drawable.play,
		R.drawable.heart, R.drawable.huoying, R.drawable.play,
	};
	
	ImageViewEx mainImageView;
	ImageViewEx secondImageView;
	
	private int firstIndex = 0;
	private int secondIndex = 0;
	
	private QuickScroller scroller;
	
	private String imagePath = "";
	
	private Bitmap bitmap = null;
	
	String[] facebookPermissions = {
			"offline_access",
			"publish_stream",
			"user_photos",
			"publish_checkins",
			"photo_upload",
	};
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// remove title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_send);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// This default is used when no extras arrive, and also when the bundle lacks the key,
		// since it is the fallback passed to getString.
		imagePath = "content://media/external/images/media/863";
		Bundle bundle = this.getIntent().getExtras();
		if(bundle != null){
			imagePath = bundle.getString("src.img.path", imagePath);
		}
		
		
		editorText = (TextView) this.findViewById(R.id.text_editor);
		addressText = (TextView) this.findViewById(R.id.text_address);
		messageText = (TextView) this.findViewById(R.id.text_message);

		editorText.setOnClickListener(new TabClickListener(SendActivity.this, 0));
		addressText.setOnClickListener(new TabClickListener(SendActivity.this, 1));
		messageText.setOnClickListener(new TabClickListener(SendActivity.this, 2));
		
		TextView previewText = (TextView) this.findViewById(R.id.text_preview);
		previewText.setOnClickListener(new TabClickListener(SendActivity.this, 3));
		
		try
		{
			pager = (CustomViewPager) findViewById(R.id.vPager);
			pages = new ArrayList();
			
			View page = null;
			LayoutInflater inflater = getLayoutInflater();
			// Pages 0 and 2 inflate the same layout, so each has its own div_main view, which is
			// found below through its own page.
			pages.add(inflater.inflate(R.layout.send_page_image, null));
			pages.add(inflater.inflate(R.layout.send_page_address, null));
			pages.add(inflater.inflate(R.layout.send_page_image, null));
			pages.add(inflater.inflate(R.layout.send_page_list, null));
			
			ImagePagerAdapter adapter = new ImagePagerAdapter(SendActivity.this, pages);
			pager.setAdapter(adapter);
			pager.setCurrentItem(0);
			pager.disableSwipe();
			
			////***** 改變滑動的速度
			
			Field mField;  
	        // ViewPager keeps its scroller in the private field mScroller, so reflection swaps in
	        // a QuickScroller. If the field is absent, the exception lands in the outer catch and
	        // all setup below it is skipped.
	        mField = ViewPager.class.getDeclaredField("mScroller"); 
	        mField.setAccessible(true); 
	        scroller = new QuickScroller(pager.getContext(), new AccelerateInterpolator()); 
	        mField.set(pager, scroller);
	        scroller.useFastDuration();
			
			page = (View) pages.get(0);
			
			Uri mImageCaptureUri = Uri.parse(imagePath);
			
			WindowManager wm = getWindowManager();
			screenWidth = wm.getDefaultDisplay().getWidth();
			screenHeight = wm.getDefaultDisplay().getHeight();
			
			mainImageView = (ImageViewEx) page.findViewById(R.id.div_main);
			ContentResolver cr = this.getContentResolver();
			
			
			try	{
			     // An open or read error is only logged; it skips the layout listener for this
			     // view, but setup of the other pages continues.
			     InputStream in = cr.openInputStream(mImageCaptureUri);
			     Bitmap bmp = BitmapFactory.decodeStream(in);
			     in.close();
			     mainImageView.setImageBitmap(bmp);
			     mainImageView.setActivity(SendActivity.this);
			     
			     treeObserver = mainImageView.getViewTreeObserver();
			     treeObserver.addOnGlobalLayoutListener( new SendLayoutListener(this) );
			}
			catch (Exception e)	{
			     e.printStackTrace();
			}
			
			page = (View) pages.get(1);
			
			page = (View) pages.get(2);
			
			WindowManager wm1 = getWindowManager();
			screenWidth = wm1.getDefaultDisplay().getWidth();
			screenHeight = wm1.getDefaultDisplay().getHeight();

			secondImageView = (ImageViewEx) page.findViewById(R.id.div_main);
			// The preview bitmap is sized from the screen width read just above.
			Bitmap bitmap1 = ImageEditorUtils.createPreviewBitmap(this, screenWidth);
			secondImageView.setImageBitmap(bitmap1);
			secondImageView.setActivity(SendActivity.this);
			
			treeObserver = secondImageView.getViewTreeObserver();
			treeObserver.addOnGlobalLayoutListener( new PreviewLayoutListener(this) );
			
			page = (View) pages.get(3);
			listView = (ListView) page.findViewById(android.R.id.list);
			pictureView = (ImageView) page.findViewById(R.id.picture);
			previewContainer = (ViewGroup) page.findViewById(R.id.container);
			
			// set List adapter
			ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_list_item_1, LOCATIONS);
			listView.setAdapter(listAdapter);
			listView.setOnItemClickListener(this);
			pictureView.setClickable(true);
			pictureView.setFocusable(true);
			pictureView.setOnClickListener(this);
			// Keeps the drawing cache for animations, since animateTo runs its flip on this
			// container.
			previewContainer.setPersistentDrawingCache(ViewGroup.PERSISTENT_ANIMATION_CACHE); 
			
			Button sendButton = (Button) page.findViewById(R.id.button_send);
			sendButton.setOnClickListener(new SendClickListener(SendActivity.this));
			
		}
		catch (Exception e)		{
			e.printStackTrace();
		}
	}
	
	Matrix matrix = new Matrix();
	
	private PointF touchPoint = new PointF();
	
	/**
	 * Returns true only when send completes without an exception. Any failure is printed, logged
	 * through IBonService with its message and reported as false. The whole SMTP exchange blocks
	 * the calling thread.
	 */
	final boolean sendByEmail(String filePath) {

		boolean result = false;
		try {
				MailSender mailSender = new MailSender("sender@mail.example", "YOUR_PASSWORD");
				// The subject is fixed and the body empty; filePath becomes the attachment, and an
				// empty path sends the mail without one.
				mailSender.send("ibon文件下載", "", "sender@mail.example", "ibon@ibon.com.tw", filePath);
				result = true;
	        } catch (Exception e) {
	        	e.printStackTrace();
	        	IBonService.logVersionError(this, e.getMessage());
	            result = false;
	        }
	        
		return result;
		
	}
	
	/**
	 * Rotates the container from fromDegree to 90°, edge-on, about its current center over 500 ms
	 * and keeps the end state. FlipAnimationListener receives position when the animation ends.
	 */
	private void animateTo(final int position, final float fromDegree) {
		final float centerX = previewContainer.getWidth() / 2.0f;
		final float centerY = previewContainer.getHeight() / 2.0f;
		final Rotate3dAnimation rotateAnim =
				new Rotate3dAnimation(fromDegree, 90.0f, centerX, centerY, true);
		rotateAnim.setDuration(500);
		rotateAnim.setFillAfter(true);
		rotateAnim.setInterpolator(new AccelerateInterpolator());
		rotateAnim.setAnimationListener(new FlipAnimationListener(this, position));
		previewContainer.startAnimation(rotateAnim);
	}

	@Override
	public void onClick(View v) {
		// A picture tap starts the flip at 180° with position -1, a value no list row can have.
		animateTo(-1, 180.0f);
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// Sets the row's picture before the flip starts at 0°; position indexes ICON_RES, which
		// matches the six LOCATIONS rows.
		pictureView.setImageResource(ICON_RES[position]);
		this.animateTo(position, 0.0f);
	}
}
