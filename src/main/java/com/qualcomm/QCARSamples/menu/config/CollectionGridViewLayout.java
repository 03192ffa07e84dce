/*
 * Lets the user reorder a grid by long-pressing a cell and dragging it. The long press copies the
 * cell into a bitmap shown in a floating window and hides the cell. onInterceptTouchEvent then
 * tracks the finger, moves that window and schedules delayed scroll tasks near the top and bottom
 * edges. On release the window is removed, the grid position under the finger is found, the entry
 * is moved in items, the hosting screen reorders its entries, and all cells are shown again.
 * setAdapterAndItems must be called first.
 */
package com.qualcomm.QCARSamples.menu.config;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import com.qualcomm.QCARSamples.analytics.ContentManager;
import com.qualcomm.QCARSamples.util.DownloadListener;

import jp.ne.rakupuri.promoar.R;

/**
 * Container class that handles the drag-and-drop for the collection function
* */
public class CollectionGridViewLayout extends LinearLayout implements AdapterView.OnItemLongClickListener
{
	/**
	 * Rows of the grid as Map entries; a drop moves one entry and then replaces this list with
	 * what the hosting screen's reorderEntries returns.
	 */
	public List items;
    /**
     * Static, so one value is shared by every instance: true from a long press until the drop.
     */
    public static boolean dragActive = false;
    public static boolean dragEnabled = false;
    
    /**
     * True while an item is being dragged; updateDragPosition uses it to choose between adding the
     * floating window and moving it.
     */
    private boolean dragging = false;
    private GridView listView; 
    private WindowManager.LayoutParams dragParams;
    /**
     * Index in items of the entry picked up; -1 until the first long press.
     */
    private int dragPosition = -1;
    private ImageView dragItem;
    private WindowManager windowManager;
    /**
     * Last touch point in this layout's own coordinates, written by onInterceptTouchEvent and read
     * when placing and dropping the item.
     */
    private PointF touchPoint = new PointF();
    
    /**
     * Sent with the collection broadcasts under the extra key "trackble".
     */
    String trackable = "";
    Context context;
    ContentManager fileCache = null;
    boolean autoScrolling = false;
    /**
     * Both tasks are given this layout and are posted with a 200 ms delay by the schedule methods
     * below.
     */
    private Runnable scrollUpTask = new ScrollUpRunnable(this);
    private Runnable scrollDownTask = new ScrollDownRunnable(this);

    DownloadListener downloadListener = new ConfigListener(this);
    
    public CollectionGridViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        fileCache = new ContentManager(this.context);
    }
    
    public CollectionGridViewLayout(Context context) {
        super(context, null);
        this.context = context;
        fileCache = new ContentManager(this.context);
    }
    
   /**
    * Needs the view to be attached to a window, since getHandler() returns null otherwise.
    */
   final void scheduleScrollUp()
    {
		getHandler().postDelayed(scrollUpTask, 200);
    }

    final void scheduleScrollDown()
    {
    	getHandler().postDelayed(scrollDownTask, 200);
    }
    
    private void stopAutoScroll()
    {
    	autoScrolling = false;
    }


    /**
     * Created on first use; the same ImageView carries the snapshot of every drag.
     */
    private ImageView getDragItem()
    {
        if (dragItem == null)
        {
            dragItem = new ImageView(getContext());
        }
        return dragItem;
    }


    final GridView getListView()
    {
        if (listView == null)
        {
            listView = (GridView) findViewById(R.id.listview);
        }
        return listView;
    }


    /**
     * Built once: a wrap-content window anchored at the top-left, so x and y are offsets from
     * there. It takes neither focus nor touches, so move and up events keep arriving at this
     * layout. It has no window animation, so it follows the finger directly.
     */
    private WindowManager.LayoutParams getParams()
    {
        if (dragParams == null)
        {
            dragParams = new WindowManager.LayoutParams();
            dragParams.gravity = Gravity.TOP | Gravity.LEFT;
            dragParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dragParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            dragParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
            dragParams.format = PixelFormat.TRANSLUCENT;
            dragParams.windowAnimations = 0;
            dragParams.x = 0;
            dragParams.y = 0;
        }
        return dragParams;
    }

    
    private WindowManager getWM()
    {
        if (windowManager == null)
        {
            windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        }
        return windowManager;
    }


    /**
     * Centers the floating image on the touch point: with the touch at (200, 300) and a 100x80
     * image, the window goes to (150, 260). While dragging is still false the window is added, so
     * onItemLongClick calls this before setting dragging to true; later calls only move it.
     */
    public void updateDragPosition()
    {
        getParams().x = (int) touchPoint.x - getDragItem().getWidth() / 2;
        getParams().y = (int) touchPoint.y - getDragItem().getHeight() / 2;

        if (!dragging)
        {
            getWM().addView(getDragItem(), getParams());
        }
        else
        {
            getWM().updateViewLayout(getDragItem(), getParams());
        }
    }
    
    public void sendCollectionBroadcast(int isPreview)
	{
		Intent broadCastIntent;
		
		// 1 picks the preview action; any other value sends the web action.
		if(isPreview == 1)
		{
			broadCastIntent = new Intent("collectionpreview");
		}
		else
		{
			broadCastIntent = new Intent("collectionweb");
		}
			
		broadCastIntent.putExtra("trackble", trackable);
		context.sendBroadcast(broadCastIntent);
	}

    /**
     * Must run before any drag, since it installs this layout as the long-click listener and
     * supplies the list that dropDragItem edits.
     */
    public void setAdapterAndItems(GridItemAdapter imageAdapter, List items)
    {
        getListView().setAdapter(imageAdapter);
        getListView().setOnItemLongClickListener(this);
        getListView().setOnItemClickListener(new ItemClickHandler(this));
        this.items = items;
    }

    public void dropDragItem()
    {
    	dragActive = false;
        // The floating window is removed first, so it goes away even when no valid drop position
        // is found.
        getWM().removeView(getDragItem());
        
        
        TextView tv = (TextView)findViewById(R.id.mainTextView);
        int offset = tv.getBottom();
        
        // Touch y is relative to this layout; subtracting the bottom of the title text converts it
        // for the grid below, e.g. y 500 with the text ending at 120 is looked up at 380. A point
        // over no item yields -1 and fails the check below, leaving the order as it was.
        int position = getListView().pointToPosition((int) touchPoint.x, (int) touchPoint.y - offset);
        
        if(position < items.size() && position >= 0)
        {
	        // Remove then insert: moving from index 2 to 5 in eight items takes the entry out,
	        // shifting later ones down, and puts it at index 5, where it was dropped. The hosting
	        // context must be a CollectionGridView, whose reorderEntries result then replaces
	        // items.
	        Map item = (Map) items.remove(this.dragPosition);
	        items.add(position, item);
	        
	        //reorder the collection entries to match
	        items = ((CollectionGridView)context).reorderEntries(items);
        }
        
        this.dragging = false;
        // Makes every child visible again, which restores the cell hidden when the drag began.
        for (int i = 0; i < getListView().getChildCount(); i++)
        {
            getListView().getChildAt(i).setVisibility(View.VISIBLE);
        }
        
        getListView().invalidateViews();
    }
    
    /**
     * Only watches touches: it records the point on down, move and up and always returns the
     * parent's result, so the grid still gets every event. Near the edges it schedules scrolling;
     * with a height of 800 and a 100-pixel image, y below 50 scrolls up and y above 750 scrolls
     * down.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) 
    {
    	switch(ev.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                touchPoint.x = ev.getX();
                touchPoint.y = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
            	touchPoint.x = ev.getX();
                touchPoint.y = ev.getY();
            	if (dragging)
                {
                    updateDragPosition();
                    
                    if(touchPoint.y - getDragItem().getHeight() / 2 < 0)
                    {
                    	autoScrolling = true;
                    	scheduleScrollUp();
                    }
                    else if(touchPoint.y + getDragItem().getHeight() / 2 > getHeight())
                    {
                    	autoScrolling = true;
                    	scheduleScrollDown();
                    }
                    else
                    	stopAutoScroll();
                }
                break;
            case MotionEvent.ACTION_UP:
            	touchPoint.x = ev.getX();
                touchPoint.y = ev.getY();
            	if (dragging)
            	{
            		stopAutoScroll();
                    dropDragItem();
                }
            	break;
        }
    	
    	return super.onInterceptTouchEvent(ev);
    }

    /**
     * Snapshots the pressed cell through its drawing cache into the floating image, records its
     * position, and hides the cell until the drop. Returning true consumes the long press so no
     * item click follows it.
     */
    @Override
    public  boolean onItemLongClick(AdapterView parent, View view, int position, long id)
    {        
        dragActive = true;
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap bmp = view.getDrawingCache();
        getDragItem().setImageBitmap(bmp);
        updateDragPosition();
        this.dragPosition = position;
        this.dragging = true;

        view.setVisibility(View.INVISIBLE);
        
    	return true;
    }
}
