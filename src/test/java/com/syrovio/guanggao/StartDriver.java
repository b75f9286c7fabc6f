package com.syrovio.guanggao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/**
 * The start command: runs the app from its launcher under Robolectric with the stand-in server and
 * poster machine, follows the steps file named by -Dsteps, and after each step prints the screen and
 * saves a PNG to target/screens. Steps, one a line ('#' comments):
 * launch LAT LNG | type ID TEXT | tap ID | tab N (the main screen's tab) | code ID PHONE (types the SMS code the server logged) |
 * pick FILE | back | wait MILLIS | camera [TEXT] (the camera sees a QR code of TEXT, or no code) |
 * press LABEL (a button of the dialog) | row ID N (taps row N of a list) |
 * page ID N (ViewPager ID shows page N) | touch ID N (a finger taps row N of the list on screen) |
 * js ID URL (the page in WebView ID goes to URL) | loaded ID (its page loaded) | script ID (the page answers the app's last script) |
 * bind POSTER_ID (the logged-in user has bound that machine) |
 * push CODE [URL [TITLE]] (the push service tells the app a notification with these extra parameters was opened) | start ACTIVITY [NAME=TEXT|NAME=int:N ...] (the host
 * opens a screen nothing in the app opens; ext:PATH is a path in the phone's storage) | fragment NAME (shows that fragment on a bare screen) |
 * swipe ID N (swipes row N away) | store FILE PATH (copies a file or folder into the phone's storage)
 * text LABEL (taps that text) | drag ID FROM TO (drags row FROM onto row TO) | menu ID N (swipes row N open, taps its menu) |
 * pull ID (pulls the list down to refresh) | wheel ID N (turns the picker's wheel to item N) | frames (videos on storage decode a frame) |
 * content ID N (taps row N of a list with swipe menus on its content)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartDriver {
    @Test
    public void run() throws Exception {
        Host.startServices();
        Host host = new Host();
        List<String> steps = Files.readAllLines(new File(System.getProperty("steps")).toPath());
        File screens = new File(System.getProperty("screenshot.dir", "target/screens"));
        int n = 0;
        for (String line : steps) {
            String[] w = line.trim().split("\\s+", 3);
            if (w[0].isEmpty() || w[0].startsWith("#")) continue;
            switch (w[0]) {
                case "launch": host.launch(Double.parseDouble(w[1]), Double.parseDouble(w[2])); break;
                case "type": host.type(w[1], w[2]); break;
                case "tap": host.tap(w[1]); break;
                case "tab": ((android.widget.TabHost) host.view("tabHost")).setCurrentTab(Integer.parseInt(w[1])); break;
                case "code": host.type(w[1], Host.smsCode(w[2])); break;
                case "pick": host.pick(new File(w[1])); break;
                case "back": host.top().onBackPressed(); break;
                case "wait": host.settle(Long.parseLong(w[1])); break;
                case "camera": Host.camera(w.length > 1 ? w[1] : ""); break;
                case "press": host.press(w[1]); break;
                case "row": host.row(w[1], Integer.parseInt(w[2])); break;
                case "page": ((android.support.v4.view.ViewPager) host.view(w[1])).setCurrentItem(Integer.parseInt(w[2]), false); break;
                case "touch": host.touchRow(w[1], Integer.parseInt(w[2])); break;
                case "js": host.navigate(w[1], w[2]); break;
                case "loaded": host.loaded(w[1]); break;
                case "script": host.script(w[1]); break;
                case "bind": Host.api("/api/poster/addone?is_add=1&poster_id=" + w[1] + "&uid=" + com.blankj.utilcode.util.SPUtils.getInstance().getString("Uid")); break;
                case "push": { String[] a = (line.trim() + "  ").split("\\s+", 4); host.push(a[1], a.length > 2 ? a[2] : "", a.length > 3 ? a[3].trim() : ""); break; }
                case "start": host.start(w[1], w.length > 2 ? w[2].split("\\s+") : new String[0]); break;
                case "fragment": host.fragment(w[1]); break;
                case "swipe": host.swipe(w[1], Integer.parseInt(w[2])); break;
                case "store": Host.store(new File(w[1]), w[2]); break;
                case "text": host.tapText(line.trim().substring(5)); break;
                case "drag": { String[] a = w[2].split("\\s+"); host.drag(w[1], Integer.parseInt(a[0]), Integer.parseInt(a[1])); break; }
                case "menu": host.menu(w[1], Integer.parseInt(w[2])); break;
                case "pull": host.pull(w[1]); break;
                case "wheel": host.wheel(w[1], Integer.parseInt(w[2])); break;
                case "frames": Host.videoFrames(); break;
                case "content": host.tapRow(w[1], Integer.parseInt(w[2])); break;
                default: throw new IllegalArgumentException("unknown step: " + line);
            }
            host.settle(2500);
            System.out.println("== " + (++n) + " " + line.trim() + "\n" + host.screen());
            host.shot(new File(screens, String.format("%02d-%s.png", n, w[0])));
            org.robolectric.shadows.ShadowToast.reset();
        }
    }
}
