package de.peldevel.apk.notifyclean.dialog;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class ResourceTextReader {
    /**
     * Reads a raw resource as UTF-8 text and returns null if no raw resource has that name. With a
     * leading "-", for example "-license", it reads "license" and puts <br> after every line.
     * Without it, lines are joined with no separator, because readLine drops the line ends.
     */
    public static String readRawText(final Context context, String resName) throws IOException {
    	String breakChar = "";
    	if (resName.startsWith("-")) {
    		breakChar = "<br>";
    		resName = resName.substring(1);
    	}
        final int nId = context.getApplicationContext().getResources().getIdentifier(resName, "raw", context.getApplicationContext().getPackageName());
        if (nId != 0) {
            final InputStream raw = context.getApplicationContext().getResources().openRawResource(nId);
            final BufferedReader str = new BufferedReader(new InputStreamReader(raw, "UTF-8"));
            String s = "";
            final StringBuffer res = new StringBuffer();
            while ((s = str.readLine()) != null) {
                res.append(s + breakChar);
            }
            str.close();
            return res.toString();
        } else {
            return null;
        }
    }
}
