package ffz.it.airquality;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Riconosce gli swipe (fling) sulla view e chiama onSwipeLeft, onSwipeRight, onSwipeTop o
 * onSwipeBottom secondo la direzione prevalente. I metodi sono vuoti: chi usa la classe sovrascrive
 * quelli che servono (vedi Tutorial).
 */
public class OnSwipeTouchListener implements View.OnTouchListener {

    // distanza minima (pixel) e velocita' minima (pixel/secondo) per contare uno swipe
    private static final int SOGLIA_SWIPE = 100;
    private static final int SOGLIA_VELOCITA = 100;

    private final GestureDetector gestureDetector;

    public OnSwipeTouchListener(Context contesto) {
        gestureDetector = new GestureDetector(contesto, new GestureListener());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        // true sul DOWN, altrimenti la view non riceve il resto del gesto
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (e1 == null) return false;
            float diffX = e2.getX() - e1.getX();
            float diffY = e2.getY() - e1.getY();
            if (Math.abs(diffX) > Math.abs(diffY)) {
                if (Math.abs(diffX) > SOGLIA_SWIPE && Math.abs(velocityX) > SOGLIA_VELOCITA) {
                    if (diffX > 0) onSwipeRight();
                    else onSwipeLeft();
                    return true;
                }
            } else if (Math.abs(diffY) > SOGLIA_SWIPE && Math.abs(velocityY) > SOGLIA_VELOCITA) {
                if (diffY > 0) onSwipeBottom();
                else onSwipeTop();
                return true;
            }
            return false;
        }
    }

    public void onSwipeRight() {
    }

    public void onSwipeLeft() {
    }

    public void onSwipeTop() {
    }

    public void onSwipeBottom() {
    }
}
