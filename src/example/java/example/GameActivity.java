package example;

import android.app.Activity;
import android.os.Bundle;

/**
 * The game's part: an Activity that hands its lifecycle to the SDK.
 */
public class GameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println("game: onCreate");
    }
}
