/*
 * Lets JS control the app's launch tab bar and fetch the newest screenshot. invokeTabBarAsyncFunc
 * reaches the bar's LinearLayout through two private `mTabBar` fields by reflection. It keeps the
 * item views in listView in bar order and gives each an OnTouchClick, which fires the global event
 * "whiteListByIndex" with the item's index. It also shows only the first `size` items.
 * invokeItemClickAsyncFunc uses listView to click an item by index, and
 * invokeCleanTabCacheAsyncFunc empties it so the next setup re-attaches listeners.
 * getImageUrlAsyncFunc reports the newest recently added JPEG or PNG from MediaStore as a file
 * URI.
 */
package com.talnoto.inteApp;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.dcloud.android.widget.TabView;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import io.dcloud.common.core.ui.TabBarWebview;
import io.dcloud.common.core.ui.TabBarWebviewMgr;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InvokeTabBarModule extends WXModule {


    static boolean isInit = false;


    /**
     * Touch handler for one tab item. It turns a press into a JS event carrying the item's
     * position.
     */
    public static class  OnTouchClick implements View.OnTouchListener {

        public WXSDKInstance mWXSDKInstance;
        Map map ;



        public OnTouchClick(WXSDKInstance mWXSDKInstance, Integer index) {

            // The map is built once per listener and reused for every event it fires.
            this.map = new HashMap();

            this.mWXSDKInstance = mWXSDKInstance;

            map.put("index", index);


        }


        @Override
        public boolean onTouch(View v, MotionEvent event) {


            if (event.getAction() == MotionEvent.ACTION_DOWN) { // 按下

                 mWXSDKInstance.fireGlobalEventCallback("whiteListByIndex", map);


            }


            // Returning true consumes every touch, so the view's own touch handling, including its
            // normal click, does not run on a tap.
            return true;
        }
    }


    /**
     * Tab item views indexed by bar position; filled only by invokeTabBarAsyncFunc.
     */
    List<View> listView =  new ArrayList<>();


    private String getNewestImagePath() {


        String imagePath = "";

        // Sorted by _ID descending, so the first row is the most recently inserted JPEG or PNG.
        Cursor mCursor = mWXSDKInstance.getContext().getContentResolver().query
                (MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{
                        MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED}, "mime_type=? or mime_type=?", new String[]{"image/jpeg", "image/png"}, MediaStore.Images.Media._ID + " DESC");// 降序 最新的图片在前

        //向下移，cursor区域默认是-1，所以向下移动到0处，即最新的一张图片
        // 获取当前Cursor的图片数据
        if (mCursor.moveToNext()) {
            // 获取图片ID
            Long mediaImageID = mCursor.getLong(mCursor.getColumnIndex(MediaStore.Images.Media._ID));
            Log.i("MediaImages.Media_ID=", mediaImageID + "");
            // 获得图片路径
            imagePath = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
            Log.i("image path=", imagePath);

            // 获取当前图片生成时间
            Long mediaDate = mCursor.getLong(mCursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED));

            // DATE_ADDED is in seconds, so it is scaled to milliseconds before subtracting.
            long ageMillis = new Date().getTime() - mediaDate * 1000;

            // An image added 45 s ago gives 45000 > 30000, so the path is dropped. With no rows at
            // all the path also stays "".
            if (ageMillis > 1000 * 15 * 2) { //大于30秒后取消 更换时间触发截图
                imagePath = "";
            }


        }
        mCursor.close();
        return imagePath;


    }



    /**
     * Returns null for a null bitmap; otherwise JPEG at quality 100, Base64-encoded.
     */
    public String bitmapToBase64(Bitmap bitmap){
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null){
                baos = new ByteArrayOutputStream();

                bitmap.compress(Bitmap.CompressFormat.JPEG,100,baos);

                baos.flush();

                baos.close();

                // Reading after close works because closing a ByteArrayOutputStream has no effect.
                byte[] bitmapBytes = baos.toByteArray();

                result = Base64.encodeToString(bitmapBytes,Base64.DEFAULT);
            }
        }catch (IOException e){
            e.printStackTrace();

        }finally {
            try {
                if (baos != null){
                    baos.flush();

                    baos.close();
                }

            }catch (IOException e){

                e.printStackTrace();

            }

        }


        return result;
    }





    public static Bitmap base64ToBitmap(String base64String) {

        byte[] bytes = Base64.decode(base64String, Base64.DEFAULT);
        // Yields null if the decoded bytes are not an image format BitmapFactory recognizes.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }



    /**
     * Runs off the UI thread, so the MediaStore query does not block the UI.
     */
    @JSMethod(uiThread = false)
    public void getImageUrlAsyncFunc(JSONObject params, final JSCallback callback) {


         String imagePath = getNewestImagePath();
        String urlStr = "file://" +  imagePath;


        JSONObject object = new JSONObject();
        object.put("uri", urlStr);

        if (callback != null) {

            callback.invoke(object);
        }

    }


    @JSMethod(uiThread = true)
    public void invokeAppQuitAsyncFunc(JSONObject params, final JSCallback callback) {

        // Ends the whole process, so the callback is never invoked.
        System.exit(0);

    }



    @JSMethod(uiThread = true)
    public void invokeCleanTabCacheAsyncFunc(JSONObject params, final JSCallback callback) {

        listView.clear();

    }



    @JSMethod(uiThread = true)
    public void invokeItemClickAsyncFunc(JSONObject params, final JSCallback callback) {

        Integer index = params.getInteger("index");
        Boolean isOn = params.getBoolean("isOn");

        // With isOn false nothing happens. The index must already exist in listView, so the tab
        // bar setup has to run first.
        if (isOn) {

            // callOnClick runs the click listener directly and does not pass through OnTouchClick,
            // so no "whiteListByIndex" event fires.
            listView.get(index).callOnClick();

        }
    }


    @JSMethod(uiThread = true)
    public void invokeTabBarAsyncFunc(JSONObject params, final JSCallback callback) throws NoSuchFieldException, IllegalAccessException {

        Integer size = params.getInteger("size");


        TabBarWebview launchTabBar = TabBarWebviewMgr.getInstance().getLaunchTabBar();

        // Gets the launch TabBarWebview's private TabView. A missing field throws
        // NoSuchFieldException, which propagates and skips the reply.
        Field mTabBarF = launchTabBar.getClass().getDeclaredField("mTabBar");

        mTabBarF.setAccessible(true);


        TabView tabView = (TabView) mTabBarF.get(launchTabBar);

        Field tabLayoutF = TabView.class.getDeclaredField("mTabBar");

        tabLayoutF.setAccessible(true);

        // Reads TabView's own private field of the same name, which holds the layout with one
        // child per tab item.
        LinearLayout layout = (LinearLayout) tabLayoutF.get(tabView);

        int itemCount = layout.getChildCount();


        for (int i = 0; i < itemCount; i++) {

            View childAt = layout.getChildAt(i);


            // A view already at index i keeps its listener. Any other moves to i with a new one, so
            // listView follows the bar.
            if (listView.indexOf(childAt) != i) {

                // Removing first avoids a duplicate. E.g. listView [B,A] with A at position 0
                // becomes [B], then [A,B]. Positions 0..i-1 are always filled by then, so add(i)
                // stays in range.
                listView.remove(childAt);
                listView.add(i, childAt);

                childAt.setOnTouchListener(new OnTouchClick(mWXSDKInstance, i));

            }


            // E.g. size 3 with 5 items leaves items 0–2 shown; items 3–4 are GONE and take no
            // layout space.
            if (i < size) {

                childAt.setVisibility(View.VISIBLE);
            } else {
                childAt.setVisibility(View.GONE);

            }


        }


        isInit = true;


        // The reply {"code":"success"} is sent only after every item has been processed.
        if (callback != null) {

            JSONObject object = new JSONObject();

            object.put("code", "success");
            callback.invoke(object);
        }

    }


}
