package com.smart.remote.pagers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Shows its children as full-size pages side by side on one axis and moves between them by drag
 * and fling, snapping to a page on release. It opens on page 0. Drags along its axis are taken from
 * the children (which may consume every touch), drags across it are left to them.
 */
public abstract class BasePager extends ViewGroup {

    /**
     * 0 lets the pager page. 1 is set on a long press and stops paging until set back to 0.
     */
    public int mTouchState = 0;

    /**
     * While true the pager does not move: no drag, fling or snap.
     */
    public boolean isScreenLocked = false;

    private final boolean vertical;
    private final Scroller scroller;
    private final int touchSlop;
    private final int minFlingVelocity;
    private VelocityTracker velocityTracker;
    private int currentPage = 0;
    private int previousPage = 0;
    private float downX, downY, lastMotion;
    /**
     * dragging: this touch moves the pager. decided: this touch was found to go across the axis,
     * or to be a pinch, so it is left to the children.
     */
    private boolean dragging, decided;

    /**
     * Runs each animation frame until the snap is done. It does not rely on computeScroll, which
     * runs only when the view is drawn.
     */
    private final Runnable settle = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                scrollTo(scroller.getCurrX(), scroller.getCurrY());
                postOnAnimation(this);
            }
        }
    };

    BasePager(Context context, AttributeSet attrs, boolean vertical) {
        super(context, attrs);
        this.vertical = vertical;
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * True when the last snap moved to another page.
     */
    public boolean isPageChanged() {
        return currentPage != previousPage;
    }

    public int getTouchState() {
        return mTouchState;
    }

    public void setTouchState(int touchState) {
        mTouchState = touchState;
    }

    /**
     * Scrolls to the page, clamped to the pages there are. getCurrentPage reports it at once.
     */
    public void snapToPage(int page) {
        if (isScreenLocked || getChildCount() == 0) {
            return;
        }
        page = Math.max(0, Math.min(page, getChildCount() - 1));
        previousPage = currentPage;
        currentPage = page;
        int delta = page * pageSize() - scrollPosition();
        scroller.startScroll(getScrollX(), getScrollY(), vertical ? 0 : delta, vertical ? delta : 0);
        removeCallbacks(settle);
        postOnAnimation(settle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(width, height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            int left = vertical ? 0 : i * width;
            int top = vertical ? i * height : 0;
            getChildAt(i).layout(left, top, left + width, top + height);
        }
    }

    /**
     * A new size (e.g. rotation) keeps the current page in view.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        scroller.forceFinished(true);
        scrollTo(vertical ? 0 : currentPage * w, vertical ? currentPage * h : 0);
    }

    /**
     * Every event of a touch passes here once, whoever handles it, so the velocity is complete.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            lastMotion = along(event);
            dragging = false;
            decided = false;
            if (velocityTracker == null) {
                velocityTracker = VelocityTracker.obtain();
            }
            velocityTracker.clear();
        }
        if (velocityTracker != null) {
            velocityTracker.addMovement(event);
        }
        boolean handled = super.dispatchTouchEvent(event);
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            dragging = false;
        }
        return handled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return event.getActionMasked() == MotionEvent.ACTION_MOVE && startsDrag(event);
    }

    /**
     * Returns true on DOWN, so the rest of a touch that no child takes comes here (and to the
     * OnTouchListener the full layout sets on the pagers).
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (startsDrag(event) && !isScreenLocked) {
                    float motion = along(event);
                    int max = Math.max(0, (getChildCount() - 1) * pageSize());
                    int position = Math.max(0, Math.min(max, scrollPosition() + (int) (lastMotion - motion)));
                    scrollTo(vertical ? 0 : position, vertical ? position : 0);
                }
                lastMotion = along(event);
                break;
            case MotionEvent.ACTION_UP:
                if (dragging && pageSize() > 0) {
                    velocityTracker.computeCurrentVelocity(1000);
                    float velocity = vertical ? velocityTracker.getYVelocity() : velocityTracker.getXVelocity();
                    if (velocity > minFlingVelocity && currentPage > 0) {
                        snapToPage(currentPage - 1);
                    } else if (velocity < -minFlingVelocity && currentPage < getChildCount() - 1) {
                        snapToPage(currentPage + 1);
                    } else {
                        snapToPage((scrollPosition() + pageSize() / 2) / pageSize());
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    snapToPage(currentPage);
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Decides once per touch, when the finger first passes the touch slop, whether the touch moves
     * the pager: only along the axis, with one finger, in touch state 0 and not while locked.
     */
    private boolean startsDrag(MotionEvent event) {
        if (!dragging && !decided && !isScreenLocked && mTouchState != 1) {
            float distance = Math.abs(vertical ? event.getY() - downY : event.getX() - downX);
            float across = Math.abs(vertical ? event.getX() - downX : event.getY() - downY);
            if (event.getPointerCount() > 1) {
                decided = true;
            } else if (distance > touchSlop && distance > across) {
                dragging = true;
                lastMotion = along(event);
                scroller.forceFinished(true);
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
            } else if (across > touchSlop) {
                decided = true;
            }
        }
        return dragging;
    }

    private float along(MotionEvent event) {
        return vertical ? event.getY() : event.getX();
    }

    private int pageSize() {
        return vertical ? getHeight() : getWidth();
    }

    private int scrollPosition() {
        return vertical ? getScrollY() : getScrollX();
    }
}
