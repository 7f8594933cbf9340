package uk.co.quasatro.quasatro;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;

/**
 * Each Panel class displays one GLSurfaceView on a screen. Each instance receives touch events and passes them on to the gesture detectors, which in turn
 * call back the gesture listener. To create, simply add the fully-qualified path to the custom control in a layout - the layout will take
 * care of the rest.
 */
public class Panel extends GLSurfaceView implements SurfaceHolder.Callback
{
	// Constructor
	public Panel(Context context, AttributeSet attributes)
	{
		// Registers this view as a surface callback so the surface events reach it.
		super(context, attributes);
		getHolder().addCallback(this);
		this.context = context;
	}

	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;
	private Context context;
	private GameGestureListener gestureListener;

	/**
	 * Must be called before touches are routed; long press is disabled so a held finger is not
	 * treated as a separate gesture.
	 */
	public final void setGestureListener(GameGestureListener listener)
	{
		gestureListener = listener;
		gestureDetector  = new GestureDetector(context, listener);
		gestureDetector.setIsLongpressEnabled(false);
		scaleDetector = new ScaleGestureDetector(context, listener);
	}

	/** Override OnTouchEvent to pass it to the Gesture Detector */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Both detectors see every event. onTick fires on each lift, and events are consumed only
		// once a listener has been set.
		super.onTouchEvent(event);
		boolean handled = false;
		if (gestureListener != null)
		{
			handled = true;
			scaleDetector.onTouchEvent(event);
			gestureDetector.onTouchEvent(event);
			if (event.getAction() == MotionEvent.ACTION_UP)
			{
				gestureListener.onTick();
			}
		}
		return handled;
	}
}
