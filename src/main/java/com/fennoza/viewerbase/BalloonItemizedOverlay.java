package com.fennoza.viewerbase;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.util.Iterator;
import java.util.List;

/**
 * Itemized overlay that shows a balloon view above the focused item.
 *
 * @param <Item> Item subclass.
 */
@SuppressWarnings("rawtypes")
public abstract class BalloonItemizedOverlay<Item extends OverlayItem> extends ItemizedOverlay<Item> implements GestureDetector.OnGestureListener {

  /**
   * The handler, reset task and tapSuppressed are static and shared by every overlay. A tap on any
   * overlay blocks hideIfAllowed on all of them for 300 ms. The handler is bound to the looper of
   * the thread that loads this class.
   */
  private static Handler handler = new Handler();
  private static Runnable resetTapTask = new TapResetTask();
  static boolean tapSuppressed = false;
  private MapView mapView;
  private BalloonOverlayView balloon;
  private View balloonInnerView;
  private View closeButton;
  /**
   * With these defaults the close button gets a click listener and the disclosure button stays
   * hidden.
   */
  private boolean closeEnabled = true;
  private boolean disclosureEnabled = false;
  private boolean centerOnTap = false;
  private int balloonOffset;
  final MapController controller;
  private Context context;
  int focusIndex;
  OverlayItem focusItem;
  GestureDetector gestureDetector;

  /**
   * Constructor
   *
   * @param defaultMarker A Drawable.
   * @param mapView The bound map-view.
   */
  public BalloonItemizedOverlay(final Drawable defaultMarker, final MapView mapView) {
    super(defaultMarker);
    this.mapView = mapView;
    this.balloonOffset = 0;
    controller = mapView.getController();
    context = mapView.getContext();
    gestureDetector = new GestureDetector(context, this);
    gestureDetector.setIsLongpressEnabled(true);
  }

  /**
   * Hides the balloon of every other balloon overlay in the list. This overlay's own balloon is
   * left as it is.
   */
  @SuppressWarnings("synthetic-access")
  private void hideOtherBalloons(final List overlays) {
    final Iterator it = overlays.iterator();
    while (it.hasNext()) {
      final Overlay overlay = (Overlay)it.next();
      if (overlay instanceof BalloonItemizedOverlay<?>) {
        if (overlay != this) {
          ((BalloonItemizedOverlay<?>)overlay).hideBalloon();
        }
      }
    }
  }

  private BalloonTouchListener createTouchListener() {
    return new BalloonTouchListener(this);
  }

  /**
   * Builds the balloon only on first use and reuses it after that. Returns true when it already
   * existed; then only its layout params change instead of adding it to the map again.
   */
  private boolean showBalloon() {
    boolean result = false;
    if (balloon == null) {
      balloon = createBalloon();
      balloonInnerView = balloon.findViewById(ViewerViewIds.balloon_inner_layout);
      balloonInnerView.setOnTouchListener(createTouchListener());

      closeButton = balloon.findViewById(ViewerViewIds.balloon_close);
      if (closeButton != null) {
        if (!closeEnabled) {
          closeButton.setVisibility(View.GONE);
        }
        else {
          closeButton.setOnClickListener(new BalloonCloseListener(this));
        }
      }

      // The disclosure button is shown only when the close button is disabled, so the two never
      // appear together.
      if (disclosureEnabled && !closeEnabled) {
        final View disclosureButton = balloon.findViewById(ViewerViewIds.balloon_disclosure);
        if (disclosureButton != null) {
          disclosureButton.setVisibility(View.VISIBLE);
        }
      }
    }
    else {
      result = true;
    }

    // Hidden while it is retargeted, and shown again once its data and position are set.
    balloon.setVisibility(View.GONE);

    // Ensure only one balloon will be opened at the same time
    final List overlays = mapView.getOverlays();
    // With a single overlay there is no other balloon to hide.
    if (overlays.size() > 1) {
      hideOtherBalloons(overlays);
    }

    if (focusItem != null) {
      balloon.setData(focusItem);
    }

    final GeoPoint point = focusItem.getPoint();
    // BOTTOM_CENTER puts the balloon's bottom edge on the item's point. MODE_MAP makes it pan and
    // zoom with the map.
    final MapView.LayoutParams params = new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
        point, MapView.LayoutParams.BOTTOM_CENTER);
    params.mode = MapView.LayoutParams.MODE_MAP;

    balloon.setVisibility(View.VISIBLE);

    if (result) {
      balloon.setLayoutParams(params);
    }
    else {
      mapView.addView(balloon, params);
    }

    return result;
  }

  /**
   * Returns the bottom offset of the marker pin.
   *
   * @return offset
   */
  public int getBalloonOffset() {
    return balloonOffset;
  }

  /**
   * Called when the balloon is opened for an item.
   *
   * @param index the index of the item that was tapped
   */
  protected void onBalloonOpened(final int index) {
  }

  /**
   * Called when the balloon is tapped.
   *
   * @param index the index of the item for which the balloon's corresponding popup was tapped
   * @return true if you handled the tap, otherwise false
   */
  protected boolean onBalloonTap(final int index, final OverlayItem item) {
    return false;
  }

  /**
   * Creates a new balloon view for an item.
   *
   * @return the new ballon view for an item
   */
  protected BalloonOverlayView createBalloon() {
    return new BalloonOverlayView(getMapView().getContext(), getBalloonOffset());
  }

  /**
   * Called when the balloon is long-tapped.
   *
   * @param index the index of the item for which the balloon's corresponding popup was long-tapped
   * @return true if you handled the tap, otherwise false
   */
  protected boolean onBalloonLongTap(int index, OverlayItem item) {
    return false;
  }

  /**
   * Returns the associated map view.
   *
   * @return map view
   */
  protected MapView getMapView() {
    return mapView;
  }

  /**
   * Only hides the view. It stays attached to the map so showBalloon can reuse it.
   */
  public void hideBalloon() {
    if (balloon != null) {
      balloon.setVisibility(View.GONE);
    }
    focusItem = null;
  }

  /**
   * Does nothing within 300 ms of an item tap, so the same gesture cannot close the balloon that
   * the tap just opened.
   */
  public void hideIfAllowed() {
    if (!tapSuppressed) {
      // Ensure only one balloon will be opened at the same time
      final List overlays = mapView.getOverlays();
      if (overlays.size() > 1) {
        hideOtherBalloons(overlays);
      }
      hideBalloon();
    }
  }

  public OverlayItem getFocus() {
    return focusItem;
  }

  @Override
  public boolean onDown(MotionEvent e) {
    return false;
  }

  @Override
  public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    return false;
  }

  /**
   * The detector is fed from the balloon's touch listener, so this is a long press on the open
   * balloon.
   */
  @Override
  public void onLongPress(MotionEvent e) {
    onBalloonLongTap(focusIndex, focusItem);
  }

  @Override
  public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
    return false;
  }

  @Override
  public void onShowPress(MotionEvent e) {
  }

  @Override
  public boolean onSingleTapUp(MotionEvent e) {
    return false;
  }

  @Override
  public final boolean onTap(final int index) {

    // Restarts the 300 ms window. The pending reset is cancelled first, so repeated taps extend
    // the suppression.
    handler.removeCallbacks(resetTapTask);
    tapSuppressed = true;
    handler.postDelayed(resetTapTask, 300);

    focusIndex = index;
    focusItem = createItem(index);

    // When a tap happens, the setFocus mechanism isn't invoked, so we do it manually
    setLastFocusedIndex(index);

    onBalloonOpened(index);

    showBalloon();

    if (centerOnTap) {
      controller.animateTo(focusItem.getPoint());
    }

    // Returning true marks the tap as handled by this overlay.
    return true;
  }

  @Override
  public void setFocus(Item item) {
    super.setFocus(item);

    // Read after super.setFocus so it matches the item that was just focused. A null item hides
    // the balloon.
    focusIndex = getLastFocusedIndex();
    focusItem = item;

    if (focusItem == null) {
      hideBalloon();
    }
    else {
      showBalloon();
    }
  }

}
