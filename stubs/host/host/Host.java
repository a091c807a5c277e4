// Stand-in for the headset's shell (not a real device): boots the app under Robolectric with stubs/api and
// follows one command a line from standard input: screen, click, back, type, wait, start, broadcast, install,
// owner, offline, quit.
package host;

import android.content.ComponentName;
import android.content.Intent;

import com.sysaza.agent.AgentService;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class Host {
    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(Session.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Session {
        @Test
        public void run() throws Exception {
            org.robolectric.shadows.ShadowLog.stream = System.err;
            // the stand-in headset is a Pico headset
            org.robolectric.shadows.ShadowBuild.setBrand("Pico");
            Device device = new Device();
            device.printer = System.out::println;
            // the headset has the menu app at the API's latest version
            device.install("com.NextWorld.NextWorldMenu", "1.2.0");
            device.boot();
            for (int i = 0; i < 50 && (AgentService.getInstance() == null || !AgentService.getInstance().isReady()); i++) {
                device.waitFor(100);
            }
            device.waitFor(2500);
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            boolean any = false;
            String line;
            while ((line = in.readLine()) != null) {
                String[] words = line.trim().split("\\s+");
                if (words[0].isEmpty()) {
                    continue;
                }
                any = true;
                if (words[0].equals("quit")) {
                    break;
                }
                command(device, words, line.trim());
            }
            if (!any) {
                device.screen().forEach(System.out::println);
            }
            device.stop();
        }
    }

    static void command(Device device, String[] words, String line) {
        String rest = line.substring(words[0].length()).trim();
        switch (words[0]) {
            case "screen":
                device.screen().forEach(System.out::println);
                break;
            case "click":
                System.out.println(device.click(rest) ? "clicked " + rest : "not found: " + rest);
                break;
            case "back":
                device.back();
                break;
            case "type":
                System.out.println(device.type(rest) ? "typed " + rest : "no text field");
                break;
            case "owner":
                device.owner();
                break;
            case "offline":
                device.offline();
                break;
            case "wait":
                device.waitFor(Long.parseLong(rest));
                break;
            case "start":
                device.open(extras(new Intent().setComponent(new ComponentName(device.app, "com.sysaza.agent." + words[1])), words));
                device.pump();
                break;
            case "broadcast":
                device.app.sendBroadcast(extras(new Intent(words[1]), words));
                device.pump();
                break;
            case "install":
                device.install(words[1], words.length > 2 ? words[2] : "1.0");
                break;
            default:
                System.out.println("unknown command: " + words[0]);
        }
    }

    static Intent extras(Intent intent, String[] words) {
        for (int i = 2; i < words.length; i++) {
            int eq = words[i].indexOf('=');
            if (eq > 0) {
                intent.putExtra(words[i].substring(0, eq), words[i].substring(eq + 1));
            }
        }
        return intent;
    }
}
