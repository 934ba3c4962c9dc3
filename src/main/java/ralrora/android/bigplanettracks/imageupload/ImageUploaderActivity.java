/*
 * Lets the user take a photo or pick one from the gallery, shows it for rotating and commenting,
 * and returns the saved file name and comment to the caller. onCreate prepares an image folder
 * (under external storage when mounted, else the app cache dir) with a thumbnail subfolder, then
 * shows a chooser dialog; the camera branch writes to a timestamped file in that folder.
 * onActivityResult checks the result, loads a downscaled bitmap into mBitmap and wires rotate and
 * upload buttons. Upload re-encodes mBitmap as a new JPEG plus thumbnail, deletes the camera file,
 * sets the result and finishes. A failed capture, pick or decode shows the kept chooserDialog
 * again.
 */
package ralrora.android.bigplanettracks.imageupload;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ralrora.android.bigplanettracks.R;

public class ImageUploaderActivity extends Activity {
	private static final String TAG = "ImageUploaderActivity";
	/**
	 * Longest side, in pixels, that getBitmap aims for when choosing a decode sample size.
	 */
	private final int IMAGE_MAX_SIZE = 1024;
	public Activity context;
    public static final int GALLERY = 40;
    public static final int CAMERA = 41;
    private static final int CAMERA_IMAGE_CAPTURE = 0;
    private static final int THUMBNAIL_SIZE = 60;
    private String imageDirPath;
    private String thumbDirPath;
    private File imageDir;
    private File thumbDir;
    private ContentResolver mContentResolver;
    private Bitmap mBitmap;
    /**
     * Name of the camera output file; it stays null when only the gallery was used, and then
     * upload deletes nothing.
     */
    private String currentPhoto;
    private Dialog chooserDialog;
    public static String LOC_DATA = "loc.data";
    // activity return data
    public static final String IMAGE_NAME = "image.name";
    public static final String IMAGE_COMMENT = "image.comment";
    public static final String IMAGE_TITLE = "image.title";

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without mounted external storage, photos go to the app's cache directory.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        	imageDir = new File(Environment.getExternalStorageDirectory(), "yunyou/photo/");
        else
        	imageDir = getCacheDir();
	    if (!imageDir.exists()) {
    		imageDir.mkdirs();
    	}
    	String path = imageDir.getAbsolutePath();
    	thumbDir = new File(path + "/thumbnail/");
	    if (!thumbDir.exists()) {
    		thumbDir.mkdirs();
    	}
	    imageDirPath = imageDir.getAbsolutePath() + "/";
	    thumbDirPath = thumbDir.getAbsoluteFile() + "/";
        mContentResolver = getContentResolver();
        // Must come before any setContentView, which here happens only later in onActivityResult.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    	context = this;
    	// Backing out of the chooser finishes the activity too, so the caller is not left facing
    	// an empty screen.
    	final Dialog dialog = new Dialog(this) {
            @Override
            public void onBackPressed() {
                context.finish();
                super.onBackPressed();
            }
	    };
	    dialog.setContentView(R.layout.picselect);
	    dialog.setTitle(R.string.CAMERA_OR_GALLERY);
	    dialog.setCancelable(true);
	    final View camera = dialog.findViewById(R.id.launch_camera);
	    camera.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v) {
                try{
                    Intent i = new Intent("android.media.action.IMAGE_CAPTURE");
                    ContentValues values = new ContentValues(); 
                    values.put(MediaStore.Images.Media.TITLE, "tudingimage"); 
                    values.put(MediaStore.Images.Media.DESCRIPTION,"image captured by intent for ralrora"); 
                    getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values); 
                    // The timestamped name is kept so onActivityResult can find the file the
                    // camera wrote.
                    currentPhoto = System.currentTimeMillis()+".jpg";
                    i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(imageDirPath + currentPhoto)));
                    startActivityForResult(i, CAMERA_IMAGE_CAPTURE);
                }catch(Exception e){e.printStackTrace();}
                dialog.dismiss();
	    	}
	    });	
	    final View gallery = dialog.findViewById(R.id.launch_photo_gallery);
	    gallery.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v) {
	    		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
	    		// Started on this activity so the result returns to onActivityResult with the
	    		// GALLERY code.
	    		context.startActivityForResult(Intent.createChooser(photoPickerIntent, "Gallery"), GALLERY);
	    		dialog.dismiss();
	    	}
	    });
	    dialog.show();
	    chooserDialog = dialog;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	File f = null;
    	// For the camera, success is judged by whether the output file exists and is not empty, since
    	// the returned Intent may be null; any failure shows the chooser again so the user can retry.
    	if (requestCode == CAMERA_IMAGE_CAPTURE) {
			f = new File(imageDirPath + currentPhoto);
	        if(!f.exists() || f.length() == 0) {
	        	chooserDialog.show();
	        	return;
		    }
    	} else if (resultCode != RESULT_OK || data == null) {
    		chooserDialog.show();
            return;
    	}
    	setContentView(R.layout.imgupload);
    	final ImageView imgview = (ImageView) findViewById(R.id.uploadedimg);
        View overlay = findViewById(R.id.overlay);
    	// ARGB colour with a low alpha, giving a faint tint over the image.
    	overlay.setBackgroundColor(0x0d555548);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        params.gravity = Gravity.BOTTOM;
        overlay.setLayoutParams(params);
        overlay.invalidate();
    	switch (requestCode) {
        case CAMERA_IMAGE_CAPTURE:
        	Uri image = Uri.fromFile(f);
			mBitmap = getBitmap(image);
			imgview.setImageBitmap(mBitmap);
			break;
    	case GALLERY:
            Uri selectedImg = data.getData();
            if (selectedImg != null) {
				mBitmap = getBitmap(selectedImg);
				imgview.setImageBitmap(mBitmap);
            } else {
          		return;
            }
       		break;
    	}
    	// A picture that cannot be opened or decoded counts as no picture, as above.
    	if (mBitmap == null) {
    		chooserDialog.show();
    		return;
    	}
    	final Button rotate = (Button)findViewById(R.id.rotate_btn);
    	rotate.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				// Each tap builds a new bitmap turned a further 90 degrees; four taps bring it
				// back to the start.
				mBitmap = rotateImage(mBitmap, 90);
				imgview.setImageBitmap(mBitmap);
			}
		});
        Button upload = (Button)findViewById(R.id.imgupload_submit);
    	upload.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A fresh timestamp name keeps the saved copy apart from the camera file, which is
				// deleted once the copy exists.
				String photoname = System.currentTimeMillis()+".jpg";
				try {
					if (writeBitmapToStorage(mBitmap, photoname) == null) {
						// Nothing was written: the camera original stays and no picture is returned.
						throw new IOException("photo not saved: " + photoname);
					}
					if (currentPhoto != null) {
    					File ft = new File(imageDirPath + currentPhoto);
    					ft.delete();
					}
					Intent intent = new Intent();
					String comment = ((EditText)findViewById(R.id.img_upload_comment)).getText().toString();
					intent.putExtra(IMAGE_COMMENT, comment);
					intent.putExtra(IMAGE_NAME, photoname);
					setResult(RESULT_OK, intent);
					imgview.setImageBitmap(null);
					// The view is cleared first so it never draws the recycled bitmap.
					mBitmap.recycle();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs on failure too; then no result was set and the caller sees the default
				// RESULT_CANCELED.
				finish();
			}
		});
    }

	/**
	 * Writes the bitmap as JPEG at quality 75 into imageDir, then a thumbnail; returns the file
	 * Uri, or null when the bitmap is null or the write throws.
	 */
	private Uri writeBitmapToStorage(Bitmap bitmap, String filename) {
		Uri uri = null;
        if (bitmap !=null) {
        	try {
        		File file = new File(imageDir, filename);
        		OutputStream fOut = new FileOutputStream(file);
        		bitmap.compress(Bitmap.CompressFormat.JPEG, 75, fOut);
        		fOut.flush();
        		fOut.close();
        		// The thumbnail goes to thumbDir as "thumbnail" plus the same file name.
        		ThumbnailMaker(file, thumbDirPath + "thumbnail" + filename);
        		uri = Uri.fromFile(file);
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        }
        return uri;
    }

	/**
	 * createBitmap with the matrix returns a new bitmap, with width and height swapped for 90
	 * degrees; src itself is not changed.
	 */
	public static Bitmap rotateImage(Bitmap src, float degree) {
	    // create new matrix object 
	    Matrix matrix = new Matrix();
	    // setup rotation degree 
	    matrix.postRotate(degree);
	    // return new bitmap rotated using matrix 
	    Bitmap bmp = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
	    return bmp;
	}
	
	private Bitmap getBitmap(Uri uri) {
		try {
			InputStream in = mContentResolver.openInputStream(uri);

			// Decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			
			// A bounds-only decode fills outWidth and outHeight without pixels; it consumes the
			// stream, so the URI is opened again below.
			BitmapFactory.decodeStream(in, null, o);
			in.close();			
			
			int scale = 1;
			if (o.outHeight > IMAGE_MAX_SIZE || o.outWidth > IMAGE_MAX_SIZE) {
				// Rounds log2 of the oversize ratio to a power of two: 4000x3000 gives
				// log2(4000/1024) = 1.97, rounded to 2, scale 4, about 1000x750. Rounding can
				// leave it above the limit: 1400 gives 0.45, rounded to 0, scale 1.
				scale = (int)Math.pow(2, (int) Math.round(Math.log(IMAGE_MAX_SIZE / (double) Math.max(o.outHeight, o.outWidth)) / Math.log(0.5)));
			}

			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			in = mContentResolver.openInputStream(uri);
			Bitmap b = BitmapFactory.decodeStream(in, null, o2);
			in.close();
			return b;	
		} catch (FileNotFoundException e) {
			Log.e(TAG, "file  not found");
		} catch (IOException e) {
			Log.e(TAG, "file  not found");
		}
		// Null tells onActivityResult that the picture could not be opened, so the chooser comes
		// back.
		return null;
	}
	
	/**
	 * Decodes the file at a power-of-two sample size near size and writes it as a JPEG at quality
	 * 90 to thumbnailName; it returns the bitmap, or null when the file cannot be read.
	 */
	private Bitmap compressFile(File f, int size, String thumbnailName) {
		Bitmap bitmap = null;
		FileInputStream is = null;
		try {
			// Decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			is = new FileInputStream(f);
			BitmapFactory.decodeStream(is, null, o);
			is.close();
			is = null;
			 
			// Find the correct scale value. It should be the power of 2.
			final int REQUIRED_SIZE = size;
			int width_tmp = o.outWidth, height_tmp = o.outHeight;
			int scale = 1;
			if(size == 0) {
				scale = 1;
			} else {				 
				while (true) {
					// Halves until either side would drop below size: 2000x1500 with size 60 goes
					// 1000x750, 500x375, 250x187, 125x93, then stops because 46 < 60, giving scale
					// 16.
					if (width_tmp / 2 < REQUIRED_SIZE || height_tmp / 2 < REQUIRED_SIZE) {
						break;
					}
					width_tmp /= 2;
					height_tmp /= 2;
					scale *= 2;
				}
			}
			 
			// Decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			o2.inDensity = DisplayMetrics.DENSITY_DEFAULT;
			
			is = new FileInputStream(f);
			bitmap = BitmapFactory.decodeStream(is, null, o2);

    		FileOutputStream out;
			// save thumbnail to file
			try {
				out = new FileOutputStream(thumbnailName);
			    // If decoding gave null, compress throws and the inner catch only prints it, so no
			    // thumbnail is written.
			    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			    out.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {			
		} catch (IOException e) {
		} finally {
			// Only the second stream can still be open here; the first was closed and nulled
			// above, so it is not closed twice.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e)  {
				}
			}
		}
		return bitmap;
	}
	
	/**
	 * A null file is ignored, and errors are only printed, so a thumbnail failure never stops the
	 * main save.
	 */
	private void ThumbnailMaker(File uri, String thumbnailName)
	{
        if (uri !=null) {
        	try {
        		compressFile(uri, THUMBNAIL_SIZE, thumbnailName);
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        }
	}

}
