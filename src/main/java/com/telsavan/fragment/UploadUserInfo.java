/*
 * Shows the signed-in user's profile in editable form and sends changes to the server. Covered
 * fields are avatar, weight, target weight, height, birth year, sex, address and phone. Picker
 * dialogs write the chosen values straight into the shared userInfo object, and submit posts that
 * object on a worker thread. The avatar path runs from a chooser (gallery or camera) to the system
 * crop activity, then saves the cropped bitmap under the external directory and uploads it. SMS
 * verification generates the code locally, asks the server to text it, and runs a one-second
 * countdown. Every worker thread reports back through one Handler, so views are touched only on
 * the UI thread.
 */
package com.telsavan.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telsavan.ApplicationController;
import com.telsavan.MainActivity;
import com.telsavan.R;
import com.telsavan.adapter.WheelTextAdapter;
import com.telsavan.adapter.uploadFaceImageDialogAdapter;
import com.telsavan.community.RoundedImageView;
import com.telsavan.http.NetUtils;
import com.telsavan.util.GetUrl;
import com.telsavan.util.UpLoadFaceImageTools;
import com.telsavan.util.UploadUtil;
import com.telsavan.util.UserInfo;
import com.telsavan.util.VerifyCode;
import com.telsavan.view.SubHeaderView;
import com.telsavan.widget.WheelView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener itself so the four numeric fields share one onClick, which tells them
 * apart by view id.
 */
public class UploadUserInfo extends Fragment implements OnClickListener{
	private RelativeLayout switchAvatar;
	private TextView accountName,manTx,womenTx,addressTx,targetWeightTx;
	private TextView weightTx,heightTx,yearTx,sendSmsBt;
	private Button submitBt;
	private Drawable drawable;
	/**
	 * One Dialog is reused for the avatar chooser, the wheel picker and the city picker; each call
	 * replaces its content view, so only one of them can be open at a time.
	 */
	private Dialog dialog;
	private MainActivity activity;
	private EditText phoneNumEd,smsChat;
	/** 拍照的照片存储位置 */
	private File mImageDir;
	/**
	 * Index order matters: openDialog treats position 0 as the gallery and any other position as
	 * the camera.
	 */
	private String[] items = new String[] { "选择本地图片", "拍照" };//弹出框选项
	/* 头像名称 */
	private String faceImageName;
	/**
	 * Written by the avatar upload thread and read by handler case 0; a null value there means the
	 * upload failed.
	 */
	private String result = null;
	private String postUrl;
	private UserInfo userInfo;
	private VerifyCode mverify;
	/**
	 * The code the user must type back; it is created on the device and compared only locally in
	 * the submit handler.
	 */
	private String mVerifyCode;
	private RoundedImageView faceImage;
	
	/**
	 * Kept in a field so the send-code button can get its listener back after the countdown or in
	 * onStop.
	 */
	private VerifyCodeListener mVerifyCodeListener;
	/* 请求识别码 */
	private static final int CAMERA_REQUEST_CODE = 1;
	private static final int IMAGE_REQUEST_CODE = 0;
    private static final int RESULT_REQUEST_CODE = 2;
	private static final int REGIST_SUBMIT = 0;
	/**
	 * REGIST_VERIFY also serves as the Handler message code for the SMS reply; the other message
	 * codes are the literals 0, 2, 3 and 4.
	 */
	private static final int REGIST_VERIFY = 1;
	/* 头像文件夹存放地址 */
	private static final String FILENAMEDIR = "kuaijianshen";

	/**
	 * 体重，身高，年份上下限
	 */
	private static final int START_WEIGHT = 40;
	/**
	 * Wheel ranges are inclusive, and a wheel index equals value minus the start; for example,
	 * weight 60 is index 20.
	 */
	private static final int END_WEIGHT = 150;
	private static final int START_HEIGHT = 120;
	private static final int END_HEIGHT = 240;
	private static final int START_YEAR = 1935;
	private static final int END_YEAR = 2003;
	
	
	/**
	 * Directory for the avatar file, used both as the camera output location and as the save
	 * location for the cropped image.
	 */
	private String path = Environment.getExternalStorageDirectory()+File.separator+FILENAMEDIR+File.separator;
	/**
	 * Overwritten from userInfo in onActivityCreated and then only read, to preselect the wheel
	 * item.
	 */
	private int DEFAULT_WEIGHT = 60;
	private int DEFAULT_HEIGHT = 170;
	private int DEFAULT_YEAR = 1980;
	/**
	 * 短信，连接线程相关变量
	 */
	private String JSONResult;
	/**
	 * 连接服务器类型 0：提交注册填写信息，1：验证短信码连接服务器
	 */
	private int connetMode = 0;
	/**
	 * Null until the send-code button is tapped; once set, submit requires a matching code, and
	 * this value is sent as the phone field.
	 */
	private String phoneNum; 
	private Timer timer;
	private TimerTask task;
	/**
	 * Seconds left in the countdown, decremented once per timer tick.
	 */
	private int timerVaule = 60;
    /**
     * Blocks a second SMS request while one is in flight; cleared when the reply is handled or the
     * timer stops.
     */
    private boolean sendingSms = false;
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The host activity must be MainActivity; the fragment later calls its UpdateFaceImage and
		// backToHome.
		this.activity = (MainActivity) getActivity();
		dialog = new Dialog(activity, R.style.Theme_dialog);
		
		SubHeaderView sub_header = (SubHeaderView) activity.findViewById(R.id.sub_header);
		sub_header.setTitle(getString(R.string.update_user_info));
		sub_header.setViewFragmentManger(activity);
		
		// The avatar file is named after the user id (id 42 gives "42.jpg"); the same name is used
		// for camera output, the saved crop and the upload.
		faceImageName = String.valueOf(ApplicationController.getInstance().getDataManger().getUserId()) + ".jpg";
	
		postUrl=GetUrl.getInfoFaceImageUrl();
		switchAvatar = (RelativeLayout) activity.findViewById(R.id.switch_face_rl);
		faceImage = (RoundedImageView) activity.findViewById(R.id.face);
		switchAvatar.setOnClickListener(listener);
		
		mverify=VerifyCode.getInstance();
		//初始化头像
		userInfo = ApplicationController.getInstance().getDataManger().getUserInfo();
		
		final String uri = GetUrl.getAvatarUrl() + userInfo.getavatar();
		Log.i("telsavan123", "uri->" + uri);
		// A cached local avatar is preferred; createFromPath yields null when the file is absent,
		// and then a placeholder is shown while the remote avatar downloads.
		Drawable image = Drawable.createFromPath(path + faceImageName);
		if (image == null) {
			faceImage.setImageResource(R.drawable.trainer_all_icon);
			new Thread() {
				public void run() {
					try {
						// The download runs off the UI thread; the bitmap goes to handler case 4
						// because views may only be changed on the UI thread. An IOException
						// leaves the placeholder in place.
						InputStream is = new URL(uri).openStream();
						Bitmap tmpBitmap = BitmapFactory.decodeStream(is);
						is.close();
						Message msg = new Message();
						msg.what = 4;
						msg.obj = tmpBitmap;
						handler.sendMessage(msg);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}.start();
		} else {
			faceImage.setImageDrawable(image);
			activity.UpdateFaceImage(image);
		}
		
		//初始化显示
		accountName = (TextView) activity.findViewById(R.id.account_name);
		accountName.setText(userInfo.getLoginName());
		
		weightTx = (TextView) activity.findViewById(R.id.update_weight_value);
		// Seeding the default from the stored weight makes the wheel open at the user's current
		// value.
		DEFAULT_WEIGHT = userInfo.getBodyWeight();
		weightTx.setText(String.valueOf(DEFAULT_WEIGHT));
		weightTx.setOnClickListener(this);
		
		targetWeightTx = (TextView) activity.findViewById(R.id.update_target_weight_value);
		targetWeightTx.setText(String.valueOf(userInfo.getBodyWeight()));
		targetWeightTx.setOnClickListener(this);
		
		targetWeightTx = (TextView) activity.findViewById(R.id.update_target_weight_value);
		targetWeightTx.setText(String.valueOf(userInfo.getTargetWeight()));
		targetWeightTx.setOnClickListener(this);
		
		heightTx = (TextView) activity.findViewById(R.id.update_height_value);
		DEFAULT_HEIGHT = userInfo.getBodyHeight();
		heightTx.setText(String.valueOf(userInfo.getBodyHeight()));
		heightTx.setOnClickListener(this);
		
		yearTx = (TextView) activity.findViewById(R.id.update_birthy_year);
		DEFAULT_YEAR = userInfo.getBirthyear();
		yearTx.setText(String.valueOf(userInfo.getBirthyear()));
		yearTx.setOnClickListener(this);
		//sex
		manTx = (TextView) activity.findViewById(R.id.update_man_tv);
		womenTx = (TextView) activity.findViewById(R.id.update_women_tv);
	
		// Exactly "男" highlights the man option; any other value, including "女", highlights the
		// woman option.
		if(userInfo.getSex().equals("男")){
			manTx.setBackgroundColor(getResources().getColor(R.color.green));
			manTx.setTextColor(getResources().getColor(R.color.blank));		
			womenTx.setBackgroundColor(getResources().getColor(R.color.transparent));
			womenTx.setTextColor(getResources().getColor(R.color.green));
		}else{
			womenTx.setBackgroundColor(getResources().getColor(R.color.green));
			womenTx.setTextColor(getResources().getColor(R.color.blank));	
			manTx.setBackgroundColor(getResources().getColor(R.color.transparent));
			manTx.setTextColor(getResources().getColor(R.color.green));
		}
		manTx.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				manTx.setBackgroundColor(getResources().getColor(R.color.green));
		        manTx.setTextColor(getResources().getColor(R.color.blank));	
		        womenTx.setBackgroundColor(getResources().getColor(R.color.transparent));
		        womenTx.setTextColor(getResources().getColor(R.color.green));
		        // The change lives only in the in-memory userInfo until a successful submit
		        // persists it.
		        userInfo.setSex("男");
			}
		});
		womenTx.setOnClickListener(new OnClickListener() {
					
			@Override
			public void onClick(View arg0) {
				womenTx.setBackgroundColor(getResources().getColor(R.color.green));
		        womenTx.setTextColor(getResources().getColor(R.color.blank));	
		        manTx.setBackgroundColor(getResources().getColor(R.color.transparent));
		        manTx.setTextColor(getResources().getColor(R.color.green));
		        userInfo.setSex("女");
			}
		});
		
		phoneNumEd = (EditText)activity.findViewById(R.id.update_phone_edt);
		smsChat =  (EditText)activity.findViewById(R.id.update_phone_sms_chat);
		sendSmsBt = (TextView)activity.findViewById(R.id.update_phone_sms_bt);
		mVerifyCodeListener = new  VerifyCodeListener();
		sendSmsBt.setOnClickListener(mVerifyCodeListener);
		
		addressTx = (TextView)activity.findViewById(R.id.user_upload_address_edt);
		// Province, city and area are joined with no separator for display.
		addressTx.setText(userInfo.get_addressprovince()+userInfo.get_addresscity()+userInfo._addressarea);
		addressTx.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
		                dialog.show();
		                Window window = dialog.getWindow();
		                window.setContentView(R.layout.city_pick_dialog);
		                final CityPicker cityPicker = (CityPicker) window.findViewById(R.id.citypicker);
		                Button okBtn = (Button) window.findViewById(R.id.ok_bt);
		                okBtn.setOnClickListener(new OnClickListener() {
		        			
		        			@Override
		        			public void onClick(View arg0) {
		        				Log.e("citypick", "city == " + cityPicker.getCity_string());
		        				// The confirmed pick updates both the label and the three address
		        				// fields of userInfo; nothing is sent until submit.
		        				addressTx.setText(cityPicker.getCity_string());
		        				userInfo.set_addressprovince(cityPicker.getProvicestring());
		        				userInfo.set_addresscity(cityPicker.getCitystring());
		        				userInfo._addressarea = cityPicker.getcounystring();
		        				dialog.cancel();
		        			}
		        		});
		                Button cancelBtn = (Button) window.findViewById(R.id.cancel_bt);
		                cancelBtn.setOnClickListener(new OnClickListener() {
		        			
		        			@Override
		        			public void onClick(View arg0) {
		        				dialog.cancel();
		        			}
		        		});
		                
					}
				});
		
		
		submitBt = (Button) activity.findViewById(R.id.update_submit_bt);
		submitBt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// 获取过验证码的手机号码，须填写正确的短信验证码才能保存
				if (phoneNum != null && !smsChat.getText().toString().trim().equals(mVerifyCode)) {
					Toast.makeText(activity, "请填写正确的短信验证码。", Toast.LENGTH_SHORT).show();
					return;
				}
				// If no code was ever requested, phoneNum is null and the update goes through
				// without any code check.
				UpdateToConnServer();
			}
		});
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		return inflater.inflate(R.layout.update_user_info, container, false);
	}

	/**
	 * Attached to the avatar row; opens the photo source chooser.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			openDialog();
		}
	};
	
	public void openDialog() {
		View view = LayoutInflater.from(activity).inflate(R.layout.dialog_self_viewbt_list, null);
		
		TextView tv =  (TextView) view.findViewById(R.id.dialog_self_tx);
		tv.setText("设置头像");
		
        ListView listitems = (ListView) view.findViewById(R.id.dialog_list_item);
		List<String> itemList =new ArrayList<String>();
		for(int i=0;i<items.length;i++){
        	itemList.add(items[i]);
        }
		uploadFaceImageDialogAdapter adapter = new uploadFaceImageDialogAdapter(activity, itemList);
		listitems.setAdapter(adapter);
		listitems.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> arg0, View arg1,
							int pos, long arg3) {
							if(pos==0){
							Intent intentFromGallery = new Intent();
							// 设置文件类型
							intentFromGallery.setType("image/*");
							intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
							startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
							}else{
								 Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);    
									// 判断存储卡是否可以用，可用进行存储
									if (UpLoadFaceImageTools.hasSdcard()) {
								
										// With storage available, the camera writes the full photo
										// to the avatar file, which onActivityResult then hands to
										// the cropper.
										intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
												getCameraTempFile());
									}
									
									startActivityForResult(intentFromCapture,CAMERA_REQUEST_CODE);
							}					
					}
				});
		
		Button okBt = (Button) view.findViewById(R.id.dialog_self_bt);
		okBt.setText("取消");
		okBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
               dialog.cancel();
			}
		});
		dialog.setContentView(view);
		dialog.show();
	}

	
    /**
     * 裁剪图片方法实现
     * 
     * @param uri
     */
    public void startPhotoZoom(Uri uri) {
    	Log.d("uploadinfo", "#####uri="+uri);
      // Requests a square 360 by 360 crop; return-data true makes the cropped bitmap come back in
      // the result extras under "data", which getImageToView reads.
      Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // crop为true是设置在开启的Intent中设置显示的VIEW可裁剪
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例，这里设置的是正方形
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);   
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 360);
        intent.putExtra("outputY", 360);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, RESULT_REQUEST_CODE);


	}
    /**
     * Shows the cropped bitmap, writes it to the avatar file, then starts the upload; it does
     * nothing when the result carries no extras.
     */
    private void getImageToView(Intent data) {
        Bundle extras = data.getExtras();
        if (extras != null) {
            Bitmap photo = extras.getParcelable("data");
            // Kept in a field so handler case 0 can pass the same image to the activity once the
            // upload succeeds.
            drawable = new BitmapDrawable(photo);
            faceImage.setImageDrawable(drawable);
//*******************保存转换头像
            FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(new File(getmImageDir(),
						faceImageName));
				// The file contents are PNG even though the name ends in ".jpg"; PNG is lossless,
				// so the quality value 100 has no effect.
				photo.compress(Bitmap.CompressFormat.PNG, 100, fos);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				try {
					if (fos != null) {
						fos.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			Log.d("uploadinfo","#######postUrl="+postUrl);
			
			// Called after the finally block has closed the stream, so the uploader reads a
			// complete file; it runs even if opening the file failed.
			startConnectServer();
			
//*******************保存转换头像            
        }
    }
    
    /**
     * Uploads the avatar file on a worker thread and, when the server returns a new avatar name,
     * stores it in userInfo and saves it at once.
     */
    private void startConnectServer(){
    	new Thread() {
			public void run() {
				result = UploadUtil.uploadFile(
						new File(getmImageDir(), faceImageName), postUrl);
				
				
				if (result != null) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						// The "result" field holds the server-side avatar name that later builds
						// the download URL.
						String  avatar = jsonObject.getString("result");
						if(avatar!=null)
						{
							userInfo.setavatar(avatar);
					        ApplicationController.getInstance().getDataManger().storeUserInfo(userInfo);
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Message 0 is sent on every path; the handler decides between success and failure
				// from whether result is null.
				Message msg = new Message();				
				msg.what = 0;
				handler.sendMessage(msg);
			};
		}.start();
    }
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Closes the chooser on every return, including a cancelled one.
		dialog.cancel();
		// 如果返回码为0表示取消操作，什么也不做
		if (resultCode == Activity.RESULT_CANCELED) {
		} else {
			switch (requestCode) {
			case CAMERA_REQUEST_CODE:   // 当选择拍照时调用
		        //调用系统裁剪
	        	if (UpLoadFaceImageTools.hasSdcard()) {
	        		    // The camera returns no data Uri, so the photo is read back from the file
	        		    // set as EXTRA_OUTPUT.
	        		    startPhotoZoom(getCameraTempFile());
				} else {
					Toast.makeText(activity, "未找到存储卡，无法存储照片！", Toast.LENGTH_LONG).show();
				}
				break;
			case IMAGE_REQUEST_CODE:    // 当选择图片时调用
				// The gallery returns the picked image's content Uri in data.
				startPhotoZoom(data.getData());
				
				break;
			case RESULT_REQUEST_CODE:   // 返回的结果
	                // Crop result; a null intent is skipped, so nothing is saved or uploaded.
	                if (data != null) { 
	                	// 得到图片并回显和存储图片
	                    getImageToView(data);
	                }
	                break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Returns a Uri for the avatar file when external storage is mounted, creating the directory
	 * first; otherwise it returns null.
	 */
	private Uri getCameraTempFile() {

		// 判断存储卡是否可以用，可用进行存储
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// 保证文件存在
			if (!getmImageDir().exists()) {
				getmImageDir().mkdirs();
			}

			// 通过文件地址和文件名称创建文件，并转换成uri类型返回
			return Uri.fromFile(new File(getmImageDir(), faceImageName));
		}
		return null;
	}

	/**
	 * Returns a File for path when that directory exists or can be created; otherwise it keeps the
	 * previous mImageDir, which starts as null.
	 */
	public File getmImageDir() {
		
		mImageDir=openDir(mImageDir,path);
		return mImageDir;
	}

	
	/**
	 * 判断路径是否存在，不存在则创建该路径
	 * 
	 * @param dir 默认路径文件
	 * @return
	 */
	private File openDir(File dir,String path) {
		// Falls back to the given dir only when the folder at path cannot be made.
		return isFolderExists(path) ? new File(path) : dir;
	}

	/**
	 * 判断路径是否存在，不存在则创建该路径
	 * 
	 * @param strFolder
	 * @return
	 */
	private boolean isFolderExists(String strFolder) {
		File file = new File(strFolder);
		if (!file.exists()) {
			// mkdir creates only the last path level, so this fails if the parent is missing.
			if (file.mkdir()) {
			} else {
				return false;
			}
		}
		return true;
	}
	/**
	 * 
	 * 显示更改的dialog
	 * 
	 * @param title
	 * @param list
	 * @param default_item
	 * @param id 控件id
	 */
	private void showWheelViewDialog(String title, final List<String> list,
			int default_item, final int id) {
		// Fills the shared dialog with a three-row wheel over list and hands the confirmed index
		// to dialogOnClickListener, along with the id of the field that opened it.
		View view = LayoutInflater.from(activity).inflate(R.layout.wheelview_dialog_layout, null);
        TextView textview = (TextView) view.findViewById(R.id.wheelview_dialog_title);
        textview.setText(title);
        
		final WheelView wheelview = (WheelView) view.findViewById(R.id.wheelview);
		wheelview.setVisibleItems(3);
		wheelview.setViewAdapter(new WheelTextAdapter(activity, list));
		// default_item is an index, not a value; for example, height 170 becomes 170 minus 120,
		// which is 50.
		wheelview.setCurrentItem(default_item);

		Button okBt = (Button) view.findViewById(R.id.dialog_self_right_bt);
		okBt.setText("确 定");
		okBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The index is read at confirm time and mapped back to text through the same list.
				int currIndex = wheelview.getCurrentItem();
				dialogOnClickListener(list,currIndex,id);
				dialog.cancel();
			}
		});
		Button cancelBt = (Button) view.findViewById(R.id.dialog_self_left_bt);

		cancelBt.setText("取 消");
		cancelBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.cancel();
			}
		});
		dialog.setContentView(view);
		dialog.show();
	}
	
	@Override
	public void onClick(View view) {
		// Rebuilds the value list on every tap and preselects from the current default.
		int viewId = view.getId();
		List<String> list = new ArrayList<String>();
		String title;
		switch (viewId) {
		case R.id.update_weight_value:
			// Weight runs from 40 to 150 inclusive, giving 111 entries.
			for (int i = START_WEIGHT; i <= END_WEIGHT; i++) {
				list.add(String.valueOf(i));
			}
			title = "您的体重（千克）";
			showWheelViewDialog(title, list, DEFAULT_WEIGHT-START_WEIGHT,viewId);
			break;
		case R.id.update_target_weight_value:
			for (int i = START_WEIGHT; i <= END_WEIGHT; i++) {
				list.add(String.valueOf(i));
			}
			title = "您的目标体重（千克）";
			// Unlike the other fields, the target weight index comes from userInfo, which a
			// confirmed pick updates, so the wheel reopens at the last choice.
			showWheelViewDialog(title, list, userInfo.getTargetWeight()-START_WEIGHT,viewId);
			break;
		case R.id.update_height_value:
			for (int i = START_HEIGHT; i <= END_HEIGHT; i++) {
				list.add(String.valueOf(i));
			}
			title = "您的身高（厘米）";
			showWheelViewDialog(title, list, DEFAULT_HEIGHT-START_HEIGHT,viewId);
			break;
		case R.id.update_birthy_year:
			for (int i = START_YEAR; i <= END_YEAR; i++) {
				list.add(String.valueOf(i));
			}
			title = "选择年份";
			// Years run from 1935 to 2003 (69 entries); the default 1980 maps to index 45.
			showWheelViewDialog(title, list,DEFAULT_YEAR-START_YEAR,viewId);
			break;
						
		default:
			break;
		}
	}
	/**
	 * 更改按钮之后的处理
	 * 
	 * @param list
	 * @param currIndex
	 * @param id
	 *            控件id
	 */
	private void dialogOnClickListener(List<String> list, int currIndex, int id) {
		// Entries are decimal strings built in onClick, so Integer.valueOf turns them back into
		// the chosen number.
		String focusContent = list.get(currIndex);
		switch (id) {
		case R.id.update_weight_value:
			weightTx.setText(focusContent);
			userInfo.setBodyWeight(Integer.valueOf(focusContent));
			break;
		case R.id.update_target_weight_value:
			targetWeightTx.setText(focusContent);
			userInfo.setTargetweight(Integer.valueOf(focusContent));
			break;
		case R.id.update_height_value:
			heightTx.setText(focusContent);
			userInfo.setBodyHeight(Integer.valueOf(focusContent));
			break;
		case R.id.update_birthy_year:
			yearTx.setText(focusContent);
			userInfo.setBirthyear(Integer.valueOf(focusContent));
			break;
		default:
			break;
		}
	}
	/**
	 * Receives every worker-thread result on the UI thread: 0 is the avatar upload, REGIST_VERIFY
	 * the SMS reply, 2 a countdown tick, 3 the profile update reply, and 4 the downloaded avatar.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				if (result != null) {
		        	activity.UpdateFaceImage(drawable);
					Toast.makeText(activity, "头像上传成功。", 2000).show();
				} else {
					Toast.makeText(activity, "头像上传失败，请检查网络是否有问题，重新上传。", 2000)
							.show();
				}
				break;
			case REGIST_VERIFY:
				// Clearing the flag here lets the user ask again after a failed request; a
				// successful one starts the countdown, which removes the button's listener
				// instead.
				sendingSms = false;
				if(JSONResult!=null){
					BindNewsData(JSONResult);
					// Cleared so a later reply is never confused with this one.
					JSONResult=null;
				}
				break;
			case 2:
				setVerifyButtonValue();
				break;
			case 3:		
				if(msg.obj!=null)
				{
					// msg.obj is the response body; null means the request failed or did not
					// return HTTP 200.
					updateResult((String) msg.obj);
				} else {
					Toast.makeText(activity, R.string.network_state_error, Toast.LENGTH_SHORT).show();
				}
				break;
			case 4:
				final Bitmap bitmap = (Bitmap) msg.obj;
				// Shows the downloaded avatar and also passes it to the activity's own avatar
				// display.
				faceImage.setImageBitmap(bitmap);
				activity.UpdateFaceImage(new BitmapDrawable(bitmap));
				break;
			default:
				break;
			}
		};
	};

	/**
     * 调动验证
     *
     */
	class VerifyCodeListener implements OnClickListener
	{
		@Override
		public void onClick(View arg0) {
			
			// phoneNum is stored even when it fails the length check, so from then on submit
			// requires a code match.
			phoneNum=phoneNumEd.getText().toString().trim();
			Log.d("uploadinfo","  phoneNum= "+phoneNum);

		   boolean isPhoneNumRight;
		   // The only check is a length of at least 11 characters; the content is not checked.
		   if(phoneNum.length()<11)
		   {
			   isPhoneNumRight = false;
		   }else{
			   isPhoneNumRight = true;
		   }
		   if(!isPhoneNumRight){
			   
			   Toast.makeText(activity, "请填写正确的手机号码。", 2000).show();
		   }else{
	           //开启线程检验验证码
			   if(!sendingSms){
				   // A fresh code is generated for each accepted tap, so earlier codes stop
				   // matching.
				   mVerifyCode=mverify.createCode();
				   Log.d("uploadinfo","  mVerifyCode created"); 
			       sendingSms =true;	
			       RegistToConnServer();
			   }
		   }
		   
		}
		
	}   
	/**
	 * Sends REGIST_VERIFY even after an IOException; JSONResult then stays null, and the handler
	 * only clears sendingSms.
	 */
	private void RegistToConnServer(){
        new Thread() {
			public void run() {
			  try {
				initDataFromNetVerifyCode();					
			  } catch (IOException e) {
				e.printStackTrace();
			  }
			  Message message=new Message();
			  message.what=REGIST_VERIFY;
		      handler.sendMessage(message);
		    }
     }.start();

	}
	
	/**
	 * 请求服务器发送短信验证码
	 * 
	 * @throws IOException 
	 */
	private void initDataFromNetVerifyCode() throws IOException{
		// Posts the SMS request as JSON with a 5-second connect timeout; the body is kept in
		// JSONResult only on HTTP 200, otherwise the field is left unchanged.
		String urlAPI=GetUrl.GetVerifyCode_Url();
		String content=getCreateJson();
		Log.d("uploadinfo", "  urlAPI= "+urlAPI);
		URL url = new URL(urlAPI);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		//设置连接超时5秒钟
        conn.setConnectTimeout(5000);
        //设置允许输出
        conn.setDoOutput(true);
        //设置请求方式
        conn.setRequestMethod("POST");
        conn.setRequestProperty("ser-Agent", "Fiddler");
        conn.setRequestProperty("Content-Type", "application/json"); 
        conn.setRequestProperty("Accept-Charset", "utf-8");
        conn.setRequestProperty("contentType", "utf-8");
        OutputStream os = conn.getOutputStream();
        // getBytes uses the platform default charset for the JSON text.
        os.write(content.getBytes());
        os.close();
        int code = conn.getResponseCode();
        Log.d("uploadinfo", "  code= "+code);
        if (code == HttpURLConnection.HTTP_OK) {
        	//读取返回内容
            InputStream is = conn.getInputStream();          
            JSONResult = NetUtils.readString(is);
            is.close();
            Log.d("uploadinfo", "  JSONResult= "+JSONResult);
         }
        conn.disconnect();
    }
	/**
	 * The SMS text carries the locally generated code, so the server only relays it to phoneNum.
	 */
	private String getCreateJson(){
		String content=null;
		JSONObject ClientKey = new JSONObject();
        try {
				ClientKey.put("phoneNumber", phoneNum); 
				ClientKey.put("message", "【快健身】您的注册验证码为:"+mVerifyCode);
				content =String.valueOf(ClientKey);
		}catch (JSONException e){
				e.printStackTrace();
		}
		return content;
	}
	/********************************获取数据开始********************************/
	private void BindNewsData(String strJSON){
		try {
				// The server's "result" comes as a string and is parsed to an int; 0 means the SMS
				// was sent.
				String result_str = new JSONObject(strJSON).getString("result");
				Log.d("uploadinfo", " result_str="+result_str);
				int  result = Integer.valueOf(result_str);
				Log.d("uploadinfo", " result="+result);
				if(result==0)
				{
					Toast.makeText(activity, "短信验证码已发送。", 2000).show();
					// Reset to 60 so a repeat request counts down the full minute again.
					timerVaule = 60;
		            starTimer();
				}else{
					
					Toast.makeText(activity, "短信验证码发送失败，请重新获取", 2000).show();
				}
			} catch (JSONException e) {
				Log.e("JSON Error: ", e.toString());
			}
			
	}
	/********************************获取数据结束********************************/	
	/********************************验证短信码开始********************************/
	private void starTimer() {
		// The button is inert during the countdown; setVerifyButtonValue or onStop gives it its
		// listener back.
		sendSmsBt.setOnClickListener(null);
		if (timer == null) {
		   // A daemon Timer, so it does not keep the process alive; it is reused when one already
		   // exists.
		   timer = new Timer(true);
		}
		if (task == null) {
			task = new TimerTask() {
			  @Override
			  public void run() {
				 Message msg = new Message();
				 msg.what = 2;
				 handler.sendMessage(msg);
			 }
		    };
		  }
		// The first tick comes after one second and then one every second; each tick only posts
		// message 2, so the label changes on the UI thread.
		if(timer != null && task != null )
		    timer.schedule(task, 1000, 1000);
	}
		
   /**
    * 
    * 设置验证按钮显示值
    * 
    */
	private void setVerifyButtonValue(){
			// Each tick shows the remaining seconds and decrements them; starting from 60 it shows
			// 60 down to 1, and the 61st tick restores the label and listener and stops the timer.
			String tx = "";
			if(timerVaule> 0){
				tx = "等待"+String.valueOf(timerVaule)+"秒";
				timerVaule--;
			}else{
				sendSmsBt.setOnClickListener(mVerifyCodeListener);
				tx = getString(R.string.update_indentfy_sms);
				stopTimer();
			}
			sendSmsBt.setText(tx);
			
	}
	@Override
    public void onDestroy() {
         // Stops the timer so no ticks reach a destroyed fragment.
         stopTimer();
         super.onDestroy();
    } 
	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onStop() {
		// Resets the button so a fragment that comes back is not stuck mid-countdown without a
		// listener.
		stopTimer();
		sendSmsBt.setOnClickListener(mVerifyCodeListener);
		sendSmsBt.setText(getString(R.string.update_indentfy_sms));
		super.onStop();
	}
	private void stopTimer() {
		// Also clears sendingSms. The timer and task are cancelled and nulled because a cancelled
		// Timer cannot be reused, so starTimer will build new ones.
		sendingSms = false;
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (task != null) {
			task.cancel();
			task = null;
		}
	}
	/********************************验证短信码结束********************************/
		
	/********************************更新用户信息开始********************************/
	private void UpdateToConnServer(){
        // Runs the update POST on a worker thread; a null reply, from an exception or a non-200
        // status, makes handler case 3 show the network error.
        new Thread() {
			public void run() {
			  String reply = null;
			  try {
				  reply = UpdateUserInfo();					
			  } catch (IOException e) {
				  e.printStackTrace();
			  }
			  Message message=new Message();
			  message.what=3;
			  message.obj=reply;
			  handler.sendMessage(message);
			}
        }.start();
    }
	/*
	 * 更新信息的请求参数
	 */
	private String getUpdateCreateJson(){
		String content=null;
		JSONObject ClientKey = new JSONObject();
		try {
    			ClientKey.put("id", userInfo.getUserId());
    			ClientKey.put("birthYear", userInfo.getBirthyear());
    			ClientKey.put("sex", userInfo.getSex());
    			ClientKey.put("bodyHeight", userInfo.getBodyHeight());
    			ClientKey.put("bodyWeight", userInfo.getBodyWeight());
    			ClientKey.put("targetWeight", userInfo.getTargetWeight());
    			// On Android, putting a null value removes the key, so the phone field is left out
    			// when no code was requested.
    			ClientKey.put("phone", phoneNum);
    			ClientKey.put("addressProvince", userInfo.get_addressprovince());
    			ClientKey.put("addressCity", userInfo.get_addresscity());
    			ClientKey.put("addressArea", userInfo._addressarea);
    		   
    			content =String.valueOf(ClientKey);
		}catch (JSONException e){
			e.printStackTrace();
		}
		return content;
	}
	/**
	 * Returns the response body on HTTP 200 and null for any other status.
	 */
	private String UpdateUserInfo() throws IOException{
		String urlAPI=GetUrl.GetUpdateUrl();
		String content=getUpdateCreateJson();
		Log.d("uploadinfo", "  urlAPI= "+urlAPI);
		URL url = new URL(urlAPI);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		//设置连接超时5秒钟
        conn.setConnectTimeout(5000);
        //设置允许输出
        conn.setDoOutput(true);
        //设置请求方式
        conn.setRequestMethod("POST");
        conn.setRequestProperty("ser-Agent", "Fiddler");
        conn.setRequestProperty("Content-Type", "application/json"); 
        conn.setRequestProperty("Accept-Charset", "utf-8"); 
        conn.setRequestProperty("contentType", "utf-8"); 
        OutputStream os = conn.getOutputStream();
        os.write(content.getBytes());
        os.close();
        int code = conn.getResponseCode();
        Log.d("uploadinfo", "  code= "+code);
        String reply = null;
        if (code == HttpURLConnection.HTTP_OK) {
        	//读取返回内容
           InputStream is = conn.getInputStream();          
           reply = NetUtils.readString(is);
           is.close();
           Log.d("uploadinfo", "  JSONResult= "+reply);
         }
        conn.disconnect();
        return reply;
	}
	/**
	 * Here 1 means success, unlike the SMS reply where 0 does. Only then is userInfo saved locally
	 * and the activity sent home; any other value leaves the screen unchanged with no message.
	 */
	private void updateResult(String strJSON){
		try {
				String result_str = new JSONObject(strJSON).getString("result");
				Log.d("uploadinfo", " result_str="+result_str);
				int  result = Integer.valueOf(result_str);
				Log.d("uploadinfo", " result="+result);
				if(result==1)
				{
					Toast.makeText(activity, "更新成功。", 2000).show();
					ApplicationController.getInstance().getDataManger().storeUserInfo(userInfo);
					activity.backToHome();
				}
			} catch (JSONException e) {
				Log.e("JSON Error: ", e.toString());
			}
			
	}
	/********************************更新用户信息结束********************************/	
}
