package com.mivorio.dev130378.app167669.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ContentHandler;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Does what a phone does for the app, and no more: starts its launcher activity, follows the
 * activities it starts, runs its services and background tasks, answers the media player, shows
 * what is on screen and takes taps by label.
 */
public final class Phone {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /** Intents that the app sent to other apps, oldest first. */
    public final List<Intent> sent = new ArrayList<>();
    private final AtomicInteger tasksRunning = new AtomicInteger();
    private final ExecutorService taskThreads = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "AsyncTask");
        thread.setDaemon(true);
        return thread;
    });
    private int toastsSeen;

    public Phone() {
        Services.reset();
        urlContentAsStream();
        // Background tasks run on threads of the phone's, so it knows when they are done.
        ShadowPausedAsyncTask.overrideExecutor(command -> {
            tasksRunning.incrementAndGet();
            taskThreads.execute(() -> {
                try {
                    command.run();
                } finally {
                    tasksRunning.decrementAndGet();
                }
            });
        });
        ShadowMediaPlayer.setMediaInfoProvider(source -> media(ReflectionHelpers.getField(source, "dataSource")));
        // two apps that take a text share
        for (String name : new String[] {"Mail", "Chat"}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = "com.example." + name.toLowerCase();
            info.activityInfo.name = info.activityInfo.packageName + ".Share";
            info.nonLocalizedLabel = name;
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), info);
        }
    }

    /**
     * What the media player finds at a source: a stream plays for an hour, a file for three
     * seconds; a URL that doesn't answer fails as playback starts (the player looks only at events
     * after the start position).
     */
    private static ShadowMediaPlayer.MediaInfo media(String source) {
        boolean remote = source.startsWith("http");
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(remote ? 3_600_000 : 3_000, 10);
        if (remote && !answers(source)) {
            info.scheduleErrorAtOffset(1, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        }
        return info;
    }

    private static boolean answers(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("HEAD");
            connection.setConnectTimeout(1000);
            connection.setReadTimeout(1000);
            boolean ok = connection.getResponseCode() < 400;
            connection.disconnect();
            return ok;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Makes URL.getContent() give the body's stream for any type, as on Android (the JDK gives
     * images as image producers).
     */
    public static void urlContentAsStream() {
        try {
            URLConnection.setContentHandlerFactory(type -> new ContentHandler() {
                @Override
                public Object getContent(URLConnection connection) throws IOException {
                    return connection.getInputStream();
                }
            });
        } catch (Error alreadySet) {
            // set by an earlier phone of this run
        }
    }

    /** Starts the manifest's launcher activity, as a tap on its icon does. */
    public Phone start() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(launch, 0);
        launch.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
        open(launch);
        settle();
        return this;
    }

    /** Turns the phone: the activity on top is made again from its saved state, as Android does. */
    public Phone rotate() {
        ActivityController<? extends Activity> turned = stack.pop();
        Bundle state = new Bundle();
        turned.pause().saveInstanceState(state).stop().destroy();
        stack.push(Robolectric.buildActivity(turned.get().getClass(), turned.getIntent()).setup(state));
        return settle();
    }

    /** The activity on top. */
    public Activity activity() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) {
        String name = intent.getComponent().getClassName();
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (ActivityController<? extends Activity> controller : stack) {
                if (controller.get().getClass().getName().equals(name)) {
                    while (stack.peek() != controller) {
                        stack.pop().pause().stop().destroy();
                    }
                    controller.newIntent(intent).restart().resume();
                    return;
                }
            }
        }
        ActivityController<? extends Activity> below = stack.peek();
        if (below != null) {
            below.pause();
        }
        try {
            stack.push(Robolectric.buildActivity((Class<? extends Activity>) Class.forName(name), intent).setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("no activity " + name, e);
        }
        if (below != null) {
            below.stop();
        }
    }

    /** Follows the activities that the app started or finished. True when anything happened. */
    private boolean follow() {
        boolean changed = false;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            changed = true;
            ComponentName component = intent.getComponent();
            if (component == null) {
                ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
                if (info != null) {
                    component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
                }
            }
            if (component != null && component.getPackageName().equals(app.getPackageName())) {
                open(new Intent(intent).setComponent(component));
            } else {
                sent.add(intent);
            }
        }
        while (!stack.isEmpty() && stack.peek().get().isFinishing()) {
            changed = true;
            stack.pop().pause().stop().destroy();
            if (!stack.isEmpty()) {
                stack.peek().restart().resume();
            }
        }
        return changed;
    }

    /**
     * Lets the app run until it waits for the user: the main thread, the background threads, the
     * services and the activities it starts.
     */
    public Phone settle() {
        for (int round = 0; round < 200; round++) {
            ShadowLooper.idleMainLooper();
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
                    shadowOf(looper).idle();
                }
            }
            while (tasksRunning.get() > 0) {
                sleep(5);
            }
            boolean changed = Services.deliver(app) | follow();
            // one frame: layout, and posts due within it
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            if (!changed && tasksRunning.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle()) {
                break;
            }
        }
        return this;
    }

    /** Lets time pass, as a user who waits. */
    public Phone waitFor(Duration time) {
        for (long left = time.toMillis(); left > 0; left -= 250) {
            ShadowLooper.idleMainLooper(Math.min(left, 250), TimeUnit.MILLISECONDS);
            settle();
        }
        return this;
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The windows on screen, bottom first: the activity, then its dialogs and pop-ups. */
    public List<View> windows() {
        List<View> shown = new ArrayList<>();
        List<View> below = new ArrayList<>();
        for (ActivityController<? extends Activity> controller : stack) {
            below.add(controller.get().getWindow().getDecorView());
        }
        if (activity() != null) {
            shown.add(activity().getWindow().getDecorView());
        }
        List<View> views = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        for (View view : views) {
            Object owner = unwrap(view);
            if (view.isShown() && !below.contains(view) && (!(owner instanceof Activity) || owner == activity())) {
                shown.add(view);
            }
        }
        return shown;
    }

    private static Object unwrap(View view) {
        Object context = view.getContext();
        while (context instanceof android.content.ContextWrapper && !(context instanceof Activity)) {
            context = ((android.content.ContextWrapper) context).getBaseContext();
        }
        return context;
    }

    /**
     * The texts on screen, window by window, with the options menu, the latest toasts and the
     * app's notifications.
     */
    public String screen() {
        StringBuilder out = new StringBuilder();
        for (View window : windows()) {
            List<String> texts = new ArrayList<>();
            collect(window, texts);
            out.append("[").append(activity() != null && window == activity().getWindow().getDecorView()
                    ? activity().getClass().getSimpleName() : "window").append("] ")
                    .append(String.join(" | ", texts)).append('\n');
        }
        List<String> items = new ArrayList<>();
        for (MenuItem item : menuItems()) {
            items.add(String.valueOf(item.getTitle()));
        }
        if (!items.isEmpty()) {
            out.append("[menu] ").append(String.join(" | ", items)).append('\n');
        }
        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (int i = toastsSeen; i < toasts.size(); i++) {
            out.append("[toast] ").append((CharSequence) ReflectionHelpers.getField(shadowOf(toasts.get(i)), "text")).append('\n');
        }
        toastsSeen = toasts.size();
        for (Notification notification : notifications()) {
            out.append("[notification] ").append(notification.extras.getCharSequence(Notification.EXTRA_TITLE)).append(" | ")
                    .append(notification.extras.getCharSequence(Notification.EXTRA_TEXT)).append('\n');
        }
        return out.toString();
    }

    /** All texts on screen, in one string. */
    public String texts() {
        StringBuilder out = new StringBuilder();
        for (View window : windows()) {
            List<String> texts = new ArrayList<>();
            collect(window, texts);
            out.append(String.join("\n", texts)).append('\n');
        }
        return out.toString();
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        Document page = page(view);
        if (page != null) {
            texts.add(page.text());
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // one line a window: the lines of a text are joined with " / "
            texts.add(((TextView) view).getText().toString().trim().replaceAll("\\s*\\n\\s*", " / "));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** The visible items of the top activity's options menu. */
    private List<MenuItem> menuItems() {
        List<MenuItem> items = new ArrayList<>();
        Object panel = activity() == null ? null : ReflectionHelpers.callInstanceMethod(activity().getWindow(), "getPanelState",
                ReflectionHelpers.ClassParameter.from(int.class, Window.FEATURE_OPTIONS_PANEL),
                ReflectionHelpers.ClassParameter.from(boolean.class, false));
        Menu menu = panel == null ? null : ReflectionHelpers.getField(panel, "menu");
        if (menu != null) {
            for (int i = 0; i < menu.size(); i++) {
                if (menu.getItem(i).isVisible()) {
                    items.add(menu.getItem(i));
                }
            }
        }
        return items;
    }

    /**
     * Taps what is labelled so: a view's text or description (a list row gets an item click), a
     * link's text on a web page, a notification's text, or else an options menu item's title.
     * "long:" before the label long-presses it, for a context menu.
     */
    public Phone tap(String label) {
        boolean longPress = label.startsWith("long:");
        String text = longPress ? label.substring(5) : label;
        List<View> windows = windows();
        Collections.reverse(windows);
        for (View window : windows) {
            View view = find(window, text);
            if (view != null) {
                String url = link(view, text);
                if (url != null) {
                    tapLink((WebView) view, url);
                } else {
                    press(view, longPress);
                }
                return settle();
            }
        }
        for (Notification notification : notifications()) {
            if (text.contentEquals(notification.extras.getCharSequence(Notification.EXTRA_TEXT))) {
                try {
                    notification.contentIntent.send();
                } catch (PendingIntent.CanceledException e) {
                    throw new IllegalStateException(e);
                }
                return settle();
            }
        }
        if (scrollTo(text)) {
            return tap(label);
        }
        for (MenuItem item : menuItems()) {
            if (text.contentEquals(item.getTitle())) {
                activity().getWindow().getCallback().onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
                return settle();
            }
        }
        throw new IllegalArgumentException("nothing labelled '" + text + "' on screen:\n" + screen());
    }

    /** Scrolls a list or grid on screen to the row that shows the text, as a user does. */
    private boolean scrollTo(String text) {
        for (View window : windows()) {
            List<AbsListView> lists = new ArrayList<>();
            lists(window, lists);
            for (AbsListView list : lists) {
                for (int position = 0; position < list.getCount(); position++) {
                    View row = list.getAdapter().getView(position, null, list);
                    List<String> texts = new ArrayList<>();
                    if (!(position >= list.getFirstVisiblePosition() && position <= list.getLastVisiblePosition())
                            && rowTexts(row, texts).contains(text)) {
                        list.setSelection(position);
                        settle();
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static void lists(View view, List<AbsListView> lists) {
        if (view instanceof AbsListView && view.isShown()) {
            lists.add((AbsListView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                lists(((ViewGroup) view).getChildAt(i), lists);
            }
        }
    }

    private static List<String> rowTexts(View view, List<String> texts) {
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView) {
                texts.add(((TextView) view).getText().toString());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    rowTexts(((ViewGroup) view).getChildAt(i), texts);
                }
            }
        }
        return texts;
    }

    private static View find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        // a description may have several parts, e.g. "Local Radio, Navigate up"
        boolean matches = (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
                || Arrays.asList(String.valueOf(view.getContentDescription()).split(", ")).contains(text)
                || link(view, text) != null;
        // a disabled control takes no taps
        return matches && view.isEnabled() ? view : null;
    }

    /** The page of a WebView on screen (its corner in its window), from the HTML it was given; else null. */
    private static Document page(View view) {
        if (!(view instanceof WebView)) {
            return null;
        }
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View root = view.getRootView();
        ShadowWebView.LoadDataWithBaseURL data = at[0] >= 0 && at[1] >= 0 && at[0] < root.getWidth() && at[1] < root.getHeight()
                ? shadowOf((WebView) view).getLastLoadDataWithBaseURL() : null;
        return data == null ? null : Jsoup.parse(data.data, data.baseUrl == null ? "" : data.baseUrl);
    }

    /** The address of the link with this text on a WebView's page, or null. */
    private static String link(View view, String text) {
        Document page = page(view);
        for (Element link : page == null ? Collections.<Element>emptyList() : page.select("a[href]")) {
            if (link.text().equals(text)) {
                return link.absUrl("href");
            }
        }
        return null;
    }

    /** A finger on a link: the WebView's client decides where it goes, else the WebView loads it. */
    private static void tapLink(WebView web, String url) {
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, url));
        WebViewClient client = shadowOf(web).getWebViewClient();
        if (client == null || !client.shouldOverrideUrlLoading(web, url)) {
            web.loadUrl(url);
        }
    }

    /** Drags a finger across the middle of the top window: "left", "right" or "down". */
    public Phone swipe(String direction) {
        int dx = direction.equals("left") ? -1 : direction.equals("right") ? 1 : 0;
        int dy = direction.equals("down") ? 1 : 0;
        if (dx == 0 && dy == 0) {
            throw new IllegalArgumentException("no swipe '" + direction + "': left, right or down");
        }
        List<View> windows = windows();
        View window = windows.get(windows.size() - 1);
        long start = SystemClock.uptimeMillis();
        for (int i = 0; i <= 10; i++) {
            // from 30% before the middle to 30% past it, in 200 ms
            float along = (i - 5) * 0.06f;
            MotionEvent event = MotionEvent.obtain(start, start + i * 20,
                    i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE,
                    window.getWidth() * (0.5f + dx * along), window.getHeight() * (0.5f + dy * along), 0);
            window.dispatchTouchEvent(event);
            event.recycle();
        }
        // a second of frames drawn, as what the finger moved settles
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, window.getWidth()), Math.max(1, window.getHeight()), Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 60; frame++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            window.draw(canvas);
        }
        return settle();
    }

    private static void press(View view, boolean longPress) {
        View child = view;
        for (ViewParent parent = view.getParent(); parent instanceof View; parent = parent.getParent()) {
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(child);
                if (longPress) {
                    list.showContextMenuForChild(child);
                } else {
                    list.performItemClick(child, position, list.getItemIdAtPosition(position));
                }
                return;
            }
            child = (View) parent;
        }
        View target = view;
        while (!(longPress ? target.isLongClickable() : target.isClickable()) && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        if (longPress) {
            target.performLongClick();
        } else {
            target.performClick();
        }
    }

    /** Draws the screen, its dialogs on top, to a PNG file. */
    public void savePng(String path) throws IOException {
        List<View> windows = windows();
        if (windows.isEmpty()) {
            return;
        }
        View base = windows.get(0);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, base.getWidth()), Math.max(1, base.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        int[] origin = new int[2];
        base.getLocationOnScreen(origin);
        for (View window : windows) {
            int[] location = new int[2];
            window.getLocationOnScreen(location);
            int save = canvas.save();
            if (window != base && location[0] == 0 && location[1] == 0) {
                // a dialog without a position of its own is centred
                canvas.translate((base.getWidth() - window.getWidth()) / 2f, (base.getHeight() - window.getHeight()) / 2f);
            } else {
                canvas.translate(location[0] - origin[0], location[1] - origin[1]);
            }
            window.draw(canvas);
            canvas.restoreToCount(save);
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
