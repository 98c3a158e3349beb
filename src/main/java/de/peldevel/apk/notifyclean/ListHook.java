/*
 * Runs after a hooked method and removes icon views for notifications that the configuration
 * marks. It lazily loads the configuration, then finds the view container and the notification
 * list by reflection, using field and method names that vary by SDK level, and walks the list from
 * last to first. Rows of packages to hide are queued for removal. Rows of grouped packages are
 * queued only when the same package and id were met earlier in the walk. The collected package/id
 * keys, minus whitelisted packages, go to the configuration through setPackageList before the
 * queued views are removed from the container.
 */
package de.peldevel.apk.notifyclean;

import android.view.View;

import de.peldevel.apk.hook.util.HookBase;
import de.peldevel.apk.hook.util.Reflect;
import de.peldevel.apk.notifyclean.config.Constants;
import de.robv.android.xposed.XC_MethodHook;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * hook: remove notifications
 */

class ListHook extends HookBase {

	/**
	 * reference to xposed main module class
	 */
	final Xposed xposed;

    ListHook (Xposed xposed) {
        this.xposed = xposed;
    }

	@Override
	protected void afterHookedMethod (XC_MethodHook.MethodHookParam param) {
        try {
            // Xposed.config is a shared static cache; a failed load leaves it null, so the next
            // hooked call tries again.
            if (Xposed.config == null) {
                Xposed.config = ConfigLoader.loadConfig ();
            }
            // A disabled configuration leaves the list untouched; an exception from the service
            // check also ends the call.
            if (Xposed.config == null || Xposed.config.isDisabled ()) {
                return;
            }
        } catch (Throwable t) {
            return;
        }

        Object container = null;
	    try {
            try {
                container = Reflect.getField (param.thisObject, xposed.containerFieldName);
            } catch (Throwable t) {
                // ignored
            }
            // Without the container no view can be removed, so the walk is skipped entirely.
            if (container == null) {
                return;
            }

            Object notificationList = null;
            try {
                // Below 23 the data is a field of the hooked object, at 23 it is the first
                // argument, and above 23 it is read through an owner field. Above 20 the entries
                // method then turns it into the list whose size and elements are read.
                if (Xposed.sdkVersion < 23) {
                    notificationList = Reflect.getField (param.thisObject, xposed.notificationDataFieldName);
                } else if (Xposed.sdkVersion == 23) {
                    notificationList = param.args [0];
                } else {
                    notificationList = Reflect.getField (Reflect.getField (param.thisObject, xposed.dataOwnerFieldName), xposed.notificationDataFieldName);
                }
                if (Xposed.sdkVersion > 20) {
                    notificationList = Reflect.callMethod (notificationList, xposed.entriesMethodName, new Object [0]);
                }
            } catch (Throwable t) {
                // ignored
            }
            if (notificationList == null) {
                return;
            }

            ArrayList<View> notificationViews = new ArrayList<> ();

            // -1 marks an unknown size. With a size of 0 or less nothing is removed and
            // setPackageList is not called.
            int notificationCount = -1;
            try {
                // A null result throws on unboxing and is caught, leaving -1.
                notificationCount = ((Integer) Reflect.callMethod (notificationList, xposed.sizeMethodName, new Object [0]));
            } catch (Throwable t) {
                // ignored
            }

            if (notificationCount > 0) {
                // processed holds the keys already met in this walk; entryPackages collects the
                // keys reported to the configuration.
                HashSet<String> processed = new HashSet<> ();
                ArrayList<String> entryPackages = new ArrayList<> ();

                // walk the entries from last to first
                for (int i = 0, count = notificationCount; i < count; i++) {
                    Object rowCell = null;
                    try {
                        // Index count-i-1 walks from last to first; for size 3 it reads 2, 1, 0.
                        // Among duplicates, the highest index stays and lower ones are removed.
                        rowCell = Reflect.callMethod (notificationList, xposed.getMethodName, Xposed.intParamTypes, new Object [] {count-i-1});
                    } catch (Throwable t) {
                        rowCell = null;
                    }
                    if (rowCell == null) {
                        continue;
                    }

                    Object notification = null;
                    try {
                        notification = Reflect.getField (rowCell, Xposed.notificationField);
                    } catch (Throwable t) {
                        // ignored
                    }
                    // Rows without a notification object are skipped and add nothing to processed.
                    if (notification == null) {
                        continue;
                    }

                    String entryName;
                    try {
                        // Below 18 the package comes from a field, from 18 on from a getter.
                        if (Xposed.sdkVersion < 18) {
                            entryName = (String) Reflect.getField (notification, Xposed.pkgField);
                        } else {
                            entryName = (String) Reflect.callMethod (notification, xposed.getPackageNameMethod, new Object [0]);
                        }
                    } catch (Throwable t) {
                        entryName = null;
                    }

                    if (entryName != null) {
                        // Hiding wins: when shouldHideIcon holds, the row is queued even if the
                        // package is also grouped, and no id is read.
                        boolean doRemove = Xposed.config.isGrouped (entryName);
                        boolean reject = Xposed.config.shouldHideIcon (entryName);

                        if (reject || doRemove) {
                            Object iconView = null;
                            try {
                                iconView = Reflect.getField (rowCell, Xposed.rowFieldName);
                            } catch (Throwable t) {
                                // ignored
                            }

                            if (iconView != null) {
                                String iconKey = null;
                                boolean isDuplicate;

                                // allowed entries are only removed when package and id were seen before
                                if (!reject && doRemove) {
                                    try {
                                        int iconId;
                                        // The id comes from a field below 23 and from a method on
                                        // a nested object from 23 on. For example, package
                                        // com.example with id 5 gives the key com.example/5. Any
                                        // failure leaves iconKey null and the row is kept.
                                        if (Xposed.sdkVersion < 23) {
                                            iconId = (Integer) Reflect.getField (Reflect.getField (iconView, xposed.rowEntryFieldName), xposed.idFieldName);
                                        } else {
                                            iconId = (Integer) Reflect.callMethod (Reflect.getField (Reflect.getField (iconView, xposed.rowEntryFieldName), Xposed.rowFieldName), xposed.idMethodName, new Object [0]);
                                        }
                                        iconKey = entryName + "/" + iconId;
                                    } catch (Throwable t) {
                                        // ignored
                                    }
                                    if (iconKey != null) {
                                        // Example: indices 2, 1, 0 hold a/5, b/7, a/5; index 2
                                        // adds a/5 first, so index 0 finds it and is removed.
                                        isDuplicate = processed.contains (iconKey);
                                        // Whitelisted packages are still de-duplicated but left
                                        // out of the report; duplicates are reported too, so
                                        // entryPackages can hold a key more than once.
                                        if (!Constants.whitelist.contains (entryName)) {
                                            entryPackages.add (iconKey);
                                        }
                                    } else {
                                        isDuplicate = false;
                                    }
                                } else {
                                    isDuplicate = false;
                                }

                                if (reject || isDuplicate) {
                                    notificationViews.add ((View) iconView);
                                }
                                // For blocked rows and failed id lookups iconKey is null.
                                // Lookups only use non-null keys, so that entry matches nothing.
                                processed.add (iconKey);
                            }
                        }
                    }
                }

                String [] entryCopy = entryPackages.toArray (new String [entryPackages.size ()]);

                // Called whenever the count was positive, even with an empty array.
                Xposed.config.setPackageList (entryCopy);

                // Removal happens after the walk and after setPackageList; a failing removal is
                // skipped without stopping the rest.
                for (View removeView : notificationViews) {
                    try {
                        Reflect.callMethod (container, xposed.removeMethodName, Xposed.viewParamTypes, new Object [] {removeView});
                    } catch (Throwable t) {
                        // ignored
                    }
                }
            }

        } catch (Throwable t) {
            // ignored
        }

	}

}
