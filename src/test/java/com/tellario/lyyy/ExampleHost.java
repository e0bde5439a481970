/*
 * Runs the app's uni-app plugin modules inside Robolectric from a script of one-line steps. run
 * reads the file named by the steps property, and step starts the host on its first use, then acts
 * out one event per line and prints what follows. start loads the modules from the assets' plugin
 * registration into HostActivity, all sharing one page. call invokes a module's JS-visible method,
 * then openWallet plays any payment screen that method started and routes its result back through
 * HostActivity to every module. weChat imitates WeChat answering the app's wxapi screens, and
 * Gallery holds the MediaStore images that image steps add.
 */
package com.tellario.lyyy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dcloud.android.widget.TabView;
import com.talnoto.inteApp.InvokeTabBarModule;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.unionpay.UPPayAssistEx;

import io.dcloud.common.core.ui.TabBarWebview;
import io.dcloud.common.core.ui.TabBarWebviewMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/** The example host: uni-app, the device and WeChat under Robolectric, run by a steps file (-Dsteps). */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

    /** Hands its results to the page's modules, as uni-app does. */
    public static class HostActivity extends Activity {
        /**
         * Keyed by registered plugin name. LinkedHashMap keeps the registration order, which is
         * the order in which modules get results; a repeated name replaces the earlier module.
         */
        final Map<String, WXModule> modules = new LinkedHashMap<>();

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Every module gets every result whatever its request code, so each module must ignore
            // codes it did not start.
            for (WXModule module : modules.values()) {
                module.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /** The device's gallery: MediaStore's images, in SQLite. */
    public static class Gallery extends ContentProvider {
        /**
         * create(null) opens an in-memory database, so each provider starts empty and nothing
         * outlives the run.
         */
        final SQLiteDatabase db = SQLiteDatabase.create(null);

        @Override
        public boolean onCreate() {
            db.execSQL("create table images (_id integer primary key, _data text, mime_type text, date_added integer)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The uri is ignored: every query reads the one images table without grouping, and
            // passes the caller's projection, filter and sort straight to SQLite.
            return db.query("images", projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The new row id is appended to the given uri, so the first insert into an empty table
            // ends in /1; a failed insert gives -1 and so /-1.
            return ContentUris.withAppendedId(uri, db.insert("images", null, values));
        }

        /**
         * getType, delete and update do nothing: they return null and zero rows changed.
         */
        public String getType(Uri uri) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Null until the first step runs start.
     */
    HostActivity activity;
    /**
     * Set by a tabs step; touch needs it, and the tab bar is not printed while it is null.
     */
    LinearLayout tabs;

    @Test
    public void run() throws Exception {
        // The steps property must name a readable file; its lines run in file order.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("steps")))) {
            if (!line.isBlank() && !line.startsWith("#")) {
                step(line.trim());
            }
        }
    }

    void start() throws Exception {
        activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        // Registering under MediaStore.AUTHORITY sends MediaStore URIs, such as the image step's
        // inserts, to Gallery.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        WXSDKInstance page = new WXSDKInstance(activity);
        try (InputStream in = activity.getAssets().open("dcloud_uniplugins.json")) {
            JSONObject registration = JSON.parseObject(in, JSONObject.class);
            // Only the first nativePlugins entry is read; each plugin is built from its class name
            // by the no-argument constructor and stored under its name.
            for (Object plugin : registration.getJSONArray("nativePlugins").getJSONObject(0).getJSONArray("plugins")) {
                JSONObject entry = (JSONObject) plugin;
                WXModule module = (WXModule) Class.forName(entry.getString("class")).getDeclaredConstructor().newInstance();
                module.mWXSDKInstance = page;
                activity.modules.put(entry.getString("name"), module);
            }
        }
    }

    void step(String line) throws Exception {
        if (activity == null) {
            start();
        }
        // A call line splits into at most four parts, so JSON that holds spaces stays whole in
        // w[3]; other lines split at every run of spaces.
        String[] w = line.split(" +", line.startsWith("call ") ? 4 : 0);
        switch (w[0]) {
            case "call":
                call(w[1], w[2], JSON.parseObject(w[3]));
                break;
            case "tabs":
                TabView bar = new TabView(activity, Arrays.asList(w).subList(1, w.length));
                // The manager singleton keeps this bar until a later tabs step replaces it.
                TabBarWebviewMgr.getInstance().setLaunchTabBar(new TabBarWebview(bar));
                tabs = (LinearLayout) bar.getChildAt(0);
                break;
            case "touch":
                // Only ACTION_DOWN at (0,0) is sent, with no ACTION_UP, so a touch listener sees
                // the press but no click follows and the selection stays put.
                tabs.getChildAt(Integer.parseInt(w[1])).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
                break;
            case "wallet":
                PackageInfo wallet = new PackageInfo();
                // A package with this name makes checkWalletInstalled return true.
                wallet.packageName = UPPayAssistEx.WALLET_PACKAGE;
                shadowOf(activity.getPackageManager()).installPackage(wallet);
                break;
            case "image":
                ContentValues image = new ContentValues();
                image.put("_data", w[1]);
                image.put("mime_type", w[2]);
                // w[3] is an age in seconds: "image /a.jpg image/jpeg 40" stores date_added 40
                // seconds before now.
                image.put("date_added", System.currentTimeMillis() / 1000 - Long.parseLong(w[3]));
                activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
                break;
            case "wxpay":
                weChat(new PayResp(), w, "WXPayEntryActivity");
                break;
            case "wxshare":
                weChat(new SendMessageToWX.Resp(), w, "WXEntryActivity");
                break;
            case "bitmap":
                // "bitmap 4 3" encodes a 4 by 3 bitmap, decodes it again and prints the text's
                // first four characters and "-> 4x3".
                String text = new InvokeTabBarModule().bitmapToBase64(Bitmap.createBitmap(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Bitmap.Config.RGB_565));
                Bitmap back = InvokeTabBarModule.base64ToBitmap(text);
                System.out.println(text.substring(0, 4) + "... -> " + back.getWidth() + "x" + back.getHeight());
                break;
            default:
                throw new IllegalArgumentException(line);
        }
        // Printed after tabs, touch and tab bar module calls, once a bar exists: * marks the
        // selected tab and (gone) a GONE one, as in "tab bar: A* B C(gone)".
        if (tabs != null && line.matches("(tabs|touch|call InvokeTabBarModule) .*")) {
            String shown = "tab bar:";
            for (int i = 0; i < tabs.getChildCount(); i++) {
                TextView tab = (TextView) tabs.getChildAt(i);
                shown += " " + tab.getText() + (tab.getVisibility() == View.GONE ? "(gone)" : "") + (tab.isSelected() ? "*" : "");
            }
            System.out.println(shown);
        }
    }

    /** A page's JS call: it reaches only @JSMethod methods. */
    void call(String moduleName, String methodName, JSONObject params) throws Exception {
        // An unknown module name leaves module null, so getClass throws NullPointerException, not
        // NoSuchMethodException.
        WXModule module = activity.modules.get(moduleName);
        String name = moduleName + "." + methodName;
        // getMethods includes inherited public methods. The first match by name and @JSMethod
        // wins, and it must take the params and a JSCallback, or invoke throws.
        for (Method method : module.getClass().getMethods()) {
            if (method.getName().equals(methodName) && method.isAnnotationPresent(JSMethod.class)) {
                method.invoke(module, params, (JSCallback) data -> System.out.println(name + " -> " + JSON.toJSONString(data)));
                // Runs after every call, so a screen the method started for a result is played
                // before the next step.
                openWallet();
                return;
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** Android starts the wallet that a payment opened, and hands its result back. */
    void openWallet() throws Exception {
        // Takes the next activity started for a result and removes it from the shadow; null means
        // the call started none.
        var pay = shadowOf(activity).getNextStartedActivityForResult();
        if (pay != null) {
            System.out.println("wallet opened: tn=" + pay.intent.getStringExtra("tn") + " mode=" + pay.intent.getStringExtra("mode"));
            Activity wallet = open(pay.intent.getComponent().getClassName(), pay.intent);
            // receiveResult finds the request code recorded for this intent and calls the host's
            // onActivityResult.
            shadowOf(activity).receiveResult(pay.intent, shadowOf(wallet).getResultCode(), shadowOf(wallet).getResultIntent());
        }
    }

    Activity open(String className, Intent intent) throws Exception {
        return Robolectric.buildActivity(Class.forName(className).asSubclass(Activity.class), intent).setup().get();
    }

    /** WeChat sends a response (errCode, field=value...) to an app's wxapi screen. */
    void weChat(BaseResp resp, String[] w, String screen) throws Exception {
        // "wxpay 0 prepayId=p7" sets errCode 0 and prepayId to p7.
        resp.errCode = Integer.parseInt(w[1]);
        for (String field : Arrays.asList(w).subList(2, w.length)) {
            String[] pair = field.split("=", 2);
            // getField finds only public fields, and the value is set as a String, so each named
            // field must be a public String.
            resp.getClass().getField(pair[0]).set(resp, pair[1]);
        }
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        args.targetPkgName = activity.getPackageName();
        args.targetClassName = args.targetPkgName + ".wxapi." + screen;
        args.content = "weixin://sendresp";
        MMessageActV2.send(activity, args);
        // The intent that send started is resolved through the package manager, so the screen must
        // be declared in the manifest, or resolveActivity gives null.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        ActivityInfo info = activity.getPackageManager().resolveActivity(intent, 0).activityInfo;
        Activity opened = open(info.name, intent);
        // Prints the manifest's exported flag and whether the screen finished itself while
        // handling the response.
        System.out.println(screen + " exported=" + info.exported + (opened.isFinishing() ? ", closed" : ", open"));
    }
}
