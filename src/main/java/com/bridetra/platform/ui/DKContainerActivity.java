/*
 * Hosts the SDK's full-screen views in one RelativeLayout, keeps a back stack of them, and
 * forwards each activity lifecycle callback to the view held in currentView. A close broadcast
 * finishes the activity. A local upload broadcast stores an upload URL and JSON parameters, then
 * asks the user for a camera shot or a gallery pick. The picked image is downsampled, written to a
 * file in the upload directory and sent to the network manager. The activity itself is the request
 * callback, so the result returns to the float web view's JS callback or shows as a toast. Shared
 * state runs through uploadUrl, jsonParams and tempImageFile, which are set and read in that order
 * across the broadcast, the activity result and the upload.
 */
package com.bridetra.platform.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import com.baidu.mtjstatsdk.StatSDKService;
import com.bridetra.platform.DKPlatformInternal;
import com.bridetra.platform.floatview.DKFloatWebView;
import com.bridetra.platform.network.DkRequestCallback;
import com.bridetra.platform.network.ManagerHolder;
import com.bridetra.platform.model.Response;
import com.bridetra.platform.protocol.StatusResponse;
import com.bridetra.platform.route.EventType;
import com.bridetra.platform.route.ViewType;
import com.bridetra.platform.util.Constants;
import com.bridetra.platform.util.Logger;
import com.bridetra.platform.util.ResourceUtil;
import com.bridetra.platform.util.PreferenceHelper;
import com.bridetra.platform.util.ToastUtil;
import com.bridetra.platform.util.PlatformUtil;
import com.bridetra.platform.view.BaseView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Stack;

import org.json.JSONException;

@SuppressLint("SimpleDateFormat")
public class DKContainerActivity extends FragmentActivity implements DkRequestCallback {
  /**
   * Assigned only in showView, so attachView and back navigation leave it pointing at the last
   * view showView built.
   */
  private BaseView currentView = null;
  /**
   * Back stack whose top is the view on screen; attachView pushes and back navigation pops.
   */
  private Stack<BaseView> viewStack = null;
  private RelativeLayout viewContainer = null;
  private boolean initialized = false;
  /**
   * Records the request code of the last event forwarded to the core manager.
   */
  private int pendingRequestCode = 0;
  private static Logger log = Logger.getLogger(DKContainerActivity.class.getName());
  private static String closeAction = "com.bridetra.close";
  private UploadBroadcastReceiver uploadReceiver;
  private static String uploadAction = "com.bridetra.uploadimg";
  /**
   * Shared by the camera capture and the downsampled copy written before upload.
   */
  private static final File cacheDir = new File(PlatformUtil.uploadDir);
  private File tempImageFile;
  private Bitmap bitmap;
  private String uploadUrl;
  private String jsonParams;

  @Override
  protected void onCreate(Bundle arg0) {
    super.onCreate(arg0);
    Logger.getLogger("DKContainerActivity").error("onCreate");
    String brand=android.os.Build.BRAND;
    // Devices whose brand starts with "motorola" keep the default orientation. All others are
    // locked to landscape only when the platform is landscape and screen_landscape_flag is 1,
    // otherwise to portrait.
    if(brand==null || !brand.startsWith("motorola")){    	
    	if (DKPlatformInternal.getInstance().isLandscape() && Constants.screen_landscape_flag==1) {
              setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
          }
          else {
              setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
          }
    }        
    setContentView(ResourceUtil.getLayoutId(this, "dk_container"));
    this.viewContainer = (RelativeLayout) this.findViewById(ResourceUtil
        .getViewId(this, "dk_viewcontainer"));
    this.viewStack = new Stack<BaseView>();
    // Registers this activity with the core manager so it can route views here; onDestroy clears
    // it again.
    DKPlatformInternal.getInstance().getCoreManager().setContainerActivity(this);
    int active_view_id = getIntent().getIntExtra("sdk_view_id", 0);
    int login_status = this.getIntent().getIntExtra("auto_login_state", 0);
    // Only the float view id builds a view here; any other id, including the default 0, leaves the
    // container empty.
    if (ViewType.VT_FloatView.getId() == active_view_id) {
      String operateUrl = getIntent().getStringExtra("dk_operate_url");
      this.showView(ViewType.VT_FloatView, operateUrl);
    }
    // Both receivers are unregistered in onDestroy, each through the same mechanism that
    // registered it.
    this.registerCloseReceiver();
    this.registerUploadReceiver();
  }

  /**
   * 分发View事件(Activity必须实现此方法)
   * 
   * @param eventData
   *          事件需要携带的参数
   */
  public void dispatchViewEvent(ViewType type, EventType event, Object eventData,
      int requestCode) {
    // Going back shows the second-from-top view first, then pops the top, so the new top is the
    // view now on screen. With fewer than two views nothing changes. Any other event is passed to
    // the core manager along with its request code.
    if (EventType.ET_BackToLastView == event) {
      log.info(this.viewStack.toString());
      BaseView lastView = this.getPreviousView();
      if (lastView != null) {
        this.viewContainer.removeAllViews();
        this.viewContainer.addView(lastView.getContentView());
        this.popView();
      }
      log.info(this.viewStack.toString());
    } else {
      pendingRequestCode = requestCode;
      DKPlatformInternal.getInstance().getCoreManager()
          .dispatchView(type, event, eventData, requestCode);
    }
  }

  /**
   * 显示一个View
   * 
   * @param type
   *          视图类型View
   */
  public void showView(ViewType type, Object params) {
    // Only VT_FloatView creates a view; for other types currentView keeps its old value and is
    // attached again if it is not null.
    switch (type) {

    case VT_FloatView:
      currentView = new DKFloatWebView(DKContainerActivity.this);
      break;
    default:
      break;
    }
    if (currentView != null) {
      this.attachView(params, currentView);
    }
  }

  public void attachView(Object params, BaseView v) {
    // Data is bound before the view is shown, and the container holds exactly one child after this
    // call.
    v.bindData(params);
    viewContainer.removeAllViews();
    viewContainer.addView(v.getContentView(), RelativeLayout.LayoutParams.MATCH_PARENT,
        RelativeLayout.LayoutParams.MATCH_PARENT);
    this.pushView(v);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    this.unregisterUploadReceiver();
    // closeReceiver was registered on the activity context, unlike the upload receiver, which uses
    // LocalBroadcastManager.
    this.unregisterReceiver(closeReceiver);
    if (this.currentView != null) {
      this.currentView.onViewDestroy();
    }
    log.info("onDestroy");
    // Emptying the stack drops the activity's references to its views.
    this.clearViewStack();
    DKPlatformInternal.getInstance().getCoreManager().setContainerActivity(null);
  }

  @Override
  protected void onPause() {
    super.onPause();
    this.hideSoftKeyboard();
    if (this.currentView != null) {
      this.currentView.onViewPause();
    }
    // Pause and resume are each reported to the stat SDK twice: once with a fixed key and once
    // with the key stored in preferences under "mAppkey".
    StatSDKService.onPause(this, "YOUR_STAT_APP_KEY");
    StatSDKService.onPause(this,
        PreferenceHelper.getInstance(DKPlatformInternal.getInstance().getContext())
            .getString("mAppkey"));
    log.info("onPause");

  }

  @Override
  protected void onRestart() {
    super.onRestart();
    if (this.currentView != null) {
      this.currentView.onViewRestart();
    }
    log.info("onRestart");
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (this.currentView != null) {
      this.currentView.onViewResume();
    }
    StatSDKService.onResume(this, "YOUR_STAT_APP_KEY");
    StatSDKService.onResume(this,
        PreferenceHelper.getInstance(DKPlatformInternal.getInstance().getContext())
            .getString("mAppkey"));
    log.info("onResume");
  }

  @Override
  protected void onStart() {
    super.onStart();
    if (this.currentView != null) {
      this.currentView.onViewStart();
    }
    log.info("onStart");
  }

  @Override
  protected void onStop() {
    super.onStop();
    if (this.currentView != null) {
      this.currentView.onViewStop();
    }
    this.hideSoftKeyboard();
    log.info("onStop");
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      // A float web view handles Back itself and consumes the key. Otherwise Back steps down the
      // stack while more than one view remains, and with one view or none the key goes to the
      // default handling.
      if (currentView instanceof DKFloatWebView) {
        DKFloatWebView webView = (DKFloatWebView) currentView;
        webView.goBackOrClose();
        return true;
      }
      if (this.viewStack.size() > 1) {
        BaseView curentView = this.getTopView();
        this.dispatchViewEvent(curentView.getViewType(),
            EventType.ET_BackToLastView, null, curentView.getRequestCode());
        return true;
      }
    }
    return super.onKeyDown(keyCode, event);
  }

  /**
   * 栈顶视图出栈
   */
  private void popView() {
    this.viewStack.pop();
  }

  /**
   * 入栈
   * 
   * @param view
   */
  private void pushView(BaseView view) {
    this.viewStack.push(view);
  }

  public void clearViewStack() {
    while (!this.viewStack.isEmpty()) {
      this.viewStack.pop();
    }
  }

  /**
   * Returns the entry just below the top, e.g. stack [A, B, C] of size 3 gives index 1, B. Returns
   * null for fewer than two entries.
   */
  private BaseView getPreviousView() {
    BaseView lastView = null;
    int viewCount = this.viewStack.size();
    if (viewCount > 1) {
      lastView = this.viewStack.get(viewCount - 2);
    }
    return lastView;
  }

  /**
   * Returns null when the stack is empty rather than throwing as Stack.peek would.
   */
  private BaseView getTopView() {
    BaseView topView = null;
    int viewCount = this.viewStack.size();
    if (viewCount > 0) {
      topView = this.viewStack.get(viewCount - 1);
    }
    return topView;
  }

  /**
   * 关闭虚拟键盘
   */
  public void hideSoftKeyboard() {
    InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    if (inputmanger != null) {
      // Without a focused view there is no window token to use, so nothing is hidden.
      View view = getCurrentFocus();
      if (view != null) {
        inputmanger.hideSoftInputFromWindow(view.getApplicationWindowToken(),
            0);
      }
    }
  }

  private void registerUploadReceiver() {
    uploadReceiver = new UploadBroadcastReceiver();
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction(uploadAction);
    LocalBroadcastManager.getInstance(this).registerReceiver(uploadReceiver, intentFilter);
  }

  private void unregisterUploadReceiver() {
    if (uploadReceiver != null) {
      LocalBroadcastManager.getInstance(this).unregisterReceiver(uploadReceiver);
    }
  }

  private void registerCloseReceiver() {
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction(closeAction);
    // From API 33 a context-registered receiver is registered not exported, so only broadcasts
    // from this app reach closeReceiver.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      // Android 14 refuses an app broadcast receiver registered without one of these flags
      this.registerReceiver(closeReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
    } else {
      this.registerReceiver(closeReceiver, intentFilter);
    }
  }

  // The SDK's close broadcast (DKDialogUtil.closeAndBroadcast) closes the container.
  private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      // This calls the overridden finish below, so closing also sends the H5 close broadcast.
      finish();
    }
  };

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
  }

  /**
   * Labels are resolved once, when registerUploadReceiver constructs the receiver during onCreate.
   */
  public class UploadBroadcastReceiver extends BroadcastReceiver {
    String selectImageTitle;
    String cameraLabel;
    String photoLabel;
    String cancelLabel;

    public UploadBroadcastReceiver() {
      selectImageTitle = getResources().getString(
          ResourceUtil.getStringId(DKContainerActivity.this, "dk_upload_select_image"));
      cameraLabel = getResources().getString(
          ResourceUtil.getStringId(DKContainerActivity.this, "dk_upload_from_camera"));
      photoLabel = getResources().getString(
          ResourceUtil.getStringId(DKContainerActivity.this, "dk_upload_from_photo"));
      cancelLabel = getResources().getString(
          ResourceUtil.getStringId(DKContainerActivity.this, "dk_cancel"));
    }

    @Override
    public void onReceive(Context arg0, Intent arg1) {
      // A null intent keeps the URL and parameters from the previous broadcast.
      if (arg1 != null) {
        uploadUrl = arg1.getStringExtra("upload_url");
        jsonParams = arg1.getStringExtra("json");
      }
      new AlertDialog.Builder(DKContainerActivity.this)
          .setTitle(selectImageTitle)
          .setItems(new String[] { cameraLabel, photoLabel },
              new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                  // Item index 0 is the camera and 1 is the gallery. These match request codes 0
                  // and 1 in onActivityResult. Cancel has no listener and only dismisses the
                  // dialog.
                  switch (which) {
                  case 0:
                    launchCamera();
                    break;
                  case 1:
                    pickImageFromGallery();
                    break;
                  default:
                    break;
                  }
                }
              }).setNegativeButton(cancelLabel, null).show();
    }
  }

  private void launchCamera() {
    // When external storage is not mounted the choice silently does nothing.
    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
      // create the directory if SDCard is available
      cacheDir.mkdir();
      // set up the File object to the local directory
      tempImageFile = new File(cacheDir, createImageFileName());

      // create the camera intent and add the temporary File object as
      // the extended data (for retrieving a full size photo).
      Intent takePictureFromCameraIntent = new Intent(
          MediaStore.ACTION_IMAGE_CAPTURE);
      Log.i("gp", Uri.fromFile(tempImageFile).toString());
      // With EXTRA_OUTPUT the camera writes the full-size photo to tempImageFile. onActivityResult
      // therefore reads that file, not the returned intent.
      takePictureFromCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
          Uri.fromFile(tempImageFile));

      // launch the camera intent
      startActivityForResult(takePictureFromCameraIntent, 0);
    }
  }

  private void pickImageFromGallery() {
    try {
      Intent intent = new Intent(Intent.ACTION_PICK,
          MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
      // Any exception from starting the picker is swallowed, so a missing gallery app gives no
      // feedback.
      startActivityForResult(intent, 1);
    } catch (Exception e) {
    }
  }

  private String createImageFileName() {
    Date dateTaken = new Date(System.currentTimeMillis());
    String filename = "'tmp'_yyyyMMdd_HHmmss";
    // The quotes make tmp literal, so names take the form tmp_ followed by yyyyMMdd_HHmmss and
    // .jpg, which gives one file per second.
    SimpleDateFormat dateFormat = new SimpleDateFormat(filename);
    return dateFormat.format(dateTaken) + ".jpg";
  }

  /**
   * Watch to see if this is a switch for Camera or Gallery. If Camera,
   * retrieve that image and scale it. If Gallery, check that a valid image is
   * retrieved.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Cancelled or failed results are ignored, and no upload starts.
    if (resultCode != RESULT_OK) {
      return;
    }
    switch (requestCode) {
    // if result is from Camera...
    case 0:
      // temporary File object as a URI
      if (tempImageFile != null) {
        // tempImageFile must still hold the camera target set in launchCamera.
        processSelectedImage(Uri.fromFile(tempImageFile));
      }
      break;
    // if result is from Gallery
    case 1:
      // retrieve URI
      Uri selectedPictureUri = data.getData();
      if (selectedPictureUri != null) {
        processSelectedImage(selectedPictureUri);
      }
      break;
    }
  }

  @Override
  public void finish() {
    super.finish();
    // Sent as an ordinary global broadcast after the activity starts finishing, whatever caused it
    // to finish.
    Intent intent = new Intent("com.bridetra.ACTION_H5_CLOSE");
    this.sendBroadcast(intent);
  }

  private void uploadSelectedImage() {
    if (uploadUrl != null && jsonParams != null) {
      try {
        // A JSONException is only printed, and the upload goes ahead with the raw JSON string.
        PlatformUtil.jsonToMap(jsonParams);
      } catch (JSONException e) {
        e.printStackTrace();
      }
      // Passing this routes progress, results and errors back to onTaskUpdate and onError.
      // tempImageFile is the tmp.jpg written by processSelectedImage.
      ManagerHolder.getManager().uploadFile(uploadUrl, 105, jsonParams,
          "Filedata", tempImageFile, this);
    }
  }

  @Override
  public void onStateChanged(DkRequestCallback.DownloadState state, int code) {

  }

  @Override
  public void onTaskUpdate(int code, Response response, int tag) {
    // Expects every response here to be a StatusResponse and currentView to be a DKFloatWebView. A
    // null error string sends nothing to the page.
    StatusResponse dkResponse = (StatusResponse)response;
    String errorMsg = dkResponse.getErrorString();
    if(errorMsg != null){
    	((DKFloatWebView) currentView)
          .callJsCallback(errorMsg);
    }
    
  }

  @Override
  public void onProgress(long downloadBytes, long totalBytes, int tag) {

  }

  @Override
  public void onError(int code, int error, int tag, String errorInfo) {
    // Any upload error gives the same toast, whatever the code or error info.
    ToastUtil.show(DKContainerActivity.this, "图片上传失败！");
  }

  // Called in Android UI's main thread
  private void processSelectedImage(Uri uri) {
    try {
      BitmapFactory.Options options = new BitmapFactory.Options();
      // The first decode only fills outWidth and outHeight and returns no bitmap, so the size is
      // known before full memory is allocated.
      options.inJustDecodeBounds = true;
      bitmap = BitmapFactory.decodeStream(getContentResolver()
          .openInputStream(uri), null, options);
      int srcWidth = options.outWidth;
      int srcHeight = options.outHeight;
      Display currentDisplay = getWindowManager().getDefaultDisplay();
      int dw = currentDisplay.getWidth();
      int dh = currentDisplay.getHeight();

      options.inSampleSize = 1;
      // size is the pixel count in thousands, e.g. 1000x800 gives 800. That exceeds 500, so a
      // picture no wider than the display is still sampled by 4.
      int size = srcWidth * srcHeight / 1000;
      if (srcWidth > srcHeight) {
        if (srcWidth > dw) {
          // e.g. width 4000, height 3000 on a 1080-wide display gives (4000 / 1080) * 4 = 3 * 4 =
          // 12. Square images match neither branch and keep a sample size of 1.
          options.inSampleSize = (srcWidth / dw) * 4;
        } else if (size > 500) {
          options.inSampleSize = 4;
        }
      } else if (srcWidth < srcHeight) {
        if (srcHeight > dh) {
          options.inSampleSize = (srcWidth / dw) * 4;
        } else if (size > 500) {
          options.inSampleSize = 4;
        }
      }

      options.inJustDecodeBounds = false;
      // The stream is opened again because the first decode consumed it.
      bitmap = BitmapFactory.decodeStream(getContentResolver()
          .openInputStream(uri), null, options);
      System.gc();

      if (bitmap != null) {
        // create the directory if SDCard is available
        cacheDir.mkdir();
        // set up the File object to the local directory
        tempImageFile = new File(cacheDir, "tmp.jpg");
        if (tempImageFile.exists()) {
          tempImageFile.delete();
        }
        try {
          FileOutputStream out = new FileOutputStream(tempImageFile);
          // PNG is lossless, so the quality argument of 50 does not change the output.
          bitmap.compress(Bitmap.CompressFormat.PNG, 50, out);
          out.flush();
          out.close();
        } catch (Exception e) {
        }
        // Runs only after a successful decode. Any exception earlier in this method is swallowed
        // and nothing is uploaded.
        this.uploadSelectedImage();

      }

    } catch (Exception e) {
    }

  }
}
