/*
 * Turns horizontal swipes inside a slanted four-sided area of this image view into volume commands
 * sent to the TV. onDraw works out the corners from the view size and stores the shape as a
 * region. onTouch records where a touch began and checks that both the start point and the current
 * point lie inside that region. When a GestureDetector using this view as its listener reports
 * scrolls, onScroll sends one volume step on the first of every five calls, and onFling sends two
 * more steps in the last direction. touchActionUp restores the idle image and clears the state for
 * the next gesture.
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
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.ElneRix.R;
import com.welderia.supertvcommunicator.BaseCommand;
import com.welderia.supertvcommunicator.Mapper;
import com.welderia.supertvcommunicator.RemoteCommand;
import com.welderia.supertvcommunicator.VSSuperTVCommunicator;

public class VolumePanViewPlayer extends ImageView implements GestureDetector.OnGestureListener,
		View.OnTouchListener {

	/**
	 * Empty until the first onDraw, so hit tests before then fail.
	 */
	private Region playerRegion = new Region();
	private Point topLeft = null;
	private Point topRight = null;
	private Point bottomRight = null;
	private Point bottomLeft = null;
	/**
	 * Counts onScroll calls inside the area, running from 1 to 5 and then back to 0.
	 */
	private int counter = 0;
	private int swipeDirection = 0; // 0 is stable, 1 is up -1 is down

	public int startX;
	public int startY;

	public Boolean isTouchInThePlayerBox = false;

	public GestureDetector detector;
	public View.OnTouchListener touchListener;

	protected Mapper mapper = Mapper.getInstance();
	protected VSSuperTVCommunicator tvCommunicator = VSSuperTVCommunicator
			.getInstance();

	private VolumePanViewPlayer(Context context) {
		super(context);
	}

	public VolumePanViewPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Corners are computed once, from the size at the first draw; later size changes keep the
		// old shape.
		if (bottomLeft == null) {
			calculateRectCorner();
		}

		final Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		// A transparent fill draws nothing visible; the path matters only for the region below.
		paint.setColor(Color.TRANSPARENT);

		// draw the touch area and remember it as a region for hit tests
		Path path = new Path();

		path.moveTo(topLeft.x, topLeft.y);
		path.lineTo(topRight.x, topRight.y);
		path.lineTo(bottomRight.x, bottomRight.y);
		path.lineTo(bottomLeft.x, bottomLeft.y);

		// Filling the path into a region clipped to the view bounds lets later contains() checks
		// test points against the slanted shape.
		playerRegion.setPath(path, new Region(0, 0, getWidth(), getHeight()));

		canvas.drawPath(path, paint);
	}

	private void calculateRectCorner() {
		this.topLeft = new Point();
		this.topRight = new Point();
		this.bottomLeft = new Point();
		this.bottomRight = new Point();

		this.topLeft.x = 0;
		// For a 200 x 100 view the corners come out as (0,40), (180,0), (200,60) and (22,100), the
		// last because 200 / 9 rounds down to 22.
		this.topLeft.y = 4 * getHeight() / 10;

		this.topRight.x = 9 * getWidth() / 10;
		this.topRight.y = 0;

		this.bottomRight.x = getWidth();
		this.bottomRight.y = 3 * getHeight() / 5;

		this.bottomLeft.x = getWidth() / 9;
		this.bottomLeft.y = getHeight();

	}

	public boolean isTouchinThePlayerBox(float x, float y) {

		// A swipe that starts outside the area does not count, even if it moves into it.
		if (playerRegion.contains(startX, startY)
				&& playerRegion.contains((int) x, (int) y)) {

			isTouchInThePlayerBox = true;
		} else {

			isTouchInThePlayerBox = false;

		}
		return isTouchInThePlayerBox;

	}

	public void touchActionUp() {
		this.setBackgroundResource(R.drawable.full_player_v_swipe_off);
		swipeDirection = 0;
		isTouchInThePlayerBox = false;
		counter = 0;

	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// A fling adds two steps in the direction of the last scroll; a direction of 0 sends
		// nothing.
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
		if (isTouchInThePlayerBox) {

			counter++;
			// GestureDetector gives distanceX as the previous x minus the current x, so a positive
			// value means the finger moved left, which lowers the volume.
			if (distanceX > 0) {
				swipeDirection = -1;
			} else if (distanceX < 0) {
				swipeDirection = 1;
			} else {
				swipeDirection = 0;
			}
			// With the reset at 5, calls 1, 6, 11 and so on each send one step, which slows the
			// rate of commands; a call with no horizontal movement sends none.
			if (counter == 1) {
				this.setBackgroundResource(R.drawable.full_player_v_swipe_on);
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

		// The start point changes only on ACTION_DOWN, while every event rechecks the area against
		// it.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {

			this.startX = (int) event.getX();
			this.startY = (int) event.getY();

		}

		isTouchinThePlayerBox(event.getX(), event.getY());
		
		// Returning false leaves the event unconsumed, so the view's own touch handling still
		// runs.
		return false;

	}

}
