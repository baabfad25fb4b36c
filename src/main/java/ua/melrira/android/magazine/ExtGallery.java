/*
 * A Gallery that moves at most one item per gesture and lets the selected item's picture be
 * pinch-zoomed and, once zoomed, dragged within its bounds. Scroll distances are replaced by the
 * full picture width, and the moveBusy flag lets only the first scroll of a gesture through;
 * flings are consumed without moving. onTouchEvent tracks a per-gesture mode (TAP, DRAG, ZOOM) and
 * edits a matrix applied to the ImageView found by a fixed id inside the selected item's
 * LinearLayout. Touch, scroll and fling all expect the selected view to have that layout.
 * m_AB_ZoomMode remembers across gestures whether the picture is zoomed, and that switches
 * one-finger moves from paging to panning.
 */
package ua.melrira.android.magazine;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

import ua.melrira.android.magazine.utils.MyLog;

public class ExtGallery extends Gallery
{	
	/**
	 * Rebuilt on each touch from the image view's size; panning keeps the scaled picture covering
	 * this rectangle.
	 */
	private RectF m_viewRect;
	MotionEvent m_startEvent;
	private boolean		moveBusyPre = true;
	/**
	 * Set by the first scroll or fling of a gesture. Later scrolls in the same gesture are
	 * swallowed until ACTION_UP or ACTION_CANCEL clears it.
	 */
	public  boolean		moveBusy = false;
	public  int 			viewWidth = 0;
	public  int			itemSelected = -1;
	public	int itemsCount = 0;
	public	int	itemsSpacing = 0;
	private int			m_horizontalMargin;
	private int			m_verticalMargin;
	
    public void setImageHorizontalMargin( int horizontalMargin )
    {
    	m_horizontalMargin = horizontalMargin;
    }

    public void setImageVerticalMargin( int verticalMargin )
    {
    	m_verticalMargin = verticalMargin;
    }

	
	/**
	 * Values for m_mode and m_AB_ZoomMode: NONE is no active gesture, TAP is a finger down before
	 * any pan, DRAG is panning, ZOOM is a pinch.
	 */
	static final int NONE = 0;
	static final int TAP = 1;
	static final int DRAG = 2;
	static final int ZOOM = 3;
	/**
	 * ZOOM after a pinch step that keeps the scale at least m_minZoom; back to TAP when a pinch
	 * drops below it and the matrix is reset.
	 */
	private int					m_AB_ZoomMode = TAP;
	private float[] 			m_matrixValues = new float[9];
	
	/**
	 * Scale limits, read from the matrix's X scale and relative to the unscaled picture.
	 */
	private float m_maxZoom = 10f;
	private float m_minZoom = 1f;
	private Matrix 			m_matrix  		= new Matrix();
	/**
	 * Snapshot taken at gesture start; each move rebuilds m_matrix from it, so offsets and scales
	 * are measured from the start and never pile up.
	 */
	private Matrix 			m_savedMatrix 	= new Matrix();
	int 					m_mode 			= NONE;

	public ExtGallery( Context context )
	{
		super(context);
		m_Context = context;
		
	}

	public ExtGallery( Context context, AttributeSet attrs )
	{
		super(context, attrs);
	}

	public ExtGallery( Context context, AttributeSet attrs, int defStyle )
	{
		super(context, attrs, defStyle);
	}
	
	@Override
	public boolean onFling( MotionEvent e1, MotionEvent e2, float velocity, float dummy )
	{
		MyLog.v("ExtGallery", "onFling, velocity=" + velocity );
	    LinearLayout layout = (LinearLayout) super.getSelectedView();
		ImageView imgView = (ImageView) layout.findViewById(R.id.activity_imageGalleryItemImageViewPicture);

		if ( !moveBusy )
		{
			moveBusy = true;
			MyLog.v("ExtGallery", "return super.onFling, velocity=" + velocity );
		}
		else
			MyLog.v("ExtGallery", "return super.onFling, " + velocity );

		// Always consumes the fling without calling the Gallery, so a fling never moves the
		// gallery by itself; it only marks the gesture as busy.
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1,
            MotionEvent e2,
            float distanceX,
            float distanceY)
	{
	    LinearLayout layout = (LinearLayout) super.getSelectedView();
		ImageView imgView = (ImageView) layout.findViewById(R.id.activity_imageGalleryItemImageViewPicture);
		// The finger distance becomes plus or minus one full picture width, e.g. -37 px with a 480
		// px picture gives -480, so a scroll pages exactly one item; zero stays zero.
		if ( distanceX < 0 )
			distanceX = -imgView.getWidth();
		else if ( distanceX > 0 )
			distanceX = imgView.getWidth();
		
		boolean result = true;
		// Only the first scroll of a gesture reaches the Gallery; later ones report handled
		// without moving.
		if ( !moveBusy )
		{
			moveBusy = true;
			MyLog.v("ExtGallery", "return super.onScroll, distanceX=" + distanceX );
			result = super.onScroll( e1, e2, distanceX, distanceY );
		}
		else
			MyLog.v("ExtGallery", "return super.onScroll " + distanceX );
		
		return result;
	}

	private Context m_Context;	

	PointF m_start = new PointF();	
	PointF m_mid = new PointF();
	float m_oldDist = 1f;
	int m_eventPageIndex = 0;
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
	    LinearLayout layout 		= (LinearLayout) super.getSelectedView();
		ImageView myImageView = (ImageView) layout.findViewById(R.id.activity_imageGalleryItemImageViewPicture);
				
		m_viewRect = new RectF(0, 0, myImageView.getWidth(), myImageView.getHeight() ); 
		MyLog.v("ExtGallery", "m_viewRect, width = " + myImageView.getWidth() + ", height = " + myImageView.getHeight() );
		
		switch ( event.getAction() & MotionEvent.ACTION_MASK )
		{			
			case MotionEvent.ACTION_DOWN:
				MyLog.v("ExtGallery", " ACTION_DOWN" );
				// Saves the matrix and the start point that later panning offsets are measured
				// from.
				m_savedMatrix.set(m_matrix);
				m_start.set(event.getX(), event.getY());
				m_startEvent = MotionEvent.obtain( event ); 
				m_mode = TAP;
				m_eventPageIndex = myImageView.getId();
					
				if ( moveBusyPre )
				{
					moveBusy = false;
					moveBusyPre = false;
				}
			break;
						
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				MyLog.v("ExtGallery", " ACTION_UP" );
				if ( m_mode == TAP )
					m_mode = NONE;
				
				// Clearing moveBusy lets the next gesture page again.
				moveBusy = false;
				if ( moveBusy )
					moveBusyPre = true;
			break;
			
			case MotionEvent.ACTION_POINTER_DOWN:
				MyLog.v("ExtGallery", " ACTION_POINTER_DOWN" );
				// A pinch starts only if the two fingers are more than 10 px apart, and zooming is
				// centred on their midpoint.
				m_oldDist = spacing(event);
				if ( m_oldDist > 10f )
				{
					m_savedMatrix.set(m_matrix);
					midPoint(m_mid, event);
					m_mode = ZOOM;
				}
			break;
			
			case MotionEvent.ACTION_POINTER_UP:
				MyLog.v("ExtGallery", " ACTION_POINTER_UP" );
				// Lifting one finger ends the pinch; further moves fall through to the Gallery
				// until a new down event.
				m_mode = NONE;
			break;
			
			case MotionEvent.ACTION_MOVE:
				MyLog.v("ExtGallery", " ACTION_MOVE" );
				
				// While zoomed, a one-finger move pans the picture; otherwise it goes to the
				// Gallery for paging.
				if ( m_mode == TAP || m_mode == DRAG )
				{
					if ( m_AB_ZoomMode == ZOOM )
					{
						MyLog.v("ExtGallery", " TAP || DRAG" );
						m_mode = DRAG;
						m_matrix.set(m_savedMatrix);
	                    m_matrix.getValues(m_matrixValues); 
	                    float top 	= m_matrixValues[Matrix.MTRANS_Y];
	                    float left 	= m_matrixValues[Matrix.MTRANS_X];
	                    float currentScale = m_matrixValues[Matrix.MSCALE_X];
	                    
	                    float imgHeightScaled 	= currentScale * myImageView.getHeight();
	                    float imgWidthScaled 	= currentScale * myImageView.getWidth();
	                    float scaleX = event.getX() - m_start.x;
	                    float scaleY = event.getY() - m_start.y;
	                    
	                    left = left + scaleX;
	                    top = top + scaleY;

	                    RectF drawingRect = new RectF( left, top, left + imgWidthScaled, top + imgHeightScaled );
	                    // Edge corrections per axis. Example with a view of 0..800 and a picture
	                    // 1600 tall at top -900: the bottom is 700, the differences are 100 and
	                    // 900, min 100 > 0 adds 100 so the bottom meets 800. At top 50 the
	                    // differences are -850 and -50, max -50 < 0 shifts the top back to 0.
	                    float normAdjustTop 	= Math.min(m_viewRect.bottom - drawingRect.bottom, m_viewRect.top - drawingRect.top);
	                    float normAdjustBottom 	= Math.max(m_viewRect.bottom - drawingRect.bottom, m_viewRect.top - drawingRect.top);
	                    
	                    float normAdjustLeft 	= Math.min(m_viewRect.left - drawingRect.left, m_viewRect.right - drawingRect.right);
	                    float normAdjustRight 	= Math.max(m_viewRect.left - drawingRect.left, m_viewRect.right - drawingRect.right);

						if ( normAdjustTop > 0 )
							scaleY += normAdjustTop;
						if ( normAdjustBottom < 0 )
							scaleY += normAdjustBottom;
						if ( normAdjustLeft > 0 )
							scaleX += normAdjustLeft;
						if ( normAdjustRight < 0 )
							scaleX += normAdjustRight;
						m_matrix.postTranslate( scaleX, scaleY );

	                    myImageView.setImageMatrix(m_matrix);
						return true;
					}
					else 
						return super.onTouchEvent(event);
				} 
				
				else if ( m_mode == ZOOM )
				{
					MyLog.v("ExtGallery", " ZOOM" );
					float newDist = spacing(event);
					if (newDist > 10f)
					{
						m_matrix.set(m_savedMatrix);
						// Scale is measured from the snapshot. Example: fingers going from 100 to
						// 150 px apart give 1.5; at current scale 8 that would be 12, so it is
						// capped to 10 / 8 = 1.25. A result below 1 resets to the identity and
						// leaves zoom mode.
						float scale = newDist / m_oldDist;
						m_matrix.getValues(m_matrixValues); 
	                    float currentScale = m_matrixValues[Matrix.MSCALE_X];
	            		m_AB_ZoomMode = ZOOM;
	                    if ( scale * currentScale > m_maxZoom )
	                    {
							scale = m_maxZoom / currentScale;
							m_matrix.postScale(scale, scale, m_mid.x, m_mid.y);
	                    }
	                    else if ( scale * currentScale < m_minZoom ) 
	                    {
	                    	m_AB_ZoomMode = TAP;
	                		m_matrix.reset();
	                    }
						else
						{
	                    	m_matrix.postScale(scale, scale, m_mid.x, m_mid.y);
						}
	                    myImageView.setImageMatrix(m_matrix);
					}
					// Pinch moves are always consumed so the Gallery does not page during a zoom.
					return true;
				}
			break;
			
		}
		
		return super.onTouchEvent(event);
	}	

	
	/**
	 * Distance between the first two pointers, e.g. (0,0) and (30,40) give 50; callers use it only
	 * while two fingers are down.
	 */
	private float spacing(MotionEvent event)
	{
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
	
	private void midPoint(PointF point, MotionEvent event)
	{
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

}
