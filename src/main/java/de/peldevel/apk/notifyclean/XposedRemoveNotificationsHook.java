/*
 * After a hooked method runs, walks the notification list of the hooked object and expands each
 * row whose package has the 262144 flag in its extended flags. Below SDK 21 the list is a field of
 * the hooked object; from 21 on it comes from a getter on the object held in that field. Each
 * reflective read swallows its own failure, so an unreadable row is skipped. A failure while
 * checking the flags ends the whole walk.
 */
package de.peldevel.apk.notifyclean;

import de.peldevel.apk.common.util.AndroidUtils;
import de.peldevel.apk.hook.util.HookBase;
import de.peldevel.apk.hook.util.Reflect;
import de.robv.android.xposed.XC_MethodHook;

class XposedRemoveNotificationsHook extends HookBase {
	final Xposed xposed;

	XposedRemoveNotificationsHook(final Xposed xposed) {
		super();
		this.xposed = xposed;
	}
	
	protected void afterHookedMethod(XC_MethodHook.MethodHookParam param) {
		try {
			if (Xposed.config == null)
				Xposed.config = ConfigLoader.loadConfig();

			if (Xposed.config == null || Xposed.config.isDisabled()) 
				return;
			
			Object list = null;
			try {
				if (Xposed.sdkVersion < 21) {
					list = Reflect.getField(param.thisObject, this.xposed.listField);
				} else {
					Object notificationData = Reflect.getField(param.thisObject, this.xposed.listField);
					list = Reflect.callMethod(notificationData, this.xposed.getListMethod);
				}
			} catch (Throwable e) { /*ignore*/ }
			
			if (list != null) {
				// size stays -1 if the size call fails, so the walk is skipped, as it is for an
				// empty list.
				int size = -1;
				try {
					size = (Integer)Reflect.callMethod(list, this.xposed.sizeMethod);
				} catch (Throwable e) { /*ignore*/ }
				if (size > 0) {
					
					// walk the list from the last item to the first
					for (int i = 0; i < size; i++) {
						Object item = null;
						try {
							// The index size - i - 1 goes from size - 1 down to 0; for a size of 3
							// it reads items 2, 1 and 0 in that order.
							item = Reflect.callMethod(list, this.xposed.getItemMethod, Xposed.intParamTypes, new Object[] {size - i - 1});
						} catch (Throwable e) { /*ignore*/ }
						
						if (item != null) {
							Object entry = null;
							try {
								entry = Reflect.getField(item, this.xposed.notificationField);
							} catch (Throwable e) { /*ignore*/ }
							if (entry != null) {
								String packageName = null;
								try {
									if (Xposed.sdkVersion < 18) {
										packageName = (String)Reflect.getField(entry, Xposed.pkgField);
									} else {
										packageName = (String)Reflect.callMethod(entry, this.xposed.getPackageNameMethod);
									}
								} catch (Throwable e) { /*ignore*/ }
								try {
									// Any throw from getExtendedFlags or hasFlag reaches the catch
									// below, which returns at once and leaves the remaining rows
									// unvisited.
									if (packageName != null && AndroidUtils.hasFlag(Xposed.config.getExtendedFlags(packageName), 262144)) {
										
						        		// Before API 19, expandView is called on the hooked
						        		// object with the row and true. From 19, the row's root
						        		// view gets the expand call, whose method changes at
						        		// API 21.
						        		if (Xposed.sdkVersion < 19) {
											try {
												Reflect.callMethod(param.thisObject, this.xposed.expandViewMethod, item, Boolean.valueOf(true));
											} catch (Throwable e) { /*ignore*/ }
							        	} else {
							        		Object rootView = null;
											try {
												rootView = Reflect.getField(item, this.xposed.rootViewField);
											} catch (Throwable e) { /*ignore*/ }
							        		if (rootView != null) {
												try {
													if (Xposed.sdkVersion < 21) {
														Reflect.callMethod(rootView, this.xposed.setUserExpandedMethod, Xposed.booleanType, new Object[] {Boolean.valueOf(true)});
													} else {
														Reflect.callMethod(rootView, this.xposed.setSystemExpandedMethod, Xposed.booleanType, new Object[] {Boolean.valueOf(true)});
													}
												} catch (Throwable e) { /*ignore*/ }	
							        		}
							        	}
									}
								} catch (Throwable e) {
									return;
								}
							}
						}
					}
				}
			}
		} catch (Throwable t) { /*ignore*/ }
	}
}
