/*
 * Turns horizontal swipes inside a slanted four-sided area of this image view into TV volume
 * commands. It follows the same flow as the player view, with a separate region, state and
 * background images. onTouch stores the touch start and marks whether both the start and the
 * current point are inside the region. While that holds, onScroll shows the active image on every
 * call and sends a single volume step on every fifth call, starting with the first. onFling sends
 * two extra steps in the last direction, and touchActionUp returns to the idle image and clears
 * the state.
 */
package com.smart.remote.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Region;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.ElneRix.R;
import com.welderia.supertvcommunicator.BaseCommand;
import com.welderia.supertvcommunicator.Mapper;
import com.welderia.supertvcommunicator.RemoteCommand;
import com.welderia.supertvcommunicator.VSSuperTVCommunicator;

public class VolumePanViewPvm extends ImageView implements
		GestureDetector.OnGestureListener, View.OnTouchListener {
	/**
	 * Stays empty until onDraw fills it, so touches before the first draw never count as inside.
	 */
	private Region pvmRegion = new Region();
	private Point topLeft = null;
	private Point topRight = null;
	private Point bottomRight = null;
	private Point bottomLeft = null;

	private int startX;
	private int startY;

	/**
	 * Set by each onScroll inside the area and read by onFling, so a fling repeats the direction
	 * of the last scroll.
	 */
	private int swipeDirection = 0; // 0 is stable, 1 is right -1 is left
	private int counter = 0;
	public Boolean isTouchInThePvmBox = false;

	public GestureDetector detector;

	protected Mapper mapper = Mapper.getInstance();
	protected VSSuperTVCommunicator tvCommunicator = VSSuperTVCommunicator.getInstance();

	private VolumePanViewPvm(Context context) {
		super(context);
	}

	public VolumePanViewPvm(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// bottomLeft doubles as a flag that the corners are already computed; they are kept after
		// that, even if the view is resized.
		if (bottomLeft == null) {
			calculateRectCorner();
		}

		final Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.TRANSPARENT);

		// draw the touch area and remember it as a region for hit tests
		Path path = new Path();

		path.moveTo(topLeft.x, topLeft.y);
		path.lineTo(topRight.x, topRight.y);
		path.lineTo(bottomRight.x, bottomRight.y);
		path.lineTo(bottomLeft.x, bottomLeft.y);

		// The path is filled into a region clipped to the view, and that region is what the hit
		// test uses.
		pvmRegion.setPath(path, new Region(0, 0, getWidth(), getHeight()));

		canvas.drawPath(path, paint);
	}

	private void calculateRectCorner() {
		this.topLeft = new Point();
		this.topRight = new Point();
		this.bottomLeft = new Point();
		this.bottomRight = new Point();

		this.topLeft.x = 0;
		// For a 300 x 150 view this gives (0,60), (270,0), (300,90) and (33,150), since 300 / 9
		// rounds down to 33.
		this.topLeft.y = 4 * getHeight() / 10;

		this.topRight.x = 9 * getWidth() / 10;
		this.topRight.y = 0;

		this.bottomRight.x = getWidth();
		this.bottomRight.y = 3 * getHeight() / 5;

		this.bottomLeft.x = getWidth() / 9;
		this.bottomLeft.y = getHeight();

	}

	public boolean isTouchinThePvmBox(float x, float y) {

		// Both the recorded start and the current point must fall inside the region.
		if (pvmRegion.contains(startX, startY)
				&& pvmRegion.contains((int) x, (int) y)) {

			isTouchInThePvmBox = true;
		} else {

			isTouchInThePvmBox = false;

		}
		return isTouchInThePvmBox;
	}

	public void touchActionUp() {
		this.setBackgroundResource(R.drawable.full_pvm_v_swipe_off);
		swipeDirection = 0;
		isTouchInThePvmBox = false;
		counter = 0;

	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Two commands per fling give a larger jump than a single scroll step.
		if (swipeDirection == -1) {
			for (int i = 0; i < 2; i++) {
				new RemoteCommand("BUTTON_VOL_DOWN") {

					@Override
					public void onFailure(BaseCommand.StatusCode statusCode) {

					}
				}.sendToTV();
			}
		} else {
			if (swipeDirection == 1) {
				for (int i = 0; i < 2; i++) {
					new RemoteCommand("BUTTON_VOL_UP") {

						@Override
						public void onFailure(BaseCommand.StatusCode statusCode) {

						}
					}.sendToTV();
				}
			}
		}

		return false;

	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {

		if (isTouchInThePvmBox) {
			// Unlike the player view, the active image is set again on every scroll call inside
			// the area.
			this.setBackgroundResource(R.drawable.full_pvm_v_swipe_on);
			counter++;
			// A positive distanceX means the finger moved left, because the detector reports the
			// previous x minus the current x.
			if (distanceX > 0) {
				swipeDirection = -1;
			} else if (distanceX < 0) {
				swipeDirection = 1;
			} else {
				swipeDirection = 0;
			}
			// Commands go out on calls 1, 6, 11 and so on, since the counter wraps from 5 back to
			// 0.
			if (counter == 1) {

				if (swipeDirection == -1) {
					new RemoteCommand("BUTTON_VOL_DOWN") {

						@Override
						public void onFailure(BaseCommand.StatusCode statusCode) {

						}
					}.sendToTV();
				} else {
					if (swipeDirection == 1) {
						new RemoteCommand("BUTTON_VOL_UP") {

							@Override
							public void onFailure(BaseCommand.StatusCode statusCode) {

							}
						}.sendToTV();
					}
				}
			}
			if (counter == 5) {
				counter = 0;
			}

		}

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
	public boolean onTouch(View v, MotionEvent event) {
		Log.d("volumepanviewplayer", "swipeplayer onTouch");

		// startX and startY are taken only when the finger goes down and stay fixed for the rest
		// of the gesture.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {

			this.startX = (int) event.getX();
			this.startY = (int) event.getY();

		}

		isTouchinThePvmBox(event.getX(), event.getY());

		// The event is left unconsumed, so the view still gets its normal touch handling.
		return false;
	}

}
