/*
 * Wraps a native video decoder that is reached through the handle in m_nativeid, and adds snapshot
 * and thumbnail saving on the Java side. The static block loads the native library once; if that
 * fails, every constructor call throws. init or initGlContext allocates the handle when none
 * exists. Almost every public wrapper checks the handle first, so calls made before allocation or
 * after release do nothing and return a default. Saves copy the last decoded frame into
 * m_last_frame, scale it into a Bitmap, write a JPEG under external storage and report the path,
 * or null, through the ImageSaveListener.
 */
package com.fennoza.viewerbase;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SCTDecoder implements Serializable{
	/**
	 * Cleared by deactivate; the other flags track whether initialise and initGL last succeeded.
	 */
	public boolean active=true;
	public boolean paused=false;
	/**
	 * Native handle, 0 when none; release resets it to 0, which turns every guarded wrapper into a
	 * no-op.
	 */
	protected long m_nativeid=0;
	/**
	 * Receives pixels and size data from getLastFrame; it is nulled on release.
	 */
	protected VideoFrame m_last_frame;
	private boolean initialised;
	private boolean glInitialised;
	private String name;
	private String label;
	/**
	 * Gets the jpgSaved and thumbnailSaved results, with null standing for a failed save.
	 */
	ImageSaveListener callback;
	private static boolean nativeLoadFailed=false;
	boolean directSave;
	private Activity activity;
	

	static {
		try {
			System.loadLibrary("SCTDecoder");

		}
		catch (UnsatisfiedLinkError e) {
			// Recorded instead of rethrown, so isSimdSupported can answer false while constructors
			// throw.
			nativeLoadFailed=true;

		}
	}
	
	/**
	 * Screen size of the default display; the save paths pass it to getLastFrame as the target
	 * size.
	 */
	final int getScreenHeight() {
		
		WindowManager wm = (WindowManager) ViewerApplication.instance.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		return display.getHeight();
		
	}
	final int getScreenWidth() {
		
		WindowManager wm = (WindowManager) ViewerApplication.instance.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		return display.getWidth();
	}
	
	public native boolean deviceSupports4kTextures();
	
	
	
	public SCTDecoder(boolean directSave) {
		
		this.initialised=false;
		this.label=null;
		this.glInitialised=false;
		this.name=null;
		this.callback=null;
		// Fails fast when the library did not load, before any native method could be reached.
		if (nativeLoadFailed) throw new UnsatisfiedLinkError();
		m_nativeid=0;
		m_last_frame=new VideoFrame();
		// In direct-save mode saveJpg hands off to saveJpgAsync, so no Java-side pixel buffer is
		// allocated here.
		if (directSave) 
		{
			this.directSave=true;
		}
		else
		{
			// Holds 1024*1024*4 = 4,194,304 ints of ARGB pixels for fetchLastFrame to fill.
			m_last_frame.buff=new int[1024*1024*4];
		}
		
	}
	
	
	public native static boolean  hasSIMD();
	/**
	 * Guards the native call so it is never made when the library is absent.
	 */
	public static boolean isSimdSupported() {
		if (nativeLoadFailed) return false;
		return hasSIMD();
	}
	
	private native boolean initialise(ImageSaveListener callback, boolean gl, long thisptr);
	private native boolean initGL(long thisptr);
	private native boolean drawGL(boolean sw, long thisptr);
	private native boolean drawGL(long thisptr);
	private native boolean allocate();
	private native boolean resizeGL(int width, int height, long thisptr);
	private native boolean reinitGL(long thisptr);
	private native void destroy(long thisptr);
	private native void destroyGL(long thisptr);
	private native void resizeAndDisplayHiRes(int width, int height, long thisptr);
	private native int  getScaledToWidth(long thisptr);
	private native int  getScaledToHeight(long thisptr);
	private native void switchingStream(long thisptr);
	private native int  getAudioSampleRate(long thisptr);
	private native int  getNumAudioChannels(long thisptr);
	private native byte[]   getAudioSamples(long thisptr); 
	private native boolean isAudioAvailable(long thisptr);
	private native void redrawCurrent(long thisptr);
	private native void redrawFrame(long thisptr);
	private native long getLastCachedHiResFrameTs(long thisptr);
	private native void setVptzAvailable(long thisptr, boolean available);
	private native void translate(float transX, float transY, long thisptr);
	private native void zoom(float scale, long thisptr);
	private native void setHiresScalingFactor(double scalef, long thisptr);
	private native void addNewHiResChunkData(byte[]buffer, int length, boolean last, long thisptr);
	private native boolean getAndSetHiResFrame(long fromptr, long toptr, long timestamp);
	private native void assignVptzMetaData(long thisptr, int semicircular, int enabled, int ptzp, int ptzt, int ptzz, int vptzpsn, long vptzpts, boolean gyroUsed);
	private native void createYUV(long thisptr,long yuvbuf, int w, int h);
	private native long getLastCachedHiResFrameFrameStep(long thisptr);
	private native int getFrameCap(long thisptr);
	private native long getLastTimeStamp(long thisptr);
	private native boolean decodeBytes(byte[]buffer, int size, int offset, long thisptr);
	private native boolean getLastFrame(VideoFrame frame, int screenWidth, int screenHeight, long thisptr);
	private native byte[] getHiResJpg(long thisptr, long ts);
	private native void getListOfAvailableFrames(long thisptr, List list, ArrayList alist);
	private native boolean getLastHiresFrameAndJpeg(String filename, boolean enableStabilisation, int screenWidth, int screenHeight, long thisptr);
	private native void lockHiResBuffer(long thisptr);
	private native void unlockHiResBuffer(long thisptr);
	
	
	
	public void deactivate() {
		active=false;
		
	}
	
	public void setHiresScaling(double scale) {
		if (m_nativeid>0) setHiresScalingFactor(scale, m_nativeid);
	}
	public void setZoom(float scale) {
		if (m_nativeid>0) zoom(scale, m_nativeid);
	}
	public void pan(float transX, float transY) {
		if (m_nativeid>0) translate(transX,transY,m_nativeid);
	}
	public void setVptzMetaData(int semicircular, int enabled, int ptzp, int ptzt, int ptzz, int vptzpsn, long vptzpts, boolean gyroUsed) {
		if (m_nativeid>0) assignVptzMetaData(m_nativeid, semicircular, enabled, ptzp, ptzt, ptzz, vptzpsn, vptzpts, gyroUsed);
	}
	public void createYuvFrame(long buf, int w, int h) {
		if (m_nativeid>0) createYUV(m_nativeid,buf, w, h);
	}
	
	public void setActivity(Activity act) {
		activity=act;
	}
	public void setCallback(ImageSaveListener cb) {
		this.callback=null;
		this.callback=cb;
	}
	
	
	/**
	 * Synchronized with saveJpgAsync and release, so the handle and m_last_frame cannot be
	 * released partway through a save.
	 */
	@SuppressLint("NewApi")
	public synchronized void saveJpg(Long timestamp, String suffix) {
		if (directSave) {
			saveJpgAsync(timestamp, suffix);
			return;
		}
		
		// Copies the newest decoded frame, sized for the current screen, into m_last_frame.
		if (!fetchLastFrame(m_last_frame, getScreenWidth(),getScreenHeight())) {
			callback.jpgSaved(null);
			return;
		}
		if (m_last_frame==null) {
			callback.jpgSaved(null);
			return;
		}


		// A frame with zero width or height ends the method with no callback at all.
		if ((m_last_frame.width>0) && (m_last_frame.height>0)) {
			
			Bitmap bmp=Bitmap.createBitmap(m_last_frame.buff, m_last_frame.width, m_last_frame.height, Bitmap.Config.ARGB_8888);

			float sx;
			float sy;
			Bitmap realBmp;
			
			if ((m_last_frame.display_width==0)&& (m_last_frame.display_height==0))
			{
				// No resizing info available. We assume the image will be displayed not streched. 
				
				Matrix matrix = new Matrix();
				// (int)(aspect*10) is 17 for any aspect in [1.7, 1.8); for example aspect 1.777
				// gives sy = 9*1.777/16 ≈ 1.0, while aspect 1.333 takes the other branch and gives
				// sy = 3*1.333/4 ≈ 1.0.
				if (((int)(m_last_frame.aspect*10))==17) 
				{
				   sx=1.0f;
				   sy=(float)(1.0f*(9.0f*m_last_frame.aspect)/16.0f);
				}
				else 
				{
				   sx=1.0f;
				   sy=(float)(1.0f*(3.0f*m_last_frame.aspect)/4.0f);
				}
				matrix.setScale(sx, sy);

				realBmp = Bitmap.createBitmap(bmp, 0, 0, m_last_frame.width, m_last_frame.height, matrix, false);

			}
			else
			{
				// Scales each axis to the display size the native side reported; for example a
				// width of 640 shown at 1280 gives sx = 2.0.
				sx = (float) m_last_frame.display_width/m_last_frame.width;
				sy = (float) m_last_frame.display_height/m_last_frame.height;

				Matrix matrix = new Matrix(); 

				// scale matrix
				matrix.setScale(sx, sy);

				realBmp = Bitmap.createBitmap(bmp, 0, 0, m_last_frame.width, m_last_frame.height, matrix, false);
			}
			
			// When external storage is not mounted, nothing is written and the callback gets null.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				String sMedia = Environment.getExternalStorageDirectory().getAbsolutePath();
				if (suffix==null) suffix="";
				// Snapshots go to Pictures/<app name> on external storage, and the folder is
				// created when it is missing.
				String snapshotFilePath = sMedia+File.separator+"Pictures"+File.separator+ViewerApplication.instance.getResources().getString(StringIds.app_name);
				File d = new File(snapshotFilePath);
				if (!d.isDirectory()) {
					d.mkdirs();
				}
				Date date;
				if (timestamp==null) date=new Date();
				else date = new Date(timestamp);
				// The name is label, medium time with ':' turned into '.', medium date with '/'
				// turned into '.', then suffix and .jpg, which keeps separators out of the file
				// name.
				snapshotFilePath +=File.separator+label+" "+DateFormat.getTimeInstance(DateFormat.MEDIUM).format(date).replace(":", ".")+" "+DateFormat.getDateInstance(DateFormat.MEDIUM).format(date).replace("/", ".")+suffix+".jpg";
				try {
					FileOutputStream fos= new FileOutputStream(snapshotFilePath);
					realBmp.compress(Bitmap.CompressFormat.JPEG, 90, fos);
				}
				catch (FileNotFoundException e) {
					// The scaled bitmap is recycled on both the failure and the success path
					// before the callback runs.
					realBmp.recycle();
					Log.w("DEC", "FileNotFound "+e.getMessage());
					callback.jpgSaved(null);
					return;
				}
				realBmp.recycle();
				callback.jpgSaved(snapshotFilePath);
			}
			else 
			{
				Log.w("DEC","SD Not present or not writable");
				callback.jpgSaved(null);
			}
			// The unscaled source bitmap is freed only after the scaled copy has been written or
			// dropped.
			bmp.recycle();
		}
	}

	public void setName(String name) {
		this.name=name;

	}
	public void addHiResChunk(byte[] buf, int len, boolean last) {
		if (m_nativeid>0) addNewHiResChunkData(buf, len, last, m_nativeid);	
	}
	
	public boolean resize(int width, int height) {
		if (m_nativeid>0) return resizeGL(width, height, m_nativeid);
		else return false;
	}
	
	/**
	 * Only this decoder's handle is checked; the source's handle is passed to native code as it
	 * is.
	 */
	public boolean copyHiResFrameFrom(SCTDecoder from, long ts) {
		if (m_nativeid>0) return getAndSetHiResFrame(from.m_nativeid, m_nativeid, ts);
		else return false;
	}
	
	/**
	 * allocate's result is ignored; initialise receives whatever m_nativeid holds afterwards, and
	 * its result becomes isInitialised.
	 */
	public boolean init(ImageSaveListener cb, boolean opengl) {
		if (m_nativeid<=0 ) {
			allocate();
		}
		this.callback=cb;
		initialised = initialise(cb, opengl, m_nativeid);
		return initialised;
	}
	
	public boolean fetchLastFrame(VideoFrame frame, int screenWidth, int screenHeight) {
		if (m_nativeid>0) return getLastFrame(frame, screenWidth, screenHeight, m_nativeid);
		else return false;
	}
	
	
	/**
	 * skip goes to the native sw argument; drawCurrentFrame uses the one-argument overload.
	 */
	public boolean drawFrame(boolean skip) {
		if (m_nativeid>0) return drawGL(skip,m_nativeid);
		else return false;
	
	}
	public boolean decode(byte[] buf, int size, int offset) {
		if (m_nativeid>0) return decodeBytes(buf, size, offset,m_nativeid);
		else return false;
		
	}
	public byte[] getHiResJpeg(Long timestamp) {
		if (m_nativeid>0) return getHiResJpg(m_nativeid, timestamp);
		else return null;
		
	}
	public boolean getLastHiresFrameAndJpegIfReady(String filename, boolean enableStabilisation, int screenWidth, int screenHeight) {
		if (m_nativeid>0) return getLastHiresFrameAndJpeg(filename, enableStabilisation, screenWidth, screenHeight, m_nativeid);
		else return false;
	}

	/**
	 * destroy is called with no handle check; the handle and frame buffer are then dropped.
	 */
	public synchronized  void release() {
		destroy(m_nativeid);
		m_nativeid=0;

		m_last_frame.buff=null;
		m_last_frame=null;
	}

	public void resizeHiRes(int width, int height) {
		if (m_nativeid>0) resizeAndDisplayHiRes(width, height, m_nativeid);
		
	}


	/**
	 * Builds the same path and name as saveJpg, then writes on a new thread through JpgSaveTask,
	 * so this call returns before the file exists.
	 */
	public synchronized void saveJpgAsync(Long timestamp, String suffix) {
		if (suffix==null) suffix="";
		String sMedia = Environment.getExternalStorageDirectory().getAbsolutePath();
		String snapshotFilePath = sMedia+File.separator+"Pictures"+File.separator+ViewerApplication.instance.getResources().getString(StringIds.app_name);
		File d = new File(snapshotFilePath);
		if (!d.isDirectory()) 
		{
			d.mkdirs();
		}
		Date date;
		if (timestamp==null) date=new Date();
		else date = new Date(timestamp);
		snapshotFilePath +=File.separator+label+" "+DateFormat.getTimeInstance(DateFormat.MEDIUM).format(date).replace(":", ".")+" "+DateFormat.getDateInstance(DateFormat.MEDIUM).format(date).replace("/", ".")+suffix+".jpg";
		JpgSaveTask task = new JpgSaveTask(this, snapshotFilePath);
		Thread t= new Thread(task);
		t.start();
	}


	public void setLabel(String label) {
		this.label=label;
	}


	public void enableVptz(boolean enable) {
		if (m_nativeid>0) setVptzAvailable(m_nativeid,enable);

	}


	/**
	 * Returns -1 without a handle, while most other getters return 0.
	 */
	public int getFrameCapacity() {
		if (m_nativeid>0) return getFrameCap(m_nativeid);
		return -1;
	}
	public long getLastTimestamp() {
		if (m_nativeid>0) return getLastTimeStamp(m_nativeid);
		return 0;
	}


	/**
	 * glInitialised is set only when initGL succeeds and is cleared by releaseGlContext.
	 */
	public boolean initGlContext() {
		if (m_nativeid<=0 ) {
			allocate();
		}
		
		if (initGL(m_nativeid)) {
			glInitialised=true;
			return true;
		}
		else return false;
		
	}
	public boolean reinitGlContext() {
		if (m_nativeid>0) return reinitGL(m_nativeid);
		else return false;
	}


	/**
	 * Only logs; native memory is freed by release, not here.
	 */
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		Log.i("PMC","SCTDECODER DESTROYED !!!!!!!!!!!!!!!!");
		
	}


	public void releaseGlContext() {
		if (m_nativeid>0) {
			destroyGL(m_nativeid);
			glInitialised=false;
		}
		
	}


	public boolean drawCurrentFrame() {
		if (m_nativeid>0) return drawGL(m_nativeid);
		else return false;
		
	}


	public void redrawLast() {
		if (m_nativeid>0) redrawCurrent(m_nativeid);
		
	}


	public long getLastHiResTimestamp() {
		if (m_nativeid>0) return getLastCachedHiResFrameTs(m_nativeid);
		return 0;
	}


	public int getScaledWidth() {
		if (m_nativeid>0) return getScaledToWidth(m_nativeid);
		return 0;
	}

	public int getScaledHeight() {
		if (m_nativeid>0) return getScaledToHeight(m_nativeid);
		return 0;
	}

	public void redraw() {
		if (m_nativeid>0) redrawFrame(m_nativeid);
		
	}


	public void lockHiRes() {
		if (m_nativeid>0) lockHiResBuffer(m_nativeid);
	}


	public void unlockHiRes() {
		if (m_nativeid>0) unlockHiResBuffer(m_nativeid);
		
	}

	
	/**
	 * -1 means there is no handle.
	 */
	public long getLastHiResFrameStep() {
		if (m_nativeid>0) return getLastCachedHiResFrameFrameStep(m_nativeid);
		return -1;
	
	}


	public void switchStream() {
		if (m_nativeid>0) switchingStream(m_nativeid);
		
	}


	/**
	 * Writes name=label.jpg into the app's cache folder on external storage; a missing label or
	 * name returns with no callback.
	 */
	public void saveThumbnail() {
		if ((label==null)||(name==null))return;
		String sMedia = Environment.getExternalStorageDirectory().getAbsolutePath();
		String snapshotFilePath = sMedia+File.separator+"Android"+File.separator+"data"+File.separator+ViewerApplication.instance.getPackageName()+File.separator+"cache";
		File d = new File(snapshotFilePath);
		if (!d.isDirectory()) {
			d.mkdirs();
		}
		snapshotFilePath +=File.separator+name+"="+label+".jpg";
		if (!fetchLastFrame(m_last_frame, getScreenWidth(), getScreenHeight())) {
			callback.thumbnailSaved(null);
			return;
		}
		// A frame with no positive display size returns silently, with no callback.
		if (m_last_frame.display_width<=0 || m_last_frame.display_height<=0) 
		{
			return;
		}
		Bitmap bmp=Bitmap.createBitmap(m_last_frame.buff, m_last_frame.width, m_last_frame.height, Bitmap.Config.ARGB_8888);

		// Scales to a 320-pixel width and to 180 or 240 rows depending on aspect; for example
		// 704x576 at aspect 1.33 gives sx ≈ 0.4545 and sy ≈ 0.4167, which is 320x240.
		float sx = 320.0f/((float)m_last_frame.width);
		float sy = m_last_frame.aspect>1.7f ? 180.0f/((float)m_last_frame.height) : 240.0f/((float)m_last_frame.height);
		Matrix matrix = new Matrix(); 

		// scale matrix
		matrix.setScale(sx, sy);

		Bitmap smallBmp = Bitmap.createBitmap(bmp, 0, 0, m_last_frame.width, m_last_frame.height, matrix, false);
		bmp.recycle();
        
        Bitmap displayBmp;
		
		if ((m_last_frame.display_width==0)&& (m_last_frame.display_height==0))
		{
			displayBmp = smallBmp;

		}
		else
		{
			// Applies the display-to-decoded ratio on top of the thumbnail scale.
			float s_dx = (float) m_last_frame.display_width/m_last_frame.width;
			float s_dy = (float) m_last_frame.display_height/m_last_frame.height;

			Matrix s_matrix = new Matrix(); 

			// scale matrix
			s_matrix.setScale((float)s_dx, (float)s_dy);

			displayBmp = Bitmap.createBitmap(smallBmp, 0, 0, smallBmp.getWidth(), smallBmp.getHeight(), s_matrix, false);
		}
		
		try {
			FileOutputStream fos= new FileOutputStream(snapshotFilePath);
			displayBmp.compress(Bitmap.CompressFormat.JPEG, 90, fos);   
			displayBmp.recycle();
			callback.thumbnailSaved(snapshotFilePath);
		}
		catch (FileNotFoundException e) {
			Log.e("glrender","error creating jpeg "+e.getMessage());
			callback.thumbnailSaved(null);
		}
		// The smaller bitmap is freed after the write whether the write failed or not.
		smallBmp.recycle();

	}


	public boolean isInitialised() {
		return initialised;
	}


	public boolean isGlInitialised() {
		return glInitialised ;
	}


	public byte[] readAudioSamples() {
		if (m_nativeid>0) return getAudioSamples(m_nativeid);
		return null;
	}
	
	public int getAudioRate() {
		if (m_nativeid>0) return getAudioSampleRate(m_nativeid);
		return 0;
	}


	public int getAudioChannelCount() {
		if (m_nativeid>0) return getNumAudioChannels(m_nativeid);
		return 0;
	}


	public boolean hasAudio() {
		if (m_nativeid>0) return isAudioAvailable(m_nativeid);
		return false;
	}


	/**
	 * Returns null when no list is given or there is no handle; otherwise the native side fills a
	 * new list from the requested epochs.
	 */
	public ArrayList getAvailableFrames(List epochsInStream) {
		if ((epochsInStream!=null)&&(m_nativeid>0)) {
			
			ArrayList list = new ArrayList();
			getListOfAvailableFrames(m_nativeid, epochsInStream, list);
			return list;
		}
		return null;
	}


	/**
	 * Same call as getLastHiresFrameAndJpegIfReady, visible only within the package.
	 */
	final boolean getLastHiresFrameAndJpeg(String filename, boolean enableStabilisation, int displayWidth, int displayHeight) {
		if (m_nativeid>0) {
			return getLastHiresFrameAndJpeg(filename, enableStabilisation, displayWidth, displayHeight, m_nativeid);
		}
		else return false;
		
	}
}
