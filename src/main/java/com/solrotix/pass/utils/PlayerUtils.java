/*
 * Static helpers that resolve the app's data and native library directories through
 * PackageManager, copy or read bundled assets, and measure the full display size. Each path lookup
 * starts from a fallback string that survives only when the package lookup fails. I/O and
 * reflection errors are logged and absorbed, so callers get a default value instead of an
 * exception.
 */
package com.solrotix.pass.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;

import static com.solrotix.pass.utils.LogUtils.LOGE;

public class PlayerUtils {

  private static final String TAG = LogUtils.makeLogTag(PlayerUtils.class);

  /**
   * Prefers the lib folder under the data directory when it exists and can be listed, since
   * listFiles returns null for non-directories. Otherwise it returns nativeLibraryDir with a
   * trailing separator. If both package lookups throw, the hard-coded /data/data path is returned.
   */
  public static String getUserNativeLibraryPath(Context context) {
    String packageName = context.getPackageName();
    String path = "/data/data/" +packageName + File.separator + "lib" + File.separator;

    try {
      PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
      path = packageInfo.applicationInfo.dataDir + File.separator + "lib" + File.separator;
    } catch (PackageManager.NameNotFoundException ex) {
      LOGE(TAG, "getUserPath", ex);
    }

    File file = new File(path);
    if (file.exists() && file.listFiles() != null) {
      return path;
    }

    try {
      PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
      path = packageInfo.applicationInfo.nativeLibraryDir + File.separator;
    } catch (PackageManager.NameNotFoundException ex) {
      LOGE(TAG, "getUserPath", ex);
    }
    return path;
  }

  public static String getUserPath(Context context) {
    String packageName = context.getPackageName();
    // This fallback is kept only if the package lookup below throws.
    String path = context.getFilesDir().getPath() + packageName;
    try {
      PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
      path = packageInfo.applicationInfo.dataDir;
    } catch (PackageManager.NameNotFoundException ex) {
      LOGE(TAG, "getUserPath", ex);
    }

    return path;
  }

  public static void copyfile(Context context, String filename, String desName) {

    try {
      InputStream inputStream = context.getAssets().open(filename);
      // The destination is desName inside the getUserPath directory. createNewFile does nothing
      // when the file already exists, and the output stream then truncates it before the copy in
      // 4096-byte chunks.
      File desFile = new File(getUserPath(context) + File.separator + desName);
      desFile.createNewFile();

      FileOutputStream fos = new FileOutputStream(desFile);
      byte[] buf = new byte[4096];
      int len;
      while ((len = inputStream.read(buf)) != -1) {
        fos.write(buf, 0, len);
      }

      fos.flush();
      fos.close();

    } catch (IOException e) {
      // Failures are only logged, so the caller cannot tell a partial or missing copy from a
      // successful one.
      LOGE(TAG, "copyfile", e);
    }
  }

  public static byte[] getFileContents(Context p_context, String p_sFile) {
    InputStream l_iInput = null;
    // The result is a fixed 32768-byte buffer filled by a single read call, so it always has this
    // length. Bytes past those read stay zero, and asset content beyond that size is not returned.
    // On any error the untouched buffer is returned.
    byte[] l_byContents = new byte[32768];

    try {
      l_iInput = p_context.getAssets().open(p_sFile);
      l_iInput.read(l_byContents);
      l_iInput.close();
    } catch (Exception e) {
      LOGE(TAG, "getFileContents: " + p_sFile, e);
    } finally {
      try {
        if (l_iInput != null) {
          l_iInput.close();
        }
      } catch (Exception e) {
        LOGE(TAG, "getFileContents: Closing InputStream", e);
      }
    }

    return l_byContents;
  }


  public static int getRealDisplayWidth(Activity context) {
    int result = 0;

    DisplayMetrics dm = new DisplayMetrics();
    Display display = context.getWindowManager().getDefaultDisplay();

    // API 17 and later report the full display, including system bars, through getRealMetrics.
    // Older releases look up getRawWidth by reflection, and if that fails they fall back to
    // getMetrics, which may exclude system decorations.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      display.getRealMetrics(dm);
      result = dm.widthPixels;
    } else {
      try {
        Method mGetRawWidth = Display.class.getMethod("getRawWidth");
        result = (Integer) mGetRawWidth.invoke(display);
      } catch (Exception e) {
        LOGE(TAG, "Error Getting Raw Width", e);
        display.getMetrics(dm);
        result = dm.widthPixels;
      }
    }
    return result;
  }

  public static int getRealDisplayHeight(Activity context) {
    int result = 0;

    DisplayMetrics dm = new DisplayMetrics();
    Display display = context.getWindowManager().getDefaultDisplay();

    // Same three-step choice as for the width, using heightPixels and getRawHeight.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      display.getRealMetrics(dm);
      result = dm.heightPixels;
    } else {
      try {
        Method mGetRawHeight = Display.class.getMethod("getRawHeight");
        result = (Integer) mGetRawHeight.invoke(display);
      } catch (Exception e) {
        LOGE(TAG, "Error Getting Raw Height", e);
        display.getMetrics(dm);
        result = dm.heightPixels;
      }
    }

    return result;
  }

}
