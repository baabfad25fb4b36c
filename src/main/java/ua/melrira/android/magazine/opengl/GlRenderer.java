/*
 * Drives a photo viewer that animates one textured quad from one photo to the next or previous
 * one. It slides the quad along X or Y, or spins it about Y or X. Callers post a gesture code
 * through setActionRequest, and each onDrawFrame advances that animation by one step. For slides,
 * mSelectedPosition moves when the slide ends; for spins, it moves at the 90° point. In either
 * case a texture change is flagged to square.draw for that one frame, together with a draw mode.
 * mActionBusy blocks new requests while an animation runs. mActionBusy2 is set from outside and
 * cleared here only when every offset and angle is back at zero.
 */
package ua.melrira.android.magazine.opengl;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.os.Handler;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import ua.melrira.android.magazine.R;
import ua.melrira.android.magazine.ui.WaitDialog;
import ua.melrira.android.magazine.utils.MyLog;

public class GlRenderer implements GLSurfaceView.Renderer {

	final private String TAG = "GlRenderer";
	
	private Context context;

	
	private Square square;
	/**
	 * Current X offset in GL units. During actions 1 and -1 it changes by dwf each frame and goes
	 * back to 0 when it comes within one step of plus or minus 2*wf.
	 */
	private float xtrans;
	/**
	 * Current Y offset, stepped by dhf during actions 2 and -2 toward plus or minus 2*hf.
	 */
	private float ytrans;
	/**
	 * Y angle in degrees, changed by 3 each frame. It stays on whole multiples of 3, so the exact
	 * == tests at ±90 and ±360 are reached.
	 */
	private float yrot;
	/**
	 * X angle in degrees, stepped the same way for actions 4 and -4.
	 */
	private float xrot;

	private float dwf; // per-frame step of the horizontal shift
	private float dhf; // per-frame step of the vertical shift
	private boolean isPhotoReady;
	private int preferredWidth;
	private int mWidth;
	private int mHeight;
	private float wf;
	private float hf;
	private boolean initialized = false;
	private String advertKey;
	/**
	 * The photo list; its length is the upper bound for mSelectedPosition when moving to the next
	 * photo.
	 */
	private String[] url = new String[30];


	private int mActionRequest = 0; /*
	 0 - no operation
	 1 - shift along +X, previous photo
	 2 - shift along -Y, next photo
	 3 - rotation about Y (increasing angle), next photo
	 4 - rotation about X (decreasing angle), next photo
	 -1 - shift along -X, next photo
	 -2 - shift along +Y, previous photo
	 -3 - rotation about Y (decreasing angle), previous photo
	 -4 - rotation about X (increasing angle), previous photo
	 */
	
	private boolean mActionBusy = false;
	private boolean mActionBusy2 = false; // total animation cycle not completed
	private int mChangeTextureRequest = 0; /*  -1 -> request for previous texture, 
											   +1 -> request for next texture */
	private int mDrawMode = 0; /*  * 0 -> just draw
								* 1 -> shift set by action 1
								* 2 -> shift set by action -1
								* 3 -> shift set by action -2
								* 4 -> shift set by action 2
								*/

	private int mSelectedPosition; 
	private int mMode;
	
	public GlRenderer(Context context, String advertKey, String[] url, 
						int preferredWidth, int mWidth, int mHeight, 
						float mXYratio, int mSelectedPosition, int mMode) {
		this.context = context; // For getting access to the resources
		this.square = new Square(mWidth, mHeight, mXYratio);
		
		this.isPhotoReady = isPhotoReady;
		this.advertKey = advertKey;
		this.url = url;
		this.preferredWidth = preferredWidth;
		this.mWidth = mWidth;
		this.mHeight = mHeight;
		this.mSelectedPosition = mSelectedPosition;
		this.mMode = mMode;
		
		this.hf = 1.0f;
		// Width factor relative to hf = 1. For example, mWidth 480, mHeight 800 and mXYratio 1.0
		// give wf = 0.6.
		this.wf = mWidth * mXYratio / mHeight;
		
		// Each slide is split into steps of one fifteenth. With wf = 0.6, dwf = 0.04, so
		// travelling 2*wf takes 30 frames.
		this.dwf = this.wf / 15;
		this.dhf = this.hf / 15;

		MyLog.v(TAG+": ", " --- GlRenderer created");
		
	}	

	public void setActionRequest(int action){
		// A request that arrives while an animation runs is dropped, not queued.
		if (!mActionBusy) mActionRequest = action;
	}

	public int getActionRequest(){
		return mActionRequest;
	}

	
	/**
	 * Only the caller sets this to true; onDrawFrame sets it back to false once the view is at
	 * rest.
	 */
	public void setTotalActionBusy(boolean promiseSet2true){
		mActionBusy2 = promiseSet2true;
	}
	
	/**
	 * Posts the wait dialog to the UI handler, then calls square.upgradeGLTexture on the caller's
	 * own thread, passing the same dialog and handler.
	 */
	public void upgradePhoto(int position, WaitDialog _dialog, Handler ui_handler) {
		
		final WaitDialog dialog = _dialog;
		final Handler _ui_handler = ui_handler; 

		_ui_handler.post(new Runnable() {
			
			@Override
			public void run() {
				dialog.show(R.string.wait_dialog_message_upgrade);
			}
		});

		
		square.upgradeGLTexture(position, _dialog, ui_handler);
	}

	public boolean isTotalActionBusy(){
		return mActionBusy2;
	}
	
	@Override
	public void onDrawFrame(GL10 gl) {
		// Reset every frame; only a slide that is still running sets a nonzero mode below.
		mDrawMode = 0;
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		gl.glLoadIdentity();
		
		// move into screen coordinates of GL
		gl.glTranslatef(0.0f, 0.0f, -3.864f);
		// Reset every frame, so a nonzero request reaches square.draw for exactly the one frame in
		// which the position changes.
		mChangeTextureRequest = 0;

  		switch (mActionRequest) {
  		    // At rest, both angles are forced to 0, so the two rotations leave the matrix
  		    // unchanged.
  		    case 0: 
  		    	yrot = 0.0f;
    			gl.glRotatef(yrot, 0f, 1f, 0f);

    			xrot = 0.0f;
    			gl.glRotatef(xrot, 1f, 0f, 0f);
    			break;
  		    
  			case 1: // shift along +X, previous photo
			    gl.glRotatef(0,0f,1f,0f);
			    gl.glRotatef(0,1.f,0.f,0.f);

				// On the first frame mActionBusy is false, so the quad is drawn at the current
				// offset and the action is marked busy. From then on, each frame tests for the end
				// before stepping.
				if (mActionBusy) { 
					// The end test accepts any value within one step, because adding dwf
					// repeatedly in float may never equal 2*wf exactly. With dwf 0.04, it passes
					// after 30 steps.
					if (Math.abs(2*wf-xtrans) < dwf){ //xtrans == (2*wf)	
						xtrans = 0.0f;
						gl.glTranslatef(xtrans, 0.0f, 0.0f);
						// On the first photo the slide still plays, but the position and texture
						// stay unchanged.
						if (mSelectedPosition > 0) {
							mSelectedPosition--;
							mChangeTextureRequest = -1;
							mDrawMode = 0;
						}
						// Clearing both fields lets setActionRequest accept the next gesture.
						mActionBusy = false;
						mActionRequest = 0;
						break; //EXIT
					}
					xtrans = xtrans + dwf;
				}
				mDrawMode = 1;
				gl.glRotatef(0,0f,1f,0f);
				gl.glRotatef(0,1.f,0.f,0.f);
				gl.glTranslatef(xtrans, 0.0f, 0.0f);
				mActionBusy = true;			
			    break;
			    
  			case 2: // shift along -Y, next photo
 			    gl.glRotatef(0,0f,1f,0f);
			    gl.glRotatef(0,1.f,0.f,0.f);

				if (mActionBusy) { 
					// This mirrors case 1, with ytrans heading toward -2*hf.
					if (Math.abs(2.0*hf+ytrans) < dhf){ //ytrans == (-2*hf)	
						ytrans = 0.0f;
						gl.glTranslatef(0.0f, ytrans, 0.0f);
						// On the last photo the slide plays, but nothing changes.
						if (mSelectedPosition + 1 < url.length) {
							mSelectedPosition++;
							mChangeTextureRequest = 1;
						}
						mActionBusy = false;
						mDrawMode = 0;
						mActionRequest = 0;
						break; //EXIT
					}
					ytrans = ytrans - dhf;
				}
				mDrawMode = 4;
				gl.glRotatef(0,0f,1f,0f);
				gl.glRotatef(0,1.f,0.f,0.f);
				gl.glTranslatef(0.0f, ytrans, 0.0f);
				mActionBusy = true;			
			    break;			    
			    
			    
  			case 3: // rotation about Y, next photo
				// The angle runs 0, 3, … 90, then jumps to 270 and continues 273, … 360 before
				// resetting. The range from 90 to 270, where the quad would show its back, is
				// skipped, and the whole turn takes about 61 frames.
				if (mActionBusy) {

					if(yrot == 360.f) {
						yrot = 0.0f;
		    			gl.glRotatef(yrot, 0f, 1f, 0f);
		    			
		    			mActionBusy = false;
		    			mActionRequest = 0;
		    			break;
					}

					// the hidden edge-on moment: jump to the back half and switch the texture
					if(yrot == 90.f) {
						// The clear and glLoadIdentity throw away the rotation just applied and
						// rebuild the base translation, so only the rotation at the end of the
						// case counts.
						yrot = 270.0f;
		    			gl.glRotatef(yrot, 0f, 1f, 0f);
		    			gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
						gl.glLoadIdentity();
						// move into screen coordinates of GL
						gl.glTranslatef(0.0f, 0.0f, -3.864f);
						if (mSelectedPosition + 1 < url.length) {
							mSelectedPosition++;
							mChangeTextureRequest = 1;
						}
					}
					
					// Whole 3° steps are exact in float, so the == tests above are reached.
					yrot = yrot + 3.0f;	
				} else {
				    yrot = 0.0f;			
				}
			    gl.glRotatef(0,1f,0f,0f);
			    gl.glRotatef(yrot,0.f,1.f,0.f);
			    mActionBusy = true;
			    		    		
				break;
			    
  			case -1: // shift along -X, next photo
			    gl.glRotatef(0,0f,1f,0f);
			    gl.glRotatef(0,1.f,0.f,0.f);

				if (mActionBusy) { 
					// Same within-one-step end test as case 1, with xtrans heading toward -2*wf.
					if (Math.abs(2.0*wf+xtrans) < dwf){ //xtrans == (-2*wf)	
						xtrans = 0.0f;
						gl.glTranslatef(xtrans, 0.0f, 0.0f);
						if (mSelectedPosition + 1 < url.length) {
							mSelectedPosition++;
							mChangeTextureRequest = 1;
						}
						mActionBusy = false;
						mDrawMode = 0;
						mActionRequest = 0;
						break; //EXIT
					}
					xtrans = xtrans - dwf;
				}
				mDrawMode = 2;
				gl.glRotatef(0,0f,1f,0f);
				gl.glRotatef(0,1.f,0.f,0.f);
				gl.glTranslatef(xtrans, 0.0f, 0.0f);
				mActionBusy = true;			
			    break;	    


  			case -2: // shift along +Y, previous photo
			    gl.glRotatef(0,0f,1f,0f);
			    gl.glRotatef(0,1.f,0.f,0.f);
			    
				if (mActionBusy) { 
					// The end is reached when ytrans comes within one step of 2*hf.
					if (Math.abs(2*hf-ytrans) < dhf){ //ytrans == (2*hf)	
						ytrans = 0.0f;
						gl.glTranslatef(0.0f, ytrans, 0.0f);
						if (mSelectedPosition > 0) {
							mSelectedPosition--;
							mChangeTextureRequest = -1;
							mDrawMode = 0;
						}
						mActionBusy = false;
						mActionRequest = 0;
						break; //EXIT
					}
					ytrans = ytrans + dhf;
				}
				mDrawMode = 3;
				gl.glRotatef(0,0f,1f,0f);
				gl.glRotatef(0,1.f,0.f,0.f);
				gl.glTranslatef(0.0f, ytrans, 0.0f);
				mActionBusy = true;			
			    break;
			    
  			case -3: // rotation about Y, previous photo
				if (mActionBusy) {

					// A mirror of case 3 with negative angles: 0 down to -90, a jump to -270, then
					// on to -360.
					if(yrot == -360.f) {
						yrot = 0.0f;
		    			gl.glRotatef(yrot, 0f, 1f, 0f);
		    			
		    			mActionBusy = false;
		    			mActionRequest = 0;
		    			break;
					}

					if(yrot == -90.f) {
						yrot = -270.0f;
		    			gl.glRotatef(yrot, 0f, 1f, 0f);
		    			gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
						gl.glLoadIdentity();
						// move into screen coordinates of GL
						gl.glTranslatef(0.0f, 0.0f, -3.864f);
						if (mSelectedPosition > 0) {
							mSelectedPosition--;
							mChangeTextureRequest = -1;
						}
					}
					
					yrot = yrot - 3.0f;	
				} else {
				    yrot = 0.0f;			
				}
			    gl.glRotatef(0,1f,0f,0f);
			    gl.glRotatef(yrot,0.f,1.f,0.f);
			    mActionBusy = true;
			    		    		
				break;
  			
  			case -4: // rotation about X, previous photo
				// The X angle rises through 90, jumps to 270 and ends at 360, moving to the
				// previous photo at the jump.
				if (mActionBusy) {
					if(xrot == 360.f) {
						xrot = 0.0f;
		    			gl.glRotatef(xrot, 1f, 0f, 0f);
		    			
		    			mActionBusy = false;
		    			mActionRequest = 0;
		    			break;
					}
					if(xrot == 90.f) {
						xrot = 270.0f;
		    			gl.glRotatef(xrot, 1f, 0f, 0f);
		    			gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
						gl.glLoadIdentity();
						// move into screen coordinates of GL
						gl.glTranslatef(0.0f, 0.0f, -3.864f);
						if (mSelectedPosition > 0) {
							mSelectedPosition--;
							mChangeTextureRequest = -1;
						}
					}
					
					xrot = xrot + 3.0f;	
				} else {
					xrot = 0.0f;			
				}
			    gl.glRotatef(0,0f,1f,0f);
			    gl.glRotatef(xrot,1.f,0.f,0.f);
			    mActionBusy = true;
			    		    		
				break;
  			
  			       			    			    
  			case 4: // rotation about X, next photo
				// The X angle falls through -90, jumps to -270 and ends at -360, moving to the
				// next photo at the jump.
				if (mActionBusy) {
					if (xrot == -360.f) {
						xrot = 0.0f;
		    			gl.glRotatef(xrot, 1f, 0f, 0f);
		    			
		    			mActionBusy = false;
		    			mActionRequest = 0;
		    			break;
					}
					if (xrot == -90.f) {
						xrot = -270.0f;
		    			gl.glRotatef(xrot, 1f, 0f, 0f);
		    			gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
						gl.glLoadIdentity();
						// move into screen coordinates of GL
						gl.glTranslatef(0.0f, 0.0f, -3.864f);
						if (mSelectedPosition + 1 < url.length) {
							mSelectedPosition++;
							mChangeTextureRequest = 1;
						}
					}
					
					xrot = xrot - 3.0f;	
				} else {
					xrot = 0.0f;			
				}
			    gl.glRotatef(0,0f,1f,0f);
			    gl.glRotatef(xrot,1.f,0.f,0.f);
			    mActionBusy = true;
			    		    		
				break;
  			
  		}

		
		// Passes the one-frame texture request and the slide mode to the square; spins always pass
		// mode 0.
		square.draw(gl, mChangeTextureRequest, mDrawMode); 
		
		// Clears the outside flag only when no animation is running and all four offsets are
		// exactly zero. This method never sets the flag to true.
		if ((yrot == 0.0f)&&(xrot == 0.0f)&&(xtrans == 0)&&(ytrans == 0.0f)
				&& (mActionBusy == false)) {
			mActionBusy2 = false;
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		MyLog.v(TAG+": ", " --- onSurfaceChanged 1");
		
		// Clamping height to 1 avoids a division by zero in the aspect ratio.
		if(height == 0) { 
			height = 1;
		}

	    gl.glViewport(0, 0, width, height); 
	    gl.glMatrixMode(GL10.GL_PROJECTION); 
	    gl.glLoadIdentity(); 
	    // With a 30° field of view, the visible half-height at depth 3.864 is 3.864 × tan 15°,
	    // about 1.04 units. The far plane at 10 stays beyond that depth.
	    GLU.gluPerspective(gl, 30.0f, (float)width / (float)height, 0.1f, 10.0f);
	 	gl.glMatrixMode(GL10.GL_MODELVIEW); 
	 	gl.glLoadIdentity(); 

	
	}




	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		
		MyLog.v(TAG + ": ", " --- onSurfaceCreated 1");
		
	       gl.glEnable(GL10.GL_TEXTURE_2D);
	       gl.glShadeModel(GL10.GL_SMOOTH);
	       gl.glClearColor(0f, 0.0f, 0.0f, 0.5f);
	       
	       gl.glClearDepthf(1.0f);
	       gl.glEnable(GL10.GL_DEPTH_TEST);
	       gl.glDepthFunc(GL10.GL_LEQUAL);
	       
	       gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
		   
		   gl.glDisable(GL10.GL_DITHER);
	
		// Texture loading uses the current mSelectedPosition. Because GLSurfaceView calls
		// onSurfaceCreated again when it recreates the EGL context, textures reload at the photo
		// being shown.
		square.loadGLTexture(gl, context, advertKey, url, 
								preferredWidth, 
								mSelectedPosition, mMode);
	}
}
