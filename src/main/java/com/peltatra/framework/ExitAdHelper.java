package com.peltatra.framework;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.peltatra.framework.util.ConfigParser;
import com.peltatra.framework.util.NetworkUtil;
import com.peltatra.framework.util.ResourceHelper;
import com.peltatra.framework.moreexchange.MoreGamesActivity;
import com.peltatra.framework.moreexchange.cache.BitmapCache;
import com.peltatra.framework.moreexchange.model.AdItem;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

public class ExitAdHelper {
    public static boolean adsEnabled = false;

    public static int offsetX = 83;
    public static int offsetY = 51;
    public static int marginX = 85;
    public static int marginY = 53;
    public static int paddingX = 49;
    public static int paddingY = 81;

    /**
     * Runs first in every createExitDialog call; its body is empty.
     */
    public static void prepare() {
    }

    /**
     * Index of the next ad, kept across dialogs; a dialog with ads advances it three times (once
     * per slot, once at the end), wrapping to 0 whenever it reaches the list size. Example with 3
     * ads starting at 0: the slots show ads 0 and 1, the index ends at 3, and the next dialog
     * wraps to 0 and shows 0 and 1 again.
     */
    static int adIndex = 0;
    /**
     * Needs an Activity whose Application is a GameApplication, because the cast on the next line
     * fails otherwise. Returns a dialog that is already showing.
     */
    public static Dialog createExitDialog(final Activity activity, boolean cancelable) {
        final GameApplication application = (GameApplication)activity.getApplication();

        prepare();
        Dialog dialog = new Dialog(activity, ResourceHelper.getStyle(activity, "customized_dialog"));

        List<AdItem> games = application.getActions();
        // A non-empty ad list selects the two-slot banner layout; null or empty uses the plain
        // exit layout with its wrapper view hidden.
        if(games != null && games.size() != 0) {
            dialog.setContentView(ResourceHelper.getLayout(activity, "banner_exit_dialog"));
            // Wraps an index left past the end by an earlier dialog or by a list that is now
            // shorter.
            if(adIndex >= games.size()) {
                adIndex = 0;
            }
            final AdItem game = games.get(adIndex);

            ImageView icon = (ImageView)dialog.findViewById(ResourceHelper.getId(activity, "game_icon"));
            TextView name = (TextView)dialog.findViewById(ResourceHelper.getId(activity, "game_name"));
            TextView desc = (TextView)dialog.findViewById(ResourceHelper.getId(activity, "game_desc"));

            try{
                // Icons are looked up in BitmapCache under "net-" plus the icon URL's hash; any
                // exception here, including a null icon field, keeps the layout's default image.
                icon.setImageBitmap(BitmapCache.get("net-" + game.icon.hashCode()));
            }catch(Exception ex){
                // keep the default icon
            }

            name.setText(game.name);
            desc.setText(game.desc);

            adIndex++;
            Button btn = (Button)dialog.findViewById(ResourceHelper.getId(activity, "download"));
            btn.setOnClickListener(new DownloadClickListener(dialog, game, activity));

            // With a single ad the index wraps back to 0 here, so both slots show the same ad.
            if(adIndex >= games.size()) {
                adIndex = 0;
            }
            final AdItem game1 = games.get(adIndex);
            ImageView icon1 = (ImageView)dialog.findViewById(ResourceHelper.getId(activity, "game_icon1"));
            TextView name1 = (TextView)dialog.findViewById(ResourceHelper.getId(activity, "game_name1"));
            TextView desc1 = (TextView)dialog.findViewById(ResourceHelper.getId(activity, "game_desc1"));

            try{
                icon1.setImageBitmap(BitmapCache.get("net-" + game1.icon.hashCode()));
            }catch(Exception ex){
                // keep the default icon
            }

            name1.setText(game1.name);
            desc1.setText(game1.desc);

            adIndex++;
            Button btn1 = (Button)dialog.findViewById(ResourceHelper.getId(activity, "download1"));
            btn1.setOnClickListener(new SecondDownloadClickListener(dialog, game1, activity));
        }
        else{
            dialog.setContentView(ResourceHelper.getLayout(activity, "exit_dialog"));
            View wrapper = dialog.findViewById(ResourceHelper.getId(activity, "wrapper"));
            if(wrapper != null){
                wrapper.setVisibility(View.GONE);
            }
        }


        // These ids are looked up in whichever layout was chosen above, so both layouts need ok,
        // yes, no and more; findViewById returns null for a missing id and the setOnClickListener
        // call then throws.
        Button btn = (Button)dialog.findViewById(ResourceHelper.getId(activity, "ok"));
        btn.setOnClickListener(new DismissClickListener(dialog));
        btn = (Button)dialog.findViewById(ResourceHelper.getId(activity, "yes"));
        btn.setOnClickListener(new ExitClickListener(dialog, activity));
        btn = (Button)dialog.findViewById(ResourceHelper.getId(activity, "no"));
        btn.setOnClickListener(new CancelClickListener(dialog));
        // From here on btn refers to the more button, which every visibility rule below applies
        // to.
        btn = (Button)dialog.findViewById(ResourceHelper.getId(activity, "more"));
        btn.setOnClickListener(new MoreClickListener(dialog, activity));

        // Offline, the more button is hidden whatever the config checks below decide.
        if(!NetworkUtil.isNetworkAvailable(activity)){
            btn.setVisibility(View.GONE);
            Log.i("View.GONE","btn.setVisibility(View.GONE)   ");
        }



        if(application != null){
            Log.e("View.GONE","btn.setVisibility2");
            List<AdItem> data = application.getActions();
            // base_params is a config string that ConfigParser turns into a key/value map; when it
            // yields null, the more button's visibility depends only on the network check above.
            Map<String, String> params = ConfigParser.parseParams(MobclickAgent.getConfigParams(activity, "base_params"));
            if(params != null){
                Log.e("View.GONE","btn.setVisibility3");
                // String.valueOf turns a missing json_url into the text null, so jsonFile is never
                // null here and the contains calls below can run; that text has no offmore in it.
                String jsonFile = String.valueOf(params.get("json_url"));
                if(jsonFile != null){
                    Log.e("View.GONE","btn.setVisibility4");

                }
                // This block only logs which case holds; the condition after it decides
                // visibility.
                if(data != null){
                    Log.e("View.GONE","data != null");
                    if(data.size() > 0){
                        Log.e("View.GONE","data.size() > 0");
                    }
                    if(!jsonFile.contains("offmore")){
                        Log.e("View.GONE","jsonFile.contains(offmore) == false");
                    }else{
                        Log.e("View.GONE","jsonFile.contains(offmore) == true");
                    }

                }
                // The "more" button stays visible only when ads are loaded and json_url does not
                // contain "offmore".
                if(data != null && data.size() > 0
                        && !jsonFile.contains("offmore")){
                    //正常模式不做隐藏

                }else{
                    btn.setVisibility(View.GONE);
                    Log.e("View.GONE","btn.setVisibility(View.GONE) ");
                }
            }

        }

        dialog.show();

        // setCancelable comes after show and still applies to the showing dialog; true lets the
        // Back key dismiss it.
        dialog.setCancelable(cancelable);

        // A third increment per dialog, made even when no ads were shown; the wrap checks above
        // bring it back into range on the next call.
        adIndex++;

        return dialog;
    }

    //获取数据参数
    public static void runStartAction(Activity activity) {
        // Does nothing offline. Refreshes the online config before reading start_action so the
        // newest value is used.
        if (NetworkUtil.isNetworkAvailable(activity)) {
            MobclickAgent.updateOnlineConfig(activity);
            String start_action = MobclickAgent.getConfigParams(activity, "start_action");
            Map<String, String> params = ConfigParser.parseParams(start_action);

            String exe = params.get("exe");
            Logger.log("start_action:" + start_action);
            if (exe != null) {
                exe = exe.trim();
            }

            // exe is trimmed and compared ignoring case against on, 1 and true; a missing exe
            // never matches, since equalsIgnoreCase returns false for null.
            if ("on".equalsIgnoreCase(exe) || "1".equalsIgnoreCase(exe) || "true".equalsIgnoreCase(exe)) {
                String cmd = params.get("cmd");
                handleAction(activity, cmd);
            }
        }
    }

    /**
     * Called by ExitClickListener before the activity finishes. killOnStop is set before the
     * network check, so it is set even offline when the action itself is skipped; otherwise the
     * same exe/cmd rule as runStartAction applies to exit_game_action.
     */
    static void runExitAction(Activity activity) {
        GameApplication.killOnStop = true;
        if (NetworkUtil.isNetworkAvailable(activity)) {
            MobclickAgent.updateOnlineConfig(activity);
            String exit_game_action = MobclickAgent.getConfigParams(activity, "exit_game_action");
            Map<String, String> params = ConfigParser.parseParams(exit_game_action);

            String exe = params.get("exe");
            Logger.log("exit_game_action:" + exit_game_action);
            if (exe != null) {
                exe = exe.trim();
            }

            if ("on".equalsIgnoreCase(exe) || "1".equalsIgnoreCase(exe) || "true".equalsIgnoreCase(exe)) {
                String cmd = params.get("cmd");
                handleAction(activity, cmd);
            }
        }
    }

    public static void openMoreGames(Context context) {
        try {
            GameApplication application = (GameApplication)context.getApplicationContext();
            // Starts MoreGamesActivity only when the application's keyed actions are non-null and
            // non-empty; otherwise the call does nothing. Only ActivityNotFoundException is
            // caught.
            if( application.getActionsByKey() != null
                    && application.getActionsByKey().size() != 0 ){
                Intent intent = new Intent(context, MoreGamesActivity.class);
                context.startActivity(intent);
            }
        }
        catch (ActivityNotFoundException ex) {
        }
    }

    public static boolean handleAction(Context context, String action) {
        // Tests the action against each prefix in a fixed order and returns whether something was
        // started; null or an unknown prefix gives false. Open, more, recommend and share return
        // true once startActivity is called, while ad and splash return true only when their work
        // succeeds.
        if (isOpenAction(action)) {
            try {
                // Starts this package's own launcher intent; any failure is swallowed and still
                // counts as handled.
                Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                context.startActivity(intent);
            }
            catch (Exception ex) {
            }
            return true;
        }

        if (isMoreAction(action)) {
            String page = action.substring("action://more".length());

            Intent intent = new Intent(context, MoreGamesActivity.class);
            if (page.length() > 6) { //"?page="
                Logger.log("page:" + page);
                intent.putExtra("page", page.substring("?page=".length()));
            }
            context.startActivity(intent);
            return true;
        }

        if (isAdAction(action)) {
            boolean handled = false;
            try {
                GameApplication application = (GameApplication)context.getApplicationContext();
                String query = action.substring("action://ad".length());

                //action://ad?p=smartwall

                String provider = "";
                if (query.length() > 3) {//"?p="
                    provider = query.substring("?p=".length());
                    int index = provider.indexOf("&");
                    if (index > 0) {
                        String remainder = provider.substring(index);
                        provider = provider.substring(0, index);
                        if (remainder.length() > 3) {//"&id="
                            String appCode = remainder.substring("&id=".length()).trim();
                        }
                    }
                }

                // The provider match ignores case. The class named by airpushName is loaded by
                // reflection, built with the application context, and its no-argument
                // startSmartWallAd is invoked; handled becomes true only if all of that succeeds,
                // and an empty airpushName leaves it false.
                if (provider.toLowerCase().equals("airpush")) {
                    Logger.log("start smartwall:" + application.airpushName);
                    if(!TextUtils.isEmpty(application.airpushName)){
                        Class<?> clazz = Class.forName(application.airpushName);
                        Constructor<?> constructor = clazz.getDeclaredConstructor(Context.class);

                        Object object = constructor.newInstance(context.getApplicationContext());
                        Method method = object.getClass().getDeclaredMethod("startSmartWallAd");
                        method.invoke(object);

                        handled = true;
                    }
                }

                if (provider.toLowerCase().equals("leadbolt")) {
                }
            }
            catch (Exception ex) {
                // Any reflective or parsing failure is printed and the action reports false.
                ex.printStackTrace();
            }
            return handled;
        }

        if (isSplashAction(action)) {
            // The splash ad opens only when ImageAdActivity.shouldShowAd agrees; otherwise this
            // prefix still ends the dispatch with false.
            if (ImageAdActivity.shouldShowAd(context)) {
                Intent intent = new Intent(context, ImageAdActivity.class);
                context.startActivity(intent);
                return true;
            }

            return false;
        }

        if (isRecommendAction(action)) {
            Intent intent = new Intent(context, RecommendActivity.class);
            context.startActivity(intent);
            return true;
        }

        if (isShareAction(action)) {
            // The share prefix opens RateActivity.
            Intent intent = new Intent(context, RateActivity.class);
            context.startActivity(intent);
            return true;
        }

        return false;
    }

    /**
     * Each is...Action test is a null-safe prefix check, which is how handleAction returns false
     * for a null action.
     */
    public static boolean isShareAction(String action) {
        return action != null && action.startsWith("action://share");
    }

    public static boolean isSplashAction(String action) {
        return action != null && action.startsWith("action://splash");
    }

    public static boolean isAdAction(String action) {
        return action != null && action.startsWith("action://ad");
    }

    public static boolean isRecommendAction(String action) {
        return action != null && action.startsWith("action://recommend");
    }

    public static boolean isOpenAction(String action) {
        return action != null && action.startsWith("action://open");
    }

    public static boolean isMoreAction(String action) {
        return action != null && action.startsWith("action://more");
    }

    public static Dialog showExitDialog(Activity activity) {
        // Builds the exit dialog with cancelable set to true.
        return ExitAdHelper.createExitDialog(activity, true);
    }

    /**
     * Called by the cancel and dismiss listeners after they close the dialog; its body is empty.
     */
    public static void onExitCancelled() {
    }

    public static void initAnalytics(Activity activity) {
        MobclickAgent.setDebugMode(false);//用于打印调试信息
        // Session continuation window of one minute, 60,000 ms.
        MobclickAgent.setSessionContinueMillis(1 * 60 * 1000);
        MobclickAgent.onError(activity);
        MobclickAgent.setAutoLocation(false);

        UmengUpdateAgent.setUpdateOnlyWifi(false);
        // The second argument is one day in milliseconds, 86,400,000.
        UmengUpdateAgent.update(activity,1*24*60*60*1000);

        // Runs before base_params is read so the value below comes from the refreshed config.
        MobclickAgent.updateOnlineConfig(activity);

        Map<String, String> params = ConfigParser.parseParams(MobclickAgent.getConfigParams(activity, "base_params"));

        final GameApplication application = (GameApplication)activity.getApplication();
        String hourStr = params.get("json_hour");
        // isConfigExpired receives the json_hour text and 120,000 (two minutes in ms); when it
        // reports expiry, KenelService is started with the FetchDataReceiver action.
        boolean expired = application.isConfigExpired(hourStr, 2 * 60 * 1000);
        if (expired) {
            Intent it = new Intent(activity, KenelService.class);
            it.setAction("FetchDataReceiver");
            activity.startService(it);
        }

        // Runs last; it reads base_params and push_ad_params itself.
        showPushAdIfDue(activity);
    }

    /**
     * Builds the class named by airpushName with the application context and invokes
     * startPushNotification(false) by reflection. Returns true only when the invoke completes; any
     * exception, such as a missing class or method, gives false silently.
     */
    private static boolean startPushAd(Activity activity) {
        boolean handled = false;
        try {
            GameApplication application = (GameApplication)activity.getApplication();

            Class<?> clazz = Class.forName(application.airpushName);
            Constructor<?> constructor = clazz.getDeclaredConstructor(Context.class);

            Object object = constructor.newInstance(activity.getApplicationContext());
            Method method = object.getClass().getDeclaredMethod("startPushNotification", boolean.class);
            method.invoke(object, false);

            handled = true;
        }
        catch (Exception ex) {
        }
        return handled;
    }

    private static void showPushAdIfDue(final Activity activity) {
        final GameApplication application = (GameApplication)activity.getApplication();
        // The push-ad policy applies only when airpushName is set.
        if (!TextUtils.isEmpty(application.airpushName)) {

            boolean showDialog = false;

            Map<String, String> params = ConfigParser.parseParams(MobclickAgent.getConfigParams(activity, "base_params"));
            // A last update time of 0 or less means no recorded fetch, which blocks pushing.
            long lastFetchTime = application.getConfig().getLastUpdateTime();

            String delayStr = params.get("ad_delay");
            long now = System.currentTimeMillis();

            // The default delay is one day, 86,400,000 ms. ad_delay is in seconds, so 3600 gives
            // 3,600,000 ms; a missing or non-numeric value throws NumberFormatException
            // (Long.parseLong does so for null too) and keeps the default.
            long delay = 24 * 60 * 60 * 1000;
            try {
                delay = Long.parseLong(delayStr) * 1000;
            }
            catch (NumberFormatException ex) {
            }

            // Example: with a delay of 3,600,000 and a last fetch two hours ago, 7,200,000 >
            // 3,600,000, so pushing may go ahead.
            final boolean canPush = lastFetchTime > 0 && now - lastFetchTime > delay;
            if (canPush) {
                try {
                    Map<String, String> param = ConfigParser.parseParams(MobclickAgent.getConfigParams(activity, "push_ad_params"));


                    final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(application);

                    String countStr = null;
                    int tryCount = 0;
                    String force = param.get("airpush_force");
                    SharedPreferences pre = application.getSharedPreferences("firstTime", Context.MODE_PRIVATE);
                    // airpush_force, matched exactly and case-sensitively unlike exe, clears the
                    // firstTime showDialog flag and so switches to uncounted mode for this call
                    // and later ones.
                    if("true".equals(force)||"1".equals(force)||"on".equals(force)){
                        SharedPreferences.Editor edit = pre.edit();
                        edit.putBoolean("showDialog", false);
                        edit.commit();
                    }
                    // showDialog defaults to true, which means counted mode until the limit is
                    // reached or it is forced off.
                    showDialog = pre.getBoolean("showDialog", true);
                    try {
                        // airpush_count only acts as a gate: missing or invalid gives 3, and 0 or
                        // less disables pushing.
                        tryCount = Integer.parseInt(param.get("airpush_count"));
                    }catch (Exception e) {
                        tryCount = 3;
                    }

                    if(tryCount > 0) {
                        if (showDialog) {
                            // Counted mode pushes while airpushExecuteCount in the default
                            // preferences is below airpush_policy_count. An empty or missing
                            // policy count does nothing, and a non-numeric one throws into the
                            // outer catch.
                            countStr = param.get("airpush_policy_count");

                            final int executeCount = sharedPref.getInt("airpushExecuteCount", 0);

                            if (!TextUtils.isEmpty(countStr)) {
                                int count = Integer.parseInt(countStr.trim());
                                // Example with a policy count of 2: two successful pushes take the
                                // counter 0, 1, 2; the next eligible call pushes nothing and turns
                                // showDialog off, and each call after that pushes through the else
                                // branch.
                                if (executeCount < count) {
                                    //run counter
                                    if (startPushAd(activity)) {
                                        // The counter advances only when the reflective call
                                        // succeeds, so failed attempts don't use up the limit.
                                        SharedPreferences.Editor editor = sharedPref.edit();
                                        editor.putInt("airpushExecuteCount", executeCount + 1);
                                        editor.commit();
                                    }
                                }
                                else {
                                    // limit reached: stop counting from now on
                                    SharedPreferences.Editor edit = pre.edit();
                                    edit.putBoolean("showDialog", false);
                                    edit.commit();
                                }
                            }
                        }else {
                            // Uncounted mode pushes on every eligible call without touching the
                            // counter.
                            startPushAd(activity);
                        }
                    }
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
}
