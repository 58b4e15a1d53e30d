/*
 * Single instance that sends the community tab's network requests through the application's shared
 * Volley queue: photo lists, user info, likes and comments. Photo-list results go to the
 * IPhotoListCallback passed with each request, tagged with the tab type. Like results go as
 * UPDATE_LIST messages to the Handler set by registerUiUpdate, which must be set before
 * addPhotoLike responses arrive. Comments go to a per-call view callback keyed by the photo's
 * position.
 */
package com.telsavan.community;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;

import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.telsavan.ApplicationController;
import com.telsavan.community.CommBaseFragment.CommFragment;
import com.telsavan.util.GetUrl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VolleyUtils {
	/**
	 * Created once in the static initializer, so getInstance never returns null.
	 */
	private static final VolleyUtils mInstance;
	private IPhotoListCallback mCallback;
	private Handler mHandler;
	
	static {
		mInstance = new VolleyUtils();
	}
	
	private VolleyUtils(){
		
	}
	
	public static VolleyUtils getInstance(){
		return mInstance;
	}

	public void registerPhotoListCallback(IPhotoListCallback callback) {
		mCallback = callback;
	}
	
	public void unRegisterPhotoListCallback() {
		mCallback = null;
	}
	
	public void registerUiUpdate(Handler hanlder) {
		mHandler = hanlder;
	}
	
	/**
	 * Only enqueues; the caller builds the request together with its listeners.
	 */
	public void getUserInfo(JsonObjectRequest jsObjRequest) {
		ApplicationController.getInstance().getRequestQueue().add(jsObjRequest);
	}
	
    /**
     * 获取图片列表
     * @param getPhotoListUrl 网络地址
     */
	public void getPhotoList(String getPhotoListUrl, CommFragment type, IPhotoListCallback callback) {
	    // A JsonArrayRequest built from just a URL is a GET whose body must be a JSON array.
	    JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(getPhotoListUrl, 
	    		new GetPhotoListResponse(type, callback),	new GetPhotoListResponseError(type, callback));
	    
	    ApplicationController.getInstance().getRequestQueue().add(jsonArrayRequest);
	}
	
	 class GetPhotoListResponse implements Response.Listener<JSONArray> {
		 CommFragment type;
		 // The tab that asked gets the answer (hides the registered, last created one).
		 IPhotoListCallback mCallback;
		 
		 GetPhotoListResponse(CommFragment type, IPhotoListCallback callback) {
			 this.type = type;
			 mCallback = callback;
		 }
		 
		 @Override
		 @SuppressLint("NewApi")
		 public void onResponse(JSONArray response) {
			 try {
				
				 // With no callback, the response is dropped without parsing.
				 if (mCallback != null) {
					 List<PhotoListItem> array = new ArrayList<PhotoListItem>();
					 for (int i = 0; i < response.length(); i++) {
						 // Items keep the server's array order.
						 array.add(new PhotoListItem().parseFromJsonObject(response.getJSONObject(i)));
					}
					 mCallback.onGetPhotoListSuceess(array, type);
				 } 
			 } catch(JSONException ex){
				 Log.e("luoheng", "GetPhotoListResponse, JSON Error: " + ex.toString());
				 // Reported as a failure, so the tab closes its refresh and may load again.
				 mCallback.onGetPhotoListFailed(new VolleyError(ex), type);
			 }
		 }
	 }
	 
	 class GetPhotoListResponseError implements Response.ErrorListener {
		 CommFragment type;
		 IPhotoListCallback mCallback;
		 
		 GetPhotoListResponseError(CommFragment type, IPhotoListCallback callback) {
			 this.type = type;
			 mCallback = callback;
		 }
		 
		 @Override
		 public void onErrorResponse(VolleyError error) {
			 // A ParseError gets an extra log line but is passed on to the callback like any other
			 // error.
			 if (error instanceof ParseError) {
				 Log.d("luoheng", "onErrorResponse=====ParseError," + error);
			}
			 Log.d("luoheng", "onErrorResponse," + error);
			 if (mCallback != null) {
				 mCallback.onGetPhotoListFailed(error, type);
			}
		 } 
	 }
	 
	 /**
	  * 给点赞按钮add赞
	  * @param praiseBtn 点赞按钮
	  * @param userId 登录用户id
	  * @param item 当前照片信息，包含点赞相关数据
	  */
	 public void addPhotoLike(final TextView praiseBtn, final int userId, final PhotoListItem item) {
		 // The user id and the photo id are appended to the like URL, comma-separated.
		 String likeUrl = GetUrl.GetPhotoAddLikeURL() + userId + "," + item.getID();
		 JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				 Request.Method.GET, likeUrl, null, 
				 new Response.Listener<JSONObject>() {
					
					@Override
					public void onResponse(JSONObject response) {
						// The message is obtained before parsing so every path sends exactly one
						// UPDATE_LIST; a result other than 1 or -2 leaves arg1 at its default 0
						// and obj unset.
						Message message = mHandler.obtainMessage(CommBaseFragment.UPDATE_LIST);
						try {
							int result = response.getInt("result");
							if (result == 1) {
								// Only the local item's count is raised; the list redraw is left
								// to the handler.
								item.setLikeCounter(item.getLikeCounter() + 1);
								message.arg1 = CommBaseFragment.PHOTO_SUCCESS_PRAISE;
								int[] location = new int[2];
								// The button's position is read when the response arrives, so it
								// reflects any scrolling since the tap.
								praiseBtn.getLocationOnScreen(location);
								message.obj = location;
							}
							else if (result == -2) {
								int[] location = new int[2];
								praiseBtn.getLocationOnScreen(location);
								message.obj = location;
								message.arg1 = CommBaseFragment.PHOTO_HAS_PRAISE; //已经点过赞
							}
						} catch (JSONException e) {
							e.printStackTrace();
							message.arg1 = CommBaseFragment.PHOTO_PRAISE_ERROR;
							Log.d("luoheng", "addPhotoLike," + e.toString());
						}
						mHandler.sendMessage(message);
					}
				}, new Response.ErrorListener() {
					
					@Override
					public void onErrorResponse(VolleyError error) {
						Message message = mHandler.obtainMessage(CommBaseFragment.UPDATE_LIST);
						message.arg1 = CommBaseFragment.PHOTO_PRAISE_ERROR;
						mHandler.sendMessage(message);
					}
				});
		 
		 ApplicationController.getInstance().getRequestQueue().add(jsonObjectRequest);
	 }
	 
	 /**
	  * 获取图片评论列表
	  * @param pos 哪张照片
	  * @param photoCommentsUrl 地址
	  * @param callback 回调接口
	  */
	 public void getPhotoComments(final int pos, final String photoCommentsUrl, final PhotoCommentsView.IUpdatePhotoCommentView callback) {
		 String sortMode = ",1";
		 String commentsUrl = photoCommentsUrl + sortMode;
		 JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(
				 commentsUrl, 
				 new Response.Listener<JSONArray>() {
					
					@Override
					public void onResponse(JSONArray response) {
						try {
							  if (callback != null) {
								   // An empty list means the photo has no comments, while null is
								   // passed only on failure.
								   List<Annotation> commentList = new ArrayList<Annotation>();
								   for (int i = 0; i < response.length(); i++) {
									    commentList.add(new Annotation().parseFromJsonObject(response.getJSONObject(i)));
								   }
								   
								   callback.updatePhotoCommentView(pos, commentList);
							  }
						} catch (JSONException e) {
							e.printStackTrace();
							if (callback != null) {
								  callback.updatePhotoCommentView(pos, null);
						    }
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (callback != null) {
							  callback.updatePhotoCommentView(pos, null);
					    }
					}
				});
		 
		 ApplicationController.getInstance().getRequestQueue().add(jsonArrayRequest);
	 }
	 
	/**
	 * Both methods carry the tab type, so one implementation can serve several tabs.
	 */
	public interface IPhotoListCallback {
		public void onGetPhotoListSuceess(List<PhotoListItem> array, CommFragment type);
		public void onGetPhotoListFailed(VolleyError error, CommFragment type);
	}
}
