/*
 * Opens a URL in a custom tab tied to the browser package com.android.chrome, falling back to a
 * plain ACTION_VIEW intent or a store listing. launchCustomTab sets up a CustomTabsIntent.Builder
 * with a white toolbar, url bar hiding and a close icon drawn by toBitmap, then asks to bind the
 * custom tabs service. If binding starts it launches the tab; otherwise installIfMissing chooses
 * between the store page and launchBrowser. Any exception on the way is logged through logE and
 * also ends in launchBrowser, while AppCustomTabCallback only logs the navigation events of the
 * session made on connection.
 */
package com.albebex.wireless.activation.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsCallback;
import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;

import com.albebex.logger.DLog;
import com.albebex.wireless.activation.R;

public class CustomTabHelper {
    public static final String TAG = "CustomTabHelper";
    /**
     * Relies on getPackageInfo throwing NameNotFoundException for unknown names; flags 0 ask for
     * no extra data, so any known package, enabled or not, gives true.
     */
    private static boolean isPackageInstalled(String name, PackageManager pm) {
        try {
            pm.getPackageInfo(name,0);
            return true;
        } catch (PackageManager.NameNotFoundException nnf) {
            return false;
        }
    }
    /**
     * Stricter than isPackageInstalled: an installed but disabled package gives false, and so does
     * any exception, not only NameNotFoundException.
     */
    private static boolean isPackageEnabled(String packageName, PackageManager pm) {
        try {
            ApplicationInfo applicationInfo = pm.getApplicationInfo(packageName, 0);
            return applicationInfo.enabled;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Lets the system pick a handler for the URL; a bad URI or no matching activity is only
     * logged, so the caller gets no sign of failure.
     */
    public static void launchBrowser(Activity activity, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            activity.startActivity(intent);
        } catch (Exception e) {
            logE("url sent by server has problem");
        }
    }

    /**
     * installIfMissing and useBackArrow are unboxed in the if tests, so a null for either throws
     * NullPointerException, which the outer catch turns into a launchBrowser call.
     */
    public static void launchCustomTab(Activity activity, String url, Boolean installIfMissing, Boolean useBackArrow) {
        DLog.v(TAG,"url:"+url);
        try {
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                 builder.setUrlBarHidingEnabled(true);
                 // Set the color of the toolbar background.
                builder.setDefaultColorSchemeParams(new CustomTabColorSchemeParams.Builder().setToolbarColor(activity.getResources().getColor(R.color.white)).build());

            if(useBackArrow) {
                builder.setCloseButtonIcon(toBitmap(activity.getDrawable(R.drawable.ic_arrows)));
            } else {
                builder.setCloseButtonIcon(toBitmap(activity.getDrawable(R.drawable.ic_close)));
                // In the close-icon case the calling activity is finished here, before binding and
                // launch, yet it is still used as the context below.
                activity.finish();
            }

            // The boolean only says whether binding started; onCustomTabsServiceConnected runs
            // later on its own, and the launch in the true branch does not wait for it.
            if(CustomTabsClient.bindCustomTabsServicePreservePriority(activity, "com.android.chrome", new CustomTabsServiceConnection() {
                @Override
                public void onCustomTabsServiceConnected(@NonNull ComponentName componentName, @NonNull CustomTabsClient client) {
                    logD("Service, Connected");
                    client.warmup(0L);
                    CustomTabsSession session=client.newSession(new AppCustomTabCallback());
                    builder.setSession(session);
                }
                @Override
                public void onServiceDisconnected(@NonNull ComponentName componentName) {
                    logD("Service , Disconnected");
                }
            })) {
                CustomTabsIntent customTabsIntent = builder.build();
                customTabsIntent.intent.setPackage("com.android.chrome");
                // setFlags replaces any flags already on the intent; NO_HISTORY keeps the tab out
                // of history once left, and NEW_TASK lets it start in a new task.
                customTabsIntent.intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                customTabsIntent.launchUrl(activity, Uri.parse(url));

            } else {
                if (installIfMissing) {
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.android.chrome")));
                    } catch (ActivityNotFoundException anfe) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.android.chrome")));
                    }
                } else launchBrowser(activity, url);

            }


    } catch(Exception e) {
        logE(e.getMessage()); launchBrowser(activity, url);

    }
        
        
    }

    /**
     * Draws at intrinsic size into an ARGB_8888 bitmap, so a 24x24 drawable yields a 24x24 bitmap;
     * a drawable without intrinsic size reports -1, createBitmap then throws, and launchCustomTab
     * falls back to launchBrowser.
     */
    private static Bitmap toBitmap(Drawable drawable) {
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // Copied before setBounds changes the drawable, so the old bounds can be put back after
        // drawing.
        Rect oldbounds = new Rect(drawable.getBounds());
        Bitmap bitmap = Bitmap.createBitmap(width,height,Bitmap.Config.ARGB_8888);
        drawable.setBounds(0,0,width,height);
        Canvas canvas = new Canvas(bitmap);
        drawable.draw(canvas);
        drawable.setBounds(oldbounds);
        return bitmap;
    }


    private static void logE(String message) {
        DLog.e(TAG, message);
    }
    private static void logD(String message) {
        DLog.d(TAG, message);
    }

    public static class AppCustomTabCallback extends CustomTabsCallback {
        @Override
        public void onNavigationEvent(int navigationEvent, @Nullable Bundle extras) {
            super.onNavigationEvent(navigationEvent, extras);
            // The raw event code is logged first, so codes outside the listed constants still show
            // up beside the Else line.
            logD("Nav"+String.valueOf(navigationEvent));
            switch (navigationEvent) {
                case NAVIGATION_STARTED:
                    logD("Navigation, Start"); break;
                case NAVIGATION_FINISHED:
                    logD("Navigation, Finished"); break;

                case NAVIGATION_FAILED:
                    logD("Navigation, Failed"); break;
                case NAVIGATION_ABORTED:
                    logD("Navigation, Aborted"); break;
                case TAB_SHOWN:
                    logD("Navigation, Tab Shown"); break;
                case TAB_HIDDEN:
                    logD("Navigation, Tab Hidden"); break;
                default:
                    logD("Navigation, Else"); break;
            }
        }
    }
}
