package de.peldevel.apk.lib.xposed;

import android.os.Environment;

import java.io.File;

/**
 * Where the service in system_server keeps its log, recorded and learned id files.
 */
public class StoragePaths {

	/** The system's own data folder, writable by system_server: /data/system on a device. */
	public static final String baseDir = Environment.getDataDirectory() + File.separator + "system";
}
