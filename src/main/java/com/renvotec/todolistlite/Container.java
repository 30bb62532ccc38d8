package com.renvotec.todolistlite;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TableLayout;

//extend the container layout so I can grab y's when in move mode
public class Container extends TableLayout {

	private Todo			parent;
	private boolean			startDragging = false;

	public Container(Context context) {
		super(context, null);
	}


	public Container(Context context, AttributeSet set) {
		super(context, set);
	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// While dragging, MOVE events reposition the dragged row and UP ends the drag in both this
		// view and the parent.
		if(startDragging){
		
	        switch (event.getAction()) {
	        case MotionEvent.ACTION_MOVE:
	        	parent.syncMoveable((int)event.getX(), (int)event.getY());	
	        	break;
	        case MotionEvent.ACTION_UP:
	        	// stop dragging
	        	parent.stopDragging();
	        	startDragging = false;
	        	break;
	        default: break;
	        }
	        
	        
			
		} else {
			//do nothing
			//normal click transition 
			 switch (event.getAction()) {
			 case MotionEvent.ACTION_UP:
				break;
			 default:
				break;
			 }
			
			
		}
		// Always returns false, so this view never claims the touch gesture itself.
		return false;
	}
	
	// while dragging, take over the touch stream and report the start y to the parent
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {

		// Returning true takes the events away from the child rows; the y of each intercepted
		// event is reported to the parent.
		if(startDragging){
			parent.startDragY((int)event.getY());
			return true;
		}
		
		
		return false;
	}


    /**
     * setParent must be called first, because the drag handlers call parent without a null check.
     */
    public void startDragging() {
    	startDragging = true;
    }
    
    public void stopDragging(){
    	startDragging = false;
    }
    
    public void setParent(Todo tdlt) {
    	parent = tdlt;
    }
    
}
