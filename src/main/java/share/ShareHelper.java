package share;

import android.content.Context;
import android.content.Intent;

/**
 * Hands a text to the apps that can send it.
 */
public final class ShareHelper {
    private ShareHelper() {
    }

    public static void share(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(intent, null));
    }
}
