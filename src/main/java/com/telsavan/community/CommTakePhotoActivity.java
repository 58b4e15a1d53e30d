/*
 * Lets the user pick a picture, crop it and upload it with a title. A camera shot goes to a
 * time-stamped file, or a gallery image is picked instead. Either source is sent to a square crop
 * that returns a bitmap, which is saved through Utils and previewed, and the source buttons are
 * then hidden. submit checks the title, the saved file and connectivity, then uploads on a
 * background thread. On success it broadcasts UPDATE_FRAGMENT_LIST so the main activity reloads
 * its tabs. The activity finishes right after the upload starts.
 */
package com.telsavan.community;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.telsavan.ApplicationController;
import com.telsavan.R;
import com.telsavan.util.GetUrl;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

public class CommTakePhotoActivity extends FragmentActivity implements View.OnClickListener{

    private Button btnTakePhoto;
    private Button btnReadPic;
    private EditText etPhotoTitle;
    /**
     * Request codes passed to startActivityForResult. onActivityResult uses them to tell a camera
     * shot, a gallery pick and a crop apart.
     */
    private final int TAKEPHOTOREQUEST = 1;
    private final int READPICTUREREQUEST = 2;
    private final int CROPREQUEST = 3;
    /**
     * Return value of Utils.saveBitmapToFile, or one of the error strings below, and null until a
     * crop is saved. Every later use checks for null and both error strings before treating it as
     * a file.
     */
    private String currentFilePath = null;
    /**
     * Last path segment including its leading separator. submit uses it as the multipart field
     * name.
     */
    private String currentFileName = null;
    private ImageView imgPhotoDisplay = null;
    
    /**
     * Camera target, kept in a field because the crop step reads it when the camera result
     * arrives.
     */
    private Uri imgUri;
    /**
     * Joined directly to the file name in takephoto, so it has to end with a separator.
     */
    private String path = Utils.PROJECTFILE;
    
    /**
     * Sentinel strings compared against the return of Utils.saveBitmapToFile.
     */
    static final String SDCARDERROR = "sdcard error";
    static final String WRITEERROR = "write file error";
    static final String WRITESUCCESS = "write success";
    
    @Override  
    public void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.community_take_photo);
        
        etPhotoTitle = (EditText)findViewById(R.id.comm_edit_picture_title);
        imgPhotoDisplay = (ImageView) findViewById(R.id.comm_photo_display); 
        btnTakePhoto = (Button) findViewById(R.id.comm_btn_take_photo);
        btnReadPic = (Button) findViewById(R.id.comm_btn_read_picture);
    }  
    
    @Override  
    public void onDestroy(){  
        super.onDestroy();
        
        if (this != null)
        {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comm_cancel_take_photo:
                finish();
                break;
            case R.id.comm_btn_take_photo:
                takephoto();
                break;
            case R.id.comm_btn_read_picture:
                readPicture();
                break;
            case R.id.comm_btn_submit:
                submit();
                break;            
            default:
                break;
        }
        
    }

  // capture a photo with the camera into a time-stamped file
    private void takephoto(){
        Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        File file = new File(path);
        // Creates the folder so the camera has somewhere to write. An existing folder is left as
        // it is.
        if (!file.exists()) {
            file.mkdirs();
        }
         // kk is the 24-hour field, so a morning shot and an evening shot at the same clock time
         // get different names.
         imgUri = Uri.fromFile(new File(path + DateFormat.format("yyyyMMdd-kkmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg"));
         // The camera writes the full image to this file, and only the request code routes the
         // result back.
         intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
        startActivityForResult(intent, TAKEPHOTOREQUEST);
    }
    
    private void readPicture(){
        // Gallery pick, whose result intent carries the chosen image's URI as its data.
        startActivityForResult(new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI), READPICTUREREQUEST);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Cancelled results are ignored, so backing out of the camera, gallery or crop keeps the
        // earlier picture and path.
        if (resultCode == RESULT_OK) {
            if (requestCode == TAKEPHOTOREQUEST)
            {
                // The camera result is cropped from the stored imgUri, not from the returned
                // intent.
                cropPicture(imgUri);
            } else if (requestCode == READPICTUREREQUEST)
            {
                cropPicture(data.getData());  
            } else if (requestCode == CROPREQUEST)
            {
                // Save comes first because showPicture decides from the currentFilePath that
                // savePicture has just set.
                savePicture(data);
                showPicture(); 
            }
        }
    }

    private void savePicture(Intent picdata) {
        Bundle extras = picdata.getExtras();  
        if (extras != null) {  
            // The bitmap is under "data" because cropPicture asked for return-data. It is
            // displayed before saving, so the preview appears even if the write fails.
            Bitmap photo = extras.getParcelable("data");
            imgPhotoDisplay.setImageBitmap(photo);
            currentFilePath = Utils.saveBitmapToFile(photo);
            // If extras is null, nothing here changes and currentFilePath keeps its earlier value.
            if (currentFilePath.equals(SDCARDERROR)) {
                Toast.makeText(this, R.string.community_sdcard_error, Toast.LENGTH_LONG).show();
            } else if (currentFilePath.equals(WRITEERROR)) {
                Toast.makeText(this, R.string.community_write_error, Toast.LENGTH_LONG).show();
            } else if (currentFilePath != null) {
                // For "/dir/pic.jpg" this gives "/pic.jpg", since the substring starts at the
                // separator itself.
                currentFileName = currentFilePath.substring(currentFilePath.lastIndexOf(File.separator));
            }
        }
    }
    
    private void showPicture(){
        // Both buttons are hidden only after a good save. After an error string they stay visible,
        // so another picture can be chosen.
        if ((currentFilePath != null) && (!currentFilePath.equals(SDCARDERROR)) && (!currentFilePath.equals(WRITEERROR))) {
            btnTakePhoto.setVisibility(View.INVISIBLE);
            btnReadPic.setVisibility(View.INVISIBLE);
        }
    }
    
    private void cropPicture(Uri uri){

        // Square 1:1 crop scaled to 360 by 360 pixels. The bitmap comes back in the result extras
        // rather than as a file.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 360);
        intent.putExtra("outputY", 360);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, CROPREQUEST);
    }
    
    private void submit(){
        // Checks run in order: empty title, then no usable saved file, then network. The first
        // failure shows its message and nothing is uploaded.
        if (etPhotoTitle.getText().toString().length() == 0) {
            Toast.makeText(this, R.string.community_no_title_content, Toast.LENGTH_LONG).show();
        } else if ((currentFilePath == null) || (currentFilePath.equals(SDCARDERROR)) || (currentFilePath.equals(WRITEERROR))) {
            Toast.makeText(this, R.string.community_img_null, Toast.LENGTH_LONG).show();
        } else {
            if (currentFilePath != null) {
                if (!ApplicationController.getInstance().isNetworkConnected(CommTakePhotoActivity.this)) {
                    Toast.makeText(this, R.string.community_network_error, Toast.LENGTH_LONG).show();;
                    return ;
                }
                // Upload runs off the UI thread and sends the user id, the title and the saved
                // file as a part named currentFileName.
                new Thread(new Runnable() {
                    public void run() {
                        String userid = String.valueOf(ApplicationController.getInstance().getDataManger().getUserId());
                        String title = etPhotoTitle.getText().toString();
                        String uploadUrl = GetUrl.AddPhotoURL();
                        RequestParams params = new RequestParams();
                        params.addBodyParameter("userID", userid);
                        params.addBodyParameter("title", title);
                        params.addBodyParameter(currentFileName, new File(currentFilePath));
                        Utils.uploadWithXutils(params, uploadUrl, new RequestCallBack<String>(){

                            @Override
                            public void onFailure(HttpException exception, String msg) {
                                Toast.makeText(CommTakePhotoActivity.this, R.string.community_submit_error, Toast.LENGTH_LONG).show();
                            
                            }

                            @Override
                            public void onSuccess(ResponseInfo<String> info) {
                                Toast.makeText(CommTakePhotoActivity.this, R.string.community_submit_success, Toast.LENGTH_LONG).show();
                                // Asks CommMainActivity to reload every tab. Its receiver only
                                // hears this while it is resumed.
                                sendBroadcast(new Intent(CommMainActivity.UPDATE_FRAGMENT_LIST));
                                
                            }
                            
                        });
                        
                    }
                    
                }).start();
                
                // Closes without waiting for the upload. The callbacks still use this activity as
                // their context.
                finish();
            }
        }
    }

}
