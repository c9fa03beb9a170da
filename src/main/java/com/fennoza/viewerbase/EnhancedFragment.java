/*
 * Runs an enhancement session on a hi-res stream. On resume it opens the enhance channel; once the
 * channel is ready it captures a frame, then stores the chosen frame so the decoder builds it at a
 * size textures can hold. Selections arrive from the gesture listener as screen rectangles, are
 * mapped into frame pixels and queued. A background chunk thread splits each selection into tiles,
 * orders them from the centre out and sends one enhance request per tile, paced by bitrate.
 * Answers come in through onTileDone, which drives progress and ends the retry wait; onPause
 * closes the channel, clears the queues and stops the thread.
 */
package com.fennoza.viewerbase;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fennoza.androidcommon.fragment.FilmstripFragment;
import com.fennoza.androidcommon.fragment.FilmstripListener;
import com.fennoza.protocol.xml.CommandMessage;
import com.fennoza.protocol.xml.CommandResponse;
import com.fennoza.protocol.xml.XmlProtocolException;
import com.fennoza.protocol.xml.commands.CaptureFrame;
import com.fennoza.protocol.xml.commands.EnhanceFrame;
import com.fennoza.protocol.xml.commands.ReleaseEnhance;
import com.fennoza.protocol.xml.commands.StoreFrame;
import com.fennoza.utils.AspectRatios;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

@SuppressLint("ValidFragment")
public class EnhancedFragment extends ViewerVideoFragment implements DialogInterface.OnCancelListener, FilmstripListener, OnPositionChangedListener
{
	/**
	 * Filmstrip that shows the captured frames and progress; it is null until setCallback runs,
	 * and the uses here check for null.
	 */
	FilmstripFragment callback;
	
	private FragmentManager fragmentManager;
	
	protected ProgressDialog progressDialog;
	protected CharSequence progressMessage;

	Gallery gallery = null;
	EnhanceOverlayView overlayView = null;
	
	private boolean imageSaved = false;
	private boolean frameRequested = false;
		
	protected Toast toast = null;
	/**
	 * Frame the session works on: a timestamp when useLatestFrame is true, a frame step otherwise,
	 * and -1 when no frame is available.
	 */
	long frameId = 0;
	private boolean hasFrame = false;
	ZoomGestureDetector gestureHelper = null;
	Vibrator vibrator = null;
	/**
	 * Hands selections from the UI thread to the chunk thread; take blocks the chunk thread until
	 * a selection arrives.
	 */
	private BlockingQueue selectionQueue = null;
	
	/**
	 * Tiles that are ordered but not yet sent; sendPendingTiles moves each one to sentQueue, and
	 * onTileDone removes the answered ones from sentQueue.
	 */
	private Queue pendingQueue = null;
	private Queue sentQueue = null;
	/**
	 * Scratch list that splitIntoTiles fills and orderTiles empties into pendingQueue.
	 */
	private LinkedList tiles = null;
	/**
	 * Tile counts for the current selection, used to compute the progress percentage.
	 */
	private int totalTiles = 0;
	private int doneTiles = 0;
	
	Thread chunkThread = null;
	/**
	 * Set by stopChunkThread to end the runChunks loop; startChunkThread clears it.
	 */
	boolean stopRequested = false;
		
	private String sessionKey;

	
	private List frameIds;
    private int frameHeight;
    private int frameWidth;
    
	/**
	 * View zoom from 1 to 8; the gesture listener keeps the pan values within ±(zoom-1), and
	 * resetZoom resets them together with zoom.
	 */
	float zoom = 1;
	float panX = 0;
	float panY = 0;
	/**
	 * Reused as the lookup key in onTileDone; it is created in onActivityCreated.
	 */
	private StreamRegion tempRegion;
	private long sendDelayMs = 0;
	boolean gesturing = false;
	private long bitrate = 0;
	/**
	 * Set in onResume to true when the server is version 3 or later; it chooses timestamps over
	 * frame steps and protocol 300 over 200.
	 */
	private boolean useLatestFrame = true;
	
	VideoRenderer videoRenderer = null;
	private int protocolVersion = 300;
	private boolean legacyProtocol = false;
	/**
	 * Divisor applied to the frame dimensions so that neither side exceeds 2048 on devices without
	 * 4k texture support.
	 */
	private double frameScale = 1.0;
	private boolean supports4k = false;
	private boolean unusedFlag = false;
	
	public EnhancedFragment()
	{
	}
	
	/**
	 * The legacy protocol forces version 301 here and again in onResume, which otherwise
	 * recomputes protocolVersion.
	 */
	public EnhancedFragment(int surfaceViewId, VideoRenderer renderer, int aspectMode, boolean legacyProtocol)
	{
		setSurfaceViewId(surfaceViewId);
		setRenderer(renderer,aspectMode);
		videoRenderer = renderer;
		this.legacyProtocol = legacyProtocol;
		
		if(legacyProtocol)
			protocolVersion = 301;
		
	}
	
    /**
     * Called from onPause when the image was not marked saved: it asks the host to save a snapshot
     * of the current frame and queues a dialog with the result. A non-null path is shortened to
     * start at its Pictures segment.
     */
    private void notifySaveStatus() 
    {
    	String path = host.saveSnapshot(Long.valueOf(frameId), "");
    	String message;
    	
    	if(path == null)
    	    message = ViewerApplication.instance.getString(StringIds.enhance_interrupted_image_not_saved);
    	else
    	{
    		//extract pictures portion of path
    		path = path.substring(path.indexOf("Pictures"));
    		message = ViewerApplication.instance.getString(StringIds.enhance_interrupted_image_saved) + path;
    	}    	
    	host.attachFragment(this);
    	ViewerActivity.setPendingDialog(ViewerApplication.instance.getString(StringIds.enhance_session), message);
	}
    
	/**
	 * The send delay is recomputed before the thread starts, so the first selection is paced from
	 * the current bitrate.
	 */
	private void startChunkThread()
    {
    	stopRequested = false;
		sendDelayMs = computeSendDelay();
    	chunkThread = new Thread(new ChunkRunnable(this));
		chunkThread.setName("chunk_thread");
		chunkThread.start();
    }
	
	/**
	 * Interrupting wakes the thread from take or from its wait, so it sees stopRequested and
	 * leaves its loop.
	 */
	private void stopChunkThread()
	{
		stopRequested = true;
		chunkThread.interrupt();
	}
	
	// compute send delay based on current bitrate
	private long computeSendDelay()
	{
		// calculate send rate based on bitrate
		final float maxBitrate = 40000f;
		float bitrate2 = bitrate;
		// At or above 40000 the delay is fixed at 166 ms. Below that it grows in inverse
		// proportion to bitrate: 30000 gives a rate of 0.75 and 221 ms, and anything at or under
		// 25000 gives 265 ms.
		if(bitrate2 >= maxBitrate)
			return 166;
		// bitrates below 25000 are treated as 25000
		float rate = ((bitrate2 <= 25000f) ? 25000f : bitrate2) / maxBitrate;
		long delay = (long)(166 / rate);
		return delay;
	}
	
	// default 64x32 tile
	private StreamRegion defaultRegion()
	{
		// The 85 here becomes the quality of every tile in splitIntoTiles; the stream id 0 is
		// replaced by the selection's id.
		return new StreamRegion(this, 0, 0 , 64, 32 , 85, 0);
	}

	// splits the selection into 64x32 tiles
	private void splitIntoTiles(StreamRegion selection)
	{	
		// A selection of zero or negative size adds no tiles. Example: 150x70 gives 2 whole
		// columns plus a 22-wide column and 2 whole rows plus a 6-high row, so 9 tiles in three
		// rows.
		if(selection.height > 0 && selection.width > 0)
		{
			// split up the region until each rect is below 64x32
			// start with top left and work across / down
			StreamRegion tile = defaultRegion();
			
			int tileWidth = tile.width;
			int tileHeight = tile.height;
			
			int wholeColumns = selection.width / tile.width;
			int remainderX = selection.width % tile.width; 
					
			int wholeRows = selection.height / tile.height;
			int remainderY = selection.height % tile.height;
			
			if(remainderY != 0)
				wholeRows++;
			
			int posY = selection.posY;
			
			
			for(int row=0; row<wholeRows; row++)
			{	
				int posX = selection.posX;
				boolean lastRow = false;
				
				// whole rows followed by one partial 
				if(wholeRows - row == 1 && remainderY != 0)
					lastRow = true;
				
				for(int column=0; column<wholeColumns; column++)
				{
					if(lastRow)
						tiles.add(new StreamRegion(this, posX, posY , tile.width, remainderY ,tile.quality, selection.streamId));
					else
						tiles.add(new StreamRegion(this, posX, posY , tile.width, tile.height ,tile.quality, selection.streamId));
					
					posX += tile.width;
				}
				
				// add last column if necessary
				if(remainderX != 0)
				{
					if(lastRow)
						tiles.add(new StreamRegion(this, posX, posY , remainderX, remainderY ,tile.quality, selection.streamId));
					else
						tiles.add(new StreamRegion(this, posX, posY , remainderX, tile.height ,tile.quality, selection.streamId));
					
				}
				
				posY += tile.height;
			}
		}
	}

	/**
	 * Timestamps (useLatestFrame) must be positive, while frame steps may be 0. A value of -1
	 * fails in both modes, and onCaptureResponse uses it to mark that no frame exists.
	 */
	private boolean isFrameAvailable(long frameId)
	{
		boolean available = true;
		
		if(!useLatestFrame)
		{
			if(frameId <= -1)
				available=false;
		}
		else
		{
			if(frameId <= 0)
				available=false;
		}

		return available;		
	}
	
	private boolean mapSelectionToFrame(Rect rect)
	{
		
		boolean mapped = false;
		
		
		// If either scaled size is -1, rect is left untouched and the method returns false.
		float destHeight = videoRenderer.getDecoder().getScaledHeight();
		float destWidth = videoRenderer.getDecoder().getScaledWidth();

		// if we know the destination size, map it
		if(destHeight != -1 && destWidth != -1)
		{
			// scale from gl coords to server coords
			float scaleY = ((float)frameHeight / destHeight) / zoom;
			// Example: a 1920x1080 frame drawn at 960x540 gives a scale of 2 at zoom 1 and 1 at
			// zoom 2.
			float scaleX = ((float)frameWidth / destWidth) / zoom;
	
			rect.left = (int)(rect.left * scaleX);
			rect.right = (int)(rect.right * scaleX);
	
			rect.top = (int)(rect.top * scaleY);
			rect.bottom = (int)(rect.bottom * scaleY);
	
			
			// apply zoom and pan offsets
			if(zoom > 1)
			{
				// At zoom 2 on a 1920-wide frame the visible window starts 480 px in, and panX 0.5
				// shifts it by 0.25*1920/2 = 240, so a mapped left of 100 becomes 100+480-240 =
				// 340. panY enters with the opposite sign to panX.
				float offsetX = (frameWidth - (frameWidth /zoom))/2;
				float offsetY = (frameHeight - (frameHeight /zoom))/2;
				
				float panplusX = panX / zoom;
				float panplusY = panY / zoom;
				
				float panScaledX = panplusX * (float)frameWidth / 2;
				float panScaledY = panplusY * (float)frameHeight / 2;

				rect.left = (int) (rect.left + offsetX - panScaledX);
				rect.right = (int) (rect.right + offsetX - panScaledX);
				rect.top = (int) (rect.top + offsetY + panScaledY);
				rect.bottom = (int) (rect.bottom + offsetY + panScaledY);
			}
			mapped = true;
		}
		
		return mapped;
	}
	
	final void runChunks()
	{
		// runs on background thread to chunk up messages
		while(!stopRequested)
		{
			try 
			{
				// wait for selection
				StreamRegion selection = (StreamRegion) selectionQueue.take();

				// get latest bitrate (to adjust send rate)
				sendDelayMs = computeSendDelay();

				// chunk up selection
				splitIntoTiles(selection);
				// orderTiles empties tiles into pendingQueue nearest-centre first, so the middle
				// of the selection is requested before its edges.
				orderTiles(selection);
				
				// Progress counts are reset for each selection, so a new selection restarts the
				// bar.
				totalTiles = pendingQueue.size();
				doneTiles = 0;
				resetProgress();
				
				sendPendingTiles();
				
				// wait for answers
				// if we dont get all the answers after 3 tries abandon it
				int attempts=0;
				// Up to three waits of 4000 ms. onTileDone interrupts the sleep once every tile is
				// answered; that lands in the catch below and sends the loop back to take.
				while(attempts < 3 && sentQueue.size() != 0 && !stopRequested)
				{
					// give the decoder time to process msg and send back data
					attempts++;
					Thread.sleep(4000);    

					// Tiles still unanswered after a wait go back to pending and are sent again.
					if(sentQueue.size() > 0)
					{
						// send the messages that didn't make it
						pendingQueue.addAll(sentQueue);
						sentQueue.clear();
						sendPendingTiles();
					}
				}
				// Anything still unanswered after the third wait is dropped.
				sentQueue.clear();				
			    
			} 
			catch (InterruptedException e) 
			{
				Log.i("Viewer:enhanceVideoFrag", "chunk thread interupted!");
			} 
		}

		// Leftover work is discarded once the thread stops.
		selectionQueue.clear();
		pendingQueue.clear();
		sentQueue.clear();
	}
	
	// loops thru and sends all pending tiles
	private void sendPendingTiles()
	{
		// send all the items in the pending queue (send tile to server)
		Iterator iterator = pendingQueue.iterator();
		while(iterator.hasNext()) 
		{
		    // send current msg
			StreamRegion current = (StreamRegion)iterator.next();
			// Each tile moves to sentQueue as soon as it is sent, so an answer that arrives during
			// the pacing sleep can already be matched.
			sendEnhanceRequest(current);
			
		    // note that the msg has been sent
			sentQueue.add(current);

			// and remove it from pending list
			iterator.remove();
			
		    // An interrupt during the pacing sleep is swallowed and the next tile is still sent;
		    // the exception clears the thread's interrupt status.
		    try 
			{
		    	// wait between messages
				Thread.sleep(sendDelayMs);
			}
		    catch (InterruptedException e) {}
		}
	}
	
	/**
	 * Connects only when settings exist and hasEnhanceStream() is false. onChannelReady dismisses
	 * the progress and requests the capture.
	 */
	private void openChannel()
	{
		if(host.getConnectionManager() != null && !host.getConnectionManager().hasEnhanceStream())
		{
			showProgressMessage(StringIds.enhance_connecting);
			host.getConnectionManager().startEnhance();
		}
		else
			Log.e("Viewer:enhanceVideoFrag", "couldnt Open enhance channel");
	}
	
	private void closeChannel()
	{
		// ReleaseEnhance goes out over the server link before the enhance stream is stopped.
		releaseEnhance();
		if(host.getConnectionManager() != null && host.getConnectionManager().hasEnhanceStream())
			host.getConnectionManager().stopEnhance();
	}
	
	private void requestCapture()
	{
		// The frame reference comes from the decoder's last hi-res data, as a timestamp or a frame
		// step depending on useLatestFrame.
		frameId = (useLatestFrame)?host.getDecoder().getLastHiResTimestamp():host.getDecoder().getLastHiResFrameStep();
				               
		if(isFrameAvailable(frameId))
		{
			CaptureFrame capFrameCommand = new CaptureFrame();
			capFrameCommand.setIndex(frameId);
			capFrameCommand.setCommandType(protocolVersion);
			host.getServerLink().sendMessage(new CommandMessage(capFrameCommand, host.getServerLink().getVideoLink().streamName, host.getServerLink().getClientName()));
		}
		else
		{
			this.onPositionChanged(StringIds.enhance_noimage_available,Toast.LENGTH_LONG);
			host.attachFragment(this);
		}
	}
	
	private void requestStore()
	{
	    // Uses the frameId set by the capture response or by onItemSelected.
	    if(isFrameAvailable(frameId))
		{
	    	StoreFrame capFrameCommand = new StoreFrame();
	    	capFrameCommand.setResponseIndex(frameId);
	    	capFrameCommand.setCommandType(protocolVersion);
	    	host.getServerLink().sendMessage(new CommandMessage(capFrameCommand, host.getServerLink().getVideoLink().streamName, host.getServerLink().getClientName()));
		}
		else
		{
			this.onPositionChanged(StringIds.enhance_noimage_available,Toast.LENGTH_LONG);
			host.attachFragment(this);		
		}
	}
	
	private void releaseEnhance()
	{	
		if(host.getServerLink() != null)
		{
			ReleaseEnhance req = new ReleaseEnhance();
			req.setCommandType(protocolVersion);

			host.getServerLink().sendMessage(new CommandMessage(req, host.getServerLink().getVideoLink().streamName, host.getServerLink().getClientName()));
		}
	}
	
	// clear all the queues & reset temp results
	private void clearQueues()
	{
		selectionQueue.clear();
		pendingQueue.clear();
		sentQueue.clear();
		totalTiles = doneTiles = 0;
	}
	
	private void resetProgress()
	{
		updateProgress(0);
	}
	private void setupGestures() 
	{
		EnhanceGestureListener listener =new EnhanceGestureListener(this);
    	gestureHelper = new ZoomGestureDetector(getActivity().getApplicationContext(), listener);
    	glSurfaceView.setOnTouchListener(new EnhanceTouchListener(this));
	}

	private int alignUp(int value,int modulo)
	{
		// Rounds value up to the next multiple of modulo: (101,2) gives 102 and (93,8) gives 96. A
		// modulo of 0 returns value unchanged.
		int aligned = value;
		if(modulo != 0)
		{
			int remain = value % modulo;
			if(remain != 0)
				aligned = value + modulo - remain;
		}
		return aligned;
	}
	
	void enqueueSelection(Rect selection)
	{
		if(mapSelectionToFrame(selection))
		{
			// Position is rounded up to even pixels and size up to multiples of 8. frameId becomes
			// the region's stream id, which sendEnhanceRequest later sends as the frame index.
			StreamRegion region = new StreamRegion(this, alignUp(selection.left,2),alignUp(selection.top,2), alignUp(selection.right - selection.left,8), alignUp(selection.bottom - selection.top,8), 85, frameId);
			// Rounding up can push the region past the frame edge, so each axis steps back by 8
			// pixels once.
			if((region.width + region.posX) > frameWidth)
				region.width -= 8;
			if((region.height + region.posY) > frameHeight)
				region.height -= 8;
			
			// selectionQueue is an unbounded LinkedBlockingQueue, so offer fails only at its
			// Integer.MAX_VALUE capacity.
			if(selectionQueue.offer(region))
				onPositionChanged(StringIds.enhance_requested,0);
			else
			{
				onPositionChanged(StringIds.enhance_error_sending_enhancement,0);
				Log.e("Viewer:enhanceVideoFrag", "selection queue was full");
			}
		}
		else
			onPositionChanged(StringIds.enhance_selection_error,Toast.LENGTH_LONG);
	}
	
	
	private void orderTiles(StreamRegion selection) 
	{
		// find center of selection
		int centerX = (selection.width / 2) + selection.posX;
		int centerY = (selection.height / 2) + selection.posY;
		
		int nearest = -1;
		Point selectedCenter = new Point(centerX,centerY);
		
		while(tiles.size() > 0)
		{
			
			// find nearest point on remaining tiles
			nearest = -1;
			// Greedy ordering by squared distance between each tile centre and the selection
			// centre, so the whole order costs O(n²) and ties keep the earlier tile. A distance of
			// 0x00FFFFFF or more is never picked; if only such tiles remain, the loop stops and
			// leaves them in tiles.
			int nearestDistance = 0x00FFFFFF;
				
			for(int tile=0; tile < tiles.size(); tile++)
			{
				int tileCenterX = (((StreamRegion)tiles.get(tile)).width / 2) + ((StreamRegion)tiles.get(tile)).posX;
				int tileCenterY = (((StreamRegion)tiles.get(tile)).height / 2) + ((StreamRegion)tiles.get(tile)).posY;
				
				Point tileCenter = new Point(tileCenterX, tileCenterY);
				int disX = tileCenter.x - selectedCenter.x;  
				int disY = tileCenter.y - selectedCenter.y;
				
				int distance = (disX*disX) + (disY*disY);
				if(distance < nearestDistance)
				{
					nearest = tile;
					nearestDistance = distance;
				}
			}
			
			if(nearest != -1)
			{
				// remove it from list and add to queue
				StreamRegion region = (StreamRegion) tiles.remove(nearest);
				pendingQueue.offer(region);
			}
			else
				break;
		}
	}
	
	private void sendEnhanceRequest(StreamRegion region)
	{
		EnhanceFrame msgEnhance = new EnhanceFrame();
		msgEnhance.setFrameIndex(region.streamId);
		if(host.getServerLink() != null)
		{
		
			// set protocol version from the server info
			int protocolVersion;
			// The encoder version string from the server link sets the command type instead of the
			// protocolVersion field; a non-numeric string falls back to 300.
			try
			{
				protocolVersion = Integer.parseInt(host.getServerLink().getEncoderVersion());
			}
			catch(NumberFormatException e)
			{
				// fall back to version 300
				protocolVersion = 300;
			}
	
			msgEnhance.setCommandType(protocolVersion);  
			
			msgEnhance.setFrame(region.posX, region.posY, region.width, region.height, region.quality);
					
			host.getServerLink().sendMessage(new CommandMessage(msgEnhance, host.getServerLink().getVideoLink().streamName, host.getServerLink().getClientName()));
		}
	}
	
	private void updateProgress(int percent)
	{
		if(callback != null)
		{
			callback.setProgress(percent);
			// Reaching 100 sets the bar straight back to 0 through resetProgress.
			if(percent == 100)
				resetProgress();
		}
	}
	
	/**
	 * openChannel, called from onResume, leads here; only now is the frame capture requested.
	 */
	public void onChannelReady() 
	{
		dismissProgress();
		requestCapture();
	}

	public void onOpenFailed() 
	{
		this.onPositionChanged(StringIds.enhance_open_failed,Toast.LENGTH_LONG);
		dismissProgress();
		host.attachFragment(this);
	}

	public void onInUse() 
	{
		this.onPositionChanged(StringIds.enhance_in_use,Toast.LENGTH_LONG);
		dismissProgress();
	}

	// implement pan limit
	protected float panLimit()
	{
		// The pan range is ±(zoom-1): 0 at zoom 1 and 7 at the maximum zoom of 8.
		return zoom-1;
	}

	// request redraw
	public void requestRedraw() 
	{
		videoRenderer.markFrameDirty();
		glSurfaceView.requestRender();
	}

	protected void dismissProgress() 
	{
		if(progressDialog != null)
		{
			progressDialog.dismiss();
			progressDialog = null;
			progressMessage = null;
		}
	}

	public long getFrameId() 
	{
		return frameId;
	}

	public void showFrame() 
	{
		videoRenderer.frameTimestamp = frameId;
		videoRenderer.setHiResSource(host.getDecoder());

		// request show frame
		glSurfaceView.requestRender();
		frameRequested = true;
	}

	protected void resetZoom()
	{
		zoom = 1;
		panX = 0;
		panY = 0;
		videoRenderer.getDecoder().setZoom(zoom);
		videoRenderer.getDecoder().pan(panX, panY);
	}

	/**
	 * Portrait counts as lost, which makes CallbackRunnable hide the filmstrip handle; the change
	 * is posted to the UI thread.
	 */
	@Override protected void onLayoutChanged() 
	{
		if(callback == null) return;
		
		boolean lost  = portrait;
		getActivity().runOnUiThread(new CallbackRunnable(this,lost));
	}
	
	/**
	 * Because the toast is posted to the UI thread, callers on any thread can show one.
	 */
	@Override
	public void onPositionChanged(int resid, int duration) 
	{
		getActivity().runOnUiThread(new ToastRunnable(this,resid,duration));
	}
	
	
	public void onTileDone(long streamId, int x, int y) 
	{		
		// tempRegion is filled with the answer's stream id and position and used as the removal
		// key, so no object is created per answer.
		tempRegion.streamId = streamId;
		tempRegion.posX = x;
		tempRegion.posY = y;

		// remove the answered tile (temp object used as match key)
		sentQueue.remove(tempRegion);
		
		// doneTiles counts every answer, even one that matched nothing in sentQueue, which is why
		// the percent is capped at 100; 3 of 9 gives 33.
		doneTiles++;
		if(totalTiles > 0)
		{
			final int maxProgress = 100;
			int percent = (int)((float)doneTiles / (float)totalTiles * maxProgress);
			updateProgress((percent <= maxProgress)?percent:maxProgress);
		}
		
		// if no tiles are pending or awaiting an answer, we are done
		if(pendingQueue.size() == 0 && sentQueue.size() == 0)
			chunkThread.interrupt();
	}

	public void setCallback(FilmstripFragment fragment) 
	{
		this.callback = fragment;
		if(callback!=null)
		{
			this.callback.setListener(this);
			// The new filmstrip's handle takes the current orientation straight away.
			onLayoutChanged();
			// The capture may have been answered before the filmstrip was set
			if(hasFrame)
				callback.setItems(host.getDecoder().getAvailableFrames(frameIds), frameId);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		return (RelativeLayout)inflater.inflate(ViewerLayoutIds.enhanced_view, container, false);
	}

	public void onCaptureResponse(CommandResponse response) 
	{
	    try
		{
			CaptureFrame capFrameCommand = (CaptureFrame)response.resolveCommand();

			frameIds = capFrameCommand.getFrameIndices();
			frameHeight = capFrameCommand.getHeight();
			frameWidth = capFrameCommand.getWidth();
		
			// 4k support is cached for onStoreResponse, which repeats the same scaling rule.
			supports4k = host.getDecoder().deviceSupports4kTextures();
			
			// manually adjust HiRES scaling if dimensions are above 2048 and the device doesn't support 4k textures
			if(((frameWidth <= 2048) && (frameHeight <= 2048)) || supports4k)
				frameScale = 1.0;
			else
			{
				// The longer side sets the divisor: 3840x2160 without 4k support gives 1.875,
				// which brings the longer side to 2048.
				if(frameWidth > frameHeight)
					frameScale = (double)frameWidth/2048.0;
				else
					frameScale = (double)frameHeight/2048.0;
			}
			
			host.getDecoder().setHiresScaling(frameScale);
			
			// refresh list of available frames
			ArrayList availableFrames = host.getDecoder().getAvailableFrames(frameIds);
						
			// automatically use the latest 
			if(availableFrames.size() > 0)
				frameId = (Long)availableFrames.get(availableFrames.size()-1);
			else
				frameId = -1;  // bogus		
			
			// The chosen frame must also be in the server's index list; only then is it stored and
			// shown in the filmstrip.
			if(frameIds.contains(frameId))
			{
				hasFrame = true;
				this.requestStore();
				
				if(capFrameCommand.getCommandType() < 301)
				{
				}
				
				if(callback != null)
				{
					// update list of frames for the callback
					callback.setItems(availableFrames, frameId);
					callback.scrollToEnd();
				}
				
				this.onPositionChanged(StringIds.enhance_connected,Toast.LENGTH_LONG);
			}
			else
			{
				this.onPositionChanged(StringIds.enhance_noimage_available_onencoder,Toast.LENGTH_LONG);
				hasFrame = false;
			}
		}
		catch (XmlProtocolException e)
		{
			this.onPositionChanged(StringIds.enhance_noimage_available_onencoder,Toast.LENGTH_LONG);
			hasFrame = false;
		}
	}

	/**
	 * Chunks are treated as version 3 unless a server link exists and reports otherwise; with no
	 * decoder, the data is dropped.
	 */
	public void pushFrameData(byte[] data, int type) 
	{
		ServerLink serverLink  = host.getConnectionManager().getServerLink();
		boolean decoderv3 = true;
		
		if(serverLink != null)
			decoderv3 = serverLink.isVersion3OrLater();
		
		SCTDecoder decoder = host.getDecoder();
		if(decoder != null)
			decoder.addHiResChunk(data, type,decoderv3);
	}
	

	// get frame bytes from the decoder
	@Override
	public byte[] getThumbnail(Long frameId) 
	{
		 SCTDecoder dec = host.getDecoder();
		 return (dec != null)?dec.getHiResJpeg(frameId):null;
	}
	
	public void markSaved()
	{
		this.imageSaved = true;
	}

	public void onStoreResponse(CommandResponse response) 
	{
		if(response.getError() == null)
		{
			try
			{
				StoreFrame storeCommand = (StoreFrame)response.resolveCommand();

				// dimensions are only read from version 301 on
				if(storeCommand.getCommandType() >= 301)
				{
					// Before version 301 the dimensions from the capture response stay in use.
					frameHeight = storeCommand.getHeight();
					frameWidth = storeCommand.getWidth();
				}
				

				// manually adjust HiRES scaling if dimensions are above 2048 and the device doesn't support 4k textures
				if(((frameWidth <= 2048) && (frameHeight <= 2048)) || supports4k)
					frameScale = 1.0;
				else
				{
					if(frameWidth > frameHeight)
						frameScale = (double)frameWidth/2048.0;
					else
						frameScale = (double)frameHeight/2048.0;
				}

				host.getDecoder().setHiresScaling(frameScale);
				// The YUV frame is created at the scaled size, so 3840x2160 at a scale of 1.875
				// becomes 2048x1152.
				host.getDecoder().createYuvFrame(frameId,(int)((double)frameWidth/frameScale), (int)((double)frameHeight/frameScale));
			}
			catch (XmlProtocolException e)
			{
				Log.e("Viewer:enhanceVideoFrag", "error while processing storefram response");
				e.printStackTrace();
			}
		}
		else
			Log.e("Viewer:enhanceVideoFrag", "store frame returned an error!");
	}

	/**
	 * Choosing another filmstrip frame resets zoom, stores the new frame and discards queued tiles
	 * and progress for the previous one.
	 */
	@Override
	public void onItemSelected(Long frameId) 
	{
		// set the current frame
		this.frameId = frameId;
		//clear zoom on new frame
		resetZoom();

		// re-request the new frame
		this.requestStore();
		
		// reset all queues and temp variables
		clearQueues();
		resetProgress();
	}

	/**
	 * The queues are emptied, but the chunk thread keeps running and waits for the next selection.
	 */
	public void onLost() 
	{
		onPositionChanged(StringIds.enhance_lost,Toast.LENGTH_LONG);
				
		// stop sending commands
		selectionQueue.clear();
		pendingQueue.clear();
		sentQueue.clear();
	}

	public void onEnhanceError(CommandResponse response) 
	{
		if(response.getError() != null)
		{
			Log.e("Viewer:enhanceVideoFrag", "unable to retreive enhancement from encoder");
			onPositionChanged(StringIds.enhance_error_retreiving_enhancement,Toast.LENGTH_LONG);

			// reset all queues and temp variables
			clearQueues();
		}
	}
		
	/**
	 * Any mode that is not 16:9 is treated as 4:3.
	 */
	@Override
	public synchronized void setAspectMode(int mode)
	{
        wideAspect = AspectRatios.is16by9(mode);
        if (wideAspect) 
        {
            aspectWidth = 16;
            aspectHeight = 9;
        } 
        else 
        {
            aspectWidth = 4;
            aspectHeight = 3;
        }
    }
	
	// one time initialization
    @Override public void onActivityCreated(Bundle state) 
    {
        super.onActivityCreated(state);

        // wire up overlay and gestures
	    overlayView = (EnhanceOverlayView)getView().findViewById(ViewerViewIds.enhanced_overlay);
	    overlayView.setListener(this);
	    setupGestures();
	    
        vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE); 
        
        // The queues and tempRegion must exist before onResume starts the chunk thread and before
        // any selection or answer arrives.
        selectionQueue = new LinkedBlockingQueue();
        pendingQueue = new LinkedBlockingQueue();
        sentQueue = new LinkedBlockingQueue();
        
        tiles = new LinkedList();
        tempRegion = new StreamRegion(this);
            
	    this.sessionKey=host.getStreamUrl();

	    fragmentManager = getActivity().getSupportFragmentManager();
    }
	
	public void onReleaseResponse(CommandResponse response) 
	{
		if(response.getError() != null)
		{
		}
	}


	/**
	 * computeSendDelay reads the new value when the next selection is taken.
	 */
	public void setBitrate(int bitrate2) 
	{
		bitrate = bitrate2;
	}

	protected void showProgressMessage(int resid) 
	{
		getActivity().runOnUiThread(new ProgressRunnable(this,resid));
		
	}

	/**
	 * Cancelling the progress dialog acts as a back press.
	 */
	@Override
	public void onCancel(DialogInterface dlog) 
	{
		getActivity().onBackPressed();
	}

	@Override public void onResume()
	{
		super.onResume();
		// The server version sets frame addressing and protocol: 300 with timestamps for version 3
		// or later, 200 with frame steps otherwise, and 301 for the legacy protocol.
		useLatestFrame  = host.getServerLink().isVersion3OrLater();
		
		// choose protocol version 
		protocolVersion = (useLatestFrame)?300:200;
		
		// force to 301 for the legacy protocol
		if(legacyProtocol)
			protocolVersion = 301;
		
		// Hi-res data is locked for the session and unlocked in onPause.
		host.getDecoder().lockHiRes();
		imageSaved = false;
		openChannel();

		// there may be already available data - request a frame
		videoRenderer.setHiResSource(host.getDecoder());
		
		// request show frame
		glSurfaceView.requestRender();
		frameRequested = true;
		
		// The chunk thread starts last, after the channel request and the renderer setup.
		startChunkThread();
	}
	
	@Override public void onPause() 
	{	
		host.getDecoder().unlockHiRes();
		// The channel is released and stopped, queued work is dropped and the thread is stopped,
		// all before an unsaved image is reported.
		closeChannel();
		clearQueues();

		stopChunkThread();
		
		// report save status if the image was not marked saved
		if(!imageSaved)
			notifySaveStatus();

		super.onPause();
		dismissProgress();
	}


}
