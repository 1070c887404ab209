/*
 * Runs the example end to end. main joins the command-line words into whole commands and passes
 * them to Session, which JUnit runs under Robolectric, through a newline-joined system property.
 * Session starts the local game server on the port of the SDK's wy_server_url and builds
 * ExampleGameActivity. It waits up to 15 s for the SDK's first dialog, then runs commands from the
 * property, or from stdin when the property is empty. After tap, game, paylink, wait and screen,
 * settle idles the main looper, relays activities started for a result, and prints the screen and
 * any new toast. The server is stopped in a finally block whatever happens.
 */
package com.lorlenix.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.lorlenix.standin.StandInGameServer;
import com.lorlenix.wygamesdk.utils.ResourceUtils;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The start of the example: runs ExampleGameActivity under Robolectric (the Android host here) against the stand-in
 * game server, prints what a person would see and runs commands, one per argument or, without arguments, one per
 * line of stdin: tap ID, type ID TEXT, game pay|role|logout|switch|share|ad|exit|login, paylink, sms PHONE, screen,
 * wait MS, quit.
 */
public class ExampleRun {
    /**
     * Words that start a new command when they stand alone as an argument; any other argument is
     * glued onto the command before it.
     */
    private static final List<String> VERBS = Arrays.asList("tap", "type", "game", "paylink", "sms", "screen", "wait", "quit");

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // the session runs in Robolectric's own class loader: hand it the commands through a property
        List<String> commands = new ArrayList<>();
        for (String a : args) {
            // An argument starts a new command if it contains a space, is a verb or comes first;
            // e.g. args tap, ok, type, name, Bob become "tap ok" and "type name Bob".
            if (a.trim().contains(" ") || VERBS.contains(a) || commands.isEmpty()) commands.add(a.trim());
            else commands.set(commands.size() - 1, commands.get(commands.size() - 1) + " " + a);
        }
        // With no arguments the property is empty, which Session reads as "use stdin".
        System.setProperty("example.commands", String.join("\n", commands));
        Result result = JUnitCore.runClasses(Session.class);
        for (Failure f : result.getFailures()) System.out.println("[run] failed: " + f.getTrace());
        System.out.println(result.wasSuccessful() ? "[run] done" : "[run] ended with errors");
        System.exit(result.wasSuccessful() ? 0 : 1); // ends the threads the SDK and the server leave
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Session {
        private ExampleGameActivity game;
        private StandInGameServer server;
        /**
         * The toast count already reported, so settle prints the latest toast only when the count
         * has grown.
         */
        private int toasts;
        /**
         * The screen text printed last; settle compares against it to print "(unchanged)", and the
         * screen command empties it to force a full reprint.
         */
        private String shown = "";

        @Test
        public void play() throws Exception {
            // the port of the SDK's host setting wy_server_url
            server = StandInGameServer.start(Uri.parse(ResourceUtils.getString(ResourceUtils.getResId("wy_server_url", "string"))).getPort());
            server.fbRewardedPlacementId = "example-rewarded"; // the game's server hands out its rewarded ad placement
            try {
                // setup() drives create, start and resume, so the SDK init and the login chain in
                // ExampleGameActivity.onCreate begin here.
                game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
                // Init runs off the main thread, so the looper is idled until some dialog shows;
                // after 15 s it gives up without failing the run.
                waitFor(15000, () -> shownDialog() != null);
                settle();
                String given = System.getProperty("example.commands", "");
                // Only one source is used: stdin when the property is empty, otherwise the listed
                // lines; the other variable stays null.
                BufferedReader in = given.isEmpty() ? new BufferedReader(new InputStreamReader(System.in)) : null;
                List<String> lines = in == null ? Arrays.asList(given.split("\n")) : null;
                for (int i = 0; ; i++) {
                    // A null line ends the session, whether stdin was closed or the list ran out.
                    String line = in != null ? in.readLine() : i < lines.size() ? lines.get(i) : null;
                    if (line == null || !run(line.trim())) break;
                }
            } finally {
                server.stop();
            }
        }

        /** Runs one command; false on quit. */
        private boolean run(String line) throws Exception {
            if (line.isEmpty()) return true;
            System.out.println("> " + line);
            // Splits into at most three parts, so typed text keeps its spaces, e.g. "type name Big
            // Bob" gives [type, name, Big Bob].
            String[] w = line.split("\\s+", 3);
            switch (w[0]) {
                case "tap":
                case "type":
                    View v = view(w[1]);
                    if (v == null) System.out.println("[run] no view " + w[1]);
                    else if (w[0].equals("tap")) v.performClick();
                    else ((TextView) v).setText(w.length > 2 ? w[2] : "");
                    // type returns before settle, so typing prints no screen; the next tap shows
                    // the result.
                    if (w[0].equals("type")) return true;
                    break;
                case "game":
                    game(w[1]);
                    break;
                case "paylink":
                    payLink();
                    break;
                case "sms":
                    // Reads the code straight from the server, and, like type, skips settle.
                    System.out.println("[server] last SMS code to " + w[1] + ": " + StandInGameServer.lastSmsCode(w[1]));
                    return true;
                case "wait":
                    // Idles the looper for the given milliseconds of real time; the extra second
                    // on the limit keeps waitFor from stopping before end has passed.
                    long end = System.currentTimeMillis() + Long.parseLong(w[1]);
                    waitFor(Long.parseLong(w[1]) + 1000, () -> System.currentTimeMillis() > end);
                    break;
                case "screen":
                    shown = "";
                    break;
                case "quit":
                    return false;
                default:
                    System.out.println("[run] unknown command: " + line);
                    return true;
            }
            settle();
            return true;
        }

        private void game(String call) {
            switch (call) {
                case "login": game.login(); break;
                case "pay": game.pay(); break;
                case "role": game.commitRoleInfo(); break;
                case "logout": game.logout(); break;
                case "switch": game.switchAccount(); break;
                case "share": game.facebookShare(); break;
                case "ad": game.showAd(); break;
                case "exit": game.exit(); break;
                default: System.out.println("[run] unknown game call: " + call);
            }
        }

        /** The player on the h5 pay page: follows its pay link, then its link back to the game, as WebPayFragment sees it. */
        private void payLink() throws Exception {
            // The pay page is the last URL loaded by the first WebView found under the shown
            // dialog or the game screen. Robolectric's WebView does not fetch pages, so the page
            // is fetched here over HTTP.
            WebView web = find(root(), WebView.class);
            String page = web == null ? null : shadowOf(web).getLastLoadedUrl();
            if (page == null) {
                System.out.println("[run] no pay page open");
                return;
            }
            String html = get(page);
            // Follows the link with id pay if there is one, then looks for the link with id return
            // in whichever page was fetched last.
            Matcher pay = Pattern.compile("id=\"pay\" href=\"([^\"]+)\"").matcher(html);
            if (pay.find()) html = get(pay.group(1));
            Matcher back = Pattern.compile("id=\"return\" href=\"([^\"]+)\"").matcher(html);
            if (back.find()) {
                System.out.println("[h5] back to the game: " + back.group(1));
                // Gives the page's WebViewClient the navigation to the return URL, as a device
                // WebView would report it.
                shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, back.group(1));
            }
        }

        private String get(String url) throws Exception {
            try (InputStream s = new URL(url).openStream()) {
                String html = new String(s.readAllBytes(), StandardCharsets.UTF_8);
                // The printed copy has tags stripped and whitespace collapsed onto one line; the
                // raw HTML is returned for link matching.
                System.out.println("[h5] " + url + ": " + html.replaceAll("<[^>]+>", " ").replaceAll("\\s+", " ").trim());
                return html;
            }
        }

        /** Runs each activity the game's screen started for a result (sign-in pages), as the device would, and hands its result back. */
        private void forwardResults(Activity from) {
            ShadowActivity.IntentForResult r;
            // Drains every activity started for a result; an intent with no explicit component
            // can't be built here and is skipped.
            while ((r = shadowOf(from).getNextStartedActivityForResult()) != null) {
                if (r.intent.getComponent() == null) continue;
                try {
                    // Loads the target class by name and sets it up with the original intent, as a
                    // launch on the device would.
                    Activity a = Robolectric.buildActivity(Class.forName(r.intent.getComponent().getClassName()).asSubclass(Activity.class), r.intent).setup().get();
                    shadowOf(Looper.getMainLooper()).idle();
                    // Recurses first, so results from pages this page started reach it before its
                    // own result is read.
                    forwardResults(a);
                    System.out.println("[run] " + a.getClass().getSimpleName() + " answered " + shadowOf(a).getResultCode());
                    // receiveResult hands the page's result code and data to from's
                    // onActivityResult.
                    shadowOf(from).receiveResult(r.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
                } catch (ClassNotFoundException e) {
                    System.out.println("[run] no activity " + r.intent.getComponent());
                }
            }
        }

        private Dialog shownDialog() {
            // Only the most recently created dialog is checked, so an older dialog still showing
            // behind it is not found.
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() ? d : null;
        }

        private View root() {
            Dialog d = shownDialog();
            // Falls back to the game's content view when no dialog is showing.
            return d != null ? d.getWindow().getDecorView() : game.findViewById(android.R.id.content);
        }

        private View view(String idName) {
            // Resolves the id name through the SDK's resources; an unknown name gives 0 and so no
            // view.
            int id = ResourceUtils.getResId(idName, "id");
            View v = id == 0 ? null : root().findViewById(id);
            // A view outside root, such as the ball or sidebar on the game's content while a
            // dialog shows, is looked up in the game window's whole decor view.
            return v != null ? v : id == 0 ? null : game.getWindow().getDecorView().findViewById(id);
        }

        private static <T> T find(View v, Class<T> type) {
            // Depth-first and pre-order, so the first match in child order wins.
            if (type.isInstance(v)) return type.cast(v);
            for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
            return null;
        }

        /** Lets the SDK work until the screen stays the same for a second (6 s at most), then prints it if it changed, and new toasts. */
        private void settle() {
            // One-element arrays let the lambda update these values.
            String[] last = {screen()};
            long[] since = {System.currentTimeMillis()};
            waitFor(6000, () -> {
                // Relaying on every poll lets a sign-in page's result reach the SDK without
                // waiting for another command.
                forwardResults(game);
                String s = screen();
                if (!s.equals(last[0])) {
                    last[0] = s;
                    since[0] = System.currentTimeMillis();
                }
                // Done once the text has held for over a second; e.g. a change 2.3 s into the wait
                // ends it at about 3.3 s, and waitFor still stops at 6 s if the screen keeps
                // changing.
                return System.currentTimeMillis() - since[0] > 1000;
            });
            // Uses print rather than println, because each screen line already ends with a
            // newline.
            System.out.print(last[0].equals(shown) ? "[screen] (unchanged)\n" : last[0]);
            shown = last[0];
            // Prints only the latest toast's text, even if several toasts appeared since the last
            // settle.
            if (ShadowToast.shownToastCount() > toasts) System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
            toasts = ShadowToast.shownToastCount();
        }

        /** The visible texts of the shown dialog, else of the game's screen, with the id to tap or type into. */
        private String screen() {
            StringBuilder sb = new StringBuilder();
            print(root(), sb);
            return sb.toString();
        }

        private void print(View v, StringBuilder sb) {
            // A hidden view hides its whole subtree, because the method returns before visiting
            // the children.
            if (v.getVisibility() != View.VISIBLE) return;
            // Only ids whose top byte is 0x7f get a name, so framework ids and generated ids print
            // no name.
            String id = v.getId() > 0 && (v.getId() >>> 24) == 0x7f ? v.getResources().getResourceEntryName(v.getId()) : null;
            // An EditText is marked as a type target and any other view with a click listener as a
            // tap target; a view with no named id gets no mark.
            String act = id == null ? "" : v instanceof EditText ? " (type " + id + " ...)" : v.hasOnClickListeners() ? " (tap " + id + ")" : "";
            if (v instanceof TextView) {
                TextView t = (TextView) v;
                // Text wins over hint, and multi-line text is folded onto one line with " | "
                // between the lines.
                String text = t.getText().length() > 0 ? "\"" + t.getText().toString().trim().replace("\n", " | ") + "\"" : t.getHint() != null ? "hint \"" + t.getHint() + "\"" : "";
                if (!text.isEmpty() || !act.isEmpty()) sb.append("[screen] ").append(id == null ? "" : id + " ").append(text).append(act).append('\n');
            } else if (!act.isEmpty()) {
                CharSequence d = v.getContentDescription();
                sb.append("[screen] ").append(id).append(d == null ? "" : " [" + d + "]").append(act).append('\n');
            } else if (v instanceof WebView && shadowOf((WebView) v).getLastLoadedUrl() != null) {
                sb.append("[screen] web page ").append(shadowOf((WebView) v).getLastLoadedUrl()).append('\n');
            }
            for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), sb);
        }

        /** Runs the main looper (its clock too) until done, as SdkTestBase.waitFor does. */
        private static void waitFor(long ms, BooleanSupplier done) {
            // Each pass moves the looper's clock 100 ms forward and sleeps 10 ms of real time, so
            // posted delays run much faster than wall time while other threads still get to run.
            long end = System.currentTimeMillis() + ms;
            while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
            // A final idle runs whatever is already due, even when the time limit ran out.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
