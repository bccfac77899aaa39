/*
 * Shows a splash screen: a vertical container holds an orientation-specific splash layout whose
 * logo is loaded by an AsyncTask from cached logo records. Tapping the view opens the chosen
 * record's click URL in an activity resolved for http view intents. clickUrl is shared state,
 * written in the background task and read in the click listener, so taps do nothing until a record
 * has been chosen. Detaching the view cancels the task.
 */
package com.bridetra.platform.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bridetra.platform.DKPlatformInternal;
import com.bridetra.platform.bean.LogoInfo;
import com.bridetra.platform.stat.StatReporter;
import com.bridetra.platform.util.PlatformUtil;
import com.bridetra.platform.util.ResourceUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

@SuppressLint("NewApi")
public class StartView extends RelativeLayout {
	
    
    private LinearLayout container;
    private ImageView logoView;
    private LayoutParams layoutParams;
    private View splashView;
    private Bitmap logoBitmap;
    /**
     * Kept so onDetachedFromWindow can cancel a load that is still running.
     */
    private AsyncTask<Void, Void, Bitmap> logoTask;
    private Context context;
    /**
     * Stays null unless doInBackground chooses a record; while it is empty, taps are ignored.
     */
    private String clickUrl;

    public StartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public StartView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // setupSplash must run before loadLogo, since the task's onPostExecute writes into
        // logoView, which setupSplash looks up.
        setupSplash();
        loadLogo();
        this.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                String packageName = null;
                String className = null;
                if (v != null && !TextUtils.isEmpty(clickUrl)) {
                    // The fixed probe URL only serves to find activities that handle http view
                    // intents; the real target is swapped in once a handler is picked.
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://api.sdk.example"));
                    ResolveInfo resolveInfo = getContext().getPackageManager().resolveActivity(intent, 0);
                    if (resolveInfo != null) {
                        if (resolveInfo.activityInfo != null) {
                            List<ResolveInfo> resolveInfos = getContext().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                            // prefer a system app that handles the view intent
                            for (Iterator iterator = resolveInfos.iterator(); iterator.hasNext();) {
                                // If no handler is a system app, the loop ends on the last entry
                                // and that activity is used; an empty list leaves both names null
                                // and nothing launches.
                                resolveInfo = (ResolveInfo) iterator.next();
                                ActivityInfo activityInfo = resolveInfo.activityInfo;
                                packageName = activityInfo.packageName;
                                className = activityInfo.name;
                                if ((ApplicationInfo.FLAG_SYSTEM & resolveInfo.activityInfo.applicationInfo.flags) == ApplicationInfo.FLAG_SYSTEM) {
                                    break;
                                }
                            }
                        }
                    }
                    if (packageName != null && className != null) {
                        // This event is reported only when an activity is actually started.
                        StatReporter.getInstance().reportEvent("77");
                        intent.setAction(android.content.Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(clickUrl));
                        intent.setClassName(packageName, className);
                        getContext().startActivity(intent);
                    }
                }
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        if (logoTask != null) {
            // Cancelling with interruption stops the load, and a cancelled AsyncTask does not call
            // onPostExecute, so a detached view is not updated.
            logoTask.cancel(true);
            logoTask = null;
        }

        if (logoBitmap != null) {
            logoBitmap.recycle();
        }
        super.onDetachedFromWindow();
    }

    private void setupSplash() {
        // One full-size params object sizes both the container in this view and the splash layout
        // inside the container.
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        container = createContainer();
        addView(container, layoutParams);

        setGravity(Gravity.CENTER);    
        if (DKPlatformInternal.getInstance().isLandscape()){
            // Inflating with a null root leaves the splash layout unattached, so it is added to
            // the container below with explicit params.
            splashView = LayoutInflater.from(getContext()).inflate(ResourceUtil.getLayout(context, "dk_splash_layout_land"), null);
        } else{
            splashView = LayoutInflater.from(getContext()).inflate(ResourceUtil.getLayout(context, "dk_splash_layout_port"), null);
        }
        logoView = (ImageView) splashView.findViewById(ResourceUtil.getId(context, "iv_splash"));
        container.addView(splashView, layoutParams);
        StatReporter.getInstance().reportEvent("76");
    }

    private void loadLogo() {
        logoTask = new AsyncTask<Void, Void, Bitmap>() {

            @Override
            protected Bitmap doInBackground(Void... params) {
                String fileName = PlatformUtil.logoLandscapeFileName;
                if (DKPlatformInternal.getInstance().isLandscape()) {
                    fileName = PlatformUtil.logoLandscapeFileName;
                } else {
                    fileName = PlatformUtil.logoPortraitFileName;
                }

                // A missing or empty list skips every branch, and the resulting null leads to the
                // default logo.
                ArrayList<LogoInfo> infoList = (ArrayList<LogoInfo>) PlatformUtil.loadObject(PlatformUtil.cacheDir, fileName);

                Bitmap bitmap = null;
                if (infoList != null && !infoList.isEmpty()) {
                    // Only the first two records are ever examined; any third or later record is
                    // ignored.
                    if (infoList.size() > 1) {
                        LogoInfo logoInfo0 = infoList.get(0);
                        LogoInfo logoInfo1 = infoList.get(1);

                        if (isInDateRange(logoInfo0.getSdate(), logoInfo0.getEdate()) && isInDateRange(logoInfo1.getSdate(), logoInfo1.getEdate())) {
                            String imageName = null;
                            // When both are in range, the lower level wins and equal levels go to
                            // the second record; for example, levels 3 and 1 select the second
                            // record's image and click URL.
                            if (logoInfo0.getLevel() < logoInfo1.getLevel()) {
                                imageName = logoInfo0.getUrl();
                                clickUrl = logoInfo0.getClick_url();
                            } else {
                                imageName = logoInfo1.getUrl();
                                clickUrl = logoInfo1.getClick_url();
                            }

                            if (imageName != null) {
                                // Only the last path segment names the cached file: a URL ending
                                // in /logo/start.png loads start.png, and a name without a slash
                                // is used whole.
                                int idx = imageName.lastIndexOf("/");
                                if (idx != -1) {
                                    imageName = imageName.substring(idx + 1);
                                }
                            }

                            // If this yields null, the default logo is shown, yet clickUrl keeps
                            // the chosen record's URL, so taps still open it.
                            bitmap = PlatformUtil.loadBitmap(PlatformUtil.cacheDir, imageName, null);
                        } else if (isInDateRange(logoInfo0.getSdate(), logoInfo0.getEdate())) {
                            String imageName = logoInfo0.getUrl();
                            clickUrl = logoInfo0.getClick_url();
                            if (imageName != null) {
                                int idx = imageName.lastIndexOf("/");
                                if (idx != -1) {
                                    imageName = imageName.substring(idx + 1);
                                }
                            }
                            bitmap = PlatformUtil.loadBitmap(PlatformUtil.cacheDir, imageName, null);
                        } else if (isInDateRange(logoInfo1.getSdate(), logoInfo1.getEdate())) {
                            String imageName = logoInfo1.getUrl();
                            clickUrl = logoInfo1.getClick_url();
                            if (imageName != null) {
                                int idx = imageName.lastIndexOf("/");
                                if (idx != -1) {
                                    imageName = imageName.substring(idx + 1);
                                }
                            }
                            bitmap = PlatformUtil.loadBitmap(PlatformUtil.cacheDir, imageName, null);
                        }

                    } else {
                        // A single record is used only while its date range holds.
                        LogoInfo logoInfo = infoList.get(0);
                        if (isInDateRange(logoInfo.getSdate(), logoInfo.getEdate())) {
                            String imageName = logoInfo.getUrl();
                            clickUrl = logoInfo.getClick_url();
                            if (imageName != null) {
                                int idx = imageName.lastIndexOf("/");
                                if (idx != -1) {
                                    imageName = imageName.substring(idx + 1);
                                }
                            }
                            bitmap = PlatformUtil.loadBitmap(PlatformUtil.cacheDir, imageName, null);
                        }
                    }
                }
                if (bitmap != null) {
                    return bitmap;
                } else {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                // Runs on the UI thread, so touching logoView is allowed; a null result, whether
                // from no records, none in range or no loaded image, shows the bundled logo for
                // the current orientation.
                if (result == null) {
                    showDefaultLogo();
                } else {
                    logoView.setImageBitmap(result);
                }
            }
        };

        logoTask.execute();
    }
    
    private void showDefaultLogo() {
        if (DKPlatformInternal.getInstance().isLandscape()) {
            logoView.setImageResource(ResourceUtil.getDrawable(context, "dk_splash_logo_l"));
        } else {
            logoView.setImageResource(ResourceUtil.getDrawable(context, "dk_splash_logo_p"));
        }
    }

    private LinearLayout createContainer() {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        return layout;
    }

    public void reset() {
        // Removes every child, including the container and the splash layout inside it.
        removeAllViews();
        if (logoBitmap != null) {
            logoBitmap.recycle();
        }
    }

    /**
     * Both bounds are inclusive and are parsed in the device's default time zone, so a current
     * time exactly equal to the end instant still counts as inside. Any parse failure, including a
     * null or wrongly formatted string, is caught and treated as out of range, so such a record is
     * never chosen.
     */
    @SuppressLint("SimpleDateFormat")
    public boolean isInDateRange(String sdate, String edate) {
        try {
            long now = System.currentTimeMillis();

            DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date sd = formatter.parse(sdate);
            Date ed = formatter.parse(edate);

            long s = sd.getTime();
            long e = ed.getTime();
            if (now >= s && now <= e) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
