/*
 * Xposed hook with two phases. initZygote records the module path and, on Lollipop and later,
 * installs system-wide colour replacements and layout hooks taken from the app's shared
 * preferences. handleInitPackageResources runs for each package's resources but acts only on
 * targetPackage. There it lazily loads a NotifyCleanService config and replaces boolean, integer,
 * string, drawable and colour resources according to that config's modes. The final String fields
 * are resource packages, types and names assembled from AlphabetLetters fragments. Several of them
 * embed earlier fields, so their textual order matters.
 */
package de.peldevel.apk.notifyclean;

import android.content.res.XModuleResources;
import android.content.res.XResources;
import android.graphics.Color;
import android.os.Build;

import de.peldevel.apk.notifyclean.config.AlphabetLetters;
import de.peldevel.apk.notifyclean.config.Constants;
import de.robv.android.xposed.IXposedHookInitPackageResources;
import de.robv.android.xposed.IXposedHookZygoteInit;
import de.robv.android.xposed.XSharedPreferences;
import de.robv.android.xposed.callbacks.XC_InitPackageResources;

import java.util.Locale;

public class Xreszs
        implements IXposedHookInitPackageResources, IXposedHookZygoteInit {

    /**
     * Shared source of the letter fragments for every assembled name below. Being static, it
     * exists before any instance field initialiser reads it.
     */
    static final AlphabetLetters constants = new AlphabetLetters();
    /**
     * Captured at class load and compared with API levels in both hooks. The Lollipop checks use
     * >=, while the ticker branch accepts only levels above KITKAT_WATCH and below M, that is 21
     * and 22.
     */
    static int sdkVersion = Build.VERSION.SDK_INT;
    /**
     * Set by initZygote and later passed to XModuleResources.createInstance. It stays null until
     * initZygote has run.
     */
    private static String modulePath = null;
    /**
     * Config cached after the first non-null ConfigLoader.loadConfig() result. While it remains
     * null, every call for the target package tries loading again.
     */
    private static NotifyCleanService themeInfo = null;


    final boolean disabled = false;
    final String appName = "NotifyClean";
    final String packagePrefix = "example.apk.";
    /**
     * Locale.ENGLISH keeps the lowercase result independent of the device locale, e.g.
     * "example.apk." + "notifyclean" = "example.apk.notifyclean". Used as the package for
     * getAppIdentifier lookups.
     */
    final String appPackage = this.packagePrefix + this.appName.toLowerCase(Locale.ENGLISH);
    /**
     * Package that receives the badge replacements and every system-wide colour replacement and
     * layout hook. targetPackage embeds this value, so it must be initialised before that field.
     */
    final String resourcePackage = new StringBuilder()
            .append(constants.partZ)
            .append(constants.partM)
            .append(constants.partW)
            .append(constants.partI)
            .append(constants.partL)
            .append(constants.partR)
            .append(constants.partW)
            .toString();
    /**
     * Only resource loading for the package with exactly this name is modified. The name is built
     * from partX, partL, partN, then resourcePackage between two partUpperA fragments, then six
     * more fragments.
     */
    final String targetPackage = new StringBuilder()
            .append(constants.partX)
            .append(constants.partL)
            .append(constants.partN)
            .append(constants.partUpperA)
            .append(this.resourcePackage)
            .append(constants.partUpperA)
            .append(constants.partH)
            .append(constants.partB)
            .append(constants.partH)
            .append(constants.partG)
            .append(constants.partV)
            .append(constants.partN)
            .append(constants.partF)
            .append(constants.partR)
            .toString();
    /**
     * Common stem reused by keyPrefix, secondaryColorName, iconName, darkIconKey and the drawable
     * base name built in handleInitPackageResources.
     */
    final String resourceBase = new StringBuilder()
            .append(constants.partM)
            .append(constants.partL)
            .append(constants.partG)
            .append(constants.partR)
            .append(constants.partU)
            .append(constants.partR)
            .append(constants.partX)
            .append(constants.partZ)
            .append(constants.partG)
            .append(constants.partR)
            .append(constants.partL)
            .append(constants.partM)
            .toString();
    /**
     * Resource type argument for both boolean replacements. One is gated by the numbers mode and
     * one by the ticker mode.
     */
    final String overlayViewId = new StringBuilder()
            .append(constants.partY)
            .append(constants.partL)
            .append(constants.partL)
            .append(constants.partO)
            .toString();
    /**
     * Resource type argument for the replacement named badgeOneName, whose value is the integer
     * 99.
     */
    final String badgeId = new StringBuilder()
            .append(constants.partR)
            .append(constants.partM)
            .append(constants.partG)
            .append(constants.partV)
            .append(constants.partT)
            .append(constants.partV)
            .append(constants.partI)
            .toString();
    /**
     * Resource type argument for the replacement named badgeManyName, whose value is the string
     * "99+".
     */
    final String badgeTextId = new StringBuilder()
            .append(constants.partH)
            .append(constants.partG)
            .append(constants.partI)
            .append(constants.partR)
            .append(constants.partM)
            .append(constants.partT)
            .toString();
    /**
     * Resource type argument shared by all four drawable and colour replacements on the target
     * package: the mode icon, the secondary colour and both darkKeyBase entries.
     */
    final String colorTargetId = new StringBuilder()
            .append(constants.partW)
            .append(constants.partI)
            .append(constants.partZ)
            .append(constants.partD)
            .append(constants.partZ)
            .append(constants.partY)
            .append(constants.partO)
            .append(constants.partV)
            .toString();
    /**
     * Resource type passed to hookSystemWideLayout for each entry in initZygote's layouts array.
     */
    final String layoutName = new StringBuilder()
            .append(constants.partO)
            .append(constants.partZ)
            .append(constants.partB)
            .append(constants.partL)
            .append(constants.partF)
            .append(constants.partG)
            .toString();
    /**
     * Resource type for the system-wide colour replacements in initZygote.
     */
    final String colorType = new StringBuilder()
            .append(constants.partX)
            .append(constants.partL)
            .append(constants.partO)
            .append(constants.partL)
            .append(constants.partI)
            .toString();
    final String idType = new StringBuilder()
            .append(constants.partR)
            .append(constants.partW)
            .toString();
    /**
     * Name of the boolean resource that is set to true whenever the numbers mode is above zero.
     */
    final String overlayFileName = new StringBuilder()
            .append(constants.partX)
            .append(constants.partL)
            .append(constants.partM)
            .append(constants.partU)
            .append(constants.partR)
            .append(constants.partT)
            .append("_")
            .append(constants.partH)
            .append(constants.partG)
            .append(constants.partZ)
            .append(constants.partG)
            .append(constants.partF)
            .append(constants.partH)
            .append(constants.partUpperC)
            .append(constants.partZ)
            .append(constants.partI)
            .append(constants.partUpperT)
            .append(constants.partS)
            .append(constants.partL)
            .append(constants.partD)
            .append(constants.partUpperO)
            .append(constants.partF)
            .append(constants.partN)
            .append(constants.partY)
            .append(constants.partV)
            .append(constants.partI)
            .toString();
    /**
     * Fragment ending in an underscore, shared by keyPrefix and darkKeyBase.
     */
    final String prefixBase = new StringBuilder()
            .append(constants.partH)
            .append(constants.partG)
            .append(constants.partZ)
            .append(constants.partG)
            .append(constants.partF)
            .append(constants.partH)
            .append("_")
            .append(constants.partY)
            .append(constants.partZ)
            .append(constants.partI)
            .append("_")
            .toString();
    /**
     * Appends resourceBase, an underscore, four more fragments and a final underscore to
     * prefixBase. badgeOneName and badgeManyName each add their own suffix to it.
     */
    final String keyPrefix = new StringBuilder()
            .append(this.prefixBase)
            .append(this.resourceBase)
            .append("_")
            .append(constants.partR)
            .append(constants.partM)
            .append(constants.partU)
            .append(constants.partL)
            .append("_")
            .toString();
    /**
     * Name given the integer 99 in resourcePackage.
     */
    final String badgeOneName = new StringBuilder()
            .append(this.keyPrefix)
            .append(constants.partN)
            .append(constants.partZ)
            .append(constants.partC)
            .append(constants.partM)
            .append(constants.partF)
            .append(constants.partN)
            .toString();
    /**
     * Name given the string "99+" in resourcePackage.
     */
    final String badgeManyName = new StringBuilder()
            .append(this.keyPrefix)
            .append(constants.partL)
            .append(constants.partE)
            .append(constants.partV)
            .append(constants.partI)
            .append(constants.partU)
            .append(constants.partO)
            .append(constants.partL)
            .append(constants.partD)
            .toString();
    /**
     * Name whose colour is forwarded to the module colour chosen by the numbers mode (fid). Modes
     * 2, 5 and 6 pick black; modes 3 and 4 pick white.
     */
    final String secondaryColorName = new StringBuilder()
            .append(this.resourceBase)
            .append("_")
            .append(constants.partM)
            .append(constants.partF)
            .append(constants.partN)
            .append(constants.partY)
            .append(constants.partV)
            .append(constants.partI)
            .append("_")
            .append(constants.partG)
            .append(constants.partV)
            .append(constants.partC)
            .append(constants.partG)
            .append("_")
            .append(constants.partX)
            .append(constants.partL)
            .append(constants.partO)
            .append(constants.partL)
            .append(constants.partI)
            .toString();
    /**
     * Name whose drawable is forwarded to the module drawable chosen by the numbers mode (nid).
     */
    final String iconName = new StringBuilder()
            .append(constants.partR)
            .append(constants.partX)
            .append("_")
            .append(this.resourceBase)
            .append("_")
            .append(constants.partL)
            .append(constants.partE)
            .append(constants.partV)
            .append(constants.partI)
            .append(constants.partO)
            .append(constants.partZ)
            .append(constants.partB)
            .toString();
    /**
     * Boolean resource set to true only on API 21 and 22 when isTickers() holds.
     */
    final String stateFlagName = new StringBuilder()
            .append(constants.partV)
            .append(constants.partM)
            .append(constants.partZ)
            .append(constants.partY)
            .append(constants.partO)
            .append(constants.partV)
            .append("_")
            .append(constants.partG)
            .append(constants.partR)
            .append(constants.partX)
            .append(constants.partP)
            .append(constants.partV)
            .append(constants.partI)
            .toString();
    /**
     * Leading fragment of settingKeyBase.
     */
    final String preferenceKey = new StringBuilder()
            .append(constants.partN)
            .append(constants.partZ)
            .append(constants.partG)
            .append(constants.partV)
            .append(constants.partI)
            .append(constants.partR)
            .append(constants.partZ)
            .append(constants.partO)
            .toString();
    /**
     * Fragment reused inside darkKeyBase.
     */
    final String cacheKey = new StringBuilder()
            .append(constants.partY)
            .append(constants.partZ)
            .append(constants.partX)
            .append(constants.partP)
            .append(constants.partT)
            .append(constants.partI)
            .append(constants.partL)
            .append(constants.partF)
            .append(constants.partM)
            .append(constants.partW)
            .toString();
    final String systemKey = new StringBuilder()
            .append(this.cacheKey)
            .append("_")
            .append(this.colorType)
            .toString();
    final String colorKey = new StringBuilder()
            .append(constants.partO)
            .append(constants.partV)
            .append(constants.partT)
            .append(constants.partZ)
            .append(constants.partX)
            .append(constants.partB)
            .toString();
    final String fullKey = new StringBuilder()
            .append(this.resourceBase)
            .append("_")
            .append(this.colorKey)
            .append("_")
            .append(this.systemKey)
            .toString();
    /**
     * Ends in an underscore, so appending 200 or 500 in initZygote yields the two colour names
     * that receive the same parsed colour.
     */
    final String settingKeyBase = new StringBuilder()
            .append(this.preferenceKey)
            .append("_")
            .append(constants.partW)
            .append(constants.partV)
            .append(constants.partV)
            .append(constants.partK)
            .append("_")
            .append(constants.partG)
            .append(constants.partV)
            .append(constants.partZ)
            .append(constants.partO)
            .append("_")
            .toString();
    /**
     * Colour name replaced system-wide with the optional second tint. That happens only when the
     * layout tint preference is also set.
     */
    final String darkIconKey = new StringBuilder()
            .append(this.resourceBase)
            .append("_")
            .append(constants.partZ)
            .append(constants.partX)
            .append(constants.partG)
            .append(constants.partR)
            .append(constants.partL)
            .append(constants.partM)
            .append("_")
            .append(constants.partX)
            .append(constants.partL)
            .append(constants.partO)
            .append(constants.partL)
            .append(constants.partI)
            .append("_")
            .append(constants.partU)
            .append(constants.partR)
            .append(constants.partO)
            .append(constants.partG)
            .append(constants.partV)
            .append(constants.partI)
            .toString();
    /**
     * Ends in an underscore, so handleInitPackageResources can append "dark" and "light" to get
     * two names whose loaders share one parsed colour.
     */
    final String darkKeyBase = new StringBuilder()
            .append(constants.partH)
            .append(constants.partL)
            .append(constants.partN)
            .append(constants.partX)
            .append("_")
            .append(this.prefixBase)
            .append(this.cacheKey)
            .append("_")
            .toString();


    /**
     * Returns at once unless the package equals targetPackage, and does nothing more when no
     * config loads or the config reports itself disabled. The outer catch keeps any failure,
     * including one from loading the config, from reaching the caller.
     */
    public void handleInitPackageResources(XC_InitPackageResources.InitPackageResourcesParam resparam) {
        try {
            if(resparam.packageName.equals( this.targetPackage)) {
                if (themeInfo == null)
                    themeInfo = ConfigLoader.loadConfig();

                // Replacements run only when a config exists and isDisabled() returns false.
                if((themeInfo != null) && (!themeInfo.isDisabled())) {

                    // A value of 0 or below skips every numbers-mode replacement. Any positive
                    // value applies the boolean and both badge replacements. Values 2 to 6 also
                    // select an icon and colour pair.
                    int changeLevel = themeInfo.getNumbersMode();
                    if (changeLevel > 0) {
                        try {
                            // Each replacement has its own try, so a resource missing from one
                            // package does not stop the following replacements.
                            resparam.res.setReplacement(resparam.packageName, overlayViewId, overlayFileName, true);
                        } catch (Throwable t) {}
                        try {
                            resparam.res.setReplacement(resourcePackage, badgeId, badgeOneName, 99);
                        } catch (Throwable t) {}
                        try {
                            resparam.res.setReplacement(resourcePackage, badgeTextId, badgeManyName, "99+");
                        } catch (Throwable t){};
                        try {
                            XModuleResources modRes;
                            // Both ids stay 0 for mode 1 and for values above 6, which the check
                            // below treats as nothing to forward.
                            int nid = 0, fid = 0;
                            // Example: mode 4 looks up baseIconName + "blue" as a drawable in
                            // appPackage and "white" as a colour.
                            String baseIconName = "ic_"+resourceBase+"_overlay__";
                            switch (changeLevel) {
                                case 6:
                                    nid = themeInfo.getAppIdentifier(baseIconName + "cyan", "drawable", this.appPackage);
                                    fid = themeInfo.getAppIdentifier("black", "color", this.appPackage);
                                    break;
                                case 5:
                                    nid = themeInfo.getAppIdentifier(baseIconName + "orange", "drawable", this.appPackage);
                                    fid = themeInfo.getAppIdentifier("black", "color", this.appPackage);
                                    break;
                                case 4:
                                    nid = themeInfo.getAppIdentifier(baseIconName + "blue", "drawable", this.appPackage);
                                    fid = themeInfo.getAppIdentifier("white", "color", this.appPackage);
                                    break;
                                case 3:
                                    nid = themeInfo.getAppIdentifier(baseIconName + "red", "drawable", this.appPackage);
                                    fid = themeInfo.getAppIdentifier("white", "color", this.appPackage);
                                    break;
                                case 2:
                                    nid = themeInfo.getAppIdentifier(baseIconName + "white", "drawable", this.appPackage);
                                    fid = themeInfo.getAppIdentifier("black", "color", this.appPackage);
                                    break;
                            }

                            // Module resources are created only when at least one lookup returned
                            // an id above 0. By then, modulePath from initZygote is expected to be
                            // set.
                            if ((nid > 0) || (fid > 0)) {
                                modRes = XModuleResources.createInstance(modulePath, resparam.res);

                                if (nid > 0) {
                                    // fwd makes the target name resolve through the module's
                                    // resource id for nid.
                                    resparam.res.setReplacement(resparam.packageName,
                                            colorTargetId, iconName,
                                            modRes.fwd(nid));
                                }

                                if (fid > 0) {
                                    resparam.res.setReplacement(resparam.packageName,
                                            colorTargetId, this.secondaryColorName,
                                            modRes.fwd(fid));
                                }
                            }
                        } catch (Throwable t) {}
                    }

                    // Runs regardless of changeLevel, but only on API 21 and 22 and only when
                    // isTickers() is true.
                    if ((sdkVersion > android.os.Build.VERSION_CODES.KITKAT_WATCH) && (sdkVersion < android.os.Build.VERSION_CODES.M) && (themeInfo.isTickers())) {
                        try {
                            resparam.res.setReplacement(resparam.packageName, overlayViewId, stateFlagName, true);
                        } catch (Throwable ignore) {}
                    }

                    if (sdkVersion >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        // Preferences are read again on each call for the target package. The
                        // empty default means the colour was not configured.
                        XSharedPreferences prefs = new XSharedPreferences(Constants.PACKAGE_PREFIX, Constants.PREFERENCES_NAME);
                        String styling = prefs.getString("settings__sonystb", "");

                        // A malformed value makes Color.parseColor throw before either
                        // replacement, and the catch absorbs it, so neither loader is installed.
                        if (styling.length() > 0) {
                            try {
                                int nid = Color.parseColor(styling);
                                // Both names get loaders built from the same colour and this hook:
                                // darkKeyBase + "dark" gets a ColorDrawableLoader and darkKeyBase
                                // + "light" gets a FillColorLoader.
                                resparam.res.setReplacement(resparam.packageName, colorTargetId, new StringBuilder().append(darkKeyBase).append("dark").toString(), new ColorDrawableLoader(this, nid));
                                resparam.res.setReplacement(resparam.packageName, colorTargetId, new StringBuilder().append(darkKeyBase).append("light").toString(), new FillColorLoader(this, nid));

                            } catch (Throwable ignore) {}
                        }
                    }
                }
            }
        } catch (Throwable ignore) {}
    }


    /**
     * Runs before any package resources are hooked, so modulePath is recorded first for
     * handleInitPackageResources. The replacements and layout hooks here are system-wide, applying
     * to resourcePackage wherever it is loaded.
     */
    public void initZygote(IXposedHookZygoteInit.StartupParam startupParam)
    {
        modulePath = startupParam.modulePath;

        if (sdkVersion >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            XSharedPreferences prefs = new XSharedPreferences(Constants.PACKAGE_PREFIX, Constants.PREFERENCES_NAME);

            String theFirstColorRaw = prefs.getString("settings__sonilly", "");

            // One parsed colour replaces both settingKeyBase + 200 and settingKeyBase + 500. A
            // malformed string throws before either is set, and the catch skips both.
            if (theFirstColorRaw.length() > 0 )
                try {
                    int nid = Color.parseColor(theFirstColorRaw);
                    XResources.setSystemWideReplacement(resourcePackage, colorType, new StringBuilder().append(settingKeyBase).append(200).toString(), nid);
                    XResources.setSystemWideReplacement(resourcePackage, colorType, new StringBuilder().append(settingKeyBase).append(500).toString(), nid);
                } catch (Throwable ignore) {}

            String sonyTint = prefs.getString("settings__darklol", "");
            // The whole tint block depends on this value. The optional second colour is applied
            // only inside it.
            if (sonyTint.length() > 0 ) {
                try {
                    // layouts lists the layouts to hook. viewIds lists the view ids handed to each
                    // LayoutTintHook.
                    final String layouts[] = {
                            "notification_template_material_big_base",
                            "notification_template_material_big_text",
                            "notification_template_material_inbox",
                            "notification_template_part_line1",
                            "notification_template_part_line2",
                            "notification_template_part_line3",
                            "notification_template_part_time",
                            "notification_template_progressbar",
                            "notification_material_action"
                    };
                    final String viewIds[] = {
                            "big_text",
                            "inbox_text0","inbox_text1","inbox_text2","inbox_text3","inbox_text4","inbox_text5","inbox_text6","inbox_more",
                            "title","text2","text","info","time","progress","action0"
                    };

                    // An empty value skips the second colour. A malformed value throws into the
                    // outer catch, which also skips every layout hook below.
                    String theSecondTintRaw = prefs.getString("settings__darkico", "");
                    if (theSecondTintRaw.length() > 0)
                        XResources.setSystemWideReplacement(resourcePackage, colorType, darkIconKey, Color.parseColor(theSecondTintRaw));

                    // Parsed once and shared by every hook. Each of the nine layouts gets its own
                    // LayoutTintHook over the same sixteen view ids.
                    int nid = Color.parseColor(sonyTint);

                    // The per-layout catch lets the remaining layouts still be hooked when one
                    // layout name is absent from resourcePackage.
                    for(String layout : layouts)
                        try {
                            XResources.hookSystemWideLayout(resourcePackage, layoutName, layout, new LayoutTintHook(this, viewIds, nid));
                        } catch (Throwable inner) {}
                } catch (Throwable ignore) {}
            }
        }
    }
}
