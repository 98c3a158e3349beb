/*
 * Reads a raw resource, looked up by name in the application's package, as UTF-8 text and returns
 * it as one string, or null when no resource has that name.
 */
package de.peldevel.apk.notifyclean.dialog;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class ResourceTextReader {
    public static String readRawText(final Context context, String resName) throws IOException {
    	String breakChar = "";
    	// A leading "-" is stripped and adds a <br> after every line. Without it, lines are joined
    	// with nothing between them, because readLine drops the line ends.
    	if (resName.startsWith("-")) {
    		breakChar = "<br>";
    		resName = resName.substring(1);
    	}
        final int resId = context.getApplicationContext().getResources().getIdentifier(resName, "raw", context.getApplicationContext().getPackageName());
        if (resId != 0) {
            final InputStream raw = context.getApplicationContext().getResources().openRawResource(resId);
            final BufferedReader reader = new BufferedReader(new InputStreamReader(raw, "UTF-8"));
            String line = "";
            final StringBuffer text = new StringBuffer();
            while ((line = reader.readLine()) != null) {
                text.append(line + breakChar);
            }
            reader.close();
            return text.toString();
        } else {
            return null;
        }
    }
}
