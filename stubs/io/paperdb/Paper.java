// Stand-in for the Paper key-value store's entry point (io.paperdb.Paper): init(Context) picks the
// folder filesDir/paper, book() hands out the book stored there.
package io.paperdb;

import android.content.Context;

import java.io.File;

public class Paper {
    private static File dir;

    public static void init(Context context) {
        dir = new File(context.getFilesDir(), "paper");
    }

    /** The default book; it reads the folder of the latest init at each call. */
    public static Book book() {
        return new Book();
    }

    static File dir() {
        return dir;
    }
}
