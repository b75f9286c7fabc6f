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
 * pick FILE | back | wait MILLIS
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
                default: throw new IllegalArgumentException("unknown step: " + line);
            }
            host.settle(2500);
            System.out.println("== " + (++n) + " " + line.trim() + "\n" + host.screen());
            host.shot(new File(screens, String.format("%02d-%s.png", n, w[0])));
            org.robolectric.shadows.ShadowToast.reset();
        }
    }
}
