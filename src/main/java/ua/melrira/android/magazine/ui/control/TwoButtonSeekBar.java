/*
 * Implements a horizontal range slider with two draggable thumbs over a contour image, a filler
 * image stretched between them, and optional value labels placed above the thumbs. Values in
 * min..max map linearly to pixel centers between positionMin and positionMax, which onLayout
 * derives from the contour bounds and the thumb widths. Touch events go from onTouchEvent to
 * doDown, doMove, doUp or doCancel. A move shifts the active thumb's pixel position, then the
 * other thumb, the filler and the stored values follow, and the listener is called. Child views
 * are placed by writing leftMargin into their FrameLayout.LayoutParams and requesting layout, so
 * pixel fields and layout params have to be kept in step.
 */
package ua.melrira.android.magazine.ui.control;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ua.melrira.android.magazine.R;

public class TwoButtonSeekBar extends FrameLayout {

	/**
	 * Bounds of the whole scale, in the same units as currentLow and currentHigh, which drags
	 * recompute from pixel positions.
	 */
	private double min;
	private double max;
	private double currentLow;
	private double currentHigh;
	private ImageView imageViewContour;
	private ImageView imageViewFiller;
	private ImageView imageViewThumbLeft;
	private ImageView imageViewThumbRight;
	private LinearLayout linearLayoutTextLow;
	private TextView textViewLow;
	private LinearLayout linearLayoutTextHigh;
	private TextView textViewHigh;
	private TextView textViewLowScale;
	private TextView textViewHighScale;
	
	/** Размер зоны прикосновения в см */
	public final double TOUCH_AREA_WIDTH_CM = 1;
	public final double TOUCH_AREA_HEIGHT_CM = 1;

	/**
	 * Absolute left and right edges of the contour in its parent's coordinates, re-read on every
	 * layout pass.
	 */
	private int contourMarginLeft;
	private int contourMarginRight;
	private int positionMin;			// минимальная позиция для курсора с учетом размера курсора
	private int positionMax;			// максимальная позиция для курсора с учетом размера курсора
	/**
	 * Pixel centers of the thumbs, which are also the left and right edges of the filler.
	 */
	private int positionLow;			// позиция левого ползунка
	private int positionHigh;			// позиция правого ползунка
	
	private enum WhichThumb {
		LEFT,
		RIGHT
	}
	
	/**
	 * Holds whether a gesture is dragging and the last x, y used as the reference for the next
	 * horizontal step; both coordinates stay NaN until the first start.
	 */
	private class DragStatus {
		private boolean dragging = false;
		private float x = Float.NaN;
		private float y = Float.NaN;
		
		public void start(float x, float y) {
			dragging = true;
			this.x = x;
			this.y = y;
		}
		
		public void update(float x, float y) {
			// The assert only fires when assertions are enabled; callers check isDragging before
			// calling.
			assert dragging;
			this.x = x;
			this.y = y;			
		}
		
		public void stop(float x, float y) {
			dragging = false;
			this.x = x;
			this.y = y;			
		}
		
		public void cancel() {
			// Only clears the flag; the last coordinates are kept.
			dragging = false;
		}
		
		public boolean isDragging() {
			return dragging;
		}
		
		public float getX() {
			return x;
		}
		
		public float getY() {
			return y;
		}
	}
	
	private DragStatus dragStatus = new DragStatus();
	/**
	 * Set by onSizeChanged so the next onLayout recomputes thumb positions from the values once
	 * the new contour bounds are known.
	 */
	private boolean arrangingElementsNow = false;
	private WhichThumb activeThumb = WhichThumb.LEFT;	// Какой ползунок был выбран относительно последнего нажатия
	
	private OnSelectedRangeChangedListener onSelectedRangeChangedListener = null;
	
	/**
	 * The thumb, filler and label views must have FrameLayout.LayoutParams, since every
	 * positioning method casts to that type; frameLayoutBody becomes this view's child.
	 */
	public TwoButtonSeekBar(Context context, double min, double max, double lowValue, double highValue,
			FrameLayout frameLayoutBody, ImageView imgiewContour, ImageView imgViewFiller, ImageView imgViewThumbLeft, ImageView imgViewThumbRight,
			LinearLayout linearLayoutTextLow, TextView textLow, LinearLayout linearLayoutTextHigh, TextView textHigh, TextView textLowScale, TextView textHighScale) {
		super(context);
		this.min = min;
		this.max = max;
		this.currentLow = lowValue;
		this.currentHigh = highValue;
		this.imageViewContour = imgiewContour;
		this.imageViewFiller = imgViewFiller;
		this.imageViewThumbLeft = imgViewThumbLeft;
		this.imageViewThumbRight = imgViewThumbRight;
		this.linearLayoutTextLow = linearLayoutTextLow;
		// Labels are made visible only when their container is supplied.
		if (linearLayoutTextLow != null)
			linearLayoutTextLow.setVisibility(View.VISIBLE);
		this.textViewLow = textLow;
		this.linearLayoutTextHigh = linearLayoutTextHigh;
		if (linearLayoutTextHigh != null)
			linearLayoutTextHigh.setVisibility(View.VISIBLE);
		this.textViewHigh = textHigh; 
		this.textViewLowScale = textLowScale;
		this.textViewHighScale = textHighScale;
		
		this.addView(frameLayoutBody);
	}
	
	private TwoButtonSeekBar(Context context, AttributeSet attrs, int defStyle) {
		// Leaves every view field null and the range at zero.
		super(context, attrs, defStyle);
	}
	
	private TwoButtonSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public double getMin() {
		return min;
	}
	
	public double getMax() {
		return max;
	}
	
	public double getCurrentLow() {
		return currentLow;
	}

	public double getCurrentHigh() {
		return currentHigh;
	}
	
	/** Слушатель может быть только один: новый заменяет предыдущий.
	 */
	public void setOnSelectedRangeChangedListener(OnSelectedRangeChangedListener listener) {
		onSelectedRangeChangedListener = listener;
	}
	
	public void removeOnSelectedRangeChangedListener() {
		// After this, value changes are no longer reported.
		onSelectedRangeChangedListener = null;
	}
	
	public TwoButtonSeekBar(Context context, double min, double max, double lowValue, double highValue,
			FrameLayout frameLayoutBody, ImageView imgiewContour, ImageView imgViewFiller, ImageView imgViewThumbLeft, ImageView imgViewThumbRight) {
		// Passes null for all label views, so adjustTextPositions skips both labels.
		this(context, min, max, lowValue, highValue, frameLayoutBody, imgiewContour, imgViewFiller, imgViewThumbLeft, imgViewThumbRight, null, null, null, null, null, null);
	}
	
	/**
	 * Позволяет программно установить ползунки в позиции lowValue, highValue
	 * 
	 * @param lowValue
	 * @param highValue
	 */
	public void setThumbPositions(double lowValue, double highValue) {
		// Values are stored as given, with no clamping to min..max and no check that low is not
		// above high; the listener fires on every call even without a touch.
		currentLow = lowValue;
		currentHigh = highValue;
		// Before the first layout, positionMin and positionMax are still 0, so every value maps to
		// pixel 0 until the post-resize layout recomputes them.
		updateThumbPositions();
		this.requestLayout();
		callListener();
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// Layout follows a size change, so the flag makes that pass rebuild thumb positions with
		// the new contour size.
		arrangingElementsNow = true;
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

		// Это нужно делать непосредственно перед вызовом super.onLayout(), чтобы раскладка прошла с новым размером текста
		if (textViewLowScale != null && textViewLow != null)
			textViewLowScale.setText(textViewLow.getText());
		if (textViewHighScale != null && textViewHigh != null)
			textViewHighScale.setText(textViewHigh.getText());

		super.onLayout(changed, left, top, right, bottom);
		// Размеры контура берем после super.onLayout()
		contourMarginLeft = imageViewContour.getLeft();
		contourMarginRight = imageViewContour.getRight();

		// *** Чтобы вычислить позицию сдвигов*
		positionMin = contourMarginLeft + imageViewThumbLeft.getWidth() / 2;
		positionMax = contourMarginRight - imageViewThumbRight.getWidth() / 2;
		// ***
		
		if (arrangingElementsNow) {
			// Runs once per size change; the flag is cleared so the extra requested layout does
			// not repeat the rebuild.
			updateThumbPositions();
			arrangingElementsNow = false;
			requestLayout();			// Запрашиваем еще одну раскладку с новыми позициями
		}
		
		adjustTextPositions();
	}
	
	/**
	 * Расставляет ползунки и заполнитель по текущим значениям;
	 * используется в onLayout() и в setThumbPositions(double lowValue, double highValue)
	 */
	protected void updateThumbPositions() {
		// Uses positionMin and positionMax from the latest layout, so this needs a completed
		// layout to be meaningful.
		positionLow = value2pixels(currentLow);
		positionHigh = value2pixels(currentHigh);
		
		// Left edge that centers the thumb on its pixel position.
		int leftMarginLeft = positionLow - imageViewThumbLeft.getWidth() / 2;
		// layout() places the thumb at once; the same margin is written into the layout params
		// below so the next layout pass does not move it back.
		imageViewThumbLeft.layout(leftMarginLeft, imageViewThumbLeft.getTop(), 
				leftMarginLeft + imageViewThumbLeft.getWidth(), imageViewThumbLeft.getBottom()
				);
		int leftMarginRight = positionHigh - imageViewThumbRight.getWidth() / 2;
		imageViewThumbRight.layout(leftMarginRight, imageViewThumbRight.getTop(), 
				leftMarginRight + imageViewThumbRight.getWidth(), imageViewThumbRight.getBottom()
				);
		// The filler spans exactly from the low center to the high center.
		imageViewFiller.layout(
				positionLow, imageViewFiller.getTop(), 
				positionHigh, imageViewFiller.getBottom());
		
		// Сохраняем те же позиции в параметрах раскладки
		FrameLayout.LayoutParams thumbLeftParams = (FrameLayout.LayoutParams) imageViewThumbLeft.getLayoutParams();
		thumbLeftParams.leftMargin = leftMarginLeft;
		FrameLayout.LayoutParams thumbRightParams = (FrameLayout.LayoutParams) imageViewThumbRight.getLayoutParams();
		thumbRightParams.leftMargin = leftMarginRight;
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) imageViewFiller.getLayoutParams();
		layoutParams.leftMargin = positionLow;
		layoutParams.width = positionHigh - positionLow;
		
		adjustTextPositions();
	}
	
	public void updateTextPositions() {
		this.requestLayout();
	}

	/**
	 * Размещаем надписи над ползунками
	 */
	private void adjustTextPositions() {
		boolean positionsUpdated = false;
		if (linearLayoutTextLow != null) {
			FrameLayout.LayoutParams layoutParamsText = (LayoutParams) linearLayoutTextLow.getLayoutParams();
			// Centers the label on the left thumb; with positionLow 40 and a 60-pixel label the
			// margin is 10.
			int newLeftMargin = positionLow - textViewLowScale.getWidth() / 2;
			
			// Не выходим за левый и правый края
			if (newLeftMargin < 0) {
				newLeftMargin = 0;
			}
			// Keeps the label inside the view; with width 480, a 60-pixel label and center 470,
			// the margin 440 would overflow, so it becomes 480 - 60 - 1 = 419.
			if (newLeftMargin + textViewLowScale.getWidth() >= this.getWidth()) {
				newLeftMargin = this.getWidth() - textViewLowScale.getWidth() - 1;
			}
			layoutParamsText.leftMargin = newLeftMargin;
			positionsUpdated = true;
		}
		if (linearLayoutTextHigh != null) {
			FrameLayout.LayoutParams layoutParamsText = (LayoutParams) linearLayoutTextHigh.getLayoutParams();
			// Same centering and clamping as the low label, using the right thumb's center.
			int newRightMargin = positionHigh - textViewHighScale.getWidth() / 2;
			if (newRightMargin < 0) {
				newRightMargin = 0;
			}
			if (newRightMargin + textViewHighScale.getWidth() >= this.getWidth()) {
				newRightMargin = this.getWidth() - textViewHighScale.getWidth() - 1;
			}
			layoutParamsText.leftMargin = newRightMargin;
			positionsUpdated = true;
		}
		
		if (positionsUpdated) {
			// Any label move asks for another layout and a redraw.
			requestLayout();
			invalidate();
		}
	}	
	
	/**
	 * Переводим физическое значение точки на диаграмме в координаты (int) 
	 * @param value - значение, например Tc = 55
	 * @return координаты из диапазона [positionMin; positionMax]
	 */
	protected int value2pixels(double value) {
		// Линейный перевод значения в координату с округлением
		int x = (int) ((value - min) / (max - min) * (positionMax - positionMin) + 0.5d) + positionMin;
		// Linear map with the fraction rounded by adding 0.5 before the int cast; for min 0, max
		// 100, value 25 and centers 40..400, x = (int)(0.25 * 360 + 0.5) + 40 = 130. The result
		// lies in positionMin..positionMax only for values inside min..max.
		return x;
	}
	
	/**
	 * Переводим физический размер пикселей в значение
	 */
	protected double pixels2value(int pixels) {
		// Inverse of value2pixels without rounding; pixel 130 with centers 40..400 and range
		// 0..100 gives 90 / 360 * 100 = 25.
		double value = (double) (pixels - positionMin) / (positionMax - positionMin) * (max - min) + min;
		return value;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Only the four single-pointer actions are handled here; every other action goes to
		// FrameLayout.
		final int action = ev.getAction();

		boolean result = false; 
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			result = doDown(ev);
			break;
		case MotionEvent.ACTION_UP:
			result = doUp(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			result = doMove(ev);
			break;
		case MotionEvent.ACTION_CANCEL:
			result = doCancel(ev);
			break;
		default:
			result = super.onTouchEvent(ev);
			break;
		}
		
		return result;
	}

	/**
	 * Начало перетаскивания: определяем, какой ползунок захвачен.
	 */
	private boolean doDown(MotionEvent ev) {
		boolean result;
		// The thumbs' current bounds, which adjustTouchAreas then replaces with larger touch
		// zones.
		Rect leftThumbRect = new Rect();
		imageViewThumbLeft.getHitRect(leftThumbRect);
		Rect rightThumbRect = new Rect();
		imageViewThumbRight.getHitRect(rightThumbRect);
		
		// Позволяем больший отступ, чтобы можно было поймать ползунок
		adjustTouchAreas(leftThumbRect, rightThumbRect);
		
		// Dragging starts even when no thumb is hit.
		dragStatus.start(ev.getX(), ev.getY());
		// Returning false on a miss means the framework does not deliver the rest of that gesture
		// to this view.
		result = handleClick(ev, leftThumbRect, rightThumbRect);
		
		// The touched thumb's label gets the moving background; the low label also moves to the
		// top.
		if (result && activeThumb == WhichThumb.LEFT) {
			moveTextLowToTop();
		} else if (result) {
			highlightTextHigh();
		}
		
		return result;
	}

	
	/**
	 * При нажатии на ползунок, перемещаем надпись на верхний уровень, чтобы не перекрывал его
	 */
	private void moveTextLowToTop() {
		FrameLayout.LayoutParams layoutParams = (LayoutParams) linearLayoutTextLow.getLayoutParams();
		// Moves the low label to the top of its parent so it does not cover the thumb being
		// dragged.
		layoutParams.gravity = Gravity.TOP;
		linearLayoutTextLow.setBackgroundResource(R.drawable.background_moving_thumb_value);		
		linearLayoutTextLow.requestLayout();
	}
	
	
	private void moveTextLowToBottom() {
		// Resets both labels: the low one goes back to the bottom, and the backgrounds of both are
		// cleared.
		FrameLayout.LayoutParams layoutParams = (LayoutParams) linearLayoutTextLow.getLayoutParams();
		layoutParams.gravity = Gravity.BOTTOM;
		linearLayoutTextLow.setBackgroundResource(0);		
		linearLayoutTextLow.requestLayout();
		
		linearLayoutTextHigh.setBackgroundResource(0);
		linearLayoutTextHigh.requestLayout();
	}
	
	
	private void highlightTextHigh() {
		linearLayoutTextHigh.setBackgroundResource(R.drawable.background_moving_thumb_value);		
		linearLayoutTextHigh.requestLayout();
	}
	
	
	private void unhighlightTextHigh() {
		linearLayoutTextHigh.setBackgroundResource(0);		
		linearLayoutTextHigh.requestLayout();
	}
	
	private void adjustTouchAreas(Rect leftThumbRect, Rect rightThumbRect) {
		// Позволяем больший отступ, чтобы можно было поймать ползунок
		DisplayMetrics metrics = new DisplayMetrics();
		// The context must be an Activity, or this cast throws ClassCastException.
		Activity activity = (Activity) getContext();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// dpi - количество точек на дюйм
		int touchAreaWidth = (int) (metrics.xdpi * TOUCH_AREA_WIDTH_CM / 2.54d);
		int touchAreaHeight = (int) (metrics.ydpi * TOUCH_AREA_HEIGHT_CM / 2.54d);
		
		// Zone of touchAreaWidth pixels centered on the thumb's horizontal middle, spanning the
		// full height of this view; Rect.contains excludes the right and bottom edges.
		leftThumbRect.set(
				(leftThumbRect.right + leftThumbRect.left - touchAreaWidth) / 2,
				0,
				(leftThumbRect.right + leftThumbRect.left + touchAreaWidth) / 2,
				getHeight() - 1 );
		
		rightThumbRect.set(
				(rightThumbRect.right + rightThumbRect.left - touchAreaWidth) / 2,
				0,
				(rightThumbRect.right + rightThumbRect.left + touchAreaWidth) / 2,
				getHeight() - 1);
	}

	private boolean handleClick(MotionEvent ev, Rect leftThumbRect,
			Rect rightThumbRect) {
		boolean result = false;

		// When the point lies in both zones, the thumb chosen by the previous touch stays active,
		// so overlapping thumbs can still be separated by dragging the last one used.
		if ((leftThumbRect.contains((int) ev.getX(), (int) ev.getY()) 
		  && rightThumbRect.contains((int) ev.getX(), (int) ev.getY()))) {
			// Зоны ползунков перекрываются - оставляем прежний активный ползунок
			result = true;
		} else {
			// Here the point is in at most one zone, so at most one of these branches runs.
			if (leftThumbRect.contains((int) ev.getX(), (int) ev.getY())) {
				activeThumb = WhichThumb.LEFT;
				result = true;
			}
			if (rightThumbRect.contains((int) ev.getX(), (int) ev.getY())) {
				activeThumb = WhichThumb.RIGHT;
				result = true;
			}			
		}
		return result;
	}
	
	
	private boolean doMove(MotionEvent ev) {
		// Moves only after a hit on ACTION_DOWN; the event is consumed either way.
		if (dragStatus.isDragging()) {
			if (activeThumb == WhichThumb.LEFT) {
				requestUpdate(WhichThumb.LEFT, ev.getX(), ev.getY());
			}
			if (activeThumb == WhichThumb.RIGHT) {
				requestUpdate(WhichThumb.RIGHT, ev.getX(), ev.getY());
			}
		}
		return true;
	}

	
	private boolean doUp(MotionEvent ev) {
		if (dragStatus.isDragging()) {
			// Передаем параметры, чтобы гарантировать обновление последнего значения
			this.requestUpdate(activeThumb, ev.getX(), ev.getY());
			dragStatus.stop(ev.getX(), ev.getY());
		}
		// Labels are reset even if no drag was in progress.
		if (activeThumb == WhichThumb.LEFT) {
			moveTextLowToBottom();
		} else {
			unhighlightTextHigh();
		}
		return true;
	}
	
	
	private boolean doCancel(MotionEvent ev) {
		// No final update: the thumbs keep the positions from the last move.
		dragStatus.cancel();
		if (activeThumb == WhichThumb.LEFT) {
			moveTextLowToBottom();
		} else {
			unhighlightTextHigh();
		}
		return true;
	}
	

	/**
	 * Перемещаем ползунок в заданную точку
	 */
	private void requestUpdate(WhichThumb whichThumb, float xNew, float yNew) {
		ImageView imageViewThumb;
		if (whichThumb == WhichThumb.LEFT) {
			imageViewThumb = imageViewThumbLeft;
		} else {
			imageViewThumb = imageViewThumbRight;
		}
		
		// The step is truncated to whole pixels, and the stored x advances by that step only, so
		// the fraction carries over: from 100.0 to 103.7 gives dx 3 and stored x 103.0, then a
		// move to 104.2 gives dx 1.
		int dx = (int) (xNew - dragStatus.getX());
		dragStatus.update(dragStatus.getX() + dx, yNew);
		
		// With a threshold of 0 this never returns, so even a zero step goes on to refresh and
		// notify.
		if (Math.abs(dx) < getXThreshold()) {
			// Не перемещаем
			return;
		}
		
		// The thumb moves by the finger's step, not to the finger's position, so an offset between
		// them is kept.
		int newX = calculateNewPosition(whichThumb, dx);
		if (whichThumb == WhichThumb.LEFT) {
			positionLow = newX;
		} else {
			positionHigh = newX;
		}
		
		// Only the margin changes; the thumb moves on the next layout pass.
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) imageViewThumb.getLayoutParams();
		layoutParams.leftMargin = newX - imageViewThumb.getWidth() / 2;
		imageViewThumb.requestLayout();

		// The pushed thumb and the filler are updated before the values are recomputed, so the
		// listener sees a consistent pair.
		updateAnother(whichThumb);
		updateFiller();
		updateValues();
		callListener();
	}

	
	/**
	 * Определяем новую позицию для ползунка; не больше и не меньше, чем позиции между положениями Min и Max.
	 */
	private int calculateNewPosition(WhichThumb whichThumb, int dx) {

		// Old position plus the step, clamped to positionMin..positionMax; positionLow 130 with dx
		// -100 gives 30, which is raised to 40 when positionMin is 40.
		int newX = dx;
		
		// 1. Новая позиция это старая + dx.
		// 2. Если перемещаем левый ползунок, старая позиция - это левая.
		// 3. Если перемещаем правый ползунок, старая позиция - правая.
		newX = newX + (whichThumb == WhichThumb.LEFT? positionLow : positionHigh);

		
		if (newX < positionMin) {
			newX = positionMin;
		}
		if (newX > positionMax) {
			newX = positionMax;
		}
		return newX;
	}
	
	
	private void callListener() {
		if (onSelectedRangeChangedListener != null) {
			try {
				// Exceptions from the listener are printed and swallowed so they do not escape the
				// touch handler.
				onSelectedRangeChangedListener.onSelectedRangeChanged(min, max, currentLow, currentHigh);
			}catch(Exception listenerProblem) {
				listenerProblem.printStackTrace();
			}
		}
	}

	
	/**
	 * Функция солидарности; проверяет, не зашел ли один ползунок за другой (как левый, так и правый).
	 * Если да, заставляет другой следовать за ним.
	 */
	private void updateAnother(WhichThumb whichThumb) {
		FrameLayout.LayoutParams layoutParamsLeft = (FrameLayout.LayoutParams) imageViewThumbLeft.getLayoutParams(); 
		FrameLayout.LayoutParams layoutParamsRight = (FrameLayout.LayoutParams) imageViewThumbRight.getLayoutParams();
		switch(whichThumb) {
		case LEFT:
			// A left thumb dragged past the right one pushes it along, so after any drag
			// positionLow is never above positionHigh.
			if (positionLow > positionHigh) {
				positionHigh = positionLow;
				layoutParamsRight.leftMargin = positionHigh - imageViewThumbRight.getWidth() / 2;
				imageViewThumbRight.requestLayout();
			}
			break;
		case RIGHT:
			if (positionHigh < positionLow) {
				positionLow = positionHigh;
				layoutParamsLeft.leftMargin = positionLow - imageViewThumbLeft.getWidth() / 2;
				imageViewThumbLeft.requestLayout();
			}
			break;
		} 
	}

	private void updateValues() {
		// Both values are recomputed from pixels, so a thumb that was pushed also gets a new
		// value.
		currentLow = pixels2value(positionLow);
		currentHigh = pixels2value(positionHigh);
	}
	
	private void updateFiller() {
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) imageViewFiller.getLayoutParams();
		layoutParams.leftMargin = positionLow;
		int newWidth = positionHigh - positionLow;
		// A negative width cannot be set; the filler collapses to zero width instead.
		if (newWidth < 0) {
			newWidth = 0;
		}
		layoutParams.width = newWidth;
		imageViewFiller.requestLayout();
	}
	

	private int getXThreshold() {
		// Minimum step in pixels a drag needs before a thumb moves.
		return 0;
	}
	
	public int getContourMarginLeft() {
		return contourMarginLeft;
	}

	public int getContourMarginRight() {
		return contourMarginRight;
	}

	public int getPositionMin() {
		return positionMin;
	}


	public int getPositionMax() {
		return positionMax;
	}


	public int getPositionLow() {
		return positionLow;
	}


	public int getPositionHigh() {
		return positionHigh;
	}


	public WhichThumb getActiveThumb() {
		return activeThumb;
	}


	public ImageView getImageViewContour() {
		return imageViewContour;
	}


	public ImageView getImageViewFiller() {
		return imageViewFiller;
	}


	public ImageView getImageViewThumbLeft() {
		return imageViewThumbLeft;
	}


	public ImageView getImageViewThumbRight() {
		return imageViewThumbRight;
	}


	public LinearLayout getLinearLayoutTextLow() {
		return linearLayoutTextLow;
	}


	public TextView getTextViewLow() {
		return textViewLow;
	}


	public LinearLayout getLinearLayoutTextHigh() {
		return linearLayoutTextHigh;
	}


	public TextView getTextViewHigh() {
		return textViewHigh;
	}

	/**
	 * Receives the whole scale bounds first, then the selected low and high values.
	 */
	public interface OnSelectedRangeChangedListener {
		public void onSelectedRangeChanged(double minValueInclusive, double maxValueInclusive, double selectedLow, double selectedHigh);
	}
}
