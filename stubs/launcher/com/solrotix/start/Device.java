// The start's stand-in for the device's activity manager under Robolectric: it launches the
// activities that the app starts, hands results back, presses what the start's steps name and
// prints what each screen shows. It holds no app logic.
package com.solrotix.start;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

public class Device {

    private static class Screen {
        final ActivityController<? extends Activity> controller;
        final int requestCode;
        boolean stopped;

        Screen(ActivityController<? extends Activity> controller, int requestCode) {
            this.controller = controller;
            this.requestCode = requestCode;
        }
    }

    private static final long PRESS_PAUSE_MS = 1000;
    /** The moment that passes on a device once a screen has settled, before a person looks at it. */
    private static final long SETTLED_MOMENT_MS = 200;

    private final List<Screen> mStack = new ArrayList<>();
    private final List<Intent> mExternal = new ArrayList<>();
    private Dialog mShownDialog;
    /** The SurfaceViews whose surface exists: those shown on the screen in front. */
    private final List<SurfaceView> mSurfaces = new ArrayList<>();
    /** The system bars' state last reported to the screen in front, or -1. */
    private int mSystemUiVisibility = -1;
    private CharSequence mShownToast;

    /**
     * As on a device: java.net.URL connections go through the platform's HTTP stack (a plain JVM's
     * refuses to post a body the way the served SDKs do), and the connectivity service's sticky
     * broadcast says the network is up.
     */
    public Device() {
        try {
            URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory() {
                @Override
                public URLStreamHandler createURLStreamHandler(String protocol) {
                    return "http".equals(protocol) ? new com.android.okhttp.HttpHandler() : null;
                }
            });
        } catch (Error e) {
            // A JVM takes one factory: an earlier Device set it.
        }
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** Launches an activity as the launcher or a link would, then lets the app settle. */
    public Activity launch(Intent intent) {
        start(intent, -1);
        settle();
        return top();
    }

    public Activity top() {
        return mStack.isEmpty() ? null : mStack.get(mStack.size() - 1).controller.get();
    }

    public List<Activity> activities() {
        List<Activity> activities = new ArrayList<>();
        for (Screen screen : mStack) {
            activities.add(screen.controller.get());
        }
        return activities;
    }

    /** Intents that left the app (a browser link, a store page...). */
    public List<Intent> external() {
        return mExternal;
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent, int requestCode) {
        if (intent.getComponent() == null) {
            // An intent with no component always counts as leaving the app, unlike Android, which
            // resolves implicit intents through the package manager and may open one of the app's
            // own activities.
            mExternal.add(intent);
            System.out.println("-> leaves the app: " + intent);
            return;
        }
        Class<? extends Activity> type;
        try {
            type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // A component whose class cannot be loaded is quietly recorded as leaving the app,
            // whereas Android's startActivity throws ActivityNotFoundException for a component it
            // cannot find.
            mExternal.add(intent);
            return;
        }
        Screen below = mStack.isEmpty() ? null : mStack.get(mStack.size() - 1);
        if (below != null) {
            top().getWindow().getDecorView();
            below.controller.pause();
            destroySurfaces();
        }
        System.out.println("== opens " + type.getSimpleName() + (intent.getData() != null ? " " + intent.getData() : ""));
        // Every started intent pushes a new screen, and launch modes and intent flags such as
        // FLAG_ACTIVITY_CLEAR_TOP or FLAG_ACTIVITY_SINGLE_TOP are ignored, whereas Android may
        // reuse or clear activities already in the task.
        ActivityController<? extends Activity> controller =
                Robolectric.buildActivity(type, intent).create().start().postCreate(null).resume();
        // A device attaches the resumed screen's window before the app's posted messages run
        // (Robolectric's visible() runs them first): the window is added and laid out here.
        Activity activity = controller.get();
        ReflectionHelpers.setField(Activity.class, activity, "mDecor", activity.getWindow().getDecorView());
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "makeVisible");
        ReflectionHelpers.callInstanceMethod(activity.getWindow().getDecorView().getParent(), "doTraversal");
        mStack.add(new Screen(controller.visible().topActivityResumed(true), requestCode));
        // As on a device, a screen that covers the one below stops it (a translucent one does not).
        TypedArray theme = top().getTheme().obtainStyledAttributes(new int[] {android.R.attr.windowIsTranslucent});
        if (below != null && !below.stopped && !theme.getBoolean(0, false)) {
            below.controller.stop();
            below.stopped = true;
        }
        theme.recycle();
    }

    /** Runs the main looper and the app's background work until nothing changes for a while. */
    public void settle() {
        long quietSince = SystemClock.uptimeMillis();
        long deadline = System.currentTimeMillis() + 30000;
        long realQuiet = System.currentTimeMillis();
        boolean momentPassed = false;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = step();
            if (changed) {
                realQuiet = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - realQuiet > 1500) {
                if (momentPassed) {
                    break;
                }
                // What the app posts a little later (an image loader's batch of responses) arrives.
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(SETTLED_MOMENT_MS));
                momentPassed = true;
            } else {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Moves the clock as a waiting user would, running the timers due. */
    public void waitFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
        // The screen is drawn as a device draws its frames: scrolls that move on drawing (a pager
        // turning to a tab) come to their end.
        View root = top() == null ? null : top().getWindow().getDecorView();
        if (root != null && root.getWidth() > 0) {
            root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        }
        settle();
    }

    private boolean step() {
        boolean changed = false;
        // Robolectric hands the started intents back newest first: they are started oldest first,
        // as the device would (startActivities, or a screen started and another on top of it).
        List<Intent> started = new ArrayList<>();
        List<Integer> requestCodes = new ArrayList<>();
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            int requestCode = -1;
            Activity caller = top();
            if (caller != null) {
                org.robolectric.shadows.ShadowActivity.IntentForResult forResult = shadowOf(caller).peekNextStartedActivityForResult();
                if (forResult != null && forResult.intent == next) {
                    shadowOf(caller).getNextStartedActivityForResult();
                    requestCode = forResult.requestCode;
                }
            }
            started.add(0, next);
            requestCodes.add(0, requestCode);
        }
        for (int i = 0; i < started.size(); i++) {
            start(started.get(i), requestCodes.get(i));
            changed = true;
        }
        for (int i = mStack.size() - 1; i >= 0; i--) {
            Screen screen = mStack.get(i);
            if (screen.controller.get().isFinishing()) {
                mStack.remove(i);
                boolean wasTop = i == mStack.size();
                Activity finished = screen.controller.get();
                System.out.println("== closes " + finished.getClass().getSimpleName());
                if (wasTop) {
                    screen.controller.pause();
                    destroySurfaces();
                }
                (screen.stopped ? screen.controller : screen.controller.stop()).destroy();
                if (wasTop && !mStack.isEmpty()) {
                    Screen below = mStack.get(mStack.size() - 1);
                    if (below.stopped) {
                        below.controller.restart();
                        below.stopped = false;
                    }
                    if (screen.requestCode >= 0) {
                        shadowOf(below.controller.get()).receiveResult(
                                finished.getIntent(),
                                shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
                    }
                    below.controller.resume();
                }
                changed = true;
            }
        }
        if (top() != null && createSurfaces(top().getWindow().getDecorView())) {
            changed = true;
        }
        if (top() != null && reportSystemUiVisibility(top().getWindow().getDecorView())) {
            changed = true;
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog != mShownDialog && dialog.isShowing()) {
            mShownDialog = dialog;
            System.out.println("== dialog: " + texts(dialog.getWindow().getDecorView()));
            changed = true;
        }
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(mShownToast)) {
            mShownToast = toast;
            System.out.println("== toast: " + toast);
            changed = true;
        }
        return changed;
    }

    /** As the device's window manager does: a shown SurfaceView gets its surface. */
    private boolean createSurfaces(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        boolean created = false;
        if (view instanceof SurfaceView && !mSurfaces.contains(view)) {
            mSurfaces.add((SurfaceView) view);
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) view).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                callback.surfaceCreated(holder);
            }
            holder.emitSurfaceChanged(PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
            created = true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                created |= createSurfaces(((ViewGroup) view).getChildAt(i));
            }
        }
        return created;
    }

    /**
     * As the device's window manager does: when the screen in front asks to hide or show the system
     * bars, it is told what they now hide.
     */
    private boolean reportSystemUiVisibility(View decorView) {
        int visibility = decorView.getSystemUiVisibility()
                & (View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        if (visibility == mSystemUiVisibility) {
            return false;
        }
        mSystemUiVisibility = visibility;
        decorView.dispatchSystemUiVisibilityChanged(visibility);
        return true;
    }

    /** The screen in front goes behind another or closes: its surfaces go. */
    private void destroySurfaces() {
        mSystemUiVisibility = -1;
        for (SurfaceView view : mSurfaces) {
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                callback.surfaceDestroyed(holder);
            }
        }
        mSurfaces.clear();
    }

    /** The texts a person sees on the screen in front, in order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Finds a view of the screen in front by its id name, or by the text it shows. */
    public View find(String idOrText) {
        View root = top().getWindow().getDecorView();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (mShownDialog != null && mShownDialog.isShowing()) {
            root = mShownDialog.getWindow().getDecorView();
        } else if (popup != null && popup.isShowing()) {
            root = popup.getContentView();
        }
        int id = top().getResources().getIdentifier(idOrText, "id", top().getPackageName());
        View view = id != 0 ? root.findViewById(id) : null;
        return view != null ? view : findText(root, idOrText);
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public void click(String idOrText) {
        // A person looks at the screen a moment before pressing; the app's clock moves on too.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(PRESS_PAUSE_MS));
        View view = find(idOrText);
        if (view == null) {
            System.out.println("-> nothing to press named " + idOrText);
            return;
        }
        System.out.println("-> press " + idOrText);
        // performClick runs the click listener even on a disabled view, unlike a real tap, which a
        // disabled view takes without clicking.
        if (!view.performClick() && view.getParent() instanceof View && !((View) view.getParent()).performClick()) {
            View row = view;
            while (row.getParent() instanceof View && !(row.getParent() instanceof AdapterView)) {
                row = (View) row.getParent();
            }
            if (row.getParent() instanceof AdapterView) {
                // A row of a list (or of a spinner's drop-down), or a view in one, is pressed as the
                // list's item.
                AdapterView<?> list = (AdapterView<?>) row.getParent();
                int position = list.getPositionForView(row);
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
            } else {
                // Nothing takes a click here: a finger taps the middle of the view.
                int[] at = new int[2];
                view.getLocationInWindow(at);
                float x = at[0] + view.getWidth() / 2f;
                float y = at[1] + view.getHeight() / 2f;
                long now = SystemClock.uptimeMillis();
                for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                    MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
                    view.getRootView().dispatchTouchEvent(event);
                    event.recycle();
                }
            }
        }
        settle();
    }

    /** Chooses an item of the options menu (the toolbar's overflow) of the screen in front, by its id name. */
    public void menu(String idName) {
        System.out.println("-> menu " + idName);
        shadowOf(top()).clickMenuItem(top().getResources().getIdentifier(idName, "id", top().getPackageName()));
        settle();
    }

    public void back() {
        System.out.println("-> back");
        // The back press goes straight to the activity even while a dialog or popup is showing,
        // whereas Android sends the back key to the focused window first, so a cancelable dialog
        // would be dismissed instead.
        top().onBackPressed();
        settle();
    }

    public void print() {
        Activity activity = top();
        if (activity == null) {
            System.out.println("== on screen: the launcher (the app's screens are closed)");
            return;
        }
        System.out.println("== on screen: " + activity.getClass().getSimpleName());
        for (String text : texts(activity.getWindow().getDecorView())) {
            System.out.println("   " + text);
        }
    }

    public void screenshot(File file) throws Exception {
        View root = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + file);
    }
}
