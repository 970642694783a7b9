package example;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the example game under Robolectric, the Android host on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class Main {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Main.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() {
        Robolectric.buildActivity(GameActivity.class).setup();
    }
}
