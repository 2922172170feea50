/*
 * Shows the camera preview and runs card recognition on preview frames. surfaceCreated opens the
 * camera and registers a frame callback that stores each frame in data and queues detectRunnable
 * on a shared pool. onMeasure sets the static ScreenWidth and ScreenHeight, and surfaceChanged
 * uses them to pick previewSize. runRecognition holds the view's lock while it works: on its first
 * pass it binds the recognition service, then on later frames it loads the frame, checks edges and
 * sharpness, and calls getRecogResult. getRecogResult either opens ShowResultActivity and finishes
 * the activity, or resets the capture state so scanning goes on.
 */
package com.rallarex.passportreader.view;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Build;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.rallarex.passport.R;
import com.rallarex.passportreader.activtiy.CameraActivity;
import com.rallarex.passportreader.activtiy.ShowResultActivity;
import com.rallarex.passportreader.model.FourLines;
import com.rallarex.passportreader.bean.ScreenSize;
import com.rallarex.passportreader.support.CameraHelper;
import com.rallarex.passportreader.support.SharedPrefs;
import com.rallarex.passportreader.support.ThreadPoolHolder;

import java.io.File;
import java.io.IOException;

import kernal.idcard.android.RecogService;

public class CardScanView extends SurfaceView implements
		SurfaceHolder.Callback {
	public static boolean torchOn;
	// preview size chosen for the camera; frames are processed at this size
	public Point previewSize;
	/**
	 * Static, written by onMeasure. It is read to scale corner points and to choose the requested
	 * preview height.
	 */
	public static int ScreenWidth;
	public static int ScreenHeight;
	private Context context;
	private String savePath;
	private String newresultTxt;
	CameraActivity activity;
	boolean state = false;
	ViewfinderView vf;
	// preview size reported by the camera after it was applied
	public Point appliedPreviewSize;
	SurfaceHolder holder;
	Camera camera;
	public Camera.Parameters params;
	public RecogService.a mRecogService;
	/**
	 * Latest frame, overwritten by the camera callback. A recognition pass reads whatever is here
	 * when it runs, so it may see a newer frame than the one that queued it.
	 */
	private byte[] data;
	/**
	 * Folder under the app's external files directory that holds capture images and text files.
	 * The card path in runRecognition creates it before it builds the file paths.
	 */
	public String imageDir = getContext().getExternalFilesDir("")
			.getPath() + "/wtimage/";
	/**
	 * One shared Runnable, so every frame queues the same task. Runs that overlap wait on the
	 * synchronized block in runRecognition.
	 */
	Runnable detectRunnable = new Runnable() {
		public void run() {
			runRecognition();
		}
	};

	// count of recognition passes in progress
	private int busyCount = 0;
	/**
	 * The requested type. Both runRecognition and getRecogResult overwrite it with the detected
	 * type, so after a capture it may no longer hold the value it started with.
	 */
	public int DocType = 2;
	private float widthScale;
	private float heightScale;
	private ScreenSize screenInfo;
	private boolean ispause = false;
	/**
	 * Reused for every frame. It is filled in preview coordinates, scaled in place to view
	 * coordinates, then handed to the viewfinder.
	 */
	private FourLines cardLines = new FourLines();
	public int sideLineRet= -1;//四角定点检测
	private int spotret=0;//光斑检测
	private int loadRet= -1;
	/**
	 * isout (document path) and isGet (card path) are set when a capture starts, and while set,
	 * later frames start no new capture. getRecogResult clears them when recognition fails.
	 */
	private boolean isout=false;
	private boolean isGet=false;
	private String txtName="";
	/**
	 * Registers this view as the holder's callback, so the surface lifecycle methods below open
	 * and release the camera. The screen info read here later sets the rotation type.
	 */
	public CardScanView(final CameraActivity ctx, final Context context,ViewfinderView vf) {

		super(context);
		this.context = context;
		this.vf = vf;
		this.activity = ctx;
		holder = getHolder();
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		screenInfo = activity.getScreenInfo();
	}

	/**
	 * Does nothing without an open camera. The callback is cleared before stopping and releasing,
	 * so no frame arrives for a released camera.
	 */
	public void releaseCamera() {
		state = true;
		if (camera == null) {
			return;
		}
		camera.setPreviewCallback(null);
		camera.stopPreview();
		camera.release();
		camera = null;
	}

	/**
	 * Triggers autofocus only when auto mode is supported, then posts message 100 to the
	 * activity's handler after 2 seconds. Exceptions from reading parameters or focusing are
	 * printed and ignored.
	 */
	public void autoFocus() {
		if (camera != null) {
			try {
				if (camera.getParameters().getSupportedFocusModes() != null
						&& camera.getParameters().getSupportedFocusModes()
								.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
					try {
						camera.autoFocus(null);
					} catch (Exception e) {
						e.printStackTrace();
					}
					activity.uiHandler.sendEmptyMessageDelayed(100, 2000);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
	
	/**
	 * Opens the camera if needed, sets the flash to torch when torchOn is false and to off when it
	 * is true, and selects auto focus. On a device whose model string is MX4, the preview is
	 * stopped around the change and then restarted. Without both torch and off modes it only shows
	 * a toast.
	 */
	@SuppressWarnings("deprecation")
	public void openCamera() {
		try {
			if (camera == null)
				camera = Camera.open();
			params = camera.getParameters();
			if ("MX4".equals(Build.MODEL)) {
				camera.stopPreview();
			}
			if (params.getSupportedFlashModes() != null
					&& params
							.getSupportedFlashModes()
							.contains(
									Camera.Parameters.FLASH_MODE_TORCH)
					&& params
							.getSupportedFlashModes()
							.contains(
									Camera.Parameters.FLASH_MODE_OFF)) {
				if (!torchOn) {
					params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
					if(params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)){
						params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
					}
					camera.setParameters(params);
				} else {
					params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
					if(params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)){
						params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
					}
					camera.setParameters(params);
				}
			} else {
				Toast.makeText(
						context,
						context.getString(
								R.string.unsupportflash),
						Toast.LENGTH_SHORT).show();
			}
			if ("MX4".equals(Build.MODEL)) {
				camera.startPreview();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void runRecognition() {
		synchronized (this) {
			busyCount++;
			if (ispause)
				return;
			// One-time setup. The static service fields are set before binding, and the scales are
			// fixed from the sizes at this moment, so later size changes don't update them.
			if (bInit) {
				bInit = false;
				if (DocType == 3000) {
					RecogService.b = 1034;
				} else
					RecogService.b = DocType;
				if (activity.isNewBrandPackage()) {
					RecogService.a_3 = 3;
				} else {
					RecogService.a_3 = 4;
				}
				// Preview-to-view scale, which needs previewSize from surfaceChanged and the sizes
				// from onMeasure. Example: a view 1080 wide over a preview 1280 wide gives
				// widthScale 0.84375.
				widthScale = (float) ScreenWidth / (float) previewSize.x;
				heightScale = (float) ScreenHeight / (float) previewSize.y;
				Intent serviceIntent = new Intent(activity,
						RecogService.class);
				activity.bindService(serviceIntent, conn,
						Context.BIND_AUTO_CREATE);
			}
			// Binding is asynchronous, so early passes return here, dropping their frames, until
			// onServiceConnected sets mRecogService.
			if (mRecogService == null) {
				busyCount--;
				return;
			}
			// Card path for every type except the four listed. Those four take the middle-region
			// path below.
			if (DocType != 3000 && DocType != 1034 && DocType != 1036 && DocType != 1033) {
				// Once isGet is set, frames skip this whole path until getRecogResult clears it.
				if (!isGet) {
					if("Nexus 5X".equals(Build.MODEL))
						activity.idCardApi.SetRotateType(2);	
					activity.idCardApi.SetVideoStreamCropTypeEx(CameraActivity.recogMode);
					loadRet = activity.idCardApi
					.LoadBufferImageEx(data, previewSize.x, previewSize.y,24, 0);
					//计算图像的四个点，同时根据四个点矫正图像
					sideLineRet = activity.idCardApi.ConfirmSideLineEx(0);
					System.out.println("ConfirmSideSuccess:"+sideLineRet+"---CheckPicIsClear:"+0+"------LoadBufferImage:"+loadRet);	
					// Corner points are refreshed only in recogMode 1. In other modes cardLines
					// keeps its last values and is still passed to the viewfinder below.
					if (CameraActivity.recogMode == 1 && mRecogService != null) {
						// scale the corner points to the view size
						mRecogService.a(cardLines);
						// Example: with widthScale 0.84375, a corner at x 640 becomes 540. The
						// cast truncates toward zero.
						cardLines.topLeftX = (int) (cardLines.topLeftX * widthScale);
						cardLines.topLeftY = (int) (cardLines.topLeftY * heightScale);
						cardLines.bottomRightX = (int) (cardLines.bottomRightX * widthScale);
						cardLines.bottomRightY = (int) (cardLines.bottomRightY * heightScale);
						cardLines.topRightX = (int) (cardLines.topRightX * widthScale);
						cardLines.topRightY = (int) (cardLines.topRightY * heightScale);
						cardLines.bottomLeftX = (int) (cardLines.bottomLeftX * widthScale);
						cardLines.bottomLeftY = (int) (cardLines.bottomLeftY * heightScale);
					}
					int clearRet=0;
					// Sharpness is checked only once edges are found. If no edges are found,
					// clearRet stays 0, but the capture test still fails on sideLineRet.
					if(sideLineRet>=0){
						clearRet = activity.idCardApi
								.CheckPicIsClearEx();		
					}
					vf.setFourLines(cardLines);									
					//光斑检测
					boolean detectLightSpot = SharedPrefs.getBoolean(activity,"isOpendetectLightspot", false);		
					// The setting is read on every frame, so a change takes effect on the next
					// pass. A result of 0 posts message 1 to the light-spot handler and ends the
					// pass without a capture.
					if (detectLightSpot&&mRecogService!=null&&sideLineRet>=0) {
						spotret = mRecogService.a();
						if (spotret == 0) {
							Message msg = new Message();
							msg.what = 1;
							activity.lightspotHandler.sendMessage(msg);
							return;
						}
					}
					if (sideLineRet>=0&&clearRet==0) {//有边且不模糊时
						activity.uiHandler.removeMessages(101);
						activity.uiHandler.sendEmptyMessage(102);
						// Set before getRecogResult runs, so frames that follow skip recognition
						// while this capture is handled.
						isGet = true;
						// All three paths share one timestamp, so the image, text and head image
						// of a single capture can be matched.
						txtName = CameraHelper
								.getInstance(activity).getTimestamp();								
						savePath = imageDir
								+ "WintoneIDCard_"
								+ txtName
								+ ".jpg";
						newresultTxt = imageDir
								+ "idcapture_"
								+ txtName
								+ ".txt";
						headImagePath = imageDir
								+ "head_"
								+ txtName
								+ ".jpg";
						File imagePathFile = new File(imageDir);
						if (!imagePathFile.exists()) {
							imagePathFile.mkdirs();
						} 
						activity.uiHandler.removeMessages(100);
						getRecogResult();
					}
				}
			} else {
				//护照或者通行证时，取中间区域
				//识别区域
				int left=(int) (previewSize.x*0.15);
				int right=(int) (previewSize.x*0.80);
				int top=previewSize.y/3;
				int bottom=2*previewSize.y/3;
				activity.idCardApi.SetROI(left,top ,right, bottom);
				// Rotation follows the screen info read in the constructor, not the orientation at
				// this moment.
				if (screenInfo.getWidth() < screenInfo
						.getHeight()) {
					activity.idCardApi.SetRotateType(1);
				} else {
					activity.idCardApi.SetRotateType(0);
				}
				loadRet = activity.idCardApi.LoadBufferImageEx(data, previewSize.x, previewSize.y, 24, 0);
				// Starts at -1, so a failed load or an edge result outside the three listed values
				// cannot pass the capture test below.
				int clearRet = -1;
				if(loadRet== 0){			
					spotret=-2;
					if (spotret != 0) {
						sideLineRet = activity.idCardApi
								.ConfirmSideLineEx(0);// 四边检测										
						if(sideLineRet== 1034||sideLineRet== 1033||sideLineRet==1036){
							clearRet = activity.idCardApi
									.CheckPicIsClearEx();
							if (clearRet == 0) {
								// All four viewfinder edges are marked once the frame is sharp,
								// before the light-spot check decides whether to capture.
								vf.setCheckLeftFrame(1);
								vf.setCheckTopFrame(1);
								vf.setCheckRightFrame(1);
								vf.setCheckBottomFrame(1);
							}
						}
					}
				}
				//光斑检测
				boolean detectLightSpot = SharedPrefs.getBoolean(activity,"isOpendetectLightspot", false);		
				if (detectLightSpot&&mRecogService!=null&&sideLineRet>=0) {
					spotret = mRecogService.a();
					if (spotret == 0) {
						Message msg = new Message();
						msg.what = 1;
						activity.lightspotHandler.sendMessage(msg);
						return;
					}
				}
				// Capture needs one of the three listed edge results plus a sharp frame. The
				// matched value becomes DocType, so getRecogResult requests that type.
				if ((sideLineRet== 1034||sideLineRet== 1033||sideLineRet==1036)&&clearRet==0) {
					//取护照照片保存路径
					activity.uiHandler.removeCallbacksAndMessages(null);
					txtName = CameraHelper
								.getInstance(activity).getTimestamp();								
					savePath = imageDir
							+ "WintoneIDCard_"
							+ txtName+ ".jpg";
					newresultTxt = imageDir
							+ "idcapture_"
							+ txtName+ ".txt";
					// isout lets each case fire once. Until getRecogResult clears it, later
					// matching frames only rebuild savePath and newresultTxt.
					switch (sideLineRet) {
					case 1033:								
						if (!isout) {									
							DocType = 1033;
							isout =true;
							getRecogResult();																
						}
						break;
					case 1034:							
						if (!isout) {									
							DocType = 1034;
							isout =true;
							getRecogResult();																
						}
						break;
					case 1036:								
						if (!isout) {									
							DocType = 1036;
							isout =true;
							getRecogResult();																
						}
						break;
					default:
						break;
					}
				}
			}
			busyCount--;
		}
	}

	/**
	 * runRecognition does nothing past its null check until onServiceConnected sets the binder,
	 * and stops again after a disconnect.
	 */
	public ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mRecogService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mRecogService = (RecogService.a) service;			
		}
	};

	/**
	 * True until the first pass of runRecognition does its one-time setup.
	 */
	private boolean bInit = true;
	public kernal.idcard.android.c result;

	/**
	 * Passed unchanged as parameters.g on every recognition call.
	 */
	public int[] fields = { 0 };

	/**
	 * Builds the request from DocType, fields and the current paths, then calls the service and
	 * waits for the result. Called from runRecognition while its lock is held, so no other pass
	 * runs during the call.
	 */
	public void getRecogResult() {
		kernal.idcard.android.b parameters = new kernal.idcard.android.b();
		parameters.e = 0;
		parameters.f = DocType;
		parameters.g = fields;
		parameters.h = true;
		parameters.k = true;
		parameters.m = "";
		parameters.q = "";
		parameters.l = "";
		parameters.o = "";
		parameters.n = false;
		parameters.u = 0;
		if (DocType == 2
				|| DocType == 3) {
			parameters.x = true;
		}
		// For the listed types no head image path is sent, and headImagePath is cleared, so the
		// result screen gets an empty path.
		if (DocType == 16
				|| DocType == 28
				|| DocType == 6
				|| DocType == 3
				|| DocType == 12 || DocType == 15
				|| DocType == 1032
				|| DocType == 32
				|| DocType == 30
				|| DocType == 26
				|| DocType == 2014
				|| DocType == 19) {
			parameters.i = "";
			headImagePath = "";
		} else {
			parameters.i = headImagePath;
		}
		parameters.j = savePath;
		try {
			result = mRecogService.a(parameters);
			// Edges are marked before the outcome is known. Every failure except an exception
			// clears them again below.
			vf.setCheckLeftFrame(1);
			vf.setCheckTopFrame(1);
			vf.setCheckRightFrame(1);
			vf.setCheckBottomFrame(1);
			// Success needs h, f and e all 0 and g positive. Any other combination goes to the
			// error branch.
			if (result.h == 0 && result.f == 0 && result.e == 0
					&& result.g > 0) {

				if (result.g == 3) {
					headImagePath = "";
				}

				String[] strLeft = CameraHelper
						.getInstance(activity).filterNonEmpty(result.a);

				String[] strRight = CameraHelper
						.getInstance(activity).filterNonNull(result.b);
				// Types 2 and 3 take the value of result.g, so the branch below uses the detected
				// type.
				if (DocType == 2
						|| DocType == 3) {
					DocType = result.g;
				}
				Vibrator vibrator = (Vibrator) activity
						.getSystemService(Context.VIBRATOR_SERVICE);
				vibrator.vibrate(200);
				// These three types send isMRZ and no head image path. The others send HeadJpgPath
				// instead.
				if (DocType == 1034
						|| DocType == 1036
						|| DocType == 1033) {
					Intent intent = new Intent(activity,
							ShowResultActivity.class);
					intent.putExtra("GetFieldName", strLeft);
					intent.putExtra("fieldvalue", strRight);
					intent.putExtra("picPathString", savePath);
					intent.putExtra("isMRZ", true);
					activity.startActivity(intent);					
					activity.finish();
				} else {
					Intent intent = new Intent(activity,
							ShowResultActivity.class);
					intent.putExtra("GetFieldName", strLeft);
					intent.putExtra("fieldvalue", strRight);
					intent.putExtra("picPathString", savePath);
					intent.putExtra("HeadJpgPath", headImagePath);
					activity.startActivity(intent);
					activity.finish();
				}
			} else {
				// The error text is looked up by resource name at run time with the code appended.
				// The first nonzero check, in the order h, f, e, g, picks the message, and -100000
				// in h has its own text.
				String strError = "";
				if (result.h == -100000) {
					strError = context.getString(getResources()
							.getIdentifier("exception", "string",
											activity.getPackageName()))+result.h;
				} else if (result.h != 0) {
					strError = context.getString(getResources()
							.getIdentifier("exception1", "string",
											activity.getPackageName()))+result.h;
				} else if (result.f != 0) {
					strError = context.getString(getResources()
							.getIdentifier("exception2", "string",
											activity.getPackageName()))+result.f;
				} else if (result.e != 0) {
					if (result.e == 3) {
						strError = context.getString(getResources()
								.getIdentifier("exception3", "string",
												activity.getPackageName())) + result.e;
					} else if (result.e == 1) {
						strError = context.getString(getResources()
								.getIdentifier("exception4", "string",
												activity.getPackageName())) + result.e;
					} else {
						strError = context.getString(getResources()
								.getIdentifier("exception5", "string",
												activity.getPackageName())) + result.e;
					}
				} else if (result.g <= 0) {
					// -6 retries quietly: no error message is posted, and both capture flags are
					// cleared so either path can start again.
					if (result.g == -6) {
						isout = false;
						isGet = false;
						sideLineRet = -1;
						loadRet = -1;
						activity.uiHandler.sendEmptyMessageDelayed(100, 0);
						vf.setCheckLeftFrame(0);
						vf.setCheckTopFrame(0);
						vf.setCheckRightFrame(0);
						vf.setCheckBottomFrame(0);
						activity.uiHandler.sendEmptyMessageDelayed(
								101, 0);
					} else {
						strError = context.getString(getResources()
								.getIdentifier("exception6", "string",                     
												activity.getPackageName())) + result.g;
					}
				}

				// Every failure other than -6 resets the same state as the -6 branch, and also
				// posts message 103 carrying the error text.
				if (result.g != -6) {
					isout = false;
					isGet = false;
					sideLineRet = -1;
					loadRet = -1;
					activity.uiHandler.sendEmptyMessageDelayed(100, 0);
					vf.setCheckLeftFrame(0);
					vf.setCheckTopFrame(0);
					vf.setCheckRightFrame(0);
					vf.setCheckBottomFrame(0);
					Message msg = new Message();
					msg.what = 103;
					msg.obj = strError;
					activity.uiHandler.sendMessage(msg);
				}
			}
		} catch (Exception e1) {
			// An exception clears both capture flags so later frames can try again. The viewfinder
			// edges and handler messages stay as they were.
			e1.printStackTrace();
			isout = false;
			isGet = false;
		}
	}

	private String headImagePath;

	/**
	 * Matches the view to the aspect of a default preview size. 4:3 screens use 960x1280 in
	 * portrait or 1280x960 in landscape, and others use 720x1280 or 1280x720. One axis is then
	 * grown to that aspect, so the view can exceed the space it was given.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int screenWidth = MeasureSpec.getSize(widthMeasureSpec);
		final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int screenHeight = MeasureSpec.getSize(heightMeasureSpec);
		int w = 1280;
		int h = 720;
		float dra;
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			dra = (float) screenWidth / (float) screenHeight;
			// The float test is exact, so only sizes whose ratio is exactly 0.75, such as
			// 1080x1440, get the 4:3 size.
			if (dra == 0.75f) {
				w = 960;
				h = 1280;
			} else {
				w = 720;
				h = 1280;
			}
		} else {
			dra = (float) screenHeight / (float) screenWidth;
			if (dra == 0.75f) {
				h = 960;
			}
		}
		float rate = (float) w / h;
		if (widthMode == MeasureSpec.EXACTLY) {
			ScreenWidth = screenWidth;
		} else if (widthMode == MeasureSpec.AT_MOST) {
			ScreenWidth = Math.min(w, screenWidth);
		} else {
			ScreenWidth = w;
		}
		if (heightMode == MeasureSpec.EXACTLY) {
			ScreenHeight = screenHeight;
		} else if (heightMode == MeasureSpec.AT_MOST) {
			ScreenHeight = Math.min(h, screenHeight);
		} else {
			ScreenHeight = h;
		}
		// Example: landscape 2340x1080, both exact, gives rate 1.7778 and ratio 2.1667, so the
		// height becomes 2340 / 1.7778 = 1316.
		float ratio = (float) ScreenWidth / ScreenHeight;
		if (ratio > rate) {
			ScreenHeight = (int) (ScreenWidth / rate);
		} else {
			ScreenWidth = (int) (ScreenHeight * rate);
		}
		setMeasuredDimension(ScreenWidth, ScreenHeight);
	}

	/**
	 * Returns when surfaceCreated could not open a camera. It needs ScreenWidth and ScreenHeight
	 * from onMeasure; if both are still 0, both ratios are NaN, the tests fail, and h falls to
	 * 720.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		if (camera == null) {
			return;
		}
		Camera.Parameters para = camera.getParameters();
		para.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
		if (torchOn) {
			para.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
		}
		int w = 1280;
		int h;
		// Asks for 1280x960 when the view is 4:3 either way up, else 1280x720. findPreviewSize
		// picks previewSize from these and the view size.
		if((float) ScreenWidth/ScreenHeight == 0.75f||(float) ScreenHeight/ScreenWidth == 0.75f){
			 h=960;
		}
		else
			{
			 h=720;
			}
		CameraHelper cameraHelper = CameraHelper
				.getInstance(context);
		previewSize = cameraHelper.findPreviewSize(para, w, h, ScreenWidth,ScreenHeight);
		para.setPreviewSize(previewSize.x, previewSize.y);
		camera.setParameters(para);
		camera.startPreview();
		appliedPreviewSize = new Point();
		appliedPreviewSize.x = camera.getParameters().getPreviewSize().width;
		appliedPreviewSize.y = camera.getParameters().getPreviewSize().height;	

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// Opens the camera, attaches the preview to this surface, then posts message 100 to
			// the activity's handler.
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(new Camera.PreviewCallback() {
				@Override
				public void onPreviewFrame(byte[] frame,
						Camera frameCamera) {
					// Frames are dropped while the activity is not resumed, so no recognition runs
					// then.
					if (!activity.resumed)
						return;
					data = frame;
					if (data != null) {
							params = frameCamera.getParameters();
							ThreadPoolHolder.getPool().execute(detectRunnable);
					}
				}
			});
			activity.uiHandler.sendEmptyMessage(100);
		} catch (IOException | RuntimeException exception) {
			// Releases the camera opened above if attaching the display fails. Opening throws when
			// the camera is busy or denied, and then there is none to release.
			if (camera != null) {
				camera.release();
			}
			camera = null;
		}
	}

	/**
	 * The camera is held only while the surface exists; surfaceCreated opens it again.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		releaseCamera();
	}
}
