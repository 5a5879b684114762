/*
 * A WebView that keeps its context and, on construction, builds a GestureDetector with a listener
 * that records double taps. The listener sets an atomic flag and stores the wall-clock time of the
 * tap, and the atomic holders make both writes visible to any thread that reads them.
 */
package com.lorritor.sec.novalauncher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.WebView;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public class HelpWebView extends WebView {

	private GestureDetector gestureDetector;
	
	private AtomicBoolean doubleTapped = new AtomicBoolean(false);
	private AtomicLong lastDoubleTapMillis = new AtomicLong(0);

	/**
	 * Both the double tap and each event inside it (down, move, up) set the flag and refresh the
	 * time, so the stored time ends at the gesture's last event.
	 */
	private class DoubleTapListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			doubleTapped.set(true);
			lastDoubleTapMillis.set(System.currentTimeMillis());
			return true;
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			doubleTapped.set(true);
			lastDoubleTapMillis.set(System.currentTimeMillis());
			return true;
		}
	}

	private int tapCount = 0;
	private long lastUpdateTime = 0;
	
	Context context;
	
	public HelpWebView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;
		gestureDetector = new GestureDetector(context, new DoubleTapListener());
	}
}
