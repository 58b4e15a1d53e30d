/*
 * Static helpers for the community screens: date formatting and parsing, saving a bitmap as a JPEG
 * on external storage, Volley image loaders, the praise pop-up animation, xUtils POST uploads,
 * cropping avatars to a circle, and scaling between server units and the on-screen photo width.
 * The main flow is updateDataList. It replaces a tab's shown list with fetched photos, then sends
 * one user-info request per distinct author. Completions are counted in UserCache, and once every
 * author has answered, the tab's update flag is cleared and UPDATE_PHOTO_LIST_IMAGE is posted to
 * the tab's Handler.
 */
package com.telsavan.community;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetImageCache;
import com.telsavan.ApplicationController;
import com.telsavan.R;
import com.telsavan.community.CommBaseFragment.CommFragment;
import com.telsavan.util.GetUrl;
import com.telsavan.util.UserInfo;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class Utils {
	public static final String FILENAMEDIR = "kuaijianshen";// 文件总文件夹名
	/**
	 * Ends with a separator, so a file name can be appended directly, as saveBitmapToFile does.
	 */
	public static final String PROJECTFILE = Environment.getExternalStorageDirectory()
			+ File.separator
			+ FILENAMEDIR
			+ File.separator;// 创建文件夹路径
	
	/**
	 * Fixed value that serverToAndroid and androidToServer scale against the current photo width.
	 */
	public final static int IOS_ANDROID = 320;
		
	/**
	 * Formats in the device's default time zone, unlike the Date overload below, which pins
	 * GMT+08:00; the same instant can therefore print differently from the two overloads.
	 */
	public static String formatTimeStampStringExtend(String pattern, long time){
        return new SimpleDateFormat(pattern).format(new Date(time));
    }
	
	 public static String formatTimeStampStringExtend(String pattern, Date date){
	        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
	        sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
	        return sdf.format(date);
	 }
	 
	 /**
	  * Parses in GMT+08:00 to match formatTimeStampStringExtend(String, Date), so a string from
	  * that method parses back to the same instant.
	  */
	 public static Date getDate(String fomat, String date) throws ParseException {
		 SimpleDateFormat sdf = new SimpleDateFormat(fomat);
		 sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		 return sdf.parse(date);
	 }
     /**
      * 保存图片的函数
      * @param bmp
      * @return String 返回存放图片的绝对路径
      */
    public static String saveBitmapToFile(Bitmap bmp) {
        // On failure a sentinel message string is returned instead of a path, so callers must
        // check the result before treating it as a file path.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Log.d("chenhao", "SD card is not avaiable/writeable right now.");
            return "sdcard error";
        }
        // 对保存图片的时间格式化，用来作为文件名
        String name = DateFormat.format("yyyyMMdd_kkmmss",
                Calendar.getInstance(Locale.CHINA))
                + ".jpg";
        // 定义文件目录，定义了文件目录可能原先还没有该目录，如果没有给创建出来 
        File filedir=new File(PROJECTFILE);
   	    if(!filedir.exists()){
   	    	filedir.mkdirs();
   	   }
        FileOutputStream fos=null;
        String resultPath = PROJECTFILE + name;//定义保存图片的绝对路径 
        try {
            fos = new FileOutputStream(PROJECTFILE + name);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (FileNotFoundException e) {
            Log.d("chenhao", "write exception");
            return "write file error";
        } finally {
        	if (fos != null) {
        		try {
        			fos.flush();
        			fos.close();
        		} catch (IOException e) {
        			e.printStackTrace();
        		}
        	}
        }
        return resultPath;
    }

    /**
     * Each call builds a new ImageLoader, but every loader shares the application request queue
     * and the NetImageCache instance.
     */
    public static ImageLoader getNetWorkImageLoader() {
		RequestQueue requestQueue = ApplicationController.getInstance().getRequestQueue();
		ImageLoader.ImageCache memoryCache = NetImageCache.getInstance();
		return new ImageLoader(requestQueue, memoryCache);
	}
    
    /**
     * 开始赞的动画
     * @param mPraiseAnim 赞按钮动画
     * @param location   赞按钮在屏幕上面所在的位置
     * @param mLoc 赞按钮相对于赞按钮父类的布局
     */
    public static void startPraiseAnimation(final TextView mPraiseAnim, final int[] location, final int[] mLoc) {	
    	// The cast requires the TextView to sit in a FrameLayout; any other layout params type
    	// throws ClassCastException.
    	FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)mPraiseAnim.getLayoutParams();
    	params.leftMargin = location[0];
    	// Converts the screen y into the parent's coordinates, e.g. button at screen y 500 and
    	// parent top at 120 gives topMargin 380.
    	params.topMargin = location[1] - mLoc[1];
    	Animation animation =  AnimationUtils.loadAnimation(mPraiseAnim.getContext(), R.anim.comm_praise_push_to_out);
    	animation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				mPraiseAnim.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// INVISIBLE rather than GONE, so the view keeps its layout space between
				// animations.
				mPraiseAnim.setVisibility(View.INVISIBLE);
			}
		});

    	mPraiseAnim.startAnimation(animation);
    }

    public static void uploadWithXutils(RequestParams params, String url, 
			RequestCallBack<String> callBack) {
		new HttpUtils().send(HttpRequest.HttpMethod.POST, url, params, callBack);	
	
	}
    


    /**
     * Returns true only when fetched holds items; a null or empty fetch leaves shown untouched.
     */
    public static boolean updateDataList(List<PhotoListItem> shown, List<PhotoListItem> fetched, CommFragment type, 
    		Handler handler) {
		boolean dataUpdated = false;
        if (fetched != null && fetched.size() > 0) {
        	dataUpdated = true;
        	shown.clear();
        	shown.addAll(fetched);
        }
        // Runs even when no new photos arrived, so an empty fetch still closes the tab's update
        // round through the empty branch below.
        updateUserInfo(fetched, handler, type);
        
        return dataUpdated;
	}
    
    @SuppressLint("UseSparseArrays")
	private static void updateUserInfo(List<PhotoListItem> photos, Handler handler, CommFragment type) {
		UserCache userCache = UserCache.getInstance();
    	
		Iterator<PhotoListItem> iter = photos.iterator();
		// The map serves as a set of author ids, e.g. photos by users 7, 7 and 9 give totalCount
		// 2, so only two requests go out.
		HashMap<Long, Long> countMap = new HashMap<Long, Long>();
		while (iter.hasNext()) {
			PhotoListItem photoListItem = iter.next();
			countMap.put(photoListItem.getUserID(), photoListItem.getUserID());
		}
		// Final so the anonymous listeners can compare the shared count against it.
		final int totalCount = countMap.size();
		
    	Iterator<Map.Entry<Long, Long>> entryIter = countMap.entrySet().iterator();
    	Log.d("luoheng", "totalCount=" + totalCount);
    	if (totalCount != 0) {
    		
    		 while (entryIter.hasNext()) {
    			 Map.Entry<Long, Long> entry = entryIter.next();
        		 Long userID = entry.getKey();
    			 // The user id and a fixed second field are joined by a comma after the info URL.
    			 String byIdUrl = GetUrl.GetInfoByID() + userID.toString() + "," + "API_TOKEN_PLACEHOLDER";
                 JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, byIdUrl, null, 
                		 new com.android.volley.Response.Listener<JSONObject>(){
								
					@Override
					public void onResponse(JSONObject response) {
						try { 
							UserInfo userInfo = new UserInfo();
							userInfo.setavatar(response.getString("avatar"));
							userInfo.setUserId(response.getInt("iD"));
							userInfo.setLoginName(response.getString("loginName"));
							// Counted before the completion check, so the response that brings the
							// count up to totalCount is the only one that closes the round and
							// posts the message.
							userCache.updateTypeCount(type);
							userCache.putUserInfo(userInfo);
							if (userCache.getTypeCount(type) == totalCount) {
								userCache.setUserTypeUpdate(type, false);
								Log.d("luoheng", "totalCount2=" + totalCount + ",type=" + type);
								// The tab type rides in obj so the handler knows which tab's
								// images to redraw.
								Message msgUpdate = handler.obtainMessage(CommBaseFragment.UPDATE_PHOTO_LIST_IMAGE);
								msgUpdate.obj = type;
								handler.sendMessage(msgUpdate);
							} 
						}
						catch (JSONException e) {
							 e.printStackTrace();
					    	 Log.d("luoheng", "applyPhotoListUserIcon,error:" + e.toString());
						}
					}
    			 }, new com.android.volley.Response.ErrorListener(){

					@Override
					public void onErrorResponse(VolleyError error) {
						// A user whose info fails still counts, so the list refreshes and the type is freed.
						userCache.updateTypeCount(type);
						if (userCache.getTypeCount(type) == totalCount) {
							userCache.setUserTypeUpdate(type, false);
							Message msgUpdate = handler.obtainMessage(CommBaseFragment.UPDATE_PHOTO_LIST_IMAGE);
							msgUpdate.obj = type;
							handler.sendMessage(msgUpdate);
						}
					}
    			 });
    			 // Queued on the shared application queue; Volley delivers these listeners on the
    			 // main thread.
    			 VolleyUtils.getInstance().getUserInfo(jsObjRequest);
             }
    	}
    	else {
    		// With no authors, the round closes at once and no redraw message is sent.
    		userCache.setUserTypeUpdate(type, false);
    	}
	}

	/**
	 * Width is used for both sides, so the output is a width-by-width square cut from the top of
	 * the source, drawn into an oval inset by 3 pixels; for a 100-pixel-wide bitmap the circle
	 * spans (3,3) to (97,97).
	 */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float left,top,right,bottom,dst_left,dst_top,dst_right,dst_bottom;
		top = 0;
		bottom = width;
		left = 0;
		right = width;
		height = width;
		dst_left = 0;
		dst_top = 0;
		dst_right = width;
		dst_bottom = width;

		Bitmap output = Bitmap.createBitmap(width,
				height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		final Rect src = new Rect((int) left, (int) top, (int) right,
				(int) bottom);
		final Rect dst = new Rect((int) dst_left+3, (int) dst_top+3, (int) dst_right-3,
				(int) dst_bottom-3);
		final RectF rectF = new RectF(dst);

		paint.setAntiAlias(true);
		
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));  
        // Starts from a fully transparent canvas so everything outside the oval stays clear.
        canvas.drawARGB(0, 0, 0, 0);
		
		canvas.drawOval(rectF, paint);

		// With SRC_IN, bitmap pixels are kept only where the oval drawn just before is opaque,
		// which cuts the image to the circle.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, src, dst, paint);

		return output;
	}
	/**
	 * Multiplies before dividing to keep precision; the result truncates, e.g. photo size 640 and
	 * data 160 give 640*160/320 = 320.
	 */
	public static int serverToAndroid(int data) {
		return getPhotoSize()*data/IOS_ANDROID;
	}
	
	/**
	 * Inverse of serverToAndroid, e.g. 320*320/640 = 160 when the photo size is 640.
	 */
	public static int androidToServer(int data) {
		return data*IOS_ANDROID/getPhotoSize();
	}
	
	/**
	 * Screen width minus the tab padding on both sides, e.g. 720 - 2*20 = 680.
	 */
	public static int getPhotoSize() {
		int size = ApplicationController.getInstance().getScreenWidth();
		size = size - ApplicationController.getInstance().getResources().getDimensionPixelSize(R.dimen.community_tab_padding)*2;
		return size;
	}
}
