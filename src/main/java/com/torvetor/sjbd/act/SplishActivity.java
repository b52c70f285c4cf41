/*
 * Shows a splash screen, reports lifecycle events to the analytics agent, and asks a version
 * service whether a different build exists before opening ShellActivity. onCreate records the
 * start time and calls appUpdate, which sends the app name and the manifest channel as a GET
 * query. parseUpdateData turns the JSON reply into an AppVersionBean and compares its Version with
 * the installed versionCode. A mismatch shows a dialog whose confirm button downloads an APK with
 * progress notifications, then offers to install it once the archive's package name and signatures
 * match the installed app. The failure, same-version and dialog branches all end in goHome, which
 * posts a delayed message so the splash stays visible for at least two seconds.
 */
package com.torvetor.sjbd.act;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.torvetor.sjbd.R;
import com.torvetor.sjbd.model.AppVersionBean;
import com.torvetor.sjbd.net.XgoHttpUrl;
import com.torvetor.sjbd.utils.XgoFileUtils;
import com.torvetor.sjbd.utils.XgoLog;
import com.torvetor.sjbd.utils.XgoUIUtils;

import java.io.File;
import java.util.Arrays;

/**
 * 描述：闪屏
 */
public class SplishActivity extends Activity {
    /**
     * Created in appUpdate with a 5000 ms timeout and reused by downLoadNewVersionApp, so a
     * download can only start after appUpdate has reached the metadata branch.
     */
    private HttpUtils httpUtils;
    /**
     * Message code that mHandler treats as the signal to leave the splash.
     */
    private final int END = 0x00;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splish);
        AnalyticsConfig.enableEncrypt(true);
        // Taken before the network request so goHome can measure how long the splash has already
        // been shown.
        startTime = System.currentTimeMillis();
        appUpdate();
    }
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }


    /**
     * 版本更新
     */
    private void appUpdate() {
        ApplicationInfo appInfo = null;
        try {
            appInfo = getPackageManager()
                    .getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Without manifest metadata there is no channel to send, so no check is made and the
        // splash simply proceeds.
        if (appInfo.metaData != null) {
            String channel = appInfo.metaData.getString("UMENG_CHANNEL");
            XgoLog.d("渠道::" + channel);
            httpUtils = new HttpUtils(5000);
            RequestParams params = new RequestParams();
            params.addQueryStringParameter("AppName", XgoUIUtils.getString(R.string.app_name_net));
            params.addQueryStringParameter("Channel", channel);
            XgoLog.i(XgoHttpUrl.UPDATE_VERSION_URL);
            httpUtils.send(HttpRequest.HttpMethod.GET, "http://" + XgoHttpUrl.UPDATE_VERSION_URL, params, new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException error, String msg) {
                    XgoLog.e("请求失败：：" + error.getExceptionCode());
                    goHome();
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    if (null != responseInfo) {
                        XgoLog.i(responseInfo.result);
                        try {
                            // Gson syntax errors, a non-numeric Version (NumberFormatException) or
                            // missing nested objects (NullPointerException) are all
                            // RuntimeExceptions, so a bad reply falls back to goHome instead of
                            // stalling on the splash.
                            parseUpdateData(responseInfo.result);
                        } catch (RuntimeException e) {
                            goHome();
                        }
                    }
                }
            });
        } else {
            goHome();
        }
    }
    /**
     * Created during field initialisation on the main thread, so handleMessage runs there; it
     * opens ShellActivity and finishes the splash so Back does not return to it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case END:
                    startActivity(new Intent(SplishActivity.this,ShellActivity.class));
                    finish();
                    break;
                default:
                    break;
            }
        }
    };
    private long startTime;
    public void goHome(){
        long endTime = System.currentTimeMillis();
        // Delay is whatever remains of two seconds: after 800 ms elapsed it waits 1200 ms; at 2000
        // ms or more it posts with 0 delay.
        mHandler.sendEmptyMessageDelayed(END, (endTime-startTime)>2000?0:2000-(endTime-startTime));
    }
    /**
     * 解析数据
     * @param result
     */
    private void parseUpdateData(String result) {
        Gson gson = new Gson();
        AppVersionBean versionBean = gson.fromJson(result, AppVersionBean.class);
        PackageInfo info = null;
        try {
            info = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Uses inequality, not greater-than, so a server version lower than the installed one also
        // prompts: installed 12 with "13" or "11" shows the dialog, "12" goes home.
        if (info.versionCode != Integer.parseInt(versionBean.entity.data.Version)) {
            showVersionDialog(versionBean);
        } else {
            goHome();
        }
    }
    /**
     * Each of the three exits (confirm, cancel button, back-cancel) calls goHome; confirm starts
     * the asynchronous download first, so the splash moves on while the download runs.
     */
    private void showVersionDialog(final AppVersionBean info) {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("新版本")
                .setMessage(info.entity.data.WhatsNew)
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        downLoadNewVersionApp(info.entity.data.Package);
                        goHome();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        goHome();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        goHome();
                    }
                })
                .create();
        // Back still cancels the dialog, which reaches onCancel and goHome.
        dialog.setCanceledOnTouchOutside(false);//点击外侧不消失
        dialog.show();
    }
    /**
     * 下载新版本
     * @param path
     */
    protected void downLoadNewVersionApp(final String path) {
        XgoLog.d("下载链接：：" + path + "存储路径：： " + XgoFileUtils.getApkPath());
        httpUtils.download(path, XgoFileUtils.getApkPath(), false, new RequestCallBack<File>(){

            @Override
            public void onStart() {
                XgoUIUtils.showToast("\ufffd?\ufffd\ufffd\u4e0b\u8f7d", Toast.LENGTH_SHORT);
                XgoLog.i("\ufffd?\ufffd\ufffd\u4e0b\u8f7d");
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                // Multiplying before dividing keeps the percentage exact in long arithmetic: total
                // 2,000,000 and current 500,000 give 25.
                XgoLog.i("正在下载：：" + current * 100 / total);
                notifyLoading((int) ((current * 100) / total), XgoFileUtils.getApkPath());
            }

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                XgoLog.i("下载完成");
                // Installation runs on a new thread after a 300 ms pause; if that sleep is
                // interrupted, installation is skipped.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(300);
                            installApk(XgoFileUtils.getApkPath());
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
            }
        });
    }
    /**
     * 下载状态
     * @param progress
     * @param filePath
     */
    public void notifyLoading(int progress, String filePath) {
        // A new notification is built on each progress callback under the fixed id 111, so each
        // call replaces the previous one.
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.notification);
        // 这里的view 是你自己创建的view 布局
        remoteViews.setImageViewResource(R.id.v_icon, R.drawable.icon);
        remoteViews.setProgressBar(R.id.progressBar1, 100, progress, false);
        remoteViews.setTextViewText(R.id.tv_notify_p, progress + "%");
        Notification notification = new Notification();
        notification.icon = R.drawable.icon;
        notification.contentView = remoteViews;
        notificationManager.notify(111, notification);
        // At 100 percent the notification that was just posted is removed straight away.
        if (progress == 100) {
            notificationManager.cancel(111);
        }
    }
    /**
     * 安装下载的APK
     * @param filePath
     */
    private void installApk(String filePath) {
        // Only an archive that passes the package name and signature check is passed to the
        // installer; otherwise the file is left in place and only an error is logged.
        if (!matchesInstalledPackage(filePath)) {
            XgoLog.e("安装包校验失败：：" + filePath);
            return;
        }
        File file = new File(filePath);
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        // A file URI with the package-archive MIME type hands the downloaded APK to the system
        // installer.
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        startActivity(intent);
    }

    /**
     * 下载的APK须与当前应用包名及签名一致
     * @param filePath
     */
    private boolean matchesInstalledPackage(String filePath) {
        PackageManager pm = getPackageManager();
        // Null when the file cannot be parsed as an APK, which fails the check below.
        PackageInfo archive = pm.getPackageArchiveInfo(filePath, PackageManager.GET_SIGNATURES);
        if (archive == null || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals compares element by element in order, so both lists must have the same
            // count and order; an archive with no signatures is rejected outright.
            return archive.signatures != null && archive.signatures.length > 0
                    && installed.signatures != null
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
